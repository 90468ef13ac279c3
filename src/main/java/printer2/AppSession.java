/*
 * Holds one in-memory copy of a shop's point-of-sale data (products, receipts, clients, staff,
 * shifts, registers, taxes and more) and mirrors each data set to its own Java-serialized file
 * under a per-shop folder. Most data sets follow the same path. A static getter loads the file the
 * first time it finds the in-memory collection empty. A private set method clears and rebuilds the
 * list and its lookup maps. A save method replaces the file, either on the calling thread or on
 * the shared executor. Products also get indexes by category, group, article, barcode word and
 * code, and every rebuild of them sends a broadcast. init must run first, because most static
 * methods reach the single instance through getInstance and use it without a null check.
 */
package printer2;

import app.log.AppLogger;
import app.model.Account;
import app.model.AnalyticsEvent;
import app.model.CashShift;
import app.model.Client;
import app.model.Company;
import app.model.Employee;
import app.model.Integration;
import app.model.BaseEntity;
import app.model.NamedEntity;
import app.model.Printer;
import app.model.Product;
import app.model.Receipt;
import app.model.Receipt2;
import app.model.Store;
import app.model.Supplier;
import app.model.Tax;
import app.model2.ProductKind;
import app.model2.StatusCode;
import app.bonus.CustomerProfile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per shop is kept in a static field, and nearly every data set pairs a concurrent
 * list with concurrent maps derived from it, so readers on any thread can copy them. Each set
 * method clears the pair and refills it from the list it is given, which is why callers hand over
 * copies instead of the live lists.
 */
public class AppSession {
    /**
     * Volatile, so the unlocked first test in init sees a fully built instance. It stays null
     * until init runs.
     */
    private static volatile AppSession instance = null;
    /**
     * Monitor used only by init. The synchronized static methods lock on the AppSession class
     * object, not on this one.
     */
    private static final Object lock = new Object();
    /**
     * null means the printer is not loaded yet. getPrinter loads on null, and both
     * savePrinter(null) and clearPrinter put it back to null.
     */
    private volatile Printer printer;
    /**
     * Per-shop folder inside the app's private data directory. createDirs sets it, and getCacheDir
     * re-creates it when it has disappeared.
     */
    private File cacheDir;
    /**
     * Per-shop folder under the app's external files directory. Accounts, integrations, company,
     * category settings and hidden categories are stored here, not in cacheDir.
     */
    private File externalCacheDir;
    /**
     * Chosen by setClients from the loaded clients. It is null when no clients are loaded, and
     * getDefaultClientOr then returns its fallback.
     */
    private volatile Client defaultClient;
    /**
     * Visible products in index order. In hiding mode the group products come first. Every product
     * map below is derived from this list by indexProducts and emptied with it by clearProducts.
     */
    private final CopyOnWriteArrayList products = new CopyOnWriteArrayList();
    /**
     * Product id to product. Only products that survived the hidden-category filter are present.
     */
    private final ConcurrentHashMap productsById = new ConcurrentHashMap();
    /**
     * Visible products whose kind is not GROUP, in the same order as products.
     */
    private final CopyOnWriteArrayList nonGroupProducts = new CopyOnWriteArrayList();
    /**
     * Category id to the non-group products in it. Products without categories sit under the key
     * category_uncategorised.
     */
    private final ConcurrentHashMap productsByCategory = new ConcurrentHashMap();
    /**
     * Parent group id to every visible product, group or not, whose getGroupId is that id.
     */
    private final ConcurrentHashMap productsByGroup = new ConcurrentHashMap();
    /**
     * SKU to products. It is filled only on SDK 24 and later, where computeIfAbsent is available.
     */
    private final ConcurrentHashMap productsByArticle = new ConcurrentHashMap();
    /**
     * Barcode word to products. After an indexing run it always holds at least one key, because
     * indexProducts adds an empty-key entry when no word was found.
     */
    private final ConcurrentHashMap productsBySearchWord = new ConcurrentHashMap();
    /**
     * Product code from getCode to products with that code.
     */
    private final ConcurrentHashMap productsByTag = new ConcurrentHashMap();
    /**
     * Receipts in stored order. Upserting an existing uuid moves that receipt to the end.
     */
    private final CopyOnWriteArrayList documents = new CopyOnWriteArrayList();
    /**
     * uuid to receipt. Used as a quick existence test before the list is scanned.
     */
    private final ConcurrentHashMap documentsByUuid = new ConcurrentHashMap();
    private final CopyOnWriteArrayList stores = new CopyOnWriteArrayList();
    private final ConcurrentHashMap storesById = new ConcurrentHashMap();
    private final CopyOnWriteArrayList taxes = new CopyOnWriteArrayList();
    /**
     * Tax id from getId to tax, despite the field name.
     */
    private final ConcurrentHashMap taxesByKey = new ConcurrentHashMap();
    private final CopyOnWriteArrayList integrations = new CopyOnWriteArrayList();
    /**
     * Only integrations with a non-empty account id appear here.
     */
    private final ConcurrentHashMap integrationsByAccountId = new ConcurrentHashMap();
    private final CopyOnWriteArrayList clients = new CopyOnWriteArrayList();
    private final ConcurrentHashMap clientsById = new ConcurrentHashMap();
    /**
     * udsId to client. Both ids of a loyalty profile are looked up in this one map.
     */
    private final ConcurrentHashMap clientsByUdsId = new ConcurrentHashMap();
    private final CopyOnWriteArrayList suppliers = new CopyOnWriteArrayList();
    private final ConcurrentHashMap suppliersById = new ConcurrentHashMap();
    /**
     * Analytics events, newest first, capped at 1000 by addLog.
     */
    private final CopyOnWriteArrayList logs = new CopyOnWriteArrayList();
    private final CopyOnWriteArrayList registers = new CopyOnWriteArrayList();
    /**
     * Register id to the Receipt2 object stored for it.
     */
    private final ConcurrentHashMap registersById = new ConcurrentHashMap();
    private final CopyOnWriteArrayList accounts = new CopyOnWriteArrayList();
    private final ConcurrentHashMap accountsById = new ConcurrentHashMap();
    private final CopyOnWriteArrayList staff = new CopyOnWriteArrayList();
    private final ConcurrentHashMap staffById = new ConcurrentHashMap();
    /**
     * Employees whose getOid() is not 0. setStaff fills it together with staffWithoutRole.
     */
    private final CopyOnWriteArrayList staffWithRole = new CopyOnWriteArrayList();
    /**
     * Employees whose getOid() is exactly 0.
     */
    private final CopyOnWriteArrayList staffWithoutRole = new CopyOnWriteArrayList();
    private final CopyOnWriteArrayList shifts = new CopyOnWriteArrayList();
    /**
     * Shift id from getShiftId to shift.
     */
    private final ConcurrentHashMap shiftsById = new ConcurrentHashMap();
    /**
     * A set, so adding an order id already present is a no-op that triggers no save.
     */
    private final CopyOnWriteArraySet nosendOrders = new CopyOnWriteArraySet();
    private final CopyOnWriteArrayList discounts = new CopyOnWriteArrayList();
    private final CopyOnWriteArrayList categories = new CopyOnWriteArrayList();
    private final CopyOnWriteArrayList categorySettings = new CopyOnWriteArrayList();
    /**
     * Receives a fresh copy of categorySettings on every setCategorySettings call.
     * clearCategorySettings does not post to it.
     */
    private final androidx.lifecycle.MutableLiveData categorySettingsLiveData = new androidx.lifecycle.MutableLiveData();
    /**
     * Category ids whose products indexProducts may drop, depending on the
     * show_items_from_hidden_categories preference.
     */
    private final CopyOnWriteArraySet hiddenCategories = new CopyOnWriteArraySet();
    /**
     * null until getCompany loads it. clearAll sets it back to null to force a reload.
     */
    private Company company = null;
    /**
     * Every order category from the last load or save. The two lists below hold its subsets by
     * code range.
     */
    private final CopyOnWriteArrayList userOrderCategories = new CopyOnWriteArrayList();
    /**
     * Order categories with codes from 1000 through 1999.
     */
    private final CopyOnWriteArrayList lowCodeCategories = new CopyOnWriteArrayList();
    /**
     * Order categories with codes from 2000 through 2999.
     */
    private final CopyOnWriteArrayList highCodeCategories = new CopyOnWriteArrayList();
    /**
     * Empty text doubles as the not-loaded mark, so getRestrictions rereads the file whenever the
     * value is empty.
     */
    private volatile String restrictions = "";
    /**
     * Same empty-means-not-loaded rule as restrictions.
     */
    private volatile String permissions = "";
    private final CopyOnWriteArrayList vats = new CopyOnWriteArrayList();
    /**
     * Parsed copy of the last saved bonus object. It starts as an empty JSON object.
     */
    private JSONObject bonus = new JSONObject();
    /**
     * The shop this instance serves. init compares it with the requested shop to decide whether to
     * build a new instance.
     */
    private String shopId;
    /**
     * Cached thread pool for the async update and save tasks. Tasks can run on several threads at
     * once, so the pool does not order them against each other.
     */
    private ExecutorService executor;

    /**
     * Package-private, because init is the entry point. createDirs runs here, so both folders
     * exist before init publishes the instance.
     */
    AppSession(Context context, String shopId) {
        this.shopId = shopId;
        executor = Executors.newCachedThreadPool();
        createDirs(context, shopId);
    }

    /**
     * Double-checked creation. The unlocked test skips the lock on the common path, and the second
     * test inside the lock stops two racing threads from both building an instance. A different
     * shopId replaces the instance with one whose collections are all empty, so the next getters
     * reload from the new shop's folders. TextUtils.equals treats two nulls as equal.
     */
    public static void init(Context context, String shopId) {
        if (instance == null || !TextUtils.equals(instance.shopId, shopId)) {
            synchronized (lock) {
                if (instance == null || !TextUtils.equals(instance.shopId, shopId)) {
                    instance = new AppSession(context, shopId);
                }
            }
        }
    }

    /**
     * Returns null before init. The data methods below dereference the result directly, so they
     * throw NullPointerException if init has not run.
     */
    public static AppSession getInstance() {
        return instance;
    }

    /**
     * True once any init has run. It does not check which shop the instance serves.
     */
    public static boolean isInited() {
        return instance != null;
    }

    /**
     * Throws IllegalStateException before init. If the folder has gone, for example after the
     * app's data was wiped, both folders are rebuilt. The folder name then comes from
     * LibUtils.getClient(), not from the shopId stored by init.
     */
    public static File getCacheDir() {
        if (!isInited()) {
            throw new IllegalStateException("LibCache is not inited. Call init() before.");
        }
        AppSession instance1 = getInstance();
        File dir = instance1.cacheDir;
        if (dir == null || !dir.exists()) {
            instance1.createDirs(LibApp.getAppContext(), LibUtils.getClient());
            dir = instance1.cacheDir;
        }
        return dir;
    }

    /**
     * Same recovery as getCacheDir, but for the external folder. Because createDirs handles both
     * folders, a missing external folder also resets cacheDir.
     */
    public static File getExternalCacheDir() {
        if (!isInited()) {
            throw new IllegalStateException("LibCache is not inited. Call init() before.");
        }
        AppSession instance1 = getInstance();
        File dir = instance1.externalCacheDir;
        if (dir == null || !dir.exists()) {
            instance1.createDirs(LibApp.getAppContext(), LibUtils.getClient());
            dir = instance1.externalCacheDir;
        }
        return dir;
    }

    /**
     * Uses mkdir, which creates only the last path level. getDataFolder and getExternalFilesFolder
     * run first and create the parent. A failed mkdir is logged and the File is kept anyway, so
     * later writes into it fail inside their own catch blocks.
     */
    private void createDirs(Context context, String str) {
        cacheDir = new File(AppSession.getDataFolder(context), str);
        if (!cacheDir.exists() && !cacheDir.mkdir()) AppLogger.logError("Папка не создалась: " + cacheDir.getAbsolutePath());
        externalCacheDir = new File(AppSession.getExternalFilesFolder(context), str);
        if (!externalCacheDir.exists() && !externalCacheDir.mkdir()) AppLogger.logError("Папка не создалась: " + externalCacheDir.getAbsolutePath());
    }

    /**
     * Shared parent of every shop's folder. It also holds the cache_profiles file, which is
     * therefore common to all shops.
     */
    public static File getDataFolder(Context context) {
        String path = context.getApplicationInfo().dataDir + File.separator + "cache_data";
        File file = new File(path);
        if (!file.exists() && !file.mkdir()) AppLogger.logError("Папка не создалась: " + file.getAbsolutePath());
        return file;
    }

    public static File getExternalFilesFolder(Context context) {
        // getExternalFilesDir(null) gives the app-specific folder on external storage. Its path is
        // turned into text and wrapped in a File, and the folder is created when absent.
        String path = ""+ context.getExternalFilesDir(null);
        File file = new File(path);
        if (!file.exists() && !file.mkdir()) AppLogger.logError("Папка не создалась: " + file.getAbsolutePath());
        return file;
    }

    // ---------- товары ----------

    public static List getProducts() {
        // Like the other getters here, this treats an empty collection as not loaded. The first
        // call reads cache_products, and a shop with no products rereads the file on every call.
        // The result is a new ArrayList, so callers can change it without touching the cache.
        AppSession instance1 = getInstance();
        if (instance1.products.isEmpty()) {
            loadProducts();
        }
        return new ArrayList(instance1.products);
    }

    /**
     * Same lazy load, keyed on nonGroupProducts. A catalog made only of groups leaves this list
     * empty and reloads on each call.
     */
    public static List getNonGroupProducts() {
        AppSession instance1 = getInstance();
        if (instance1.nonGroupProducts.isEmpty()) {
            loadProducts();
        }
        return new ArrayList(instance1.nonGroupProducts);
    }

    /**
     * Looks up by product id. Returns null for an unknown id and for a product that indexProducts
     * dropped as hidden.
     */
    public static Product getProduct(String str) {
        AppSession instance1 = getInstance();
        if (instance1.productsById.isEmpty()) {
            loadProducts();
        }
        return (Product) instance1.productsById.get(str);
    }

    /**
     * Returns a HashMap copy of the id index, safe to change without affecting the cache.
     */
    public static Map getProductsMap() {
        AppSession instance1 = getInstance();
        if (instance1.productsById.isEmpty()) {
            loadProducts();
        }
        return new HashMap(instance1.productsById);
    }

    /**
     * Matches a whole barcode word, not a substring. For barcode "4601-22" the words "4601" and
     * "22" hit, but "460" does not. The empty-key entry means this test reloads only when indexing
     * never ran or the map was cleared. Returns null when no product has the word.
     */
    public static List getProductsBySearchWord(String str) {
        AppSession instance1 = getInstance();
        if (instance1.productsBySearchWord.isEmpty()) {
            loadProducts();
        }
        List list = (List) instance1.productsBySearchWord.get(str);
        return list != null ? new ArrayList(list) : null;
    }

    /**
     * Returns null for an unknown category. A category used only by groups maps to an empty list,
     * because groups create the key but are not added to it.
     */
    public static List getProductsByCategory(String str) {
        AppSession instance1 = getInstance();
        if (instance1.productsByCategory.isEmpty()) {
            loadProducts();
        }
        List list = (List) instance1.productsByCategory.get(str);
        return list != null ? new ArrayList(list) : null;
    }

    /**
     * The key is a parent group id. The list holds groups and plain products directly under it, in
     * index order, with groups first in hiding mode.
     */
    public static List getProductsByGroup(String str) {
        AppSession instance1 = getInstance();
        if (instance1.productsByGroup.isEmpty()) {
            loadProducts();
        }
        List list = (List) instance1.productsByGroup.get(str);
        return list != null ? new ArrayList(list) : null;
    }

    /**
     * Returns null when no visible product has this code.
     */
    public static List getProductsByTag(String str) {
        AppSession instance1 = getInstance();
        if (instance1.productsByTag.isEmpty()) {
            loadProducts();
        }
        List list = (List) instance1.productsByTag.get(str);
        return list != null ? new ArrayList(list) : null;
    }

    /**
     * A null or empty article gives an empty list without touching the cache, and a miss also
     * gives an empty list rather than null. The load test looks at products, not at the article
     * map, because below SDK 24 that map is never filled.
     */
    public static List getProductsByArticle(String str) {
        if (str != null && !str.isEmpty()) {
            AppSession instance1 = getInstance();
            if (instance1.products.isEmpty()) {
                loadProducts();
            }
            List list = (List) instance1.productsByArticle.get(str);
            return list != null ? new ArrayList(list) : new ArrayList();
        }
        return new ArrayList();
    }

    /**
     * Body of the task queued by updateProductsAsync. setProducts takes the class lock, so these
     * tasks index and save one at a time.
     */
    private static void updateProductsTask(ArrayList arrayList, boolean z) {
        setProducts(arrayList, z);
    }

    /**
     * Returns at once. Indexing, the broadcast and the file write all happen on an executor
     * thread, so getters may return the old products until the task finishes.
     */
    public static void updateProductsAsync(ArrayList arrayList, boolean z) {
        getInstance().executor.submit(() -> {
            updateProductsTask(arrayList, z);
        });
    }

    /**
     * Synchronized on the class, so it excludes other class-locked methods such as loadProducts
     * and the document writers. It indexes first and saves second, and the saved list is the one
     * applyProducts may have sorted in place.
     */
    public static synchronized void setProducts(ArrayList arrayList, boolean z) {
        AppSession instance1 = getInstance();
        instance1.applyProducts(arrayList, z);
        instance1.saveProducts(arrayList);
    }

    /**
     * Indexes on the calling thread, so getters see the new products as soon as this returns. Only
     * the file write goes to the executor. Unlike setProducts, it takes no class lock.
     */
    public static void updateAndSaveProducts(ArrayList arrayList, boolean z) {
        AppSession instance1 = getInstance();
        instance1.applyProducts(arrayList, z);
        instance1.executor.submit(() -> {
            saveProductsTask(instance1, arrayList);
        });
    }

    /**
     * Executor body for updateAndSaveProducts. It receives the same list object that was just
     * indexed.
     */
    private static void saveProductsTask(AppSession appSession, ArrayList list) {
        appSession.saveProducts(list);
    }

    /**
     * When z is true, Collections.sort reorders the caller's list in place with
     * Sorters.documentGroupFirst before indexing. The caller and the later save therefore both see
     * the sorted order.
     */
    private void applyProducts(List list, boolean z) {
        if (z) {
            Collections.sort(list, Sorters.documentGroupFirst);
        }
        indexProducts(list);
    }

    /**
     * Mapping function for computeIfAbsent. The key is ignored, and each new article gets its own
     * empty list.
     */
    private static CopyOnWriteArrayList newProductList(String str) {
        return new CopyOnWriteArrayList();
    }

    /**
     * Reads cache_products as a serialized ArrayList, indexes it, and returns the list as read,
     * before hidden-category filtering. A stored object of another type is ignored, which gives an
     * empty catalog.
     */
    public static synchronized List loadProducts() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getCacheDir(), "cache_products");
        // A missing file clears the sync timestamp, so hasSyncTimestamp reports false afterwards.
        if (file.exists()) {
            // A file that exists but cannot be read is neither read nor deleted, and it does not
            // clear the sync timestamp.
            if (file.canRead()) {
                ObjectInputStream in = null;
                try {
                    in = new ObjectInputStream(new FileInputStream(file));
                    Object content = in.readObject();
                    if (content instanceof ArrayList) {
                        arrayList.addAll((ArrayList) content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any read or deserialization error deletes the file. The next load then takes
                    // the missing-file branch and clears the sync timestamp.
                    if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
                } finally {
                    // Closing the ObjectInputStream also closes the FileInputStream under it. A
                    // failed close is only printed.
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            clearSyncTimestamp();
        }
        // Runs even after a failure, so the indexes are rebuilt and the broadcast is sent with
        // whatever was read, possibly nothing.
        instance1.indexProducts(arrayList);
        return arrayList;
    }

    /**
     * Deletes the old file before writing. A write that fails partway therefore leaves no file or
     * a partial one, never the previous data. Every write error is printed and swallowed, so
     * callers cannot tell that the save failed.
     */
    private void saveProducts(ArrayList arrayList) {
        File file = new File(getCacheDir(), "cache_products");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            // The inner catch absorbs write errors, and the outer finally still closes the stream
            // when writeObject threw.
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Linear scan of the group set, so each lookup costs one pass over every group. Returns null
     * when no group has the id.
     */
    private Product findProduct(String id, Set set) {
        for (Product product : (Set<Product>) set) {
            if (Objects.equals(product.getId(), id)) {
                return product;
            }
        }
        return null;
    }

    // Собирает группы, в которые входят видимые товары, вместе со всеми их родительскими группами.
    private ArrayList collectParentGroups(Set parentIds, Set groups) {
        // parentIds is the caller's set and is changed here. Every ancestor id found is added to
        // it. This marks the id as visited, so a cycle in the group links cannot loop forever.
        // Example: a visible product in G1, with G1 inside G2 and G2 inside R, and no group R
        // loaded. parentIds {G1} gives queue [G1]. Popping G1 adds G2. Popping G2 adds R to
        // parentIds, finds no group R and stops. The result is [G1, G2].
        ArrayList result = new ArrayList();
        LinkedList queue = new LinkedList();
        // Seeds the queue with the groups that directly contain a visible product. Ids with no
        // matching group are skipped.
        for (String id : (Set<String>) parentIds) {
            Product group = findProduct(id, groups);
            if (group != null) {
                queue.add(group);
            }
        }
        result.addAll(queue);
        while (!queue.isEmpty()) {
            // Takes from the tail, so the walk goes depth first. Order matters only for where
            // ancestors land in the result.
            Product group = (Product) queue.removeLast();
            // Only a parent id not yet in the set is followed. Each ancestor therefore enters the
            // result once, even when several branches share it.
            if (!parentIds.contains(group.getGroupId())) {
                parentIds.add(group.getGroupId());
                Product parent = findProduct(group.getGroupId(), groups);
                if (parent != null) {
                    queue.add(parent);
                    result.add(parent);
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds every product index under the instance lock, then broadcasts products_updated even
     * when list is null and the indexes stay empty. In hiding mode, a non-group product in a
     * hidden category is dropped. A group survives only as the parent or an ancestor of a kept
     * product, whatever its own categories are.
     */
    private synchronized void indexProducts(List list) {
        clearProducts();
        if (list != null) {
            SharedPreferences preferences = LibApp.getPreferences();
            // товары скрытых категорий отбрасываются, только если их показ выключен и скрытые категории есть
            boolean hideItems = !(preferences.getBoolean("show_items_from_hidden_categories", true) || getHiddenCategories().isEmpty());
            // Because of the short-circuit above, getHiddenCategories, and with it any disk read,
            // runs only when the show preference is false. That call also fills the
            // hiddenCategories field read in the loop below.
            ArrayList visibleProducts = new ArrayList();
            HashSet parentIds = new HashSet();
            HashSet groups = new HashSet();
            if (hideItems) {
                for (Product product : (List<Product>) list) {
                    // A product is dropped when hasAnyCategory matches it against the hidden set.
                    // Groups are never kept here directly; they are gathered into groups for
                    // collectParentGroups.
                    if (!product.hasAnyCategory(hiddenCategories) && product.getType().getKind() != ProductKind.GROUP) {
                        visibleProducts.add(product);
                        parentIds.add(product.getGroupId());
                        continue;
                    }
                    if (product.getType().getKind() == ProductKind.GROUP) {
                        groups.add(product);
                    }
                }
            } else {
                // With hiding off, every product including groups is kept. parentIds stays empty,
                // so collectParentGroups returns nothing.
                visibleProducts.addAll(list);
            }
            // Inserts the surviving groups at the front, ahead of the kept products.
            visibleProducts.addAll(0, collectParentGroups(parentIds, groups));
            products.addAll(visibleProducts);
            // A single pass fills every map. Each key's list is created on first use, so a key
            // exists only if some visible product produced it.
            for (Product product : (ArrayList<Product>) visibleProducts) {
                productsById.put(product.getId(), product);
                ProductKind kind = product.getType().getKind();
                ProductKind groupKind = ProductKind.GROUP;
                if (kind != groupKind) {
                    nonGroupProducts.add(product);
                }
                // Groups create their category keys but never join the lists, so such a key can
                // map to an empty list.
                if (product.getCategories() != null && !product.getCategories().isEmpty()) {
                    for (String category : (HashSet<String>) product.getCategories()) {
                        if (!productsByCategory.containsKey(category)) {
                            productsByCategory.put(category, new CopyOnWriteArrayList());
                        }
                        if (product.getType().getKind() != ProductKind.GROUP) {
                            ((CopyOnWriteArrayList) productsByCategory.get(category)).add(product);
                        }
                    }
                } else {
                    // Products with a null or empty category set are filed under the fixed key
                    // category_uncategorised.
                    if (!productsByCategory.containsKey("category_uncategorised")) {
                        productsByCategory.put("category_uncategorised", new CopyOnWriteArrayList());
                    }
                    if (product.getType().getKind() != groupKind) {
                        ((CopyOnWriteArrayList) productsByCategory.get("category_uncategorised")).add(product);
                    }
                }
                // Every visible product is listed under its parent group id. The two branches
                // create the same kind of list.
                if (!productsByGroup.containsKey(product.getGroupId())) {
                    if (hideItems && parentIds.contains(product.getGroupId())) {
                        productsByGroup.put(product.getGroupId(), new CopyOnWriteArrayList());
                    } else {
                        productsByGroup.put(product.getGroupId(), new CopyOnWriteArrayList());
                    }
                }
                ((CopyOnWriteArrayList) productsByGroup.get(product.getGroupId())).add(product);
                String article = product.getSku();
                // Map.computeIfAbsent exists from API 24. Older devices skip this index, and
                // getProductsByArticle finds nothing there.
                if (!TextUtils.isEmpty(article) && Build.VERSION.SDK_INT >= 24) {
                    ((CopyOnWriteArrayList) productsByArticle.computeIfAbsent(article,
                            (Function<String, CopyOnWriteArrayList>) key -> newProductList(key))).add(product);
                }
                if (!TextUtils.isEmpty(product.getBarcode())) {
                    // seenWords stops a barcode that repeats a word from listing the product
                    // twice: "12-12" yields "12" twice but only one entry.
                    HashSet seenWords = new HashSet();
                    // Splits on hyphen, plus, comma, period, colon, semicolon, asterisk,
                    // underscore and whitespace, so one field can carry several codes. A leading
                    // separator or two separators in a row yield an empty word, which goes under
                    // the empty key. Trailing empty pieces are dropped by split.
                    for (String word : product.getBarcode().split("[-+,.:;*_\\s]")) {
                        if (!seenWords.contains(word)) {
                            seenWords.add(word);
                            if (!productsBySearchWord.containsKey(word)) {
                                productsBySearchWord.put(word, new CopyOnWriteArrayList());
                            }
                            ((CopyOnWriteArrayList) productsBySearchWord.get(word)).add(product);
                        }
                    }
                }
                // Products without a code stay out of productsByTag.
                String tag = product.getCode();
                if (!TextUtils.isEmpty(tag)) {
                    if (!productsByTag.containsKey(tag)) {
                        productsByTag.put(tag, new CopyOnWriteArrayList());
                    }
                    ((CopyOnWriteArrayList) productsByTag.get(tag)).add(product);
                }
            }
            // пустой ключ отмечает, что индекс уже построен
            if (productsBySearchWord.isEmpty()) {
                productsBySearchWord.put("", new CopyOnWriteArrayList());
            }
        }
        sendProductsUpdated();
    }

    /**
     * Sends an Intent carrying only the action products_updated through the application context,
     * whichever thread indexed.
     */
    private void sendProductsUpdated() {
        LibApp.getAppContext().sendBroadcast(new Intent("products_updated"));
    }

    // ---------- документы ----------

    public static List getDocuments() {
        // Loads cache_documents on first use, and again whenever no receipts are held.
        AppSession instance1 = getInstance();
        if (instance1.documents.isEmpty()) {
            loadDocuments();
        }
        return new ArrayList(instance1.documents);
    }

    /**
     * True as soon as one receipt reports isPaid() false. An empty list gives false. Goes through
     * getDocuments, so it may trigger a load.
     */
    public static boolean hasOpenDocuments() {
        Iterator it = getDocuments().iterator();
        while (it.hasNext()) {
            if (!((Receipt) it.next()).isPaid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wrapper that returns a Boolean, which makes the lambda in upsertDocumentAsync a Callable.
     */
    private static Boolean upsertDocumentQuietly(Receipt receipt) {
        return upsertDocument(receipt);
    }

    /**
     * Holds the class lock for the whole remove, add and save sequence. A receipt with the same
     * uuid is removed and the new one appended, which moves it to the end. A new uuid is simply
     * appended. The file write happens synchronously through updateDocuments, and the method
     * returns true in every case.
     */
    public static synchronized boolean upsertDocument(Receipt receipt) {
        String uuid = receipt.getUuid();
        AppSession instance1 = getInstance();
        if (instance1.documentsByUuid.containsKey(uuid)) {
            // The uuid map only answers whether a match exists. The list entry is found by
            // scanning for an equal uuid, and only the first match is removed.
            Iterator iterator = instance1.documents.iterator();
            while (iterator.hasNext()) {
                Receipt existing = (Receipt) iterator.next();
                if (TextUtils.equals(existing.getUuid(), uuid)) {
                    instance1.documents.remove(existing);
                    break;
                }
            }
        }
        instance1.documents.add(receipt);
        // Passes a copy because setDocuments clears this very list before refilling it from its
        // argument. Passing the live list would leave it empty.
        updateDocuments(new ArrayList(instance1.documents));
        return true;
    }

    /**
     * The receipt is stored and saved on the executor. Any exception stays inside the returned
     * Future, which is discarded.
     */
    public static void upsertDocumentAsync(Receipt receipt) {
        getInstance().executor.submit(() -> upsertDocumentQuietly(receipt));
    }

    private static void replaceDocumentQuietly(Receipt receipt) {
        replaceDocument(receipt);
    }

    /**
     * Like upsertDocument, except that an unknown uuid is ignored: nothing is added and nothing is
     * saved.
     */
    public static synchronized void replaceDocument(Receipt receipt) {
        String uuid = receipt.getUuid();
        AppSession instance1 = getInstance();
        if (instance1.documentsByUuid.containsKey(uuid)) {
            // A for-each over a CopyOnWriteArrayList walks a snapshot, so removing from the live
            // list inside the loop does not throw ConcurrentModificationException.
            for (Receipt existing : (CopyOnWriteArrayList<Receipt>) instance1.documents) {
                if (TextUtils.equals(existing.getUuid(), uuid)) {
                    instance1.documents.remove(existing);
                    break;
                }
            }
            instance1.documents.add(receipt);
            updateDocuments(new ArrayList(instance1.documents));
        }
    }

    public static void replaceDocumentAsync(Receipt receipt) {
        // Queued on the executor. The caller is not told whether the uuid was known.
        getInstance().executor.submit(() -> {
            replaceDocumentQuietly(receipt);
        });
    }

    /**
     * Removes the receipt with the same uuid if one is indexed, then rewrites the file even when
     * nothing was removed. Returns true in both cases.
     */
    public static synchronized boolean removeDocument(Receipt receipt) {
        String uuid = receipt.getUuid();
        AppSession instance1 = getInstance();
        if (instance1.documentsByUuid.containsKey(uuid)) {
            Iterator iterator = instance1.documents.iterator();
            while (iterator.hasNext()) {
                Receipt existing = (Receipt) iterator.next();
                if (TextUtils.equals(existing.getUuid(), uuid)) {
                    instance1.documents.remove(existing);
                    break;
                }
            }
        }
        updateDocuments(new ArrayList(instance1.documents));
        return true;
    }

    /**
     * Removes every receipt whose uuid is in set, relying on snapshot iteration to allow removal
     * inside the loop. An empty set still rewrites the file.
     */
    public static synchronized boolean removeDocuments(Set set) {
        AppSession instance1 = getInstance();
        for (Receipt receipt : (CopyOnWriteArrayList<Receipt>) instance1.documents) {
            if (set.contains(receipt.getUuid())) {
                instance1.documents.remove(receipt);
            }
        }
        updateDocuments(new ArrayList(instance1.documents));
        return true;
    }

    /**
     * Class-locked, and writes the file on the calling thread, so the caller blocks for the whole
     * serialization.
     */
    public static synchronized void updateDocuments(ArrayList arrayList) {
        AppSession instance1 = getInstance();
        instance1.setDocuments(arrayList);
        instance1.saveDocuments(arrayList);
    }

    /**
     * Updates memory at once without the class lock and hands the write to the executor. The
     * executor does not order successive writes.
     */
    public static void updateDocumentsAsync(ArrayList arrayList) {
        AppSession instance1 = getInstance();
        instance1.setDocuments(arrayList);
        instance1.executor.submit(() -> {
            saveDocumentsTask(instance1, arrayList);
        });
    }

    private static void saveDocumentsTask(AppSession appSession, ArrayList list) {
        appSession.saveDocuments(list);
    }

    /**
     * Not class-locked, unlike the writers. The layout is chosen from the first element. JSON
     * strings are parsed one by one, so a bad entry is skipped with a printed trace. Serialized
     * Receipt objects are taken whole. An empty stored list, or a first element of any other type,
     * yields no receipts.
     */
    public static List loadDocuments() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getCacheDir(), "cache_documents");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object objRes = in.readObject();
                if (objRes instanceof ArrayList) {
                    ArrayList loaded = (ArrayList) objRes;
                    if (!loaded.isEmpty()) {
                        Object first = loaded.get(0);
                        // новый формат хранит JSON-строки, старый — сами объекты
                        if (first instanceof String) {
                            for (String json : new ArrayList<String>((ArrayList) objRes)) {
                                try {
                                    Receipt receipt = Receipt.fromJson(new JSONObject(json));
                                    // Receipt.fromJson may return null, and such entries are left
                                    // out.
                                    if (receipt != null) {
                                        arrayList.add(receipt);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (first instanceof Receipt) {
                            arrayList.addAll((ArrayList) objRes);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs even after a failed read, so memory is replaced by whatever was read, possibly
        // nothing.
        instance1.setDocuments(arrayList);
        return arrayList;
    }

    /**
     * Clears the list and the uuid map, then refills both. With duplicate uuids the list keeps
     * every receipt, but the map keeps the last one.
     */
    private void setDocuments(List list) {
        clearDocuments();
        if (list != null) {
            this.documents.addAll(list);
            for (Receipt receipt : (List<Receipt>) list) {
                this.documentsByUuid.put(receipt.getUuid(), receipt);
            }
        }
    }

    /**
     * Writes the string layout, one toCacheString() per receipt, so after the first save
     * loadDocuments takes the JSON branch. An exception while converting aborts the write after
     * the old file has already been deleted.
     */
    private void saveDocuments(ArrayList arrayList) {
        File file = new File(getCacheDir(), "cache_documents");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                ArrayList objToWrite = new ArrayList(arrayList.size());
                for (Receipt receipt : (ArrayList<Receipt>) arrayList) {
                    objToWrite.add(receipt.toCacheString());
                }
                out.writeObject(objToWrite);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- категории ----------

    public static List getCategories() {
        // Categories are held as a plain list with no lookup map.
        AppSession instance1 = getInstance();
        if (instance1.categories.isEmpty()) {
            loadCategories();
        }
        return new ArrayList(instance1.categories);
    }

    /**
     * Reads cache_categories from the internal shop folder. A stored object that is not an
     * ArrayList gives no categories.
     */
    public static List loadCategories() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getCacheDir(), "cache_categories");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof ArrayList) {
                    arrayList.addAll((ArrayList) content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setCategories(arrayList);
        return arrayList;
    }

    /**
     * Memory is updated before the file is touched, so the new categories are visible even when
     * the write fails. The write runs on the calling thread.
     */
    public static void saveCategories(ArrayList arrayList) {
        getInstance().setCategories(arrayList);
        File file = new File(getCacheDir(), "cache_categories");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null list just leaves the categories empty.
     */
    private void setCategories(List list) {
        clearCategories();
        if (list != null) {
            this.categories.addAll(list);
        }
    }

    /**
     * Category settings live in the external folder, unlike the categories themselves.
     */
    public static List getCategorySettings() {
        AppSession instance1 = getInstance();
        if (instance1.categorySettings.isEmpty()) {
            loadCategorySettings();
        }
        return new ArrayList(instance1.categorySettings);
    }

    /**
     * Observers receive the list posted by the last setCategorySettings call. Until a load or save
     * has happened, the LiveData holds no value.
     */
    public static LiveData getCategorySettingsLiveData() {
        return getInstance().categorySettingsLiveData;
    }

    /**
     * Accepts any stored Collection, so a set or a list both load into the ArrayList.
     */
    public static List loadCategorySettings() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getExternalCacheDir(), "cache_categories_settings");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof Collection) {
                    arrayList.addAll((Collection) content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setCategorySettings(arrayList);
        return arrayList;
    }

    /**
     * postValue hands the copy to the main thread, so this may run on a loader or executor thread.
     * When several posts happen before the main thread runs, observers see only the last one.
     */
    private void setCategorySettings(List list) {
        clearCategorySettings();
        if (list != null) {
            this.categorySettings.addAll(list);
        }
        this.categorySettingsLiveData.postValue(new ArrayList(this.categorySettings));
    }

    /**
     * Memory and the LiveData update first. The file then receives the list exactly as given.
     */
    public static void saveCategorySettings(ArrayList arrayList) {
        getInstance().setCategorySettings(arrayList);
        File file = new File(getExternalCacheDir(), "cache_categories_settings");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty set reloads from disk on every call, and indexProducts calls this whenever the show
     * preference is false. Returns a HashSet copy.
     */
    public static HashSet getHiddenCategories() {
        AppSession instance1 = getInstance();
        CopyOnWriteArraySet set = instance1.hiddenCategories;
        if (set == null || set.isEmpty()) {
            loadHiddenCategories();
        }
        return new HashSet(instance1.hiddenCategories);
    }

    /**
     * Reads a serialized Collection from the external folder. The result replaces the in-memory
     * set even when the file is missing.
     */
    public static HashSet loadHiddenCategories() {
        AppSession instance1 = getInstance();
        HashSet hashSet = new HashSet();
        File file = new File(getExternalCacheDir(), "cache_hidden_categories");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof Collection) {
                    hashSet.addAll((Collection) content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setHiddenCategories(hashSet);
        return hashSet;
    }

    /**
     * addAll throws on a null set, so callers must pass a set, even an empty one.
     */
    private void setHiddenCategories(HashSet hashSet) {
        clearHiddenCategories();
        this.hiddenCategories.addAll(hashSet);
    }

    /**
     * Affects products only on the next indexProducts run. This method does not rebuild the
     * product indexes.
     */
    public static void saveHiddenCategories(HashSet hashSet) {
        getInstance().setHiddenCategories(hashSet);
        File file = new File(getExternalCacheDir(), "cache_hidden_categories");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(hashSet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- компания ----------

    public static Company getCompany() {
        // Loads when company is null. loadCompany starts from a blank Company and keeps it when
        // the file is absent or broken.
        AppSession instance1 = getInstance();
        if (instance1.company == null) {
            loadCompany();
        }
        return instance1.company;
    }

    /**
     * The file holds the company as JSON text. String.valueOf turns the object read back into that
     * text before it is parsed.
     */
    private static void loadCompany() {
        AppSession instance1 = getInstance();
        Company company = new Company();
        File file = new File(getExternalCacheDir(), "cache_company");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                company = Company.COMPANION.fromJson(new JSONObject(String.valueOf(content)));
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setCompany(company);
    }

    private void setCompany(Company company) {
        resetCompany();
        this.company = company;
    }

    private void resetCompany() {
        company = new Company();
    }

    /**
     * Writes the company as JSON text rather than as a serialized object, which is the form
     * loadCompany parses.
     */
    public static void saveCompany(Company company) {
        getInstance().setCompany(company);
        File file = new File(getExternalCacheDir(), "cache_company");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(company.toJson().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- клиенты ----------

    public static Client getDefaultClientOr(Client defaultClient) {
        // Loads clients only while no default is set. If the list turns out empty, the fallback
        // argument is returned.
        AppSession instance1 = getInstance();
        if (instance1.defaultClient == null) {
            loadClients();
        }
        return instance1.defaultClient != null ? instance1.defaultClient : defaultClient;
    }

    public static Client getDefaultClient() {
        // With no clients stored, each call returns a different new blank Client.
        return getDefaultClientOr(new Client());
    }

    public static List getClients() {
        AppSession instance1 = getInstance();
        if (instance1.clients.isEmpty()) {
            loadClients();
        }
        return new ArrayList(instance1.clients);
    }

    public static Map getClientsMap() {
        AppSession instance1 = getInstance();
        if (instance1.clientsById.isEmpty()) {
            loadClients();
        }
        return new HashMap(instance1.clientsById);
    }

    /**
     * Returns null for an unknown id.
     */
    public static Client getClient(String str) {
        AppSession instance1 = getInstance();
        if (instance1.clientsById.isEmpty()) {
            loadClients();
        }
        return (Client) instance1.clientsById.get(str);
    }

    /**
     * Both profile ids are looked up in the same udsId map. The customer id is tried first, and
     * the participant id is tried when the first is null or finds nobody. Returns null when
     * neither matches. profile itself must not be null.
     */
    public static Client findClientByProfile(CustomerProfile profile) {
        AppSession instance1 = getInstance();
        if (instance1.clients.isEmpty()) {
            loadClients();
        }
        Client client;
        if (profile.getCustomerId() != null) {
            client = (Client) instance1.clientsByUdsId.get(profile.getCustomerId());
        } else {
            client = null;
        }
        return client == null && profile.getParticipantId() != null ? (Client) instance1.clientsByUdsId.get(profile.getParticipantId()) : client;
    }

    // Номера сравниваются по последним 9 цифрам; код страны учитывается, только если оба номера начинаются с "+".
    public static Client findClientByPhone(String phone) {
        // Example: "+1 555 010 2030" has the digits 15550102030, tail 550102030 and prefix 15. "8
        // 555 010 2030" matches it, because one side lacks "+". "+44 555 010 2030" has prefix 445
        // and does not match. Numbers of nine digits or fewer use all their digits as the tail and
        // have an empty prefix.
        if (phone == null) {
            return null;
        }
        String tail = phoneTail(phone);
        // A string with no digits at all matches nobody.
        if (tail.isEmpty()) {
            return null;
        }
        boolean international = isInternationalPhone(phone);
        String prefix = phonePrefix(phone);
        AppSession instance1 = getInstance();
        if (instance1.clients.isEmpty()) {
            loadClients();
        }
        // Clients are tried in list order, and each of their phones in turn. The first hit wins,
        // so two clients sharing a number resolve to the earlier one.
        for (Client client : (CopyOnWriteArrayList<Client>) instance1.clients) {
            ArrayList phones = client.getPhones();
            if (phones == null) {
                continue;
            }
            for (String clientPhone : (ArrayList<String>) phones) {
                // Null phone entries are skipped. The prefix check applies only when both numbers
                // start with "+".
                if (clientPhone == null || !phoneTail(clientPhone).equals(tail)
                        || international && isInternationalPhone(clientPhone) && !phonePrefix(clientPhone).equals(prefix)) {
                    continue;
                }
                return client;
            }
        }
        return null;
    }

    private static boolean isInternationalPhone(String str) {
        // Leading spaces are trimmed first, so " +1 555" counts as international.
        return str.trim().startsWith("+");
    }

    private static String digitsOnly(String str) {
        // Keeps only the ASCII digits 0 to 9. Spaces, brackets, dashes and "+" are dropped.
        StringBuilder builder = new StringBuilder(str.length());
        for (int index = 0; index < str.length(); index++) {
            char ch = str.charAt(index);
            if (ch >= '0' && ch <= '9') {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    private static String phoneTail(String str) {
        // The last nine digits, or all of them when there are nine or fewer: 15550102030 gives
        // 550102030.
        String digits = digitsOnly(str);
        return digits.length() > 9 ? digits.substring(digits.length() - 9) : digits;
    }

    private static String phonePrefix(String str) {
        // Everything before the last nine digits: 15550102030 gives 15. Shorter numbers give empty
        // text.
        String digits = digitsOnly(str);
        return digits.length() > 9 ? digits.substring(0, digits.length() - 9) : "";
    }

    /**
     * Replaces a client with the same id or appends a new one, then saves synchronously through
     * updateClients. A replaced client moves to the end. Returns true in every case.
     */
    public static boolean addClient(Client client) {
        String id = client.getId();
        AppSession instance1 = getInstance();
        if (instance1.clientsById.containsKey(id)) {
            Iterator iterator = instance1.clients.iterator();
            while (iterator.hasNext()) {
                NamedEntity existing = (Client) iterator.next();
                if (TextUtils.equals(existing.getId(), id)) {
                    instance1.clients.remove(existing);
                    break;
                }
            }
        }
        instance1.clients.add(client);
        updateClients(new ArrayList(instance1.clients));
        return true;
    }

    /**
     * Acts only for an id already in the map. An unknown client is neither added nor saved, and
     * the method returns true either way.
     */
    public static boolean replaceClient(Client client) {
        String id = client.getId();
        AppSession instance1 = getInstance();
        if (instance1.clientsById.containsKey(id)) {
            Iterator iterator = instance1.clients.iterator();
            while (iterator.hasNext()) {
                NamedEntity existing = (Client) iterator.next();
                if (TextUtils.equals(existing.getId(), id)) {
                    instance1.clients.remove(existing);
                    break;
                }
            }
            instance1.clients.add(client);
            updateClients(new ArrayList(instance1.clients));
            return true;
        }
        return true;
    }

    /**
     * Removes only the first client with that udsId, by its position in the list, and then saves.
     * An unknown udsId returns without a save.
     */
    public static void removeClientByUdsId(String udsId) {
        AppSession instance1 = getInstance();
        if (instance1.clientsByUdsId.containsKey(udsId)) {
            int index = 0;
            for (Client client : (CopyOnWriteArrayList<Client>) instance1.clients) {
                if (TextUtils.equals(client.getUdsId(), udsId)) {
                    instance1.clients.remove(index);
                    break;
                }
                index++;
            }
            updateClients(new ArrayList(instance1.clients));
        }
    }

    /**
     * Rebuilds memory, including the default client, then writes cache_clients on the calling
     * thread.
     */
    public static void updateClients(ArrayList arrayList) {
        AppSession instance1 = getInstance();
        instance1.setClients(arrayList);
        instance1.saveClients(arrayList);
    }

    /**
     * Memory is rebuilt at once, and the file write is queued on the executor.
     */
    public static void updateClientsAsync(ArrayList arrayList) {
        AppSession instance1 = getInstance();
        instance1.setClients(arrayList);
        instance1.executor.submit(() -> {
            saveClientsTask(instance1, arrayList);
        });
    }

    private static void saveClientsTask(AppSession appSession, ArrayList list) {
        appSession.saveClients(list);
    }

    /**
     * Clients are stored as serialized objects without JSON conversion. A missing file leaves no
     * clients and no default.
     */
    public static List loadClients() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getCacheDir(), "cache_clients");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof ArrayList) {
                    arrayList.addAll((ArrayList) content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logWarning("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setClients(arrayList);
        return arrayList;
    }

    /**
     * The first client becomes the default, and then every client with isDefaultFlag() replaces
     * it, so the last flagged client wins. Example: [A, B flagged, C flagged] gives C, and [A, B]
     * gives A. Clients without a udsId stay out of the udsId map, and for a shared udsId the later
     * client wins.
     */
    private void setClients(List list) {
        clearClients();
        if (list != null) {
            this.clients.addAll(list);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Client client = (Client) it.next();
                if (defaultClient == null) {
                    defaultClient = client;
                }
                String uid = client.getUdsId();
                this.clientsById.put(client.getId(), client);
                if (client.isDefaultFlag()) {
                    defaultClient = client;
                }
                if (!TextUtils.isEmpty(uid)) {
                    this.clientsByUdsId.put(uid, client);
                }
            }
        }
    }

    /**
     * Serializes the Client objects exactly as given, replacing the old file first.
     */
    private void saveClients(ArrayList arrayList) {
        File file = new File(getCacheDir(), "cache_clients");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- поставщики ----------

    public static List getSuppliers() {
        // Loads cache_suppliers when the list is empty and returns a copy.
        AppSession instance1 = getInstance();
        if (instance1.suppliers.isEmpty()) {
            loadSuppliers();
        }
        return new ArrayList(instance1.suppliers);
    }

    public static Map getSuppliersMap() {
        AppSession instance1 = getInstance();
        if (instance1.suppliersById.isEmpty()) {
            loadSuppliers();
        }
        return new HashMap(instance1.suppliersById);
    }

    public static List loadSuppliers() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getCacheDir(), "cache_suppliers");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof ArrayList) {
                    arrayList.addAll((ArrayList) content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setSuppliers(arrayList);
        return arrayList;
    }

    public static void saveSuppliers(ArrayList arrayList) {
        getInstance().setSuppliers(arrayList);
        File file = new File(getCacheDir(), "cache_suppliers");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Indexed by getId. A repeated id keeps the later supplier in the map, while the list keeps
     * both.
     */
    private void setSuppliers(List list) {
        clearSuppliers();
        if (list != null) {
            this.suppliers.addAll(list);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                NamedEntity supplier = (Supplier) it.next();
                this.suppliersById.put(supplier.getId(), supplier);
            }
        }
    }

    // ---------- журнал ----------

    public static List getLogs() {
        // Events come newest first, because addLog inserts at the head.
        AppSession instance1 = getInstance();
        if (instance1.logs.isEmpty()) {
            loadLogs();
        }
        return new ArrayList(instance1.logs);
    }

    /**
     * Inserts at the front and rewrites the whole file on the calling thread for every event. Past
     * 1000 entries only the first 1000 are saved, and saveLogs also resets memory to them.
     * Example: with 1000 stored, adding one gives 1001, and the oldest, last entry is cut.
     */
    public static void addLog(AnalyticsEvent event) {
        AppSession instance1 = getInstance();
        instance1.logs.add(0, event);
        if (instance1.logs.size() > 1000) {
            saveLogs(new ArrayList(instance1.logs.subList(0, 1000)));
        } else {
            saveLogs(new ArrayList(instance1.logs));
        }
    }

    /**
     * Each event is stored as a JSON string, and parsing is not guarded per entry. One bad string
     * aborts the loop and deletes the file, leaving in memory only the events parsed before it.
     */
    public static List loadLogs() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getCacheDir(), "cache_logs");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof List) {
                    for (String json : (List<String>) content) {
                        arrayList.add(AnalyticsEvent.fromJson(new JSONObject(json)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setLogs(arrayList);
        return arrayList;
    }

    private void setLogs(List list) {
        clearLogs();
        if (list != null) {
            this.logs.addAll(list);
        }
    }

    /**
     * Replaces memory with list before writing. Each event is written through toJsonString, the
     * form loadLogs parses.
     */
    public static void saveLogs(List list) {
        getInstance().setLogs(list);
        File file = new File(getCacheDir(), "cache_logs");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                ArrayList arrayList = new ArrayList();
                for (AnalyticsEvent analyticsEvent : (List<AnalyticsEvent>) list) {
                    arrayList.add(analyticsEvent.toJsonString());
                }
                out.writeObject(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- сотрудники ----------

    public static List getStaff() {
        // Loads cache_staff when the list is empty and returns a copy.
        AppSession instance1 = getInstance();
        if (instance1.staff.isEmpty()) {
            loadStaff();
        }
        return new ArrayList(instance1.staff);
    }

    public static Map getStaffMap() {
        AppSession instance1 = getInstance();
        if (instance1.staffById.isEmpty()) {
            loadStaff();
        }
        return new HashMap(instance1.staffById);
    }

    public static Employee getStaffById(String str) {
        AppSession instance1 = getInstance();
        if (instance1.staffById.isEmpty()) {
            loadStaff();
        }
        return (Employee) instance1.staffById.get(str);
    }

    /**
     * Returns empty text for an unknown id.
     */
    public static String getStaffName(String str) {
        NamedEntity employee = getStaffById(str);
        return employee != null ? employee.getName() : "";
    }

    /**
     * Loads when the whole staff list is empty, then returns the members whose getOid() is 0.
     */
    public static List getStaffWithoutRole() {
        AppSession instance1 = getInstance();
        if (instance1.staff.isEmpty()) {
            loadStaff();
        }
        return new ArrayList(instance1.staffWithoutRole);
    }

    public static List loadStaff() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getCacheDir(), "cache_staff");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof ArrayList) {
                    arrayList.addAll((ArrayList) content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setStaff(arrayList);
        return arrayList;
    }

    /**
     * Sorts each employee by getOid(): 0 goes to staffWithoutRole, any other value to
     * staffWithRole. The list, both role lists and the id map are rebuilt together.
     */
    private void setStaff(List list) {
        clearStaff();
        if (list != null) {
            this.staff.addAll(list);
            for (Employee employee : (List<Employee>) list) {
                this.staffById.put(employee.getId(), employee);
                if (employee.getOid() == 0L) {
                    this.staffWithoutRole.add(employee);
                    continue;
                }
                this.staffWithRole.add(employee);
            }
        }
    }

    public static void saveStaff(ArrayList arrayList) {
        getInstance().setStaff(arrayList);
        File file = new File(getCacheDir(), "cache_staff");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- смены ----------

    public static List getShifts() {
        AppSession instance1 = getInstance();
        if (instance1.shifts.isEmpty()) {
            loadShifts();
        }
        return new ArrayList(instance1.shifts);
    }

    /**
     * Looks up by getShiftId. Returns null for an unknown id.
     */
    public static CashShift getShift(String str) {
        AppSession instance1 = getInstance();
        if (instance1.shiftsById.isEmpty()) {
            loadShifts();
        }
        return (CashShift) instance1.shiftsById.get(str);
    }

    /**
     * Shifts are stored as JSON strings. As with logs, one bad entry stops the load, deletes the
     * file and keeps the shifts parsed before it.
     */
    public static List loadShifts() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getCacheDir(), "cache_shifts");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof ArrayList) {
                    for (String json : (ArrayList<String>) content) {
                        arrayList.add(CashShift.fromJson(new JSONObject(json)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setShifts(arrayList);
        return arrayList;
    }

    private void setShifts(List list) {
        clearShifts();
        if (list != null) {
            this.shifts.addAll(list);
            for (CashShift cashShift : (List<CashShift>) list) {
                this.shiftsById.put(cashShift.getShiftId(), cashShift);
            }
        }
    }

    /**
     * Memory takes the list as given. The file gets toJson() of every non-null shift.
     */
    public static void saveShifts(List list) {
        getInstance().setShifts(list);
        File file = new File(getCacheDir(), "cache_shifts");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                ArrayList list2 = new ArrayList(list.size());
                for (CashShift cashShift : (List<CashShift>) list) {
                    if (cashShift != null) {
                        list2.add(cashShift.toJson());
                    }
                }
                out.writeObject(list2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- кассы ----------

    public static Receipt2 getRegister(String str) {
        // Registers are held as Receipt2 objects keyed by getId. Returns null for an unknown id.
        AppSession instance1 = getInstance();
        if (instance1.registersById.isEmpty()) {
            loadRegisters();
        }
        return (Receipt2) instance1.registersById.get(str);
    }

    /**
     * Returns empty text when the register is unknown.
     */
    public static String getRegisterAccountId(String str) {
        Receipt2 register = getRegister(str);
        return register != null ? register.getAccountId() : "";
    }

    public static String getRegisterName(String str) {
        // Returns empty text when the register is unknown.
        NamedEntity register = getRegister(str);
        return register != null ? register.getName() : "";
    }

    public static List getRegisters() {
        AppSession instance1 = getInstance();
        if (instance1.registers.isEmpty()) {
            loadRegisters();
        }
        return new ArrayList(instance1.registers);
    }

    /**
     * Uses the same first-element layout test as loadDocuments, with Receipt2.fromJson for the
     * string layout. Broken single entries are skipped rather than failing the whole load.
     */
    public static List loadRegisters() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getCacheDir(), "cache_registers");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof ArrayList) {
                    ArrayList loaded = (ArrayList) content;
                    if (loaded.size() > 0) {
                        Object first = loaded.get(0);
                        // новый формат хранит JSON-строки, старый — сами объекты
                        if (first instanceof String) {
                            for (String json : new ArrayList<String>((ArrayList) content)) {
                                try {
                                    Receipt2 register = Receipt2.fromJson(new JSONObject(json));
                                    if (register != null) {
                                        arrayList.add(register);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (first instanceof Receipt2) {
                            arrayList.addAll((ArrayList) content);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setRegisters(arrayList);
        return arrayList;
    }

    private void setRegisters(List list) {
        clearRegisters();
        if (list != null) {
            this.registers.addAll(list);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                NamedEntity register = (Receipt2) it.next();
                this.registersById.put(register.getId(), register);
            }
        }
    }

    /**
     * Writes the toJson() result of each register in list order, after memory has been replaced.
     */
    public static void saveRegisters(List list) {
        getInstance().setRegisters(list);
        File file = new File(getCacheDir(), "cache_registers");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                ArrayList objToWrite = new ArrayList(list.size());
                for (Receipt2 receipt2 : (List<Receipt2>) list) {
                    objToWrite.add(receipt2.toJson());
                }
                out.writeObject(objToWrite);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- счета ----------

    public static Account getAccount(String str) {
        // Returns null for an unknown id. Loads from the external folder on first use.
        AppSession instance1 = getInstance();
        if (instance1.accountsById.isEmpty()) {
            loadAccounts();
        }
        return (Account) instance1.accountsById.get(str);
    }

    public static List getAccounts() {
        AppSession instance1 = getInstance();
        if (instance1.accounts.isEmpty()) {
            loadAccounts();
        }
        return new ArrayList(instance1.accounts);
    }

    public static HashMap getAccountsMap() {
        AppSession instance1 = getInstance();
        if (instance1.accountsById.isEmpty()) {
            loadAccounts();
        }
        return new HashMap(instance1.accountsById);
    }

    /**
     * Accounts are read from the external folder as serialized objects.
     */
    public static List loadAccounts() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getExternalCacheDir(), "cache_accounts");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof ArrayList) {
                    arrayList.addAll((ArrayList) content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setAccounts(arrayList);
        return arrayList;
    }

    private void setAccounts(List list) {
        clearAccounts();
        if (list != null) {
            this.accounts.addAll(list);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                NamedEntity entity = (Account) it.next();
                this.accountsById.put(entity.getId(), entity);
            }
        }
    }

    /**
     * The file goes to the external folder, the same place loadAccounts and clearCache use.
     */
    public static void saveAccounts(ArrayList arrayList) {
        getInstance().setAccounts(arrayList);
        File file = new File(getExternalCacheDir(), "cache_accounts");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- магазины ----------

    public static Store getStore(String str) {
        AppSession instance1 = getInstance();
        if (instance1.storesById.isEmpty()) {
            loadStores();
        }
        return (Store) instance1.storesById.get(str);
    }

    /**
     * Returns the store name passed through Money.formatName, or empty text when the id is
     * unknown.
     */
    public static String getStoreName(String str) {
        AppSession instance1 = getInstance();
        if (instance1.storesById.isEmpty()) {
            loadStores();
        }
        if (instance1.storesById.containsKey(str)) {
            NamedEntity store = (Store) instance1.storesById.get(str);
            if (store != null) {
                return Money.formatName(store.getName());
            }
        }
        return "";
    }

    public static List getStores() {
        AppSession instance1 = getInstance();
        if (instance1.stores.isEmpty()) {
            loadStores();
        }
        return new ArrayList(instance1.stores);
    }

    public static Map getStoresMap() {
        AppSession instance1 = getInstance();
        if (instance1.storesById.isEmpty()) {
            loadStores();
        }
        return new HashMap(instance1.storesById);
    }

    public static List loadStores() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        // A failed delete of a broken file is logged as a warning, and memory is still reset to
        // whatever was read.
        File file = new File(getCacheDir(), "cache_stores");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof ArrayList) {
                    arrayList.addAll((ArrayList) content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logWarning("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setStores(arrayList);
        return arrayList;
    }

    public static void saveStores(ArrayList arrayList) {
        getInstance().setStores(arrayList);
        File file = new File(getCacheDir(), "cache_stores");
        if (file.exists() && !file.delete()) AppLogger.logWarning("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setStores(List list) {
        clearStores();
        if (list != null) {
            this.stores.addAll(list);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                NamedEntity store = (Store) it.next();
                this.storesById.put(store.getId(), store);
            }
        }
    }

    // ---------- налоги ----------

    public static Tax getTax(String str) {
        // Returns null for an unknown id.
        AppSession instance1 = getInstance();
        if (instance1.taxesByKey.isEmpty()) {
            loadTaxes();
        }
        return (Tax) instance1.taxesByKey.get(str);
    }

    public static List getTaxes() {
        AppSession instance1 = getInstance();
        if (instance1.taxes.isEmpty()) {
            loadTaxes();
        }
        return new ArrayList(instance1.taxes);
    }

    public static Map getTaxesMap() {
        AppSession instance1 = getInstance();
        if (instance1.taxesByKey.isEmpty()) {
            loadTaxes();
        }
        return new HashMap(instance1.taxesByKey);
    }

    public static List loadTaxes() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getCacheDir(), "cache_taxes");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof ArrayList) {
                    arrayList.addAll((ArrayList) content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logWarning("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setTaxes(arrayList);
        return arrayList;
    }

    private void setTaxes(List list) {
        clearTaxes();
        if (list != null) {
            this.taxes.addAll(list);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                BaseEntity tax = (Tax) it.next();
                this.taxesByKey.put(tax.getId(), tax);
            }
        }
    }

    /**
     * Memory is updated at once, and the file write follows on the executor.
     */
    public static void updateTaxes(ArrayList arrayList) {
        AppSession instance1 = getInstance();
        instance1.setTaxes(arrayList);
        instance1.executor.submit(() -> {
            saveTaxesTask(instance1, arrayList);
        });
    }

    private static void saveTaxesTask(AppSession appSession, ArrayList list) {
        appSession.saveTaxes(list);
    }

    private void saveTaxes(ArrayList arrayList) {
        File file = new File(getCacheDir(), "cache_taxes");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- ставки НДС ----------

    public static List getVats() {
        AppSession instance1 = getInstance();
        if (instance1.vats.isEmpty()) {
            loadVats();
        }
        return new ArrayList(instance1.vats);
    }

    /**
     * Accepts any stored Collection. Rates are held without an index.
     */
    public static List loadVats() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getCacheDir(), "cache_vats");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof Collection) {
                    arrayList.addAll((Collection) content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setVats(arrayList);
        return arrayList;
    }

    private void setVats(List list) {
        clearVats();
        if (list != null) {
            this.vats.addAll(list);
        }
    }

    public static void saveVats(ArrayList arrayList) {
        getInstance().setVats(arrayList);
        File file = new File(getCacheDir(), "cache_vats");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- интеграции ----------

    public static Integration getIntegration(String str) {
        // Keyed by account id. Returns null when no integration has that account.
        AppSession instance1 = getInstance();
        if (instance1.integrationsByAccountId.isEmpty()) {
            loadIntegrations();
        }
        return (Integration) instance1.integrationsByAccountId.get(str);
    }

    public static List getIntegrations() {
        AppSession instance1 = getInstance();
        if (instance1.integrations.isEmpty()) {
            loadIntegrations();
        }
        return new ArrayList(instance1.integrations);
    }

    public static List loadIntegrations() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getExternalCacheDir(), "cache_integrations");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof ArrayList) {
                    arrayList.addAll((ArrayList) content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logWarning("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setIntegrations(arrayList);
        return arrayList;
    }

    /**
     * Memory is updated at once, and the external-folder file is written on the executor.
     */
    public static void updateIntegrations(ArrayList arrayList) {
        AppSession instance1 = getInstance();
        instance1.setIntegrations(arrayList);
        instance1.executor.submit(() -> {
            saveIntegrationsTask(instance1, arrayList);
        });
    }

    private static void saveIntegrationsTask(AppSession appSession, ArrayList list) {
        appSession.saveIntegrations(list);
    }

    private void saveIntegrations(ArrayList arrayList) {
        File file = new File(getExternalCacheDir(), "cache_integrations");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Integrations without an account id stay in the list but cannot be found by getIntegration.
     * For a shared account id the later integration wins.
     */
    private void setIntegrations(List list) {
        clearIntegrations();
        if (list != null) {
            this.integrations.addAll(list);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Integration integration = (Integration) it.next();
                if (!TextUtils.isEmpty(integration.getAccountId())) {
                    this.integrationsByAccountId.put(integration.getAccountId(), integration);
                }
            }
        }
    }

    // ---------- неотправленные заказы ----------

    public static Set getNosendOrders() {
        // Returns a HashSet copy, so no order is kept.
        AppSession instance1 = getInstance();
        if (instance1.nosendOrders.isEmpty()) {
            loadNosendOrders();
        }
        return new HashSet(instance1.nosendOrders);
    }

    public static boolean hasNosendOrders() {
        // Checks memory only and never loads, so it reports false until the set has been loaded or
        // filled.
        return !getInstance().nosendOrders.isEmpty();
    }

    /**
     * Saves only when the id was new. A repeat returns false and leaves the file alone.
     */
    public static boolean addNosendOrder(String str) {
        AppSession instance1 = getInstance();
        boolean added = instance1.nosendOrders.add(str);
        if (added) {
            saveNosendOrders(new HashSet(instance1.nosendOrders));
        }
        return added;
    }

    public static Set loadNosendOrders() {
        AppSession instance1 = getInstance();
        HashSet hashSet = new HashSet();
        File file = new File(getCacheDir(), "cache_nosend_orders");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof Collection) {
                    hashSet.addAll((Collection) content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setNosendOrders(hashSet);
        return hashSet;
    }

    private void setNosendOrders(Set set) {
        clearNosendOrders();
        if (set != null) {
            this.nosendOrders.addAll(set);
        }
    }

    /**
     * Stored as a serialized HashSet, which loadNosendOrders reads back as any Collection.
     */
    public static void saveNosendOrders(HashSet set) {
        getInstance().setNosendOrders(set);
        File file = new File(getCacheDir(), "cache_nosend_orders");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(set);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- категории заказов ----------

    public static List getUserOrderCategories() {
        // Loads when the full category list is empty and returns a copy of it.
        AppSession instance1 = getInstance();
        if (instance1.userOrderCategories.isEmpty()) {
            loadUserOrderCategories();
        }
        return new ArrayList(instance1.userOrderCategories);
    }

    public static List getHighCodeCategories() {
        // The load test uses the full list, so an empty code-range subset is returned as it is,
        // without a reread.
        AppSession instance1 = getInstance();
        if (instance1.userOrderCategories.isEmpty()) {
            loadUserOrderCategories();
        }
        return new ArrayList(instance1.highCodeCategories);
    }

    public static List getLowCodeCategories() {
        AppSession instance1 = getInstance();
        if (instance1.userOrderCategories.isEmpty()) {
            loadUserOrderCategories();
        }
        return new ArrayList(instance1.lowCodeCategories);
    }

    /**
     * The file holds JSON array text. Utils.parseUserOrderCategories turns it into category
     * objects, and any parse error deletes the file.
     */
    public static List loadUserOrderCategories() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getCacheDir(), "cache_user_order_categories");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content != null) {
                    arrayList.addAll(Utils.parseUserOrderCategories(new JSONArray(String.valueOf(content))));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setUserOrderCategories(arrayList);
        return arrayList;
    }

    /**
     * Splits by getCode(): 1500 goes to lowCodeCategories, 2500 to highCodeCategories, and 999 or
     * 3000 to neither, though they stay in the full list. Each range includes its lower bound and
     * excludes its upper one.
     */
    private void setUserOrderCategories(List list) {
        clearUserOrderCategories();
        if (list != null) {
            this.userOrderCategories.addAll(list);
            for (StatusCode category : (List<StatusCode>) list) {
                int code = category.getCode();
                if (code >= 1000 && code < 2000) {
                    this.lowCodeCategories.add(category);
                }
                if (code >= 2000 && code < 3000) {
                    this.highCodeCategories.add(category);
                }
            }
        }
    }

    /**
     * Parses the array for memory and writes its raw text, so the file keeps the array as
     * received. With a null array no object is written, the file holds only the stream header, and
     * the next load fails to read it and deletes it.
     */
    public static void saveUserOrderCategories(JSONArray array) {
        getInstance().setUserOrderCategories(Utils.parseUserOrderCategories(array));
        File file = new File(getCacheDir(), "cache_user_order_categories");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                if (array != null) {
                    out.writeObject(array.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- скидки ----------

    public static List getDiscounts() {
        // Loads cache_discounts when the list is empty and returns a copy.
        AppSession instance1 = getInstance();
        if (instance1.discounts.isEmpty()) {
            loadDiscounts();
        }
        return new ArrayList(instance1.discounts);
    }

    public static List loadDiscounts() {
        AppSession instance1 = getInstance();
        ArrayList arrayList = new ArrayList();
        File file = new File(getCacheDir(), "cache_discounts");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof Collection) {
                    arrayList.addAll((Collection) content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        instance1.setDiscounts(arrayList);
        return arrayList;
    }

    private void setDiscounts(List list) {
        clearDiscounts();
        if (list != null) {
            this.discounts.addAll(list);
        }
    }

    public static void saveDiscounts(ArrayList arrayList) {
        getInstance().setDiscounts(arrayList);
        File file = new File(getCacheDir(), "cache_discounts");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- ограничения и права ----------

    public static String getRestrictions() {
        // Empty text is also the not-loaded mark, so a shop with no restrictions rereads the file
        // on every call.
        AppSession instance1 = getInstance();
        if (instance1.restrictions.isEmpty()) {
            loadRestrictions();
        }
        return instance1.restrictions;
    }

    /**
     * The file holds one serialized object, turned into text with String.valueOf. A missing,
     * unreadable or broken file gives empty text.
     */
    public static String loadRestrictions() {
        AppSession instance1 = getInstance();
        File file = new File(getCacheDir(), "cache_restrictions");
        String value = "";
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                value = String.valueOf(in.readObject());
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logWarning("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(value)) {
            instance1.restrictions = "";
        } else {
            instance1.restrictions = value;
        }
        return instance1.restrictions;
    }

    /**
     * Sets memory first, then replaces the file. The text is stored exactly as given.
     */
    public static void saveRestrictions(String principals) {
        getInstance().restrictions = principals;
        File file = new File(getCacheDir(), "cache_restrictions");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(principals);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Follows the same empty-means-not-loaded scheme as getRestrictions, using cache_permissions.
     */
    public static String getPermissions() {
        AppSession instance1 = getInstance();
        if (instance1.permissions.isEmpty()) {
            loadPermissions();
        }
        return instance1.permissions;
    }

    /**
     * Same reading rules as loadRestrictions: any failure leaves empty text.
     */
    public static String loadPermissions() {
        AppSession instance1 = getInstance();
        File file = new File(getCacheDir(), "cache_permissions");
        String value = "";
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                value = String.valueOf(in.readObject());
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logWarning("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(value)) {
            instance1.permissions = "";
        } else {
            instance1.permissions = value;
        }
        return instance1.permissions;
    }

    /**
     * Memory is set before the file is replaced.
     */
    public static void savePermissions(String permissions) {
        getInstance().permissions = permissions;
        File file = new File(getCacheDir(), "cache_permissions");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(permissions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------- принтер ----------

    public static Printer getPrinter() {
        // Returns a new Printer built from the cached one, or a blank Printer when the cached one
        // is still null. Log.v traces each call under the CACHE tag.
        AppSession instance1 = getInstance();
        Log.v("CACHE", "getPrinter");
        if (instance1.printer == null) {
            Log.v("CACHE", "printer == null, load");
            loadPrinter();
        }
        return instance1.printer != null ? new Printer(instance1.printer) : new Printer();
    }

    /**
     * With no cache file it falls back to Printer.loadOldProperty(). With a broken file it deletes
     * the file and keeps a blank Printer. The object cached is the same one returned, unlike
     * getPrinter.
     */
    public static Printer loadPrinter() {
        AppSession instance1 = getInstance();
        Log.v("CACHE", "loadPrinter START");
        Printer loaded = new Printer();
        File file = new File(getCacheDir(), "cache_printer");
        if (file.exists() && file.canRead()) {
            Log.v("CACHE", "loadPrinter cash file exist");
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                loaded = Printer.fromJson(new JSONObject(String.valueOf(in.readObject())));
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.v("CACHE", "loadPrinter cash file have NOT");
            loaded = Printer.loadOldProperty();
        }
        Log.v("CACHE", "loadPrinter FIN");
        instance1.printer = loaded;
        return loaded;
    }

    /**
     * Caches new Printer(value) rather than value itself. A null value clears memory and deletes
     * the file, so the next getPrinter falls back to loadOldProperty. A non-null value is logged
     * in full at verbose level before it is written.
     */
    public static void savePrinter(Printer value) {
        Log.v("CACHE", "savePrinter start");
        AppSession instance1 = getInstance();
        instance1.printer = value != null ? new Printer(value) : null;
        File file = new File(getCacheDir(), "cache_printer");
        if (file.exists() && !file.delete()) AppLogger.logWarning("Файл не удалился: " + file.getAbsolutePath());
        if (value != null) {
            Log.v("CACHE", "savePrinter printer >> " + value.toJson());
            ObjectOutputStream out = null;
            try {
                try {
                    out = new ObjectOutputStream(new FileOutputStream(file));
                    out.writeObject(value.toJson().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // ---------- бонусы ----------

    public static void saveBonus(JSONObject bonus) {
        // Memory keeps its own parsed copy through setBonus, and the file gets the JSON text.
        getInstance().setBonus(bonus);
        File file = new File(getCacheDir(), "cache_bonus");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(bonus.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Re-parsing the text gives an object independent of the caller's. A null argument leaves the
     * current bonus unchanged, and a parse failure becomes a RuntimeException.
     */
    private void setBonus(JSONObject jSONObjectOptJSONObject) {
        if (jSONObjectOptJSONObject != null) {
            try {
                this.bonus = new JSONObject(jSONObjectOptJSONObject.toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // ---------- профили ----------

    public static JSONObject getProfile(String str) {
        // Reads and parses the whole profiles file on every call. Returns null for an unknown key,
        // and also for a value that is not a JSON object.
        return (JSONObject) loadProfiles().get(str);
    }

    /**
     * Profiles live in the shared data folder, not the shop folder, and are never held in memory.
     * Unparsable JSON text is only printed and gives an empty map without deleting the file. A
     * failed read deletes the file.
     */
    public static HashMap loadProfiles() {
        HashMap map = new HashMap();
        File file = new File(getDataFolder(LibApp.getAppContext()), "cache_profiles");
        if (file.exists() && file.canRead()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object content = in.readObject();
                if (content instanceof String) {
                    try {
                        JSONObject object = new JSONObject((String) content);
                        Iterator<String> iterator = object.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            map.put(key, object.optJSONObject(key));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * Builds one JSON object from the map and writes its text. With org.json, a null value removes
     * that key instead of storing it.
     */
    public static void saveProfiles(HashMap map) {
        File file = new File(getDataFolder(LibApp.getAppContext()), "cache_profiles");
        if (file.exists() && !file.delete()) AppLogger.logError("Файл не удалился: " + file.getAbsolutePath());
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                JSONObject object = new JSONObject();
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    object.put((String) entry.getKey(), entry.getValue());
                }
                out.writeObject(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads every profile, changes one entry and writes them all back. Errors are printed and
     * dropped.
     */
    public static void saveProfile(String str, JSONObject object) {
        try {
            HashMap map = loadProfiles();
            map.put(str, object);
            saveProfiles(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same read, change and write cycle as saveProfile, removing one key. An unknown key still
     * rewrites the file.
     */
    public static void removeProfile(String str) {
        try {
            HashMap map = loadProfiles();
            map.remove(str);
            saveProfiles(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------- синхронизация ----------

    public static boolean hasSyncTimestamp() {
        // Long.MIN_VALUE is the no-value mark, returned when the key is absent or preferences are
        // unavailable.
        return getSyncTimestamp() != Long.MIN_VALUE;
    }

    public static long getSyncTimestamp() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences == null) {
            return Long.MIN_VALUE;
        }
        // The key is suffixed with LibUtils.getClient(), so each client value keeps its own
        // timestamp.
        return preferences.getLong("pref_sync_timestamp_" + LibUtils.getClient(), Long.MIN_VALUE);
    }

    public static void setSyncTimestamp(long timestamp) {
        // apply() writes the preference asynchronously. When preferences are unavailable, the
        // value is lost and only an error is logged.
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            preferences.edit().putLong("pref_sync_timestamp_" + LibUtils.getClient(), timestamp).apply();
        } else {
            AppLogger.logError("pref == null");
        }
    }

    public static void clearSyncTimestamp() {
        SharedPreferences preferences = LibApp.getPreferences();
        // Removing the key makes getSyncTimestamp return Long.MIN_VALUE again.
        if (preferences != null) {
            preferences.edit().remove("pref_sync_timestamp_" + LibUtils.getClient()).apply();
        } else {
            AppLogger.logError("pref == null");
        }
    }

    public static String getSyncTimeText() {
        // Formats with the default locale's short date and short time styles. With no timestamp it
        // uses the value_not_set string resource.
        long timestamp = getSyncTimestamp();
        StringBuilder builder = new StringBuilder();
        if (timestamp > Long.MIN_VALUE) {
            builder.append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Long.valueOf(timestamp)));
        } else {
            builder.append(LibApp.getResourcesFromApp().getString(R.string.value_not_set));
        }
        return builder.toString();
    }

    // Синхронизация устарела, если с неё прошло больше 12 часов.
    public static boolean isSyncOutdated() {
        // Math.abs makes a timestamp more than 12 hours in the future count as outdated too. With
        // no timestamp, now minus Long.MIN_VALUE overflows to Long.MIN_VALUE plus now. Its
        // absolute value is still near Long.MAX_VALUE, so a missing sync reads as outdated.
        return Math.abs(DateUtils.getNowMillis() - getSyncTimestamp()) > 43200000L;
    }

    // ---------- общее ----------

    public static boolean hasCacheFile(String str) {
        // Checks the file only, not memory. cache_profiles is looked up in the shared data folder,
        // and every other name in the internal shop folder.
        return (!str.equals("cache_profiles") ? new File(getCacheDir(), str) : new File(getDataFolder(LibApp.getAppContext()), str)).exists();
    }

    public static boolean hasCacheData(String str) {
        // Reports in-memory state only and never loads. Names without a case, such as cache_vats,
        // cache_taxes, cache_integrations and cache_company, give false.
        AppSession instance1 = getInstance();
        switch (str) {
            case "cache_stores":
                return !instance1.stores.isEmpty();
            case "cache_restrictions":
                return !instance1.restrictions.isEmpty();
            case "cache_categories_settings":
                return !instance1.categorySettings.isEmpty();
            case "cache_nosend_orders":
                return !instance1.nosendOrders.isEmpty();
            case "cache_printer":
                // Any loaded Printer counts here, even a blank one.
                return instance1.printer != null;
            case "cache_logs":
                return !instance1.logs.isEmpty();
            case "cache_discounts":
                return !instance1.discounts.isEmpty();
            case "cache_suppliers":
                return !instance1.suppliers.isEmpty();
            case "cache_accounts":
                return !instance1.accounts.isEmpty();
            case "cache_user_order_categories":
                return !instance1.userOrderCategories.isEmpty();
            case "cache_registers":
                return !instance1.registers.isEmpty();
            case "cache_categories":
                return !instance1.categories.isEmpty();
            case "cache_staff":
                return !instance1.staff.isEmpty();
            case "cache_clients":
                return !instance1.clients.isEmpty();
            case "cache_documents":
                return !instance1.documents.isEmpty();
            case "cache_products":
                return !instance1.products.isEmpty();
            case "cache_permissions":
                return !instance1.permissions.isEmpty();
            case "cache_shifts":
                return !instance1.shifts.isEmpty();
            default:
                return false;
        }
    }

    /**
     * Drops the memory copy, then deletes the file. Returns the delete result, or false when there
     * was no file. cache_profiles is the exception: it has no memory copy and reports true when
     * already absent.
     */
    public static boolean clearCache(String str) {
        if ("cache_profiles".equals(str)) {
            File file = new File(getDataFolder(LibApp.getAppContext()), str);
            if (file.exists()) {
                return file.delete();
            }
            return true;
        }
        AppSession instance1 = getInstance();
        switch (str) {
            case "cache_stores":
                instance1.clearStores();
                break;
            case "cache_restrictions":
                instance1.clearRestrictions();
                break;
            case "cache_categories_settings":
                instance1.clearCategorySettings();
                break;
            case "cache_nosend_orders":
                instance1.clearNosendOrders();
                break;
            case "cache_printer":
                instance1.clearPrinter();
                break;
            case "cache_logs":
                instance1.clearLogs();
                break;
            case "cache_vats":
                instance1.clearVats();
                break;
            case "cache_discounts":
                instance1.clearDiscounts();
                break;
            case "cache_suppliers":
                instance1.clearSuppliers();
                break;
            case "cache_accounts":
                instance1.clearAccounts();
                break;
            case "cache_user_order_categories":
                instance1.clearUserOrderCategories();
                break;
            case "cache_registers":
                instance1.clearRegisters();
                break;
            case "cache_categories":
                instance1.clearCategories();
                break;
            case "cache_staff":
                instance1.clearStaff();
                break;
            case "cache_taxes":
                instance1.clearTaxes();
                break;
            case "cache_clients":
                instance1.clearClients();
                break;
            case "cache_integrations":
                instance1.clearIntegrations();
                break;
            case "cache_documents":
                instance1.clearDocuments();
                break;
            case "cache_products":
                instance1.clearProducts();
                break;
            case "cache_permissions":
                instance1.clearPermissions();
                break;
            case "cache_shifts":
                instance1.clearShifts();
                break;
            // An unknown name clears no memory, but a file of that name in the internal folder is
            // still deleted.
            default:
                break;
        }
        // Accounts, integrations and category settings are stored in the external folder, so their
        // files are deleted there. Every other name resolves to the internal shop folder.
        File file = new File(("cache_accounts".equals(str) || "cache_integrations".equals(str) || "cache_categories_settings".equals(str)) ? getExternalCacheDir() : getCacheDir(), str);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Leaves every file in place, so each getter reloads from disk on its next call.
     */
    public static void clearMemoryCache() {
        getInstance().clearAll();
    }

    /**
     * Setting company to null rather than to a blank Company is what makes getCompany reload. The
     * bonus object is not reset here.
     */
    private void clearAll() {
        clearProducts();
        clearDocuments();
        clearStores();
        clearClients();
        clearSuppliers();
        clearLogs();
        clearRegisters();
        clearAccounts();
        clearStaff();
        clearShifts();
        clearNosendOrders();
        clearRestrictions();
        clearDiscounts();
        clearCategories();
        clearCategorySettings();
        clearUserOrderCategories();
        clearPrinter();
        clearVats();
        clearTaxes();
        clearIntegrations();
        clearPermissions();
        clearHiddenCategories();
        company = null;
    }

    /**
     * Also removes the empty-key entry from productsBySearchWord, so the next barcode lookup
     * triggers a reload.
     */
    private void clearProducts() {
        products.clear();
        productsById.clear();
        nonGroupProducts.clear();
        productsByCategory.clear();
        productsByGroup.clear();
        productsByArticle.clear();
        productsBySearchWord.clear();
        productsByTag.clear();
    }

    private void clearDocuments() {
        documents.clear();
        documentsByUuid.clear();
    }

    private void clearStores() {
        stores.clear();
        storesById.clear();
    }

    private void clearTaxes() {
        taxes.clear();
        taxesByKey.clear();
    }

    private void clearIntegrations() {
        integrations.clear();
        integrationsByAccountId.clear();
    }

    /**
     * Resetting defaultClient lets setClients elect a new default, and makes getDefaultClientOr
     * reload.
     */
    private void clearClients() {
        clients.clear();
        clientsById.clear();
        clientsByUdsId.clear();
        defaultClient = null;
    }

    private void clearSuppliers() {
        suppliers.clear();
        suppliersById.clear();
    }

    private void clearLogs() {
        logs.clear();
    }

    private void clearRegisters() {
        registers.clear();
        registersById.clear();
    }

    private void clearAccounts() {
        accounts.clear();
        accountsById.clear();
    }

    /**
     * Clears both role lists with the main list, so a later setStaff starts from empty lists.
     */
    private void clearStaff() {
        staff.clear();
        staffById.clear();
        staffWithRole.clear();
        staffWithoutRole.clear();
    }

    private void clearShifts() {
        shifts.clear();
        shiftsById.clear();
    }

    private void clearNosendOrders() {
        nosendOrders.clear();
    }

    private void clearDiscounts() {
        discounts.clear();
    }

    private void clearCategories() {
        categories.clear();
    }

    /**
     * Does not post to categorySettingsLiveData, so observers keep the last list until the next
     * set.
     */
    private void clearCategorySettings() {
        categorySettings.clear();
    }

    private void clearHiddenCategories() {
        hiddenCategories.clear();
    }

    /**
     * Clears the two code-range lists together with the full list.
     */
    private void clearUserOrderCategories() {
        userOrderCategories.clear();
        lowCodeCategories.clear();
        highCodeCategories.clear();
    }

    private void clearPermissions() {
        // Back to empty text, the not-loaded mark, so getPermissions rereads the file.
        permissions = "";
    }

    private void clearRestrictions() {
        // Back to empty text, so getRestrictions rereads the file.
        restrictions = "";
    }

    private void clearPrinter() {
        // null makes getPrinter reload on its next call.
        printer = null;
    }

    private void clearVats() {
        vats.clear();
    }
}
