/*
 * Keeps all of its state in this one object's fields, so each new instance starts with storage
 * ready for registration, no open day and documents numbered from 1, and nothing outlives the
 * process; a real fiscal storage keeps its registration and numbering.
 */
package com.multisoft.drivers.fiscalcore;

import android.os.RemoteException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MSPOS fiscal core service itself (vendor app, not served by any registry): an
 * IFiscalCore in this process, to bind in place of the service. There is no fiscal storage or
 * printer behind it. It keeps the state FiscalService reads back (storage state, day, open
 * document, options, registration, cashier) and records every document it was asked to make, and
 * every line printed outside one, for a run or a test to read.
 *
 * States as FiscalService reads them: storage 1 ready for registration, 3 fiscal mode, 7 fiscal
 * mode closed; day 0 closed, 1 open; document 2 none open, 1 open. A day over 24 hours fails a new
 * document with code 3 and argument 3, the case FiscalService closes the day for and retries.
 */
public class LocalFiscalCore extends IFiscalCore.Stub {

    private static final int FN_READY = 1;
    private static final int FN_FISCAL = 3;
    private static final int FN_CLOSED = 7;
    private static final int DAY_CLOSED = 0;
    private static final int DAY_OPEN = 1;
    private static final int REC_OPEN = 1;
    private static final int REC_NONE = 2;
    private static final int REC_CORRECTION = 19;

    private static final int ERROR_STATE = 1;
    private static final int ERROR_ARGUMENT = 2;
    private static final int ERROR_DAY_EXPIRED = 3;

    private static final long DAY_LENGTH_MILLIS = 24L * 60 * 60 * 1000;

    /** The FFD version the stand-in works by: 4 takes the marking code path. */
    private final int ffdVersion = 4;
    private final String serial;
    private final String fnNumber;

    private int fnState = FN_READY;
    private boolean dayOpen;
    private long dayOpenedAt;
    private int dayNumber;
    private int documentNumber;
    private final Map<String, String> options = new HashMap<>();
    private String taxId = "";
    private String regNumber = "";
    private int taxSystem;
    private int flags;
    private int taxation;
    private String userName = "";
    private String cashierTaxId = "";
    private int taxationUsing;
    private boolean dayCloseAutoPayOut = true;
    private int drawerOpenings;

    private Document document;
    private Integer itemTax;
    private boolean showTaxes;
    private final Map<Integer, Object> itemTags = new LinkedHashMap<>();
    private String checkedCode;
    private final List<String> checkedCodes = new ArrayList<>();
    private final List<Document> documents = new ArrayList<>();
    private final List<String> printedLines = new ArrayList<>();

    public LocalFiscalCore(String serial, String fnNumber) {
        this.serial = serial;
        this.fnNumber = fnNumber;
    }

    /** A document the core made: a receipt (recType 1-4), a payment document, a correction, a report. */
    public static class Document {
        public final String kind;
        public final int recType;
        public final int dayNumber;
        public final String userName;
        public final String cashierTaxId;
        public final int taxation;
        public int number;
        public String clientAddress;
        public final List<Item> items = new ArrayList<>();
        public final List<Payment> payments = new ArrayList<>();
        public final List<String> lines = new ArrayList<>();
        /** Values of a correction document or a registration, by the name of the argument. */
        public final Map<String, Object> values = new LinkedHashMap<>();
        public BigDecimal total = BigDecimal.ZERO;

        Document(String kind, int recType, int dayNumber, String userName, String cashierTaxId, int taxation) {
            this.kind = kind;
            this.recType = recType;
            this.dayNumber = dayNumber;
            this.userName = userName;
            this.cashierTaxId = cashierTaxId;
            this.taxation = taxation;
        }
    }

    public static class Item {
        public final String name;
        public final String sku;
        public final BigDecimal quantity;
        public final BigDecimal price;
        public final BigDecimal sum;
        /** The tax set with SetItemTaxes before the item, or null when none was set. */
        public final Integer tax;
        public final boolean showTaxes;
        public final Map<Integer, Object> tags;

        Item(String name, String sku, BigDecimal quantity, BigDecimal price, BigDecimal sum, Integer tax,
                boolean showTaxes, Map<Integer, Object> tags) {
            this.name = name;
            this.sku = sku;
            this.quantity = quantity;
            this.price = price;
            this.sum = sum;
            this.tax = tax;
            this.showTaxes = showTaxes;
            this.tags = tags;
        }
    }

    public static class Payment {
        /** 0 cash, 1 card, as FiscalService sends them; a negative sum is change. */
        public final int type;
        public final BigDecimal sum;
        public final String text;

        Payment(int type, BigDecimal sum, String text) {
            this.type = type;
            this.sum = sum;
            this.text = text;
        }
    }

    public synchronized List<Document> getDocuments() {
        return Collections.unmodifiableList(new ArrayList<>(documents));
    }

    /** Lines and rasters printed outside a document, such as the receipt design header. */
    public synchronized List<String> getPrintedLines() {
        return Collections.unmodifiableList(new ArrayList<>(printedLines));
    }

    public synchronized int getDrawerOpenings() {
        return drawerOpenings;
    }

    @Override
    public boolean IsReady() {
        return true;
    }

    // ---- state ----

    @Override
    public synchronized int FNGetState(IExceptionCallback callback) {
        return fnState;
    }

    @Override
    public synchronized int GetDayState(IExceptionCallback callback) {
        return dayOpen ? DAY_OPEN : DAY_CLOSED;
    }

    @Override
    public synchronized int GetRecState(IExceptionCallback callback) {
        return document != null ? REC_OPEN : REC_NONE;
    }

    @Override
    public String GetSerial(IExceptionCallback callback) {
        return serial;
    }

    @Override
    public String FNGetNumber(IExceptionCallback callback) {
        return fnNumber;
    }

    @Override
    public int GetCurrentFfdVersion(IExceptionCallback callback) {
        return ffdVersion;
    }

    /** Nothing is sent to an OFD from here, so every fiscal document stays queued. */
    @Override
    public synchronized int OFDGetQueuedMessagesCount(IExceptionCallback callback) {
        int count = 0;
        for (Document document : documents) {
            if (document.number > 0)
                count++;
        }
        return count;
    }

    // ---- options ----

    @Override
    public synchronized String GetOrgName(IExceptionCallback callback) {
        return option("OrgName");
    }

    @Override
    public synchronized String GetTaxId(IExceptionCallback callback) {
        return taxId;
    }

    @Override
    public synchronized String GetOrgAddress(IExceptionCallback callback) {
        return option("OrgAddress");
    }

    @Override
    public synchronized String GetPhysicalAddress(IExceptionCallback callback) {
        return option("PhysicalAddress");
    }

    @Override
    public synchronized String GetSenderEmail(IExceptionCallback callback) {
        return option("SenderEmail");
    }

    @Override
    public synchronized String GetVendingSerial(IExceptionCallback callback) {
        return option("VendingSerial");
    }

    @Override
    public synchronized String GetOfdName(IExceptionCallback callback) {
        return option("OfdName");
    }

    @Override
    public synchronized String GetOfdHost(IExceptionCallback callback) {
        return option("OfdHost");
    }

    @Override
    public synchronized int GetOfdPort(IExceptionCallback callback) {
        String port = option("OfdPort");
        return port.isEmpty() ? 0 : Integer.parseInt(port);
    }

    @Override
    public synchronized String GetOfdTaxId(IExceptionCallback callback) {
        return option("OfdTaxId");
    }

    /** The taxation systems of the registration, as bits; 0 before the registration. */
    @Override
    public synchronized int GetTaxation(IExceptionCallback callback) {
        return taxation;
    }

    @Override
    public synchronized void SetOrgName(String value, IExceptionCallback callback) {
        options.put("OrgName", value);
    }

    @Override
    public synchronized void SetOrgAddress(String value, IExceptionCallback callback) {
        options.put("OrgAddress", value);
    }

    @Override
    public synchronized void SetPhysicalAddress(String value, IExceptionCallback callback) {
        options.put("PhysicalAddress", value);
    }

    @Override
    public synchronized void SetFnsServerAddress(String value, IExceptionCallback callback) {
        options.put("FnsServerAddress", value);
    }

    @Override
    public synchronized void SetSenderEmail(String value, IExceptionCallback callback) {
        options.put("SenderEmail", value);
    }

    @Override
    public synchronized void SetVendingSerial(String value, IExceptionCallback callback) {
        options.put("VendingSerial", value);
    }

    @Override
    public synchronized void SetOfdName(String value, IExceptionCallback callback) {
        options.put("OfdName", value);
    }

    @Override
    public synchronized void SetOfdHost(String value, IExceptionCallback callback) {
        options.put("OfdHost", value);
    }

    @Override
    public synchronized void SetOfdPort(int value, IExceptionCallback callback) {
        options.put("OfdPort", String.valueOf(value));
    }

    @Override
    public synchronized void SetOfdTaxId(String value, IExceptionCallback callback) {
        options.put("OfdTaxId", value);
    }

    @Override
    public synchronized void SetCommissionAgentTelNum(String value, IExceptionCallback callback) {
        options.put("CommissionAgentTelNum", value);
    }

    @Override
    public synchronized void SetPaymentAgentTelNum(String value, IExceptionCallback callback) {
        options.put("PaymentAgentTelNum", value);
    }

    @Override
    public synchronized void SetContractorTelNum(String value, IExceptionCallback callback) {
        options.put("ContractorTelNum", value);
    }

    @Override
    public synchronized void SetTransferOperatorName(String value, IExceptionCallback callback) {
        options.put("TransferOperatorName", value);
    }

    @Override
    public synchronized void SetTransferOperatorTaxId(String value, IExceptionCallback callback) {
        options.put("TransferOperatorTaxId", value);
    }

    @Override
    public synchronized void SetTransferOperatorTelNum(String value, IExceptionCallback callback) {
        options.put("TransferOperatorTelNum", value);
    }

    @Override
    public synchronized void SetTransferOperatorAddress(String value, IExceptionCallback callback) {
        options.put("TransferOperatorAddress", value);
    }

    @Override
    public synchronized void SetPaymentAgentOperation(String value, IExceptionCallback callback) {
        options.put("PaymentAgentOperation", value);
    }

    /** The options are kept as they are set; saving fails only while a document is open. */
    @Override
    public synchronized void SaveOptions(IExceptionCallback callback) throws RemoteException {
        if (document != null)
            fail(callback, ERROR_STATE, 0, "A document is open");
    }

    // ---- registration ----

    @Override
    public synchronized void Register(String userName, String taxId, String orgName, int taxSystem, int flags,
            String place, String email, int taxation, IExceptionCallback callback) throws RemoteException {
        if (fnState != FN_READY || dayOpen || document != null) {
            fail(callback, ERROR_STATE, 0, "The fiscal storage is not ready for registration");
            return;
        }
        register("registration", "", userName, taxId, orgName, taxSystem, flags, place, email, taxation);
        fnState = FN_FISCAL;
    }

    @Override
    public synchronized void CorrectRegistration(String regNumber, String userName, String taxId, String orgName,
            int taxSystem, int flags, String place, String email, int taxation, IExceptionCallback callback)
            throws RemoteException {
        if (fnState != FN_FISCAL || dayOpen || document != null) {
            fail(callback, ERROR_STATE, 0, "The fiscal storage is not in fiscal mode");
            return;
        }
        register("registrationChange", regNumber, userName, taxId, orgName, taxSystem, flags, place, email, taxation);
    }

    private void register(String kind, String regNumber, String userName, String taxId, String orgName,
            int taxSystem, int flags, String place, String email, int taxation) {
        this.regNumber = regNumber;
        this.taxId = taxId;
        this.taxSystem = taxSystem;
        this.flags = flags;
        this.taxation = taxation;
        Document record = new Document(kind, 0, dayNumber, userName, cashierTaxId, taxation);
        record.values.put("regNumber", regNumber);
        record.values.put("taxId", taxId);
        record.values.put("orgName", orgName);
        record.values.put("taxSystem", taxSystem);
        record.values.put("flags", flags);
        record.values.put("place", place);
        record.values.put("email", email);
        record.values.put("taxation", taxation);
        record.values.putAll(options);
        add(record);
    }

    @Override
    public synchronized void CloseFiscalMode(IExceptionCallback callback) throws RemoteException {
        if (fnState != FN_FISCAL || dayOpen || document != null) {
            fail(callback, ERROR_STATE, 0, "The fiscal mode cannot be closed now");
            return;
        }
        add(new Document("closeFiscalMode", 0, dayNumber, userName, cashierTaxId, taxation));
        fnState = FN_CLOSED;
    }

    // ---- cashier, day, reports ----

    @Override
    public synchronized void SetUserName(String userName, IExceptionCallback callback) {
        this.userName = userName;
    }

    @Override
    public synchronized void SetCashierTaxId(String taxId, IExceptionCallback callback) {
        this.cashierTaxId = taxId;
    }

    @Override
    public synchronized void SetTaxationUsing(int taxation, IExceptionCallback callback) {
        this.taxationUsing = taxation;
    }

    @Override
    public synchronized void SetDayCloseAutoPayOut(boolean autoPayOut, IExceptionCallback callback) {
        this.dayCloseAutoPayOut = autoPayOut;
    }

    @Override
    public synchronized void OpenDay(String userName, IExceptionCallback callback) throws RemoteException {
        if (dayOpen) {
            fail(callback, ERROR_STATE, 0, "The day is already open");
            return;
        }
        this.userName = userName;
        openDay();
    }

    @Override
    public synchronized void CloseDay(String userName, IExceptionCallback callback) throws RemoteException {
        if (!dayOpen || document != null) {
            fail(callback, ERROR_STATE, 0, dayOpen ? "A document is open" : "The day is closed");
            return;
        }
        this.userName = userName;
        Document record = new Document("closeDay", 0, dayNumber, userName, cashierTaxId, taxation);
        record.values.put("autoPayOut", dayCloseAutoPayOut);
        add(record);
        dayOpen = false;
    }

    @Override
    public synchronized void PrintXReport(IExceptionCallback callback) throws RemoteException {
        if (document != null) {
            fail(callback, ERROR_STATE, 0, "A document is open");
            return;
        }
        documents.add(new Document("xReport", 0, dayNumber, userName, cashierTaxId, taxation));
    }

    @Override
    public synchronized void OpenDrawer(IExceptionCallback callback) {
        drawerOpenings++;
    }

    @Override
    public synchronized void PrintRecCopy(IExceptionCallback callback) throws RemoteException {
        Document last = null;
        for (Document record : documents) {
            if ("receipt".equals(record.kind))
                last = record;
        }
        if (last == null || document != null) {
            fail(callback, ERROR_STATE, 0, document != null ? "A document is open" : "No receipt to copy");
            return;
        }
        Document copy = new Document("copy", last.recType, last.dayNumber, last.userName, last.cashierTaxId, last.taxation);
        copy.values.put("number", last.number);
        documents.add(copy);
    }

    // ---- documents ----

    /** A closed day is opened with the first document; a day over 24 hours fails it. */
    @Override
    public synchronized void OpenRec(int recType, IExceptionCallback callback) throws RemoteException {
        if (document != null) {
            fail(callback, ERROR_STATE, 0, "A document is already open");
            return;
        }
        if (dayOpen && System.currentTimeMillis() - dayOpenedAt > DAY_LENGTH_MILLIS) {
            fail(callback, ERROR_DAY_EXPIRED, 3, "The day is over 24 hours");
            return;
        }
        if (!dayOpen)
            openDay();
        document = new Document(recType == REC_CORRECTION ? "correction" : "receipt", recType, dayNumber,
                userName, cashierTaxId, taxationUsing);
        clearItemSettings();
    }

    @Override
    public synchronized void SendClientAddress(String address, IExceptionCallback callback) throws RemoteException {
        if (needDocument(callback))
            document.clientAddress = address;
    }

    @Override
    public synchronized void SetItemTaxes(int tax, IExceptionCallback callback) {
        itemTax = tax;
    }

    @Override
    public synchronized void SetShowTaxes(boolean show, IExceptionCallback callback) {
        showTaxes = show;
    }

    @Override
    public synchronized void SetTagAttribute(int tag, String value, IExceptionCallback callback) {
        itemTags.put(tag, value);
    }

    @Override
    public synchronized void SetTagByteAttribute(int tag, byte[] value, IExceptionCallback callback) {
        itemTags.put(tag, value != null ? value.clone() : null);
    }

    @Override
    public synchronized void SetSTLVTagAttribute(int tag, int[] tags, String[] values, IExceptionCallback callback)
            throws RemoteException {
        if (tags == null || values == null || tags.length != values.length) {
            fail(callback, ERROR_ARGUMENT, 0, "Tags and values do not pair up");
            return;
        }
        Map<Integer, String> composite = new LinkedHashMap<>();
        for (int i = 0; i < tags.length; i++)
            composite.put(tags[i], values[i]);
        itemTags.put(tag, composite);
    }

    /** The item takes the tax and tags set since the last item; its sum is quantity times price. */
    @Override
    public synchronized void PrintRecItem(String quantity, String price, String name, String sku,
            IExceptionCallback callback) throws RemoteException {
        if (!needDocument(callback))
            return;
        BigDecimal qty = decimal(quantity);
        BigDecimal unitPrice = decimal(price);
        if (qty == null || unitPrice == null || qty.signum() <= 0) {
            fail(callback, ERROR_ARGUMENT, 0, "Bad quantity or price: " + quantity + " x " + price);
            return;
        }
        BigDecimal sum = qty.multiply(unitPrice).setScale(2, RoundingMode.HALF_UP);
        document.items.add(new Item(name, sku, qty, unitPrice, sum, itemTax, showTaxes, new LinkedHashMap<>(itemTags)));
        document.total = document.total.add(sum);
        clearItemSettings();
    }

    @Override
    public synchronized void PrintRecTotal(IExceptionCallback callback) throws RemoteException {
        if (needDocument(callback))
            document.values.put("total", document.total);
    }

    @Override
    public synchronized void PrintRecItemPay(int payType, String sum, String text, IExceptionCallback callback)
            throws RemoteException {
        if (!needDocument(callback))
            return;
        BigDecimal amount = decimal(sum);
        if (amount == null) {
            fail(callback, ERROR_ARGUMENT, 0, "Bad payment sum: " + sum);
            return;
        }
        document.payments.add(new Payment(payType, amount, text));
    }

    @Override
    public synchronized void PrintLine(int align, String text, IExceptionCallback callback) {
        if (document != null)
            document.lines.add(text);
        else
            printedLines.add(text);
    }

    @Override
    public synchronized void PrintRaster(byte[] raster, IExceptionCallback callback) {
        // The raster is neither printed nor kept: only its length goes on record, as a text line
        // in its place.
        String line = "[raster " + (raster != null ? raster.length : 0) + " bytes]";
        if (document != null)
            document.lines.add(line);
        else
            printedLines.add(line);
    }

    /** The correction's total is the sum of its five payment sums (cash, card, prepaid, credit, other). */
    @Override
    public synchronized void FNMakeCorrectionRec(int operation, String cashSum, String cardSum, String prepaidSum,
            String creditSum, String otherSum, int tax, int correctionType, String firstValue, String docDate,
            String secondValue, IExceptionCallback callback) throws RemoteException {
        if (!needDocument(callback))
            return;
        if (document.recType != REC_CORRECTION) {
            fail(callback, ERROR_STATE, 0, "The open document is not a correction");
            return;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (String sum : new String[]{cashSum, cardSum, prepaidSum, creditSum, otherSum}) {
            BigDecimal amount = decimal(sum);
            if (amount == null) {
                fail(callback, ERROR_ARGUMENT, 0, "Bad correction sum: " + sum);
                return;
            }
            total = total.add(amount);
        }
        document.values.put("operation", operation);
        document.values.put("cashSum", cashSum);
        document.values.put("cardSum", cardSum);
        document.values.put("prepaidSum", prepaidSum);
        document.values.put("creditSum", creditSum);
        document.values.put("otherSum", otherSum);
        document.values.put("tax", tax);
        document.values.put("correctionType", correctionType);
        document.values.put("firstValue", firstValue);
        document.values.put("docDate", docDate);
        document.values.put("secondValue", secondValue);
        document.total = total;
    }

    /** A receipt with items closes only when its payments (less the change) cover its total. */
    @Override
    public synchronized void CloseRec(IExceptionCallback callback) throws RemoteException {
        if (!needDocument(callback))
            return;
        BigDecimal paid = BigDecimal.ZERO;
        for (Payment payment : document.payments)
            paid = paid.add(payment.sum);
        if (!document.items.isEmpty() && paid.compareTo(document.total) < 0) {
            fail(callback, ERROR_STATE, 0, "Paid " + paid + " of " + document.total);
            return;
        }
        add(document);
        document = null;
    }

    @Override
    public synchronized void RecVoid(IExceptionCallback callback) {
        document = null;
        clearItemSettings();
    }

    // ---- marking codes ----

    @Override
    public synchronized void ClearAllMarkupCodeCheckResult(IExceptionCallback callback) {
        checkedCodes.clear();
        checkedCode = null;
    }

    /** There is no fiscal storage to check the code with: the code is kept and nothing is answered. */
    @Override
    public synchronized byte[] SendMarkupCodeFnCheck(String markupCode, int a, int b, int c,
            IExceptionCallback callback) throws RemoteException {
        if (markupCode == null || markupCode.isEmpty()) {
            fail(callback, ERROR_ARGUMENT, 0, "No marking code");
            return new byte[0];
        }
        checkedCode = markupCode;
        return new byte[0];
    }

    @Override
    public synchronized void SendMarkupCodeOismCheck(int mode, int itemStatus, String quantity, String unitCode,
            String a, String b, IExceptionCallback callback) throws RemoteException {
        if (checkedCode == null)
            fail(callback, ERROR_STATE, 0, "No marking code was sent");
    }

    /** There is no online check here, so no result ever comes: the caller's wait runs out. */
    @Override
    public synchronized void GetMarkupCodeOismResult(IExceptionCallback callback, IOismResultCallback resultCallback) {
    }

    @Override
    public synchronized void SaveMarkupCodeCheckResult(boolean save, IExceptionCallback callback) throws RemoteException {
        if (checkedCode == null) {
            fail(callback, ERROR_STATE, 0, "No marking code was sent");
            return;
        }
        if (save)
            checkedCodes.add(checkedCode);
        checkedCode = null;
    }

    // ---- helpers ----

    private void openDay() {
        dayOpen = true;
        dayOpenedAt = System.currentTimeMillis();
        dayNumber++;
        add(new Document("openDay", 0, dayNumber, userName, cashierTaxId, taxation));
    }

    /** Records a fiscal document under the next number. */
    private void add(Document record) {
        record.number = ++documentNumber;
        documents.add(record);
    }

    private boolean needDocument(IExceptionCallback callback) throws RemoteException {
        if (document == null) {
            fail(callback, ERROR_STATE, 0, "No document is open");
            return false;
        }
        return true;
    }

    private void clearItemSettings() {
        itemTax = null;
        showTaxes = false;
        itemTags.clear();
    }

    private String option(String name) {
        String value = options.get(name);
        return value != null ? value : "";
    }

    private static BigDecimal decimal(String text) {
        if (text == null)
            return null;
        try {
            return new BigDecimal(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void fail(IExceptionCallback callback, int code, int arg, String message) throws RemoteException {
        if (callback != null)
            callback.HandleException(code, message, arg, "");
    }
}
