/*
 * Activity screen that records one cash operation on a register: a debit, a credit, a move between
 * accounts, or a correction of the register total. onCreate resolves the order, register and
 * account from saved state or the intent, fills the reason, counterparty and account spinners by
 * the order's transaction method, and closes itself when a required piece is missing. Saving runs
 * validateInput, writes the form into the shared order field and then, by the value of
 * KktHelper.getKktType(), either sends it through one external route or opens the confirmation
 * dialog straight away. Every route's success path opens the confirmation dialog with the order,
 * action and account. A confirmed result in onDialogResult logs analytics, hands the document to
 * FiscalService to print and finishes the activity.
 */
package com.mellelor.pos;

import app.model.Account;
import app.model.Checkbox;
import app.model.Client;
import app.model.Counterparty;
import app.model.Document;
import app.model.Employee;
import app.model.NamedEntity;
import app.model.Receipt2;
import app.model.Supplier;

import app.model2.AccountType;
import app.model2.AccountTypeInfo;
import app.model2.EntityType;
import app.model2.EntityTypeInfo;
import app.model2.PaymentMethod;
import app.model2.StatusCode;
import app.model2.TransactionType;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.WebKassaApi;
import com.google.android.material.textfield.TextInputLayout;

import app.actions.CashboxMoneyAction;
import app.actions.OrderSender;
import app.aman.AmanUtils;
import app.analytics.EventTracker;
import atol.AtolUtils;
import app.checkbox.CheckboxManager;
import app.listener.DialogListener;
import app.fiscal.FiscalService;
import app.log.AppLogger;
import fiscal.client.MicroUaApi;
import app.ofd.Ofd24Client;
import app.ofd.OfdClient;
import app.dialog.fiscal.DialogActionSink;
import welvario.WelvarioApi;
import app.fiscal.shtrih.FiscalUtils;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import printer2.AnalyticsLogger;
import printer2.DateUtils;
import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Money;
import printer2.ReceiptPrinter;
import app.bralera.BraleraApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the cashbox-money button and as the DialogListener that receives
 * results from the money and confirmation dialogs; the single order document is changed in place
 * from onCreate through saveOperation to the confirmation result.
 */
public class ActMoney extends BaseDialogActivity implements View.OnClickListener,  DialogListener{

    /**
     * Dialog ids reuse resource ids; openDialog and onDialogResult compare against these three
     * constants to pick the dialog and to read its result, so a new dialog needs its own distinct
     * id here and a branch in both methods.
     */
    private static final int DIALOG_MESSAGE = R.id.dialog_message;
    private static final int DIALOG_MONEY = R.id.dialog_cashbox_money;
    private static final int DIALOG_CONFIRMATION = R.id.dialog_order_confirm;
    private ImageButton actionButton;
    private EditText amountInput;
    private EditText commentInput;
    private TextInputLayout amountLayout;
    private TextInputLayout commentLayout;

    private Spinner targetSpinner;
    /**
     * Accounts shown in the from spinner; every onCreate branch that fills lists puts only the
     * screen's own account here, so saveOperation reads that account as the store side of the
     * order.
     */
    private ArrayList targetAccounts;
    /**
     * Counterparties for the target spinner in a fixed order: staff without role, then suppliers,
     * then saved clients; the first entry is the spinner's default selection.
     */
    private ArrayList targets;

    private Spinner fromSpinner;
    private AccountSpinnerAdapter fromAdapter;

    private Spinner toSpinner;
    private AccountSpinnerAdapter toAdapter;
    /**
     * Accounts shown in the to spinner; validateInput requires a selected entry whose type is not
     * AccountType.NONE, and the MOVE branch of saveOperation uses it as the receiving
     * counterparty.
     */
    private ArrayList accountItems;

    /**
     * Decides whether KKT types 6 and 13 send at once or go straight to confirmation; onCreate
     * resets it to true and onSaveInstanceState does not store it, so it is true again after
     * recreation.
     */
    public boolean autoSubmit = true;
    private View toggleRow;

    private SwitchCompat autoSubmitSwitch;
    private Spinner propertySpinner;
    private PropertySpinnerAdapter propertyAdapter;
    /**
     * Checkbox entries for the property spinner, filled only when getKktType() returns 6, with
     * default entries moved to the front.
     */
    private ArrayList properties;
    /**
     * Id of the account the operation is booked on; taken from the arguments or, when empty, from
     * the register, and onCreate finishes the activity if both are empty.
     */
    private String accountId;
    /**
     * The document being built; created from the arg_object argument, filled by saveOperation and
     * passed to each send route and to the confirmation dialog.
     */
    private Document order;
    /**
     * Register whose money is the base for corrections and for a built account's balance; not null
     * once onCreate has run to its end.
     */
    private Receipt2 register;
    private String registerId;
    /**
     * Menu action that opened the screen; R.id.action_money_correction sends saveOperation into
     * the correction branch whatever method the order had.
     */
    private int actionId;
    private Spinner itemSpinner;

    private ItemSpinnerAdapter itemAdapter;
    private ArrayList itemTypes;
    /**
     * Account passed on to the confirmation dialog; built from the register when not supplied,
     * with the register's money as its balance.
     */
    private Account account;
    private TargetSpinnerAdapter targetAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_money);
        LibCache.init(this, LibUtils.getClient());
        ActionBar ab = getSupportActionBar();
        // The up arrow is enabled only when an action bar exists; its click arrives as
        // android.R.id.home in onOptionsItemSelected and closes the screen.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Saved state wins over the intent, so a recreated activity keeps the order, register and
        // account it had; both sources use the same arg_ keys.
        Bundle arguments = null;
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
        } else {
            arguments = getIntent().getExtras();
        }

        Double baseSum = null;
        if (arguments != null) {
            // A new Document is built from the passed one, so the fields saveOperation sets later
            // land on this object rather than on the one held in the bundle.
            order = new Document((Document) arguments.getSerializable("arg_object"));
            actionId = arguments.getInt("arg_action", 0);
            account = (Account) arguments.getSerializable("arg_account");
            accountId = arguments.getString("arg_account_id", "");
            registerId = arguments.getString("arg_register_id", LibUtils.getRegisterId());
            register = (Receipt2) arguments.getSerializable("arg_register");
            // The start sum is read only when its key is present, so a missing key leaves baseSum
            // null and the register money untouched; onSaveInstanceState does not write this key,
            // so after recreation the saved register is used as it was.
            if (arguments.keySet().contains("arg_money_start")) {
                baseSum = arguments.getDouble("arg_money_start", 0);
            }
        }

        // order stays null only when no arguments arrived at all; the screen cannot work without a
        // document, so it closes.
        if (order == null) {
            finish();
            return;
        }

        // An empty stored id, such as an intent that put an empty string, falls back to
        // LibUtils.getRegisterId(); if that is empty too the screen closes.
        if (TextUtils.isEmpty(registerId)) {
            registerId = LibUtils.getRegisterId();
            if (TextUtils.isEmpty(registerId)) {
                finish();
                return;
            }
        }

        // Without a serialized register the cached one is looked up by id; setMoney below then
        // acts on this new Receipt2, not on the object LibCache returned.
        if (register == null) {
            Receipt2 tmp = LibCache.getRegister(registerId);
            if (tmp == null) {
                finish();
                return;
            }
            register = new Receipt2(tmp);
        }

        // The start sum is applied before the account balance and the correction prefill read
        // register.getMoney(), so both of them see it.
        if (baseSum != null) {
            register.setMoney(baseSum);
        }

        // An empty account id falls back to the register's account id; a register without one
        // closes the screen.
        if (TextUtils.isEmpty(accountId)) {
            accountId = register.getAccountId();
            if (TextUtils.isEmpty(accountId)) {
                finish();
                return;
            }
        }

        // A missing account is built as a REGISTER-type account with the register's name, carrying
        // the register's current money as its balance.
        if (account == null) {
            account = new Account(accountId, register.getName(), new AccountTypeInfo(AccountType.REGISTER));
            account.setBalance(register.getMoney());
        }

        // Shift and register are stamped on the order every time the screen opens, so they follow
        // the current session rather than what the caller put in; an existing user id is kept.
        order.setShift(LibUtils.getShiftId());
        order.setRegister(registerId);
        if (TextUtils.isEmpty(order.getUserId())) {
            order.setUserId(LibUtils.getUser());
        }
        // The display name is looked up after the user id is settled, so it matches whichever id
        // the order ends up with.
        order.setUserName(LibCache.getStaffName(order.getUserId()));

        amountLayout = (TextInputLayout) findViewById(R.id.money_amount_layout);
        amountInput = (EditText) findViewById(R.id.money_amount_input);
        commentLayout = (TextInputLayout) findViewById(R.id.money_comment_layout);
        commentInput = (EditText) findViewById(R.id.money_comment_input);

        actionButton = (ImageButton) findViewById(R.id.btn_cashbox_money);
        actionButton.setOnClickListener(this);

        // Raw account list from the cache; DEBIT and CREDIT offer all of it in the to spinner,
        // MOVE filters it, and the correction does not use it.
        List registers = LibCache.getAccounts();

        itemTypes = new ArrayList();

        accountItems = new ArrayList();
        targetAccounts = new ArrayList();
        // The transaction method decides the title, which rows stay visible, the reason codes and
        // both account lists; hidden rows still get adapters, and validateInput and saveOperation
        // read their selections anyway.
        switch (order.getDocType().getMethod()) {
            case DEBIT:
                setTitle(R.string.title_money_debit);
                findViewById(R.id.money_from_row).setVisibility(View.GONE);
                findViewById(R.id.money_to_row).setVisibility(View.GONE);
                // Debit reasons are fixed codes, then the low-code categories from the cache, with
                // 302 last; each element must be a StatusCode because ItemSpinnerAdapter casts
                // every entry to it.
                itemTypes.add(new StatusCode(100));
                itemTypes.add(new StatusCode(101));
                itemTypes.add(new StatusCode(106));
                itemTypes.add(new StatusCode(300));
                itemTypes.add(new StatusCode(303));
                itemTypes.add(new StatusCode(304));
                itemTypes.addAll(LibCache.getLowCodeCategories());
                itemTypes.add(new StatusCode(302));
                accountItems.addAll(registers);
                targetAccounts.add(account);
                break;
            case CREDIT:
                setTitle(R.string.title_money_credit);
                findViewById(R.id.money_from_row).setVisibility(View.GONE);
                findViewById(R.id.money_to_row).setVisibility(View.GONE);
                // Credit uses its own fixed codes followed by the high-code categories, again
                // ending with 302.
                itemTypes.add(new StatusCode(200));
                itemTypes.add(new StatusCode(201));
                itemTypes.add(new StatusCode(206));
                itemTypes.add(new StatusCode(207));
                itemTypes.add(new StatusCode(208));
                itemTypes.add(new StatusCode(209));
                itemTypes.add(new StatusCode(210));
                itemTypes.add(new StatusCode(300));
                itemTypes.add(new StatusCode(303));
                itemTypes.add(new StatusCode(304));
                itemTypes.addAll(LibCache.getHighCodeCategories());
                itemTypes.add(new StatusCode(302));
                accountItems.addAll(registers);
                targetAccounts.add(account);
                break;
            case MOVE:
                setTitle(R.string.title_money_move);
                findViewById(R.id.money_reason_row).setVisibility(View.GONE);
                findViewById(R.id.money_from_row).setVisibility(View.GONE);
                findViewById(R.id.money_target_row).setVisibility(View.GONE);
                // MOVE has a single reason code and hides the reason row, so the spinner's only
                // entry becomes the order's source.
                itemTypes.add(new StatusCode(301));
                String storeId = LibUtils.getStoreId();
                Account storeRegister = null;
                // Collected separately so the store cashbox can be put at index 0 after the scan,
                // whatever its position in the cache list.
                List validRegisters = new ArrayList();

                // Bank accounts and wallets are offered; the store's own cashbox goes first
                for (Account acc : (List<Account>) registers) {
                    switch (acc.getType().getType()) {
                        case WALLET:
                        case BANK_ACCOUNT:
                            validRegisters.add(acc);
                            break;
                        case CASHBOX:
                            // Only the first cashbox whose id equals the store id is kept; later
                            // entries with the same id are ignored.
                            if (storeRegister == null && TextUtils.equals(acc.getId(), storeId)) {
                                storeRegister = acc;
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Example: accounts [cashbox S with the store id, bank B, cashbox T, wallet W]
                // give [S, B, W]; other cashboxes and other account types are left out.
                if (storeRegister != null) {
                    validRegisters.add(0, storeRegister);
                }

                accountItems.addAll(validRegisters);
                targetAccounts.add(account);
                break;
            case NONE:
                // For NONE only the correction action fills the lists; any other action leaves
                // them empty, so validateInput finds no to selection and refuses every save with a
                // toast.
                if (actionId == R.id.action_money_correction) {
                    setTitle(R.string.title_money_correction);
                    findViewById(R.id.money_from_row).setVisibility(View.GONE);
                    findViewById(R.id.money_to_row).setVisibility(View.GONE);
                    findViewById(R.id.money_reason_row).setVisibility(View.GONE);
                    findViewById(R.id.money_target_row).setVisibility(View.GONE);
                    itemTypes.add(new StatusCode(300));
                    // The amount starts as the current register money, so the user edits the new
                    // total and saveOperation posts only the difference.
                    amountInput.setText(Money.format(register != null ? register.getMoney() : 0, 2));
                    accountItems.add(account);
                    targetAccounts.add(account);
                }
                break;
            default:
                // Unhandled methods are only logged; their lists stay empty, which blocks saving
                // in validateInput.
                AppLogger.logInfoMessage("default: " + order.getDocType().getMethod().toString());
        }

        // Adapters are created after the switch so they wrap the lists it filled; an ArrayAdapter
        // given a List uses it as its backing data.
        itemAdapter = new ItemSpinnerAdapter(this, itemTypes);
        itemAdapter.setDropDownViewResource(17367049);
        itemSpinner = (Spinner) findViewById(R.id.money_reason_spinner);
        itemSpinner.setAdapter(itemAdapter);
        targets = new ArrayList();
        targets.addAll(LibCache.getStaffWithoutRole());
        targets.addAll(LibCache.getSuppliers());
        List validClients = new ArrayList();
        Iterator iterator = LibCache.getClients().iterator();

        // Temporary clients that are not saved yet are skipped
        while (iterator.hasNext()) {
            Client client = (Client) iterator.next();
            // Null entries and clients with an empty id are dropped along with ids containing
            // prefix_temp_id, so getId() is only called on a non-null client.
            if (client != null && !TextUtils.isEmpty(client.getId()) && !client.getId().contains("prefix_temp_id")) {
                validClients.add(client);
            }
        }

        targets.addAll(validClients);
        targetAdapter = new TargetSpinnerAdapter(this, targets);
        targetAdapter.setDropDownViewResource(17367044);
        targetSpinner = (Spinner) findViewById(R.id.money_target_spinner);
        targetSpinner.setAdapter(targetAdapter);
        // The to spinner shows accountItems, while the from spinner shows targetAccounts, which
        // holds only the screen's account.
        toAdapter = new AccountSpinnerAdapter(this, accountItems);
        toAdapter.setDropDownViewResource(17367049);
        toSpinner = (Spinner) findViewById(R.id.money_to_spinner);
        toSpinner.setAdapter(toAdapter);
        fromAdapter = new AccountSpinnerAdapter(this, targetAccounts);
        fromAdapter.setDropDownViewResource(17367049);
        fromSpinner = (Spinner) findViewById(R.id.money_from_spinner);
        fromSpinner.setAdapter(fromAdapter);
        autoSubmit = true;
        toggleRow = findViewById(R.id.money_auto_submit_row);
        // The auto-submit row is shown only when getKktType() returns 6 or 13, the two types whose
        // saveOperation branch reads autoSubmit.
        toggleRow.setVisibility(KktHelper.getKktType() != 6 && KktHelper.getKktType() != 13 ? View.GONE : View.VISIBLE);
        // A click on the row flips the flag and mirrors it on the switch; the switch's own
        // listener then sets autoSubmit to the same value, so both stay in step. autoSubmitSwitch
        // is assigned just below, before any click can arrive.
        toggleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoSubmit = !autoSubmit;
                autoSubmitSwitch.setChecked(autoSubmit);
            }
        });
        autoSubmitSwitch = (SwitchCompat) findViewById(R.id.money_auto_submit_switch);
        // The switch starts checked, matching the flag set to true above.
        autoSubmitSwitch.setChecked(autoSubmit);
        autoSubmitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoSubmit = isChecked;
            }
        });
        // The property spinner exists only for type 6; sendThroughCheckbox reads propertySpinner
        // and is reached only under the same type check, so it is set whenever getKktType() still
        // returns 6.
        if (KktHelper.getKktType() == 6) {
            findViewById(R.id.money_property_row).setVisibility(View.VISIBLE);
            properties = new ArrayList();

            // Default entries are inserted at index 0 so the spinner preselects one; with several
            // defaults the last one iterated ends up first.
            for (Checkbox checkbox : (Collection<Checkbox>) CheckboxManager.getAccounts().values()) {
                if (checkbox.isDefault()) {
                    properties.add(0, checkbox);
                } else {
                    properties.add(checkbox);
                }
            }

            propertyAdapter = new PropertySpinnerAdapter(this, properties);
            propertyAdapter.setDropDownViewResource(17367049);
            propertySpinner = (Spinner) findViewById(R.id.money_property_spinner);
            propertySpinner.setAdapter(propertyAdapter);
        } else {
            findViewById(R.id.money_property_row).setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu whose action_save item leads to saveOperation in
        // onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_money, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears LibCache's memory cache when the system reports low memory, after the superclass
        // handling.
        LibCache.clearMemoryCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_save starts validation and sending; the home button closes the screen without
        // saving anything.
        switch (item.getItemId()) {
            case R.id.action_save:
                saveOperation();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        // Any other item goes to the superclass handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores what onCreate needs to rebuild the screen under the same keys it reads; the
        // register already carries any start sum, and autoSubmit is not stored, so it returns to
        // true.
        outState.putSerializable("arg_object", order);
        outState.putSerializable("arg_account", account);
        outState.putSerializable("arg_register", register);
        outState.putString("arg_register_id", registerId);
        outState.putString("arg_account_id", accountId);
        outState.putInt("arg_action", actionId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void openDialog(int dialogId, Bundle args) {
        // A null bundle is replaced so the dialog id can always be stored in it under
        // arg_dialog_id.
        if (args == null) {
            args = new Bundle();
        }

        args.putInt("arg_dialog_id", dialogId);
        // Message dialogs are shown here, the money dialog starts through CashboxMoneyAction and
        // confirmation through OrderSender, each with the same args bundle; any other id is only
        // logged.
        if (dialogId == DIALOG_MESSAGE) {
            showMessageDialog(args);
        } else if (dialogId == DIALOG_MONEY) {
            CashboxMoneyAction.start(this, args);
        } else if (dialogId == DIALOG_CONFIRMATION) {
            OrderSender.launch(this, args);
        } else {
            AppLogger.logWarning("default: " + dialogId);
        }

    }

    private void showMoneyDialog() {
        // The money dialog opens only when the network is available; otherwise a message dialog
        // with the no-network title and text is shown instead.
        if (!LibUtils.isNetworkAvailable()) {
            Resources resources = LibApp.getResourcesFromApp();
            Bundle arguments = new Bundle();
            arguments.putString("arg_dialog_title", resources.getString(R.string.title_no_network));
            arguments.putString("arg_dialog_msg", resources.getString(R.string.error_no_network));
            showDialog(DIALOG_MESSAGE, arguments);
        } else {
            showDialog(DIALOG_MONEY, new Bundle());
        }

    }

    @Override
    public void onClick(View v) {
        // A null view maps to id 0, which matches no button, so nothing happens.
        int id = v != null ? v.getId() : 0;
        if (id == R.id.btn_cashbox_money) {
            showMoneyDialog();
        }

    }

    @Override
    public void onDialogResult(int dId, int resultCode, Bundle arg) {
        // The money dialog returns a register under arg_register, and its money becomes the amount
        // made non-negative: for DEBIT -25.5 becomes 25.5 by absolute value, for other methods
        // -25.5 becomes 0.0 by max with zero.
        if (dId == DIALOG_MONEY) {
            Receipt2 receipt = (Receipt2) arg.getSerializable("arg_register");
            if (receipt != null) {
                double money = receipt.getMoney();
                if (order != null && order.getDocType().getMethod() == TransactionType.DEBIT) {
                    money = Math.abs(money);
                } else {
                    money = Math.max(money, 0.0);
                }

                amountInput.setText(Money.format(money, 2));
                amountInput.selectAll();
                amountInput.clearFocus();
                amountInput.requestFocus();
                // The formatted amount and the raw register money are logged separately; they
                // differ when the value was clamped, for example sum 0.00 with register_money
                // -25.5.
                EventTracker.trackEventPairs("papp_click_cashbox_money", "sum", Money.format(money, 2), "register_money", String.valueOf(receipt.getMoney()));
            }
        } else if (dId == DIALOG_CONFIRMATION) {
            // Only an OK result acts; any other result leaves the screen open with the order
            // fields saveOperation already set, so the user can save again.
            if (resultCode == R.id.dialog_result_ok) {
                // The document is read back from the result bundle rather than from the field, so
                // the logged and printed document is the one the dialog returned.
                Document document = (Document) arg.getSerializable("arg_object");
                if (document != null) {
                    int action = arg.getInt("arg_action", 0);
                    // For a correction the logged delta is signed by the method saveOperation
                    // chose: register 150.0 and a new total of 120.0 gave CREDIT with sum 30.0, so
                    // sum here is -30.0 and, with an account balance of 150.0, order_sum is 120.0.
                    if (action == R.id.action_money_correction) {
                        Account acc = (Account) arg.getSerializable("arg_account");
                        if (acc != null) {
                            double sum;
                            if (document.getDocType().getMethod() == TransactionType.DEBIT) {
                                sum = document.getSum();
                            } else {
                                sum = -document.getSum();
                            }

                            AnalyticsLogger.logAsync("order_created", new Object[]{"order_type", "order_change", "order_sum", acc.getBalance() + sum, "order_delta", sum});
                        } else {
                            AppLogger.logError("acc == null");
                        }
                    } else {
                        // Other operations log the type key, counterparty id and sum; every save
                        // branch that passes validation sets a contragent on the order.
                        AnalyticsLogger.logAsync("order_created", new Object[]{"order_type", document.getDocType().getKey(), "order_contragent", document.getContragent().getId(), "order_sum", document.getSum()});
                    }

                    // Printing follows logging for every confirmed document, whichever route sent
                    // it; finish runs even when the dialog returned no document.
                    FiscalService.getInstance().printReceipt(document, null);
                }

                finish();
            }
        } else {
            AppLogger.logWarning("default: " + dId);
        }

    }

    /**
     * Dismissal needs no handling; the activity acts only on dialog results.
     */
    @Override
    public void onDialogDismiss(int dId, int resultCode, Bundle arg) {
    }

    private void saveOperation() {
        // The order is changed only when validateInput passes, which also ensures the parse below
        // succeeds and that the to, from and target selections are not null.
        if (validateInput()) {
            long date = DateUtils.getNowSeconds();
            String comment = commentInput.getText().toString().trim();
            // Parses the same trimmed text validateInput already accepted as a positive number.
            double sum = Double.parseDouble(amountInput.getText().toString().trim());
            // All four selections are read up front; a branch may not use them all, for example
            // MOVE ignores the target and the correction ignores to.
            NamedEntity target = (NamedEntity) targetSpinner.getSelectedItem();
            Account from = (Account) fromSpinner.getSelectedItem();
            Account to = (Account) toSpinner.getSelectedItem();
            StatusCode source = (StatusCode) itemSpinner.getSelectedItem();
            Counterparty c;
            // A correction action always takes the NONE branch, whatever method the order had;
            // other actions switch on the order's method, with DEBIT and CREDIT falling into
            // default.
            switch (actionId == R.id.action_money_correction ? TransactionType.NONE : order.getDocType().getMethod()) {
                default:
                    // A selected Counterparty is used as is; any other NamedEntity from the target
                    // list is wrapped as a STAFF counterparty with its id and name.
                    if (target instanceof Counterparty) {
                        c = (Counterparty) target;
                    } else {
                        c = new Counterparty(target.getId(), target.getName(), new EntityTypeInfo(EntityType.STAFF));
                    }

                    order.setContragent(c);
                    // The store side is the from account, which onCreate limited to the screen's
                    // own account.
                    c = new Counterparty(from.getId(), from.getName(), new EntityTypeInfo(EntityType.ACCOUNT));
                    order.setStore(c);
                    order.setSource(source);
                    // Base, source, date, status, comment and sum are written the same way in the
                    // default and MOVE branches; only the contragent differs between them.
                    order.setBase("");
                    order.setDate(date);
                    order.setStatus(true);
                    order.setComment(comment);
                    order.setSum(sum);
                    break;
                // MOVE books the entered sum from the screen's account to the account chosen in
                // the to spinner.
                case MOVE:
                    c = new Counterparty(to.getId(), to.getName(), new EntityTypeInfo(EntityType.ACCOUNT));
                    order.setContragent(c);
                    c = new Counterparty(from.getId(), from.getName(), new EntityTypeInfo(EntityType.ACCOUNT));
                    order.setStore(c);
                    order.setSource(source);
                    order.setBase("");
                    order.setDate(date);
                    order.setStatus(true);
                    order.setComment(comment);
                    order.setSum(sum);
                    break;
                case NONE:
                    if (actionId == R.id.action_money_correction) {
                        // Register correction: only the difference to the current balance is posted
                        double delta = sum - register.getMoney();
                        // setDocType replaces NONE, so every send route and the confirmation see
                        // CREDIT or DEBIT: register 150.0 and entry 120.0 give delta -30.0,
                        // CREDIT, sum 30.0; entry 200.0 gives DEBIT 50.0; an unchanged 150.0 gives
                        // DEBIT with sum 0.
                        order.setDocType(new PaymentMethod(delta < 0 ? TransactionType.CREDIT : TransactionType.DEBIT));
                        // A correction carries no counterparty, so an empty Counterparty is set.
                        c = new Counterparty();
                        order.setContragent(c);
                        c = new Counterparty(from.getId(), from.getName(), new EntityTypeInfo(EntityType.ACCOUNT));
                        order.setStore(c);
                        order.setSource(source);
                        order.setBase("");
                        order.setDate(date);
                        order.setStatus(true);
                        order.setComment(comment);
                        order.setSum(Math.abs(delta));
                    }
                    break;
            }

            // ReceiptPrinter is refreshed before any route runs, including the routes that print
            // an image or end in the FiscalService print.
            ReceiptPrinter.refresh();
            // The route is chosen by getKktType(): 0 sendThroughAtol, 1
            // sendThroughTransferService, 3 sendThroughMicroUa, 9 sendThroughPaymentGateway, 7
            // sendThroughOfd24, 8 sendThroughOfd, 4 sendThroughAman, 5 sendToBankServer, 11
            // sendThroughPlatform; 6 and 13 depend on autoSubmit, and any other value opens
            // confirmation directly.
            if (KktHelper.getKktType() == 0) {
                sendThroughAtol(order);
            } else if (KktHelper.getKktType() == 1) {
                sendThroughTransferService(order);
            } else if (KktHelper.getKktType() == 3) {
                sendThroughMicroUa(order);
            }else if (KktHelper.getKktType() == 6) {

                // With auto-submit off the external send is skipped and confirmation opens with
                // the same arguments every route passes on success.
                if(autoSubmit) {
                    sendThroughCheckbox(order);
                }else{
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("arg_object", order);
                    arguments.putInt("arg_action", actionId);
                    arguments.putSerializable("arg_account", account);
                    showDialog(DIALOG_CONFIRMATION, arguments);
                }

            } else if (KktHelper.getKktType() == 13) {
                if(autoSubmit) {
                    // With auto-submit on, type 13 sends through uploadReceiptImage, which prints
                    // the returned image before confirmation.
                    uploadReceiptImage(order);
                } else{
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("arg_object", order);
                    arguments.putInt("arg_action", actionId);
                    arguments.putSerializable("arg_account", account);
                    showDialog(DIALOG_CONFIRMATION, arguments);
                }

            } else if (KktHelper.getKktType() == 9) {
                sendThroughPaymentGateway(order);
            } else if (KktHelper.getKktType() == 7) {
                sendThroughOfd24(order);
            } else if (KktHelper.getKktType() == 8) {
                sendThroughOfd(order);
            } else if (KktHelper.getKktType() == 4) {
                sendThroughAman(order);
            } else if (KktHelper.getKktType() == 5) {
                sendToBankServer(order);
            } else if (KktHelper.getKktType() == 11) {
                sendThroughPlatform(order);
            } else {
                // Types with no external route confirm directly; the confirmed result then prints
                // through FiscalService.
                Bundle arguments = new Bundle();
                arguments.putSerializable("arg_object", order);
                arguments.putInt("arg_action", actionId);
                arguments.putSerializable("arg_account", account);
                showDialog(DIALOG_CONFIRMATION, arguments);
            }
        }

    }

    private boolean validateInput() {
        // Old errors are cleared first so a field fixed since the last attempt no longer shows
        // one; checks stop at the first failure and move focus there.
        amountLayout.setError(null);
        commentLayout.setError(null);
        String amount = amountInput.getText().toString().trim();
        String comment = commentInput.getText().toString().trim();
        // Amount is checked before comment, so with both empty only the amount shows an error.
        if (amount.isEmpty()) {
            amountLayout.setError(this.getString(R.string.error_field_required));
            amountInput.requestFocus();
            return false;
        } else if (comment.isEmpty()) {
            commentLayout.setError(this.getString(R.string.error_field_required));
            commentInput.requestFocus();
            return false;
        } else {
            try {
                // Amounts must parse and be greater than zero: "0" and "-5" fail here, "abc" fails
                // in the catch, and "12.50" goes on to the selection checks.
                if (Double.parseDouble(amount) <= 0.0D) {
                    amountLayout.setError(this.getString(R.string.error_amount_not_positive));
                    amountInput.requestFocus();
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                amountInput.setError(this.getString(R.string.error_field_required));
                amountInput.requestFocus();
                return false;
            }

            // Selections are checked only after the text fields pass: the to entry must exist with
            // a type other than AccountType.NONE, then from and target must be selected; each
            // failure shows the same operation-error toast and no field error.
            if (toSpinner.getSelectedItem() != null && ((Account) toSpinner.getSelectedItem()).getType().getType() != AccountType.NONE) {
                if (fromSpinner.getSelectedItem() == null) {
                    try {
                        // A failure while showing the toast is caught and printed, so the method
                        // still returns false instead of throwing.
                        LibUtils.showToast(this, R.string.title_operation_error, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return false;
                } else if (targetSpinner.getSelectedItem() == null) {
                    try {
                        LibUtils.showToast(this, R.string.title_operation_error, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return false;
                } else {
                    return true;
                }
            } else {
                // Reached when the to spinner is empty or holds a NONE-type account, which is the
                // case for NONE orders without the correction action.
                try {
                    LibUtils.showToast(this, R.string.title_operation_error, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        }
    }

    private void sendToBankServer(final Document order) {
        // Progress is shown before the method switch, so the default branch has to close it; the
        // callback is built first and serves both request kinds.
        final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_sending_bank));
        ApiClient.ResponseCallback callback = new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // A null response is reported as a generic operation error; otherwise the Errors
                // array decides between an error dialog and confirmation.
                JSONObject responseObject = (JSONObject) response;
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (responseObject == null) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                            .setTitleRes(R.string.title_operation_error)
                            .setMessageRes(R.string.title_operation_error)
                            .setCancelable2(false)
                            .setPositiveButtonRes(R.string.button_ok);
                    builder.show2();
                } else {
                    // Only the first entry of a non-empty Errors array is shown; a missing Code or
                    // Text gives -1 and an empty message, so the title ends in ": -1".
                    JSONArray errors = responseObject.optJSONArray("Errors");
                    if (errors != null && errors.length() > 0) {
                        JSONObject error = errors.optJSONObject(0);
                        int errorCode = -1;
                        String errorText = "";
                        if (error != null) {
                            errorCode = error.optInt("Code", -1);
                            errorText = error.optString("Text", "");
                        }

                        // This second dismiss is guarded by isShowing, so it does nothing after
                        // the one above already closed the progress.
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                            AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                    .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_operation_error) + ": " + errorCode)
                                    .setMessage(errorText)
                                    .setCancelable2(false)
                                    .setPositiveButtonRes(R.string.button_ok);
                            builder.show2();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A response without errors counts as success and opens confirmation.
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("arg_object", order);
                        arguments.putInt("arg_action", actionId);
                        arguments.putSerializable("arg_account", account);
                        showDialog(DIALOG_CONFIRMATION, arguments);
                    }
                }

            }

            // Request failures close the progress and show an error; the screen stays open so the
            // user can save again.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                    .setTitleRes(R.string.title_operation_error);
                    // A non-empty error message goes through ErrorMessageHelper.translateKey; an
                    // empty one falls back to the error's toString, and a null error leaves only
                    // the title.
                    if (error != null) {
                        String errorMessage = error.getMessage();
                        if (!TextUtils.isEmpty(errorMessage)) {
                            builder.setMessage(ErrorMessageHelper.translateKey(errorMessage));
                        } else {
                            builder.setMessage(error.toString());
                        }
                    }
                    builder.setCancelable2(false)
                    .setPositiveButtonRes(R.string.button_ok);
                    builder.show2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The switch reads this.order, which saveOperation also passes as the parameter, so both
        // name the same document; MOVE and CREDIT send with 1L and DEBIT with 0L, each with the
        // order's uuid and sum.
        switch (this.order.getDocType().getMethod()) {
            case MOVE:
            case CREDIT:
                WebKassaApi.sendCashOperation("ActMoney", this.order.getUuid(), this.order.getSum(), 1L, callback);
                break;
            case DEBIT:
                WebKassaApi.sendCashOperation("ActMoney", this.order.getUuid(), this.order.getSum(), 0L, callback);
                break;
            // Other methods send nothing and only close the progress shown above.
            default:
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    private void sendThroughPaymentGateway(final Document order) {
        // MOVE and CREDIT go to WelvarioApi.sendWithdraw and DEBIT to sendDeposit; progress is
        // shown inside each case, so other methods neither send nor show anything.
        switch (order.getDocType().getMethod()) {
            case MOVE:
            case CREDIT:
                final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_sending));
                WelvarioApi.sendWithdraw(order, new WelvarioApi.Callback() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                            // The error title joins the operation-error string and the returned
                            // code with a space, and the message becomes the body.
                            AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                            .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_operation_error) + " " + errorCode)
                                            .setMessage(errorMessage)
                                            .setCancelable2(false)
                                            .setPositiveButtonRes(R.string.button_ok);
                            builder.show2();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        // Success ignores the returned data and opens confirmation with the order,
                        // action and account.
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("arg_object", order);
                        arguments.putInt("arg_action", actionId);
                        arguments.putSerializable("arg_account", account);
                        showDialog(DIALOG_CONFIRMATION, arguments);
                    }
                });
                break;
            case DEBIT:
                final ProgressDialog progressDeposit = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_sending));
                WelvarioApi.sendDeposit(order, new WelvarioApi.Callback() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        try {
                            if (progressDeposit.isShowing()) {
                                progressDeposit.dismiss();
                            }
                            AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                    .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_operation_error) + " " + errorCode)
                                    .setMessage(errorMessage)
                                    .setCancelable2(false)
                                    .setPositiveButtonRes(R.string.button_ok);
                            builder.show2();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            if (progressDeposit.isShowing()) {
                                progressDeposit.dismiss();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        Bundle arguments = new Bundle();
                        arguments.putSerializable("arg_object", order);
                        arguments.putInt("arg_action", actionId);
                        arguments.putSerializable("arg_account", account);
                        showDialog(DIALOG_CONFIRMATION, arguments);
                    }
                });
                break;
            default:
        }
    }

    private void sendThroughTransferService(final Document order) {
        // Only the sum is passed to FiscalUtils: cashOutcome for MOVE and CREDIT, cashIncome for
        // DEBIT; other methods do nothing.
        switch (order.getDocType().getMethod()) {
            case MOVE:
            case CREDIT:
                final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_processing));
                FiscalUtils.cashOutcome(order.getSum(), new FiscalUtils.Callback() {
                    @Override
                    public void onSuccess() {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        Bundle arguments = new Bundle();
                        arguments.putSerializable("arg_object", order);
                        arguments.putInt("arg_action", actionId);
                        arguments.putSerializable("arg_account", account);
                        showDialog(DIALOG_CONFIRMATION, arguments);
                    }

                    @Override
                    public void onError(int error, String message) {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                            // Fiscal errors show the integer code after a colon in the title and
                            // the device message as the body.
                            AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                    .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_fiscal_error) + ": " + error)
                                    .setMessage(message)
                                    .setCancelable2(false)
                                    .setPositiveButtonRes(R.string.button_ok);
                            builder.show2();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
                break;
            case DEBIT:
                final ProgressDialog progressDeposit = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_processing));
                FiscalUtils.cashIncome(order.getSum(), new FiscalUtils.Callback() {
                    @Override
                    public void onSuccess() {
                        try {
                            if (progressDeposit.isShowing()) {
                                progressDeposit.dismiss();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        Bundle arguments = new Bundle();
                        arguments.putSerializable("arg_object", order);
                        arguments.putInt("arg_action", actionId);
                        arguments.putSerializable("arg_account", account);
                        showDialog(DIALOG_CONFIRMATION, arguments);
                    }

                    @Override
                    public void onError(int error, String message) {
                        try {
                            if (progressDeposit.isShowing()) {
                                progressDeposit.dismiss();
                            }
                            AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                                .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_fiscal_error) + ": " + error)
                                                .setMessage(message)
                                                .setCancelable2(false)
                                                .setPositiveButtonRes(R.string.button_ok);
                            builder.show2();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
                break;
            default:
        }
    }

    /**
     * Sends the operation through BraleraApi. On success it prints the returned image before
     * asking for confirmation.
     */
    private void uploadReceiptImage(final Document order) {
        // Progress covers the whole call, and BraleraApi.moneyOperation receives the full document
        // rather than only the sum.
        final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_processing));
        BraleraApi.moneyOperation(order, new BraleraApi.Callback() {
            @Override
            public void onError(String err, String description) {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                            .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_fiscal_error) + ": " + err)
                            .setMessage(description)
                            .setCancelable2(false)
                            .setPositiveButtonRes(R.string.button_ok);
                    builder.show2();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // A missing pf_image yields an empty string, which is still passed on to
                // printImage.
                String imageData = object.optString("pf_image", "");
                String base64Image = imageData;
                // A data URI carries the image after its first comma
                if (!TextUtils.isEmpty(imageData) && imageData.contains(",")) {
                    // Example: "header,payload" splits into two parts and "payload" is printed;
                    // with more commas only the text between the first and second comma is taken,
                    // and a value without a comma is printed whole.
                    String[] tmp = imageData.split(",");
                    base64Image = tmp[1];
                }
                // The image is printed before confirmation opens, so it is printed even if the
                // user does not confirm.
                ReceiptPrinter.printImage(base64Image, true);

                Bundle arguments = new Bundle();
                arguments.putSerializable("arg_object", order);
                arguments.putInt("arg_action", actionId);
                arguments.putSerializable("arg_account", account);
                showDialog(DIALOG_CONFIRMATION, arguments);
            }
        });
    }

    private void sendThroughCheckbox(final Document order) {
        // Starts from the manager's default account and lets the property spinner's selection
        // override it; with an empty spinner the default stays.
        Checkbox checkbox = CheckboxManager.getAccount(CheckboxManager.getDefaultAccount());
        if (propertySpinner.getSelectedItem() != null) {
            checkbox = ((Checkbox) propertySpinner.getSelectedItem());
        }
        // When neither source yields an account an error dialog is shown and nothing is sent; no
        // progress dialog was opened on this path.
        if (checkbox == null) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this)
                    .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_fiscal_error))
                    .setMessage("Can't find Checkbox property.")
                    .setCancelable2(false)
                    .setPositiveButtonRes(R.string.button_ok);
            builder.show2();
        } else {
            final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_sending_checkbox));
            // The full document and the chosen account go to CheckboxManager.sendCashOperation;
            // both outcomes first close the progress.
            CheckboxManager.sendCashOperation(order, checkbox, new CheckboxManager.Callback() {
                @Override
                public void onError(String err, String description) {
                    try {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                        AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_fiscal_error) + ": " + err)
                                .setMessage(description)
                                .setCancelable2(false)
                                .setPositiveButtonRes(R.string.button_ok);
                        builder.show2();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    Bundle arguments = new Bundle();
                    arguments.putSerializable("arg_object", order);
                    arguments.putInt("arg_action", actionId);
                    arguments.putSerializable("arg_account", account);
                    showDialog(DIALOG_CONFIRMATION, arguments);
                }
            });
        }
    }

    private void sendThroughOfd24(final Document order) {
        // This route sends the whole order for any method, with no switch on debit or credit, and
        // opens confirmation on success.
        final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_sending_ofd));
        Ofd24Client.sendMoney(order, new Ofd24Client.ResultCallback() {
            @Override
            public void onError(String err, String description) {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                            .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_fiscal_error) + ": " + err)
                            .setMessage(description)
                            .setCancelable2(false)
                            .setPositiveButtonRes(R.string.button_ok);
                    builder.show2();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                Bundle arguments = new Bundle();
                arguments.putSerializable("arg_object", order);
                arguments.putInt("arg_action", actionId);
                arguments.putSerializable("arg_account", account);
                showDialog(DIALOG_CONFIRMATION, arguments);
            }
        });
    }

    private void sendThroughOfd(final Document order) {
        // Same flow as sendThroughOfd24, but through OfdClient.sendMoney and its OfdCallback.
        final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_sending_ofd));
        OfdClient.sendMoney(order, new OfdClient.OfdCallback() {
            @Override
            public void onError(String err, String description) {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                            .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_fiscal_error) + ": " + err)
                            .setMessage(description)
                            .setCancelable2(false)
                            .setPositiveButtonRes(R.string.button_ok);
                    builder.show2();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                Bundle arguments = new Bundle();
                arguments.putSerializable("arg_object", order);
                arguments.putInt("arg_action", actionId);
                arguments.putSerializable("arg_account", account);
                showDialog(DIALOG_CONFIRMATION, arguments);
            }
        });
    }

    private void sendThroughMicroUa(final Document order) {
        // MOVE and CREDIT call MicroUaApi.sendRefund and DEBIT calls sendSale, each with the
        // application context, the sum and LibUtils.getName(); onDone is the success signal.
        switch (order.getDocType().getMethod()) {
            case MOVE:
            case CREDIT:
                final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_processing));
                MicroUaApi.sendRefund(getApplicationContext(), order.getSum(), LibUtils.getName(),new MicroUaApi.ResultCallback() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                            AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                    .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_fiscal_error) + ": " + errorCode)
                                    .setMessage(errorMessage)
                                    .setCancelable2(false)
                                    .setPositiveButtonRes(R.string.button_ok);
                            builder.show2();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onDone() {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        Bundle arguments = new Bundle();
                        arguments.putSerializable("arg_object", order);
                        arguments.putInt("arg_action", actionId);
                        arguments.putSerializable("arg_account", account);
                        showDialog(DIALOG_CONFIRMATION, arguments);
                    }
                });
                break;
            case DEBIT:
                final ProgressDialog progressDeposit = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_processing));
                MicroUaApi.sendSale(getApplicationContext(), order.getSum(), LibUtils.getName(), new MicroUaApi.ResultCallback() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        try {
                            if (progressDeposit.isShowing()) {
                                progressDeposit.dismiss();
                            }
                            AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                    .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_fiscal_error) + ": " + errorCode)
                                    .setMessage(errorMessage)
                                    .setCancelable2(false)
                                    .setPositiveButtonRes(R.string.button_ok);
                            builder.show2();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onDone() {
                        try {
                            if (progressDeposit.isShowing()) {
                                progressDeposit.dismiss();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        Bundle arguments = new Bundle();
                        arguments.putSerializable("arg_object", order);
                        arguments.putInt("arg_action", actionId);
                        arguments.putSerializable("arg_account", account);
                        showDialog(DIALOG_CONFIRMATION, arguments);
                    }
                });
                break;
            default:
        }
    }

    private void sendThroughAman(final Document order) {
        // AmanUtils.withdraw serves MOVE and CREDIT and deposit serves DEBIT, passing only the
        // sum; failures use the operation-error title rather than the fiscal-error one.
        switch (order.getDocType().getMethod()) {
            case MOVE:
            case CREDIT:
                final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_connecting));
                AmanUtils.withdraw(order.getSum(), new AmanUtils.Callback() {

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                            AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                    .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_operation_error) + ": " + errorCode)
                                    .setMessage(errorMessage)
                                    .setCancelable2(false)
                                    .setPositiveButtonRes(R.string.button_ok);
                            builder.show2();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        Bundle arguments = new Bundle();
                        arguments.putSerializable("arg_object", order);
                        arguments.putInt("arg_action", actionId);
                        arguments.putSerializable("arg_account", account);
                        showDialog(DIALOG_CONFIRMATION, arguments);
                    }
                });
                break;
            case DEBIT:
                final ProgressDialog progressDeposit = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_connecting));
                AmanUtils.deposit(order.getSum(), new AmanUtils.Callback() {

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        try {
                            if (progressDeposit.isShowing()) {
                                progressDeposit.dismiss();
                            }
                            AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                            .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_operation_error) + ": " + errorCode)
                                            .setMessage(errorMessage)
                                            .setCancelable2(false)
                                            .setPositiveButtonRes(R.string.button_ok);
                            builder.show2();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            if (progressDeposit.isShowing()) {
                                progressDeposit.dismiss();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        Bundle arguments = new Bundle();
                        arguments.putSerializable("arg_object", order);
                        arguments.putInt("arg_action", actionId);
                        arguments.putSerializable("arg_account", account);
                        showDialog(DIALOG_CONFIRMATION, arguments);
                    }
                });
                break;
            default:
        }
    }

    private void sendThroughAtol(final Document order) {
        // AtolUtils.cashOutcomeAsync handles MOVE and CREDIT and cashIncomeAsync handles DEBIT,
        // both given the application context and the sum; other methods do nothing.
        switch (order.getDocType().getMethod()) {
            case MOVE:
            case CREDIT:
                final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_processing));
                AtolUtils.cashOutcomeAsync(getApplicationContext(), order.getSum(), new AtolUtils.OperationCallback() {

                    @Override
                    public void onSuccess() {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        Bundle arguments = new Bundle();
                        arguments.putSerializable("arg_object", order);
                        arguments.putInt("arg_action", actionId);
                        arguments.putSerializable("arg_account", account);
                        showDialog(DIALOG_CONFIRMATION, arguments);
                    }

                    @Override
                    public void onError(int error, String message) {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                            AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                    .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_fiscal_error) + ": " + error)
                                    .setMessage(message)
                                    .setCancelable2(false)
                                    .setPositiveButtonRes(R.string.button_ok);
                            builder.show2();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
                break;
            case DEBIT:
                final ProgressDialog progressDeposit = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_processing));
                AtolUtils.cashIncomeAsync(getApplicationContext(), order.getSum(), new AtolUtils.OperationCallback() {

                    @Override
                    public void onSuccess() {
                        try {
                            if (progressDeposit.isShowing()) {
                                progressDeposit.dismiss();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        Bundle arguments = new Bundle();
                        arguments.putSerializable("arg_object", order);
                        arguments.putInt("arg_action", actionId);
                        arguments.putSerializable("arg_account", account);
                        showDialog(DIALOG_CONFIRMATION, arguments);
                    }

                    @Override
                    public void onError(int error, String message) {
                        try {
                            if (progressDeposit.isShowing()) {
                                progressDeposit.dismiss();
                            }
                            AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                                .setTitle(LibApp.getResourcesFromApp().getString(R.string.title_fiscal_error) + ": " + error)
                                                .setMessage(message)
                                                .setCancelable2(false)
                                                .setPositiveButtonRes(R.string.button_ok);
                            builder.show2();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
                break;
            default:
        }
    }

    private void sendThroughPlatform(Document order) {
        // order is not declared final but is never reassigned, so the anonymous callbacks below
        // can capture it.
        final ProgressDialog progress;
        switch (order.getDocType().getMethod()) {
            case MOVE:
            case CREDIT:
                progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_sending));

                // MOVE and CREDIT go through getPlatform().hideDialog and DEBIT through
                // showDialog, both with the same DialogActionSink handling; onClose is the success
                // path.
                LibApp.getPlatform().hideDialog(order, new DialogActionSink() {
                    @Override
                    public void onClose() {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Bundle arguments = new Bundle();
                        arguments.putSerializable("arg_object", order);
                        arguments.putInt("arg_action", actionId);
                        arguments.putSerializable("arg_account", account);
                        showDialog(DIALOG_CONFIRMATION, arguments);
                    }

                    @Override
                    public void onSelect(Object value) {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }

                            String errorMessage = "";
                            if (value instanceof String) {
                                errorMessage = (String) value;
                            } else if (value instanceof Integer) {
                                errorMessage = LibApp.getResourcesFromApp().getString((Integer) value);
                            }

                            AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                    .setTitleRes(R.string.title_error)
                                    .setMessage(TextUtils.isEmpty(errorMessage) ? LibApp.getResourcesFromApp().getString(R.string.error_platform_send) : errorMessage)
                                    .setPositiveButtonRes(R.string.button_ok);
                            builder.show2();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case DEBIT:
                progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.progress_sending));
                LibApp.getPlatform().showDialog(order, new DialogActionSink() {
                    @Override
                    public void onClose() {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Bundle arguments = new Bundle();
                        arguments.putSerializable("arg_object", order);
                        arguments.putInt("arg_action", actionId);
                        arguments.putSerializable("arg_account", account);
                        showDialog(DIALOG_CONFIRMATION, arguments);
                    }

                    @Override
                    public void onSelect(Object value) {
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }

                            String errorMessage = "";
                            if (value instanceof String) {
                                errorMessage = (String) value;
                            } else if (value instanceof Integer) {
                                errorMessage = LibApp.getResourcesFromApp().getString((Integer) value);
                            }

                            AlertDialogBuilder builder = new AlertDialogBuilder(ActMoney.this)
                                    .setTitleRes(R.string.title_error)
                                    .setMessage(TextUtils.isEmpty(errorMessage) ? LibApp.getResourcesFromApp().getString(R.string.error_platform_send) : errorMessage)
                                    .setPositiveButtonRes(R.string.button_ok);
                            builder.show2();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Shows target counterparties: the closed spinner shows only the name, while the drop-down
     * adds a second line labelling the entry as employee, supplier or, for anything else, client.
     */
    private static class TargetSpinnerAdapter extends ArrayAdapter {
        private Resources resources;
        private LayoutInflater inflater;

        TargetSpinnerAdapter(Context context, List items) {
            super(context, R.layout.item_money_spinner, items);
            // The inflater and resources are taken from the context once and reused by both view
            // methods.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resources = context.getResources();
        }

        @NonNull
        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh row is inflated for each position and convertView is not reused, so no view
            // state carries over between rows.
            View view = inflater.inflate(R.layout.item_money_spinner_dropdown, parent, false);
            NamedEntity item = (NamedEntity) getItem(position);
            if (item != null) {
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                tv1.setText(item.getName());
            } else {
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                tv1.setText(R.string.value_not_set);
            }

            // A null item matches neither type and falls to the last branch, so it shows not-set
            // with the client label.
            if (item instanceof Employee) {
                TextView tv2 = (TextView) view.findViewById(R.id.text2);
                tv2.setText(resources.getString(R.string.money_target_employee));
            } else if (item instanceof Supplier) {
                TextView tv2 = (TextView) view.findViewById(R.id.text2);
                tv2.setText(resources.getString(R.string.money_target_supplier));
            } else {
                TextView tv2 = (TextView) view.findViewById(R.id.text2);
                tv2.setText(resources.getString(R.string.money_target_client));
            }

            return view;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_money_spinner, parent, false);
            NamedEntity item = (NamedEntity) getItem(position);
            if (item != null) {
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                tv1.setText(item.getName());
            } else {
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                tv1.setText(R.string.value_not_set);
            }

            return view;
        }
    }

    /**
     * Both the closed and the drop-down views use the two-line drop-down layout, showing the title
     * and getEdrpou(), or not-set on both lines for a null entry.
     */
    private static class PropertySpinnerAdapter extends ArrayAdapter {
        private LayoutInflater inflater;

        PropertySpinnerAdapter(Context context, List items) {
            super(context, R.layout.item_money_spinner, items);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_money_spinner_dropdown, parent, false);
            Checkbox item = (Checkbox) getItem(position);
            if (item != null) {
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                tv1.setText(item.getTitle());
                TextView tv2 = (TextView) view.findViewById(R.id.text2);
                tv2.setText(item.getEdrpou());
            } else {
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                tv1.setText(R.string.value_not_set);
                TextView tv2 = (TextView) view.findViewById(R.id.text2);
                tv2.setText(R.string.value_not_set);
            }

            return view;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_money_spinner_dropdown, parent, false);
            Checkbox item = (Checkbox) getItem(position);
            if (item != null) {
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                tv1.setText(item.getTitle());
                TextView tv2 = (TextView) view.findViewById(R.id.text2);
                tv2.setText(item.getEdrpou());
            } else {
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                tv1.setText(R.string.value_not_set);
                TextView tv2 = (TextView) view.findViewById(R.id.text2);
                tv2.setText(R.string.value_not_set);
            }

            return view;
        }
    }

    /**
     * Shows account names; items are cast to Account, so each list given to this adapter must hold
     * only Account objects.
     */
    private static class AccountSpinnerAdapter extends ArrayAdapter {
        private LayoutInflater inflater;

        AccountSpinnerAdapter(Context context, List items) {
            super(context, R.layout.item_money_spinner, items);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The one-line spinner layout is used for the drop-down too, so open and closed
            // entries look alike.
            View view = inflater.inflate(R.layout.item_money_spinner, parent, false);
            NamedEntity item = (Account) getItem(position);
            if (item != null) {
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                tv1.setText(item.getName());
            } else {
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                tv1.setText(R.string.value_not_set);
            }

            return view;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_money_spinner, parent, false);
            NamedEntity item = (Account) getItem(position);
            if (item != null) {
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                tv1.setText(item.getName());
            } else {
                TextView tv1 = (TextView) view.findViewById(R.id.text1);
                tv1.setText(R.string.value_not_set);
            }

            return view;
        }
    }

    /**
     * Shows each reason's getMessage(); every entry must be a StatusCode, including those added
     * from LibCache's category lists.
     */
    private static class ItemSpinnerAdapter extends ArrayAdapter {
        private LayoutInflater inflater;

        ItemSpinnerAdapter(Context context, List items) {
            super(context, R.layout.item_money_spinner, items);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Like the account adapter, both views inflate the one-line spinner layout, and a null
            // entry shows not-set.
            View view = inflater.inflate(R.layout.item_money_spinner, parent, false);
            StatusCode item = (StatusCode) getItem(position);
            if (item != null) {
                TextView tv = (TextView) view.findViewById(R.id.text1);
                tv.setText(item.getMessage());
            } else {
                TextView tv = (TextView) view.findViewById(R.id.text1);
                tv.setText(R.string.value_not_set);
            }

            return view;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_money_spinner, parent, false);
            StatusCode item = (StatusCode) getItem(position);
            if (item != null) {
                TextView tv = (TextView) view.findViewById(R.id.text1);
                tv.setText(item.getMessage());
            } else {
                TextView tv = (TextView) view.findViewById(R.id.text1);
                tv.setText(R.string.value_not_set);
            }

            return view;
        }
    }
}
