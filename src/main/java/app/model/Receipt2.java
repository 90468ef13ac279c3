/*
 * Models a receipt record: its store, linked account and user ids, counters, timestamps, money,
 * and an optional design with text and image blocks listed before and after. fromJson fills a
 * fresh instance through its setters, with a default for each missing field, and toJson writes the
 * same keys back as a JSON string. Account and user ids are the keys of maps whose values are
 * null, so the maps behave as sets. The copying constructors rebuild the store and both id maps
 * but keep the same before and after lists.
 */
package app.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Receipt2 extends NamedEntity {
    /**
     * Account ids are the keys; when filled by fromJson every value is null.
     */
    protected HashMap accounts;
    protected ArrayList after;
    protected ArrayList before;
    protected boolean deleted;
    protected boolean designEnabled;
    protected double money;
    protected int number;
    protected String storeId;
    protected Store store;
    protected long created;
    protected HashMap users;
    protected long updated;
    protected String accountId;

    public static Receipt2 fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        // The isNull checks turn an explicit JSON null name or id into an empty string.
        Receipt2 o = new Receipt2(obj.isNull("name") ? "" : obj.optString("name", ""), obj.isNull("_id") ? "" : obj.optString("_id", ""));
        // setStore first derives the store id from the nested store object, or empty when it is
        // absent; the "_store" field then overwrites it, so the top-level value wins even when
        // empty.
        o.setStore(Store.fromJson(obj.optJSONObject("store")));
        o.setStoreId(obj.isNull("_store") ? "" : obj.optString("_store", ""));
        // Each non-empty id becomes a map key; null or empty entries are skipped and duplicates
        // collapse into one key. A missing array gives an empty map.
        JSONArray accountArray = obj.optJSONArray("accounts");
        if (accountArray != null) {
            HashMap<String, String> accounts2 = new HashMap<>();
            int m = accountArray.length();
            for (int j = 0; j < m; j++) {
                String id = accountArray.isNull(j) ? "" : accountArray.optString(j, "");
                if (!TextUtils.isEmpty(id)) {
                    accounts2.put(id, null);
                }
            }
            o.setAccounts(accounts2);
        } else {
            o.setAccounts(new HashMap());
        }
        JSONArray userArray = obj.optJSONArray("users");
        if (userArray != null) {
            HashMap<String, String> users2 = new HashMap<>();
            int m2 = userArray.length();
            for (int j2 = 0; j2 < m2; j2++) {
                String id2 = userArray.isNull(j2) ? "" : userArray.optString(j2, "");
                if (!TextUtils.isEmpty(id2)) {
                    users2.put(id2, null);
                }
            }
            o.setUsers(users2);
        } else {
            o.setUsers(new HashMap());
        }
        // Without a design object the flag is false and both block lists are empty. With one, each
        // list keeps, in order, only the entries that ContentBlock.fromJson recognises, so unknown
        // types and non-object entries are dropped.
        JSONObject design = obj.optJSONObject("design");
        if (design != null) {
            o.setDesignEnabled(design.optBoolean("enabled", false));
            JSONArray blockArray = design.optJSONArray("before");
            if (blockArray != null) {
                ArrayList<ContentBlock> before2 = new ArrayList<>();
                int m3 = blockArray.length();
                for (int j3 = 0; j3 < m3; j3++) {
                    ContentBlock o2 = ContentBlock.fromJson(blockArray.optJSONObject(j3));
                    if (o2 != null) {
                        before2.add(o2);
                    }
                }
                o.setBefore(before2);
            } else {
                o.setBefore(new ArrayList());
            }
            JSONArray blockArray2 = design.optJSONArray("after");
            if (blockArray2 != null) {
                ArrayList<ContentBlock> after2 = new ArrayList<>();
                int m4 = blockArray2.length();
                for (int j4 = 0; j4 < m4; j4++) {
                    ContentBlock o3 = ContentBlock.fromJson(blockArray2.optJSONObject(j4));
                    if (o3 != null) {
                        after2.add(o3);
                    }
                }
                o.setAfter(after2);
            } else {
                o.setAfter(new ArrayList());
            }
        } else {
            o.setDesignEnabled(false);
            o.setBefore(new ArrayList());
            o.setAfter(new ArrayList());
        }
        o.setDeleted(obj.optBoolean("deleted", false));
        // Timestamps, number and money default to zero when missing.
        o.setCreated(obj.optLong("created", 0));
        o.setUpdated(obj.optLong("updated", 0));
        o.setNumber(obj.optInt("number", 0));
        o.setMoney(obj.optDouble("money", 0.0d));
        o.setAccountId(obj.isNull("_account") ? "" : obj.optString("_account", ""));
        return o;
    }

    public void setUsers(HashMap users2) {
        this.users = users2;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public HashMap getAccounts() {
        return this.accounts;
    }

    public ArrayList<ContentBlock> getAfter() {
        return this.after;
    }

    public ArrayList<ContentBlock> getBefore() {
        return this.before;
    }

    /**
     * Returns serialized text rather than a JSONObject. Only the store id is written, not the
     * nested store object, and the id arrays follow HashMap iteration order, which need not match
     * the order fromJson read.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("_id", this.id);
            obj.put("name", this.name);
            obj.put("_store", this.storeId);
            obj.put("deleted", this.deleted);
            obj.put("number", this.number);
            obj.put("created", this.created);
            obj.put("updated", this.updated);
            obj.put("money", this.money);
            obj.put("_account", this.accountId);
            JSONArray accountArray = new JSONArray();
            if (this.accounts != null) {
                for (Map.Entry entry : (Set<Map.Entry>) this.accounts.entrySet()) {
                    accountArray.put(entry.getKey());
                }
            }
            obj.put("accounts", accountArray);
            JSONArray userArray = new JSONArray();
            if (this.users != null) {
                for (Map.Entry entry2 : (Set<Map.Entry>) this.users.entrySet()) {
                    userArray.put(entry2.getKey());
                }
            }
            obj.put("users", userArray);
            JSONObject design = new JSONObject();
            design.put("enabled", this.designEnabled);
            // A null list leaves its key out, and fromJson reads a missing key back as an empty
            // list.
            if (this.before != null) {
                JSONArray blockArray = new JSONArray();
                Iterator it = this.before.iterator();
                while (it.hasNext()) {
                    blockArray.put(((ContentBlock) it.next()).toJson());
                }
                design.put("before", blockArray);
            }
            if (this.after != null) {
                JSONArray blockArray2 = new JSONArray();
                Iterator it2 = this.after.iterator();
                while (it2.hasNext()) {
                    blockArray2.put(((ContentBlock) it2.next()).toJson());
                }
                design.put("after", blockArray2);
            }
            obj.put("design", design);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public double getMoney() {
        return this.money;
    }

    public String getStoreId() {
        return this.storeId;
    }

    public HashMap getUsers() {
        return this.users;
    }

    public boolean isDesignEnabled() {
        return this.designEnabled;
    }

    public void setAccountId(String accountId2) {
        this.accountId = accountId2;
    }

    public void setAccounts(HashMap accounts2) {
        this.accounts = accounts2;
    }

    public void setAfter(ArrayList after2) {
        this.after = after2;
    }

    public void setBefore(ArrayList before2) {
        this.before = before2;
    }

    public void setCreated(long created2) {
        this.created = created2;
    }

    public void setDeleted(boolean deleted2) {
        this.deleted = deleted2;
    }

    public void setDesignEnabled(boolean designEnabled2) {
        this.designEnabled = designEnabled2;
    }

    public void setMoney(double money2) {
        this.money = money2;
    }

    public void setNumber(int number2) {
        this.number = number2;
    }

    /**
     * Stores the given reference, null included, unlike the constructors, which build a new Store.
     * The store id is reset to the store's id, or to empty for null.
     */
    public void setStore(Store store2) {
        this.store = store2;
        if (store2 != null) {
            setStoreId(store2.getId());
        } else {
            setStoreId("");
        }
    }

    public void setStoreId(String storeId2) {
        this.storeId = storeId2;
    }

    public void setUpdated(long updated2) {
        this.updated = updated2;
    }

    /**
     * Starts from empty defaults; the main constructor builds new copies of these fresh maps and
     * this Store once more.
     */
    public Receipt2(String name, String id) {
        this(name, id, 0, 0, false, 0, "", new Store(), new HashMap(), new HashMap(), 0.0d, "", false, new ArrayList(), new ArrayList());
    }

    /**
     * Goes through the main constructor, so the store and both maps are rebuilt, but the before
     * and after lists are shared with r: a block added to one receipt's list shows in the other.
     */
    public Receipt2(Receipt2 r) {
        this(r.name, r.id, r.created, r.updated, r.deleted, r.number, r.storeId, r.store, r.accounts, r.users, r.money, r.accountId, r.designEnabled, r.before, r.after);
    }

    public Receipt2(String name, String id, long created2, long updated2, boolean deleted2, int number2, String storeId2, Store store2, HashMap accounts2, HashMap users2, double money2, String accountId2, boolean designEnabled2, ArrayList before2, ArrayList after2) {
        super(id, name);
        this.created = created2;
        this.updated = updated2;
        this.deleted = deleted2;
        this.number = number2;
        this.storeId = storeId2;
        // A null store or map is replaced by an empty instance, so after construction these fields
        // are non-null until a setter stores null.
        this.store = store2 != null ? new Store(store2) : new Store();
        this.accounts = accounts2 != null ? new HashMap(accounts2) : new HashMap();
        this.users = users2 != null ? new HashMap(users2) : new HashMap();
        this.money = money2;
        this.accountId = accountId2;
        this.designEnabled = designEnabled2;
        // Both lists are kept by reference and may be null, in which case toJson leaves them out.
        this.before = before2;
        this.after = after2;
    }
}
