/*
 * Collects raw document byte arrays in insertion order, one entry per stored document, read back
 * by index or as the backing list.
 */
package ru.obvonex.drivers10.fptr.journal;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс, хранящий данные документа
 */
public class DocumentsData {

    private List<byte[]> document = new ArrayList<>();

    public void add(byte[] line) {
        document.add(line);
    }

    public byte[] getData(int documentIndex) {
        return document.get(documentIndex);
    }

    public List<byte[]> getLines() {
        return document;
    }

    public int size() {
        return document.size();
    }
}
