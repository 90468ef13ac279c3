/*
 * Models one cash-register shift: identity strings, open and close times in milliseconds, sales
 * and return totals split into cash and card, document counts, and the cash drawer figures.
 * fromJson works out the totals itself by walking a "docs" array through DocTotal and an "orders"
 * array through Transaction. fromJsonSummary instead reads finished totals under the same keys
 * that toJson writes, so toJson output can be fed back through fromJsonSummary. Both parsers start
 * from the no-argument constructor and fill fields through setters, so any section missing from
 * the JSON keeps its zero or null default. formatPeriod and the store accessors read the resulting
 * state for display.
 */
package app.model;

import java.io.Serializable;

import app.model2.StatusCode;
import java.text.DateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashShift implements Serializable {

    private String shiftId;
    private String number;
    private String client;
    private String user;
    private String register;
    private String storeId;
    private Store store;
    /**
     * Milliseconds since the epoch, as formatPeriod passes it to Calendar.setTimeInMillis;
     * fromJson multiplies the incoming value by 1000 to reach this unit.
     */
    private long openTime;
    /**
     * Null while no close time is known. formatPeriod then prints only the start of the period,
     * and toJson leaves out the "closed" key because org.json drops keys put with a null value.
     */
    private Long closeTime;

    /**
     * Sales total minus return total, computed in fromJson from the same order sums that fill
     * sumSales and sumReturnSales; sales of 150 and returns of 30 give 120.
     */
    private double revenue;
    private double sumSales;
    private double sumSalesCash;
    private double sumSalesCard;
    private double sumReturnSales;
    private double sumReturnSalesCash;
    private double sumReturnSalesCard;
    private double sumDiscounts;
    private int countDocs;
    private int countSales;
    private int countReturnSales;

    /**
     * The opening and closing drawer amounts stay null when the source gave no value, unlike the
     * debit and credit sums, which default to 0.0.
     */
    private Double moneyStart;
    private double moneyDebit;
    private double moneyCredit;
    private Double moneyEnd;

    /**
     * Creates an empty shift stamped with the current time as its open time; both JSON parsers
     * start here, so any field they skip keeps these defaults.
     */
    public CashShift() {
        this("", "", "", "", "", "", null, System.currentTimeMillis());
    }

    /**
     * Copies every field one by one, but the Store reference is shared with the source shift
     * rather than duplicated. TaggedValue uses this constructor when it wraps a shift.
     */
    public CashShift(CashShift shift) {
        this(shift.shiftId, shift.number, shift.client, shift.user, shift.register, shift.storeId, shift.store, shift.openTime, shift.closeTime, shift.revenue, shift.sumSales, shift.sumSalesCash, shift.sumSalesCard, shift.sumReturnSales, shift.sumReturnSalesCash, shift.sumReturnSalesCard, shift.sumDiscounts, shift.countDocs, shift.countSales, shift.countReturnSales, shift.moneyStart, shift.moneyDebit, shift.moneyCredit, shift.moneyEnd);
    }

    /**
     * Starts a shift with no close time, all totals and counts at zero, and no opening or closing
     * drawer amount.
     */
    public CashShift(String shiftId, String number, String client, String user, String register, String storeId, Store store, long openTime) {
        this(shiftId, number, client, user, register, storeId, store, openTime, null, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, 0, 0, null, 0.0, 0.0, null);
    }

    public CashShift(String shiftId, String number, String client, String user, String register, String storeId, Store store, long openTime, Long closeTime, double revenue, double sumSales, double sumSalesCash, double sumSalesCard, double sumReturnSales, double sumReturnSalesCash, double sumReturnSalesCard, double sumDiscounts, int countDocs, int countSales, int countReturnSales, Double moneyStart, double moneyDebit, double moneyCredit, Double moneyEnd) {
        this.shiftId = shiftId;
        this.number = number;
        this.client = client;
        this.user = user;
        this.register = register;
        this.storeId = storeId;
        this.store = store;
        this.openTime = openTime;
        this.closeTime = closeTime;

        this.revenue = revenue;
        this.sumSales = sumSales;
        this.sumSalesCash = sumSalesCash;
        this.sumSalesCard = sumSalesCard;
        this.sumReturnSales = sumReturnSales;
        this.sumReturnSalesCash = sumReturnSalesCash;
        this.sumReturnSalesCard = sumReturnSalesCard;
        this.sumDiscounts = sumDiscounts;
        this.countDocs = countDocs;
        this.countSales = countSales;
        this.countReturnSales = countReturnSales;

        this.moneyStart = moneyStart;
        this.moneyDebit = moneyDebit;
        this.moneyCredit = moneyCredit;
        this.moneyEnd = moneyEnd;
    }

    /**
     * Builds a shift from a raw record, working out counts and sums instead of reading them, and
     * returns null for a null argument. Times are multiplied by 1000, so an "open" value of 60
     * becomes 60000.
     */
    public static CashShift fromJson(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            CashShift shift = new CashShift();
            shift.setShiftId(json.optString("_id", ""));
            shift.setNumber(json.optString("number", ""));
            shift.setUser(json.optString("_user", ""));
            shift.setClient(json.optString("_client", ""));
            shift.setRegister(json.optString("_register", ""));

            // The nested store object and the flat "_store" id are read separately, so either can
            // be present without the other; Store.fromJson receives null when "store" is missing.
            shift.setStore(Store.fromJson(json.optJSONObject("store")));
            shift.setStoreId(json.optString("_store", ""));
            shift.setOpenTime(json.optLong("open", 0) * 1000);
            // isNull is true both for a missing key and for an explicit JSON null, so either
            // leaves the shift open; any other value is scaled to milliseconds like the open time.
            shift.setCloseTime(json.isNull("closed")?null:(json.optLong("closed", 0) * 1000));

            // Without a "docs" array, the three count fields and the discount total keep their
            // zero defaults.
            JSONArray jsonDocs = json.optJSONArray("docs");
            if (jsonDocs != null) {
                int docsLength = jsonDocs.length();
                int sumItems = 0;
                int sumSales = 0;
                int sumReturnSales = 0;
                double sumDiscounts = 0.0;

                // Every parsed entry adds its count to countDocs whatever its type. Only SALE
                // entries feed countSales and the discount total, and only RETURN_SALE entries
                // feed countReturnSales. For example, SALE count 3 with discount 5.0, RETURN_SALE
                // count 1 and another type with count 2 give countDocs 6, countSales 3,
                // countReturnSales 1 and sumDiscounts 5.0. Entries that are not objects parse to
                // null and are skipped.
                for (int i = 0; i < docsLength; i += 1) {
                    DocTotal docTotal = DocTotal.fromJson(jsonDocs.optJSONObject(i));
                    if (docTotal != null) {
                        switch (docTotal.getView2().getType()) {
                            case SALE:
                                sumSales += docTotal.getItems();
                                // getContent returns the entry's discount sum, not its amount.
                                sumDiscounts += docTotal.getContent();
                                break;
                            case RETURN_SALE:
                                sumReturnSales += docTotal.getItems();
                                break;
                        }
                        sumItems += docTotal.getItems();
                    }
                }

                shift.setCountDocs(sumItems);
                shift.setCountSales(sumSales);
                shift.setCountReturnSales(sumReturnSales);
                shift.setSumDiscounts(sumDiscounts);
            }

            // Without an "orders" array, revenue, the sale and return sums, debit and credit stay
            // at 0.0.
            JSONArray jsonOrders = json.optJSONArray("orders");
            if (jsonOrders != null) {
                int ordersLength = jsonOrders.length();

                double sumSales = 0.0;
                double sumSalesCash = 0.0;
                double sumSalesCard = 0.0;
                double sumReturnSales = 0.0;
                double sumReturnSalesCash = 0.0;
                double sumReturnSalesCard = 0.0;
                double sumMoneyDebit = 0.0;
                double sumMoneyCredit = 0.0;

                // Each order is sorted twice. First its source code puts it into the sale or
                // return sums, where any payment that is not cash counts as card. Separately, a
                // cash order is added to debit or credit by its type string. For example, a cash
                // sale of 100, a card sale of 50 and a cash return of 30 give sumSales 150,
                // sumSalesCash 100, sumSalesCard 50, sumReturnSales 30, sumReturnSalesCash 30 and
                // revenue 120.
                for (int i = 0; i < ordersLength; i += 1) {
                    Transaction transaction = Transaction.fromJson(jsonOrders.optJSONObject(i));
                    if (transaction != null) {
                        StatusCode transactionSource = transaction.getSource();
                        // Orders without a source are left out of the sale and return sums but can
                        // still count toward debit and credit below.
                        if (transactionSource != null) {
                            switch (transactionSource.getCode()) {
                                case 100: // sale
                                    sumSales += transaction.getSum();
                                    if (transaction.isCash()) {
                                        sumSalesCash += transaction.getSum();
                                    } else {
                                        sumSalesCard += transaction.getSum();
                                    }
                                    break;
                                case 201: // sale return
                                    sumReturnSales += transaction.getSum();
                                    if (transaction.isCash()) {
                                        sumReturnSalesCash += transaction.getSum();
                                    } else {
                                        sumReturnSalesCard += transaction.getSum();
                                    }
                                    break;
                            }
                        }

                        // Card payments never reach debit or credit, and type strings other than
                        // "debit" and "credit" are ignored.
                        if (transaction.isCash()) {
                            switch (transaction.getType()) {
                                case "debit":
                                    sumMoneyDebit += transaction.getSum();
                                    break;
                                case "credit":
                                    sumMoneyCredit += transaction.getSum();
                                    break;
                            }
                        }
                    }
                }

                shift.setRevenue(sumSales - sumReturnSales);
                shift.setSumSales(sumSales);
                shift.setSumSalesCash(sumSalesCash);
                shift.setSumSalesCard(sumSalesCard);
                shift.setSumReturnSales(sumReturnSales);
                shift.setSumReturnSalesCash(sumReturnSalesCash);
                shift.setSumReturnSalesCard(sumReturnSalesCard);
                shift.setMoneyDebit(sumMoneyDebit);
                shift.setMoneyCredit(sumMoneyCredit);
            }

            // The drawer amounts come from a nested "data" object. An absent object, an absent key
            // or a JSON null keeps the amount null rather than 0, so a missing count can be told
            // apart from a zero one.
            JSONObject cashInfo = json.optJSONObject("data");
            if (cashInfo != null) {
                shift.setMoneyStart(cashInfo.isNull("open_money") ? null : cashInfo.optDouble("open_money", 0));
                shift.setMoneyEnd(cashInfo.isNull("close_money") ? null : cashInfo.optDouble("close_money", 0));
            }

            return shift;
        }
    }

    /**
     * Reads a flat record whose keys match toJson and takes every total as stored instead of
     * recomputing it; returns null for a null argument. Times are read as milliseconds without
     * scaling. The nested store object is not read, so the store stays null and getStoreLabel
     * returns an empty string.
     */
    public static CashShift fromJsonSummary(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            CashShift shift = new CashShift();
            shift.setShiftId(json.optString("_id", ""));
            shift.setNumber(json.optString("number", ""));
            shift.setUser(json.optString("_user", ""));
            shift.setClient(json.optString("_client", ""));
            shift.setRegister(json.optString("_register", ""));

            shift.setStoreId(json.optString("_store", ""));
            shift.setOpenTime(json.optLong("open", 0));
            // has() tests only for the key, so a key that is present but holds JSON null gives 0
            // rather than null; toJson never produces that, because it leaves null values out.
            shift.setCloseTime(json.has("closed") ? json.optLong("closed", 0) : null);

            shift.setRevenue(json.optDouble("revenue", 0.0));
            shift.setSumSales(json.optDouble("sum_sales", 0.0));
            shift.setSumSalesCash(json.optDouble("sum_sales_cash", 0.0));
            shift.setSumSalesCard(json.optDouble("sum_sales_card", 0.0));
            shift.setSumReturnSales(json.optDouble("sum_return_sales", 0.0));
            shift.setSumReturnSalesCash(json.optDouble("sum_return_sales_cash", 0.0));
            shift.setSumReturnSalesCard(json.optDouble("sum_return_sales_card", 0.0));
            shift.setSumDiscounts(json.optDouble("sum_discounts", 0.0));

            shift.setCountDocs(json.optInt("count_docs", 0));
            shift.setCountSales(json.optInt("count_sales", 0));
            shift.setCountReturnSales(json.optInt("count_return_sales", 0));

            // Same key-presence rule as for closed: an absent key keeps the drawer amount null.
            shift.setMoneyStart(json.has("money_start") ? json.optDouble("money_start", 0.0) : null);
            shift.setMoneyDebit(json.optDouble("money_debit", 0.0));
            shift.setMoneyCredit(json.optDouble("money_credit", 0.0));
            shift.setMoneyEnd(json.has("money_end") ? json.optDouble("money_end", 0.0) : null);

            return shift;
        }
    }

    public double getSumSalesCard() {
        return sumSalesCard;
    }

    public double getSumSalesCash() {
        return sumSalesCash;
    }

    public String getUser() {
        return user;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setCountDocs(int countDocs) {
        this.countDocs = countDocs;
    }

    public void setCountReturnSales(int countReturnSales) {
        this.countReturnSales = countReturnSales;
    }

    public void setCountSales(int countSales) {
        this.countSales = countSales;
    }

    public void setCloseTime(Long closeTime) {
        this.closeTime = closeTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public void setMoneyCredit(double moneyCredit) {
        this.moneyCredit = moneyCredit;
    }

    public void setMoneyDebit(double moneyDebit) {
        this.moneyDebit = moneyDebit;
    }

    public void setMoneyEnd(Double moneyEnd) {
        this.moneyEnd = moneyEnd;
    }

    public void setMoneyStart(Double moneyStart) {
        this.moneyStart = moneyStart;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setSumDiscounts(double sumDiscounts) {
        this.sumDiscounts = sumDiscounts;
    }

    public void setSumReturnSales(double sumReturnSales) {
        this.sumReturnSales = sumReturnSales;
    }

    public void setSumReturnSalesCard(double sumReturnSalesCard) {
        this.sumReturnSalesCard = sumReturnSalesCard;
    }

    public void setSumReturnSalesCash(double sumReturnSalesCash) {
        this.sumReturnSalesCash = sumReturnSalesCash;
    }

    public void setSumSales(double sumSales) {
        this.sumSales = sumSales;
    }

    public void setSumSalesCard(double sumSalesCard) {
        this.sumSalesCard = sumSalesCard;
    }

    public void setSumSalesCash(double sumSalesCash) {
        this.sumSalesCash = sumSalesCash;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getClient() {
        return client;
    }

    public int getCountDocs() {
        return countDocs;
    }

    public int getCountReturnSales() {
        return countReturnSales;
    }

    public int getCountSales() {
        return countSales;
    }

    /**
     * Formats the open time, a " - " separator and, if the shift is closed, the close time, all
     * with the caller's DateFormat; an open shift gives the start followed by a trailing " - ".
     * Both times go through the same Calendar, which is reset before each format.
     */
    public String formatPeriod(DateFormat dateFormat) {

        Calendar calendar = Calendar.getInstance();

        StringBuilder builder = new StringBuilder();

        calendar.setTimeInMillis(this.openTime);
        builder.append(dateFormat.format(calendar.getTime()));

        builder.append(" - ");

        if (this.closeTime != null) {
            calendar.setTimeInMillis(this.closeTime);
            builder.append(dateFormat.format(calendar.getTime()));
        }

        return builder.toString();
    }

    public Long getCloseTime() {
        return closeTime;
    }

    public long getOpenTime() {
        return openTime;
    }

    public String getShiftId() {
        return shiftId;
    }

    /**
     * Writes the flat summary form that fromJsonSummary reads; only the store id is written, not
     * the Store object. A null close time or drawer amount makes org.json remove that key, and
     * fromJsonSummary reads it back as null. If a put throws JSONException, the stack trace is
     * printed and the keys added before it are still returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("_id", this.shiftId);
            json.put("number", this.number);
            json.put("_user", this.user);
            json.put("_client", this.client);
            json.put("_register", this.register);

            json.put("_store", this.storeId);
            json.put("open", this.openTime);
            json.put("closed", this.closeTime);

            json.put("revenue", this.revenue);
            json.put("sum_sales", this.sumSales);
            json.put("sum_sales_cash", sumSalesCash);
            json.put("sum_sales_card", this.sumSalesCard);
            json.put("sum_return_sales", this.sumReturnSales);
            json.put("sum_return_sales_cash", this.sumReturnSalesCash);
            json.put("sum_return_sales_card", this.sumReturnSalesCard);
            json.put("sum_discounts", this.sumDiscounts);

            json.put("count_docs", this.countDocs);
            json.put("count_sales", this.countSales);
            json.put("count_return_sales", this.countReturnSales);

            json.put("money_start", this.moneyStart);
            json.put("money_debit", this.moneyDebit);
            json.put("money_credit", this.moneyCredit);
            json.put("money_end", this.moneyEnd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public double getMoneyCredit() {
        return moneyCredit;
    }

    public double getMoneyDebit() {
        return moneyDebit;
    }

    public Double getMoneyEnd() {
        return moneyEnd;
    }

    public Double getMoneyStart() {
        return moneyStart;
    }

    public String getNumber() {
        return number;
    }

    public String getRegister() {
        return register;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getStoreId() {
        return storeId;
    }

    /**
     * Returns the whole store serialized as JSON text, or an empty string when no store is
     * attached, as after fromJsonSummary.
     */
    public String getStoreTitle() {
        return this.store != null ? this.store.toJson().toString() : "";
    }

    /**
     * Store name for display, or an empty string when there is no store.
     */
    public String getStoreLabel() {
        return this.store != null ? this.store.getName() : "";
    }

    public double getSumDiscounts() {
        return sumDiscounts;
    }

    public double getSumReturnSales() {
        return sumReturnSales;
    }

    public double getSumReturnSalesCard() {
        return sumReturnSalesCard;
    }

    public double getSumReturnSalesCash() {
        return sumReturnSalesCash;
    }

    public double getSumSales() {
        return sumSales;
    }
}
