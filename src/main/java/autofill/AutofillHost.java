/*
 * Bundles a View, its FillRegistry and the system AutofillManager for use through AutofillTarget.
 * The constructor throws IllegalStateException when no AutofillManager is available. Otherwise it
 * marks the view as important for autofill.
 */
package autofill;

import android.view.View;
import android.view.autofill.AutofillManager;

public final class AutofillHost implements AutofillTarget {
    private final View view;
    private final FillRegistry registry;
    private final AutofillManager manager;

    public AutofillHost(View view, FillRegistry registry) {
        this.view = view;
        this.registry = registry;

        AutofillManager autofillManager = view.getContext().getSystemService(AutofillManager.class);
        if (autofillManager == null) {
            throw new IllegalStateException("Autofill service could not be located.");
        } else {
            this.manager = autofillManager;
            // The value 1 is View.IMPORTANT_FOR_AUTOFILL_YES, so the framework includes this view
            // in autofill structures.
            view.setImportantForAutofill(1);
        }
    }

    @Override
    public final AutofillManager getManager() {
        return this.manager;
    }

    @Override
    public final FillRegistry getRegistry() {
        return this.registry;
    }

    @Override
    public final View getView() {
        return this.view;
    }
}
