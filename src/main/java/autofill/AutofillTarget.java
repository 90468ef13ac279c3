package autofill;

import android.view.View;
import android.view.autofill.AutofillManager;

/**
 * A view taking part in autofill, with the system's autofill manager and the registry of its
 * fillable entries.
 */
public interface AutofillTarget {
    AutofillManager getManager();

    FillRegistry getRegistry();

    View getView();
}
