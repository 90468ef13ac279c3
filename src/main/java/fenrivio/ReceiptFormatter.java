/*
 * Turns a Receipt into a list of fixed-width text lines for a receipt printer, with Uzbek labels
 * taken from the nested enums. buildReceipt reads company, tax-number, shift and fiscal-module
 * settings from the shared preferences. It sums the split payments by type, parses the receipt's
 * meta JSON for the time and fiscal sign, and appends header, item, totals and fiscal sections in
 * that order. Every section is laid out at font size 24 by the static helpers centerLines,
 * twoColumnLines, wrapLines and fillPattern. All of them derive characters per line from the font
 * size and from the printer width that ReceiptPrinter reports, so the same receipt wraps
 * differently on 58 and 80 mm paper.
 */
package fenrivio;

import app.model.Payment;
import app.model.Receipt;
import app.model.SaleItem;
import app.model.Tax2;

import android.content.SharedPreferences;
import android.util.Log;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.text.DateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import app.model2.OperationType2;
import printer2.Money;
import printer2.ReceiptPrinter;

public class ReceiptFormatter {

    // Inserts the pattern between prefix and suffix until the text fills whole lines of the font's width
    private static String fillPattern(int fontSize, String pattern, String prefix, String suffix) {
        // The builder starts with prefix and suffix side by side; every fill goes in at
        // prefix.length(), so the suffix always stays at the end.
        StringBuilder sb = new StringBuilder(prefix+suffix);
        int width;
        // Same font-size table as lineWidth; a size not listed gives a width of 0.
        switch (fontSize){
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
                break;
        }

        // On 80 mm paper the width is scaled by 80/58 and truncated, e.g. size 24 gives 30 * 1.379
        // = 41.
        if(ReceiptPrinter.getPrinterWidth() == 80){
            width = (int) (width * (80.00 / 58));
        }
        // Rounds the target up to the next whole multiple of the line width strictly above the
        // current length: with width 30, a 20-char prefix+suffix targets 30, but a 30-char one
        // targets 60, so text that already fills a line gets another full line.
        width = width * (sb.length()/width + 1);
        int toFill = width - sb.length();
        // Only whole repetitions are counted here; since every copy is identical, inserting each
        // one at the same index gives the same text as appending them in a row.
        int fillCount = toFill / pattern.length();

        for (int i = 0; i < fillCount; i++) {
            sb.insert(prefix.length(), pattern);
        }

        toFill = width - sb.length();

        // Leftover space shorter than one pattern gets the pattern's head, placed right after the
        // full copies and before the suffix; e.g. pattern "ab" with 5 free cells gives "abab" then
        // "a".
        if(toFill > 0 && toFill < pattern.length()){
            sb.insert(prefix.length() + pattern.length() * fillCount, pattern.substring(0, toFill));
        }

        return sb.toString();
    }

    /**
     * A zero or negative count skips the loop and returns an empty string.
     */
    public static String spaces(int number) {
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < number; i++) spaces.append(" ");
        return spaces.toString();
    }

    /**
     * Text longer than a line is cut into full-width pieces, then the remainder is centered with
     * the odd extra space on the right, e.g. width 30 and 7 chars give 11 spaces, the text, then
     * 12 spaces. fillPattern builds that line using the text itself as the pattern, which fits
     * exactly once between the padding. buildReceipt calls this only for non-empty strings.
     */
    private static ArrayList centerLines(String str, int fontSize) {
        ArrayList<String> lines = new ArrayList<>();
        int width = lineWidth(fontSize);
        while (width - str.length() < 0) {
            lines.add(str.substring(0, width));
            str = (str.substring(width));
        }
        int spaces = width - str.length();
        int localSpaces = spaces/2;
        lines.add(fillPattern(fontSize, str, spaces(localSpaces), spaces(spaces - localSpaces)));

        return lines;
    }

    // Left text and right-aligned text on one line, wrapped in chunks of 40% of the width when too long
    private static ArrayList twoColumnLines(String left, String right, int fontSize) {
        ArrayList<String> lines = new ArrayList<>();
        int width = lineWidth(fontSize);
        // Each side gets at most 40% of the line per wrapped row, e.g. 12 of 30 chars, so the
        // padding between two pieces is never negative. With "Kassir: " (8 chars) and a 25-char
        // name, the first row is 8 chars, 10 spaces and 12 name chars, and the last row is 17
        // spaces and the remaining 13 chars.
        int leftWidth = (int) (width * 0.4);
        // Both sides shrink on every pass, so the loop ends once their combined remainder fits on
        // one line.
        while(left.length() + right.length() > width){
            String l = left.substring(0, Math.min(left.length(), leftWidth));
            String r = right.substring(0, Math.min(right.length(), leftWidth));
            lines.add(l + spaces(width - (l.length() + r.length())) + r);
            left = left.substring(Math.min(left.length(), leftWidth));
            right = right.substring(Math.min(right.length(), leftWidth));
        }
        lines.add(left + spaces(width - (left.length() + right.length())) + right);
        return lines;
    }

    /**
     * Cuts at exactly the line width with no regard for word boundaries; a short or empty string
     * yields one line.
     */
    private static ArrayList wrapLines(String str, int fontSize){
        ArrayList<String> lines = new ArrayList<>();
        int width = lineWidth(fontSize);
        while (str.length() > width) {
            lines.add(str.substring(0, width));
            str = (str.substring(width));
        }
        lines.add(str);
        return lines;
    }

    /**
     * Only RETURN_SALE gets the return label; every other operation type prints with the sale
     * label.
     */
    private String docTypeLabel(Receipt receipt){
        ReceiptType type;
        switch (receipt.getDocType().getType()){
            case RETURN_SALE:
                type = ReceiptType.RETURN_SALE;
                break;
            case SALE:
            default:
                type = ReceiptType.SALE;
                break;
        }
        return type.getLabel();
    }

    // Characters per line for the font size, scaled up for 80 mm paper
    private static int lineWidth(int fontSize) {
        int width;
        switch (fontSize){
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
                break;
        }
        if(ReceiptPrinter.getPrinterWidth() == 80){
            width = (int) (width * (80.00 / 58));
        }
        return width;
    }

    enum ReceiptType {
        SALE("Xarid"),
        RETURN_SALE("Qaytarish"),
        CREDIT("Kredit");

        String label;

        ReceiptType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Labels carry their own trailing spaces or colons, so values are concatenated directly;
     * getLabel is private, yet ReceiptFormatter can still call it because nested members share the
     * enclosing class's access.
     */
    enum ReceiptLabel {
        CURRENCY(" s'om"),
        DATE("Sana: "),
        CASHIER("Kassir: "),
        SHIFT("Smena: "),
        TAX_RATE("Sh.J.QQS: "),
        TAX_TOTAL("Sh.J.jami QQS"),

        PAYMENT_TYPE("To`lov shakli:"),
        CASH("Naqd: "),
        CARD("Plastik: "),
        CREDIT("Kredit: "),

        DISCOUNT("Chegirma: "),
        RETURN("Qaytim: "),

        DOC_TYPE("Chek turi: "),
        KKM_NUMBER("Virtual kassa S/R: "),
        FISCAL_NUMBER("Fiscal ma'lumot: "),
        FISCAL_SIGN("Fiscal belgi: "),

        TAX_NUMBER("STIR:"),
        DOC_NUMBER("Chek raqami:"),

        TOTAL("Jami"),
        MXIK("MXIK"),
        BARCODE("ShT. Kod"),
        MARKING_CODE("MK");

        String label;

        ReceiptLabel(String label) {
            this.label = label;
        }

        private String getLabel() {
            return label;
        }
    }

    public ArrayList buildReceipt(Receipt receipt){
        ArrayList<String> lines = new ArrayList();
        SharedPreferences prefs = LibApp.getPreferences();

        LibApp.getResourcesFromApp();
        String currency = ReceiptLabel.CURRENCY.getLabel();

        // Payment type 1 adds to cash, type 2 to card, and every other type to credit.
        double cash = 0,
                card = 0,
                credit = 0;

        for (Payment reason : receipt.getSplitPaymentsOrDefault()){
            switch (reason.getTypePayment()){
                case 1:
                    cash += reason.getSum();
                    break;
                case 2:
                    card += reason.getSum();
                    break;
                default:
                    credit += reason.getSum();
                    break;
            }
        }

        // When no payment was of a credit type, credit becomes the unpaid remainder, e.g. sum 100
        // with 60 cash gives 40 credit; a fully paid receipt gives 0, and no credit row is
        // printed.
        if(credit <= 0){
            credit = receipt.getSum() - cash - card;
        }

        // A positive cash value on the receipt replaces the cash summed from the payments.
        if(receipt.getCash() > 0){
            cash = receipt.getCash();
        }

        // Stays null when meta is not valid JSON, which drops the date line and the whole fiscal
        // block below.
        JSONObject ordersJson = null;
        try{
            ordersJson = new JSONObject(receipt.getMeta());
        } catch (Exception e) {
            Log.e("Fenrivio Receipt", "getReceipt: ", e);
        }

        // Short date and short time style for the default locale.
        DateFormat simpleDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        String companyName = prefs.getString("pref_company_name", "");
        String storeAddress = prefs.getString("pref_current_store_address", "");

        // Header lines use font 24 like every other line, i.e. 30 characters, or 41 on 80 mm
        // paper.
        if(!companyName.isEmpty()) lines.addAll(centerLines(companyName, 24));
        if(!storeAddress.isEmpty()) lines.addAll(centerLines(storeAddress, 24));

        String taxNumber = prefs.getString("pref_company_tax_number", "");
        lines.addAll(twoColumnLines(ReceiptLabel.TAX_NUMBER.getLabel(), taxNumber, 24));
        // The time is passed as a Long, which DateFormat formats as epoch milliseconds; a missing
        // field formats time 0.
        if (ordersJson != null)
            lines.add(ReceiptLabel.DATE.getLabel() + simpleDateFormat.format(ordersJson.optLong("time", 0)));
        lines.addAll(twoColumnLines(ReceiptLabel.DOC_NUMBER.getLabel(),  "#" + receipt.getNumber(), 24));
        lines.addAll(twoColumnLines(ReceiptLabel.CASHIER.getLabel(), LibUtils.getName(), 24));
        lines.addAll(twoColumnLines(ReceiptLabel.SHIFT.getLabel(), prefs.getString("pref_shift_number", ""), 24));

        // Full-width dash rule between the header and the items.
        lines.add(fillPattern(24,"-", "", ""));

        for (int i = 0; i < receipt.getProductsCopy().size(); i++) {
            SaleItem item = receipt.getProductsCopy().get(i);

            lines.addAll(wrapLines(item.getProduct().getName(), 24));

            lines.addAll(twoColumnLines(Money.format(item.getPrice(),2) + "*" + Money.format(item.getQuantity(),3) + " " + item.getProduct().getUnit(), Money.format(item.getPayable(),2) + currency, 24));
            // The rate shown for each item is the sum of all receipt-level tax rates, so it is the
            // same for every item, and it prints with Double's default text, such as 12.0%.
            double taxSum = 0d;
            for (Tax2 tax:receipt.getTaxes()){
                taxSum += tax.getRate();
            }
            lines.addAll(twoColumnLines(ReceiptLabel.TAX_RATE.getLabel() + taxSum + "%", Money.formatTax(item.getCommission(), 2) + currency, 24));
            lines.addAll(twoColumnLines(ReceiptLabel.MXIK.getLabel(), item.getProduct().getIkpu().getMxik(), 24));
            lines.addAll(twoColumnLines(ReceiptLabel.BARCODE.getLabel(), item.getProduct().getBarcode(), 24));
            // The marking-code row appears only for items that have one.
            if (!item.getMarkingCode().isEmpty()){
                lines.addAll(twoColumnLines(ReceiptLabel.MARKING_CODE.getLabel(), item.getMarkingCode(), 24));
            }

            // A dotted separator goes between items, with none after the last.
            if(i != receipt.getProductsCopy().size() - 1) lines.add(fillPattern(24,".", "", ""));
        }

        lines.add(fillPattern(24,"-", "", ""));

        lines.addAll(twoColumnLines(ReceiptLabel.TOTAL.getLabel(), receipt.getSum() + currency, 24));
        lines.addAll(twoColumnLines(ReceiptLabel.TAX_TOTAL.getLabel(), Money.formatTax(receipt.getTaxTotal(),2) + currency, 24));
        lines.addAll(wrapLines(ReceiptLabel.PAYMENT_TYPE.getLabel(), 24));

        // Rows for zero or negative amounts are skipped.
        if(cash > 0) lines.addAll(twoColumnLines(ReceiptLabel.CASH.getLabel(), cash + currency, 24));

        if(card > 0) lines.addAll(twoColumnLines(ReceiptLabel.CARD.getLabel(), card + currency, 24));

        if (credit > 0) lines.addAll(twoColumnLines(ReceiptLabel.CREDIT.getLabel(), credit + currency, 24));

        if(receipt.getDiscountSum() > 0) lines.addAll(twoColumnLines(ReceiptLabel.DISCOUNT.getLabel(), receipt.getDiscountSum() + currency, 24));

        // The change row shows the receipt sum only for purchase-return documents.
        if(receipt.getDocType().getType() == OperationType2.RETURN_PURCHASE)
            lines.addAll(twoColumnLines(ReceiptLabel.RETURN.getLabel(), receipt.getSum() + currency, 24));

        lines.addAll(twoColumnLines(ReceiptLabel.DOC_TYPE.getLabel(), docTypeLabel(receipt), 24));

        // Module numbers come from preferences and the fiscal sign from meta; the whole block
        // needs the parsed meta.
        if (ordersJson != null){
            lines.addAll(twoColumnLines(ReceiptLabel.KKM_NUMBER.getLabel(), prefs.getString("kkm_module_number", ""), 24));
            lines.addAll(twoColumnLines(
                    ReceiptLabel.FISCAL_NUMBER.getLabel(),
                    prefs.getString("fenrivio_fiscal_module_number", ""),
                    24
            ));
            lines.addAll(twoColumnLines(ReceiptLabel.FISCAL_SIGN.getLabel(), ordersJson.optString("fiscalSign", ""), 24));
        }

        return lines;
    }
}
