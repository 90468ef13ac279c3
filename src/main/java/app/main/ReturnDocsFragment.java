/*
 * Shows the store's document journal, or in return mode the sales to return from, as an expandable
 * list grouped by day with drafts first. Two LiveData holders drive it: searchState holds filters
 * and paging, and docsState holds the loaded documents and the loading flag. Their objects are
 * changed in place and then re-set or posted to wake observers. A searchState change fetches the
 * next server page, starts a new server search, or rebuilds the list from the local cache, after
 * which LoadDocsTask groups documents in the background and fills DocsAdapter. Reaching the last
 * row asks for the next page of 50, and picking a row opens the document in the side pane or a
 * separate screen.
 */
package app.main;

import app.model.Client;
import app.model.Product;
import app.model.Receipt;
import app.model.TaggedValue;

import app.model2.OperationType2;
import app.model2.OperationTypeInfo;

import app.printer.parcel.BarcodeResult;

import app.analytics.EventTracker;

import app.clientdisplay.IntentDialog;

import app.log.AppLogger;

import printer2.AnalyticsLogger;
import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Money;
import printer2.PermissionHelper;
import printer2.Sorters;
import printer2.DateUtils;

import app.barcode.BarcodeListener;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.android.volley.VolleyError;
import com.mellelor.pos.ActDetail;
import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.view.AutoCompleteImageView;
import com.mellelor.pos.view.ExpandableSearchView;
import com.mellelor.pos.view.ViewAnimations;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnDocsFragment extends BaseFragment
		implements ExpandableSearchView.ExpandListener {
	private final String tag = ReturnDocsFragment.class.getSimpleName();
	private final String firstVisitKey = "returns_first_visit";
	/**
	 * Server page size, also used as the full-page test: a response reporting exactly 50 objects
	 * sets hasMore, so another page may be requested.
	 */
	private final int pageSize = 50;
	/**
	 * Load state; observed in onViewCreated only to drive the progress bar, while its nested
	 * returnMode LiveData is observed separately for mode switches.
	 */
	private final MutableLiveData<DocsState> docsState = new MutableLiveData<>(new DocsState());
	/**
	 * Filter and paging state; every delivered change runs onFilterChanged, so a field changed
	 * without re-setting or posting the value has no effect until the next trigger.
	 */
	private final MutableLiveData<SearchParams> searchState = new MutableLiveData<>(new SearchParams());
	/**
	 * Maps a view id to the widget that receives a scanned barcode; the same id is written to
	 * preferences before the scanner starts and looked up again in deliverPendingBarcode.
	 */
	private HashMap<Integer, BarcodeListener> barcodeReceivers = new HashMap<>();
	private LinearLayout emptyView;
	private LinearLayout searchContainer;
	private ExpandableSearchView searchView;
	private AutoCompleteImageView contractorView;
	private AutoCompleteImageView productView;
	private ProgressBar progressBar;
	private ExpandableListView docList;
	private View docHeaderView;
	private DocsAdapter adapter;
	/**
	 * Set only when the layout has a detail pane; when null, selecting a document starts ActDetail
	 * instead, and onPostExecute does not auto-select the first row.
	 */
	private ReceiptFragment detailFragment;
	private LinearLayout detailContainer;
	/**
	 * Last document chosen by selectDoc, handed to the adapter so its row is highlighted.
	 */
	private Receipt selectedDoc;

	public ReturnDocsFragment() {
	}

	public static ReturnDocsFragment newInstance(Bundle args) {
		ReturnDocsFragment fragment = new ReturnDocsFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	/**
	 * Does nothing without a camera or until camera permission is granted (request code 102). The
	 * product field's id is saved before the scanner activity starts, so that on return
	 * deliverPendingBarcode knows which field gets the code.
	 */
	private void openBarcodeScanner() {
		if (!LibUtils.hasCamera()) return;
		final SharedPreferences prefs = LibApp.getPreferences();

		if (PermissionHelper.ensurePermissions(requireActivity(), new String[]{Manifest.permission.CAMERA}, 102)) {
			if (prefs != null)
				prefs.edit()
						.putInt("arg_barcode_field", productView.getId())
						.apply();
			Intent intent = LibUtils.getScanIntent();
			if (intent == null) {
				ErrorMessageHelper.showErrorMessage(getString(R.string.failed_to_open_barcode_scanner));
			} else startActivity(intent);
		}
	}

	private void createReturnDoc(View v) {
		OperationTypeInfo info = new OperationTypeInfo(OperationType2.RETURN_SALE);
		// When KktHelper reports type 9, only a message dialog is shown and no document is made.
		// Otherwise a new return-of-sale receipt with a "prefix_temp_id" plus random UUID id is
		// passed to the change listener in return mode, and its creation is logged to analytics.
		if (KktHelper.getKktType() == 9) {
			Resources res = LibApp.getResourcesFromApp();

			Bundle args = new Bundle();
			args.putString("arg_dialog_title", res.getString(R.string.attention));
			args.putString("arg_dialog_msg", res.getString(R.string.not_supported_2));
			showDialog(R.id.dialog_message, args);
		} else {
			Bundle args = new Bundle();

			args.putSerializable(
					"arg_doc",
					new Receipt("prefix_temp_id" + UUID.randomUUID().toString(), info));
			args.putBoolean("arg_return_mode", true);
			sendToChangeListener(R.id.change_new_return_doc, args);

			AnalyticsLogger.logAsync("doc_created", "doc_type", info.getKey());
		}
	}

	/**
	 * Paints the action bar with the primary color first and overrides it with the return color in
	 * return mode, then calls applyStatusBarColor; statusBarColor below picks from the same pair
	 * of colors.
	 */
	private void updateActionBar() {
		FragmentActivity parentActivity = getActivity();
		if (parentActivity != null) {
			ActionBar aBar = ((AppCompatActivity) parentActivity).getSupportActionBar();
			if (aBar != null) {
				aBar.setBackgroundDrawable(new ColorDrawable(
						ContextCompat.getColor(parentActivity, R.color.colorPrimary)));

				if (isReturnMode()) {
					aBar
							.setBackgroundDrawable(new ColorDrawable(
									ContextCompat.getColor(parentActivity, R.color.colorPrimaryReturn))
							);
				}
			}
			applyStatusBarColor();
		}
	}

	private void updateTitle() {
		FragmentActivity parentActivity = getActivity();
		if (parentActivity != null) {
			ActionBar aBar = ((AppCompatActivity) parentActivity).getSupportActionBar();
			if (aBar != null) {
				SharedPreferences prefs = LibApp.getPreferences();
				if (prefs == null) return;
				Resources r = LibApp.getResourcesFromApp();

				// The title joins the mode caption and the store name, dropping separators for
				// empty parts. On a phone in return mode with store "Main" it reads "<return
				// title> (Main)"; on a tablet it reads "<ledger>: <return title> (Main)". With an
				// empty store name the bracketed part is left out.
				String server = prefs.getString("pref_store_name", r.getString(R.string.store_name_default));
				String caption = isReturnMode() ? r.getString(R.string.return_title) : r.getString(R.string.receipts);

				if (LibUtils.isTablet()) {
					caption = r.getString(R.string.ledger) + (TextUtils.isEmpty(caption) ? caption : ": " + caption)
							+ (TextUtils.isEmpty(server) ? server : " (" + server + ")");
				} else {
					caption = (TextUtils.isEmpty(caption) ? caption : caption + " ")
							+ (TextUtils.isEmpty(server) ? server : "(" + server + ")");
				}
				aBar.setTitle(caption);
			}
		}
	}

	/**
	 * Reads the nested LiveData, which starts as false, so the value is never null.
	 */
	public boolean isReturnMode() {
		return this.docsState.getValue().returnMode.getValue();
	}

	/**
	 * setValue must run on the main thread. A changed value reaches onShown through the distinct
	 * observer, which reloads the list. Switching return mode off also records a journal page
	 * view.
	 */
	public void setReturnMode(boolean value) {
		this.docsState.getValue().returnMode.setValue(value);
		if (!value) EventTracker.trackEventPairs("PAPP_ReceiptLog_pageView");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		updateActionBar();
		updateTitle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cache is set up before any view reads clients, products or documents from it. The
		// customer display is then connected and given its background image; onStart later calls
		// showWelcome on it.
		LibCache.init(LibApp.getAppContext(), LibUtils.getClient());
		app.printer.SunmiDisplay.connect();
		app.printer.SunmiDisplay.showBitmap(
				BitmapFactory.decodeResource(
						getResources(), R.mipmap.customer_screen_background));
		Bundle args = getArguments();
		if (args != null) {
			// Return mode comes only from the arguments; without arguments it stays false.
			setReturnMode(args.getBoolean("arg_return_mode", false));
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_returns, container, false);

		// The detail pane exists only in some layouts. When it does, a ReceiptFragment is placed
		// in it and kept invisible until selectDoc shows it.
		detailContainer = view.findViewById(R.id.doc_detail_container);
		if (view.findViewById(R.id.fragment_detail_container) != null) {
			detailFragment = ReceiptFragment.newInstance(new Bundle());
			FragmentManager fmgr = getFragmentManager();
			if (fmgr != null) {
				fmgr
						.beginTransaction()
						.replace(R.id.fragment_detail_container, detailFragment)
						.commit();
			}
			detailContainer.setVisibility(View.INVISIBLE);
		}

		progressBar = view.findViewById(R.id.indeterminate_bar);

		docList = view.findViewById(R.id.doc_list);
		docList.clearFocus();
		docList.requestFocus();

		docList.setOnChildClickListener(
				(parent, v, groupPosition, childPosition, id) ->
						onChildClick(parent, v, groupPosition, childPosition, id));

		// The header row is inflated here but attached to the list only when the first adapter is
		// built and drafts exist.
		docHeaderView = inflater.inflate(R.layout.doc_list_header, docList, false);

		setupSearchViews(view);

		// The preference defaults to true, so the hint appears on the first return-mode visit;
		// showFirstVisitDialog then stores false.
		if (isReturnMode() && LibApp.getPreferences().getBoolean(firstVisitKey, true)) {
			showFirstVisitDialog();
		}

		return view;
	}

	private boolean onChildClick(ExpandableListView parent,
	                             View v, int groupPosition, int childPosition, long id) {
		selectDoc(groupPosition, childPosition);
		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LibCache.clearMemoryCache();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A barcode captured while the scanner activity was in front is picked up here when the
		// fragment resumes.
		deliverPendingBarcode();
	}

	@Override
	public void onStart() {
		super.onStart();
		app.printer.SunmiDisplay.showWelcome();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		docsState.observe(getViewLifecycleOwner(), ds -> {
			updateProgress(ds);
		});

		// distinctUntilChanged passes on the current mode at the first observation and afterwards
		// only real changes. onShown therefore runs once for a new view and once per mode switch,
		// not on a repeated setValue of the same value.
		Transformations.distinctUntilChanged(docsState.getValue().returnMode).observe(getViewLifecycleOwner(), b -> {
			onShown(view, b);
		});

		// LiveData also delivers the current value when observation starts, so a fresh view starts
		// a cache load from here as well as from onShown.
		searchState.observe(getViewLifecycleOwner(), ss -> {
			onFilterChanged(ss);
		});
	}

	@Override
	public void onExpanded(ExpandableSearchView widget) {
		Log.d(tag, "onExpandClick: ");
		ViewAnimations.expandSearch(searchContainer, widget);
	}

	private void updateProgress(DocsState ds) {
		// Visible while a server request is in flight: requestDocs sets isLoading, and every
		// callback path clears it.
		progressBar.setVisibility(ds.isLoading ? View.VISIBLE : View.GONE);
	}

	/**
	 * Re-fetches the search widgets and re-registers their listeners and the barcode receiver,
	 * collapses the dropdown fields, and reloads the list. Filter values in searchState are not
	 * cleared here.
	 */
	private void onShown(View view, Boolean b) {
		updateActionBar();
		updateTitle();
		setupSearchViews(view);

		if (contractorView != null) contractorView.collapse();

		if (productView != null) productView.collapse();

		new LoadDocsTask().execute();
	}

	/**
	 * The order matters: a pending next-page request wins over a new search. With no filter
	 * active, or when searchNeeded was false, the list is rebuilt from the local cache instead of
	 * the server.
	 */
	private void onFilterChanged(SearchParams ss) {
		Log.d(tag, "onViewCreated: search state triggered");

		if (ss.refreshPending) {
			performUpdate();
		} else if (searchIsNeeded()) {
			performDocSearch();

		} else {
			new LoadDocsTask().execute();
		}
	}

	private void performDocSearch() {
		Log.d(tag, "performDocSearch: ");
		// A new search always rebuilds the parameters and restarts paging at offset 0.
		buildRequestParams();
		searchState.getValue().offset = 0;
		requestDocs();
	}

	private void performUpdate() {
		Log.d(tag, "performUpdate: ");
		// Keeps the previous parameters and advances by one page, so offsets run 0, 50, 100 and so
		// on.
		searchState.getValue().offset += pageSize;
		requestDocs();
	}

	private void registerBarcodeField(BarcodeListener l, int fieldId) {
		barcodeReceivers.put(fieldId, l);
	}

	private void deliverPendingBarcode() {
		SharedPreferences prefs = LibApp.getPreferences();
		if (prefs == null) return;
		String barcode = prefs.getString("arg_barcode", "")
				.trim();
		int widgetId = prefs.getInt("arg_barcode_field", 0);

		// Because the defaults are "" and 0, nothing happens until both a non-empty code and the
		// id of a registered field are stored. Both keys are removed after delivery so the same
		// code is not applied again on the next resume; when no receiver matches, they stay.
		if (!barcode.isEmpty() && barcodeReceivers.containsKey(widgetId)) {
			BarcodeResult b = new BarcodeResult();
			b.displayValue = barcode;
			barcodeReceivers.get(widgetId).onBarcodeScanned(b);

			SharedPreferences.Editor e = prefs.edit();
			e.remove("arg_barcode");
			e.remove("arg_barcode_field");
			e.apply();
		}
	}

	private void buildRequestParams() {
		// A new JSONObject is made each time, so filters cleared since the last search are not
		// sent. Each key is added in its own try block, so one failure does not drop the others.
		searchState.getValue().requestParams = new JSONObject();

		try {
			if (docsState.getValue().userId != null) {
				searchState.getValue().requestParams
						.put("user", docsState.getValue().userId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// The contractor is sent as a one-element array of its id under "contractor2".
			if (searchState.getValue().contractor != null) {
				JSONArray clients = new JSONArray();
				clients.put(searchState.getValue().contractor.getId());
				searchState.getValue().requestParams.put("contractor2", clients);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (!searchState.getValue().number.isEmpty()) {
				searchState.getValue().requestParams.put("number", searchState.getValue().number);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!searchState.getValue().productId.isEmpty()) {
			try {
				searchState.getValue().requestParams.put("product_id", searchState.getValue().productId);
			} catch (Exception e) {
			}
		}
		// In return mode the server is asked only for sales and returns of sales.
		if (isReturnMode()) {
			try {
				JSONArray typeFilter = new JSONArray();
				typeFilter.put("sales");
				typeFilter.put("return_sales");

				searchState.getValue().requestParams.put("type", typeFilter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false whenever searchNeeded is false. Otherwise it returns true once any filter is
	 * set; for example, an empty number, no contractor and productId "P1" give true. A true result
	 * clears userId, so buildRequestParams, which runs right after it in onFilterChanged, adds no
	 * user key.
	 */
	private boolean searchIsNeeded() {
		if (!docsState.getValue().searchNeeded) return false;
		boolean flag =
				!(searchState.getValue().number.isEmpty() &&
						searchState.getValue().contractor == null &&
						searchState.getValue().productId.isEmpty() &&
						!searchState.getValue().contractorFlag);
		Log.d(tag, "searchIsNeeded: " + flag);
		if (flag)
			docsState.getValue().userId = null;
		return flag;
	}

	/**
	 * All three ids must be non-empty. Without them getDocs returns an empty set, and searchNeeded
	 * is false for a DocsState created at that time.
	 */
	private boolean hasRequiredSettings() {
		return
				!LibUtils.getShiftId().isEmpty() &&
						!LibUtils.getAccountId().isEmpty() &&
						!LibUtils.getStoreId().isEmpty();
	}

	private void requestDocs() {
		// isLoading is set and docsState re-set before the call so the progress bar shows at once.
		docsState.getValue().isLoading = true;
		docsState.setValue(docsState.getValue());

		ApiClient.getDocs(
				tag,
				searchState.getValue().requestParams,
				searchState.getValue().offset,
				pageSize,
				new ApiClient.ResponseCallback() {
					@Override
					public void onResponse(JSONObject response) {
						// A false status shows the server message and clears refreshPending so a
						// later scroll can ask again; the shown list is left as it was.
						if (!response.optBoolean("status")) {
							Toast.makeText(
									LibApp.getAppContext(),
									response.optString("message"),
									Toast.LENGTH_SHORT)
									.show();
							searchState.getValue().refreshPending = false;
						} else {
							final int total = response.optInt("objects");
							// An empty page while paging ends the paging: flags are reset, and
							// returning here skips handleDocsResponse, so the shown list stays
							// unchanged.
							if (total == 0 && searchState.getValue().refreshPending) {
								docsState.getValue().docs = null;
								searchState.getValue().refreshPending = false;
								docsState.getValue().isLoading = false;
								docsState.setValue(docsState.getValue());
								return;
							}
							// For example, 50 objects on a page of 50 give hasMore true, while 37
							// give false, so reaching the end then asks for nothing more.
							searchState.getValue().hasMore = total == pageSize;
							handleDocsResponse(response);
						}
						docsState.getValue().isLoading = false;
						docsState.setValue(docsState.getValue());
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or server error is logged and shown, and the same flags as a
						// failed status are reset.
						Log.e(tag, "onErrorResponse: " + error.getMessage(), error);
						Toast
								.makeText(
										LibApp.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT)
								.show();
						searchState.getValue().refreshPending = false;
						docsState.getValue().isLoading = false;
						docsState.setValue(docsState.getValue());
					}
				});
	}

	/**
	 * Replaces selectedIds with only the documents of this page, then rebuilds the list. getDocs
	 * returns this set as is because a search is active, and in paging mode onPostExecute appends
	 * the page instead of replacing the list.
	 */
	private void handleDocsResponse(JSONObject response) {
		docsState.getValue().selectedIds = new HashSet<>();

		JSONArray data = response.optJSONArray("data");
		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.optJSONObject(i);
				Receipt doc = Receipt.fromJson(item);
				docsState.getValue().selectedIds.add(doc);
			}
		}
		new LoadDocsTask().execute();
	}

	/**
	 * Runs on the background thread from doInBackground. The order is: settings check, user
	 * filter, then a cache load only when no search is active; otherwise it returns the set filled
	 * by handleDocsResponse.
	 */
	private HashSet getDocs() {
		if (!hasRequiredSettings()) return new HashSet<Receipt>();

		loadUserFilter();

		if (!searchIsNeeded()) loadDocsFromCache();

		return docsState.getValue().selectedIds;
	}

	/**
	 * Cashiers are limited to their own user id from preferences; other roles get no user filter.
	 */
	private void loadUserFilter() {
		if (LibUtils.isCashier()) {
			docsState.getValue().userId = LibApp.getPreferences().getString("pref_user", "");
		} else {
			docsState.getValue().userId = null;
		}
	}

	/**
	 * Cashiers see only documents whose seller is the current user, labelled with their own name.
	 * Other roles see every matching document, labelled through a staff-name lookup. The result
	 * replaces selectedIds.
	 */
	private void loadDocsFromCache() {
		List<Receipt> docsToSelect = new ArrayList<>();
		if (LibApp.getPreferences() == null) return;
		String storeId = LibUtils.getStoreId();
		String currUser = LibUtils.getUser();
		String currUserFio = LibUtils.getName();

		for (Receipt doc : (List<Receipt>) LibCache.getDocuments()) {
			if (LibUtils.isCashier()) {
				if (TextUtils.equals(doc.getSellerId(), currUser) &&
						matchesFilter(doc, storeId)) {
					doc.setUserName(currUserFio);
					docsToSelect.add(doc);
				}
			} else if (matchesFilter(doc, storeId)) {
				doc.setUserName(LibCache.getStaffName(doc.getSellerId()));
				docsToSelect.add(doc);
			}
		}

		if (isReturnMode()) {
			docsToSelect = filterActive(docsToSelect);
		}

		docsState.getValue().selectedIds = new HashSet<>(docsToSelect);
	}

	/**
	 * Keeps only documents not marked deleted, in their original order.
	 */
	private ArrayList filterActive(List selection) {
		ArrayList newSelection = new ArrayList();
		for (Object o : selection) {
			Receipt doc = (Receipt) o;
			if (!doc.isDeleted()) newSelection.add(doc);
		}
		return newSelection;
	}

	/**
	 * A document belongs to the store when the store is either its source or its target; a deleted
	 * document never matches.
	 */
	private boolean matchesFilter(Receipt doc, @NonNull String storeId) {
		boolean matchStore = doc.getSourceEntity().getId().equals(storeId)
				|| doc.getTarget().getId().equals(storeId);
		return matchStore && !doc.isDeleted();
	}

	/**
	 * Called by the adapter when the last row is fetched; LoadDocsTask connects it to requestMore.
	 */
	interface LoadMoreListener {
		void onLoadMore();
	}

	/**
	 * Each group is a map holding the day title under "arg_name", and each child is a map holding
	 * the Receipt under "arg_object". Group rows are drawn by the superclass and document rows by
	 * getChildView.
	 */
	private static class DocsAdapter extends SimpleExpandableListAdapter {
		private final String className = DocsAdapter.class.getSimpleName();
		private DateFormat timeFormat;
		private LayoutInflater inflater;
		private int selectedColor = 0;
		private int normalColor = 0;
		private Receipt selectedDoc;
		ArrayList groups;
		ArrayList children;
		private LoadMoreListener loadMoreListener;

		DocsAdapter(
				Context context,
				List<? extends Map<String, ?>> groupData,
				String[] groupFrom,
				int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				String[] childFrom,
				int[] childTo) {
			super(
					context,
					groupData,
					R.layout.list_item_collapsed_row,
					groupFrom,
					groupTo,

					childData,
					R.layout.list_row,
					childFrom,
					childTo);

			inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
			selectedDoc = new Receipt();
			selectedColor = R.color.select_item_material_light;
			normalColor = R.color.material_color_blue_gray_800;

			// These are the same list objects handed to the superclass, so setDocs and appendDocs
			// change them in place and the superclass reads the new content. Callers pass fresh
			// ArrayList copies, so the task's own lists are not shared with the adapter.
			groups = (ArrayList<?>) groupData;
			children = (ArrayList<?>) childData;
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// An out-of-range group, or any exception from the superclass, yields 0 instead of
			// failing.
			int ln;
			if (groupPosition < getGroupCount()) {
				try {
					ln = super.getChildrenCount(groupPosition);
				} catch (Exception e) {
					ln = 0;
				}
			} else ln = 0;
			return ln;
		}

		/**
		 * Returns null for positions out of range or for a child that is not a map. Fetching the
		 * last child of the last group calls loadMoreListener, so it must be set before the first
		 * call. This happens when that row is drawn, and also when selectDoc or onPostExecute
		 * fetch it; with a single document, getChild(0, 0) alone triggers it.
		 */
		@Override
		public Receipt getChild(int groupPosition, int childPosition) {
			Receipt d = null;
			if (groupPosition < getGroupCount() &&
					childPosition < getChildrenCount(groupPosition)) {

				Object cObj = super.getChild(groupPosition, childPosition);
				if (cObj instanceof HashMap) {
					d = (Receipt) ((HashMap) cObj).get("arg_object");
				}

				if (isLastChild(groupPosition, childPosition)) {
					loadMoreListener.onLoadMore();
				}
			}
			return d;
		}

		/**
		 * Only the final row of the final group counts, not the last row of each group.
		 */
		private boolean isLastChild(int groupPosition, int childPosition) {
			return
					groupPosition == getGroupCount() - 1 &&
							childPosition == getChildrenCount(groupPosition) - 1;
		}

		/**
		 * Full replacement; notifyDataSetInvalidated makes the list rebuild its rows rather than
		 * just refresh them.
		 */
		public void setDocs(ArrayList<?> docs, ArrayList<?> listData) {
			this.groups.clear();
			this.groups.addAll(docs);

			this.children.clear();
			this.children.addAll(listData);

			notifyDataSetInvalidated();
		}

		public void setSelected(Receipt doc) {
			selectedDoc = doc;
			notifyDataSetChanged();
		}

		public void setLoadMoreListener(LoadMoreListener listener) {
			loadMoreListener = listener;
		}

		/**
		 * Groups from the new page are added after the existing ones and are not merged with an
		 * existing group for the same day.
		 */
		public void appendDocs(ArrayList<?> docs, ArrayList<?> listData) {
			this.groups.addAll(docs);
			this.children.addAll(listData);
			notifyDataSetChanged();
		}

		@Override
		public View getChildView(
				int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			final Receipt doc = getChild(groupPosition, childPosition);
			View vi = convertView == null ?
					inflater.inflate(R.layout.list_row, parent, false) : convertView;

			// Receipt equality decides the highlight; until setSelected runs, rows are compared
			// with the empty Receipt made in the constructor.
			boolean isSelected = doc.equals(selectedDoc);
			vi.findViewById(R.id.doc_row_container).setBackgroundResource(isSelected ? selectedColor : normalColor);

			TextView docTitle = vi.findViewById(R.id.doc_title);
			TextView docComment = vi.findViewById(R.id.doc_comment);
			TextView docSum = vi.findViewById(R.id.doc_sum);
			TextView docTime = vi.findViewById(R.id.doc_time);
			ImageView docTypeIcon = vi.findViewById(R.id.doc_icon);
			ImageView docCommentIcon = vi.findViewById(R.id.doc_note_icon);
			ImageView docStateIcon = vi.findViewById(R.id.doc_state_icon);
			// The sum label shows only for documents that go into the drafts group, where isStatus
			// is false.
			vi.findViewById(R.id.doc_sum_label).setVisibility(doc.isStatus() ? View.GONE : View.VISIBLE);
			vi.findViewById(R.id.doc_fio_label).setVisibility(View.GONE);
			vi.findViewById(R.id.doc_state_icon_container).setVisibility(View.GONE);
			// isSended picks the dark icon set and a plain title; the other branch uses white
			// icons and appends an incoming note.
			if (doc.isSended()) {
				// outgoing
				switch (doc.getDocType().getType()) {
					case CHANGE: {
						docTypeIcon.setImageResource(R.drawable.ic_swap_horiz_black_24dp);
						break;
					}
					case MOVEMENT: {
						docTypeIcon.setImageResource(R.drawable.ic_compare_arrows_black_24dp);
						break;
					}
					case PURCHASE: {
						docTypeIcon.setImageResource(R.drawable.ic_redo_black_24dp);
						break;
					}
					case RETURN_PURCHASE: {
						docTypeIcon.setImageResource(R.drawable.ic_undo_black_24dp);
						break;
					}
					case SALE: {
						docTypeIcon.setImageResource(R.drawable.ic_refund_out);
						break;
					}
					case RETURN_SALE: {
						docTypeIcon.setImageResource(R.drawable.ic_return_sale_out);
						break;
					}
					default: {
						docTypeIcon.setImageBitmap(null);
					}
				}
				docTitle.setText(doc.getName() + " " + doc.getNumber());

			} else {
				// incoming
				switch (doc.getDocType().getType()) {
					case CHANGE: {
						docTypeIcon.setImageResource(R.drawable.ic_swap_horiz_white_24dp);
						break;
					}
					case MOVEMENT: {
						docTypeIcon.setImageResource(R.drawable.ic_compare_arrows_white_24dp);
						break;
					}
					case PURCHASE: {
						docTypeIcon.setImageResource(R.drawable.ic_redo_white_24dp);
						break;
					}
					case RETURN_PURCHASE: {
						docTypeIcon.setImageResource(R.drawable.ic_undo_white_24dp);
						break;
					}
					case SALE: {
						docTypeIcon.setImageResource(R.drawable.ic_refund_in);
						break;
					}
					case RETURN_SALE: {
						docTypeIcon.setImageResource(R.drawable.ic_return_sale_in);
						break;
					}
					default: {
						docTypeIcon.setImageBitmap(null);
					}
				}
				// For name "Sale" and number "12", "Sale 12 " has length 8, so the colour span
				// runs from 8 to the end and covers only the appended note.
				String docName = doc.getName() + " " + doc.getNumber() + " ";
				int nameLen = docName.length();
				docName += LibApp.getResourcesFromApp().getString(R.string.still_incoming);
				Spannable spannable = new SpannableString(docName);
				int len = docName.length();
				spannable.setSpan(
						new ForegroundColorSpan(ContextCompat.getColor(LibApp.getAppContext(), R.color.doc_list_notification_text_color)),
						nameLen,
						len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				docTitle.setText(spannable);

			}
			// The sum is blank for empty changes, movements and outgoing changes, and otherwise
			// uses two decimals. The date is held in seconds and scaled to milliseconds for
			// formatting.
			docSum.setText(!doc.isEmptyChange() && !doc.isMovement() && !doc.isChangeOut() ? Money.format(doc.getSum(), 2) : "");
			docTime.setText(timeFormat.format(doc.getDate() * 1000L));
			docComment.setText(doc.getUserName());
			docCommentIcon.setVisibility(TextUtils.isEmpty(doc.getComment()) ?
					View.GONE : View.VISIBLE);

			docStateIcon.setVisibility(View.VISIBLE);
			// Values 1 to 4 each pick an icon, and any other value hides it. The icon is made
			// visible just above, so a recycled row that had it hidden is reset.
			switch (doc.getState()) {
				case 1: {
					docStateIcon.setImageResource(R.drawable.ic_info_outline_black_24dp);
					break;
				}
				case 2: {
					docStateIcon.setImageResource(R.drawable.ic_description_black_24dp);
					break;
				}
				case 3: {
					docStateIcon.setImageResource(R.drawable.ic_check_circle_black_24dp);
					break;
				}
				case 4: {
					docStateIcon.setImageResource(R.drawable.ic_cancel_black_24dp);
					break;
				}
				default: {
					docStateIcon.setVisibility(View.GONE);
				}
			}
			return vi;
		}

	}

	/**
	 * Загрузить список документов. Фильтрация и сортировка происходит в фоновом режиме.
	 * В методе onPostExecute() задается ListAdapter для listView.
	 */
	private class LoadDocsTask extends AsyncTask<Void, Void, Void> {
		private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
		private ArrayList groups = new ArrayList<>();
		/**
		 * Distinct group keys: the start of the day in milliseconds, or Long.MAX_VALUE for drafts.
		 * Index i here matches groups entry i and children entry i.
		 */
		private ArrayList<Long> workDays = new ArrayList<>();
		private ArrayList children = new ArrayList();
		private Map<String, Object> groupMap = null;
		private Map<String, Object> childMap = null;
		private List<Receipt> docs = new ArrayList<>();
		private String[] groupFrom = {"arg_name"};
		private String[] childFrom = {"arg_object"};
		private int[] groupTo = {R.id.doc_title};
		private int[] childTo = {R.id.doc_title};
		/**
		 * Set when any document lands in the drafts group; onPostExecute uses it to decide on the
		 * header row.
		 */
		boolean hasDrafts = false;

		/**
		 * Runs only while the last page was full and no page is pending. refreshPending routes the
		 * resulting filter change to performUpdate.
		 */
		private void requestMore() {
			if (searchState.getValue().hasMore && !searchState.getValue().refreshPending) {
				searchState.getValue().refreshPending = true;
				searchState.postValue(searchState.getValue());
			}
		}

		/**
		 * Works in three passes: collect distinct keys, each with an empty child list; sort the
		 * keys in descending order; then title the groups and place documents by indexOf. Sorting
		 * after the child lists exist keeps them aligned because all are still empty. Drafts sort
		 * first because their key is the largest. Null documents and documents with date 0 are
		 * skipped entirely.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			Resources resources = LibApp.getResourcesFromApp();
			docs = new ArrayList<>(getDocs());
			long groupName;
			ArrayList list;

			for (Object doc1 : docs) {
				Receipt doc = (Receipt) doc1;
				if (doc != null && doc.getDate() != 0) {
					groupName = Money.startOfDay(doc.getDate() * 1000L);
					if (!doc.isStatus()) {
						hasDrafts = true;
						groupName = Long.MAX_VALUE;
					}

					if (!workDays.contains(groupName)) {
						workDays.add(groupName);
						children.add(new ArrayList<Map<String, String>>());
					}
				}
			}
			Collections.sort(workDays, Sorters.longDescending);

			long today = DateUtils.getTodayStart();
			long yesterday = DateUtils.getYesterdayStart();

			for (Long day : workDays) {
				String groupTitle;
				// With T as the start of today, a key from yesterday afternoon is below T but not
				// below the start of yesterday, so the group is titled "yesterday". Older keys get
				// the full date format.
				if (day == Long.MAX_VALUE) groupTitle = resources.getString(R.string.drafts);
				else if (day >= today) groupTitle = resources.getString(R.string.today);
				else if (day >= yesterday) groupTitle = resources.getString(R.string.yesterday);
				else groupTitle = dateFormat.format(day);
				groupMap = new LinkedHashMap<>();
				groupMap.put(groupFrom[0], groupTitle);
				groups.add(groupMap);
			}

			for (Object o : docs) {
				Receipt doc = (Receipt) o;
				if (doc != null && doc.getDate() != 0) {
					long date = -1;
					if (doc.isStatus()) {
						date = Money.startOfDay(doc.getDate() * 1000L);
					} else date = Long.MAX_VALUE;

					if (workDays.contains(date)) {
						int index = workDays.indexOf(date);
						list = (ArrayList) children.get(index);
						childMap = new LinkedHashMap<>();
						childMap.put(childFrom[0], doc);
						list.add(childMap);
					}
				}
			}
			// Within each group, documents are sorted newest first by Sorters.mapDateDescending.
			for (int i = 0; i < children.size(); i++) {
				Collections.sort((List) children.get(i), Sorters.mapDateDescending);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			Log.d(tag, "onPostExecute: load docs task");
			// A load that ends after the screen was left draws nothing.
			if (!isAdded()) return;
			// The not-found text appears when searchNeeded is true, and the empty-journal text
			// otherwise.
			if (emptyView != null) {
				emptyView.setVisibility(docs.isEmpty() ? View.VISIBLE : View.GONE);
				TextView tv = emptyView.findViewById(R.id.empty_msg);
				tv.setText(docsState.getValue().searchNeeded ?
						R.string.not_found_msg :
						R.string.empty_journal_msg);
			}

			if (docList != null && docHeaderView != null) {
				// The adapter is built once and reused. The header row is added only at that
				// moment, so drafts that appear on a later load add no header.
				if (adapter == null) {
					// если существуют черковики, добавляем
					// строку
					if (hasDrafts)
						docList.addHeaderView(docHeaderView);

					adapter = new DocsAdapter(requireContext(),
							new ArrayList<>(groups),
							groupFrom,
							groupTo,
							new ArrayList<>(children),
							childFrom,
							childTo);

					adapter.setLoadMoreListener(
							() -> requestMore()
					);

					docList.setAdapter(adapter);
				}
				Log.d(tag, "onPostExecute: update needed>>" + searchState.getValue().refreshPending);
				// A page result is appended and refreshPending cleared so requestMore can fire
				// again. Any other result replaces the whole list, re-sets docsState and scrolls
				// to the top.
				if (searchState.getValue().refreshPending) {
					adapter.appendDocs(groups, children);
					searchState.getValue().refreshPending = false;
					docsState.getValue().selectedIds.addAll(docs);
				} else {
					docsState.getValue().selectedIds = new HashSet<>(docs);
					docsState.setValue(docsState.getValue());
					adapter.setDocs(groups, children);
					docList.smoothScrollToPosition(0);
				}
				// раскрываем все группы
				expandAllGroups();
				// выделяем первый документ в списке или ни чего не делаем если список
				// пуст

				if (adapter.getChild(0, 0) != null &&
						detailFragment != null) {
					// Runs only in two-pane layouts, after every load including appended pages.
					// getChild(0, 0) is evaluated before the pane check, so it can trigger
					// requestMore even when there is no pane.
					selectDoc(0, 0);
				}
				// The keyboard is hidden unless the search field holds focus.
				if (!searchView.isSearchFocused())
					((BaseDialogActivity) requireActivity()).hideKeyboard();
			} else {
				AppLogger.logError("Документы не могут быть отображены, так как mDocView или mDocHeaderView равен null.");
			}
		}
	}

	/**
	 * Requires an adapter. It opens the detail first, then highlights the row, then reveals the
	 * pane that onCreateView left invisible.
	 */
	private void selectDoc(int group, int child) {
		openDocDetail(selectedDoc = adapter.getChild(group, child));
		adapter.setSelected(selectedDoc);
		if (detailContainer != null) {
			detailContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Called from onCreateView and again on every mode switch, so listeners and the product
	 * barcode receiver are registered again each time.
	 */
	private void setupSearchViews(View view) {
		searchContainer = view.findViewById(R.id.search_view_container);
		searchView =
				view.findViewById(R.id.doc_search);
		searchView.setExpandAnimator(this);
		searchView.setOnSearchTextListener(new ExpandableSearchView.SearchTextListener() {
			@Override
			public void onTextChanged2(String newText) {
				// Emptying the text resets the number filter and posts searchState. contractorFlag
				// is set to true before the post and back to false right after it.
				if (newText.isEmpty()) {
					searchState.getValue().number = "";
					searchState.getValue().contractorFlag = true;
					searchState.postValue(searchState.getValue());
					searchState.getValue().contractorFlag = false;
				}
			}

			@Override
			public void onSearchSubmitted(String query) {
				// The submitted text becomes the number filter. Posting runs onFilterChanged,
				// which starts a server search when searching is enabled.
				searchState.getValue().number = query;
				searchState.postValue(searchState.getValue());
			}

			@Override
			public void onCleared() {
				searchState.getValue().number = "";
				searchState.getValue().contractorFlag = true;
				searchState.postValue(searchState.getValue());
				searchState.getValue().contractorFlag = false;
			}
		});

		// The one-element array lets the anonymous listener record that it has expanded. The
		// listener waits until the container has a width, removes itself, and expands the search
		// when a child reports it is open. Every child is cast to ExpandableSearchView, so the
		// container must hold only those. Returning true lets drawing proceed.
		final boolean[] postAnimate = {false};
		ViewTreeObserver.OnPreDrawListener l = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (searchContainer.getWidth() > 0 && !postAnimate[0]) {
					searchContainer.getViewTreeObserver().removeOnPreDrawListener(this);
					for (int i = 0; i < searchContainer.getChildCount(); i++) {
						View v = searchContainer.getChildAt(i);
						if (((ExpandableSearchView) v).getOpened()) {
							Log.d(tag, "onPreDraw: animate from ledger");
							ViewAnimations.expandSearch(searchContainer, searchView);
							postAnimate[0] = true;
							break;
						}
					}
				}
				return true;
			}
		};
		searchContainer.getViewTreeObserver().addOnPreDrawListener(l);
		// поиск по контрагенту
		contractorView =
				view.findViewById(R.id.contractor_search);

		// Dropdown items come from the cache: all clients for this field, and products excluding
		// groups for the product field.
		contractorView.setItemsList(LibCache.getClients());
		contractorView.setExpandAnimator(this);
		contractorView.setOnDropDownItemListener(new AutoCompleteImageView.DropDownItemListener() {
			@Override
			public void onItemCleared() {
				searchState.getValue().contractor = null;
				searchState.postValue(searchState.getValue());
			}

			@Override
			public void onItemSelected(Object obj) {
				// The whole client is stored, but buildRequestParams sends only its id.
				searchState.getValue().contractor = (Client) obj;
				searchState.postValue(searchState.getValue());
			}
		});

		// поиск по товару
		productView =
				view.findViewById(R.id.doc_product_search);

		productView.setItemsList(LibCache.getNonGroupProducts());
		productView.setExpandAnimator(this);
		productView.setOnDropDownItemListener(new AutoCompleteImageView.DropDownItemListener() {
			@Override
			public void onItemCleared() {
				searchState.getValue().productId = "";
				searchState.postValue(searchState.getValue());
			}

			@Override
			public void onItemSelected(Object aObject) {
				searchState.getValue().productId = ((Product) aObject).getId();
				searchState.postValue(searchState.getValue());
			}
		});
		// Tapping the product field starts the barcode scanner.
		productView.setOnFocusClickListener(
				() -> openBarcodeScanner()
		);

		emptyView = view.findViewById(R.id.empty_msg_container);

		// The product field is registered under its own view id, the same id openBarcodeScanner
		// saves before scanning.
		registerBarcodeField(productView, productView.getId());

		ImageView addDocView = view.findViewById(R.id.add_doc_btn);

		addDocView.setOnClickListener(this::createReturnDoc);
	}

	/**
	 * Uses the side pane when present. Otherwise it wraps the document in a DOC TaggedValue and
	 * opens ActDetail with it under "arg_object".
	 */
	private void openDocDetail(Receipt doc) {
		if (detailFragment != null) {
			detailFragment.setDocument(doc);
		} else {
			TaggedValue tv =
					new TaggedValue(TaggedValue.EntryKind.DOC, doc);

			FragmentActivity parent = getActivity();
			if (parent != null) {
				Intent i = new Intent(parent, ActDetail.class);
				i.putExtra("arg_object", tv);
				ContextCompat
						.startActivity(
								parent, i,
								new Bundle()
						);
			}
		}
	}

	/**
	 * The dialog is requested through a broadcast with action "action_show_dialog". The flag is
	 * written right after sending, so the hint appears only once, whatever the user picks.
	 */
	private void showFirstVisitDialog() {
		Intent msgIntent = new Intent();
		msgIntent.setAction("action_show_dialog");
		msgIntent.putExtra(
				"dialog_data",
				new IntentDialog(
						getString(R.string.select_item_for_return_msg),
						getString(R.string.i_understand),
						getString(R.string.back),
						"",
						null,
						0,
						false));
		requireContext().sendBroadcast(msgIntent);

		// устанавливаем значение в false, диалог с информацией по
		// возврату больше не отображатеся
		LibApp.getPreferences().edit().putBoolean(firstVisitKey, false).apply();
	}

	/**
	 * Requires an adapter; it expands every group so all rows are visible after each load.
	 */
	public void expandAllGroups() {
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++)
			docList.expandGroup(i);
	}

	/**
	 * Uses the same color choice as updateActionBar, so the status bar matches the action bar in
	 * both modes.
	 */
	@Override
	protected int statusBarColor() {
		return ContextCompat.getColor(requireContext(),
				isReturnMode() ?
						R.color.colorPrimaryReturn :
						R.color.colorPrimary);
	}

	/**
	 * Text filters use "" when unset rather than null, because buildRequestParams and
	 * searchIsNeeded call isEmpty on them.
	 */
	private class SearchParams {
		public String number = "";
		public String productId = "";
		public Boolean contractorFlag = Boolean.FALSE;
		public Client contractor = null;
		public JSONObject requestParams = null;
		/**
		 * Offset of the next server page: 0 after a new search, and increased by pageSize in
		 * performUpdate.
		 */
		public int offset = 0;
		public boolean hasMore = false;
		/**
		 * True from requestMore until the page is shown or the request fails. It routes the next
		 * searchState change to performUpdate and makes onPostExecute append instead of replace.
		 */
		public boolean refreshPending = false;

		SearchParams() {

		}
	}

	private class DocsState {
		public MutableLiveData<Boolean> returnMode = new MutableLiveData<>(Boolean.FALSE);
		public String userId = null;
		/**
		 * Holds the Receipt objects currently listed, filled either from the cache or from a
		 * server page.
		 */
		public HashSet selectedIds = new HashSet<Receipt>();
		public ArrayList docs = null;
		public boolean isLoading = false;
		/**
		 * Computed once, when the fragment builds its DocsState. Settings that appear later do not
		 * enable searching for this fragment.
		 */
		public boolean searchNeeded = hasRequiredSettings();

		DocsState() {

		}
	}
}
