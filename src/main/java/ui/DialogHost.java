package ui;

import callback.DialogCallback;

/**
 * An activity that hosts the sale screen's dialogs; MainFragment hands it to its action handler.
 */
public interface DialogHost extends DialogCallback {
}
