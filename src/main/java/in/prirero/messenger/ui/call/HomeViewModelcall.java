/*
 * Holds one text value in LiveData, set to a fixed message when constructed, for a screen to
 * observe through getText.
 */
package in.prirero.messenger.ui.call;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomeViewModelcall extends ViewModel {

    private MutableLiveData<String> mText;

    public HomeViewModelcall() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
