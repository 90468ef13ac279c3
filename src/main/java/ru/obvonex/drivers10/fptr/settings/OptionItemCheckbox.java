/*
 * A settings row holding a boolean, stored and restored as the strings "true" and "false".
 */
package ru.obvonex.drivers10.fptr.settings;

public class OptionItemCheckbox extends OptionItem {
    private boolean bChecked;

    public OptionItemCheckbox(String name, String text, String textHint) {
        super(name, text, textHint);
        type = OptionItem.itemType.itCheckBox;
        bChecked = false;
    }

    @Override
    public String getValueAsString() {
        return (bChecked) ? "true" : "false";
    }

    public boolean isChecked() {
        return bChecked;
    }

    public void setChecked(boolean value) {
        bChecked = value;
    }

    @Override
    public void setValueAsString(String value) {
        // Any value other than "true", ignoring case, unchecks the box. For example, "yes" gives
        // false.
        if (value.equalsIgnoreCase("true")) bChecked = true;
        else bChecked = false;
    }
}
