package printer2;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Checks of scanned codes and entered texts.
 *
 * <p>A device label code holds a GTIN-14 and a serial number, written in one of three forms:
 * A with bracketed application identifiers, "(01)" + 14 digits + "(21)" + serial; B with bare
 * identifiers, "01" + 14 digits + "21" + serial; C with digits and serial only. The serial is 13
 * characters for the codes 01 and 03, 20 for 02 and 7 for 04. The SIGN patterns find the GTIN
 * with its identifier, the ID patterns the serial with its identifier.
 */
public final class BarcodeValidator {

    /**
     * Characters a GS1 serial may hold: printable ASCII from '!' to 'z'.
     */
    private static final String SERIAL = "[\\x21-\\x7A]";

    public static final Pattern SIGN_PATTERN_A = Pattern.compile("\\(01\\)\\d{14}");
    public static final Pattern SIGN_PATTERN_B = Pattern.compile("01\\d{14}");
    public static final Pattern SIGN_PATTERN_C = Pattern.compile("\\d{14}");

    public static final Pattern GTIN_AI01_PATTERN = SIGN_PATTERN_A;
    public static final Pattern GTIN_PREFIX_PATTERN = SIGN_PATTERN_B;
    public static final Pattern DATE_14_PREFIX_PATTERN = SIGN_PATTERN_C;

    public static final Pattern ID_PATTERN_A_01 = Pattern.compile("\\(21\\)" + SERIAL + "{13}");
    public static final Pattern ID_PATTERN_A_02 = Pattern.compile("\\(21\\)" + SERIAL + "{20}");
    public static final Pattern ID_PATTERN_A_04 = Pattern.compile("\\(21\\)" + SERIAL + "{7}");
    public static final Pattern ID_PATTERN_B_01 = Pattern.compile("21" + SERIAL + "{13}");
    public static final Pattern ID_PATTERN_B_02 = Pattern.compile("21" + SERIAL + "{20}");
    public static final Pattern ID_PATTERN_B_04 = Pattern.compile("21" + SERIAL + "{7}");
    public static final Pattern ID_PATTERN_C_01 = Pattern.compile(SERIAL + "{13}");
    public static final Pattern ID_PATTERN_C_02 = Pattern.compile(SERIAL + "{20}");
    public static final Pattern ID_PATTERN_C_04 = Pattern.compile(SERIAL + "{7}");

    private static final Pattern FORMAT_A = Pattern.compile("^\\(01\\)\\d{14}\\(21\\).+");
    private static final Pattern FORMAT_B = Pattern.compile("^01\\d{14}21.+");
    private static final Pattern FORMAT_C = Pattern.compile("^\\d{14}" + SERIAL + "+");
    private static final Pattern IPV4 = Pattern.compile("^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$");

    private BarcodeValidator() {
    }

    private static boolean isKnownCode(String code) {
        return "01".equals(code) || "02".equals(code) || "03".equals(code) || "04".equals(code);
    }

    public static boolean isFormatA(String code, String data) {
        return isKnownCode(code) && FORMAT_A.matcher(data).matches();
    }

    public static boolean isFormatB(String code, String data) {
        return isKnownCode(code) && FORMAT_B.matcher(data).matches();
    }

    public static boolean isFormatC(String code, String data) {
        return isKnownCode(code) && FORMAT_C.matcher(data).matches();
    }

    /**
     * 14 digits whose last digit is the GS1 check digit of the first 13.
     */
    public static boolean isValidFiscalSign(String gtin) {
        if (gtin == null || !gtin.matches("\\d{14}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 13; i++) {
            int digit = gtin.charAt(i) - '0';
            sum += (i % 2 == 0) ? digit * 3 : digit;
        }
        return (10 - sum % 10) % 10 == gtin.charAt(13) - '0';
    }

    public static boolean isValidGtin14(String gtin) {
        return isValidFiscalSign(gtin);
    }

    /**
     * An object with a non-empty "_id" and "name".
     */
    public static boolean hasIdAndName(JSONObject jo) {
        return jo != null && !TextUtils.isEmpty(jo.optString("_id", "")) && !TextUtils.isEmpty(jo.optString("name", ""));
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A login, which is an e-mail address.
     */
    public static boolean isValid(String login) {
        return isValidEmail(login);
    }

    /**
     * A dotted IPv4 address.
     */
    public static boolean isValidText(String address) {
        return address != null && IPV4.matcher(address).matches();
    }
}
