package app.products.panel;

import app.model.Product;
import app.variant.ListUtils;
import app.variant.Variant;
import app.variant.VariantGrouper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelor.pos.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import printer2.LibCache;
import printer2.Money;

/**
 * The product catalogue of the sale screen. It lists the cached products (of the selected
 * category, or those matching the search text) and tells its ProductSelectionListener which
 * product was tapped. A search text that is a product's barcode adds that product at once.
 */
public class ProductPanel {

    /**
     * The action passed with a product found by the search field's barcode; a tap in the list
     * passes -1.
     */
    public static final int ACTION_TAP = -1;
    public static final int ACTION_BARCODE = -2;
    public static final int ACTION_MARKING = -3;
    public static final int ACTION_WEIGHT = -4;

    public interface ProductSelectionListener {
        /** A tap on a product that has modifications. */
        void onProductSelected(Product product);

        void onProductLongSelected(Product product);

        /** A product to add with quantity one. */
        void onProductQuantityTap(Product product, int action);

        /** A product to add at the given price. */
        void onProductPriced(Product product, int action, double priceValue);

        /** A product to add with its scanned code. */
        void onProductCoded(Product product, int action, String barcode);
    }

    private static final String STATE_SELECTION = "product_panel_selection";
    private static final String STATE_VISIBLE = "product_panel_visible";

    private final Context context;
    private final View panelView;
    private final RecyclerView listView;
    private final ProductAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ProductSelectionListener listener;
    private String storeId = "";
    private boolean showEmptyQty = true;
    private String selection;
    private String query;
    private List items;
    private List categories = new ArrayList();
    private Runnable pendingFilter;
    /**
     * Set when a read found the catalogue empty: the cache then loaded it from disk and sent
     * products_updated, and the reload that broadcast causes must not read (and load) again.
     */
    private boolean ownLoad = false;

    public ProductPanel(Context context, View rootView) {
        this.context = context;
        panelView = rootView.findViewById(R.id.product_panel);
        listView = (RecyclerView) rootView.findViewById(R.id.product_list);
        adapter = new ProductAdapter();
        if (listView != null) {
            listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            listView.setAdapter(adapter);
        }
    }

    public void setListener(ProductSelectionListener listener) {
        this.listener = listener;
    }

    public void showPanel() {
        if (panelView != null) panelView.setVisibility(View.VISIBLE);
        reload();
    }

    public void hidePanel() {
        if (panelView != null) panelView.setVisibility(View.GONE);
    }

    public boolean isPanelVisible() {
        return panelView != null && panelView.getVisibility() == View.VISIBLE;
    }

    public void setShowEmptyQty(boolean show) {
        this.showEmptyQty = show;
        reload();
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId != null ? storeId : "";
        reload();
    }

    public String getSelection() {
        return selection;
    }

    /** Selects a category by id (null for all) and lists its products. */
    public void setSelection(String categoryId) {
        this.selection = categoryId;
        reload();
    }

    /** Items to list instead of the whole cache; null lists the cache again. */
    public void setCategories(List products) {
        this.items = products != null ? new ArrayList(products) : null;
        reload();
    }

    /** The category settings changed; hidden categories are left out of the list. */
    public void onCategoriesLoaded(List list) {
        this.categories = list != null ? new ArrayList(list) : new ArrayList();
        reload();
    }

    public boolean isQuery(String text) {
        return TextUtils.equals(normalize(text), query);
    }

    public void filterDelayed(String text, long delayMillis) {
        if (pendingFilter != null) handler.removeCallbacks(pendingFilter);
        pendingFilter = () -> {
            pendingFilter = null;
            filter(text);
        };
        handler.postDelayed(pendingFilter, delayMillis);
    }

    /**
     * Lists the products matching text by name, article or barcode. A text that is exactly one
     * product's barcode adds that product.
     */
    public void filter(String text) {
        if (pendingFilter != null) {
            handler.removeCallbacks(pendingFilter);
            pendingFilter = null;
        }
        query = normalize(text);
        if (query != null && listener != null) {
            Product found = null;
            int count = 0;
            for (Object item : products()) {
                if (item instanceof Product && ((Product) item).matchesBarcode(query)) {
                    found = (Product) item;
                    count++;
                }
            }
            if (count == 1) {
                query = null;
                reload();
                addProduct(found, ACTION_BARCODE);
                return;
            }
            if (count == 0 && addByCode(query)) return;
        }
        reload();
    }

    /**
     * A marking code (GS1 "01" + GTIN + serial) adds the product of its GTIN with the code; a
     * weight barcode (EAN-13 starting with 2: 7 digits of product code, 5 digits of grams) adds
     * the product of its code with the weight.
     */
    private boolean addByCode(String code) {
        if (code.length() >= 31 && code.startsWith("01")) {
            String gtin = code.substring(2, 16);
            Product product = findByBarcode(gtin);
            if (product == null && gtin.startsWith("0")) product = findByBarcode(gtin.substring(1));
            if (product != null) {
                query = null;
                reload();
                listener.onProductCoded(product, ACTION_MARKING, code);
                return true;
            }
        }
        if (code.length() == 13 && code.startsWith("2") && TextUtils.isDigitsOnly(code)) {
            Product product = findByBarcode(code.substring(0, 7));
            if (product != null && product.isWeighed()) {
                query = null;
                reload();
                listener.onProductPriced(product, ACTION_WEIGHT, Integer.parseInt(code.substring(7, 12)) / 1000.0);
                return true;
            }
        }
        return false;
    }

    private Product findByBarcode(String barcode) {
        for (Object item : products()) {
            if (item instanceof Product && ((Product) item).matchesBarcode(barcode)) return (Product) item;
        }
        return null;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void reload() {
        if (ownLoad) {
            ownLoad = false;
            adapter.setProducts(new ArrayList<>());
            return;
        }
        adapter.setProducts(collect());
    }

    private List products() {
        List list = LibCache.getProducts();
        if (list.isEmpty()) ownLoad = true;
        return list;
    }

    public void saveState(Bundle outState) {
        if (outState == null) return;
        outState.putString(STATE_SELECTION, selection);
        outState.putBoolean(STATE_VISIBLE, isPanelVisible());
    }

    public void restoreState(Bundle state) {
        if (state == null) return;
        selection = state.getString(STATE_SELECTION, null);
        if (state.getBoolean(STATE_VISIBLE, true)) showPanel();
        else hidePanel();
    }

    //------------------------------------------------------------------------------------------

    private static String normalize(String text) {
        if (text == null) return null;
        String s = text.trim();
        return s.isEmpty() ? null : s;
    }

    private HashSet<String> hiddenCategories() {
        HashSet<String> hidden = new HashSet<>();
        HashSet cached = LibCache.getHiddenCategories();
        if (cached != null) for (Object id : cached) hidden.add(String.valueOf(id));
        return hidden;
    }

    private ArrayList<Product> collect() {
        List source = items;
        if (source == null) {
            if (TextUtils.isEmpty(selection)) source = products();
            else {
                // products() loads (and sets ownLoad) only while the catalogue is empty; an empty
                // category of a loaded catalogue reads nothing more and sets no flag.
                List all = products();
                source = all.isEmpty() ? all : LibCache.getProductsByCategory(selection);
            }
        }
        ArrayList<Product> list = new ArrayList<>();
        if (source == null) return list;
        HashSet<String> hidden = hiddenCategories();
        String lower = query != null ? query.toLowerCase(Locale.ROOT) : null;
        for (Object item : source) {
            if (!(item instanceof Product)) continue;
            Product product = (Product) item;
            if (!hidden.isEmpty() && product.getCategoryId() != null && hidden.contains(product.getCategoryId())) continue;
            if (!showEmptyQty && !product.isService() && product.getStockFor(storeId) <= 0) continue;
            if (lower != null) {
                String name = product.getDisplayName();
                boolean byName = name != null && name.toLowerCase(Locale.ROOT).contains(lower);
                if (!byName && !product.matchesBarcode(query)) continue;
            }
            list.add(product);
        }
        return grouped(list);
    }

    /**
     * The products of a modification group (a family of VariantGrouper) are listed once, as the
     * group's base: a copy of its first member marked loaded, whose tap opens the group's variants.
     */
    private static ArrayList<Product> grouped(List<Product> products) {
        ArrayList<Product> list = new ArrayList<>();
        for (Object item : VariantGrouper.group(ListUtils.toVariants(products))) {
            if (item instanceof VariantGrouper.VariantItem.VariantFamily) {
                Product base = new Product(((Variant) ((VariantGrouper.VariantItem.VariantFamily) item).getVariants().get(0)).getProduct());
                base.setLoaded(true);
                list.add(base);
            } else {
                list.add(((VariantGrouper.VariantItem.SingleVariant) item).getVariant().getProduct());
            }
        }
        return list;
    }

    /** A product with modifications goes to onProductSelected, any other is added. */
    private void addProduct(Product product, int action) {
        if (listener == null || product == null) return;
        if (product.isLoaded() && action == ACTION_TAP) {
            listener.onProductSelected(product);
            return;
        }
        listener.onProductQuantityTap(product, action);
    }

    //------------------------------------------------------------------------------------------

    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.Holder> {

        private ArrayList<Product> products = new ArrayList<>();

        void setProducts(ArrayList<Product> products) {
            this.products = products;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
            view.setPadding(pad, pad, pad, pad);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Product product = products.get(position);
            holder.text.setText(product.isLoaded() ? product.getGroupName()
                    : product.getDisplayName() + "  " + Money.formatAmount(product.getPrice()));
            holder.text.setOnClickListener(v -> addProduct(product, ACTION_TAP));
            holder.text.setOnLongClickListener(v -> {
                if (listener != null) listener.onProductLongSelected(product);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView text;

            Holder(TextView view) {
                super(view);
                text = view;
            }
        }
    }
}
