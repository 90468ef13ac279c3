package printer2;

import app.model.Payment;
import app.model.Printer;
import app.model.Receipt;
import app.model.Receipt2;
import app.model.ContentBlock;
import app.model.ImageBlock;
import app.model.TextBlock;
import app.model.SaleItem;
import app.model.Tax2;
import app.model.CashShift;
import app.pax.PrinterDriver;
import app.print.PrintCallbacks;
import app.print.PrintTask;
import app.print.ReceiptBuilder;
import app.print.ReceiptFactory;
import app.printer.SunmiDisplay;
import app.render.ImageRenderer;
import app.render.TextDocument;
import app.render.TextDocument.Alignment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.R;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ReceiptPrinter {

	// Shared instance and the lock guarding its creation
	private static volatile ReceiptPrinter instance;
	private static final Object LOCK = new Object();

	public interface Callback {
		public void onResult(boolean success);
	}

	/**
	 * Renders the cash shift report to a bitmap and sends it to the PAX or Bluetooth printer.
	 * money_end is used only while the shift has no close time.
	 */
	public static void printReport(final CashShift cash, double money_end) {

		Resources res = LibApp.getResourcesFromApp();
		Alignment text_align = Alignment.LEFT;

		ImageRenderer renderer = ImageRenderer.forContext(LibApp.getAppContext());
		TextDocument doc = renderer.createDocument();
		doc.setFontSize(-9);

		// When the font cannot be copied from assets, rendering continues with the fallback font.
		String font_path = Defaults.fallbackFont;
		try {
			File ff_temp = copyAssetToCache(LibApp.getAppContext(), "FiraMono.otf");
			font_path = ff_temp.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		doc.setFontPath(font_path);

		final DateFormat date_format = DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT);

		String text = "";

		doc.newBlock().addText(res.getString(R.string.app_print_title_cash_shift, cash.getNumber()), 28, Alignment.CENTER, 0);
		doc.newBlock().addBreak("\n", 5);

		// The report date is the moment of printing, not a time stored on the shift.
		text += res.getString(R.string.app_print_docs_report_date) + ": \n" + date_format.format(DateUtils.getNowMillis()) + "\n";
		text += res.getString(R.string.app_print_docs_report_seller) + ": " + LibCache.getStaffName(cash.getUser()) + "\n";
		text += res.getString(R.string.app_print_docs_report_store) + ": " + LibCache.getStoreName(cash.getStoreId()) + "\n";

		text += res.getString(R.string.app_print_docs_report_date_open) + ": \n" + date_format.format(cash.getOpenTime()) + "\n";
		// The close date appears only for a closed shift.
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

		// A closed shift shows the stored end amount, or "-" when it is null. An open shift shows
		// the money_end passed by the caller.
		if (cash.getCloseTime() != null) {
			text += res.getString(R.string.app_print_docs_report_moneys_end) + ": " + (cash.getMoneyEnd() != null ? Money.format(cash.getMoneyEnd()): "-") + "\n";
		} else {
			text += res.getString(R.string.app_print_docs_report_moneys_end_current) + ": " + Money.format(money_end) + "\n";
		}

		doc.newBlock().addText(text, 20, text_align, 0);
		doc.newBlock().addBreak("\n", 20);

		// The bitmap is 552 px wide when getPrinterWidth() returns 80, and 400 px for any other
		// value.
		final Bitmap bitmap = renderer.render(doc, getPrinterWidth() == 80 ? 552: 400);

		// Output depends on the configured connection type. Types other than PAX and Bluetooth
		// produce no output.
		switch (LibCache.getPrinter().getPrinterType().getConnectionType()) {
			case PAX:
				// PAX driver calls run on a new thread, so this method returns before printing
				// ends.
				new Thread(new Runnable() {
					public void run() {
						try {
							PrinterDriver.getInstance().initialize();
							PrinterDriver.getInstance().feedLines(4);
							PrinterDriver.getInstance().printBitmap(bitmap);
							PrinterDriver.getInstance().finishPrint();
						} catch (Exception e) {
						}
					}
				}).start();
				break;
			case BLUETOOTH:
				// The Bluetooth listener only logs the outcome, and nothing is passed back to the
				// caller.
				PrintTask at = new PrintTask(null, new PrintCallbacks.Listener() {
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
	 * Renders each line as its own block and prints the bitmap the same way as printReport.
	 */
	public static void printLines(ArrayList<String> lines) {

		ImageRenderer renderer = ImageRenderer.forContext(LibApp.getAppContext());
		TextDocument doc = renderer.createDocument();
		doc.setFontSize(-9);

		String font_path = Defaults.fallbackFont;
		try {
			File ff_temp = copyAssetToCache(LibApp.getAppContext(), "FiraMono.otf");
			font_path = ff_temp.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		doc.setFontPath(font_path);

		// Adds 10 units of space at the top, 6 after each line and 20 at the end.
		doc.newBlock().addBreak("\n", 10);
		for (String line: lines) {
			// Empty or null lines become a space, so blank lines still take up height.
			doc.newBlock().addText(TextUtils.isEmpty(line) ? " ": line, 20, Alignment.LEFT, 0);
			doc.newBlock().addBreak("\n", 6);
		}
		doc.newBlock().addBreak("\n", 20);

		final Bitmap bitmap = renderer.render(doc, getPrinterWidth() == 80 ? 552: 400);

		switch (LibCache.getPrinter().getPrinterType().getConnectionType()) {
			case PAX:
				new Thread(new Runnable() {
					public void run() {
						try {
							PrinterDriver.getInstance().initialize();
							PrinterDriver.getInstance().feedLines(4);
							PrinterDriver.getInstance().printBitmap(bitmap);
							PrinterDriver.getInstance().finishPrint();
						} catch (Exception e) {
						}
					}
				}).start();
				break;
			case BLUETOOTH:
				PrintTask at = new PrintTask(null, new PrintCallbacks.Listener() {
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
	 * Shows the lines as plain text on the Sunmi display, with a refresh before and the mode and
	 * clear calls after, as in printReceipt.
	 */
	public static void printLinesSimple(ArrayList<String> lines) {

		SunmiDisplay def_display = SunmiDisplay.getInstance();
		def_display.sendLcdRefresh();

		def_display.printTextSimple(" ", 14);
		for (String text: lines) {
			// Empty or null entries become a space so the row is kept.
			def_display.printTextSimple(TextUtils.isEmpty(text) ? " ": text, 24);
		}

		def_display.sendLcdDisplayMode();
		def_display.sendLcdClear();

	}

	/**
	 * Builds raw command bytes for the given printer and sends them to its address. A null printer
	 * returns without output.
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
			// Empty lines skip encoding but still get a newline, so blank rows are kept.
			if (!TextUtils.isEmpty(text)) {
				builder.encodeText(text);
			}
			builder.newLine();
		}
		builder.feedPaper(255);
		builder.cutPaper(0, 0);

		receipt_printer.sendToPrinter(printer.getAddress(), builder.getBuffer());
	}

	/**
	 * Writes a sale or return receipt to the Sunmi display: design header, items, totals,
	 * payments, signature, then design footer. A null receipt prints nothing.
	 */
	public static void printReceipt(Receipt receipt, String client, TreeMap<String, String> properties) {

		if (receipt == null) {
			return;
		}

		// Column width in characters for padBlock on 24-size text. The grand total uses 36 to
		// match its larger font.
		final int column_string = 24;

		SunmiDisplay def_display = SunmiDisplay.getInstance();
		def_display.sendLcdRefresh();

		Resources res = LibApp.getResourcesFromApp();

		// A localised currency name is mapped to its three-letter code. Any other value is printed
		// as it stands.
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
		// For a sale the store is the source and the payment target is the receiver, and a return
		// swaps them. Any other kind leaves both names empty.
		switch (receipt.getDocType().getKind()) {
			case SALE:
				sourceName = receipt.getSourceEntity().getName();
				receiverName = receipt.getPaymentTarget().getName();
				break;
			case RETURN_SALE:
				sourceName = receipt.getPaymentTarget().getName();
				receiverName = receipt.getSourceEntity().getName();
				break;
		}

		final DateFormat date_format = DateFormat.getDateTimeInstance(
				DateFormat.LONG, DateFormat.SHORT);

		// - - - - - - - - - - - - - -
		// Заголовок
		// - - - - - - - - - - - - - -
		Receipt2 reg = LibCache.getRegister(LibUtils.getRegisterId());
		// Header blocks are drawn only when the register is found and has design enabled. Align
		// and fontSize live outside the loop, so a text block carries over the previous block's
		// values for any setting it does not recognise.
		if (reg != null && reg.isDesignEnabled()) {
			// alignment: 0 = left, 1 = center, 2 = right
			int align = 0;
			int fontSize = 24;
			for (ContentBlock block: reg.getBefore()) {
				if (block instanceof ImageBlock) {
					ImageBlock image_block = (ImageBlock)block;
					// Images come only from the cache, and a block whose image is not cached is
					// skipped without output.
					Bitmap bitmap = ApiClient.getCachedImage(image_block.getUrl());
					if (bitmap != null) {
						def_display.showBitmapTimed(bitmap, 1, 1);
					}
				} else if (block instanceof TextBlock) {
					TextBlock text_block = (TextBlock)block;

					// An unrecognised align string keeps the alignment of the previous text block,
					// or left for the first one.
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
					// Sizes other than 1 and 2 keep the previous font size, or 24 for the first
					// block.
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
			def_display.sendLcdStyle(1);
		}

		// - - - - - - - - - - - - - -
		// Шапка
		// - - - - - - - - - - - - - -
		String string = "";
		string = receipt.getDocPrefix() + " " + receipt.getNumber(); def_display.printTextDouble(string, 36);
		// Dividing the receipt date into seconds and multiplying by 1000 gives the millis
		// DateFormat expects. The L suffix keeps the product in long, because in int any value
		// above 2,147,483 seconds would overflow.
		string = res.getString(R.string.app_print_docs_report_date) + ": " + date_format.format(receipt.getDate() * 1000L); def_display.printTextSimple(string, 24);
		string = res.getString(R.string.app_docs_report_receiver) + ": " + receiverName; def_display.printTextSimple(string, 24);
		string = res.getString(R.string.app_print_docs_report_seller) + ": " + receipt.getDisplayComment(); def_display.printTextSimple(string, 24);
		string = res.getString(R.string.app_print_docs_report_store) + ": " + sourceName; def_display.printTextSimple(string, 24);
		if (!TextUtils.isEmpty(client)) { string = res.getString(R.string.app_docs_report_client) + ": " + client; def_display.printTextSimple(string, 24); }

		string = padBlock(24, "=", "", ""); def_display.printTextSimple(string, 24);

		// - - - - - - - - - - - - - - -
		// Продажи
		// - - - - - - - - - - - - - - -
		string = "";
		List<SaleItem> products = receipt.getProductsCopy();
		// len is the last index, so the dashed separator goes between items and never after the
		// last one. With no products len is -1 and the loop does not run.
		int i = 0, len = products.size() - 1;
		for (SaleItem saleItem: products) {
			String string_quantity_price = Money.formatWithUnit(saleItem.getQuantity(), 3, null);
			string_quantity_price += " * ";
			string_quantity_price += Money.formatCurrency(saleItem.getPrice(), 2, null);

			String string_price_full = Money.formatCurrency(saleItem.getPayable(), 2, null);

			string = res.getString(R.string.app_docs_report_discounts) + ": ";
			string += Money.formatCurrency(getPaidTotal(saleItem), 2, null);
			string += " (" + Money.formatFixed(getPercentOfTotal(saleItem), 0) + "%)";

			def_display.printTextSimple(saleItem.getProduct().getName(), 24);
			// A discounted item takes three lines: quantity times price, the discount, and the
			// right-aligned total. Without a discount, both parts share one 24-column line.
			if (getPaidTotal(saleItem) > 0) {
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
		string = res.getString(R.string.app_docs_report_subtotal_sum) + ":"; string = padBlock(24, " ", string, Money.formatCurrency(receipt.getSubtotal(), 2, money_str)); def_display.printTextSimple(string, 24);
		string = res.getString(R.string.app_docs_report_discounts) + ": "; string = padBlock(24, " ", string, Money.formatCurrency(receipt.getDiscountSum(), 2, money_str)); def_display.printTextSimple(string, 24);
		// The bonus line appears only when the value is non-null and above zero.
		if (receipt.getBonusDiscount() != null && receipt.getBonusDiscount() > 0) {
			string = res.getString(R.string.app_docs_report_bonus_discounts) + ":"; string = padBlock(column_string, " ", string, Money.formatCurrency(receipt.getBonusDiscount(), 2, money_str)); def_display.printTextSimple(string, 24);
		}

		for (Tax2 tax: receipt.getTaxes()) {
			string = tax.getName() + " (" + Money.formatWithUnit(tax.getRate(), 2, "%") + ")"; string = padBlock(column_string, " ", string, Money.formatCurrency(tax.getTotal(), 2, money_str)); def_display.printTextSimple(string, 24);
		}

		string = res.getString(R.string.app_docs_report_total_sum) + ":"; string = padBlock(36, " ", string, Money.formatCurrency(receipt.getSum(), 2, money_str)); def_display.printTextFull(string, 36, true, false, null, 1, 0);

		// - - - - - - - - - - - - - -
		// Платежи
		// - - - - - - - - - - - - - -
		double sum_cash = 0;
		double sum_cashless = 0;
		double sum_change = 0;
		// Types 1 (cash) and 2 (cashless) are summed. Any other type is taken as change, and a
		// later one replaces an earlier one rather than adding to it.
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
		// When no positive change came from the payments, it is derived from the total. For
		// example, a sum of 100 with 60 cash and 30 cashless gives 10.
		if (sum_change <= 0) {
			sum_change = receipt.getSum() - sum_cash - sum_cashless;
		}
		// This runs after the change is derived, so the change always uses the summed cash
		// payments. A positive getPaidCash() only replaces the cash amount that gets printed.
		if (receipt.getPaidCash() > 0) {
			sum_cash = receipt.getPaidCash();
		}

		if (sum_cash > 0) {
			string = res.getString(R.string.app_docs_report_cash) + ":"; string = padBlock(column_string, " ", string, Money.formatCurrency(sum_cash, 2, money_str)); def_display.printTextSimple(string, 24);
		}
		if (sum_cashless > 0) {
			string = res.getString(R.string.app_docs_report_cashless) + ":"; string = padBlock(column_string, " ", string, Money.formatCurrency(sum_cashless, 2, money_str)); def_display.printTextSimple(string, 24);
		}
		// Only a positive change is printed. A negative result from the derivation above produces
		// no line.
		if (sum_change > 0) {
			string = res.getString(R.string._label_change) + ":"; string = padBlock(column_string, " ", string, Money.formatCurrency(Math.abs(sum_change), 2, money_str)); def_display.printText(string, 24);
		}

		// The debt line is shown only when getChange() is positive.
		if (receipt.getChange() > 0) {
			string = res.getString(R.string._label_debt) + ":"; string = padBlock(column_string, " ", string, Money.formatCurrency(receipt.getChange(), 2, money_str)); def_display.printText(string, 24);
		}

		def_display.sendLcdStyle(1);

		// The session line and its spacing appear only when the receipt has a non-empty register
		// account.
		String tail = receipt.getRegisterAccount();
		if (!TextUtils.isEmpty(tail)) {
			string = res.getString(R.string.app_label_session) + ": " + tail;
			def_display.printTextSimple(string, 24);
			def_display.sendLcdStyle(1);
		}
		// The label is padded with underscores to 24 columns, leaving a line to sign on.
		string = res.getString(R.string.app_docs_report_sign) + ":"; string = padBlock(24, "_", string, ""); def_display.printText(string, 24);

		def_display.sendLcdStyle(1);

		// - - - - - - - - - - - - - -
		// Подвал
		// - - - - - - - - - - - - - -
		reg = LibCache.getRegister(LibUtils.getRegisterId());
		// The footer reads the register again and applies the same carry-over rules for align and
		// size as the header.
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

		// Restores the display mode and clears it after output, the same closing order as the
		// other display methods.
		def_display.sendLcdDisplayMode();
		def_display.sendLcdClear();
	}

	/**
	 * Puts the same shift report as printReport on the Sunmi display as text, with a LONG date
	 * style where printReport uses SHORT.
	 */
	public static void printSummary(CashShift cash, double money_end) {

		SunmiDisplay def_display = SunmiDisplay.getInstance();
		Resources res = LibApp.getResourcesFromApp();

		final DateFormat date_format = DateFormat.getDateTimeInstance(
				DateFormat.LONG, DateFormat.SHORT);

		String text = "";

		def_display.sendLcdRefresh();
		def_display.printTextDouble(res.getString(R.string.app_print_title_cash_shift, cash.getNumber()), 36);

		text += res.getString(R.string.app_print_docs_report_date) + ": \n" + date_format.format(DateUtils.getNowMillis()) + "\n";
		text += res.getString(R.string.app_print_docs_report_seller) + ": " + LibCache.getStaffName(cash.getUser()) + "\n";
		text += res.getString(R.string.app_print_docs_report_store) + ": " + LibCache.getStoreName(cash.getStoreId()) + "\n";

		text += res.getString(R.string.app_print_docs_report_date_open) + ": \n" + date_format.format(cash.getOpenTime()) + "\n";
		// Only a closed shift has a close date line.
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

		// A closed shift uses its stored end amount and an open one uses money_end.
		if (cash.getCloseTime() != null) {
			text += res.getString(R.string.app_print_docs_report_moneys_end) + ": " + (cash.getMoneyEnd() != null ? Money.format(cash.getMoneyEnd()): "-") + "\n";
		} else {
			text += res.getString(R.string.app_print_docs_report_moneys_end_current) + ": " + Money.format(money_end) + "\n";
		}

		def_display.printText(text, 24);

		def_display.sendLcdDisplayMode();
		def_display.sendLcdClear();
	}

}
