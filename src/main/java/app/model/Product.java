/*
 * Holds one catalogue product for a point-of-sale app and builds it from a server JSON object in
 * fromJson, which reads the kind, prices, tax and marking fields, category, pictures, per-store
 * stock and price maps, components and set items. Prices are normalised with Money.round at scale
 * 2 and stock at scale 3, both in the setters and in the full constructor. Lookups such as
 * getStorePrice and getStockFor fall back to the single price or the stock total when there is no
 * store-specific entry. getSetShare splits a set's price among its items. Country checks from
 * LibUtils choose which marking field hasMarkingCode and getMarkingCode read. The shorter
 * constructors chain to the full constructor, which copies some collections and keeps references
 * to others.
 */
package app.model;

import android.text.TextUtils;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.R;

import app.log.AppLogger;
import app.model2.ProductKind;
import app.model2.ProductType;
import printer2.BarcodeValidator;
import printer2.LibCache;
import printer2.Money;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product extends NamedEntity
{
    /**
     * Starts as kind NONE; fromJson replaces it with one of four kinds, and addSetItem only
     * accepts items when the kind is SET.
     */
    protected ProductType  type          = new ProductType(ProductKind.NONE);
    protected String       barcode       = "";
    protected String       sku           = "";
    protected String       code          = "";
    protected String       description   = "";
    protected double       cost          = 0;
    protected double       price         = 0;
    protected double       purchasePrice = 0;
    protected int          discount      = 0;
    protected boolean      deleted       = false;
    protected double       stockTotal    = 0;
    protected String       unit          = "";
    protected String       groupId       = "";
    protected String       groupName     = "";
    private String         categoryId    = "";
    /**
     * Transient, so Java serialization skips it; it changes only through setLoaded and is read by
     * isLoaded, and the copy constructor does not carry it over.
     */
    private transient boolean loaded		= false;
    /**
     * Transient and raw-typed; only setAttributes and getAttributes touch it, and it stays null
     * until setAttributes is called.
     */
    private transient List<?> attributes = null;

    /**
     * Boxed so that null can mean "no VAT given", as distinct from a rate of 0; fromJson keeps
     * null for a JSON null and then overwrites the value with the first matched tax's rate.
     */
    protected Double   vat                               = null;
    protected boolean  weighed                           = false;
    protected String      markingType                    = "";
    protected String   ruTaxSystem                       = "";
    protected Boolean excisable        = false;
    protected String   kzMarkingType                     = "";
    protected String ua2MarkingType = "";
    protected String uaMarkingType = "";
    /**
     * Filled by setTaxCodes from the ua_checkbox_taxcode array, with non-numeric entries stored as
     * 0, and serialised back by getTaxCodesJson.
     */
    protected ArrayList<Integer> taxCodes = new ArrayList<>();
    /**
     * 0 means unset: fromJson stores 0 for a missing or null key, and getEnterpriseCode turns 0
     * into an empty string.
     */
    protected long enterpriseId = 0;
    protected long nsp = 0;
    protected UzInfo ikpu = new UzInfo();

    protected boolean flagged                            = false;
    protected boolean freePrice                          = false;
    protected String  pluCode                            = "";

    protected String gtin = "";
    protected String ntin = "";

    /**
     * Raw list of picture URLs; getPhoto casts each element to String, so only strings should go
     * in.
     */
    protected ArrayList          photos             = new ArrayList();
    /**
     * Keeps insertion order of group property keys; it can become null after setProperties(null).
     */
    protected LinkedHashMap<String, String> properties = new LinkedHashMap<>();
    /**
     * Category names used by hasAnyCategory with exact, case-sensitive matches; being a HashSet,
     * it keeps no order.
     */
    protected HashSet<String>  categories         = new HashSet<>();
    /**
     * Store id to Double quantity, in insertion order; getStockFor casts values to Double and
     * updateStock only replaces keys that already exist.
     */
    protected LinkedHashMap    stock              = new LinkedHashMap();
    /**
     * Keyed by Product2 id, so an item with a repeated id replaces the earlier one; it is filled
     * only while the kind is SET.
     */
    protected HashMap<String, Product2> setItems = new HashMap<>();
    protected HashMap<String, Product2> components = new HashMap<>();

    /**
     * Store id to price override, read by getStorePrice before it falls back to price.
     */
    protected HashMap<String, Double> storePrices = new HashMap<>();

    /**
     * Defaults to true here, but fromJson reads tax_free with a default of false.
     */
    protected boolean taxFree = true;
    protected ArrayList<Tax> taxes = new ArrayList<>();

    public Product()
    {
        // Empty name, and through the chain an empty id and a default ProductType.
        this("");
    }

    //--------------------------------------------------------------------------------------------

    private void setIkpu(UzInfo ikpu)
    {
        // Only fromJson sets ikpu this way; getIkpu guards against null on reading.
        this.ikpu = ikpu;
    }

    /**
     * Returns null when the validator rejects obj or when "type" is not one of the four known
     * strings; both cases are logged through AppLogger. Otherwise every other key is optional and
     * falls back to an empty string, 0 or false, so a minimal object with only id, name and type
     * still gives a product.
     */
    public static Product fromJson(final JSONObject obj)
    {
        Product product = null;

        // obj may be null here; the else branch at the end logs that case and leaves product null.
        if (BarcodeValidator.hasIdAndName(obj))
        {
            product = new Product(obj.optString("_id", ""), obj.optString("name", ""));

            // A missing type reads as "" and lands in default, so the method returns before any
            // other field is read.
            String value = obj.optString("type", "");
            switch (value)
            {
                case "inventory":
                    product.setType(new ProductType(ProductKind.INVENTORY));
                    break;
                case "group":
                    product.setType(new ProductType(ProductKind.GROUP));
                    break;
                case "service":
                    product.setType(new ProductType(ProductKind.SERVICE));
                    break;
                case "set":
                    product.setType(new ProductType(ProductKind.SET));
                    break;
                default:
                    AppLogger.logError("Неизвестный тип: " + value);
                    return null;
            }

            // The isNull guard turns an explicit JSON null into "" rather than into the text
            // "null" that optString would give for it.
            product.setBarcode(obj.isNull("barcode") ? "" : obj.optString("barcode", ""));
            product.setSku(obj.isNull("sku") ? "" : obj.optString("sku", ""));
            product.setCode(obj.isNull("code") ? "" : obj.optString("code", ""));
            product.setDescription(obj.isNull("description") ? "" : obj.optString("description", ""));

            // Non-numeric or missing values become 0; the setters then round each one to scale 2.
            product.setCost(obj.optDouble("cost", 0));
            product.setPrice(obj.optDouble("price", 0));
            product.setPurchasePrice(obj.optDouble("purchase", 0));

            // setDiscount clamps to 0..100, so 150 is stored as 100 and -5 as 0.
            product.setDiscount(obj.optInt("discount", 0));
            product.setDeleted(obj.optBoolean("deleted", false));

            product.setUnit(obj.isNull("unit") ? "" : obj.optString("unit", ""));
            // An explicit null keeps vat null so that "no VAT" can be told apart from a 0 rate;
            // this value may still be replaced by a tax rate below.
            product.setVat(obj.isNull("vat") ? null : obj.optDouble("vat", 0));
            product.setWeighed(obj.optBoolean("is_weighed", false));
            product.setFreePrice(obj.optBoolean("free_price", false));
            product.setMarkingType(obj.isNull("marking_type") ? "" : obj.optString("marking_type", ""));
            product.setKzMarkingType(obj.isNull("kz_marking_type") ? "" : obj.optString("kz_marking_type", ""));
            product.setUa2MarkingType(obj.isNull("ua2_marking_type") ? "" : obj.optString("ua2_marking_type", ""));
            product.setUaMarkingType(obj.isNull("ua_marking_type") ? "" : obj.optString("ua_marking_type", ""));
            // A non-array value makes optJSONArray return null, which setTaxCodes also turns into
            // an empty list.
            product.setTaxCodes(obj.isNull("ua_checkbox_taxcode") ? new JSONArray() :
                    obj.optJSONArray("ua_checkbox_taxcode"));

            // jsUz is null when the key is missing or is not an object, and it is handed to
            // UzInfo.fromJson as it is.
            JSONObject jsUz = obj.optJSONObject("uz_ikpu");
            UzInfo ikpu = new UzInfo().fromJson(jsUz);
            product.setIkpu(ikpu);

            // Missing, null or non-numeric values all give 0, which getEnterpriseCode treats as
            // "no enterprise".
            product.setEnterpriseId(obj.isNull("ua_enterprise_id") ? 0 : obj.optLong("ua_enterprise_id", 0));
            product.setNsp(obj.isNull("nsp") ? 0 : obj.optLong("nsp", 0));
            product.setRuTaxSystem(obj.isNull("ru_tax_system") ? "" : obj.optString("ru_tax_system", ""));
            product.setExcisable(obj.optBoolean("excisable", false));
            product.setPluCode(obj.isNull("PLU_code") ? "" : obj.optString("PLU_code", ""));

            product.setGtin(obj.isNull("gtin") ? "" : obj.optString("gtin", ""));
            product.setNtin(obj.isNull("ntin") ? "" : obj.optString("ntin", ""));

            // A group id of "0" is treated as no category, so "0" becomes "" while "12" stays
            // "12".
            String categoryId = obj.isNull("id_group") ? "" : obj.optString("id_group", "");
            if (TextUtils.equals(categoryId, "0")) categoryId = "";
            product.setCategoryId(categoryId);

            // The nested group supplies groupId and groupName plus key/value properties; entries
            // with an empty key or a non-object entry are skipped, and a repeated key overwrites
            // the value but keeps its first position in the LinkedHashMap.
            JSONObject group = obj.optJSONObject("group");
            if (group != null)
            {
                product.setGroup(group.optString("_id", ""), group.optString("name", ""));
                final JSONArray array = group.optJSONArray("property");
                if (array != null)
                {
                    LinkedHashMap properties = new LinkedHashMap();
                    final int count = array.length();
                    for (int i = 0; i < count; i++)
                    {
                        JSONObject jobj = array.optJSONObject(i);
                        if (jobj != null)
                        {
                            final String key = jobj.optString("key", "");
                            if (!key.isEmpty())
                            {
                                properties.put(key, jobj.optString("value", ""));
                            }
                        }
                    }
                    // setProperties copies this map, so the local map is not kept.
                    product.setProperties(properties);
                }
            }

            // Names are trimmed, empties dropped, and duplicates compared lower-cased under
            // Locale.US, so the first spelling wins: ["Food", " food ", ""] gives ["Food"].
            final JSONArray categories = obj.optJSONArray("categories");
            if (categories != null)
            {
                final int count = categories.length();
                Set<String> set = new HashSet<>();
                ArrayList<String> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++)
                {
                    String category = categories.optString(i, "").trim();
                    if (!category.isEmpty() && set.add(category.toLowerCase(Locale.US)))
                    {
                        list.add(category);
                    }
                }
                // setCategories turns the list into a HashSet, so the order built here is not
                // kept.
                product.setCategories(list);
            }

            // Non-empty URLs are kept in order; a URL hosted on "pic." plus the server address
            // that lacks "?s=640" is trimmed and gets that suffix, so ".../a.jpg" becomes
            // ".../a.jpg?s=640", while other URLs are left exactly as given.
            final JSONArray pics = obj.optJSONArray("pic");
            if (pics != null)
            {
                final int count = pics.length();
                ArrayList<String> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++)
                {
                    String url = pics.optString(i, "");
                    if (!url.isEmpty())
                    {
                        String pattern = "pic." + LibApp.getServerAddress();
                        if (url.contains(pattern) && !url.contains("?s=640"))
                        {
                            url = url.trim() + "?s=640";
                        }
                        list.add(url);
                    }
                }
                product.setPhotos(list);
            }

            // Each store key maps to its quantity, and non-numeric values count as 0. An empty key
            // is left out of the map, but its quantity is still added to the total. For example,
            // {"s1":2,"s2":3.5} gives a map of two entries and a total of 5.5.
            JSONObject stock = obj.optJSONObject("stock");
            if (stock != null)
            {
                double stockTotal = 0;
                JSONArray keys = stock.names();
                if (keys != null)
                {
                    final int count = keys.length();
                    LinkedHashMap lm = new LinkedHashMap(count);
                    if (count > 0)
                    {
                        for (int i = 0; i < count; i++)
                        {
                            final String id = keys.optString(i, "");
                            final double qty = stock.optDouble(id, 0);
                            if (!id.isEmpty())
                            {
                                lm.put(id, qty);
                            }
                            stockTotal += qty;
                        }
                    }
                    // setStock copies lm, and only does so when the object has at least one key.
                    product.setStock(lm);
                }
                // An empty stock object gives a total of 0, while a missing stock key leaves the
                // constructor default in place.
                product.setStockTotal(stockTotal);
            }

            // Built the same way as stock but with no total; entries with an empty key are
            // dropped, and setStorePrices keeps this map itself.
            JSONObject storePrices = obj.optJSONObject("store_prices");
            if (storePrices != null)
            {
                JSONArray keys = storePrices.names();
                if (keys != null)
                {
                    final int count = keys.length();
                    HashMap<String, Double> lm = new HashMap<>(count);
                    if (count > 0)
                    {
                        for (int i = 0; i < count; i++)
                        {
                            final String id = keys.optString(i, "");
                            final double qty = storePrices.optDouble(id, 0);
                            if (!id.isEmpty())
                            {
                                lm.put(id, qty);
                            }
                        }
                    }
                    product.setStorePrices(lm);
                }
            }

            // Non-object entries reach Product2.fromJson as null; addComponent ignores a null
            // result or one with an empty id, and a repeated id replaces the earlier component.
            JSONArray components = obj.optJSONArray("component");
            if (components != null)
            {
                final int count = components.length();
                for (int i = 0; i < count; i++)
                {
                    Product2 pro2 = Product2.fromJson(components.optJSONObject(i));
                    product.addComponent(pro2);
                }
            }

            // These go through addSetItem, which only stores them when the kind is SET, so the
            // type must be set above before this step.
            JSONArray containers = obj.optJSONArray("container");
            if (containers != null)
            {
                final int count = containers.length();
                for (int i = 0; i < count; i++)
                {
                    Product2 pro2 = Product2.fromJson(containers.optJSONObject(i));
                    product.addSetItem(pro2);
                }
            }

            product.setTaxFree(obj.optBoolean("tax_free", false));

            // Each entry is a tax id looked up in LibCache's tax map; unknown ids are skipped, and
            // clones are appended straight into the list that getTaxes returns. A JSONException is
            // printed and ends the loop, and taxes already added stay.
            JSONArray taxes = obj.optJSONArray("taxes");
            if (taxes == null)
            {
                product.setTaxes(new ArrayList<>());
            }
            else
                try
                {
                    for (int i = 0; i < taxes.length(); i++)
                    {
                        final Tax tax = (Tax)LibCache.getTaxesMap().get((String)taxes.get(i));
                        if(tax != null) product.getTaxes().add(tax.clone());
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            // Matched taxes take priority over the "vat" key: the first tax's rate becomes vat, so
            // "vat" only matters for a product with no matched taxes.
            if (!product.getTaxes().isEmpty())
            {
                product.setVat(((Tax)product.getTaxes().get(0)).getRate());
            }
        }
        else
        {
            AppLogger.logError("Ошибка валидатора: " + (obj == null ? "obj == null" : obj.toString()));
        }

        // null on validator failure or unknown type, otherwise the filled product.
        return product;
    }

    /**
     * Private and used only by fromJson, which passes an unboxed optBoolean result.
     */
    private void setDeleted(Boolean deleted)
    {
        this.deleted = deleted;
    }

    //--------------------------------------------------------------------------------------------

    private String getKzMarkingType()
    {
        return kzMarkingType;
    }

    private String getMarkingType()
    {
        return markingType;
    }

    public String getUa2MarkingType()
    {
        return ua2MarkingType;
    }

    public long getNsp()
    {
        return this.nsp;
    }

    public void setLoaded(boolean loaded) { this.loaded = loaded; }

    public String getNtin() { return ntin; }

    //--------------------------------------------------------------------------------------------

    public void setNsp(long nsp)
    {
        this.nsp = nsp;
    }

    /**
     * Prefixes the Ukrainian marking type when it is set: a marking type "X" and name "Milk" give
     * "X# Milk"; otherwise the plain name is returned.
     */
    public String getDisplayName()
    {
        String name = getName();
        if(!TextUtils.isEmpty(getUaMarkingType()))
            name = getUaMarkingType() + "# " + getName();
        return name;
    }


    public void setNtin(String ntin) { this.ntin = ntin; }

    public double getPurchasePrice() { return purchasePrice; }

    /**
     * Rounded at scale 2, like cost and price.
     */
    public void setPurchasePrice(double purchasePrice) { this.purchasePrice = Money.round(purchasePrice, 2); }

    /**
     * Returns "" instead of throwing when photos is null or index is past the end: with two
     * photos, index 2 gives "".
     */
    public String getPhoto(int index)
    {
        if(photos != null && photos.size() > index)
            return (String)photos.get(index);
        else
            return "";
    }


    public void setPhotos(ArrayList photos)
    {
        this.photos = photos;
    }

    //--------------------------------------------------------------------------------------------

    public String getPluCode()
    {
        return this.pluCode;
    }

    public void setPluCode(String pluCode)
    {
        this.pluCode = pluCode;
    }

    /**
     * Returns the fraction of the set's price that one unit of productId carries, or 0 for a
     * product that is not a set. A set with no items gives 1.0 for any id.
     */
    public double getSetShare(String productId)
    {
        if (type.getKind() == ProductKind.SET)
        {
            // Полная цена комплекта = сумма цен товаров в комплекте.
            // Если цена комплекта установлена = сумме цен товаров, то
            // в разбиве между товарами их цена соответствует их цене по прайсу.
            if (setItems.size() == 0) return 1.0;

            // total is the list value of the set, the sum of price times quantity over its items.
            double total = 0;
            for (Product2 pro2 : setItems.values()) total += (pro2.getPrice() * pro2.getQuantity());

            // When every item is priced at 0, the set is split evenly by item count and then by
            // that item's quantity: four items with this one at quantity 2 give 0.25 / 2 = 0.125.
            // An id that is not in the set still gets 1 / count.
            if (total == 0)
            {
                double part = 1.0 / (double)setItems.size();
                if (setItems.containsKey(productId))
                {
                    Product2 pro2 = setItems.get(productId);
                    if (pro2 != null)
                    {
                        part /= pro2.getQuantity();
                    }
                }
                return part;
            }
            else
            {
                // Priced case: A at price 30 and quantity 2 with B at 40 and quantity 1 gives a
                // total of 100, so each unit of A gets 0.3 and B gets 0.4, and the shares weighted
                // by quantity add up to 1. An unknown id gets 0.
                if (setItems.containsKey(productId))
                {
                    Product2 pro2 = setItems.get(productId);
                    if (pro2 != null)
                    {
                        return pro2.getPrice() / total;
                    }
                }
                return 0;
            }
        }

        return 0;
    }

    //--------------------------------------------------------------------------------------------

    public void setStorePrices(HashMap<String, Double> storePrices)
    {
        this.storePrices = storePrices;
    }

    /**
     * Falls back to the base price when storeId is null or empty, when there are no overrides, or
     * when this store has no entry.
     */
    public double getStorePrice(String storeId)
    {
        if (!TextUtils.isEmpty(storeId))
        {
            if (storePrices != null && !storePrices.isEmpty())
            {
                final Double p = storePrices.get(storeId);
                if (p != null) return p.doubleValue();
            }
        }
        return getPrice();
    }

    //--------------------------------------------------------------------------------------------

    public void setProperties(LinkedHashMap properties)
    {
        if (properties != null)
            this.properties = new LinkedHashMap<>(properties);
        else
            if (this.properties != null)
            {
                this.properties.clear();
                this.properties = null;
            }
    }

    //--------------------------------------------------------------------------------------------

    public LinkedHashMap<String, String> getProperties()
    {
        return this.properties;
    }

    //--------------------------------------------------------------------------------------------

    public void setStockTotal(double stockTotal)
    {
        // Rounded at scale 3, the precision used for quantities, which allows fractional stock for
        // weighed goods.
        this.stockTotal = Money.round(stockTotal, 3);
    }

    //--------------------------------------------------------------------------------------------

    public double getStockTotal()
    {
        return this.stockTotal;
    }

    //--------------------------------------------------------------------------------------------

    public void setStock(LinkedHashMap stock)
    {
        // Copies the caller's map, so later changes to the argument do not reach this product.
        this.stock = new LinkedHashMap(stock);
    }

    //--------------------------------------------------------------------------------------------

    public LinkedHashMap getStock()
    {
        return this.stock;
    }

    //--------------------------------------------------------------------------------------------

    public void updateStock(String storeId, double stockValue)
    {
        if (stock != null)
        {
            if (stock.containsKey(storeId)) stock.put(storeId, Money.round(stockValue, 3));
        }
    }

    //--------------------------------------------------------------------------------------------

    public double getStockFor(String storeId)
    {
        if (!TextUtils.isEmpty(storeId))
        {
            if (stock != null && !stock.isEmpty())
            {
                return stock.containsKey(storeId) ? Money.roundBoxed((Double)stock.get(storeId), 3) : 0;
            }
        }
        return getStockTotal();
    }

    //--------------------------------------------------------------------------------------------

    public void setRuTaxSystem(String ruTaxSystem)
    {
        this.ruTaxSystem = ruTaxSystem;
    }

    //--------------------------------------------------------------------------------------------

    public String getEnterpriseCode()
    {
        if (LibUtils.isUkraine()) return getEnterpriseId() == 0 ? "" : String.valueOf(getEnterpriseId());
        return ruTaxSystem;
    }

    //--------------------------------------------------------------------------------------------

    public void setPrice(double price)
    {
        // Rounded at scale 2, and used as the fallback by getStorePrice.
        this.price = Money.round(price, 2);
    }

    //--------------------------------------------------------------------------------------------

    public double getPrice()
    {
        return this.price;
    }

    //--------------------------------------------------------------------------------------------

    public void setSku(String sku)
    {
        this.sku = sku;
    }

    //--------------------------------------------------------------------------------------------

    public String getSku()
    {
        return this.sku;
    }

    //--------------------------------------------------------------------------------------------

    public void setTaxFree(boolean taxFree)
    {
        this.taxFree = taxFree;
    }

    //--------------------------------------------------------------------------------------------

    public ArrayList getTaxes()
    {
        return taxes;
    }

    //--------------------------------------------------------------------------------------------

    public void setTaxes(ArrayList taxes)
    {
        // Copies the list; passing null would throw from the ArrayList constructor.
        this.taxes = new ArrayList<>(taxes);
    }

    //--------------------------------------------------------------------------------------------

    public ProductType getType()
    {
        return this.type;
    }

    //--------------------------------------------------------------------------------------------

    public void setType(ProductType type)
    {
        // Stores a copy made through ProductType's copy constructor, so the caller's instance is
        // not kept.
        this.type = new ProductType(type);
    }

    //--------------------------------------------------------------------------------------------

    public String getTypeKey()
    {
        // Returns "" when type is null instead of throwing.
        return (type != null ? type.getKey() : "");
    }

    //--------------------------------------------------------------------------------------------

    public void setTaxCodes(JSONArray taxCodes)
    {
        this.taxCodes = new ArrayList<>();
        if (taxCodes == null) return;

        for (int i = 0; i < taxCodes.length(); i++)
        {
            this.taxCodes.add(taxCodes.optInt(i, 0));
        }
    }

    /**
     * Builds a fresh array from the current codes on each call.
     */
    public JSONArray getTaxCodesJson()
    {
        return new JSONArray(taxCodes);
    }

    public void setEnterpriseId(long enterpriseId)
    {
        this.enterpriseId = enterpriseId;
    }

    public long getEnterpriseId()
    {
        return this.enterpriseId;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public String getUnit()
    {
        return this.unit;
    }

    //--------------------------------------------------------------------------------------------

    public UzInfo getIkpu()
    {
        // Never returns null; a null field yields a new, unsaved UzInfo.
        return ikpu == null ? new UzInfo() : ikpu;
    }

    //--------------------------------------------------------------------------------------------

    public void setAttributes(List attributes)
    {
        this.attributes = attributes;
    }

    public List getAttributes()
    {
        return this.attributes;
    }

    //--------------------------------------------------------------------------------------------

    public void setVat(Double vat)
    {
        this.vat = vat;
    }

    public Double getVat()
    {
        return vat;
    }

    //--------------------------------------------------------------------------------------------

    public void setWeighed(boolean weighed)
    {
        this.weighed = weighed;
    }

    /**
     * A product with no categories matches only when cats holds the localized default category
     * name. Otherwise it matches when any name in cats is also in categories, compared exactly and
     * case-sensitively. A null categories set never matches.
     */
    public boolean hasAnyCategory(Set<String> cats)
    {
        if (categories != null)
        {
            if (categories.isEmpty())
            {
                return cats.contains(LibApp.getResourcesFromApp().getString(R.string.category_default_name));
            }
            else
            {
                for (String cat : cats)
                {
                    if (categories.contains(cat)) return true;
                }
            }
        }

        return false;
    }

    //--------------------------------------------------------------------------------------------

    public boolean matchesBarcode(String barcodePart)
    {
        if (TextUtils.equals(barcodePart, barcode)) return true;

        if (barcode != null && barcode.contains(barcodePart))
        {
            String[] barcodes = barcode.split("[-+,.:;*_\\s]");
            for (String bc : barcodes)
            {
                if (TextUtils.equals(bc, barcodePart)) return true;
            }
        }

        return false;
    }

    //--------------------------------------------------------------------------------------------

    public Boolean getExcisable()
    {
        return excisable;
    }

    //--------------------------------------------------------------------------------------------

    public boolean isFreePrice()
    {
        return this.freePrice;
    }

    //--------------------------------------------------------------------------------------------

    public boolean isFlagged()
    {
        return this.flagged;
    }

    //--------------------------------------------------------------------------------------------

    public boolean hasMarkingCode()
    {
        if(LibUtils.isKazakhstan()) return !TextUtils.isEmpty(getKzMarkingType());
        if(LibUtils.isUkraine()) return !TextUtils.isEmpty(getUa2MarkingType());
        if(LibUtils.isRussia()) return !TextUtils.isEmpty(getMarkingType());
        if(LibUtils.isUzbekistan()) return ikpu.getLabel() == 1 || !getMarkingCode().isEmpty();
        return false;
    }

    //--------------------------------------------------------------------------------------------

    public void addComponent(Product2 pro2)
    {
        // Null or id-less components are ignored, and a repeated id replaces the earlier entry.
        if (pro2 != null)
        {
            String id = pro2.getId();
            if (!TextUtils.isEmpty(id)) components.put(id, pro2);
        }
    }

    //--------------------------------------------------------------------------------------------

    public boolean isLoaded()
    {
        return this.loaded;
    }

    //--------------------------------------------------------------------------------------------

    /**
     * Добавление к данному набору преднабора.
     *
     * @param pro2 - преднабор, добавляемый к данному набору.
     */
    public void addSetItem(Product2 pro2)
    {
        // The kind must already be SET, or the item is dropped silently; fromJson sets the type
        // before it adds containers for this reason.
        if ((pro2 != null) && (type.getKind() == ProductKind.SET))
        {
            String id = pro2.getId();
            if (!TextUtils.isEmpty(id)) setItems.put(id, pro2);
        }
    }

    //--------------------------------------------------------------------------------------------

    /**
     * Проверка, соответствует данный товар запросу. В запросе может быть несколько слов. Если
     * каждое из них содержится в одном или нескольких полей, то товар удовлетворяет условию поиска.
     *
     * @param query - поисковый запрос.
     *
     * @return - удовлетворяет ли данный товар поисковому запросу.
     */
    public boolean matchesQuery(final String query)
    {
        // An empty or null query matches everything. The query is lower-cased in the default
        // locale, trimmed and split on single whitespace characters. Each word must appear in at
        // least one of name, barcode, sku or code, so "milk 500" matches a product named "Milk"
        // whose barcode contains "500".
        if (TextUtils.isEmpty(query)) return true;

        Locale locale = Locale.getDefault();
        String[] queryParts = query.toLowerCase(locale).trim().split("\\s");

        String sName = (name != null ? name.toLowerCase(locale).trim() : "");
        String sBarcode = (barcode != null ? barcode.toLowerCase(locale).trim() : "");
        String sSku = (sku != null ? sku.toLowerCase(locale).trim() : "");
        String sCode = (code != null ? code.toLowerCase(locale).trim() : "");

        boolean contains = true;
        for (String qPart : queryParts)
        {
            if (!sName.contains(qPart) && !sBarcode.contains(qPart) && !sSku.contains(qPart) && !sCode.contains(qPart))
            {
                contains = false;
                break;
            }
        }

        return contains;
    }

    //--------------------------------------------------------------------------------------------

    public double recalculateStockTotal()
    {
        // Rebuilds the total from the per-store map: each store's value is rounded at scale 3,
        // then the sum is rounded again, so {"a":1.5,"b":2.25} gives 3.75. An empty map gives 0,
        // and the result is both stored and returned.
        stockTotal = 0;
        for (Object key : stock.keySet())
        {
            stockTotal += Money.round(getStockFor((String)key), 3);
        }
        stockTotal = Money.round(stockTotal, 3);

        return stockTotal;
    }

    //--------------------------------------------------------------------------------------------

    public boolean isService()
    {
        return (type.getKind() == ProductKind.SERVICE);
    }

    //----------------------------------------------------------------------------------------------------------------------

    public JSONArray getSetItemsJson()
    {
        final JSONArray jarr = new JSONArray();
        for (Product2 pro2 : setItems.values())
        {
            jarr.put(pro2.toJson());
        }
        return jarr;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public boolean isTaxFree()
    {
        return taxFree;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public boolean isWeighed()
    {
        return this.weighed;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public String getBarcode()
    {
        return this.barcode;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public void setBarcode(String barcode)
    {
        this.barcode = barcode;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public HashSet getCategories()
    {
        return categories;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public void setCategories(ArrayList categories)
    {
        // Converting to a HashSet drops both order and exact duplicates.
        this.categories = new HashSet(categories);
    }

    //----------------------------------------------------------------------------------------------------------------------

    public String getCode()
    {
        return this.code;
    }

    /** The position's name on a fiscal register's receipt: the product's name. */
    public String getItemCode()
    {
        return getName();
    }

    //----------------------------------------------------------------------------------------------------------------------

    public void setCode(String code)
    {
        this.code = code;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public HashMap getComponents()
    {
        return this.components;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public void setCost(double cost)
    {
        this.cost = Money.round(cost, 2);
    }

    //----------------------------------------------------------------------------------------------------------------------

    public HashMap<String, Product2> getSetItems()
    {
        return this.setItems;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public double getCost()
    {
        return this.cost;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public void setDescription(String description)
    {
        this.description = description;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public String getDescription()
    {
        return this.description;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public void setDiscount(int discount)
    {
        // Values are clamped into the 0..100 percent range: 120 becomes 100 and -3 becomes 0.
        if (discount > 100)       discount = 100;
        else if (discount < 0)    discount = 0;

        this.discount = discount;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public int getDiscount()
    {
        return this.discount;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public void setExcisable(Boolean excisable)
    {
        this.excisable = excisable;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public String getGtin()
    {
        return this.gtin;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public void setFreePrice(boolean freePrice)
    {
        this.freePrice = freePrice;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public String getGroupId()
    {
        return this.groupId;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public void setGtin(String gtin)
    {
        this.gtin = gtin;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public String getGroupName()
    {
        return this.groupName;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public void setGroup(String id, String name)
    {
        this.groupId = id;
        this.groupName = name;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public String getCategoryId()
    {
        return this.categoryId;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public void setFlagged(boolean flagged)
    {
        this.flagged = flagged;
    }

    //----------------------------------------------------------------------------------------------------------------------

    public String getMarkingCode()
    {
        // Follows the same country order as hasMarkingCode; for Uzbekistan it returns the same
        // markingType field as Russia, and for any other country "".
        if(LibUtils.isKazakhstan()) return getKzMarkingType();
        if(LibUtils.isUkraine()) return getUa2MarkingType();
        if(LibUtils.isRussia()) return getMarkingType();
        if(LibUtils.isUzbekistan()) return markingType;
        return "";
    }

    //----------------------------------------------------------------------------------------------------------------------

    public void setCategoryId(String categoryId)
    {
        this.categoryId = categoryId;
    }

    //--------------------------------------------------------------------------------------------

    public void setMarkingType(String markingType)
    {
        this.markingType = markingType;
    }

    //--------------------------------------------------------------------------------------------

    public void setKzMarkingType(String kzMarkingType)
    {
        this.kzMarkingType = kzMarkingType;
    }

    //--------------------------------------------------------------------------------------------

    public void setUa2MarkingType(String ua2MarkingType)
    {
        this.ua2MarkingType = ua2MarkingType;
    }

    public String getUaMarkingType()
    {
        return uaMarkingType;
    }

    public void setUaMarkingType(String uaMarkingType)
    {
        this.uaMarkingType = uaMarkingType;
    }

    //--------------------------------------------------------------------------------------------

    public Product(String name)
    {
        // Empty id and a default ProductType.
        this("", name, new ProductType());
    }

    //--------------------------------------------------------------------------------------------

    public Product(String id, String name)
    {
            // Same defaults as the one-argument form, but with the given id.
            this(id, name, new ProductType());
    }

    //--------------------------------------------------------------------------------------------

    public Product(String id, String name, ProductType type)
    {
        // Note: taxFree is passed as false here, unlike the field default
        this(id, name, type,
                "", "", "", "",
                0, 0, 0, 0,
                false, 0, "", false,
                new LinkedHashMap(), new HashSet(), new LinkedHashMap(), new ArrayList(),
                new HashMap(), new HashMap(),
                "", "", "",
                new HashMap(), null,
                false, false,
                "", "", "", "",
                new ArrayList(), "", "",
                0, 0,
                false, new ArrayList(), false,
                new UzInfo(), "", "");
    }

    //--------------------------------------------------------------------------------------------

    public Product(String id,
                   String name,
                   ProductType type,
                   String barcode,
                   String sku,
                   String code,
                   String description,
                   double cost,
                   double price,
                   double purchasePrice,
                   double stockTotal,
                   boolean deleted,
                   int discount,
                   String unit,
                   boolean flagged,
                   LinkedHashMap properties,
                   HashSet categories,
                   LinkedHashMap stock,
                   ArrayList photos,
                   HashMap setItems,
                   HashMap components,
                   String groupId,
                   String groupName,
                   String categoryId,
                   HashMap storePrices,
                   Double vat,
                   boolean weighed,
                   boolean freePrice,
                   String markingType,
                   String kzMarkingType,
                   String ua2MarkingType,
                   String uaMarkingType,
                   ArrayList taxCodes,
                   String pluCode,
                   String ruTaxSystem,
                   long enterpriseId,
                   long nsp,
                   boolean taxFree,
                   ArrayList taxes,
                   boolean excisable,
                   UzInfo ikpu,
                   String gtin,
                   String ntin)
    {
        // Money fields are rounded at scale 2 and stockTotal at scale 3, but discount is stored as
        // given and not clamped by setDiscount.
        super(id, name);
        this.type = new ProductType(type);
        this.barcode = barcode;
        this.sku = sku;
        this.code = code;
        this.description = description;
        this.cost = Money.round(cost, 2);
        this.price = Money.round(price, 2);
        this.purchasePrice = Money.round(purchasePrice, 2);
        this.stockTotal = Money.round(stockTotal, 3);;
        this.deleted = deleted;
        this.discount = discount;
        this.unit = unit;
        this.flagged = flagged;
        // properties, categories, stock, photos and taxCodes are stored by reference, so the
        // caller's collections are shared with this product.
        this.properties = properties;
        this.categories = categories;
        this.stock = stock;
        this.photos = photos;
        // setItems, components, storePrices and taxes get new containers, though the Product2 and
        // Tax objects inside them stay shared.
        this.setItems = new HashMap<>(setItems);
        this.components = new HashMap<>(components);
        this.groupId = groupId;
        this.groupName = groupName;
        this.categoryId = categoryId;
        this.storePrices = new HashMap<>(storePrices);
        this.vat = vat;
        this.weighed = weighed;
        this.freePrice = freePrice;
        this.markingType = markingType;
        this.kzMarkingType = kzMarkingType;
        this.ua2MarkingType = ua2MarkingType;
        this.uaMarkingType = uaMarkingType;
        this.taxCodes = taxCodes;
        this.pluCode = pluCode;
        this.ruTaxSystem = ruTaxSystem;
        this.enterpriseId = enterpriseId;
        this.nsp = nsp;
        this.taxFree = taxFree;
        this.taxes = new ArrayList<>(taxes);
        this.excisable = excisable;
        this.ikpu = ikpu;
        this.gtin = gtin;
        this.ntin = ntin;
    }

    //--------------------------------------------------------------------------------------------

    public Product(Product obj)
    {
        // The copy shares its properties, categories, stock, photos, taxCodes and ikpu with the
        // original, so updateStock on one also changes the other's map. loaded and attributes are
        // not passed and take their defaults in the copy.
        this(obj.id, obj.name, obj.type, obj.barcode, obj.sku, obj.code, obj.description, obj.cost, obj.price,
                obj.purchasePrice, obj.stockTotal, obj.deleted, obj.discount, obj.unit, obj.flagged, obj.properties, obj.categories,
                obj.stock, obj.photos, obj.setItems, obj.components, obj.groupId, obj.groupName, obj.categoryId,
                obj.storePrices, obj.vat, obj.weighed, obj.freePrice, obj.markingType, obj.kzMarkingType, obj.ua2MarkingType,
                obj.uaMarkingType, obj.taxCodes, obj.pluCode, obj.ruTaxSystem, obj.enterpriseId,
                obj.nsp, obj.taxFree, obj.taxes, obj.excisable, obj.ikpu, obj.gtin, obj.ntin);
    }

    //--------------------------------------------------------------------------------------------
}
