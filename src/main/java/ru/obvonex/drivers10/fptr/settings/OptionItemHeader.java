package ru.obvonex.drivers10.fptr.settings;

/**
 * Section title row. It holds no setting: its value is the title it shows.
 */
public class OptionItemHeader extends OptionItem {
    private String header;

    public OptionItemHeader(String name, String text, String textHint) {
        super(name, text, textHint);
        type = OptionItem.itemType.itHeader;
        header = text;
    }

    @Override
    public String getValueAsString() {
        return header;
    }

    @Override
    public void setValueAsString(String value) {
        header = value;
    }
}
