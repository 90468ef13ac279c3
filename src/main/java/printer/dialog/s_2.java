package printer.dialog;

import androidx.lifecycle.ViewModel;

/**
 * The view model that the view-model component of AppComponents makes for its key.
 */
public final class s_2 extends ViewModel {
}
