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

    /** Records the call and answers its callback that it ran. */
    private void done(RunResultCallback callback, String call, Object... values) {
        record(call, values);
        if (callback != null) {
            callback.onRunResult(true);
        }
    }

    private static String size(Bitmap bitmap) {
        return bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Override
    public void printBitmap(Bitmap bitmap, RunResultCallback callback) {
        done(callback, "printBitmap", size(bitmap));
    }

    @Override
    public void printBitmapRaw(Bitmap bitmap, RunResultCallback callback) {
        done(callback, "printBitmapRaw", size(bitmap));
    }

    @Override
    public void printTextWithSize(String text, int width, int height, RunResultCallback callback) {
        done(callback, "printTextWithSize", text, width, height);
    }

    @Override
    public void printTextWithFont(String text, String typeface, float fontSize, RunResultCallback callback) {
        done(callback, "printTextWithFont", text, typeface, fontSize);
    }

    @Override
    public void setAlignment(int alignment, RunResultCallback callback) {
        done(callback, "setAlignment", alignment);
    }

    @Override
    public void sendCommand(int command, int value) {
        record("sendCommand", command, value);
    }

    @Override
    public void sendRaw(byte[] data, RunResultCallback callback) {
        done(callback, "sendRaw", data == null ? 0 : data.length);
    }

    @Override
    public void sendLCDCommand(int command) {
        record("sendLCDCommand", command);
    }

    @Override
    public void sendTextPair(String line1, String line2, RunResultCallback callback) {
        done(callback, "sendTextPair", line1, line2);
    }

    @Override
    public void lcdMode(int mode, RunResultCallback callback) {
        done(callback, "lcdMode", mode);
    }

    @Override
    public void lcdClear(RunResultCallback callback) {
        done(callback, "lcdClear");
    }

    @Override
    public void lcdRefresh(RunResultCallback callback) {
        done(callback, "lcdRefresh");
    }

    @Override
    public void lcdExit(RunResultCallback callback) {
        done(callback, "lcdExit");
    }

    @Override
    public void lineWrap(int lines, RunResultCallback callback) {
        done(callback, "lineWrap", lines);
    }

    @Override
    public void cutPaper(RunResultCallback callback) {
        done(callback, "cutPaper");
    }
}
