package in.prirero.messenger.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * View model of the home (chat list) fragment; HomeFragment keeps a field of this type and
 * holds its state in its own fields, so this holds nothing.
 */
public class HomeViewModel extends ViewModel {
}
