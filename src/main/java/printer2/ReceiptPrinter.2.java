package printer2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import app.model.ContentBlock;
import app.model.ImageBlock;
import app.model.Printer;
import app.model.Receipt2;
import app.model.TextBlock;
import print.AsyncPrintTask;
import app.print.PrintTask;
import app.print.ReceiptBuilder;
import app.print.ReceiptFactory;
import render.ReceiptDocument;
import render.ReceiptRenderer;
import app.printer.SunmiDisplay;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import qrcode.QrEncodeException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiptPrinter {

    private static volatile ReceiptPrinter instance;

    private static final Object lock = new Object();

    public interface Callback {
        void onResult(boolean success);
    }

    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Builds the Z or X shift report as one command buffer and sends it to the printer's address.
     * A null printer returns without printing, but context must not be null. Every section below
     * is filled from the optional "zxReport" object; if it is missing, the headings still print
     * with empty or default values.
     */
    public static void printZReport(Printer printer, JSONObject context, boolean isZReport, String token, String deviceName, String deviceNumber) throws UnsupportedEncodingException {
        if (printer == null) {
            return;
        }

        JSONObject zxReport = context.optJSONObject("zxReport");

        JSONArray startShiftNonNullableSums = null;
        JSONObject dateTime = null;
        JSONArray nonNullableSums = null;
        JSONArray discounts = null;
        JSONArray ticketOperations = null;
        JSONArray moneyPlacements = null;
        JSONObject cashSum = null;

        if (zxReport != null) {
            dateTime = zxReport.optJSONObject("dateTime");
            startShiftNonNullableSums = zxReport.optJSONArray("startShiftNonNullableSums");
            nonNullableSums = zxReport.optJSONArray("nonNullableSums");
            zxReport.optJSONArray("operations");
            discounts = zxReport.optJSONArray("discounts");
            zxReport.optJSONArray("totalResult");
            zxReport.optJSONArray("taxes");
            ticketOperations = zxReport.optJSONArray("ticketOperations");
            moneyPlacements = zxReport.optJSONArray("moneyPlacements");
            cashSum = zxReport.optJSONObject("cashSum");
        }

        // Инициализация переменных для печати
        int reportNumShift = -1;
        // Without "shiftNumber" the header prints -1 as the shift number.
        if (zxReport != null) reportNumShift = zxReport.optInt("shiftNumber", -1);

        String dateString = "";
        // Day and month are zero-padded to two digits and the year to four; missing fields print
        // as 00 or 0000. If only the time object is present, the string starts with a space.
        if (dateTime != null) {
            JSONObject dateObj = dateTime.optJSONObject("date");
            JSONObject timeObj = dateTime.optJSONObject("time");
            if (dateObj != null) {
                int day = dateObj.optInt("day", 0);
                int month = dateObj.optInt("month", 0);
                int year = dateObj.optInt("year", 0);
                dateString = String.format(Locale.US, "%02d.%02d.%04d", day, month, year);
            }
            if (timeObj != null) {
                int hour = timeObj.optInt("hour", 0);
                int min = timeObj.optInt("minute", 0);
                int sec = timeObj.optInt("second", 0);
                dateString += String.format(Locale.US, " %02d:%02d:%02d", hour, min, sec);
            }
        }

        String totalSellSum = "", totalSellReturnSum = "", cashSell = "", cardSell = "", cashReturn = "", cardReturn = "";
        int countSell = 0, countReturn = 0;

        // Only the sell and sell-return operations are kept. If an operation appears twice, the
        // later entry overwrites the earlier one, and any other operation name is ignored. Rows
        // with no matching entry print an empty value, not zero.
        if (ticketOperations != null) {
            for (int i = 0; i < ticketOperations.length(); i++) {
                JSONObject op = ticketOperations.optJSONObject(i);
                if (op == null) continue;

                String operationName = op.optString("operation", "");
                int tCount = op.optInt("ticketsCount", 0);
                JSONObject sumObj = op.optJSONObject("ticketsSum");
                String sumStr = "0";
                if (sumObj != null) {
                    int bills = sumObj.optInt("bills", 0);
                    int coins = sumObj.optInt("coins", 0);
                    // Amounts arrive split into whole units and cents: bills 1250, coins 5 gives
                    // "1250.05". Coins are expected to be in the range 0 to 99; 150 would print as
                    // "1250.150".
                    sumStr = String.format(Locale.US, "%d.%02d", bills, coins);
                }

                JSONArray payments = op.optJSONArray("payments");
                String payCash = "0";
                String payCard = "0";

                // When several payments share a type, the last one wins. A payment without a "sum"
                // leaves that type at "0".
                if (payments != null) {
                    for (int p = 0; p < payments.length(); p++) {
                        JSONObject pay = payments.optJSONObject(p);
                        if (pay != null) {
                            JSONObject pSum = pay.optJSONObject("sum");
                            if (pSum != null) {
                                int bills = pSum.optInt("bills", 0);
                                int coins = pSum.optInt("coins", 0);
                                String str = String.format(Locale.US, "%d.%02d", bills, coins);
                                String type = pay.optString("payment", "");

                                switch (type) {
                                    case "PAYMENT_CASH":
                                        payCash = str;
                                        break;
                                    case "PAYMENT_CARD":
                                        payCard = str;
                                        break;
                                }
                            }
                        }
                    }
                }

                switch (operationName) {
                    case "OPERATION_SELL":
                        countSell = tCount;
                        totalSellSum = sumStr;
                        cashSell = payCash;
                        cardSell = payCard;
                        break;
                    case "OPERATION_SELL_RETURN":
                        countReturn = tCount;
                        totalSellReturnSum = sumStr;
                        cashReturn = payCash;
                        cardReturn = payCard;
                        break;
                }
            }
        }

        String discountSell = "";
        String discountReturn = "";
        if (discounts != null) {
            for (int i = 0; i < discounts.length(); i++) {
                JSONObject op = discounts.optJSONObject(i);
                if (op == null) continue;

                JSONObject sum = op.optJSONObject("sum");
                String sumStr = "0";
                if (sum != null) {
                    int bills = sum.optInt("bills", 0);
                    int coins = sum.optInt("coins", 0);
                    sumStr = String.format(Locale.US, "%d.%02d", bills, coins);
                }

                String operationType = op.optString("operation", "");
                switch (operationType) {
                    case "OPERATION_SELL":
                        discountSell = sumStr;
                        break;
                    case "OPERATION_SELL_RETURN":
                        discountReturn = sumStr;
                        break;
                }
            }
        }

        String moneyPlacementDeposit = "";
        String moneyPlacementWithdrawal = "";
        if (moneyPlacements != null) {
            for (int i = 0; i < moneyPlacements.length(); i++) {
                JSONObject op = moneyPlacements.optJSONObject(i);
                if (op == null) continue;

                JSONObject sum = op.optJSONObject("operationsSum");
                String operationsSumStr = null;
                if (sum != null) {
                    int bills = sum.optInt("bills", 0);
                    int coins = sum.optInt("coins", 0);
                    operationsSumStr = String.format(Locale.US, "%d.%02d", bills, coins);
                }

                // operationsSumStr is null only when "operationsSum" is missing, so such entries
                // are skipped and leave the deposit or withdrawal as it was.
                if (TextUtils.isEmpty(operationsSumStr)) {
                    continue;
                }

                String operationType = op.optString("operation", "");
                switch (operationType) {
                    case "MONEY_PLACEMENT_DEPOSIT":
                        moneyPlacementDeposit = operationsSumStr;
                        break;
                    case "MONEY_PLACEMENT_WITHDRAWAL":
                        moneyPlacementWithdrawal = operationsSumStr;
                        break;
                }
            }
        }

        String cashSumStr = "";
        if (cashSum != null) {
            int bills = cashSum.optInt("bills", 0);
            int coins = cashSum.optInt("coins", 0);
            cashSumStr = String.format(Locale.US, "%d.%02d", bills, coins);
        }

        ReceiptPrinter printer2 = ReceiptPrinter.getInstance();
        Resources res = LibApp.getAppResources();

        CommandBuilder t = new CommandBuilder(printer);
        t.initialize();
        t.useDefaultCodePage();
        // Alignment 1 is centre and 0 is left, matching the "center" and "left" mapping in
        // printReceipt. The value stays in effect until it is set again.
        t.setAlignment(1);


        if (isZReport) {
            t.encodeText(res.getString(2131953328));
            t.newLine();
        } else {
            t.encodeText(res.getString(2131953327));
            t.newLine();
        }
        t.encodeText(res.getString(2131951923, String.valueOf(reportNumShift)));
        t.newLine();

        if (!TextUtils.isEmpty(dateString)) {
            t.encodeText(dateString);
            t.newLine();
        }

        t.setAlignment(0);

        String totalReceived = "0.0";
        String cashWithdrawn = "0.0";
        String totalReceipts = "0.0";
        String totalRefunds = "0.0";

        // This section prints only when the array exists. Its rows default to "0.0", while the
        // ticket rows default to empty strings.
        if (startShiftNonNullableSums != null) {
            for (int i = 0; i < startShiftNonNullableSums.length(); i++) {
                JSONObject op = startShiftNonNullableSums.optJSONObject(i);
                if (op == null) continue;

                JSONObject sum = op.optJSONObject("sum");
                String sumRowStr = null;
                if (sum != null) {
                    int bills = sum.optInt("bills", 0);
                    int coins = sum.optInt("coins", 0);
                    sumRowStr = String.format(Locale.US, "%d.%02d", bills, coins);
                }

                if (TextUtils.isEmpty(sumRowStr)) {
                    continue;
                }

                String operationType = op.optString("operation", "");
                switch (operationType) {
                    case "OPERATION_SELL":
                        totalReceived = sumRowStr;
                        break;
                    case "OPERATION_BUY":
                        cashWithdrawn = sumRowStr;
                        break;
                    case "OPERATION_SELL_RETURN":
                        totalReceipts = sumRowStr;
                        break;
                    case "OPERATION_BUY_RETURN":
                        totalRefunds = sumRowStr;
                        break;
                }
            }

            String sectioHeading = res.getString(2131953324).toUpperCase(
                    Locale.US
            );
            t.encodeText(sectioHeading);
            t.newLine();
            t.printFilledLine((byte) 0, " ", res.getString(2131953323), totalReceived);
            t.newLine();
            t.printFilledLine((byte) 0, " ", res.getString(2131953319), cashWithdrawn);
            t.newLine();
            t.printFilledLine((byte) 0, " ", res.getString(2131953322), totalReceipts);
            t.newLine();
            t.printFilledLine((byte) 0, " ", res.getString(2131953321), totalRefunds);
            t.newLine();
        }

        String sectionTitle = res.getString(2131953332).toUpperCase(Locale.US);
        t.encodeText(sectionTitle);
        t.newLine();


        t.printFilledLine((byte) 0, " ", res.getString(2131953312), String.valueOf(countSell));
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(2131953333), totalSellSum);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(2131953335), cashSell);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(2131953334), cardSell);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(2131953313), discountSell);
        t.newLine();

        String sectionReturnTitle = res.getString(2131953331).toUpperCase(Locale.US);
        t.encodeText(sectionReturnTitle);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(2131953312), String.valueOf(countReturn));
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(2131953333), totalSellReturnSum);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(2131953335), cashReturn);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(2131953334), cardReturn);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(2131953313), discountReturn);
        t.newLine();

        // The cash section is skipped entirely when "cashSum" is missing, rather than printing an
        // empty value.
        if (!TextUtils.isEmpty(cashSumStr)) {
            String sectionCashSumTitle = res.getString(2131953336).toUpperCase(Locale.US);
            t.encodeText(sectionCashSumTitle);
            t.newLine();
            t.encodeText(cashSumStr);
            t.newLine();
        }

        t.printFilledLine((byte) 0, " ", res.getString(2131953326), moneyPlacementDeposit);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(2131953337), moneyPlacementWithdrawal);
        t.newLine();

        // This uses the same labels and operation mapping as the start-of-shift section, but with
        // the current non-nullable sums.
        if (nonNullableSums != null) {
            String cashReceived = "0.0";
            String cashSpent = "0.0";
            String refundsGiven = "0.0";
            String refundsReceived = "0.0";

            for (int i = 0; i < nonNullableSums.length(); i++) {
                JSONObject op = nonNullableSums.optJSONObject(i);
                if (op == null) continue;

                JSONObject sum = op.optJSONObject("sum");
                String sumRowStr = null;
                if (sum != null) {
                    int bills = sum.optInt("bills", 0);
                    int coins = sum.optInt("coins", 0);
                    sumRowStr = String.format(Locale.US, "%d.%02d", bills, coins);
                }

                if (TextUtils.isEmpty(sumRowStr)) {
                    continue;
                }

                String operationType = op.optString("operation", "");
                switch (operationType) {
                    case "OPERATION_SELL":
                        cashReceived = sumRowStr;
                        break;
                    case "OPERATION_BUY":
                        cashSpent = sumRowStr;
                        break;
                    case "OPERATION_SELL_RETURN":
                        refundsGiven = sumRowStr;
                        break;
                    case "OPERATION_BUY_RETURN":
                        refundsReceived = sumRowStr;
                        break;
                }
            }

            String sectionNonNullableTitle = res.getString(2131953320).toUpperCase(Locale.US);
            t.encodeText(sectionNonNullableTitle);
            t.newLine();

            t.printFilledLine((byte) 0, " ", res.getString(2131953323), cashReceived);
            t.newLine();

            t.printFilledLine((byte) 0, " ", res.getString(2131953319), cashSpent);
            t.newLine();

            t.printFilledLine((byte) 0, " ", res.getString(2131953322), refundsGiven);
            t.newLine();

            t.printFilledLine((byte) 0, " ", res.getString(2131953321), refundsReceived);
            t.newLine();
        }

        // The total count is the sum of the sell and return ticket counts only.
        t.printFilledLine((byte) 0, " ", res.getString(2131953315), String.valueOf(countSell + countReturn));
        t.newLine();

        t.setAlignment(1);

        // A "-" fill with empty left and right text draws a full-width separator line.
        t.printFilledLine((byte) 0, "-", "", "");
        t.newLine();

        t.encodeText(res.getString(2131953307) + ": " + deviceNumber);
        t.newLine();
        t.encodeText(res.getString(2131953308) + ": " + deviceName);
        t.newLine();
        t.encodeText(res.getString(2131953309) + ": " + token);
        t.newLine();

        t.printFilledLine((byte) 0, "-", "", "");
        t.newLine();

        t.encodeText(res.getString(2131953329));
        t.newLine();


        // These trailing blank lines add margin under the last text before the feed and cut.
        t.newLine();
        t.encodeText(" ");
        t.newLine();

        // The feed is issued before the cut so that the printed lines are advanced before the
        // paper is cut.
        t.feedPaper(0xFF);
        t.cutPaper(0, 0);

        printer2.sendToPrinter(printer.getAddress(), t.getBuffer());
    }

    /**
     * Scales the bitmap to the current printer's width and sends it over that printer's connection
     * type. It returns silently when the printer flag is not set. Connection types not listed in
     * the switch print nothing.
     */
    public static void printBitmap(Bitmap bitmap) {
        Printer printer = AppSession.getCurrentPrinter();

        if (!printer.isFlagSet()) {
            return;
        }

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        // защита от деления на ноль
        if (originalWidth == 0 || originalHeight == 0) {
            Log.e("LibPrinter", "Error: The source bitmap has zero width or height.");
            return;
        }

        // 1. Определяем ширину печати в пикселях
        int printerWidthPx = (int) ( printer.getWidth() * 6.6 );

        // 2. Вычисляем новую высоту, сохраняя пропорции.
        //    Формула: newHeight = newWidth * (originalHeight / originalWidth)
        //    Чтобы избежать проблем с целочисленным делением, переставляем:
        //    newHeight = (newWidth * originalHeight) / originalWidth
        int printerHeightPx = printerWidthPx * originalHeight / originalWidth;

        Log.v("LOG", "getWidthPrinter >> " + printer.getWidth());
        Log.v("LOG", "originalWidth >> " + originalWidth);
        Log.v("LOG", "originalHeight >> " + originalHeight);
        Log.v("LOG", "desiredWidth >> " + printerWidthPx);
        Log.v("LOG", "desiredHeight >> " + printerHeightPx);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, printerWidthPx, printerHeightPx, true);

        switch (printer.getPrinterType().getConnection()) {
            case LAN:

                CommandBuilder t = new CommandBuilder(printer);
                t.initialize();
                t.setAlignment(1);
                t.printBitmap(scaledBitmap);
                t.newLine();
                t.feedPaper(0xFF);
                t.cutPaper(0, 0);

                getInstance().sendToPrinter(printer.getAddress(), t.getBuffer());

                break;
            case BLUETOOTH:

                ReceiptRenderer printerEscPos = ReceiptRenderer.with(LibApp.getContext());
                ReceiptDocument printerEsc = printerEscPos.newDocument();
                // The text size is negative here; the separate "\n" text added below uses size 10.
                printerEsc.setTextSize(-9);

                printerEsc.body().addImage(scaledBitmap, ReceiptDocument.Align.CENTER);
                printerEsc.body().addText("\n", 10);

                // The render width is 552 for an 80-wide printer and 400 for every other width.
                Bitmap result = printerEscPos.renderBitmap(printerEsc, getPrinterWidth() == 80 ? 552 : 400);

                new PrintTask(null,
                        new AsyncPrintTask.OnFinished() {
                            @Override
                            public void onError(ReceiptBuilder receiptBuilder, int state) {
                                Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                            }

                            @Override
                            public void onSuccess(ReceiptBuilder receiptBuilder) {
                                Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                            }
                        }
                ).execute(ReceiptFactory.getInstance().fromBitmap(result));

                break;
            case SUNMI:

                // If the display is not connected, the bitmap is dropped without any error.
                if (SunmiDisplay.getInstance().isConnected()) {
                    SunmiDisplay display = SunmiDisplay.getInstance();
                    display.printBitmap(scaledBitmap, 1, 1);
                    display.lineWrap();
                    display.cutPaper();
                }

                break;
            case PAX:
                // This runs on a new thread so the caller does not wait for the print.
                new Thread(() -> printBitmapOnce(scaledBitmap)).start();
                break;
        }
    }

    /**
     * Prints, in order: layout header blocks, header strings, a QR code, then layout footer
     * blocks, followed by a feed and cut. A null printer returns without printing. Layout blocks
     * print only when a layout exists for the current key and is enabled.
     */
    public static void printReceipt(Printer printer, ArrayList headerStrings, String qrData) throws UnsupportedEncodingException {
        if (printer == null) {
            return;
        }

        ReceiptPrinter printer2 = ReceiptPrinter.getInstance();

        CommandBuilder t = new CommandBuilder(printer);
        t.initialize();
        t.useDefaultCodePage();


        Receipt2 layout = AppSession.getReceiptLayout(LibUtils.getLayoutKey());

        if (layout != null && layout.isEnabled()) {

            // Alignment and text size are printer modes that persist across blocks. A text block
            // with an unrecognised align or size therefore inherits the previous block's setting,
            // and an image leaves the alignment centred. getAlign() must not be null, since
            // switching on a null string throws.
            for (ContentBlock obj : (ArrayList<ContentBlock>) layout.getHeaderBlocks()) {
                if (obj instanceof ImageBlock) {
                    ImageBlock imageBlock = (ImageBlock) obj;

                    // An image that fails to decode is skipped rather than ending the receipt.
                    Bitmap bitmap = ApiClient.decodeBitmap(imageBlock.getImageData());

                    if (bitmap != null) {
                        t.setAlignment(1);
                        t.printBitmap(bitmap);
                    }
                } else if (obj instanceof TextBlock) {
                    TextBlock textBlock = (TextBlock) obj;

                    switch (textBlock.getAlign()) {
                        case "center":
                            t.setAlignment(1);
                            break;
                        case "left":
                            t.setAlignment(0);
                            break;
                        case "right":
                            t.setAlignment(2);
                            break;
                    }

                    switch (textBlock.getSize()) {
                        case 1:
                            t.setTextSize(0);
                            break;
                        case 2:
                            t.setTextSize(17);
                            break;
                    }

                    t.encodeText(textBlock.getText());
                    t.newLine();
                }
            }

            t.newLine();
        }

        // These reset to left alignment and normal size so header strings are not affected by the
        // last layout block.
        t.setAlignment(0);
        t.setTextSize(0);

        // Elements must be Strings. Null or empty entries still produce a newline, which keeps the
        // line spacing.
        for (Object str : headerStrings) {
            if (!TextUtils.isEmpty((String) str)) {
                t.encodeText((String) str);
            }

            t.newLine();
        }


        t.setAlignment(1);

        try {
            // If QR encoding fails, the receipt still prints, just without the code.
            Bitmap bitmap2 = Formatter.createQrBitmap(qrData, 256);
            t.printBitmap(bitmap2);
            t.newLine();
        } catch (QrEncodeException e) {
            e.printStackTrace();
        }


        // This restores left alignment after the centred QR code before the footer prints.
        t.setAlignment(0);

        if (layout != null && layout.isEnabled()) {

            t.newLine();

            // Footer blocks follow the same rules as header blocks, including inherited alignment
            // and size.
            for (ContentBlock obj : (ArrayList<ContentBlock>) layout.getFooterBlocks()) {
                if (obj instanceof ImageBlock) {
                    ImageBlock imageBlock = (ImageBlock) obj;

                    Bitmap bitmap = ApiClient.decodeBitmap(imageBlock.getImageData());

                    if (bitmap != null) {
                        t.setAlignment(1);
                        t.printBitmap(bitmap);
                    }
                } else if (obj instanceof TextBlock) {
                    TextBlock textBlock = (TextBlock) obj;

                    switch (textBlock.getAlign()) {
                        case "center":
                            t.setAlignment(1);
                            break;
                        case "left":
                            t.setAlignment(0);
                            break;
                        case "right":
                            t.setAlignment(2);
                            break;
                    }

                    switch (textBlock.getSize()) {
                        case 1:
                            t.setTextSize(0);
                            break;
                        case 2:
                            t.setTextSize(17);
                            break;
                    }

                    t.encodeText(textBlock.getText());
                    t.newLine();
                }
            }
            t.newLine();
        }

        t.feedPaper(0xFF);
        t.cutPaper(0, 0);

        printer2.sendToPrinter(printer.getAddress(), t.getBuffer());
    }

}
