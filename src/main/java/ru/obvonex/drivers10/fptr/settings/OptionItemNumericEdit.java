/*
 * Holds the typed number as a string, starting empty; setEdit and setValueAsString both write it,
 * while min and max are only stored and exposed through their getters.
 */
package ru.obvonex.drivers10.fptr.settings;

/**
 * Number field row. min and max bound the typed value; -1 in either means no range.
 */
public class OptionItemNumericEdit extends OptionItem {
    /**
     * Kept as text, so no parsing or range check happens here, and an out-of-range string is
     * stored as given.
     */
    private String edit;
    private int min;
    private int max;

    public OptionItemNumericEdit(String name, String text, String textHint, int min, int max) {
        super(name, text, textHint);
        type = OptionItem.itemType.itNumericEdit;
        edit = "";
        this.min = min;
        this.max = max;
    }

    public String getEdit() {
        return edit;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    @Override
    public String getValueAsString() {
        return edit;
    }

    public void setEdit(String value) {
        edit = value;
    }

    @Override
    public void setValueAsString(String value) {
        edit = value;
    }
}
