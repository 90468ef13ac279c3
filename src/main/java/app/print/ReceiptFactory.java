/*
 * Finds a printer among those listed by o2.c_2 whose address matches either the cached printer
 * address (shared instance from getInstance) or a given address (forAddress), then builds receipt
 * builders for it. createReceipt lays out a page with a logo, a title, body text and spacers. It
 * renders that page to a bitmap sized to the configured paper width and hands the bitmap to
 * createImageLine, which wraps it as an image line in a ReceiptBuilder.
 */
package app.print;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;

import java.io.File;
import java.io.IOException;

import q2.e_2;

import app.page.Page;
import app.page.PageRenderer;

import printer2.Defaults;
import printer2.LibCache;
import printer2.ReceiptPrinter;

public class ReceiptFactory {

    private static ReceiptFactory instance;

    /**
     * Stays null when no listed printer matches; PrintTask.doPrint then rebuilds the builder on
     * the connection from o2.c_2.
     */
    private o2.a_2 printer;

    private ReceiptFactory() {
        o2.c_2 provider = new o2.c_2();
        o2.a_2[] printers = provider.a();
        String cachedAddr = LibCache.getPrinter().getMacAddress();
        if (printers != null) {
            // The loop does not stop at a match, so the last printer with the address wins.
            for(o2.a_2 p : printers) {
                if (p.h().getAddress().equals(cachedAddr)) {
                    printer = p;
                }
            }
        }
    }

    public static ReceiptFactory getInstance() {
        if (instance == null) {
            instance = new ReceiptFactory();
        }
        return instance;
    }

    public static ReceiptFactory forAddress(String address) {
        return new ReceiptFactory(address);
    }

    private ReceiptFactory(String address) {
        o2.c_2 provider = new o2.c_2();
        o2.a_2[] printers = provider.a();
        if (printers != null) {
            for(o2.a_2 p : printers) {
                if (p.h().getAddress().equals(address)) {
                    printer = p;
                }
            }
        }
    }

    public ReceiptBuilder createImageLine(Bitmap bitmap) {
        // Any width other than 80 is treated as 58; the 552 and 400 pixel render widths in
        // createReceipt follow the same split.
        int sizeMm = ReceiptPrinter.getPrinterWidth() == 80 ? 80 : 58;
        ReceiptBuilder builder =
                new ReceiptBuilder(printer, 174, sizeMm, 32);
        return builder.appendLine("[C]<img>" + e_2.b(builder, bitmap) + "</img>\n");
    }

    public ReceiptBuilder createReceipt() {
        Resources r = LibApp.getResourcesFromApp();

        Page.Align alignment = Page.Align.LEFT;

        PageRenderer nativeFormatter = PageRenderer.getInstance(LibApp.getAppContext());
        Page b = nativeFormatter.createPage();
        b.adjustLineSpace(-9);
        String userFont = Defaults.DEFAULT_FONT;
        try {
            // If copying the font asset fails, the page keeps Defaults.DEFAULT_FONT.
            File fontFile = ReceiptPrinter.copyAssetToCache(LibApp.getAppContext(), "FiraMono.otf");
            userFont = fontFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        b.setTypeface(userFont);
        Bitmap logo = BitmapFactory.decodeResource(r, R.drawable.logo_display);
        b.addLine().addImage(logo, Page.Align.CENTER);

        b.addLine().addSpacer("\n", 10);
        b.addLine().addText(r.getString(R.string.printer_test_title), 28, Page.Align.CENTER, 0);

        b.addLine().addSpacer("\n", 10);

        b.addLine().addText(r.getString(R.string.printer_test_text), 20, Page.Align.LEFT, 0);
        b.addLine().addSpacer("\n", 21);
        return createImageLine(nativeFormatter.renderBitmap(b,
                ReceiptPrinter.getPrinterWidth() == 80 ? 552 : 400));
    }
}
