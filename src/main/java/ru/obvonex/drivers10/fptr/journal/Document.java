/*
 * Holds an ordered list of formatted text lines, each with its print attributes plus its document
 * and shift numbers. Lines are appended in order and read back by index or as the whole list.
 */
package ru.obvonex.drivers10.fptr.journal;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс, хранящий данные документа
 */
public class Document {

    public static class DocumentLine {
        public String text;
        public int doubleWidth;
        public int height;
        public int font;
        public int linespacing;
        public int brightness;
        public int number;
        public int shiftNumber;
    }

    private List<DocumentLine> document = new ArrayList<>();

    public void add(DocumentLine line) {
        document.add(line);
    }

    public DocumentLine getLine(int lineIndex) {
        return document.get(lineIndex);
    }

    /**
     * Returns the backing list itself, so changes made through it change this document.
     */
    public List<DocumentLine> getLines() {
        return document;
    }

    public int size() {
        return document.size();
    }

}
