/*
 * Holds a fixed home-screen text in a MutableLiveData set in the constructor and hands it out as
 * read-only LiveData for observers.
 */
package in.prirero.messenger.ui.contact;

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
