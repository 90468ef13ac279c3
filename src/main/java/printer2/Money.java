package printer2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.mellelor.pos.lib.LibUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import barcode.QrEncodeException;

/**
 * Money, quantity and text helpers shared by the sale, print and fiscal code.
 *
 * <p>Rounding is half-up on the decimal value (so 2.675 rounds to 2.68). Numbers are formatted
 * with a fixed count of decimals, a dot as the decimal separator and no grouping, so the text can
 * be parsed back and sent to devices; the variants that take a flag use the device locale's
 * separator when the flag is false. A unit or currency text, when not null or empty, follows the
 * number after a space, except "%" which follows it directly. Parsing accepts a dot or a comma as
 * the decimal separator and returns the given default for empty or unparsable text.
 */
public final class Money {

    private Money() {
    }

    // ---------- rounding ----------

    public static double round(double value) {
        return round(value, 2);
    }

    public static double round(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundTo(double value, int digits) {
        return round(value, digits);
    }

    public static double roundValue(double value, int digits) {
        return round(value, digits);
    }

    public static double roundDecimal(double value, int digits) {
        return round(value, digits);
    }

    public static double roundPrice(double value, int digits) {
        return round(value, digits);
    }

    /**
     * Two decimals.
     */
    public static double roundMoney(double value) {
        return round(value, 2);
    }

    /**
     * Three decimals.
     */
    public static double roundQuantity(double value) {
        return round(value, 3);
    }

    /**
     * Null counts as 0.
     */
    public static double roundBoxed(Double value, int digits) {
        return round(value != null ? value : 0.0, digits);
    }

    /**
     * Null counts as 0.
     */
    public static double roundNullable(Double value, int digits) {
        return roundBoxed(value, digits);
    }

    /**
     * Rounds toward zero.
     */
    public static double roundDown(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(digits, RoundingMode.DOWN).doubleValue();
    }

    /**
     * Rounds toward negative infinity.
     */
    public static double floorTo(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(digits, RoundingMode.FLOOR).doubleValue();
    }

    /**
     * The amount in minor units (hundredths), or the fallback when the amount is not a finite
     * number.
     */
    public static int toMinor(double amount, int fallback) {
        if (Double.isNaN(amount) || Double.isInfinite(amount)) {
            return fallback;
        }
        return (int) Math.round(round(amount, 2) * 100.0);
    }

    // ---------- formatting ----------

    /**
     * The value with the given count of decimals, a dot separator and no grouping.
     */
    private static String plain(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return new BigDecimal(Double.toString(value)).setScale(Math.max(digits, 0), RoundingMode.HALF_UP).toPlainString();
    }

    private static String withSeparator(double value, int digits, boolean dot) {
        String text = plain(value, digits);
        if (dot) {
            return text;
        }
        return text.replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator());
    }

    private static String withUnit(String number, String unit) {
        if (TextUtils.isEmpty(unit)) {
            return number;
        }
        return "%".equals(unit) ? number + unit : number + " " + unit;
    }

    /**
     * Two decimals.
     */
    public static String format(double value) {
        return plain(value, 2);
    }

    public static String format(double value, int digits) {
        return plain(value, digits);
    }

    public static String format(double value, int digits, boolean dot) {
        return withSeparator(value, digits, dot);
    }

    public static String format(double value, int digits, String unit) {
        return withUnit(plain(value, digits), unit);
    }

    public static String formatAmount(double value) {
        return plain(value, 2);
    }

    public static String formatAmount(double value, int digits) {
        return plain(value, digits);
    }

    public static String formatAmount(double value, int digits, boolean dot) {
        return withSeparator(value, digits, dot);
    }

    public static String formatAmount(double value, int digits, String unit) {
        return withUnit(plain(value, digits), unit);
    }

    public static String formatNumber(double value, int digits) {
        return plain(value, digits);
    }

    public static String formatNumber(double value, int digits, String unit) {
        return withUnit(plain(value, digits), unit);
    }

    public static String formatNumber(double value, int digits, boolean dot) {
        return withSeparator(value, digits, dot);
    }

    public static String formatFixedDigits(double value, int digits, boolean dot) {
        return withSeparator(value, digits, dot);
    }

    public static String formatDecimal(double value, int digits) {
        return plain(value, digits);
    }

    public static String formatDecimal(double value, int digits, String unit) {
        return withUnit(plain(value, digits), unit);
    }

    public static String formatSum(double value) {
        return plain(value, 2);
    }

    public static String formatSum(double value, int digits) {
        return plain(value, digits);
    }

    public static String formatSum(double value, int digits, String unit) {
        return withUnit(plain(value, digits), unit);
    }

    /**
     * Two decimals.
     */
    public static String formatMoney(double value) {
        return plain(value, 2);
    }

    public static String formatMoney(double value, int digits, String unit) {
        return withUnit(plain(value, digits), unit);
    }

    /**
     * Two decimals.
     */
    public static String formatShort(double value) {
        return plain(value, 2);
    }

    /**
     * Two decimals and the app's currency.
     */
    public static String formatCurrency(double value) {
        return withUnit(plain(value, 2), LibUtils.getCurrency());
    }

    public static String formatCurrency(double value, int digits, String currency) {
        return withUnit(plain(value, digits), currency);
    }

    public static String formatWithCurrency(double value, int digits, String currency) {
        return withUnit(plain(value, digits), currency);
    }

    public static String formatBalance(double value, int digits, String unit) {
        return withUnit(plain(value, digits), unit);
    }

    public static String formatQuantity(double value, int digits, String unit) {
        return withUnit(plain(value, digits), unit);
    }

    public static String formatWithUnit(double value, int digits, String unit) {
        return withUnit(plain(value, digits), unit);
    }

    public static String formatValue(double value, int digits) {
        return plain(value, digits);
    }

    public static String formatValue(double value, int digits, String unit) {
        return withUnit(plain(value, digits), unit);
    }

    /**
     * The number only; callers add the sign.
     */
    public static String formatPercent(double value, int digits) {
        return plain(value, digits);
    }

    public static String formatTax(double value, int digits) {
        return plain(value, digits);
    }

    public static String formatFixed(double value, int digits) {
        return plain(value, digits);
    }

    public static String formatRounded(double value, int digits) {
        return plain(value, digits);
    }

    /**
     * For amounts already multiplied by 100: the digits only, e.g. 1234.5 with 0 decimals gives
     * "1235".
     */
    public static String formatCents(double value, int digits) {
        return plain(value, digits);
    }

    /**
     * The symbol of an ISO 4217 currency code in the device locale, or the text itself when it is
     * not such a code.
     */
    public static String getCurrencySymbol(String currency) {
        if (TextUtils.isEmpty(currency)) {
            return "";
        }
        try {
            return Currency.getInstance(currency.trim().toUpperCase(Locale.ROOT)).getSymbol();
        } catch (IllegalArgumentException e) {
            return currency;
        }
    }

    // ---------- parsing ----------

    private static String numeric(String text) {
        if (text == null) {
            return "";
        }
        return text.trim().replace(" ", "").replace("\u00a0", "").replace(',', '.');
    }

    public static double parse(String text, double fallback) {
        try {
            return Double.parseDouble(numeric(text));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static double parseDouble(String text, double fallback) {
        return parse(text, fallback);
    }

    public static double parseAmount(String text, double fallback) {
        return parse(text, fallback);
    }

    public static long parseAmount(String text, long fallback) {
        return parseLong(text, fallback);
    }

    public static long toAmount(String text, long fallback) {
        return parseLong(text, fallback);
    }

    public static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(numeric(text));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static int parseIntOr(String text, int fallback) {
        return parseInt(text, fallback);
    }

    public static int parseIntOrDefault(String text, int fallback) {
        return parseInt(text, fallback);
    }

    public static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(numeric(text));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static long parseLongOr(String text, long fallback) {
        return parseLong(text, fallback);
    }

    public static long parseLongOrDefault(String text, long fallback) {
        return parseLong(text, fallback);
    }

    public static long parseOrDefault(String text, long fallback) {
        return parseLong(text, fallback);
    }

    // ---------- dates ----------

    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "dd.MM.yyyy"};

    /**
     * Epoch milliseconds of an ISO date, an ISO date-time (with or without zone) or a dd.MM.yyyy
     * date. Text that is none of these gives Long.MAX_VALUE, so that it never reads as past.
     */
    public static long parseDate(String text) {
        if (!TextUtils.isEmpty(text)) {
            for (String pattern : DATE_PATTERNS) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                    format.setLenient(false);
                    Date date = format.parse(text.trim());
                    if (date != null) {
                        return date.getTime();
                    }
                } catch (ParseException | IllegalArgumentException ignored) {
                    // next pattern
                }
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * dd.MM.yyyy in the device's time zone.
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(millis));
    }

    /**
     * dd.MM.yyyy, with HH:mm after it when withTime is set, in the device's time zone.
     */
    public static String formatTimestamp2(long millis, boolean withTime) {
        return new SimpleDateFormat(withTime ? "dd.MM.yyyy HH:mm" : "dd.MM.yyyy", Locale.US).format(new Date(millis));
    }

    /**
     * Midnight at the start of the day of the given time, in the device's time zone.
     */
    public static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // ---------- text ----------

    public static String emptyIfNull(String text) {
        return text != null ? text : "";
    }

    public static String asString(CharSequence text) {
        return text != null ? text.toString() : "";
    }

    public static String stringOf(CharSequence text) {
        return asString(text);
    }

    /**
     * Trimmed, with runs of white space made one space.
     */
    public static String normalizeText(CharSequence text) {
        return asString(text).trim().replaceAll("\\s+", " ");
    }

    public static String normalizeName(String name) {
        return normalizeText(name);
    }

    /**
     * Trimmed and upper case.
     */
    public static String normalizeCode(String code) {
        return emptyIfNull(code).trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Trimmed; null gives "".
     */
    public static String formatName(String name) {
        return emptyIfNull(name).trim();
    }

    /**
     * The text of a value with control characters made spaces and the ends trimmed; null gives "".
     */
    public static String sanitize(Object value) {
        return value == null ? "" : String.valueOf(value).replaceAll("\\p{Cntrl}", " ").trim();
    }

    public static String sanitizeText(String text) {
        return sanitize(text);
    }

    /**
     * One line for the register's print buffer: line breaks and tabs become spaces.
     */
    public static String prepareForPrinting(String text) {
        return normalizeText(sanitize(text));
    }

    /**
     * The cashier name as the register takes it: trimmed, at most 64 characters.
     */
    public static String toOperatorName(String name) {
        String text = normalizeText(name);
        return text.length() > 64 ? text.substring(0, 64) : text;
    }

    /**
     * The product code, or the line number when the product has none.
     */
    public static String formatCode(String code, int index) {
        return TextUtils.isEmpty(code) ? String.valueOf(index) : code;
    }

    public static String join(Iterable<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(item);
            }
        }
        return builder.toString();
    }

    // ---------- keys, hashes and bytes ----------

    /**
     * The key of a login and password pair: the hex SHA-256 of both, so the password itself is
     * not kept in the key.
     */
    public static String buildKey(String login, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((emptyIfNull(login) + "\n" + emptyIfNull(password)).getBytes(StandardCharsets.UTF_8));
            return toHex(hash).toLowerCase(Locale.ROOT);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The lower-case hex HMAC-MD5 of the text, keyed with the password.
     */
    public static String hash(String text, String password) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(emptyIfNull(password).getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            return toHex(mac.doFinal(emptyIfNull(text).getBytes(StandardCharsets.UTF_8))).toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Upper-case hex, two digits a byte; null gives "".
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString().toUpperCase(Locale.ROOT);
    }

    /**
     * Reverses the order of the bytes in place.
     */
    public static void reverseBytes(byte[] bytes) {
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }

    /**
     * The UTF-8 text of zlib-deflated bytes, or the fallback when they cannot be inflated.
     */
    public static String inflateOrDefault(byte[] data, String fallback) {
        if (data == null) {
            return fallback;
        }
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
            byte[] buffer = new byte[4096];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return fallback;
                }
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (DataFormatException e) {
            return fallback;
        } finally {
            inflater.end();
        }
    }

    // ---------- images ----------

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * A black-on-white QR code of the text, size by size pixels.
     */
    public static Bitmap createQrBitmap(String text, int size) throws QrEncodeException {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            throw new QrEncodeException(e);
        }
    }

    /**
     * The bitmap as a one-bit raster for a receipt printer: rows of (width + 7) / 8 bytes, eight
     * pixels a byte with the leftmost in the high bit, a set bit for a dark pixel. With dither the
     * grey levels are spread by error diffusion; without it a pixel is dark below half brightness.
     * Transparent pixels count as white.
     */
    public static byte[] toRaster(Bitmap bitmap, boolean dither) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] grey = new float[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float alpha = Color.alpha(p) / 255f;
            float lum = 0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p);
            grey[i] = lum * alpha + 255f * (1f - alpha);
        }
        int rowBytes = (width + 7) / 8;
        byte[] raster = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                boolean dark = grey[i] < 128f;
                if (dark) {
                    raster[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
                if (dither) {
                    float error = grey[i] - (dark ? 0f : 255f);
                    if (x + 1 < width) grey[i + 1] += error * 7 / 16;
                    if (y + 1 < height) {
                        if (x > 0) grey[i + width - 1] += error * 3 / 16;
                        grey[i + width] += error * 5 / 16;
                        if (x + 1 < width) grey[i + width + 1] += error / 16;
                    }
                }
            }
        }
        return raster;
    }
}
