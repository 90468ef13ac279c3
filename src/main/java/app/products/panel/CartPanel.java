/*
 * Shows the current sale as a scrolling list of product lines followed by one summary row, and
 * keeps the quantities, prices, discounts, marking codes and taxes of those lines up to date.
 * CartPanel is the outward API: it forwards edits to the private CartAdapter, recomputes and
 * animates the payable total in updateTotals, and answers queries by walking a copy of the lines.
 * CartAdapter owns the live list of SaleItem objects and enforces stock limits according to the
 * sale type. It logs analytics for quantity, price and discount changes and reports the list to an
 * optional ListCallback after most edits. Row clicks go through one shared ItemClickListener,
 * which either changes the list itself or hands the action to an ItemActionListener. Per-line tax
 * figures are rebuilt both in updateTotals and whenever the summary row is bound.
 */
package app.products.panel;

import app.model.Store;
import app.model.Tax;
import app.model.Tax2;
import app.model.Product;
import app.model.SaleItem;

import app.model2.ProductKind;
import app.model2.FilterMode;
import app.model2.ProductType;
import app.model2.OperationType2;

import app.clientdisplay.ListCallback;

import app.analytics.EventTracker;
import app.log.AppLogger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import app.dialog4.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import printer2.AnalyticsLogger;
import printer2.Permissions;
import printer2.DateUtils;
import printer2.LibCache;
import printer2.Money;
import printer2.SoundPlayer;

/**
 * Holds the views found in the given root and one adapter; the lines, the cart discount, the sale
 * type and the store id all live in the adapter, and the panel keeps only view references and the
 * list callback.
 */
public class CartPanel {

    /**
     * Receives row actions that the list does not handle itself. viewId is the id of the clicked
     * view. item is the line for quantity, discount and total taps, and null for summary and
     * button actions. position is the adapter position at click time.
     */
    public interface ItemActionListener {
        void onItemAction(int viewId, SaleItem item, int position);
    }

    /**
     * Made visible while the cart has no lines and hidden otherwise; it is the view with id
     * panelLayout.
     */
    private View emptyCartView;
    /**
     * Made visible only while there is at least one line; it is the view with id emptyLayout.
     */
    private View linesView;
    /**
     * Created once in the constructor and never replaced, so the adapter methods called from the
     * panel can use it without a null check.
     */
    private CartAdapter adapter;
    /**
     * Used to scroll to the last position after each add.
     */
    private LinearLayoutManager layoutManager;
    private TextView titleView;
    private TextView totalView;
    private RecyclerView recyclerView;
    /**
     * Kept here as well as in the adapter, so removeItemsByClient and setItems can report the
     * list. The adapter holds it only through a weak reference.
     */
    private ListCallback listener;

    /**
     * Resets the scale of the total view to 1 when its pop animation ends, so the view does not
     * stay enlarged if the animation is cut short.
     */
    private AnimatorListenerAdapter animationListener;

    /**
     * Starts in the empty state and wires the RecyclerView to a fresh adapter with no lines. The
     * store id from preferences is passed on, so stock checks and price lookups have a store
     * before any product is added.
     */
    public CartPanel(Context context, View rootView) {
        context.getResources();
        SharedPreferences prefs = LibApp.getPreferences();
        linesView = rootView.findViewById(R.id.emptyLayout);
        emptyCartView = rootView.findViewById(R.id.panelLayout);
        linesView.setVisibility(View.GONE);
        emptyCartView.setVisibility(View.VISIBLE);
        adapter = new CartAdapter(context, this, new ArrayList<>());
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.productListView);
        // A fixed size tells RecyclerView that changes to the adapter's content do not resize the
        // RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        animationListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is only added to the ObjectAnimator built in updateTotals, so the
                // cast holds.
                ObjectAnimator animator = (ObjectAnimator)animation;
                View view = (View)animator.getTarget();
                if (view != null) {
                    view.setScaleX(1.0F);
                    view.setScaleY(1.0F);
                }
            }
        };
        totalView = (TextView) rootView.findViewById(R.id.amountView);
        titleView = (TextView) rootView.findViewById(R.id.panelTitleText);

        titleView.setText(R.string.operation_title_sale);
        // With no preferences the adapter's store id stays null until setStoreId is called.
        if (prefs != null) {
            setStoreId(prefs.getString("pref_store_id", ""));
        }
    }

    /**
     * The id is passed to Product.getStockFor and getStorePrice for later stock checks and new
     * lines. The prices of existing lines are left as they are.
     */
    public void setStoreId(String storeId) {
        adapter.setStoreId(storeId);
    }

    /**
     * Recomputes the amount to pay from all lines, rewrites the tax list and commission of each
     * taxable line, shows the result with a short pop animation and then rebinds the summary row.
     * The click handler calls it after button presses and removals. Edits made through the other
     * adapter methods do not refresh the total until this is called.
     */
    public void updateTotals() {
        ArrayList<SaleItem> list = getItems();

        // Swaps the two views so that exactly one of them is visible, depending on whether any
        // line exists.
        if (list.isEmpty()) {
            linesView.setVisibility(View.GONE);
            emptyCartView.setVisibility(View.VISIBLE);
        } else {
            linesView.setVisibility(View.VISIBLE);
            emptyCartView.setVisibility(View.GONE);
        }
        Log.v("TAF", "updateShowTotalSum >> ");
        double total = 0.0;
        double totalTax = 0.0;

        // Only getPayable feeds the total; the results of the other getters are not used here.
        for (SaleItem item : list) {
            item.getSubtotal();
            item.getDiscountSum();
            total += item.getPayable();
            item.getQuantity();
        }

        // Taxes are recalculated only when the store from LibUtils.getStoreId is in the cache.
        // Otherwise every line keeps its previous tax list, and totalTax stays 0.
        Store store = null;

        if (LibCache.getStoresMap().containsKey(LibUtils.getStoreId())) {
            store = (Store) LibCache.getStoresMap().get(LibUtils.getStoreId());
        }

        // Collects a sum per tax code. The first occurrence of a code is stored as a clone, and
        // later lines add their totals to that entry.
        HashMap<String, Tax2> taxes = new HashMap<>();

        // Tax-free lines, and every line when no store was found, are skipped, so their taxes and
        // commission stay as they were.
        for (SaleItem item : list) {
            if (!item.getProduct().isTaxFree() && store != null) {

                // The list and the commission are cleared first, so repeated calls rebuild them
                // instead of adding to earlier figures.
                item.getTaxes().clear();
                item.setCommission(0.0);

                ArrayList<Tax> prodTax = new ArrayList();
                // The product's own tax list wins; the store's taxes apply only when the product
                // has none.
                if (!item.getProduct().getTaxes().isEmpty()) {
                    prodTax = item.getProduct().getTaxes();
                } else {
                    prodTax = store.getTaxes();
                }

                Double sum = item.getPayable();
                // In INCLUDE mode the payable already contains the tax, so the base is recovered
                // by dividing by one plus the summed rate. For example, payable 112 with rates 10
                // and 2 gives 112 / 1.12 = 100. In other modes the payable itself is the base.
                if (LibUtils.getTaxesType().getMode() == FilterMode.INCLUDE) {
                    Double totalTaxRate = 0.0;
                    for (Tax tax : prodTax) {
                        totalTaxRate += tax.getRate();
                    }
                    sum = item.getPayable() / ((totalTaxRate / 100) + 1);
                }

                // Each rate becomes a Tax2 computed on the same base. Its total is added to the
                // line's commission, which therefore ends up holding the line's summed tax.
                for (Tax tax : prodTax) {
                    Tax2 tax2 = (Tax2) Tax2.Companion.newBuilder()
                            .setRate(tax.getRate())
                            .setInclusion(LibUtils.getTaxesType())
                            .setCode(tax.getCode())
                            .setName(tax.getName())
                            .build();
                    tax2.calculateTotal(sum);
                    item.setCommission(item.getCommission() + tax2.getTotal());
                    item.getTaxes().add(tax2);
                    if (taxes.containsKey(tax2.getCode())) {
                        taxes.get(tax2.getCode()).setTotal( taxes.get(tax2.getCode()).getTotal() + tax2.getTotal());
                    } else {
                        taxes.put(tax.getCode(), tax2.clone());
                    }
                }

                // Adds the line's whole commission, so the figure covers all of its rates.
                totalTax += item.getCommission();
            }
        }

        double totalPay = total;
        // Tax is added on top only in EXCLUDE mode. Lines totalling 100 with 12 of tax show 112
        // there, while INCLUDE mode shows 100.
        if (LibUtils.getTaxesType().getMode() == FilterMode.EXCLUDE) {
            totalPay += totalTax;
        }
        totalView.setText(Money.format(totalPay, 2));

        // The total shrinks from twice its size down to normal over 500 ms each time it is
        // recomputed.
        PropertyValuesHolder valueX = PropertyValuesHolder.ofFloat("scaleX", 2.f, 1.f);
        PropertyValuesHolder valueY = PropertyValuesHolder.ofFloat("scaleY", 2.f, 1.f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(totalView, valueX, valueY);
        animator.setDuration(500);
        animator.addListener(animationListener);
        animator.start();

        // Rebinds the summary row. Its bind repeats the tax pass and refreshes the figure that the
        // adapter returns from getDiscountAmount.
        adapter.notifyTotals();
    }

    /**
     * The adapter may merge the product into an existing line, refuse it, or append a new line.
     * getItemCount includes the summary row, so count is at least 1, and the list always scrolls
     * to the summary at the end.
     */
    public void addItem(Product product) {
        adapter.addItem(product);
        int count = adapter.getItemCount();
        if (count > 0) {
            layoutManager.scrollToPosition(count - 1);
        }
    }

    /**
     * The adapter treats a qty of 0 as 1. For stock-limited sales the quantity of a new line is
     * still capped at the store's stock.
     */
    public void addItemWithQty(Product product, double qty) {
        adapter.addItemWithDetails(product, null, qty);
        int count = adapter.getItemCount();
        if (count > 0) {
            layoutManager.scrollToPosition(count - 1);
        }
    }

    /**
     * The quantity is passed as 0, which the adapter turns into 1. Products that report
     * hasMarkingCode never merge into an existing line, so each accepted call appends a line
     * carrying the code.
     */
    public void addItemWithCode(Product product, String markingCode) {
        adapter.addItemWithDetails(product, markingCode, 0.0);
        int count = adapter.getItemCount();
        if (count > 0) {
            layoutManager.scrollToPosition(count - 1);
        }
    }

    /**
     * Drops all lines and expanded states. The discount value and type stay, so lines added later
     * still get the cart discount.
     */
    public void clear() {
        adapter.clearItems();
    }

    /**
     * Removes every line that belongs to the given client. A line matches when its product's
     * enterprise code equals clientId, or when that code is empty and clientId is this register's
     * serial number. The loop runs backward, so each removal shifts only lines that were already
     * checked. Lines are removed straight from the adapter's list, so no analytics are logged and
     * expanded states stay.
     */
    public void removeItemsByClient(String clientId) {
        String enterpriseId = KktHelper.getSerialNumber();
        for (int i = adapter.items.size() - 1; i >= 0; i--) {
            if (clientId.equals(((SaleItem) adapter.items.get(i)).getProduct().getEnterpriseCode()) ||
                    TextUtils.isEmpty(((SaleItem) adapter.items.get(i)).getProduct().getEnterpriseCode()) && clientId.equals(enterpriseId)) {
                adapter.items.remove(i);
            }
        }
        // A full refresh is needed because any number of rows may have gone, and the numbering of
        // the remaining lines changes.
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onResult(adapter.items);
        }
    }

    /**
     * Type of the last cart-wide discount; it is an empty string until one is set.
     */
    public String getDiscountType() {
        return adapter.getDiscountType();
    }

    /**
     * Cart-wide discount as a percent. applyTotalDiscount stores its money amount here after
     * converting it to a percent.
     */
    public double getDiscountValue() {
        return adapter.getDiscountValue();
    }

    /**
     * Reads the same stored percent as getDiscountValue.
     */
    public double getDiscountAmount(){
        return adapter.getDiscountValue();
    }

    /**
     * Sum of the lines' discount sums over a copy of the list, rounded to 2 places.
     */
    public double getLinesDiscountSum(){
        double total = 0;
        for (SaleItem item : (ArrayList<SaleItem>) getItems()) {
            total += item.getDiscountSum();
        }
        return Money.round(total, 2);
    }

    /**
     * A copy of the adapter's list, so callers can add or remove entries without changing the
     * cart. The SaleItem objects inside are shared with the adapter.
     */
    public ArrayList getItems(){
        return new ArrayList(adapter.getItemList());
    }

    /**
     * Sum of the lines' subtotals, returned without rounding.
     */
    public double getLinesSubtotal() {
        double total = 0;
        for (SaleItem item : (ArrayList<SaleItem>) getItems()) {
            total += item.getSubtotal();
        }
        return total;
    }

    /**
     * Value from the last summary bind: subtotals minus discounted sums minus bonus discounts,
     * plus the tax in EXCLUDE mode. It stays stale until the summary row is bound again, for
     * example through updateTotals.
     */
    public double getLineDiscountTotal() {
        return adapter.getDiscountAmount();
    }

    /**
     * Uses the same matching rule as removeItemsByClient. For example, lines of 30 and 20 with the
     * client's code plus a line of 50 with an empty code give 50 for that client, or 100 when the
     * client id is the serial number.
     */
    public double getSumForClient(String clientId) {
        String enterpriseId = KktHelper.getSerialNumber();
        double sum = 0;
        for (SaleItem item : (ArrayList<SaleItem>) getItems()) {
            if (clientId.equals(item.getProduct().getEnterpriseCode()) ||
                    TextUtils.isEmpty(item.getProduct().getEnterpriseCode()) && clientId.equals(enterpriseId)) {
                sum += item.getPayable();
            }
        }
        return sum;
    }

    public boolean hasItems(){
        return !getItems().isEmpty();
    }

    /**
     * Sets a discount percent on one line, or on every line when the key is empty.
     */
    public void applyDiscount(String fixedProductKey, int listPosition, double value, String valueType) {
        adapter.applyDiscount(fixedProductKey, listPosition, value, valueType);
    }

    /**
     * Forwards to applyTotalDiscount. An empty key spreads a money amount over all lines;
     * otherwise the amount is set on one line.
     */
    public void applyLineDiscount(String fixedProductKey, int listPosition, double value, String valueType) {
        adapter.applyTotalDiscount(fixedProductKey, listPosition, value, valueType);
    }

    /**
     * Only stores the value and type for lines added later; existing lines keep their discounts.
     */
    public void setDiscount(double value, String type) {
        adapter.setDiscountState(value, type);
    }

    /**
     * The text is shown on the summary row in place of the no-client label; only the summary row
     * is rebound.
     */
    public void setClient(String note) {
        adapter.setNote(note);
    }

    /**
     * Stores the cart discount and applies it to every existing line as a percent.
     */
    public void setDiscountByValue(double value, String type) {
        adapter.applyDiscountAll(value, type);
    }

    /**
     * Titles exist only for SALE and RETURN_SALE. Any other type keeps the current title but still
     * reaches the adapter, where only RETURN_SALE lifts the stock limits.
     */
    public void setSaleType(OperationType2 type) {
        switch (type) {
            case SALE:
                titleView.setText(R.string.operation_title_sale);
                break;
            case RETURN_SALE:
                titleView.setText(R.string.operation_title_return);
                break;
        }

        adapter.setSaleType(type);
    }

    /**
     * Attaches a marking code to one line. The list is neither redrawn nor reported to the
     * callback, so the code appears only after a later rebind.
     */
    public void addMarking(String fixedProductKey, int listPosition, String markingCode, String markCodeRequisite) {
        adapter.applyMarking(fixedProductKey, listPosition, markingCode, markCodeRequisite);
    }

    public void setItemListener(ItemActionListener listener) {
        adapter.setItemListener(listener);
    }

    /**
     * The panel keeps a strong reference and the adapter a weak one, so the adapter's callbacks
     * keep working for as long as the panel holds the listener.
     */
    public void setListener(ListCallback listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    /**
     * Sets a new unit price on one line, found by position or by product id.
     */
    public void setPrice(String fixedProductKey, int listPosition, double price) {
        adapter.applyPrice(fixedProductKey, listPosition, price);
    }

    /**
     * Replaces all lines with a copy of items and clears the expanded states. The callback
     * receives the list that was passed in, not the adapter's copy.
     */
    public void setItems(List items) { 
        adapter.replaceItems(new ArrayList<>(items));
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onResult(items);
        }
    }

    /**
     * Sets an absolute quantity. A value below 0.001 removes the line.
     */
    public void setQty(String fixedProductKey, int listPosition, double quantity) {
        adapter.applyQty(fixedProductKey, listPosition, quantity);
    }

    /**
     * Backs the list with one row per SaleItem, followed by a single summary row at position
     * items.size(). It holds the lines, the cart-wide discount state, the sale type and the store
     * id used for stock checks, and the expanded state of rows. Most methods that change the list
     * are synchronized on the adapter.
     */
    private static class CartAdapter extends RecyclerView.Adapter {

        /**
         * Null until setListener is called. Once set, it receives the live list after most edits.
         */
        private WeakReference<ListCallback> listenerRef;
        /**
         * Lets the click handler call updateTotals; the handler skips that call when the panel has
         * been collected.
         */
        private WeakReference<CartPanel> panelRef;

        /**
         * Sets a downloaded bitmap on the row's icon only if the holder still shows the position
         * it had when the load began, so a holder recycled for another row keeps its icon. The
         * holder reference is dropped after the first response or error.
         */
        private static class ImageLoadCallback implements ApiClient.BitmapCallback {
            private ProductHolder holder;
            private final int holderId;

            ImageLoadCallback(ProductHolder holder) {
                this.holder = holder;
                // The position is captured at request time and compared again when the bitmap
                // arrives.
                this.holderId = holder.getAdapterPosition();
            }

            private void release() {
                this.holder = null;
            }

            public void setImage(Bitmap response) {
                // A null bitmap leaves the default type icon in place; the holder is released
                // either way.
                if (this.holder.getAdapterPosition() == this.holderId && response != null) {
                    holder.typeIcon.setImageBitmap(response);
                }
                release();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.logVolleyError(error);
                release();
            }

            @Override
            public void onResponse(Object response) {
                setImage((Bitmap) response);
            }
        }

        /**
         * Views of the summary row. countText shows the lines' subtotal, qtyTotalText their
         * discounted sum, priceTotalText the tax, labelText the note, and discountRow the bonus
         * discount.
         */
        private static class SummaryHolder extends RecyclerView.ViewHolder {
            private View view;
            private TextView countText;
            private TextView qtyTotalText;
            private TextView priceTotalText;
            private TextView labelText;
            private View discountRow;
            private TextView discountText;
            private ImageButton deleteButton;

            SummaryHolder(View v) {
                super(v);
                view = v;
                countText = (TextView) v.findViewById(R.id.productCountView);
                qtyTotalText = (TextView) v.findViewById(R.id.totalView);
                priceTotalText = (TextView) v.findViewById(R.id.priceTotalView);
                labelText = (TextView) v.findViewById(R.id.priceLabelView);
                discountRow = v.findViewById(R.id.discountLayout);
                discountText = (TextView) v.findViewById(R.id.discountSumView);
                deleteButton = (ImageButton) v.findViewById(R.id.clearButton);
            }
        }

        /**
         * Holds the checkout button; a click is passed to the ItemActionListener with no line.
         */
        private static class ButtonHolder extends RecyclerView.ViewHolder {
            private Button button;

            ButtonHolder(View v) {
                super(v);
                button = (Button) v.findViewById(R.id.checkOutButton);
            }
        }

        /**
         * Views of one line. detailsText, expandButton and expandedPanel may be missing from the
         * layout, and the binding code checks them for null before use.
         */
        private static class ProductHolder extends RecyclerView.ViewHolder {

            private View view;
            private TextView numberText;
            private ImageView typeIcon;
            private TextView nameText;
            private TextView detailsText;
            private ImageView decrementButton;
            private TextView qtyText;
            private ImageView incrementButton;
            private TextView discountText;
            private TextView totalText;
            private TextView priceText;
            private View removeButton;
            private View expandButton;
            private View expandedPanel;

            ProductHolder(View v) {
                super(v);
                view = v;
                numberText = (TextView) v.findViewById(R.id.numberView);
                typeIcon = (ImageView) v.findViewById(R.id.imageView);
                nameText = (TextView) v.findViewById(R.id.nameText);
                detailsText = (TextView) v.findViewById(R.id.detailsText);
                decrementButton = (ImageView) v.findViewById(R.id.minusButton);
                qtyText = (TextView) v.findViewById(R.id.qtyView);
                incrementButton = (ImageView) v.findViewById(R.id.plusButton);
                discountText = (TextView) v.findViewById(R.id.discountView);
                totalText = (TextView) v.findViewById(R.id.totalView);
                priceText = (TextView) v.findViewById(R.id.priceView);
                removeButton = v.findViewById(R.id.removeButton);
                expandButton = v.findViewById(R.id.expandButton);
                expandedPanel = v.findViewById(R.id.expandedLayout);
            }
        }

        /**
         * Shared by all rows. Each clickable view carries its holder under tag_holder, which gives
         * the current adapter position at click time. The adapter is held weakly, so clicks after
         * it has been collected do nothing.
         */
        private static class ItemClickListener implements View.OnClickListener {

            private WeakReference<CartAdapter> holderRef;

            ItemClickListener(CartAdapter adapter) {
                this.holderRef = new WeakReference<>(adapter);
            }

            @Override
            public void onClick(View v) {
                CartAdapter adapter = holderRef.get();
                if (adapter == null) {
                    return;
                }
                // The panel may be null here; the cases below check it before they call
                // updateTotals.
                CartPanel panel = adapter.panelRef.get();
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag(R.id.tag_holder);
                int position = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed, or the data changed and layout has
                // not run yet, so acting on it could touch the wrong line.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.plusButton:
                    case R.id.minusButton:
                        ProductHolder productHolder = (ProductHolder) holder;
                        // The delta comes from tag_data, which createProductHolder sets to -1.0
                        // for minus and 1.0 for plus. String.valueOf turns the stored Double into
                        // text that parseDouble reads back.
                        final double delta = Double.parseDouble(String.valueOf(v.getTag(R.id.tag_data)));

                        adapter.adjustQtyByButton(productHolder, delta);

                        if (panel != null) {
                            // The button path does not refresh the total itself, so the panel
                            // recomputes it here.
                            panel.updateTotals();
                        }
                        break;

                    case R.id.checkOutButton: {
                        if (adapter.itemListener != null) {
                            adapter.itemListener.onItemAction(v.getId(), null, position);
                        }
                        break;
                    }

                    // The bounds check matters because the summary row's position equals the list
                    // size and has no line behind it.
                    case R.id.qtyView: {
                        if (adapter.itemListener != null) {
                            if (position >= 0 && position < adapter.getItemList().size()) {
                                SaleItem item = adapter.getLineAt(position);
                                adapter.itemListener.onItemAction(v.getId(), item, position);
                            }
                        }
                        break;
                    }

                    case R.id.clearButton:
                    case R.id.setTaxButton: {
                        if (adapter.itemListener != null) {
                            adapter.itemListener.onItemAction(v.getId(), null, position);
                        }
                        break;
                    }

                    case R.id.scanMarkButton: {

                        if (adapter.itemListener != null) {
                            adapter.itemListener.onItemAction(v.getId(), null, position);
                        }
                        break;
                    }

                    // Taps on the unit price and on the line total pass the line to the listener,
                    // with the same bounds check as the quantity tap.
                    case R.id.discountView:
                    case R.id.totalView: {
                        if (adapter.itemListener != null) {
                            if (position >= 0 && position < adapter.getItemList().size()) {
                                SaleItem item = adapter.getLineAt(position);
                                adapter.itemListener.onItemAction(v.getId(), item, position);
                            }
                        }
                        break;
                    }

                    case R.id.addDetailsButton: {
                        if (adapter.itemListener != null) {
                            adapter.itemListener.onItemAction(v.getId(), null, position);
                        }
                        break;
                    }


                    // removeItem rebinds the rows that follow; updateTotals then recomputes the
                    // amount to pay.
                    case R.id.removeButton: {
                        adapter.removeItem(position);
                        if (panel != null) {
                            panel.updateTotals();
                        }
                        break;
                    }

                    // Toggles the extra panel and records the new state under the product id, so
                    // bindProduct restores it after recycling. Lines of the same product share one
                    // state. If the position has no line, the view is still toggled, but no state
                    // is saved.
                    case R.id.expandButton: {

                        ProductHolder itemHolder = (ProductHolder) holder;
                        if (itemHolder.expandedPanel.getVisibility() == View.VISIBLE) {
                            itemHolder.expandedPanel.setVisibility(View.GONE);
                            String productId = "";
                            if (position >= 0 && position < adapter.getItemList().size()) {
                                SaleItem tmpItem = adapter.getLineAt(position);
                                productId = tmpItem.getProduct().getId();
                                adapter.expandedState.put(productId, false);
                            } else {
                                return;
                            }
                        }
                        else {
                            itemHolder.expandedPanel.setVisibility(View.VISIBLE);
                            String productId = "";
                            if (position >= 0 && position < adapter.getItemList().size()) {
                                SaleItem tmpItem = adapter.getLineAt(position);
                                productId = tmpItem.getProduct().getId();
                                adapter.expandedState.put(productId, true);
                            } else {
                                return;
                            }
                        }
                        break;
                    }
                }
            }

        }

        private Context context;
        /**
         * Maps a product id to whether that line's extra panel is open. Entries are dropped on
         * removal, clear and replace.
         */
        private HashMap expandedState;
        /**
         * The live list of SaleItem. getItemList hands it out directly, so callers that use it
         * change the cart itself.
         */
        private List items;
        /**
         * Pixel size of the square product images, read once from resources.
         */
        private int imageSize;
        private ItemActionListener itemListener;
        private ItemClickListener clickListener;
        private String note;
        /**
         * Starts empty, so a line added before any cart discount gets the product's own discount.
         */
        private String discountType = "";
        private String storeId;
        /**
         * Starts as SALE, so stock limits apply until setSaleType switches to RETURN_SALE.
         */
        private OperationType2 saleType = OperationType2.SALE;
        /**
         * Set to the summed tax on each summary bind.
         */
        private double lineDiscountTotal = 0.0;
        /**
         * Refreshed on each summary bind and returned by getDiscountAmount.
         */
        private double totalDiscountAmount = 0.0;
        /**
         * Cart-wide discount percent. A new line gets it when it beats the product's own discount.
         */
        private double discountValue = 0.0;

        /**
         * The list is copied, and one click listener is created for all rows.
         */
        CartAdapter(Context context, CartPanel panel, List<SaleItem> items) {
            super();

            this.context = context;
            this.clickListener = new ItemClickListener(this);
            this.items = new ArrayList(items);
            this.expandedState = new HashMap<String, Boolean>();
            this.imageSize = context.getResources().getDimensionPixelSize(R.dimen.size_image_min);
            this.panelRef = new WeakReference<>(panel);
        }

        /**
         * Changes a line's quantity by delta on the merge path of addItemWithDetails. Returns,
         * service items, free-price products and users allowed to sell below stock are only kept
         * at 1 or more. Otherwise the result is also capped at the store's stock, with an alert
         * when the cap is hit. For example, quantity 3, stock 4 and delta 2 give 5, so the line is
         * set to 4 and the alert shows. A row is notified only when its quantity changes.
         */
        private synchronized void adjustQty(int position, double delta) {

            // A zero delta changes nothing and skips the callback as well.
            if (delta == 0.0) {
                return;
            }

            SaleItem item = getLineAt(position);
            Product product = item.getProduct();
            ProductKind productType = typeOf(product);
            boolean freePrice = product.isFreePrice();

            double curr = item.getQuantity();
            double maxQty = product.getStockFor(storeId);
            double newQty = curr + delta;

            if (saleType == OperationType2.RETURN_SALE ||
                    productType == ProductKind.SERVICE ||
                    freePrice || Permissions.canNegativeSale()) {
                // Any result below 1 snaps to 1, so a single decrement never removes a line here.
                if (newQty < 1.0) {
                    if (curr != 1.0) {
                        applyQtyChange(item, 1.0);
                        notifyItemChanged(position);
                    }
                } else {
                    applyQtyChange(item, newQty);
                    notifyItemChanged(position);
                }
            } else {
                // Here the stock for the adapter's store id is the upper bound.
                if (newQty > maxQty) {
                    if (curr != maxQty) {
                        applyQtyChange(item, maxQty);
                        notifyItemChanged(position);
                    }

                    try {
                        DialogHelper.showAlert(context, R.string.msg_err_exceed_max_qty, R.string.title_dlg_info);
                        SoundPlayer.playSaleSound(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (newQty < 1.0) {
                    if (curr != 1.0) {
                        applyQtyChange(item, 1.0);
                        notifyItemChanged(position);
                    }
                } else {
                    applyQtyChange(item, newQty);
                    notifyItemChanged(position);
                }
            }

            // The callback gets the live list, including the change just made.
            if (listenerRef != null) {
                listenerRef.get().onResult(items);
            }
        }

        /**
         * Applies the rules of adjustQty to the plus and minus buttons, with three differences. A
         * clamped value shakes the quantity text. A stock-limited line that would drop below 1 is
         * lowered only to the smaller of 1 and the stock. The line is removed when that bound is
         * under 0.001, that is, when the store has no stock. The position is read from the holder
         * at the time of the click.
         */
        private synchronized void adjustQtyByButton(final ProductHolder holder, final double delta) {

            if (delta == 0.0) {
                return;
            }

            int position = holder.getAdapterPosition();

            SaleItem item = getLineAt(position);
            Product product = item.getProduct();
            ProductKind productType = typeOf(product);
            boolean freePrice = product.isFreePrice();

            double curr = item.getQuantity();
            double maxQty = product.getStockFor(storeId);
            double newQty = curr + delta;

            if (saleType == OperationType2.RETURN_SALE ||
                    productType == ProductKind.SERVICE ||
                    freePrice || Permissions.canNegativeSale()) {
                if (newQty < 1.0) {
                    if (curr != 1.0) {
                        applyQtyChange(item, 1.0);
                        notifyItemChanged(position);
                    }
                    // The shake also plays when the quantity is already 1, as feedback that the
                    // floor has been reached.
                    holder.qtyText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                } else {
                    applyQtyChange(item, newQty);
                    notifyItemChanged(position);
                }
            } else {
                // If the line already sits at the stock level, only the shake and the alert
                // happen.
                if (newQty > maxQty) {
                    if (curr != maxQty) {
                        applyQtyChange(item, maxQty);
                        notifyItemChanged(position);
                    }

                    holder.qtyText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));

                    try {
                        DialogHelper.showAlert(context, R.string.msg_err_exceed_max_qty, R.string.title_dlg_info);
                        SoundPlayer.playSaleSound(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (newQty < 1.0) {

                    // With stock 0.4 and quantity 0.4, a minus press gives -0.6. The floor becomes
                    // 0.4, so nothing changes and the text shakes. With stock 0 the floor is 0,
                    // and the line is removed with a toast.
                    double minQty1 = Math.min(1.0, maxQty);

                    if (minQty1 < 0.001) {
                        removeItem(position);
                        try {
                            LibUtils.showToast(context, R.string.msg_product_removed, Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (curr != minQty1) {
                            applyQtyChange(item, minQty1);
                            notifyItemChanged(position);
                        }
                        holder.qtyText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                    }
                } else {
                    applyQtyChange(item, newQty);
                    notifyItemChanged(position);
                }
            }

            // This also runs after a removal, so the callback sees the shortened list.
            if (listenerRef != null) {
                listenerRef.get().onResult(items);
            }
        }

        /**
         * A product may be added when any one of these conditions holds; a null product never can.
         * Stock is checked for the adapter's store id, so an ordinary inventory product with no
         * stock is refused in a SALE.
         */
        private boolean canAdd(Product product) {

            if (product == null) {
                return false;
            }

            ProductKind productType = typeOf(product);

            return (productType == ProductKind.SERVICE) ||
                    saleType == OperationType2.RETURN_SALE ||
                    product.getStockFor(storeId) > 0 ||
                    Permissions.canNegativeSale() ||
                    product.isFreePrice() ||
                    product.isFlagged();
        }

        /**
         * Null products fail. Register types other than 12 accept any product.
         */
        private boolean canSell(Product product) {
            if (product == null) {
                return false;
            }

            int kktType = KktHelper.getKktType();
            if (kktType != 12) {
                return true;
            }

            // for register type 12 the product needs codes, a non-zero mode and at least one filled detail list
            return !product.getIkpu().getMxik().isEmpty() && product.getIkpu().getUzPackage().getCode() != 0 &&
                    (!product.getIkpu().getUzPackage().getNameUz().isEmpty() ||
                        !product.getIkpu().getUzPackage().getNameRu().isEmpty() ||
                        !product.getIkpu().getUzPackage().getNameLat().isEmpty());
        }

        /**
         * Falls back to INVENTORY when the product, its type or the type's kind is null, so the
         * stock checks and the icon choice always get a kind.
         */
        private ProductKind typeOf(Product product) {
            if (product == null) {
                return ProductKind.INVENTORY;
            }

            ProductType productType = product.getType();
            ProductKind productKind = null;
            if (productType != null) {
                productKind = productType.getKind();
            }

            if (productKind == null) {
                productKind = ProductKind.INVENTORY;
            }

            return productKind;
        }

        /**
         * The clear button goes through the shared click handler, which passes R.id.clearButton to
         * the ItemActionListener.
         */
        private SummaryHolder createSummaryHolder(View view) {
            SummaryHolder holder = new SummaryHolder(view);
            holder.deleteButton.setTag(R.id.tag_holder, holder);
            holder.deleteButton.setOnClickListener(clickListener);
            // The receipt's total takes a discount on the whole receipt.
            holder.qtyTotalText.setOnClickListener(v -> itemListener.onItemAction(R.id.item_action_discount_all, null, holder.getAdapterPosition()));
            return holder;
        }

        /**
         * The button is tagged with its holder, so the shared handler can read its position.
         */
        private ButtonHolder createButtonHolder(View view) {
            ButtonHolder holder = new ButtonHolder(view);
            holder.button.setTag(R.id.tag_holder, holder);
            holder.button.setOnClickListener(clickListener);
            return holder;
        }

        /**
         * Tags every clickable view with its holder, so the shared handler can find the position,
         * and tags the minus and plus buttons with the delta they apply. bindProduct replaces the
         * listeners of the quantity controls on every bind.
         */
        private ProductHolder createProductHolder(View view) {
            ProductHolder holder = new ProductHolder(view);
            holder.decrementButton.setTag(R.id.tag_holder, holder);
            holder.decrementButton.setTag(R.id.tag_data, -1.0);
            holder.qtyText.setTag(R.id.tag_holder, holder);
            holder.incrementButton.setTag(R.id.tag_holder, holder);
            holder.incrementButton.setTag(R.id.tag_data, 1.0);
            holder.discountText.setTag(R.id.tag_holder, holder);
            holder.totalText.setTag(R.id.tag_holder, holder);
            holder.removeButton.setTag(R.id.tag_holder, holder);
            holder.decrementButton.setOnClickListener(clickListener);
            holder.qtyText.setOnClickListener(clickListener);
            holder.incrementButton.setOnClickListener(clickListener);
            holder.discountText.setOnClickListener(clickListener);
            holder.totalText.setOnClickListener(clickListener);
            holder.removeButton.setOnClickListener(clickListener);
            // The expand control is optional in the layout. Its panel is stored under
            // tag_list_item, and the click handler toggles the panel through the holder.
            if (holder.expandButton != null) {
                holder.expandButton.setTag(R.id.tag_list_item, holder.expandedPanel);
                holder.expandButton.setTag(R.id.tag_holder, holder);
                holder.expandButton.setOnClickListener(clickListener);
            }

            return holder;
        }

        /**
         * Skips empty names and the literal text "null". Otherwise it requests a square image of
         * imageSize pixels and lets the callback decide whether the row still wants it.
         */
        private void loadImage(String fileName, ProductHolder holder) {
            if (!TextUtils.isEmpty(fileName) && !TextUtils.equals(fileName, "null")) {
                ApiClient.loadSquareImage("ProductsAdapter", fileName, imageSize, new ImageLoadCallback(holder));
            }
        }

        /**
         * Hides the row when there are no lines. Otherwise it repeats the tax pass of updateTotals
         * over the live list and totals subtotals, discounted sums, quantities and bonus
         * discounts. It also sets the amount that getDiscountAmount returns, so that value changes
         * only when this row is bound.
         */
        private void bindSummary(SummaryHolder holder, int position) {
            if (items == null || items.isEmpty()) {
                holder.view.setVisibility(View.GONE);
            } else {
                holder.view.setVisibility(View.VISIBLE);

                double qty, sum, total, discount, totalTax;
                qty = sum = total = discount = totalTax = 0.0;

                Store store = null;

                if (LibCache.getStoresMap().containsKey(LibUtils.getStoreId())) {
                    store = (Store) LibCache.getStoresMap().get(LibUtils.getStoreId());
                }

                HashMap<String, Tax2> taxes = new HashMap<>();

                for (SaleItem item : (List<SaleItem>) getItemList()) {
                    // Same skip rule as in updateTotals: tax-free lines, and every line when no
                    // store is cached, keep their previous taxes.
                    if (!item.getProduct().isTaxFree() && store != null) {


                        item.getTaxes().clear();
                        item.setCommission(0.0);


                        ArrayList<Tax> prodTax = new ArrayList();
                        if (!item.getProduct().getTaxes().isEmpty()) {
                            prodTax = item.getProduct().getTaxes();
                        } else {
                            prodTax = store.getTaxes();
                        }

                        // In INCLUDE mode the base is the payable divided by one plus the summed
                        // rate, so payable 112 at 12 percent gives 100.
                        Double sumForTax = item.getPayable();
                        if (LibUtils.getTaxesType().getMode() == FilterMode.INCLUDE) {
                            Double totalTaxRate = 0.0;
                            for (Tax tax : prodTax) {
                                totalTaxRate += tax.getRate();
                            }
                            sumForTax = item.getPayable() / ((totalTaxRate / 100) + 1);
                        }

                        for (Tax tax : prodTax) {
                            Tax2 tax2 = (Tax2) Tax2.Companion.newBuilder()
                                    .setRate(tax.getRate())
                                    .setInclusion(LibUtils.getTaxesType())
                                    .setCode(tax.getCode())
                                    .setName(tax.getName())
                                    .build();
                            tax2.calculateTotal(sumForTax);
                            item.setCommission(item.getCommission() + tax2.getTotal());
                            item.getTaxes().add(tax2);
                            if (taxes.containsKey(tax2.getCode())) {
                                taxes.get(tax2.getCode()).setTotal( taxes.get(tax2.getCode()).getTotal() + tax2.getTotal());
                            } else {
                                taxes.put(tax.getCode(), tax2.clone());
                            }
                        }

                        totalTax += item.getCommission();
                    }

                    // These sums run for every line, whether it is taxed or not.
                    sum += item.getSubtotal();
                    total += item.getDiscountSum();
                    qty += item.getQuantity();

                    if (item.getBonusDiscount() != null) {
                        discount += item.getBonusDiscount();
                    }
                }

                // For example, subtotal 100, discounted sum 90 and bonus 5 give 5; in EXCLUDE mode
                // with 9 of tax the figure becomes 14.
                totalDiscountAmount = sum - total - discount;

                if (LibUtils.getTaxesType().getMode() == FilterMode.EXCLUDE) {
                    totalDiscountAmount += totalTax;
                }
                lineDiscountTotal = totalTax;

                holder.countText.setText(Money.format(sum, 2));
                holder.qtyTotalText.setText(Money.format(total, 2));
                holder.priceTotalText.setText(Money.format(totalTax, 2));

                // The bonus is rounded to 2 places first, so a bonus that rounds to 0 hides the
                // row.
                discount = Money.round(discount, 2);
                if (discount > 0) {
                    holder.discountRow.setVisibility(View.VISIBLE);
                    holder.discountText.setText(Money.format(discount, 2));
                } else {
                    holder.discountRow.setVisibility(View.GONE);
                }
            }

            // The label is set even when the row is hidden, so it is already correct when the
            // first line appears.
            holder.labelText.setText(TextUtils.isEmpty(note) ? LibApp.getResourcesFromApp().getString(R.string.noClientTitle) : note);
        }

        /**
         * Nothing to bind; the button's listener is set once in createButtonHolder.
         */
        private void bindButton(ButtonHolder holder, int position) {
        }

        /**
         * Fills one line row from its SaleItem. The listeners of the quantity controls are set
         * here on every bind, because holders are reused across lines.
         */
        private void bindProduct(ProductHolder holder, int position) {
            SaleItem item = getLineAt(position);
            Product product = item.getProduct();
            ProductKind productKind = typeOf(product);
            // When the layout has the panel, a line with no recorded state gets false written into
            // the map.
            if (holder.expandedPanel != null) {
                if (expandedState.containsKey(product.getId()) && (boolean)expandedState.get(product.getId())) {
                    holder.expandedPanel.setVisibility(View.VISIBLE);
                } else {
                    holder.expandedPanel.setVisibility(View.GONE);
                    expandedState.put(product.getId(), false);
                }
            }

            // Row numbers are one-based, so position 0 shows 1. removeItem rebinds the following
            // rows so their numbers stay consecutive.
            int number = position + 1;
            holder.numberText.setText(String.valueOf(number));
            holder.nameText.setText(product.getName());
            if (holder.detailsText != null) {
                LinkedHashMap<String, String> modificationsMap = product.getProperties();
                // Properties are joined with a middle dot, and they are shown only when product
                // modifications are enabled and the map has entries.
                if (LibUtils.isProductModificationEnabled() && modificationsMap != null && !modificationsMap.isEmpty()) {
                    holder.detailsText.setText(TextUtils.join(" · ", modificationsMap.values()));
                    holder.detailsText.setVisibility(View.VISIBLE);
                } else {
                    holder.detailsText.setVisibility(View.GONE);
                }
            }

            // A blank unit falls back to the default quantity unit string.
            String unit = product.getUnit();
            String unitName = TextUtils.isEmpty(unit) ?
                    LibApp.getResourcesFromApp().getString(R.string.product_quantity_unit) : unit;

            // priceText shows the payable amount, while discountText shows the unit price as
            // currency per unit.
            holder.priceText.setText(Money.format(item.getPayable(), 2));
            holder.discountText.setText(Html.fromHtml("<u>" + Money.formatWithCurrency(item.getPrice(), 2, LibUtils.getCurrency() + "/" + unitName.trim()) + "</u>"));

            // The line total adds any bonus discount to the discount sum; for example, 90 with a
            // bonus of 5 shows 95.
            double sumTotal = item.getDiscountSum();

            if (item.getBonusDiscount() != null) {
                sumTotal += item.getBonusDiscount();
            }

            holder.totalText.setText(Html.fromHtml("<u>" + Money.format(sumTotal, 2) + "</u>"));

            // Marked lines have a fixed quantity: the minus, plus and quantity views lose their
            // listeners, and the buttons are greyed. The else branch puts the listeners and
            // colours back, because a holder last used for a marked line would otherwise stay
            // disabled.
            if (product.hasMarkingCode()) {
                holder.decrementButton.setOnClickListener(null);
                holder.decrementButton.setColorFilter(ContextCompat.getColor(LibApp.getAppContext(), R.color.disabledButtonColor));
                holder.incrementButton.setOnClickListener(null);
                holder.incrementButton.setColorFilter(ContextCompat.getColor(LibApp.getAppContext(), R.color.disabledButtonColor));
                holder.qtyText.setText(Money.formatWithCurrency(item.getQuantity(), 3, (String) null));
                holder.qtyText.setOnClickListener(null);
            } else {
                holder.decrementButton.setOnClickListener(clickListener);
                holder.decrementButton.setColorFilter(ContextCompat.getColor(LibApp.getAppContext(), R.color.primaryTextColor));
                holder.incrementButton.setOnClickListener(clickListener);
                holder.incrementButton.setColorFilter(ContextCompat.getColor(LibApp.getAppContext(), R.color.purple_light));
                holder.qtyText.setOnClickListener(clickListener);
                holder.qtyText.setText(Html.fromHtml("<u>" + Money.formatWithCurrency(item.getQuantity(), 3, (String) null) + "</u>"));
            }

            // The icon shows the kind of product; kinds without their own icon use the inventory
            // icon.
            switch (productKind) {
                case INVENTORY: {
                    holder.typeIcon.setImageResource(R.drawable.ic_stocks_filled);
                    break;
                }

                case SERVICE: {
                    holder.typeIcon.setImageResource(R.drawable.ic_services_filled);
                    break;
                }

                case SET: {
                    holder.typeIcon.setImageResource(R.drawable.ic_sets_filled);
                    break;
                }

                default:
                    holder.typeIcon.setImageResource(R.drawable.ic_stocks_filled);
                    break;
            }
            // The first photo, if any, replaces the type icon once it loads and the row still
            // shows the same position.
            loadImage(product.getPhoto(0), holder);
        }

        /**
         * A quantity of 0 becomes 1 inside addItemWithDetails.
         */
        public void addItem(Product product) {
            addItemWithDetails(product, null, 0.0);
        }

        /**
         * Adds a product once it passes the add and register checks. Products that are not
         * weighed, not free-price and not marked only get their existing line's quantity raised
         * through adjustQty. A new line gets the store price, a quantity capped by stock unless
         * the sale is unrestricted or the product is flagged, and the larger of the cart discount
         * and the product's own discount.
         */
        public synchronized void addItemWithDetails(Product product, String markingCode, double qty) {

            // A refused product only triggers an alert and a sound; the list and the callback stay
            // untouched.
            if (!canAdd(product)) {
                try {
                    DialogHelper.showAlert(context, R.string.cant_sold, R.string.title_dlg_info);
                    SoundPlayer.playSaleSound(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }

            // Register rejections use their own message and alert sound.
            if (!canSell(product)) {
                try {
                    DialogHelper.showAlert(context, R.string.cant_sold_kkm, R.string.title_dlg_info);
                    SoundPlayer.playSound(context, R.raw.sale_alert);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            if (qty == 0.0) {
                qty = 1.0;
            }

            boolean freePrice = product.isFreePrice();
            List<SaleItem> list = getItemList();

            // возможно мы уже продаем этот товар, попытаемся найти его в списке
            if (!product.isWeighed() && !freePrice && !product.hasMarkingCode()) {
                for (int i = 0; i < list.size(); i++) {
                    SaleItem item = list.get(i);
                    if (TextUtils.equals(item.getProduct().getId(), product.getId())) {
                        // нашли
                        adjustQty(i, qty);
                        return;
                    }
                }
            }

            // добавляем новый товар в конец списка
            SaleItem item = new SaleItem(product);
            if (!TextUtils.isEmpty(markingCode)) {
                item.setMarkingCode(markingCode);
            }
            item.setPrice(product.getStorePrice(storeId));
            // Starting from 0 makes the qty_changed event record the move from 0 to the added
            // quantity.
            item.setQuantity(0.0);

            if (saleType == OperationType2.RETURN_SALE ||
                    typeOf(product) == ProductKind.SERVICE ||
                    freePrice || Permissions.canNegativeSale() || product.isFlagged()) {
                applyQtyChange(item, qty);
            } else {
                // For example, stock 2 and qty 5 give a line of 2, without an alert.
                applyQtyChange(item, Math.min(product.getStockFor(storeId), qty));
            }

            // проверить общую скидку
            if (discountValue > product.getDiscount()) {
                // A cart discount of 10 against a product discount of 5 uses 10 with the cart
                // type. On a tie, or when the product's own discount is larger, the product's
                // discount is used with type product.
                applyLineDiscount(item, discountValue, discountType);
            } else {
                applyLineDiscount(item, product.getDiscount(), "product");
            }

            // The new line takes the old size as its position. The second notify rebinds the
            // summary row, which has moved to list.size().
            int position = list.size();
            list.add(item);
            notifyItemInserted(position);
            notifyItemRangeChanged(list.size(), 1);

            if (listenerRef != null) {
                listenerRef.get().onResult(list);
            }

            try {
                LibUtils.showToast(context, R.string.product_added, Toast.LENGTH_SHORT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Keeps the cart discount and sale type; only the lines and their expanded states go.
         */
        public synchronized void clearItems() {
            items.clear();
            expandedState.clear();
            notifyDataSetChanged();

            if (listenerRef != null) {
                listenerRef.get().onResult(items);
            }
        }

        public synchronized double getDiscountValue() {
            return discountValue;
        }

        public String getDiscountType() {
            return discountType;
        }

        /**
         * Throws for the summary position, which is why callers check bounds before calling it.
         */
        public SaleItem getLineAt(int position) {
            return (SaleItem) items.get(position);
        }

        /**
         * Returns the live list itself, not a copy.
         */
        public List getItemList() {
            return items;
        }

        public double getDiscountAmount() {
            return totalDiscountAmount;
        }

        /**
         * Logs the removal, forgets the expanded state and removes the line. Rows after it are
         * rebound so their numbers shift down, and the summary row is rebound last. An emptied
         * cart also logs doc_cleaned.
         */
        public synchronized void removeItem(int position) {
            SaleItem item = getLineAt(position);
            AnalyticsLogger.logAsync("line_removed", "product_id", item.getProduct().getId(), "product_name", item.getProduct().getName(), "product_qty", item.getQuantity());
            expandedState.remove(item.getProduct().getId());

            items.remove(position);
            notifyItemRemoved(position);
            // Removing position 1 of 4 leaves 3 lines, so rows 1 and 2 are rebound; removing the
            // last line skips this step.
            if (position < items.size()) {
                notifyItemRangeChanged(position, items.size() - position);
            }
            notifyItemRangeChanged(items.size(), 1);

            if (items.size() == 0) {
                AnalyticsLogger.logAsync("doc_cleaned");
            }

            if (listenerRef != null) {
                listenerRef.get().onResult(items);
            }
        }

        /**
         * With an empty key, it stores the value and type as the cart discount and sets each
         * line's percent. With a key, it changes only one line: listPosition is used when it is in
         * range and points at that product, an in-range position holding another product changes
         * nothing, and an out-of-range position searches for the first line with that id.
         */
        public synchronized void applyDiscount(String fixedProductKey, int listPosition, double value, String valueType) {
            List<SaleItem> list = getItemList();
            int length = list.size();
            if (TextUtils.isEmpty(fixedProductKey)) {
                // скидку на всех
                this.discountValue = value;
                this.discountType = valueType;

                SaleItem item;

                for (int i = 0; i < list.size(); i++) {
                    item = list.get(i);
                    // A client discount replaces only a smaller product discount. Client 7 against
                    // product 10 keeps 10 with type product, while any other type overrides every
                    // line.
                    if (valueType.equals("client")) {
                        if (value > item.getProduct().getDiscount()) {
                            applyLineDiscount(item, value, valueType);
                        }
                        else {
                            applyLineDiscount(item, item.getProduct().getDiscount(), "product");
                        }
                    } else {
                        applyLineDiscount(item, discountValue, this.discountType);
                    }
                }

                notifyDataSetChanged();
            } else {
                // попробуем по позиции, или поищем
                SaleItem item;

                if (listPosition < 0 || listPosition >= length) {
                    for (int i = 0; i < length; i++) {
                        item = list.get(i);
                        if (TextUtils.equals(fixedProductKey, item.getProduct().getId())) {
                            applyLineDiscount(item, value, valueType);
                            notifyItemChanged(i);
                            break;
                        }
                    }
                } else {
                    item = list.get(listPosition);
                    if (TextUtils.equals(fixedProductKey, item.getProduct().getId())) {
                        applyLineDiscount(item, value, valueType);
                        notifyItemChanged(listPosition);
                    }
                }
            }

            if (listenerRef != null) {
                listenerRef.get().onResult(items);
            }
        }

        /**
         * Sets the line's discount percent, and logs discount_to_prod only when the percent
         * changes.
         */
        public synchronized void applyLineDiscount(SaleItem item, double value, String valueType) {

            DateUtils.getNowMillis();
            if (value != item.getDiscountPercent()) {
                AnalyticsLogger.logAsync("discount_to_prod", "product_id", item.getProduct().getId(), "product_name", item.getProduct().getName(), "discount", value, "discount_type", valueType);
            }
            item.setDiscountPercent(value);
        }

        /**
         * Sets the line's discount as a money amount. An empty valueType skips the analytics
         * event, so the rounding correction in applyTotalDiscount is not logged.
         */
        public synchronized void applyLineDiscountAmount(SaleItem item, double value, String valueType) {
            if (!TextUtils.isEmpty(valueType) && (value != 0 || value != item.getDiscountSum())) {
                AnalyticsLogger.logAsync("discount_to_prod", "product_id", item.getProduct().getId(), "product_name", item.getProduct().getName(), "discount", item.getDiscountPercent(), "discount_type", valueType);
            }
            item.setDiscountSum(value);
        }

        /**
         * With an empty key, spreads a money discount over all lines. The amount becomes a percent
         * of the summed subtotals, that percent is stored as the cart discount and set on every
         * line, and any rounding gap is added to the line with the largest total. With a key, the
         * amount is set on one line by the same position-then-search rule as applyDiscount.
         */
        public synchronized void applyTotalDiscount(String fixedProductKey, int listPosition, double value, String valueType) {

            // округлим value
            value = Money.round(value, 2);
            List<SaleItem> list = getItemList();
            int length = list.size();
            if (TextUtils.isEmpty(fixedProductKey)) {
                // скидку на всех

                // рассчитаем общую сумму
                double sum = 0;
                for (SaleItem item : list) {
                    sum += item.getSubtotal();
                }

                sum = Money.round(sum, 2);

                // For example, 15 off subtotals of 30 and 70 gives 15.00 percent. With a zero
                // subtotal the division gives Infinity or NaN instead of throwing.
                double percent = Money.round(100 * value  / sum, 2);

                this.discountValue = percent;
                this.discountType = valueType;

                SaleItem topItem = null;
                double tmpSum = 0;
                for (SaleItem item : list) {
                    applyLineDiscount(item, this.discountValue , this.discountType);

                    tmpSum += item.getDiscountSum();
                    // найдем позицию с макс суммой
                    if (topItem == null || item.getTotal() > topItem.getTotal()) {
                        topItem = item;
                    }

                }

                tmpSum = Money.round(tmpSum, 2);
                // If the lines' discount sums come to 9.99 against a requested 10, c is 0.01, and
                // the top line's amount grows by that 0.01.
                if (tmpSum != value && topItem != null) {
                    double c = Money.round((value - tmpSum), 2);
                    double diff = Money.round(topItem.getDiscountSum() + c, 2);
                    applyLineDiscountAmount(topItem, diff, "");
                }

                notifyDataSetChanged();
            } else {
                // попробуем по позиции, или поищем
                SaleItem item;

                if (listPosition < 0 || listPosition >= length) {
                    for (int i = 0; i < list.size(); i++) {
                        item = list.get(i);
                        if (TextUtils.equals(fixedProductKey, item.getProduct().getId())) {
                            applyLineDiscountAmount(item, value, valueType);
                            notifyItemChanged(i);
                            break;
                        }
                    }
                } else {
                    item = list.get(listPosition);
                    if (TextUtils.equals(fixedProductKey, item.getProduct().getId())) {
                        applyLineDiscountAmount(item, value, valueType);
                        notifyItemChanged(listPosition);
                    }
                }
            }

            if (listenerRef != null) {
                listenerRef.get().onResult(items);
            }
        }

        /**
         * Affects only lines added later; nothing is redrawn or reported.
         */
        public void setDiscountState(double value, String type) {
            discountValue = value;
            discountType = type;
        }

        /**
         * The summary row sits at the list size, so that one row is rebound.
         */
        public void setNote(String note) {
            this.note = note;
            int length = items.size();
            notifyItemRangeChanged(length, 1);
        }

        /**
         * applyDiscount treats the null key as empty and takes the cart-wide path, which stores
         * the same value and type again.
         */
        public synchronized void applyDiscountAll(double value, String valueType) {
            discountValue = value;
            discountType = valueType;

            applyDiscount(null, RecyclerView.NO_POSITION, value, valueType);
        }

        /**
         * The extra row is the summary, which exists even for an empty cart and hides its view
         * then.
         */
        @Override
        public int getItemCount() {
            int count = (items != null ? items.size() : 0) + 1;
            return count;
        }

        public void setSaleType(OperationType2 type) {
            saleType = type;
        }

        /**
         * Sets a marking code and requisite on one line. When searching by id, the first match
         * gets setMarkingCode whatever the country, and nothing is tracked or shown. When
         * listPosition points at the product, the event is tracked, a long toast names the product
         * and the code, and in Uzbekistan the code goes through setMarkingCodeByType. Neither path
         * notifies the list or the callback.
         */
        public synchronized void applyMarking(String fixedProductKey, int listPosition, String markingCode, String mark_req) {
            // попробуем по позиции, или поищем
            List<SaleItem> list = getItemList();
            int length = list.size();
            SaleItem item;

            if (listPosition < 0 || listPosition >= length) {
                for (int i = 0; i < length; i++) {
                    item = list.get(i);
                    if (TextUtils.equals(fixedProductKey, item.getProduct().getId())) {
                        item.setMarkingCode(markingCode);
                        item.setMarkReq(mark_req);
                        return;
                    }
                }
            } else {
                item = list.get(listPosition);
                if (!TextUtils.equals(fixedProductKey, item.getProduct().getId())) {
                    return;
                }

                // статистика маркировки по продукту
                EventTracker.trackEventPairs("papp_marking_added_to_product",
                        "productId", item.getProduct().getId(),
                        "productName", item.getProduct().getName(),
                        "barcode", item.getProduct().getBarcode(),
                        "markingCode", markingCode);

                Toast.makeText(context, context.getString(R.string.msg_marking_added_to_product) +
                        " " + item.getProduct().getName() + " " + markingCode, Toast.LENGTH_LONG).show();

                if (TextUtils.equals(fixedProductKey, item.getProduct().getId())) {
                    if (LibUtils.isUzbekistan()) {
                        item.setMarkingCodeByType(markingCode);
                    } else {
                        item.setMarkingCode(markingCode);
                    }
                }
                item.setMarkReq(mark_req);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // 2 - product line, 3 - summary
            if (position >= 0 && position < items.size()) {
                return 2;
            }

            return 3;
        }

        public void setItemListener(ItemActionListener listener) {
            this.itemListener = listener;
        }

        /**
         * The adapter keeps only a weak reference; CartPanel holds the strong one.
         */
        public void setListener(ListCallback listener) {
            listenerRef = new WeakReference<>(listener);
        }

        /**
         * Finds the line by the same position-then-search rule as applyDiscount. The callback
         * fires twice for a change, once inside applyPriceChange and once at the end.
         */
        public synchronized void applyPrice(String fixedProductKey, int listPosition, double value) {
            List<SaleItem> list = getItemList();
            int length = list.size();

            if (listPosition < 0 || listPosition >= length) {
                for (int i = 0; i < length; i++) {
                    SaleItem item = list.get(i);
                    if (TextUtils.equals(fixedProductKey, item.getProduct().getId())) {
                        applyPriceChange(item, value);
                        notifyItemChanged(i);
                        break;
                    }
                }
            } else {
                SaleItem item = (SaleItem) list.get(listPosition);
                if (TextUtils.equals(fixedProductKey, item.getProduct().getId())) {
                    applyPriceChange(item, value);
                    notifyItemChanged(listPosition);
                }
            }

            if (listenerRef != null) {
                listenerRef.get().onResult(items);
            }
        }
        /**
         * Logs the old and new price before the line is changed, then reports the list.
         */
        public synchronized void applyPriceChange(SaleItem item, double value) {
            AnalyticsLogger.logAsync("price_changed", "product_id", item.getProduct().getId(), "product_name",
                    item.getProduct().getName(), "price_old", item.getPrice(),
                    "price_new", value);
            item.setPrice(value);

            if (listenerRef != null) {
                listenerRef.get().onResult(getItemList());
            }
        }

        /**
         * The list is copied and the expanded states are cleared, but nothing is notified;
         * CartPanel.setItems does that.
         */
        public synchronized void replaceItems(List<SaleItem> list) {
            items = new ArrayList(list);
            expandedState.clear();
        }

        /**
         * Sets an absolute quantity on one line, found by the same rule as applyDiscount. Unlike
         * the buttons, there is no floor of 1: any value of at least 0.001 is kept, and anything
         * smaller removes the line with a toast. Stock-limited lines are capped at the stock with
         * an alert; with stock 3, value 0.5 sets 0.5 and value 5 sets 3.
         */
        public synchronized void applyQty(String fixedProductKey, int listPosition, double value) {
            List<SaleItem> list = getItemList();
            int length = list.size();

            if (listPosition < 0 || listPosition >= length) {
                for (int i = 0; i < length; i++) {
                    SaleItem item = list.get(i);
                    Product product = item.getProduct();
                    ProductKind productType = typeOf(product);
                    boolean freePrice = product.isFreePrice();
                    if (TextUtils.equals(fixedProductKey, product.getId())) {

                        double curr = item.getQuantity();
                        double maxQty = product.getStockFor(storeId);

                        if (saleType == OperationType2.RETURN_SALE ||
                                productType == ProductKind.SERVICE ||
                                freePrice || Permissions.canNegativeSale()) {
                            if (value < 0.001) {
                                removeItem(i);
                                try {
                                    LibUtils.showToast(context, R.string.msg_product_removed, Toast.LENGTH_SHORT);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                applyQtyChange(item, value);
                                notifyItemChanged(i);
                            }
                        } else {
                            // If the line already sits at the stock level, only the alert shows.
                            if (value > maxQty) {
                                if (curr != maxQty) {
                                    applyQtyChange(item, maxQty);
                                    notifyItemChanged(i);
                                }

                                try {
                                    DialogHelper.showAlert(context, R.string.msg_err_exceed_max_qty, R.string.title_dlg_info);
                                    SoundPlayer.playSaleSound(context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (value < 0.001) {
                                removeItem(i);
                                try {
                                    LibUtils.showToast(context, R.string.msg_product_removed, Toast.LENGTH_SHORT);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                applyQtyChange(item, value);
                                notifyItemChanged(i);
                            }
                        }
                        // Stops at the first match, which also avoids walking indexes that
                        // removeItem has just shifted.
                        break;
                    }
                }
            } else {
                SaleItem item = (SaleItem) list.get(listPosition);
                Product product = item.getProduct();
                ProductKind productType = typeOf(product);
                boolean freePrice = product.isFreePrice();

                // A position that holds another product changes nothing, but the callback below
                // still fires.
                if (TextUtils.equals(fixedProductKey, product.getId())) {

                    double curr = item.getQuantity();
                    double maxQty = product.getStockFor(storeId);

                    if (saleType == OperationType2.RETURN_SALE ||
                            productType == ProductKind.SERVICE ||
                            freePrice || Permissions.canNegativeSale()) {
                        if (value < 0.001) {
                            removeItem(listPosition);
                            try {
                                LibUtils.showToast(context, R.string.msg_product_removed, Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            applyQtyChange(item, value);
                            notifyItemChanged(listPosition);
                        }
                    } else {
                        if (value > maxQty) {
                            if (curr != maxQty) {
                                applyQtyChange(item, maxQty);
                                notifyItemChanged(listPosition);
                            }

                            try {
                                DialogHelper.showAlert(context, R.string.msg_err_exceed_max_qty, R.string.title_dlg_info);
                                SoundPlayer.playSaleSound(context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else if (value < 0.001) {
                            removeItem(listPosition);
                            try {
                                LibUtils.showToast(context, R.string.msg_product_removed, Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            applyQtyChange(item, value);
                            notifyItemChanged(listPosition);
                        }
                    }

                }
            }

            // Runs even when no line matched.
            if (listenerRef != null) {
                listenerRef.get().onResult(items);
            }
        }

        /**
         * All quantity changes to lines in this adapter funnel through here, so each one logs
         * qty_changed with the old and new values and reports the list. One user action can
         * therefore trigger several callbacks.
         */
        public synchronized void applyQtyChange(SaleItem item, double value) {

            AnalyticsLogger.logAsync("qty_changed", "product_id", item.getProduct().getId(), "product_name",
                    item.getProduct().getName(), "qty_old", item.getQuantity(),
                    "qty_new", value);
            item.setQuantity(value);

            if (listenerRef != null) {
                listenerRef.get().onResult(getItemList());
            }
        }

        /**
         * The store id decides which stock and store price each later check and new line uses.
         */
        public void setStoreId(String value) {
            storeId = value;
        }


        /**
         * Dispatches on the type from getItemViewType; type 1 binds the button holder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 2:
                    bindProduct((ProductHolder) holder, position);
                    break;

                case 1:
                    bindButton((ButtonHolder) holder, position);
                    break;

                case 3:
                    bindSummary((SummaryHolder) holder, position);
                    break;
            }
        }

        /**
         * Unknown types fall back to the product line layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            switch (viewType) {
                case 2:
                    view = inflater.inflate(R.layout.element_product_line, parent, false);
                    return createProductHolder(view);

                case 1:
                    view = inflater.inflate(R.layout.element_checkout_button, parent, false);
                    return createButtonHolder(view);

                case 3:
                    view = inflater.inflate(R.layout.element_summary, parent, false);
                    return createSummaryHolder(view);

                default:
                    view = inflater.inflate(R.layout.element_product_line, parent, false);
                    return createProductHolder(view);
            }
        }

        /**
         * The summary row sits right after the last line, at the list size.
         */
        public void notifyTotals() {
            int position = getItemList().size();
            notifyItemRangeChanged(position, 1);
        }
    }
}
