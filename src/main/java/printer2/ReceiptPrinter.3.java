package printer2;

import app.driver.PrinterDriver;

import app.model.ContentBlock;
import app.model.ImageBlock;
import app.model.Payment;
import app.model.Printer;
import app.model.Receipt;
import app.model.Receipt2;
import app.model.SaleItem;
import app.model.TextBlock;

import app.page.Page;
import app.page.Page.Align;
import app.page.PageRenderer;

import app.print.PrintEvents;
import app.print.PrintTask;
import app.print.ReceiptBuilder;
import app.print.ReceiptFactory;

import app.printer.SunmiDisplay;

import app.qr.QrEncodeException;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.R;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReceiptPrinter {

    private static volatile ReceiptPrinter instance;
    private static final Object lock = new Object();

    public interface Callback {
        void onResult(boolean success);
    }

    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Prints the two drawable logos on the configured printer, and does nothing when the printer
     * is disabled.
     */
    public static void printLogo(Context context) {
        Printer p = LibCache.getPrinter();
        if (!p.getEnablePrinter()) return;
        // получаем размеры изображения
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
        // returns no bitmap. The size is read without decoding the full image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_receipt1, options);
        int imgWidth = options.outWidth;  // Ширина изображения в пикселях
        int imgHeight = options.outHeight;  // Высота изображения в пикселях

        // Ширина печати: ширина принтера, умноженная на 6
        int printWidthTmp = p.getWidth() * 6;
        // The height is scaled by the same ratio as the width, with integer division truncating. A
        // printer width of 48 gives 288 px; a 600x200 image then becomes 288x96.
        int printHeightTmp = (printWidthTmp * imgHeight) / imgWidth;

        // Масштабируем изображение
        options.inJustDecodeBounds = false;
        // Filtering is off, so scaling picks nearest pixels instead of blending them.
        Bitmap rasterLogoTop = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_receipt1, options),
                printWidthTmp,
                printHeightTmp, false);

        // The same options object is reused, so bounds-only mode must be switched back on before
        // measuring the second logo. Otherwise it would be fully decoded just to read its size.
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


        // LAN gets a command buffer and SUNMI shows the logos on its display only while bound. PAX
        // and BLUETOOTH both receive one rendered bitmap of the two logos.
        switch (p.getPrinterType().getConnection()) {
            case LAN:
                CommandBuilder commands_logo = new CommandBuilder(p);
                commands_logo.initialize();
                commands_logo.setAlignment(1);
                commands_logo.printBitmap(rasterLogoTop);
                commands_logo.newLine();
                commands_logo.printBitmap(rasterLogoBottom);
                commands_logo.newLine();
                // The feed comes before the cut; swapping them would cut before the paper
                // advances.
                commands_logo.feedPaper(255);
                commands_logo.cutPaper(0,0);
                getInstance().sendToPrinter(
                        p.getAddress(),
                        commands_logo.getBuffer());
                break;
            case SUNMI:
                // When the display is not bound, nothing is shown and nothing is reported.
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
                // Every page here uses the same -9 line spacing, so logos and receipts share one
                // layout.
                printerLogo.adjustLineSpace(-9);
                printerLogo.addLine().addImage(rasterLogoTop, Align.CENTER);
                printerLogo.addLine().addSpacer("\n", 10);
                printerLogo.addLine().addImage(rasterLogoBottom, Align.CENTER);
                printerLogo.addLine().addSpacer("\n", 10);

                // An 80 mm printer gets a 552 px wide bitmap; every other width, not only 58, gets
                // 400 px.
                Bitmap imageReceipt1 = engineLogo.renderBitmap(printerLogo, getPrinterWidth() == 80 ? 552 : 400 );

                // Printing runs on a new thread so the calling thread does not wait for the
                // printer.
                new Thread(() -> {
                    printBitmapAgain(imageReceipt1);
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

                // Both callbacks only log, so the caller never learns whether the print succeeded.
                new PrintTask(null, new PrintEvents.OnPrintFinished() {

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
     * Builds the whole order receipt as one page and sends it as a single bitmap. A null order
     * returns without printing. The order of sections is: design header blocks, title, header
     * fields, items, totals, payments, signature line, design footer blocks.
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
                // If copying the font asset fails, the error is printed and the default font is
                // used.
                String fontPath = Defaults.DEFAULT_FONT;

                        try {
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

                        // For a return, source entity and payment target are swapped compared with
                        // a sale. The "source" header line prints payTarget and the "creator" line
                        // prints sourceTarget. Any other document type leaves both as empty
                        // strings, and those header lines still print with an empty value.
                        switch (order.getDocType().getType()) {
                            case SALE: {
                                sourceTarget = order.getSourceEntity().getName();
                                payTarget = order.getPaymentTarget().getName();
                                break;
                            }
                            case RETURN_SALE: {
                                sourceTarget = order.getPaymentTarget().getName();
                                payTarget = order.getSourceEntity().getName();
                                break;
                            }
                            default:
                                break;
                        }


                        Format dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                        DateFormat.SHORT);

                        // Получаем текущий регистр
                        Receipt2 register = LibCache.getRegister(LibUtils.getRegisterId());
        Align alignTopImg = Align.LEFT;
                        // Design blocks print only when the current register exists and has design
                        // enabled. Text alignment and size are read per block in list order.
                        if (register != null && register.isDesignEnabled()) {

                            // код размера текста (1 - 2)
                            int typefaceCode = 20;
                            for (ContentBlock cb : register.getBefore()) {
                                if (cb instanceof ImageBlock) {
                                    ImageBlock imgBlock = (ImageBlock) cb;
                                    // A block whose image is not returned by the cache is skipped
                                    // with no spacer. Images are always centered, whatever the
                                    // text alignment is.
                                    Bitmap logo = ApiClient.getCachedImage(imgBlock.getUrl());
                                    if (logo != null) {
                                        printer.addLine().addImage(logo, Align.CENTER);
                                        printer.addLine().addSpacer("\n", 10);
                                    }
                                } else if (cb instanceof TextBlock) {
                                    TextBlock txtBlock = (TextBlock) cb;
                                    // An align value other than left, right or center keeps
                                    // whatever the previous text block set. Alignment therefore
                                    // carries over from block to block, starting from LEFT.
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

                                    // Size 1 maps to text size 20 and size 2 to 28. Any other size
                                    // keeps the previous block's value, which starts at 20.
                                    switch (txtBlock.getSize()) {
                                        case 1:
                                            typefaceCode = 20;
                                            break;
                                        case 2:
                                            typefaceCode = 28;
                                            break;
                                    }

                                    printer.addLine().addText(txtBlock.getText(), typefaceCode, alignTopImg, 0);
                                    printer.addLine().addSpacer("\n",10);
                                }
                            }
                            printer.addLine().addSpacer("\n",10);
                        }
        String titleText = order.getName() + " " + order.getNumber();
        printer.addLine().addText(titleText,  28, Align.CENTER, 0);
                        printer.addLine().addSpacer("\n",10);

                        // The cast comes before the multiply, so seconds are turned into
                        // milliseconds in long arithmetic. A value near 1,700,000,000 times 1000
                        // would not fit in an int.
                        String textDate = res.getString(R.string.header_date) + ": " + dateFormat.format((long) order.getDate() * 1000);
                        printer.addLine().addText(textDate, 20, alignLeft, 0);
                        printer.addLine().addSpacer("\n",6);

                        String textSource = res.getString(R.string.header_source) + ": " + payTarget;
                        printer.addLine().addText(textSource, 20, alignLeft , 0);
                        printer.addLine().addSpacer("\n",6);

                        String textChannel = res.getString(R.string.header_channel) + ": " + order.getDisplayComment();
                        printer.addLine().addText(textChannel, 20, alignLeft , 0);
                        printer.addLine().addSpacer("\n",6);

                        String textCreator = res.getString(R.string.header_creator) + ": " + sourceTarget;
                        printer.addLine().addText(textCreator, 20,  alignLeft , 0);
                        printer.addLine().addSpacer("\n",6);

                        if (!TextUtils.isEmpty(seller)) {
                            String textSeller = res.getString(R.string.header_seller) + ": " + seller;
                            printer.addLine().addText(textSeller, 20, alignLeft , 0);
                            printer.addLine().addSpacer("\n", 6);
                        }
        // Each padText call here gets the same number as the text size it is drawn with: 20 with
        // 20 and 28 with 28.
        printer.addLine().addText(padText(20, "-", "", ""), 20, alignLeft , 1);
                        printer.addLine().addSpacer("\n",6);

                        int totalLen = 20;
                        int idx = 0;
                        // maxIdx is -1 for an empty list, so no items and no separators print.
                        List<SaleItem> products = order.getProductsCopy();
                        int maxIdx = products.size() - 1;
        for (SaleItem item : products) {
            String itemLabelsLeft = Formatter.formatQuantity(item.getQuantity(), 3, null) + " * " + Formatter.formatMoney(item.getPrice(), 2, null);
            String itemLabelRight = Formatter.formatMoney(item.getPayable(), 2, null);
            // The discount label is built for every item but printed only when the item has a
            // discount.
            String itemLabelLeftDisc = res.getString(R.string.pay_discount) + ": " + Formatter.formatMoney(getPaidTotal(item), 2, null) + " (" +  Formatter.formatPercent(getPercentOfTotal(item), 0) + "%" + ")";

                                printer.addLine().addText(item.getProduct().getName(), 20, alignLeft , 0);
                                printer.addLine().addSpacer("\n",6);

                                // A discounted item takes three lines: quantity times price, the
                                // discount with its percent, and "= payable" on its own line.
                                // Without a discount, quantity, price and payable share one line.
                                if (getPaidTotal(item) > 0) {
                                    printer.addLine().addText(itemLabelsLeft, 20, alignLeft , 0);
                                    printer.addLine().addSpacer("\n",6);
                                    printer.addLine().addText(itemLabelLeftDisc, 20, alignLeft , 0);
                                    printer.addLine().addSpacer("\n",6);
                                    printer.addLine().addText(padText(totalLen, " ", "", "= " + itemLabelRight), 20, alignLeft , 0);
                                    printer.addLine().addSpacer("\n",6);
                                } else {
                                    printer.addLine().addText(padText(totalLen, " ", itemLabelsLeft, "= " + itemLabelRight), 20, alignLeft , 0);
                                    printer.addLine().addSpacer("\n",6);
                                }

                                // The star separator goes only between items; with a single item
                                // there is none.
                                if (idx < maxIdx) {
                                    printer.addLine().addText(padText(totalLen, "*", "", ""), 20, alignLeft , 0);
                                    printer.addLine().addSpacer("\n",6);
                                }
                                idx++;
                            }
        printer.addLine().addText(padText(20, "-", "", ""), 20,  alignLeft, 1);
                        printer.addLine().addSpacer("\n",6);

                        String itemSum = res.getString(R.string.pay_sum) + ":";
                        String itemSumPay = Formatter.formatMoney(order.getSubtotal(), 2, "");
                        printer.addLine().addText(padText(20, " ", itemSum, itemSumPay), 20, alignLeft, 0);
                        printer.addLine().addSpacer("\n",6);

                        String itemDiscountSum = res.getString(R.string.pay_discount)+": ";
                        String itemDiscountSumPay = Formatter.formatMoney(order.getDiscountSum(), 2, "");
                        printer.addLine().addText(padText(20, " ", itemDiscountSum, itemDiscountSumPay), 20, alignLeft, 0);
                        printer.addLine().addSpacer("\n",6);

                        // A null bonus discount counts as 0, and the bonus line prints only when
                        // it is positive.
                        double bonusSum = 0;
                        if (order.getBonusDiscount() != null) {
                            bonusSum = order.getBonusDiscount();
                        }
                        if (bonusSum > 0) {
                            String sumBonus = res.getString(R.string.pay_bonus) + ":";
                            String formatSumC = Formatter.formatMoney(bonusSum, 2, "");
                            printer.addLine().addText(padText(20, " ", sumBonus, formatSumC), 20, alignLeft, 0);
                            printer.addLine().addSpacer("\n",6);
                        }

                        String itemSumTotal = res.getString(R.string.pay_total) + ":";
                        String itemSumTotalPay = Formatter.formatMoney(order.getSum(), 2, "");
                        // The total is drawn at size 28, with the padding width raised to 28 to
                        // match.
                        printer.addLine().addText(padText(28, " ", itemSumTotal, itemSumTotalPay),28, alignLeft, 0);
                        printer.addLine().addSpacer("\n",10);

                        double cardTotal = 0;
                        double cashTotal = 0;
                        double otherTotal = 0;
        // Payment type 1 is cash and 2 is card; every other type goes to the other amount.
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
        // When no positive other payment was found, the other amount is the part of the sum not
        // covered by cash and card. For a sum of 1000 with 600 cash and 300 card it is 100. If
        // cash and card exceed the sum, the result is negative and no other line is printed.
        if (otherTotal <= 0) {
            otherTotal = order.getSum() - cashTotal - cardTotal;
        }
        // The paid cash amount replaces the summed cash only after the remainder above has been
        // worked out. Cash handed over beyond the sum, such as 1000 on a 950 sale, therefore shows
        // as cash without pushing the derived other amount negative.
        if (order.getPaidCash() > 0) {
            cashTotal = order.getPaidCash();
        }

        if (cashTotal > 0) {
            String accountCash = res.getString(R.string.pay_cash_type) + ":";
            String accountCashPay = Formatter.formatMoney(cashTotal, 2, "");
            printer.addLine().addText(padText(20, " ", accountCash, accountCashPay), 20, Align.LEFT, 0);
            printer.addLine().addSpacer("\n",6);
        }

        if (cardTotal > 0) {
            String accountCard = res.getString(R.string.pay_card_type) + ":";
            String accountCardPay = Formatter.formatMoney(cardTotal, 2, "");
            printer.addLine().addText(padText(20, " ", accountCard, accountCardPay), 20, Align.LEFT, 0);
            printer.addLine().addSpacer("\n",6);
        }

        if (otherTotal > 0) {
            String accountOther = res.getString(R.string.pay_another_type) + ":";
            String accountOtherPay = Formatter.formatMoney(Math.abs(otherTotal), 2, "");
            printer.addLine().addText(padText(20, " ", accountOther, accountOtherPay), 20, Align.LEFT, 0);
            printer.addLine().addSpacer("\n",6);
        }

        // Change prints only when it is positive.
        if (order.getChange() > 0) {
            String accountChange = res.getString(R.string.pay_changePay) + ":";
            String accountChangePay = Formatter.formatMoney(order.getChange(), 2, "");
            printer.addLine().addText(padText(20, " ", accountChange, accountChangePay), 20,  Align.LEFT, 0);
            printer.addLine().addSpacer("\n",6);
        }

        String sellerLogin = order.getRegisterAccount();
        if (!TextUtils.isEmpty(sellerLogin)) {
            String accountLogin = res.getString(R.string.header_registerAuthor)+": " + sellerLogin;
            printer.addLine().addText(accountLogin, 20, Align.LEFT, 0);
            printer.addLine().addSpacer("\n",6);
        }

        // The signature line is the composer label followed by underscore padding.
        printer.addLine().addSpacer("\n",9);
        String sign = res.getString(R.string.header_composer) + ":";
        printer.addLine().addText(padText(20, "_", sign, ""), 20,alignLeft, 0);
        printer.addLine().addSpacer("\n",10);

        // The register is looked up again for the footer blocks, which come from getAfter.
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
                        printer.addLine().addSpacer("\n",20);

                        Bitmap rasterReceiptMain = engine.renderBitmap(printer, getPrinterWidth() == 80 ? 552 : 400 );

                        // Only PAX and BLUETOOTH connections print this receipt; every other
                        // connection builds the bitmap and sends it nowhere.
                        switch (LibCache.getPrinter().getPrinterType().getConnection()) {
                            case PAX:
                                // The driver is initialised before the gray level is set, and
                                // start is called only after the bitmap is queued.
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
                                new PrintTask(null, new PrintEvents.OnPrintFinished() {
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
     * Prints the given lines as one bitmap, with the same design header and footer as order
     * receipts, and a QR code of sign between the lines and the footer.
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

        for (String stroke :  aList) {
            // A null or empty line prints as a single space, so it still takes up a line.
            printer.addLine().addText(!TextUtils.isEmpty(stroke) ? stroke : " ",  20, Align.LEFT , 0);
            printer.addLine().addSpacer("\n",8);
        }

        try {
            // This spacer is added before encoding, so it stays even when the QR code fails. An
            // encoding failure only drops the QR image; the rest of the receipt still prints.
            printer.addLine().addSpacer("\n", 5);
            Bitmap imgQRCode = Formatter.encodeQr(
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

        // This uses the same 552 or 400 px width rule as the other pages, so all output shares one
        // layout.
        Bitmap rasterReceiptMain = engine.renderBitmap(printer, getPrinterWidth() == 80 ? 552 : 400);

        switch (LibCache.getPrinter().getPrinterType().getConnection()) {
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
                new PrintTask(null, new PrintEvents.OnPrintFinished() {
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

}
