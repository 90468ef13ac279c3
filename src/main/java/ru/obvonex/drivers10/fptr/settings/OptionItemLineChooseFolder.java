package ru.obvonex.drivers10.fptr.settings;

/**
 * Folder path row: the path is picked through the host's folder chooser and can be cleared.
 */
public class OptionItemLineChooseFolder extends OptionItem {
    private String edit;

    public OptionItemLineChooseFolder(String name, String text, String textHint) {
        super(name, text, textHint);
        type = OptionItem.itemType.itLineChooseFolder;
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
