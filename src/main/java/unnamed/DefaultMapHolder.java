package unnamed;

import androidx.lifecycle.ViewModel;

/**
 * Declares no members of its own; all behaviour comes from ViewModel.
 */
public final class DefaultMapHolder extends ViewModel {

}
