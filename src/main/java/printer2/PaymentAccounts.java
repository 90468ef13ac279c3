package printer2;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Cashless terminals and the payment account each one pays into. A terminal is kept as
 * "type:accountId:activeIntegrations:inUse" (see TerminalStorage); the account bound to a terminal
 * type is kept in the preferences.
 */
public abstract class PaymentAccounts {

    private static final String PREF_ACCOUNT = "pref_terminal_account_";

    /**
     * The terminals last built by TerminalStorage.loadTerminals(), built at once on first use.
     */
    public static String[] getEnabledTerminals() {
        String[] terminals = TerminalStorage.getTerminals();
        if (terminals == null) {
            terminals = TerminalStorage.loadTerminals();
        }
        return terminals;
    }

    /**
     * Name of a terminal type from the terminal arrays; an unknown type is shown as it is.
     */
    public static String getPayTypeName(String type) {
        Resources res = LibApp.getResourcesFromApp();
        String[] types = res.getStringArray(R.array.cashless_terminal_types);
        String[] names = res.getStringArray(R.array.cashless_terminal_names);
        for (int i = 0; i < types.length && i < names.length; i++) {
            if (types[i].equals(type)) return names[i];
        }
        return type != null ? type : "";
    }

    /**
     * Account id bound to a terminal type, or "" when none is.
     */
    public static String findAccount(String type) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null && type != null) {
            return preferences.getString(PREF_ACCOUNT + type, "");
        }
        return "";
    }

    /**
     * Binds the account to the terminal type, and to no other (an account pays for one terminal,
     * getAccount); an empty id clears the binding. The terminal list is built again, so its account
     * field follows.
     */
    public static void updateAccount(String accountId, String type) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null && type != null) {
            if (TextUtils.isEmpty(accountId)) {
                preferences.edit().remove(PREF_ACCOUNT + type).apply();
            } else {
                preferences.edit().remove(PREF_ACCOUNT + getAccount(accountId)).putString(PREF_ACCOUNT + type, accountId).apply();
            }
        }
        TerminalStorage.loadTerminals();
    }

    /**
     * Terminal type bound to the account, or "" when the account pays for no terminal.
     */
    public static String getAccount(String accountId) {
        for (Map.Entry<String, String> entry : getAccountMap().entrySet()) {
            if (entry.getValue().equals(accountId)) return entry.getKey();
        }
        return "";
    }

    /**
     * Name of the terminal the account is bound to, or "".
     */
    public static String getDisplayName(String accountId) {
        String type = getAccount(accountId);
        return type.isEmpty() ? "" : getPayTypeName(type);
    }

    /**
     * Terminal type to bound account id, for every known type that has one.
     */
    public static Map<String, String> getAccountMap() {
        Map<String, String> map = new HashMap<>();
        for (String type : LibApp.getResourcesFromApp().getStringArray(R.array.cashless_terminal_types)) {
            String accountId = findAccount(type);
            if (!accountId.isEmpty()) map.put(type, accountId);
        }
        return map;
    }
}
