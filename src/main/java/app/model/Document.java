/*
 * Models a financial entry with a counterparty, a store or account, a sum and a cash flag, and
 * converts between it and JSON. fromJson reads one instance and toJson writes one back. The static
 * builders turn a Receipt into a JSONArray of such entries, drawing them from the receipt's
 * orders, its split payments, or a paid part plus a debt part. paymentToJsonExt, docToJson and
 * debtToJson share one layout: a switch on the receipt's operation type fills contragent, store,
 * type and source, later steps may replace store and cash, and then uuid, date, status, base,
 * _register and _shift are added. Every constructor ends in the full constructor, which builds its
 * own PaymentMethod, Counterparty and StatusCode objects from the arguments.
 */
package app.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLogger;
import app.model2.EntityType;
import app.model2.EntityTypeInfo;
import app.model2.OperationType2;
import app.model2.PaymentMethod;
import app.model2.StatusCode;
import app.model2.TransactionType;
import printer2.DateUtils;
import printer2.LibCache;
import printer2.Money;

/**
 * The id and name come from NamedEntity. The shorter constructors and fromJson set name to the doc
 * type label.
 */
public class Document extends NamedEntity {

    protected String        number;
    protected Counterparty     contragent;
    protected Counterparty     store;
    /**
     * Held in seconds, as the default from DateUtils.getNowSeconds shows. fromJson and toJson pass
     * it through unchanged.
     */
    protected long          date;
    /**
     * Read from and written to the JSON status key. The receipt builders write their offline flag
     * under that same key.
     */
    protected boolean       status;
    protected boolean       deleted;
    protected String        userName;
    protected String        userId;
    protected String        comment;
    /**
     * Boxed, so setSum can store null. toJson then drops the sum key, because org.json removes a
     * mapping when it is put with a null value.
     */
    protected Double        sum;
    protected StatusCode    source;
    /**
     * toJson writes this as doc_id only when it is non-empty and does not contain the
     * prefix_temp_id marker.
     */
    protected String        docId;
    protected String        base;

    /**
     * This initial value is always replaced, because every constructor chain ends in the full
     * constructor, which assigns docType.
     */
    protected PaymentMethod docType = new PaymentMethod(TransactionType.NONE);

    /**
     * False for account-based entries. fromJson defaults it to true when the key is absent.
     */
    protected boolean       cash;
    /**
     * Holds JSON text. When it parses, toJson marks the entry non-cash and copies card fields out
     * of it.
     */
    protected String        meta;
    protected String        uuid;

    protected String        shift;
    protected String        register;

    /**
     * These three are null when fromJson finds them absent or JSON null. toJson then leaves their
     * keys out.
     */
    protected String        zposCati;
    protected String        zposRrn;
    protected String        pspRrn;

    /**
     * Chains to a NONE-type document with an empty id. fromJson rejects this type, but the
     * constructor does not.
     */
    public Document() {
        this(new PaymentMethod(TransactionType.NONE));
    }

    public Document(PaymentMethod docType) {
        this("",
                docType);
    }

    /**
     * Uses source code 0 when no source is given.
     */
    public Document(@NotNull String id, @NotNull PaymentMethod docType) {
        this(id,
             docType,
             new StatusCode(0));
    }

    /**
     * The name becomes the doc type label and docId stays empty. The source is wrapped in a new
     * StatusCode here and wrapped again in the full constructor.
     */
    public Document(@NotNull String id, @NotNull PaymentMethod docType, @NotNull StatusCode source) {
        this(id,
                docType.getLabel(),
                docType,
                new StatusCode(source),
                "");
    }

    /**
     * Fills defaults: a random UUID, an empty number, empty counterparties, the current time in
     * seconds, status true, deleted false, sum 0, cash true, and null for zposRrn, zposCati,
     * pspRrn and meta.
     */
    public Document(@NotNull String id, @NotNull String name, @NotNull PaymentMethod docType, @NotNull StatusCode source, @NotNull String docId) {
        this(id,
             name,
             UUID.randomUUID().toString(),
             docType,
             "",
             new Counterparty(),
             new Counterparty(),
             DateUtils.getNowSeconds(),
             true,
             false,
             "",
             "",
             "",
             0.,
             source,
             docId,
             "",
             true,
             "",
             "",
             null,
             null,
             null,
             null);
    }

    /**
     * Copies each field of doc through the full constructor. The nested objects are rebuilt there,
     * and the strings are shared, since Java strings are immutable.
     */
    public Document(@NotNull Document doc) {
        this(doc.id,
                doc.name,
                doc.uuid,
                doc.docType,
                doc.number,
                doc.contragent,
                doc.store,
                doc.date,
                doc.status,
                doc.deleted,
                doc.userName,
                doc.userId,
                doc.comment,
                doc.sum,
                doc.source,
                doc.docId,
                doc.base,
                doc.cash,
                doc.shift,
                doc.register,
                doc.zposRrn,
                doc.zposCati,
                doc.pspRrn,
                doc.meta);
    }

    /**
     * The Boolean parameters are unboxed into primitive fields, so passing null here throws
     * NullPointerException.
     */
    public Document(@NotNull String id,
                    @NotNull String name,
                    @NotNull String uuid,
                    @NotNull PaymentMethod docType,
                    @NotNull String number,
                    @NotNull Counterparty contragent,
                    @NotNull Counterparty store,
                    long date,
                    @NotNull Boolean status,
                    @NotNull Boolean deleted,
                    @NotNull String userName,
                    @NotNull String userId,
                    @NotNull String comment,
                    @NotNull Double sum,
                    @NotNull StatusCode source,
                    @NotNull String docId,
                    @NotNull String base,
                    boolean cash,
                    @NotNull String shift,
                    @NotNull String register,
                    String zposRrn,
                    String zposCati,
                    String pspRrn,
                    String meta) {
        super(id,
                name);
        this.uuid       = uuid;
        // New instances are built from docType, contragent, store and source, so later changes to
        // the caller's objects through their own references do not reach this document.
        this.docType    = new PaymentMethod(docType);
        this.number     = number;
        this.contragent = new Counterparty(contragent);
        this.store      = new Counterparty(store);
        this.date       = date;
        this.status     = status;
        this.deleted    = deleted;
        this.userName   = userName;
        this.userId     = userId;
        this.comment    = comment;
        this.sum        = sum;
        this.source     = new StatusCode(source);
        this.docId      = docId;
        this.base       = base;
        this.cash       = cash;
        this.shift      = shift;
        this.register   = register;
        this.zposRrn    = zposRrn;
        this.zposCati   = zposCati;
        this.pspRrn     = pspRrn;
        this.meta       = meta;
    }

    /**
     * Private. Within this class only fromJson calls it.
     */
    private void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Returns null for null input and for a type string that yields TransactionType.NONE. Any key
     * that is missing falls back to the default given in its opt call, so a sparse object still
     * produces a document.
     */
    public static Document fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        Document result = new Document(
                json.optString("_id", ""),
                new PaymentMethod(json.optString("type", "")));
        // A type string that yields NONE rejects the whole object, before any other field is read.
        if (result.getDocType().getMethod() == TransactionType.NONE) {
            return null;
        }

        // Replaces the empty name passed through the constructor chain with the label of the
        // parsed type.
        result.setName(result.getDocType().getLabel());

        // Without a contragent object, the empty Counterparty set by the constructor stays.
        JSONObject obj = json.optJSONObject("contragent");
        if (obj != null) {
            Counterparty contragent = new Counterparty(
                    obj.optString("_id", ""),
                    obj.optString("name", ""),
                    new EntityTypeInfo(obj.optString("type", "")));
            result.setContragent(contragent);
        }

        // The store is read as a bare id string and always replaces the default, so a missing
        // store key leaves a STORE-typed Counterparty with an empty id.
        result.setStore(new Counterparty(json.optString("store", ""), "", new EntityTypeInfo(EntityType.STORE)));

        result.setUuid      (json.optString ("uuid",            ""));
        result.setNumber    (json.optString ("number",          ""));
        result.setDate      (json.optLong   ("date",           0L));
        // status and cash default to true and deleted to false, matching the defaults of the
        // five-argument constructor.
        result.setStatus    (json.optBoolean("status",        true));
        result.setDeleted   (json.optBoolean("deleted",      false));
        result.setCash      (json.optBoolean("cash",          true));

        // The user lives under info.user. If either level is missing, userName and userId keep
        // their constructor value of "".
        JSONObject info = json.optJSONObject("info");
        if (info != null) {
            JSONObject user = info.optJSONObject("user");
            if (user != null) {
                result.setUserName(user.optString("name",   ""));
                result.setUserId  (user.optString("_id",    ""));
            }
        }

        result.setComment(json.optString("comment",             ""));
        result.setSum    (json.optDouble("sum",                0.));
        result.setSource (new StatusCode(json.optInt("source",   0)));
        result.setDocId  (json.optString("doc_id",              ""));
        result.setBase   (json.optString("base",                ""));

        // isNull is true both for a missing key and for JSON null, so either case stores null
        // rather than "". A present value goes through optString, which turns a number such as 123
        // into "123".
        result.setZposRrn(json.isNull("zpos_rrn")  ? null : json.optString("zpos_rrn",    ""));
        result.setZposCati(json.isNull("zpos_cati") ? null : json.optString("zpos_cati",   ""));
        result.setPspRrn  (json.isNull("psp_rrn") ? null : json.optString("psp_rrn",     ""));
        result.setMeta    (json.isNull("meta")       ? null : json.optString("meta"   ,     ""));
        return result;
    }

    /**
     * Passes paymentMoney false, so the cash sum never includes the receipt's change.
     */
    public static JSONObject paymentToJson(@NotNull Receipt receipt, @NotNull Payment payment, boolean offline) {
        return paymentToJsonExt(receipt, payment, offline, false);
    }

    @Nullable
    public static JSONObject paymentToJsonExt(@NotNull Receipt receipt, @NotNull Payment payment, boolean offline, boolean paymentMoney) {
        JSONObject json = new JSONObject();

        try {
            // Only these four operation types write contragent, type and source. For any other
            // type the entry lacks those keys, and store is filled only by the step after the
            // switch.
            switch (receipt.getDocType().getType()) {
                case SALE:
                case RETURN_PURCHASE:
                    JSONObject contragent = new JSONObject();
                    // For SALE and RETURN_PURCHASE the counterparty is the receipt target and the
                    // store is the source entity. The source code is 100 for SALE and 101 for
                    // RETURN_PURCHASE.
                    contragent.put("_id",   receipt.getTarget().getId());
                    contragent.put("name",  receipt.getTarget().getName());
                    contragent.put("type",  receipt.getTarget().getPartyType().getKey());

                    json.put("contragent",  contragent);
                    json.put("store",       receipt.getSourceEntity().getId());
                    json.put("type",        "debit");
                    json.put("source",      receipt.getDocType().getType() == OperationType2.SALE ? 100 : 101);
                    break;

                case PURCHASE:
                case RETURN_SALE:
                    JSONObject contragent2 = new JSONObject();
                    // For PURCHASE and RETURN_SALE the roles are swapped: the counterparty is the
                    // source entity and the store is the target. The source code is 200 for
                    // PURCHASE and 201 for RETURN_SALE.
                    contragent2.put("_id",   receipt.getSourceEntity().getId());
                    contragent2.put("name",  receipt.getSourceEntity().getName());
                    contragent2.put("type",  receipt.getSourceEntity().getPartyType().getKey());

                    json.put("contragent",  contragent2);
                    json.put("store",       receipt.getTarget().getId());
                    json.put("type",        "credit");
                    json.put("source",      receipt.getDocType().getType() == OperationType2.PURCHASE ? 200 : 201);
                    break;
            }

            // Both branches replace the store written in the switch. An account name makes a
            // non-cash entry keyed by that name; otherwise the store is receipt.getPosRegisterAccount() and
            // the entry is cash.
            String acc = payment.getAccountName();
            if (!TextUtils.isEmpty(acc)) {
                json.put("store",    acc);
                json.put("cash",     false);
                json.put("sum",      payment.getSum());
            } else {
                json.put("store",   receipt.getPosRegisterAccount());
                json.put("cash",    true);
                // For example, a payment sum of 500 with receipt change of 100 writes 600 when
                // paymentMoney is true, and 500 otherwise.
                json.put("sum",     paymentMoney  ? payment.getSum() + receipt.getChange() : payment.getSum());
            }

            // Each card reference is written only when the payment reports having it, so absent
            // values produce no key at all.
            if (payment.hasZposRrn())   json.put("zpos_rrn",  payment.getZposRrn());
            if (payment.hasZposCati())  json.put("zpos_cati", payment.getZposCati());
            if (payment.hasPspRrn())    json.put("psp_rrn",   payment.getPspRrn());

            // A parsed meta forces cash to false even in the register-account branch. Meta text
            // that fails to parse is ignored, leaving the entry without card keys and with the
            // cash value chosen above.
            if (!TextUtils.isEmpty(payment.getMeta())) {
                try {
                    JSONObject payMeta = new JSONObject(payment.getMeta());
                    json.put("cash",            false);
                    json.put("cardMask",        payMeta.optString("pan",            ""));
                    json.put("cardType",        payMeta.optString("paymentSystem",  ""));
                    json.put("cardIssuer",      payMeta.optString("issuerName",     ""));
                    json.put("meta",            payMeta);
                } catch (JSONException e) {
                    // do nothing
                }
            }

            // Receipts whose id is empty or holds the prefix_temp_id marker are sent without a
            // doc_id.
            if (!TextUtils.isEmpty(receipt.getId()) && !receipt.getId().contains("prefix_temp_id")) {
                json.put("doc_id", receipt.getId());
            }

            // Each call draws a new UUID, so two calls for the same payment give different uuid
            // values.
            json.put("uuid", UUID.randomUUID().toString());
            json.put("double", "pay 810");
            json.put("date", receipt.getDate());
            // The status key carries the offline argument, not a document status.
            json.put("status", offline);
            // For example, a receipt numbered 15 gives base "<label> 15". An empty number still
            // leaves a trailing space after the label.
            json.put("base", receipt.getDocType().getLabel() + " " + receipt.getNumber());
            json.put("comment", "");
            json.put("_register", receipt.getRegisterNumber());
            json.put("_shift", receipt.getShift());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    @Nullable
    public static JSONObject docToJson(@NotNull Receipt receipt, boolean offline, double payment) {
        JSONObject json = new JSONObject();

        try {
            switch (receipt.getDocType().getType()) {
                case SALE:
                case RETURN_PURCHASE:
                    JSONObject contragent = new JSONObject();
                    contragent.put("_id",   receipt.getTarget().getId());
                    contragent.put("name",  receipt.getTarget().getName());
                    contragent.put("type",  receipt.getTarget().getPartyType().getKey());

                    json.put("contragent",  contragent);
                    json.put("store",       receipt.getSourceEntity().getId());
                    json.put("type",        "debit");
                    json.put("source",      receipt.getDocType().getType() == OperationType2.SALE ? 100 : 101);
                    break;

                case PURCHASE:
                case RETURN_SALE:
                    JSONObject contragent2 = new JSONObject();
                    contragent2.put("_id",   receipt.getSourceEntity().getId());
                    contragent2.put("name",  receipt.getSourceEntity().getName());
                    contragent2.put("type",  receipt.getSourceEntity().getPartyType().getKey());

                    json.put("contragent",  contragent2);
                    json.put("store",       receipt.getTarget().getId());
                    json.put("type",        "credit");
                    json.put("source",      receipt.getDocType().getType() == OperationType2.PURCHASE ? 200 : 201);
                    break;
            }

            // Starts as cash. A non-empty pay type or a parsed meta can switch it off below.
            json.put("cash", true);

            receipt.getOrders();
            // A non-empty pay type is used as the store key and marks the entry non-cash.
            // Otherwise the register account is the store.
            String acc = receipt.getPayType();
            if (!TextUtils.isEmpty(acc)) {
                json.put("store",   acc);
                json.put("cash", false);
            } else {
                json.put("store",   receipt.getPosRegisterAccount());
            }

            if (receipt.hasZposRrn())   json.put("zpos_rrn",  receipt.getZposRrn());
            // zpos_cati and psp_rrn are written only when hasZposCati and hasPspRrn find them.
            if (receipt.hasZposCati())  json.put("zpos_cati", receipt.getZposCati());
            if (receipt.hasPspRrn())    json.put("psp_rrn",   receipt.getPosCachePsp());

            if (!TextUtils.isEmpty(receipt.getMeta())) {
                try {
                    JSONObject payMeta = new JSONObject(receipt.getMeta());
                    // cash is the negation of the meta's cashless flag, which defaults to true. A
                    // meta without that key therefore gives cash false, and "cashless": false
                    // gives cash true.
                    json.put("cash",            !payMeta.optBoolean("cashless", true));
                    json.put("cardMask",        payMeta.optString("pan",            ""));
                    json.put("cardType",        payMeta.optString("paymentSystem",  ""));
                    json.put("cardIssuer",      payMeta.optString("issuerName",     ""));
                    json.put("meta",            payMeta);
                } catch (JSONException e) {
                    // do nothing
                }
            }

            if (!TextUtils.isEmpty(receipt.getId()) && !receipt.getId().contains("prefix_temp_id")) {
                json.put("doc_id", receipt.getId());
            }

            json.put("uuid", UUID.randomUUID().toString());
            json.put("double", "doc 649");
            json.put("date", receipt.getDate());
            json.put("status", offline);
            // getNumber must not return null here. An empty number leaves out the number key,
            // while base below still includes it.
            if (!receipt.getNumber().isEmpty())
                json.put("number", receipt.getNumber());
            json.put("base", receipt.getDocType().getLabel() + " " + receipt.getNumber());
            json.put("comment", "");
            json.put("sum", payment);
            json.put("_register", receipt.getRegisterNumber());
            json.put("_shift", receipt.getShift());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Chooses one source per call, in this order: the receipt's orders, then its split payments,
     * then a split of the receipt sum into a paid part and a debt part. Entries whose builder
     * failed enter the array as null.
     */
    public static JSONArray buildRequestArray(@NotNull Receipt recc, boolean offline) {

        // The JSON builders work on a copy of the receipt, while the orders and the date are read
        // from recc itself.
        Receipt receipt = new Receipt(recc);
        JSONArray docs = new JSONArray();

        ArrayList<Document> orders = recc.getOrders();

        ArrayList<Payment> payment = receipt.getSplitPayments();

        if (orders != null && !orders.isEmpty()) {
            AppLogger.logVerbose("ffd", "createRequestArray 1 >> ");
            for (final Document doc : orders) {
                if (doc.isCash()) {
                    // A cash order becomes a type-1 Payment with no account and the absolute order
                    // sum, so an order sum of -250 posts 250.
                    docs.put(paymentToJson(receipt, new Payment(null, Math.abs(doc.getSum()), doc.getZposRrn(), doc.getZposCati(), doc.getPspRrn(), doc.getMeta(), 1), offline));
                } else {
                    // A non-cash order uses its store id as the account. An order whose store is
                    // null adds no entry.
                    final NamedEntity bankSafe = doc.getStore();
                    if (bankSafe != null) {
                        // When LibCache has no account for the id, an Account carrying only that
                        // id and an empty name is used instead.
                        Account bankAccount = LibCache.getAccount(bankSafe.getId());
                        if (bankAccount == null) {
                            bankAccount = new Account(bankSafe.getId(), "");
                        }
                        docs.put(paymentToJson(receipt, new Payment(bankAccount, Math.abs(doc.getSum()), doc.getZposRrn(), doc.getZposCati(), doc.getPspRrn(), doc.getMeta(), 2), offline));
                    }
                }
            }
        } else if (payment != null && !payment.isEmpty()) {
            AppLogger.logVerbose("ffd", "createRequestArray 3 >> ");
            for (final Payment pay : payment) {
                AppLogger.logVerbose("ffd", "pay.getSum() >> " + pay.getSum());
                AppLogger.logVerbose("ffd", "pay.getJson() >> " + pay.toJson());
                // payments of type 3 are not exported
                if (pay.getTypePayment() != 3)
                    docs.put(paymentToJson(receipt, pay, offline));
                // Builds a second object only for the log line. Its uuid differs from the one just
                // added to docs, and it is logged even for type-3 payments.
                AppLogger.logVerbose("ffd", "pay.createRequest >> " + paymentToJson(receipt, pay, offline));
            }
        } else {
            AppLogger.logVerbose("ffd", "createRequestArray 2 >> ");
            // paid is the receipt sum capped by the cash received, with a floor of zero, and debt
            // is the rounded rest. For example, sum 1000 with cash 300 gives paid 300 and debt
            // 700, which produces two entries. Cash 0 gives only the debt entry.
            double paid = Math.max(Math.min(receipt.getSum(), receipt.getCash()), 0.0);
            double debt = Money.round(receipt.getSum() - paid, 2);
            if (debt > 0.) {
                if (paid > 0.)
                    docs.put(Document.docToJson(receipt, offline, paid));

                // The receipt date is converted from seconds to milliseconds, passed with 30 to
                // DateUtils.endOfDayOffset, and the result converted back to seconds for the debt
                // entry.
                long dateVal = DateUtils.endOfDayOffset(recc.getDate() * 1000L, 30) / 1000L;

                docs.put(Document.debtToJson(receipt, offline, debt, dateVal));
            } else if (paid >= 0.) {
                docs.put(Document.docToJson(receipt, offline, paid));
            }
        }

        return docs;
    }

    /**
     * Uses the same order of sources as buildRequestArray, but passes paymentMoney true for orders
     * and split payments, so cash entries also carry the receipt's change. The fallback
     * paid-and-debt branch is identical, and nothing is logged.
     */
    public static JSONArray buildRequestArrayAll(@NotNull Receipt recc, boolean offline) {

        Receipt receipt = new Receipt(recc);
        JSONArray docs = new JSONArray();

        ArrayList<Document> orders = recc.getOrders();

        ArrayList<Payment> payment = receipt.getSplitPayments();

        if (orders != null && !orders.isEmpty()) {
            for (final Document doc : orders) {
                if (doc.isCash()) {
                    docs.put(paymentToJsonExt(receipt, new Payment(null, Math.abs(doc.getSum()), doc.getZposRrn(), doc.getZposCati(), doc.getPspRrn(), doc.getMeta(), 1), offline, true));
                } else {
                    final NamedEntity bankSafe = doc.getStore();
                    if (bankSafe != null) {
                        Account bankAccount = LibCache.getAccount(bankSafe.getId());
                        if (bankAccount == null) {
                            bankAccount = new Account(bankSafe.getId(), "");
                        }
                        docs.put(paymentToJsonExt(receipt, new Payment(bankAccount, Math.abs(doc.getSum()), doc.getZposRrn(), doc.getZposCati(), doc.getPspRrn(), doc.getMeta(), 2), offline, true));
                    }
                }
            }
        } else if (payment != null && !payment.isEmpty()) {
            for (final Payment pay : payment) {
                if (pay.getTypePayment() != 3)
                    docs.put(paymentToJsonExt(receipt, pay, offline, true));
            }
        } else {
            double paid = Math.max(Math.min(receipt.getSum(), receipt.getCash()), 0.0);
            double debt = Money.round(receipt.getSum() - paid, 2);
            if (debt > 0.) {
                if (paid > 0.)
                    docs.put(Document.docToJson(receipt, offline, paid));

                long dateVal = DateUtils.endOfDayOffset(recc.getDate() * 1000L, 30) / 1000L;

                docs.put(Document.debtToJson(receipt, offline, debt, dateVal));
            } else if (paid >= 0.) {
                docs.put(Document.docToJson(receipt, offline, paid));
            }
        }

        return docs;
    }

    /**
     * Behaves the same as buildRequestArray, but logs the receipt's orders, its split payments and
     * each payment sum through android.util.Log instead of AppLogger.
     */
    public static JSONArray buildRequestArrayLogged(@NotNull Receipt recc, boolean offline) {
        Receipt receipt = new Receipt(recc);
        JSONArray docs = new JSONArray();

        ArrayList<Document> orders = recc.getOrders();
        Log.v("OFD24", "doc orders >> " + recc.getOrders());
        Log.v("OFD24", "doc paymets >> " + recc.getSplitPayments());
        ArrayList<Payment> payment = receipt.getSplitPayments();

        if (orders != null && !orders.isEmpty()) {
            for (final Document doc : orders) {
                if (doc.isCash()) {
                    docs.put(paymentToJson(receipt, new Payment(null, Math.abs(doc.getSum()), doc.getZposRrn(), doc.getZposCati(), doc.getPspRrn(), doc.getMeta(), 1), offline));
                } else {
                    final NamedEntity bankSafe = doc.getStore();
                    if (bankSafe != null) {
                        Account bankAccount = LibCache.getAccount(bankSafe.getId());
                        if (bankAccount == null) {
                            bankAccount = new Account(bankSafe.getId(), "");
                        }
                        docs.put(paymentToJson(receipt, new Payment(bankAccount, Math.abs(doc.getSum()), doc.getZposRrn(), doc.getZposCati(), doc.getPspRrn(), doc.getMeta(), 2), offline));
                    }
                }
            }
        } else if (payment != null && !payment.isEmpty()) {
            for (final Payment pay : payment) {
                Log.v("OFD24", "doc paymet sum >> " + pay.getSum());
                if (pay.getTypePayment() != 3)
                    docs.put(paymentToJson(receipt, pay, offline));
            }
        } else {
            double paid = Math.max(Math.min(receipt.getSum(), receipt.getCash()), 0.0);
            double debt = Money.round(receipt.getSum() - paid, 2);
            if (debt > 0.) {
                if (paid > 0.)
                    docs.put(Document.docToJson(receipt, offline, paid));

                long dateVal = DateUtils.endOfDayOffset(recc.getDate() * 1000L, 30) / 1000L;

                docs.put(Document.debtToJson(receipt, offline, debt, dateVal));
            } else if (paid >= 0.) {
                docs.put(Document.docToJson(receipt, offline, paid));
            }
        }

        return docs;
    }

    /**
     * Builds the unpaid remainder entry. It is always cash, takes its store from
     * receipt.getPosRegisterAccount(), is dated endDay instead of the receipt date, and has the debt amount
     * as its sum. Returns null if any put fails.
     */
    public static JSONObject debtToJson(@NotNull Receipt receipt, boolean offline, double payment, long endDay) {
        JSONObject json = new JSONObject();

        try {
            switch (receipt.getDocType().getType()) {
                case SALE:
                case RETURN_PURCHASE:
                    JSONObject contragent = new JSONObject();
                    contragent.put("_id",   receipt.getTarget().getId());
                    contragent.put("name",  receipt.getTarget().getName());
                    contragent.put("type",  receipt.getTarget().getPartyType().getKey());

                    json.put("contragent",  contragent);
                    json.put("store",       receipt.getSourceEntity().getId());
                    json.put("type",        "debit");
                    json.put("source",      receipt.getDocType().getType() == OperationType2.SALE ? 100 : 101);
                    break;

                case PURCHASE:
                case RETURN_SALE:
                    JSONObject contragent2 = new JSONObject();
                    contragent2.put("_id",   receipt.getSourceEntity().getId());
                    contragent2.put("name",  receipt.getSourceEntity().getName());
                    contragent2.put("type",  receipt.getSourceEntity().getPartyType().getKey());

                    json.put("contragent",  contragent2);
                    json.put("store",       receipt.getTarget().getId());
                    json.put("type",        "credit");
                    json.put("source",      receipt.getDocType().getType() == OperationType2.PURCHASE ? 200 : 201);
                    break;
            }

            // Cash and store are fixed here. Neither the pay type nor the meta is consulted for a
            // debt entry, and no card keys are written.
            json.put("cash", true);

            json.put("store",   receipt.getPosRegisterAccount());

            if (receipt.hasZposRrn())   json.put("zpos_rrn",  receipt.getZposRrn());
            if (receipt.hasZposCati())  json.put("zpos_cati", receipt.getZposCati());
            if (receipt.hasPspRrn())    json.put("psp_rrn",   receipt.getPosCachePsp());

            if (!TextUtils.isEmpty(receipt.getId()) && !receipt.getId().contains("prefix_temp_id")) {
                json.put("doc_id", receipt.getId());
            }

            json.put("uuid",        UUID.randomUUID().toString());
            json.put("double",      "date 717");
            // The date is endDay, which the builders derive from the receipt date, not the receipt
            // date itself.
            json.put("date",        endDay);
            json.put("status",      offline);

            if (!receipt.getNumber().isEmpty())
                json.put("number", receipt.getNumber());
            json.put("base", receipt.getDocType().getLabel() + " " + receipt.getNumber());
            // The comment is a fixed text prefix followed by the doc type label and the receipt
            // number.
            json.put("comment", "\u0414\u043e\u043b\u0433 \u043f\u043e \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0443: " + receipt.getDocType().getLabel() + " " + receipt.getNumber());
            json.put("sum", payment);
            json.put("_register",   receipt.getRegisterNumber());
            json.put("_shift",      receipt.getShift());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    public String getBase() {
        return base;
    }

    public String getComment() {
        return comment;
    }

    public Counterparty getContragent() {
        return contragent;
    }

    public long getDate() {
        return date;
    }

    public PaymentMethod getDocType() {
        return docType;
    }

    public String getMeta() {
        return meta;
    }

    public String getPspRrn() {
        return pspRrn;
    }

    public String getRegister() {
        return register;
    }

    public String getShift() {
        return shift;
    }

    public StatusCode getSource() {
        return source;
    }

    public boolean getStatus() {
        return status;
    }

    /**
     * Returns the held Counterparty, not a copy, so changes to it change this document.
     */
    public Counterparty getStore() {
        return store;
    }

    public Double getSum() {
        return sum;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUuid() {
        return uuid;
    }

    public String getZposCati() {
        return zposCati;
    }

    public String getZposRrn() {
        return zposRrn;
    }

    public boolean isCash() {
        return cash;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void setCash(boolean cash) {
        this.cash = cash;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Stores a new Counterparty built from the argument, so the caller keeps no shared reference.
     * setStore, setSource and setDocType do the same for their fields.
     */
    public void setContragent(Counterparty contragent) {
        this.contragent = new Counterparty(contragent);
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPspRrn(String pspRrn) {
        this.pspRrn = pspRrn;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public void setSource(StatusCode source) {
        this.source = new StatusCode(source);
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setStore(Counterparty store) {
        this.store = new Counterparty(store);
    }

    public void setSum(Double sum) {
        this.sum = sum;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setZposCati(String zposCati) {
        this.zposCati = zposCati;
    }

    public void setZposRrn(String zposRrn) {
        this.zposRrn = zposRrn;
    }

    public void setDocType(PaymentMethod docType) {
        this.docType = new PaymentMethod(docType);
    }

    /**
     * Writes this document's own fields, so contragent and store must be non-null. Returns null if
     * any put throws JSONException.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            JSONObject contragent = new JSONObject();
            contragent.put("_id", this.contragent.getId());
            contragent.put("name", this.contragent.getName());
            contragent.put("type", this.contragent.getPartyType().getKey());

            json.put("contragent", contragent);
            json.put("store", this.store.getId());
            // Writes the key of the PaymentMethod, while fromJson builds a PaymentMethod from this
            // same type string.
            json.put("type", docType.getKey());
            json.put("source", getSource().getCode());
            json.put("cash", cash);

            // A null value removes the key under org.json put, so only non-null card references
            // appear in the output.
            json.put("zpos_rrn", zposRrn);
            json.put("zpos_cati", zposCati);
            json.put("psp_rrn", getPspRrn());

            // A parseable meta replaces the stored cash flag with false and adds the card fields.
            // Meta text that fails to parse leaves the stored flag in place.
            if (!TextUtils.isEmpty(getMeta())) {
                try {
                    JSONObject payMeta = new JSONObject(getMeta());
                    json.put("cash", false);
                    json.put("cardMask", payMeta.optString("pan", ""));
                    json.put("cardType", payMeta.optString("paymentSystem", ""));
                    json.put("cardIssuer", payMeta.optString("issuerName", ""));
                    json.put("meta", payMeta);
                } catch (JSONException e) {
                    // do nothing
                }
            }

            if (!TextUtils.isEmpty(docId) && !docId.contains("prefix_temp_id")) {
                json.put("doc_id", docId);
            }

            // A fresh random UUID is written each time. The uuid field of this document is not
            // serialized.
            json.put("uuid", UUID.randomUUID().toString());
            json.put("double", "simple 561");
            json.put("date", date);
            json.put("status", status);
            // The number key is left out when number is null or empty. base and comment are
            // written as stored, so null values drop their keys.
            if (!TextUtils.isEmpty(number))
                json.put("number", number);
            json.put("base", base);

            json.put("comment", comment);
            json.put("sum", sum);
            json.put("_register",   register);
            json.put("_shift",      shift);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return json;
    }
}
