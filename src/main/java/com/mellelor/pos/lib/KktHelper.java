/*
 * Keeps the selected fiscal register type, its display name and a legacy XML settings string in
 * the app's shared preferences, and routes most other operations on the stored integer type. Each
 * dispatching method reads getKktType when it starts, so after a saveKktType call, setupKkt,
 * syncSettings, authenticate, describeStatus and the identifier getters all take the new branch.
 * migrateSettings turns the legacy XML into JSON settings for the type 0 driver. parseCode pulls a
 * fiscal sign and a register id out of scanned data into ParsedKktData. buildCheckString and
 * verifyChecksum create and check a 16-digit string that ends in a CRC.
 */
package com.mellelor.pos.lib;

import app.aman.AmanUtils;
import app.checkbox.CheckboxManager;
import app.fiscal.FiscalService;
import app.fiscal.UnitCodes;
import app.fiscal.shtrih.FiscalUtils;
import app.model.Checkbox;
import app.ofd.Ofd24Client;
import app.ofd.OfdClient;
import app.bralera.BraleraApi;
import atol.AtolUtils;
import atol.QueryResult;
import fiscal.client.DeviceInfo;
import fiscal.client.MicroUaApi;
import welvario.WelvarioApi;
import printer2.BarcodeValidator;
import printer2.Money;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.android.volley.VolleyError;

import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Helpers for the configured KKT (fiscal register): type and name storage,
 * connection/authentication checks, status description and fiscal code parsing.
 */
public abstract class KktHelper {
    /**
     * Besides naming the class, this value is passed as the first argument of the type 5 authorize
     * call in authenticate.
     */
    public static final String TAG = "c";

    /**
     * authenticate reports its outcome through this, and the type 11 branch hands the same
     * instance to the platform's onRequest. Depending on the branch, it may be called before
     * authenticate returns or later from a network or driver callback.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * Reads the KKT type from the app preferences.
     *
     * @return int KKT type, -1 if none is set
     */
    public static int getKktType() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getInt("com.mellelor.pos.lib.LibKkt.PREF_KKT", -1) : -1;
    }

    /**
     * Returns false only when preferences are unavailable. apply() updates the in-memory
     * preferences at once, so a getKktType call right after this already sees the new value, even
     * though the disk write is asynchronous.
     */
    public static boolean saveKktType(int kkmType) {
        SharedPreferences prefs = LibApp.getPreferences();
        if(prefs != null) {
            prefs.edit().putInt("com.mellelor.pos.lib.LibKkt.PREF_KKT", kkmType).apply();
            return true;
        }
        return false;
    }

    /**
     * Gets the KKT short name from the main app data (preferences).
     *
     * @return String KKT short name
     */
    public static String getKktName() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("com.mellelor.pos.lib.LibKkt.PREF_KKT_NAME", "") : "";
    }

    /**
     * A null or empty name removes the key instead of storing "", and getKktName then falls back
     * to its own "" default. The signature matches MessageCallback, so setupKkt passes it as a
     * method reference and stores whatever describeStatus reports.
     */
    public static boolean saveKktName(String kktName) {
        SharedPreferences prefs = LibApp.getPreferences();
        if(prefs != null) {
            if(TextUtils.isEmpty(kktName)) prefs.edit().remove("com.mellelor.pos.lib.LibKkt.PREF_KKT_NAME").apply();
            else prefs.edit().putString("com.mellelor.pos.lib.LibKkt.PREF_KKT_NAME", kktName).apply();
            return true;
        }
        return false;
    }

    /**
     * True only while the legacy XML settings string is still stored. migrateSettings clears it
     * before parsing, so this becomes false after the first migration attempt, even if that
     * attempt fails.
     */
    public static boolean hasSettingsXml() {
        return !TextUtils.isEmpty(getSettingsXml());
    }

    /**
     * Returns "" when preferences are unavailable or the key is absent. Both cases make
     * hasSettingsXml false and make migrateSettings skip all parsing.
     */
    private static String getSettingsXml() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_kkm_settings_xml","") : "";
    }

    private static void clearSettingsXml() {
        SharedPreferences prefs = LibApp.getPreferences();
        if(prefs != null) prefs.edit().remove("pref_kkm_settings_xml").apply();
    }

    /**
     * Maps the stored integer type to a short string code. No preference set (-1) gives "none",
     * while a stored value outside the listed cases, for example 14, falls through to "".
     */
    public static String getKktCode() {
        switch(getKktType()) {
            case -1: return "none";
            case 0: return "atol";
            case 1: return "shtrihm";
            case 4: return "aman";
            case 6: return "checkbox";
            case 2: return "mspos";
            case 5: return "webkassakz";
            case 7: return "ofd24";
            case 12: return "mobilkassauz";
            case 13: return "bralera";
            case 10: return "yakassa";
            case 11: return "newcaskg";
            case 8: return "ofd24v2";
            case 3: return "micro_ua";
            case 9: return "ekassam_az";
        }
        return "";
    }

    /**
     * Only types 6, 3, 13, 10, 11 and 8 count as cloud based. Every other value returns false,
     * including -1 and unmapped numbers.
     */
    public static boolean isCloudBased() {
        switch(KktHelper.getKktType()) {
            case 6: return true;  // checkbox
            case 3: return true;  // micro_ua
            case 13: return true; // bralera
            case 10: return true; // yakassa
            case 11: return true; // newcaskg
            case 8: return true;  // ofd24v2
        }
        return false;
    }

    /**
     * Converts the legacy XML preferences into the JSON settings string of the type 0 driver. It
     * needs a Context so it can reach that driver's settings object.
     */
    public static void migrateSettings(Context context) {
        // The type is set to 0 before anything else, so it ends up 0 even when no XML is stored
        // and nothing else happens.
        KktHelper.saveKktType(0);
        Map<String, String> parsed = new HashMap<>();
        String xml = KktHelper.getSettingsXml();
        if(!TextUtils.isEmpty(xml)) {
            // Cleared before parsing, so if the XML is malformed it is not read again on a later
            // call, and only the values parsed before the failure survive.
            KktHelper.clearSettingsXml();
            try {
                XmlPullParser p = Xml.newPullParser();
                String currKey = null;
                p.setInput(new StringReader(xml));
                // Walks the pull-parser events by hand. The key comes from the first attribute of
                // each <value> start tag, and the next TEXT event supplies its value. For example,
                // <value name="Port">USB</value> yields Port → USB.
                while(p.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (p.getEventType()) {
                        case XmlPullParser.START_TAG:
                            // Only the first attribute is read, whatever its name, so a <value>
                            // tag whose first attribute is not the key would store the wrong key.
                            if (p.getName().equals("value") && p.getAttributeCount() > 0) {
                                currKey = p.getAttributeValue(0);
                            }
                            break;
                        case XmlPullParser.TEXT:
                            if(!TextUtils.isEmpty(currKey)) {
                                parsed.put(currKey, p.getText());
                                // Resetting the key means only the first text chunk after a tag is
                                // kept. Whitespace text between tags is also ignored, because no
                                // key is pending then.
                                currKey = null;
                            }
                            break;
                    }
                    p.next();
                }
            } catch (Exception e) { e.printStackTrace(); }

            if(!parsed.isEmpty()) {
                try {
                    // Starts from the driver's current JSON settings, so keys not touched below
                    // keep their existing values.
                    JSONObject settings = new JSONObject(AtolUtils.getFptr(context).getSettings());
                    String port = parsed.get("Port");
                    String MACAddress = parsed.get("MACAddress");
                    String IPAddress = parsed.get("IPAddress");
                    String IPPort = parsed.get("IPPort");

                    // The legacy port string is first mapped to a number. An unrecognised or
                    // missing port leaves the settings unchanged, but they are still written back
                    // below.
                    if(!TextUtils.isEmpty(port)) {
                        // port types: 0 COM, 1 USB, 2 TCP/IP, 3 Bluetooth
                        int type = -1;
                        switch(port) {
                            case "TTY": type = 0; break;
                            case "USB": type = 1; break;
                            case "TCPIP": type = 2; break;
                            case "BLUETOOTH": type = 3; break;
                        }
                        // Every recognised port sets Port and OfdChannel="2". Only TCPIP also
                        // copies the IP address and port, and only BLUETOOTH copies the MAC
                        // address, each only when that value is non-empty.
                        switch(type) {
                            case 0: {
                                settings.put("Port", "0");
                                settings.put("OfdChannel", "2");
                            } break;
                            case 1: {
                                settings.put("Port", "1");
                                settings.put("OfdChannel", "2");
                            } break;
                            case 2: {
                                settings.put("Port", "2");
                                settings.put("OfdChannel", "2");
                                if(!TextUtils.isEmpty(IPAddress)) settings.put("IPAddress", IPAddress);
                                if(!TextUtils.isEmpty(IPPort)) settings.put("IPPort", IPPort);
                            } break;
                            case 3: {
                                settings.put("Port", "3");
                                settings.put("OfdChannel", "2");
                                if(!TextUtils.isEmpty(MACAddress)) {
                                    settings.put("MACAddress", MACAddress);
                                }
                            } break;
                        }
                    }

                    // The write is asynchronous and has no callback, so this method returns before
                    // the driver has applied the settings.
                    AtolUtils.setSettingsAsync(context, settings.toString(), null);
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * Runs start-up work for the selected type. Types other than -1, 0, 1, 2, 4 and 6 do nothing
     * here.
     */
    public static void setupKkt(Context context) {
        switch(getKktType()) {
            case -1: {
                // With no type set, a device whose manufacturer string matches is configured
                // automatically: the first URI from the resource array is saved and the type
                // becomes 1. If the array is empty, nothing changes.
                if(TextUtils.equals(Build.MANUFACTURER, "SHTRIH-M")) {
                    String[] shtrihUris = context.getResources().getStringArray(R.array.shtrihUris);
                    if(shtrihUris.length > 0) {
                        FiscalUtils.saveConnectionUri(shtrihUris[0]);
                        KktHelper.saveKktType(1);
                        // By the time this runs the type already reads as 1, so the device
                        // description, not the passed default, normally becomes the stored name.
                        KktHelper.describeStatus(context, KktHelper::saveKktName, "Штрих-М");
                    }
                }
            } break;
            // The status description is saved as the KKT name, then getTaxSet is called. Its
            // return value is not used here.
            case 2: {
                KktHelper.describeStatus(context, KktHelper::saveKktName, "MSPOS");
                FiscalService.getTaxSet();
            } break;
            case 1: {
                if(TextUtils.equals(Build.MANUFACTURER, "SHTRIH-M")) {
                    String[] shtrihUris = context.getResources().getStringArray(R.array.shtrihUris);
                    if(shtrihUris.length > 0) {
                        FiscalUtils.saveConnectionUri(shtrihUris[0]);
                        KktHelper.saveKktType(1);
                        KktHelper.describeStatus(context, KktHelper::saveKktName, "Штрих-М");
                    }
                }
            } break;
            // The driver is opened only if it has already been created. syncSettings closes it
            // again for the same type.
            case 0: {
                if(AtolUtils.isDriverCreated()) {
                    AtolUtils.openAsync(context, null);
                }
                // Called for its effect only; the returned set is discarded.
                AtolUtils.getSavedSnoSet();
            } break;
            case 6: {
                CheckboxManager.getInstance();
            } break;
            // The token refresh is started with no callback, so its result is not observed here.
            case 4: {
                AmanUtils.refreshToken(null);
            } break;
        }
    }

    /**
     * Only type 0 does anything here: it closes the driver if one has been created, which undoes
     * the open done in setupKkt.
     */
    public static void syncSettings(Context context) {
        switch(KktHelper.getKktType()) {
            case 0:
                if(AtolUtils.isDriverCreated()) AtolUtils.closeAsync(context, null);
                break;
        }
    }

    /**
     * The formats are tried in the order A, B, C, and the first match wins. A null data string, or
     * one that matches none of them, gives a ParsedKktData with empty sign and id, so isComplete()
     * is false.
     */
    public static ParsedKktData parseCode(String code, String data) {
        if(data != null && BarcodeValidator.isFormatA(code, data)) {
            return parseExtendedCodeA(code, data);
        } else if(data != null && BarcodeValidator.isFormatB(code, data)) {
            return parseCodeB(code, data);
        } else if(data != null && BarcodeValidator.isFormatC(code, data)) {
            return parseCodeC(code, data);
        }
        return new ParsedKktData(code);
    }

    /**
     * Works out the minimum data length and the register id pattern from the code. Codes "01" and
     * "03" share length 35 and the same pattern. Any code other than "01" to "04" leaves the
     * pattern null and returns empty fields.
     */
    private static ParsedKktData parseExtendedCodeA(String code, String data) {
        int extLen = -1;
        Pattern p = null;
        String fiscalSign = "";
        String kktRegId = "";

        switch(code) {
            case "01": { extLen = 35; p = BarcodeValidator.ID_PATTERN_A_01; } break;
            case "02": { extLen = 42; p=BarcodeValidator.ID_PATTERN_A_02; } break;
            case "03": { extLen = 35; p=BarcodeValidator.ID_PATTERN_A_01; } break;
            case "04": { extLen = 29; p=BarcodeValidator.ID_PATTERN_A_04; } break;
        }

        // Every minimum length here is at least 29, so the substring(18) below cannot go out of
        // range once this check passes.
        if(p != null && data.length() >= extLen) {
            Matcher m = BarcodeValidator.SIGN_PATTERN_A.matcher(data);
            while(m.find()) {
                // The first four characters of each match are dropped, and the first remainder
                // that passes isValidFiscalSign becomes the sign. If no match passes, the sign
                // stays "".
                String str = m.group().substring(4);
                if(BarcodeValidator.isValidFiscalSign(str)) {
                    fiscalSign = str;
                    break;
                }
            }
            // The register id is searched only from offset 18 onward. Again the first four
            // characters of the match are removed.
            m = p.matcher(data.substring(18));
            if(m.find()) kktRegId = m.group().substring(4);
        }
        return new ParsedKktData(code, fiscalSign, kktRegId);
    }

    /**
     * Same steps as the A parser, with B patterns, minimum lengths of 25 to 38, a two-character
     * prefix removed from each match, and the id search starting at offset 16.
     */
    private static ParsedKktData parseCodeB(String code, String data) {
        int extLen = -1;
        Pattern p = null;
        String fiscalSign = "";
        String kktRegId = "";

        switch(code) {
            case "01": { extLen = 31; p = BarcodeValidator.ID_PATTERN_B_01; } break;
            case "02": { extLen = 38; p=BarcodeValidator.ID_PATTERN_B_02; } break;
            case "03": { extLen = 31; p=BarcodeValidator.ID_PATTERN_B_01; } break;
            case "04": { extLen = 25; p=BarcodeValidator.ID_PATTERN_B_04; } break;
        }

        // The smallest minimum length, 25, is still above the offset of 16, so the substring below
        // is always in range here.
        if(p != null && data.length() >= extLen) {
            Matcher m = BarcodeValidator.SIGN_PATTERN_B.matcher(data);
            while(m.find()) {
                String str = m.group().substring(2);
                if(BarcodeValidator.isValidFiscalSign(str)) {
                    fiscalSign = str;
                    break;
                }
            }
            m = p.matcher(data.substring(16));
            if(m.find()) kktRegId = m.group().substring(2);
        }
        return new ParsedKktData(code, fiscalSign, kktRegId);
    }

    /**
     * Same steps again for format C, but the matches are used whole, with no prefix removed. The
     * id search starts at offset 14, which is below every minimum length from 21 to 34.
     */
    private static ParsedKktData parseCodeC(String code, String data) {
        int extLen = -1;
        Pattern p = null;
        String fiscalSign = "";
        String kktRegId = "";

        switch(code) {
            case "01": { extLen = 27; p = BarcodeValidator.ID_PATTERN_C_01; } break;
            case "02": { extLen = 34; p=BarcodeValidator.ID_PATTERN_C_02; } break;
            case "03": { extLen = 27; p=BarcodeValidator.ID_PATTERN_C_01; } break;
            case "04": { extLen = 21; p=BarcodeValidator.ID_PATTERN_C_04; } break;
        }

        if(p != null && data.length() >= extLen) {
            Matcher m = BarcodeValidator.SIGN_PATTERN_C.matcher(data);
            while(m.find()) {
                String str = m.group();
                if(BarcodeValidator.isValidFiscalSign(str)) {
                    fiscalSign = str;
                    break;
                }
            }
            m = p.matcher(data.substring(14));
            if(m.find()) kktRegId = m.group();
        }
        return new ParsedKktData(code, fiscalSign, kktRegId);
    }

    /**
     * Checks that the configured KKT is available or that its service accepts the
     * stored credentials, and reports the outcome through the callback.
     *
     * @param context an Android {@link Context}
     * @param resultCallback receives <code>true</code> for success, <code>false</code> otherwise
     */
    public static void authenticate(Context context, ResultCallback resultCallback) {
        // Each branch calls the callback exactly once. Types 2, 10 and 12, the type 6 case with no
        // account, and unknown types answer before this method returns; the others answer later
        // from a driver or network callback.
        switch(getKktType()) {
            case 0: AtolUtils.queryDataAsync(context, new AtolUtils.QueryCallback() {
                @Override public void onQuery(QueryResult queryResult) {
                    resultCallback.onResult(true); }
                @Override public void onError(int code, String message) {
                    resultCallback.onResult(false); }
            }); break;
            case 1:
                FiscalUtils.checkConnection(FiscalUtils.getConnectionUri(), new FiscalUtils.Callback() {
                    @Override public void onSuccess() {
                        resultCallback.onResult(true); }
                    @Override public void onError(int errorCode, String errorMessage) {
                        resultCallback.onResult(false); }
                });
                break;
            case 2:
                // Only reports the service's current connection flag; no request is made.
                resultCallback.onResult(FiscalService.getInstance().isConnected());
                break;
            case 3: MicroUaApi.checkState(MicroUaApi.getHost(),
                    MicroUaApi.getLogin(), MicroUaApi.getPassword(), new MicroUaApi.ResultCallback() {
                @Override public void onError(String s, String s1) {
                    resultCallback.onResult(false); }
                @Override public void onDone() {
                    resultCallback.onResult(true); }
            }); break;
            case 4:
                AmanUtils.authenticate(AmanUtils.getLogin(), AmanUtils.getPassword(), new AmanUtils.Callback() {
                    @Override public void onFailure(String s, String s1) { resultCallback.onResult(false); }
                    @Override public void onSuccess(JSONObject json) {
                        boolean result = false;
                        // Success requires a non-empty body.user.api_token. The token is stored
                        // before true is reported, so later calls can use it right away.
                        JSONObject body = json.optJSONObject("body");
                        if(body != null) {
                            JSONObject user = body.optJSONObject("user");
                            if (user != null) {
                                String token = user.optString("api_token", "");
                                result = !TextUtils.isEmpty(token);
                                if(result) AmanUtils.setToken(token);
                            }
                        }
                        resultCallback.onResult(result);
                    }
                }); break;
            case 6: {
                // With no stored account for the default key, the method fails at once without any
                // network call.
                Checkbox account = CheckboxManager.getAccount(CheckboxManager.getDefaultAccount());
                if(account == null) resultCallback.onResult(false);
                else CheckboxManager.requestToken(account.getLicense(), account.getLogin(), account.getPassword(), new CheckboxManager.Callback(){
                    @Override public void onSuccess(JSONObject result) {
                        // Two requests are chained. The access token is stored on the account
                        // object, then the organisation info is fetched with it, and true is
                        // reported only if that second call returns info.organization.
                        if(!TextUtils.isEmpty(result.optString("access_token", ""))) {
                            account.setToken(result.optString("access_token", ""));
                            CheckboxManager.fetchInfo(account.getToken(), account.getLicense(),
                                new CheckboxManager.Callback() {
                                    @Override public void onSuccess(JSONObject response) {
                                        try {
                                            JSONObject info = response.optJSONObject("info");
                                            JSONObject org = info != null ? info.optJSONObject("organization") : null;
                                            // The account is saved through addAccount only on this
                                            // path, so a failure at any earlier step leaves the
                                            // stored account as it was.
                                            if(org != null) {
                                                account.setTitle(org.optString("title", ""));
                                                account.setEdrpou(org.optString("edrpou", ""));
                                                account.setTax(org.optString("tax_number", ""));
                                                Log.v("CHECKBOX", "Org title >> " + account.getTitle());
                                                Log.v("CHECKBOX", "Org EDRPOU >> " + account.getEdrpou());
                                                Log.v("CHECKBOX", "Org TAX >> " + account.getTax());
                                                CheckboxManager.addAccount(account);
                                                resultCallback.onResult(true);
                                                return;
                                            }
                                        } catch (Exception e) { e.printStackTrace(); }
                                        resultCallback.onResult(false);
                                    }
                                    @Override public void onError(String title, String message) {
                                        resultCallback.onResult(false); }
                            });
                            return;
                        }
                        resultCallback.onResult(false);
                    }
                    @Override public void onError(String title, String message) {
                        resultCallback.onResult(false); }
                });
            } break;
            case 7: Ofd24Client.login(Ofd24Client.getLogin(),
                    Ofd24Client.getPassword(), Ofd24Client.getHashline(),
                    new Ofd24Client.ResultCallback() {
                @Override public void onError(String s, String s1) {
                    resultCallback.onResult(false); }
                @Override public void onSuccess(JSONObject response) {
                    Log.v("OFD24", "LibKKT get token response received");
                    // A response with no status field counts as success, because optBoolean
                    // defaults to true. Only an explicit false status, or a null response, fails
                    // at this point.
                    if(response != null && response.optBoolean("status", true)) {
                        JSONObject result = response.optJSONObject("result_data");
                        if(result == null) resultCallback.onResult(false);
                        else {
                            // If result_data exists, true is reported even when auth_token is
                            // missing, in which case the stored token becomes "".
                            Ofd24Client.setToken(result.optString("auth_token", ""));
                            resultCallback.onResult(true);
                        }
                    } else {
                        resultCallback.onResult(false);
                    }
                }
            }); break;
            case 8: OfdClient.loginUser(OfdClient.getLogin(),
                    OfdClient.getPassword(), new OfdClient.OfdCallback() {
                @Override public void onError(String s, String s1) {
                    resultCallback.onResult(false); }
                @Override public void onSuccess(JSONObject response) {
                    Log.v("OFD24", "LibKKT get token response received");
                    // Same status rule as type 7. Here, a result_data without a nested data object
                    // still reports true, and the stored token is left unchanged.
                    if(response != null && response.optBoolean("status", true)) {
                        JSONObject result = response.optJSONObject("result_data");
                        if(result == null) resultCallback.onResult(false);
                        else {
                            JSONObject data = result.optJSONObject("data");
                            if(data != null) {
                                OfdClient.setToken(data.optString("access_token", ""));
                            }
                            resultCallback.onResult(true);
                        }
                    } else {
                        resultCallback.onResult(false);
                    }
                }
            }); break;
            case 9: WelvarioApi.getInfo(WelvarioApi.getServerIp(), new WelvarioApi.Callback() {
                @Override public void onError(String s, String s1) {
                    resultCallback.onResult(false); }
                @Override public void onSuccess(JSONObject response) {
                    Log.v("WELVARIO", "LibKKT get info response code >> "
                            + (response != null ? response.optInt("code", -1) : -1));
                    // Success needs a code of exactly 0 and a non-empty data.access_token. A
                    // missing code reads as -1 and fails.
                    if(response != null && response.optInt("code", -1) == 0) {
                        JSONObject data = response.optJSONObject("data");
                        if(data != null) {
                            String token = data.optString("access_token", "");
                            if(!TextUtils.isEmpty(token)) {
                                WelvarioApi.setToken(token);
                                resultCallback.onResult(true);
                                return;
                            }
                        }
                    }
                    resultCallback.onResult(false);
                }
            }); break;
            case 12:
                // No network call: success only means some activity in that package answers the
                // intent action on this device.
                Intent intent = new Intent("uz.newtech.mobilkassa.integration");
                intent.setPackage("uz.newtech.mobilkassa");
                if(intent.resolveActivity(LibApp.getAppContext().getPackageManager()) != null) {
                    resultCallback.onResult(true);
                } else {
                    resultCallback.onResult(false);
                }
            break;
            case 10:
                Intent intent1 = new Intent("YAROS_KKM_ACTION");
                intent1.setPackage("kg.yaros.kkm");
                if(intent1.resolveActivity(LibApp.getAppContext().getPackageManager()) != null) {
                    resultCallback.onResult(true);
                } else {
                    resultCallback.onResult(false);
                }
                break;
            case 11:
                // The outcome is left entirely to the platform object, which receives the caller's
                // callback.
                LibApp.getPlatform().onRequest(resultCallback); break;
            case 13: BraleraApi.getInfo(BraleraApi.getIp(),
                    BraleraApi.getDevice(), new BraleraApi.Callback() {
                @Override public void onError(String s, String s1) {
                    resultCallback.onResult(false); }
                @Override public void onSuccess(JSONObject response) {
                    // Any successful response counts; its body is not inspected.
                    resultCallback.onResult(true); }
            }); break;
            case 5: WebKassaApi.authorize(TAG,
                    WebKassaApi.getLogin(), WebKassaApi.getPassword(), new ApiClient.ResponseCallback() {
                @Override public void onErrorResponse(VolleyError error) {
                    resultCallback.onResult(false); }
                @Override public void onResponse(Object response) {
                    // The response is cast to JSONObject, and the token under Data.Token is stored
                    // only when it is non-empty.
                    handleResponse((JSONObject)response); }
                public void handleResponse(JSONObject response) {
                    boolean result = false;
                    JSONObject data = response != null ? response.optJSONObject("Data") : null;
                    if(data != null) {
                        String token = data.optString("Token", "");
                        result = !token.isEmpty();
                        if(result) WebKassaApi.storeToken(token);
                    }
                    resultCallback.onResult(result);
                }
            }); break;
            // Covers -1 and any type with no branch above.
            default:
                resultCallback.onResult(false);
                break;
        }
    }

    /**
     * Success carries an untyped response object and failure only a message string.
     */
    public interface ApiCallback {
        void onSuccess(Object response);
        void onFailure(String message);
    }

    /**
     * describeStatus reports its text through this. Any method taking one String, such as
     * saveKktName, fits as a method reference.
     */
    public interface MessageCallback {
        void onMessage(String message);
    }

    /**
     * Types 0, 1 and 3 query the device asynchronously and fall back to a type-specific resource
     * string on error. Types 2 and 11 ask the service or platform directly, and the rest report a
     * fixed resource string.
     */
    public static void describeStatus(Context context, MessageCallback messageCallback, String defaultMessage) {
        switch(getKktType()) {
            case 0: AtolUtils.queryDataAsync(context, new AtolUtils.QueryCallback() {
                @Override public void onQuery(QueryResult queryResult) {
                    messageCallback.onMessage(queryResult.getMessage()); }
                @Override public void onError(int code, String message) {
                    messageCallback.onMessage(LibApp.getResourcesFromApp().getString(R.string.message_fptr10_unknown_status)); }
            }); break;
            case 1:
                FiscalUtils.readDeviceInfo(new FiscalUtils.DeviceInfoCallback() {
                    // onSuccess casts its result to the device info type and forwards it here, so
                    // the device's own description is reported.
                    public void onDeviceInfo(FiscalUtils.DeviceInfo deviceInfo) {
                        messageCallback.onMessage(deviceInfo.getDescription()); }
                    @Override public void onSuccess(Object result) {
                        onDeviceInfo((FiscalUtils.DeviceInfo) result); }
                    @Override public void onError(int i, String s) {
                        messageCallback.onMessage(LibApp.getResourcesFromApp().getString(R.string.message_shtrihm_unknown_status)); }
                }); break;
            case 2:
                messageCallback.onMessage(FiscalService.getDeviceModel());
                break;
            case 3: MicroUaApi.fetchDeviceInfo(new MicroUaApi.DeviceInfoCallback() {
                @Override public void onInfo(DeviceInfo deviceInfo) {
                    // The text is built as model and version joined by one space.
                    messageCallback.onMessage(deviceInfo.getModel() + " " + deviceInfo.getVersion());
                }
                @Override public void onError(String s, String s1) {
                    messageCallback.onMessage(LibApp.getResourcesFromApp().getString(R.string.message_micro_ua_unknown_status)); }
            }); break;
            case 12:
                messageCallback.onMessage(LibApp.getResourcesFromApp().getString(R.string.message_mobilkassa_uz_status));
            break;
            case 10:
                messageCallback.onMessage(LibApp.getResourcesFromApp().getString(R.string.message_yakassa_status));
            break;
            case 4:
                messageCallback.onMessage(LibApp.getResourcesFromApp().getString(R.string.message_aman_status));
            break;
            case 6:
                messageCallback.onMessage(LibApp.getResourcesFromApp().getString(R.string.message_checkbox_status));
            break;
            case 7:
                messageCallback.onMessage(LibApp.getResourcesFromApp().getString(R.string.message_ofd24_status));
            break;
            case 8:
                messageCallback.onMessage(LibApp.getResourcesFromApp().getString(R.string.message_ofd24v2_status));
            break;
            case 9:
                messageCallback.onMessage(LibApp.getResourcesFromApp().getString(R.string.message_ekassam_az_status));
            break;
            case 13:
                messageCallback.onMessage(LibApp.getResourcesFromApp().getString(R.string.message_bralera_status));
            break;
            case 11:
                messageCallback.onMessage(LibApp.getPlatform().getTitle());
            break;
            case 5:
                messageCallback.onMessage(LibApp.getResourcesFromApp().getString(R.string.message_webkassa_kz_status));
            break;
            default:
                // Only this branch uses defaultMessage, and a null default becomes "".
                messageCallback.onMessage(defaultMessage != null ? defaultMessage : "");
        }
    }

    /**
     * Rebuilds the expected string from the first ten characters of checksum plus a1 and a2, then
     * compares the two exactly. A prefix that does not parse is replaced by -1 before the rebuild.
     */
    public static boolean verifyChecksum(String checksum, long a1, long a2) {
        // Null input, or any length other than 16, fails before parsing, since a valid string is
        // 10 digits followed by 6 CRC digits.
        if(checksum == null || checksum.length() != 16) return false;
        return TextUtils.equals(checksum,
                buildCheckString(Money.parseOrDefault(checksum.substring(0, 10), -1L), a1, a2));
    }

    /**
     * The CRC covers a0 padded to 10 digits, a1 padded to 12 and a2 padded to 20, which is 42
     * characters in all. For example, with a0=42, a1=7 and a2=5 the input is "0000000042" +
     * "000000000007" + "00000000000000000005". A CRC of 1234 then gives "0000000042001234".
     */
    public static String buildCheckString(long a0, long a1, long a2) {
        String str;
        int crc;
        str = String.format(Locale.US,"%010d", a0);
        crc = LibUtils.crc16(str + String.format(Locale.US,"%012d", a1) +
                String.format(Locale.US,"%020d", a2));
        // The CRC is zero-padded to six digits, so the result is 16 characters as long as a0 fits
        // in 10 digits and the CRC in 6.
        str += String.format(Locale.US,"%06d", crc);
        return str;
    }

    /**
     * Holds the parsed code with the fiscal sign as primary and the register id as secondary,
     * which is the argument order used by the parsers.
     */
    public static class ParsedKktData {
        private final String code;
        private final String primary;
        private final String secondary;

        public ParsedKktData(String code) {
            this(code, "", "");
        }

        public ParsedKktData(String code, String primary, String secondary) {
            this.code = code;
            this.primary = primary;
            this.secondary = secondary;
        }

        /**
         * Complete only when both the sign and the id were found. The single-argument constructor
         * always yields an incomplete instance.
         */
        public boolean isComplete() {
            return !primary.isEmpty() && !secondary.isEmpty();
        }
    }

    /**
     * For type 0 it returns the code of the saved type 0 setting, for type 2 the code derived from
     * the tax flag, and for type 6 the default account key. Every other type gets "".
     */
    public static String getSerialNumber() {
        switch(getKktType()) {
            case 0: return AtolUtils.getSnoCode(AtolUtils.getSavedSno());
            case 2: return UnitCodes.flagToCode(FiscalService.getTax());
            case 6: return CheckboxManager.getDefaultAccount();
            default: return "";
        }
    }

    /**
     * Returns a raw Set from the same three sources as getSerialNumber.
     */
    public static Set getKktIdentifiers() {
        switch(getKktType()) {
            case 0: return AtolUtils.getSavedSnoSet();
            case 2: return FiscalService.getTaxSet();
            case 6: return CheckboxManager.getAccountKeys();
            // A new, empty, modifiable set is returned on every call for the types without their
            // own source.
            default: return new HashSet();
        }
    }
}
