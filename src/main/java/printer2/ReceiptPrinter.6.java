package printer2;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import app.codec.Base64Codec;
import app.fiscal.FiscalService;
import app.model.CashShift;
import app.model.ContentBlock;
import app.model.ImageBlock;
import app.model.Printer;
import app.model.Receipt;
import app.model.Receipt2;
import app.model.TextBlock;
import app.model2.RequestPolicy;
import app.printer.SunmiDisplay;
import app.qr.QrEncodeException;
import app.render.ReceiptDocument;
import app.render.ReceiptRenderer;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.R;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiptPrinter {

    public static void printTextLines(ArrayList<String> lines, String formattedSum) {

        SunmiDisplay sunmiDisplay = SunmiDisplay.getInstance();

        // The display is refreshed before any output. This method has no early return, so the
        // closing display-mode and clear calls always follow unless an exception is thrown.
        sunmiDisplay.sendLcdRefresh();

        getPrinterWidth();

        Receipt2 receipt = LibCache.getRegister(LibUtils.getCurrentRegisterId());
        if (receipt != null && receipt.isDesignEnabled()) {

            // Alignment and size carry over to the next text block unless it sets its own
            int align = 0;
            int fontSize = 24;

            ArrayList<ContentBlock> receiptObjects = receipt.getBefore();
            for (ContentBlock receiptObject : receiptObjects) {

                if (receiptObject instanceof ImageBlock) {
                    ImageBlock imageObject = (ImageBlock) receiptObject;
                    // Images missing from the cache are skipped without a placeholder. Text blocks
                    // still print in order.
                    Bitmap cachedImage = ApiClient.getCachedImage(imageObject.getUrl());
                    if (cachedImage != null) {
                        sunmiDisplay.showBitmapTimed(cachedImage, 1, 1);
                    }
                } else if (receiptObject instanceof TextBlock) {
                    TextBlock textObject = (TextBlock) receiptObject;

                    // getAlign() must not be null, because a switch on a null String throws
                    // NullPointerException. An unknown value keeps the previous alignment. The
                    // codes sent on are 0 for left, 1 for center and 2 for right.
                    switch (textObject.getAlign()) {
                        case "center": {
                            align = 1;
                            break;
                        }
                        case "left": {
                            align = 0;
                            break;
                        }
                        case "right": {
                            align = 2;
                            break;
                        }
                        default:
                            break;
                    }

                    // Sizes other than 1 and 2 keep the previous font size, which is 24 at the
                    // start of the section.
                    int size = textObject.getSize();
                    if (size == 1) {
                        fontSize = 24;
                    } else if (size == 2) {
                        fontSize = 36;
                    }

                    sunmiDisplay.printTextAligned(textObject.getText(), fontSize, 1, align);
                }
            }

            sunmiDisplay.sendLcdStyle(1);
        }

        // Spacer lines at size 14 separate the header, the body, the sum and the trailer.
        sunmiDisplay.printTextSimple(" ", 14);

        for (String line : lines) {
            // Null or empty lines are sent as a single space, so every entry in lines still
            // produces one print call with text.
            if (TextUtils.isEmpty(line)) {
                line = " ";
            }

            sunmiDisplay.printTextSimple(line, 24);
        }

        sunmiDisplay.printTextSimple(" ", 14);

        sunmiDisplay.showTextTimed(formattedSum, 0, 4, 3);

        sunmiDisplay.printTextSimple(" ", 14);

        // The register is looked up again, so the trailer follows whatever LibCache holds at this
        // point, not the value read before the body.
        receipt = LibCache.getRegister(LibUtils.getCurrentRegisterId());
        if (receipt != null && receipt.isDesignEnabled()) {

            // Both values restart at left and 24 for the trailer, so no alignment or size carries
            // over from the header blocks.
            int align = 0;
            int fontSize = 24;

            ArrayList<ContentBlock> receiptObjects = receipt.getAfter();
            for (ContentBlock receiptObject : receiptObjects) {

                if (receiptObject instanceof ImageBlock) {
                    ImageBlock imageObject = (ImageBlock) receiptObject;
                    Bitmap cachedImage = ApiClient.getCachedImage(imageObject.getUrl());
                    if (cachedImage != null) {
                        sunmiDisplay.showBitmapTimed(cachedImage, 1, 1);
                    }
                } else if (receiptObject instanceof TextBlock) {
                    TextBlock textObject = (TextBlock) receiptObject;

                    switch (textObject.getAlign()) {
                        case "center": {
                            align = 1;
                            break;
                        }
                        case "left": {
                            align = 0;
                            break;
                        }
                        case "right": {
                            align = 2;
                            break;
                        }
                        default:
                            break;
                    }

                    int size = textObject.getSize();
                    if (size == 1) {
                        fontSize = 24;
                    } else if (size == 2) {
                        fontSize = 36;
                    }

                    sunmiDisplay.printTextAligned(textObject.getText(), fontSize, 1, align);
                }

            }

        }

        sunmiDisplay.sendLcdDisplayMode();
        sunmiDisplay.sendLcdClear();
    }

    public static void printShiftReport(JSONObject jsonObject, boolean closeShift) {

        SunmiDisplay sunmiDisplay = SunmiDisplay.getInstance();

        sunmiDisplay.sendLcdRefresh();

        String cashboxSn = jsonObject.optString("CashboxSN", "");
        String cashboxIn = jsonObject.optString("CashboxIN", "");
        String cashboxRn = jsonObject.optString("CashboxRN", "");

        // A missing ShiftNumber prints as -1 in the shift number line.
        int shiftNumber = jsonObject.optInt("ShiftNumber", -1);

        String startOn = jsonObject.optString("StartOn", "");
        String closeOn = jsonObject.optString("CloseOn", "");
        String reportOn = jsonObject.optString("ReportOn", "");

        JSONObject startNonNullable = jsonObject.optJSONObject("StartNonNullable");
        JSONObject endNonNullable = jsonObject.optJSONObject("EndNonNullable");

        JSONObject sell = jsonObject.optJSONObject("Sell");
        jsonObject.optJSONObject("Buy");
        JSONObject returnSell = jsonObject.optJSONObject("ReturnSell");
        jsonObject.optJSONObject("ReturnBuy");

        String controlSum = jsonObject.optString("ControlSum", "");

        int documentCount = jsonObject.optInt("DocumentCount", 0);

        double sumInCashbox = jsonObject.optDouble("SumInCashbox", 0.0d);

        double putMoneySum = jsonObject.optDouble("PutMoneySum", 0.0d);
        double takeMoneySum = jsonObject.optDouble("TakeMoneySum", 0.0d);

        Resources res = LibApp.getResourcesFromApp();

        String formattedString;

        if (closeShift) {
            formattedString = res.getString(R.string.receipt_z_report);
            sunmiDisplay.printTextDouble(formattedString, 24);
        } else {
            formattedString = res.getString(R.string.receipt_x_report);
            sunmiDisplay.printTextDouble(formattedString, 24);
        }

        formattedString = res.getString(R.string.format_shift_number, String.valueOf(shiftNumber));
        sunmiDisplay.printTextDouble(formattedString, 24);

        if (closeShift) {
            // The range prints when either end is present. A missing end leaves that side of the
            // dash blank.
            if (!TextUtils.isEmpty(startOn) || !TextUtils.isEmpty(closeOn)) {
                sunmiDisplay.printTextDouble(startOn + " - " + closeOn, 18);
            }
        } else {
            // An X report shows only the report time, and only when it is present.
            if (!TextUtils.isEmpty(reportOn)) {
                sunmiDisplay.printTextDouble(reportOn, 18);
            }
        }

        // Opening totals print only when StartNonNullable is present. A missing figure inside it
        // prints as zero.
        if (startNonNullable != null) {
            double sell_total = startNonNullable.optDouble("Sell", 0.0d);
            double buy_total = startNonNullable.optDouble("Buy", 0.0d);
            double return_sell_total = startNonNullable.optDouble("ReturnSell", 0.0d);
            double return_buy_total = startNonNullable.optDouble("ReturnBuy", 0.0d);

            String reportName = res.getString(R.string.receipt_beginning_all);

            formattedString = res.getString(R.string.receipt_sale);
            double value = sell_total;

            // Locale.US keeps the uppercased headings the same whatever the device locale. Under a
            // Turkish default locale, for example, "i" would become a dotted capital I.
            sunmiDisplay.printTextSimple(reportName.toUpperCase(Locale.US), 18);

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value)), 24);

            formattedString = res.getString(R.string.receipt_buy);
            value = buy_total;

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value)), 24);

            formattedString = res.getString(R.string.receipt_return_sale);
            value = return_sell_total;

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value)), 24);

            formattedString = res.getString(R.string.receipt_return_buy);
            value = return_buy_total;

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value)), 24);

        }

        // Each section prints only when its JSON object is present.
        if (sell != null) {
            int receipts_count = sell.optInt("Count", 0);

            String reportName = res.getString(R.string.format_report_receipt_sale);

            sunmiDisplay.printTextSimple(reportName.toUpperCase(Locale.US), 24);

            formattedString = res.getString(R.string.receipt_total_doc_quantity);
            String value = String.valueOf(receipts_count);

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, value), 24);

            // With a count of zero, only the count line is printed. The amount, discount, change
            // and VAT lines are all skipped.
            if (receipts_count != 0) {

                double discount = sell.optDouble("Discount", 0.0d);
                double markup = sell.optDouble("Markup", 0.0d);
                double taken = sell.optDouble("Taken", 0.0d);
                double change = sell.optDouble("Change", 0.0d);
                double vat = sell.optDouble("VAT", 0.0d);

                JSONArray paymentsByTypesApiModel = sell.optJSONArray("PaymentsByTypesApiModel");

                double total_sum = 0.0d;
                double cash_sum = 0.0d;
                double card_sum = 0.0d;

                if (paymentsByTypesApiModel != null) {
                    for (int i = 0, n = paymentsByTypesApiModel.length(); i < n; i++) {
                        JSONObject paymentsByTypesModel = paymentsByTypesApiModel.optJSONObject(i);

                        if (paymentsByTypesModel != null) {
                            double sum = paymentsByTypesModel.optDouble("Sum", 0.0d);
                            int type = paymentsByTypesModel.optInt("Type", -1);

                            // Only Type 0 and Type 1 are counted. Type 0 goes into cash and Type 1
                            // into card, and both go into the total. Any other Type, including a
                            // missing one read as -1, adds nothing anywhere. Example: sums of 100
                            // (Type 0), 50 (Type 1) and 20 (Type 2) print a total of 150, cash 100
                            // and card 50.
                            switch (type) {
                                case 0: {
                                    total_sum += sum;
                                    cash_sum += sum;
                                    break;
                                }
                                case 1: {
                                    total_sum += sum;
                                    card_sum += sum;
                                    break;
                                }
                            }

                        }

                    }

                }

                formattedString = res.getString(R.string.receipt_total_doc_amount);
                double value2 = total_sum;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value2)), 24);

                // Cash, card and markup lines appear only when nonzero. Discount, taken, change
                // and VAT always print, zeros included.
                if (cash_sum != 0.0d) {
                    formattedString = res.getString(R.string.receipt_cash);
                    double value3 = cash_sum;

                    sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value3)), 24);
                }

                if (card_sum != 0.0d) {
                    formattedString = res.getString(R.string.receipt_card);
                    double value4 = card_sum;

                    sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value4)), 24);
                }

                formattedString = res.getString(R.string.receipt_total_doc_discount);
                double value5 = discount;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value5)), 24);

                if (markup != 0.0d) {
                    formattedString = res.getString(R.string.receipt_total_doc_markup);
                    double value6 = markup;

                    sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value6)), 24);
                }

                formattedString = res.getString(R.string.receipt_change_add);
                double value7 = taken;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value7)), 24);

                formattedString = res.getString(R.string.receipt_change);
                double value8 = change;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value8)), 24);

                formattedString = res.getString(R.string.receipt_vat_receipt);
                double value9 = vat;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value9)), 24);
            }
        }

        if (returnSell != null) {
            int receipts_count = returnSell.optInt("Count", 0);

            String reportName = res.getString(R.string.format_report_receipt_return_sale);

            sunmiDisplay.printTextSimple(reportName.toUpperCase(Locale.US), 24);

            formattedString = res.getString(R.string.receipt_total_doc_quantity);
            String value10 = String.valueOf(receipts_count);

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, value10), 24);

            // As for sales, a count of zero prints only the count line.
            if (receipts_count != 0) {

                double discount = returnSell.optDouble("Discount", 0.0d);
                double markup = returnSell.optDouble("Markup", 0.0d);
                double taken = returnSell.optDouble("Taken", 0.0d);
                double change = returnSell.optDouble("Change", 0.0d);
                double vat = returnSell.optDouble("VAT", 0.0d);

                JSONArray paymentsByTypesApiModel = returnSell.optJSONArray("PaymentsByTypesApiModel");

                double total_sum = 0.0d;
                double cash_sum = 0.0d;
                double card_sum = 0.0d;

                if (paymentsByTypesApiModel != null) {
                    for (int i = 0, n = paymentsByTypesApiModel.length(); i < n; i++) {
                        JSONObject paymentsByTypesModel = paymentsByTypesApiModel.optJSONObject(i);

                        if (paymentsByTypesModel != null) {
                            double sum = paymentsByTypesModel.optDouble("Sum", 0.0d);
                            int type = paymentsByTypesModel.optInt("Type", -1);

                            // The same rule as for sales applies: only Type 0 and Type 1 entries
                            // reach the totals.
                            switch (type) {
                                case 0: {
                                    total_sum += sum;
                                    cash_sum += sum;
                                    break;
                                }
                                case 1: {
                                    total_sum += sum;
                                    card_sum += sum;
                                    break;
                                }
                            }

                        }

                    }

                }

                formattedString = res.getString(R.string.receipt_total_doc_amount);
                double value11 = total_sum;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value11)), 24);

                if (cash_sum != 0.0d) {
                    formattedString = res.getString(R.string.receipt_cash);
                    double value12 = cash_sum;

                    sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value12)), 24);
                }

                if (card_sum != 0.0d) {
                    formattedString = res.getString(R.string.receipt_card);
                    double value13 = card_sum;

                    sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value13)), 24);
                }

                formattedString = res.getString(R.string.receipt_total_doc_discount);
                double value14 = discount;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value14)), 24);

                if (markup != 0.0d) {
                    formattedString = res.getString(R.string.receipt_total_doc_markup);
                    double value15 = markup;

                    sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value15)), 24);
                }

                formattedString = res.getString(R.string.receipt_change_add);
                double value16 = taken;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value16)), 24);

                formattedString = res.getString(R.string.receipt_change);
                double value17 = change;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value17)), 24);

                formattedString = res.getString(R.string.receipt_vat_receipt);
                double value18 = vat;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value18)), 24);
            }

        }

        formattedString = res.getString(R.string.format_report_cashbox_current);

        sunmiDisplay.printTextSimple(formattedString.toUpperCase(Locale.US), 24);

        // The current cash amount prints on its own line under the heading, not in the padded
        // label layout.
        String value19 = Formatter.formatMoney(sumInCashbox);

        sunmiDisplay.printTextSimple(value19, 24);

        formattedString = res.getString(R.string.format_report_cash_add);
        double value20 = putMoneySum;

        sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value20)), 24);

        formattedString = res.getString(R.string.format_report_cash_take);
        double value21 = takeMoneySum;

        sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value21)), 24);

        // Closing totals print only when EndNonNullable is present. A missing figure inside it
        // prints as zero.
        if (endNonNullable != null) {
            double sell_total = endNonNullable.optDouble("Sell", 0.0d);
            double buy_total = endNonNullable.optDouble("Buy", 0.0d);
            double return_sell_total = endNonNullable.optDouble("ReturnSell", 0.0d);
            double return_buy_total = endNonNullable.optDouble("ReturnBuy", 0.0d);

            String reportName = res.getString(R.string.receipt_ending_all);

            formattedString = res.getString(R.string.receipt_sale);
            double value22 = sell_total;

            sunmiDisplay.printTextSimple(reportName.toUpperCase(Locale.US), 24);

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value22)), 24);

            formattedString = res.getString(R.string.receipt_buy);
            double value23 = buy_total;

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value23)), 24);

            formattedString = res.getString(R.string.receipt_return_sale);
            double value24 = return_sell_total;

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value24)), 24);

            formattedString = res.getString(R.string.receipt_return_buy);
            double value25 = return_buy_total;

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Formatter.formatMoney(value25)), 24);

        }

        formattedString = res.getString(R.string.receipt_control_sum);
        String value26 = controlSum;

        sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, value26), 24);

        formattedString = res.getString(R.string.format_report_doc_count);
        String value27 = String.valueOf(documentCount);

        sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, value27), 24);

        String padded = padBlock(14, "-", "", "");

        sunmiDisplay.printTextDouble(padded, 14);

        formattedString = res.getString(R.string.receipt_fa_in);

        sunmiDisplay.printTextDouble(formattedString + ": " + cashboxIn, 24);

        formattedString = res.getString(R.string.receipt_fa_rn);

        sunmiDisplay.printTextDouble(formattedString + ": " + cashboxRn, 24);

        formattedString = res.getString(R.string.receipt_fa_sn);

        sunmiDisplay.printTextDouble(formattedString + ": " + cashboxSn, 24);

        padded = padBlock(14, "-", "", "");

        sunmiDisplay.printTextDouble(padded, 14);

        formattedString = res.getString(R.string.receipt_footer);

        sunmiDisplay.printTextAligned(formattedString, 24, 3, 1);

        sunmiDisplay.sendLcdDisplayMode();
        sunmiDisplay.sendLcdClear();
    }

    public static void loadAndPrint(PrinterLoadListener listener) {
        new ScanTask(listener).execute();
    }

    public static void printMapped(Receipt receipt, String qrCodeContent, TreeMap<String, String> titles, Boolean silent) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            // silent is unboxed here, so it must not be null. A silent request is dropped when the
            // print policy is NEVER. A non-silent request prints regardless of the policy.
            if (silent && printer.getPrintStatus().getPolicy() == RequestPolicy.NEVER) {
                return;
            }
            dispatchMapPrint(printer, receipt, qrCodeContent, titles);
        }
    }

    private static void dispatchMapPrint(Printer printer, Receipt receipt, String qrCodeContent, TreeMap<String, String> titles) {
        // A LAN encoding failure is only logged. SUNMI output is skipped unless the display is
        // bound. PAX and BLUETOOTH share one path, and any other kind prints nothing.
        switch (printer.getPrinterType().getKind()) {
            case LAN:
                try {
                    printSaleReceipt(printer, receipt, qrCodeContent, titles);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case SUNMI:
                if (SunmiDisplay.getInstance().isBound()) {
                    printSunmiReceipt(receipt, qrCodeContent, titles);
                }
                break;
            case PAX:
                printOrderReceipt(receipt, qrCodeContent, titles);
                break;
            case BLUETOOTH:
                printOrderReceipt(receipt, qrCodeContent, titles);
                break;
            default:
                break;
        }
    }

    private static void dispatchListPrint(Printer printer, ArrayList<String> lines, String formattedSum) {
        // The routing is the same as for mapped receipts, but with the list-based printers.
        switch (printer.getPrinterType().getKind()) {
            case LAN:
                try {
                    printReceipt(printer, lines, formattedSum);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case SUNMI:
                if (SunmiDisplay.getInstance().isBound()) {
                    printTextLines(lines, formattedSum);
                }
                break;
            case PAX:
                printTextReceipt(lines, formattedSum);
                break;
            case BLUETOOTH:
                printTextReceipt(lines, formattedSum);
                break;
            default:
                break;
        }
    }

    public static void printCashOperation(CashShift cashShift, double amount) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            // The routing is the same as for mapped receipts. A failure on LAN is logged and
            // nothing is reported to the caller.
            switch (printer.getPrinterType().getKind()) {
                case LAN:
                    try {
                        printCashOperationLan(printer, cashShift, amount);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case SUNMI:
                    if (SunmiDisplay.getInstance().isBound()) {
                        printCashOperationSunmi(cashShift, amount);
                    }
                    break;
                case PAX:
                    printCashOperationGeneric(cashShift, amount);
                    break;
                case BLUETOOTH:
                    printCashOperationGeneric(cashShift, amount);
                    break;
                default:
                    break;
            }
        }
    }

    public static void printImage(String base64Image, Boolean silent) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            // The same silent and policy rule as in printMapped applies.
            if (silent && printer.getPrintStatus().getPolicy() == RequestPolicy.NEVER) {
                return;
            }
            // A null or empty image string returns before any decoding.
            if (TextUtils.isEmpty(base64Image)) {
                return;
            }
            // Decode and print failures are logged and swallowed, so the caller cannot tell
            // whether anything printed. BitmapFactory.decodeByteArray returns null for bytes it
            // cannot read as an image.
            try {
                byte[] base64ImageBytes = Base64Codec.decode(base64Image);
                Bitmap bitmap = BitmapFactory.decodeByteArray(base64ImageBytes, 0, base64ImageBytes.length);
                printBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void printList(ArrayList<String> lines, String formattedSum, Boolean silent) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            // The same silent and policy rule as in printMapped applies.
            if (silent && printer.getPrintStatus().getPolicy() == RequestPolicy.NEVER) {
                return;
            }
            dispatchListPrint(printer, lines, formattedSum);
        }
    }

    public static void printDocument(Receipt receipt, JSONObject jsonObject, String string1, String string2, String string3, String string4, String string5, String string6, String string7, Boolean silent) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            // The same silent and policy rule as in printMapped applies.
            if (silent && printer.getPrintStatus().getPolicy() == RequestPolicy.NEVER) {
                return;
            }
            dispatchDocument(printer, receipt, jsonObject, string1, string2, string3, string4, string5, string6, string7);
        }
    }

    private static void dispatchDocument(Printer printer, Receipt receipt, JSONObject jsonObject, String string1, String string2, String string3, String string4, String string5, String string6, String string7) {
        // Only LAN and SUNMI print documents. Any other printer kind returns without output.
        switch (printer.getPrinterType().getKind()) {
            case LAN:
                try {
                    printFiscalReceipt(printer, receipt, jsonObject, string1, string2, string3, string4, string5, string6, string7);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case SUNMI:
                if (SunmiDisplay.getInstance().isBound()) {
                    printSunmiFiscalReceipt(receipt, jsonObject, string1, string2, string3, string4, string5, string6, string7);
                }
                break;
            default:
                break;
        }
    }

    public static void printReport(JSONObject jsonObject, boolean zReport, String string1, String string2, String string3) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            // Only LAN and SUNMI print reports. Any other printer kind returns without output.
            switch (printer.getPrinterType().getKind()) {
                case LAN:
                    try {
                        printZReport(printer, jsonObject, zReport, string1, string2, string3);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case SUNMI:
                    if (SunmiDisplay.getInstance().isBound()) {
                        printSunmiReport(jsonObject, zReport, string1, string2, string3);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the cached printer. A null printer does nothing.
     */
    public static void refresh() {
        printTestPage(LibCache.getPrinter());
    }

    public static void printStyledLines(JSONArray jsonLines, Boolean silent) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            // The same silent and policy rule as in printMapped applies.
            if (silent && printer.getPrintStatus().getPolicy() == RequestPolicy.NEVER) {
                return;
            }
            if (TextUtils.isEmpty(jsonLines.toString())) {
                return;
            }
            int lineWidth = 0;

            // Width 80 gives 24 characters per text line and a feed of 20. Any other width gives
            // 19 and 28.
            if (getPrinterWidth() == 80) {
                lineWidth = 24;
            } else {
                lineWidth = 19;
            }

            getPrinterWidth();

            int feedHeight = 0;
            if (getPrinterWidth() == 80) {
                feedHeight = 20;
            } else {
                feedHeight = 28;
            }

            ReceiptRenderer builder = ReceiptRenderer.from(LibApp.getAppContext());

            ReceiptDocument printer2 = builder.newDocument();

            // FiraMono.otf is copied to the cache for the renderer. If copying fails, the default
            // font path stays in use and printing goes on.
            String fontFile = Defaults.fontPath;
            try {
                File file = copyAssetToCache(LibApp.getAppContext(), "FiraMono.otf");
                fontFile = file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }

            printer2.setFontPath(fontFile);

            for (int i = 0; i < jsonLines.length(); i++) {
                // Every entry must be a JSON object, because optJSONObject returns null for
                // anything else. A missing Value, Style or Type reads as "", 0 and 0.
                JSONObject jsonObject = jsonLines.optJSONObject(i);

                String value = jsonObject.optString("Value", "");
                int style = jsonObject.optInt("Style", 0);

                int type = jsonObject.optInt("Type", 0);
                // Type 2 becomes a 320-wide code image, centered. Every other type becomes
                // left-aligned text, and an empty value is sent as one space.
                if (type != 2) {
                    printer2.newLine().text(TextUtils.isEmpty(value) ? " " : value, lineWidth, ReceiptDocument.Align.LEFT, style);
                } else {
                    try {
                        printer2.newLine().image(Formatter.createCodeBitmap(value, 320), ReceiptDocument.Align.CENTER);
                    } catch (QrEncodeException e) {
                        // An encode failure escapes as a RuntimeException. The page is rendered
                        // only after the loop, so none of the document prints.
                        throw new RuntimeException(e);
                    }
                }
            }

            // A final spacing line adds feed after the last entry, using the height chosen above.
            printer2.newLine().spacing("\n", feedHeight);

            // The render width is the printer width times 7.1, truncated. A width of 80 gives 568.
            printBitmap(builder.render(printer2, (int) (getPrinterWidth() * 7.1)));
        }
    }

    public static void printTestPage(Printer printer) {
        if (printer != null) {
            // Only a printer flagged as a cashbox printer is acted on. The action is opening the
            // cash drawer, not printing a page.
            if (printer.getCashboxPrinter()) {
                switch (printer.getPrinterType().getKind()) {
                    case LAN: {
                        ReceiptPrinter receiptPrinter = ReceiptPrinter.getInstance();
                        CommandBuilder commandBuilder = new CommandBuilder(printer);
                        commandBuilder.initialize();
                        commandBuilder.openCashDrawer(0, 30, 255);
                        receiptPrinter.sendToPrinter(printer.getAddress(), commandBuilder.getBuffer());

                        break;
                    }
                    case SUNMI:
                        // On SUNMI the drawer opens through FiscalService only when it is
                        // connected. The LCD exit is sent only when the display is bound.
                        if (FiscalService.getInstance().isConnected()) {
                            FiscalService.getInstance().openDrawer(null);
                        }

                        if (SunmiDisplay.getInstance().isBound()) {
                            SunmiDisplay.getInstance().sendLcdExit();
                        }
                        break;
                    // A printer of kind NONE still opens the drawer through FiscalService when it
                    // is connected.
                    case NONE:
                        if (FiscalService.getInstance().isConnected()) {
                            FiscalService.getInstance().openDrawer(null);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static void dispatchLineList(Printer printer, ArrayList<String> lines) {
        // PAX and BLUETOOTH share printLines. Other kinds print nothing.
        switch (printer.getPrinterType().getKind()) {
            case LAN:
                try {
                    printRawLines(printer, lines);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case SUNMI:
                if (SunmiDisplay.getInstance().isBound()) {
                    printLinesSimple(lines);
                }
                break;
            case PAX:
            case BLUETOOTH:
                printLines(lines);
                break;
            default:
                break;
        }
    }

    public static void checkAvailability(Callback callback) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            switch (printer.getPrinterType().getKind()) {
                case LAN:
                    // A LAN printer with no address reports false at once. Otherwise the result
                    // comes later from ConnectTask.
                    if (printer.getAddress() == null) {
                        callback.onResult(false);
                    } else {
                        new ConnectTask(callback).execute(printer.getAddress());
                    }
                    break;
                case SUNMI:
                    callback.onResult(SunmiDisplay.getInstance().isBound());
                    break;
                // PAX and BLUETOOTH report available without any check.
                case PAX:
                case BLUETOOTH:
                    callback.onResult(true);
                    break;
                case NONE:
                    callback.onResult(false);
                    break;
                default:
                    break;
            }
        } else {
            // A missing or disabled printer reports false.
            callback.onResult(false);
        }
    }

    public static void printLineList(ArrayList<String> lines, Boolean silent) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            // The same silent and policy rule as in printMapped applies.
            if (silent && printer.getPrintStatus().getPolicy() == RequestPolicy.NEVER) {
                return;
            }
            dispatchLineList(printer, lines);
        }
    }

    // Fills the gap between string1 and string2 with padSymbol up to a whole number of lines
    private static String padText(int padSpacesTo, String padSymbol, String string1, String string2) {
        // Each accepted padSpacesTo maps to a number of characters per line: 20 gives 32, 21 and
        // 22 give 30, 26 gives 25 and 28 gives 23. No other value maps to a line length.
        int lineLength = 0;

        switch (padSpacesTo) {
            case 20:
                lineLength = 32;
                break;
            case 21:
            case 22:
                lineLength = 30;
                break;
            case 26:
                lineLength = 25;
                break;
            case 28:
                lineLength = 23;
                break;
            default:
                lineLength = 0;
                break;
        }

        StringBuilder stringBuilder = new StringBuilder(string1 + string2);

        if (getPrinterWidth() == 80) {
            // On width 80 the count is multiplied by 1.3793103448275863 and truncated, so 32
            // becomes 44, 30 becomes 41, 25 becomes 34 and 23 becomes 31.
            lineLength = (int) (lineLength * 1.3793103448275863d);
        }

        // The target length is always the next whole multiple of lineLength above the combined
        // length. Example at 32: "Total" plus "12.50" is 10 characters, giving 1 line of 32
        // characters. A pair of exactly 32 characters goes to 2 lines, or 64 characters.
        int totalLines = (stringBuilder.length() / lineLength) + 1;
        int totalLength = totalLines * lineLength;

        // Whole copies of padSymbol fill the gap. Each copy is inserted at the end of string1, so
        // the padding sits between the two strings. Example: a gap of 22 with " " gives 22 spaces,
        // and with "-=" it gives 11 copies.
        int times = (((totalLength) - (stringBuilder.length())) / (padSymbol.length()));
        for (int i = 0; i < times; i++) {
            stringBuilder.insert(string1.length(), padSymbol);
        }

        int remainingLength = totalLength - stringBuilder.length();
        // A multi-character symbol that does not divide the gap leaves a remainder. The remainder
        // is filled with the symbol's leading characters, placed after the whole copies. Example:
        // a gap of 5 with "-=" gives "-=-=" and then "-".
        if (remainingLength > 0 && remainingLength < padSymbol.length()) {
            stringBuilder.insert(string1.length() + (times * padSymbol.length()), padSymbol.substring(0, remainingLength));
        }

        return stringBuilder.toString();
    }

    public static void saveCharset(String charset) {
        SharedPreferences preferences = LibApp.getPreferences();
        // Without preferences, nothing is saved or removed.
        if (preferences != null) {
            // A null or empty charset removes the stored key instead of saving an empty value.
            // apply() writes asynchronously.
            if (charset != null && !charset.isEmpty()) {
                preferences.edit().putString("pref_printer_charset", charset).apply();
            } else {
                preferences.edit().remove("pref_printer_charset").apply();
            }
        }
    }

    public interface Callback {
        void onResult(boolean result);
    }

    public interface PrinterLoadListener {
        void onLoaded(ArrayList<Printer> printers);

        void onConfigured(Printer printer);
    }

    private static final Object lock = new Object();
    /**
     * volatile makes a reference written by one thread fully visible to other threads that read
     * it.
     */
    private static volatile ReceiptPrinter instance;
}
