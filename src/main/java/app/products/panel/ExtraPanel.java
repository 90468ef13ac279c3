package app.products.panel;

/**
 * The sale screen's panel of extra line data. MainFragment keeps a field of this type and uses
 * none of its members; the extra data itself is edited in the extra dialog.
 */
public class ExtraPanel {
}
