/*
 * Holds one fixed placeholder string in a MutableLiveData and exposes it read-only through getText
 * for observing views.
 */
package in.prirero.messenger.ui.social;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class Model extends ViewModel {

    private MutableLiveData<String> mText;

    public Model() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
