/*
 * Builds the settings screen for one cashless terminal type. onCreate reads the type and collects
 * the cached integrations of that type. It fills the account label, then calls refreshAccountViews
 * to draw one card per active integration, attaches the switch listener, and starts and binds
 * SberAIDLService. Flipping the switch goes through onSwitchChanged to the store for that type;
 * for sber-pay, turning it on first connects through the bound service, whose callbacks settle the
 * switch. Tapping the account row opens AccountPickerDialog through openDialog, and onDialogResult
 * saves the chosen account; back, toolbar navigation and home all finish with RESULT_OK.
 */
package com.mellelor.pos;

import app.dialog3.AccountPickerDialog;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.log.AppLogger;
import app.model.Account;
import app.model.Integration;
import app.model.NamedEntity;
import app.prefs.AppInfo2;
import app.prefs.KeyValueStore;

import app.lifepay.Credentials;

import printer2.LibCache;
import printer2.PaymentAccounts;

import app.listener.DialogListener;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.sberbank.SberAIDLService;

import pos.zpos.ZposOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for one cashless terminal type, read from "arg_cashless_terminal" in saved state
 * or intent extras. It shows the active integrations of that type as cards, the chosen payment
 * account, and an on/off switch that acts only for lifepay, sber-pay and zpos (the ZPOS card app
 * is then initialised when a shift opens).
 */
public class ActTerminals extends BaseDialogActivity
implements View.OnClickListener, DialogListener {

    /**
     * Type key such as lifepay, sber-pay, zpos or yandex-pay, set in onCreate and written back in
     * onSaveInstanceState. Every switch in this class branches on it, so it must be set before
     * refreshAccountViews runs and before the switch listener fires.
     */
    private String terminalType;
    /**
     * Display name for terminalType from PaymentAccounts, used for the header and as the format
     * argument of the summary text.
     */
    String terminalName = "";

    private LinearLayout primaryLayout;
    private LinearLayout yandexLayout;
    private SwitchCompat toggleSwitch;
    private LinearLayout accountsContainer;
    private TextView accountText;
    private TextView summaryText;

    /**
     * Integrations from LibCache whose type equals terminalType, filled once in onCreate;
     * refreshAccountViews draws a card for each active one.
     */
    ArrayList accounts = new ArrayList<>();

    /**
     * Null until the binding made in onCreate connects, and null again after a disconnect.
     * connectSberPay turns the switch back off while it is null.
     */
    private SberAIDLService sberService;
    /**
     * Keeps sberService in step with the binding made at the end of onCreate and released in
     * onDestroy.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sberService = ((SberAIDLService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sberService = null;
        }
    };

    /**
     * Shown while connecting to the Sber service; the connect callbacks dismiss it or replace its
     * message.
     */
    private ProgressDialog loadingDialog;

    /**
     * Cancelable alert with the error title and an OK button; connectSberPay also uses it for the
     * message from the callback that marks Sber as used.
     */
    private void showErrorDialog(String errorMessage) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(errorMessage);
        builder.setTitle(getString(R.string.label_error));
        builder.setPositiveButtonText(getString(R.string.action_ok));
        builder.setCancelable2(true);
        builder.show2();
    }

    /**
     * Runs only when the switch is turned on for sber-pay. Without a bound service the switch is
     * turned back off at once, which re-enters onSwitchChanged with false and stores Sber as
     * unused. Otherwise a progress dialog is shown and the service answers through three
     * KeyValueStore callbacks, each posted with runOnUiThread because they touch views.
     */
    private void connectSberPay() {
        if (sberService == null) {
            toggleSwitch.setChecked(false);
            return;
        }
        loadingDialog = DialogHelper.showProgress(this, "Connecting... UPOS Client");
        sberService.connect(new KeyValueStore() {
            // put: dismisses the progress, turns the switch off (which stores Sber as unused
            // through onSwitchChanged) and shows s2 as an error.
            @Override
            public void put(String s, String s2) {
                runOnUiThread(() -> {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    toggleSwitch.setChecked(false);
                    showErrorDialog(s2);
                });
            }

            // update: dismisses the progress and marks Sber as used directly, since the switch is
            // already on and no listener call follows; s2 is then shown.
            @Override
            public void update(String s, String s2) {
                runOnUiThread(() -> {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    AppInfo2.setSberUsed(true);
                    showErrorDialog(s2);
                });
            }

            // delete: keeps the dialog open and replaces its text with s2, so it carries progress
            // messages.
            @Override
            public void delete(String s, String s2) {
                runOnUiThread(() -> {
                    if (loadingDialog != null) {
                        loadingDialog.updateMessage(s2);
                    }
                });
            }
        });
    }

    /**
     * Shared by back, toolbar navigation and the home menu item, so the caller gets RESULT_OK with
     * no data on all three.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Click handler of the whole use-terminal row: finds the toggle inside the clicked row and
     * flips it, which fires onSwitchChanged just as a direct tap would.
     */
    private static void toggleSwitchOnClick(View v) {
        SwitchCompat switchWidget = v.findViewById(R.id.toggle);
        switchWidget.setChecked(!switchWidget.isChecked());
    }

    /**
     * Writes the new switch state to the store for terminalType. For sber-pay only the off state
     * is stored here; the on state waits for connectSberPay to report back. Other types, such as
     * yandex-pay, change nothing.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        switch (terminalType) {
            case "lifepay":
                Credentials.setEnabled(isChecked);
                break;
            case "sber-pay":
                if (isChecked) {
                    connectSberPay();
                } else {
                    AppInfo2.setSberUsed(isChecked);
                }
                break;
            case "zpos":
                ZposOperations.setZposUsed(isChecked);
        }
    }

    private void onNavigationClick(View view) {
        finishWithResult();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
    }

    /**
     * Builds the type section and the cards. Called from onCreate before the switch listener is
     * attached, so the setChecked calls here only show the stored state and do not run
     * onSwitchChanged. Cards are appended to accountsContainer without clearing it.
     */
    private void refreshAccountViews() {
        // Both layouts start hidden so only the one for the current type shows; a type not listed
        // below shows neither.
        primaryLayout.setVisibility(View.GONE);
        yandexLayout.setVisibility(View.GONE);
        switch (terminalType) {
            case "yandex-pay":
                yandexLayout.setVisibility(View.VISIBLE);
                break;
            case "sber-pay":
                primaryLayout.setVisibility(View.VISIBLE);
                toggleSwitch.setChecked(AppInfo2.isSberUsed());
                break;
            case "lifepay":
                primaryLayout.setVisibility(View.VISIBLE);
                toggleSwitch.setChecked(Credentials.isEnabled());
                break;
            case "zpos":
                primaryLayout.setVisibility(View.VISIBLE);
                toggleSwitch.setChecked(ZposOperations.isZposUsed());
                break;
        }

        // Set when at least one integration is active; picks the linked or not-linked summary at
        // the end.
        Boolean anyTerminalActive = false;
        Iterator it = accounts.iterator();
        while (it.hasNext()) {
            Integration integration = (Integration) it.next();
            if (integration.isActive()) {
                anyTerminalActive = true;
                // Collects the two warning cases: the account is missing from LibCache, or the
                // register has no custom card name.
                Boolean isDefaultName = false;
                LayoutInflater inflater = getLayoutInflater();
                View cardWidget = inflater.inflate(R.layout.widget_integration_card, null, false);
                TextView cardView = (TextView) cardWidget.findViewById(R.id.card_terminal);
                // Falls back to the default integration name when the name is null or empty.
                cardView.setText(!TextUtils.isEmpty(integration.getName()) ? integration.getName() : getString(R.string.default_integration_name));

                // Shows the account name when LibCache knows the account, else the raw account id.
                NamedEntity account = LibCache.getAccount(integration.getAccountId());
                if (account == null) isDefaultName = true;

                TextView accountName = (TextView) cardWidget.findViewById(R.id.card_account);
                accountName.setText(account != null ? account.getName() : integration.getAccountId());

                // The register is the current one from LibUtils, the same for every card; when
                // LibCache lacks it the card reads as deleted and the card name stays at the
                // default.
                NamedEntity register = LibCache.getRegister(LibUtils.getRegisterId());
                TextView registerName = (TextView) cardWidget.findViewById(R.id.card_register);
                registerName.setText(register != null ? register.getName() : getString(R.string.deleted_register));

                String cardName = getString(R.string.register_default_card_name);
                if (register != null) {
                    try {
                        // Looks up this register's entry in the integration settings JSON.
                        // Example: settings {"registers":[{"_id":"r1","card_name":"Front"}]} with
                        // register id r1 gives cardName Front; with id r2, or card_name null, the
                        // default stays. A later matching entry overrides an earlier one.
                        JSONArray registers = new JSONObject(integration.getSettings()).getJSONArray("registers");
                        for (int i = 0; i < registers.length(); i++) {
                            JSONObject item = registers.getJSONObject(i);
                            if (register.getId().equals(item.optString("_id", ""))) {
                                if (!item.isNull("card_name"))
                                    cardName = item.optString("card_name", getString(R.string.register_default_card_name));
                            }
                        }
                    } catch (JSONException e) {
                        // Unparseable settings or a missing registers array leave the default
                        // name, which then draws the warning.
                        e.printStackTrace();
                    }
                }

                // Compared by text, so a custom card_name equal to the default string also counts
                // as default.
                if (cardName.equals(getString(R.string.register_default_card_name)))
                    isDefaultName = true;

                TextView cardPrefixView = (TextView) cardWidget.findViewById(R.id.card_prefix);
                cardPrefixView.setText(cardName);

                // Warning icon at the start of the terminal name when either warning case holds.
                if (isDefaultName) cardView.setCompoundDrawablesWithIntrinsicBounds(LibUtils.getWarningDrawable(), null, null, null);

                accountsContainer.addView(cardWidget);
            }
        }

        // terminalName fills the format argument of either string.
        summaryText.setText(getString(anyTerminalActive ? R.string.account_linked_summary : R.string.account_not_linked_summary, terminalName));
    }

    @Override
    public void onDialogResult(int dialogId, int resultCode, Bundle args) {
        // Only results from the account picker are handled.
        if (dialogId != R.id.dialog_account_picker) return;
        if (resultCode == R.id.id_dialog_cashless && args != null && args.containsKey("arg_cashless_account")) {
            // The picker returns "accountId:accountName". Example: "42:Main" shows Main and passes
            // 42 to PaymentAccounts.updateAccount for terminalType; ":Cash" has an empty id, so
            // the label shows the no-account text and an empty id is passed.
            String range = args.getString("arg_cashless_account");
            String accountId = range.split(":")[0];
            String accountName = range.split(":")[1];
            accountText.setText(TextUtils.isEmpty(accountId) ? getString(R.string.no_account) : accountName);
            PaymentAccounts.updateAccount(accountId, terminalType);
        }
    }

    @Override
    public void openDialog(int id, Bundle args) {
        // Callers may pass null; the bundle always gets arg_dialog_id.
        if (args == null) {
            args = new Bundle();
        }

        args.putInt("arg_dialog_id", id);

        androidx.fragment.app.DialogFragment f;
        String tag;

        // Only the account picker is known here; other ids are logged and nothing is shown. The
        // picker receives terminalType in arg_cashless_terminal and uses its dialog id as the
        // fragment tag.
        if (id != R.id.dialog_account_picker) {
            AppLogger.logError("default: " + id);
            f = null;
            tag = null;
        } else {
            args.putString("arg_cashless_terminal", this.terminalType);
            f = AccountPickerDialog.newInstance(args);
            tag = String.valueOf(R.id.dialog_account_picker);
        }

        if (f != null) {
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            // Skips showing when a fragment with that tag is already attached, so a second tap
            // does not stack a second picker.
            if (fm != null && fm.findFragmentByTag(tag) == null) {
                try {
                    f.show(fm, tag);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDialogDismiss(int dialogId, int resultCode, Bundle args) {
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View view) {
        // A null view maps to id 0 and is ignored.
        if ((view != null ? view.getId() : 0) == R.id.linear_select_account) {
            openDialog(R.id.dialog_account_picker, new Bundle());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terminals);

        setupToolbar();

        // Saved state wins over intent extras, so the type written in onSaveInstanceState survives
        // recreation.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getIntent().getExtras();
        }

        if (args != null) {
            this.terminalType = (String) args.getSerializable("arg_cashless_terminal");
        }

        // Resolved before the views are filled because the header and the summary both use it.
        terminalName = PaymentAccounts.getPayTypeName(terminalType);

        // This local TextView shadows the field, hence this.terminalType in the lines below.
        TextView terminalType = (TextView) findViewById(R.id.terminal_type);
        terminalType.setText(terminalName);

        this.primaryLayout = (LinearLayout) findViewById(R.id.linear_primary);
        this.yandexLayout = (LinearLayout) findViewById(R.id.linear_yandex);
        this.summaryText = (TextView) findViewById(R.id.card_summary);
        this.accountsContainer = (LinearLayout) findViewById(R.id.accounts_list);
        findViewById(R.id.linear_use_terminal).setOnClickListener(view -> toggleSwitchOnClick(view));
        this.toggleSwitch = (SwitchCompat) findViewById(R.id.toggle);
        this.accountText = (TextView) findViewById(R.id.linear_select_account);
        this.accountText.setOnClickListener(this);

        // Keeps integrations whose type equals terminalType, adding i.clone() rather than the
        // cached object.
        List<Integration> integrations = LibCache.getIntegrations();
        for (Integration i : integrations) {
            if (i.getType().equals(this.terminalType)) this.accounts.add(i.clone());
        }

        HashMap<String, NamedEntity> values = LibCache.getAccountsMap();

        // Looks up the account saved for this type in the accounts map; when none is found the
        // label keeps its layout text.
        Account account = (Account) values.get(PaymentAccounts.findAccount(this.terminalType));
        if (account != null) {
            this.accountText.setText(account.getName());
        }

        refreshAccountViews();

        // Attached only after refreshAccountViews set the stored state, so the initial setChecked
        // neither writes back nor starts a Sber connect.
        this.toggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));

        // Starting the service before binding keeps it running after this screen unbinds; the bind
        // then sets sberService on connect. Both happen for every terminal type.
        if (!SberAIDLService.isServiceRunning) {
            startService(new Intent(this, SberAIDLService.class));
        }

        bindService(new Intent(this, SberAIDLService.class), this.serviceConnection, Service.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the binding made in onCreate and drops the connection reference.
        if (this.serviceConnection != null) {
            unbindService(this.serviceConnection);
            this.serviceConnection = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            finishWithResult();
            return true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-null type is saved; onCreate reads it back ahead of the extras.
        if (this.terminalType != null) {
            outState.putSerializable("arg_cashless_terminal", this.terminalType);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
