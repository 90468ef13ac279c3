/*
 * Collects login credentials and lets the user pick a kassa and a section, then hands all of them
 * back to the caller as Intent extras. The positive button works in two phases. While the kassa or
 * section id is still 0, it logs in through Ofd24Client, stores the returned token, and fills the
 * kassa, nsp and section lists from the JSON response. Once both ids are chosen, the same button
 * returns the result. The pickers open only after a login has filled their lists. Form values
 * survive recreation through the saved-state bundle, which falls back to the launching Intent's
 * extras.
 */
package com.mellelor.pos;

import kotlin.Unit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.dialog.DialogItem;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.ofd.Ofd24Client;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActKktConnectionKgOFD24 extends BaseDialogActivity implements View.OnClickListener {
    /**
     * The same keys are used for the launching Intent's extras, the saved-state bundle and the
     * result Intent, so a caller can feed a previous result back in to prefill the form.
     */
    public static final String KEY_KASSA = "ActKktConnectionKgOFD24.KEY_KASSA";
    public static final String KEY_LOGIN = "ActKktConnectionKgOFD24.KEY_LOGIN";
    public static final String KEY_NSPCARD = "ActKktConnectionKgOFD24.KEY_NSPCARD";
    public static final String KEY_NSPCASH = "ActKktConnectionKgOFD24.KEY_NSPCASH";
    public static final String KEY_PASSWORD = "ActKktConnectionKgOFD24.KEY_PASSWORD";
    public static final String KEY_PAYNDS = "ActKktConnectionKgOFD24.KEY_PAYNDS";
    public static final String KEY_SECTION = "ActKktConnectionKgOFD24.KEY_SECTION";
    private static final String OFD = "OFD24";
    private TextInputLayout dialog_ofd_login;
    private TextInputEditText dialog_ofd_login_edit;
    private TextInputLayout dialog_ofd_password;
    private TextInputEditText dialog_ofd_password_edit;
    private TextView dialog_ofd_tv_kassa;
    private TextView dialog_ofd_tv_section;
    /**
     * kassa and section hold server ids. A value of 0 means not chosen yet, and then the positive
     * button logs in instead of saving.
     */
    private int kassa = 0;
    private int section = 0;
    /**
     * -1 means no value. These are copied from the chosen kassa's entry in onKassaSelected and
     * passed through the bundle and the result unchanged.
     */
    private int nsp_cash = -1;
    private int nsp_card = -1;
    /**
     * Set from the company object of the last successful login response.
     */
    private boolean pay_nds = false;
    /**
     * kassaList, nspCashList and nspCardList run in parallel: entries at the same position come
     * from the same JSON object and are keyed by the same kassa id. onKassaSelected relies on that
     * alignment to read all three lists with one index.
     */
    private ArrayList<AbstractMap.SimpleEntry<Integer, String>> kassaList = new ArrayList<>();
    /**
     * Maps a section id to its name_ru text. It is filled only by a successful login.
     */
    private ArrayList<AbstractMap.SimpleEntry<Integer, String>> sectionList = new ArrayList<>();
    private ArrayList<AbstractMap.SimpleEntry<Integer, Integer>> nspCashList = new ArrayList<>();
    private ArrayList<AbstractMap.SimpleEntry<Integer, Integer>> nspCardList = new ArrayList<>();
    private Button submitButton;
    private CheckedTextView toggleView;

    /**
     * Returns the trimmed text, or "" when the field has no text, so whitespace-only input counts
     * as empty in attemptConnect.
     */
    private String getLogin() {
        Editable login = this.dialog_ofd_login_edit.getText();
        if (login != null) {
            return login.toString().trim();
        }
        return "";
    }

    private String getPassword() {
        Editable password = this.dialog_ofd_password_edit.getText();
        if (password != null) {
            return password.toString().trim();
        }
        return "";
    }

    private int getSection() {
        return this.section;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ofd24);
        setupToolbar();
        this.dialog_ofd_login = (TextInputLayout) findViewById(R.id.dialog_ofd_login);
        this.dialog_ofd_password = (TextInputLayout) findViewById(R.id.dialog_ofd_password);
        this.dialog_ofd_login_edit = (TextInputEditText) findViewById(R.id.dialog_ofd_login_edit);
        this.dialog_ofd_password_edit = (TextInputEditText) findViewById(R.id.dialog_ofd_password_edit);
        this.dialog_ofd_tv_kassa = (TextView) findViewById(R.id.dialog_ofd_tv_kassa);
        this.dialog_ofd_tv_section = (TextView) findViewById(R.id.dialog_ofd_tv_section);
        ((Button) findViewById(R.id.dialog_test)).setVisibility(8);
        // A saved state takes priority. On first launch the Intent extras are read instead, so the
        // caller can prefill every value.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            setLogin(savedInstanceState.getString(KEY_LOGIN, ""));
            setPassword(savedInstanceState.getString(KEY_PASSWORD, ""));
            setKassa(savedInstanceState.getInt(KEY_KASSA, 0));
            setSection(savedInstanceState.getInt(KEY_SECTION, 0));
            // The nsp values and pay_nds have no views, so they are restored straight into the
            // fields.
            this.nsp_cash = savedInstanceState.getInt(KEY_NSPCASH, -1);
            this.nsp_card = savedInstanceState.getInt(KEY_NSPCARD, -1);
            this.pay_nds = savedInstanceState.getBoolean(KEY_PAYNDS, false);
        }
        CheckedTextView checkedTextView = (CheckedTextView) findViewById(R.id.dialog_ofd_toggle);
        this.toggleView = checkedTextView;
        checkedTextView.setOnClickListener(this);
        // The check mark mirrors a global flag kept in LibUtils rather than a field here, which is
        // why it is not part of the saved state.
        this.toggleView.setChecked(LibUtils.isKktTestAccount());
        Button button = (Button) findViewById(R.id.btPositive);
        this.submitButton = button;
        button.setOnClickListener(this);
        findViewById(R.id.btNegative).setOnClickListener(this);
        findViewById(R.id.dialog_ofd_kassa).setOnClickListener(this);
        findViewById(R.id.dialog_ofd_section).setOnClickListener(this);
        // These run after the restore so the submit button text matches the restored ids. The
        // lists are not saved, so after recreation the labels show the prompt text even when ids
        // were restored.
        updateKassaLabel();
        updateSectionLabel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that onCreate reads, including the nsp and pay_nds fields, which
        // have no views.
        outState.putString(KEY_LOGIN, getLogin());
        outState.putString(KEY_PASSWORD, getPassword());
        outState.putInt(KEY_KASSA, getKassa());
        outState.putInt(KEY_SECTION, getSection());
        outState.putInt(KEY_NSPCASH, this.nsp_cash);
        outState.putInt(KEY_NSPCARD, this.nsp_card);
        outState.putBoolean(KEY_PAYNDS, this.pay_nds);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // 0 is RESULT_CANCELED. Up navigation finishes without returning any data.
        setResult(0);
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btPositive) {
            attemptConnect();
            return;
        }
        if (id == R.id.btNegative) {
            cancel();
            return;
        }
        if (id == R.id.dialog_test) {
            // fills in test credentials; the button is hidden in onCreate
            setLogin("test@demo.example");
            setPassword("PASSWORD_PLACEHOLDER");
            return;
        }
        if (id == R.id.dialog_ofd_kassa) {
            // The lists are empty until requestToken's success callback fills them, so the picker
            // is refused with an error dialog before the first login.
            if (this.kassaList.isEmpty()) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.error));
                builder.setMessage("Выполните подключение, затем выберите кассу и секцию!");
                builder.setPositiveButtonRes(R.string.close);
                builder.show();
                return;
            }
            showKassaDialog();
            return;
        }
        if (id == R.id.dialog_ofd_section) {
            if (this.sectionList.isEmpty()) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.error));
                builder.setMessage("Выполните подключение, затем выберите кассу и секцию!");
                builder.setPositiveButtonRes(R.string.close);
                builder.show();
                return;
            }
            showSectionDialog();
            return;
        }
        if (id == R.id.dialog_ofd_toggle) {
            // Flips the stored flag, then reads it back so the check mark shows what was actually
            // stored.
            LibUtils.setKktTestAccount(!LibUtils.isKktTestAccount());
            this.toggleView.setChecked(LibUtils.isKktTestAccount());
        }
    }

    /**
     * Validates in order: login first, then password. The first empty field gets an error and
     * focus, and nothing is sent. With both filled, the chosen branch depends on the ids. For
     * example, kassa 5 with section 0 logs in again, which replaces the lists, while kassa 5 with
     * section 3 returns the result.
     */
    private void attemptConnect() {
        this.dialog_ofd_login.setError(null);
        this.dialog_ofd_password.setError(null);
        if (TextUtils.isEmpty(getLogin())) {
            this.dialog_ofd_login.setError(getString(R.string.error_field_required));
            this.dialog_ofd_login_edit.requestFocus();
            this.dialog_ofd_login_edit.selectAll();
        } else if (TextUtils.isEmpty(getPassword())) {
            this.dialog_ofd_password.setError(getString(R.string.error_field_required));
            this.dialog_ofd_password_edit.requestFocus();
            this.dialog_ofd_password_edit.selectAll();
        } else if (getKassa() == 0 || getSection() == 0) {
            requestToken(getLogin(), getPassword());
        } else {
            returnResult();
        }
    }

    private void cancel() {
        setResult(-1);
        finish();
    }

    /**
     * -1 is RESULT_OK. The extras use the keys onCreate reads, so passing this Intent's extras to
     * the next launch prefills the whole form.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra(KEY_LOGIN, getLogin());
        data.putExtra(KEY_PASSWORD, getPassword());
        data.putExtra(KEY_KASSA, getKassa());
        data.putExtra(KEY_SECTION, getSection());
        data.putExtra(KEY_NSPCASH, this.nsp_cash);
        data.putExtra(KEY_NSPCARD, this.nsp_card);
        data.putExtra(KEY_PAYNDS, this.pay_nds);
        setResult(-1, data);
        finish();
    }

    private void setupToolbar() {
        ((Toolbar) findViewById(R.id.my_toolbar)).setNavigationOnClickListener(view -> onNavigationClick(view));
    }

    /**
     * Has the same effect as the Up menu item: it cancels without any data.
     */
    private void onNavigationClick(View v) {
        setResult(0);
        finish();
    }

    private void setLogin(String login) {
        this.dialog_ofd_login_edit.setText(login);
    }

    private void setPassword(String password) {
        this.dialog_ofd_password_edit.setText(password);
    }

    private void setKassa(int kassa) {
        this.kassa = kassa;
    }

    private int getKassa() {
        return this.kassa;
    }

    private void setSection(int section) {
        this.section = section;
    }

    private void showSectionDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        List<DialogItem> items = new ArrayList<>();
        // Each item's id is its position in sectionList, not the section id, so the callback can
        // index the list directly.
        for (int i = 0; i < this.sectionList.size(); i++) {
            AbstractMap.SimpleEntry<Integer, String> entry = this.sectionList.get(i);
            items.add(new DialogItem.TextItem(Integer.valueOf(i), entry.getValue(),
                    index -> onSectionSelected((Integer) index), true));
        }
        dialog.setItems(items);
        dialog.show();
    }

    /**
     * Turns the picked position into the section id, for example position 1 gives
     * sectionList.get(1).getKey(). It returns Unit.INSTANCE because the item callback is a Kotlin
     * function type.
     */
    private Unit onSectionSelected(Integer index) {
        setSection(this.sectionList.get(index.intValue()).getKey().intValue());
        updateSectionLabel();
        return Unit.INSTANCE;
    }

    private void showKassaDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        List<DialogItem> items = new ArrayList<>();
        // Items are keyed by list position, in the same way as showSectionDialog.
        for (int i = 0; i < this.kassaList.size(); i++) {
            AbstractMap.SimpleEntry<Integer, String> entry = this.kassaList.get(i);
            items.add(new DialogItem.TextItem(Integer.valueOf(i), entry.getValue(),
                    index -> onKassaSelected((Integer) index), true));
        }
        dialog.setItems(items);
        dialog.show();
    }

    /**
     * One position indexes all three parallel lists. For example, picking position 2 sets kassa
     * from kassaList[2] and nsp_cash and nsp_card from the nsp lists at position 2, all built from
     * the same JSON object.
     */
    private Unit onKassaSelected(Integer index) {
        setKassa(this.kassaList.get(index.intValue()).getKey().intValue());
        this.nsp_cash = this.nspCashList.get(index.intValue()).getValue().intValue();
        this.nsp_card = this.nspCardList.get(index.intValue()).getValue().intValue();
        updateKassaLabel();
        return Unit.INSTANCE;
    }

    /**
     * Resets the label to the prompt, then scans for an entry whose id equals kassa. If ids
     * repeat, the last match wins. If nothing matches, for example kassa is 0 or the list is
     * empty, the prompt stays.
     */
    private void updateKassaLabel() {
        this.dialog_ofd_tv_kassa.setText("Выбрать кассу");
        try {
            Iterator<AbstractMap.SimpleEntry<Integer, String>> it = this.kassaList.iterator();
            while (it.hasNext()) {
                AbstractMap.SimpleEntry<Integer, String> entry = it.next();
                if (entry.getKey().intValue() == getKassa()) {
                    this.dialog_ofd_tv_kassa.setText("Касса: " + entry.getValue());
                }
            }
        } catch (Exception e) {
        }
        Log.v(OFD, "kassa >> " + getKassa());
        Log.v(OFD, "nsp_cash >> " + this.nsp_cash);
        Log.v(OFD, "nsp_card >> " + this.nsp_card);
        // Evaluates to auth_fiscal_data while either id is 0 and to save once both are set,
        // matching the branch attemptConnect will take. Both label methods recompute it, so
        // whichever pick comes last updates the button.
        this.submitButton.setText(((getKassa() == 0 || getSection() == 0) ? 1 : null) != null ? R.string.auth_fiscal_data : R.string.save);
    }

    /**
     * Works the same way as updateKassaLabel, but against sectionList and the section id.
     */
    private void updateSectionLabel() {
        this.dialog_ofd_tv_section.setText("Выбрать секцию");
        try {
            Iterator<AbstractMap.SimpleEntry<Integer, String>> it = this.sectionList.iterator();
            while (it.hasNext()) {
                AbstractMap.SimpleEntry<Integer, String> entry = it.next();
                if (entry.getKey().intValue() == getSection()) {
                    this.dialog_ofd_tv_section.setText("Секция: " + entry.getValue());
                }
            }
        } catch (Exception e) {
        }
        Log.v(OFD, "section >> " + getSection());
        this.submitButton.setText(((getKassa() == 0 || getSection() == 0) ? 1 : null) != null ? R.string.auth_fiscal_data : R.string.save);
    }

    /**
     * Shows a progress dialog and calls Ofd24Client.login with the hash line from
     * Ofd24Client.getHashline(). Each callback dismisses the progress dialog before showing its
     * own dialog.
     */
    private void requestToken(String user, String password) {
        final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.wait_a_bit));
        Ofd24Client.login(user, password, Ofd24Client.getHashline(), new Ofd24Client.ResultCallback() {
            @Override
            public void onError(String result_code, String result_desc) {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionKgOFD24.this);
                    builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.error) + " " + result_code);
                    // An empty description is replaced by the generic connection-error text. The
                    // code still appears in the title.
                    if (TextUtils.isEmpty(result_desc)) {
                        result_desc = LibApp.getResourcesFromApp().getString(R.string.error_connection);
                    }
                    builder.setMessage(result_desc);
                    builder.setPositiveButtonRes(R.string.close);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    Log.v(ActKktConnectionKgOFD24.OFD, "ActKKT get token response >> "
                            + (response != null ? response.optString("result_code", "") : "null"));
                    // optBoolean defaults to true, so a response with no "status" key is handled
                    // as success. Only an explicit false shows the error dialog.
                    if (response == null || !response.optBoolean("status", true)) {
                        String result_code = response.optString("result_code", "");
                        String result_desc = response.optString("result_desc", "");
                        AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionKgOFD24.this);
                        builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.error) + " " + result_code);
                        if (TextUtils.isEmpty(result_desc)) {
                            result_desc = LibApp.getResourcesFromApp().getString(R.string.error_connection);
                        }
                        builder.setMessage(result_desc);
                        builder.setPositiveButtonRes(R.string.close);
                        builder.show();
                        return;
                    }
                    // If result_data is missing, control falls through to the error dialog at the
                    // end, built from result_code and result_desc.
                    JSONObject result_data = response.optJSONObject("result_data");
                    if (result_data != null) {
                        String auth_token = result_data.optString("auth_token", "");
                        // The token is handed to Ofd24Client.setToken. It is set to "" when the
                        // key is absent.
                        Ofd24Client.setToken(auth_token);
                        JSONObject user_kassas = result_data.optJSONObject("user_kassas");
                        if (user_kassas != null) {
                            JSONArray kassa_array = user_kassas.optJSONArray("kassa");
                            // The three lists are cleared only when a "kassa" array is present.
                            // Otherwise they keep the entries from an earlier login.
                            if (kassa_array != null) {
                                ActKktConnectionKgOFD24.this.kassaList.clear();
                                ActKktConnectionKgOFD24.this.nspCashList.clear();
                                ActKktConnectionKgOFD24.this.nspCardList.clear();
                                for (int i = 0; i < kassa_array.length(); i++) {
                                    JSONObject kassa_object = kassa_array.optJSONObject(i);
                                    if (kassa_object != null) {
                                        // One entry goes into each list per object, so positions
                                        // stay aligned. A missing id defaults to 0, a missing name
                                        // to "", and missing nsp values to -1. Array items that
                                        // are not objects are skipped in all three lists.
                                        ActKktConnectionKgOFD24.this.kassaList.add(new AbstractMap.SimpleEntry(Integer.valueOf(kassa_object.optInt("id", 0)), kassa_object.optString("name", "")));
                                        ActKktConnectionKgOFD24.this.nspCashList.add(new AbstractMap.SimpleEntry(Integer.valueOf(kassa_object.optInt("id", 0)), Integer.valueOf(kassa_object.optInt("nsp_cash", -1))));
                                        ActKktConnectionKgOFD24.this.nspCardList.add(new AbstractMap.SimpleEntry(Integer.valueOf(kassa_object.optInt("id", 0)), Integer.valueOf(kassa_object.optInt("nsp_card", -1))));
                                    }
                                }
                            }
                            JSONObject company = user_kassas.optJSONObject("company");
                            if (company != null) {
                                // If there is no company object, pay_nds keeps its previous value.
                                ActKktConnectionKgOFD24.this.pay_nds = company.optBoolean("pay_nds", false);
                            }
                        }
                        // Sections come from result_data directly, not from user_kassas, and
                        // sectionList is cleared only when the array is present.
                        JSONArray sectionsArray = result_data.optJSONArray("sections");
                        if (sectionsArray != null) {
                            ActKktConnectionKgOFD24.this.sectionList.clear();
                            for (int i2 = 0; i2 < sectionsArray.length(); i2++) {
                                JSONObject section = sectionsArray.optJSONObject(i2);
                                if (section != null) {
                                    ActKktConnectionKgOFD24.this.sectionList.add(new AbstractMap.SimpleEntry(Integer.valueOf(section.optInt("id", 0)), section.optString("name_ru", "")));
                                }
                            }
                        }
                        // The kassa and section ids and their labels are not changed here. The
                        // user picks them next, and the labels refresh on each pick.
                        AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionKgOFD24.this);
                        builder.setMessage("Подключение установлено! Выберите кассу и секцию.");
                        builder.setPositiveButtonRes(R.string.close);
                        builder.show();
                        return;
                    }
                    // This is reached when the status check passes but result_data is missing.
                    String result_code2 = response.optString("result_code", "");
                    String result_desc2 = response.optString("result_desc", "");
                    AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionKgOFD24.this);
                    builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.error) + " " + result_code2);
                    if (TextUtils.isEmpty(result_desc2)) {
                        result_desc2 = LibApp.getResourcesFromApp().getString(R.string.error_connection);
                    }
                    builder.setMessage(result_desc2);
                    builder.setPositiveButtonRes(R.string.close);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
