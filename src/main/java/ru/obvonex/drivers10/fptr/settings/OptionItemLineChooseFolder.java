package ru.obvonex.drivers10.fptr.settings;

/**
 * Folder path row: the path is picked through the host's folder chooser and can be cleared.
 * It holds its path as a line edit does.
 */
public class OptionItemLineChooseFolder extends OptionItemLineEdit {

    public OptionItemLineChooseFolder(String name, String text, String textHint) {
        super(name, text, textHint);
        type = OptionItem.itemType.itLineChooseFolder;
    }
}
