package app.resources3;

public abstract class IconRes {
    /**
     * Single shared reference to the toast_i drawable id.
     */
    public static final int ICON = R.drawable.toast_i;
}
