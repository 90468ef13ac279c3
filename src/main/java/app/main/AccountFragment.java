/*
 * Shows one product's details, in one of two modes picked by the "arg_is_modification_base" flag.
 * In variant mode it lists every product in the account's group with per-store stock and price. In
 * normal mode it shows price, discount, a barcode/SKU summary, properties, set items, components
 * and per-store stock. onCreateView binds all views first, then reads the product and flag from
 * saved state or arguments and calls showAccount. showAccount always starts with clearFields,
 * which dereferences the bound views. The photo is fetched through ApiClient under the request
 * tag, and onStop cancels requests with that tag.
 */
package app.main;

import app.model.Product;
import app.model.Product2;
import app.model.Store;
import app.log.AppLogger;
import app.variant.ListUtils;
import app.variant.VariantGrouper;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import printer2.AppSession;
import printer2.Money;

public class AccountFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Label put on every image request from this screen, so onStop can cancel all of them with one
     * call.
     */
    public static final String tag = "r";
    private ImageView imageView;
    private TextView nameView;
    private TextView valueView;
    private TextView summaryView;
    private TextView balanceView;
    private TextView tagsView;
    private TextView descriptionView;
    private TextView percentView;
    private View percentRow;
    private View itemsHeader;
    private TextView emptyView;
    private LinearLayout itemsContainer;
    private View detailsHeader;
    private LinearLayout detailsContainer;
    private View linkedHeader;
    private LinearLayout linkedContainer;
    private View secondaryHeader;
    private LinearLayout secondaryContainer;
    private ProgressBar progressBar;
    /**
     * Read from arguments or saved state; when true, showAccount takes the variant path and
     * returns before the single-product sections are filled.
     */
    private boolean modificationBase;
    /**
     * Product currently displayed; null after clearFields, and saved in onSaveInstanceState only
     * when non-null.
     */
    private Product account;


    /**
     * Hides the placeholder text and shows the progress bar as soon as it is built. It applies
     * exactly one outcome, success or error, and then drops its view references. Being static, it
     * refers only to the three views passed in, not to the fragment.
     */
    private static class ImageCallback implements ApiClient.BitmapCallback {
        private TextView textView;
        private ImageView imageView;
        private ProgressBar progressBar;

        ImageCallback(TextView textView, ImageView bitmap, ProgressBar progressBar) {
            this.textView = textView;
            this.imageView = bitmap;
            this.progressBar = progressBar;

            this.textView.setVisibility(View.GONE);
            this.imageView.setImageBitmap(null);
            this.progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Releases the views once an outcome has been shown, so the pending callback no longer
         * keeps them reachable.
         */
        private void clearViews() {
            this.textView = null;
            this.imageView = null;
            this.progressBar = null;
        }


        public void setBitmap(Bitmap bitmap) {
            // A null bitmap counts as no image: the text view becomes visible as the fallback, the
            // image is cleared, and the spinner is hidden either way.
            int visibility = (bitmap == null) ? View.VISIBLE : View.GONE;
            this.textView.setVisibility(visibility);
            this.imageView.setImageBitmap(bitmap);
            this.progressBar.setVisibility(View.GONE);
            clearViews();
        }

        /**
         * Callback method that an error has been occurred.
         *
         * @param error Error details.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            AppLogger.logVolleyError(error);

            // Same end state as a null bitmap: fallback text shown, image cleared, spinner hidden.
            this.textView.setVisibility(View.VISIBLE);
            this.imageView.setImageBitmap(null);
            this.progressBar.setVisibility(View.GONE);
            clearViews();
        }

        @Override
        public void onResponse(Bitmap response) {
            // Routed through setBitmap so a null response is handled like a missing image.
            setBitmap(response);
        }
    }

    /**
     * Variant-mode rendering. The price line is the lowest variant price for the current store,
     * the sections that only apply to a single product are hidden, and one row is added per group
     * product. The image comes from the first product in the group.
     */
    private void showSetItems(Resources resources) {
        List<Product> products = AppSession.getProductsByGroup(account.getGroupId());
        String itemStore = LibUtils.getStoreId();
        List variants = ListUtils.toVariantList(products);
        String price = Money.formatNumber(VariantGrouper.minPrice(variants, itemStore), 2);
        boolean hasVariants = VariantGrouper.hasPriceVariance(variants, itemStore);

        // Example: variants priced 10 and 12 give minPrice 10 and a price variance, so the
        // formatted 10 goes into the fewvariants_price string; if all cost 10, the formatted
        // number is shown alone.
        balanceView.setText(hasVariants ? resources.getString(R.string.fewvariants_price, price) : price);

        summaryView.setVisibility(View.GONE);
        percentRow.setVisibility(View.GONE);
        detailsHeader.setVisibility(View.GONE);
        linkedHeader.setVisibility(View.GONE);
        secondaryHeader.setVisibility(View.GONE);


        // Guarded because the layout lookup for this header may return null.
        if (emptyView != null) {
            emptyView.setText(R.string.settings_title);
        }

        itemsHeader.setVisibility(View.VISIBLE);
        // Cleared first so that repeated calls replace the rows instead of appending duplicates.
        itemsContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Product item : products) {
            View view = inflater.inflate(R.layout.list_item_3, itemsContainer, false);
            TextView nameText = (TextView) view.findViewById(R.id.item_name_text);
            TextView valueText = (TextView) view.findViewById(R.id.item_value_text);

            // Example: property values "red" and "M" give the label "red · M"; a product with no
            // properties falls back to its name.
            String variantText = TextUtils.join(" · ", item.getProperties().values());
            if (TextUtils.isEmpty(variantText)) {
                variantText = item.getName();
            }

            nameText.setText(variantText);
            // Row value is stock quantity, then store price, both for the current store.
            valueText.setText(Money.formatQuantity(item.getStockFor(itemStore), 3, item.getUnit()) + " · " + Money.formatNumber(item.getStorePrice(itemStore), 2));


            // Zero or negative stock marks the whole row in the error color.
            if (item.getStockFor(itemStore) <= 0) {
                int error = ContextCompat.getColor(getActivity(), R.color.red_error);

                nameText.setTextColor(error);
                valueText.setTextColor(error);
            }

            itemsContainer.addView(view);
        }

        // An empty group yields an empty photo URL rather than indexing into an empty list.
        String url = products.isEmpty() ? "" : products.get(0).getPhoto(0);
        ApiClient.loadDefaultSquareImage(tag, url, new AccountFragment.ImageCallback(valueView, imageView, progressBar));
    }

    /**
     * Lists the set items with their quantities; any item whose isExist() is false is drawn in the
     * error color. The header is hidden when there are none.
     */
    private void showLinkedItems() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());


        linkedContainer.removeAllViews();
        if (!this.account.getSetItems().isEmpty()) {
            linkedHeader.setVisibility(View.VISIBLE);
            Collection<Product2> itemMap = this.account.getSetItems().values();

            for (Product2 contained : itemMap) {
                View view = inflater.inflate(R.layout.list_item_3, linkedContainer, false);
                TextView nameText = (TextView) view.findViewById(R.id.item_name_text);
                TextView quantityText = (TextView) view.findViewById(R.id.item_value_text);

                nameText.setText(contained.getName());
                quantityText.setText(Money.formatQuantity(contained.getQuantity().doubleValue(), 3, contained.getUnit()));

                if (!contained.isExist()) {
                    nameText.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_error));
                    quantityText.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_error));
                }
                linkedContainer.addView(view);
            }
        } else {
            linkedHeader.setVisibility(View.GONE);
        }
    }


    /**
     * Lists the components with their quantities, with no error coloring; the header is hidden
     * when there are none.
     */
    private void showSecondaryItems() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        secondaryContainer.removeAllViews();
        if (!this.account.getComponents().isEmpty()) {
            secondaryHeader.setVisibility(View.VISIBLE);
            Collection<Product2> componentMap = this.account.getComponents().values();
            for (Product2 component : componentMap) {
                View view = inflater.inflate(R.layout.list_item_3, secondaryContainer, false);
                TextView nameText = (TextView) view.findViewById(R.id.item_name_text);
                TextView quantityText = (TextView) view.findViewById(R.id.item_value_text);

                nameText.setText(component.getName());
                quantityText.setText(Money.formatQuantity(component.getQuantity().doubleValue(), 3, component.getUnit()));

                secondaryContainer.addView(view);
            }
        } else {
            secondaryHeader.setVisibility(View.GONE);
        }
    }


    /**
     * Renders each property as "key: value" in map order. A null or empty map hides the header.
     */
    private void showDetails() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        detailsContainer.removeAllViews();
        LinkedHashMap<String, String> itemMap = this.account.getProperties();
        if ((itemMap != null) && (itemMap.size() > 0)) {
            detailsHeader.setVisibility(View.VISIBLE);
            for (Map.Entry<String, String> item : itemMap.entrySet()) {
                TextView textView = (TextView) inflater.inflate(R.layout.list_item_4, detailsContainer, false);
                textView.setText(item.getKey() + ": " + item.getValue());
                detailsContainer.addView(textView);
            }
        } else {
            detailsHeader.setVisibility(View.GONE);
        }
    }


    /**
     * Adds one row per store with this product's quantity there. What the quantity cell shows
     * depends on the product kind.
     */
    private void showTypedItems() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        itemsContainer.removeAllViews();

        Collection<Store> itemMap = AppSession.getStores();
        if (!itemMap.isEmpty()) {
            itemsHeader.setVisibility(View.VISIBLE);
            for (Store item : itemMap) {
                View view = inflater.inflate(R.layout.list_item_3, itemsContainer, false);
                TextView nameText = (TextView) view.findViewById(R.id.item_name_text);
                TextView quantityText = (TextView) view.findViewById(R.id.item_value_text);
                nameText.setText(item.getName());

                switch (account.getType().getKind()) {
                    // INVENTORY and the default branch both show real stock for the store.
                    case INVENTORY:
                        quantityText.setText(Money.formatQuantity(account.getStockFor(item.getId()), 3, account.getUnit()));
                        break;
                    case SERVICE:
                        quantityText.setText(R.string.ellipsis);
                        // Only the header is hidden; the row itself is still added to the
                        // container below.
                        itemsHeader.setVisibility(View.GONE);
                        break;

                    case GROUP:
                        quantityText.setText(R.string.ellipsis);
                        itemsHeader.setVisibility(View.GONE);
                        break;

                    case SET:
                        // A flagged SET shows a placeholder instead of stock; an unflagged one
                        // shows stock like inventory.
                        if (account.isFlagged()) {
                            quantityText.setText(R.string.ellipsis);
                        } else {
                            quantityText.setText(Money.formatQuantity(account.getStockFor(item.getId()), 3, account.getUnit()));
                        }
                        break;

                    default:
                        quantityText.setText(Money.formatQuantity(account.getStockFor(item.getId()), 3, account.getUnit()));
                        break;
                }

                itemsContainer.addView(view);
            }
        } else {
            // With no stores the header is hidden and the container stays empty.
            itemsHeader.setVisibility(View.GONE);
        }
    }

    public static AccountFragment newInstance(Bundle extras) {
        AccountFragment f = new AccountFragment();
        if (extras != null) {
            f.setArguments(extras);
        }
        return f;
    }

    /**
     * Resets every field first, so a null product leaves the screen showing placeholders.
     * Otherwise it keeps a new Product built from the argument and fills the shared fields. It
     * then branches on the mode.
     */
    public void showAccount(Product account) {
        clearFields();
        if (account != null) {
            Resources resources = LibApp.getResourcesFromApp();

            this.account = new Product(account);
            nameView.setText(this.account.getName());
            descriptionView.setText(this.account.getDescription());
            tagsView.setText(Money.join(this.account.getCategories(), ", "));

            // Variant mode returns here, so the summary, detail sections and the account's own
            // photo are skipped; showSetItems loads the image itself.
            if (modificationBase) {
                showSetItems(resources);
                return;
            } else {
                balanceView.setText(Money.formatNumber(this.account.getPrice(), 2));
                percentView.setText(Money.formatQuantity((double) this.account.getDiscount(), 0, "%"));
                itemsHeader.setVisibility(View.VISIBLE);
                // A zero discount hides the discount row; otherwise it shows the discount with "%"
                // and no decimals.
                if (this.account.getDiscount() == 0) {
                    percentRow.setVisibility(View.GONE);
                }
            }

            // GROUP and any other unlisted kind only log a warning, so the summary keeps the
            // placeholder set by clearFields.
            switch (this.account.getType().getKind()) {
                case INVENTORY:
                    summaryView.setText(resources.getString(R.string.single_item_barcode) + ": " + this.account.getBarcode()
                            + "   " + resources.getString(R.string.single_item_sku) + ": " + this.account.getSku());
                    break;
                case SERVICE:
                    itemsHeader.setVisibility(View.GONE);
                    summaryView.setText(resources.getString(R.string.single_item_barcode) + ": " + this.account.getBarcode());
                    break;
                case SET:
                    summaryView.setText(resources.getString(R.string.single_item_barcode) + ": " + this.account.getBarcode()
                            + "   " + resources.getString(R.string.single_item_sku) + ": " + this.account.getSku());
                    break;
                default:
                    AppLogger.logWarning("default: " + this.account.getType().getKind().toString());
            }

            // Runs after itemsHeader was made visible above; showTypedItems may hide it again for
            // some kinds or when there are no stores.
            showDetails();
            showLinkedItems();
            showSecondaryItems();
            showTypedItems();

            // valueView acts as the callback's fallback text, shown when no photo arrives.
            ApiClient.loadDefaultSquareImage(tag, this.account.getPhoto(0), new AccountFragment.ImageCallback(valueView, imageView, progressBar));
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // A null view maps to id 0, which matches no case, so the click is ignored.
        int id = (v != null) ? v.getId() : 0;
        switch (id) {

            case R.id.btn_single_item_done: {
                if (activity != null) {
                    activity.finish();
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field must be bound here before showAccount runs, because clearFields uses
        // them without null checks.
        View rootView = inflater.inflate(R.layout.frg_account, container, false);
        nameView = (TextView) rootView.findViewById(R.id.name_text);
        summaryView = (TextView) rootView.findViewById(R.id.single_item_summary_text);
        imageView = (ImageView) rootView.findViewById(R.id.image_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_view);
        valueView = (TextView) rootView.findViewById(R.id.value_text);
        balanceView = (TextView) rootView.findViewById(R.id.single_value_input_text);
        tagsView = (TextView) rootView.findViewById(R.id.single_item_categories_text);
        descriptionView = (TextView) rootView.findViewById(R.id.single_item_description_text);
        percentView = (TextView) rootView.findViewById(R.id.single_item_discount_text);

        percentRow = rootView.findViewById(R.id.single_percent_header);
        itemsHeader = rootView.findViewById(R.id.items_header_text);
        emptyView = (TextView) rootView.findViewById(R.id.empty_header_text);
        itemsContainer = (LinearLayout) rootView.findViewById(R.id.single_item_items_container);

        detailsHeader = rootView.findViewById(R.id.details_header_text);
        detailsContainer = (LinearLayout) rootView.findViewById(R.id.details_history_container);
        linkedHeader = rootView.findViewById(R.id.linked_header_text);
        linkedContainer = (LinearLayout) rootView.findViewById(R.id.linked_items_container);
        secondaryHeader = rootView.findViewById(R.id.components_header_text);
        secondaryContainer = (LinearLayout) rootView.findViewById(R.id.component_items_container);

        rootView.findViewById(R.id.btn_single_item_done).setOnClickListener(this);
        // Saved state takes precedence, so after recreation the stored product and mode win over
        // the original arguments.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getArguments();
        }

        if (args != null) {
            modificationBase = args.getBoolean("arg_is_modification_base", false);
            // A missing key yields null, and showAccount then only clears the fields.
            Product account = (Product) args.getSerializable("arg_object");
            showAccount(account);
        } else {
            showAccount(null);
        }
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.account != null) {
            // Stored under the same keys that onCreateView reads, so restoration follows the same
            // path as first creation.
            outState.putSerializable("arg_object", this.account);
        }
        outState.putBoolean("arg_is_modification_base", modificationBase);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending image loads so their callbacks do not update views after the fragment
        // stops.
        ApiClient.cancelRequests(tag);
    }

    /**
     * Resets text fields to the ellipsis string, clears the image, shows the fallback text and
     * hides the spinner. Headers, containers and the discount row visibility are not touched here.
     */
    public void clearFields() {
        this.account = null;
        String empty = LibApp.getResourcesFromApp().getString(R.string.ellipsis);
        nameView.setText(empty);
        summaryView.setText(empty);
        imageView.setImageBitmap(null);
        valueView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        balanceView.setText(empty);
        tagsView.setText(empty);
        descriptionView.setText(empty);
        percentView.setText(empty);
    }
}
