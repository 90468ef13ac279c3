package app.print;

import android.content.Context;

public class PrintTask extends AsyncPrintTask {

    public PrintTask(Context context, Callback cb) {
        super(context, cb);
    }

    @Override
    protected Object doInBackground(Object[] o) {
        // execute(...) on this raw task passes an Object[], so the builders are copied into a typed array.
        return doPrint(java.util.Arrays.copyOf(o, o.length, ReceiptBuilder[].class));
    }

    @Override
    protected Result doPrint(ReceiptBuilder... b) {
        // An empty call still returns a Result, with code 2 and no payload.
        if (b.length == 0) {
            return new Result(null, 2);
        }

        ReceiptBuilder builder = b[0];
        n2.a_2 device = builder.getDevice();
        publishProgress(new Integer[]{1});
        // With no device, b[0] is replaced, so super.doPrint receives the rebuilt builder.
        if (device == null) {
            // rebuild on the connection from o2.c_2, keeping the lines
            b[0] = new ReceiptBuilder(o2.c_2.b(), builder.c(), builder.e(), builder.d())
                    .setLines(builder.getLines());
        } else {
            try {
                // A failure here is only logged, and printing still goes ahead.
                device.a();
            } catch (p2.b_2 ex) {
                ex.printStackTrace();
            }
        }

        return super.doPrint(b);
    }
}
