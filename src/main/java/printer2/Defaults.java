package printer2;

/**
 * Fixed values the app falls back on: the monospaced system font that receipts are drawn with
 * when the bundled font cannot be copied out of the assets, and the package name under which the
 * app is found in the stores.
 */
public final class Defaults {

    public static final String DEFAULT_FONT = "/system/fonts/DroidSansMono.ttf";

    public static final String STORE_APP_ID = "com.mellelor.pos";

    private Defaults() {
    }
}
