// Stand-in for the built-in receipt printer of the PAX payment terminal, as its SDK hands it out
// (vendor SDK, not served by any registry); used by printer2/ReceiptPrinter.java. There is no
// print head behind it: a job is what came between init and start (grey level, paper feeds and
// bitmaps), and start records it in getPrintedJobs().
package app.driver;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterDriver {

    /** One printed job: its grey level and, in order, the bitmaps and feeds (Integer lines). */
    public static class Job {
        public final int gray;
        public final List<Object> items;

        Job(int gray, List<Object> items) {
            this.gray = gray;
            this.items = Collections.unmodifiableList(new ArrayList<>(items));
        }
    }

    private static final PrinterDriver instance = new PrinterDriver();

    private final List<Job> printed = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();
    private int gray = 1;
    private boolean initialized;

    private PrinterDriver() {
    }

    public static PrinterDriver getInstance() {
        return instance;
    }

    /** Starts a new job, dropping what an unfinished one held. */
    public synchronized void init() {
        items.clear();
        gray = 1;
        initialized = true;
    }

    public synchronized void setGray(int level) {
        gray = level;
    }

    public synchronized void feedLines(int lines) {
        checkInitialized();
        items.add(lines);
    }

    public synchronized void printBitmap(Bitmap bitmap) {
        checkInitialized();
        items.add(bitmap);
    }

    /** Prints the job. */
    public synchronized void start() {
        checkInitialized();
        printed.add(new Job(gray, items));
        items.clear();
        initialized = false;
    }

    public synchronized List<Job> getPrintedJobs() {
        return new ArrayList<>(printed);
    }

    private void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("The printer is not initialised");
        }
    }
}
