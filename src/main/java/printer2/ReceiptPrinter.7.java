package printer2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import app.model.Printer;
import app.model.SaleItem;

import com.mellelor.pos.lib.LibApp;

import driver.PrinterDriver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReceiptPrinter {

    /**
     * Resolves the charset name for a printer. A non-empty saved charset always wins over the
     * model lookup. An empty saved value means no override.
     */
    public static String getCharsetName(Printer printerInfo) {
        String savedCharset = getSavedCharset();
        if (!TextUtils.isEmpty(savedCharset)) {
            return savedCharset;
        }

        Resources resources = LibApp.getResourcesFromApp();
        if (printerInfo == null) {
            return resources.getString(2131952969);
        }
        String manufacturer = printerInfo.getManufacturer();
        String name = printerInfo.getName();
        String serialNumber = printerInfo.getSerial();
        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(name)) {
            return resources.getString(2131952969);
        }
        // Locale.ENGLISH keeps upper-casing independent of the device locale, so names containing
        // "i" still match the upper-case literals below.
        manufacturer = manufacturer.toUpperCase(Locale.ENGLISH).trim();
        name = name.toUpperCase(Locale.ENGLISH).trim();
        // A null or empty serial is left as it is. The TM-T88III branch checks for it before
        // switching, because a switch on a null String throws.
        if (!TextUtils.isEmpty(serialNumber)) {
            serialNumber = serialNumber.toUpperCase(Locale.ENGLISH).trim();
        }

        // Every branch returns, so a manufacturer that is not listed falls through to the same
        // default as a null or incomplete printer. Model matching is exact after upper-casing and
        // trimming.
        switch (manufacturer) {
            case "EPSON":
                switch (name) {
                    case "LKTSERIES":
                        return resources.getString(2131952971);

                    case "TM-T88III":
                        if (TextUtils.isEmpty(serialNumber)) {
                            return resources.getString(2131952972);
                        }
                        switch (serialNumber) {
                            case "E2QG064874":
                                return resources.getString(2131952972);
                            case "2013-01-05":
                                return resources.getString(2131952973);
                            case "D6KG074561":
                                return resources.getString(2131952974);
                            default:
                                return resources.getString(2131952972);
                        }
                    default:
                        return resources.getString(2131952970);
                }
            case "RONGTA":
                switch (name) {
                    case "RP80":
                        return resources.getString(2131952983);
                    default:
                        return resources.getString(2131952982);
                }
            case "BEMATECH":
                switch (name) {
                    case "LR2000":
                        return resources.getString(2131952966);
                    default:
                        return resources.getString(2131952965);
                }
            case "CITIZEN":
                switch (name) {
                    case "CT-S4000":
                        return resources.getString(2131952968);
                    default:
                        return resources.getString(2131952967);
                }
            case "POSIFLEX":
                switch (name) {
                    case "PP-6900":
                        return resources.getString(2131952981);
                    default:
                        return resources.getString(2131952980);
                }
            case "MPRINT":
                switch (name) {
                    case "G80":
                        return resources.getString(2131952979);
                    default:
                        return resources.getString(2131952978);
                }
            case "HPRT":
                switch (name) {
                    case "TP805":
                        return resources.getString(2131952977);
                    default:
                        return resources.getString(2131952976);
                }
        }
        return resources.getString(2131952969);
    }

    /**
     * Resolves the code table number for a printer. A saved table wins unless it is -1, which is
     * the sentinel for none saved. Otherwise the lookup follows the same manufacturer, model and
     * serial rules as getCharsetName.
     */
    public static int getTableResource(Printer printerInfo) {
        int savedTable = getSavedTable();
        if (savedTable != -1) {
            return savedTable;
        }

        Resources resources = LibApp.getResourcesFromApp();
        if (printerInfo == null) {
            return resources.getInteger(2131427447);
        }
        String manufacturer = printerInfo.getManufacturer();
        String name = printerInfo.getName();
        String serialNumber = printerInfo.getSerial();
        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(name)) {
            return resources.getInteger(2131427447);
        }
        manufacturer = manufacturer.toUpperCase(Locale.ENGLISH).trim();
        name = name.toUpperCase(Locale.ENGLISH).trim();
        if (!TextUtils.isEmpty(serialNumber)) {
            serialNumber = serialNumber.toUpperCase(Locale.ENGLISH).trim();
        }

        switch (manufacturer) {
            case "EPSON":
                switch (name) {
                    case "LKTSERIES":
                        return resources.getInteger(2131427449);

                    case "TM-T88III":
                        if (TextUtils.isEmpty(serialNumber)) {
                            return resources.getInteger(2131427450);
                        }
                        switch (serialNumber) {
                            case "E2QG064874":
                                return resources.getInteger(2131427450);
                            case "2013-01-05":
                                return resources.getInteger(2131427451);
                            case "D6KG074561":
                                return resources.getInteger(2131427452);
                            default:
                                return resources.getInteger(2131427450);
                        }
                    default:
                        return resources.getInteger(2131427448);
                }
            case "RONGTA":
                switch (name) {
                    case "RP80":
                        return resources.getInteger(2131427461);
                    default:
                        return resources.getInteger(2131427460);
                }
            case "BEMATECH":
                switch (name) {
                    case "LR2000":
                        return resources.getInteger(2131427444);
                    default:
                        return resources.getInteger(2131427443);
                }
            case "CITIZEN":
                switch (name) {
                    case "CT-S4000":
                        return resources.getInteger(2131427446);
                    default:
                        return resources.getInteger(2131427445);
                }
            case "POSIFLEX":
                switch (name) {
                    case "PP-6900":
                        return resources.getInteger(2131427459);
                    default:
                        return resources.getInteger(2131427458);
                }
            case "MPRINT":
                switch (name) {
                    case "G80":
                        return resources.getInteger(2131427457);
                    default:
                        return resources.getInteger(2131427456);
                }
            case "HPRT":
                switch (name) {
                    case "TP805":
                        return resources.getInteger(2131427455);
                    default:
                        return resources.getInteger(2131427454);
                }
        }
        return resources.getInteger(2131427447);
    }


    /**
     * Unlike the charset and table lookups, the beep, cut and dots lookups have no saved override
     * and ignore the serial number.
     */
    public static int getModelBeepResource(Printer printerInfo) {
        Resources resources = LibApp.getResourcesFromApp();
        if (printerInfo == null) {
            return resources.getInteger(2131427415);
        }
        String manufacturer = printerInfo.getManufacturer();
        String name = printerInfo.getName();

        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(name)) {
            return resources.getInteger(2131427415);
        }
        manufacturer = manufacturer.toUpperCase(Locale.ENGLISH).trim();
        name = name.toUpperCase(Locale.ENGLISH).trim();

        switch (manufacturer) {
            case "EPSON":
                switch (name) {
                    case "LKTSERIES":
                        return resources.getInteger(2131427417);
                    case "TM-T88III":
                        return resources.getInteger(2131427418);
                    default:
                        return resources.getInteger(2131427416);
                }
            case "RONGTA":
                switch (name) {
                    case "LKTSERIES":
                        return resources.getInteger(2131427426);
                    default:
                        return resources.getInteger(2131427425);
                }
            case "BEMATECH":
                switch (name) {
                    case "LR2000":
                        return resources.getInteger(2131427412);
                    default:
                        return resources.getInteger(2131427411);
                }
            case "CITIZEN":
                switch (name) {
                    case "CT-S4000":
                        return resources.getInteger(2131427414);
                    default:
                        return resources.getInteger(2131427413);
                }
            case "HPRT":
                switch (name) {
                    case "TP805":
                        return resources.getInteger(2131427420);
                    default:
                        return resources.getInteger(2131427419);
                }
            case "POSIFLEX":
                switch (name) {
                    case "PP-6900":
                        return resources.getInteger(2131427424);
                    default:
                        return resources.getInteger(2131427423);
                }
            case "MPRINT":
                switch (name) {
                    case "G80":
                        return resources.getInteger(2131427422);
                    default:
                        return resources.getInteger(2131427421);
                }

        }
        return resources.getInteger(2131427415);
    }

    public static int getModelCutResource(Printer printerInfo) {
        Resources resources = LibApp.getResourcesFromApp();
        if (printerInfo == null) {
            return resources.getInteger(2131427399);
        }
        String manufacturer = printerInfo.getManufacturer();
        String name = printerInfo.getName();

        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(name)) {
            return resources.getInteger(2131427399);
        }
        manufacturer = manufacturer.toUpperCase(Locale.ENGLISH).trim();
        name = name.toUpperCase(Locale.ENGLISH).trim();

        switch (manufacturer) {
            case "EPSON":
                switch (name) {
                    case "LKTSERIES":
                        return resources.getInteger(2131427401);
                    case "TM-T88III":
                        return resources.getInteger(2131427402);
                    default:
                        return resources.getInteger(2131427400);
                }
            case "RONGTA":
                switch (name) {
                    case "RP80":
                        return resources.getInteger(2131427410);
                    default:
                        return resources.getInteger(2131427409);
                }
            case "BEMATECH":
                switch (name) {
                    case "LR2000":
                        return resources.getInteger(2131427396);
                    default:
                        return resources.getInteger(2131427395);
                }
            case "CITIZEN":
                switch (name) {
                    case "CT-S4000":
                        return resources.getInteger(2131427398);
                    default:
                        return resources.getInteger(2131427397);
                }
            case "HPRT":
                switch (name) {
                    case "TP805":
                        return resources.getInteger(2131427404);
                    default:
                        return resources.getInteger(2131427403);
                }
            case "POSIFLEX":
                switch (name) {
                    case "PP-6900":
                        return resources.getInteger(2131427408);
                    default:
                        return resources.getInteger(2131427407);
                }
            case "MPRINT":
                switch (name) {
                    case "G80":
                        return resources.getInteger(2131427406);
                    default:
                        return resources.getInteger(2131427405);
                }

        }
        return resources.getInteger(2131427399);
    }


    public static int getModelDotsResource(Printer printerInfo) {
        Resources resources = LibApp.getResourcesFromApp();
        if (printerInfo == null) {
            return resources.getInteger(2131427431);
        }
        String manufacturer = printerInfo.getManufacturer();
        String name = printerInfo.getName();

        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(name)) {
            return resources.getInteger(2131427431);
        }
        manufacturer = manufacturer.toUpperCase(Locale.ENGLISH).trim();
        name = name.toUpperCase(Locale.ENGLISH).trim();

        switch (manufacturer) {
            case "EPSON":
                switch (name) {
                    case "LKTSERIES":
                        return resources.getInteger(2131427433);
                    case "TM-T88III":
                        return resources.getInteger(2131427434);
                    default:
                        return resources.getInteger(2131427432);
                }
            case "RONGTA":
                switch (name) {
                    case "RP80":
                        return resources.getInteger(2131427442);
                    default:
                        return resources.getInteger(2131427441);
                }
            case "BEMATECH":
                switch (name) {
                    case "LR2000":
                        return resources.getInteger(2131427428);
                    default:
                        return resources.getInteger(2131427427);
                }
            case "CITIZEN":
                switch (name) {
                    case "CT-S4000":
                        return resources.getInteger(2131427430);
                    default:
                        return resources.getInteger(2131427429);
                }
            case "HPRT":
                switch (name) {
                    case "TP805":
                        return resources.getInteger(2131427436);
                    default:
                        return resources.getInteger(2131427435);
                }
            case "POSIFLEX":
                switch (name) {
                    case "PP-6900":
                        return resources.getInteger(2131427440);
                    default:
                        return resources.getInteger(2131427439);
                }
            case "MPRINT":
                switch (name) {
                    case "G80":
                        return resources.getInteger(2131427438);
                    default:
                        return resources.getInteger(2131427437);
                }

        }
        return resources.getInteger(2131427431);
    }


    /**
     * Passing -1 removes the key instead of storing it, so getSavedTable reports -1 again and
     * model detection resumes. Nothing is saved when preferences are unavailable.
     */
    public static void setPrinterTable(int table) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (table == -1) {
                preferences.edit().remove("pref_printer_table").apply();
            } else {
                preferences.edit().putInt("pref_printer_table", table).apply();
            }
        }
    }

    /**
     * Returns -1 when preferences are unavailable or no table was saved.
     */
    public static int getSavedTable() {
        int result = -1;
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            result = preferences.getInt("pref_printer_table", -1);
        }
        return result;
    }

    /**
     * Returns an empty string when there is no saved charset, which getCharsetName treats as no
     * override.
     */
    public static String getSavedCharset() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getString("pref_printer_charset", "");
        }
        return "";
    }

    /**
     * Paper width comes from the selected printer. getPrintWidth reads a separately stored
     * preference, and the two can differ.
     */
    public static int getPrinterWidth() {
        Printer printerInfo = PrinterManager.getSelectedPrinter();
        if (printerInfo != null) {
            return printerInfo.getPaperWidth();
        }
        return 80;
    }

    public static int getPrintWidth() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getInt("pref_print_width", 80);
        }
        return 80;
    }

    /**
     * This width has its own key and defaults to 58, unlike the 80 used by getPrintWidth.
     */
    public static int getSunmiPrintWidth() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getInt("pref_print_width_sunmi", 58);
        }
        return 58;
    }

    /**
     * Prints the address, description, effective table and effective charset, so saved overrides
     * show on the page. A printer without a resolved address gets an empty host line. print then
     * logs and reports the null address instead of sending.
     */
    public static void printTestPage(Printer printerInfo) throws UnsupportedEncodingException {
        if (printerInfo == null) {
            return;
        }
        InetSocketAddress address = printerInfo.getSocketAddress();
        String host;
        if (address != null) {
            int port = address.getPort();
            InetAddress inetAddress = address.getAddress();
            if (inetAddress != null) {
                host = inetAddress.getHostAddress() + ":" + port;
            } else {
                host = "";
            }
        } else {
            host = "";
        }
        ReceiptPrinter printer = getInstance();
        Resources resources = LibApp.getResourcesFromApp();
        CommandBuilder builder = new CommandBuilder(printerInfo);
        builder.initialize();
        builder.selectCodePage();
        builder.addText(host);
        builder.addNewLine();
        builder.addText(printerInfo.getDescription());
        builder.addNewLine();
        builder.addText("Table: " + getTableResource(printerInfo));
        builder.addNewLine();
        builder.addText("Charset: " + getCharsetName(printerInfo));
        builder.addNewLine();
        builder.addText(resources.getString(2131952997));
        builder.addNewLine();
        builder.addText(" ");
        builder.addNewLine();
        // The paper is fed before the cut so the printed lines clear the cutter.
        builder.feed(255);
        builder.cut(0, 0);
        printer.print(address, builder.getBytes());
    }

    /**
     * Lazy singleton with double-checked locking. The volatile field makes a fully built instance
     * visible to other threads.
     */
    public static ReceiptPrinter getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ReceiptPrinter();
                }
            }
        }
        return instance;
    }

    /**
     * Any existing cache file with the same name is overwritten. read returns -1 at end of stream,
     * which ends the loop.
     */
    public static File copyAssetToCache(Context context, String fileName) throws IOException {
        File file = new File(context.getCacheDir(), fileName);
        try (InputStream input = context.getAssets().open(fileName);
             FileOutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new IOException("Could not open robot png", e);
        }
        return file;
    }

    private static void sendToPrinter(SocketAddress address, byte[] data) {
        OutputStream stream = null;
        Socket socket = null;
        try {
            socket = new Socket();
            // The connect gives up after 5000 ms. Connection and write errors are logged and
            // reported here, never rethrown, so callers cannot tell whether a print succeeded.
            socket.connect(address, 5000);
            stream = new BufferedOutputStream(socket.getOutputStream());
            stream.write(data);
            // The stream is closed inside the try so the buffered bytes are flushed while the
            // socket is still open. The finally block only cleans up after a failure part way
            // through.
            stream.close();
        } catch (IOException e) {
            Log.v("CACHE", "printer address >> IOException");
            e.printStackTrace();
            EventReporter.report("error_printer_connect");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null && !socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Exceptions from the driver are swallowed, so a failed bitmap print gives no signal to the
     * caller.
     */
    private static void printBitmap(Bitmap bitmap) {
        try {
            PrinterDriver.getInstance().begin();
            PrinterDriver.getInstance().setMode(4);
            PrinterDriver.getInstance().addBitmap(bitmap);
            PrinterDriver.getInstance().commit();
        } catch (Exception e) {
            // printing errors are ignored
        }
    }

    private static void printImage(Bitmap bitmap) {
        try {
            PrinterDriver.getInstance().begin();
            PrinterDriver.getInstance().setMode(4);
            PrinterDriver.getInstance().addBitmap(bitmap);
            PrinterDriver.getInstance().commit();
        } catch (Exception e) {
            // printing errors are ignored
        }
    }

    /**
     * A null extra amount counts as zero. The sum is rounded to 2 decimals, so an amount of 12.5
     * plus an extra of 0.25 gives 12.75.
     */
    private static double getCombinedAmount(SaleItem item) {
        double extra = item.getExtraAmount() != null ? item.getExtraAmount().doubleValue() : 0.0;
        return NumberUtils.round(item.getAmount() + extra, 2);
    }

    /**
     * The absolute base is used, so the sign comes only from the combined amount. A combined
     * amount of 5 on a base of -20 gives 25.0. A zero base gives 0 instead of dividing.
     */
    private static double getCombinedPercent(SaleItem item) {
        double base = Math.abs(item.getBaseAmount());
        return base != 0.0 ? NumberUtils.round(getCombinedAmount(item) * 100.0 / base, 2) : 0.0;
    }

    public void print(SocketAddress address, byte[] data) {
        Log.v("CACHE", "printer address >> " + address);
        if (address != null) {
            // The address must be an InetSocketAddress, or this cast throws before anything is
            // queued.
            InetSocketAddress socketAddress = (InetSocketAddress) address;
            Log.v("CACHE", "printer address >> " + socketAddress.getAddress() + ":" + socketAddress.getPort());
            // The send runs on the pool and this method returns before any bytes reach the
            // printer. A cached pool can run several jobs at once, so two prints have no
            // guaranteed order. The data array is used as passed, so changing it after this call
            // can change what prints.
            executor.submit(() -> {
                sendToPrinter(address, data);
            });
        } else {
            Log.v("CACHE", "printer address is Null>> " + address);
            EventReporter.report("error_printer_connect");
        }
    }


    private static volatile ReceiptPrinter instance;
    private static final Object LOCK = new Object();
    /**
     * Threads are created on demand and reused when idle, so the number of concurrent sends is not
     * bounded here.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();


    public static class CommandBuilder {
        private int codePage;
        private byte[] buffer;
        private Printer printerInfo;
        private String charset;

        CommandBuilder() {
            this(null);
        }


        /**
         * Each call copies the whole buffer into a new array and keeps the result. The buffer must
         * already be non-null, and the cost grows with the buffer length.
         */
        public byte[] append2(byte[] array) {
            byte[] dest = new byte[buffer.length + array.length];
            System.arraycopy(buffer, 0, dest, 0, buffer.length);

            System.arraycopy(array, 0, dest, buffer.length, array.length);
            return (buffer = dest);
        }
    }


    // Fills the gap between line and rightSide with pad up to a whole number of columns
    private static String padBlock(int width, String pad, String line, String rightSide) {
        StringBuilder builder = new StringBuilder(line + rightSide);
        // Font sizes that are not listed map to 0 columns. Only the listed even sizes have a
        // column count.
        switch (width) {
            case 14:
                width = 54;
                break;
            case 16:
                width = 48;
                break;
            case 18:
                width = 40;
                break;
            case 20:
                width = 36;
                break;
            case 22:
                width = 34;
                break;
            case 24:
                width = 30;
                break;
            case 26:
                width = 29;
                break;
            case 28:
                width = 27;
                break;
            case 36:
                width = 20;
                break;

            default:
                width = 0;
        }
        // wider paper holds more columns
        if (getPrinterWidth() == 80) {
            width = (int) (width * 1.3793103448275863);
        }

        // There is always one more block than fully fits. With width 41 and a text length of 10,
        // that gives 1 block of 41 and 31 one-character pads. A text length of exactly 41 gives 2
        // blocks of 82, so a full block of padding is added rather than none.
        int blockCount = builder.length() / width + 1;
        int blockSize = width * blockCount;
        int padCount = (blockSize - builder.length()) / pad.length();
        for (int i = 0; i < padCount; i++) {
            // Every pad goes at the same index, line.length(), so all padding sits between line
            // and rightSide and rightSide ends up right-aligned in the block.
            builder.insert(line.length(), pad);
        }

        // This handles a pad longer than one character that does not divide the gap evenly. A
        // two-character pad and a gap of 31 give 15 pads, and the leftover column gets the first
        // character of pad.
        int rest = blockSize - builder.length();
        if (rest > 0 && rest < pad.length()) {
            builder.insert(line.length() + padCount * pad.length(), pad.substring(0, rest));
        }
        return builder.toString();
    }

    public interface Callback {
        void onResult(boolean isSuccess);
    }


}
