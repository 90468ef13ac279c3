// Stand-in for the POS device's printer and customer-display service (see PrinterService): the
// service in this process, which ServiceManager binds. There is no print head or display behind
// it: it records what it is sent, in order, for a run or a test to read through getRecords().
package t6;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalPrinterService implements PrinterService {

    private final List<String> records = new ArrayList<>();

    /** One line a call: its name and its text or values, e.g. "sendTextPair Milk 1 l | 89.00". */
    public synchronized List<String> getRecords() {
        return Collections.unmodifiableList(new ArrayList<>(records));
    }

    private synchronized void record(String call, Object... values) {
        StringBuilder line = new StringBuilder(call);
        for (int i = 0; i < values.length; i++) {
            line.append(i == 0 ? " " : " | ").append(values[i]);
        }
        records.add(line.toString());
    }

    private static void done(RunResultCallback callback) {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }

    private static String size(Bitmap bitmap) {
        return bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Override
    public void printBitmap(Bitmap bitmap, RunResultCallback callback) {
        record("printBitmap", size(bitmap));
        done(callback);
    }

    @Override
    public void printBitmapRaw(Bitmap bitmap, RunResultCallback callback) {
        record("printBitmapRaw", size(bitmap));
        done(callback);
    }

    @Override
    public void printTextWithSize(String text, int width, int height, RunResultCallback callback) {
        record("printTextWithSize", text, width, height);
        done(callback);
    }

    @Override
    public void printTextWithFont(String text, String typeface, float fontSize, RunResultCallback callback) {
        record("printTextWithFont", text, typeface, fontSize);
        done(callback);
    }

    @Override
    public void setAlignment(int alignment, RunResultCallback callback) {
        record("setAlignment", alignment);
        done(callback);
    }

    @Override
    public void sendCommand(int command, int value) {
        record("sendCommand", command, value);
    }

    @Override
    public void sendRaw(byte[] data, RunResultCallback callback) {
        record("sendRaw", data == null ? 0 : data.length);
        done(callback);
    }

    @Override
    public void sendLCDCommand(int command) {
        record("sendLCDCommand", command);
    }

    @Override
    public void sendTextPair(String line1, String line2, RunResultCallback callback) {
        record("sendTextPair", line1, line2);
        done(callback);
    }

    @Override
    public void lcdMode(int mode, RunResultCallback callback) {
        record("lcdMode", mode);
        done(callback);
    }

    @Override
    public void lcdClear(RunResultCallback callback) {
        record("lcdClear");
        done(callback);
    }

    @Override
    public void lcdRefresh(RunResultCallback callback) {
        record("lcdRefresh");
        done(callback);
    }

    @Override
    public void lcdExit(RunResultCallback callback) {
        record("lcdExit");
        done(callback);
    }

    @Override
    public void lineWrap(int lines, RunResultCallback callback) {
        record("lineWrap", lines);
        done(callback);
    }

    @Override
    public void cutPaper(RunResultCallback callback) {
        record("cutPaper");
        done(callback);
    }
}
