package printer2;

import codec.Base64Codec;

import app.model.CashShift;
import app.model.ContentBlock;
import app.model.ImageBlock;
import app.model.Payment;
import app.model.Printer;
import app.model.Receipt;
import app.model.Receipt2;
import app.model.SaleItem;
import app.model.Tax2;
import app.model.TextBlock;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import barcode.QrEncodeException;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.R;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

public class ReceiptPrinter {

        public interface Callback { void onResult(boolean success); }


        /**
         * volatile makes a fully constructed instance visible to every thread that reads it.
         */
        private static volatile ReceiptPrinter instance;
        private static final Object lock = new Object();
        private ExecutorService executor;



        /**
         * The cached pool creates threads on demand and reuses idle ones, so a burst of print jobs
         * does not queue behind a fixed thread count.
         */
        private ReceiptPrinter() {
        this.executor = Executors.newCachedThreadPool();
    }

        /**
         * Returns without printing when printer or doc is null.
         */
        public static void printSaleReceipt(Printer printer, Receipt doc, String fiscal, TreeMap map) throws UnsupportedEncodingException {
            if (printer == null || doc == null) return;

            ReceiptPrinter rp = getInstance();
            Resources sRes = LibApp.getAppResources();
            String cur = LibUtils.getCurrency();
            // Localized currency names from resources are mapped to ISO codes before formatting. A
            // value that matches none of them passes through unchanged. TextUtils.equals also
            // accepts a null currency.
            if (TextUtils.equals(cur, sRes.getString(R.string.montary)))
                cur = "UAH";
            else if (TextUtils.equals(cur, sRes.getString(R.string.money)))
                cur = "EUR";
            else if (TextUtils.equals(cur, sRes.getString(R.string.funt)))
                cur = "GBP";
            else if (TextUtils.equals(cur, sRes.getString(R.string.rub)))
                cur = "RUB";

            String source = "";
            String target = "";
            // For a return the two names swap, so the cashier line shows the source entity and the
            // store line shows the payment target. Any other document type leaves both as empty
            // strings, and those lines still print with nothing after the colon. getType() must
            // not be null, because switching on a null enum throws NullPointerException.
            switch (doc.getDocType().getType()) {
            case RETURN_SALE:
                target = doc.getSourceEntity().getName();
                source = doc.getPaymentTarget().getName();
                break;
            case SALE:
                source = doc.getSourceEntity().getName();
                target = doc.getPaymentTarget().getName();
                break;
            }

            Format df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
            CommandBuilder builder = new CommandBuilder(printer);

            // Initialization and the code page come first so that every later encodeText call runs
            // in a known printer state.
            builder.initialize();
            builder.useDefaultCodePage();

            // The register may be missing. Header and footer design blocks print only when it
            // exists and has design enabled.
            Receipt2 receipt = LibCache.getRegister(LibUtils.getRegisterId());

            if (receipt != null && receipt.isDesignEnabled()) {
                for (ContentBlock block : receipt.getBefore()) {
                    if (block instanceof ImageBlock) {
                        String url = ((ImageBlock) block).getUrl();
                        Bitmap bitmap = ApiClient.getCachedImage(url);
                        if (bitmap != null) {
                            // Images are always centered, and the alignment stays centered for the
                            // blocks that follow. A text block whose align is not left, center or
                            // right keeps the previous alignment. A size other than 1 or 2 keeps
                            // the previous size.
                            builder.setAlignment(1);
                            builder.printBitmap(bitmap);
                        }
                    } else if (block instanceof TextBlock) {
                        TextBlock textBlock = (TextBlock) block;
                        // выравнивание: 0 - влево, 1 - по центру, 2 - вправо
                        switch (textBlock.getAlign()) {
                            case "left":
                                builder.setAlignment(0);
                                break;
                            case "center":
                                builder.setAlignment(1);
                                break;
                            case "right":
                                builder.setAlignment(2);
                                break;
                        }
                        // размер: 0 - обычный, 17 - крупный
                        switch (textBlock.getSize()) {
                            case 1:
                                builder.setTextSize(0);
                                break;
                            case 2:
                                builder.setTextSize(17);
                                break;
                        }

                        builder.encodeText(textBlock.getText());
                        builder.newLine();
                    }
                }
                builder.newLine();
            }


            {
                builder.setAlignment(0);
                builder.setTextSize(17);
                // The byte argument matches the size or font that was just set (17 after
                // setTextSize(17), 1 after setFont(1)). Keep them in step when changing either
                // one.
                builder.printCenteredLine((byte) 17, doc.getTitle() + " " + doc.getNumber());
                builder.newLine();

                builder.setAlignment(0);
                builder.setTextSize(0);
                builder.printFilledLine((byte) 0, "-", "", "");
                builder.newLine();

                // Дата
                builder.encodeText(sRes.getString(R.string.date) + ": " + df.format(doc.getDate() * 1000L).replace('\u00A0', ' '));
                builder.newLine();

                // Кассир
                builder.encodeText(sRes.getString(R.string.cashier_lower) + ": " + target);
                builder.newLine();

                // Комментарий
                builder.encodeText(sRes.getString(R.string.comment) + ": " + doc.getDisplayComment());
                builder.newLine();

                // Точка
                builder.encodeText(sRes.getString(R.string.group) + ": " + source);
                builder.newLine();

                // The client line prints only when a fiscal value was passed in.
                if (!TextUtils.isEmpty(fiscal)) {
                    builder.encodeText(sRes.getString(R.string.client) + ": " + fiscal);
                    builder.newLine();
                }

                // "==========" с разделителями "."

                builder.printFilledLine((byte) 0, "-", "", "");
                builder.newLine();

                // список продуктов
                String astr = sRes.getString(R.string.sale)+": ";
                String pprod, pcnt, psum, pdisc;
                List<SaleItem> products = doc.getProductsCopy();
                int psize = products.size();
                for (int i = 0; i < psize; i++) {
                    SaleItem item = products.get(i);

                    pprod = item.getProduct().getPrintName();
                    pcnt = Money.formatValue(item.getQuantity(), 3, null) + " * " + Money.formatSum(item.getPrice(), 2, null);
                    psum = Money.formatSum(item.getPayable(), 2, null);
                    pdisc = astr + Money.formatSum(getPaidTotal(item), 2, null)
                            + " (" + Money.formatRounded(getPercentOfTotal(item), 0) + "%)";

                    builder.encodeText(pprod);
                    builder.newLine();

                    // Item detail rows use font 1. Font 0 is restored at the end of each item so
                    // the next item name prints in the normal font.
                    builder.setFont(1);

                    // When getPaidTotal is positive, quantity × price gets its own row and the
                    // next row carries the discount on the left and the sum on the right.
                    // Otherwise quantity × price and the sum share one row.
                    if (getPaidTotal(item) > 0)
                    {
                        builder.encodeText(pcnt);
                        builder.newLine();
                        builder.printFilledLine((byte) 1, " ", pdisc, psum);
                    }
                    else
                        builder.printFilledLine((byte) 1, " ", pcnt, psum);


                    builder.newLine();

                    // The dotted separator goes only between items, never after the last one. A
                    // single item gets none, and an empty list prints no item rows at all.
                    if (i < (psize - 1)) {
                        builder.printFilledLine((byte) 1, ".", "", "");
                        builder.newLine();
                    }

                    builder.setFont(0);
                }

                // "=============="

                builder.printFilledLine((byte) 0, "-", "", "");
                builder.newLine();

                // info
                double total = 0f;

                builder.printFilledLine((byte) 0, " ", sRes.getString(R.string.check_total_suma) + ":",
                        Money.formatSum(doc.getSubtotal(), 2, cur));
                builder.newLine();

                // The discount line always prints, even when the discount is zero. The bonus line
                // below prints only when it is positive, and a null bonus counts as 0.
                total = doc.getDiscountSum();
                builder.printFilledLine( (byte) 0, " ", astr, Money.formatSum(total, 2, cur));
                builder.newLine();

                total = (doc.getBonusDiscount() != null)? doc.getBonusDiscount().doubleValue() : 0;
                if (total > 0) {
                    builder.printFilledLine((byte) 0, " ", sRes.getString(R.string.withdraw) + ":", Money.formatSum(total, 2, cur));
                    builder.newLine();
                }

                // One line per tax, each showing its name with the rate and a percent suffix, plus
                // the tax amount.
                for (Tax2 ti : doc.getTaxes()) {
                    String str = ti.getName() + " (" + Money.formatValue(ti.getRate(), 2, "%") + ")";
                    builder.printFilledLine((byte) 0, " ", str, Money.formatSum(ti.getAmount(), 2, cur));
                    builder.newLine();
                }

                // The total to pay is printed large, and the normal size is restored right after
                // so the payment lines print at the regular size.
                builder.setTextSize(17);
                builder.printJustifiedLine((byte) 17, sRes.getString(R.string.to_do_pay) + ":", Money.formatSum(doc.getSum(), 2, cur), builder);
                builder.newLine();
                builder.setTextSize(0);
                builder.newLine();

                // методы оплаты: 1 - наличные, 2 - безналичные
                double salse=0, cash=0, card=0;
                ArrayList<Payment> payments = doc.getSplitPaymentsOrDefault();
                // Type 2 payments add to card and type 1 payments add to cash. Any other type sets
                // salse to that payment's sum rather than adding to it.
                for (Payment p : payments) {
                    switch (p.getTypePayment()) {
                    case 2:
                        card += p.getSum();
                        break;
                    case 1:
                        cash += p.getSum();
                        break;
                    default:
                        salse = p.getSum();
                        break;
                    }
                }
                // When no payment of another type has a positive sum, the remainder not covered by
                // cash and card is shown instead. For example, a sum of 100 with 60 cash and 30
                // card gives 10. If cash and card together exceed the sum, the result is negative
                // and the line at 269 is skipped.
                if (salse <= 0)
                    salse = doc.getSum() - cash - card;
                // The tendered cash replaces the summed cash payments only after the remainder is
                // worked out, so the remainder still uses the split amounts. For example, a sum of
                // 100 paid by a 100 cash split with 120 tendered gives a remainder of 0, while the
                // cash line shows 120.
                if (doc.getPaidCash() > 0)
                    cash = doc.getPaidCash();

                if (cash > 0) {
                    builder.printFilledLine( (byte) 0, " ", sRes.getString(R.string.credited_cash) + ":", Money.formatSum(cash, 2, cur));
                    builder.newLine();
                }

                if (card > 0) {
                    builder.printFilledLine((byte) 0, " ", sRes.getString(R.string.credited_card) + ":", Money.formatSum(card, 2, cur));
                    builder.newLine();
                }

                // Payments in other forms print only when positive. abs is applied to a value that
                // is already positive here.
                if (salse > 0) {
                    builder.printFilledLine((byte) 0, " ", sRes.getString(R.string.salse_pay) + ":",  Money.formatSum(Math.abs(salse), 2, cur));
                    builder.newLine();
                }

                if (doc.getChange() > 0) {
                    builder.printFilledLine((byte) 0, " ", sRes.getString(R.string.to_change) + ":", Money.formatSum(doc.getChange(), 2, cur));
                    builder.newLine();
                }

                // аккаунт
                String account = doc.getRegisterAccount();
                // The account line prints only when the register account is non-empty.
                if (!TextUtils.isEmpty(account)) {
                    builder.encodeText(sRes.getString(R.string.account) + ": " + account);
                    builder.newLine();
                }

                builder.feedPaper(2);

                builder.printFilledLine( (byte) 0, "_", sRes.getString(2131952517)+": ", "");
                builder.newLine();

                // "=============="

                builder.printFilledLine((byte) 0, "-", "", "");

                // The footer repeats the header's block rules using the register's after blocks.
                if (receipt != null && receipt.isDesignEnabled()) {
                    builder.newLine();
                    for (ContentBlock block : receipt.getAfter()) {
                        if (block instanceof ImageBlock) {
                            String url = ((ImageBlock) block).getUrl();
                            Bitmap bitmap = ApiClient.getCachedImage(url);
                            if (bitmap != null) {
                                builder.setAlignment(1);
                                builder.printBitmap(bitmap);
                            }
                        } else if (block instanceof TextBlock) {
                            TextBlock textBlock = (TextBlock) block;
                            switch (textBlock.getAlign()) {
                                case "left":
                                    builder.setAlignment(0);
                                    break;
                                case "center":
                                    builder.setAlignment(1);
                                    break;
                                case "right":
                                    builder.setAlignment(2);
                                    break;
                            }
                            switch (textBlock.getSize()) {
                                case 1:
                                    builder.setTextSize(0);
                                    break;
                                case 2:
                                    builder.setTextSize(17);
                                    break;
                            }
                            builder.encodeText(textBlock.getText());
                            builder.newLine();
                        }
                    }
                    builder.newLine();
                }

                // The feed must come before the cut so that the last printed lines clear the
                // cutter.
                builder.feedBeforeCut(255);
                builder.cutPaper(0, 0);

            }

            // The whole receipt is built in memory and sent in one call. If any builder call
            // throws before this point, nothing is sent.
            rp.sendToPrinter(printer.getAddress(), builder.getBuffer());
        }

        /**
         * The date line shows the current time, not a time taken from the shift.
         */
        public static void printShiftReport(Printer printer, CashShift shift, double totalCash) throws UnsupportedEncodingException {
            if (printer == null || shift == null) return;
            ReceiptPrinter rp = getInstance();
            Resources sRes = LibApp.getAppResources();
            Format df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

            CommandBuilder builder = new CommandBuilder(printer);

            builder.initialize();
            builder.useDefaultCodePage();

            {
                builder.setAlignment(0);
                builder.setTextSize(17);
                builder.printCenteredLine((byte) 17, sRes.getString(R.string.report_x, shift.getNumber()));
                builder.newLine();

                builder.setAlignment(0);
                builder.setTextSize(0);
                builder.printFilledLine((byte) 0, "-", "", "");
                builder.newLine();

                // Дата
                builder.encodeText(sRes.getString(R.string.date) + ": " + df.format(DateUtils.getNowMillis()).replace('\u00A0', ' '));
                builder.newLine();

                // Кассир
                builder.encodeText(sRes.getString(R.string.comment) + ": " + LibCache.getStaffName(shift.getUser()));
                builder.newLine();

                // Точка
                builder.encodeText(sRes.getString(R.string.group) + ": " + LibCache.getStoreName(shift.getStoreId()));
                builder.newLine();

                // separator
                builder.printFilledLine((byte) 0, "-", "", "");
                builder.newLine();

                // начало смены
                builder.encodeText(sRes.getString(R.string.shift_open) + ": " + df.format(shift.getOpenTime()).replace('\u00A0', ' '));
                builder.newLine();

                // выручка
                builder.encodeText(sRes.getString(R.string.check_totals) + ": " + Money.formatMoney(shift.getRevenue()));
                builder.newLine();

                // продажи
                builder.encodeText(sRes.getString(R.string.check_totals_sale) + ": " + Money.formatMoney(shift.getSumSales()));
                builder.newLine();

                // .. наличные
                builder.encodeText(sRes.getString(R.string.check_totals_cash) + ": " + Money.formatMoney(shift.getSumSalesCash()));
                builder.newLine();

                // .. безналичные
                builder.encodeText(sRes.getString(R.string.check_totals_card) + ": " + Money.formatMoney(shift.getSumSalesCard()));
                builder.newLine();

                // возвраты
                builder.encodeText(sRes.getString(R.string.rsale_total) + ": " + Money.formatMoney(shift.getSumReturnSales()));
                builder.newLine();

                // .. наличные
                builder.encodeText(sRes.getString(R.string.check_totals_cash) + ": " + Money.formatMoney(shift.getSumReturnSalesCash()));
                builder.newLine();
                // .. безналичные
                builder.encodeText(sRes.getString(R.string.check_totals_card) + ": " + Money.formatMoney(shift.getSumReturnSalesCard()));
                builder.newLine();

                // скидки
                builder.encodeText(sRes.getString(R.string.shift_discount) + ": " + Money.formatMoney(shift.getSumDiscounts()));
                builder.newLine();

                // кол-во продаж
                builder.encodeText(sRes.getString(R.string.shift_sales) + ": " + shift.getCountSales());
                builder.newLine();

                // кол-во возвратов
                builder.encodeText(sRes.getString(R.string.shift_rsales) + ": " + shift.getCountReturnSales());
                builder.newLine();

                // кол-во документов
                builder.encodeText(sRes.getString(R.string.shift_docs) + ": " + shift.getCountDocs());
                builder.newLine();

                // сумма в ящике на начало смены
                builder.encodeText(sRes.getString(R.string.shift_money_open) + ": " + ((shift.getMoneyStart() != null)? Money.formatMoney(shift.getMoneyStart()) : "-"));
                builder.newLine();

                // внесения
                builder.encodeText(sRes.getString(R.string.shift_money_debit) + ": " + Money.formatMoney(shift.getMoneyDebit()));
                builder.newLine();

                // и выемки
                builder.encodeText(sRes.getString(R.string.shift_money_credit) + ": " + Money.formatMoney(shift.getMoneyCredit()));
                builder.newLine();

                // сумма несъемная сумма (касса)
                if (shift.getCloseTime() != null) // смена уже закрыта
                builder.encodeText(sRes.getString(R.string.shift_money_close) + ": " + ((shift.getMoneyEnd() != null)? Money.formatMoney(shift.getMoneyEnd()) : "-"));
                else
                builder.encodeText(sRes.getString(R.string.shift_money_stay) + ": " + Money.formatMoney(totalCash));
                builder.newLine();

                // закрыта в
                builder.encodeText(sRes.getString(R.string.shift_close) + ": " + ((shift.getCloseTime() != null)? df.format(shift.getCloseTime()).replace('\u00A0', ' ') : "-"));
                builder.newLine();

                builder.newLine();
                builder.encodeText(" ");
                builder.newLine();

                builder.feedBeforeCut(255);
                builder.cutPaper(0, 0);
            }

            rp.sendToPrinter(printer.getAddress(), builder.getBuffer());
        }

        /**
         * Only printer and doc are checked. jres must not be null, because optJSONObject is called
         * on it straight away.
         */
        public static void printFiscalReceipt(Printer printer, Receipt doc, JSONObject jres, String fiscal,
                                              String ofdName, String inn, String ofdKey, String znm, String rnm, String inm) throws UnsupportedEncodingException {
            if (printer == null || doc == null) return;

            ReceiptPrinter rp = getInstance();
            Resources sRes = LibApp.getAppResources();
            String cur = LibUtils.getCurrency();
            if (TextUtils.equals(cur, sRes.getString(R.string.montary)))
                cur = "UAH";
            else if (TextUtils.equals(cur, sRes.getString(R.string.money)))
                cur = "EUR";
            else if (TextUtils.equals(cur, sRes.getString(R.string.funt)))
                cur = "GBP";
            else if (TextUtils.equals(cur, sRes.getString(R.string.rub)))
                cur = "RUB";

            String ticketNumber = "";
            String qr = "";
            JSONObject body = jres.optJSONObject("body");
            JSONObject result = (body != null)? body.optJSONObject("journal") : null;
            JSONObject ticket = (result != null)? result.optJSONObject("ticket") : null;
            Bitmap jpeg = null;
            if (body != null) {
                // The ticket is taken from body.result.ticket whenever body is present, which
                // replaces the values read from "journal" above.
                result = body.optJSONObject("result");
                ticket = (result != null)? result.optJSONObject("ticket") : null;
                // The "check" field holds a Base64 JPEG. BitmapFactory returns null for bytes it
                // cannot decode, and in that case the text layout is printed instead.
                String jpegBase64 = body.optString("check", "");
                if (!TextUtils.isEmpty(jpegBase64)) {
                    final byte[] decodedBytes = Base64Codec.decode(jpegBase64);
                    jpeg = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                }
            }
            if (ticket != null) {
                ticketNumber = ticket.optString("ticketNumber", "");
                qr = new String(Base64Codec.decodeToBytes(ticket.optString("qrCode", "")));
            }

            String source = "";
            String target = "";
            switch (doc.getDocType().getType()) {
                case RETURN_SALE:
                    target = doc.getSourceEntity().getName();
                    source = doc.getPaymentTarget().getName();
                    break;
                case SALE:
                    source = doc.getSourceEntity().getName();
                    target = doc.getPaymentTarget().getName();
                    break;
            }

            Format df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
            CommandBuilder builder = new CommandBuilder(printer);

            builder.initialize();
            builder.useDefaultCodePage();

            Receipt2 receipt = LibCache.getRegister(LibUtils.getRegisterId());

            // header
            {
                if (receipt != null && receipt.isDesignEnabled()) {
                    for (ContentBlock block : receipt.getBefore()) {
                        if (block instanceof ImageBlock) {
                            String url = ((ImageBlock) block).getUrl();
                            Bitmap bitmap = ApiClient.getCachedImage(url);
                            if (bitmap != null) {
                                builder.setAlignment(1);
                                builder.printBitmap(bitmap);
                            }
                        } else if (block instanceof TextBlock) {
                            TextBlock textBlock = (TextBlock) block;
                            switch (textBlock.getAlign()) {
                                case "left":
                                    builder.setAlignment(0);
                                    break;
                                case "center":
                                    builder.setAlignment(1);
                                    break;
                                case "right":
                                    builder.setAlignment(2);
                                    break;
                            }
                            switch (textBlock.getSize()) {
                                case 1:
                                    builder.setTextSize(0);
                                    break;
                                case 2:
                                    builder.setTextSize(17);
                                    break;
                            }

                            builder.encodeText(textBlock.getText());
                            builder.newLine();
                        }
                    }
                    builder.newLine();
                }

                // A receipt image sent back by the server replaces the whole text body, including
                // the item list, totals and the fiscal block. Only the design header, footer and
                // the cut surround it. Alignment is set back to left afterwards so the footer
                // starts from a known state.
                if (jpeg != null) {
                    builder.setAlignment(1);
                    builder.printBitmap(jpeg);
                    builder.setAlignment(0);
                }
                else {
                    builder.setAlignment(0);
                    builder.setTextSize(17);
                    builder.printCenteredLine((byte) 17, doc.getTitle() + " " + doc.getNumber());
                    builder.newLine();

                    builder.setAlignment(0);
                    builder.setTextSize(0);
                    builder.printFilledLine((byte) 0, "-", "", "");
                    builder.newLine();

                    // Дата
                    builder.encodeText(sRes.getString(R.string.date) + ": " + df.format(doc.getDate() * 1000L).replace('\u00A0', ' '));
                    builder.newLine();

                    // Кассир
                    builder.encodeText(sRes.getString(R.string.cashier_lower) + ": " + target);
                    builder.newLine();

                    // Комментарий
                    builder.encodeText(sRes.getString(R.string.comment) + ": " + doc.getDisplayComment());
                    builder.newLine();

                    // Точка
                    builder.encodeText(sRes.getString(R.string.group) + ": " + source);
                    builder.newLine();

                    if (!TextUtils.isEmpty(fiscal)) {
                        builder.encodeText(sRes.getString(R.string.client) + ": " + fiscal);
                        builder.newLine();
                    }

                    // "=============="

                    builder.printFilledLine((byte) 0, "-", "", "");
                    builder.newLine();

                    // список продуктов
                    String astr = sRes.getString(R.string.sale) + ": ";
                    String pprod, pcnt, psum, pdisc;
                    List<SaleItem> products = doc.getProductsCopy();
                    int psize = products.size();
                    for (int i = 0; i < psize; i++) {
                        SaleItem item = products.get(i);

                        // Unlike the sale receipt, this uses getName rather than getPrintName, and
                        // the quantity is formatted with the product's unit.
                        pprod = item.getProduct().getName();
                        pcnt = Money.formatValue(item.getQuantity(), 3, item.getProduct().getUnit()) + " * " + Money.formatSum(item.getPrice(), 2, null);
                        psum = Money.formatSum(item.getPayable(), 2, null);
                        pdisc = astr + Money.formatSum(getPaidTotal(item), 2, null)
                                + " (" + Money.formatRounded(getPercentOfTotal(item), 0) + "%)";

                        builder.encodeText(pprod);
                        builder.newLine();

                        // The marking code is printed under the item name only when it is present.
                        if (!TextUtils.isEmpty(item.getMarkingCode())) {
                            builder.encodeText(item.getMarkingCode());
                            builder.newLine();
                        }

                        builder.setFont(1);

                        if (getPaidTotal(item) > 0)
                        {
                            builder.encodeText(pcnt);
                            builder.newLine();
                            builder.printFilledLine((byte) 1, " ", pdisc, psum);
                        }
                        else
                            builder.printFilledLine((byte) 1, " ", pcnt, psum);


                        builder.newLine();

                        if (i < (psize - 1)) {
                            builder.printFilledLine((byte) 1, ".", "", "");
                            builder.newLine();
                        }

                        builder.setFont(0);
                    }

                    // "=============="

                    builder.printFilledLine((byte) 0, "-", "", "");
                    builder.newLine();

                    // info
                    double total = 0f;

                    // Unlike printSaleReceipt, this body has no tax lines and no account line.
                    builder.printFilledLine((byte) 0, " ", sRes.getString(R.string.check_total_suma) + ":",
                            Money.formatSum(doc.getSubtotal(), 2, cur));
                    builder.newLine();

                    total = doc.getDiscountSum();
                    builder.printFilledLine( (byte) 0, " ", astr, Money.formatSum(total, 2, cur));
                    builder.newLine();

                    total = (doc.getBonusDiscount() != null)? doc.getBonusDiscount().doubleValue() : 0;
                    if (total > 0) {
                        builder.printFilledLine((byte) 0, " ", sRes.getString(R.string.withdraw) + ":", Money.formatSum(total, 2, cur));
                        builder.newLine();
                    }

                    builder.setTextSize(17);
                    builder.printJustifiedLine((byte) 17, sRes.getString(R.string.to_do_pay) + ":", Money.formatSum(doc.getSum(), 2, cur), builder);
                    builder.newLine();
                    builder.setTextSize(0);
                    builder.newLine();

                    // методы оплаты: 1 - наличные, 2 - безналичные
                    double salse=0, cash=0, card=0;
                    ArrayList<Payment> payments = doc.getSplitPaymentsOrDefault();
                    for (Payment p : payments) {
                        switch (p.getTypePayment()) {
                        case 2:
                            card += p.getSum();
                            break;
                        case 1:
                            cash += p.getSum();
                            break;
                        default:
                            salse = p.getSum();
                            break;
                        }
                    }
                    if (salse <= 0)
                        salse = doc.getSum() - cash - card;
                    if (doc.getPaidCash() > 0)
                        cash = doc.getPaidCash();

                    if (cash > 0) {
                        builder.printFilledLine( (byte) 0, " ", sRes.getString(R.string.credited_cash) + ":", Money.formatSum(cash, 2, cur));
                        builder.newLine();
                    }

                    if (card > 0) {
                        builder.printFilledLine((byte) 0, " ", sRes.getString(R.string.credited_card) + ":", Money.formatSum(card, 2, cur));
                        builder.newLine();
                    }

                    if (salse > 0) {
                        builder.printFilledLine((byte) 0, " ", sRes.getString(R.string.salse_pay) + ":",  Money.formatSum(Math.abs(salse), 2, cur));
                        builder.newLine();
                    }

                    if (doc.getChange() > 0) {
                        builder.printFilledLine((byte) 0, " ", sRes.getString(R.string.to_change) + ":", Money.formatSum(doc.getChange(), 2, cur));
                        builder.newLine();
                    }

                    builder.printFilledLine( (byte) 0, "_", sRes.getString(2131952517)+": ", "");
                    builder.newLine();

                    builder.encodeText(" ");
                    builder.newLine();

                    // The fiscal block is centered, and alignment goes back to left at the end of
                    // the block.
                    builder.setAlignment(1);
                    builder.encodeText("ФИСКАЛЬНЫЙ ЧЕК");
                    builder.newLine();

                    if (!TextUtils.isEmpty(qr)) {
                        try {
                            // A QR code that fails to encode is logged and skipped, and the
                            // remaining fiscal fields still print.
                            final Bitmap bitmap = Money.createQrBitmap(qr, 256);
                            builder.printBitmap(bitmap);
                            builder.newLine();
                        } catch (QrEncodeException e) {
                            e.printStackTrace();
                        }

                    }
                    // Each fiscal field prints only when it is non-empty, always in this order.
                    if (!TextUtils.isEmpty(ofdName)) {
                        builder.encodeText(ofdName);
                        builder.newLine();
                    }
                    if (!TextUtils.isEmpty(inn)) {
                        builder.encodeText("БИН/ИИН: " + inn);
                        builder.newLine();
                    }
                    if (!TextUtils.isEmpty(ticketNumber)) {
                        builder.encodeText("Чек: " + ticketNumber);
                        builder.newLine();
                    }
                    if (!TextUtils.isEmpty(znm)) {
                        builder.encodeText("ЗНМ: " + znm);
                        builder.newLine();
                    }
                    if (!TextUtils.isEmpty(rnm)) {
                        builder.encodeText("РНМ: " + rnm);
                        builder.newLine();
                    }
                    if (!TextUtils.isEmpty(inm)) {
                        builder.encodeText("ИНМ: " + inm);
                        builder.newLine();
                    }
                    if (!TextUtils.isEmpty(ofdKey)) {
                        builder.encodeText("ОФД: " + ofdKey);
                        builder.newLine();
                    }

                    builder.setAlignment(0);
                }
            }
            // footer
            {
                if (receipt != null && receipt.isDesignEnabled()) {
                    builder.newLine();
                    for (ContentBlock block : receipt.getAfter()) {
                        if (block instanceof ImageBlock) {
                            String url = ((ImageBlock) block).getUrl();
                            Bitmap bitmap = ApiClient.getCachedImage(url);
                            if (bitmap != null) {
                                builder.setAlignment(1);
                                builder.printBitmap(bitmap);
                            }
                        } else if (block instanceof TextBlock) {
                            TextBlock textBlock = (TextBlock) block;
                            switch (textBlock.getAlign()) {
                                case "left":
                                    builder.setAlignment(0);
                                    break;
                                case "center":
                                    builder.setAlignment(1);
                                    break;
                                case "right":
                                    builder.setAlignment(2);
                                    break;
                            }
                            switch (textBlock.getSize()) {
                                case 1:
                                    builder.setTextSize(0);
                                    break;
                                case 2:
                                    builder.setTextSize(17);
                                    break;
                            }

                            builder.encodeText(textBlock.getText());
                            builder.newLine();
                        }
                    }
                    builder.newLine();
                }

                builder.feedBeforeCut(255);
                builder.cutPaper(0, 0);

            }

            rp.sendToPrinter(printer.getAddress(), builder.getBuffer());
        }


}
