package app.print;

import android.content.Context;
import android.os.AsyncTask;

import l2.TextPrinter;

import p2.b_2;

/**
 * Prints a receipt builder's lines on its printer off the main thread and tells the callback how it
 * ended, back on the main thread.
 */
public abstract class AsyncPrintTask extends AsyncTask {

    public static final int FINISH_SUCCESS = 1;
    /** Nothing to print, or no printer to print on. */
    public static final int FINISH_NO_PRINTER = 2;
    public static final int FINISH_PRINTER_DISCONNECTED = 3;

    protected final Context context;
    private final Callback callback;

    public AsyncPrintTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    protected Result doPrint(ReceiptBuilder... b) {
        if (b.length == 0 || b[0].getDevice() == null) {
            return new Result(b.length == 0 ? null : b[0], FINISH_NO_PRINTER);
        }
        ReceiptBuilder builder = b[0];
        try {
            new TextPrinter(builder.getDevice(), builder).print(String.join("", builder.getLines()));
            return new Result(builder, FINISH_SUCCESS);
        } catch (b_2 e) {
            e.printStackTrace();
            return new Result(builder, FINISH_PRINTER_DISCONNECTED);
        } finally {
            builder.getDevice().disconnect();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        Result result = (Result) o;
        if (callback == null) {
            return;
        }
        if (result.code == FINISH_SUCCESS) {
            callback.onFinished(result.builder);
        } else {
            callback.onError(result.builder, result.code);
        }
    }

    /** How a print ended: the builder printed and one of the FINISH_ codes. */
    public static class Result {
        final ReceiptBuilder builder;
        final int code;

        public Result(ReceiptBuilder builder, int code) {
            this.builder = builder;
            this.code = code;
        }
    }

    public interface Callback {
        void onError(ReceiptBuilder builder, int code);

        void onFinished(ReceiptBuilder builder);
    }
}
