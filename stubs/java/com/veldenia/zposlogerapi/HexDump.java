package com.veldenia.zposlogerapi;

/**
 * Stand-in for the ZPOS logger library's hex dump (used by com/veldenia/zposlogerapi/ZLog.java):
 * 16 bytes a line, each line the offset in 8 hex digits, the bytes in hex and their printable
 * characters ('.' for the others), ended by EOL.
 */
final class HexDump {
    static final String EOL = System.lineSeparator();

    private HexDump() {
    }

    /**
     * Dumps data from index on; offset is the number shown for the first byte.
     */
    static String dump(byte[] data, long offset, int index) {
        StringBuilder out = new StringBuilder();
        if (data == null) {
            return out.toString();
        }
        for (int line = index; line < data.length; line += 16) {
            out.append(String.format("%08X", offset + line - index));
            int end = Math.min(line + 16, data.length);
            for (int i = line; i < line + 16; i++) {
                out.append(i < end ? String.format(" %02X", data[i] & 0xFF) : "   ");
            }
            out.append(' ');
            for (int i = line; i < end; i++) {
                int c = data[i] & 0xFF;
                out.append(c >= 0x20 && c < 0x7F ? (char) c : '.');
            }
            out.append(EOL);
        }
        return out.toString();
    }
}
