/*
 * Drives a fiscal cash register through the classic_interface driver: connection checks, opening
 * sessions, printing receipts and daily reports, cash deposits and withdrawals, and reading device
 * metrics. Each public static entry point starts its own AsyncTask. The task creates a fresh
 * driver object in onPreExecute and connects and works with it in doInBackground. In onPostExecute
 * it reads the driver's last result code and description, disconnects, and reports to the callback
 * on the UI thread. Except for ConnectTask, which uses the URI it is given, every task connects
 * with the URI stored by saveConnectionUri and first checks the register mode, cancelling a check,
 * printing a report with cleaning or opening a session as the mode requires.
 */
package app.fiscal.shtrih;

import app.model.Client;
import app.model.Document;
import app.model.Product;
import app.model.Receipt;
import app.model.SaleItem;

import app.barcode2.BarcodeEncoder;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellelor.pos.lib.LibApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.shtrih_m.fr_drv_ng.classic_interface.classic_interface;

import printer2.BarcodeValidator;
import printer2.Money;

public abstract class FiscalUtils {
   /**
    * The sign of sum is ignored because CashOperationTask takes its absolute value; the direction
    * comes only from the flag passed here, false for income and true for outcome.
    */
   public static void cashIncome(double sum, FiscalUtils.Callback callback) {
      (new FiscalUtils.CashOperationTask(sum, false, callback)).execute(new Void[0]);
   }

   public static void cashOutcome(double sum, FiscalUtils.Callback callback) {
      (new FiscalUtils.CashOperationTask(sum, true, callback)).execute(new Void[0]);
   }

   /**
    * Tests the given URI without saving it; the callback reports success only if Connect returns 0
    * and the driver then reports itself connected.
    */
   public static void checkConnection(String connectionUri, FiscalUtils.Callback callback) {
      (new FiscalUtils.ConnectTask(connectionUri, callback)).execute(new Void[0]);
   }

   /**
    * Which DeviceInfoCallback method runs is decided by the driver's result code after the work,
    * not by the DeviceInfo object returned.
    */
   public static void readDeviceInfo(FiscalUtils.DeviceInfoCallback callback) {
      (new FiscalUtils.DeviceInfoTask(callback)).execute(new Void[0]);
   }

   /**
    * Returns an empty string when preferences are unavailable or no URI has been saved; the tasks
    * then connect with that empty URI.
    */
   public static String getConnectionUri() {
      SharedPreferences preferences = LibApp.getPreferences();
      return preferences != null
            ? preferences.getString("com.mellelor.pos.shtrihm.ShtrihUtils.PREF_CONNECTION_URI", "") : "";
   }

   /**
    * Reads the DPE_f23_cashcore model parameter and returns true only when the read returns 0 and
    * the value is 1; any other value or a failed read counts as disabled, which sets the order of
    * barcode and item registration in printItem.
    */
   private static boolean isCashCoreEnabled(classic_interface device) {
      device.Set_ModelParamNumber(classic_interface.DevicePropertiesEnumeration.DPE_f23_cashcore.swigValue());
      return device.ReadModelParamValue() == 0 && device.Get_ModelParamValue() == 1;
   }

   public static void openSession(FiscalUtils.Callback callback) {
      (new FiscalUtils.OpenSessionTask(callback)).execute(new Void[0]);
   }

   /**
    * Passing null makes ReceiptTask build the payment documents from the receipt itself.
    */
   public static void printReceipt(Receipt receipt, FiscalUtils.Callback callback) {
      printReceiptWithItems(receipt, (List)null, callback);
   }

   public static void printReceiptWithItems(Receipt receipt, List<Document> paymentItems, FiscalUtils.Callback callback) {
      (new FiscalUtils.ReceiptTask(receipt, paymentItems, callback)).execute(new Void[0]);
   }

   public static void printDailyReport(FiscalUtils.Callback callback) {
      (new FiscalUtils.ReportTask(callback)).execute(new Void[0]);
   }

   /**
    * A null or empty URI removes the stored value instead of saving an empty string. The method
    * returns false only when preferences are unavailable. apply writes asynchronously, so true
    * does not confirm that the value reached storage.
    */
   public static boolean saveConnectionUri(String connectionUri) {
      SharedPreferences preferences = LibApp.getPreferences();
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (TextUtils.isEmpty((CharSequence)connectionUri)) {
            editor.remove("com.mellelor.pos.shtrihm.ShtrihUtils.PREF_CONNECTION_URI");
         } else {
            editor.putString("com.mellelor.pos.shtrihm.ShtrihUtils.PREF_CONNECTION_URI", connectionUri);
         }

         editor.apply();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Connection probe for an arbitrary URI; it logs in the same way as the other tasks but does
    * nothing beyond connecting.
    */
   private static class ConnectTask extends AsyncTask<Void, Void, Boolean> {
      private classic_interface device;
      private final String uri;
      private final FiscalUtils.Callback callback;

      ConnectTask(String connectionUri, FiscalUtils.Callback callback) {
         this.uri = connectionUri;
         this.callback = callback;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         // The driver object is created on the UI thread before doInBackground and belongs to this
         // task alone, so onPostExecute can read its result and disconnect it.
         this.device = new classic_interface();
      }

      @Override
      protected Boolean doInBackground(Void... params) {
         try {
            this.device.Set_Password(1L);
            this.device.Set_SysAdminPassword(30L);
            this.device.Set_ConnectionURI(this.uri);
            return this.device.Connect() != 0 ? false : true;
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
      }

      @Override
      protected void onPostExecute(Boolean result) {
         super.onPostExecute(result);
         // A successful Connect still counts as an error if Get_Connected is false. The code and
         // description are read before Disconnect, so they reflect the task's own last driver
         // call.
         boolean hasError = !result;
         int errorCode = this.device.Get_ResultCode();
         String errorDescription = this.device.Get_ResultCodeDescription();
         if (result) {
            hasError = !this.device.Get_Connected();
         }

         this.device.Disconnect();
         if (this.callback != null) {
            if (hasError) {
               this.callback.onError(errorCode, errorDescription);
            } else {
               this.callback.onSuccess();
            }
         }

      }
   }

   /**
    * Completion callback run from onPostExecute on the UI thread; onError receives the driver's
    * result code and description at the end of the task.
    */
   public interface Callback {
      void onSuccess();

      void onError(int code, String description);
   }

   /**
    * Prints the report with cleaning. Before cancelling a check in mode 8 it switches the driver
    * password and switches it back afterwards, because the report and the cancel are issued under
    * different passwords.
    */
   private static class ReportTask extends AsyncTask<Void, Void, Boolean> {
      private classic_interface device;
      private final FiscalUtils.Callback callback;

      ReportTask(FiscalUtils.Callback callback) {
         this.callback = callback;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         this.device = new classic_interface();
      }

      @Override
      protected Boolean doInBackground(Void... params) {
         try {
            this.device.Set_Password(30L);
            this.device.Set_SysAdminPassword(30L);
            this.device.Set_ConnectionURI(FiscalUtils.getConnectionUri());
            if (this.device.Connect() != 0) {
               return false;
            } else {
               int mode = this.device.Get_ECRMode();
               // Mode 4 is treated as success, with nothing printed and nothing cancelled.
               if (mode == 4) {
                  return true;
               } else {
                  // Mode 8: cancel the open check before printing the report
                  if (mode == 8) {
                     this.device.Set_Password(1L);
                     this.device.Set_SysAdminPassword(30L);
                     if (this.device.CancelCheck() != 0) {
                        return false;
                     }

                     this.device.WaitForPrinting();
                     this.device.Set_Password(30L);
                     this.device.Set_SysAdminPassword(30L);
                  }

                  if (this.device.PrintReportWithCleaning() != 0) {
                     return false;
                  } else {
                     // Every print command in these tasks is followed by WaitForPrinting before
                     // the next command or the disconnect.
                     this.device.WaitForPrinting();
                     return true;
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
      }

      @Override
      protected void onPostExecute(Boolean result) {
         super.onPostExecute(result);
         int errorCode = this.device.Get_ResultCode();
         String errorDescription = this.device.Get_ResultCodeDescription();
         this.device.Disconnect();
         if (this.callback != null) {
            if (result) {
               this.callback.onSuccess();
            } else {
               this.callback.onError(errorCode, errorDescription);
            }
         }

      }
   }

   /**
    * Opens a session. Mode 2 counts as success with no action. In mode 3 the report with cleaning
    * is printed first and the password is switched back for OpenSession. Any other mode goes
    * straight to OpenSession.
    */
   private static class OpenSessionTask extends AsyncTask<Void, Void, Boolean> {
      private classic_interface device;
      private final FiscalUtils.Callback callback;

      OpenSessionTask(FiscalUtils.Callback callback) {
         this.callback = callback;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         this.device = new classic_interface();
      }

      @Override
      protected Boolean doInBackground(Void... params) {
         try {
            this.device.Set_Password(1L);
            this.device.Set_SysAdminPassword(30L);
            this.device.Set_ConnectionURI(FiscalUtils.getConnectionUri());
            if (this.device.Connect() != 0) {
               return false;
            } else {
               int mode = this.device.Get_ECRMode();
               if (mode == 2) {
                  return true;
               } else {
                  // Mode 3: print the report with cleaning before opening a new session
                  if (mode == 3) {
                     this.device.Set_Password(30L);
                     this.device.Set_SysAdminPassword(30L);
                     if (this.device.PrintReportWithCleaning() != 0) {
                        return false;
                     }

                     this.device.WaitForPrinting();
                     this.device.Set_Password(1L);
                     this.device.Set_SysAdminPassword(30L);
                  }

                  if (this.device.OpenSession() != 0) {
                     return false;
                  } else {
                     this.device.WaitForPrinting();
                     return true;
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
      }

      @Override
      protected void onPostExecute(Boolean result) {
         super.onPostExecute(result);
         int errorCode = this.device.Get_ResultCode();
         String errorDescription = this.device.Get_ResultCodeDescription();
         this.device.Disconnect();
         if (this.callback != null) {
            if (result) {
               this.callback.onSuccess();
            } else {
               this.callback.onError(errorCode, errorDescription);
            }
         }

      }
   }

   /**
    * Prints one fiscal receipt. doInBackground connects and brings the register into a usable
    * mode. printReceiptBody opens the check, registers each item through printItem, splits the
    * payment into cash and non-cash, and closes the check. The payment documents are collected in
    * the constructor, on the caller's thread.
    */
   private static class ReceiptTask extends AsyncTask<Void, Void, Boolean> {
      private classic_interface device;
      private final Receipt receipt;
      /**
       * Payment documents, used only to compute the non-cash total; an empty list means the whole
       * payment is sent as cash.
       */
      private final List<Document> items;
      private final FiscalUtils.Callback callback;

      ReceiptTask(Receipt receipt, List<Document> paymentItems, FiscalUtils.Callback callback) {
         this.receipt = receipt;
         this.items = this.collectItems(receipt, paymentItems);
         this.callback = callback;
      }

      /**
       * Prints the report with cleaning and then opens a new session, switching the password
       * between the two steps. Returns 0 on success or the result code of the step that failed. It
       * is used both for mode 3 at connect time and when OpenCheck fails with code 3.
       */
      private int resetSession() {
         this.device.Set_Password(30L);
         this.device.Set_SysAdminPassword(30L);
         if (this.device.PrintReportWithCleaning() != 0) {
            return this.device.Get_ResultCode();
         } else {
            this.device.WaitForPrinting();
            this.device.Set_Password(1L);
            this.device.Set_SysAdminPassword(30L);
            if (this.device.OpenSession() != 0) {
               return this.device.Get_ResultCode();
            } else {
               this.device.WaitForPrinting();
               return 0;
            }
         }
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         this.device = new classic_interface();
         // Of the tasks here, only the receipt task turns on driver logging.
         this.device.Set_LogOn(true);
      }

      /**
       * Copies the supplied documents when there are any, so that later changes to the caller's
       * list do not reach this task. Otherwise it rebuilds them from
       * Document.buildRequestArray(receipt, true), skipping entries that fromJson does not turn
       * into a Document.
       */
      private List<Document> collectItems(Receipt receipt, List<Document> src) {
         List<Document> items;
         if (src != null && !src.isEmpty()) {
            items = new ArrayList<>(src);
         } else {
            items = new ArrayList<>();
            JSONArray array = Document.buildRequestArray(receipt, true);
            int len = array.length();

            for(int i = 0; i < len; ++i) {
               JSONObject obj = array.optJSONObject(i);
               Document item = Document.fromJson(obj);
               if (item != null) {
                  items.add(item);
               }
            }
         }

         return items;
      }

      private boolean printReceiptBody() {
         int checkType = 0;
         int receiptFlag = 1;
         String customerEmail = null;
         // Each supported document type gives two codes: checkType for OpenCheck, and receiptFlag,
         // which printItem sets as the check type of each item. Only sales and sale returns look
         // for a customer email, taken from the target and the source entity respectively. Any
         // other type fails the task before anything is sent to the register.
         switch(this.receipt.getDocType().getType()) {
         case SALE:
            checkType = 0;
            receiptFlag = 1;
            if (this.receipt.getTarget() != null && this.receipt.getTarget() instanceof Client) {
               customerEmail = ((Client)this.receipt.getTarget()).getEmail(0);
            }
            break;
         case PURCHASE:
            checkType = 1;
            receiptFlag = 3;
            break;
         case RETURN_SALE:
            checkType = 2;
            receiptFlag = 2;
            if (this.receipt.getSourceEntity() != null && this.receipt.getSourceEntity() instanceof Client) {
               customerEmail = ((Client)this.receipt.getSourceEntity()).getEmail(0);
            }
            break;
         case RETURN_PURCHASE:
            checkType = 3;
            receiptFlag = 4;
            break;
         default:
            return false;
         }

         this.device.Set_CheckType(checkType);
         // Of the failure codes, only result code 3 is handled, by running resetSession; every
         // other code aborts the receipt.
         if (this.device.OpenCheck() != 0) {
            int result = this.device.Get_ResultCode();
            if (result != 3) {
               return false;
            }

            int resetResult = this.resetSession();
            if (resetResult != 0) {
               return false;
            }
         }

         // The email is sent only if it is non-empty and either passes BarcodeValidator or
         // contains a plus sign; if sending fails, the result is cleared so the receipt still
         // proceeds.
         if (!TextUtils.isEmpty(customerEmail) && (BarcodeValidator.isValidEmail(customerEmail) || customerEmail.contains("+"))) {
            this.device.Set_CustomerEmail(customerEmail);
            if (this.device.FNSendCustomerEmail() != 0) {
               this.device.ClearResult();
            }
         }

         for (SaleItem item : this.receipt.getProductsCopy()) {
            // Items with a parent id are not printed on their own; only top-level items are
            // registered.
            if (TextUtils.isEmpty(item.getParentId())) {
               String markingCode = item.getMarkingCode();
               Product product = item.getProduct();
               // Split the line in two so that quantity x price adds up to the exact sum:
               // one part at the rounded-down price plus 0.01, the rest at the rounded-down price
               double amount = Money.round(Math.abs(item.getQuantity()), 3);
               double sum = Money.round(Math.abs(item.getPayable()), 2);
               // Example: quantity 3 and payable 10.00 give pricePeace 3.33 and price 3.34. The
               // leftover 10.00 - 9.99 is one cent, so countPrice is 1 and countPeace is 2, and
               // 3.34 + 2 x 3.33 = 10.00. Quantity and sum are taken as absolute values, so
               // returns print positive figures.
               double pricePeace = Money.roundDown(Math.abs(sum / amount), 2);
               double price = pricePeace + 0.01D;
               double countPrice = Money.round((sum - amount * pricePeace) / 0.01D, 3);
               double countPeace = Money.round(amount - countPrice, 3);
               // The part at the higher price is printed first and carries the marking code;
               // clearing the code afterwards keeps it from being sent twice for one line.
               if (countPrice > 0.0D) {
                  if (this.printItem(item, product, receiptFlag, countPrice, price, markingCode) != 0) {
                     return false;
                  }

                  markingCode = "";
               }

               if (countPeace > 0.0D && this.printItem(item, product, receiptFlag, countPeace, pricePeace, markingCode) != 0) {
                  return false;
               }
            }
         }

         // The cash part is the receipt's cash figure minus the total of the documents not marked
         // isCash, since cash documents are skipped. For example, cash 100.00 with 30.00 in
         // non-cash documents sends 70.00 as Summ1 and 30.00 as Summ2.
         double paid = Money.round(Math.abs(this.receipt.getCash()), 2);
         double nonCash = 0.0D;
         Iterator<Document> iterator = this.items.iterator();

         while(iterator.hasNext()) {
            Document item = iterator.next();
            if (item != null) {
               if (item.isCash()) {
                  Math.abs(item.getSum().doubleValue());
                  continue;
               }

               nonCash += Math.abs(item.getSum().doubleValue());
            }
         }

         double cash = Money.round(paid - nonCash, 2);
         if (cash > 0.0D) {
            // Amounts go to the driver in hundredths, so 70.00 becomes 7000 and longValue drops
            // any smaller fraction; a zero or negative remainder sends 0.
            this.device.Set_Summ1(BigDecimal.valueOf(cash).multiply(new BigDecimal(100)).longValue());
         } else {
            this.device.Set_Summ1(0L);
         }

         if (nonCash > 0.0D) {
            this.device.Set_Summ2(BigDecimal.valueOf(nonCash).multiply(new BigDecimal(100)).longValue());
         } else {
            this.device.Set_Summ2(0L);
         }

         this.device.Set_StringForPrinting("");
         // A failed close fails the task. A failed cut after a successful close only clears the
         // result, so the receipt still counts as printed.
         if (this.device.FNCloseCheckEx() != 0) {
            return false;
         } else {
            this.device.WaitForPrinting();
            this.device.Set_CutType(true);
            if (this.device.CutCheck() != 0) {
               this.device.ClearResult();
            }

            return true;
         }
      }

      /**
       * Registers one item line at the given quantity and unit price and returns 0 on success or a
       * non-zero driver code. VAT of 0, 10, and 18 or 20 is set as Tax1 3, 2 and 1, and a null VAT
       * as 0. Services get payment item sign 4 and every other kind gets 1.
       */
      private int printItem(SaleItem item, Product product, int receiptFlag, double amount, double price, String markingCode) {
         this.device.Set_Password(1L);
         this.device.Set_CheckType(receiptFlag);
         this.device.Set_Quantity(amount);
         // The price is sent in hundredths, so 3.34 becomes 334.
         this.device.Set_Price(BigDecimal.valueOf(price).multiply(new BigDecimal(100)).longValue());
         this.device.Set_Summ1Enabled(false);
         this.device.Set_Summ1(0L);
         this.device.Set_TaxValueEnabled(false);
         if (product.getVat() == null) {
            this.device.Set_Tax1(0);
         } else {
            double vat = product.getVat();
            if (vat == 0.0D) {
               this.device.Set_Tax1(3);
            } else if (vat == 10.0D) {
               this.device.Set_Tax1(2);
            } else if (vat == 18.0D || vat == 20.0D) {
               this.device.Set_Tax1(1);
            }
         }

         this.device.Set_Department(0);
         this.device.Set_PaymentTypeSign(4);
         switch(product.getType().getKind()) {
         case SERVICE:
            this.device.Set_PaymentItemSign(4);
            break;
         default:
            this.device.Set_PaymentItemSign(1);
         }

         this.device.Set_StringForPrinting(Money.prepareForPrinting(product.getName()));
         // With a marking code, isCashCoreEnabled decides the order: when it is true the barcode
         // is sent before FNOperation, otherwise after it. In both branches a failed
         // FNSendItemBarcode falls back to sending the code as a tag.
         if (TextUtils.isEmpty(markingCode)) {
            return this.device.FNOperation();
         } else {
            this.device.Set_BarCode(markingCode);
            if (FiscalUtils.isCashCoreEnabled(this.device)) {
               if (this.device.FNSendItemBarcode() != 0) {
                  // Fall back to sending the marking code as tag 1162
                  this.device.Set_TagNumber(1162);
                  this.device.Set_TagType(9);
                  this.device.Set_BinaryConversion(classic_interface.TBinaryConversion.BINARY_CONVERSION_HEX);
                  this.device.Set_TagValueBin(Money.toHex(BarcodeEncoder.INSTANCE.encode(markingCode)));
                  if (this.device.FNSendTagOperation() != 0) {
                     // Only a failed tag fallback stops the item here; a successful fallback still
                     // goes on to FNOperation.
                     return this.device.Get_ErrorCode();
                  }
               }

               return this.device.FNOperation();
            } else if (this.device.FNOperation() != 0) {
               return this.device.Get_ErrorCode();
            } else {
               // FNOperation has already succeeded at this point, so the returned value is that of
               // the barcode step or, if that fails, of the tag step.
               int result = this.device.FNSendItemBarcode();
               if (result != 0) {
                  this.device.Set_TagNumber(1162);
                  this.device.Set_TagType(9);
                  this.device.Set_BinaryConversion(classic_interface.TBinaryConversion.BINARY_CONVERSION_HEX);
                  this.device.Set_TagValueBin(Money.toHex(BarcodeEncoder.INSTANCE.encode(markingCode)));
                  result = this.device.FNSendTagOperation();
               }

               return result;
            }
         }
      }

      @Override
      protected Boolean doInBackground(Void... params) {
         try {
            this.device.Set_Password(1L);
            this.device.Set_SysAdminPassword(30L);
            this.device.Set_ConnectionURI(FiscalUtils.getConnectionUri());
            if (this.device.Connect() != 0) {
               return false;
            } else {
               // Mode 4 opens a session, mode 3 runs resetSession and mode 8 cancels the pending
               // check with the administrator command; any other mode goes straight to
               // printReceiptBody. Because the mode is read once, at most one branch runs.
               int mode = this.device.Get_ECRMode();
               if (mode == 4) {
                  if (this.device.OpenSession() != 0) {
                     return false;
                  }

                  this.device.WaitForPrinting();
               }

               if (mode == 3) {
                  int result = this.resetSession();
                  if (result != 0) {
                     return false;
                  }
               }

               if (mode == 8) {
                  if (this.device.SysAdminCancelCheck() != 0) {
                     return false;
                  }

                  this.device.WaitForPrinting();
               }

               return this.printReceiptBody();
            }
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
      }

      @Override
      protected void onPostExecute(Boolean result) {
         super.onPostExecute(result);
         int errorCode = this.device.Get_ResultCode();
         String errorDescription = this.device.Get_ResultCodeDescription();
         this.device.Disconnect();
         if (this.callback != null) {
            if (result) {
               this.callback.onSuccess();
            } else {
               this.callback.onError(errorCode, errorDescription);
            }
         }

      }
   }

   /**
    * Deposits or withdraws cash. The amount is fixed in the constructor as hundredths of the
    * absolute sum, so -150.5 becomes 15050. The same handling of modes 4, 3 and 8 as for receipts
    * runs before Summ1 is set and the operation is sent.
    */
   private static class CashOperationTask extends AsyncTask<Void, Void, Boolean> {
      private classic_interface device;
      private final long amount;
      private boolean isOutcome;
      private final FiscalUtils.Callback callback;

      CashOperationTask(double sum, boolean isOutcome, FiscalUtils.Callback callback) {
         this.amount = BigDecimal.valueOf(Math.abs(sum)).multiply(new BigDecimal(100)).longValue();
         this.isOutcome = isOutcome;
         this.callback = callback;
      }

      private int cashOperation() {
         return this.isOutcome ? this.device.CashOutcome() : this.device.CashIncome();
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         this.device = new classic_interface();
      }

      @Override
      protected Boolean doInBackground(Void... params) {
         try {
            this.device.Set_Password(1L);
            this.device.Set_SysAdminPassword(30L);
            this.device.Set_ConnectionURI(FiscalUtils.getConnectionUri());
            if (this.device.Connect() != 0) {
               return false;
            } else {
               int mode = this.device.Get_ECRMode();
               if (mode == 4) {
                  if (this.device.OpenSession() != 0) {
                     return false;
                  }

                  this.device.WaitForPrinting();
               }

               if (mode == 3) {
                  this.device.Set_Password(30L);
                  this.device.Set_SysAdminPassword(30L);
                  if (this.device.PrintReportWithCleaning() != 0) {
                     return false;
                  }

                  this.device.WaitForPrinting();
                  this.device.Set_Password(1L);
                  this.device.Set_SysAdminPassword(30L);
                  if (this.device.OpenSession() != 0) {
                     return false;
                  }

                  this.device.WaitForPrinting();
               }

               if (mode == 8) {
                  if (this.device.CancelCheck() != 0) {
                     return false;
                  }

                  this.device.WaitForPrinting();
               }

               this.device.Set_Summ1(this.amount);
               if (this.cashOperation() != 0) {
                  return false;
               } else {
                  return true;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
      }

      @Override
      protected void onPostExecute(Boolean result) {
         super.onPostExecute(result);
         int errorCode = this.device.Get_ResultCode();
         String errorDescription = this.device.Get_ResultCodeDescription();
         this.device.Disconnect();
         if (this.callback != null) {
            if (result) {
               this.callback.onSuccess();
            } else {
               this.callback.onError(errorCode, errorDescription);
            }
         }

      }
   }

   /**
    * Reads the device description through GetDeviceMetrics and Get_UDescription. A failed connect,
    * a failed metrics read or an exception returns an empty DeviceInfo rather than null, so
    * onPostExecute always has an object to pass on.
    */
   private static class DeviceInfoTask extends AsyncTask<Void, Void, FiscalUtils.DeviceInfo> {
      private classic_interface device;
      private final FiscalUtils.DeviceInfoCallback callback;

      DeviceInfoTask(FiscalUtils.DeviceInfoCallback callback) {
         this.callback = callback;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         this.device = new classic_interface();
      }

      @Override
      protected FiscalUtils.DeviceInfo doInBackground(Void... params) {
         try {
            this.device.Set_Password(1L);
            this.device.Set_SysAdminPassword(30L);
            this.device.Set_ConnectionURI(FiscalUtils.getConnectionUri());
            if (this.device.Connect() != 0) {
               return new FiscalUtils.DeviceInfo();
            } else {
               return this.device.GetDeviceMetrics() != 0 ? new FiscalUtils.DeviceInfo() : new FiscalUtils.DeviceInfo(this.device.Get_UDescription());
            }
         } catch (Exception e) {
            e.printStackTrace();
            return new FiscalUtils.DeviceInfo();
         }
      }

      @Override
      protected void onPostExecute(FiscalUtils.DeviceInfo result) {
         super.onPostExecute(result);
         int errorCode = this.device.Get_ResultCode();
         String errorDescription = this.device.Get_ResultCodeDescription();
         this.device.Disconnect();
         if (this.callback != null) {
            if (errorCode != 0) {
               this.callback.onError(errorCode, errorDescription);
            } else {
               this.callback.onSuccess(result);
            }
         }

      }
   }

   /**
    * onSuccess receives the DeviceInfo built by DeviceInfoTask, typed as Object, so callers must
    * cast it.
    */
   public interface DeviceInfoCallback {
      void onSuccess(Object info);

      void onError(int code, String description);
   }

   /**
    * Holds the description read from the register; the no-argument constructor stores an empty
    * string and is what failed reads return.
    */
   public static class DeviceInfo {
      private final String description;

      public DeviceInfo() {
         this("");
      }

      public String getDescription() {
         return this.description;
      }

      public DeviceInfo(String description) {
         this.description = description;
      }
   }
}
