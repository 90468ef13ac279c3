/*
 * Gathers the app's static helpers, most of which read or write one key in the SharedPreferences
 * returned by LibApp.getPreferences and fall back to a fixed value when that call yields null.
 * Shift and store data form one shared group: saveShift writes it, getStore, getShiftId,
 * getRegisterId and related getters read it, and clearShift removes it, so those keys must stay
 * consistent across the three methods. Other helpers detect device models and capabilities, build
 * tinted icons, choose the scanner activity, apply the UI language, and compute digests, CRCs and
 * check digits. Document numbers come from per-type counters kept in the same preferences.
 */
package com.mellelor.pos.lib;

import app.model.CashShift;
import app.model.NamedEntity;
import app.model.Receipt;
import app.model.Receipt2;
import app.model.Store;

import app.model2.InclusionMode;
import app.model2.OperationType2;

import app.dialog3.DefaultScanningTypeHolder;
import app.dialog3.ScanningType;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mellelor.pos.ActHmsBC;
import com.mellelor.pos.ActScandit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.common.GoogleApiAvailability;

import printer2.BarcodeValidator;
import printer2.LibCache;

import app.fiscal.FiscalService;
import app.printer.SunmiDisplay;
import app.analytics.EventTracker;
import app.log.AppLogger;

/**
 * Declared abstract so it cannot be instantiated; every member is static and is called on the
 * class itself.
 */
abstract public class LibUtils {
    /**
     * Walks every network interface and its addresses in the order the platform enumerates them,
     * and returns the first non-loopback address whose text passes BarcodeValidator.isValidText.
     * The result may be an IPv4 or an IPv6 literal. Returns null when nothing qualifies or when
     * enumeration throws, because the exception is only printed.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces; the loop is
            // then skipped and the method falls through to null.
            if (en != null) {
                while (en.hasMoreElements()) {
                    NetworkInterface networkInterface = en.nextElement();
                    if (networkInterface != null) {
                        Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && BarcodeValidator.isValidText(inetAddress.getHostAddress())) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Like the other plain string getters in this class, this answers "" both when the key was
     * never written and when preferences are unavailable, so callers cannot tell the two cases
     * apart.
     */
    public static String getLogin() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_login", "");
        return "";
    }

    public static String getPassword() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_pass", "");
        return "";
    }

    public static String getUser() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_user", "");
        return "";
    }

    /**
     * Written by saveShift and removed by clearShift together with the other shift keys.
     */
    public static String getShiftNumber() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_shift_number", "");
        return "";
    }

    public static String getEmail() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_email", "");
        return "";
    }

    public static String getInn() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_inn", "");
        return "";
    }

    public static String getClient() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_client", "");
        return "";
    }

    /**
     * Falls back to 0.0 whenever getLocation gives no location, so 0.0 reaches callers as an
     * ordinary coordinate; getLongitude does the same.
     */
    public static double getLatitude() {
        Location location = LibUtils.getLocation();
        return location!=null? location.getLatitude():0.0;
    }

    public static double getLongitude() {
        Location location = LibUtils.getLocation();
        return location!=null? location.getLongitude():0.0;
    }

    public static String getCountry() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_country", "");
        return "";
    }

    public static String getCurrency() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_currency", "");
        // The configured default currency is used only when preferences are unavailable; with
        // preferences present but the key unset, the result is "".
        return LibApp.appConfig.getDefaultCurrency();
    }

    public static String getName() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_name", "");
        return "";
    }

    /**
     * The context argument is only checked for null; the toast itself is built on the application
     * context, so it does not depend on the caller's lifecycle. Any failure while showing it is
     * printed and swallowed.
     */
    public static void showToastText(Context context, String text, int length) {
        if (context!=null) {
            try {
                Toast.makeText(LibApp.getAppContext(), text, length).show();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Same as showToastText, but takes a string resource id instead of text.
     */
    public static void showToast(Context context, int resId, int length) {
        if (context!=null) {
            try {
                Toast.makeText(LibApp.getAppContext(), resId, length).show();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Any int can be stored here, but getProductModificationMode treats only 1 as enabled.
     */
    public static void setProductModificationMode(int value) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            preferences.edit().putInt("pref_product_modification_mode", value).apply();
        }
    }

    /**
     * The three sound setters write the keys read by isPlaySoundScan, isPlayProductGone and
     * isPlayProductNotFound. apply writes to disk in the background, but it updates the in-memory
     * copy first, so a read right afterwards already sees the new value.
     */
    public static void setPlaySoundScan(boolean play) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("pref_play_sound_scan", play);
            editor.apply();
        }
    }

    public static void setPlayProductGone(boolean play) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("pref_play_product_gone", play);
            editor.apply();
        }
    }

    public static void setPlayProductNotFound(boolean play) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("pref_play_product_not_found", play);
            editor.apply();
        }
    }

    public static Location getLocation() {
        return null;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) LibApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm!=null && cm.getActiveNetworkInfo()!=null;
    }

    /**
     * saveListAppearance keeps this flag in step with the list_apperance_type key.
     */
    public static boolean isCatalogList() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getBoolean("pref_catalog_list", false);
        return false;
    }

    /**
     * def is used only when the key is unset; with preferences unavailable the answer is false
     * regardless of def.
     */
    public static boolean isPlaySoundScan(boolean def) {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null && preferences.getBoolean("pref_play_sound_scan", def);
    }

    public static boolean isPlayProductGone(boolean def) {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null && preferences.getBoolean("pref_play_product_gone", def);
    }

    public static boolean isPlayProductNotFound(boolean def) {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null && preferences.getBoolean("pref_play_product_not_found", def);
    }

    /**
     * Roles come from pref_role and are compared exactly, so a value such as "Owner" with a
     * capital letter matches none of the three role checks.
     */
    public static boolean isOwner() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences==null) return false;
        String role = preferences.getString("pref_role", "");
        return TextUtils.equals(role, "owner");
    }

    public static boolean isManager() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences==null) return false;
        String role = preferences.getString("pref_role", "");
        return TextUtils.equals(role, "manager");
    }

    /**
     * Unlike isOwner and isManager, which answer false when preferences are unavailable, this one
     * answers true in that case.
     */
    public static boolean isCashier() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences==null) return true;
        String role = preferences.getString("pref_role", "");
        return TextUtils.equals(role, "cashier");
    }

    public static boolean isOwnerOrManager() {
        return isOwner() || isManager();
    }

    /**
     * Prefers the full store parsed from pref_store_json, but only when it carries a non-empty
     * address. Otherwise it builds a bare Store from the stored id and name, and returns null when
     * the id is also empty. Example: json without an address, id "s1" and name "Main" gives new
     * Store("s1", "Main"). Malformed json is printed and handled the same as no json.
     */
    public static Store getStore() {
        Store result = null;
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            String id = preferences.getString("pref_store_id", "");
            String name = preferences.getString("pref_store_name", "");
            String json = preferences.getString("pref_store_json", "");
            Store store = null;
            if (!json.isEmpty()) {
                try {
                    store = Store.fromJson(new JSONObject(json));
                } catch (JSONException e) { e.printStackTrace(); }
            }
            if (store!=null && !TextUtils.isEmpty(store.getAddress())) {
                result = store;
            } else {
                if (!id.isEmpty()) {
                    result = new Store(id, name);
                }
            }
        }
        return result;
    }

    public static String getShiftId() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_shift_id", "");
        return "";
    }

    /**
     * Removes exactly the seven keys that saveShift writes, so getShiftId, getStoreId,
     * getRegisterId, getAccountId and getStore all fall back to empty or null afterwards. Returns
     * false only when preferences are unavailable.
     */
    public static boolean clearShift() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("pref_shift_id");
            editor.remove("pref_shift_number");
            editor.remove("pref_register_id");
            editor.remove("pref_account_id");
            editor.remove("pref_store_id");
            editor.remove("pref_store_name");
            editor.remove("pref_store_json");
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * shift must be non-null. The value stored under pref_store_json is the shift's getStoreTitle,
     * which getStore later parses with new JSONObject, so it has to be JSON object text for
     * getStore to use it.
     */
    public static boolean saveShift(CashShift shift) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("pref_shift_id", shift.getShiftId());
            editor.putString("pref_shift_number", shift.getNumber());
            editor.putString("pref_register_id", shift.getRegister());
            // The account id is looked up from the register through LibCache at save time and kept
            // as a plain string, not resolved again on read.
            editor.putString("pref_account_id", LibCache.getRegisterName(shift.getRegister()));
            editor.putString("pref_store_id", shift.getStoreId());
            editor.putString("pref_store_name", shift.getStoreLabel());
            editor.putString("pref_store_json", shift.getStoreTitle());
            editor.apply();
            return true;
        }
        return false;
    }

    public static String getStoreId() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null? preferences.getString("pref_store_id", ""):"";
    }

    public static String getAccountId() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_account_id", "");
        return "";
    }

    /**
     * Returns the cached registers, cast to Receipt2, whose users map has the current user as a
     * key; null entries are skipped. The result is an empty list when no user is stored.
     */
    public static ArrayList getAccountsForUser() {
        ArrayList<Receipt2> accounts = new ArrayList<>();
        String user = LibUtils.getUser();
        if (!user.isEmpty()) {
            for (Receipt2 account : (List<Receipt2>) LibCache.getRegisters()) {
                if (account!=null) {
                    HashMap<?, ?> users = account.getUsers();
                    if (users!=null && users.containsKey(user)) {
                        accounts.add(account);
                    }
                }
            }
        }
        return accounts;
    }

    public static String getRegisterId() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null? preferences.getString("pref_register_id", ""):"";
    }

    /**
     * Same value as getClient, which reads pref_client.
     */
    public static String getClientIdValue() {
        return LibUtils.getClient();
    }

    /**
     * Builds a per-client preference key name by appending the pref_client value to a fixed
     * prefix; for example, client "c7" gives the prefix followed by "_c7". With no client, the
     * result is the four-letter text "null", not a null reference, so every call made without a
     * client shares that one key.
     */
    public static String getPaymeTerminalOkKey() {
        String result = "null";
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            String client = preferences.getString("pref_client", "");
            if (!TextUtils.isEmpty(client)) {
                result = String.format(Locale.US, "pref_terminal_payme_ok_%s", client);
            }
        }
        return result;
    }

    /**
     * Same scheme as the ok-key method above, with its own prefix and the same "null" fallback.
     */
    public static String getPaymeTerminalKey() {
        String result = "null";
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            String client = preferences.getString("pref_client", "");
            if (!TextUtils.isEmpty(client)) {
                result = String.format(Locale.US, "pref_terminal_payme_%s", client);
            }
        }
        return result;
    }

    public static String getIntegrationId() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("llt_intgrtn_id", "");
        return "";
    }

    /**
     * An empty or null value removes the key instead of storing "", so getIntegrationId then
     * answers "" through its default. The other string setters below follow the same
     * remove-on-empty rule.
     */
    public static void setIntegrationId(String value) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            if (TextUtils.isEmpty(value)) {
                preferences.edit().remove("llt_intgrtn_id").apply();
            } else {
                preferences.edit().putString("llt_intgrtn_id", value).apply();
            }
        }
    }

    public static void setAppLanguage(String value) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            if (TextUtils.isEmpty(value)) {
                preferences.edit().remove("pref_app_language").apply();
            } else {
                preferences.edit().putString("pref_app_language", value).apply();
            }
        }
    }

    public static void setAppSetClientId(String value) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            if (TextUtils.isEmpty(value)) {
                preferences.edit().remove("pref_app_set_client_id").apply();
            } else {
                preferences.edit().putString("pref_app_set_client_id", value).apply();
            }
        }
    }

    /**
     * defValue is returned both when the key is unset and when preferences are unavailable.
     */
    public static String getAppLanguage(String defValue) {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null? preferences.getString("pref_app_language", defValue):defValue;
    }

    public static boolean isBonusEnabled() {
        return LibUtils.getBonusEnabled();
    }

    /**
     * Whether a client's discount may only be one of the account's preset discounts (no discount
     * typed in by hand). Off by default.
     */
    public static boolean isFixedDiscountsOnly() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null? preferences.getBoolean("pref_fixed_discounts_only", false):false;
    }

    /**
     * Defaults to 0 when unset or when preferences are unavailable, while the redemption rate
     * below defaults to 100.
     */
    public static int getBonusMaxRate() {
        int result = 0;
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            result = preferences.getInt("pref_bonus_max_rate", 0);
        }
        return result;
    }

    public static int getBonusRedemptionRate() {
        int result = 100;
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            result = preferences.getInt("pref_bonus_redemption_rate", 100);
        }
        return result;
    }

    public static void setIntegrationName(String value) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            if (TextUtils.isEmpty(value)) {
                preferences.edit().remove("llt_intgrtn_name").apply();
            } else {
                preferences.edit().putString("llt_intgrtn_name", value).apply();
            }
        }
    }

    public static void setIntegrationApiKey(String value) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            if (TextUtils.isEmpty(value)) {
                preferences.edit().remove("llt_intgrtn_api_key").apply();
            } else {
                preferences.edit().putString("llt_intgrtn_api_key", value).apply();
            }
        }
    }

    public static void setIntegrationCompanyId(String value) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            if (TextUtils.isEmpty(value)) {
                preferences.edit().remove("llt_intgrtn_company_id").apply();
            } else {
                preferences.edit().putString("llt_intgrtn_company_id", value).apply();
            }
        }
    }

    public static String getTrueSignToken() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_true_sing_token", "");
        return "";
    }

    public static String getUdsApiKey() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_uds_api_key", "");
        return "";
    }

    public static String getUdsCompanyId() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("pref_uds_company_id", "");
        return "";
    }

    /**
     * Returns null, not "", when the key is unset or empty; hasIntegration tests it with
     * TextUtils.isEmpty, which covers both cases.
     */
    public static String getIntegrationApiKey() {
        String result = null;
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            String key = preferences.getString("llt_intgrtn_api_key", "");
            if (!TextUtils.isEmpty(key)) result = key;
        }
        return result;
    }

    public static String getIntegrationCompanyId() {
        String result = null;
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            String id = preferences.getString("llt_intgrtn_company_id", "");
            if (!TextUtils.isEmpty(id)) result = id;
        }
        return result;
    }

    /**
     * Both the api key and the company id must be non-empty.
     */
    public static boolean hasIntegration() {
        return !TextUtils.isEmpty(getIntegrationApiKey()) && !TextUtils.isEmpty(getIntegrationCompanyId());
    }

    public static boolean hasUdsCredentials() {
        return !TextUtils.isEmpty(getUdsApiKey()) && !TextUtils.isEmpty(getUdsCompanyId());
    }

    /**
     * When both getUdsApiKey and getUdsCompanyId are non-empty, a fixed label is returned and the
     * stored integration name is ignored.
     */
    public static String getIntegrationName() {
        if (hasUdsCredentials()) return "UDS";
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) return preferences.getString("llt_intgrtn_name", "");
        return "";
    }

    /**
     * Declared as a boxed Boolean but never null here, since both branches yield a primitive;
     * isBonusEnabled unboxes it.
     */
    public static Boolean getBonusEnabled() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null? preferences.getBoolean("pref_bonus_enabled", false):false;
    }

    /**
     * Each country check compares pref_country exactly with a "country_" code. For example, a
     * stored "country_KZ" makes isKazakhstan true and every other check false. getCountry returns
     * the same raw value.
     */
    public static boolean isKyrgyzstan() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null && "country_KG".equals(preferences.getString("pref_country", ""));
    }

    public static boolean isKazakhstan() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null && "country_KZ".equals(preferences.getString("pref_country", ""));
    }

    public static boolean isRussia() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null && "country_RU".equals(preferences.getString("pref_country", ""));
    }

    public static boolean isUkraine() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null && "country_UA".equals(preferences.getString("pref_country", ""));
    }

    public static boolean isUzbekistan() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null && "country_UZ".equals(preferences.getString("pref_country", ""));
    }

    public static boolean isAzerbaijan() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null && "country_AZ".equals(preferences.getString("pref_country", ""));
    }

    /**
     * Joins manufacturer, model, release name and SDK level with single spaces.
     */
    public static String getDeviceDescription() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT;
    }

    /**
     * SRC_IN keeps the drawable's own shape and alpha and replaces its colour with the tint, so
     * every opaque pixel takes the colorRes colour. The vector is inflated against the given
     * context's theme.
     */
    public static Drawable getTintedDrawable(Context context, int res, int colorRes) {
        Drawable drawable = VectorDrawableCompat.create(context.getResources(), res, context.getTheme());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static Drawable getVectorDrawable(Context context, int res) {
        Drawable drawable = VectorDrawableCompat.create(context.getResources(), res, context.getTheme());
        return drawable;
    }

    /**
     * Unqualified R resolves to the R class in this package, while getWarningDrawable names the
     * com.mellelor.pos R class explicitly.
     */
    public static Drawable getPrimaryIcon() {
        return LibUtils.getTintedDrawable(LibApp.getAppContext(), R.drawable.ic_mark_primary, R.color.icon_primary);
    }

    public static Drawable getSecondaryIcon() {
        return LibUtils.getTintedDrawable(LibApp.getAppContext(), R.drawable.ic_mark_secondary, R.color.icon_secondary);
    }

    /**
     * Warning mark, tinted red, for rows whose settings are incomplete.
     */
    public static Drawable getWarningDrawable() {
        return LibUtils.getTintedDrawable(LibApp.getAppContext(), com.mellelor.pos.R.drawable.ic_warning, com.mellelor.pos.R.color.red_error);
    }

    /**
     * Reuses the primary mark with a different colour resource.
     */
    public static Drawable getTertiaryIcon() {
        return LibUtils.getTintedDrawable(LibApp.getAppContext(), R.drawable.ic_mark_primary, R.color.bar_sale);
    }

    /**
     * Looks a resource up by name in the app's own package, for example ("ic_warning",
     * "drawable"). Returns 0 when the name is empty or when getIdentifier finds no such resource.
     */
    public static int getResourceId(String res, String type) {
        int result = 0;
        if (!TextUtils.isEmpty(res)) result = LibApp.getResourcesFromApp().getIdentifier(res, type, LibApp.getAppContext().getPackageName());
        return result;
    }

    /**
     * Counts cameras through the legacy Camera API and logs the check before and after.
     */
    public static boolean hasCamera() {
        Log.v("CAMERA", "Check camera");
        boolean result = Camera.getNumberOfCameras() > 0;
        Log.v("CAMERA", "has camera >> "+result);
        return result;
    }

    public static boolean hasCredentials() {
        return hasUdsCredentials() || hasIntegration();
    }

    /**
     * All four conditions must hold: the fiscal service is connected, the customer display is not
     * busy, no sync is running, and the queue reports no active index (-1). Any one failing makes
     * the app not ready.
     */
    public static boolean isReadyForWork() {
        return FiscalService.getInstance().isConnected()
                && !SunmiDisplay.getInstance().isBusy()
                && !LibSync.isRunning()
                && LibQueue.getActiveIndex() == -1;
    }

    /**
     * From API 23 on, FLAG_IMMUTABLE is OR-ed onto FLAG_UPDATE_CURRENT so receivers cannot fill in
     * the intent; below 23, only the update flag is used.
     */
    public static int getPendingIntentFlags() {
        int result = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            result |= PendingIntent.FLAG_IMMUTABLE;
        }
        return result;
    }

    /**
     * Masks the size bits of screenLayout and treats the large size class, and any bigger one, as
     * a tablet.
     */
    public static boolean isTablet() {
        return (LibApp.getResourcesFromApp().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The market: scheme is tried first. When no activity handles it, startActivity throws and the
     * same package's page on the Play Store website is opened instead. A second failure is only
     * printed.
     */
    public static void openMarket(final Context context, final String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Starts the vendor store intent only after queryIntentActivities finds a handler, so a
     * missing store returns false instead of throwing. True means the activity was launched.
     */
    public static boolean openWoyouMarket(final Context context, final String packageName) {
        try {
            final PackageManager localPackageManager = context.getPackageManager();
            final Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://woyou.market/appDetail?packageName="+packageName));
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            final List<ResolveInfo> installedHiasApps = localPackageManager.queryIntentActivities(localIntent, 65536);
            if (!installedHiasApps.isEmpty()) {
                context.startActivity(localIntent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tries the vendor store first and the general market second; openMarket handles its own
     * failures.
     */
    public static void openAppInStoreOrMarket(final Context context, final String packageName) {
        try {
            if (!openWoyouMarket(context, packageName)) {
                openMarket(context, packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any stored value other than 1 reads as 0 (for example, 2 gives 0), so only the two modes
     * reach callers.
     */
    public static int getProductModificationMode() {
        int mode = 0;
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null && preferences.getInt("pref_product_modification_mode", 0) == 1) {
            mode = 1;
        }
        return mode;
    }

    public static boolean isProductModificationEnabled() {
        return getProductModificationMode() == 1;
    }

    /**
     * Maps the current appearance type to its title string; anything but "list" shows the tile
     * title.
     */
    public static int getListAppearanceTitleRes() {
        return "list".equals(getListAppearanceType()) ? R.string.list_appearance_list : R.string.list_appearance_tile;
    }

    /**
     * Resolves the appearance in three steps: a stored string "list" or "tile" wins, and a stored
     * Integer is migrated. Anything else, including an unknown string, falls back to
     * pref_catalog_list. getAll is used because getString would throw ClassCastException on an
     * Integer value.
     */
    public static String getListAppearanceType() {
        String result = "tile";
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences==null) return result;
        Object value = preferences.getAll().get("list_apperance_type");
        if (value instanceof String) {
            String type = (String)value;
            if ("list".equals(type) || "tile".equals(type)) {
                return type;
            }
        } else if (value instanceof Integer) {
            // older versions stored a resource id here, convert it to the string form
            String type = resolveListAppearance((Integer)value);
            // Rewriting the value as a string means this migration branch runs only once for a
            // stored Integer.
            saveListAppearance(type);
            return type;
        }
        boolean isList = preferences.getBoolean("pref_catalog_list", false);
        if (isList) {
            result = "list";
        }
        return result;
    }

    /**
     * Writes both keys in one edit so that isCatalogList and getListAppearanceType agree.
     */
    public static void saveListAppearance(String value) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            preferences.edit().putString("list_apperance_type", value).putBoolean("pref_catalog_list", "list".equals(value)).apply();
        }
    }

    /**
     * Unknown ids fall back to pref_catalog_list, matching the final fallback in
     * getListAppearanceType.
     */
    private static String resolveListAppearance(int resId) {
        if (resId == R.string.list_appearance_list) {
            return "list";
        } else if (resId == R.string.list_appearance_tile) {
            return "tile";
        }
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null && preferences.getBoolean("pref_catalog_list", false)) {
            return "list";
        }
        return "tile";
    }

    /**
     * Read through the application's content resolver, so it does not depend on any activity.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(LibApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Passes "" when the key is unset or preferences are unavailable; InclusionMode decides what
     * an empty value means.
     */
    public static InclusionMode getTaxesType() {
        SharedPreferences preferences = LibApp.getPreferences();
        String value = preferences!=null? preferences.getString("pref_taxes_type", ""):"";
        return new InclusionMode(value);
    }

    /**
     * Keeps a separate counter per document type: it reads the last number, adds one, stores it
     * and returns it as text. For example, a stored 41 for SALE writes 42 and returns "42", and
     * the first call on fresh preferences returns "1". Returns "-" without touching any counter
     * when preferences or type are null.
     */
    public static String nextDocumentNumber(OperationType2 type) {
        final String MODE_SALE = "pref_counter_doc_sale";
        final String MODE_RETURN_SALE = "pref_counter_doc_return_sale";

        String valMode = "";
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs == null || type == null) return "-";

        switch (type) {
            case SALE:
                valMode = MODE_SALE;
                break;
            case RETURN_SALE:
                valMode = MODE_RETURN_SALE;
                break;
            default:
                AppLogger.logWarning("Неизвестный тип: " + type.toString());
                break;
        }
        // The getLong default of 0 is why the first number issued is 1.
        long value = prefs.getLong(valMode, 0);
        value++;
        prefs.edit().putLong(valMode, value).apply();
        return String.valueOf(value);
    }

    /**
     * Hashes the text's bytes, encoded in the platform default charset, with MD5 and writes each
     * of the 16 digest bytes as two lowercase hex digits, high nibble first; for example, byte
     * 0x0A becomes "0a". The builder is sized to 32 characters through length << 1. Empty or null
     * input returns "" without hashing.
     */
    public static String md5Hex(String value) {
        String result = "";
        if (!TextUtils.isEmpty(value)) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                messageDigest.update(value.getBytes());
                byte[] resultByte = messageDigest.digest();
                int length = resultByte.length;
                StringBuilder sb = new StringBuilder(length << 1);
                for (byte b : resultByte) {
                    // Masking with 0xf0 before shifting avoids the sign extension of negative
                    // bytes, so byte 0xF3 yields the digit f rather than a negative value.
                    sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
                    sb.append(Character.forDigit((b & 0x0f), 16));
                }
                result = sb.toString();
            } catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
        }
        return result;
    }

    /**
     * Defaults to 0 when unset or when preferences are unavailable; setScanFacing writes the same
     * key.
     */
    public static int getScanFacing() {
        int value = 0;
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) value = preferences.getInt("pref_scan_facing", 0);
        return value;
    }

    /**
     * The manufacturer must match exactly, and the model must contain one of the two substrings; a
     * null MODEL is treated as "".
     */
    public static boolean isSunmiDevice() {
        final String model = Build.MODEL != null ? Build.MODEL : "";
        return TextUtils.equals(Build.MANUFACTURER, "SUNMI")
                && (model.contains("P1_4G") || model.contains("P2"));
    }

    /**
     * getRealSize includes the system bars. Returns a zero Point when no window manager or display
     * is available.
     */
    public static Point getRealScreenSize(Context context) {
        Point screenSize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                display.getRealSize(screenSize);
            }
        }
        return screenSize;
    }

    /**
     * Any JSONException yields an empty object rather than a partly filled one; the API level is
     * sent as text.
     */
    public static JSONObject getDeviceInfoJson() {
        JSONObject result = new JSONObject();
        try {
            result
                    .put("platform", "android")
                    .put("app", "PAPP")
                    .put("version", LibApp.getVersionName())
                    .put("brand", Build.BRAND)
                    .put("manufacturer", Build.MANUFACTURER)
                    .put("model", Build.MODEL)
                    .put("api", String.valueOf(Build.VERSION.SDK_INT));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
        return result;
    }

    /**
     * Wraps one event with the device info, the client id from pref_client and the user id from
     * pref_user. A null payload leaves the key out, because JSONObject.put removes a key that is
     * given null. Like getDeviceInfoJson, this returns an empty object on failure.
     */
    public static JSONObject buildEventJson(String event, JSONObject payload) {
        JSONObject result = new JSONObject();
        try {
            result.put("device", getDeviceInfoJson())
                    .put("clientId", getClientIdValue())
                    .put("userId", getUserId())
                    .put("payload", payload)
                    .put("event", event);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
        return result;
    }

    public static String getUserId() {
        return getUser();
    }

    /**
     * The placeholder default "mode" is not a camera focus mode, so an unset or unknown value
     * falls to the default branch and "continuous-picture" is returned. Only the listed Camera
     * focus constants pass through unchanged.
     */
    public static String getScanFocusMode() {
        String mode = "mode";
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            mode = preferences.getString("pref_scan_focus_mode", "mode");
        }
        switch (mode) {
            case Camera.Parameters.FOCUS_MODE_AUTO:
            case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
            case Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO:
            case Camera.Parameters.FOCUS_MODE_EDOF:
            case Camera.Parameters.FOCUS_MODE_FIXED:
            case Camera.Parameters.FOCUS_MODE_INFINITY:
            case Camera.Parameters.FOCUS_MODE_MACRO:
                return mode;
            default:
                return "continuous-picture";
        }
    }

    /**
     * Stores the mode without checking it; getScanFocusMode filters it on read.
     */
    public static boolean setScanFocusMode(String mode) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            preferences.edit().putString("pref_scan_focus_mode", mode).apply();
            return true;
        }
        return false;
    }

    public static boolean setScanFacing(int value) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            preferences.edit().putInt("pref_scan_facing", value).apply();
            return true;
        }
        return false;
    }

    /**
     * Reads the same file twice. The first pass only fills outWidth and outHeight without
     * allocating pixels; the second decodes at the computed sample size. inJustDecodeBounds must
     * be reset in between, or the second call would also return no bitmap.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Calculate inSampleSize
        options.inSampleSize = LibUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Example: a 4000x3000 image with a 1000x1000 request has halves of 2000 and 1500. With factor
     * 1 both exceed the request, so the factor becomes 2; then 1000 is not greater than 1000, so 2
     * is returned and the decode is 2000x1500. If neither side exceeds the request, the factor
     * stays 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Both manufacturer and model must match exactly.
     */
    public static boolean isShtrihPos() {
        return TextUtils.equals(Build.MANUFACTURER, "SHTRIH-M") && TextUtils.equals(Build.MODEL, "SHTRIH-SMARTPOS-F");
    }

    /**
     * Creates or truncates the file and writes the whole array. An IOException is printed and not
     * reported to the caller, and the stream is closed in finally whether or not the write
     * succeeded.
     */
    public static void writeBytesToFile(File file, byte[] content) {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(content);
        } catch (IOException e) { e.printStackTrace();
        } finally {
            if (outputStream!=null) {
                try {
                    outputStream.close();
                } catch (IOException e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * Bitwise CRC-16 with polynomial 0x1021 and start value 0xFFFF. Each byte's bits are taken
     * most significant first, with no reflection and no final XOR, and the bytes come from the
     * platform default charset. An empty string returns 0xFFFF.
     */
    public static int crc16(String data) {
        int crc = 0xFFFF;
        int polynomial = 0x1021;

        for (byte b : data.getBytes()) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                // The feedback bit is bit 15, read before the shift and XOR-ed with the data bit.
                // Bits pushed above bit 15 never feed back into the low 16 bits, and the final
                // mask drops them.
                crc <<= 1;
                if (c15 ^ bit) crc ^= polynomial;
            }
        }
        crc &= 0xffff;
        return crc;
    }

    /**
     * Weighted modulo-10 check digit over all characters; for example, for "123", 3×3 + 2×1 + 1×3
     * = 14, and (10 − 4) % 10 gives 6. numStr should hold only digits, since getNumericValue
     * returns other values for letters and -1 for symbols.
     */
    public static int luhnCheckDigit(String numStr) {
        int sum = 0;
        int len = numStr.length();
        // digits are weighted 3 and 1 alternately, starting with 3 at the rightmost one
        for (int i = len - 1, j = 0; i >= 0; i--, j++) {
            int digit = Character.getNumericValue(numStr.charAt(i));
            if (j % 2 == 0) {
                sum = sum + 3 * digit;
            } else {
                sum = sum + digit;
            }
        }
        // The outer % 10 turns a sum ending in 0 into a check digit of 0 rather than 10; an empty
        // string also yields 0.
        return (10 - (sum % 10)) % 10;
    }

    /**
     * Returns the first key, in the object's iteration order, whose value as text equals
     * searchValue. optString converts numbers and booleans, so a value of 5 matches "5". Returns
     * "" when nothing matches.
     */
    public static String findKeyByValue(JSONObject jsonObject, String searchValue) {
        String result = "";
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = jsonObject.optString(key,"");
            if (value.equals(searchValue)) {
                result = key;
                break;
            }
        }
        return result;
    }

    /**
     * Picks the language once. A stored pref_app_language wins; otherwise detectLanguage decides
     * and its result is saved, so later calls skip detection. Without preferences, "ru" is used
     * and nothing is saved. The locale is then applied to the JVM default, this context's
     * resources and LibApp, and is pushed to the presentation display if one is attached.
     */
    public static Context applyLanguage(Context context) {
        String locale = "ru";
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null){
            // Checking contains rather than relying on a default means an explicitly stored
            // language is never replaced by detection.
            if (preferences.contains("pref_app_language")) {
                locale = preferences.getString("pref_app_language", "ru");
            } else {
                locale = LibUtils.detectLanguage(context);
                preferences.edit().putString("pref_app_language", locale).apply();
            }
        }
        Locale myLocale = new Locale(locale);
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(myLocale);
        // updateConfiguration changes the given context's resources in place, which is why
        // returning the same context is enough.
        res.updateConfiguration(conf, res.getDisplayMetrics());
        LibApp.updateConfiguration(conf);
        HashMap<String,String> messageParams = new HashMap<>();
        try {
            if (LibApp.hasPresentationDisplay()) {
                Log.d("LibKkt","updateLanguage: LibStatic");
                LibApp.getDisplayController().onConfigChanged(conf);
            }
        } catch (Exception e) {
            // A failure on the second screen is logged and reported as an event but never stops
            // the language change; even a failing tracker call is only printed.
            Log.d("LibStatic","updateLanguage: failed to update second screen language");
            messageParams.put("error", e.getLocalizedMessage());
            messageParams.put("fun", "LibStatic send message update configuration");
            try {
                EventTracker.trackEvent("papp_client_display_error", messageParams, null);
            } catch (Exception eventError) {eventError.printStackTrace();}
        }
        return context;
    }

    /**
     * Takes the first system locale, or conf.locale below API 24, and returns its language when it
     * matches the part before ":" in any language_names entry; for example, "de" is returned when
     * an entry starts with "de:". Otherwise, a country listed in russian_language_countries gives
     * "ru". Anything else, including no locale at all, gives "en".
     */
    public static String detectLanguage(Context context) {
        String locale = "en";
        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        Locale systemLocale = null;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            LocaleList localeList = conf.getLocales();
            if (!localeList.isEmpty()) {
                systemLocale = localeList.get(0);
            }
        } else {
            systemLocale = conf.locale;
        }
        if (systemLocale!=null) {
            String systemLanguage = systemLocale.getLanguage();
            String[] languages = res.getStringArray(R.array.language_names);
            for (String language : languages) {
                String[] parts = language.split(":");
                if (TextUtils.equals(systemLanguage, parts[0])) {
                    return systemLanguage;
                }
            }
            String systemCountry = systemLocale.getCountry();
            String[] countries = res.getStringArray(R.array.russian_language_countries);
            for (String country : countries) {
                if (TextUtils.equals(systemCountry, country)) {
                    return "ru";
                }
            }
        }
        return locale;
    }

    /**
     * The stored int is an ordinal index into ScanningType.values(), defaulting to the ordinal of
     * DefaultScanningTypeHolder's default, so it must stay within the enum's range, and reordering
     * the enum changes what stored values mean. The Google type opens ActScandit only when
     * GoogleApiAvailability reports 0 and otherwise returns null; every other type opens ActHmsBC.
     * The result is also null when preferences are unavailable.
     */
    public static Intent getScanIntent() {
        if (LibApp.getPreferences() == null) return null;
        final int nameIndex =  LibApp.getPreferences().getInt("pref_scanning_type", DefaultScanningTypeHolder.getDefaultScanningType().ordinal());
        Intent intent;
        switch (ScanningType.values()[nameIndex]) {
            case Google:{
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(LibApp.getAppContext()) == 0) {
                    intent = new Intent(LibApp.getAppContext(), ActScandit.class);
                } else intent = null;
            } break;
            default: {
                intent = new Intent(LibApp.getAppContext(), ActHmsBC.class);
            }
        }
        return intent;
    }

    public static boolean isSunmiPrinterEnabled(boolean def) {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null && preferences.getBoolean("pref_printer_sunmi", def);
    }

    /**
     * An empty stored prefix is replaced by "21", so callers always receive a non-empty prefix.
     */
    public static String getPluCodePrefix() {
        String result = "21";
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null) {
            String prefix = preferences.getString("pref_company_plucode_prefix", "21");
            if (!TextUtils.isEmpty(prefix)) result = prefix;
        }
        return result;
    }

    /**
     * Returns "" when no printer address is stored.
     */
    public static String getBtPrinterMac() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null? preferences.getString("pref_printer_bt_mac", ""):"";
    }
    public static boolean isBtPrinterEnabled(boolean def) {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null && preferences.getBoolean("pref_printer_bt", def);
    }
    public static boolean isDrawerPrinterEnabled(boolean def) {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences!=null && preferences.getBoolean("pref_printer_drawer", def);
    }

    /**
     * vatsGroups must not be null. An empty map removes the key, so loadVatGroups then returns its
     * default. Otherwise, each entry becomes {"vat": rate, "group": n} in the map's iteration
     * order. An entry whose put throws, such as a NaN rate, is skipped.
     */
    public static void saveVatGroups(Map<Double, Integer> vatsGroups) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (vatsGroups.isEmpty()) {
                preferences.edit().remove("pref_kkt_vats_groups").apply();
            } else {
                JSONArray data = new JSONArray();
                for (Map.Entry<Double, Integer> e : vatsGroups.entrySet()) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("vat", e.getKey());
                        object.put("group", e.getValue());
                        data.put(object);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                preferences.edit().putString("pref_kkt_vats_groups", data.toString()).apply();
            }
        }
    }

    /**
     * Returns _default itself when nothing is stored, preferences are missing or the text does not
     * parse. Otherwise it returns a new LinkedHashMap in stored order, where a missing vat or
     * group reads as 0, non-object elements are skipped and a repeated vat keeps the later group.
     * Because local replaces data only after the loop finishes, a parse error leaves the default
     * untouched.
     */
    public static Map<Double, Integer> loadVatGroups(Map<Double, Integer> _default) {
        Map<Double, Integer> data = _default;
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            String value = preferences.getString("pref_kkt_vats_groups", "");
            if (!TextUtils.isEmpty(value)) {
                try {
                    JSONArray array = new JSONArray(value);
                    Map<Double, Integer> local = new LinkedHashMap<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject element = array.optJSONObject(i);
                        if (element != null) {
                            local.put(element.optDouble("vat", 0d), element.optInt("group", 0));
                        }
                    }
                    data = local;
                } catch (Exception e) {e.printStackTrace();}
            }
        }
        return data;
    }

    public static boolean isKktTestAccount() {
        final SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null && preferences.getBoolean("pref_kkt_test_account", false);
    }

    public static void setKktTestAccount(boolean value) {
        final SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            preferences.edit().putBoolean("pref_kkt_test_account", value).apply();
        }
    }

    /**
     * Returns null when the key was never written, which callers can tell apart from a stored 0.
     */
    public static Long getStoppedTime() {
        Long result = null;
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences!=null && preferences.contains("pref_stoped")) {
            result = preferences.getLong("pref_stoped", 0);
        }
        return result;
    }

    /**
     * A null sale matches any payer, and a sale whose status is false matches none. The payer is
     * the source entity for SALE and the target for RETURN_SALE. For other types, or when that
     * entity or its id is missing, the sale has no payer and matches any payerId. Example: a SALE
     * from "p1" matches "p1" only.
     */
    public static boolean isPayerMatching(Receipt sale, String payerId) {
        if (sale == null) return true;
        if (!sale.isStatus()) return false;
        String sale_payerId = "";
        switch (sale.getDocType().getType()) {
            case SALE:
                NamedEntity payer = sale.getSourceEntity();
                if (payer != null) sale_payerId = payer.getId();
                break;
            case RETURN_SALE:
                payer = sale.getTarget();
                if (payer != null) sale_payerId = payer.getId();
                break;
        }
        return TextUtils.isEmpty(sale_payerId) || TextUtils.equals(sale_payerId, payerId);
    }
}
