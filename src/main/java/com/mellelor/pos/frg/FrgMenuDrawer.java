/*
 * Builds the app's side navigation drawer: a ListView with a header showing the user's name and
 * avatar, a footer showing the app version, and one row per entry in the menu_drawer string array.
 * Each entry name is resolved to an id resource and a string resource of the same name. The id
 * picks the row's layout and its status or visibility checks, and it also serves as the list item
 * id that a click passes to the host's MenuHandler. The call order matters: onAttach takes the
 * host as MenuHandler and keeps its Resources, onCreateView builds the list with header and
 * footer, and onActivityCreated finds the DrawerLayout in the activity, sets the adapter and
 * toggle, and on a fresh start selects the cashbox entry. refresh redraws rows and header after
 * state changes, and onStop cancels avatar requests tagged "FrgMenuDrawer".
 */
package com.mellelor.pos.frg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.mellelor.pos.ActMain;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.WebKassaApi;

import app.analytics.EventTracker;
import app.fiscal.FiscalService;
import app.log.AppLogger;
import app.main.BaseFragment;
import app.printer.SunmiDisplay;
import connector.ConnectorSettings;
import credentials.Credentials;
import gateway.GatewaySettings;
import menu.MenuHandler;
import pos.zpos.ZposOperations;

import printer2.LibCache;
import printer2.Permissions;
import printer2.QrPaySettings;

/**
 * The host activity must implement MenuHandler, must contain R.id.layMain (a DrawerLayout) and
 * R.id.drawerLayout, and must be an ActMain, because the badge row casts the adapter's context to
 * it.
 */
public class FrgMenuDrawer extends BaseFragment {

    /**
     * Set in onAttach from the host context; every menu selection is routed through it.
     */
    private MenuHandler menuHandler;
    /**
     * Stays null until onActivityCreated, which is why syncDrawerToggle checks it;
     * onConfigurationChanged and onOptionsItemSelected use it without a check.
     */
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * The panel found by R.id.drawerLayout; the DrawerLayout itself is found by R.id.layMain and
     * kept in drawerLayout.
     */
    private View drawerView;
    /**
     * Root view returned by onCreateView; the header and footer are attached to it.
     */
    private ListView menuList;
    private Button accountButton;
    private ImageView avatarView;
    private TextView avatarInitial;
    /**
     * Null until onActivityCreated, so refresh checks it before notifying.
     */
    private MenuAdapter adapter;
    /**
     * Taken from the host context in onAttach and used to turn a clicked id back into its entry
     * name for analytics.
     */
    private Resources resources;

    /**
     * Runs through drawerLayout.post so the toggle icon is synced after layout; closing afterwards
     * makes the drawer start closed.
     */
    private void syncDrawerToggle() {
        if (drawerToggle != null) {
            drawerToggle.syncState();
            closeDrawer();
        }
    }

    /**
     * The id comes from MenuAdapter.getItemId, so it is the resource id resolved for that row and
     * fits in an int; the header and footer are added as non-selectable, so their clicks do not
     * reach this method.
     */
    private void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int menuId = (int) id;
        onMenuSelected(menuId);
    }

    /**
     * The handler is told first and the drawer is closed before analytics runs, so a failure in
     * the tracking block, which is caught and printed, cannot stop navigation. Example:
     * R.id.menu_cashbox has entry name "menu_cashbox", giving event "papp_click_menu_menu_cashbox"
     * with "$name" set to the string resource of the same name.
     */
    private void onMenuSelected(int menuId) {
        menuHandler.selectMenuItem(menuId);
        closeDrawer();
        try {
            Context context = getContext();
            String menuKey = resources.getResourceEntryName(menuId);
            String menuName = "";
            if (context != null) {
                // If no string resource shares the entry name, getIdentifier returns 0, getString
                // throws, and the catch skips the event; with no context, the event is sent with
                // an empty name.
                int resourceId = resources.getIdentifier(menuKey,
                        "string", context.getPackageName());
                menuName = resources.getString(resourceId);
            }
            EventTracker.trackEventPairs("papp_click_menu_" + menuKey,
                    "$name", menuName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scrolls to the top so the drawer always opens at the header; needs onCreateView and
     * onActivityCreated to have run, since menuList and drawerLayout are used unchecked.
     */
    public void openDrawer() {
        Log.d("FrgMenuDrawer", "openDrawer: ");
        menuList.smoothScrollToPosition(0);
        drawerLayout.openDrawer(drawerView);
    }

    /**
     * Called after every selection and from syncDrawerToggle, and also resets the scroll position.
     */
    public void closeDrawer() {
        menuList.smoothScrollToPosition(0);
        drawerLayout.closeDrawer(drawerView);
    }

    /**
     * Returns false while drawerLayout is still unset, before onActivityCreated.
     */
    public boolean isDrawerOpen() {
        return  drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * Resets the header to the name's first letter, then starts a background load that can replace
     * it with the picture. Example: pref_name "Cashier" shows "C"; an empty name leaves the
     * initial blank but visible.
     */
    private void updateProfile() {
        if (avatarInitial == null || avatarView == null) return;
        Resources res = LibApp.getResourcesFromApp();
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs == null) return;

        String name = prefs.getString("pref_name", "");
        // Clears the previous picture so an old avatar is not left showing while a new load runs
        // or after pref_pic is cleared.
        avatarView.setImageBitmap(null);
        avatarInitial.setText(null);
        avatarInitial.setVisibility(View.VISIBLE);
        if (!name.isEmpty()) {
            avatarInitial.setText(String.valueOf(name.charAt(0)));
        }

        String profileUrl = prefs.getString("pref_pic", "");
        if (!TextUtils.isEmpty(profileUrl)) {
            // The image is requested as a square of R.dimen.size72 pixels; the "FrgMenuDrawer" tag
            // matches the one cancelled in onStop.
            int size = res.getDimensionPixelSize(R.dimen.size72);
            ApiClient.loadSquareImage("FrgMenuDrawer", profileUrl, size,
                    new AvatarListener(avatarInitial, avatarView));
        }
    }

    /**
     * Static, so it does not hold the fragment; it holds the two header views only until the first
     * callback, then drops them, so a second callback changes nothing.
     */
    private static class AvatarListener implements ApiClient.BitmapCallback {
        private TextView initialView;
        private ImageView avatarImage;

        AvatarListener(TextView initialView, ImageView avatarImage) {
            this.initialView = initialView;
            this.avatarImage = avatarImage;
        }

        private void clearViews() {
            initialView = null;
            avatarImage = null;
        }

        /**
         * On success the picture replaces the initial letter.
         */
        @Override
        public void onResponse(Bitmap bm) {
            if (initialView != null && avatarImage != null) {
                avatarImage.setImageBitmap(bm);
                initialView.setVisibility(View.GONE);
            }
            clearViews();
        }

        /**
         * On failure the error is logged and the initial letter stays as the fallback.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            AppLogger.logVolleyError(error);
            if (initialView != null && avatarImage != null) {
                avatarImage.setImageBitmap(null);
                initialView.setVisibility(View.VISIBLE);
            }
            clearViews();
        }
    }

    /**
     * notifyDataSetChanged makes the list rebind its rows, which re-runs every status and
     * visibility check in MenuAdapter.getView; the header name and avatar are reloaded as well.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (accountButton != null) {
            accountButton.setText(LibUtils.getName());
        }
        updateProfile();
    }

    /**
     * The ListView is the fragment's whole view; the header and footer are added here, before
     * onActivityCreated sets the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        menuList = (ListView) inflater.inflate(R.layout.lst_drawer, container, false);
        menuList.setOnItemClickListener(this::onMenuItemClick);

        addHeaderView(inflater);
        addFooterView(inflater);

        return menuList;
    }

    /**
     * Added with isSelectable false, so tapping the header does not trigger onMenuItemClick.
     */
    private void addHeaderView(LayoutInflater inflater) {
        View headerView = inflater.inflate(R.layout.hdr_drawer, menuList, false);

        avatarView = headerView.findViewById(R.id.avatarImage);
        avatarInitial = headerView.findViewById(R.id.avatarText);
        accountButton = headerView.findViewById(R.id.accountView);
        accountButton.setText(LibUtils.getName());

        menuList.addHeaderView(headerView, null, false);
    }

    /**
     * Shows LibApp.getVersionName through the format_version string; also added as non-selectable.
     */
    private void addFooterView(LayoutInflater inflater) {
        Resources res = LibApp.getResourcesFromApp();
        View footerView = inflater.inflate(R.layout.ftr_drawer, menuList, false);

        TextView verTextView = footerView.findViewById(R.id.versionView);
        verTextView.setText(res.getString(R.string.format_version,
                LibApp.getVersionName()));

        menuList.addFooterView(footerView, null, false);
    }

    /**
     * A host that does not implement MenuHandler fails at attach time with a message naming the
     * context, rather than on the first click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            menuHandler = (MenuHandler) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context
                    + " должен реализовывать интерфейс MenuHandler");
        }
        resources = context.getResources();
    }

    /**
     * Forwards the change so the toggle can update its icon; drawerToggle must already be set by
     * onActivityCreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Needs the activity's views, so the drawer wiring happens here rather than in onCreateView;
     * menuList must already exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // Fails immediately with an explicit message instead of a later null dereference.
        if (activity == null) throw new NullPointerException("activity == null");

        drawerView = activity.findViewById(R.id.drawerLayout);
        drawerLayout = activity.findViewById(R.id.layMain);
        drawerLayout.setDrawerShadow(R.drawable.shadow, GravityCompat.START);
        // Turns off touch-mode focus on the drawer container.
        drawerLayout.setFocusableInTouchMode(false);

        // Each name in menu_drawer must match both an id resource and a string resource; see
        // loadResourceIds.
        String[] menuItems = activity.getResources().getStringArray(R.array.menu_drawer);
        adapter = new MenuAdapter(activity, menuItems);
        menuList.setAdapter(adapter);

        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.menu_open, R.string.menu_close);
        // Posted so syncState runs after the layout pass; calling it directly here would sync
        // before the drawer is laid out.
        drawerLayout.post(this::syncDrawerToggle);
        updateProfile();

        // Registering the toggle as listener lets its icon follow the drawer as it opens and
        // closes.
        drawerLayout.addDrawerListener(drawerToggle);

        // Needed for this fragment's onOptionsItemSelected to receive the home button.
        setHasOptionsMenu(true);
        // Skipped when savedInstanceState is non-null, so a recreated fragment does not select the
        // cashbox entry again.
        if (savedInstanceState == null) {
            onMenuSelected(R.id.menu_cashbox);
        }
    }

    /**
     * The toggle consumes the home-button click to open or close the drawer; any other item falls
     * through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the same tag as the avatar load in updateProfile.
        ApiClient.cancelRequests("FrgMenuDrawer");
    }

    /**
     * Keeps two arrays parallel to the menu names, indexed by list position: the id resource and
     * the title string resource of each entry.
     */
    private static class MenuAdapter extends ArrayAdapter {
        private int[] itemIds;
        private int[] titleIds;
        private LayoutInflater inflater;
        private Context context;

        /**
         * LibCache.init runs each time an adapter is built, before the resource ids are resolved.
         */
        MenuAdapter(Context context, String[] itemNames) {
            super(context, android.R.layout.simple_list_item_1, itemNames);
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            LibCache.init(context,LibUtils.getClient());
            loadResourceIds(context, itemNames);
        }

        /**
         * Example: the name "menu_sync" gives R.id.menu_sync and R.string.menu_sync at the same
         * index; a missing resource resolves to 0, and an id of 0 falls to the default branch in
         * getView.
         */
        private void loadResourceIds(Context context, String[] itemNames) {
            Resources res = context.getResources();
            String packageName = context.getPackageName();
            int count = itemNames.length;
            itemIds = new int[count];
            titleIds = new int[count];
            for (int i = 0; i < count; i++) {
                String itemName = itemNames[i];
                itemIds[i] = res.getIdentifier(itemName, "id", packageName);
                titleIds[i] = res.getIdentifier(itemName, "string", packageName);
            }
        }

        /**
         * Returns the resolved resource id rather than the position, which onMenuItemClick passes
         * to the handler as the selected menu id.
         */
        @Override
        public long getItemId(int position) {
            return itemIds[position];
        }

        /**
         * Chooses a row builder by resource id and inflates a new row on each call, so every check
         * inside the builders runs again whenever a row is bound. Any id without a case, including
         * 0 from a missing resource, becomes a plain text row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int itemId = itemIds[position];
            final int titleId = titleIds[position];
            View view;
            switch (itemId) {
                case R.id.menu_orders:
                case R.id.menu_docs:
                case R.id.menu_info:
                    view = createLabelItem(titleId, parent);
                    break;
                case R.id.menu_store:
                    view = createTextItem(titleId, parent);
                    break;
                case R.id.menu_products:
                    view = createPlainItem(titleId, parent);
                    break;
                case R.id.menu_qrContext:
                    view = createStatusItemJ(titleId, parent);
                    break;
                case R.id.menu_ofd:
                    // When getKktType returns 5, the OFD row is a toggle row with its content
                    // hidden; for any other type it is an icon row.
                    int kktType = KktHelper.getKktType();
                    if (kktType == 5) {
                        view = createToggleItem(titleId, parent, true);
                    } else {
                        view = createSimpleItem(titleId, parent);
                    }
                    break;
                case R.id.menu_orgs:
                    view = createCheckItem(titleId, parent);
                    break;
                case R.id.menu_shops:
                    view = createProgressItem(titleId, parent);
                    break;
                case R.id.menu_cashbox:
                    view = createBadgeItem(titleId, parent);
                    break;
                case R.id.menu_account:
                    // Dev builds show a placeholder row to cashiers; everyone else gets a text
                    // row.
                    view = LibApp.isDevBuild() && LibUtils.isCashier()
                            ? createPlaceholderItem(titleId, parent)
                            : createTextItem(titleId, parent);
                    break;
                case R.id.menu_nds:
                case R.id.menu_currencies:
                    view = createPreferenceItem(titleId, parent);
                    break;
                case R.id.menu_sync:
                    view = createSyncItem(titleId, parent);
                    break;
                case R.id.menu_sync_terminal:
                    view = createDataItem(titleId, parent);
                    break;
                case R.id.menu_py:
                    view = createStatusItemP(titleId, parent);
                    break;
                case R.id.menu_tf:
                    view = createStatusItemF(titleId, parent);
                    break;
                case R.id.menu_overton:
                    view = createStatusItemO(titleId, parent);
                    break;
                case R.id.menu_zpos_context:
                    view = createZPosItem(titleId,parent);
                    break;
                default:
                    view = createTextItem(titleId, parent);
                    break;
            }
            return view;
        }

        /**
         * Spinner and status icon are hidden; the row's content is shown only with
         * Permissions.hasAccess or for an owner.
         */
        private View createPlainItem(int titleId, ViewGroup parent) {
            View view = inflater.inflate(R.layout.menu_base, parent, false);
            View itemView = view.findViewById(R.id.menu_search);

            View pbtProgress = view.findViewById(R.id.progressbar);
            pbtProgress.setVisibility(View.GONE);
            View imgvStatus = view.findViewById(R.id.imgvStatus);
            imgvStatus.setVisibility(View.GONE);

            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            labelView.setText(titleId);

            if (Permissions.hasAccess() || LibUtils.isOwner()) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
            return view;
        }
        /**
         * The icon is ic_ok when ZposOperations.isZposUsed is true and ic_table_cancel otherwise;
         * both branches hide the spinner, so only the icon is ever shown.
         */
        private View createZPosItem(int titleId, ViewGroup parent) {
            Log.d("FrgMenuDrawer", "initZPosView: ");
            View view = inflater.inflate(R.layout.menu_base, parent, false);
            View itemView = view.findViewById(R.id.menu_search);

            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            View pbtProgress = view.findViewById(R.id.progressbar);
            ImageView imgvStatus = view.findViewById(R.id.imgvStatus);

            labelView.setText(titleId);
            pbtProgress.setVisibility(View.VISIBLE);
            imgvStatus.setVisibility(View.GONE);

            if (ZposOperations.isZposUsed()) {
                pbtProgress.setVisibility(View.GONE);
                imgvStatus.setVisibility(View.VISIBLE);
                imgvStatus.setImageResource(R.drawable.ic_ok);
            } else {
                pbtProgress.setVisibility(View.GONE);
                imgvStatus.setVisibility(View.VISIBLE);
                imgvStatus.setImageResource(R.drawable.ic_table_cancel);
            }
            // When ZPOS is not used, the row is shown only if the display is bound, the fiscal
            // service is not connected, and the device is a Sunmi device in Kazakhstan; failing
            // any one of these hides it. When ZPOS is used it is always shown.
            if (!ZposOperations.isZposUsed() && (!SunmiDisplay.getInstance().isBound()
                    || FiscalService.getInstance().isConnected() ||
                    !LibUtils.isKazakhstan() || !LibUtils.isSunmiDevice())) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
            return view;
        }

        /**
         * The menu_text layout's root is itself a TextView, so it is cast and labelled directly.
         */
        private View createTextItem(int titleId, ViewGroup parent) {
            TextView view = (TextView) inflater.inflate(R.layout.menu_text, parent, false);
            view.setText(titleId);
            return view;
        }

        /**
         * When del is true the row's content view is hidden; the only call passes true.
         */
        private View createToggleItem(int textId, ViewGroup parent, Boolean del) {
            View view = inflater.inflate(R.layout.menu_toggle, parent, false);
            View itemView = view.findViewById(R.id.menu_search);
            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            labelView.setText(textId);

            if (del) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            return view;
        }

        /**
         * textId is not used; the row always shows label_placeholders.
         */
        private View createPlaceholderItem(int textId, ViewGroup parent) {
            TextView view = (TextView) inflater.inflate(R.layout.menu_text, parent, false);
            view.setText(R.string.label_placeholders);
            return view;
        }

        /**
         * Used for the orders, docs and info entries, which have a layout of their own.
         */
        private View createLabelItem(int titleId, ViewGroup parent) {
            View view = inflater.inflate(R.layout.menu_label, parent, false);
            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            labelView.setText(titleId);
            return view;
        }

        /**
         * The icon reflects Credentials.isConfigured; the row is shown when configured or when
         * LibUtils.isRussia, so in other countries an unconfigured row is hidden.
         */
        private View createStatusItemF(int titleId, ViewGroup parent) {
            View view = inflater.inflate(R.layout.menu_base, parent, false);
            View itemView = view.findViewById(R.id.menu_search);

            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            View pbtProgress = view.findViewById(R.id.progressbar);
            ImageView imgvStatus = view.findViewById(R.id.imgvStatus);

            labelView.setText(titleId);
            pbtProgress.setVisibility(View.VISIBLE);
            imgvStatus.setVisibility(View.GONE);

            if (Credentials.isConfigured()) {
                pbtProgress.setVisibility(View.GONE);
                imgvStatus.setVisibility(View.VISIBLE);
                imgvStatus.setImageResource(R.drawable.ic_ok);
            } else {
                pbtProgress.setVisibility(View.GONE);
                imgvStatus.setVisibility(View.VISIBLE);
                imgvStatus.setImageResource(R.drawable.ic_table_cancel);
            }
            if (Credentials.isConfigured() || LibUtils.isRussia()) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Same pattern with ConnectorSettings: the icon shows whether it is configured, and the
         * row is visible when configured or in Kyrgyzstan.
         */
        private View createStatusItemP(int titleId, ViewGroup parent) {
            View view = inflater.inflate(R.layout.menu_base, parent, false);
            View itemView = view.findViewById(R.id.menu_search);

            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            View pbtProgress = view.findViewById(R.id.progressbar);
            ImageView imgvStatus = view.findViewById(R.id.imgvStatus);

            labelView.setText(titleId);
            pbtProgress.setVisibility(View.VISIBLE);
            imgvStatus.setVisibility(View.GONE);

            if (ConnectorSettings.isConfigured()) {
                pbtProgress.setVisibility(View.GONE);
                imgvStatus.setVisibility(View.VISIBLE);
                imgvStatus.setImageResource(R.drawable.ic_ok);
            } else {
                pbtProgress.setVisibility(View.GONE);
                imgvStatus.setVisibility(View.VISIBLE);
                imgvStatus.setImageResource(R.drawable.ic_table_cancel);
            }
            if (ConnectorSettings.isConfigured() || LibUtils.isKyrgyzstan()) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Same pattern with GatewaySettings: the icon shows whether it is configured, and the row
         * is visible when configured or in Ukraine.
         */
        private View createStatusItemO(int titleId, ViewGroup parent) {
            View view = inflater.inflate(R.layout.menu_base, parent, false);
            View itemView = view.findViewById(R.id.menu_search);

            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            View pbtProgress = view.findViewById(R.id.progressbar);
            ImageView imgvStatus = view.findViewById(R.id.imgvStatus);

            labelView.setText(titleId);
            pbtProgress.setVisibility(View.VISIBLE);
            imgvStatus.setVisibility(View.GONE);

            if (GatewaySettings.isConfigured()) {
                pbtProgress.setVisibility(View.GONE);
                imgvStatus.setVisibility(View.VISIBLE);
                imgvStatus.setImageResource(R.drawable.ic_ok);
            } else {
                pbtProgress.setVisibility(View.GONE);
                imgvStatus.setVisibility(View.VISIBLE);
                imgvStatus.setImageResource(R.drawable.ic_table_cancel);
            }
            if (GatewaySettings.isConfigured() || LibUtils.isUkraine()) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * The row starts hidden with the icon shown. A QR mode other than -1 gives ic_ok and a
         * visible row; otherwise the icon is ic_table_cancel and the row appears only in
         * Kazakhstan with the display bound, or in Kyrgyzstan.
         */
        private View createStatusItemJ(int titleId, ViewGroup parent) {
            View view = inflater.inflate(R.layout.menu_base, parent, false);
            View itemView = view.findViewById(R.id.menu_search);

            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            View pbtProgress = view.findViewById(R.id.progressbar);
            ImageView imgvStatus = view.findViewById(R.id.imgvStatus);

            itemView.setVisibility(View.GONE);
            labelView.setText(titleId);
            pbtProgress.setVisibility(View.GONE);
            imgvStatus.setVisibility(View.VISIBLE);

            if (QrPaySettings.getQrMode() != -1) {
                imgvStatus.setImageResource(R.drawable.ic_ok);
                itemView.setVisibility(View.VISIBLE);
            } else {
                imgvStatus.setImageResource(R.drawable.ic_table_cancel);
                if (LibUtils.isKazakhstan()){
                    if (SunmiDisplay.getInstance().isBound()){
                        itemView.setVisibility(View.VISIBLE);
                    }
                } else if (LibUtils.isKyrgyzstan()){
                    itemView.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }

        /**
         * The row's content is shown only to an owner.
         */
        private View createCheckItem(int textId, ViewGroup parent) {
            View view = inflater.inflate(R.layout.menu_check, parent, false);
            View itemView = view.findViewById(R.id.menu_search);
            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            labelView.setText(textId);

            if (LibUtils.isOwner()) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * An icon row with just a label and no status logic.
         */
        private View createSimpleItem(int textId, ViewGroup parent) {
            View view = inflater.inflate(R.layout.menu_icon, parent, false);
            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            labelView.setText(textId);
            return view;
        }

        /**
         * Shows the number of open documents from ActMain.getOpenDocumentCount. Example: 3 shows a
         * "3" badge; 0 or less hides the badge container, though its text is still set.
         */
        private View createBadgeItem(int textId, ViewGroup parent) {
            View view = inflater.inflate(R.layout.menu_alert, parent, false);
            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            labelView.setText(textId);
            int alertCount = ((ActMain) context).getOpenDocumentCount();
            View alertContainer = view.findViewById(R.id.conAlert);
            TextView alertView = (TextView) view.findViewById(R.id.alertText);
            alertView.setText(String.valueOf(alertCount));
            if (alertCount > 0) {
                alertContainer.setVisibility(View.VISIBLE);
            } else {
                alertContainer.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Always shows the spinner and never changes it; the content view keeps its layout
         * visibility.
         */
        private View createProgressItem(int titleId, ViewGroup parent) {
            View view = inflater.inflate(R.layout.menu_base, parent, false);

            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            View pbtProgress = view.findViewById(R.id.progressbar);
            ImageView imgvStatus = view.findViewById(R.id.imgvStatus);

            labelView.setText(titleId);
            pbtProgress.setVisibility(View.VISIBLE);
            imgvStatus.setVisibility(View.GONE);
            return view;
        }

        /**
         * The icon is ic_table_cancel when LibUtils.getStoreId is empty and ic_ok otherwise; the
         * spinner is always hidden again, and getStoreId must not return null.
         */
        private View createDataItem(int titleId, ViewGroup parent) {
            View view = inflater.inflate(R.layout.menu_base, parent, false);

            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            View pbtProgress = view.findViewById(R.id.progressbar);
            ImageView imgvStatus = view.findViewById(R.id.imgvStatus);

            labelView.setText(titleId);
            pbtProgress.setVisibility(View.VISIBLE);
            imgvStatus.setVisibility(View.GONE);

            String storeId = LibUtils.getStoreId();
            if (storeId.isEmpty()) {
                pbtProgress.setVisibility(View.GONE);
                imgvStatus.setVisibility(View.VISIBLE);
                imgvStatus.setImageResource(R.drawable.ic_table_cancel);
            } else {
                pbtProgress.setVisibility(View.GONE);
                imgvStatus.setVisibility(View.VISIBLE);
                imgvStatus.setImageResource(R.drawable.ic_ok);
            }
            return view;
        }

        /**
         * The NDS and currencies rows read the same two preference keys, so they always show the
         * same state. The terminal-key flag decides whether the status area appears, and the
         * ok-key flag decides which icon it shows. Both flags default to false; with no
         * preferences, the status views keep their layout defaults.
         */
        private View createPreferenceItem(int titleId, ViewGroup parent) {
            View view = inflater.inflate(R.layout.menu_preference, parent, false);
            TextView labelView = (TextView) view.findViewById(R.id.labelText);
            labelView.setText(titleId);
            View itemStatus = view.findViewById(R.id.menu_status);
            ImageView imgvStatus = itemStatus.findViewById(R.id.imgvPrefStatus);
            View itemSummary = view.findViewById(R.id.menu_summary);

            itemSummary.setVisibility(View.GONE);

            SharedPreferences prefs = LibApp.getPreferences();
            if (prefs != null) {
                final String terminalKey = LibUtils.getPaymeTerminalKey();
                final String okKey = LibUtils.getPaymeTerminalOkKey();
                if (prefs.getBoolean(terminalKey, false)) {
                    itemStatus.setVisibility(View.VISIBLE);
                } else {
                    itemStatus.setVisibility(View.GONE);
                }
                if (prefs.getBoolean(okKey, false)) {
                    imgvStatus.setImageResource(R.drawable.ic_ok);
                } else {
                    imgvStatus.setImageResource(R.drawable.ic_table_cancel);
                }
            }

            return view;
        }

        /**
         * The icon reflects WebKassaApi.isFullyConfigured, while visibility depends only on the
         * country: the row's content is shown in Kazakhstan and hidden elsewhere, whatever the
         * configuration.
         */
        private View createSyncItem(int titleId, ViewGroup parent) {
                View view = inflater.inflate(R.layout.menu_base, parent, false);
                View itemView = view.findViewById(R.id.menu_search);
                TextView labelView = (TextView) view.findViewById(R.id.labelText);
                View pbtProgress = view.findViewById(R.id.progressbar);
                ImageView imgvStatus = view.findViewById(R.id.imgvStatus);

                labelView.setText(titleId);
                pbtProgress.setVisibility(View.VISIBLE);
                imgvStatus.setVisibility(View.GONE);

                if (WebKassaApi.isFullyConfigured()) {
                    pbtProgress.setVisibility(View.GONE);
                    imgvStatus.setVisibility(View.VISIBLE);
                    imgvStatus.setImageResource(R.drawable.ic_ok);
                } else {
                    pbtProgress.setVisibility(View.GONE);
                    imgvStatus.setVisibility(View.VISIBLE);
                    imgvStatus.setImageResource(R.drawable.ic_table_cancel);
                }

                int visibility = LibUtils.isKazakhstan()
                        ? View.VISIBLE : View.GONE;
                itemView.setVisibility(visibility);
                return view;

        }
    }

}
