package ui;

/**
 * Kind of a settings row; the adapter uses its ordinal as the view type.
 */
public enum ItemType {
    Header,
    CheckBox,
    ComposeTextItem,
    SimpleTextItem
}
