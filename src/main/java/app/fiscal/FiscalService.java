/*
 * Wraps a bound fiscal-core service, reached through the IFiscalCore binder interface, behind
 * callback-based operations for a cash register: opening and closing shifts, printing sale,
 * money-operation and correction receipts, X reports, device registration and its correction,
 * reading device and OFD settings, and closing fiscal mode. bindService must run first;
 * serviceConnection then stores the binder in fiscalCore, and the callback-based operations other
 * than openDrawer and printCopy report onError(-1, "", -1, "") while it is null. Most operations
 * run on a new Thread and call back from it; openDrawer and printCopy go through an AsyncTask that
 * delivers on the main thread, and getQueuedMessagesCount runs on the caller's thread. Driver
 * calls report failures into a per-operation ExceptionCallback, and throwIfError after a call
 * turns a recorded error into an exception, so a sequence stops at its first failing step. Tax
 * settings are cached in SharedPreferences under fixed keys.
 */
package app.fiscal;

import app.model.CheckCorrection;
import app.model.Client;
import app.model.ContentBlock;
import app.model.Document;
import app.model.FiscalInfo;
import app.model.FiscalStatus;
import app.model.ImageBlock;
import app.model.OfdSettings;
import app.model.Payment;
import app.model.Product;
import app.model.Receipt;
import app.model.Receipt2;
import app.model.SaleItem;
import app.model.Tax2;
import app.model.TextBlock;

import app.barcode2.BarcodeEncoder;

import app.model2.OperationType2;
import app.model2.ProductKind;
import app.model2.TransactionType;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.multisoft.drivers.fiscalcore.IExceptionCallback;
import com.multisoft.drivers.fiscalcore.IFiscalCore;
import com.multisoft.drivers.fiscalcore.IOismResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import printer2.BarcodeValidator;
import printer2.DateUtils;
import printer2.LibCache;
import printer2.Money;

public class FiscalService {

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static FiscalService instance;
    /**
     * Written by serviceConnection on the main thread and read from worker threads, hence
     * volatile. It is null before binding completes and after the service disconnects, which is
     * exactly what isConnected tests.
     */
    private volatile IFiscalCore fiscalCore;

    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so printSaleReceipt formats
     * with this shared instance only inside a synchronized block on it.
     */
    private static final SimpleDateFormat dateFormat;

    /**
     * Stores the taxation codes that getTaxSet returns from then on; apply() updates the in-memory
     * preferences at once and writes to disk in the background. Returns false and saves nothing
     * when LibApp has no preferences.
     */
    public static boolean saveTaxSet(Set set) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            prefs.edit().putStringSet("com.mellelor.pos.mspos.utils.MsPosAidlUtils.PREF_MSPOS_TAX_SET", set).apply();
            return true;
        }
        return false;
    }

    /**
     * Stores the single taxation flag that printReceiptBody reads through getTax; a stored 0 makes
     * printReceiptBody fall back to the lowest flag the device reports. Returns false when
     * preferences are unavailable.
     */
    public static boolean saveTax(int tax) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            prefs.edit().putInt("com.mellelor.pos.mspos.utils.MsPosAidlUtils.PREF_MSPOS_TAX", tax).apply();
            return true;
        }
        return false;
    }

    /**
     * Synchronized so that two threads calling for the first time cannot each create an instance;
     * every later call returns the same object.
     */
    public static synchronized FiscalService getInstance() {
        if (instance == null) {
            instance = new FiscalService();
        }
        return instance;
    }

    /**
     * Builds a display label from android.os.Build: when the lowercased manufacturer contains one
     * particular vendor string, known model names, compared in lowercase, map to fixed labels. For
     * example a model reported as "V1s" becomes "MSPOS-K", while an unlisted model "X9" yields
     * "MSPOS X9".
     */
    public static String getDeviceModel() {
        String mnf = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (mnf != null && model != null) {
            // Locale.US makes lowercasing independent of the device locale, so the case labels
            // below match regardless of locale-specific case rules.
            mnf = mnf.toLowerCase(Locale.US);
            if (mnf.contains("sunmi")) {
                switch (model.toLowerCase(Locale.US)) {
                    case "p2_pro":
                        return "MSPOS-D-Ф";

                    case "t1mini":
                    case "t1mini-g":
                        return "MSPOS-T-Ф";

                    case "p1_4g":
                    case "p1_4g-eu":
                    case "p1_4g-g":
                    case "p1_4g-r":
                        return "MSPOS-\u0415-Ф";

                    case "v2":
                    case "v1s":
                    case "v1s-g":
                        return "MSPOS-K";
                }
            }
        }
        // Reached for other manufacturers, for unlisted models and when either Build value is
        // null; with a null model the concatenation produces "MSPOS null".
        return "MSPOS " + model;
    }

    public static int getTax() {
        return getTax(0);
    }

    /**
     * Returns the stored flag, or defaultValue when none is stored; when preferences are
     * unavailable it returns 0 whatever defaultValue is.
     */
    public static int getTax(int defaultValue) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            return prefs.getInt("com.mellelor.pos.mspos.utils.MsPosAidlUtils.PREF_MSPOS_TAX", defaultValue);
        }
        return 0;
    }

    /**
     * Returns the cached set when one is stored. Otherwise it starts an asynchronous getTaxation
     * query and immediately returns an empty set; the set is cached only when the device answers,
     * so it is available from a later call on. An empty set is also returned when preferences are
     * unavailable.
     */
    public static Set getTaxSet() {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            if (prefs.contains("com.mellelor.pos.mspos.utils.MsPosAidlUtils.PREF_MSPOS_TAX_SET")) {
                return prefs.getStringSet("com.mellelor.pos.mspos.utils.MsPosAidlUtils.PREF_MSPOS_TAX_SET", new HashSet());
            } else {
                // getTaxation runs on its own thread, so this call does not block; errors fall
                // into the empty onError and leave nothing cached, so the next call queries the
                // device again.
                getInstance().getTaxation(new TaxationCallback() {

                    @Override
                    public void onError(int errorCode, String message, int errorArg, String errorDetails) {

                    }

                    @Override
                    public void onTaxation(int taxation) {
                        // Tests each single-bit flag from 1 to 32 and converts it with
                        // UnitCodes.flagToCode; a taxation value of 5 puts the codes for flags 1
                        // and 4 into the set. Bits above 32 are ignored.
                        Set set = new HashSet();
                        if ((taxation & 1) == 1) {
                            set.add(UnitCodes.flagToCode(1));
                        }
                        if ((taxation & 2) == 2) {
                            set.add(UnitCodes.flagToCode(2));
                        }
                        if ((taxation & 4) == 4) {
                            set.add(UnitCodes.flagToCode(4));
                        }
                        if ((taxation & 8) == 8) {
                            set.add(UnitCodes.flagToCode(8));
                        }
                        if ((taxation & 16) == 16) {
                            set.add(UnitCodes.flagToCode(16));
                        }
                        if ((taxation & 32) == 32) {
                            set.add(UnitCodes.flagToCode(32));
                        }
                        saveTaxSet(set);
                    }
                });
            }
        }
        return new HashSet();
    }

    /**
     * Splits a taxation bit mask into its set single-bit flags in ascending order: 12 gives [4,
     * 8], 0 gives an empty list. printReceiptBody takes the first entry, so the lowest set flag
     * wins.
     */
    private List taxToList(int taxation) {
        List list = new ArrayList();
        if ((taxation & 1) == 1) {
            list.add(1);
        }
        if ((taxation & 2) == 2) {
            list.add(2);
        }
        if ((taxation & 4) == 4) {
            list.add(4);
        }
        if ((taxation & 8) == 8) {
            list.add(8);
        }
        if ((taxation & 16) == 16) {
            list.add(16);
        }
        if ((taxation & 32) == 32) {
            list.add(32);
        }
        return list;
    }

    static {
        // The quoted 'Z' is emitted as a literal character; the time itself is rendered in this
        // formatter's time zone, which is the JVM default since none is set.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    }

    /**
     * Android calls these methods on the main thread; they publish or clear the binder in
     * fiscalCore, which every operation reads at the time it runs.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // asInterface returns a local object when the service lives in this process and a
            // binder proxy otherwise.
            fiscalCore = IFiscalCore.Stub.asInterface(iBinder);
            if (FiscalService.this.fiscalCore != null) {
                try {
                    // The IsReady result is discarded here; the tasks that need a ready core poll
                    // it themselves in waitReady or checkReadiness.
                    FiscalService.this.fiscalCore.IsReady();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // From here isConnected is false, so new operations fail fast with code -1 until the
            // service connects again.
            fiscalCore = null;
        }
    };

    private FiscalService() {
    }

    /**
     * Checks in order that the shift state is 0 and the receipt state is 2, the values
     * RegisterTask demands as a closed shift and no open document, and reports the first mismatch
     * through onDayState or onRecState without reading anything else. Only then does it read the
     * organisation, address, serial and OFD fields and pass them to onSuccess. On any exception it
     * reports the ExceptionCallback's fields, which are code 255 with null texts when the driver
     * itself reported nothing.
     */
    private void readStatus(final ReceiptStateCallback callback) {
        if (isConnected()) {
            final ExceptionCallback exceptionCallback = new ExceptionCallback();
            try {
                int dayState = fiscalCore.GetDayState(exceptionCallback);
                exceptionCallback.throwIfError();
                if (dayState != 0) {
                    if (callback != null) {
                        callback.onDayState(dayState);
                    }
                    return;
                }
                // One ExceptionCallback serves every call here; that works only because
                // throwIfError already stopped at any earlier error, since hasError is never
                // cleared.
                int recState = fiscalCore.GetRecState(exceptionCallback);
                exceptionCallback.throwIfError();
                if (recState != 2) {
                    if (callback != null) {
                        callback.onRecState(recState);
                    }
                    return;
                }
                String orgName = fiscalCore.GetOrgName(exceptionCallback);
                exceptionCallback.throwIfError();
                String regInn = fiscalCore.GetTaxId(exceptionCallback);
                exceptionCallback.throwIfError();
                String orgAddr = fiscalCore.GetOrgAddress(exceptionCallback);
                exceptionCallback.throwIfError();
                String placeAddr = fiscalCore.GetPhysicalAddress(exceptionCallback);
                exceptionCallback.throwIfError();
                String senderAddr = fiscalCore.GetSenderEmail(exceptionCallback);
                exceptionCallback.throwIfError();
                String kktNumber = fiscalCore.GetSerial(exceptionCallback);
                exceptionCallback.throwIfError();
                String ofdInn = fiscalCore.GetVendingSerial(exceptionCallback);
                exceptionCallback.throwIfError();
                String ofdName = fiscalCore.GetOfdName(exceptionCallback);
                exceptionCallback.throwIfError();
                String ofdAddress = fiscalCore.GetOfdHost(exceptionCallback);
                exceptionCallback.throwIfError();
                int ofdPort = fiscalCore.GetOfdPort(exceptionCallback);
                exceptionCallback.throwIfError();
                String ofdInternetAddress = fiscalCore.GetOfdTaxId(exceptionCallback);
                exceptionCallback.throwIfError();

                if (callback != null) {
                     // GetVendingSerial's result fills the seventh constructor argument and
                     // GetOfdTaxId's result fills both of the last two string arguments before -1;
                     // the other slots get zero, false or empty defaults.
                     callback.onSuccess(
                    new FiscalInfo(
                                    orgName,
                                    regInn,
                                    orgAddr,
                                    placeAddr,
                                    senderAddr,
                                    kktNumber,
                                    ofdInn,
                                    0,
                                    false,
                                    false,
                                    "",
                                    0,
                                    0,
                                    0,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    ofdName,
                                    ofdAddress,
                                    String.valueOf(ofdPort),
                                    ofdInternetAddress,
                                    ofdInternetAddress,
                                -1
                                    ));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                            exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                }
            }
        } else {
            if (callback != null) {
                // Not bound yet or disconnected: reported with code -1 and empty texts, the
                // convention every thread-based operation here uses.
                callback.onError(-1, "", -1, "");
            }
        }
    }

    /**
     * Voids the receipt only when the receipt state is not 2 and reports success in both cases, so
     * calling it with no open receipt just succeeds. The state read and the void share one
     * ExceptionCallback checked once afterwards, so an error from either surfaces at that single
     * throwIfError.
     */
    private void voidReceipt(final ActionCallback callback) {
        if (isConnected()) {
            final ExceptionCallback exceptionCallback = new ExceptionCallback();
            try {
                int recState = fiscalCore.GetRecState(exceptionCallback);
                if (recState != 2) {
                    fiscalCore.RecVoid(exceptionCallback);
                }
                exceptionCallback.throwIfError();
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                            exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                }
            }
        } else {
            if (callback != null) {
                callback.onError(-1, "", -1, "");
            }
        }
    }

    /**
     * Does the same reads as readStatus with one extra gate first: the FN state must be 1,
     * otherwise onFnState receives it and nothing else is read. RegisterTask requires the same
     * value 1 for a new registration, while closeFiscalMode requires 3.
     */
    private void readFiscalInfo(final ReceiptStateCallback callback) {
        if (isConnected()) {
            final ExceptionCallback exceptionCallback = new ExceptionCallback();
            try {
                int fnState = fiscalCore.FNGetState(exceptionCallback);
                exceptionCallback.throwIfError();
                if (fnState != 1) {
                    if (callback != null) {
                        callback.onFnState(fnState);
                    }
                    return;
                }
                int dayState = fiscalCore.GetDayState(exceptionCallback);
                exceptionCallback.throwIfError();
                if (dayState != 0) {
                    if (callback != null) {
                        callback.onDayState(dayState);
                    }
                    return;
                }
                int recState = fiscalCore.GetRecState(exceptionCallback);
                exceptionCallback.throwIfError();
                if (recState != 2) {
                    if (callback != null) {
                        callback.onRecState(recState);
                    }
                    return;
                }
                String orgName = fiscalCore.GetOrgName(exceptionCallback);
                exceptionCallback.throwIfError();
                String regInn = fiscalCore.GetTaxId(exceptionCallback);
                exceptionCallback.throwIfError();
                String orgAddr = fiscalCore.GetOrgAddress(exceptionCallback);
                exceptionCallback.throwIfError();
                String placeAddr = fiscalCore.GetPhysicalAddress(exceptionCallback);
                exceptionCallback.throwIfError();
                String senderAddr = fiscalCore.GetSenderEmail(exceptionCallback);
                exceptionCallback.throwIfError();
                String kktNumber = fiscalCore.GetSerial(exceptionCallback);
                exceptionCallback.throwIfError();
                String ofdInn = fiscalCore.GetVendingSerial(exceptionCallback);
                exceptionCallback.throwIfError();
                String ofdName = fiscalCore.GetOfdName(exceptionCallback);
                exceptionCallback.throwIfError();
                String ofdAddress = fiscalCore.GetOfdHost(exceptionCallback);
                exceptionCallback.throwIfError();
                int ofdPort = fiscalCore.GetOfdPort(exceptionCallback);
                exceptionCallback.throwIfError();
                String ofdInternetAddress = fiscalCore.GetOfdTaxId(exceptionCallback);
                exceptionCallback.throwIfError();

                if (callback != null) {
                     callback.onSuccess(
                    new FiscalInfo(
                                    orgName,
                                    regInn,
                                    orgAddr,
                                    placeAddr,
                                    senderAddr,
                                    kktNumber,
                                    ofdInn,
                                    0,
                                    false,
                                    false,
                                    "",
                                    0,
                                    0,
                                    0,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    ofdName,
                                    ofdAddress,
                                    String.valueOf(ofdPort),
                                    ofdInternetAddress,
                                    ofdInternetAddress,
                                -1
                            ));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                            exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                }
            }
        } else {
            if (callback != null) {
                callback.onError(-1, "", -1, "");
            }
        }
    }


    /**
     * Prints a money-operation document through PrintReceiptTask on a new thread; the callback
     * runs on that thread, not the main one.
     */
    public void printReceipt(final Document document, final ActionCallback callback) {
        new Thread(new PrintReceiptTask(document, callback)).start();
    }

    /**
     * Reads the OFD name, host, port and tax id in that order and stops at the first driver error.
     * When the failure did not come from the driver (hasError false), the callback gets -1 with
     * the exception's message and toString instead of the callback's fields; most operations below
     * use this same two-way error report.
     */
    public void getOfdSettings(final OfdCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isConnected()) {
                    final ExceptionCallback exceptionCallback = new ExceptionCallback();
                    try {
                        String ofdName = fiscalCore.GetOfdName(exceptionCallback);
                        exceptionCallback.throwIfError();

                        String ofdHost = fiscalCore.GetOfdHost(exceptionCallback);
                        exceptionCallback.throwIfError();

                        int ofdPort = fiscalCore.GetOfdPort(exceptionCallback);
                        exceptionCallback.throwIfError();

                        String ofdTaxId = fiscalCore.GetOfdTaxId(exceptionCallback);
                        exceptionCallback.throwIfError();

                        if (callback != null) {
                            callback.onSuccess(new OfdSettings(ofdName, ofdHost, ofdPort, ofdTaxId));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        if (callback != null) {
                            if (exceptionCallback.hasError()) {
                                callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                                        exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                            } else {
                                callback.onError(-1, exception.getMessage(), -1, exception.toString());
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-1, "", -1, "");
                    }
                }
            }
        }).start();
    }

    /**
     * The user string reaches the core's OpenDay unchanged, except that OpenDayTask turns null
     * into an empty string.
     */
    public void openDay(final String user, final ActionCallback callback) {
        new Thread(new OpenDayTask(user, callback)).start();
    }

    /**
     * Goes through CallableTask, an AsyncTask, so the callback fires on the main thread, unlike
     * the thread-based operations; execute uses AsyncTask's shared serial executor, so it waits
     * behind other AsyncTasks in the app.
     */
    public void openDrawer(final ActionCallback callback) {
        new CallableTask(new OpenDrawerCallable(), callback).execute(new Void[0]);
    }

    /**
     * Calls PrintRecCopy through the same AsyncTask path as openDrawer, so its callback also
     * arrives on the main thread.
     */
    public void printCopy(final ActionCallback callback) {
        new CallableTask(new PrintCopyCallable(), callback).execute(new Void[0]);
    }

    /**
     * Prints the X report on a new thread after setting the cashier name and optional tax id in
     * PrintXReportTask.
     */
    public void printXReport(final String user, final ActionCallback callback) {
        new Thread(new PrintXReportTask(user, callback)).start();
    }

    /**
     * This and the next two wrappers only move readFiscalInfo, readStatus and voidReceipt onto a
     * new thread; those methods make the blocking binder calls and invoke the callback from that
     * thread.
     */
    public void asyncReadFiscalInfo(final ReceiptStateCallback callback) {
        new Thread(() -> FiscalService.this.readFiscalInfo(callback)).start();
    }

    public void asyncReadStatus(final ReceiptStateCallback callback) {
        new Thread(() -> FiscalService.this.readStatus(callback)).start();
    }

    public void asyncVoidReceipt(final ActionCallback callback) {
        new Thread(() -> FiscalService.this.voidReceipt(callback)).start();
    }

    /**
     * isCorrection false makes RegisterTask require FN state 1 and call Register;
     * correctRegistration passes true, skipping that check and calling CorrectRegistration with
     * the stored registration number.
     */
    public void registerDevice(final String user, final FiscalInfo data, final ActionCallback callback) {
        new Thread(new RegisterTask(user, data, false, callback)).start();
    }

    /**
     * Writes name, host, port and tax id one at a time and stops at the first failing setter, so
     * the values after it are not sent.
     */
    public void setOfdSettings(final OfdSettings settings, final ActionCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isConnected()) {
                    final ExceptionCallback exceptionCallback = new ExceptionCallback();
                    try {
                        fiscalCore.SetOfdName(settings.getName(), exceptionCallback);
                        exceptionCallback.throwIfError();

                        fiscalCore.SetOfdHost(settings.getHost(), exceptionCallback);
                        exceptionCallback.throwIfError();

                        fiscalCore.SetOfdPort(settings.getPort(), exceptionCallback);
                        exceptionCallback.throwIfError();

                        fiscalCore.SetOfdTaxId(settings.getInn(), exceptionCallback);
                        exceptionCallback.throwIfError();

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        if (callback != null) {
                            if (exceptionCallback.hasError()) {
                                callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                                        exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                            } else {
                                callback.onError(-1, exception.getMessage(), -1, exception.toString());
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-1, "", -1, "");
                    }
                }
            }
        }).start();
    }

    /**
     * Reads the taxation bit mask and hands it to onTaxation on the worker thread; getTaxSet
     * splits it into flags, while printReceiptBody calls GetTaxation directly.
     */
    public void getTaxation(final TaxationCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isConnected()) {
                    final ExceptionCallback exceptionCallback = new ExceptionCallback();
                    try {
                        final int taxation = fiscalCore.GetTaxation(exceptionCallback);
                        exceptionCallback.throwIfError();

                        if (callback != null) {
                            callback.onTaxation(taxation);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        if (callback != null) {
                            if (exceptionCallback.hasError()) {
                                callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                                        exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                            } else {
                                callback.onError(-1, exception.getMessage(), -1, exception.toString());
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-1, "", -1, "");
                    }
                }
            }
        }).start();
    }

    /**
     * Despite the name, it issues a correction receipt: it sets the cashier, optionally the
     * taxation, opens receipt type 19, passes the CheckCorrection amounts to FNMakeCorrectionRec
     * and closes the receipt. The cashier name is the user argument.
     */
    public void printSaleReceipt(final String user, final CheckCorrection correction, final ActionCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isConnected()) {
                    final ExceptionCallback exceptionCallback = new ExceptionCallback();
                    try {
                        fiscalCore.SetUserName(user, exceptionCallback);
                        exceptionCallback.throwIfError();

                        // The cashier tax id is sent only when the trimmed value has exactly 12
                        // characters; any other length, including empty, is skipped without error.
                        String inn = LibUtils.getInn().trim();
                        if (inn.length() == 12) {
                            fiscalCore.SetCashierTaxId(inn, exceptionCallback);
                            exceptionCallback.throwIfError();
                        }

                        // Only the single-bit values 1 to 32 select a taxation; any other value,
                        // such as 0 or a combination like 3, makes no SetTaxationUsing call at
                        // all.
                        switch (correction.getTaxSystem()) {
                            case 1:
                                fiscalCore.SetTaxationUsing(1, exceptionCallback);
                                break;
                            case 2:
                                fiscalCore.SetTaxationUsing(2, exceptionCallback);
                                break;
                            case 4:
                                fiscalCore.SetTaxationUsing(4, exceptionCallback);
                                break;
                            case 8:
                                fiscalCore.SetTaxationUsing(8, exceptionCallback);
                                break;
                            case 16:
                                fiscalCore.SetTaxationUsing(16, exceptionCallback);
                                break;
                            case 32:
                                fiscalCore.SetTaxationUsing(32, exceptionCallback);
                                break;
                        }
                        exceptionCallback.throwIfError();

                        fiscalCore.OpenRec(19, exceptionCallback);
                        exceptionCallback.throwIfError();

                        // Each switch below passes accepted values through unchanged and throws
                        // IllegalArgumentException otherwise: operation 1 or 2, VAT 0 to 11,
                        // correction type 0 or 1. As these are not driver errors, the callback
                        // receives -1 and the exception's message.
                        final int operation;
                        switch (correction.getOperation()) {
                            case 1:
                                operation = 1;
                                break;
                            case 2:
                                operation = 2;
                                break;
                            default:
                                throw new IllegalArgumentException("Недопустимая операция чека коррекции: " + correction.getOperation());
                        }

                        final int tax;
                        switch (correction.getVat()) {
                            case 0:
                                tax = 0;
                                break;
                            case 1:
                                tax = 1;
                                break;
                            case 2:
                                tax = 2;
                                break;
                            case 3:
                                tax = 3;
                                break;
                            case 4:
                                tax = 4;
                                break;
                            case 5:
                                tax = 5;
                                break;
                            case 6:
                                tax = 6;
                                break;
                            case 7:
                                tax = 7;
                                break;
                            case 8:
                                tax = 8;
                                break;
                            case 9:
                                tax = 9;
                                break;
                            case 10:
                                tax = 10;
                                break;
                            case 11:
                                tax = 11;
                                break;
                            default:
                                throw new IllegalArgumentException("Недопустимый НДС: " + correction.getVat());
                        }

                        final int type;
                        switch (correction.getCorrectionType()) {
                            case 0:
                                type = 0;
                                break;
                            case 1:
                                type = 1;
                                break;
                            default:
                                throw new IllegalArgumentException("Неверный тип коррекции: " + correction.getCorrectionType());
                        }

                        final String docDate;
                        // Formatted under the lock because this formatter is shared statically and
                        // SimpleDateFormat is not safe for concurrent use.
                        synchronized (dateFormat) {
                            docDate = dateFormat.format(correction.getDocDate());
                        }
                        // The binder takes positional arguments: operation, then cash, card,
                        // prepaid, credit and other amounts, then VAT, correction type, first
                        // value, formatted date and second value.
                        fiscalCore.FNMakeCorrectionRec(operation, correction.getCashAmount(), correction.getCardAmount(),
                                correction.getPrepaidAmount(), correction.getCreditAmount(), correction.getOtherAmount(),
                                tax, type, correction.getFirstValue(),
                                docDate, correction.getSecondValue(), exceptionCallback);
                        exceptionCallback.throwIfError();

                        fiscalCore.CloseRec(exceptionCallback);
                        exceptionCallback.throwIfError();

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        if (callback != null) {
                            if (exceptionCallback.hasError()) {
                                callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                                        exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                            } else {
                                callback.onError(-1, exception.getMessage(), -1, exception.toString());
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-1, "", -1, "");
                    }
                }
            }
        }).start();
    }

    /**
     * Closes the shift on a new thread through CloseDayTask, with automatic pay-out disabled.
     */
    public void closeDay(final String user, final ActionCallback callback) {
        new Thread(new CloseDayTask(user, callback)).start();
    }

    /**
     * Proceeds only when the FN state is 3, the shift state 0 and the receipt state 2, checked in
     * that order; the first mismatch goes to the matching listener method. On success the listener
     * gets an empty FiscalInfo, as nothing is read back, and errors always report the
     * ExceptionCallback's fields.
     */
    public void closeFiscalMode(final ReceiptStateListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isConnected()) {
                    final ExceptionCallback exceptionCallback = new ExceptionCallback();
                    try {
                        final int fnState = fiscalCore.FNGetState(exceptionCallback);
                        exceptionCallback.throwIfError();

                        if (fnState != 3) {
                            if (listener != null) {
                                listener.onFnState(fnState);
                            }
                            return;
                        }

                        final int dayState = fiscalCore.GetDayState(exceptionCallback);
                        exceptionCallback.throwIfError();

                        if (dayState != 0) {
                            if (listener != null) {
                                listener.onDayState(dayState);
                            }
                            return;
                        }

                        final int recState = fiscalCore.GetRecState(exceptionCallback);
                        exceptionCallback.throwIfError();

                        if (recState != 2) {
                            if (listener != null) {
                                listener.onRecState(recState);
                            }
                            return;
                        }

                        fiscalCore.CloseFiscalMode(exceptionCallback);
                        exceptionCallback.throwIfError();

                        if (listener != null) {
                            listener.onSuccess(new FiscalInfo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                             listener.onError(
                            exceptionCallback.getErrorCode(),
                            exceptionCallback.getErrorMessage(),
                            exceptionCallback.getErrorArg(),
                            exceptionCallback.getErrorDetails()
                        );
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(-1, "", -1, "");
                    }
                }
            }
        }).start();
    }

    /**
     * Uses the application context so the binding is not tied to an Activity; startService before
     * bindService keeps the service started independently of this binding, and BIND_AUTO_CREATE
     * creates it when needed. The binder arrives later in serviceConnection, so operations called
     * right after this may still see isConnected false.
     */
    public void bindService(final Context context) {
        Context appContext = context.getApplicationContext();

        Intent intent = new Intent();
        intent.setPackage("com.multisoft.drivers.fiscalcore");
        intent.setAction("com.multisoft.drivers.fiscalcore.IFiscalCore");
        // The explicit component makes the intent resolve to exactly this service rather than any
        // handler of the action.
        intent.setComponent(new ComponentName("com.multisoft.drivers.fiscalcore", "com.multisoft.fiscalcore"));

        Bundle args = new Bundle();
        // The language comes from an app string resource and travels with an empty env value as
        // extras on the intent used for both start and bind.
        args.putString("lang", appContext.getResources().getString(R.string.fiscal_core_language));
        args.putString("env", "");
        intent.putExtras(args);

        appContext.startService(intent);
        appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void correctRegistration(final String user, final FiscalInfo data, final ActionCallback callback) {
        new Thread(new RegisterTask(user, data, true, callback)).start();
    }

    /**
     * Despite the name, prints a regular receipt for the Receipt's document type through
     * SaleReceiptTask; this two-argument form passes no extra tags.
     */
    public void sendCorrection(final Receipt receipt, final ActionCallback callback) {
        sendCorrection(receipt, null, callback);
    }

    public void sendCorrection(final Receipt receipt, final List addTags, final ActionCallback callback) {
        // The task is constructed on the calling thread, so the receipt is copied and the tax code
        // is chosen before the new thread starts.
        new Thread(new SaleReceiptTask(receipt, addTags, callback)).start();
    }

    /**
     * The switch maps every listed FN state to itself and the default keeps it too, so devState
     * always equals fnState. The serial and FN number are read afterwards, and all three go into
     * FiscalStatus.
     */
    public void getDeviceState(final StateCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isConnected()) {
                    final ExceptionCallback exceptionCallback = new ExceptionCallback();
                    try {
                        final int devState;
                        final int fnState = fiscalCore.FNGetState(exceptionCallback);
                        exceptionCallback.throwIfError();

                        switch (fnState) {
                            case 0:
                                devState = 0;
                                break;
                            case 1:
                                devState = 1;
                                break;
                            case 3:
                                devState = 3;
                                break;
                            case 7:
                                devState = 7;
                                break;
                            case 15:
                                devState = 15;
                                break;
                            case 255:
                                devState = 255;
                                break;
                            default:
                                devState = fnState;
                        }

                        final String serial = fiscalCore.GetSerial(exceptionCallback);
                        exceptionCallback.throwIfError();
                        final String number = fiscalCore.FNGetNumber(exceptionCallback);
                        exceptionCallback.throwIfError();

                        if (callback != null) {
                            callback.onSuccess(new FiscalStatus(devState, number, serial));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        if (callback != null) {
                            if (exceptionCallback.hasError()) {
                                callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                                        exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                            } else {
                                callback.onError(-1, exception.getMessage(), -1, exception.toString());
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(-1, "", -1, "");
                    }
                }
            }
        }).start();
    }

    /**
     * Makes the binder call on the caller's thread, so calling it from the main thread blocks
     * while the core answers. 0 is returned when disconnected, on any error and for an empty
     * queue, so callers cannot tell these apart.
     */
    public int getQueuedMessagesCount() {
        if (isConnected()) {
            final ExceptionCallback exceptionCallback = new ExceptionCallback();
            try {
                final int qmCount = fiscalCore.OFDGetQueuedMessagesCount(exceptionCallback);
                exceptionCallback.throwIfError();

                return qmCount;
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Only checks that a binder has been received; whether the core is ready is a separate
     * question that the tasks ask with IsReady.
     */
    public boolean isConnected() {
        return fiscalCore != null;
    }

    /**
     * Prints a sale, purchase or return receipt for a Receipt, with marking-code checks, an
     * optional design header, split-price item lines and payments; run retries once after closing
     * an expired shift.
     */
    private class SaleReceiptTask implements Runnable {

        private final Receipt receipt;
        private List items;
        private final ActionCallback callback;
        /**
         * Enterprise code of the first top-level product, later combined with the taxation flag in
         * UnitCodes.parseFlagCode; it stays empty when every item has a parent id.
         */
        private String taxCode = "";

        SaleReceiptTask(final Receipt receipt, final List tags, final ActionCallback callback) {
            this.receipt = new Receipt(receipt);
            this.items = tags != null ? new ArrayList(tags) : null;
            this.callback = callback;
            // Only items with an empty parent id count, matching the item loops in
            // printReceiptBody, and the first one found decides.
            for (SaleItem item : receipt.getProductsCopy()) {
                if (item != null && TextUtils.isEmpty(item.getParentId())) {
                    taxCode = item.getProduct().getEnterpriseCode();
                    break;
                }
            }
        }

        /**
         * Polls IsReady every 50 ms and throws TimeoutException once more than 5000 ms have
         * passed; a timeout is not a driver error, so run reports it as -1 with the timeout
         * message.
         */
        private void waitReady(ExceptionCallback exceptionCallback) throws RemoteException, InterruptedException, TimeoutException {
            long startTime = DateUtils.getNowMillis();
            while (!FiscalService.this.fiscalCore.IsReady()) {
                long dt = DateUtils.getNowMillis();
                if (Math.abs(dt - startTime) > 5000) {
                    throw new TimeoutException("Не удалось подключиться к ядру ККТ.");
                }
                Thread.sleep(50);
            }
        }

        /**
         * Runs the marking-code check for one item: sends the code to the FN check, sends the
         * online check request with the item's quantity and unit, polls for the online result,
         * then saves the check result. The online request passes 3 for RETURN_SALE and 1 for every
         * other operation.
         */
        private byte[] sendMarkupCode(ExceptionCallback exceptionCallback, String markupCode, SaleItem item, OperationType2 operation) throws Exception {
            final byte[] fnCheck = fiscalCore.SendMarkupCodeFnCheck(markupCode, 0, 0, 0, exceptionCallback);
            exceptionCallback.throwIfError();

            // Quantity is formatted by Money.formatFixedDigits with 3 digits and keeps its sign,
            // unlike the item lines, which use the absolute value.
            String quantity = Money.formatFixedDigits(item.getQuantity(), 3, true);
            fiscalCore.SendMarkupCodeOismCheck(0, operation != OperationType2.RETURN_SALE ? 1 : 3, quantity, UnitCodes.unitNameToCode(item.getProduct().getUnit()), "1", "1", exceptionCallback);
            exceptionCallback.throwIfError();

            // result starts at 0 and only OismResult changes it, so 0 means no answer has arrived
            // yet.
            OismResultCallback callback = new OismResultCallback();
            long startTotalWaitTime = DateUtils.getNowSeconds();
            // totalWaitingTime starts at 0 and is raised to the elapsed whole seconds after each
            // poll, so the loop ends after about 10 seconds or as soon as a non-zero result is
            // recorded. Polls follow each other with no sleep in between.
            Long totalWaitingTime = DateUtils.getNowSeconds() - startTotalWaitTime;
            do {
                fiscalCore.GetMarkupCodeOismResult(exceptionCallback, callback);
                exceptionCallback.throwIfError();
                if (DateUtils.getNowSeconds() - startTotalWaitTime > totalWaitingTime) {
                    totalWaitingTime = DateUtils.getNowSeconds() - startTotalWaitTime;
                }
            } while (totalWaitingTime < 10 && callback.result == 0);

            // Runs whether or not a result arrived within the wait, and the method returns
            // normally in both cases.
            fiscalCore.SaveMarkupCodeCheckResult(true, exceptionCallback);
            exceptionCallback.throwIfError();
            return fnCheck;
        }

        /**
         * Drives the whole receipt in a fixed order: void any open receipt, set the cashier,
         * choose the taxation, run marking-code checks, print the design header, open the receipt,
         * send the buyer address, print item lines, discount text, total, payments and change,
         * then close. Driver errors are checked with throwIfError, so the first failure aborts the
         * rest; the next call's first step voids the receipt left open.
         */
        private void printReceiptBody(ExceptionCallback exceptionCallback) throws Exception {
            int recState = FiscalService.this.fiscalCore.GetRecState(exceptionCallback);
            if (recState != 2) {
                FiscalService.this.fiscalCore.RecVoid(exceptionCallback);
                exceptionCallback.throwIfError();
            }

            // The cashier name comes from LibUtils.getName(), so the same name is used for every
            // receipt this task prints, including the retry after closing a shift.
            FiscalService.this.fiscalCore.SetUserName(Money.emptyIfNull(LibUtils.getName()), exceptionCallback);
            exceptionCallback.throwIfError();

            String inn = LibUtils.getInn().trim();
            if (inn.length() == 12) {
                FiscalService.this.fiscalCore.SetCashierTaxId(inn, exceptionCallback);
                exceptionCallback.throwIfError();
            }

            // The stored flag wins; with none stored, the lowest flag the device reports is used,
            // and with neither it stays 0. For example, stored 0 and a device mask of 12 give 4.
            // GetTaxation gets a null callback here, so a driver error in it is not recorded.
            int tax = FiscalService.getTax();
            if (tax == 0) {
                List taxs = FiscalService.this.taxToList(FiscalService.this.fiscalCore.GetTaxation(null));
                tax = !taxs.isEmpty() ? ((Integer) taxs.get(0)) : 0;
            }

            // A result of 0 from UnitCodes.parseFlagCode skips SetTaxationUsing for this receipt.
            int taxCode = UnitCodes.parseFlagCode(this.taxCode, tax);
            if (taxCode != 0) {
                FiscalService.this.fiscalCore.SetTaxationUsing(taxCode, exceptionCallback);
            }
            exceptionCallback.throwIfError();

            // The reported format version gates features below: 4 and above enable marking-code
            // checks and marking tags, 2 and above enable the item and payment property tags.
            final int ffdVersion = FiscalService.this.fiscalCore.GetCurrentFfdVersion(exceptionCallback);
            exceptionCallback.throwIfError();

            Log.v("FFD","ffdVersion >> "+ffdVersion);
            final HashMap markupCodes = new HashMap();
            if (ffdVersion >= 4) {
                // Runs before any code of this receipt is checked, and only on cores reporting
                // version 4 or above.
                FiscalService.this.fiscalCore.ClearAllMarkupCodeCheckResult(exceptionCallback);
                exceptionCallback.throwIfError();

                // Only top-level items with a marking code are checked; each occurrence is sent
                // even when two items share a code, and the map keeps the last result per code.
                for (SaleItem item : receipt.getProductsCopy()) {
                    if (!TextUtils.isEmpty(item.getParentId())) {
                        continue;
                    }

                    String markingCode = item.getMarkingCode();
                    if (TextUtils.isEmpty(markingCode)) {
                        continue;
                    }

                    markupCodes.put(markingCode, sendMarkupCode(exceptionCallback, markingCode, item, receipt.getDocType().getType()));
                }
            }

            // Optional design header from the cached register settings, printed before the receipt
            // is opened. These driver calls pass a null ExceptionCallback, so their failures do
            // not abort the receipt; an image whose bitmap is not cached is skipped, and
            // exceptions from PrintRaster are caught and logged.
            Receipt2 appReg = LibCache.getRegister(LibUtils.getRegisterId());
            if (appReg != null && appReg.isDesignEnabled()) {
                // Declared outside the loop, so a text block with an alignment other than left,
                // center or right reuses the previous block's alignment, or left (0) for the first
                // one.
                int align = 0;
                ArrayList<ContentBlock> blocks = appReg.getBefore();
                for (int i = 0; i < blocks.size(); i++) {
                    ContentBlock block = blocks.get(i);
                    if (block instanceof ImageBlock) {
                        Bitmap bitmap = ApiClient.getCachedImage(((ImageBlock) block).getUrl());
                        if (bitmap != null) {
                            try {
                                FiscalService.this.fiscalCore.PrintRaster(Money.toRaster(bitmap, true), null);
                            } catch (final Exception exception1) {
                                exception1.printStackTrace();
                            }
                        }
                    } else if (block instanceof TextBlock) {
                        TextBlock textBlock = (TextBlock) block;
                        switch (textBlock.getAlign()) {
                            case "left":
                                align = 0;
                                break;
                            case "center":
                                align = 1;
                                break;
                            case "right":
                                align = 2;
                                break;
                        }

                        FiscalService.this.fiscalCore.PrintLine(align, textBlock.getText(), null);
                    }
                }
                // A blank line separates the header from the receipt that follows.
                FiscalService.this.fiscalCore.PrintLine(0, "", null);
            }

            String senderEmail;
            // OpenRec gets 1 for SALE, 2 for PURCHASE, 3 for RETURN_SALE and 4 for
            // RETURN_PURCHASE; any other type throws before a receipt is opened. The buyer address
            // comes from the target for sales and from the source entity for sale returns, and
            // only when that party is a Client; purchases never send one.
            switch (receipt.getDocType().getType()) {
                case SALE:
                    FiscalService.this.fiscalCore.OpenRec(1, exceptionCallback);
                    if (receipt.getTarget() == null || !(receipt.getTarget() instanceof Client)) {
                        senderEmail = null;
                    } else {
                        senderEmail = ((Client) receipt.getTarget()).getEmail(0);
                    }
                    break;
                case PURCHASE:
                    FiscalService.this.fiscalCore.OpenRec(2, exceptionCallback);
                    senderEmail = null;
                    break;
                case RETURN_SALE:
                    FiscalService.this.fiscalCore.OpenRec(3, exceptionCallback);
                    if (receipt.getSourceEntity() == null || !(receipt.getSourceEntity() instanceof Client)) {
                        senderEmail = null;
                    } else {
                        senderEmail = ((Client) receipt.getSourceEntity()).getEmail(0);
                    }
                    break;
                case RETURN_PURCHASE:
                    FiscalService.this.fiscalCore.OpenRec(4, exceptionCallback);
                    senderEmail = null;
                    break;
                default:
                    throw new IllegalArgumentException("Тип документа не обработан: " + receipt.getDocType().getType());
            }
            exceptionCallback.throwIfError();

            // Sent only when non-empty and either a valid e-mail by BarcodeValidator or containing
            // a plus sign; any other value is left off without error.
            if (!TextUtils.isEmpty(senderEmail) && (BarcodeValidator.isValidEmail(senderEmail) || senderEmail.contains("+"))) {
                FiscalService.this.fiscalCore.SendClientAddress(senderEmail, exceptionCallback);
                exceptionCallback.throwIfError();
            }

            // Child items, those with a parent id, are skipped here as well, so only top-level
            // items reach the receipt, each as up to two lines whose quantity times price adds up
            // to the payable sum.
            for (SaleItem item : receipt.getProductsCopy()) {
                if (!TextUtils.isEmpty(item.getParentId())) {
                    continue;
                }

                Product product = item.getProduct();

                // Absolute values are used, so negative quantities or sums still give positive
                // line values; quantity is rounded to 3 decimals and the sum to 2.
                final double qty = Money.roundTo(Math.abs(item.getQuantity()), 3);
                Log.v("ROUND","QTY >> "+qty);

                final double sum = Money.roundTo(Math.abs(item.getPayable()), 2);
                Log.v("ROUND","SUM >> "+sum);

                // Unit price rounded down to two decimals. Example: quantity 3 and sum 10.00 give
                // minPRICE 3.33 and maxPRICE 3.34, then maxCOUNT round((10.00 - 9.99) / 0.01) = 1
                // and minCOUNT 2, printed as 1 x 3.34 plus 2 x 3.33, which is 10.00.
                final double minPRICE = Money.floorTo(Math.abs(sum / qty), 2);
                Log.v("ROUND","minPRICE >> "+minPRICE);

                final double maxPRICE = minPRICE + 0.01d;
                Log.v("ROUND","maxPRICE >> "+maxPRICE);

                // Number of units that must carry the extra 0.01 to make up the remainder; when
                // the sum divides evenly it is 0 and only the minPRICE line prints. Fractional
                // example: quantity 1.5 and sum 10.00 give minPRICE 6.66, maxCOUNT 1 and minCOUNT
                // 0.5, i.e. 6.67 + 3.33.
                final double maxCOUNT = Money.roundTo((sum - (qty * minPRICE)) / 0.01, 3);
                Log.v("ROUND","maxCOUNT >> "+maxCOUNT);

                // Remaining quantity priced at minPRICE, rounded to 3 decimals like the quantity
                // itself.
                final double minCOUNT = Money.roundTo(qty - maxCOUNT, 3);
                Log.v("ROUND","minCOUNT >> "+minCOUNT);

                String markupCode = item.getMarkingCode();
                // The unit code tag is set once per item, before either of its lines is printed.
                if (ffdVersion >= 4) {
                    String unitCode = UnitCodes.unitNameToCode(product.getUnit());
                    FiscalService.this.fiscalCore.SetTagAttribute(UnitCodes.ProductAttribute.MeasureUnitId.getCode(), unitCode, exceptionCallback);
                    exceptionCallback.throwIfError();
                }

                // Higher-priced line, printed first and only when some units need the extra 0.01.
                // Its tax code comes from the item's first tax rate: no rate gives driver code 5
                // without SetShowTaxes; rates 0, 5, 7, 10, 18 or 20 and 22 give 4, 6, 7, 1, 0 and
                // 10 with SetShowTaxes(true); any other rate, compared exactly as a double, sets
                // no code.
                if (maxCOUNT > 0) {
                    // Список применяемых ставок
                    Double rate;
                    if (!item.getTaxes().isEmpty()) {
                        Tax2 tax2 = (Tax2) item.getTaxes().get(0);
                        rate = tax2.getRate();
                    } else {
                        rate = null;
                    }

                    // Текущая ставка НДС
                    if (rate == null) {
                        FiscalService.this.fiscalCore.SetItemTaxes(5, exceptionCallback);
                    } else if (rate.doubleValue() == 0.0d) {
                        FiscalService.this.fiscalCore.SetItemTaxes(4, exceptionCallback);
                        FiscalService.this.fiscalCore.SetShowTaxes(true, exceptionCallback);
                    } else if (rate.doubleValue() == 5.0d) {
                        FiscalService.this.fiscalCore.SetItemTaxes(6, exceptionCallback);
                        FiscalService.this.fiscalCore.SetShowTaxes(true, exceptionCallback);
                    } else if (rate.doubleValue() == 7.0d) {
                        FiscalService.this.fiscalCore.SetItemTaxes(7, exceptionCallback);
                        FiscalService.this.fiscalCore.SetShowTaxes(true, exceptionCallback);
                    } else if (rate.doubleValue() == 10.0d) {
                        FiscalService.this.fiscalCore.SetItemTaxes(1, exceptionCallback);
                        FiscalService.this.fiscalCore.SetShowTaxes(true, exceptionCallback);
                    } else if (rate.doubleValue() == 18.0d || rate.doubleValue() == 20.0d) {
                        FiscalService.this.fiscalCore.SetItemTaxes(0, exceptionCallback);
                        FiscalService.this.fiscalCore.SetShowTaxes(true, exceptionCallback);
                    } else if (rate.doubleValue() == 22.0d) {
                        FiscalService.this.fiscalCore.SetItemTaxes(10, exceptionCallback);
                        FiscalService.this.fiscalCore.SetShowTaxes(true, exceptionCallback);
                    }
                    exceptionCallback.throwIfError();

                    // The marking code is attached only to the first line printed for the item: it
                    // is cleared after use here, so the minPRICE line below carries it only when
                    // this branch was skipped.
                    if (!TextUtils.isEmpty(markupCode)) {
                        if (ffdVersion >= 4) {
                            // From version 4 on, the code goes out as a text tag plus a structured
                            // tag with four fixed sub-tags, the last value being the item's
                            // marking requisite; older versions get the code encoded by
                            // BarcodeEncoder as a byte tag.
                            int[] check = new int[]{1262, 1263, 1264, 1265};
                            String[] info = new String[]{"030", "21.11.2023", "1944", item.getMarkReq()};

                            FiscalService.this.fiscalCore.SetSTLVTagAttribute(UnitCodes.ProductAttribute.MarkingAttribute1260.getCode(), check, info, exceptionCallback);
                            exceptionCallback.throwIfError();

                            FiscalService.this.fiscalCore.SetTagAttribute(UnitCodes.ProductAttribute.MarkingAttributeCode.getCode(), markupCode, exceptionCallback);
                            exceptionCallback.throwIfError();
                        } else {
                            FiscalService.this.fiscalCore.SetTagByteAttribute(UnitCodes.ProductAttribute.CommodityCode.getCode(), BarcodeEncoder.INSTANCE.encode(markupCode), exceptionCallback);
                            exceptionCallback.throwIfError();
                        }
                        markupCode = "";
                    }

                    // Item property is "4" for services, "2" for excisable goods and "1"
                    // otherwise, and the payment property is always "4". These two calls have no
                    // throwIfError of their own, so their errors surface at the check after
                    // PrintRecItem.
                    if (ffdVersion >= 2) {
                        String flag;
                        if (product.getType().getKind() == ProductKind.SERVICE) {
                            flag = "4";
                        } else {
                            flag = product.getExcisable().booleanValue() ? "2" : "1";
                        }

                        FiscalService.this.fiscalCore.SetTagAttribute(UnitCodes.ProductAttribute.ItemProperty.getCode(), flag, exceptionCallback);
                        FiscalService.this.fiscalCore.SetTagAttribute(UnitCodes.ProductAttribute.PaymentProperty.getCode(), "4", exceptionCallback);
                    }

                    // Quantity is formatted with 3 decimals and price with 2; null product names
                    // and SKUs are sent as empty strings.
                    FiscalService.this.fiscalCore.PrintRecItem(Money.formatDecimal(maxCOUNT, 3), Money.formatDecimal(maxPRICE, 2), Money.emptyIfNull(product.getName()), Money.emptyIfNull(product.getSku()), exceptionCallback);
                    exceptionCallback.throwIfError();
                }

                // Lower-priced line for the remaining units, repeating the same tax and tag steps
                // as the line above.
                if (minCOUNT > 0) {
                    // Список применяемых ставок
                    Double rate;
                    if (!item.getTaxes().isEmpty()) {
                        Tax2 tax2 = (Tax2) item.getTaxes().get(0);
                        rate = tax2.getRate();
                    } else {
                        rate = null;
                    }

                    // Текущая ставка НДС
                    if (rate == null) {
                        FiscalService.this.fiscalCore.SetItemTaxes(5, exceptionCallback);
                    } else if (rate.doubleValue() == 0.0d) {
                        FiscalService.this.fiscalCore.SetItemTaxes(4, exceptionCallback);
                        FiscalService.this.fiscalCore.SetShowTaxes(true, exceptionCallback);
                    } else if (rate.doubleValue() == 5.0d) {
                        FiscalService.this.fiscalCore.SetItemTaxes(6, exceptionCallback);
                        FiscalService.this.fiscalCore.SetShowTaxes(true, exceptionCallback);
                    } else if (rate.doubleValue() == 7.0d) {
                        FiscalService.this.fiscalCore.SetItemTaxes(7, exceptionCallback);
                        FiscalService.this.fiscalCore.SetShowTaxes(true, exceptionCallback);
                    } else if (rate.doubleValue() == 10.0d) {
                        FiscalService.this.fiscalCore.SetItemTaxes(1, exceptionCallback);
                        FiscalService.this.fiscalCore.SetShowTaxes(true, exceptionCallback);
                    } else if (rate.doubleValue() == 18.0d || rate.doubleValue() == 20.0d) {
                        FiscalService.this.fiscalCore.SetItemTaxes(0, exceptionCallback);
                        FiscalService.this.fiscalCore.SetShowTaxes(true, exceptionCallback);
                    } else if (rate.doubleValue() == 22.0d) {
                        FiscalService.this.fiscalCore.SetItemTaxes(10, exceptionCallback);
                        FiscalService.this.fiscalCore.SetShowTaxes(true, exceptionCallback);
                    }
                    exceptionCallback.throwIfError();

                    if (!TextUtils.isEmpty(markupCode)) {
                        if (ffdVersion >= 4) {
                            int[] check = new int[]{1262, 1263, 1264, 1265};
                            String[] info = new String[]{"030", "21.11.2023", "1944", item.getMarkReq()};

                            FiscalService.this.fiscalCore.SetSTLVTagAttribute(UnitCodes.ProductAttribute.MarkingAttribute1260.getCode(), check, info, exceptionCallback);
                            exceptionCallback.throwIfError();

                            FiscalService.this.fiscalCore.SetTagAttribute(UnitCodes.ProductAttribute.MarkingAttributeCode.getCode(), markupCode, exceptionCallback);
                            exceptionCallback.throwIfError();
                        } else {
                            FiscalService.this.fiscalCore.SetTagByteAttribute(UnitCodes.ProductAttribute.CommodityCode.getCode(), BarcodeEncoder.INSTANCE.encode(markupCode), exceptionCallback);
                            exceptionCallback.throwIfError();
                        }
                    }

                    if (ffdVersion >= 2) {
                        String flag;
                        if (product.getType().getKind() == ProductKind.SERVICE) {
                            flag = "4";
                        } else {
                            flag = product.getExcisable().booleanValue() ? "2" : "1";
                        }

                        FiscalService.this.fiscalCore.SetTagAttribute(UnitCodes.ProductAttribute.ItemProperty.getCode(), flag, exceptionCallback);
                        FiscalService.this.fiscalCore.SetTagAttribute(UnitCodes.ProductAttribute.PaymentProperty.getCode(), "4", exceptionCallback);
                    }

                    FiscalService.this.fiscalCore.PrintRecItem(Money.formatDecimal(minCOUNT, 3), Money.formatDecimal(minPRICE, 2), Money.emptyIfNull(product.getName()), Money.emptyIfNull(product.getSku()), exceptionCallback);
                    exceptionCallback.throwIfError();
                }
            }

            // The discount is printed only as a formatted text line; it is not passed to the core
            // as an amount.
            double discount = receipt.getDiscountSum();
            if (discount > 0.0d) {
                String text = LibApp.getResourcesFromApp().getString(R.string.fiscal_discount_format, Money.formatCurrency(discount));

                FiscalService.this.fiscalCore.PrintLine(0, text, exceptionCallback);
                exceptionCallback.throwIfError();
            }

            FiscalService.this.fiscalCore.PrintRecTotal(exceptionCallback);
            exceptionCallback.throwIfError();

            // Split payments are grouped by type: 1 adds to cash, 2 to card, and any other type
            // replaces prepaySum with its own amount. Example: payments (1, 300), (2, 200), (1,
            // 100) give cash 400 and card 200.
            double cardSum = 0;
            double cashSum = 0;
            double prepaySum = 0;
            for (Payment payment : receipt.getSplitPaymentsOrDefault()) {
                switch (payment.getTypePayment()) {
                    case 1:
                        cashSum += payment.getSum();
                        break;
                    case 2:
                        cardSum += payment.getSum();
                        break;
                    default:
                        prepaySum = payment.getSum();
                        break;
                }
            }

            if (prepaySum <= 0) {
                receipt.getSum();
            }

            // A positive receipt cash amount replaces the cash total from the split payments
            // instead of adding to it; with split cash 400 and getCash() 500, 500 is sent as cash.
            if (receipt.getCash() > 0.0D) {
                cashSum = receipt.getCash();
            }

            // Payment type 0 is used for cash and 1 for card, each with a localized label; a total
            // of zero for either is not sent.
            if (cashSum > 0.0D) {
                FiscalService.this.fiscalCore.PrintRecItemPay(0, Money.formatDecimal(cashSum,2), LibApp.getResourcesFromApp().getString(R.string.fiscal_payment_cash), exceptionCallback);
                exceptionCallback.throwIfError();
            }

            if (cardSum > 0.0D) {
                FiscalService.this.fiscalCore.PrintRecItemPay(1, Money.formatDecimal(cardSum,2), LibApp.getResourcesFromApp().getString(R.string.fiscal_payment_card), exceptionCallback);
                exceptionCallback.throwIfError();
            }

            // Change goes out as a negative cash payment whatever its stored sign: a change of 50
            // is formatted from -50 with two decimals, and it is sent only when getChange() is
            // positive.
            String change = Money.formatDecimal(Math.abs(receipt.getChange()) * -1.0, 2);

            if (receipt.getChange() > 0.0D) {
                FiscalService.this.fiscalCore.PrintRecItemPay(0, change, LibApp.getResourcesFromApp().getString(R.string.fiscal_payment_change), exceptionCallback);
                exceptionCallback.throwIfError();
            }

            // Reached only when every step above succeeded; a receipt left open by an earlier
            // failure is voided at the start of the next printReceiptBody.
            FiscalService.this.fiscalCore.CloseRec(exceptionCallback);
            exceptionCallback.throwIfError();
        }


        /**
         * Waits for readiness and prints; on failure with driver code 3 and argument 3 it closes
         * the shift using the cashier name from LibUtils and calls printReceiptBody once more. Any
         * other failure, or a failure of the close or the retry, goes to the outer catch and then
         * to the callback.
         */
        @Override
        public void run() {
            if (FiscalService.this.isConnected()) {
                ExceptionCallback exceptionCallback = new ExceptionCallback();
                try {
                    waitReady(exceptionCallback);
                    try {
                        printReceiptBody(exceptionCallback);
                    } catch (Exception exception) {
                        if (exceptionCallback.hasError()) {
                            if (exceptionCallback.getErrorCode() == 3) {
                                if (exceptionCallback.getErrorArg() == 3) {
                                    // The shift has expired: close it and print the receipt again
                                    exceptionCallback = new ExceptionCallback();

                                    // Automatic pay-out on closing is disabled, the same two calls
                                    // CloseDayTask makes.
                                    FiscalService.this.fiscalCore.SetDayCloseAutoPayOut(false, exceptionCallback);
                                    exceptionCallback.throwIfError();
                                    FiscalService.this.fiscalCore.CloseDay(Money.emptyIfNull(LibUtils.getName()), exceptionCallback);
                                    exceptionCallback.throwIfError();

                                    printReceiptBody(exceptionCallback);
                                } else {
                                    throw exception;
                                }
                            } else {
                                throw exception;
                            }
                        } else {
                            throw exception;
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (callback != null) {
                        if (exceptionCallback.hasError()) {
                            callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                                    exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                        } else {
                            callback.onError(-1, exception.getMessage(), -1, exception.toString());
                        }
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError(-1, "", -1, "");
                }
            }
        }
    }

    /**
     * Returns a CommandResult instead of calling back, so CallableTask can deliver it on the main
     * thread. When fiscalCore is null or the call fails, the result copies the ExceptionCallback,
     * so a missing binder reports code 255 with null texts rather than -1.
     */
    private class OpenDrawerCallable implements Callable {

        @Override
        public CommandResult call() {
            final ExceptionCallback exceptionCallback = new ExceptionCallback();
            if (fiscalCore != null) {
                try {
                    fiscalCore.OpenDrawer(exceptionCallback);
                    exceptionCallback.throwIfError();
                    return new CommandResult(true);
                } catch (final Exception exception) {
                    exception.printStackTrace();
                }
            }
            return new CommandResult(false,
                    exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                    exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
        }
    }

    /**
     * Same shape as OpenDrawerCallable, calling PrintRecCopy instead, with the same 255 result
     * when no binder is present.
     */
    private class PrintCopyCallable implements Callable {

        @Override
        public CommandResult call() {
            final ExceptionCallback exceptionCallback = new ExceptionCallback();
            if (fiscalCore != null) {
                try {
                    fiscalCore.PrintRecCopy(exceptionCallback);
                    exceptionCallback.throwIfError();
                    return new CommandResult(true);
                } catch (final Exception exception) {
                    exception.printStackTrace();
                }
            }
            return new CommandResult(false,
                    exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                    exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
        }
    }

    /**
     * Opens a shift after waiting up to 5 seconds for the core to report ready.
     */
    private class OpenDayTask implements Runnable {

        /**
         * Holds the user string passed to openDay, with null turned into an empty string.
         */
        private final String orgName;
        private final ActionCallback callback;

        OpenDayTask(String orgName, ActionCallback callback) {
            this.orgName = Money.emptyIfNull(orgName);
            this.callback = callback;
        }

        /**
         * The same 50 ms poll with a 5000 ms limit as SaleReceiptTask.waitReady.
         */
        private void waitReady(ExceptionCallback exceptionCallback) throws RemoteException, InterruptedException, TimeoutException {
            long startTime = DateUtils.getNowMillis();
            while (!FiscalService.this.fiscalCore.IsReady()) {
                long dt = DateUtils.getNowMillis();
                if (Math.abs(dt - startTime) > 5000) {
                    throw new TimeoutException("Не удалось подключиться к ядру ККТ.");
                }
                Thread.sleep(50);
            }
        }

        @Override
        public void run() {
            if (isConnected()) {
                ExceptionCallback exceptionCallback = new ExceptionCallback();
                try {
                    waitReady(exceptionCallback);
                    fiscalCore.OpenDay(orgName, exceptionCallback);
                    exceptionCallback.throwIfError();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (callback != null) {
                        if (exceptionCallback.hasError()) {
                            callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                                    exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                        } else {
                            callback.onError(-1, exception.getMessage(), -1, exception.toString());
                        }
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError(-1, "", -1, "");
                }
            }
        }
    }

    /**
     * Called on the worker thread for thread-based operations and on the main thread for
     * openDrawer and printCopy; errorCode -1 marks a missing connection or a failure the driver
     * did not report.
     */
    public interface ActionCallback {

        void onSuccess();

        void onError(int errorCode, String message, int errorArg, String exception);
    }

    public interface OfdCallback {

        void onSuccess(OfdSettings ofdSettings);

        void onError(int errorCode, String message, int errorArg, String exception);
    }

    /**
     * Per request, either onSuccess, one of the three state methods carrying the state that
     * blocked the request, or onError is called.
     */
    public interface ReceiptStateCallback {

        void onSuccess(FiscalInfo data);

        void onRecState(int recState);

        void onDayState(int dayState);

        void onFnState(int fnState);

        void onError(int errorCode, String message, int errorArg, String exception);
    }

    /**
     * Adds no methods to ReceiptStateCallback; closeFiscalMode is the only method here that takes
     * it.
     */
    public interface ReceiptStateListener extends ReceiptStateCallback {

    }

    public interface StateCallback {

        void onSuccess(FiscalStatus state);

        void onError(int errorCode, String message, int errorArg, String exception);
    }

    /**
     * onTaxation receives the raw bit mask from GetTaxation.
     */
    public interface TaxationCallback {

        void onTaxation(int taxation);

        void onError(int errorCode, String message, int errorArg, String exception);
    }

    /**
     * Binder callback through which the core reports an error for a call that was given this
     * object. Its state is sticky: hasError is set for any code other than 255 and never cleared,
     * so each instance serves one operation and a new one is made for each operation or retry.
     */
    private static class ExceptionCallback extends IExceptionCallback.Stub {

        private String errorMessage;
        private int errorArg;
        private String errorDetails;
        private boolean hasError;
        /**
         * 255 is both the starting value and a code that does not set hasError, so it counts as no
         * error; getErrorCode returns 255 when nothing was reported.
         */
        private int lastErrorCode = 255;

        String getErrorDetails() {
            return this.errorDetails;
        }

        boolean hasError() {
            return this.hasError;
        }

        @Override
        public void HandleException(int errorCode, String errorMessage, int errorArg, String errorDetails) {
            this.lastErrorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorArg = errorArg;
            this.errorDetails = errorDetails;
            // The fields are overwritten even for 255, so a later 255 report replaces the message
            // of an earlier real error while hasError stays true.
            if (errorCode != 255) {
                this.hasError = true;
            }
        }

        /**
         * The exception carries only the message; callers read the code, argument and details from
         * this object in their catch blocks.
         */
        void throwIfError() throws Exception {
            if (this.hasError) {
                throw new Exception(this.errorMessage);
            }
        }

        int getErrorCode() {
            return this.lastErrorCode;
        }

        int getErrorArg() {
            return this.errorArg;
        }

        String getErrorMessage() {
            return this.errorMessage;
        }
    }

    /**
     * Result passed from the callables to CallableTask; the one-argument constructor fills code 0
     * and empty texts and is used for success and for exceptions thrown out of call.
     */
    private static class CommandResult {
        private final boolean success;
        private final int errorCode;
        private final String errorMessage;
        private final int errorArg;
        private final String errorDetails;

        CommandResult(boolean success) {
            this(success, 0, "", 0, "");
        }

        CommandResult(boolean success, int errorCode, String errorMessage, int errorArg, String errorDetails) {
            this.success = success;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorArg = errorArg;
            this.errorDetails = errorDetails;
        }

        int getErrorCode() {
            return this.errorCode;
        }

        int getErrorArg() {
            return this.errorArg;
        }

        String getErrorMessage() {
            return this.errorMessage;
        }

        String getErrorDetails() {
            return this.errorDetails;
        }

        boolean isSuccess() {
            return this.success;
        }
    }

    /**
     * Runs a callable in doInBackground and delivers its CommandResult in onPostExecute on the
     * main thread. Raw AsyncTask and Callable types keep everything untyped, so the result is cast
     * back to CommandResult on both sides.
     */
    private static class CallableTask extends AsyncTask {
        private Callable callable;
        private ActionCallback callback;

        CallableTask(Callable callable, ActionCallback callback) {
            this.callable = callable;
            this.callback = callback;
        }

        private void clear() {
            this.callable = null;
            this.callback = null;
        }

        /**
         * An exception thrown out of the callable becomes a failure with code 0 and empty texts.
         */
        protected CommandResult runTask(Void... voids) {
            try {
                return (CommandResult) this.callable.call();
            } catch (Exception exception) {
                exception.printStackTrace();
                return new CommandResult(false);
            }
        }

        /**
         * After delivery, clear drops the callable and callback so the finished task holds no
         * references; AsyncTask allows one execute per instance, so each call site creates a new
         * task.
         */
        protected void deliverResult(CommandResult result) {
            super.onPostExecute(result);
            if (this.callback != null) {
                if (result.isSuccess()) {
                    this.callback.onSuccess();
                } else {
                    this.callback.onError(result.getErrorCode(), result.getErrorMessage(),
                            result.getErrorArg(), result.getErrorDetails());
                }
            }
            clear();
        }

        /**
         * The untyped params array is cast to Void[]; both call sites pass new Void[0].
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return runTask((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object v) {
            deliverResult((CommandResult) v);
        }
    }

    /**
     * Prints a money-operation receipt from a Document: one item for the whole sum, a total and a
     * single payment. The receipt type is 7 when the document's method is DEBIT and 8 otherwise;
     * the payment type is 0 for cash documents and 1 otherwise.
     */
    private class PrintReceiptTask implements Runnable {

        private final Document receipt;
        private final ActionCallback callback;

        PrintReceiptTask(final Document receipt, final ActionCallback callback) {
            this.receipt = receipt;
            this.callback = callback;
        }

        private void waitReady(ExceptionCallback exceptionCallback) throws RemoteException, InterruptedException, TimeoutException {
            long startTime = DateUtils.getNowMillis();
            while (!FiscalService.this.fiscalCore.IsReady()) {
                long dt = DateUtils.getNowMillis();
                if (Math.abs(dt - startTime) > 5000) {
                    throw new TimeoutException("Не удалось подключиться к ядру ККТ.");
                }
                Thread.sleep(50);
            }
        }

        @Override
        public void run() {
            if (FiscalService.this.isConnected()) {
                ExceptionCallback exceptionCallback = new ExceptionCallback();

                final int recType = receipt.getDocType().getMethod() == TransactionType.DEBIT ? 7 : 8;
                final String sum = Money.formatDecimal(receipt.getSum(), 2);
                // The source message becomes the payment line's text, empty when null.
                final String paymentTarget = Money.emptyIfNull(receipt.getSource().getMessage());

                try {
                    waitReady(exceptionCallback);
                    // As in printReceiptBody, a receipt state other than 2 is voided before the
                    // new receipt opens.
                    final int recState = FiscalService.this.fiscalCore.GetRecState(exceptionCallback);
                    if (recState != 2) {
                        FiscalService.this.fiscalCore.RecVoid(exceptionCallback);
                        exceptionCallback.throwIfError();
                    }

                    // Unlike the sale path, the cashier name here comes from the document's user
                    // name.
                    FiscalService.this.fiscalCore.SetUserName(Money.emptyIfNull(receipt.getUserName()), exceptionCallback);
                    exceptionCallback.throwIfError();

                    String inn = LibUtils.getInn().trim();
                    if (inn.length() == 12) {
                        FiscalService.this.fiscalCore.SetCashierTaxId(inn, exceptionCallback);
                        exceptionCallback.throwIfError();
                    }

                    FiscalService.this.fiscalCore.OpenRec(recType, exceptionCallback);
                    exceptionCallback.throwIfError();

                    // Quantity "1" with the formatted sum as price, a localized fixed item name
                    // and no SKU.
                    FiscalService.this.fiscalCore.PrintRecItem("1", sum, LibApp.getResourcesFromApp().getString(R.string.fiscal_money_operation_item), "", exceptionCallback);
                    exceptionCallback.throwIfError();

                    FiscalService.this.fiscalCore.PrintRecTotal(exceptionCallback);
                    exceptionCallback.throwIfError();

                    FiscalService.this.fiscalCore.PrintRecItemPay(!receipt.isCash() ? 1 : 0, sum, paymentTarget, exceptionCallback);
                    exceptionCallback.throwIfError();

                    FiscalService.this.fiscalCore.CloseRec(exceptionCallback);
                    exceptionCallback.throwIfError();

                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (callback != null) {
                        if (exceptionCallback.hasError()) {
                            callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                                    exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                        } else {
                            callback.onError(-1, exception.getMessage(), -1, exception.toString());
                        }
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError(-1, "", -1, "");
                }
            }
        }
    }

    /**
     * Sets the cashier name and the optional 12-character tax id, then prints the X report.
     */
    private class PrintXReportTask implements Runnable {

        private final String userName;
        private final ActionCallback callback;

        PrintXReportTask(String userName, ActionCallback callback) {
            this.userName = Money.emptyIfNull(userName);
            this.callback = callback;
        }

        private void waitReady(ExceptionCallback exceptionCallback) throws RemoteException, InterruptedException, TimeoutException {
            long startTime = DateUtils.getNowMillis();
            while (!FiscalService.this.fiscalCore.IsReady()) {
                long dt = DateUtils.getNowMillis();
                if (Math.abs(dt - startTime) > 5000) {
                    throw new TimeoutException("Не удалось подключиться к ядру ККТ.");
                }
                Thread.sleep(50);
            }
        }

        @Override
        public void run() {
            if (isConnected()) {
                ExceptionCallback exceptionCallback = new ExceptionCallback();
                try {
                    waitReady(exceptionCallback);
                    fiscalCore.SetUserName(userName, exceptionCallback);
                    exceptionCallback.throwIfError();

                    String cashierTaxId = LibUtils.getInn().trim();
                    if (cashierTaxId.length() == 12) {
                        fiscalCore.SetCashierTaxId(cashierTaxId, exceptionCallback);
                        exceptionCallback.throwIfError();
                    }

                    fiscalCore.PrintXReport(exceptionCallback);
                    exceptionCallback.throwIfError();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (callback != null) {
                        if (exceptionCallback.hasError()) {
                            callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                                    exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                        } else {
                            callback.onError(-1, exception.getMessage(), -1, exception.toString());
                        }
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError(-1, "", -1, "");
                }
            }
        }
    }

    /**
     * Fiscal registration or its correction: checkReadiness validates the core state, then
     * sendRegistrationData writes the options, saves them and calls Register or
     * CorrectRegistration.
     */
    private class RegisterTask implements Runnable {

        private final FiscalInfo taxData;
        private final String user;
        private final boolean isCorrection;
        private final ActionCallback callback;

        RegisterTask(String user, FiscalInfo taxData, boolean isCorrection, ActionCallback callback) {
            this.user = user;
            this.taxData = taxData;
            this.isCorrection = isCorrection;
            this.callback = callback;
        }

        /**
         * The same 5-second readiness poll as the other tasks, followed by state gates that throw
         * IllegalStateException with a Russian user-facing message; since these are not driver
         * errors, the callback gets -1 and that message. FN state 1 is required only for a new
         * registration.
         */
        private void checkReadiness(final ExceptionCallback exceptionCallback) throws Exception {
            long startTime = DateUtils.getNowMillis();
            while (!FiscalService.this.fiscalCore.IsReady()) {
                long dt = DateUtils.getNowMillis();
                if (Math.abs(dt - startTime) > 5000) {
                    throw new TimeoutException("Не удалось подключиться к ядру ККТ.");
                }
                Thread.sleep(50);
            }
            if (!isCorrection) {
                int fnState = FiscalService.this.fiscalCore.FNGetState(exceptionCallback);
                exceptionCallback.throwIfError();

                if (fnState != 1) {
                    throw new IllegalStateException("ФН не готова к фискализации.");
                }
            }

            int dayState = FiscalService.this.fiscalCore.GetDayState(exceptionCallback);
            exceptionCallback.throwIfError();
            if (dayState != 0) {
                throw new IllegalStateException("Смена не закрыта. Закройте смену и повторите попытку.");
            }

            int recState = FiscalService.this.fiscalCore.GetRecState(exceptionCallback);
            exceptionCallback.throwIfError();
            if (recState != 2) {
                throw new IllegalStateException("Документ не закрыт. Закройте или отмените документ и повторите попытку.");
            }
        }

        /**
         * Order matters: the options are set first, SaveOptions stores them, and only then does
         * Register or CorrectRegistration run with the registration fields. Flag bit 2 skips the
         * sender e-mail and OFD settings and flag bit 4 adds the vending serial, so flags 6 does
         * both.
         */
        private void sendRegistrationData(ExceptionCallback exceptionCallback) throws Exception {
            fiscalCore.SetOrgName(taxData.getOrgName(), exceptionCallback);
            exceptionCallback.throwIfError();

            fiscalCore.SetOrgAddress(taxData.getOrgAddress(), exceptionCallback);
            exceptionCallback.throwIfError();

            fiscalCore.SetPhysicalAddress(taxData.getPhysicalAddress(), exceptionCallback);
            exceptionCallback.throwIfError();

            fiscalCore.SetFnsServerAddress(taxData.getFnsServerAddress(), exceptionCallback);
            exceptionCallback.throwIfError();

            if ((taxData.getFlags() & 2) != 2) {
                fiscalCore.SetSenderEmail(taxData.getSenderEmail(), exceptionCallback);
                exceptionCallback.throwIfError();

                fiscalCore.SetOfdName(taxData.getOfdName(), exceptionCallback);
                exceptionCallback.throwIfError();

                fiscalCore.SetOfdHost(taxData.getOfdHost(), exceptionCallback);
                exceptionCallback.throwIfError();

                // A port that does not parse as an integer is sent as 0 rather than failing.
                fiscalCore.SetOfdPort(Money.parseIntOrDefault(taxData.getOfdPort(), 0), exceptionCallback);
                exceptionCallback.throwIfError();

                fiscalCore.SetOfdTaxId(taxData.getOfdTaxId(), exceptionCallback);
                exceptionCallback.throwIfError();
            }

            if ((taxData.getFlags() & 4) == 4) {
                fiscalCore.SetVendingSerial(taxData.getVendingSerial(), exceptionCallback);
                exceptionCallback.throwIfError();
            }

            // Taxation bits choose the contact fields sent: 4 or 8 send the commission agent,
            // payment agent and contractor phones; 1 or 2 send the transfer-operator fields,
            // payment agent operation and phones; 16, 32 or 64 send the contractor phone.
            // Overlapping groups resend values, so taxation 5 sends the contractor phone twice,
            // and 0 sends none.
            if (taxData.getTaxation() != 0) {
                if ((taxData.getTaxation() & 4) == 4 || (taxData.getTaxation() & 8) == 8) {
                    fiscalCore.SetCommissionAgentTelNum(taxData.getCommissionAgentTelNum(), exceptionCallback);
                    exceptionCallback.throwIfError();
                    fiscalCore.SetPaymentAgentTelNum(taxData.getPaymentAgentTelNum(), exceptionCallback);
                    exceptionCallback.throwIfError();
                    fiscalCore.SetContractorTelNum(taxData.getContractorTelNum(), exceptionCallback);
                    exceptionCallback.throwIfError();
                }

                if ((taxData.getTaxation() & 1) == 1 || (taxData.getTaxation() & 2) == 2) {
                    fiscalCore.SetTransferOperatorName(taxData.getTransferOperatorName(), exceptionCallback);
                    exceptionCallback.throwIfError();
                    fiscalCore.SetTransferOperatorTaxId(taxData.getTransferOperatorTaxId(), exceptionCallback);
                    exceptionCallback.throwIfError();
                    fiscalCore.SetTransferOperatorTelNum(taxData.getTransferOperatorTelNum(), exceptionCallback);
                    exceptionCallback.throwIfError();
                    fiscalCore.SetTransferOperatorAddress(taxData.getTransferOperatorAddress(), exceptionCallback);
                    exceptionCallback.throwIfError();
                    fiscalCore.SetPaymentAgentOperation(taxData.getPaymentAgentOperation(), exceptionCallback);
                    exceptionCallback.throwIfError();
                    fiscalCore.SetPaymentAgentTelNum(taxData.getPaymentAgentTelNum(), exceptionCallback);
                    exceptionCallback.throwIfError();
                    fiscalCore.SetContractorTelNum(taxData.getContractorTelNum(), exceptionCallback);
                    exceptionCallback.throwIfError();
                }

                if ((taxData.getTaxation() & 16) == 16 || (taxData.getTaxation() & 32) == 32 || (taxData.getTaxation() & 64) == 64) {
                    fiscalCore.SetContractorTelNum(taxData.getContractorTelNum(), exceptionCallback);
                    exceptionCallback.throwIfError();
                }
            }

            fiscalCore.SaveOptions(exceptionCallback);
            exceptionCallback.throwIfError();

            if (isCorrection) {
                // The correction call also passes the stored registration number, which Register
                // does not take.
                fiscalCore.CorrectRegistration(taxData.getRegNumber(), user,
                        taxData.getRegInn(), taxData.getRegName(), taxData.getRegTaxSystem(), taxData.getFlags(),
                        taxData.getRegPlace(), taxData.getRegEmail(), taxData.getTaxation(), exceptionCallback);
            } else {
                fiscalCore.Register(user,
                        taxData.getRegInn(), taxData.getRegName(), taxData.getRegTaxSystem(), taxData.getFlags(),
                        taxData.getRegPlace(), taxData.getRegEmail(), taxData.getTaxation(), exceptionCallback);
            }
            exceptionCallback.throwIfError();
        }

        @Override
        public void run() {
            if (FiscalService.this.isConnected()) {
                ExceptionCallback exceptionCallback = new ExceptionCallback();
                try {
                    checkReadiness(exceptionCallback);
                    sendRegistrationData(exceptionCallback);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (callback != null) {
                        if (exceptionCallback.hasError()) {
                            callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                                    exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                        } else {
                            callback.onError(-1, exception.getMessage(), -1, exception.toString());
                        }
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError(-1, "", -1, "");
                }
            }
        }
    }

    /**
     * Closes the shift with automatic pay-out disabled; SaleReceiptTask's retry makes the same two
     * calls.
     */
    private class CloseDayTask implements Runnable {

        /**
         * Holds the user string passed to closeDay, with null turned into an empty string.
         */
        private final String orgName;
        private final ActionCallback callback;

        CloseDayTask(String orgName, ActionCallback callback) {
            this.orgName = Money.emptyIfNull(orgName);
            this.callback = callback;
        }

        private void waitReady(ExceptionCallback exceptionCallback) throws RemoteException, InterruptedException, TimeoutException {
            long startTime = DateUtils.getNowMillis();
            while (!FiscalService.this.fiscalCore.IsReady()) {
                long dt = DateUtils.getNowMillis();
                if (Math.abs(dt - startTime) > 5000) {
                    throw new TimeoutException("Не удалось подключиться к ядру ККТ.");
                }
                Thread.sleep(50);
            }
        }

        @Override
        public void run() {
            if (isConnected()) {
                ExceptionCallback exceptionCallback = new ExceptionCallback();
                try {
                    waitReady(exceptionCallback);
                    fiscalCore.SetDayCloseAutoPayOut(false, exceptionCallback);
                    exceptionCallback.throwIfError();

                    fiscalCore.CloseDay(orgName, exceptionCallback);
                    exceptionCallback.throwIfError();

                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (callback != null) {
                        if (exceptionCallback.hasError()) {
                            callback.onError(exceptionCallback.getErrorCode(), exceptionCallback.getErrorMessage(),
                                    exceptionCallback.getErrorArg(), exceptionCallback.getErrorDetails());
                        } else {
                            callback.onError(-1, exception.getMessage(), -1, exception.toString());
                        }
                    }
                }
            } else {
                if (callback != null) {
                    callback.onError(-1, "", -1, "");
                }
            }
        }
    }

    /**
     * Receives the online marking-code check result from GetMarkupCodeOismResult; sendMarkupCode
     * polls result until it becomes non-zero. Arguments are stored by position: the third to
     * fnCheck, the fourth to oismCheck, the fifth to oismOther, the sixth to oismFields and the
     * last two to markupCode and markupCodeDetails.
     */
    private static class OismResultCallback extends IOismResultCallback.Stub {
        public String fnCheck;
        public String markupCode;
        public String markupCodeDetails;
        public String oismCheck;
        public String oismFields;
        public String oismOther;
        public int result;
        public int resultArg;

        @Override
        public void OismResult(int i, int i2, String str, String str2, String str3, String str4, String str5, String str6) {
            this.result = i;
            this.resultArg = i2;
            this.fnCheck = str;
            this.oismCheck = str2;
            this.oismOther = str3;
            this.oismFields = str4;
            this.markupCode = str5;
            this.markupCodeDetails = str6;
        }
    }

}
