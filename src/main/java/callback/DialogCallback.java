package callback;

import holder.DialogHolder;

/**
 * A held dialog that the sale screen completes when the barcode or client card input is done.
 */
public interface DialogCallback extends DialogHolder {
    void complete();
}
