/*
 * Imitates the register driver's classic interface in memory: the Set_* calls store properties on
 * the instance, and each command checks the shared Device for its connection URI under that
 * device's lock, changes its session, open check or document list, and records its outcome through
 * ok or fail, so Get_ResultCode repeats what the command returned. Connect must come first; until
 * it has run, or after Disconnect, every command fails with -1. Unlike the driver, nothing is sent
 * to a register, so the state lives only in the static map for the life of the process.
 */
package ru.shtrih_m.fr_drv_ng.classic_interface;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Shtrih-M fiscal register driver's classic_interface (vendor SDK, not served by
 * any registry), written from the calls in app/fiscal/shtrih/FiscalUtils.java. Like the driver, an
 * instance holds the properties set with Set_* and runs one command per method, answering 0 or a
 * result code that Get_ResultCode and Get_ResultCodeDescription repeat.
 *
 * There is no register behind it: each connection URI names one stand-in device (see
 * deviceAt), so that the new instance each task makes finds the state the last one left. A device
 * keeps its session (open, since when), the open check and the document number, and records the
 * documents it was asked to print.
 *
 * Device modes, as the callers read them: 2 session open, 3 session open over 24 hours, 4 session
 * closed, 8 check open.
 */
public class classic_interface {

    public enum DevicePropertiesEnumeration {
        DPE_f23_cashcore(1);

        private final int value;

        DevicePropertiesEnumeration(int value) {
            this.value = value;
        }

        public int swigValue() {
            return value;
        }
    }

    public enum TBinaryConversion {
        BINARY_CONVERSION_HEX
    }

    private static final int MODE_SESSION_OPEN = 2;
    private static final int MODE_SESSION_EXPIRED = 3;
    private static final int MODE_SESSION_CLOSED = 4;
    private static final int MODE_CHECK_OPEN = 8;

    /** Result codes. 3 keeps the meaning the callers give it: the session is over 24 hours. */
    private static final int RESULT_NOT_CONNECTED = -1;
    private static final int RESULT_BAD_STATE = 1;
    private static final int RESULT_BAD_PARAM = 2;
    private static final int RESULT_SESSION_EXPIRED = 3;
    private static final int RESULT_NOT_ENOUGH_PAID = 4;
    private static final int RESULT_UNKNOWN_PARAM = 5;

    private static final long SESSION_LENGTH_MILLIS = 24L * 60 * 60 * 1000;

    private static final Map<String, Device> DEVICES = new HashMap<>();

    /** The stand-in device a connection URI names, made on first use. */
    public static synchronized Device deviceAt(String uri) {
        Device device = DEVICES.get(uri);
        if (device == null) {
            device = new Device();
            DEVICES.put(uri, device);
        }
        return device;
    }

    /** One stand-in register. */
    public static class Device {
        private boolean sessionOpen;
        private long sessionOpenedAt;
        private int sessionNumber;
        private int documentNumber;
        private Document check;
        private final List<Document> documents = new ArrayList<>();
        /** Model parameters by number; the stand-in has none set. */
        private final Map<Integer, Long> modelParams = new HashMap<>();

        public synchronized List<Document> getDocuments() {
            return Collections.unmodifiableList(new ArrayList<>(documents));
        }

        synchronized int mode() {
            if (check != null)
                return MODE_CHECK_OPEN;
            if (!sessionOpen)
                return MODE_SESSION_CLOSED;
            return System.currentTimeMillis() - sessionOpenedAt > SESSION_LENGTH_MILLIS
                    ? MODE_SESSION_EXPIRED : MODE_SESSION_OPEN;
        }

        void add(Document document) {
            document.number = ++documentNumber;
            document.sessionNumber = sessionNumber;
            documents.add(document);
        }
    }

    /** A document the device printed. */
    public static class Document {
        /** "openSession", "closeSession", "check", "cashIncome" or "cashOutcome". */
        public final String kind;
        public int number;
        public int sessionNumber;
        /** The check type given to OpenCheck: 0 sale, 1 purchase, 2 return sale, 3 return purchase. */
        public final int checkType;
        public String customerEmail;
        public final List<Line> lines = new ArrayList<>();
        /** Item barcodes and tags sent while the check was open. */
        public final List<String> barcodes = new ArrayList<>();
        public final List<String> tags = new ArrayList<>();
        /** Amounts in kopecks: the sum of the lines (or the cash amount), cash, non-cash, change. */
        public long sum;
        public long cash;
        public long nonCash;
        public long change;
        public boolean cut;

        Document(String kind, int checkType) {
            this.kind = kind;
            this.checkType = checkType;
        }
    }

    /** A line of a check, as FNOperation registered it. */
    public static class Line {
        public final String text;
        public final double quantity;
        /** Price and sum in kopecks. */
        public final long price;
        public final long sum;
        public final int operation;
        public final int tax;
        public final int department;
        public final int paymentTypeSign;
        public final int paymentItemSign;

        Line(String text, double quantity, long price, long sum, int operation, int tax, int department,
                int paymentTypeSign, int paymentItemSign) {
            this.text = text;
            this.quantity = quantity;
            this.price = price;
            this.sum = sum;
            this.operation = operation;
            this.tax = tax;
            this.department = department;
            this.paymentTypeSign = paymentTypeSign;
            this.paymentItemSign = paymentItemSign;
        }
    }

    private Device device;
    private int resultCode;
    private String resultDescription = "";

    private long password;
    private long sysAdminPassword;
    private String connectionUri = "";
    private boolean logOn;
    private int checkType;
    private String customerEmail = "";
    private long summ1;
    private long summ2;
    private boolean summ1Enabled;
    private boolean taxValueEnabled;
    private String stringForPrinting = "";
    private boolean cutType;
    private double quantity;
    private long price;
    private int tax1;
    private int department;
    private int paymentTypeSign;
    private int paymentItemSign;
    private String barCode = "";
    private int tagNumber;
    private int tagType;
    private TBinaryConversion binaryConversion;
    private String tagValueBin = "";
    private int modelParamNumber;
    private long modelParamValue;
    private String uDescription = "";

    public classic_interface() {
    }

    // ---- properties ----

    public void Set_Password(long password) {
        this.password = password;
    }

    public void Set_SysAdminPassword(long password) {
        this.sysAdminPassword = password;
    }

    public void Set_ConnectionURI(String uri) {
        this.connectionUri = uri;
    }

    public void Set_LogOn(boolean logOn) {
        this.logOn = logOn;
    }

    public void Set_CheckType(int checkType) {
        this.checkType = checkType;
    }

    public void Set_CustomerEmail(String email) {
        this.customerEmail = email;
    }

    public void Set_Summ1(long summ) {
        this.summ1 = summ;
    }

    public void Set_Summ2(long summ) {
        this.summ2 = summ;
    }

    public void Set_Summ1Enabled(boolean enabled) {
        this.summ1Enabled = enabled;
    }

    public void Set_TaxValueEnabled(boolean enabled) {
        this.taxValueEnabled = enabled;
    }

    public void Set_StringForPrinting(String text) {
        this.stringForPrinting = text;
    }

    public void Set_CutType(boolean cutType) {
        this.cutType = cutType;
    }

    public void Set_Quantity(double quantity) {
        this.quantity = quantity;
    }

    public void Set_Price(long price) {
        this.price = price;
    }

    public void Set_Tax1(int tax) {
        this.tax1 = tax;
    }

    public void Set_Department(int department) {
        this.department = department;
    }

    public void Set_PaymentTypeSign(int sign) {
        this.paymentTypeSign = sign;
    }

    public void Set_PaymentItemSign(int sign) {
        this.paymentItemSign = sign;
    }

    public void Set_BarCode(String barCode) {
        this.barCode = barCode;
    }

    public void Set_TagNumber(int tagNumber) {
        this.tagNumber = tagNumber;
    }

    public void Set_TagType(int tagType) {
        this.tagType = tagType;
    }

    public void Set_BinaryConversion(TBinaryConversion conversion) {
        this.binaryConversion = conversion;
    }

    public void Set_TagValueBin(String value) {
        this.tagValueBin = value;
    }

    public void Set_ModelParamNumber(int number) {
        this.modelParamNumber = number;
    }

    public long Get_ModelParamValue() {
        return modelParamValue;
    }

    public String Get_UDescription() {
        return uDescription;
    }

    public boolean Get_Connected() {
        return device != null;
    }

    public int Get_ResultCode() {
        return resultCode;
    }

    public int Get_ErrorCode() {
        return resultCode;
    }

    public String Get_ResultCodeDescription() {
        return resultDescription;
    }

    public int Get_ECRMode() {
        return device != null ? device.mode() : 0;
    }

    public int ClearResult() {
        return ok();
    }

    // ---- connection ----

    public int Connect() {
        if (connectionUri == null || connectionUri.isEmpty())
            return fail(RESULT_BAD_PARAM, "No connection URI");
        device = deviceAt(connectionUri);
        return ok();
    }

    public int Disconnect() {
        device = null;
        return ok();
    }

    public int WaitForPrinting() {
        return device == null ? fail(RESULT_NOT_CONNECTED, "Not connected") : ok();
    }

    public int GetDeviceMetrics() {
        if (device == null)
            return fail(RESULT_NOT_CONNECTED, "Not connected");
        // A fixed description, unlike the driver, which reports what the connected register
        // answers.
        uDescription = "Shtrih-M stand-in";
        return ok();
    }

    public int ReadModelParamValue() {
        if (device == null)
            return fail(RESULT_NOT_CONNECTED, "Not connected");
        synchronized (device) {
            // Nothing ever puts an entry into modelParams, so this always fails with code 5, where
            // the driver reads the value from the register.
            Long value = device.modelParams.get(modelParamNumber);
            if (value == null)
                return fail(RESULT_UNKNOWN_PARAM, "Model parameter " + modelParamNumber + " is not set");
            modelParamValue = value;
            return ok();
        }
    }

    // ---- session ----

    public int OpenSession() {
        if (device == null)
            return fail(RESULT_NOT_CONNECTED, "Not connected");
        synchronized (device) {
            if (device.mode() != MODE_SESSION_CLOSED)
                return fail(RESULT_BAD_STATE, "The session is open");
            openSession();
            return ok();
        }
    }

    /** Prints the closing report and closes the session. */
    public int PrintReportWithCleaning() {
        if (device == null)
            return fail(RESULT_NOT_CONNECTED, "Not connected");
        synchronized (device) {
            int mode = device.mode();
            if (mode != MODE_SESSION_OPEN && mode != MODE_SESSION_EXPIRED)
                return fail(RESULT_BAD_STATE, mode == MODE_CHECK_OPEN ? "A check is open" : "The session is closed");
            device.add(new Document("closeSession", 0));
            device.sessionOpen = false;
            return ok();
        }
    }

    public int CashIncome() {
        return cash("cashIncome");
    }

    public int CashOutcome() {
        return cash("cashOutcome");
    }

    private int cash(String kind) {
        if (device == null)
            return fail(RESULT_NOT_CONNECTED, "Not connected");
        synchronized (device) {
            if (summ1 <= 0)
                return fail(RESULT_BAD_PARAM, "No amount");
            if (!sessionUsable())
                return resultCode;
            Document document = new Document(kind, 0);
            document.sum = summ1;
            device.add(document);
            return ok();
        }
    }

    // ---- checks ----

    public int OpenCheck() {
        if (device == null)
            return fail(RESULT_NOT_CONNECTED, "Not connected");
        synchronized (device) {
            if (!sessionUsable())
                return resultCode;
            device.check = new Document("check", checkType);
            return ok();
        }
    }

    public int FNSendCustomerEmail() {
        Document check = openCheck();
        if (check == null)
            return resultCode;
        check.customerEmail = customerEmail;
        return ok();
    }

    /** Registers a line: quantity times price (kopecks) with the check type as its operation. */
    public int FNOperation() {
        Document check = openCheck();
        if (check == null)
            return resultCode;
        if (quantity <= 0 || price < 0)
            return fail(RESULT_BAD_PARAM, "Bad quantity or price");
        long sum = summ1Enabled ? summ1
                : BigDecimal.valueOf(quantity).multiply(BigDecimal.valueOf(price)).setScale(0, RoundingMode.HALF_UP).longValue();
        check.lines.add(new Line(stringForPrinting, quantity, price, sum, checkType, tax1, department,
                paymentTypeSign, paymentItemSign));
        check.sum += sum;
        return ok();
    }

    public int FNSendItemBarcode() {
        Document check = openCheck();
        if (check == null)
            return resultCode;
        if (barCode == null || barCode.isEmpty())
            return fail(RESULT_BAD_PARAM, "No barcode");
        check.barcodes.add(barCode);
        return ok();
    }

    public int FNSendTagOperation() {
        Document check = openCheck();
        if (check == null)
            return resultCode;
        check.tags.add(tagNumber + ":" + tagType + ":" + (binaryConversion == TBinaryConversion.BINARY_CONVERSION_HEX ? "hex:" : "") + tagValueBin);
        return ok();
    }

    /** Closes the check paid with Summ1 cash and Summ2 non-cash; cash over the sum is change. */
    public int FNCloseCheckEx() {
        Document check = openCheck();
        if (check == null)
            return resultCode;
        if (summ1 + summ2 < check.sum)
            return fail(RESULT_NOT_ENOUGH_PAID, "The payments do not cover the check");
        check.cash = summ1;
        check.nonCash = summ2;
        check.change = summ1 + summ2 - check.sum;
        synchronized (device) {
            device.check = null;
            device.add(check);
        }
        return ok();
    }

    public int CutCheck() {
        if (device == null)
            return fail(RESULT_NOT_CONNECTED, "Not connected");
        synchronized (device) {
            if (!device.documents.isEmpty())
                device.documents.get(device.documents.size() - 1).cut = cutType;
        }
        return ok();
    }

    public int CancelCheck() {
        Document check = openCheck();
        if (check == null)
            return resultCode;
        synchronized (device) {
            device.check = null;
        }
        return ok();
    }

    public int SysAdminCancelCheck() {
        return CancelCheck();
    }

    // ---- helpers ----

    private void openSession() {
        device.sessionOpen = true;
        device.sessionOpenedAt = System.currentTimeMillis();
        device.sessionNumber++;
        device.add(new Document("openSession", 0));
    }

    /** A closed session is opened on the first document; an expired one or an open check fails. */
    private boolean sessionUsable() {
        int mode = device.mode();
        if (mode == MODE_CHECK_OPEN) {
            fail(RESULT_BAD_STATE, "A check is open");
            return false;
        }
        if (mode == MODE_SESSION_EXPIRED) {
            fail(RESULT_SESSION_EXPIRED, "The session is over 24 hours");
            return false;
        }
        if (mode == MODE_SESSION_CLOSED)
            openSession();
        return true;
    }

    private Document openCheck() {
        if (device == null) {
            fail(RESULT_NOT_CONNECTED, "Not connected");
            return null;
        }
        synchronized (device) {
            if (device.check == null)
                fail(RESULT_BAD_STATE, "No check is open");
            return device.check;
        }
    }

    private int ok() {
        resultCode = 0;
        resultDescription = "";
        return 0;
    }

    private int fail(int code, String description) {
        resultCode = code;
        resultDescription = description;
        return code;
    }
}
