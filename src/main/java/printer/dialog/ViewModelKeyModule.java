package printer.dialog;

/**
 * Marks the view model of this package as one the activity component can make: the value stored
 * under its key in the activity's view-model key map.
 */
public final class ViewModelKeyModule {

    private ViewModelKeyModule() {
    }

    public static boolean provide() {
        return true;
    }
}
