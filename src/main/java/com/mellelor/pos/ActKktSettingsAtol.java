/*
 * Activity that reads the device settings through AtolUtils each time it starts. It fills a tax
 * mode spinner, two check boxes and an FFD version spinner from them, and writes every change back
 * to the device. Each edit rebuilds the shared settings field as a new SettingsInfo with one value
 * replaced and hands it to saveSettings, which writes asynchronously behind a progress dialog. The
 * OFD screen is started with request code 7; the hosts and ports it returns are merged with the
 * current widget values, saved, then read back. Other controls show a status report, toggle the
 * never-print flag, or clear the stored device choice and finish with RESULT_OK.
 */
package com.mellelor.pos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;

import atol.AtolUtils;
import atol.SettingsInfo;

import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import printer2.Money;

/**
 * Handles clicks and check changes itself through onClick and onCheckedChanged. The widget fields
 * are bound in onCreate, and every later method uses them without a null check.
 */
public class ActKktSettingsAtol
        extends BaseDialogActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    // --- журнал, тэг
    public static final String TAG = "ActKktSettingsAtol";
    // --- состояние, настройки
    private final List<Integer> taxModes    = new ArrayList<>();
    private       SwitchCompat  automaticModeSwitch;
    private       CheckBox      nameVisibleBox;
    private       CheckBox      innVisibleBox;
    private       Spinner       ffdVersionSpinner;
    private       Spinner       taxModeSpinner;
    private       TaxModeAdapter taxModeAdapter;
    /**
     * Last settings read from or written to the device. It is null before the first read and after
     * a failed read, and while it is null every setter returns without writing.
     */
    private SettingsInfo settings;

    /**
     * Shows each tax mode code as a label in both the closed spinner and its drop-down. The item
     * layout must have a TextView as its root, because both views are cast to one.
     */
    private static class TaxModeAdapter extends ArrayAdapter<Integer> {
        TaxModeAdapter(Context t, int layoutId, List<Integer> l) {
            super(t, layoutId, l);
        }

        /**
         * Maps a single flag to its label. A combined or unlisted value such as 3 falls to default
         * and shows as the number, and null shows as the text null.
         */
        private String ms(Integer mode) {
            if (mode == null) {
                return String.valueOf(mode);
            }
            switch (mode) {
                case 0:return "Не выбрана";
                case 1:return "Общая СНО";
                case 2:return "Упрощённая СНО (Доход)";
                case 4:return "Упрощённая СНО (Доход минус Расход)";
                case 8:return "Единый налог на вменённый доход";
                case 16:return "Единый сельскохозяйственный налог";
                case 32:return "Патентная система налогообложения";
                default:return String.valueOf(mode);
            }
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            final View    v           = super.getDropDownView(position, convertView, parent);
            final Integer taxModeCode = getItem(position);

            TextView tv = (TextView) v;
            tv.setText(ms(taxModeCode));

            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View    v           = super.getView(position, convertView, parent);
            final Integer taxModeCode = getItem(position);

            TextView tv = (TextView) v;
            tv.setText(ms(taxModeCode));

            return v;
        }
    }

    /**
     * Used by the toolbar navigation button and leaves with RESULT_CANCELED. Edits already written
     * to the device stay written.
     */
    private void onCancelClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Asks the driver for a status JSON and builds a multi-line report from its status and errors
     * objects. Missing keys fall back to defaults, so a response with neither object gives an
     * empty message under the status title.
     */
    private void showKktStatus() {
        final Resources r  = getResources();
        final ProgressDialog pd = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.MSG_WAIT));
        AtolUtils.sendJsonAsync(getApplicationContext(), new AtolUtils.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    pd.dismiss();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                final StringBuilder sb = new StringBuilder();
                final JSONObject status = json.optJSONObject("status");
                // The first-document lines appear only when something is waiting. For example,
                // notSentCount 3 adds three lines, while notSentCount 0 adds just the count line.
                // A missing number shows as -1 and a missing date as -.
                if (status != null) {
                    final int    notSentCount         = status.optInt("notSentCount", 0);
                    final String notSentFirstDocumentNumber = String.valueOf(status.optInt("notSentFirstDocNumber", -1));
                    final String notSentFirstDocDateTime    = status.optString("notSentFirstDocDateTime", "-");

                    sb.append(r.getString(R.string.FMT_NOT_SENT_COUNT, String.valueOf(notSentCount))).append("\n");
                    if (notSentCount > 0) {
                        sb.append(r.getString(R.string.FMT_NOT_SENT_FIRST_DOC_NUMBER, notSentFirstDocumentNumber)).append("\n");
                        sb.append(r.getString(R.string.FMT_NOT_SENT_FIRST_DOC_DATE_TIME, notSentFirstDocDateTime)).append("\n");
                    }
                }
                final JSONObject errors = json.optJSONObject("errors");
                if (errors != null) {
                    String fnCode = String.valueOf(errors.optInt("fnCommandCode", 0));
                    String docNumb = String.valueOf(errors.optInt("documentNumber", 0));

                    final JSONObject fn  = errors.optJSONObject("fn");
                    final JSONObject net = errors.optJSONObject("network");
                    final JSONObject ofd = errors.optJSONObject("ofd");

                    int    fc  = 0;
                    String fd = "";
                    if (fn != null) {
                        fc = fn.optInt("code", 0);
                        fd = fn.optString("description", "");
                    }

                    int    nc   = 0;
                    String nd   = "";
                    if (net != null) {
                        nc = net.optInt("code", 0);
                        nd = net.optString("description", "");
                    }

                    int    oc  = 0;
                    String od = "";
                    if (ofd != null) {
                        oc = ofd.optInt("code", 0);
                        od = ofd.optString("description", "");
                    }

                    // The document number and FN command code are printed once, and only if at
                    // least one of the three sub-errors has a nonzero code. Each nonzero sub-error
                    // then adds its own code and description, so a network code of 2 alone gives
                    // four lines.
                    if (fc != 0 || nc != 0 || oc != 0) {
                        sb.append(r.getString(R.string.FMT_ERROR_DOCUMENT_NUMBER, docNumb)).append("\n");
                        sb.append(r.getString(R.string.FMT_ERROR_FN_COMMAND_CODE, fnCode)).append("\n");
                    }

                    if (fc != 0) {
                        sb.append(r.getString(R.string.FMT_ERROR_FN_CODE, String.valueOf(fc))).append("\n");
                        sb.append(r.getString(R.string.FMT_ERROR_FN_DESCRIPTION, fd)).append("\n");
                    }

                    if (nc != 0) {
                        sb.append(r.getString(R.string.FMT_ERROR_NETWORK_CODE, String.valueOf(nc))).append("\n");
                        sb.append(r.getString(R.string.FMT_ERROR_NETWORK_DESCRIPTION, nd)).append("\n");
                    }

                    if (oc != 0) {
                        sb.append(r.getString(R.string.FMT_ERROR_OFD_CODE, String.valueOf(oc))).append("\n");
                        sb.append(r.getString(R.string.FMT_ERROR_OFD_DESCRIPTION, od)).append("\n");
                    }
                }

                final AlertDialogBuilder b = new AlertDialogBuilder(ActKktSettingsAtol.this);
                b.setTitleRes(R.string.TEXT_KKT_STATUS);
                b.setMessage(sb.toString());
                b.setPositiveButtonRes(R.string.TEXT_OK);
                b.show2();
            }

            @Override
            public void onError(int ecode, String message) {
                // Dismiss and the error dialog share one try, so if dismiss throws, no dialog is
                // shown.
                try {
                    pd.dismiss();

                    final AlertDialogBuilder b = new AlertDialogBuilder(ActKktSettingsAtol.this);
                    b.setTitleRes(R.string.TEXT_ERROR);
                    b.setMessage(message);
                    b.setPositiveButtonRes(R.string.TEXT_OK);
                    b.show2();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Packs the current connection values as extras for ActKktOfd. Ports travel as strings, which
     * onActivityResult parses back. Both visibility extras are always false, whatever the check
     * boxes show.
     */
    private Intent buildOfdIntent(SettingsInfo s) {
        final Intent i = new Intent(getApplicationContext(), ActKktOfd.class);
        i.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_HOST", s.getOfdHost());
        i.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_PORT", String.valueOf(s.getOfdPort()));
        i.putExtra("com.mellelor.pos.ActKktOfd.KEY_ISM_HOST", s.getIsmHost());
        i.putExtra("com.mellelor.pos.ActKktOfd.KEY_ISM_PORT", String.valueOf(s.getIsmPort()));
        i.putExtra("com.mellelor.pos.ActKktOfd.FFD_VERSION", s.getFfdVersion());
        i.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_DNS", s.getOfdDns());
        i.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_NAME_VISIBLE", false);
        i.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_INN_VISIBLE", false);
        return i;
    }

    /**
     * Like the other setters, returns early when nothing is loaded or the value is unchanged. This
     * guard keeps updateViews from writing back the values it just read, since its setChecked
     * calls fire onCheckedChanged.
     */
    private void setInnVisible(boolean b) {
        if (settings == null || settings.isInnVisible() == b) {
            return;
        }
        // Every field is copied and only the flag is replaced. The field takes the new value
        // before the asynchronous write finishes.
        settings = new SettingsInfo(settings.getOfdHost(), settings.getOfdPort(), settings.getIsmHost(), settings.getIsmPort(), settings.getOfdDns(), settings.getFfdVersionCode(), settings.isNameVisible(), b, settings.getTaxMode(), settings.getSupportedTaxModes(), 0);

        saveSettings(settings);
    }

    private void setNameVisible(boolean b) {
        if (settings == null || settings.isNameVisible() == b) {
            return;
        }
        settings = new SettingsInfo(settings.getOfdHost(), settings.getOfdPort(), settings.getIsmHost(), settings.getIsmPort(), settings.getOfdDns(), settings.getFfdVersionCode(), b, settings.isInnVisible(), settings.getTaxMode(), settings.getSupportedTaxModes(), 0);

        saveSettings(settings);
    }

    /**
     * Receives the version code, which the spinner listener derives as position + 1.
     */
    private void setFfdVersion(int v) {
        if (settings == null || settings.getFfdVersionCode() == v) {
            return;
        }
        settings = new SettingsInfo(settings.getOfdHost(), settings.getOfdPort(), settings.getIsmHost(), settings.getIsmPort(), settings.getOfdDns(), v, settings.isNameVisible(), settings.isInnVisible(), settings.getTaxMode(), settings.getSupportedTaxModes(), 0);

        saveSettings(settings);
    }

    /**
     * Writes asynchronously behind a progress dialog. Success only closes the dialog, and failure
     * shows the driver's message; in both cases the field keeps the value the caller set.
     */
    private void saveSettings(SettingsInfo s) {
        final ProgressDialog pd = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.MSG_WAIT));
        AtolUtils.writeDeviceSettingsAsync(getApplicationContext(), s, new AtolUtils.OperationCallback() {
            @Override
            public void onSuccess() {
                try {
                    pd.dismiss();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onError(int ecode, String message) {
                try {
                    pd.dismiss();

                    AlertDialogBuilder b = new AlertDialogBuilder(ActKktSettingsAtol.this);
                    b.setTitleRes(R.string.TEXT_ERROR);
                    b.setMessage(message);
                    b.setPositiveButtonRes(R.string.TEXT_OK);
                    b.show2();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from the tax mode spinner with an entry of taxModes. That entry is 0 when the device
     * reports no supported modes.
     */
    private void setTaxMode(int v) {
        if (settings == null || settings.getTaxMode() == v) {
            return;
        }
        settings = new SettingsInfo(settings.getOfdHost(), settings.getOfdPort(), settings.getIsmHost(), settings.getIsmPort(), settings.getOfdDns(), settings.getFfdVersionCode(), settings.isNameVisible(), settings.isInnVisible(), v, settings.getSupportedTaxModes(), 0);

        saveSettings(settings);
    }

    /**
     * Reads the device settings. On success the tax mode list must be filled before updateViews
     * runs, because updateViews finds the spinner position by searching taxModes.
     */
    private void loadSettings() {
        final ProgressDialog pd = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.MSG_WAIT));
        AtolUtils.readDeviceSettingsAsync(getApplicationContext(), new AtolUtils.SettingsCallback() {
            @Override
            public void onSettings(SettingsInfo s) {
                ActKktSettingsAtol.this.settings  = s;
                try {
                    pd.dismiss();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                populateTaxModes(settings);
                updateViews(settings);
            }

            @Override
            public void onError(int ecode, String message) {
                // On failure the field is cleared and updateViews(null) resets the widgets. The
                // listeners those resets fire then do nothing, because settings is null.
                ActKktSettingsAtol.this.settings = null;
                try {
                    pd.dismiss();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                AlertDialogBuilder b = new AlertDialogBuilder(ActKktSettingsAtol.this);
                b.setTitleRes(R.string.TEXT_ERROR);
                b.setMessage(message);
                b.setPositiveButtonRes(R.string.TEXT_OK);
                b.show2();

                updateViews(settings);
            }
        });
    }

    // bit flags of the supported tax modes
    private static final int[]         taxModeValues      = { 1, 2, 4, 8, 16, 32 };

    /**
     * Turns the supported-modes bitmask into list entries in the order of taxModeValues. For
     * example, 5 holds bits 1 and 4 and yields [1, 4], while 0 yields the single entry 0, shown as
     * the unselected label.
     */
    private void populateTaxModes(SettingsInfo s) {
            final int taxMode        = s.getSupportedTaxModes();
            int       taxModeCount = 0;

            this.taxModes.clear();
            for (final int v : taxModeValues) {
                if ((taxMode & v) == v) {
                    taxModeCount++;
                    this.taxModes.add(v);
                }
            }

            // The SNO set is saved before the fallback 0 is added, so an empty mask saves an empty
            // set.
            final Set<String> snoSet = new HashSet<String>();
            for (final int tmv : this.taxModes) {
                final String sno = AtolUtils.getSnoCode(tmv);
                snoSet.add(sno);
            }
            AtolUtils.saveSnoSet(snoSet);

            if (taxModeCount == 0) {
                this.taxModes.add(0);
            }
            // The adapter wraps this same list, so it must be told after the in-place change for
            // the spinner to redraw.
            taxModeAdapter.notifyDataSetChanged();
    }

    /**
     * The navigation icon cancels the screen the same way as onCancelClick.
     */
    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.TEXT_KKT_SETTINGS);
        toolbar.setNavigationOnClickListener(v -> onCancelClick(v));
    }

    /**
     * Reflects s in the widgets. With null it uses fixed defaults: FFD position 4, which the
     * spinner listener turns into version code 5, and the first tax mode entry.
     */
    private void updateViews(SettingsInfo s) {
        if (s != null) {
            nameVisibleBox.setChecked(s.isNameVisible());

            innVisibleBox.setChecked(s.isInnVisible());

            // Version codes start at 1 and map to position code - 1, the reverse of the listener's
            // position + 1.
            ffdVersionSpinner.setSelection(s.getFfdVersionCode() - 1);

            // If the stored tax mode is not in the list, the spinner keeps its current selection.
            for (int i = 0, count = taxModes.size(); i < count; i++) {
                if (taxModes.get(i) == s.getTaxMode()) {
                    taxModeSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            nameVisibleBox.setChecked(false);
            innVisibleBox.setChecked(false);
            ffdVersionSpinner.setSelection(4);
            taxModeSpinner.setSelection(0);
        }
    }

    /**
     * Uses the loaded settings directly; otherwise it reads them first and stores them in the
     * field before launching. Request code 7 must match the case in onActivityResult.
     */
    private void openOfdSettings() {
        if (settings != null) {
            startActivityForResult(buildOfdIntent(settings), 7);
        } else {
            final ProgressDialog pd = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.MSG_WAIT));
            AtolUtils.readDeviceSettingsAsync(getApplicationContext(), new AtolUtils.SettingsCallback() {
                @Override
                public void onSettings(SettingsInfo s) {
                    settings = s;
                    try {
                        pd.dismiss();
                        startActivityForResult(buildOfdIntent(s), 7);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

                @Override
                public void onError(int ecode, String message) {
                    try {
                        pd.dismiss();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    final AlertDialogBuilder b = new AlertDialogBuilder(ActKktSettingsAtol.this);
                    b.setTitleRes(R.string.TEXT_ERROR);
                    b.setMessage(message);
                    b.setPositiveButtonRes(R.string.TEXT_OK);
                    b.show2();
                }
            });
        }
    }

    /**
     * Receives the group row, so tapping anywhere on the row flips the switch. setChecked fires
     * the switch listener, which stores the new value through applyAutoMode.
     */
    private static void toggleSwitch(View v) {
        final SwitchCompat sc = (SwitchCompat)v.findViewById(R.id.automatic_mode_switch);
        final boolean      c  = !sc.isChecked();
        sc.setChecked(c);
    }

    /**
     * Stores the flag in AtolUtils right away, separately from the device settings write.
     */
    private static void applyAutoMode(CompoundButton v, boolean checked) {
        AtolUtils.setNeverPrint(checked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7:
                // result of the OFD settings screen
                if (resultCode == RESULT_OK) {
                    // Nothing is saved unless the OFD screen returned RESULT_OK with data. Null
                    // host strings become empty, and ports go through Money.parseInt with 0 as its
                    // fallback value.
                    if (data != null) {
                        String ofdHost = data.getStringExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_HOST");
                        String ofdPort = data.getStringExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_PORT");
                        String ismHost = data.getStringExtra("com.mellelor.pos.ActKktOfd.KEY_ISM_HOST");
                        String ismPort = data.getStringExtra("com.mellelor.pos.ActKktOfd.KEY_ISM_PORT");

                        String dnsHost = data.getStringExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_DNS");

                        if (ofdHost == null)
                            ofdHost = "";
                        if (dnsHost == null)
                            dnsHost = "";
                        if (ismHost == null)
                            ismHost = "";

                        // FFD version, the visibility flags and the tax mode (the one the spinner
                        // shows, or 0 when it shows none) come from the current widgets, not
                        // from the settings field. Supported modes are kept from settings, or 0
                        // when nothing is loaded.
                        settings = new SettingsInfo(ofdHost, Money.parseInt(ofdPort, 0), ismHost, Money.parseInt(ismPort, 0), dnsHost, ffdVersionSpinner.getSelectedItemPosition() + 1, nameVisibleBox.isChecked(), innVisibleBox.isChecked(), taxModeSpinner.getSelectedItem() != null ? (Integer) taxModeSpinner.getSelectedItem() : 0, settings != null ? settings.getSupportedTaxModes() : 0, 0);
                        this.saveSettings(settings);
                        // onStart's reload was queued before this write; the driver runs its tasks
                        // in order, so this read gives the field the hosts just written.
                        loadSettings();
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean checked) {
        int id = v != null ? v.getId() : 0;
        switch (id) {
            case R.id.name_visible_box:
                setNameVisible(checked);
                break;
            case R.id.inn_visible_box:
                setInnVisible(checked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A null view becomes id 0, which reaches default and is only logged.
        final int id = v != null ? v.getId() : 0;
        switch (id) {
            case R.id.ofd_settings_button_oneline:
                openOfdSettings();
                break;
            case R.id.show_status_button:
                showKktStatus();
                break;
            // Clearing stores -1 as the type and a null name, and closes the driver only if it was
            // created. It then finishes with RESULT_OK, unlike the cancel paths.
            case R.id.clear_settings:
                KktHelper.saveKktType(-1);
                KktHelper.saveKktName(null);
                if (AtolUtils.isDriverCreated()) {
                    AtolUtils.closeAsync(getApplicationContext(), null);
                }
                setResult(RESULT_OK);
                finish();
                break;
            default:
                Log.e(TAG, "default: " + id);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_atol_kkt_settings);
        setupToolbar();

        View v = findViewById(R.id.automatic_mode_group);
        v.setOnClickListener(v2 -> toggleSwitch(v2));

        automaticModeSwitch = (SwitchCompat)findViewById(R.id.automatic_mode_switch);
        automaticModeSwitch.setChecked(AtolUtils.isNeverPrint());
        automaticModeSwitch.setOnCheckedChangeListener((v2, checked) -> applyAutoMode(v2, checked));

        // The adapter receives the taxModes field itself, which is why populateTaxModes can change
        // the list in place and then notify.
        this.taxModeAdapter = new TaxModeAdapter(this, R.layout.snappy_atol_tax_modes_selection_popup_item, taxModes);

        nameVisibleBox    = (CheckBox) findViewById(R.id.name_visible_box);
        innVisibleBox    = (CheckBox) findViewById(R.id.inn_visible_box);
        ffdVersionSpinner = (Spinner) findViewById(R.id.FFD_version_spinner);
        taxModeSpinner    = (Spinner) findViewById(R.id.tax_mode_spinner);
        taxModeSpinner.setAdapter(taxModeAdapter);

        nameVisibleBox.setOnCheckedChangeListener(this);
        innVisibleBox.setOnCheckedChangeListener(this);

        // A spinner reports a selection on its first layout and after setSelection. setFfdVersion
        // ignores these calls when settings is null or the value already matches.
        ffdVersionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                setFfdVersion(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        taxModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Guards against a position outside the list, such as one reported while the list
                // is still empty before the first read.
                if (position >= 0 && position < taxModes.size()) {
                    final int tm = taxModes.get(position);
                    setTaxMode(tm);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
