/*
 * Builds receipts, shift reports, logos and free text for a point-of-sale app and delivers them to
 * whichever printer the cache holds. LAN printers receive ESC/POS bytes assembled by the nested
 * CommandBuilder and written over a TCP socket by sendToPrinter. Bluetooth and PrinterDriver
 * printers receive a bitmap that PageRenderer draws from a Page. The remaining service-backed kind
 * is driven call by call through a display singleton. Public entry points such as printMapped,
 * printList, printDocument and printLineList read LibCache.getPrinter(), honour the enabled flag
 * and the silent NEVER policy, and then a dispatch method picks the layout routine by connection
 * kind. One lazily created instance owns the thread pool used by print and by ScanTask's subnet
 * scan, while charset, code table and width settings live in shared preferences.
 */
package printer2;

import codec.Base64Codec;
import app.analytics.EventTracker;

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
import android.util.Log;
import app.print.AsyncPrintTask;
import app.print.PrintTask;
import app.print.ReceiptBuilder;
import app.print.ReceiptFactory;
import app.printer.SunmiDisplay;
import java.util.Locale;
import org.json.JSONArray;
import app.driver.PrinterDriver;
import app.page.Page;
import app.page.Page.Align;
import app.page.PageRenderer;
import android.content.Context;
import java.io.File;
import java.io.IOException;
import android.content.SharedPreferences;
import app.fiscal.FiscalService;
import app.model2.RequestPolicy;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import app.model2.ConnectionType;
import app.model2.PrinterType;
import app.model2.ReceiptMode;
import app.log.AppLogger;
import android.os.AsyncTask;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Holds static print routines plus one shared instance. The instance exists for its thread pool;
 * every layout method builds its output from its arguments and cached app state on each call and
 * keeps nothing between calls.
 */
public class ReceiptPrinter {

        /**
         * Receives the answer of checkAvailability: true when the configured printer looks usable.
         * For LAN printers it arrives later on the main thread from ConnectTask; for the other
         * kinds it is called before checkAvailability returns.
         */
        public interface Callback { void onResult(boolean success); }


        /**
         * Created on first use by getInstance. It is volatile so that a thread seeing a non-null
         * value also sees the constructed executor, which the double-checked locking there depends
         * on.
         */
        private static volatile ReceiptPrinter instance;
        private static final Object lock = new Object();
	// Shared instance and the lock guarding its creation
	private static final Object LOCK = new Object();
        /**
         * A cached pool starts threads as tasks arrive and reuses idle ones. A subnet scan that
         * submits up to 255 probes therefore runs them concurrently, and print hands socket writes
         * to it so the caller does not wait.
         */
        private ExecutorService executor;



        /**
         * Private, so getInstance is the only way to get an instance; the constructor only creates
         * the thread pool.
         */
        private ReceiptPrinter() {
        this.executor = Executors.newCachedThreadPool();
    }

        /**
         * Lays out a sale or return receipt as ESC/POS bytes and writes them to a LAN printer. The
         * order is: optional design header, title, date, people, items, totals, taxes, payments,
         * account, signature line, optional design footer, then feed and cut. sendToPrinter logs
         * and tracks socket failures instead of throwing. Only a charset the builder cannot encode
         * ends in UnsupportedEncodingException.
         */
        public static void printSaleReceipt(Printer printer, Receipt doc, String fiscal, TreeMap map) throws UnsupportedEncodingException {
            // A missing printer or document prints nothing and reports nothing.
            if (printer == null || doc == null) return;

            ReceiptPrinter rp = getInstance();
            Resources sRes = LibApp.getResourcesFromApp();
            String cur = LibUtils.getCurrency();
            // Turns the currency name from LibUtils into a three-letter code when it equals one of
            // four resource strings. A name matching none of them is printed exactly as LibUtils
            // returns it.
            if (TextUtils.equals(cur, sRes.getString(R.string.montary)))
                cur = "UAH";
            else if (TextUtils.equals(cur, sRes.getString(R.string.money)))
                cur = "EUR";
            else if (TextUtils.equals(cur, sRes.getString(R.string.funt)))
                cur = "GBP";
            else if (TextUtils.equals(cur, sRes.getString(R.string.rub)))
                cur = "RUB";

            // Both stay empty for document types other than SALE and RETURN_SALE, so those
            // receipts print the cashier and group labels with nothing after them.
            String source = "";
            String target = "";
            // For a sale, the cashier line gets the target's name and the group line the source
            // entity's name; a return swaps the two.
            switch (doc.getDocType().getType()) {
            case RETURN_SALE:
                target = doc.getSourceEntity().getName();
                source = doc.getTarget().getName();
                break;
            case SALE:
                source = doc.getSourceEntity().getName();
                target = doc.getTarget().getName();
                break;
            }

            // Long date style and short time style in the device locale. Receipt dates are stored
            // in seconds, so they are multiplied by 1000L before formatting. Non-breaking spaces
            // that some locales put into formatted dates are replaced by plain spaces, so the
            // printer receives an ordinary character.
            Format df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
            CommandBuilder builder = new CommandBuilder(printer);

            // initialize must come before the code page selection, because it resets the printer's
            // settings and would undo a table chosen earlier. useDefaultCodePage writes nothing
            // when the resolved table is -1.
            builder.initialize();
            builder.useDefaultCodePage();

            // Design blocks come from the cached register for the current register id. With no
            // register, or with design turned off, the receipt has neither the before blocks nor
            // the after blocks.
            Receipt2 receipt = LibCache.getRegister(LibUtils.getRegisterId());

            if (receipt != null && receipt.isDesignEnabled()) {
                // Before blocks print in list order. An image block is printed centered only when
                // ApiClient returns a cached bitmap for its URL; a null result skips the block
                // without leaving a gap.
                for (ContentBlock block : receipt.getBefore()) {
                    if (block instanceof ImageBlock) {
                        String url = ((ImageBlock) block).getUrl();
                        Bitmap bitmap = ApiClient.getCachedImage(url);
                        if (bitmap != null) {
                            builder.setAlignment(1);
                            builder.printBitmap(bitmap);
                        }
                    } else if (block instanceof TextBlock) {
                        // Alignment and size commands stay in force on the printer. An align value
                        // other than left, center or right, or a size other than 1 or 2, keeps
                        // whatever the previous block or command set. A null align string throws
                        // NullPointerException, because a switch on a String dereferences it.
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
                // One blank line separates the design header from the title.
                builder.newLine();
            }


            {
                // The title is centered by leading spaces from printCenteredLine, not by the
                // printer. Alignment is therefore reset to left first; otherwise a center
                // alignment left by a design block would shift the padded text a second time.
                builder.setAlignment(0);
                builder.setTextSize(17);
                // Width key 17 makes printCenteredLine count columns with getModelDotsResource,
                // which matches the large size selected on the line above. A key that does not
                // match the active size would misplace the centering.
                builder.printCenteredLine((byte) 17, doc.getDocType().getLabel() + " " + doc.getNumber());
                builder.newLine();

                builder.setAlignment(0);
                builder.setTextSize(0);
                // Empty left and right texts with a "-" filler give a rule exactly one normal-size
                // line wide.
                builder.printFilledLine((byte) 0, "-", "", "");
                builder.newLine();

                // Дата
                builder.encodeText(sRes.getString(R.string.date) + ": " + df.format(doc.getDate() * 1000L).replace('\u00A0', ' '));
                builder.newLine();

                // Кассир
                builder.encodeText(sRes.getString(R.string.cashier_lower) + ": " + target);
                builder.newLine();

                // Комментарий
                builder.encodeText(sRes.getString(R.string.comment) + ": " + doc.getComment());
                builder.newLine();

                // Точка
                builder.encodeText(sRes.getString(R.string.group) + ": " + source);
                builder.newLine();

                // The fiscal argument prints as the client line, and only when it is non-empty.
                if (!TextUtils.isEmpty(fiscal)) {
                    builder.encodeText(sRes.getString(R.string.client) + ": " + fiscal);
                    builder.newLine();
                }

                // "==========" с разделителями "."

                builder.printFilledLine((byte) 0, "-", "", "");
                builder.newLine();

                // список продуктов
                String astr = sRes.getString(R.string.sale)+": ";
                // Each item gets its name on its own line, then detail lines in font 1. Without a
                // discount, quantity × price and the payable sum share one line. With a discount,
                // quantity × price stands alone and the discount is paired with the sum on the
                // next line.
                String pprod, pcnt, psum, pdisc;
                List<SaleItem> products = doc.getProductsCopy();
                // psize - 1 is the last index, and the dotted separator below is skipped for it.
                // An empty list prints no items and no separators.
                int psize = products.size();
                for (int i = 0; i < psize; i++) {
                    SaleItem item = products.get(i);

                    // Uses getDisplayName here, where the fiscal receipt and the bitmap layouts
                    // use getName.
                    pprod = item.getProduct().getDisplayName();
                    // Quantity is formatted to three decimals and price to two, both without a
                    // currency code; only the totals carry the code.
                    pcnt = Money.formatValue(item.getQuantity(), 3, null) + " * " + Money.formatSum(item.getPrice(), 2, null);
                    psum = Money.formatSum(item.getPayable(), 2, null);
                    // The discount shown is getCombinedAmount (discount sum plus bonus discount)
                    // together with its share of the item subtotal, rounded to a whole percent.
                    // Example: discount 3.00, bonus 1.00 and subtotal 40.00 give 4.00 and 10,
                    // printed as the label, then 4.00 (10%).
                    pdisc = astr + Money.formatSum(getCombinedAmount(item), 2, null)
                            + " (" + Money.formatRounded(getCombinedPercent(item), 0) + "%)";

                    builder.encodeText(pprod);
                    builder.newLine();

                    // The detail lines use font 1, and each printFilledLine below passes width key
                    // 1, so its columns come from getModelBeepResource, the lookup that matches
                    // this font. Mixing keys would pad to the wrong line length.
                    builder.setFont(1);

                    // A total discount of zero or below takes the one-line form.
                    if (getCombinedAmount(item) > 0)
                    {
                        builder.encodeText(pcnt);
                        builder.newLine();
                        // Discount text on the left, the item's payable sum on the right, filler
                        // spaces between them.
                        builder.printFilledLine((byte) 1, " ", pdisc, psum);
                    }
                    else
                        builder.printFilledLine((byte) 1, " ", pcnt, psum);


                    builder.newLine();

                    // The dotted separator goes between items only, never after the last one.
                    if (i < (psize - 1)) {
                        builder.printFilledLine((byte) 1, ".", "", "");
                        builder.newLine();
                    }

                    // Back to font 0, so the next product name and everything after the loop print
                    // in the normal font.
                    builder.setFont(0);
                }

                // "=============="

                builder.printFilledLine((byte) 0, "-", "", "");
                builder.newLine();

                // info
                double total = 0f;

                // The subtotal, total discount and bonus lines use width key 0 and carry the
                // currency code. The discount line always prints, even at zero, while the bonus
                // line needs a positive value.
                builder.printFilledLine((byte) 0, " ", sRes.getString(R.string.check_total_suma) + ":",
                        Money.formatSum(doc.getSubtotal(), 2, cur));
                builder.newLine();

                total = doc.getDiscountSum();
                builder.printFilledLine( (byte) 0, " ", astr, Money.formatSum(total, 2, cur));
                builder.newLine();

                // A null bonus discount counts as zero and hides the bonus line.
                total = (doc.getBonusDiscount() != null)? doc.getBonusDiscount().doubleValue() : 0;
                if (total > 0) {
                    builder.printFilledLine((byte) 0, " ", sRes.getString(R.string.withdraw) + ":", Money.formatSum(total, 2, cur));
                    builder.newLine();
                }

                // One line per tax: the name with its rate and a percent sign, then the tax total.
                for (Tax2 ti : doc.getTaxes()) {
                    String str = ti.getName() + " (" + Money.formatValue(ti.getRate(), 2, "%") + ")";
                    builder.printFilledLine((byte) 0, " ", str, Money.formatSum(ti.getTotal(), 2, cur));
                    builder.newLine();
                }

                // The amount due is printed at the large size with width key 17, so the
                // justification uses the large-column count. The size returns to 0 afterwards so
                // the payment lines print normally.
                builder.setTextSize(17);
                // The builder passes itself as the last argument. When label and amount do not fit
                // on one line, printJustifiedLine writes the label through that argument and the
                // amount through itself, and both must land in this same buffer in that order.
                builder.printJustifiedLine((byte) 17, sRes.getString(R.string.to_do_pay) + ":", Money.formatSum(doc.getSum(), 2, cur), builder);
                builder.newLine();
                builder.setTextSize(0);
                builder.newLine();

                // методы оплаты: 1 - наличные, 2 - безналичные
                double salse=0, cash=0, card=0;
                // Payments are summed by type: 1 adds to cash, 2 adds to card, and any other type
                // replaces salse with that payment's sum. With several such payments, only the
                // last one counts.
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
                // Without a payment of another type, salse becomes what cash and card leave of the
                // total. Example: sum 100, cash 60 and card 30 give 10, printed as another
                // payment. Cash 70 and card 30 give 0, and the line is skipped. An overpayment
                // gives a negative value, which is also skipped.
                if (salse <= 0)
                    salse = doc.getSum() - cash - card;
                // A positive cash figure on the document replaces the split cash sum for printing.
                // This happens after the remainder above has already been worked out from the
                // split sums.
                if (doc.getCash() > 0)
                    cash = doc.getCash();

                // Each payment line appears only for a positive amount.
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

                // Change is taken from the document as it is and shown only when positive.
                if (doc.getChange() > 0) {
                    builder.printFilledLine((byte) 0, " ", sRes.getString(R.string.to_change) + ":", Money.formatSum(doc.getChange(), 2, cur));
                    builder.newLine();
                }

                // аккаунт
                String account = doc.getPosRegisterAccount();
                // The register account line appears only when the document carries an account.
                if (!TextUtils.isEmpty(account)) {
                    builder.encodeText(sRes.getString(R.string.account) + ": " + account);
                    builder.newLine();
                }

                // A short feed of 2 units separates the payments from the signature line.
                builder.feedPaper(2);

                // The label sits on the left, and underscores fill the rest of the line for a
                // handwritten signature.
                builder.printFilledLine( (byte) 0, "_", sRes.getString(com.mellelor.pos.R.string.receipt_signature)+": ", "");
                builder.newLine();

                // "=============="

                builder.printFilledLine((byte) 0, "-", "", "");

                // Footer blocks follow the same rules as the header blocks and start on a fresh
                // line after the closing rule.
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

                // A feed of 255, the largest value one byte holds, comes before the cut. Both
                // commands only go into the buffer; nothing reaches the printer until the send
                // below.
                builder.feedPaper(255);
                builder.cutPaper(0, 0);

            }

            // Blocks the calling thread for the connect (up to 5 seconds) and the write. Android
            // refuses network access on the main thread, so this method must be called from a
            // worker thread.
            rp.sendToPrinter(printer.getAddress(), builder.getBuffer());
        }

        /**
         * Prints a cash shift summary as ESC/POS text on a LAN printer. It shows the title with
         * the shift number, the print time, cashier and store names from the cache, revenue, sales
         * and returns split into cash and card, discounts, counts and drawer money. totalCash is
         * used only while the shift is still open.
         */
        public static void printShiftReport(Printer printer, CashShift shift, double totalCash) throws UnsupportedEncodingException {
            if (printer == null || shift == null) return;
            ReceiptPrinter rp = getInstance();
            Resources sRes = LibApp.getResourcesFromApp();
            // Shift times go to the formatter unchanged, unlike receipt dates, which are seconds
            // multiplied by 1000.
            Format df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

            CommandBuilder builder = new CommandBuilder(printer);

            builder.initialize();
            builder.useDefaultCodePage();

            {
                builder.setAlignment(0);
                builder.setTextSize(17);
                // The shift number fills the format argument of the report_x resource string.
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
                builder.encodeText(sRes.getString(R.string.cashier_lower) + ": " + LibCache.getStaffName(shift.getUser()));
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
                // A closed shift shows its stored closing amount, or - when none was stored. An
                // open shift shows totalCash under a different label instead.
                builder.newLine();

                // закрыта в
                builder.encodeText(sRes.getString(R.string.shift_close) + ": " + ((shift.getCloseTime() != null)? df.format(shift.getCloseTime()).replace('\u00A0', ' ') : "-"));
                // The close time prints as - while the shift is open.
                builder.newLine();

                // A blank line and a line holding one space add room before the final feed and
                // cut.
                builder.newLine();
                builder.encodeText(" ");
                builder.newLine();

                builder.feedPaper(255);
                builder.cutPaper(0, 0);
            }

            // Same synchronous send as the sale receipt, with the same need to run off the main
            // thread.
            rp.sendToPrinter(printer.getAddress(), builder.getBuffer());
        }

        /**
         * Prints a receipt for a fiscalized sale on a LAN printer. Under body, the fiscal response
         * jres may supply a base64 image of the finished check, and under body.result.ticket, the
         * ticket number and a base64 QR payload. With an image, the image replaces the whole text
         * body; without one, the printSaleReceipt-style text is printed, followed by a fiscal
         * block. The design header and footer print in both cases, and jres must not be null.
         */
        public static void printFiscalReceipt(Printer printer, Receipt doc, JSONObject jres, String fiscal,
                                              String ofdName, String inn, String ofdKey, String znm, String rnm, String inm) throws UnsupportedEncodingException {
            if (printer == null || doc == null) return;

            ReceiptPrinter rp = getInstance();
            Resources sRes = LibApp.getResourcesFromApp();
            String cur = LibUtils.getCurrency();
            if (TextUtils.equals(cur, sRes.getString(R.string.montary)))
                cur = "UAH";
            else if (TextUtils.equals(cur, sRes.getString(R.string.money)))
                cur = "EUR";
            else if (TextUtils.equals(cur, sRes.getString(R.string.funt)))
                cur = "GBP";
            else if (TextUtils.equals(cur, sRes.getString(R.string.rub)))
                cur = "RUB";

            // Both stay empty unless the response holds a ticket; an empty one leaves its line out
            // below.
            String ticketNumber = "";
            String qr = "";
            JSONObject body = jres.optJSONObject("body");
            JSONObject result = (body != null)? body.optJSONObject("journal") : null;
            JSONObject ticket = (result != null)? result.optJSONObject("ticket") : null;
            Bitmap jpeg = null;
            if (body != null) {
                // The ticket used below is body.result.ticket. When result or its ticket is
                // absent, ticket is null and the number and QR stay empty.
                result = body.optJSONObject("result");
                ticket = (result != null)? result.optJSONObject("ticket") : null;
                // An absent or empty check field leaves jpeg null. BitmapFactory.decodeByteArray
                // also returns null for bytes it cannot decode, which again falls back to the text
                // layout.
                String jpegBase64 = body.optString("check", "");
                if (!TextUtils.isEmpty(jpegBase64)) {
                    final byte[] decodedBytes = Base64Codec.decode(jpegBase64);
                    jpeg = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                }
            }
            if (ticket != null) {
                ticketNumber = ticket.optString("ticketNumber", "");
                // The QR payload is the base64-decoded bytes turned into a String with the
                // platform default charset.
                qr = new String(Base64Codec.decode(ticket.optString("qrCode", "")));
            }

            String source = "";
            String target = "";
            // Same role mapping as printSaleReceipt: the target's name goes on the cashier line
            // for a sale, the two are swapped for a return, and both are empty for other types.
            switch (doc.getDocType().getType()) {
                case RETURN_SALE:
                    target = doc.getSourceEntity().getName();
                    source = doc.getTarget().getName();
                    break;
                case SALE:
                    source = doc.getSourceEntity().getName();
                    target = doc.getTarget().getName();
                    break;
            }

            Format df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
            CommandBuilder builder = new CommandBuilder(printer);

            builder.initialize();
            builder.useDefaultCodePage();

            // Read once and used for both the header blocks and the footer blocks.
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

                // When the fiscal response carried a check image, the image is printed centered,
                // and the text title, items, totals, payments and fiscal block are all skipped.
                // Alignment returns to left for the footer.
                if (jpeg != null) {
                    builder.setAlignment(1);
                    builder.printBitmap(jpeg);
                    builder.setAlignment(0);
                }
                else {
                    builder.setAlignment(0);
                    builder.setTextSize(17);
                    builder.printCenteredLine((byte) 17, doc.getDocType().getLabel() + " " + doc.getNumber());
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
                    builder.encodeText(sRes.getString(R.string.comment) + ": " + doc.getComment());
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

                        // Unlike printSaleReceipt, the name comes from getName and the quantity
                        // carries the product's unit.
                        pprod = item.getProduct().getName();
                        pcnt = Money.formatValue(item.getQuantity(), 3, item.getProduct().getUnit()) + " * " + Money.formatSum(item.getPrice(), 2, null);
                        psum = Money.formatSum(item.getPayable(), 2, null);
                        pdisc = astr + Money.formatSum(getCombinedAmount(item), 2, null)
                                + " (" + Money.formatRounded(getCombinedPercent(item), 0) + "%)";

                        builder.encodeText(pprod);
                        builder.newLine();

                        // A non-empty marking code prints on its own line under the product name.
                        if (!TextUtils.isEmpty(item.getMarkingCode())) {
                            builder.encodeText(item.getMarkingCode());
                            builder.newLine();
                        }

                        builder.setFont(1);

                        if (getCombinedAmount(item) > 0)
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

                    // This variant has no tax lines and no register account line; the amount due
                    // follows the discount and bonus lines directly.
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
                    // Same payment aggregation as printSaleReceipt. Type 1 is cash, type 2 is
                    // card, and the last payment of any other type becomes salse. salse falls back
                    // to the unpaid remainder when no such payment exists, and a positive document
                    // cash value then replaces the cash sum.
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
                    if (doc.getCash() > 0)
                        cash = doc.getCash();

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

                    // Signature line first, then a line holding one space before the centered
                    // fiscal block.
                    builder.printFilledLine( (byte) 0, "_", sRes.getString(com.mellelor.pos.R.string.receipt_signature)+": ", "");
                    builder.newLine();

                    builder.encodeText(" ");
                    builder.newLine();

                    // The fiscal block is centered: a fixed heading, the QR image, then each
                    // identifier the caller passed on its own line with a fixed label, skipping
                    // every empty one.
                    builder.setAlignment(1);
                    builder.encodeText("ФИСКАЛЬНЫЙ ЧЕК");
                    builder.newLine();

                    // A 256-pixel QR is built only when a payload was decoded from the ticket. An
                    // encoding failure is logged, and the remaining fiscal lines still print.
                    if (!TextUtils.isEmpty(qr)) {
                        try {
                            final Bitmap bitmap = Money.createQrBitmap(qr, 256);
                            builder.printBitmap(bitmap);
                            builder.newLine();
                        } catch (QrEncodeException e) {
                            e.printStackTrace();
                        }

                    }
                    // ofdName prints without a label; the other fields print with one.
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

                    // Left alignment is restored so the footer starts from a known state.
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

                // Feed and cut close the receipt whether it was printed as an image or as text.
                builder.feedPaper(255);
                builder.cutPaper(0, 0);

            }

            rp.sendToPrinter(printer.getAddress(), builder.getBuffer());
        }

    /**
     * Prints an X or Z shift report on a LAN printer from a fiscal service's JSON.
     * context.zxReport supplies arrays of operations. Each money amount is an object with bills
     * and coins, printed as bills, a dot and coins padded to two digits: bills 125 and coins 5
     * give 125.05. Sections print in a fixed order, and missing arrays drop their section or leave
     * empty values. context must not be null.
     */
    public static void printZReport(Printer printer, JSONObject context, boolean isZReport, String token, String deviceName, String deviceNumber) throws UnsupportedEncodingException {
        if (printer == null) {
            return;
        }

        // Without zxReport every array stays null. The report still prints its title, shift number
        // -1, and the sales and returns labels with empty values.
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
        // -1 marks a missing shift number and is printed as it is.
        if (zxReport != null) reportNumShift = zxReport.optInt("shiftNumber", -1);

        String dateString = "";
        if (dateTime != null) {
            JSONObject dateObj = dateTime.optJSONObject("date");
            JSONObject timeObj = dateTime.optJSONObject("time");
            if (dateObj != null) {
                int day = dateObj.optInt("day", 0);
                int month = dateObj.optInt("month", 0);
                int year = dateObj.optInt("year", 0);
                // Day, month and year are zero-padded into dd.MM.yyyy; missing parts read as 0.
                dateString = String.format(Locale.US, "%02d.%02d.%04d", day, month, year);
            }
            if (timeObj != null) {
                int hour = timeObj.optInt("hour", 0);
                int min = timeObj.optInt("minute", 0);
                int sec = timeObj.optInt("second", 0);
                // The time is appended after a space, so a report with a time but no date gets a
                // string that starts with a space.
                dateString += String.format(Locale.US, " %02d:%02d:%02d", hour, min, sec);
            }
        }

        String totalSellSum = "", totalSellReturnSum = "", cashSell = "", cardSell = "", cashReturn = "", cardReturn = "";
        int countSell = 0, countReturn = 0;

        // Each ticket operation gives a count, a total and its cash and card payments.
        // OPERATION_SELL entries fill the sales variables and OPERATION_SELL_RETURN entries the
        // return variables. Any other operation is read and dropped, and a repeated operation
        // overwrites the earlier one.
        if (ticketOperations != null) {
            for (int i = 0; i < ticketOperations.length(); i++) {
                JSONObject op = ticketOperations.optJSONObject(i);
                if (op == null) continue;

                String operationName = op.optString("operation", "");
                int tCount = op.optInt("ticketsCount", 0);
                JSONObject sumObj = op.optJSONObject("ticketsSum");
                // An operation without ticketsSum prints its total as 0.
                String sumStr = "0";
                if (sumObj != null) {
                    int bills = sumObj.optInt("bills", 0);
                    int coins = sumObj.optInt("coins", 0);
                    sumStr = String.format(Locale.US, "%d.%02d", bills, coins);
                }

                JSONArray payments = op.optJSONArray("payments");
                // Cash and card default to 0. With several payments of one type, only the last
                // one's sum is kept.
                String payCash = "0";
                String payCard = "0";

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

        // Discounts per operation, left empty when absent; an entry without a sum prints 0.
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

                // A placement without operationsSum leaves the string null, which isEmpty treats
                // as empty. The entry is skipped, and the deposit or withdrawal keeps its earlier
                // value.
                JSONObject sum = op.optJSONObject("operationsSum");
                String operationsSumStr = null;
                if (sum != null) {
                    int bills = sum.optInt("bills", 0);
                    int coins = sum.optInt("coins", 0);
                    operationsSumStr = String.format(Locale.US, "%d.%02d", bills, coins);
                }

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

        // Stays empty unless cashSum exists; the cash-in-drawer section below depends on it.
        String cashSumStr = "";
        if (cashSum != null) {
            int bills = cashSum.optInt("bills", 0);
            int coins = cashSum.optInt("coins", 0);
            cashSumStr = String.format(Locale.US, "%d.%02d", bills, coins);
        }

        // The shared instance, used only for its sendToPrinter call at the end.
        ReceiptPrinter printer2 = ReceiptPrinter.getInstance();
        Resources res = LibApp.getResourcesFromApp();

        CommandBuilder t = new CommandBuilder(printer);
        t.initialize();
        t.useDefaultCodePage();
        // Title, shift number and date are centered; the body from here on is left-aligned.
        t.setAlignment(1);


        // isZReport selects the title resource; everything else in the report is the same for both
        // kinds.
        if (isZReport) {
            t.encodeText(res.getString(com.mellelor.pos.R.string.shift_report_z_title));
            t.newLine();
        } else {
            t.encodeText(res.getString(com.mellelor.pos.R.string.shift_report_x_title));
            t.newLine();
        }
        t.encodeText(res.getString(com.mellelor.pos.R.string.format_shift_number, String.valueOf(reportNumShift)));
        t.newLine();

        if (!TextUtils.isEmpty(dateString)) {
            t.encodeText(dateString);
            t.newLine();
        }

        t.setAlignment(0);

        // These print as 0.0 when the start-of-shift array has no entry for their operation, while
        // parsed amounts always have two decimals.
        String totalReceived = "0.0";
        String cashWithdrawn = "0.0";
        String totalReceipts = "0.0";
        String totalRefunds = "0.0";

        // Start-of-shift sums: SELL feeds the cash received line, BUY the cash spent line,
        // SELL_RETURN the refunds given line and BUY_RETURN the refunds received line. Entries
        // without a sum object are skipped. The whole section, heading included, exists only when
        // the array exists.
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

            // Section headings are upper-cased with fixed US rules, so the result does not depend
            // on the device locale.
            String sectioHeading = res.getString(com.mellelor.pos.R.string.shift_report_start_sums).toUpperCase(
                    Locale.US
            );
            t.encodeText(sectioHeading);
            t.newLine();
            t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_cash_received), totalReceived);
            t.newLine();
            t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_cash_spent), cashWithdrawn);
            t.newLine();
            t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_refunds_given), totalReceipts);
            t.newLine();
            t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_refunds_received), totalRefunds);
            t.newLine();
        }

        // The sales and returns sections always print. Values the JSON did not supply show as
        // empty strings, and counts show as 0.
        String sectionTitle = res.getString(com.mellelor.pos.R.string.shift_report_sales).toUpperCase(Locale.US);
        t.encodeText(sectionTitle);
        t.newLine();


        t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_receipts_count), String.valueOf(countSell));
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_sum), totalSellSum);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_cash), cashSell);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_card), cardSell);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_discounts), discountSell);
        t.newLine();

        String sectionReturnTitle = res.getString(com.mellelor.pos.R.string.shift_report_returns).toUpperCase(Locale.US);
        t.encodeText(sectionReturnTitle);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_receipts_count), String.valueOf(countReturn));
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_sum), totalSellReturnSum);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_cash), cashReturn);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_card), cardReturn);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_discounts), discountReturn);
        t.newLine();

        // The drawer heading and amount print only when cashSum was present.
        if (!TextUtils.isEmpty(cashSumStr)) {
            String sectionCashSumTitle = res.getString(com.mellelor.pos.R.string.shift_report_cash_in_drawer).toUpperCase(Locale.US);
            t.encodeText(sectionCashSumTitle);
            t.newLine();
            t.encodeText(cashSumStr);
            t.newLine();
        }

        // Deposits and withdrawals always print, and stay empty when no matching money placement
        // was found.
        t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_deposits), moneyPlacementDeposit);
        t.newLine();

        t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_withdrawals), moneyPlacementWithdrawal);
        t.newLine();

        // The current non-nullable sums use the same operation-to-label mapping as the
        // start-of-shift section, and they also print only when their array exists.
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

            String sectionNonNullableTitle = res.getString(com.mellelor.pos.R.string.shift_report_current_sums).toUpperCase(Locale.US);
            t.encodeText(sectionNonNullableTitle);
            t.newLine();

            t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_cash_received), cashReceived);
            t.newLine();

            t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_cash_spent), cashSpent);
            t.newLine();

            t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_refunds_given), refundsGiven);
            t.newLine();

            t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_refunds_received), refundsReceived);
            t.newLine();
        }

        // The document count is sells plus returns; buy operations are not counted.
        t.printFilledLine((byte) 0, " ", res.getString(com.mellelor.pos.R.string.shift_report_total_count), String.valueOf(countSell + countReturn));
        t.newLine();

        // Centering set here applies to the device lines that follow; the dash rules fill the
        // whole line either way.
        t.setAlignment(1);

        t.printFilledLine((byte) 0, "-", "", "");
        t.newLine();

        // Device number, device name and token print exactly as the caller passed them; a null
        // prints as the text null.
        t.encodeText(res.getString(com.mellelor.pos.R.string.shift_report_device_number) + ": " + deviceNumber);
        t.newLine();
        t.encodeText(res.getString(com.mellelor.pos.R.string.shift_report_device_name) + ": " + deviceName);
        t.newLine();
        t.encodeText(res.getString(com.mellelor.pos.R.string.shift_report_token) + ": " + token);
        t.newLine();

        t.printFilledLine((byte) 0, "-", "", "");
        t.newLine();

        t.encodeText(res.getString(com.mellelor.pos.R.string.shift_report_footer));
        t.newLine();


        t.newLine();
        t.encodeText(" ");
        t.newLine();

        // 0xFF is the same 255-unit feed the other receipts use before cutting.
        t.feedPaper(0xFF);
        t.cutPaper(0, 0);

        printer2.sendToPrinter(printer.getAddress(), t.getBuffer());
    }

    /**
     * Prints one picture at the configured printer's width. The printer comes from AppSession, not
     * LibCache, and must not be null; an unset flag ends the call. The bitmap is scaled to width ×
     * 6.6 pixels, keeping its aspect ratio, and then handed to the LAN, Bluetooth, display-service
     * or PrinterDriver path. The LAN path writes on the calling thread, and the PrinterDriver path
     * runs on a new thread.
     */
    public static void printBitmap(Bitmap bitmap) {
        Printer printer = AppSession.getPrinter();

        if (!printer.isFlagSet()) {
            return;
        }

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        // защита от деления на ноль
        if (originalWidth == 0 || originalHeight == 0) {
            // A zero dimension would make the height computation divide by zero, so such bitmaps
            // are logged and dropped.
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

        // Example: printer width 80 gives (int) 528.0 = 528 pixels, and a 1000 × 500 source
        // becomes 528 × 264 (528 × 500 / 1000). Filtering is on, so the downscale is smoothed
        // rather than picking single pixels.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, printerWidthPx, printerHeightPx, true);

        // Kinds without a case here, such as NONE, print nothing.
        switch (printer.getPrinterType().getKind()) {
            case LAN:

                // LAN builds a fresh ESC/POS buffer with reset, centering, the raster image, a
                // line feed, a 255 feed and a cut. It is written to the socket before this method
                // returns.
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

                // For Bluetooth, the scaled picture is placed centered on a Page with a spacer
                // below. The page is rendered 552 pixels wide for 80-wide printers and 400
                // otherwise. That width comes from LibCache's printer, which may differ from the
                // AppSession printer used above.
                PageRenderer printerEscPos = PageRenderer.getInstance(LibApp.getAppContext());
                Page printerEsc = printerEscPos.createPage();
                // The same -9 line space adjustment is applied to every page built in this class
                // except the one in printStyledLines.
                printerEsc.adjustLineSpace(-9);

                printerEsc.addLine().addImage(scaledBitmap, Align.CENTER);
                printerEsc.addLine().addSpacer("\n", 10);

                Bitmap result = printerEscPos.renderBitmap(printerEsc, getPrinterWidth() == 80 ? 552 : 400);

                // PrintTask gets the rendered bitmap as one image line. Its callbacks only log, so
                // a failed Bluetooth print is not reported to the caller.
                new PrintTask(null,
                        new AsyncPrintTask.Callback() {
                            @Override
                            public void onError(ReceiptBuilder receiptBuilder, int state) {
                                Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                            }

                            @Override
                            public void onFinished(ReceiptBuilder receiptBuilder) {
                                Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                            }
                        }
                ).execute(ReceiptFactory.getInstance().createImageLine(result));

                break;
            case SUNMI:

                // This display-service path checks isConnected, while the other methods check
                // isBound. When the service is not connected, nothing prints and nothing is
                // reported.
                if (SunmiDisplay.getInstance().isConnected()) {
                    SunmiDisplay display = SunmiDisplay.getInstance();
                    // The picture is shown, followed by a line wrap and a cut on the service
                    // device.
                    display.showBitmapTimed(scaledBitmap, 1, 1);
                    display.lineWrap();
                    display.cutPaper();
                }

                break;
            case PAX:
                // PrinterDriver printing runs on a new thread, and printImage swallows its errors,
                // so this method returns at once.
                new Thread(() -> printImage(scaledBitmap)).start();
                break;
        }
    }

    /**
     * Prints plain text lines followed by a QR code on a LAN printer, between the register's
     * design header and footer blocks. Unlike the other receipt methods, it takes the register
     * layout from AppSession rather than LibCache. headerStrings must hold only Strings: each
     * element is cast, and a non-String element throws ClassCastException.
     */
    public static void printReceipt(Printer printer, ArrayList headerStrings, String qrData) throws UnsupportedEncodingException {
        if (printer == null) {
            return;
        }

        ReceiptPrinter printer2 = ReceiptPrinter.getInstance();

        CommandBuilder t = new CommandBuilder(printer);
        t.initialize();
        t.useDefaultCodePage();


        Receipt2 layout = AppSession.getRegister(LibUtils.getRegisterId());

        // The design header follows the same block rules as printSaleReceipt: cached images are
        // centered, and text blocks apply their alignment and size before the text.
        if (layout != null && layout.isDesignEnabled()) {

            for (ContentBlock obj : (ArrayList<ContentBlock>) layout.getBefore()) {
                if (obj instanceof ImageBlock) {
                    ImageBlock imageBlock = (ImageBlock) obj;

                    Bitmap bitmap = ApiClient.getCachedImage(imageBlock.getUrl());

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

        // Alignment and size are reset, so the caller's lines start left-aligned at normal size
        // whatever the design blocks left behind.
        t.setAlignment(0);
        t.setTextSize(0);

        // An empty or null line still produces a line feed, so blank entries keep their place as
        // blank rows on paper.
        for (Object str : headerStrings) {
            if (!TextUtils.isEmpty((String) str)) {
                t.encodeText((String) str);
            }

            t.newLine();
        }


        // The QR is centered. A 256-pixel image is attempted on every call; an encoding failure is
        // logged and leaves the QR out.
        t.setAlignment(1);

        try {
            Bitmap bitmap2 = Money.createQrBitmap(qrData, 256);
            t.printBitmap(bitmap2);
            t.newLine();
        } catch (QrEncodeException e) {
            e.printStackTrace();
        }


        // Left alignment again before the footer blocks.
        t.setAlignment(0);

        if (layout != null && layout.isDesignEnabled()) {

            t.newLine();

            for (ContentBlock obj : (ArrayList<ContentBlock>) layout.getAfter()) {
                if (obj instanceof ImageBlock) {
                    ImageBlock imageBlock = (ImageBlock) obj;

                    Bitmap bitmap = ApiClient.getCachedImage(imageBlock.getUrl());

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

        // Synchronous socket write on the calling thread, as in the other LAN methods.
        printer2.sendToPrinter(printer.getAddress(), t.getBuffer());
    }

    /**
     * Prints the app's two bundled logo drawables one above the other, each scaled to the printer
     * width × 6 pixels. The cached printer must not be null, and a disabled printer prints
     * nothing. Each drawable is decoded twice: once for its size only, then in full for scaling.
     */
    public static void printLogo(Context context) {
        Printer p = LibCache.getPrinter();
        if (!p.getEnablePrinter()) return;
        // получаем размеры изображения
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource allocates no pixels and only fills outWidth
        // and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_receipt1, options);
        int imgWidth = options.outWidth;  // Ширина изображения в пикселях
        int imgHeight = options.outHeight;  // Высота изображения в пикселях

        // Ширина печати: ширина принтера, умноженная на 6
        int printWidthTmp = p.getWidth() * 6;
        // The height keeps the aspect ratio. Example: width 80 gives 480 pixels, and a 400 × 150
        // logo becomes 480 × 180 (480 × 150 / 400).
        int printHeightTmp = (printWidthTmp * imgHeight) / imgWidth;

        // Масштабируем изображение
        options.inJustDecodeBounds = false;
        // Filtering is off, so scaling picks the nearest pixels and keeps hard edges.
        Bitmap rasterLogoTop = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_receipt1, options),
                printWidthTmp,
                printHeightTmp, false);

        // The same Options object is reused. Switching inJustDecodeBounds back on makes this
        // decode measure only the second logo, overwriting outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_receipt2, options);
        int imgWidth2 = options.outWidth;  // Ширина изображения в пикселях
        int imgHeight2 = options.outHeight;  // Высота изображения в пикселях

        // Ширина печати: ширина принтера, умноженная на 6
        int printWidthTmp2 = p.getWidth() * 6;
        int printHeightTmp2 = (printWidthTmp2 * imgHeight2) / imgWidth2;

        // Масштабируем изображение
        options.inJustDecodeBounds = false;
        Bitmap rasterLogoBottom = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_receipt2, options),
                printWidthTmp2,
                printHeightTmp2, false);


        // LAN sends one ESC/POS job with both logos. The display-service kind shows each logo and
        // switches display mode after each, then clears. PrinterDriver and Bluetooth render both
        // logos into one page bitmap. Any other kind prints nothing.
        switch (p.getPrinterType().getKind()) {
            case LAN:
                CommandBuilder commands_logo = new CommandBuilder(p);
                commands_logo.initialize();
                commands_logo.setAlignment(1);
                commands_logo.printBitmap(rasterLogoTop);
                commands_logo.newLine();
                commands_logo.printBitmap(rasterLogoBottom);
                commands_logo.newLine();
                commands_logo.feedPaper(255);
                commands_logo.cutPaper(0,0);
                getInstance().sendToPrinter(
                        p.getAddress(),
                        commands_logo.getBuffer());
                break;
            case SUNMI:
                // This display-service path requires isBound.
                if (SunmiDisplay.getInstance().isBound()) {
                    SunmiDisplay display = SunmiDisplay.getInstance();
                    display.showBitmapTimed(rasterLogoTop, 1 , 1);
                    display.sendLcdDisplayMode();
                    display.showBitmapTimed(rasterLogoBottom, 1 , 1);
                    display.sendLcdDisplayMode();
                    display.sendLcdClear();
                }
                break;
            case PAX:
                PageRenderer engineLogo = PageRenderer.getInstance(LibApp.getAppContext());
                Page printerLogo = engineLogo.createPage();
                printerLogo.adjustLineSpace(-9);
                printerLogo.addLine().addImage(rasterLogoTop, Align.CENTER);
                printerLogo.addLine().addSpacer("\n", 10);
                printerLogo.addLine().addImage(rasterLogoBottom, Align.CENTER);
                printerLogo.addLine().addSpacer("\n", 10);

                Bitmap imageReceipt1 = engineLogo.renderBitmap(printerLogo, getPrinterWidth() == 80 ? 552 : 400 );

                // The PrinterDriver job runs on its own thread, and printImage swallows its
                // errors.
                new Thread(() -> {
                    printImage(imageReceipt1);
                }).start();

                break;
            case BLUETOOTH:
                PageRenderer engine2 = PageRenderer.getInstance(LibApp.getAppContext());
                Page printer2 = engine2.createPage();
                printer2.adjustLineSpace(-9);
                printer2.addLine().addImage(rasterLogoTop, Align.CENTER);
                printer2.addLine().addSpacer("\n", 10);
                printer2.addLine().addImage(rasterLogoBottom, Align.CENTER);
                printer2.addLine().addSpacer("\n", 10);

                Bitmap imageReceipt2 = engine2.renderBitmap(printer2, getPrinterWidth() == 80 ? 552 : 400 );

                new PrintTask(null, new AsyncPrintTask.Callback() {

                    @Override
                    public void onError(ReceiptBuilder asyncEscPosPrinter, int codeException) {
                        Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                    }

                    @Override
                    public void onFinished(ReceiptBuilder asyncEscPosPrinter) {
                        Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                    }
                }).execute(
                        ReceiptFactory.getInstance().createImageLine(
                                imageReceipt2
                        ));
                break;
            default:
                break;
        }
    }

    /**
     * Renders a sale or return receipt into one bitmap with PageRenderer and prints it on
     * PrinterDriver or Bluetooth printers. For the cached printer's other kinds, the bitmap is
     * built and then dropped. Padded rows go through padText, whose column counts depend on the
     * size key passed in.
     */
    public static void printOrderReceipt(Receipt order, String seller, TreeMap productsSortedBySource) {
        if (order == null) return;

        Resources res = LibApp.getResourcesFromApp();
        Align alignLeft = Align.LEFT;
        String payTarget = "";
        String sourceTarget = "";
        PageRenderer engine = PageRenderer.getInstance(LibApp.getAppContext());
        Page printer = engine.createPage();

                printer.adjustLineSpace(-9);
                // DEFAULT_FONT is kept when the font asset cannot be copied, so a missing asset
                // changes the typeface but the receipt still prints.
                String fontPath = Defaults.DEFAULT_FONT;

                        try {
                            // copyAssetToCache rewrites the font file in the cache directory on
                            // every call.
                            File cacheGost = copyAssetToCache(LibApp.getAppContext(), "FiraMono.otf");
                            fontPath = cacheGost.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                printer.setTypeface(fontPath);

                String activeCurrencyKey = LibUtils.getCurrency();
                if (!TextUtils.equals(activeCurrencyKey, res.getString(R.string.currencies_KZT))
                        && !TextUtils.equals(activeCurrencyKey, res.getString(R.string.currencies_EUR))
                        && !TextUtils.equals(activeCurrencyKey, res.getString(R.string.currencies_RUB))) {
                    TextUtils.equals(activeCurrencyKey, res.getString(R.string.currencies_KGS));
                }

                        // For a sale, the creator line gets the source entity's name and the
                        // source line the target's name. A return swaps them, and other types
                        // leave both empty.
                        switch (order.getDocType().getType()) {
                            case SALE: {
                                sourceTarget = order.getSourceEntity().getName();
                                payTarget = order.getTarget().getName();
                                break;
                            }
                            case RETURN_SALE: {
                                sourceTarget = order.getTarget().getName();
                                payTarget = order.getSourceEntity().getName();
                                break;
                            }
                            default:
                                break;
                        }


                        // Short date and short time, unlike the long date of the ESC/POS receipts.
                        Format dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                        DateFormat.SHORT);

                        // Получаем текущий регистр
                        Receipt2 register = LibCache.getRegister(LibUtils.getRegisterId());
        // Alignment and text size carry over from one text block to the next, so a block with an
        // unknown align or size keeps the previous block's choice. Sizes 1 and 2 become text sizes
        // 20 and 28.
        Align alignTopImg = Align.LEFT;
                        if (register != null && register.isDesignEnabled()) {

                            // код размера текста (1 - 2)
                            int typefaceCode = 20;
                            for (ContentBlock cb : register.getBefore()) {
                                if (cb instanceof ImageBlock) {
                                    ImageBlock imgBlock = (ImageBlock) cb;
                                    // Cached images are added centered, followed by a 10-unit
                                    // spacer; a cache miss adds nothing.
                                    Bitmap logo = ApiClient.getCachedImage(imgBlock.getUrl());
                                    if (logo != null) {
                                        printer.addLine().addImage(logo, Align.CENTER);
                                        printer.addLine().addSpacer("\n", 10);
                                    }
                                } else if (cb instanceof TextBlock) {
                                    TextBlock txtBlock = (TextBlock) cb;
                                    switch (txtBlock.getAlign()){
                                        case "left":
                                            alignTopImg = Align.LEFT;
                                            break;
                                        case "right":
                                            alignTopImg = Align.RIGHT;
                                            break;
                                        case "center":
                                            alignTopImg = Align.CENTER;
                                            break;
                                    }

                                    switch (txtBlock.getSize()) {
                                        case 1:
                                            typefaceCode = 20;
                                            break;
                                        case 2:
                                            typefaceCode = 28;
                                            break;
                                    }

                                    // addText takes the text, size, alignment and a style value;
                                    // body lines here use style 0.
                                    printer.addLine().addText(txtBlock.getText(), typefaceCode, alignTopImg, 0);
                                    printer.addLine().addSpacer("\n",10);
                                }
                            }
                            printer.addLine().addSpacer("\n",10);
                        }
        // The title is the order's name and number at size 28, centered.
        String titleText = order.getName() + " " + order.getNumber();
        printer.addLine().addText(titleText,  28, Align.CENTER, 0);
                        printer.addLine().addSpacer("\n",10);

                        // The cast to long happens before the multiplication, so seconds × 1000 is
                        // computed in long. In int, any value above 2,147,483 seconds would
                        // overflow.
                        String textDate = res.getString(R.string.header_date) + ": " + dateFormat.format((long) order.getDate() * 1000);
                        printer.addLine().addText(textDate, 20, alignLeft, 0);
                        printer.addLine().addSpacer("\n",6);

                        String textSource = res.getString(R.string.header_source) + ": " + payTarget;
                        printer.addLine().addText(textSource, 20, alignLeft , 0);
                        printer.addLine().addSpacer("\n",6);

                        String textChannel = res.getString(R.string.header_channel) + ": " + order.getComment();
                        printer.addLine().addText(textChannel, 20, alignLeft , 0);
                        printer.addLine().addSpacer("\n",6);

                        String textCreator = res.getString(R.string.header_creator) + ": " + sourceTarget;
                        printer.addLine().addText(textCreator, 20,  alignLeft , 0);
                        printer.addLine().addSpacer("\n",6);

                        // The seller line is added only when the caller passed a non-empty seller.
                        if (!TextUtils.isEmpty(seller)) {
                            String textSeller = res.getString(R.string.header_seller) + ": " + seller;
                            printer.addLine().addText(textSeller, 20, alignLeft , 0);
                            printer.addLine().addSpacer("\n", 6);
                        }
        // A rule of dashes one line wide at size 20: 32 characters, or 44 on 80-wide paper. Style
        // 1 is used only for these rules.
        printer.addLine().addText(padText(20, "-", "", ""), 20, alignLeft , 1);
                        printer.addLine().addSpacer("\n",6);

                        // Size key 20 for padText, which gives 32 columns on narrow paper and 44
                        // on 80-wide paper.
                        int totalLen = 20;
                        int idx = 0;
                        List<SaleItem> products = order.getProductsCopy();
                        // maxIdx is the last index, and the separator below is skipped after it.
                        // An empty list gives -1 and no rows.
                        int maxIdx = products.size() - 1;
        for (SaleItem item : products) {
            String itemLabelsLeft = Money.formatQuantity(item.getQuantity(), 3, null) + " * " + Money.formatMoney(item.getPrice(), 2, null);
            String itemLabelRight = Money.formatMoney(item.getPayable(), 2, null);
            // Same combined discount text as the LAN receipts: discount plus bonus, and its
            // whole-percent share of the item subtotal.
            String itemLabelLeftDisc = res.getString(R.string.pay_discount) + ": " + Money.formatMoney(getCombinedAmount(item), 2, null) + " (" +  Money.formatPercent(getCombinedPercent(item), 0) + "%" + ")";

                                printer.addLine().addText(item.getProduct().getName(), 20, alignLeft , 0);
                                printer.addLine().addSpacer("\n",6);

                                if (getCombinedAmount(item) > 0) {
                                    printer.addLine().addText(itemLabelsLeft, 20, alignLeft , 0);
                                    printer.addLine().addSpacer("\n",6);
                                    printer.addLine().addText(itemLabelLeftDisc, 20, alignLeft , 0);
                                    printer.addLine().addSpacer("\n",6);
                                    // With an empty left text, padText puts the spaces first and
                                    // pushes "= sum" to the right edge. Example at key 20 on
                                    // narrow paper: "= 12.50" (7 characters) gets 25 spaces in
                                    // front of it.
                                    printer.addLine().addText(padText(totalLen, " ", "", "= " + itemLabelRight), 20, alignLeft , 0);
                                    printer.addLine().addSpacer("\n",6);
                                } else {
                                    // Quantity × price goes on the left and "= sum" on the right
                                    // of one padded line. A combined length of 32 or more is
                                    // padded across a second line rather than cut.
                                    printer.addLine().addText(padText(totalLen, " ", itemLabelsLeft, "= " + itemLabelRight), 20, alignLeft , 0);
                                    printer.addLine().addSpacer("\n",6);
                                }

                                // An asterisk separator goes between items, never after the last
                                // one.
                                if (idx < maxIdx) {
                                    printer.addLine().addText(padText(totalLen, "*", "", ""), 20, alignLeft , 0);
                                    printer.addLine().addSpacer("\n",6);
                                }
                                idx++;
                            }
        printer.addLine().addText(padText(20, "-", "", ""), 20,  alignLeft, 1);
                        printer.addLine().addSpacer("\n",6);

                        String itemSum = res.getString(R.string.pay_sum) + ":";
                        String itemSumPay = Money.formatMoney(order.getSubtotal(), 2, "");
                        printer.addLine().addText(padText(20, " ", itemSum, itemSumPay), 20, alignLeft, 0);
                        printer.addLine().addSpacer("\n",6);

                        String itemDiscountSum = res.getString(R.string.pay_discount)+": ";
                        String itemDiscountSumPay = Money.formatMoney(order.getDiscountSum(), 2, "");
                        printer.addLine().addText(padText(20, " ", itemDiscountSum, itemDiscountSumPay), 20, alignLeft, 0);
                        printer.addLine().addSpacer("\n",6);

                        // A null bonus discount counts as 0; the bonus line needs a positive
                        // amount.
                        double bonusSum = 0;
                        if (order.getBonusDiscount() != null) {
                            bonusSum = order.getBonusDiscount();
                        }
                        if (bonusSum > 0) {
                            String sumBonus = res.getString(R.string.pay_bonus) + ":";
                            String formatSumC = Money.formatMoney(bonusSum, 2, "");
                            printer.addLine().addText(padText(20, " ", sumBonus, formatSumC), 20, alignLeft, 0);
                            printer.addLine().addSpacer("\n",6);
                        }

                        String itemSumTotal = res.getString(R.string.pay_total) + ":";
                        String itemSumTotalPay = Money.formatMoney(order.getSum(), 2, "");
                        // The total uses size key 28 both for padding and for drawing, which gives
                        // 23 columns, or 31 on 80-wide paper, to match the larger text.
                        printer.addLine().addText(padText(28, " ", itemSumTotal, itemSumTotalPay),28, alignLeft, 0);
                        printer.addLine().addSpacer("\n",10);

                        double cardTotal = 0;
                        double cashTotal = 0;
                        double otherTotal = 0;
        // Payment totals: type 1 adds to cash, type 2 to card, and the last payment of any other
        // type becomes otherTotal.
        for (Payment p : order.getSplitPaymentsOrDefault()) {
                                switch (p.getTypePayment()) {
                                    case 1:
                                        cashTotal += p.getSum();
                                        break;
                                    case 2:
                                        cardTotal += p.getSum();
                                        break;
                                    default:
                                        otherTotal = p.getSum();
                                        break;
                                }
        }
        // With no payment of another type, otherTotal is the unpaid remainder. Example: total 50,
        // cash 30 and card 15 give 5, printed on the other-payment line. A remainder of 0 or below
        // is not printed.
        if (otherTotal <= 0) {
            otherTotal = order.getSum() - cashTotal - cardTotal;
        }
        // A positive cash figure on the order replaces the split cash sum for display, after the
        // remainder has been worked out.
        if (order.getCash() > 0) {
            cashTotal = order.getCash();
        }

        if (cashTotal > 0) {
            String accountCash = res.getString(R.string.pay_cash_type) + ":";
            String accountCashPay = Money.formatMoney(cashTotal, 2, "");
            printer.addLine().addText(padText(20, " ", accountCash, accountCashPay), 20, Align.LEFT, 0);
            printer.addLine().addSpacer("\n",6);
        }

        if (cardTotal > 0) {
            String accountCard = res.getString(R.string.pay_card_type) + ":";
            String accountCardPay = Money.formatMoney(cardTotal, 2, "");
            printer.addLine().addText(padText(20, " ", accountCard, accountCardPay), 20, Align.LEFT, 0);
            printer.addLine().addSpacer("\n",6);
        }

        if (otherTotal > 0) {
            String accountOther = res.getString(R.string.pay_another_type) + ":";
            String accountOtherPay = Money.formatMoney(Math.abs(otherTotal), 2, "");
            printer.addLine().addText(padText(20, " ", accountOther, accountOtherPay), 20, Align.LEFT, 0);
            printer.addLine().addSpacer("\n",6);
        }

        if (order.getChange() > 0) {
            String accountChange = res.getString(R.string.pay_changePay) + ":";
            String accountChangePay = Money.formatMoney(order.getChange(), 2, "");
            printer.addLine().addText(padText(20, " ", accountChange, accountChangePay), 20,  Align.LEFT, 0);
            printer.addLine().addSpacer("\n",6);
        }

        // The register account line appears only when the order has an account.
        String sellerLogin = order.getPosRegisterAccount();
        if (!TextUtils.isEmpty(sellerLogin)) {
            String accountLogin = res.getString(R.string.header_registerAuthor)+": " + sellerLogin;
            printer.addLine().addText(accountLogin, 20, Align.LEFT, 0);
            printer.addLine().addSpacer("\n",6);
        }

        printer.addLine().addSpacer("\n",9);
        String sign = res.getString(R.string.header_composer) + ":";
        printer.addLine().addText(padText(20, "_", sign, ""), 20,alignLeft, 0);
        printer.addLine().addSpacer("\n",10);

        // The register is looked up again for the footer. Alignment and size start over at left
        // and 20, independent of the header.
        Receipt2 register2 = LibCache.getRegister(LibUtils.getRegisterId());
        Align alignBottomImg = Align.LEFT;
                        if (register2 != null && register2.isDesignEnabled()) {
                            // код размера текста (1 - 2)
                            int typefaceCode = 20;
                            for (ContentBlock cb : register2.getAfter()) {
                                if (cb instanceof ImageBlock) {
                                    ImageBlock imgBlock = (ImageBlock) cb;
                                    Bitmap logo = ApiClient.getCachedImage(imgBlock.getUrl());
                                    if (logo != null) {
                                        printer.addLine().addImage(logo, Align.CENTER);
                                        printer.addLine().addSpacer("\n", 10);
                                    }
                                } else if (cb instanceof TextBlock) {
                                    TextBlock txtBlock = (TextBlock) cb;
                                    switch (txtBlock.getAlign()){
                                        case "left":
                                            alignBottomImg = Align.LEFT;
                                            break;
                                        case "right":
                                            alignBottomImg = Align.RIGHT;
                                            break;
                                        case "center":
                                            alignBottomImg = Align.CENTER;
                                            break;
                                    }

                                    switch (txtBlock.getSize()) {
                                        case 1:
                                            typefaceCode = 20;
                                            break;
                                        case 2:
                                            typefaceCode = 28;
                                            break;
                                    }

                                    printer.addLine().addText(txtBlock.getText(),typefaceCode,alignBottomImg, 0);
                                    printer.addLine().addSpacer("\n",10);
                                }
                            }
                        }
                        // A 20-unit spacer at the end leaves room below the last line of the
                        // bitmap.
                        printer.addLine().addSpacer("\n",20);

                        // The render width is 552 pixels when the cached printer width is 80, and
                        // 400 for every other width.
                        Bitmap rasterReceiptMain = engine.renderBitmap(printer, getPrinterWidth() == 80 ? 552 : 400 );

                        // Only PrinterDriver and Bluetooth printers receive the bitmap; LAN and
                        // display-service printers get nothing from this method.
                        switch (LibCache.getPrinter().getPrinterType().getKind()) {
                            case PAX:
                                // The driver sequence is init, gray level 4, bitmap, start, on a
                                // new thread. Any exception is caught and dropped, so the caller
                                // never learns of a failure.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            PrinterDriver.getInstance().init();
                                            PrinterDriver.getInstance().setGray(4);
                                            PrinterDriver.getInstance().printBitmap(rasterReceiptMain);
                                            PrinterDriver.getInstance().start();
                                        } catch (Exception e) {
                                        }
                                    }
                                }).start();
                                break;
                            case BLUETOOTH:
                                new PrintTask(null, new AsyncPrintTask.Callback() {
                                    @Override
                                    public void onError(ReceiptBuilder asyncEscPosPrinter, int codeException) {
                                        Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                                    }

                                    @Override
                                    public void onFinished(ReceiptBuilder asyncEscPosPrinter) {
                                        Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                                    }
                                }).execute(
                                        ReceiptFactory.getInstance().createImageLine(
                                                rasterReceiptMain
                                        ));
                                break;
                            default:
                                break;
                        }

    }

    /**
     * Renders free text lines and a QR code built from sign into one bitmap between the register's
     * design header and footer, then prints it on PrinterDriver or Bluetooth printers. The layout
     * and delivery steps match printOrderReceipt.
     */
    public static void printTextReceipt(ArrayList<String> aList, String sign) {

        LibApp.getResourcesFromApp();

        PageRenderer engine = PageRenderer.getInstance(LibApp.getAppContext());
        Page printer = engine.createPage();

        printer.adjustLineSpace(-9);
        String fontPath = Defaults.DEFAULT_FONT;
        try {
            File cacheGost = copyAssetToCache(LibApp.getAppContext(), "FiraMono.otf");
            fontPath = cacheGost.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        printer.setTypeface(fontPath);

        // Получаем текущий регистр
        Receipt2 register = LibCache.getRegister(LibUtils.getRegisterId());
        Align alignTopImg = Align.LEFT;

        if (register != null && register.isDesignEnabled()) {

            // код размера текста (1 - 2)
            int typefaceCode = 20;
            for (ContentBlock cb : register.getBefore()) {
                if (cb instanceof ImageBlock) {
                    ImageBlock imgBlock = (ImageBlock) cb;
                    Bitmap logo = ApiClient.getCachedImage(imgBlock.getUrl());
                    if (logo != null) {
                        printer.addLine().addImage(logo, Align.CENTER);
                        printer.addLine().addSpacer("\n", 10);
                    }
                } else if (cb instanceof TextBlock) {
                    TextBlock txtBlock = (TextBlock) cb;
                    switch (txtBlock.getAlign()) {
                        case "left":
                            alignTopImg = Align.LEFT;
                            break;
                        case "right":
                            alignTopImg = Align.RIGHT;
                            break;
                        case "center":
                            alignTopImg = Align.CENTER;
                            break;
                    }

                    switch (txtBlock.getSize()) {
                        case 1:
                            typefaceCode = 20;
                            break;
                        case 2:
                            typefaceCode = 28;
                            break;
                    }

                    printer.addLine().addText(txtBlock.getText(), typefaceCode, alignTopImg, 0);
                    printer.addLine().addSpacer("\n", 10);
                }
            }
            printer.addLine().addSpacer("\n", 10);
        }

        // An empty or null line becomes one space, so it still takes a row in the bitmap.
        for (String stroke :  aList) {
            printer.addLine().addText(!TextUtils.isEmpty(stroke) ? stroke : " ",  20, Align.LEFT , 0);
            printer.addLine().addSpacer("\n",8);
        }

        // A 5-unit spacer, then a centered 256-pixel QR for sign. An encoding failure is logged
        // and leaves out the QR and the spacer after it.
        try {
            printer.addLine().addSpacer("\n", 5);
            Bitmap imgQRCode = Money.createQrBitmap(
                    sign,
                    256);
            printer.addLine().addImage(imgQRCode, Align.CENTER);
            printer.addLine().addSpacer("\n",10);
        } catch (QrEncodeException e) {
            e.printStackTrace();
        }


        Receipt2 register2 = LibCache.getRegister(LibUtils.getRegisterId());
        Align alignBottomImg = Align.LEFT;
        if (register2 != null && register2.isDesignEnabled()) {
            // код размера текста (1 - 2)
            int typefaceCode = 20;
            for (ContentBlock cb : register2.getAfter()) {
                if (cb instanceof ImageBlock) {
                    ImageBlock imgBlock = (ImageBlock) cb;
                    Bitmap logo = ApiClient.getCachedImage(imgBlock.getUrl());
                    if (logo != null) {
                        printer.addLine().addImage(logo, Align.CENTER);
                        printer.addLine().addSpacer("\n", 10);
                    }
                } else if (cb instanceof TextBlock) {
                    TextBlock txtBlock = (TextBlock) cb;
                    switch (txtBlock.getAlign()) {
                        case "left":
                            alignBottomImg = Align.LEFT;
                            break;
                        case "right":
                            alignBottomImg = Align.RIGHT;
                            break;
                        case "center":
                            alignBottomImg = Align.CENTER;
                            break;
                    }

                    switch (txtBlock.getSize()) {
                        case 1:
                            typefaceCode = 20;
                            break;
                        case 2:
                            typefaceCode = 28;
                            break;
                    }

                    printer.addLine().addText(txtBlock.getText(), typefaceCode, alignBottomImg, 0);
                    printer.addLine().addSpacer("\n", 10);
                }
            }

        }
        printer.addLine().addSpacer("\n", 20);

        // Same 552/400 render width rule, followed by the same PrinterDriver or Bluetooth
        // delivery; other kinds print nothing.
        Bitmap rasterReceiptMain = engine.renderBitmap(printer, getPrinterWidth() == 80 ? 552 : 400);

        switch (LibCache.getPrinter().getPrinterType().getKind()) {
            case PAX:
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            PrinterDriver.getInstance().init();
                            PrinterDriver.getInstance().setGray(4);
                            PrinterDriver.getInstance().printBitmap(rasterReceiptMain);
                            PrinterDriver.getInstance().start();
                        } catch (Exception e) {
                        }
                    }
                }).start();
                break;
            case BLUETOOTH:
                new PrintTask(null, new AsyncPrintTask.Callback() {
                    @Override
                    public void onError(ReceiptBuilder asyncEscPosPrinter, int codeException) {
                        Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                    }

                    @Override
                    public void onFinished(ReceiptBuilder asyncEscPosPrinter) {
                        Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                    }
                }).execute(
                        ReceiptFactory.getInstance().createImageLine(
                                rasterReceiptMain
                        ));
                break;
            default:
                break;
        }

    }

	/**
	 * Renders a cash shift summary as one bitmap for PrinterDriver or Bluetooth printers: a
	 * centered title with the shift number and one left-aligned text block. money_end is printed
	 * only while the shift is open; a closed shift prints its stored end amount or -.
	 */
	public static void printReport(final CashShift cash, double money_end) {

		Resources res = LibApp.getResourcesFromApp();
		Align text_align = Align.LEFT;

		PageRenderer renderer = PageRenderer.getInstance(LibApp.getAppContext());
		Page doc = renderer.createPage();
		doc.adjustLineSpace(-9);

		String font_path = Defaults.DEFAULT_FONT;
		try {
			File ff_temp = copyAssetToCache(LibApp.getAppContext(), "FiraMono.otf");
			font_path = ff_temp.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		doc.setTypeface(font_path);

		final DateFormat date_format = DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT);

		// The whole body is built as one string with line breaks and passed to a single addText
		// call, so all its lines share one size and alignment.
		String text = "";

		doc.addLine().addText(res.getString(R.string.app_print_title_cash_shift, cash.getNumber()), 28, Align.CENTER, 0);
		doc.addLine().addSpacer("\n", 5);

		// The print time comes from DateUtils, not from the shift. Date labels are followed by a
		// line break, so each date sits on its own line.
		text += res.getString(R.string.app_print_docs_report_date) + ": \n" + date_format.format(DateUtils.getNowMillis()) + "\n";
		text += res.getString(R.string.app_print_docs_report_seller) + ": " + LibCache.getStaffName(cash.getUser()) + "\n";
		text += res.getString(R.string.app_print_docs_report_store) + ": " + LibCache.getStoreName(cash.getStoreId()) + "\n";

		text += res.getString(R.string.app_print_docs_report_date_open) + ": \n" + date_format.format(cash.getOpenTime()) + "\n";
		// The closing date line exists only for a closed shift.
		if (cash.getCloseTime() != null) {
			text += res.getString(R.string.app_print_docs_report_date_close) + ": \n" + (cash.getCloseTime() != null ? date_format.format(cash.getCloseTime()): "-") + "\n";
		}

		// - - - - - - - - - - - - - - -
		text += "--------------\n";
		// - - - - - - - - - - - - - - -

		text += res.getString(R.string.app_print_docs_report_revenue) + ": " + Money.format(cash.getRevenue()) + "\n";
		// Money.format formats every amount in this block; counts are appended as plain integers.
		text += res.getString(R.string.app_print_docs_report_sum) + ": " + Money.format(cash.getSumSales()) + "\n";
		text += res.getString(R.string.app_print_docs_report_cash) + ": " + Money.format(cash.getSumSalesCash()) + "\n";
		text += res.getString(R.string.app_print_docs_report_cashless) + ": " + Money.format(cash.getSumSalesCard()) + "\n";
		text += res.getString(R.string.app_print_docs_report_sum_return) + ": " + Money.format(cash.getSumReturnSales()) + "\n";
		text += res.getString(R.string.app_print_docs_report_cash) + ": " + Money.format(cash.getSumReturnSalesCash()) + "\n";
		text += res.getString(R.string.app_print_docs_report_cashless) + ": " + Money.format(cash.getSumReturnSalesCard()) + "\n";
		text += res.getString(R.string.app_print_docs_report_discounts) + ": " + Money.format(cash.getSumDiscounts()) + "\n";
		text += res.getString(R.string.app_print_docs_report_count_sales) + ": " + cash.getCountSales() + "\n";
		text += res.getString(R.string.app_print_docs_report_count_sales_return) + ": " + cash.getCountReturnSales() + "\n";
		text += res.getString(R.string.app_print_docs_report_count_docs) + ": " + cash.getCountDocs() + "\n";

		// - - - - - - - - - - - - - - -

		text += res.getString(R.string.app_print_docs_report_moneys_start) + ": " + (cash.getMoneyStart() != null ? Money.format(cash.getMoneyStart()): "-") + "\n";
		// The opening money prints - when it was never set; deposits and withdrawals always print.
		text += res.getString(R.string.app_print_docs_report_moneys_in) + ": " + Money.format(cash.getMoneyDebit()) + "\n";
		text += res.getString(R.string.app_print_docs_report_moneys_out) + ": " + Money.format(cash.getMoneyCredit()) + "\n";

		// A closed shift gets its stored end amount or -; an open shift gets money_end under the
		// current-amount label.
		if (cash.getCloseTime() != null) {
			text += res.getString(R.string.app_print_docs_report_moneys_end) + ": " + (cash.getMoneyEnd() != null ? Money.format(cash.getMoneyEnd()): "-") + "\n";
		} else {
			text += res.getString(R.string.app_print_docs_report_moneys_end_current) + ": " + Money.format(money_end) + "\n";
		}

		doc.addLine().addText(text, 20, text_align, 0);
		doc.addLine().addSpacer("\n", 20);

		final Bitmap bitmap = renderer.renderBitmap(doc, getPrinterWidth() == 80 ? 552: 400);

		// Only PrinterDriver and Bluetooth printers print. The driver here feeds 4 lines first,
		// instead of setting a gray level as the receipt methods do.
		switch (LibCache.getPrinter().getPrinterType().getKind()) {
			case PAX:
				new Thread(new Runnable() {
					public void run() {
						try {
							PrinterDriver.getInstance().init();
							PrinterDriver.getInstance().feedLines(4);
							PrinterDriver.getInstance().printBitmap(bitmap);
							PrinterDriver.getInstance().start();
						} catch (Exception e) {
						}
					}
				}).start();
				break;
			case BLUETOOTH:
				PrintTask at = new PrintTask(null, new AsyncPrintTask.Callback() {
					@Override
					public void onError(ReceiptBuilder receipt, int code) {
						Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
					}
					@Override
					public void onFinished(ReceiptBuilder receipt) {
						Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
					}
				});
				at.execute(ReceiptFactory.getInstance().createImageLine(bitmap));
				break;
			default:
				break;
		}
	}

	/**
	 * Renders a plain list of lines, one row each at size 20, into a bitmap and prints it on
	 * PrinterDriver or Bluetooth printers. Spacers of 10 above and 20 below frame the text.
	 */
	public static void printLines(ArrayList<String> lines) {

		PageRenderer renderer = PageRenderer.getInstance(LibApp.getAppContext());
		Page doc = renderer.createPage();
		doc.adjustLineSpace(-9);

		String font_path = Defaults.DEFAULT_FONT;
		try {
			File ff_temp = copyAssetToCache(LibApp.getAppContext(), "FiraMono.otf");
			font_path = ff_temp.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		doc.setTypeface(font_path);

		doc.addLine().addSpacer("\n", 10);
		for (String line: lines) {
			// An empty or null entry becomes a space so it still occupies a row.
			doc.addLine().addText(TextUtils.isEmpty(line) ? " ": line, 20, Align.LEFT, 0);
			doc.addLine().addSpacer("\n", 6);
		}
		doc.addLine().addSpacer("\n", 20);

		final Bitmap bitmap = renderer.renderBitmap(doc, getPrinterWidth() == 80 ? 552: 400);

		switch (LibCache.getPrinter().getPrinterType().getKind()) {
			case PAX:
				new Thread(new Runnable() {
					public void run() {
						try {
							PrinterDriver.getInstance().init();
							PrinterDriver.getInstance().feedLines(4);
							PrinterDriver.getInstance().printBitmap(bitmap);
							PrinterDriver.getInstance().start();
						} catch (Exception e) {
						}
					}
				}).start();
				break;
			case BLUETOOTH:
				PrintTask at = new PrintTask(null, new AsyncPrintTask.Callback() {
					@Override
					public void onError(ReceiptBuilder receipt, int code) {
						Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
					}
					@Override
					public void onFinished(ReceiptBuilder receipt) {
						Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
					}
				});
				at.execute(ReceiptFactory.getInstance().createImageLine(bitmap));
				break;
			default:
				break;
		}
	}

	/**
	 * Sends lines to the display-service device in a fixed order: refresh, a size-14 blank spacer,
	 * each line at size 24, then display mode and clear. Callers check isBound before calling.
	 */
	public static void printLinesSimple(ArrayList<String> lines) {

		SunmiDisplay def_display = SunmiDisplay.getInstance();
		def_display.sendLcdRefresh();

		def_display.printTextSimple(" ", 14);
		for (String text: lines) {
			// Empty or null lines are sent as a single space.
			def_display.printTextSimple(TextUtils.isEmpty(text) ? " ": text, 24);
		}

		// Display mode then clear ends the job, as in the other text jobs for the display service.
		def_display.sendLcdDisplayMode();
		def_display.sendLcdClear();

	}

	/**
	 * Prints each string as one line on a LAN printer, left-aligned at normal size, then feeds and
	 * cuts. Blank entries still produce a line feed, so they keep their place.
	 */
	public static void printRawLines(Printer printer, ArrayList<String> lines) throws UnsupportedEncodingException {

		if (printer == null) return;

		ReceiptPrinter receipt_printer = getInstance();

		// Формирование байт-команд для печати
		CommandBuilder builder = new CommandBuilder(printer);
		builder.initialize();
		builder.useDefaultCodePage();
		builder.setAlignment(0);
		builder.setTextSize(0);
		for (String text: lines) {
			if (!TextUtils.isEmpty(text)) {
				builder.encodeText(text);
			}
			builder.newLine();
		}
		builder.feedPaper(255);
		builder.cutPaper(0, 0);

		// Synchronous socket send on the calling thread.
		receipt_printer.sendToPrinter(printer.getAddress(), builder.getBuffer());
	}

	/**
	 * Composes a sale or return receipt on the display-service device, one call at a time: design
	 * header, title and people, items, totals with taxes, payments, account and signature, then
	 * the design footer. Callers check isBound first.
	 */
	public static void printReceipt(Receipt receipt, String client, TreeMap<String, String> properties) {

		if (receipt == null) {
			return;
		}

		// A size key for padBlock that gives 30 columns, or 41 on 80-wide paper. Several lines
		// here pass the literal 24 instead, which gives the same width.
		final int column_string = 24;

		SunmiDisplay def_display = SunmiDisplay.getInstance();
		def_display.sendLcdRefresh();

		Resources res = LibApp.getResourcesFromApp();

		// Currency codes are matched against a different set of resource names than the LAN
		// receipts use; unmatched names print unchanged.
		String money_str = LibUtils.getCurrency();
		if (TextUtils.equals(money_str, res.getString(R.string.currency_uah_name))) {
			money_str = "UAH";
		} else if (TextUtils.equals(money_str, res.getString(R.string.currency_eur_name))) {
			money_str = "EUR";
		} else if (TextUtils.equals(money_str, res.getString(R.string.currency_gbp_name))) {
			money_str = "GBP";
		} else if (TextUtils.equals(money_str, res.getString(R.string.currency_rub_name))) {
			money_str = "RUB";
		}

		String receiverName = "";
		String sourceName = "";
		switch (receipt.getDocType().getType()) {
			case SALE:
				sourceName = receipt.getSourceEntity().getName();
				receiverName = receipt.getTarget().getName();
				break;
			case RETURN_SALE:
				sourceName = receipt.getTarget().getName();
				receiverName = receipt.getSourceEntity().getName();
				break;
		}

		final DateFormat date_format = DateFormat.getDateTimeInstance(
				DateFormat.LONG, DateFormat.SHORT);

		// - - - - - - - - - - - - - -
		// Заголовок
		// - - - - - - - - - - - - - -
		Receipt2 reg = LibCache.getRegister(LibUtils.getRegisterId());
		// In the header blocks, cached images are shown as bitmaps. Text blocks keep the previous
		// align (0 left, 1 center, 2 right) and size (24 or 36) when their own value is unknown.
		if (reg != null && reg.isDesignEnabled()) {
			// alignment: 0 = left, 1 = center, 2 = right
			int align = 0;
			int fontSize = 24;
			for (ContentBlock block: reg.getBefore()) {
				if (block instanceof ImageBlock) {
					ImageBlock image_block = (ImageBlock)block;
					Bitmap bitmap = ApiClient.getCachedImage(image_block.getUrl());
					if (bitmap != null) {
						def_display.showBitmapTimed(bitmap, 1, 1);
					}
				} else if (block instanceof TextBlock) {
					TextBlock text_block = (TextBlock)block;

					switch (text_block.getAlign()) {
						case "left":
							align = 0;
							break;
						case "center":
							align = 1;
							break;
						case "right":
							align = 2;
							break;
						default:
							break;
					}
					switch (text_block.getSize()) {
						case 1:
							fontSize = 24;
							break;
						case 2:
							fontSize = 36;
							break;
					}

					def_display.printTextAligned(text_block.getText(), fontSize, 1, align);
				}
			}
			// A style call with 1 ends the design header; the same call follows the totals and the
			// signature.
			def_display.sendLcdStyle(1);
		}

		// - - - - - - - - - - - - - -
		// Шапка
		// - - - - - - - - - - - - - -
		String string = "";
		// The title is drawn at size 36 through printTextDouble, and the date is seconds
		// multiplied by 1000L.
		string = receipt.getDocType().getLabel() + " " + receipt.getNumber(); def_display.printTextDouble(string, 36);
		string = res.getString(R.string.app_print_docs_report_date) + ": " + date_format.format(receipt.getDate() * 1000L); def_display.printTextSimple(string, 24);
		string = res.getString(R.string.app_docs_report_receiver) + ": " + receiverName; def_display.printTextSimple(string, 24);
		string = res.getString(R.string.app_print_docs_report_seller) + ": " + receipt.getComment(); def_display.printTextSimple(string, 24);
		string = res.getString(R.string.app_print_docs_report_store) + ": " + sourceName; def_display.printTextSimple(string, 24);
		if (!TextUtils.isEmpty(client)) { string = res.getString(R.string.app_docs_report_client) + ": " + client; def_display.printTextSimple(string, 24); }

		// A rule of = signs one padded line wide: 30 characters, or 41 on 80-wide paper.
		string = padBlock(24, "=", "", ""); def_display.printTextSimple(string, 24);

		// - - - - - - - - - - - - - - -
		// Продажи
		// - - - - - - - - - - - - - - -
		string = "";
		List<SaleItem> products = receipt.getProductsCopy();
		// len is the last index, so the dash separator goes between items and not after the last
		// one.
		int i = 0, len = products.size() - 1;
		for (SaleItem saleItem: products) {
			String string_quantity_price = Money.formatWithUnit(saleItem.getQuantity(), 3, null);
			string_quantity_price += " * ";
			string_quantity_price += Money.formatCurrency(saleItem.getPrice(), 2, null);

			String string_price_full = Money.formatCurrency(saleItem.getPayable(), 2, null);

			string = res.getString(R.string.app_docs_report_discounts) + ": ";
			string += Money.formatCurrency(getCombinedAmount(saleItem), 2, null);
			string += " (" + Money.formatFixed(getCombinedPercent(saleItem), 0) + "%)";

			def_display.printTextSimple(saleItem.getProduct().getName(), 24);
			// With a discount, quantity × price, the discount text and "= sum" take three rows,
			// the last with its final argument set to 2. Without one, quantity × price and "= sum"
			// share one padded row.
			if (getCombinedAmount(saleItem) > 0) {
				def_display.printTextFull(string_quantity_price, 24, true, false, null, 1, 0);
				def_display.printTextFull(string, 24, true, false, null, 1, 0);
				def_display.printTextFull("= " + string_price_full, 24, true, false, null, 1, 2);
			} else {
				def_display.printTextFull(padBlock(24, " ", string_quantity_price, "= " + string_price_full), 24, true, false, null, 1, 0);
			}

			if (i < len) {
				string = padBlock(24, "-", "", ""); def_display.printTextSimple(string, 24);
			}

			i++;
		}
		string = padBlock(24, "=", "", ""); def_display.printTextSimple(string, 24);

		// - - - - - - - - - - - - - -
		// Итоги
		// - - - - - - - - - - - - - -
		string = "";
		// Subtotal and discount always print; bonus prints only when non-null and positive. Each
		// tax adds a line with its rate, and all amounts carry the currency code.
		string = res.getString(R.string.app_docs_report_subtotal_sum) + ":"; string = padBlock(24, " ", string, Money.formatCurrency(receipt.getSubtotal(), 2, money_str)); def_display.printTextSimple(string, 24);
		string = res.getString(R.string.app_docs_report_discounts) + ": "; string = padBlock(24, " ", string, Money.formatCurrency(receipt.getDiscountSum(), 2, money_str)); def_display.printTextSimple(string, 24);
		if (receipt.getBonusDiscount() != null && receipt.getBonusDiscount() > 0) {
			string = res.getString(R.string.app_docs_report_bonus_discounts) + ":"; string = padBlock(column_string, " ", string, Money.formatCurrency(receipt.getBonusDiscount(), 2, money_str)); def_display.printTextSimple(string, 24);
		}

		for (Tax2 tax: receipt.getTaxes()) {
			string = tax.getName() + " (" + Money.formatWithUnit(tax.getRate(), 2, "%") + ")"; string = padBlock(column_string, " ", string, Money.formatCurrency(tax.getTotal(), 2, money_str)); def_display.printTextSimple(string, 24);
		}

		// The total is padded with key 36, which gives 20 columns or 27 on 80-wide paper, and is
		// drawn at size 36 so the wider glyphs still fit.
		string = res.getString(R.string.app_docs_report_total_sum) + ":"; string = padBlock(36, " ", string, Money.formatCurrency(receipt.getSum(), 2, money_str)); def_display.printTextFull(string, 36, true, false, null, 1, 0);

		// - - - - - - - - - - - - - -
		// Платежи
		// - - - - - - - - - - - - - -
		double sum_cash = 0;
		double sum_cashless = 0;
		double sum_change = 0;
		// Type 1 adds to cash and type 2 to cashless, and the last payment of any other type
		// becomes sum_change. When no such payment exists, sum_change falls back to the unpaid
		// remainder. Example: total 80, cash 50 and cashless 20 give 10.
		for (Payment payment: receipt.getSplitPaymentsOrDefault()) {
			// payment type: 1 = cash, 2 = cashless
			switch (payment.getTypePayment()) {
				case 1:
					sum_cash += payment.getSum();
					break;
				case 2:
					sum_cashless += payment.getSum();
					break;
				default:
					sum_change = payment.getSum();
					break;
			}
		}
		if (sum_change <= 0) {
			sum_change = receipt.getSum() - sum_cash - sum_cashless;
		}
		// A positive cash figure on the receipt replaces the split cash sum for display, after the
		// remainder has been computed.
		if (receipt.getCash() > 0) {
			sum_cash = receipt.getCash();
		}

		if (sum_cash > 0) {
			string = res.getString(R.string.app_docs_report_cash) + ":"; string = padBlock(column_string, " ", string, Money.formatCurrency(sum_cash, 2, money_str)); def_display.printTextSimple(string, 24);
		}
		if (sum_cashless > 0) {
			string = res.getString(R.string.app_docs_report_cashless) + ":"; string = padBlock(column_string, " ", string, Money.formatCurrency(sum_cashless, 2, money_str)); def_display.printTextSimple(string, 24);
		}
		if (sum_change > 0) {
			string = res.getString(R.string._label_change) + ":"; string = padBlock(column_string, " ", string, Money.formatCurrency(Math.abs(sum_change), 2, money_str)); def_display.printText(string, 24);
		}

		// The receipt's own change amount gets a separate line, shown only when positive.
		if (receipt.getChange() > 0) {
			string = res.getString(R.string._label_debt) + ":"; string = padBlock(column_string, " ", string, Money.formatCurrency(receipt.getChange(), 2, money_str)); def_display.printText(string, 24);
		}

		def_display.sendLcdStyle(1);

		// The session line and its style call appear only when the receipt has a register account.
		String tail = receipt.getPosRegisterAccount();
		if (!TextUtils.isEmpty(tail)) {
			string = res.getString(R.string.app_label_session) + ": " + tail;
			def_display.printTextSimple(string, 24);
			def_display.sendLcdStyle(1);
		}
		// The signature label is followed by underscores to the end of the padded line.
		string = res.getString(R.string.app_docs_report_sign) + ":"; string = padBlock(24, "_", string, ""); def_display.printText(string, 24);

		def_display.sendLcdStyle(1);

		// - - - - - - - - - - - - - -
		// Подвал
		// - - - - - - - - - - - - - -
		reg = LibCache.getRegister(LibUtils.getRegisterId());
		// Footer blocks start again from left alignment and size 24.
		if (reg != null && reg.isDesignEnabled()) {
			// alignment: 0 = left, 1 = center, 2 = right
			int align = 0;
			int fontSize = 24;
			for (ContentBlock block: reg.getAfter()) {
				if (block instanceof ImageBlock) {
					ImageBlock image_block = (ImageBlock)block;
					Bitmap bitmap = ApiClient.getCachedImage(image_block.getUrl());
					if (bitmap != null) {
						def_display.showBitmapTimed(bitmap, 1, 1);
					}
				} else if (block instanceof TextBlock) {
					TextBlock text_block = (TextBlock)block;

					switch (text_block.getAlign()) {
						case "left":
							align = 0;
							break;
						case "center":
							align = 1;
							break;
						case "right":
							align = 2;
							break;
						default:
							break;
					}
					switch (text_block.getSize()) {
						case 1:
							fontSize = 24;
							break;
						case 2:
							fontSize = 36;
							break;
					}

					def_display.printTextAligned(text_block.getText(), fontSize, 1, align);
				}
			}
		}

		def_display.sendLcdDisplayMode();
		def_display.sendLcdClear();
	}

	/**
	 * Shows a cash shift summary on the display-service device: a double-size title, then the
	 * whole body in one text call at size 24. Content and the open/closed rules match printReport.
	 * Callers check isBound first.
	 */
	public static void printSummary(CashShift cash, double money_end) {

		SunmiDisplay def_display = SunmiDisplay.getInstance();
		Resources res = LibApp.getResourcesFromApp();

		// Long date style here, where the bitmap version uses the short one.
		final DateFormat date_format = DateFormat.getDateTimeInstance(
				DateFormat.LONG, DateFormat.SHORT);

		String text = "";

		def_display.sendLcdRefresh();
		def_display.printTextDouble(res.getString(R.string.app_print_title_cash_shift, cash.getNumber()), 36);

		text += res.getString(R.string.app_print_docs_report_date) + ": \n" + date_format.format(DateUtils.getNowMillis()) + "\n";
		text += res.getString(R.string.app_print_docs_report_seller) + ": " + LibCache.getStaffName(cash.getUser()) + "\n";
		text += res.getString(R.string.app_print_docs_report_store) + ": " + LibCache.getStoreName(cash.getStoreId()) + "\n";

		text += res.getString(R.string.app_print_docs_report_date_open) + ": \n" + date_format.format(cash.getOpenTime()) + "\n";
		if (cash.getCloseTime() != null) {
			text += res.getString(R.string.app_print_docs_report_date_close) + ": \n" + (cash.getCloseTime() != null ? date_format.format(cash.getCloseTime()): "-") + "\n";
		}

		// - - - - - - - - - - - - - - -
		text += "--------------\n";
		// - - - - - - - - - - - - - - -

		text += res.getString(R.string.app_print_docs_report_revenue) + ": " + Money.format(cash.getRevenue()) + "\n";
		text += res.getString(R.string.app_print_docs_report_sum) + ": " + Money.format(cash.getSumSales()) + "\n";
		text += res.getString(R.string.app_print_docs_report_cash) + ": " + Money.format(cash.getSumSalesCash()) + "\n";
		text += res.getString(R.string.app_print_docs_report_cashless) + ": " + Money.format(cash.getSumSalesCard()) + "\n";
		text += res.getString(R.string.app_print_docs_report_sum_return) + ": " + Money.format(cash.getSumReturnSales()) + "\n";
		text += res.getString(R.string.app_print_docs_report_cash) + ": " + Money.format(cash.getSumReturnSalesCash()) + "\n";
		text += res.getString(R.string.app_print_docs_report_cashless) + ": " + Money.format(cash.getSumReturnSalesCard()) + "\n";
		text += res.getString(R.string.app_print_docs_report_discounts) + ": " + Money.format(cash.getSumDiscounts()) + "\n";
		text += res.getString(R.string.app_print_docs_report_count_sales) + ": " + cash.getCountSales() + "\n";
		text += res.getString(R.string.app_print_docs_report_count_sales_return) + ": " + cash.getCountReturnSales() + "\n";
		text += res.getString(R.string.app_print_docs_report_count_docs) + ": " + cash.getCountDocs() + "\n";

		// - - - - - - - - - - - - - - -

		text += res.getString(R.string.app_print_docs_report_moneys_start) + ": " + (cash.getMoneyStart() != null ? Money.format(cash.getMoneyStart()): "-") + "\n";
		text += res.getString(R.string.app_print_docs_report_moneys_in) + ": " + Money.format(cash.getMoneyDebit()) + "\n";
		text += res.getString(R.string.app_print_docs_report_moneys_out) + ": " + Money.format(cash.getMoneyCredit()) + "\n";

		if (cash.getCloseTime() != null) {
			text += res.getString(R.string.app_print_docs_report_moneys_end) + ": " + (cash.getMoneyEnd() != null ? Money.format(cash.getMoneyEnd()): "-") + "\n";
		} else {
			text += res.getString(R.string.app_print_docs_report_moneys_end_current) + ": " + Money.format(money_end) + "\n";
		}

		// The whole body goes into one printText call, its line breaks included.
		def_display.printText(text, 24);

		def_display.sendLcdDisplayMode();
		def_display.sendLcdClear();
	}


    /**
     * Composes a fiscal receipt on the display-service device. kktCheck.body may carry a base64
     * check image, which is shown as it is; under result.ticket it may carry a ticket number and a
     * base64 QR payload, which the text layout uses. receipt and kktCheck must not be null. The
     * design header and footer appear in both cases.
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
        JSONObject body = kktCheck.optJSONObject("body");
        if (body != null) {
            body.optJSONObject("journal");
            JSONObject result = body.optJSONObject("result");
            if (result != null) {
                ticket = result.optJSONObject("ticket");
            }

            String image = body.optString("check", "");
            if (!TextUtils.isEmpty(image)) {
                // An undecodable image gives a null bitmap, and the text layout is used instead.
                byte[] imageData = Base64Codec.decode(image);
                checkImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            }
        }
        // The currency string from LibUtils is printed unchanged here, without mapping it to a
        // code.
        String currency = LibUtils.getCurrency();
        String ticketNumb = "";
        String qrCode = "";
        if (ticket != null) {
            ticketNumb = ticket.optString("ticketNumber", "");
            // The QR payload is the decoded bytes read with the platform default charset.
            qrCode = new String(Base64Codec.decode(ticket.optString("qrCode", "")));
        }

        String userName = "";
        String legalName = "";
        // For a sale, userName is the source entity and legalName the target; a return swaps them,
        // and other types leave both empty.
        switch (receipt.getDocType().getType()) {
            case SALE:
                userName = receipt.getSourceEntity().getName();
                legalName = receipt.getTarget().getName();
                break;
            case RETURN_SALE:
                userName = receipt.getTarget().getName();
                legalName = receipt.getSourceEntity().getName();
                break;
        }

        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

        Receipt2 rg2 = LibCache.getRegister(LibUtils.getRegisterId());
        if (rg2 != null && rg2.isDesignEnabled()) {

            // Alignment and size persist between text blocks, so unknown values keep the previous
            // ones.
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
            // The title is the receipt's name and number in double size.
            display.printTextDouble(docHeader, 36);

            String date = resources.getString(R.string.label_pos_date) + ": " + dateFormat.format(receipt.getDate() * 1000L);
            display.printTextSimple(date, 24);

            String distr = resources.getString(R.string.distribution) + ": " + legalName;
            display.printTextSimple(distr, 24);

            String comment = resources.getString(R.string.comment) + ": " + receipt.getComment();
            display.printTextSimple(comment, 24);

            String waiter = resources.getString(R.string.waiter) + ": " + userName;
            display.printTextSimple(waiter, 24);

            // The cashier line appears only when a cashier name was passed.
            if (!TextUtils.isEmpty(cashierName)) {
                String cashier = resources.getString(R.string.cashier) + ": " + cashierName;
                display.printTextSimple(cashier, 24);
            }

            // A dash rule padded with key 14, which gives 54 characters or 74 on 80-wide paper,
            // drawn at size 14.
            display.printTextDouble(padBlock(14, "-", "", ""), 14);

            // Item rows are drawn at size 26 and padded with key 26 (29 columns on narrow paper),
            // so the text and the padding agree.
            float step = 26;
            List<SaleItem> items = receipt.getProductsCopy();
            int size = items.size();
            int itemIndex = 0;

            // Label for the extra per-item line below, which shows the product's discount value as
            // a whole percent together with the item's VAT.
            String discountLabel = resources.getString(R.string.label_pos_nds);

            for (SaleItem item : items) {
                itemIndex++;

                String tmpAmountD = "";
                tmpAmountD = Money.formatNumber(item.getQuantity(), 3, item.getProduct().getUnit());
                tmpAmountD += " * " + Money.formatMoney(item.getPrice(), 2, null);
                String tmpAmountDE = Money.formatMoney(item.getPayable(), 2, null);

                String tmpAmountD_NDS = "";
                tmpAmountD_NDS = resources.getString(R.string.discount) + ": ";
                tmpAmountD_NDS += Money.formatMoney(getCombinedAmount(item), 2, null);
                tmpAmountD_NDS += " (" + Money.formatPercent(getCombinedPercent(item), 0) + "%)";

                //NAME
                display.printTextSimple(item.getProduct().getName(), 24);
                // A non-empty marking code prints under the product name.
                String markingCode = item.getMarkingCode();
                if (!TextUtils.isEmpty(markingCode))
                    display.printTextSimple(markingCode, 24);

                if (getCombinedAmount(item) > 0) {
                    display.printTextFull(tmpAmountD, step, true, false, null, 1, 0);
                    display.printTextFull(tmpAmountD_NDS, step, true, false, null, 1, 0);
                    display.printTextFull("= " + tmpAmountDE, step, true, false, null, 1, 2);
                } else {
                    String amount = padBlock(26, " ", tmpAmountD, "= " + tmpAmountDE);
                    display.printTextFull(amount, step, true, false, null, 1, 0);
                }
                // The extra line appears only for products whose getDiscount is non-zero and whose
                // item VAT is non-null.
                if (item.getProduct().getDiscount() != 0) {
                    Double percent = (double) item.getProduct().getDiscount();
                    Double vat = item.getVat();
                    if (percent != null && vat != null) {
                        String arg1 = discountLabel + " " + Money.formatNumber(percent, 0, "%");
                        String arg2 = "= " + Money.formatMoney(vat, 2, null);
                        String amount = padBlock(26, " ", arg1, arg2);
                        display.printTextFull(amount, step, true, false, null, 1, 0);
                    }
                }

                // itemIndex has already been incremented, so the rule is skipped only after the
                // last item.
                if (itemIndex < size) {
                    display.printTextDouble(padBlock(14, "-", "", ""), 14);
                }
            }

            display.printTextDouble(padBlock(14, "-", "", ""), 14);

            display.printTextSimple(padBlock(24, " ", resources.getString(R.string.med_sum) + ":", Money.formatMoney(receipt.getSubtotal(), 2, currency)), 24);

            display.printTextSimple(padBlock(24, " ", resources.getString(R.string.discount) + ": ", Money.formatMoney(receipt.getDiscountSum(), 2, currency)), 24);

            // A null bonus discount counts as zero and hides the bonus line.
            double bonusDiscount;
            if (receipt.getBonusDiscount() != null) {
                bonusDiscount = receipt.getBonusDiscount();
            } else {
                bonusDiscount = 0.0;
            }
            if (bonusDiscount > 0) {
                display.printTextSimple(padBlock(24, " ", resources.getString(R.string.bonus_sum_label) + ":", Money.formatMoney(bonusDiscount, 2, currency)), 24);
            }

            display.printTextFull(padBlock(36, " ", resources.getString(R.string.total_sum) + ":", Money.formatMoney(receipt.getSum(), 2, currency)), 36, true, false, null, 1, 0);

            double sumCash = 0;
            double sumCard = 0;
            double sumBonusCard = 0;
            // Here type 1 is summed into sumCard and type 2 into sumBonusCard, and the last
            // payment of any other type becomes sumCash.
            for (Payment payment: receipt.getSplitPaymentsOrDefault()) {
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

            if (receipt.getCash() > 0) {
                sumCard = receipt.getCash();
            }

            if (sumCard > 0) {
                display.printTextSimple(padBlock(24, " ", resources.getString(R.string.payment_method_card) + ":", Money.formatMoney(sumCard, 2, currency)), 24);
            }

            if (sumBonusCard > 0) {
                display.printTextSimple(padBlock(24, " ", resources.getString(R.string.payment_method_bonus_card) + ":", Money.formatMoney(sumBonusCard, 2, currency)), 24);
            }

            if (sumCash > 0) {
                display.printText(padBlock(24, " ", resources.getString(R.string.cash_accepted) + ":", Money.formatMoney(Math.abs(sumCash), 2, currency)), 24);
            }

            if (receipt.getChange() > 0) {
                display.printText(padBlock(24, " ", resources.getString(R.string.change) + ":", Money.formatMoney(receipt.getChange(), 2, currency)), 24);
            }

            // The fixed heading starts the fiscal block; each field after it prints only when
            // non-empty.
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
                // The last field uses printTextAligned with 2 and 0 as its final arguments, unlike
                // the simple lines above it.
                display.printTextAligned("ОФД: " + ofd, 24, 2, 0);
            }
        }

        // The register is fetched again for the footer, whose blocks start from left alignment and
        // size 24.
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

        // Display mode and clear end the job.
        display.sendLcdDisplayMode();
        display.sendLcdClear();
    }

    /**
     * Shows an X or Z shift report from a fiscal service's JSON on the display-service device.
     * kktZReport.zxReport has the same structure as in the LAN printZReport: money objects of
     * bills and coins printed as bills.cc, and sections for start sums, sales, returns, drawer
     * cash, placements and end sums. Parsing reuses one set of locals across all loops. kktZReport
     * must not be null.
     */
    public static void printZReport(JSONObject kktZReport, boolean isZReport, String kktSerialNumber, String cashierName, String cashierLastName) {
        SunmiDisplay display = SunmiDisplay.getInstance();
        display.sendLcdRefresh();

        // -1 marks a missing shift number and is printed as it is.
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

        // Start and end sums print 0.0 when their array lacks an operation; the other values print
        // empty.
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
                // The date is dd.MM.yyyy with missing parts as 0, and the time is appended after a
                // space.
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
                        tmpSum = String.format(Locale.US, "%d.%02d", bills, coins);
                    } else {
                        tmpSum = "0";
                    }

                    // For each operation, localReturnSum receives the PAYMENT_CARD amount and
                    // localSellSum the PAYMENT_CASH amount. Both start at 0, and only the last
                    // payment of each type survives.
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

                    // Sell entries fill the sales block and sell-return entries the returns block.
                    // The card amount goes to sumCard or cardReturn, the cash amount to sumCash or
                    // cashReturn, and buy operations are ignored. A repeated operation overwrites
                    // the earlier one.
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

        // Discounts per operation: a missing sum prints 0, and an operation with no entry leaves
        // its value empty.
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

        // A placement without operationsSum sets tmpSum to null and is skipped. Deposits go to
        // incomeSum and withdrawals to outcomeSum.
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

        // The drawer amount is printed later, and only when cashSum exists.
        if (cashSum != null) {
            bills = cashSum.optInt("bills", 0);
            coins = cashSum.optInt("coins", 0);
            operationSumInCashBox = String.format(Locale.US, "%d.%02d", bills, coins);
        }

        Resources res = LibApp.getResourcesFromApp();

        String zxHeader = "";
        // isZReport chooses between the two title resources; the body is the same either way.
        if (isZReport) {
            zxHeader = res.getString(R.string.report_zz);
        } else {
            zxHeader = res.getString(R.string.report_z);
        }
        display.printTextDouble(zxHeader, 24);

        String shiftN = res.getString(R.string.report_shift_n, String.valueOf(shiftNumber));
        display.printTextDouble(shiftN, 24);

        // The date line is skipped when the JSON had no dateTime.
        if (!TextUtils.isEmpty(datetime)) {
            display.printTextDouble(datetime, 18);
        }

        // The start-of-shift section prints only when its array exists. The sell, buy, sell-return
        // and buy-return amounts each keep 0.0 if absent.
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

        // The sales and returns blocks always print, with empty amounts and zero counts for
        // operations the JSON lacked.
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

        // The drawer amount heading and value appear only when cashSum was present.
        if (!TextUtils.isEmpty(operationSumInCashBox)) {
            display.printTextSimple(res.getString(R.string.report_sum_end_of_shift).toUpperCase(Locale.US), 24);
            display.printTextSimple(operationSumInCashBox, 24);
        }

        // Deposits and withdrawals always print, and stay empty when no placement supplied them.
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_payments), incomeSum), 24);
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_withdrawals), outcomeSum), 24);

        // End sums use the same mapping and the same rule as the start section.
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

        // The total document count is sales plus returns.
        display.printTextSimple(padBlock(24, " ", res.getString(R.string.report_total_amount), String.valueOf(amountsales+amountreturns)), 24);

        String divider = padBlock(14, "-", "", "");
        display.printTextDouble(divider, 14);

        // The operator line gets cashierLastName, the cashier line cashierName, then the device
        // serial, all between two dash rules.
        String operatorName = res.getString(R.string.report_operator_name) + ": " + cashierLastName;
        display.printTextDouble(operatorName, 24);

        String cashier = res.getString(R.string.report_cashier) + ": " + cashierName;
        display.printTextDouble(cashier, 24);

        String kktNumber = res.getString(R.string.report_kkt_number) + ": " + kktSerialNumber;
        display.printTextDouble(kktNumber, 24);

        divider = padBlock(14, "-", "", "");
        display.printTextDouble(divider, 14);

        String thanks = res.getString(R.string.report_thanks);
        // The closing text uses printTextAligned with 3 and 1 as its last two arguments.
        display.printTextAligned(thanks, 24, 3, 1);

        display.sendLcdDisplayMode();
        display.sendLcdClear();
    }

    /**
     * Shows text lines and a formatted sum on the display-service device between the register's
     * design blocks. The sum goes through showTextTimed between size-14 blank spacers. Callers
     * check isBound first.
     */
    public static void printTextLines(ArrayList<String> lines, String formattedSum) {

        SunmiDisplay sunmiDisplay = SunmiDisplay.getInstance();

        sunmiDisplay.sendLcdRefresh();

        getPrinterWidth();

        Receipt2 receipt = LibCache.getRegister(LibUtils.getRegisterId());
        if (receipt != null && receipt.isDesignEnabled()) {

            // Alignment and size carry over to the next text block unless it sets its own
            int align = 0;
            int fontSize = 24;

            ArrayList<ContentBlock> receiptObjects = receipt.getBefore();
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

                    // Size 1 maps to 24 and size 2 to 36; other values keep the previous size.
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

        sunmiDisplay.printTextSimple(" ", 14);

        for (String line : lines) {
            // Empty or null lines are replaced by a single space.
            if (TextUtils.isEmpty(line)) {
                line = " ";
            }

            sunmiDisplay.printTextSimple(line, 24);
        }

        sunmiDisplay.printTextSimple(" ", 14);

        sunmiDisplay.showTextTimed(formattedSum, 0, 4, 3);

        sunmiDisplay.printTextSimple(" ", 14);

        // Footer blocks begin again at left alignment and size 24.
        receipt = LibCache.getRegister(LibUtils.getRegisterId());
        if (receipt != null && receipt.isDesignEnabled()) {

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

    /**
     * Shows a shift report on the display-service device from JSON with capitalised keys
     * (CashboxSN, ShiftNumber, Sell, ReturnSell and so on) and plain decimal amounts, unlike the
     * bills-and-coins format of printZReport. closeShift picks the Z or X title and decides
     * whether the shift period or the report time is shown.
     */
    public static void printShiftReport(JSONObject jsonObject, boolean closeShift) {

        SunmiDisplay sunmiDisplay = SunmiDisplay.getInstance();

        sunmiDisplay.sendLcdRefresh();

        String cashboxSn = jsonObject.optString("CashboxSN", "");
        String cashboxIn = jsonObject.optString("CashboxIN", "");
        String cashboxRn = jsonObject.optString("CashboxRN", "");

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

        // Missing amounts read as 0.0, missing counts as 0 and a missing shift number as -1.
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

        // A closing report shows start - end when either time is present; otherwise the report
        // time is shown, if any.
        if (closeShift) {
            if (!TextUtils.isEmpty(startOn) || !TextUtils.isEmpty(closeOn)) {
                sunmiDisplay.printTextDouble(startOn + " - " + closeOn, 18);
            }
        } else {
            if (!TextUtils.isEmpty(reportOn)) {
                sunmiDisplay.printTextDouble(reportOn, 18);
            }
        }

        // Start totals for sell, buy, return sell and return buy, each 0.0 when missing; the
        // section appears only when the object exists.
        if (startNonNullable != null) {
            double sell_total = startNonNullable.optDouble("Sell", 0.0d);
            double buy_total = startNonNullable.optDouble("Buy", 0.0d);
            double return_sell_total = startNonNullable.optDouble("ReturnSell", 0.0d);
            double return_buy_total = startNonNullable.optDouble("ReturnBuy", 0.0d);

            String reportName = res.getString(R.string.receipt_beginning_all);

            formattedString = res.getString(R.string.receipt_sale);
            double value = sell_total;

            sunmiDisplay.printTextSimple(reportName.toUpperCase(Locale.US), 18);

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value)), 24);

            formattedString = res.getString(R.string.receipt_buy);
            value = buy_total;

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value)), 24);

            formattedString = res.getString(R.string.receipt_return_sale);
            value = return_sell_total;

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value)), 24);

            formattedString = res.getString(R.string.receipt_return_buy);
            value = return_buy_total;

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value)), 24);

        }

        // In the sell section, the receipt count always prints, and the detailed lines print only
        // when that count is non-zero.
        if (sell != null) {
            int receipts_count = sell.optInt("Count", 0);

            String reportName = res.getString(R.string.format_report_receipt_sale);

            sunmiDisplay.printTextSimple(reportName.toUpperCase(Locale.US), 24);

            formattedString = res.getString(R.string.receipt_total_doc_quantity);
            String value = String.valueOf(receipts_count);

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, value), 24);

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

                // Payment types 0 and 1 add to cash and card respectively, and both add to the
                // total; any other type is left out of all three. Example: type 0 sum 50, type 1
                // sum 30 and type 2 sum 5 give total 80, cash 50 and card 30.
                if (paymentsByTypesApiModel != null) {
                    for (int i = 0, n = paymentsByTypesApiModel.length(); i < n; i++) {
                        JSONObject paymentsByTypesModel = paymentsByTypesApiModel.optJSONObject(i);

                        if (paymentsByTypesModel != null) {
                            double sum = paymentsByTypesModel.optDouble("Sum", 0.0d);
                            int type = paymentsByTypesModel.optInt("Type", -1);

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

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value2)), 24);

                // Cash, card and markup lines appear only for non-zero amounts; discount, taken,
                // change and VAT always appear.
                if (cash_sum != 0.0d) {
                    formattedString = res.getString(R.string.receipt_cash);
                    double value3 = cash_sum;

                    sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value3)), 24);
                }

                if (card_sum != 0.0d) {
                    formattedString = res.getString(R.string.receipt_card);
                    double value4 = card_sum;

                    sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value4)), 24);
                }

                formattedString = res.getString(R.string.receipt_total_doc_discount);
                double value5 = discount;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value5)), 24);

                if (markup != 0.0d) {
                    formattedString = res.getString(R.string.receipt_total_doc_markup);
                    double value6 = markup;

                    sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value6)), 24);
                }

                formattedString = res.getString(R.string.receipt_change_add);
                double value7 = taken;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value7)), 24);

                formattedString = res.getString(R.string.receipt_change);
                double value8 = change;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value8)), 24);

                formattedString = res.getString(R.string.receipt_vat_receipt);
                double value9 = vat;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value9)), 24);
            }
        }

        // The return section follows the same rules as the sell section.
        if (returnSell != null) {
            int receipts_count = returnSell.optInt("Count", 0);

            String reportName = res.getString(R.string.format_report_receipt_return_sale);

            sunmiDisplay.printTextSimple(reportName.toUpperCase(Locale.US), 24);

            formattedString = res.getString(R.string.receipt_total_doc_quantity);
            String value10 = String.valueOf(receipts_count);

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, value10), 24);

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

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value11)), 24);

                if (cash_sum != 0.0d) {
                    formattedString = res.getString(R.string.receipt_cash);
                    double value12 = cash_sum;

                    sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value12)), 24);
                }

                if (card_sum != 0.0d) {
                    formattedString = res.getString(R.string.receipt_card);
                    double value13 = card_sum;

                    sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value13)), 24);
                }

                formattedString = res.getString(R.string.receipt_total_doc_discount);
                double value14 = discount;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value14)), 24);

                if (markup != 0.0d) {
                    formattedString = res.getString(R.string.receipt_total_doc_markup);
                    double value15 = markup;

                    sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value15)), 24);
                }

                formattedString = res.getString(R.string.receipt_change_add);
                double value16 = taken;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value16)), 24);

                formattedString = res.getString(R.string.receipt_change);
                double value17 = change;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value17)), 24);

                formattedString = res.getString(R.string.receipt_vat_receipt);
                double value18 = vat;

                sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value18)), 24);
            }

        }

        // The current cashbox amount, then the put and take sums, print unconditionally.
        formattedString = res.getString(R.string.format_report_cashbox_current);

        sunmiDisplay.printTextSimple(formattedString.toUpperCase(Locale.US), 24);

        String value19 = Money.formatMoney(sumInCashbox);

        sunmiDisplay.printTextSimple(value19, 24);

        formattedString = res.getString(R.string.format_report_cash_add);
        double value20 = putMoneySum;

        sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value20)), 24);

        formattedString = res.getString(R.string.format_report_cash_take);
        double value21 = takeMoneySum;

        sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value21)), 24);

        // End totals print only when EndNonNullable exists.
        if (endNonNullable != null) {
            double sell_total = endNonNullable.optDouble("Sell", 0.0d);
            double buy_total = endNonNullable.optDouble("Buy", 0.0d);
            double return_sell_total = endNonNullable.optDouble("ReturnSell", 0.0d);
            double return_buy_total = endNonNullable.optDouble("ReturnBuy", 0.0d);

            String reportName = res.getString(R.string.receipt_ending_all);

            formattedString = res.getString(R.string.receipt_sale);
            double value22 = sell_total;

            sunmiDisplay.printTextSimple(reportName.toUpperCase(Locale.US), 24);

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value22)), 24);

            formattedString = res.getString(R.string.receipt_buy);
            double value23 = buy_total;

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value23)), 24);

            formattedString = res.getString(R.string.receipt_return_sale);
            double value24 = return_sell_total;

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value24)), 24);

            formattedString = res.getString(R.string.receipt_return_buy);
            double value25 = return_buy_total;

            sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, Money.formatMoney(value25)), 24);

        }

        // The control sum is printed as the string it arrived as.
        formattedString = res.getString(R.string.receipt_control_sum);
        String value26 = controlSum;

        sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, value26), 24);

        formattedString = res.getString(R.string.format_report_doc_count);
        String value27 = String.valueOf(documentCount);

        sunmiDisplay.printTextSimple(padBlock(24, " ", formattedString, value27), 24);

        String padded = padBlock(14, "-", "", "");

        sunmiDisplay.printTextDouble(padded, 14);

        // Cashbox identifiers print under their labels between two dash rules; missing ones print
        // as empty text.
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

    /**
     * Starts a LAN scan in the background. The listener hears onConfigured once per responding
     * host, then onLoaded once with all of them, both on the main thread.
     */
    public static void loadAndPrint(PrinterLoadListener listener) {
        new ScanTask(listener).execute();
    }

    /**
     * Prints a receipt on the cached printer through dispatchMapPrint. A missing or disabled
     * printer prints nothing, and so does a silent call when the printer's print mode is NEVER.
     * silent must not be null, because it is unboxed.
     */
    public static void printMapped(Receipt receipt, String qrCodeContent, TreeMap<String, String> titles, Boolean silent) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            if (silent && printer.getPrintStatus().getMode() == RequestPolicy.NEVER) {
                return;
            }
            dispatchMapPrint(printer, receipt, qrCodeContent, titles);
        }
    }

    /**
     * LAN takes the ESC/POS layout, the display-service kind its own layout (only while bound),
     * and PrinterDriver and Bluetooth the bitmap layout. qrCodeContent becomes the client line on
     * LAN and on the display service, and the seller line in the bitmap layout.
     */
    private static void dispatchMapPrint(Printer printer, Receipt receipt, String qrCodeContent, TreeMap<String, String> titles) {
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
                    printReceipt(receipt, qrCodeContent, titles);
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

    /**
     * LAN prints the lines with a QR of formattedSum, the display service shows them with the sum
     * as text, and PrinterDriver and Bluetooth render them with a QR of formattedSum.
     */
    private static void dispatchListPrint(Printer printer, ArrayList<String> lines, String formattedSum) {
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

    /**
     * Prints a cash shift summary on the cached printer by kind, using amount as the open shift's
     * current drawer money. This method has no silent check.
     */
    public static void printCashOperation(CashShift cashShift, double amount) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            switch (printer.getPrinterType().getKind()) {
                case LAN:
                    try {
                        printShiftReport(printer, cashShift, amount);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case SUNMI:
                    if (SunmiDisplay.getInstance().isBound()) {
                        printSummary(cashShift, amount);
                    }
                    break;
                case PAX:
                    printReport(cashShift, amount);
                    break;
                case BLUETOOTH:
                    printReport(cashShift, amount);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Decodes a base64 image and prints it through printBitmap, which reads its printer from
     * AppSession. Empty input prints nothing, and any decoding or printing exception is logged and
     * swallowed.
     */
    public static void printImage(String base64Image, Boolean silent) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            if (silent && printer.getPrintStatus().getMode() == RequestPolicy.NEVER) {
                return;
            }
            if (TextUtils.isEmpty(base64Image)) {
                return;
            }
            try {
                byte[] base64ImageBytes = Base64Codec.decode(base64Image);
                // An undecodable byte array gives a null bitmap. printBitmap throws on it when it
                // reaches the size check, and the catch below logs that exception.
                Bitmap bitmap = BitmapFactory.decodeByteArray(base64ImageBytes, 0, base64ImageBytes.length);
                printBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints text lines with a formatted sum on the cached printer, with the same enabled and
     * silent checks as printMapped.
     */
    public static void printList(ArrayList<String> lines, String formattedSum, Boolean silent) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            if (silent && printer.getPrintStatus().getMode() == RequestPolicy.NEVER) {
                return;
            }
            dispatchListPrint(printer, lines, formattedSum);
        }
    }

    /**
     * Prints a fiscal receipt on the cached printer, with the same enabled and silent checks as
     * printMapped. The seven strings are passed on by position and mean different things per path.
     * On LAN they are fiscal, ofdName, inn, ofdKey, znm, rnm and inm of printFiscalReceipt; on the
     * display service they are cashierName, organization, inn, ofd, znm, rnm and inm.
     */
    public static void printDocument(Receipt receipt, JSONObject jsonObject, String string1, String string2, String string3, String string4, String string5, String string6, String string7, Boolean silent) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            if (silent && printer.getPrintStatus().getMode() == RequestPolicy.NEVER) {
                return;
            }
            dispatchDocument(printer, receipt, jsonObject, string1, string2, string3, string4, string5, string6, string7);
        }
    }

    /**
     * Only LAN and a bound display service print here; PrinterDriver and Bluetooth printers get
     * nothing.
     */
    private static void dispatchDocument(Printer printer, Receipt receipt, JSONObject jsonObject, String string1, String string2, String string3, String string4, String string5, String string6, String string7) {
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
                    printReceipt(receipt, jsonObject, string1, string2, string3, string4, string5, string6, string7);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prints a JSON X or Z report on LAN or on a bound display service, without a silent check.
     * The three strings become token, device name and device number on LAN, and serial number,
     * cashier name and cashier last name on the display service.
     */
    public static void printReport(JSONObject jsonObject, boolean zReport, String string1, String string2, String string3) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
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
                        printZReport(jsonObject, zReport, string1, string2, string3);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Delegates to printTestPage for the cached printer, which acts only for cashbox printers.
     */
    public static void refresh() {
        printTestPage(LibCache.getPrinter());
    }

    /**
     * Renders JSON lines into a bitmap and prints it through printBitmap. Each element is an
     * object with Value, Style and Type: type 2 becomes a centered 320-pixel QR of Value, and any
     * other type a left-aligned text row whose style is passed to addText. jsonLines and each of
     * its elements must be non-null. The bitmap is rendered at width × 7.1 pixels (568 for 80, 411
     * for 58), and printBitmap then rescales it to width × 6.6.
     */
    public static void printStyledLines(JSONArray jsonLines, Boolean silent) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            if (silent && printer.getPrintStatus().getMode() == RequestPolicy.NEVER) {
                return;
            }
            if (TextUtils.isEmpty(jsonLines.toString())) {
                return;
            }
            int lineWidth = 0;

            // Text size is 24 on 80-wide paper and 19 otherwise; the closing spacer is 20 and 28
            // respectively.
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

            PageRenderer builder = PageRenderer.getInstance(LibApp.getAppContext());

            Page printer2 = builder.createPage();

            String fontFile = Defaults.DEFAULT_FONT;
            try {
                File file = copyAssetToCache(LibApp.getAppContext(), "FiraMono.otf");
                fontFile = file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }

            printer2.setTypeface(fontFile);

            for (int i = 0; i < jsonLines.length(); i++) {
                JSONObject jsonObject = jsonLines.optJSONObject(i);

                String value = jsonObject.optString("Value", "");
                int style = jsonObject.optInt("Style", 0);

                int type = jsonObject.optInt("Type", 0);
                if (type != 2) {
                    printer2.addLine().addText(TextUtils.isEmpty(value) ? " " : value, lineWidth, Align.LEFT, style);
                } else {
                    try {
                        printer2.addLine().addImage(Money.createQrBitmap(value, 320), Align.CENTER);
                    } catch (QrEncodeException e) {
                        // A QR encoding failure is rethrown unchecked, so one bad QR aborts the
                        // whole print and reaches the caller.
                        throw new RuntimeException(e);
                    }
                }
            }

            printer2.addLine().addSpacer("\n", feedHeight);

            // printBitmap reads the printer from AppSession, and its flag check decides whether
            // anything prints.
            printBitmap(builder.renderBitmap(printer2, (int) (getPrinterWidth() * 7.1)));
        }
    }

    /**
     * Opens the cash drawer, and only when the printer is marked as a cashbox printer. LAN sends
     * openCashDrawer with m 0, t1 30 and t2 255. The display-service kind opens the drawer through
     * FiscalService when it is connected, and also sends the display exit command when bound. NONE
     * uses FiscalService only.
     */
    public static void printTestPage(Printer printer) {
        if (printer != null) {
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
                        if (FiscalService.getInstance().isConnected()) {
                            FiscalService.getInstance().openDrawer(null);
                        }

                        if (SunmiDisplay.getInstance().isBound()) {
                            SunmiDisplay.getInstance().sendLcdExit();
                        }
                        break;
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

    /**
     * LAN prints the raw lines, the display service shows them while bound, and PrinterDriver and
     * Bluetooth render them into a bitmap.
     */
    private static void dispatchLineList(Printer printer, ArrayList<String> lines) {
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

    /**
     * Answers whether printing can be attempted. LAN without an address answers false at once;
     * with an address, ConnectTask tries a TCP connection and answers on the main thread. The
     * display service answers whether it is bound, PrinterDriver and Bluetooth answer true without
     * checking, and NONE or a missing or disabled printer answers false. A kind with no case here
     * never calls the callback.
     */
    public static void checkAvailability(Callback callback) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            switch (printer.getPrinterType().getKind()) {
                case LAN:
                    if (printer.getAddress() == null) {
                        callback.onResult(false);
                    } else {
                        new ConnectTask(callback).execute(printer.getAddress());
                    }
                    break;
                case SUNMI:
                    callback.onResult(SunmiDisplay.getInstance().isBound());
                    break;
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
            callback.onResult(false);
        }
    }

    /**
     * Prints raw lines on the cached printer, with the same enabled and silent checks as
     * printMapped.
     */
    public static void printLineList(ArrayList<String> lines, Boolean silent) {
        Printer printer = LibCache.getPrinter();
        if (printer != null && printer.getEnablePrinter()) {
            if (silent && printer.getPrintStatus().getMode() == RequestPolicy.NEVER) {
                return;
            }
            dispatchLineList(printer, lines);
        }
    }

    // Fills the gap between string1 and string2 with padSymbol up to a whole number of lines
    private static String padText(int padSpacesTo, String padSymbol, String string1, String string2) {
        // Size keys map to columns on narrow paper: 20 gives 32, 21 and 22 give 30, 26 gives 25
        // and 28 gives 23. Any other key leaves 0, and the division at totalLines throws
        // ArithmeticException.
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

        // On 80-wide paper the count is multiplied by about 40/29 and truncated, so 32 becomes 44
        // and 23 becomes 31.
        if (getPrinterWidth() == 80) {
            lineLength = (int) (lineLength * 1.3793103448275863d);
        }

        // The text is padded to the next multiple of the line length strictly above its length.
        // Example at key 20 on narrow paper: "Sum:" plus "12.50" is 9 characters, so 23 fillers go
        // between them for 32 in all. A text of exactly 32 characters is padded to 64.
        int totalLines = (stringBuilder.length() / lineLength) + 1;
        int totalLength = totalLines * lineLength;

        int times = (((totalLength) - (stringBuilder.length())) / (padSymbol.length()));
        // Each insert goes at the end of string1, so the fillers form one run between the two
        // texts.
        for (int i = 0; i < times; i++) {
            stringBuilder.insert(string1.length(), padSymbol);
        }

        int remainingLength = totalLength - stringBuilder.length();
        // A multi-character filler may leave a gap shorter than itself, and its first characters
        // close that gap. Example: filler "-=" and a gap of 5 give two copies followed by "-".
        if (remainingLength > 0 && remainingLength < padSymbol.length()) {
            stringBuilder.insert(string1.length() + (times * padSymbol.length()), padSymbol.substring(0, remainingLength));
        }

        return stringBuilder.toString();
    }

    /**
     * Prints a short test page on the given printer: its address, the charset and the code table
     * now in force, so new connection settings can be checked. Throws when the charset cannot
     * encode the text.
     */
    public static void printTestPage2(Printer printer) throws UnsupportedEncodingException {
        ArrayList<String> lines = new ArrayList<>();
        lines.add(String.valueOf(printer.getAddress()));
        lines.add(getCharsetName(printer));
        // getSavedTable prints as -1 when no table was saved.
        lines.add(String.valueOf(getSavedTable()));
        printRawLines(printer, lines);
    }

    /**
     * A non-empty charset is saved and then wins in getCharsetName. Null or empty removes the
     * setting, so the model tables decide again. Nothing happens when preferences are unavailable.
     */
    public static void saveCharset(String charset) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (charset != null && !charset.isEmpty()) {
                preferences.edit().putString("pref_printer_charset", charset).apply();
            } else {
                preferences.edit().remove("pref_printer_charset").apply();
            }
        }
    }

    /**
     * Receives ScanTask results on the main thread.
     */
    public interface PrinterLoadListener {
        /**
         * Called once when the scan finishes, with every printer found.
         */
        void onLoaded(ArrayList<Printer> printers);

        /**
         * Called for each printer as soon as its probe succeeds.
         */
        void onConfigured(Printer printer);
    }

    /**
     * Resolves the charset name for a printer. A saved preference wins; otherwise the manufacturer
     * and model, upper-cased and trimmed, select a resource string, and one model is also looked
     * up by serial number. A null printer, a missing manufacturer or model, and unknown names all
     * give the default resource.
     */
    public static String getCharsetName(Printer printerInfo) {
        String savedCharset = getSavedCharset();
        if (!TextUtils.isEmpty(savedCharset)) {
            return savedCharset;
        }

        Resources resources = LibApp.getResourcesFromApp();
        if (printerInfo == null) {
            return resources.getString(com.mellelor.pos.R.string.printer_charset_default);
        }
        String manufacturer = printerInfo.getManufacturer();
        String name = printerInfo.getName();
        String serialNumber = printerInfo.getSerial();
        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(name)) {
            return resources.getString(com.mellelor.pos.R.string.printer_charset_default);
        }
        manufacturer = manufacturer.toUpperCase(Locale.ENGLISH).trim();
        name = name.toUpperCase(Locale.ENGLISH).trim();
        if (!TextUtils.isEmpty(serialNumber)) {
            serialNumber = serialNumber.toUpperCase(Locale.ENGLISH).trim();
        }

        switch (manufacturer) {
            case "EPSON":
                switch (name) {
                    case "LKTSERIES":
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_epson_lktseries);

                    case "TM-T88III":
                        if (TextUtils.isEmpty(serialNumber)) {
                            return resources.getString(com.mellelor.pos.R.string.printer_charset_epson_tm_t88iii);
                        }
                        switch (serialNumber) {
                            case "E2QG064874":
                                return resources.getString(com.mellelor.pos.R.string.printer_charset_epson_tm_t88iii);
                            case "2013-01-05":
                                return resources.getString(com.mellelor.pos.R.string.printer_charset_epson_tm_t88iii_2013_01_05);
                            case "D6KG074561":
                                return resources.getString(com.mellelor.pos.R.string.printer_charset_epson_tm_t88iii_d6kg074561);
                            default:
                                return resources.getString(com.mellelor.pos.R.string.printer_charset_epson_tm_t88iii);
                        }
                    default:
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_epson);
                }
            case "RONGTA":
                switch (name) {
                    case "RP80":
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_rongta_rp80);
                    default:
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_rongta);
                }
            case "BEMATECH":
                switch (name) {
                    case "LR2000":
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_bematech_lr2000);
                    default:
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_bematech);
                }
            case "CITIZEN":
                switch (name) {
                    case "CT-S4000":
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_citizen_ct_s4000);
                    default:
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_citizen);
                }
            case "POSIFLEX":
                switch (name) {
                    case "PP-6900":
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_posiflex_pp_6900);
                    default:
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_posiflex);
                }
            case "MPRINT":
                switch (name) {
                    case "G80":
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_mprint_g80);
                    default:
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_mprint);
                }
            case "HPRT":
                switch (name) {
                    case "TP805":
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_hprt_tp805);
                    default:
                        return resources.getString(com.mellelor.pos.R.string.printer_charset_hprt);
                }
        }
        return resources.getString(com.mellelor.pos.R.string.printer_charset_default);
    }

    /**
     * Resolves the code table number the same way getCharsetName resolves the charset. A saved
     * table other than -1 wins; then manufacturer, model and, for one model, the serial number
     * pick an integer resource, with the default resource for anything unknown.
     */
    public static int getTableResource(Printer printerInfo) {
        int savedTable = getSavedTable();
        if (savedTable != -1) {
            return savedTable;
        }

        Resources resources = LibApp.getResourcesFromApp();
        if (printerInfo == null) {
            return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_default);
        }
        String manufacturer = printerInfo.getManufacturer();
        String name = printerInfo.getName();
        String serialNumber = printerInfo.getSerial();
        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(name)) {
            return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_default);
        }
        manufacturer = manufacturer.toUpperCase(Locale.ENGLISH).trim();
        name = name.toUpperCase(Locale.ENGLISH).trim();
        if (!TextUtils.isEmpty(serialNumber)) {
            serialNumber = serialNumber.toUpperCase(Locale.ENGLISH).trim();
        }

        switch (manufacturer) {
            case "EPSON":
                switch (name) {
                    case "LKTSERIES":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_epson_lktseries);

                    case "TM-T88III":
                        if (TextUtils.isEmpty(serialNumber)) {
                            return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_epson_tm_t88iii);
                        }
                        switch (serialNumber) {
                            case "E2QG064874":
                                return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_epson_tm_t88iii);
                            case "2013-01-05":
                                return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_epson_tm_t88iii_2013_01_05);
                            case "D6KG074561":
                                return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_epson_tm_t88iii_d6kg074561);
                            default:
                                return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_epson_tm_t88iii);
                        }
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_epson);
                }
            case "RONGTA":
                switch (name) {
                    case "RP80":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_rongta_rp80);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_rongta);
                }
            case "BEMATECH":
                switch (name) {
                    case "LR2000":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_bematech_lr2000);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_bematech);
                }
            case "CITIZEN":
                switch (name) {
                    case "CT-S4000":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_citizen_ct_s4000);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_citizen);
                }
            case "POSIFLEX":
                switch (name) {
                    case "PP-6900":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_posiflex_pp_6900);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_posiflex);
                }
            case "MPRINT":
                switch (name) {
                    case "G80":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_mprint_g80);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_mprint);
                }
            case "HPRT":
                switch (name) {
                    case "TP805":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_hprt_tp805);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_hprt);
                }
        }
        return resources.getInteger(com.mellelor.pos.R.integer.printer_code_table_default);
    }

    /**
     * Returns the column count for font-1 lines, which CommandBuilder requests with width key 1.
     * It comes from the small-columns integer resources, chosen by upper-cased manufacturer and
     * model, with a default for anything unknown or missing.
     */
    public static int getModelBeepResource(Printer printerInfo) {
        Resources resources = LibApp.getResourcesFromApp();
        if (printerInfo == null) {
            return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_default);
        }
        String manufacturer = printerInfo.getManufacturer();
        String name = printerInfo.getName();

        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(name)) {
            return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_default);
        }
        manufacturer = manufacturer.toUpperCase(Locale.ENGLISH).trim();
        name = name.toUpperCase(Locale.ENGLISH).trim();

        switch (manufacturer) {
            case "EPSON":
                switch (name) {
                    case "LKTSERIES":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_epson_lktseries);
                    case "TM-T88III":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_epson_tm_t88iii);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_epson);
                }
            case "RONGTA":
                switch (name) {
                    case "LKTSERIES":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_rongta_lktseries);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_rongta);
                }
            case "BEMATECH":
                switch (name) {
                    case "LR2000":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_bematech_lr2000);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_bematech);
                }
            case "CITIZEN":
                switch (name) {
                    case "CT-S4000":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_citizen_ct_s4000);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_citizen);
                }
            case "HPRT":
                switch (name) {
                    case "TP805":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_hprt_tp805);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_hprt);
                }
            case "POSIFLEX":
                switch (name) {
                    case "PP-6900":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_posiflex_pp_6900);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_posiflex);
                }
            case "MPRINT":
                switch (name) {
                    case "G80":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_mprint_g80);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_mprint);
                }

        }
        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_small_default);
    }

    /**
     * Column count for normal lines, width key 0, from the normal-columns resources, chosen the
     * same way.
     */
    public static int getModelCutResource(Printer printerInfo) {
        Resources resources = LibApp.getResourcesFromApp();
        if (printerInfo == null) {
            return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_default);
        }
        String manufacturer = printerInfo.getManufacturer();
        String name = printerInfo.getName();

        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(name)) {
            return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_default);
        }
        manufacturer = manufacturer.toUpperCase(Locale.ENGLISH).trim();
        name = name.toUpperCase(Locale.ENGLISH).trim();

        switch (manufacturer) {
            case "EPSON":
                switch (name) {
                    case "LKTSERIES":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_epson_lktseries);
                    case "TM-T88III":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_epson_tm_t88iii);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_epson);
                }
            case "RONGTA":
                switch (name) {
                    case "RP80":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_rongta_rp80);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_rongta);
                }
            case "BEMATECH":
                switch (name) {
                    case "LR2000":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_bematech_lr2000);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_bematech);
                }
            case "CITIZEN":
                switch (name) {
                    case "CT-S4000":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_citizen_ct_s4000);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_citizen);
                }
            case "HPRT":
                switch (name) {
                    case "TP805":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_hprt_tp805);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_hprt);
                }
            case "POSIFLEX":
                switch (name) {
                    case "PP-6900":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_posiflex_pp_6900);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_posiflex);
                }
            case "MPRINT":
                switch (name) {
                    case "G80":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_mprint_g80);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_mprint);
                }

        }
        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_normal_default);
    }

    /**
     * Column count for large lines, width key 17, from the large-columns resources, chosen the
     * same way.
     */
    public static int getModelDotsResource(Printer printerInfo) {
        Resources resources = LibApp.getResourcesFromApp();
        if (printerInfo == null) {
            return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_default);
        }
        String manufacturer = printerInfo.getManufacturer();
        String name = printerInfo.getName();

        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(name)) {
            return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_default);
        }
        manufacturer = manufacturer.toUpperCase(Locale.ENGLISH).trim();
        name = name.toUpperCase(Locale.ENGLISH).trim();

        switch (manufacturer) {
            case "EPSON":
                switch (name) {
                    case "LKTSERIES":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_epson_lktseries);
                    case "TM-T88III":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_epson_tm_t88iii);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_epson);
                }
            case "RONGTA":
                switch (name) {
                    case "RP80":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_rongta_rp80);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_rongta);
                }
            case "BEMATECH":
                switch (name) {
                    case "LR2000":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_bematech_lr2000);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_bematech);
                }
            case "CITIZEN":
                switch (name) {
                    case "CT-S4000":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_citizen_ct_s4000);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_citizen);
                }
            case "HPRT":
                switch (name) {
                    case "TP805":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_hprt_tp805);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_hprt);
                }
            case "POSIFLEX":
                switch (name) {
                    case "PP-6900":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_posiflex_pp_6900);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_posiflex);
                }
            case "MPRINT":
                switch (name) {
                    case "G80":
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_mprint_g80);
                    default:
                        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_mprint);
                }

        }
        return resources.getInteger(com.mellelor.pos.R.integer.printer_columns_large_default);
    }

    /**
     * -1 removes the saved table, so the model lookup in getTableResource takes over; any other
     * value overrides that lookup.
     */
    public static void setPrinterTable(int table) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (table == -1) {
                preferences.edit().remove("pref_printer_table").apply();
            } else {
                preferences.edit().putInt("pref_printer_table", table).apply();
            }
        }
    }

    /**
     * Returns -1 when nothing is saved or preferences are unavailable.
     */
    public static int getSavedTable() {
        int result = -1;
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            result = preferences.getInt("pref_printer_table", -1);
        }
        return result;
    }

    /**
     * Returns an empty string when nothing is saved or preferences are unavailable, which
     * getCharsetName treats as no override.
     */
    public static String getSavedCharset() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getString("pref_printer_charset", "");
        }
        return "";
    }

    /**
     * The cached printer's width, or 80 when no printer is cached. Layout code only tests it
     * against 80 or 58. A width of 80 widens padText and padBlock columns and selects the
     * 552-pixel render width; 58 narrows CommandBuilder columns.
     */
    public static int getPrinterWidth() {
        Printer printerInfo = LibCache.getPrinter();
        if (printerInfo != null) {
            return printerInfo.getWidth();
        }
        return 80;
    }

    /**
     * A separate width preference with a default of 80, distinct from the width stored on the
     * printer that getPrinterWidth reads.
     */
    public static int getPrintWidth() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getInt("pref_print_width", 80);
        }
        return 80;
    }

    /**
     * Stores the width that getPrintWidth reads. Passing -1 removes the key, so getPrintWidth
     * reports its default of 80 again. Nothing is saved when preferences are unavailable.
     */
    public static void setPrinterWidth(int width) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (width == -1) {
                preferences.edit().remove("pref_print_width").apply();
            } else {
                preferences.edit().putInt("pref_print_width", width).apply();
            }
        }
    }

    /**
     * Another width preference, with its own key and a default of 58.
     */
    public static int getSunmiPrintWidth() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getInt("pref_print_width_sunmi", 58);
        }
        return 58;
    }

    /**
     * Double-checked locking. The unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each creating one.
     */
    public static ReceiptPrinter getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ReceiptPrinter();
                }
            }
        }
        return instance;
    }

    /**
     * Copies an asset into the app cache directory under the same name and returns the file,
     * overwriting any earlier copy. Both streams are closed by try-with-resources. Any IOException
     * is rethrown wrapped with a fixed message, and the callers here fall back to the default
     * font.
     */
    public static File copyAssetToCache(Context context, String fileName) throws IOException {
        File file = new File(context.getCacheDir(), fileName);
        try (InputStream input = context.getAssets().open(fileName);
             FileOutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KiB chunks until read returns -1 at the end of the asset.
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new IOException("Could not open robot png", e);
        }
        return file;
    }

    /**
     * Opens a TCP connection with a 5-second timeout, writes the whole buffer and closes. Failures
     * are logged and counted with an error_printer_connect event, never thrown, so callers cannot
     * tell whether the printer received anything.
     */
    private static void sendToPrinter(SocketAddress address, byte[] data) {
        OutputStream stream = null;
        Socket socket = null;
        try {
            socket = new Socket();
            socket.connect(address, 5000);
            stream = new BufferedOutputStream(socket.getOutputStream());
            stream.write(data);
            // Closing the buffered stream flushes the data and closes the socket with it; the
            // finally block below closes again only what is still open.
            stream.close();
        } catch (IOException e) {
            Log.v("CACHE", "printer address >> IOException");
            e.printStackTrace();
            EventTracker.trackEventPairs("error_printer_connect");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null && !socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs one PrinterDriver job in a fixed order (init, gray level 4, bitmap, start) on whatever
     * thread calls it; the callers start a new thread for it.
     */
    private static void printImage(Bitmap bitmap) {
        try {
            PrinterDriver.getInstance().init();
            PrinterDriver.getInstance().setGray(4);
            PrinterDriver.getInstance().printBitmap(bitmap);
            PrinterDriver.getInstance().start();
        } catch (Exception e) {
            // printing errors are ignored
        }
    }

    /**
     * Total discount on an item: its discount sum plus its bonus discount, with a null bonus
     * counting as 0, rounded to two decimals. Example: 3.50 and 1.25 give 4.75.
     */
    private static double getCombinedAmount(SaleItem item) {
        double extra = item.getBonusDiscount() != null ? item.getBonusDiscount().doubleValue() : 0.0;
        return Money.round(item.getDiscountSum() + extra, 2);
    }

    /**
     * The combined amount as a percentage of the absolute subtotal, rounded to two decimals; a
     * zero subtotal gives 0 instead of dividing. Example: 4.75 off 95.00 gives 5.0.
     */
    private static double getCombinedPercent(SaleItem item) {
        double base = Math.abs(item.getSubtotal());
        return base != 0.0 ? Money.round(getCombinedAmount(item) * 100.0 / base, 2) : 0.0;
    }

    /**
     * Queues a socket send on the pool and returns at once. The address must be an
     * InetSocketAddress, because it is cast for logging; a null address only logs and records an
     * error_printer_connect event.
     */
    public void print(SocketAddress address, byte[] data) {
        Log.v("CACHE", "printer address >> " + address);
        if (address != null) {
            InetSocketAddress socketAddress = (InetSocketAddress) address;
            Log.v("CACHE", "printer address >> " + socketAddress.getAddress() + ":" + socketAddress.getPort());
            executor.submit(() -> {
                sendToPrinter(address, data);
            });
        } else {
            Log.v("CACHE", "printer address is Null>> " + address);
            EventTracker.trackEventPairs("error_printer_connect");
        }
    }

    // Fills the gap between line and rightSide with pad up to a whole number of columns
    private static String padBlock(int width, String pad, String line, String rightSide) {
        // Size keys map to columns on narrow paper: 14 gives 54, 16 gives 48, 18 gives 40, 20
        // gives 36, 22 gives 34, 24 gives 30, 26 gives 29, 28 gives 27 and 36 gives 20. Any other
        // key leaves width 0, and the division below throws ArithmeticException.
        StringBuilder builder = new StringBuilder(line + rightSide);
        switch (width) {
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
        }
        // wider paper holds more columns
        if (getPrinterWidth() == 80) {
            // The factor is about 40/29 with truncation: 30 becomes 41, 20 becomes 27 and 54
            // becomes 74.
            width = (int) (width * 1.3793103448275863);
        }

        // Pads to the next multiple of width strictly above the text length, inserting the fillers
        // after line. Example with key 24 on narrow paper: "Cash:" plus "10.00" is 10 characters
        // and is padded with 20 spaces to 30. A 30-character text is padded to 60.
        int blockCount = builder.length() / width + 1;
        int blockSize = width * blockCount;
        int padCount = (blockSize - builder.length()) / pad.length();
        for (int i = 0; i < padCount; i++) {
            builder.insert(line.length(), pad);
        }

        // A multi-character pad closes a leftover gap shorter than itself with its first
        // characters.
        int rest = blockSize - builder.length();
        if (rest > 0 && rest < pad.length()) {
            builder.insert(line.length() + padCount * pad.length(), pad.substring(0, rest));
        }
        return builder.toString();
    }

// ReceiptPrinter's singleton fields and its nested CommandBuilder, which assembles ESC/POS
// byte sequences and pads text to the printer width.
// Members used here and declared elsewhere in the class:
//   public byte[] append2(byte[] bytes)
//   public byte[] newLine()
//   public byte[] encodeText(String text) throws UnsupportedEncodingException
//   public static int getPrinterWidth()
//   public static int getModelCutResource(Printer printer)
//   public static int getModelBeepResource(Printer printer)
//   public static int getModelDotsResource(Printer printer)

    public static class CommandBuilder {
        /**
         * The whole command stream so far. append2 replaces it with a longer copy on every call,
         * so an array returned earlier by getBuffer or by any command method never changes
         * afterwards.
         */
        private byte[] buffer;
        /**
         * Null for the scanner's builder. In that case every command uses the generic bytes, and
         * no charset or code table is looked up.
         */
        private Printer printerInfo;
        /**
         * Code table from getTableResource, set by the constructor; -1 makes selectCodePage write
         * nothing.
         */
        private int codePage;
        /**
         * Charset name from getCharsetName, used by encodeText. A name the runtime does not
         * support makes every encodeText call throw UnsupportedEncodingException.
         */
        private String charset;

        /**
         * Builder without a printer, used by ScanTask to send the reset and the info queries. It
         * has no charset, so it serves for raw bytes only.
         */
        CommandBuilder() {
            this(null);
        }

        /**
         * Copies the old buffer and the new bytes into a fresh array, stores it and returns it.
         * Each command therefore copies all earlier bytes of the job once.
         */
        public byte[] append2(byte[] array) {
            byte[] dest = new byte[buffer.length + array.length];
            System.arraycopy(buffer, 0, dest, 0, buffer.length);

            System.arraycopy(array, 0, dest, buffer.length, array.length);
            return (buffer = dest);
        }

        /**
         * Appends 0x1B 0x61 and the alignment; callers pass 0 for left, 1 for center and 2 for
         * right. The manufacturer and model branches all append these same three bytes.
         */
        public byte[] setAlignment(int alignment) {
            if (printerInfo == null) {
                return append2(new byte[]{0x1B, 0x61, (byte) alignment});
            }
            String m = printerInfo.getManufacturer();
            String n = printerInfo.getName();
            if (TextUtils.isEmpty(m) || TextUtils.isEmpty(n)) {
                return append2(new byte[]{0x1B, 0x61, (byte) alignment});
            }

            m = m.toUpperCase(Locale.ENGLISH).trim();
            n = n.toUpperCase(Locale.ENGLISH).trim();

            switch (m) {
                case "RONGTA":
                    switch (n) {
                        case "RP80":
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                        default:
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                    }
                case "BEMATECH":
                    switch (n) {
                        case "LR2000":
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                        default:
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                    }
                case "EPSON":
                    switch (n) {
                        case "TM-T88III":
                        case "LKTSERIES":
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                        default:
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                    }
                case "MPRINT":
                    switch (n) {
                        case "G80":
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                        default:
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                    }
                case "POSIFLEX":
                    switch (n) {
                        case "PP-6900":
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                        default:
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                    }
                case "CITIZEN":
                    switch (n) {
                        case "CT-S4000":
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                        default:
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                    }
                case "HPRT":
                    switch (n) {
                        case "TP805":
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                        default:
                            return append2(new byte[]{0x1B, 0x61, (byte) alignment});
                    }
                default:
                    return append2(new byte[]{0x1B, 0x61, (byte) alignment});
            }

        }

        /**
         * Converts the bitmap to a 1-bit raster and appends an 8-byte header (0x1D 0x76 0x30,
         * mode, width low and high, height low and high) followed by the rows. Each row takes
         * ceil(width / 8) bytes, with the most significant bit as the leftmost dot. Example: 500 ×
         * 300 gives 63 bytes per row (62.5 rounded up) and header values 63, 0 and 44, 1 (300 =
         * 256 + 44).
         */
        public byte[] printRasterBitmap(int mode, Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // When the width is not a multiple of 8, the spare bits go at the start of each row.
            // For width 500, lfRemainder is 4, so the first byte holds dots 0 to 3 in its low 4
            // bits and the image is shifted right by 4 dots.
            int lfRemainder = width % 8;
            int lf = width / 8;
            if (lfRemainder != 0) lf = lf + 1;
            int drawHighByte = lf / 256;
            int drawLowByte = lf - (drawHighByte * 256);
            int heightHighByte = height / 256;
            int heightLowByte = height - (heightHighByte * 256);
            byte[] imageBytes = new byte[lf * height];
            int k;
            byte b;
            int start, point, x, y;
            for (y = 0; y < height; y++) {
                k = 0;
                for (x = 0; x < width; ) {
                    b = 0;
                    if (x == 0) {
                        // the first byte of a row is right-aligned when the width is not a multiple of 8
                        start = 0;
                        if (lfRemainder > 0) {
                            start = 8 - lfRemainder;
                        }
                        for (point = start; point < 8 && x < width; point++, x++) {
                            int cPixel = bitmap.getPixel(x, y);
                            int A = (cPixel >>> 24);
                            int R = (cPixel >> 16) & 0xff;
                            int G = (cPixel >> 8) & 0xff;
                            int B = cPixel & 255;
                            // Luminance uses weights 0.299, 0.587 and 0.114. A pixel prints black
                            // only if its alpha exceeds 128 and its luminance is below 160.
                            // Example: pure red gives about 76 and prints, yellow gives about 226
                            // and stays blank, and a fully transparent pixel stays blank.
                            double grey = R * 0.299 + G * 0.587 + B * 0.114;
                            if (A > 128 && grey < 160) {
                                b = (byte) (b | (1 << 7 - (point)));
                            } else {
                                b = (byte) (b & ~(1 << 7 - point));
                            }
                        }
                    } else {
                        for (point = 0; point < 8 && x < width; x++, point++) {
                            int cPixel = bitmap.getPixel(x, y);
                            int A = (cPixel >>> 24);
                            int R = (cPixel >> 16) & 0xff;
                            int G = (cPixel >> 8) & 0xff;
                            int B = cPixel & 255;
                            double grey = R * 0.299 + G * 0.587 + B * 0.114;
                            if (A > 128 && grey < 160) {
                                b = (byte) (b | (1 << 7 - (point)));
                            } else {
                                b = (byte) (b & ~(1 << 7 - (point)));
                            }

                        }
                    }
                    // k counts bytes within the row, so each row starts at y × lf; x advances
                    // inside the inner loops, not in the outer loop header.
                    imageBytes[(y * lf) + k] = b;
                    k++;
                }
            }

            // Header, then pixel bytes; every branch below appends exactly these two arrays.
            if (printerInfo == null) {
                append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                return append2(imageBytes);
            }
            String m = printerInfo.getManufacturer();
            String n = printerInfo.getName();
            if (TextUtils.isEmpty(m) || TextUtils.isEmpty(n)) {
                append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                return append2(imageBytes);
            }
            m = m.toUpperCase(Locale.ENGLISH).trim();
            n = n.toUpperCase(Locale.ENGLISH).trim();

            switch (m) {
                case "RONGTA":
                    switch (n) {
                        case "RP80":
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                        default:
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                    }
                case "BEMATECH":
                    switch (n) {
                        case "LR2000":
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                        default:
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                    }
                case "EPSON":
                    switch (n) {
                        case "TM-T88III":
                        case "LKTSERIES":
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                        default:
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                    }
                case "MPRINT":
                    switch (n) {
                        case "G80":
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                        default:
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                    }
                case "POSIFLEX":
                    switch (n) {
                        case "PP-6900":
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                        default:
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                    }
                case "CITIZEN":
                    switch (n) {
                        case "CT-S4000":
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                        default:
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                    }
                case "HPRT":
                    switch (n) {
                        case "TP805":
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                        default:
                            append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                            return append2(imageBytes);
                    }
                default:
                    append2(new byte[]{0x1d, 0x76, 0x30, (byte) mode, (byte) drawLowByte, (byte) drawHighByte, (byte) heightLowByte, (byte) heightHighByte});
                    return append2(imageBytes);
            }

        }

        /**
         * Raster mode 0.
         */
        public byte[] printBitmap(Bitmap bitmap) {
            return printRasterBitmap(0, bitmap);
        }

        /**
         * Appends 0x1D, 'V', mode and feed, and every branch gives these same bytes; callers here
         * pass 0, 0.
         */
        public byte[] cutPaper(int mode, int feed) {
            if (printerInfo == null) {
                return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
            }
            String m = printerInfo.getManufacturer();
            String n = printerInfo.getName();
            if (TextUtils.isEmpty(m) || TextUtils.isEmpty(n)) {
                return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
            }
            m = m.toUpperCase(Locale.ENGLISH).trim();
            n = n.toUpperCase(Locale.ENGLISH).trim();

            switch (m) {
                case "RONGTA":
                    switch (n) {
                        case "RP80":
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                        default:
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                    }
                case "BEMATECH":
                    switch (n) {
                        case "LR2000":
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                        default:
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                    }
                case "EPSON":
                    switch (n) {
                        case "TM-T88III":
                        case "LKTSERIES":
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                        default:
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                    }
                case "MPRINT":
                    switch (n) {
                        case "G80":
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                        default:
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                    }
                case "POSIFLEX":
                    switch (n) {
                        case "PP-6900":
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                        default:
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                    }
                case "CITIZEN":
                    switch (n) {
                        case "CT-S4000":
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                        default:
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                    }
                case "HPRT":
                    switch (n) {
                        case "TP805":
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                        default:
                            return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
                    }
                default:
                    return append2(new byte[]{0x1D, 'V', (byte) mode, (byte) feed});
            }
        }

        /**
         * ESC p m t1 t2
         */
        public byte[] openCashDrawer(int m, int t1, int t2) {
            // Callers here pass 0, 30 and 255; every branch appends the same five bytes.
            if (printerInfo == null) {
                return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
            }
            String manufacturer = printerInfo.getManufacturer();
            String name = printerInfo.getName();
            if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(name)) {
                return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
            }
            manufacturer = manufacturer.toUpperCase(Locale.ENGLISH).trim();
            name = name.toUpperCase(Locale.ENGLISH).trim();


            switch (manufacturer) {
                case "RONGTA":
                    switch (name) {
                        case "RP80":
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                        default:
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                    }
                case "BEMATECH":
                    switch (name) {
                        case "LR2000":
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                        default:
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                    }
                case "EPSON":
                    switch (name) {
                        case "TM-T88III":
                        case "LKTSERIES":
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                        default:
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                    }
                case "MPRINT":
                    switch (name) {
                        case "G80":
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                        default:
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                    }
                case "POSIFLEX":
                    switch (name) {
                        case "PP-6900":
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                        default:
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                    }
                case "CITIZEN":
                    switch (name) {
                        case "CT-S4000":
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                        default:
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                    }
                case "HPRT":
                    switch (name) {
                        case "TP805":
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                        default:
                            return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
                    }
                default:
                    return append2(new byte[]{0x1b, 0x70, (byte) m, (byte) t1, (byte) t2});
            }
        }

        /**
         * ESC J n
         */
        public byte[] feedPaper(int dots) {
            // The count is cast to a byte, so values above 255 wrap: 256 becomes 0 and 300 becomes
            // 44. Callers here use 2 and 255.
            if (printerInfo == null) {
                return append2(new byte[]{0x1b, 0x4a, (byte) dots});
            }
            String manufacturer = printerInfo.getManufacturer();
            String name = printerInfo.getName();

            if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(name)) {
                return append2(new byte[]{0x1b, 0x4a, (byte) dots});
            }
            manufacturer = manufacturer.toUpperCase(Locale.ENGLISH).trim();
            name = name.toUpperCase(Locale.ENGLISH).trim();

            switch (manufacturer) {
                case "RONGTA":
                    switch (name) {
                        case "RP80":
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                        default:
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                    }
                case "BEMATECH":
                    switch (name) {
                        case "LR2000":
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                        default:
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                    }
                case "EPSON":
                    switch (name) {
                        case "TM-T88III":
                        case "LKTSERIES":
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                        default:
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                    }
                case "MPRINT":
                    switch (name) {
                        case "G80":
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                        default:
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                    }
                case "POSIFLEX":
                    switch (name) {
                        case "PP-6900":
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                        default:
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                    }
                case "CITIZEN":
                    switch (name) {
                        case "CT-S4000":
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                        default:
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                    }
                case "HPRT":
                    switch (name) {
                        case "TP805":
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                        default:
                            return append2(new byte[]{0x1b, 0x4a, (byte) dots});
                    }
                default:
                    return append2(new byte[]{0x1b, 0x4a, (byte) dots});
            }
        }


        /**
         * Pads leftText and rightText with fillerChar up to a whole number of lines. mWidth picks
         * the column count: 0 for normal, 1 for small (font 1) and 17 for large. Any other value
         * leaves 0, and the division below throws ArithmeticException. On 58-wide paper the count
         * is multiplied by 0.725 and truncated.
         */
        public byte[] printFilledLine(byte mWidth, String fillerChar, String leftText, String rightText) throws UnsupportedEncodingException {
            StringBuilder finalString = new StringBuilder(leftText + rightText);
            int cutResource = 0;
            switch (mWidth) {
                case 0:
                    cutResource = getModelCutResource(printerInfo);
                    break;
                case 1:
                    cutResource = getModelBeepResource(printerInfo);
                    break;
                case 17:
                    cutResource = getModelDotsResource(printerInfo);
                    break;
            }


            // 58 mm paper: scale the line width down
            if (getPrinterWidth() == 58) {
                // Example: a resource value of 48 becomes 34.
                cutResource = (int) (cutResource * 0.725);
            }

            int mod = finalString.length();


            // Rounds up to the next multiple strictly above the length. With 34 columns, "Total:"
            // plus "12.00" (11 characters) gets 23 fillers; exactly 34 characters gets 34 more,
            // filling a second line.
            mod = cutResource * (mod / cutResource + 1);
            int fillerLength = (mod - finalString.length()) / fillerChar.length();

            for (int i = 0; i < fillerLength; ++i) {
                // Each filler is inserted right after leftText, so all fillers form one run before
                // rightText.
                finalString.insert(leftText.length(), fillerChar);
            }

            int remainingCharCount = mod - finalString.length();
            // A multi-character filler that does not divide the gap evenly contributes its first
            // characters to close it.
            if (0 < remainingCharCount && remainingCharCount < fillerChar.length()) {
                int insertPoint = leftText.length() + (fillerLength * fillerChar.length());
                finalString.insert(insertPoint, fillerChar.substring(0, remainingCharCount));
            }


            // The padded line is encoded and appended without a trailing line feed.
            return encodeText(finalString.toString());
        }

        /**
         * Prepends (columns − length) / 2 spaces, using the same column lookup and 58-wide scaling
         * as printFilledLine. Example: 34 columns and a 10-character title give 12 spaces. A title
         * longer than the line gets no padding.
         */
        public byte[] printCenteredLine(byte mWidth, String message) throws UnsupportedEncodingException {
            StringBuilder finalString = new StringBuilder(message);
            int cutResource = 0;
            switch (mWidth) {
                case 0:
                    cutResource = getModelCutResource(printerInfo);
                    break;
                case 1:
                    cutResource = getModelBeepResource(printerInfo);
                    break;
                case 17:
                    cutResource = getModelDotsResource(printerInfo);
                    break;
            }
            if (getPrinterWidth() == 58) {
                cutResource = (int) (cutResource * 0.725);
            }
            int padding = (cutResource - finalString.length()) / 2;
            for (int i = 0; i < padding; i++) {
                finalString.insert(0, " ");
            }

            return encodeText(finalString.toString());
        }

        /**
         * Puts leftText at the left and rightText at the right edge of one line when their
         * combined length is strictly below the column count. Otherwise leftText goes on its own
         * line and rightText is right-aligned on the next. Example with 24 columns: "To pay:" (7)
         * and "1234.00 UAH" (11) get 6 spaces between them.
         */
        public byte[] printJustifiedLine(byte mWidth, String leftText, String rightText, CommandBuilder builder) throws UnsupportedEncodingException {
            int cutResource = 0;
            switch (mWidth) {
                case 0:
                    cutResource = getModelCutResource(printerInfo);
                    break;
                case 1:
                    cutResource = getModelBeepResource(printerInfo);
                    break;
                case 17:
                    cutResource = getModelDotsResource(printerInfo);
                    break;
            }
            // 58 mm paper: scale the line width down
            if (getPrinterWidth() == 58) {
                cutResource = (int) (cutResource * 0.725);
            }
            if (leftText.length() + rightText.length() < cutResource) {
                StringBuilder finalString = new StringBuilder(leftText);
                int padding = cutResource - (leftText.length() + rightText.length());
                for (int i = 0; i < padding; i++) {
                    finalString.insert(leftText.length(), " ");
                }
                return encodeText(finalString.append(rightText).toString());
            } else {
                // too long for one line: left text goes on its own line, right text is right-aligned below
                builder.encodeText(leftText);
                // The label and its line feed go to the builder argument, and the amount to this
                // builder. They end up in one buffer, in order, only when the caller passes this
                // builder itself, as printSaleReceipt and printFiscalReceipt do.
                builder.newLine();
                StringBuilder finalString = new StringBuilder(rightText);
                // A right text longer than the line gets no padding.
                int padding = cutResource - rightText.length();
                for (int i = 0; i < padding; i++) {
                    finalString.insert(0, " ");
                }
                return encodeText(finalString.toString());
            }
        }


       public CommandBuilder(Printer printerInfo) {
           this(printerInfo, null);
       }

       /**
        * A given initial buffer is cloned, so later changes to the caller's array do not reach
        * this builder. Charset and code table are resolved once here, from preferences and model
        * tables, and only when a printer is given.
        */
       CommandBuilder(Printer printerInfo, byte[] initialBuffer) {
           if (initialBuffer != null) {
               buffer = initialBuffer.clone();
           } else {
               buffer = new byte[]{};
           }

           this.printerInfo = printerInfo;
           if (printerInfo != null) {
               setCharset(printerInfo);
               setCodePage(printerInfo);
           }
       }

       /**
        * Appends 0x1B 0x4D and the font number; callers use 1 for the item detail lines and 0 to
        * return. Every branch gives these same bytes.
        */
       public byte[] setFont(int isFont) {
           if (null == printerInfo) {
               return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
           }

           String manufacturerName = printerInfo.getManufacturer();
           String model = printerInfo.getName();
           if (TextUtils.isEmpty(manufacturerName) || TextUtils.isEmpty(model)) {
               return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
           }

           switch (manufacturerName.toUpperCase(Locale.ENGLISH).trim()) {
               case "HPRT":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "TP805":
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                       default:
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                   }

               case "EPSON":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "TM-T88III":
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                       case "LKTSERIES":
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                       default:
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                   }

               case "MPRINT":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "G80":
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                       default:
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                   }

               case "RONGTA":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "RP80":
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                       default:
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                   }

               case "BEMATECH":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "LR2000":
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                       default:
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                   }

               case "CITIZEN":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "CT-S4000":
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                       default:
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                   }

               case "POSIFLEX":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "PP-6900":
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                       default:
                           return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
                   }

               default:
                   return append2(new byte[]{0x1B, 0x4D, (byte) isFont});
           }
       }

       /**
        * Returns the current array itself. append2 never writes into it, so the returned bytes
        * stay as they were while the builder keeps growing.
        */
       public byte[] getBuffer() {
           return buffer;
       }

       /**
        * The reset command, 0x1B 0x40; every ESC/POS job in this class starts with it.
        */
       public byte[] initialize() {
           return append2(new byte[]{0x1B, 0x40});
       }

       public byte[] newLine() {
           return feedLines(1);
       }

       /**
        * Appends count line feeds (0x0A); a count below 1 throws IllegalArgumentException.
        */
       public byte[] feedLines(int count) {
           if (count < 1) {
               throw new IllegalArgumentException("Параметр count должен быть >= 1.");
           }
           byte[] c = new byte[count];
           Arrays.fill(c, (byte) 0x0A);
           return append2(c);
       }

       /**
        * Called by the constructor; calling it again re-resolves the charset after the preference
        * changes.
        */
       public void setCharset(Printer p) {
           this.charset = ReceiptPrinter.getCharsetName(p);
       }

       public void setCodePage(Printer p) {
           this.codePage = ReceiptPrinter.getTableResource(p);
       }

       /**
        * Appends 0x1D 0x21 and the size byte; callers use 0 for normal and 17 for large. Every
        * branch gives these same bytes.
        */
       public byte[] setTextSize(int realSize) {
           if (null == printerInfo) {
               return append2(new byte[]{0x1D, 0x21, (byte) realSize});
           }

           String manufacturerName = printerInfo.getManufacturer();
           String model = printerInfo.getName();
           if (TextUtils.isEmpty(manufacturerName) || TextUtils.isEmpty(model)) {
               return append2(new byte[]{0x1D, 0x21, (byte) realSize});
           }

           switch (manufacturerName.toUpperCase(Locale.ENGLISH).trim()) {
               case "HPRT":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "TP805":
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                       default:
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                   }

               case "EPSON":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "TM-T88III":
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                       case "LKTSERIES":
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                       default:
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                   }

               case "MPRINT":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "G80":
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                       default:
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                   }

               case "RONGTA":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "RP80":
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                       default:
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                   }

               case "BEMATECH":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "LR2000":
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                       default:
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                   }

               case "CITIZEN":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "CT-S4000":
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                       default:
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                   }

               case "POSIFLEX":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "PP-6900":
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                       default:
                           return append2(new byte[]{0x1D, 0x21, (byte) realSize});
                   }

               default:
                   return append2(new byte[]{0x1D, 0x21, (byte) realSize});
           }
       }

       // Установить стандартную кодовую страницу.
       public byte[] useDefaultCodePage() {
           // Selects the table resolved at construction; writes nothing for -1.
           return selectCodePage(codePage);
       }

       /**
        * -1 returns the buffer unchanged. Otherwise appends 0x1B 0x74 and the table number, the
        * same bytes in every branch.
        */
       public byte[] selectCodePage(int tableResource) {
           if (tableResource == -1) {
               return buffer;
           }
           if (null == printerInfo) {
               return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
           }

           String manufacturerName = printerInfo.getManufacturer();
           String model = printerInfo.getName();
           if (TextUtils.isEmpty(manufacturerName) || TextUtils.isEmpty(model)) {
               return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
           }

           switch (manufacturerName.toUpperCase(Locale.ENGLISH).trim()) {
               case "HPRT":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "TP805":
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                       default:
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                   }

               case "EPSON":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "TM-T88III":
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                       case "LKTSERIES":
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                       default:
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                   }

               case "MPRINT":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "G80":
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                       default:
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                   }

               case "RONGTA":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "RP80":
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                       default:
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                   }

               case "BEMATECH":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "LR2000":
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                       default:
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                   }

               case "CITIZEN":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "CT-S4000":
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                       default:
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                   }

               case "POSIFLEX":
                   switch (model.toUpperCase(Locale.ENGLISH).trim()) {
                       case "PP-6900":
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                       default:
                           return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
                   }

               default:
                   return append2(new byte[]{0x1B, 0x74, (byte) tableResource});
           }
       }

       // Закодировать текст в бинарный вид в кодировке, заданной для принтера.
       public byte[] encodeText(String plainText) throws UnsupportedEncodingException {
           return encodeTextWithCharset(plainText, this.charset);
       }

       // Позволяет напечатать текст с использованием любой кодировки.
       public byte[] encodeTextWithCharset(String plainText, String customCharset) throws UnsupportedEncodingException {
           // getBytes with a charset name throws UnsupportedEncodingException for names the
           // runtime does not know. The encoded bytes are appended with no line feed.
           return append2(plainText.getBytes(customCharset));
       }
   }

   /**
    * Scans every address that shares the local IPv4 address up to its last dot, on port 9100, in
    * the background. It queries each responder for its details and reports the printers found
    * through PrinterLoadListener.
    */
   private static class ScanTask extends AsyncTask {
       /**
        * Cleared after onLoaded, so the listener hears the final result only once.
        */
       private PrinterLoadListener listener;

       ScanTask(PrinterLoadListener listener) {
           this.listener = listener;
       }

       /**
        * Probes one address. It connects to port 9100 within 5 seconds, sends a reset and the
        * information queries, reads three single bytes and then four text fields, builds a LAN
        * Printer and adds it to the shared list. Any failure before the Printer is created,
        * including a refused or timed-out connection, is logged and the host is skipped.
        */
       private void scanHost(String IP, List printers) {
           Socket socket = null;

           try {
               InetSocketAddress inetSocketAddress = new InetSocketAddress(IP, 9100);
               socket = new Socket();
               // Each read waits at most 20 seconds. A timeout lands in the inner catch, which
               // keeps whatever fields were already read.
               socket.setSoTimeout(20000);
               socket.connect(inetSocketAddress, 5 * 1000);

               OutputStream outputStream = socket.getOutputStream();
               CommandBuilder escPosBuilder = new CommandBuilder();
               escPosBuilder.initialize();
               // Запросы сведений о принтере (GS I n).
               escPosBuilder.append2(new byte[]{
                       0x1D, 0x49, 0x01,
                       0x1D, 0x49, 0x02,
                       0x1D, 0x49, 0x03,
                       0x1D, 0x49, 0x41,
                       0x1D, 0x49, 0x42,
                       0x1D, 0x49, 0x43,
                       0x1D, 0x49, 0x44
               });

               outputStream.write(escPosBuilder.getBuffer());

               // Fields start as the text null. A field that was never read, or was read empty,
               // also ends up as null after the loop below.
               String[] info = {"null", "null", "null", "null"};

               int baseEndpointNumber = 0;
               int executorEndpointNumber = 0;
               int paymentEndpointNumber = 0;

               InputStream inputStream = null;
               try {
                   inputStream = socket.getInputStream();
                   baseEndpointNumber = inputStream.read();
                   executorEndpointNumber = inputStream.read();
                   paymentEndpointNumber = inputStream.read();

                   // Each field is read up to a zero byte or the end of stream; a leading 0x5F
                   // byte is dropped rather than kept in the field.
                   for (int i = 0; i < 4; i++) {
                       StringBuilder stringBuilder = new StringBuilder();
                       int readByte = inputStream.read();
                       if (readByte != 0x5F) {
                           stringBuilder.append((char) readByte);
                       }
                       while (true) {
                           readByte = inputStream.read();
                           // readByte <= 0 stops both on the 0 terminator and on -1 at the end of
                           // the stream.
                           if (readByte <= 0) break;
                           stringBuilder.append((char) readByte);
                       }
                       info[i] = stringBuilder.toString();
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }

               for (int i = 0; i < 4; i++) {
                   if (TextUtils.isEmpty(info[i])) {
                       info[i] = "null";
                   } else {
                       info[i] = info[i].trim();
                   }
               }

               // The first three bytes read become the endpoint numbers, and the four fields are
               // passed in reading order. The printer is created as LAN, with policy ALWAYS and
               // width 80.
               Printer printer = new Printer(
                       new PrinterType(ConnectionType.LAN),
                       inetSocketAddress,
                       info[0],
                       info[1],
                       info[2],
                       info[3],
                       baseEndpointNumber,
                       executorEndpointNumber,
                       paymentEndpointNumber,
                       true,
                       new ReceiptMode(RequestPolicy.ALWAYS),
                       false,
                       80,
                       "",
                       false);
               printers.add(printer);
               // publishProgress runs on the pool thread and hands the printer to onProgressUpdate
               // on the main thread.
               publishProgress(new Printer[]{printer});

               outputStream.close();
               if (inputStream != null) {
                   inputStream.close();
               }
           } catch (Exception e) {
               AppLogger.logError(e.getMessage());
           } finally {
               if (socket != null) {
                   try {
                       socket.close();
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           }
       }

       /**
        * Works out the address prefix, then submits one probe per last octet from 0 to 255, except
        * the device's own address, 20 ms apart, and waits for every probe. The result is a copy of
        * the synchronized list, which several pool threads add to at once.
        */
       protected ArrayList scanSubnet(Void... ignoreParams) {
           ReceiptPrinter deviceFinder = ReceiptPrinter.getInstance();

           List printers = Collections.synchronizedList(new ArrayList<Printer>());

           // The network searched is this device's, or that of the address the
           // "pref_printer_search_ip" setting names.
           String ip = LibUtils.getLocalIpAddress();
           // A saved pref_printer_search_ip replaces the device's own address, so another subnet
           // can be scanned. With neither address, nothing is scanned and the list is empty.
           SharedPreferences preferences = LibApp.getPreferences();
           if (preferences != null) {
               ip = preferences.getString("pref_printer_search_ip", ip);
           }
           if (ip != null) {
               // The prefix is everything up to and including the last dot; the loop appends 0 to
               // 255 to it.
               String prefix = ip.substring(0, ip.lastIndexOf('.') + 1);

               Future[] futures = new Future[256];
               for (int i = 0; i < 256; i++) {
                   final String test = prefix + i;
                   if (!test.equals(ip)) {
                       // Submitting 255 probes with a 20 ms pause after each takes about 5 seconds
                       // before the waiting starts; probes already run in the meantime.
                       futures[i] = deviceFinder.executor.submit(() -> scanHost(test, printers));
                       try {
                           TimeUnit.MILLISECONDS.sleep(20);
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                   }
               }
               for (int i = 0; i < 256; i++) {
                   Future response = futures[i];
                   if (response != null) {
                       try {
                           // get waits for the probe and its exceptions are logged; the skipped
                           // own address leaves a null slot.
                           response.get();
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               }
           }

           return new ArrayList<Printer>(printers);
       }

       @Override
       protected Object doInBackground(Object[] params) {
           return scanSubnet();
       }

       /**
        * Only the first printer of each progress call is reported to onConfigured.
        */
       protected void publishFound(Printer... printer) {
           super.onProgressUpdate(printer);

           if (listener != null) {
               if (printer != null && printer.length > 0) {
                   listener.onConfigured(printer[0]);
               }
           }
       }

       @Override
       protected void onProgressUpdate(Object[] values) {
           publishFound((Printer[]) values);
       }

       /**
        * The listener is dropped after onLoaded, so it is called at most once per task.
        */
       protected void notifyScanDone(ArrayList result) {
           super.onPostExecute(result);

           if (listener != null) {
               listener.onLoaded(result);
               listener = null;
           }
       }

       @Override
       protected void onPostExecute(Object result) {
           notifyScanDone((ArrayList) result);
       }
   }

   /**
    * Tries one TCP connection to a printer address in the background and reports the outcome to a
    * Callback on the main thread.
    */
   private static class ConnectTask extends AsyncTask {
       private Callback callback;

       ConnectTask(Callback callback) {
           this.callback = callback;
       }

       /**
        * Returns true when a connection opens within 5 seconds and false on any exception; the
        * socket is closed either way.
        */
       protected Boolean connect(SocketAddress... params) {
           Socket s = null;

           try {
               SocketAddress socketAddress = params[0];
               s = new Socket();
               s.connect(socketAddress, 5 * 1000);
               s.close();
               return true;
           } catch (Exception e) {
               e.printStackTrace();
           } finally {
               if (s != null) {
                   if (!s.isClosed()) {
                       try {
                           s.close();
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               }
           }
           return false;
       }

       @Override
       protected Object doInBackground(Object[] params) {
           // The Object[] from execute is copied into a SocketAddress[]; an argument that is not a
           // SocketAddress throws ArrayStoreException.
           return connect(Arrays.copyOf(params, params.length, SocketAddress[].class));
       }

       /**
        * Reports once, then drops the callback.
        */
       protected void notifyResult(Boolean result) {
           super.onPostExecute(result);

           if (callback != null) {
               callback.onResult(result);
               callback = null;
           }
       }

       @Override
       protected void onPostExecute(Object result) {
           notifyResult((Boolean) result);
       }
   }


}
