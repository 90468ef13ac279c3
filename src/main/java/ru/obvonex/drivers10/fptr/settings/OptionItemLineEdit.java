/*
 * Free-text row whose value is the edit string, empty at creation; getEdit/setEdit and
 * getValueAsString/setValueAsString read and write the same field.
 */
package ru.obvonex.drivers10.fptr.settings;

public class OptionItemLineEdit extends OptionItem {
    private String edit;

    public OptionItemLineEdit(String name, String text, String textHint) {
        super(name, text, textHint);
        type = OptionItem.itemType.itLineEdit;
        edit = "";
    }

    public String getEdit() {
        return edit;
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
