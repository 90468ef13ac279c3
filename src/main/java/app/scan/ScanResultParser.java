package app.scan;

import android.app.Activity;
import android.content.Intent;

/**
 * Reads the answer of a barcode scanner activity started for a result: the scanned text under
 * the "SCAN_RESULT" extra of an OK answer.
 */
public final class ScanResultParser {

    private final String contents;

    private ScanResultParser(String contents) {
        this.contents = contents;
    }

    public static ScanResultParser parse(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return new ScanResultParser(null);
        return new ScanResultParser(data.getStringExtra("SCAN_RESULT"));
    }

    /** The scanned text, or null when nothing was scanned. */
    public String getContents() {
        return contents;
    }
}
