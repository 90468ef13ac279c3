package printer2;
import app.model.Printer;
import app.model2.ConnectionType;
import app.model2.PrinterType;
import app.model2.ReceiptMode;
import app.model2.RequestPolicy;
import app.log.AppLogger;
import com.mellelor.pos.lib.LibUtils;

import android.os.AsyncTask;
import android.text.TextUtils;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Singleton holder for a shared thread pool, the nested ESC/POS command builder, and the LAN scan
 * and connection check tasks.
 */
public class ReceiptPrinter {
   private static volatile ReceiptPrinter instance;

   private static final Object lock = new Object();

   /**
    * A cached pool creates a new thread whenever no idle one is free, so a subnet scan can hold up
    * to 255 sockets open at once.
    */
   private ExecutorService executor = Executors.newCachedThreadPool();


   /**
    * Builds ESC/POS command sequences into one byte array through append2.
    */
   public static class EscPosBuilder {
       private byte[] buffer;
       private int codePage;
       private String charset;

       private Printer printerInfo;

       public EscPosBuilder(Printer printerInfo) {
           this(printerInfo, null);
       }

       /**
        * initialBuffer is cloned, so later changes to the caller's array do not reach this
        * builder. With a null printerInfo the charset stays null and codePage stays 0.
        */
       EscPosBuilder(Printer printerInfo, byte[] initialBuffer) {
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
        * ESC M n selects the character font. isFont is cast to a byte, so only its low 8 bits are
        * sent, and 256 becomes 0.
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

           // Every manufacturer and model branch sends the same ESC M n; a model that needs other
           // bytes gets its own case here. Upper-casing with Locale.ENGLISH keeps the match
           // independent of the device locale, such as the Turkish dotless i. Trim runs after it,
           // so padded names still match.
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
        * Returns the internal array itself, not a copy.
        */
       public byte[] getBuffer() {
           return buffer;
       }

       /**
        * ESC @ resets the printer to its power-on modes, so size, font or code page settings from
        * an earlier job do not carry over.
        */
       public byte[] initialize() {
           return append2(new byte[]{0x1B, 0x40});
       }

       public byte[] newLine() {
           return feedLines(1);
       }

       /**
        * Sends count LF bytes, so 3 gives 0A 0A 0A. A zero or negative count throws instead of
        * sending nothing.
        */
       public byte[] feedLines(int count) {
           if (count < 1) {
               throw new IllegalArgumentException("Параметр count должен быть >= 1.");
           }
           byte[] c = new byte[count];
           Arrays.fill(c, (byte) 0x0A);
           return append2(c);
       }

       public void setCharset(Printer p) {
           this.charset = ReceiptPrinter.getCharsetName(p);
       }

       public void setCodePage(Printer p) {
           this.codePage = ReceiptPrinter.getTableResource(p);
       }

       /**
        * GS ! n takes the width multiplier minus one in the high nibble and the height multiplier
        * minus one in the low nibble. So 0x11 doubles both and 0x00 is normal size.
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

           // Every branch sends the same GS ! n, as in setFont.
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
           // codePage holds whatever getTableResource returned. With no printer it stays 0, so ESC
           // t 0 is sent.
           return selectCodePage(codePage);
       }

       /**
        * ESC t n selects the character code table. A value of -1 means no table is selected:
        * nothing is appended and the current buffer is returned.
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

           // Every branch sends the same ESC t n, as in setFont.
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
           // The encoded bytes go straight into the buffer, so the code table selected earlier has
           // to match customCharset for the glyphs to print correctly.
           return append2(TextEncoder.encode(plainText, customCharset));
       }
   }


   public interface Callback {
       void onResult(boolean success);
   }


   public interface PrinterLoadListener {
       void onConfigured(Printer p);
       void onLoaded(ArrayList printers);
   }


   /**
    * Probes every address that shares the local address up to its last dot. Each responding
    * printer goes to onConfigured on the UI thread, then the full list goes to onLoaded.
    */
   private static class ScanTask extends AsyncTask {
       private PrinterLoadListener listener;

       ScanTask(PrinterLoadListener listener) {
           this.listener = listener;
       }

       /**
        * Port 9100 is the raw printing port. Connect waits up to 5 s and each read up to 20 s. Any
        * failure before the printer is added, including a refused connect, is only logged, and the
        * host is skipped.
        */
       private void scanHost(String IP, List printers) {
           Socket socket = null;

           try {
               InetSocketAddress inetSocketAddress = new InetSocketAddress(IP, 9100);
               socket = new Socket();
               socket.setSoTimeout(20000);
               socket.connect(inetSocketAddress, 5 * 1000);

               OutputStream outputStream = socket.getOutputStream();
               EscPosBuilder escPosBuilder = new EscPosBuilder();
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

               // The literal text "null" marks fields the printer never answered, and it is passed
               // to Printer as is.
               String[] info = {"null", "null", "null", "null"};

               int baseEndpointNumber = 0;
               int executorEndpointNumber = 0;
               int paymentEndpointNumber = 0;

               InputStream inputStream = null;
               // Read errors are caught here, not by the outer catch. A host that accepts the
               // connection but answers only partly is still added, with the fields read so far.
               try {
                   inputStream = socket.getInputStream();
                   // The first three reply bytes are taken as single-byte values, ahead of the
                   // text fields.
                   baseEndpointNumber = inputStream.read();
                   executorEndpointNumber = inputStream.read();
                   paymentEndpointNumber = inputStream.read();

                   for (int i = 0; i < 4; i++) {
                       StringBuilder stringBuilder = new StringBuilder();
                       int readByte = inputStream.read();
                       // A leading 0x5F ('_') byte is dropped from each field, and every field
                       // ends at a 0 byte.
                       if (readByte != 0x5F) {
                           stringBuilder.append((char) readByte);
                       }
                       while (true) {
                           readByte = inputStream.read();
                           if (readByte == 0) break;
                           stringBuilder.append((char) readByte);
                       }
                       info[i] = stringBuilder.toString();
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }

               // Empty fields also become "null" and the others are trimmed, so no field passed on
               // is empty.
               for (int i = 0; i < 4; i++) {
                   if (TextUtils.isEmpty(info[i])) {
                       info[i] = "null";
                   } else {
                       info[i] = info[i].trim();
                   }
               }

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
               // Hands this printer to onProgressUpdate on the UI thread while the scan continues.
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

       protected ArrayList scanSubnet(Void... ignoreParams) {
           ReceiptPrinter deviceFinder = ReceiptPrinter.getInstance();

           // Synchronized because scanHost runs on many pool threads that add to this list at the
           // same time.
           List printers = Collections.synchronizedList(new ArrayList<Printer>());

           String ip = LibUtils.getLocalIpAddress();
           if (ip != null) {
               // Keeps everything through the last dot, so "a.b.c.d" gives "a.b.c.", and the loop
               // tries suffixes 0 to 255.
               String prefix = ip.substring(0, ip.lastIndexOf('.') + 1);

               // Indexed by the last octet. The slot for this device's own address stays null and
               // is skipped when waiting.
               Future[] futures = new Future[256];
               for (int i = 0; i < 256; i++) {
                   final String test = prefix + i;
                   if (!test.equals(ip)) {
                       futures[i] = deviceFinder.executor.submit(() -> scanHost(test, printers));
                       try {
                           // A 20 ms pause between submissions spreads the 255 connection attempts
                           // over about 5 s. An interrupt only cuts one pause short.
                           TimeUnit.MILLISECONDS.sleep(20);
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                   }
               }
               // Waits for every probe so the returned list is complete. A failed probe is only
               // printed.
               for (int i = 0; i < 256; i++) {
                   Future response = futures[i];
                   if (response != null) {
                       try {
                           response.get();
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               }
           }

           // Returns a plain copy of the synchronized list. With no local IP the list is empty.
           return new ArrayList<Printer>(printers);
       }

       @Override
       protected Object doInBackground(Object[] params) {
           return scanSubnet((Void[]) params);
       }

       /**
        * Only the first printer of each progress batch is reported, and scanHost always publishes
        * exactly one.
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
        * listener is cleared after onLoaded, so a task reports completion at most once.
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
    * Checks whether a socket address accepts a TCP connection within 5 s, without sending
    * anything.
    */
   private static class ConnectTask extends AsyncTask {
       private Callback callback;

       ConnectTask(Callback callback) {
           this.callback = callback;
       }

       /**
        * Only params[0] is used. An empty array ends in the catch and returns false.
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
                   // Closes the socket when connect threw before the close in the try could run.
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
           return connect((SocketAddress[]) params);
       }

       /**
        * callback is cleared after the first result, so it fires at most once.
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
