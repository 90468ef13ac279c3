/*
 * Shows the clients who owe money in a searchable list and opens a selected client's details. Each
 * resume and each pull-to-refresh clears the list and fetches clients from
 * ApiClient.getClientsWithDebt. The inner ProductAdapter keeps only positive debts and narrows
 * them to the search text, which is re-applied on every text change. Tapping a row selects the
 * client and either binds it into an embedded PaymentFragment, when the layout has a detail
 * container, or starts ActDetail with it. onCreate also prepares the image cache and the customer
 * display, which is switched to its welcome screen on start and resume.
 */
package app.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.log.AppLogger;
import app.model.Client;
import app.model.TaggedValue;
import app.printer.SunmiDisplay;

import com.android.volley.VolleyError;
import com.mellelor.pos.ActDetail;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Money;

public class ProductListFragment extends BaseFragment {
    /**
     * Passed as the request tag to ApiClient.getClientsWithDebt.
     */
    private static final String TAG = "f";
    private ProductAdapter adapter;
    /**
     * Non-null only when the layout has fragment_detail_container; openDetail uses it to decide
     * between showing details in place and starting a new activity.
     */
    private PaymentFragment detailFragment;
    private LinearLayout emptyLayout;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private EditText searchField;
    private SwipeRefreshLayout refreshLayout;
    private Client selectedItem;

    /**
     * Returns an empty string while the search field is unbound, so setItems and filter can always
     * match against a query.
     */
    private String getQuery() {
        EditText editText = this.searchField;
        return editText == null ? "" : editText.getText().toString().trim();
    }

    private void onRefresh() {
        loadItems();
    }

    private void clearSearch(View view) {
        this.searchField.setText(null);
    }

    /**
     * Filters on the keyboard search action (3 is EditorInfo.IME_ACTION_SEARCH) or on an Enter key
     * event (66 is KEYCODE_ENTER); anything else returns false so default handling continues.
     */
    private boolean onSearchAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId != 3) {
            if (event == null || event.getKeyCode() != 66) {
                return false;
            }
        }
        // Focus is dropped and taken again so the field keeps focus after the action.
        this.searchField.clearFocus();
        this.searchField.requestFocus();
        this.adapter.filter(getQuery());
        return true;
    }

    // Scanner keys append a group separator to the current query.
    private boolean onSearchKey(View view, int keyCode, KeyEvent event) {
        Log.v("SEARCH", "key>>" + keyCode + "   event>>" + event);
        // Key codes 131 to 142 are KEYCODE_F1 to KEYCODE_F12; every other key returns false and is
        // handled normally.
        if (keyCode < 131 || keyCode > 142) {
            return false;
        }
        // Action 1 is ACTION_UP, so one separator is added per key press, while the down event is
        // still consumed by returning true.
        if (1 == event.getAction()) {
            Editable editable = this.searchField.getText();
            if (editable != null) {
                editable.append('\u001d');
                String query = editable.toString();
                // setText fires the TextWatcher again, and the selection then puts the cursor
                // after the last character.
                this.searchField.setText(query);
                this.searchField.setSelection(query.length());
            }
        }
        return true;
    }

    /**
     * A null bundle leaves the fragment without arguments, so BaseFragment.onCreate keeps
     * fragmentId at 0.
     */
    public static ProductListFragment newInstance(Bundle bundle) {
        ProductListFragment productsFragmentNew = new ProductListFragment();
        if (bundle != null) {
            productsFragmentNew.setArguments(bundle);
        }
        return productsFragmentNew;
    }

    /**
     * getItem returns null for an out-of-range position, such as the -1 used when the row tag
     * can't be parsed; in that case nothing is selected or opened.
     */
    private void selectItem(int position) {
        this.selectedItem = this.adapter.getItem(position);
        if (this.selectedItem != null) {
            openDetail(this.selectedItem);
            this.adapter.setSelectedProduct(this.selectedItem);
            View view = this.emptyLayout;
            if (view != null) {
                // 0 is View.VISIBLE; in the two-pane layout onViewCreated hid this view with 4
                // (View.INVISIBLE).
                view.setVisibility(0);
            }
        }
    }

    private void setRefreshing(boolean refreshing) {
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(refreshing);
        }
    }

    private void openDetail(Client item) {
        PaymentFragment paymentFragment = this.detailFragment;
        // With an embedded PaymentFragment the client is bound in place and no activity is
        // started.
        if (paymentFragment != null) {
            paymentFragment.bindCustomer(item);
            this.detailFragment.bindCustomer(item);
            return;
        }
        // Otherwise the client is wrapped as a CLIENT TaggedValue and passed to ActDetail under
        // arg_object; nothing happens if the fragment has no activity.
        TaggedValue filter = new TaggedValue(TaggedValue.EntryKind.CLIENT, item);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ActDetail.class);
            intent.putExtra("arg_object", filter);
            ContextCompat.startActivity(activity, intent, new Bundle());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The cache is initialised with the app context and the current client; onLowMemory later
        // clears only its memory cache.
        LibCache.init(LibApp.getAppContext(), LibUtils.getClient());
        // The logo is shown once, when the fragment is created; onStart and onResume then switch
        // the display to the welcome screen.
        SunmiDisplay.connect();
        SunmiDisplay.showBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo_display));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_client_debts, container, false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LibCache.clearMemoryCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list when the user comes back from
        // ActDetail.
        loadItems();
        SunmiDisplay.showWelcome();
    }

    @Override
    public void onStart() {
        super.onStart();
        SunmiDisplay.showWelcome();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadItems() {
        // The list is emptied and the view notified first, so a failed or rejected request leaves
        // an empty list rather than stale rows.
        this.adapter.setItems(new ArrayList<>(), true);
        setRefreshing(true);
        ApiClient.getClientsWithDebt(TAG, 0, 500, new ApiClient.ResponseCallback() {
            public void onJsonResponse(JSONObject response) {
                ProductListFragment.this.setRefreshing(false);
                Log.v("CHECKBOX", "Response >> " + response.toString());
                // A response without status true goes to the error helper, and the list stays
                // empty.
                if (!response.optBoolean("status", false)) {
                    ErrorMessageHelper.showErrorFromJson(response);
                    return;
                }
                ArrayList<Client> clients = new ArrayList<>();
                JSONArray dataArray = response.optJSONArray("data");
                // Entries for which Client.fromJson returns null are skipped; a missing data array
                // leaves the list empty.
                if (dataArray != null) {
                    int size = dataArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject object = dataArray.optJSONObject(i);
                        Client client = Client.fromJson(object);
                        if (client != null) {
                            clients.add(client);
                        }
                    }
                    ProductListFragment.this.adapter.setItems(clients, true);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ProductListFragment.this.setRefreshing(false);
                // Failures are only recorded as a sync error and logged; the refresh indicator is
                // stopped and the list stays empty.
                LibApp.appendSyncError("Error for [POST] \"" + String.format(Locale.US, ApiClient.searchDocsUrl, LibUtils.getClient(), 0, 100) + "\" msg: " + error.getMessage());
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                // The generic response is cast to JSONObject and handled by onJsonResponse.
                onJsonResponse((JSONObject) response);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.adapter = new ProductAdapter(getContext());
        this.layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView = view.findViewById(R.id.client_debt_list);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
        this.emptyLayout = view.findViewById(R.id.client_debt_empty);
        // In the two-pane layout a fresh PaymentFragment is placed into the detail container, and
        // openDetail binds clients there instead of starting ActDetail.
        if (view.findViewById(R.id.fragment_detail_container) != null) {
            this.detailFragment = PaymentFragment.newInstance(new Bundle());
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().replace(R.id.fragment_detail_container, this.detailFragment).commit();
            }
            // 4 is View.INVISIBLE: the view keeps its space until selectItem shows it.
            this.emptyLayout.setVisibility(4);
        }
        this.refreshLayout = view.findViewById(R.id.client_debt_refresh);
        this.refreshLayout.setOnRefreshListener(() -> onRefresh());
        ImageButton clearSearchBtn = view.findViewById(R.id.button_clear_search);
        clearSearchBtn.setOnClickListener(clicked -> clearSearch(clicked));
        View hint = view.findViewById(R.id.search_hint);
        this.searchField = view.findViewById(R.id.client_search_input);
        this.searchField.clearFocus();
        this.searchField.requestFocus();
        this.searchField.setOnEditorActionListener((textView, actionId, event) -> onSearchAction(textView, actionId, event));
        this.searchField.setOnKeyListener((keyView, keyCode, event) -> onSearchKey(keyView, keyCode, event));
        // Every edit re-filters the adapter with the trimmed text. An empty result shows the hint
        // and hides the clear button (8 is View.GONE); a non-empty result does the reverse.
        this.searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                String search = editable.toString().trim();
                Log.v("SEARCH", "query>>" + search + "   lenght>>" + search.length());
                if (search.isEmpty()) {
                    hint.setVisibility(0);
                    clearSearchBtn.setVisibility(8);
                    ProductListFragment.this.adapter.filter(null);
                    return;
                }
                hint.setVisibility(8);
                clearSearchBtn.setVisibility(0);
                if (search.length() >= 1) {
                    ProductListFragment.this.adapter.filter(search);
                } else {
                    ProductListFragment.this.adapter.filter(null);
                }
            }
        });
    }

    /**
     * Keeps allItems, the positive-debt clients from the last load, and filteredItems, the subset
     * matching the query. The RecyclerView shows filteredItems, and every position refers to that
     * list.
     */
    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
        private final ArrayList allItems;
        private final ArrayList filteredItems;
        private int defaultBackground = 0;
        private Context context;
        private int selectedBackground = 0;
        private Client selectedProduct;
        private Resources resources;
        private LayoutInflater inflater;
        private ItemClickListener clickListener;

        public ProductAdapter(Context context2) {
            this.context = context2;
            this.resources = context2.getResources();
            this.inflater = LayoutInflater.from(context2);
            this.allItems = new ArrayList();
            this.filteredItems = new ArrayList();
            this.clickListener = new ItemClickListener();
            this.selectedProduct = new Client();
            // These are colour resource ids, not resolved colours; onBindViewHolder passes them to
            // setBackgroundResource.
            this.selectedBackground = R.color.row_selected;
            this.defaultBackground = R.color.row_default;
        }

        public Client getItem(int index) {
            // An out-of-range index, e.g. -1 from an unparseable tag or a position removed by a
            // re-filter, returns null and triggers a full rebind.
            if (index >= 0 && index < this.filteredItems.size()) {
                return (Client) this.filteredItems.get(index);
            }
            notifyDataSetChanged();
            return null;
        }

        // Keeps only clients with a positive debt; the visible list is narrowed by the current query.
        public void setItems(ArrayList items, boolean filter) {
            // Both lists are rebuilt from scratch. For example, debts of 120.5, 0 and -3 keep only
            // the first client in allItems, and that client reaches filteredItems only if it
            // matches getQuery().
            this.allItems.clear();
            this.filteredItems.clear();
            String query = ProductListFragment.this.getQuery();
            Iterator it = items.iterator();
            while (it.hasNext()) {
                Client p = (Client) it.next();
                if (p.getDebt() > 0.0d) {
                    this.allItems.add(p);
                    if (p.matches(query)) {
                        this.filteredItems.add(p);
                    }
                }
            }
            // The flag controls only the notification; the query is applied either way.
            if (filter) {
                notifyDataSetChanged();
            }
        }

        /**
         * Rebuilds the visible list from allItems alone, so zero-debt or unloaded clients never
         * appear, whatever the query.
         */
        public void filter(String query) {
            this.filteredItems.clear();
            Iterator it = this.allItems.iterator();
            while (it.hasNext()) {
                Client p = (Client) it.next();
                if (p.matches(query)) {
                    this.filteredItems.add(p);
                }
            }
            notifyDataSetChanged();
        }

        public void setSelectedProduct(Client selectedProduct2) {
            this.selectedProduct = selectedProduct2;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.filteredItems.size();
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            holder.bind((Client) this.filteredItems.get(position), position);
            // Rows are highlighted by equals against selectedProduct; setSelectedProduct rebinds
            // every row, so the previous highlight is cleared.
            boolean isSelected = getItem(position).equals(this.selectedProduct);
            holder.root.setBackgroundResource(isSelected ? this.selectedBackground : this.defaultBackground);
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            ProductViewHolder holder = new ProductViewHolder(this.inflater.inflate(R.layout.item_client_debt, viewGroup, false));
            holder.setClickListener(this.clickListener);
            return holder;
        }

        private class ItemClickListener implements View.OnClickListener {
            private ItemClickListener() {
            }

            private void onItemSelected(int position) {
                ProductListFragment.this.selectItem(position);
                Log.v("PanelPayment", "Click on payment ROOT");
            }

            private void onPayClicked(int position) {
            }

            @Override
            public void onClick(View view) {
                // Dispatches on the clicked view's id. row_root selects the row and btn_row_action
                // goes to onPayClicked; other ids are ignored. The position is read back from the
                // tag set in bind, or -1 if it can't be parsed.
                int id = view != null ? view.getId() : 0;
                if (id != R.id.btn_row_action) {
                    if (id != R.id.row_root) {
                        return;
                    }
                    int pos = Money.parseIntOrDefault(String.valueOf(view.getTag(R.id.tag_position)), -1);
                    onItemSelected(pos);
                    return;
                }
                int pos2 = Money.parseIntOrDefault(String.valueOf(view.getTag(R.id.tag_position)), -1);
                onPayClicked(pos2);
            }
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            private View divider;
            private TextView initialsView;
            private TextView nameView;
            private TextView priceView;
            private View root;

            public ProductViewHolder(View itemView) {
                super(itemView);
                this.root = itemView.findViewById(R.id.row_root);
                // The holder stores itself on its root view under tag_holder.
                this.root.setTag(R.id.tag_holder, this);
                this.divider = itemView.findViewById(R.id.row_divider);
                this.initialsView = itemView.findViewById(R.id.row_initials);
                this.nameView = itemView.findViewById(R.id.row_title);
                this.priceView = itemView.findViewById(R.id.row_subtitle);
            }

            /**
             * Initials are the first letters of at most two parts of the trimmed name. For
             * example, "anna maria ivanova" gives "AM", because split with limit 2 leaves "maria
             * ivanova" as the second part.
             */
            public void bind(Client customer, int position) {
                StringBuilder initials = new StringBuilder();
                for (String part : customer.getName().trim().split(" ", 2)) {
                    if (!TextUtils.isEmpty(part)) {
                        initials.append(part.toUpperCase(Locale.ROOT).charAt(0));
                    }
                }
                this.initialsView.setText(initials.toString());
                this.nameView.setText(customer.getName());
                this.priceView.setText(LibApp.getResourcesFromApp().getString(R.string.client_debt_label) + ": " + Money.format(customer.getDebt()));
                // Position and id are stored on the root so the click listener can find the row;
                // the position is the one at bind time.
                this.root.setTag(R.id.tag_position, position);
                this.root.setTag(R.id.tag_item_id, customer.getId());
            }

            public void setClickListener(View.OnClickListener listener) {
                this.root.setOnClickListener(listener);
            }
        }
    }
}
