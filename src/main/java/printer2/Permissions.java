/*
 * Keeps process-wide access state in static maps: a bitmask of rights per feature for the user and
 * for the tariff, numeric limits per feature, and boolean flags keyed by nested paths such as
 * "sales=>debt_sale". load resets and refills rights and limits from a JSON object, and loadFlags
 * flattens a nested JSON object into the flag map. checkAccess tests one right against the tariff
 * first, then the user, then a limit, and checkFlag gives a three-way answer that the can* helpers
 * turn into a boolean with an owner bypass. resetRights and clearFlags replace whole maps rather
 * than editing them.
 */
package printer2;

import android.text.TextUtils;

import com.mellelor.pos.lib.LibUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model2.ResultCode;

public abstract class Permissions {
    /**
     * Flattened flag path to Boolean. It is empty until loadFlags runs, so checkFlag returns
     * NOT_SET for every flag before then.
     */
    private static HashMap flags = new HashMap();
    /**
     * Feature name to Integer bitmask. resetRights seeds 17 features with 0 here and in
     * tariffRights, so those features are always present after a load.
     */
    private static HashMap userRights = new HashMap();
    private static HashMap tariffRights = new HashMap();
    /**
     * Feature name to the maximum count allowed. checkAccess consults it only when the requested
     * right is exactly 2, and resetRights empties it.
     */
    private static HashMap limits = new HashMap();

    /**
     * Overwrites any earlier value for the key. load uses this setter and the two below to fill
     * the maps.
     */
    public static void setLimit(String key, int value) {
        Permissions.limits.put(key, value);
    }

    public static void setTariffRight(String key, int value) {
        Permissions.tariffRights.put(key, value);
    }

    public static void setUserRight(String key, int value) {
        Permissions.userRights.put(key, value);
    }

    /**
     * The owner is always allowed. Anyone else needs the flag to be present and true, so both FAIL
     * and NOT_SET give false.
     */
    public static boolean canDebtSale() {
        return LibUtils.isOwner() || Permissions.checkFlag("sales=>debt_sale") == ResultCode.SUCCESS;
    }

    public static boolean canNegativeSale() {
        return LibUtils.isOwner() || Permissions.checkFlag("sales=>negative_sale") == ResultCode.SUCCESS;
    }

    /**
     * Whether the user may work with the catalogue at all: some right on "catalog" that both the
     * tariff and the user hold. FrgMenuDrawer shows its products row only then, or to the owner.
     */
    public static boolean hasAccess() {
        Object tariff = Permissions.tariffRights.get("catalog");
        Object user = Permissions.userRights.get("catalog");
        // Both values must be Integers that share at least one bit. For example, tariff 3 and user
        // 2 give 3 & 2 = 2, so the result is true. Tariff 1 and user 2 give 0, so it is false, and
        // a missing key also gives false.
        return tariff instanceof Integer && user instanceof Integer && ((Integer) tariff & (Integer) user) != 0;
    }

    public static ResultCode checkFlag(String flag) {

        if (flags.containsKey(flag)) {
            // The cast holds for values put here by flattenFlags, which stores only Booleans.
            return ((Boolean) flags.get(flag)).booleanValue() ? ResultCode.SUCCESS : ResultCode.FAIL;
        } else {
            return ResultCode.NOT_SET;
        }

    }

    /**
     * Walks the object recursively and joins nested keys with "=>". For example,
     * {"sales":{"debt_sale":true}} yields "sales=>debt_sale" → true, and deeper nesting gives
     * paths like "a=>b=>c". Any leaf that is not an object, including arrays and numbers, is read
     * with optBoolean, which defaults to false.
     */
    private static HashMap flattenFlags(JSONObject source) {

        HashMap flat = new HashMap();

        JSONArray names = source.names();
        // names() is null for an empty object
        if (names == null) {
            return flat;
        }

        String name;
        Object value;

        for (int i = 0; i < names.length(); i++) {

            name = names.optString(i);
            value = source.opt(name);

            if (value instanceof JSONObject) {

                HashMap subflags = flattenFlags((JSONObject) value);
                for (String subflag : (Set<String>) subflags.keySet()) {
                    flat.put(name + "=>" + subflag, (Boolean) subflags.get(subflag));
                }

            } else {

                flat.put(name, source.optBoolean(name, false));
            }
        }

        return flat;
    }

    /**
     * A null argument leaves all state untouched. Otherwise rights and limits are reset first, so
     * features missing from the JSON fall back to 0 and old limits are dropped. Each "permissions"
     * entry is an array of [user, tariff]: "sales":[3,1] sets user 3 and tariff 1, and missing
     * slots default to 0.
     */
    public static void load(JSONObject us) {

        if (us == null) {
            return;
        }

        Permissions.resetRights();

        JSONObject r = us.optJSONObject("permissions");
        JSONObject l = us.optJSONObject("limits");

        if (r != null) {

            JSONArray a = r.names();

            String key;
            JSONArray right;
            // length equals the number of names. When the object is empty, names() returns null,
            // but the loop runs zero times, so a is never read.
            int user, tariff, length = r.length();

            for (int i = 0; i < length; i++) {

                // Blank keys are skipped. Entries whose value is not an array are also skipped, so
                // they keep the 0 seeded by resetRights.
                key = a.optString(i, "");
                if (!TextUtils.isEmpty(key)) {

                    right = r.optJSONArray(key);
                    if (right != null) {

                        user = right.optInt(0, 0);
                        tariff = right.optInt(1, 0);

                        Permissions.setUserRight(key, user);
                        Permissions.setTariffRight(key, tariff);
                    }
                }
            }
        }

        if (l != null) {

            JSONArray a = l.names();

            String key;
            int value, length = l.length();

            for (int i = 0; i < length; i++) {

                key = a.optString(i, "");
                if (!TextUtils.isEmpty(key)) {

                    // A value that is not numeric becomes 0, which makes checkAccess with right 2
                    // return FAIL_LIMIT for any count of 0 or more.
                    value = l.optInt(key, 0);
                    Permissions.setLimit(key, value);
                }
            }
        }
    }

    /**
     * Seeds the known features with 0 so that checkAccess finds them and reports FAIL_TARIF or
     * FAIL_USER rather than FAIL. Flags are not touched here.
     */
    public static void resetRights() {

        Permissions.userRights = new HashMap();

        Permissions.userRights.put("catalog", 0);
        Permissions.userRights.put("stores", 0);
        Permissions.userRights.put("clients", 0);
        Permissions.userRights.put("suppliers", 0);
        Permissions.userRights.put("staff", 0);

        Permissions.userRights.put("sales", 0);
        Permissions.userRights.put("purchases", 0);
        Permissions.userRights.put("return_purchases", 0);
        Permissions.userRights.put("return_sales", 0);
        Permissions.userRights.put("changes", 0);
        Permissions.userRights.put("movements", 0);
        Permissions.userRights.put("money", 0);
        Permissions.userRights.put("search_docs", 0);
        Permissions.userRights.put("search_data", 0);
        Permissions.userRights.put("search_money", 0);
        Permissions.userRights.put("reports", 0);

        Permissions.userRights.put("profile", 0);

        Permissions.tariffRights = new HashMap();

        Permissions.tariffRights.put("catalog", 0);
        Permissions.tariffRights.put("stores", 0);
        Permissions.tariffRights.put("clients", 0);
        Permissions.tariffRights.put("suppliers", 0);
        Permissions.tariffRights.put("staff", 0);

        Permissions.tariffRights.put("sales", 0);
        Permissions.tariffRights.put("purchases", 0);
        Permissions.tariffRights.put("return_purchases", 0);
        Permissions.tariffRights.put("return_sales", 0);
        Permissions.tariffRights.put("changes", 0);
        Permissions.tariffRights.put("movements", 0);
        Permissions.tariffRights.put("money", 0);
        Permissions.tariffRights.put("search_docs", 0);
        Permissions.tariffRights.put("search_data", 0);
        Permissions.tariffRights.put("search_money", 0);
        Permissions.tariffRights.put("reports", 0);

        Permissions.tariffRights.put("profile", 0);

        Permissions.limits = new HashMap();
    }

    public static void clearFlags() {
        Permissions.flags = new HashMap();
    }

    public static void loadFlags(JSONObject us) {

        if (us == null) {
            return;
        }

        // A null argument keeps the current flags. Otherwise the flag map is replaced wholesale by
        // the flattened object.
        Permissions.clearFlags();
        Permissions.flags = Permissions.flattenFlags(us);
    }

    /**
     * Checks run in a fixed order: tariff, then user, then limit. An unknown feature returns FAIL
     * once and is registered with 0, so a repeat call reaches the bit test and returns FAIL_TARIF.
     */
    public static ResultCode checkAccess(String feature, int right, int count) {

        if (!Permissions.tariffRights.containsKey(feature)) {

            Permissions.tariffRights.put(feature, 0);
            return ResultCode.FAIL;//FAIL
        }

        int tariffRight = (int) Permissions.tariffRights.get(feature);
        // Bit test on the tariff mask: tariff 5 (binary 101) with right 2 gives 0, so the result
        // is FAIL_TARIF.
        if ((tariffRight & right) == 0) {
            return ResultCode.FAIL_TARIF;
        }

        if (!Permissions.userRights.containsKey(feature)) {

            Permissions.userRights.put(feature, 0);

            return ResultCode.FAIL;//FAIL
        }

        int userRight = (int) Permissions.userRights.get(feature);
        if ((userRight & right) == 0) {
            return ResultCode.FAIL_USER;
        }

        // Only an exact right of 2 is checked against a limit, so a combined mask such as 3 skips
        // the limit check. The count must stay strictly below the limit: with limit 5, count 4
        // succeeds and count 5 returns FAIL_LIMIT. A feature with no limit always succeeds.
        if (right == 2) {

            if (!Permissions.limits.containsKey(feature)) {
                return ResultCode.SUCCESS;
            }

            int limit = (int) Permissions.limits.get(feature);
            if (limit <= count) {
                return ResultCode.FAIL_LIMIT;
            }
        }

        return ResultCode.SUCCESS;
    }

}
