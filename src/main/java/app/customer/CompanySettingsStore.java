/*
 * Caches bonus settings as JSON in the app's shared preferences under one key and reads them back.
 * loadSettings returns null in four cases: preferences are unavailable, the key is missing, the
 * key is empty, or the JSON fails to parse. getSettings turns that null into a fixed default.
 * saveSettings serializes through toJson, and parseSettings reads the same field names. Any field
 * missing from the stored JSON takes the default's value.
 */
package app.customer;

import app.loyalty.BonusSettings;

import com.mellelor.pos.lib.LibApp;

import kotlin.jvm.internal.Intrinsics;

public final class CompanySettingsStore {
    public static final CompanySettingsStore INSTANCE = new CompanySettingsStore();
    /**
     * Serves both as the fallback returned by getSettings and as the per-field default source in
     * parseSettings.
     */
    private static final BonusSettings defaultSettings = new BonusSettings(0.0d, BonusSettings.BonusType.APPLY_DISCOUNT, false, false, 0.0d, null, null, 0.0d, 128, null);

    private CompanySettingsStore() {
    }

    /**
     * Never returns null, so callers need no null check.
     */
    public final BonusSettings getSettings() {
        BonusSettings loadSettings = loadSettings();
        return loadSettings == null ? defaultSettings : loadSettings;
    }

    public final BonusSettings loadSettings() {
        android.content.SharedPreferences prefs = LibApp.getPreferences();
        if (prefs == null) {
            return null;
        }
        java.lang.String cached = prefs.getString("uds_company_settings_cache_v1", null);
        if (cached == null) {
            return null;
        }
        java.lang.CharSequence charSequence = cached;
        if (charSequence.length() == 0) {
            return null;
        }
        try {
            // Malformed JSON yields null, so a corrupt cache behaves the same as no cache and
            // getSettings falls back to the defaults.
            return parseSettings(new org.json.JSONObject(cached));
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    public final void saveSettings(BonusSettings settings) {
        Intrinsics.checkNotNullParameter(settings, "settings");
        android.content.SharedPreferences prefs = LibApp.getPreferences();
        if (prefs == null) {
            return;
        }
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString("uds_company_settings_cache_v1", INSTANCE.toJson(settings).toString());
        editor.apply();
        editor.apply();
    }

    private final BonusSettings parseSettings(org.json.JSONObject json) {
        BonusSettings bonusSettings;
        // A missing discountPolicy key yields the default policy's name, which valueOf then
        // accepts.
        String policyRaw = json.optString("discountPolicy", defaultSettings.getDiscountPolicy().name());
        BonusSettings bonusSettings2 = defaultSettings;
        BonusSettings.BonusType policy;
        // an unknown policy name falls back to the default policy
        try {
            Intrinsics.checkNotNull(policyRaw);
            policy = BonusSettings.BonusType.valueOf(policyRaw);
        } catch (Throwable e) {
            policy = bonusSettings2.getDiscountPolicy();
        }
        // receiptLimit and firstPurchasePoints are read only when the key exists. Without the has
        // check, optDouble would give NaN for an absent key instead of keeping the default's
        // value.
        bonusSettings = new BonusSettings(json.optDouble("maxScoresDiscount", bonusSettings2.getMaxScoresDiscount()), policy, json.optBoolean("purchaseByPhone", bonusSettings2.isPurchaseByPhone()), json.optBoolean("usePointsByPhone", bonusSettings2.isUsePointsByPhone()), json.optDouble("rate", bonusSettings2.getRate()), json.has("receiptLimit") ? java.lang.Double.valueOf(json.optDouble("receiptLimit")) : bonusSettings2.getReceiptLimit(), json.has("firstPurchasePoints") ? java.lang.Double.valueOf(json.optDouble("firstPurchasePoints")) : bonusSettings2.getFirstPurchasePoints(), 0.0d, 128, null);
        return bonusSettings;
    }

    private final org.json.JSONObject toJson(BonusSettings $this$toJson) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("maxScoresDiscount", $this$toJson.getMaxScoresDiscount());
            json.put("discountPolicy", $this$toJson.getDiscountPolicy().name());
            json.put("purchaseByPhone", $this$toJson.isPurchaseByPhone());
            json.put("usePointsByPhone", $this$toJson.isUsePointsByPhone());
            json.put("rate", $this$toJson.getRate());
            // The two optional values are written only when non-null, which matches the has checks
            // in parseSettings, so a null survives a save and load round trip.
            java.lang.Double value = $this$toJson.getReceiptLimit();
            if (value != null) {
                json.put("receiptLimit", value.doubleValue());
            }
            java.lang.Double value2 = $this$toJson.getFirstPurchasePoints();
            if (value2 != null) {
                json.put("firstPurchasePoints", value2.doubleValue());
            }
            return json;
        } catch (org.json.JSONException e) {
            // JSONObject.put rejects non-finite doubles such as NaN with a JSONException. That
            // exception is rethrown unchanged rather than wrapped.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original exception propagate as is. The RuntimeException
        // return type only lets callers write throw so the compiler sees the branch end.
        throw (T) thrown;
    }
}
