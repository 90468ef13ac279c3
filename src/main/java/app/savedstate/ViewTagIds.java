package app.savedstate;

public abstract class ViewTagIds {

    /**
     * Shared tag key for storing and finding a view's owner. Setter and finder must both use it.
     */
    public static final int savedStateTagId = 2131363643;
}
