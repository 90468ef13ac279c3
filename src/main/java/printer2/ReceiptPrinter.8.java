package printer2;

import android.graphics.Bitmap;
import android.text.TextUtils;
import app.model.Printer;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
public class ReceiptPrinter {

    /**
     * volatile, so a reference published under lock is seen fully constructed by threads that read
     * it without the lock.
     */
    private static volatile ReceiptPrinter instance;
    private static final Object lock = new Object();
    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent print jobs do
     * not queue behind one another.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();


    /**
     * Builds ESC/POS command bytes. Every command method below falls back to the generic sequence
     * when printerInfo is null or its manufacturer or name is empty. Every manufacturer and model
     * case currently emits the same bytes as that fallback, so a model-specific sequence belongs
     * in its own case.
     */
    public static class CommandBuilder {
        private byte[] buffer;
        private Printer printerInfo;
        private int codePage;
        private String charset;

        /**
         * ESC a n selects justification for the following lines (0 left, 1 centre, 2 right). The
         * value is cast to byte without any range check.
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

            // Uppercasing with Locale.ENGLISH keeps the case labels matching on devices with a
            // Turkish or other locale-specific case mapping. The trim drops stray spaces that
            // would otherwise miss every case.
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

        public byte[] printRasterBitmap(int mode, Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The width in bytes is rounded up, so a 300-dot row needs 38 bytes (37 full bytes
            // plus 4 spare bits). The same lf sizes the image buffer and is sent as xL/xH.
            int lfRemainder = width % 8;
            int lf = width / 8;
            if (lfRemainder != 0) lf = lf + 1;
            // Width in bytes and height in dots are split into the little-endian low/high pairs
            // that GS v 0 expects; a height of 600 gives low 88 and high 2. Since each half is
            // cast to byte, heights of 65536 or more do not fit and wrap.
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
                            // With width 300 the first byte starts at bit position 4, so its top 4
                            // bits stay blank and the remaining 296 dots fill exactly 37 whole
                            // bytes. Because of this, k ends every row at lf and never writes into
                            // the next row.
                            start = 8 - lfRemainder;
                        }
                        for (point = start; point < 8 && x < width; point++, x++) {
                            int cPixel = bitmap.getPixel(x, y);
                            // The unsigned shift keeps alpha in 0..255; a signed shift would make
                            // opaque pixels negative and leave them unprinted.
                            int A = (cPixel >>> 24);
                            int R = (cPixel >> 16) & 0xff;
                            int G = (cPixel >> 8) & 0xff;
                            int B = cPixel & 255;
                            // Grey uses the ITU-R BT.601 luma weights. A dot is printed only when
                            // the pixel is mostly opaque (alpha above 128) and darker than 160, so
                            // transparent areas come out blank whatever their colour.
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
                    // Rows are stored top to bottom with no gap between them: row y starts at y *
                    // lf.
                    imageBytes[(y * lf) + k] = b;
                    k++;
                }
            }

            if (printerInfo == null) {
                // The GS v 0 header must be appended before the image bytes, because the printer
                // reads the next lf * height bytes as raster data.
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

        public byte[] printBitmap(Bitmap bitmap) {
            // Mode 0 is normal density for GS v 0; the other modes scale the image double width or
            // double height.
            return printRasterBitmap(0, bitmap);
        }

        /**
         * GS V with a mode and a feed byte. All four bytes are always sent, whatever the mode.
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


        public byte[] printFilledLine(byte mWidth, String fillerChar, String leftText, String rightText) throws UnsupportedEncodingException {
            StringBuilder finalString = new StringBuilder(leftText + rightText);
            int cutResource = 0;
            // mWidth must be 0, 1 or 17. Any other value leaves cutResource at 0, and the division
            // below then throws ArithmeticException.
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
                // The column count is scaled and truncated for 58 mm paper; 48 columns become 34
                // (48 * 0.725 = 34.8).
                cutResource = (int) (cutResource * 0.725);
            }

            int mod = finalString.length();


            // This rounds up to the next multiple of the line width and is always strictly larger.
            // With 48 columns, 20 characters give 48, while exactly 48 characters give 96, which
            // fills a whole extra line.
            mod = cutResource * (mod / cutResource + 1);
            // fillerChar must not be empty, or this divides by zero. Each insert lands at the end
            // of leftText, so the filler copies collect between leftText and rightText.
            int fillerLength = (mod - finalString.length()) / fillerChar.length();

            for (int i = 0; i < fillerLength; ++i) {
                finalString.insert(leftText.length(), fillerChar);
            }

            int remainingCharCount = mod - finalString.length();
            // This fills the gap left when a multi-character filler does not divide it evenly. A
            // 27-character gap with "-=" inserts 13 copies and then one "-".
            if (0 < remainingCharCount && remainingCharCount < fillerChar.length()) {
                int insertPoint = leftText.length() + (fillerLength * fillerChar.length());
                finalString.insert(insertPoint, fillerChar.substring(0, remainingCharCount));
            }


            return encodeText(finalString.toString());
        }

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
            // Spaces are added on the left only. "TOTAL" on 48 columns gets 21 spaces. A message
            // as long as the line or longer makes padding zero or negative, so it is sent
            // unchanged.
            int padding = (cutResource - finalString.length()) / 2;
            for (int i = 0; i < padding; i++) {
                finalString.insert(0, " ");
            }

            return encodeText(finalString.toString());
        }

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
            // The comparison is strict, so texts whose combined length equals the width take the
            // two-line path.
            if (leftText.length() + rightText.length() < cutResource) {
                StringBuilder finalString = new StringBuilder(leftText);
                // With 48 columns, a 10-character left text and an 8-character right text get 30
                // spaces between them.
                int padding = cutResource - (leftText.length() + rightText.length());
                for (int i = 0; i < padding; i++) {
                    finalString.insert(leftText.length(), " ");
                }
                return encodeText(finalString.append(rightText).toString());
            } else {
                // too long for one line: left text goes on its own line, right text is right-aligned below
                builder.encodeText(leftText);
                builder.newLine();
                StringBuilder finalString = new StringBuilder(rightText);
                // A right text longer than the width gets no padding and is sent as is.
                int padding = cutResource - rightText.length();
                for (int i = 0; i < padding; i++) {
                    finalString.insert(0, " ");
                }
                return encodeText(finalString.toString());
            }
        }
    }

}
