package app.products.panel;

/**
 * One entry of the ActionPopup menu: the id reported when it is picked, its text (a string
 * resource) and its icon (a drawable resource).
 */
public class ActionInfo {
    private final int actionId;
    private final int text;
    private final int iconResId;

    public ActionInfo(int actionId, int text, int iconResId) {
        this.actionId = actionId;
        this.text = text;
        this.iconResId = iconResId;
    }

    public int getActionId() {
        return actionId;
    }

    public int getText() {
        return text;
    }

    public int getIconResId() {
        return iconResId;
    }
}
