/*
 * Every driver method here first runs begin(), which drops the previous answer and refuses a
 * closed driver, and then ends in done() or fail(); both clear the input parameters, so parameters
 * must be set again before each call. A receipt is built in the receipt field by openReceipt,
 * registration and payment, then copied into a numbered record by closeReceipt, while shift,
 * report and cash calls add records directly. Marking codes pass from beginMarkingCodeValidation
 * through validatedCode into acceptedCodes.
 */
package ru.obvonex.drivers10.fptr;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the ATOL fiscal register driver's Fptr class (vendor SDK, not served by any
 * registry). There is no register behind it: it keeps the state the callers read back (open
 * driver, connection settings, device settings, an open shift and its start, the open receipt,
 * document numbers, accepted marking codes) and records every document it was asked to make, for
 * a run or a test to read through getRecords().
 *
 * The parameter numbers are the ones atol/AtolUtils.java uses, named here after what that file
 * says they carry. Parameters below 65536 are fiscal tags: they are kept with the receipt or the
 * position they were sent with. Input parameters are used by the next method call and then
 * dropped; output parameters hold what the last method call answered.
 */
public class Fptr implements IFptr {

    private static final int RECEIPT_TYPE = 65545;
    private static final int REPORT_TYPE = 65546;
    private static final int DISCOUNT = 65562;
    private static final int PAYMENT_TYPE = 65564;
    private static final int PAYMENT_SUM = 65565;
    private static final int TAX_TYPE = 65569;
    private static final int ELECTRONICALLY = 65572;
    private static final int QUERY_TYPE = 65587;
    private static final int STATUS_TEXT = 65603;
    private static final int CASH_SUM = 65613;
    private static final int FN_DATA_TYPE = 65622;
    private static final int TLV_LIST = 65624;
    private static final int FFD_VERSION = 65629;
    private static final int POSITION_TEXT = 65631;
    private static final int PRICE = 65632;
    private static final int QUANTITY = 65633;
    private static final int POSITION_SUM = 65634;
    private static final int DOCUMENT_CLOSED = 65644;
    private static final int JSON_DATA = 65645;
    private static final int SETTING_ID = 65650;
    private static final int SETTING_VALUE = 65651;
    private static final int DOCUMENT_PRINTED = 65709;
    private static final int MARKING_CODE = 65760;
    private static final int MARKING_STATUS = 65846;
    private static final int MARKING_RESULT = 65849;
    private static final int MARKING_READY = 65850;
    private static final int MEASURE_UNIT = 65851;
    private static final int MARKING_NUMBER = 65886;
    private static final int TAG_TAX_SYSTEMS = 1062;

    /** FN data asked by fnQueryData through FN_DATA_TYPE. */
    private static final int FN_DATA_FFD = 7;
    private static final int FN_DATA_REGISTRATION = 9;

    /** Error codes. The ones the callers handle keep the meaning the callers give them. */
    private static final int ERROR_NOT_OPENED = 1;
    private static final int ERROR_BAD_PARAM = 2;
    private static final int ERROR_NOT_SUPPORTED = 3;
    private static final int ERROR_NO_DOCUMENT = 4;
    private static final int ERROR_SHIFT_EXPIRED = 68;
    private static final int ERROR_SHIFT_CLOSED = 73;
    private static final int ERROR_DOCUMENT_OPEN = 82;
    private static final int ERROR_SHIFT_OPEN = 83;

    private static final long SHIFT_LENGTH_MILLIS = 24L * 60 * 60 * 1000;

    /** The FFD version the stand-in works by: 120 takes the marking code validation path. */
    private final int ffdVersion = 120;
    /** The tax systems (bits) of the fiscal storage's registration report; none until set. */
    private int registeredTaxSystems;

    private final Context context;
    private boolean opened;
    private String settings = "{}";
    private int errorCode;
    private String errorDescription = "";

    private final Map<Integer, Object> input = new HashMap<>();
    private final Map<Integer, Object> output = new HashMap<>();
    private final Map<String, Object> deviceSettings = new HashMap<>();

    private String operatorName = "";
    private String operatorInn = "";
    private boolean shiftOpen;
    private long shiftOpenedAt;
    private int shiftNumber;
    private int documentNumber;
    private Record receipt;
    private String validatedCode;
    private final List<String> acceptedCodes = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();

    public Fptr(Context context) {
        this.context = context;
    }

    /** One document the stand-in made: a receipt, a report, a shift opening or a cash operation. */
    public static class Record {
        public final String kind;
        public final int number;
        public final int shiftNumber;
        public final long time;
        public final String operatorName;
        /** 1 sale, 2 return, as the callers set it; 0 for other documents. */
        public final int receiptType;
        public final boolean electronically;
        /** Fiscal tags sent with the document, such as the buyer contact and the tax system. */
        public final Map<Integer, Object> tags;
        public final List<Position> positions = new ArrayList<>();
        public final List<Payment> payments = new ArrayList<>();
        /** Sum of the positions for a receipt, the amount for a cash operation. */
        public BigDecimal sum = BigDecimal.ZERO;
        public BigDecimal change = BigDecimal.ZERO;

        Record(String kind, int number, int shiftNumber, String operatorName, int receiptType,
                boolean electronically, Map<Integer, Object> tags) {
            this.kind = kind;
            this.number = number;
            this.shiftNumber = shiftNumber;
            this.time = System.currentTimeMillis();
            this.operatorName = operatorName;
            this.receiptType = receiptType;
            this.electronically = electronically;
            this.tags = tags;
        }
    }

    public static class Position {
        public final String text;
        public final BigDecimal price;
        public final BigDecimal quantity;
        public final BigDecimal sum;
        public final BigDecimal discount;
        public final int taxType;
        public final int measureUnit;
        public final String markingCode;
        public final Map<Integer, Object> tags;

        Position(String text, BigDecimal price, BigDecimal quantity, BigDecimal sum, BigDecimal discount,
                int taxType, int measureUnit, String markingCode, Map<Integer, Object> tags) {
            this.text = text;
            this.price = price;
            this.quantity = quantity;
            this.sum = sum;
            this.discount = discount;
            this.taxType = taxType;
            this.measureUnit = measureUnit;
            this.markingCode = markingCode;
            this.tags = tags;
        }
    }

    public static class Payment {
        /** 0 cash, 1 electronic, as the callers set it. */
        public final int type;
        public final BigDecimal sum;

        Payment(int type, BigDecimal sum) {
            this.type = type;
            this.sum = sum;
        }
    }

    /** A registration report with these tax systems (bits), made on the register beforehand. */
    public synchronized void setRegisteredTaxSystems(int taxSystems) {
        registeredTaxSystems = taxSystems;
    }

    /** The documents made so far, oldest first. */
    public synchronized List<Record> getRecords() {
        return Collections.unmodifiableList(new ArrayList<>(records));
    }

    // ---- driver state ----

    @Override
    public synchronized boolean isOpened() {
        return opened;
    }

    @Override
    public synchronized int open() {
        opened = true;
        return done();
    }

    @Override
    public synchronized int close() {
        opened = false;
        return done();
    }

    @Override
    public synchronized int setSettings(String settings) {
        try {
            new JSONObject(settings);
        } catch (JSONException | NullPointerException e) {
            return fail(ERROR_BAD_PARAM, "Settings are not a JSON object");
        }
        this.settings = settings;
        return done();
    }

    @Override
    public synchronized String getSettings() {
        return settings;
    }

    @Override
    public synchronized int errorCode() {
        return errorCode;
    }

    @Override
    public synchronized String errorDescription() {
        return errorDescription;
    }

    @Override
    public synchronized int resetError() {
        errorCode = 0;
        errorDescription = "";
        return 0;
    }

    // ---- parameters ----

    @Override
    public synchronized void setParam(int paramId, int value) {
        input.put(paramId, (long) value);
    }

    @Override
    public synchronized void setParam(int paramId, long value) {
        input.put(paramId, value);
    }

    @Override
    public synchronized void setParam(int paramId, double value) {
        input.put(paramId, value);
    }

    @Override
    public synchronized void setParam(int paramId, boolean value) {
        input.put(paramId, value);
    }

    @Override
    public synchronized void setParam(int paramId, String value) {
        input.put(paramId, value);
    }

    @Override
    public synchronized void setParam(int paramId, byte[] value) {
        input.put(paramId, value);
    }

    @Override
    public synchronized long getParamInt(int paramId) {
        Object value = output.get(paramId);
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof Boolean)
            return ((Boolean) value) ? 1 : 0;
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public synchronized boolean getParamBool(int paramId) {
        Object value = output.get(paramId);
        if (value instanceof Boolean)
            return (Boolean) value;
        return value instanceof Number && ((Number) value).longValue() != 0;
    }

    @Override
    public synchronized String getParamString(int paramId) {
        Object value = output.get(paramId);
        if (value == null)
            return "";
        if (value instanceof byte[])
            return new String((byte[]) value, StandardCharsets.UTF_8);
        return String.valueOf(value);
    }

    @Override
    public synchronized byte[] getParamByteArray(int paramId) {
        Object value = output.get(paramId);
        if (value instanceof byte[])
            return ((byte[]) value).clone();
        if (value instanceof String)
            return ((String) value).getBytes(StandardCharsets.UTF_8);
        return new byte[0];
    }

    // ---- device settings and queries ----

    @Override
    public synchronized int readDeviceSetting() {
        if (!begin())
            return -1;
        Object id = input.get(SETTING_ID);
        Object value = id != null ? deviceSettings.get(String.valueOf(id)) : null;
        if (value == null)
            return fail(ERROR_BAD_PARAM, "Setting " + id + " is not set");
        output.put(SETTING_VALUE, value);
        return done();
    }

    @Override
    public synchronized int writeDeviceSetting() {
        if (!begin())
            return -1;
        Object id = input.get(SETTING_ID);
        Object value = input.get(SETTING_VALUE);
        if (id == null || value == null)
            return fail(ERROR_BAD_PARAM, "Setting id or value missing");
        deviceSettings.put(String.valueOf(id), value);
        return done();
    }

    @Override
    public synchronized int queryData() {
        if (!begin())
            return -1;
        if (longParam(QUERY_TYPE, 0) != 0)
            return fail(ERROR_NOT_SUPPORTED, "Query " + input.get(QUERY_TYPE) + " is not supported");
        String text = "Shift " + (shiftOpen ? "open" : "closed") + ", number " + shiftNumber
                + "; last document " + documentNumber + (receipt != null ? "; receipt open" : "");
        output.put(STATUS_TEXT, text);
        return done();
    }

    @Override
    public synchronized int fnQueryData() {
        if (!begin())
            return -1;
        long type = longParam(FN_DATA_TYPE, -1);
        if (type == FN_DATA_FFD)
            output.put(FFD_VERSION, (long) ffdVersion);
        else if (type == FN_DATA_REGISTRATION)
            output.put(TAG_TAX_SYSTEMS, (long) registeredTaxSystems);
        else
            return fail(ERROR_NOT_SUPPORTED, "FN data " + type + " is not supported");
        return done();
    }

    /**
     * Answers the one JSON request the callers send, the OFD exchange status. Nothing is sent to
     * an OFD from here, so every fiscal document made counts as not sent.
     */
    @Override
    public synchronized int processJson() {
        if (!begin())
            return -1;
        try {
            JSONObject request = new JSONObject(String.valueOf(input.get(JSON_DATA)));
            if (!"ofdExchangeStatus".equals(request.optString("type")))
                return fail(ERROR_NOT_SUPPORTED, "Request " + request.optString("type") + " is not supported");
            JSONObject status = new JSONObject();
            List<Record> fiscal = new ArrayList<>();
            for (Record record : records) {
                if (!record.kind.startsWith("report"))
                    fiscal.add(record);
            }
            status.put("notSentCount", fiscal.size());
            if (!fiscal.isEmpty()) {
                Record first = fiscal.get(0);
                status.put("notSentFirstDocNumber", first.number);
                status.put("notSentFirstDocDateTime",
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(first.time)));
            }
            output.put(JSON_DATA, new JSONObject().put("status", status).toString());
        } catch (JSONException e) {
            return fail(ERROR_BAD_PARAM, "Request is not JSON");
        }
        return done();
    }

    // ---- shift, reports, cash ----

    @Override
    public synchronized int operatorLogin() {
        if (!begin())
            return -1;
        operatorName = stringParam(1021);
        operatorInn = stringParam(1203);
        return done();
    }

    @Override
    public synchronized int openShift() {
        if (!begin())
            return -1;
        if (receipt != null)
            return fail(ERROR_DOCUMENT_OPEN, "A receipt is open");
        if (shiftOpen)
            return shiftExpired()
                    ? fail(ERROR_SHIFT_EXPIRED, "The shift has lasted more than 24 hours")
                    : fail(ERROR_SHIFT_OPEN, "The shift is already open");
        startShift();
        return done();
    }

    /**
     * Report type 0 closes the shift, as the callers use it before retrying after an expired
     * shift. Other types are printed without changing the shift.
     */
    @Override
    public synchronized int report() {
        if (!begin())
            return -1;
        if (receipt != null)
            return fail(ERROR_DOCUMENT_OPEN, "A receipt is open");
        long type = longParam(REPORT_TYPE, 0);
        if (type == 0) {
            if (!shiftOpen)
                return fail(ERROR_SHIFT_CLOSED, "The shift is already closed");
            records.add(new Record("closeShift", ++documentNumber, shiftNumber, operatorName, 0, false, tags()));
            shiftOpen = false;
        } else {
            records.add(new Record("report" + type, ++documentNumber, shiftNumber, operatorName, 0, false, tags()));
        }
        return done();
    }

    @Override
    public synchronized int cashIncome() {
        return cashOperation("cashIncome");
    }

    @Override
    public synchronized int cashOutcome() {
        return cashOperation("cashOutcome");
    }

    private int cashOperation(String kind) {
        if (!begin())
            return -1;
        BigDecimal sum = decimalParam(CASH_SUM);
        if (sum == null || sum.signum() <= 0)
            return fail(ERROR_BAD_PARAM, "Cash sum missing");
        if (receipt != null)
            return fail(ERROR_DOCUMENT_OPEN, "A receipt is open");
        if (!ensureShift())
            return -1;
        Record record = new Record(kind, ++documentNumber, shiftNumber, operatorName, 0, false, tags());
        record.sum = sum;
        records.add(record);
        return done();
    }

    // ---- receipts ----

    @Override
    public synchronized int openReceipt() {
        if (!begin())
            return -1;
        if (receipt != null)
            return fail(ERROR_DOCUMENT_OPEN, "A receipt is already open");
        if (!ensureShift())
            return -1;
        receipt = new Record("receipt", 0, shiftNumber, operatorName, (int) longParam(RECEIPT_TYPE, 1),
                Boolean.TRUE.equals(input.get(ELECTRONICALLY)), tags());
        return done();
    }

    @Override
    public synchronized int registration() {
        if (!begin())
            return -1;
        if (receipt == null)
            return fail(ERROR_NO_DOCUMENT, "No receipt is open");
        BigDecimal price = decimalParam(PRICE);
        BigDecimal quantity = decimalParam(QUANTITY);
        if (price == null || quantity == null)
            return fail(ERROR_BAD_PARAM, "Price or quantity missing");
        BigDecimal sum = decimalParam(POSITION_SUM);
        if (sum == null)
            sum = price.multiply(quantity).setScale(2, RoundingMode.HALF_UP);
        BigDecimal discount = decimalParam(DISCOUNT);
        Object code = input.get(MARKING_CODE);
        String markingCode = code instanceof byte[] ? new String((byte[]) code, StandardCharsets.UTF_8)
                : code != null ? String.valueOf(code) : null;
        receipt.positions.add(new Position(stringParam(POSITION_TEXT), price, quantity, sum,
                discount != null ? discount : BigDecimal.ZERO, (int) longParam(TAX_TYPE, 0),
                (int) longParam(MEASURE_UNIT, 0), markingCode, tags()));
        receipt.sum = receipt.sum.add(sum);
        return done();
    }

    @Override
    public synchronized int payment() {
        if (!begin())
            return -1;
        if (receipt == null)
            return fail(ERROR_NO_DOCUMENT, "No receipt is open");
        BigDecimal sum = decimalParam(PAYMENT_SUM);
        if (sum == null || sum.signum() <= 0)
            return fail(ERROR_BAD_PARAM, "Payment sum missing");
        receipt.payments.add(new Payment((int) longParam(PAYMENT_TYPE, 0), sum));
        return done();
    }

    /**
     * Whatever the payments leave unpaid is paid with the payment type given for closing; what
     * they pay over the sum is the change.
     */
    @Override
    public synchronized int closeReceipt() {
        if (!begin())
            return -1;
        if (receipt == null)
            return fail(ERROR_NO_DOCUMENT, "No receipt is open");
        BigDecimal paid = BigDecimal.ZERO;
        for (Payment payment : receipt.payments)
            paid = paid.add(payment.sum);
        BigDecimal rest = receipt.sum.subtract(paid);
        if (rest.signum() > 0)
            receipt.payments.add(new Payment((int) longParam(PAYMENT_TYPE, 0), rest));
        else
            receipt.change = rest.negate();
        Record open = receipt;
        Record closed = new Record(open.kind, ++documentNumber, open.shiftNumber, open.operatorName,
                open.receiptType, open.electronically, open.tags);
        closed.positions.addAll(open.positions);
        closed.payments.addAll(open.payments);
        closed.sum = open.sum;
        closed.change = open.change;
        records.add(closed);
        receipt = null;
        return done();
    }

    @Override
    public synchronized int cancelReceipt() {
        if (!begin())
            return -1;
        if (receipt == null)
            return fail(ERROR_NO_DOCUMENT, "No receipt is open");
        receipt = null;
        return done();
    }

    @Override
    public synchronized int checkDocumentClosed() {
        if (!begin())
            return -1;
        output.put(DOCUMENT_CLOSED, receipt == null);
        // Printed is always reported as true, since nothing is printed here; the ATOL driver
        // reports whether the register finished printing the document.
        output.put(DOCUMENT_PRINTED, true);
        return done();
    }

    @Override
    public synchronized int continuePrint() {
        if (!begin())
            return -1;
        return done();
    }

    // ---- marking codes ----

    /** The stand-in does not parse marking codes; callers then encode the code themselves. */
    @Override
    public synchronized int parseMarkingCode() {
        if (!begin())
            return -1;
        return fail(ERROR_NOT_SUPPORTED, "Marking code parsing is not supported");
    }

    /** Packs the fiscal tags given since the last call as tag, length, value (little endian). */
    @Override
    public synchronized int utilFormTlv() {
        if (!begin())
            return -1;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (Map.Entry<Integer, Object> entry : tags().entrySet()) {
            Object value = entry.getValue();
            byte[] bytes = value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes(tagCharset());
            int tag = entry.getKey();
            out.write(tag & 0xFF);
            out.write(tag >> 8 & 0xFF);
            out.write(bytes.length & 0xFF);
            out.write(bytes.length >> 8 & 0xFF);
            out.write(bytes, 0, bytes.length);
        }
        output.put(TLV_LIST, out.toByteArray());
        return done();
    }

    /**
     * There is no online check here: a code given for validation is ready at once, with result
     * 0, and the status asked for is kept with it.
     */
    @Override
    public synchronized int beginMarkingCodeValidation() {
        if (!begin())
            return -1;
        String code = stringParam(MARKING_CODE);
        if (code.isEmpty())
            return fail(ERROR_BAD_PARAM, "Marking code missing");
        validatedCode = code;
        return done();
    }

    @Override
    public synchronized int getMarkingCodeValidationStatus() {
        if (!begin())
            return -1;
        if (validatedCode == null)
            return fail(ERROR_NO_DOCUMENT, "No marking code is being validated");
        output.put(MARKING_READY, true);
        output.put(MARKING_RESULT, 0L);
        return done();
    }

    @Override
    public synchronized int cancelMarkingCodeValidation() {
        if (!begin())
            return -1;
        validatedCode = null;
        return done();
    }

    @Override
    public synchronized int acceptMarkingCode() {
        if (!begin())
            return -1;
        if (validatedCode == null)
            return fail(ERROR_NO_DOCUMENT, "No marking code was validated");
        acceptedCodes.add(validatedCode);
        validatedCode = null;
        output.put(MARKING_NUMBER, (long) acceptedCodes.size());
        return done();
    }

    @Override
    public synchronized int declineMarkingCode() {
        if (!begin())
            return -1;
        validatedCode = null;
        return done();
    }

    @Override
    public synchronized int clearMarkingCodeValidationResult() {
        if (!begin())
            return -1;
        acceptedCodes.clear();
        validatedCode = null;
        return done();
    }

    // ---- helpers ----

    /** Starts a method call: the last answer is dropped; fails when the driver is not open. */
    private boolean begin() {
        output.clear();
        if (!opened) {
            fail(ERROR_NOT_OPENED, "The driver is not open");
            return false;
        }
        return true;
    }

    private int done() {
        input.clear();
        errorCode = 0;
        errorDescription = "";
        return 0;
    }

    private int fail(int code, String description) {
        input.clear();
        errorCode = code;
        errorDescription = description;
        return -1;
    }

    private boolean shiftExpired() {
        return shiftOpen && System.currentTimeMillis() - shiftOpenedAt > SHIFT_LENGTH_MILLIS;
    }

    private void startShift() {
        shiftOpen = true;
        shiftOpenedAt = System.currentTimeMillis();
        shiftNumber++;
        records.add(new Record("openShift", ++documentNumber, shiftNumber, operatorName, 0, false,
                new TreeMap<Integer, Object>()));
    }

    /** A closed shift is opened on the first document; an expired one fails. */
    private boolean ensureShift() {
        if (shiftExpired()) {
            fail(ERROR_SHIFT_EXPIRED, "The shift has lasted more than 24 hours");
            return false;
        }
        if (!shiftOpen)
            startShift();
        return true;
    }

    /** The fiscal tags among the input parameters, by tag number. */
    private Map<Integer, Object> tags() {
        Map<Integer, Object> tags = new TreeMap<>();
        for (Map.Entry<Integer, Object> entry : input.entrySet()) {
            if (entry.getKey() < 65536)
                tags.put(entry.getKey(), entry.getValue());
        }
        return tags;
    }

    private long longParam(int paramId, long def) {
        Object value = input.get(paramId);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    private String stringParam(int paramId) {
        Object value = input.get(paramId);
        return value != null ? String.valueOf(value) : "";
    }

    private BigDecimal decimalParam(int paramId) {
        Object value = input.get(paramId);
        if (value instanceof Double)
            return BigDecimal.valueOf((Double) value);
        if (value instanceof Number)
            return BigDecimal.valueOf(((Number) value).longValue());
        return null;
    }

    private static Charset tagCharset() {
        return Charset.isSupported("IBM866") ? Charset.forName("IBM866") : StandardCharsets.UTF_8;
    }
}
