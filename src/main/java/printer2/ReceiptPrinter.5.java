package printer2;

import codec.Base64Codec;

import app.model.ContentBlock;
import app.model.ImageBlock;
import app.model.Payment;
import app.model.Receipt;
import app.model.Receipt2;
import app.model.SaleItem;
import app.model.TextBlock;
import app.printer.SunmiDisplay;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.R;
import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that lay out a fiscal receipt or a shift report on the SunmiDisplay singleton.
 * Each method refreshes the display first and ends by switching to display mode and clearing it.
 */
public class ReceiptPrinter {

    /**
     * Shows a receipt. If the KKT response carries a rendered check image, that image replaces the
     * composed text layout. The register's before and after design blocks frame either layout
     * whenever design is enabled. Receipt and kktCheck must not be null.
     */
    public static void printReceipt(
            Receipt receipt,
            JSONObject kktCheck,
            String cashierName,
            String organization,
            String inn,
            String ofd,
            String znm,
            String rnm,
            String inm
    ) {
        SunmiDisplay display = SunmiDisplay.getInstance();
        display.sendLcdRefresh();
        Resources resources = LibApp.getResourcesFromApp();
        JSONObject ticket = null;
        Bitmap checkImage = null;
        // Body, result, ticket and check are all optional. Each missing one just leaves its
        // default.
        JSONObject body = kktCheck.optJSONObject("body");
        if (body != null) {
            body.optJSONObject("journal");
            JSONObject result = body.optJSONObject("result");
            if (result != null) {
                ticket = result.optJSONObject("ticket");
            }

            String image = body.optString("check", "");
            if (!TextUtils.isEmpty(image)) {
                byte[] imageData = Base64Codec.decode(image);
                // BitmapFactory returns null for bytes it cannot decode, so an unreadable image
                // falls back to the text layout below.
                checkImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            }
        }
        String currency = LibUtils.getCurrency();
        String ticketNumb = "";
        String qrCode = "";
        if (ticket != null) {
            ticketNumb = ticket.optString("ticketNumber", "");
            // The ticket's QR payload arrives base64 encoded and is decoded with the platform
            // default charset. It is shown only when the result is not empty.
            qrCode = new String(Base64Codec.decodeBytes(ticket.optString("qrCode", "")));
        }

        String userName = "";
        String legalName = "";
        // The roles swap with the document kind. On a sale the source entity is the waiter and the
        // payment target the distributor; on a return it is the other way round. Any other kind
        // leaves both names empty.
        switch (receipt.getDocType().getKind()) {
            case SALE:
                userName = receipt.getSourceEntity().getName();
                legalName = receipt.getPaymentTarget().getName();
                break;
            case RETURN_SALE:
                userName = receipt.getPaymentTarget().getName();
                legalName = receipt.getSourceEntity().getName();
                break;
        }

        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

        // The before blocks appear only when the register is found and has design enabled. They
        // come ahead of both the image and the text layout.
        Receipt2 rg2 = LibCache.getRegister(LibUtils.getRegisterId());
        if (rg2 != null && rg2.isDesignEnabled()) {

            // Align and size carry over from one text block to the next. A block with an
            // unrecognised align or size reuses the previous block's values, starting from left
            // and 24.
            int align = 0;
            int size = 24;
            for (ContentBlock block : rg2.getBefore()) {
                if (block instanceof ImageBlock) {
                    Bitmap bitmap2 = ApiClient.getCachedImage(((ImageBlock) block).getUrl());
                    if (bitmap2 != null) {
                        display.showBitmapTimed(bitmap2, 1, 1);
                    }
                }
                else if (block instanceof TextBlock) {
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

                    switch (textBlock.getSize()) {
                        case 1:
                            size = 24;
                            break;
                        case 2:
                            size = 36;
                            break;
                    }

                    display.printTextAligned(textBlock.getText(), size, 1, align);
                }
            }
            display.sendLcdStyle(1);
        }

        // The KKT's rendered check image is shown as is; otherwise the receipt is composed as text.
        if (checkImage != null) {
            display.showBitmapTimed(checkImage, 1, 1);
        } else {
            final String docHeader = receipt.getName() + " " + receipt.getNumber();
            display.printTextDouble(docHeader, 36);

            // The receipt date is in seconds. 1000L makes the product a long: 3,000,000 seconds is
            // already 3,000,000,000 ms, past the int maximum of 2,147,483,647. DateFormat.format
            // takes a Number as milliseconds.
            String date = resources.getString(R.string.label_pos_date) + ": " + dateFormat.format(receipt.getDate() * 1000L);
            display.printTextSimple(date, 24);

            String distr = resources.getString(R.string.distribution) + ": " + legalName;
            display.printTextSimple(distr, 24);

            String comment = resources.getString(R.string.comment) + ": " + receipt.getDisplayComment();
            display.printTextSimple(comment, 24);

            String waiter = resources.getString(R.string.waiter) + ": " + userName;
            display.printTextSimple(waiter, 24);

            if (!TextUtils.isEmpty(cashierName)) {
                String cashier = resources.getString(R.string.cashier) + ": " + cashierName;
                display.printTextSimple(cashier, 24);
            }

            display.printTextDouble(padBlock(14, "-", "", ""), 14);

            float step = 26;
            List<SaleItem> items = receipt.getProductsCopy();
            int size = items.size();
            int itemIndex = 0;

            String discountLabel = resources.getString(R.string.label_pos_nds);

            for (SaleItem item : items) {
                // Counting from 1 lets the divider below fall between items and never after the
                // last one. The closing divider follows the loop.
                itemIndex++;

                String tmpAmountD = "";
                tmpAmountD = JsonUtils.formatNumber(item.getQuantity(), 3, item.getProduct().getUnit());
                tmpAmountD += " * " + JsonUtils.formatMoney(item.getPrice(), 2, null);
                String tmpAmountDE = JsonUtils.formatMoney(item.getPayable(), 2, null);

                String tmpAmountD_NDS = "";
                tmpAmountD_NDS = resources.getString(R.string.discount) + ": ";
                tmpAmountD_NDS += JsonUtils.formatMoney(getPaidTotal(item), 2, null);
                tmpAmountD_NDS += " (" + JsonUtils.formatPercent(getPercentOfTotal(item), 0) + "%)";

                //NAME
                display.printTextSimple(item.getProduct().getName(), 24);
                String markingCode = item.getMarkingCode();
                if (!TextUtils.isEmpty(markingCode))
                    display.printTextSimple(markingCode, 24);

                // With a positive discount the item takes three lines: quantity times price, the
                // discount, then the payable amount on the right. Otherwise quantity times price
                // and the payable amount share one line padded to 26.
                if (getPaidTotal(item) > 0) {
                    display.printTextFull(tmpAmountD, step, true, false, null, 1, 0);
                    display.printTextFull(tmpAmountD_NDS, step, true, false, null, 1, 0);
                    display.printTextFull("= " + tmpAmountDE, step, true, false, null, 1, 2);
                } else {
                    String amount = padBlock(26, " ", tmpAmountD, "= " + tmpAmountDE);
                    display.printTextFull(amount, step, true, false, null, 1, 0);
                }
                if (item.getProduct().getDiscountPercent() != null) {
                    Double percent = item.getProduct().getDiscountPercent();
                    Double vat = item.getVat();
                    // The discount percent is read again, and the line is shown only when the item
                    // VAT is also present.
                    if (percent != null && vat != null) {
                        String arg1 = discountLabel + " " + JsonUtils.formatNumber(percent, 0, "%");
                        String arg2 = "= " + JsonUtils.formatMoney(vat, 2, null);
                        String amount = padBlock(26, " ", arg1, arg2);
                        display.printTextFull(amount, step, true, false, null, 1, 0);
                    }
                }

                if (itemIndex < size) {
                    display.printTextDouble(padBlock(14, "-", "", ""), 14);
                }
            }

            display.printTextDouble(padBlock(14, "-", "", ""), 14);

            display.printTextSimple(padBlock(24, " ", resources.getString(R.string.med_sum) + ":", JsonUtils.formatMoney(receipt.getSubtotal(), 2, currency)), 24);

            display.printTextSimple(padBlock(24, " ", resources.getString(R.string.discount) + ": ", JsonUtils.formatMoney(receipt.getDiscountSum(), 2, currency)), 24);

            double bonusDiscount;
            // A missing bonus discount counts as zero, and only a positive one is printed.
            if (receipt.getBonusDiscount() != null) {
                bonusDiscount = receipt.getBonusDiscount();
            } else {
                bonusDiscount = 0.0;
            }
            if (bonusDiscount > 0) {
                display.printTextSimple(padBlock(24, " ", resources.getString(R.string.bonus_sum_label) + ":", JsonUtils.formatMoney(bonusDiscount, 2, currency)), 24);
            }

            display.printTextFull(padBlock(36, " ", resources.getString(R.string.total_sum) + ":", JsonUtils.formatMoney(receipt.getSum(), 2, currency)), 36, true, false, null, 1, 0);

            double sumCash = 0;
            double sumCard = 0;
            double sumBonusCard = 0;
            for (Payment payment: receipt.getSplitPaymentsOrDefault()) {
                // Type 1 is printed as card and type 2 as bonus card. Every other type is treated
                // as cash.
                switch (payment.getTypePayment()) {
                    case 1:
                        sumCard += payment.getSum();
                        break;
                    case 2:
                        sumBonusCard += payment.getSum();
                        break;
                    default:
                        sumCash = payment.getSum();
                        break;
                }
            }

            // Without an explicit cash payment, cash is whatever the other payments leave of the total.
            if (sumCash <= 0) {
                sumCash = receipt.getSum() - sumCard - sumBonusCard;
            }

            if (receipt.getPaidCash() > 0) {
                sumCard = receipt.getPaidCash();
            }

            if (sumCard > 0) {
                display.printTextSimple(padBlock(24, " ", resources.getString(R.string.payment_method_card) + ":", JsonUtils.formatMoney(sumCard, 2, currency)), 24);
            }

            if (sumBonusCard > 0) {
                display.printTextSimple(padBlock(24, " ", resources.getString(R.string.payment_method_bonus_card) + ":", JsonUtils.formatMoney(sumBonusCard, 2, currency)), 24);
            }

            if (sumCash > 0) {
                display.printText(padBlock(24, " ", resources.getString(R.string.cash_accepted) + ":", JsonUtils.formatMoney(Math.abs(sumCash), 2, currency)), 24);
            }

            if (receipt.getChange() > 0) {
                display.printText(padBlock(24, " ", resources.getString(R.string.change) + ":", JsonUtils.formatMoney(receipt.getChange(), 2, currency)), 24);
            }

            display.printTextDouble("ФИСКАЛЬНЫЙ ЧЕК", 24);

            if (!TextUtils.isEmpty(qrCode)) {
                display.showTextTimed(qrCode, 1, 4, 2);
            }

            if (!TextUtils.isEmpty(organization)) {
                display.printTextSimple(organization, 24);
            }

            if (!TextUtils.isEmpty(inn)) {
                display.printTextSimple("БИН/ИИН: " + inn, 24);
            }

            if (!TextUtils.isEmpty(ticketNumb)) {
                display.printTextSimple("Чек: " + ticketNumb, 24);
            }

            if (!TextUtils.isEmpty(znm)) {
                display.printTextSimple("ЗНМ: " + znm, 24);
            }

            if (!TextUtils.isEmpty(rnm)) {
                display.printTextSimple("РНМ: " + rnm, 24);
            }

            if (!TextUtils.isEmpty(inm)) {
                display.printTextSimple("ИНМ: " + inm, 24);
            }

            if (!TextUtils.isEmpty(ofd)) {
                display.printTextAligned("ОФД: " + ofd, 24, 2, 0);
            }
        }

        // The register is looked up again here. Its after blocks follow whichever layout was
        // shown.
        rg2 = LibCache.getRegister(LibUtils.getRegisterId());
        if (rg2 != null && rg2.isDesignEnabled()) {
            int align = 0;
            int size = 24;
            for (ContentBlock block : rg2.getAfter()) {
                if (block instanceof ImageBlock) {
                    Bitmap bitmap2 = ApiClient.getCachedImage(((ImageBlock) block).getUrl());
                    if (bitmap2 != null) {
                        display.showBitmapTimed(bitmap2, 1, 1);
                    }
                }
                else if (block instanceof TextBlock) {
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

                    switch (textBlock.getSize()) {
                        case 1:
                            size = 24;
                            break;
                        case 2:
                            size = 36;
                            break;
                    }

                    display.printTextAligned(textBlock.getText(), size, 1, align);
                }
            }
        }

        // Display mode and clear are always sent last, after every block of the receipt has been
        // pushed.
        display.sendLcdDisplayMode();
        display.sendLcdClear();
    }

    /**
     * Shows an X or Z shift report from the KKT zxReport object. Every section is optional. Sums
     * are objects of bills and coins, formatted as "bills.coins" with two coin digits.
     */
    public static void printZReport(JSONObject kktZReport, boolean isZReport, String kktSerialNumber, String cashierName, String cashierLastName) {
        SunmiDisplay display = SunmiDisplay.getInstance();
        display.sendLcdRefresh();

        // This stays -1 when there is no zxReport or no shiftNumber, and is then printed as -1.
        int shiftNumber = -1;
        String datetime = "";

        JSONObject dateTime = null;
        JSONArray startShiftNonNullableSums = null;
        JSONArray nonNullableSums = null;
        JSONArray operations = null;
        JSONArray discounts = null;
        JSONArray totalResult = null;
        JSONArray taxes = null;
        JSONArray ticketOperations = null;
        JSONArray moneyPlacements = null;
        JSONObject cashSum = null;

        String sumSell = "";
        String amountSell = "";
        String sumCash = "";
        String sumCard = "";
        String sumReturn = "";
        String amountReturn = "";
        String cashReturn = "";
        String cardReturn = "";

        String discountSellSum = "";
        String discountReturnSum = "";

        String incomeSum = "";
        String outcomeSum = "";
        String operationSumInCashBox = "";

        // The start and end of shift sums default to "0.0", while the other sums default to empty.
        // A missing operation therefore shows 0.0 in those two blocks but a blank value elsewhere.
        String sumStartSell = "0.0";
        String sumStartBuy = "0.0";
        String sumStartSellReturn = "0.0";
        String sumStartBuyReturn = "0.0";
        String sumSellAssets = "0.0";
        String sumBuyAssets = "0.0";
        String sumSellReturnAssets = "0.0";
        String sumBuyReturnAssets = "0.0";

        String operationName = "";
        int ticketsCount = 0;
        JSONObject ticketsSum = null;
        // These scratch values are shared by every loop below and overwritten on each entry. When
        // an operation appears twice, the last entry wins.
        int bills = 0;
        int coins = 0;
        String tmpSum = "";
        String sellSum = "";
        String returnSum = "";
        String operation = "";
        JSONArray payments = null;
        JSONObject sum = null;
        int amountsales = 0;
        int amountreturns = 0;

        // A missing zxReport leaves every default in place, and the report still prints with empty
        // or zero values.
        JSONObject data = kktZReport.optJSONObject("zxReport");
        if (data != null) {
            dateTime = data.optJSONObject("dateTime");
            startShiftNonNullableSums = data.optJSONArray("startShiftNonNullableSums");
            nonNullableSums = data.optJSONArray("nonNullableSums");
            operations = data.optJSONArray("operations");
            discounts = data.optJSONArray("discounts");
            totalResult = data.optJSONArray("totalResult");
            taxes = data.optJSONArray("taxes");
            ticketOperations = data.optJSONArray("ticketOperations");
            moneyPlacements = data.optJSONArray("moneyPlacements");
            cashSum = data.optJSONObject("cashSum");
        }

        if (data != null) {
            shiftNumber = data.optInt("shiftNumber", -1);
        }

        if (dateTime != null) {
            JSONObject date = dateTime.optJSONObject("date");
            JSONObject time = dateTime.optJSONObject("time");
            if (date != null) {
                // Locale.US keeps the digits ASCII whatever the device locale. The time is
                // appended even without a date, which leaves a leading space.
                datetime = String.format(Locale.US, "%02d.%02d.%04d", date.optInt("day", 0), date.optInt("month", 0), date.optInt("year", 0));
            }
            if (time != null) {
                datetime += String.format(Locale.US, " %02d:%02d:%02d", time.optInt("hour", 0), time.optInt("minute", 0), time.optInt("second", 0));
            }
        }

        if (ticketOperations != null) {
            int count = ticketOperations.length();
            for (int i=0;i<count;i++) {
                JSONObject obj = ticketOperations.optJSONObject(i);
                if (obj != null) {
                    operationName = obj.optString("operation", "");
                    ticketsCount = obj.optInt("ticketsCount", 0);
                    ticketsSum = obj.optJSONObject("ticketsSum");
                    if (ticketsSum != null) {
                        bills = ticketsSum.optInt("bills", 0);
                        coins = ticketsSum.optInt("coins", 0);
                        // Bills 1500 and coins 5 print as "1500.05".
                        tmpSum = String.format(Locale.US, "%d.%02d", bills, coins);
                    } else {
                        // A ticket operation without ticketsSum reports "0", not a blank.
                        tmpSum = "0";
                    }

                    // These are reset for every operation so one operation's payments never carry
                    // over to the next. An operation without payments reports "0" for both.
                    String localSellSum = "0";
                    String localReturnSum = "0";
                    payments = obj.optJSONArray("payments");
                    if (payments != null) {
                        int count2 = payments.length();
                        for (int j=0;j<count2;j++) {
                            JSONObject payment = payments.optJSONObject(j);
                            if (payment != null) {
                                sum = payment.optJSONObject("sum");
                                if (sum != null) {
                                    bills = sum.optInt("bills", 0);
                                    coins = sum.optInt("coins", 0);
                                    operation = payment.optString("payment", "");
                                    switch (operation) {
                                        case "PAYMENT_CARD":
                                            // The card amount lands in localReturnSum and the cash
                                            // amount in localSellSum. The switch below copies the
                                            // first into a card field and the second into a cash
                                            // field, for sales and returns alike. Any other
                                            // payment type is ignored.
                                            localReturnSum = String.format(Locale.US, "%d.%02d", bills, coins);
                                            break;
                                        case "PAYMENT_CASH":
                                            localSellSum = String.format(Locale.US, "%d.%02d", bills, coins);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }

                    // Purchase operations are read but set no field.
                    switch (operationName) {
                        case "OPERATION_SELL":
                            amountsales = ticketsCount;
                            sumSell = tmpSum;
                            sumCard = localReturnSum;
                            sumCash = localSellSum;
                            break;
                        case "OPERATION_SELL_RETURN":
                            amountreturns = ticketsCount;
                            sumReturn = tmpSum;
                            cardReturn = localReturnSum;
                            cashReturn = localSellSum;
                            break;
                        case "OPERATION_BUY":
                            break;
                        case "OPERATION_BUY_RETURN":
                            break;
                    }
                }
            }
        }

        if (discounts != null) {
            int count = discounts.length();
            for (int i=0;i<count;i++) {
                JSONObject obj = discounts.optJSONObject(i);
                if (obj != null) {
                    sum = obj.optJSONObject("sum");
                    if (sum != null) {
                        bills = sum.optInt("bills", 0);
                        coins = sum.optInt("coins", 0);
                        tmpSum = String.format(Locale.US, "%d.%02d", bills, coins);
                    } else {
                        tmpSum = "0";
                    }
                    operation = obj.optString("operation", "");
                    // Discounts for purchases are ignored. A discount entry without a sum sets "0"
                    // for its operation.
                    switch (operation) {
                        case "OPERATION_SELL":
                            discountSellSum = tmpSum;
                            break;
                        case "OPERATION_SELL_RETURN":
                            discountReturnSum = tmpSum;
                            break;
                        case "OPERATION_BUY":
                            break;
                        case "OPERATION_BUY_RETURN":
                            break;
                    }
                }
            }
        }

        if (moneyPlacements != null) {
            int count = moneyPlacements.length();
            for (int i=0;i<count;i++) {
                JSONObject obj = moneyPlacements.optJSONObject(i);
                if (obj != null) {
                    sum = obj.optJSONObject("operationsSum");
                    if (sum != null) {
                        bills = sum.optInt("bills", 0);
                        coins = sum.optInt("coins", 0);
                        tmpSum = String.format(Locale.US, "%d.%02d", bills, coins);
                    } else {
                        // This is null rather than the "0" used for tickets and discounts. An
                        // entry without a sum is therefore skipped and the field keeps its earlier
                        // value.
                        tmpSum = null;
                    }
                    if (!TextUtils.isEmpty(tmpSum)) {
                        operation = obj.optString("operation", "");
                        switch (operation) {
                            case "MONEY_PLACEMENT_DEPOSIT":
                                incomeSum = tmpSum;
                                break;
                            case "MONEY_PLACEMENT_WITHDRAWAL":
                                outcomeSum = tmpSum;
                                break;
                        }
                    }
                }
            }
        }

        if (cashSum != null) {
            bills = cashSum.optInt("bills", 0);
            coins = cashSum.optInt("coins", 0);
            operationSumInCashBox = String.format(Locale.US, "%d.%02d", bills, coins);
        }

        Resources res = LibApp.getResourcesFromApp();

        String zxHeader = "";
        // isZReport true picks report_zz; false picks report_z.
        if (isZReport) {
            zxHeader = res.getString(R.string.report_zz);
        } else {
            zxHeader = res.getString(R.string.report_z);
        }
        display.printTextDouble(zxHeader, 24);

        String shiftN = res.getString(R.string.report_shift_n, String.valueOf(shiftNumber));
        display.printTextDouble(shiftN, 24);

        if (!TextUtils.isEmpty(datetime)) {
            display.printTextDouble(datetime, 18);
        }

        // The start of shift block is printed whenever the array exists, even an empty one, and
        // then shows 0.0 for each operation.
        if (startShiftNonNullableSums != null) {
            int count = startShiftNonNullableSums.length();
            for (int i=0;i<count;i++) {
                JSONObject obj = startShiftNonNullableSums.optJSONObject(i);
                if (obj != null) {
                    sum = obj.optJSONObject("sum");
                    if (sum != null) {
                        bills = sum.optInt("bills", 0);
                        coins = sum.optInt("coins", 0);
                        tmpSum = String.format(Locale.US, "%d.%02d", bills, coins);
                    } else {
                        tmpSum = null;
                    }
                    if (!TextUtils.isEmpty(tmpSum)) {
                        operation = obj.optString("operation", "");
                        switch (operation) {
                            case "OPERATION_SELL":
                                sumStartSell = tmpSum;
                                break;
                            case "OPERATION_SELL_RETURN":
                                sumStartSellReturn = tmpSum;
                                break;
                            case "OPERATION_BUY":
                                sumStartBuy = tmpSum;
                                break;
                            case "OPERATION_BUY_RETURN":
                                sumStartBuyReturn = tmpSum;
                                break;
                        }
                    }
                }
            }
            display.printTextSimple(res.getString(R.string.report_all_beginning).toUpperCase(Locale.US), 18);
            display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_sales), sumStartSell), 24);
            display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_buys), sumStartBuy), 24);
            display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_return_sales), sumStartSellReturn), 24);
            display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_return_buys), sumStartBuyReturn), 24);
        }

        display.printTextSimple(res.getString(R.string.report_t_sales).toUpperCase(Locale.US), 24);
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_amount_plus), String.valueOf(amountsales)), 24);
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_sum_sale), sumSell), 24);
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_cash), sumCash), 24);
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_card), sumCard), 24);
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_sum_discount), discountSellSum), 24);

        display.printTextSimple(res.getString(R.string.report_t_returns).toUpperCase(Locale.US), 24);
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_amount_plus), String.valueOf(amountreturns)), 24);
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_sum_sale), sumReturn), 24);
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_cash), cashReturn), 24);
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_card), cardReturn), 24);
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_sum_discount), discountReturnSum), 24);

        // The closing cash box amount is shown only when the report has a cashSum.
        if (!TextUtils.isEmpty(operationSumInCashBox)) {
            display.printTextSimple(res.getString(R.string.report_sum_end_of_shift).toUpperCase(Locale.US), 24);
            display.printTextSimple(operationSumInCashBox, 24);
        }

        // Deposits and withdrawals print blank when the report has no matching money placement.
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_payments), incomeSum), 24);
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_withdrawals), outcomeSum), 24);

        // Like the start block, the end block is printed whenever the array exists, and each
        // absent operation shows 0.0.
        if (nonNullableSums != null) {
            int count = nonNullableSums.length();
            for (int i=0;i<count;i++) {
                JSONObject obj = nonNullableSums.optJSONObject(i);
                if (obj != null) {
                    sum = obj.optJSONObject("sum");
                    if (sum != null) {
                        bills = sum.optInt("bills", 0);
                        coins = sum.optInt("coins", 0);
                        tmpSum = String.format(Locale.US, "%d.%02d", bills, coins);
                    } else {
                        tmpSum = null;
                    }
                    if (!TextUtils.isEmpty(tmpSum)) {
                        operation = obj.optString("operation", "");
                        switch (operation) {
                            case "OPERATION_SELL":
                                sumSellAssets = tmpSum;
                                break;
                            case "OPERATION_SELL_RETURN":
                                sumSellReturnAssets = tmpSum;
                                break;
                            case "OPERATION_BUY":
                                sumBuyAssets = tmpSum;
                                break;
                            case "OPERATION_BUY_RETURN":
                                sumBuyReturnAssets = tmpSum;
                                break;
                        }
                    }
                }
            }
            display.printTextSimple(res.getString(R.string.report_all_after).toUpperCase(Locale.US), 24);
            display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_sales), sumSellAssets), 24);
            display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_buys), sumBuyAssets), 24);
            display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_return_sales), sumSellReturnAssets), 24);
            display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_return_buys), sumBuyReturnAssets), 24);
        }

        // The total counts sales and returns together. Both counts come from the last matching
        // ticket operation entry.
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_total_amount), String.valueOf(amountsales+amountreturns)), 24);

        String divider = padBlock(14, "-", "", "");
        display.printTextDouble(divider, 14);

        String operatorName = res.getString(R.string.report_operator_name) + ": " + cashierLastName;
        display.printTextDouble(operatorName, 24);

        String cashier = res.getString(R.string.report_cashier) + ": " + cashierName;
        display.printTextDouble(cashier, 24);

        String kktNumber = res.getString(R.string.report_kkt_number) + ": " + kktSerialNumber;
        display.printTextDouble(kktNumber, 24);

        divider = padBlock(14, "-", "", "");
        display.printTextDouble(divider, 14);

        String thanks = res.getString(R.string.report_thanks);
        display.printTextAligned(thanks, 24, 3, 1);

        display.sendLcdDisplayMode();
        display.sendLcdClear();
    }
}
