package app.layout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.H_2;

/**
 * Abstract base for ConstraintLayout-based layouts, so it cannot be created directly.
 */
public abstract class BaseConstraintLayout extends ConstraintLayout implements H_2 {

    public static boolean ready;

    protected BaseConstraintLayout() {
        super(null, null);
    }

}
