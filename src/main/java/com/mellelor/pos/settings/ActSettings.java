/*
 * Shows the app's settings as a RecyclerView list built from BaseSetting rows, and routes each tap
 * to a bottom sheet, a dialog fragment, another activity or the single theme fragment. buildItems
 * computes every row's label from the current stored state, so after anything that may change that
 * state the code calls reloadSettings to rebuild the whole list. Dialog results come back through
 * onDialogResult and activity results through onActivityResult, and both can end in a reload. The
 * list and the fragment container are shown one at a time, and currentFragmentId records which
 * one: 0 means the list is showing. A change to the app language preference recreates the
 * activity.
 */
package com.mellelor.pos.settings;

import kotlin.Unit;

import app.model.Printer;

import listeners.ItemClickListener;

import app.dialog3.BaseBottomSheetDialog;
import app.dialog3.CashlessTerminalDialog;
import app.dialog3.LanguageDialog;
import app.dialog3.ScaleDialog;
import app.dialog3.SecondDisplayModeSheet;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelor.pos.ActCategories;
import com.mellelor.pos.ActKktConnection;
import com.mellelor.pos.ActPrinters;
import com.mellelor.pos.ActTerminals;
import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.main.SettingsFragment;

import printer2.LibCache;
import printer2.PaymentAccounts;
import printer2.ScaleDevice;

import app.listener.DialogListener;
import app.callback.DialogCallback;

import usb.picker.UsbPermissionPicker;

public class ActSettings extends BaseDialogActivity implements SharedPreferences.OnSharedPreferenceChangeListener, DialogListener, DialogCallback {

    private RecyclerView settingsList;
    private SettingsAdapter adapter;
    private SharedPreferences prefs;
    private FrameLayout fragmentContainer;
    /**
     * Set by showFragment after it commits a fragment, and reset by the back handler after popping
     * it. A repeated showFragment call with the same id adds nothing.
     */
    private int currentFragmentId = 0;
    final String tag = ActSettings.class.getName();

    /**
     * Looks up the stored app language for the current configuration's language code, then returns
     * its display name in the default locale with only the first character upper-cased and the
     * rest left as returned.
     */
    private String getLanguageName() {
        String lang = LibUtils.getAppLanguage(getResources().getConfiguration().locale.getLanguage());
        String name = (new Locale(lang)).getDisplayLanguage();
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * The label depends on LibUtils.isProductModificationEnabled at build time, which is why
     * onRadioSheetClick rebuilds the list rather than only refreshing it.
     */
    private String getLockLabel() {
        return getString(LibUtils.isProductModificationEnabled() ? R.string.lock_long : R.string.lock_short);
    }

    private ItemClickListener createItemListener() {
        return new ItemClickListener() {
            @Override
            public void onItemClick(BaseSetting item) {
                onSettingClicked(item);
            }

            @Override
            public boolean onItemLongClick(BaseSetting item) {
                // A long press on the cash register row opens the same scale dialog as a tap, but
                // with LONG_TAB set to true in its arguments. Returning true consumes the event;
                // every other row returns false.
                if (item != null && item.getTitleRes() == R.string.cash_register_device) {
                    Bundle args = new Bundle();
                    args.putBoolean("LONG_TAB", true);
                    openDialog(R.id.scale_dialog_id, args);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Maps the cached printer's connection kind to a label. Any kind not listed keeps the
     * selectedKct label.
     */
    private String getConnectionTypeLabel() {
        Printer printer = LibCache.getPrinter();
        int l = R.string.selectedKct;
        switch (printer.getPrinterType().getKind()) {
            case BLUETOOTH: l = R.string.bluetooth; break;
            case LAN: l = R.string.lan; break;
            case PAX: l = R.string.pax; break;
            case SUNMI: l = R.string.sunmi; break;
        }
        return getString(l);
    }

    private String getCashlessLabel() {
        String deviceId = ScaleDevice.getSavedDeviceId();
        // An empty saved device id shows the placeholder label. Otherwise the saved device type
        // string itself is the label.
        if (deviceId.isEmpty()) return getString(R.string.selectedKct);
        return ScaleDevice.getSavedDeviceType();
    }

    /**
     * Each enabled terminal entry is a colon-separated string with at least four fields. Only
     * entries whose field at index 3 equals "1", ignoring case, add the pay type name looked up
     * from field 0, each followed by "; ". For example "a:b:c:1" adds the name for "a". With no
     * matching entry the placeholder label is returned.
     */
    private String getTerminalsSummary() {
        StringBuilder terminalPayTypes = new StringBuilder();
        for (String terminalArray: PaymentAccounts.getEnabledTerminals()) {
            Log.v("TERM", "terminal array s >> " + terminalArray);
            if (terminalArray.split(":")[3].equalsIgnoreCase("1")) {
                terminalPayTypes.append(PaymentAccounts.getPayTypeName(terminalArray.split(":")[0])).append("; ");
            }
        }
        return terminalPayTypes.length() > 0 ? terminalPayTypes.toString() : getString(R.string.selectedKct);
    }

    /**
     * Builds every row in display order, with its label and visibility computed now, then drops
     * the invisible ones. Titles act as ids in onSettingClicked and in the long-click handler, so
     * each must stay unique. The lock row needs Android N or later, the hide-shifts row needs an
     * owner in demo mode, the terminals row needs at least one enabled terminal, and the display
     * row needs a presentation display.
     */
    private ArrayList buildItems() {
        ArrayList items = new ArrayList(Arrays.asList(
            new HeaderSetting(R.string.header_products),
            new CheckBoxSetting(R.string.pref_empty_quantity, true, "pref_empty_qty"),
            new TextSetting(R.string.pref_list_appearance_type, "list_apperance_type", "tile"),
            new TextSetting(R.string.settings_lock_product_changes, R.string.settings_lock_product_changes_summary, getLockLabel(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.N),
            new TextSetting(R.string.categories_hide, R.string.categories_hide_summary, getItemsCountLabel()),
            new CheckBoxSetting(R.string.hide_finished_shifts, false, "pref_hide_shifts_list", LibUtils.isOwner() && LibApp.isDemoMode()),
            new HeaderSetting(R.string.settigs_other_title),
            new TextSetting(R.string.terminals_label, getTerminalsSummary(), PaymentAccounts.getEnabledTerminals().length > 0),
            new TextSetting(R.string.pref_connection_with_printer, getConnectionTypeLabel()),
            new TextSetting(R.string.kkt_label, getAppLanguageLabel()),
            new TextSetting(R.string.cash_register_device, getCashlessLabel()),
            new TextSetting(R.string.display_label, "", LibApp.hasPresentationDisplay()),
            new SimpleTextItem(R.string.app_switch_theme),
            new HeaderSetting(R.string.Miscellaneous),
            new TextSetting(R.string.header_pos_integration),
            new TextSetting(R.string.pref_app_language, getLanguageName())
        ));

        // Show only visible items
        ArrayList filtered = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            BaseSetting item = (BaseSetting) items.get(i);
            if (item.isVisible()) filtered.add(item);
        }
        return filtered;
    }

    private void showSettingsList() {
        settingsList.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
    }

    private void showFragmentContainer() {
        settingsList.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Recreates all rows so that labels fixed in buildItems, such as the lock, terminal and device
     * labels, show the current state. notifyDataSetChanged alone would redraw the old labels.
     */
    private void reloadSettings() {
        adapter.setItems(buildItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves "list" or "tile" for the two options. A null view gives id 0, which saves nothing. In
     * every case the existing rows are refreshed without being rebuilt, and the sheet closes.
     */
    private void onTileSheetClick(BottomSheetDialog dialog, View v) {
        int id = v != null ? v.getId() : 0;
        switch (id) {
            case R.id.option_list:
                LibUtils.saveListAppearance("list");
                break;
            case R.id.option_tile:
                LibUtils.saveListAppearance("tile");
                break;
        }
        adapter.notifyDataSetChanged();
        dialog.dismiss();
    }

    /**
     * Allow stores mode 0 and deny stores mode 1. The list is then rebuilt because the lock row's
     * label is fixed when the row is created.
     */
    private void onRadioSheetClick(BottomSheetDialog dialog, View v) {
        int id = (v != null) ? v.getId() : 0;
        switch (id) {
            case R.id.option_allow: LibUtils.setProductModificationMode(0); break;
            case R.id.option_deny: LibUtils.setProductModificationMode(1); break;
        }
        reloadSettings();
        dialog.dismiss();
    }

    /**
     * A click on a row flips its switch by hand and then stores the new state. A click on a switch
     * itself arrives after Android has already toggled it, so those cases only store the current
     * checked state; toggling it again would undo the user's tap.
     */
    private void onSwitchClick(Switch playProductGoneSwitch, Switch playProductNotFoundSwitch, Switch playSoundScanSwitch, View v) {
        int id = v != null ? v.getId() : 0;
        switch (id) {
            case R.id.option_scan_success:
                playSoundScanSwitch.setChecked(!playSoundScanSwitch.isChecked());
                LibUtils.setPlaySoundScan(playSoundScanSwitch.isChecked());
                break;
            case R.id.option_scan_error:
                playProductNotFoundSwitch.setChecked(!playProductNotFoundSwitch.isChecked());
                LibUtils.setPlayProductNotFound(playProductNotFoundSwitch.isChecked());
                break;
            case R.id.option_scan_product_gone:
                playProductGoneSwitch.setChecked(!playProductGoneSwitch.isChecked());
                LibUtils.setPlayProductGone(playProductGoneSwitch.isChecked());
                break;
            case R.id.play_product_gone_switch:
                LibUtils.setPlayProductGone(playProductGoneSwitch.isChecked());
                break;
            case R.id.play_product_not_found_switch:
                LibUtils.setPlayProductNotFound(playProductNotFoundSwitch.isChecked());
                break;
            case R.id.play_sound_scan_switch:
                LibUtils.setPlaySoundScan(playSoundScanSwitch.isChecked());
                break;
        }
    }

    /**
     * Picks one of three noun forms from the last digits of the hidden-category count. The count
     * gets item when it ends in 1 but not 11 (1, 21, 101), items1 when it ends in 2 to 4 but not
     * 12 to 14 (2, 23, 104), and items otherwise (0, 5, 11, 25). For example, 112 ends in 2, but
     * 112 % 100 is 12, so it gets items.
     */
    private String getItemsCountLabel() {
        int count = LibCache.getHiddenCategories().size();
        String text;
        if (count == 1) {
            text = count + " " + getText(R.string.item);
        } else {
            if ((count % 10) == 1 && (count % 100) != 11) {
                text = count + " " + getText(R.string.item);
            } else if ((count % 10) >= 2 && (count % 10) <= 4 && ((count % 100) < 12 || (count % 100) > 14)) {
                text = count + " " + getText(R.string.items1);
            } else {
                text = count + " " + getText(R.string.items);
            }
        }
        return text;
    }

    private String getAppLanguageLabel() {
        String kktName = KktHelper.getKktName();
        // Uses the helper's device name unless it is empty or still equals the loading text; in
        // those cases the placeholder label is shown instead.
        if (kktName.equals(getString(R.string.loading)) || kktName.isEmpty()) return getString(R.string.selectedKct);
        return kktName;
    }

    // Callback for onShowListener in BottomSheetDialog — handles fixed sizing for tablets
    private static void onLanguageSheetShow(BottomSheetDialog dialog, DialogInterface dialogInterface) {
        // On tablets the window gets the width from BaseBottomSheetDialog and full height. Phones,
        // or a null window, keep the default layout.
        if (LibApp.isTablet()) {
            Window w = dialog.getWindow();
            if (w != null) {
                int width = BaseBottomSheetDialog.getDialogWidth(dialog);
                w.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Same tablet sizing as onLanguageSheetShow, applied to the product-lock sheet.
     */
    private static void onRadioSheetShow(BottomSheetDialog dialog, DialogInterface dialogInterface) {
        if (LibApp.isTablet()) {
            Window w = dialog.getWindow();
            if (w != null) {
                int width = BaseBottomSheetDialog.getDialogWidth(dialog);
                w.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Same tablet sizing, applied to the scan-sound switches sheet.
     */
    private static void onSwitchSheetShow(BottomSheetDialog dialog, DialogInterface dialogInterface) {
        if (LibApp.isTablet()) {
            Window w = dialog.getWindow();
            if (w != null) {
                int width = BaseBottomSheetDialog.getDialogWidth(dialog);
                w.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Only the list appearance variant inflates a layout. For any other variant, view stays null
     * and no sheet is shown. Both options share one listener that dispatches on the clicked view's
     * id.
     */
    public void showOptionsSheet(int variant, TextSetting setting) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View.OnClickListener listener = (View v) -> onTileSheetClick(dialog, v);

        LayoutInflater inflater = getLayoutInflater();
        View view = null;

        if (variant == R.id.sheet_layout_list_appearance) {
            view = inflater.inflate(R.layout.sheet_layout_list_appearance, null, false);
            view.findViewById(R.id.option_list).setOnClickListener(listener);
            view.findViewById(R.id.option_tile).setOnClickListener(listener);
        }

        if (view != null) {
            dialog.setContentView(view);
            // This must follow setContentView, because the view has no parent before that. The
            // sheet is made hideable and its peek height is set to the full display height, so it
            // opens fully expanded.
            BottomSheetBehavior.from((View) view.getParent()).setHideable(true);
            int height = LibApp.getResourcesFromApp().getDisplayMetrics().heightPixels;
            BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(height);
            dialog.setOnShowListener(d -> onLanguageSheetShow(dialog, d));
            // Clears the Material container background so that only the layout's own background is
            // drawn.
            dialog.getWindow().findViewById(com.google.android.material.R.id.container).setBackgroundResource(android.R.color.transparent);
            dialog.show();
        }
    }

    public void showRadioSheet(TextSetting setting) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View.OnClickListener listener = (View v) -> onRadioSheetClick(dialog, v);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.sheet_layout_radio, null, false);
        view.findViewById(R.id.option_allow).setOnClickListener(listener);
        view.findViewById(R.id.option_deny).setOnClickListener(listener);
        boolean checked = LibUtils.isProductModificationEnabled();

        TextView tvAllow = (TextView) view.findViewById(R.id.tv_allow);
        TextView tvDeny = (TextView) view.findViewById(R.id.tv_deny);

        // When isProductModificationEnabled returns true the deny label is bold; otherwise the
        // allow label is bold.
        tvAllow.setTypeface(null, checked ? Typeface.NORMAL : Typeface.BOLD);
        tvDeny.setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);

        dialog.setContentView(view);
        BottomSheetBehavior.from((View) view.getParent()).setHideable(true);
        int height = LibApp.getResourcesFromApp().getDisplayMetrics().heightPixels;
        BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(height);
        dialog.setOnShowListener(d -> onRadioSheetShow(dialog, d));
        dialog.getWindow().findViewById(com.google.android.material.R.id.container).setBackgroundResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Builds the scan-sound sheet: each switch starts from its stored flag, and one listener
     * serves the three rows and the three switches. Unlike the other two sheets, it sets no peek
     * height or hideable flag.
     */
    public void showSwitchesSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.sheet_layout_switches, null, false);

        if (view != null) {
            Switch swPlayProductNotFound = (Switch) view.findViewById(R.id.play_product_not_found_switch);
            Switch swPlaySoundScan = (Switch) view.findViewById(R.id.play_sound_scan_switch);
            Switch swPlayProductGone = (Switch) view.findViewById(R.id.play_product_gone_switch);

            swPlayProductNotFound.setChecked(LibUtils.isPlayProductNotFound(true));
            swPlaySoundScan.setChecked(LibUtils.isPlaySoundScan(true));
            swPlayProductGone.setChecked(LibUtils.isPlayProductGone(true));

            // The listener captures all three switches so that a row click can flip and store the
            // matching one.
            View.OnClickListener listener = (View v) -> onSwitchClick(swPlayProductGone, swPlayProductNotFound, swPlaySoundScan, v);

            view.findViewById(R.id.option_scan_success).setOnClickListener(listener);
            view.findViewById(R.id.option_scan_error).setOnClickListener(listener);
            view.findViewById(R.id.option_scan_product_gone).setOnClickListener(listener);
            swPlayProductGone.setOnClickListener(listener);
            swPlayProductNotFound.setOnClickListener(listener);
            swPlaySoundScan.setOnClickListener(listener);
        }

        if (view != null) {
            dialog.setContentView(view);
            dialog.setOnShowListener(d -> onSwitchSheetShow(dialog, d));
            dialog.getWindow().findViewById(com.google.android.material.R.id.container).setBackgroundResource(android.R.color.transparent);
            dialog.show();
        }
    }

    @Override
    public void onDialogResult(int dialogId, int result, Bundle args) {
        switch (dialogId) {
            // A confirmed language choice is stored and then applied to the application context.
            // Missing args or a missing key change nothing.
            case R.id.app_language_dialog_id:
                if (result == R.id.dialog_result_ok) {
                    if (args != null && args.containsKey("arg_app_language")) {
                        LibUtils.setAppLanguage(args.getString("arg_app_language"));
                        LibUtils.applyLanguage(getApplicationContext());
                    }
                }
                break;

            // A confirmed terminal name is passed on to ActTerminals. Request code 34 makes
            // onActivityResult reload the list when that activity returns.
            case R.id.cashless_terminal_dialog_id:
                if (result == R.id.dialog_result_ok && args != null && args.containsKey("arg_cashless_terminal")) {
                    String terminalName = args.getString("arg_cashless_terminal");
                    Intent intent = new Intent(this, ActTerminals.class);
                    intent.putExtra("arg_cashless_terminal", terminalName);
                    startActivityForResult(intent, 34);
                }
                break;

            // After a confirmed scale choice, the saved type decides the next step. The three USB
            // scale types open the USB device picker with the same args, SUNMI_S2 only reloads,
            // and any other type does nothing here. Any non-OK result reloads the list.
            case R.id.scale_dialog_id:
                if (result == R.id.dialog_result_ok) {
                    String deviceType = ScaleDevice.getSavedDeviceType();
                    switch (deviceType) {
                        case "CAS":
                        case "VAGAR":
                        case "MASSA_K":
                            openDialog(R.id.usb_device_dialog_id, args);
                            break;
                        case "SUNMI_S2":
                            reloadSettings();
                            break;
                    }
                } else {
                    reloadSettings();
                }
                break;
        }
    }

    @Override
    public void onDialogDismiss(int dialogId, int result, Bundle args) {
        // no-op
    }

    /**
     * The picker takes a Kotlin function of the chosen device. This one ignores the device and
     * returns Unit.
     */
    private static Unit mapUsbDevice(UsbDevice device) {
        return Unit.INSTANCE;
    }

    /**
     * Adapts reloadSettings to the no-argument Kotlin callback the USB picker takes, which must
     * return Unit.
     */
    private Unit reloadAndReturn() {
        reloadSettings();
        return Unit.INSTANCE;
    }

    @Override
    public void openDialog(int dialogId, Bundle args) {
        BaseBottomSheetDialog dialog = null;
        String tag = null;

        // The id is always stamped into the args, and a Bundle is created when the caller passes
        // null.
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("arg_dialog_id", dialogId);

        switch (dialogId) {
            case R.id.app_language_dialog_id:
                dialog = LanguageDialog.newInstance(args);
                tag = String.valueOf(dialogId);
                break;

            case R.id.cashless_terminal_dialog_id:
                dialog = CashlessTerminalDialog.newInstance(args);
                tag = String.valueOf(dialogId);
                break;

            case R.id.scale_dialog_id:
                dialog = ScaleDialog.newInstance(args);
                tag = String.valueOf(dialogId);
                break;

            case R.id.display_mode_dialog_id:
                dialog = new SecondDisplayModeSheet();
                dialog.setArguments(args);
                tag = String.valueOf(dialogId);
                break;

            case R.id.usb_device_dialog_id:
                ActSettings that = this;
                // The USB picker shows its own dialog and leaves dialog null, so the code below
                // does nothing for this case. Its second callback reloads the list when the picker
                // invokes it.
                UsbPermissionPicker.showDeviceDialog(this, null, device -> mapUsbDevice((UsbDevice) device), () -> that.reloadAndReturn());
                break;
        }

        if (dialog != null) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null && fm.findFragmentByTag(tag) == null) {
                // Any exception from showing the fragment is printed, and the dialog is skipped
                // instead of crashing the activity.
                try {
                    dialog.show(fm, tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 || requestCode == 5 || requestCode == 28 || requestCode == 34) {
            reloadSettings();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);

        settingsList = (RecyclerView) findViewById(R.id.RecyclerView);
        settingsList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SettingsAdapter(buildItems(), createItemListener());
        settingsList.setAdapter(adapter);

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        prefs = LibApp.getPreferences();
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.settings);

        // Back pops the theme fragment when it is the only back stack entry and returns to the
        // list, resetting currentFragmentId so that showFragment can add it again. With any other
        // entry count, including zero, the activity finishes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() == 1) {
                    fm.popBackStack();
                    showSettingsList();
                    setTitle(R.string.settings);
                    currentFragmentId = 0;
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button goes through the back dispatcher, so it follows the same
        // pop-or-finish logic as the back key.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A null key is ignored. A language change recreates the activity so that the UI reloads
        // its resources.
        if (key == null) return;

        if (key.equals("pref_app_language")) {
            recreate();
        }
    }

    /**
     * Dispatches on the row's title resource. Headers, both checkbox rows and any other title have
     * no case, so a tap on them does nothing here. The casts to TextSetting hold because
     * buildItems creates those two rows as TextSetting.
     */
    private void onSettingClicked(BaseSetting item) {
        Intent intent;
        switch (item.getTitleRes()) {
            case R.string.cash_register_device:
                openDialog(R.id.scale_dialog_id, new Bundle());
                break;
            case R.string.categories_hide:
                intent = new Intent(this, ActCategories.class);
                intent.putExtra("arg_categories", new ArrayList(LibCache.getCategories()));
                // Each request code passed to startActivityForResult must also appear in the check
                // in onActivityResult, or the list will not refresh after that screen closes.
                startActivityForResult(intent, 1);
                break;
            case R.string.pref_app_language:
                openDialog(R.id.app_language_dialog_id, new Bundle());
                break;
            case R.string.pref_connection_with_printer:
                startActivityForResult(new Intent(this, ActPrinters.class), 28);
                break;
            case R.string.pref_list_appearance_type:
                showOptionsSheet(R.id.sheet_layout_list_appearance, (TextSetting) item);
                break;
            case R.string.settings_lock_product_changes:
                showRadioSheet((TextSetting) item);
                break;
            case R.string.app_switch_theme:
                showFragment(R.id.settings_fragment, new Bundle());
                break;
            case R.string.display_label:
                openDialog(R.id.display_mode_dialog_id, new Bundle());
                break;
            case R.string.terminals_label:
                openDialog(R.id.cashless_terminal_dialog_id, new Bundle());
                break;
            case R.string.header_pos_integration:
                showSwitchesSheet();
                break;
            case R.string.kkt_label:
                intent = new Intent(this, ActKktConnection.class);
                startActivityForResult(intent, 5);
                break;
        }
    }

    @Override
    public void showFragment(int fragmentId, Bundle args) {
        Fragment fragment;
        if (args == null) args = new Bundle();
        args.putInt("arg_fragment_id", fragmentId);

        if (fragmentId != R.id.settings_fragment) {
            throw new IllegalArgumentException("Unknown fragment ID: " + fragmentId);
        }

        fragment = new SettingsFragment();
        fragment.setArguments(args);
        setTitle(R.string.app_switch_theme);

        // The container is shown only when moving away from the list. The title is set even when
        // the same fragment is already showing.
        if (currentFragmentId == 0) {
            showFragmentContainer();
        }

        // The fragment is added rather than replaced, and put on the back stack so that the back
        // handler can pop it. When the fragment manager is null, nothing is added and
        // currentFragmentId stays unchanged.
        if (currentFragmentId != fragmentId) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .addToBackStack(SettingsFragment.class.getName())
                    .commit();
                currentFragmentId = fragmentId;
            }
        }
    }
}
