/*
 * Hosts the screen where the user links, edits or unlinks the KKT the app works with. onCreate
 * shows a country-dependent set of buttons, and each button starts a settings activity with its
 * own request code, often passing stored values as extras. onActivityResult maps each request code
 * back: with RESULT_OK, null data means unlink (type saved as -1, that integration's values
 * cleared) and non-null data means link (returned values and a type number stored). After those
 * results refreshKktState gets a status description from KktHelper, shows it, saves it as the KKT
 * name and pushes type and name to the server as user properties. The type numbers saved in
 * onActivityResult must stay in step with the switch in openSelectedKkt, which reopens the screen
 * for the stored type.
 */
package com.mellelor.pos;

import app.model.Checkbox;

import app.dialog3.BaseBottomSheetDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.aman.AmanUtils;
import app.checkbox.CheckboxManager;
import app.fiscal.FiscalService;
import app.fiscal.shtrih.FiscalUtils;
import app.ofd.Ofd24Client;
import app.ofd.OfdClient;
import atol.AtolUtils;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.WebKassaApi;
import com.mellelor.pos.newcaskg.ActKktConnectionNewCasKg;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import fiscal.client.MicroUaApi;
import fenrivio.FenrivioIntents;
import welvario.WelvarioApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * One listener serves all integration buttons; onClick dispatches on the view id and each branch
 * calls one open method.
 */
public class ActKktConnection extends BaseDialogActivity implements View.OnClickListener {
    private TextView statusText;
    /**
     * Button views are looked up once in onCreate, which sets their listener and visibility; no
     * other method reads these fields.
     */
    private View btnSelectKkt, btnTerminalT1, btnMsPos, btnShtrihM, btnMicroUa, btnCheckbox, btnBralera, btnWelvaRio, btnKgOfd24, btnKgOfd24V2;
    private View btnYaKassa, btnWebkassa, btnAman, btnNewCasKg, btnFenriVio;

    /**
     * Starts the screen with no extras under request 765, whose result saves type 11 or unlinks.
     */
    private void openNewCasKg() {
        startActivityForResult(new Intent(ActKktConnection.this, ActKktConnectionNewCasKg.class), 765);
    }

    /**
     * Sends the stored server IP and terminal key so the screen can prefill them. firstTime is
     * true from the button and false when reopened through openSelectedKkt. The result returns
     * under request 24.
     */
    private void openWelvaRio(boolean firstTime) {
        Log.v("SET", "first set is >> " + firstTime);
        Intent intent = new Intent(ActKktConnection.this, ActKktConnectionWelvaRio.class);
        intent.putExtra("ActKktConnectionWelvaRio.KEY_IP", WelvarioApi.getServerIp());
        intent.putExtra("ActKktConnectionCheckbox.KEY_KEY", WelvarioApi.getTerminalKey());
        // The key name must match what the WelvaRio screen reads; it is kept exactly as written.
        intent.putExtra("ActKktConnectionCheckbox.KEY_FIRST_SET", firstTime);
        startActivityForResult(intent, 24);
    }

    /**
     * Sends the stored connection URI. Under request 10, returned data saves its URI and type 1,
     * while null data clears the URI and unlinks.
     */
    private void openShtrihM() {
        Intent intent = new Intent(ActKktConnection.this, ActKktConnectionShtrihM.class);
        intent.putExtra("ActKktConnectionShtrihM.KEY_CONNECTION_URI", FiscalUtils.getConnectionUri());
        startActivityForResult(intent, 10);
    }

    /**
     * Request 36 saves type 13 or unlinks; nothing is sent to the screen.
     */
    private void openBralera() {
        CheckboxManager.getInstance();
        startActivityForResult(new Intent(ActKktConnection.this, ActKktConnectionBraleraUA.class), 36);
    }

    /**
     * No extras; request 16 saves type 5 on link and clears the KZ flag on unlink.
     */
    private void openWebkassa() {
        startActivityForResult(new Intent(ActKktConnection.this, ActKktConnectionWebkassaKZ.class), 16);
    }

    /**
     * Callback target of refreshKktState. The description is shown, saved as the KKT name, and
     * only then does updateMetrics run; syncKktToServer reads the name through
     * KktHelper.getKktName.
     */
    private void showStatus(String message) {
        statusText.setText(message);
        KktHelper.saveKktName(message);

        updateMetrics();
    }

    /**
     * Toolbar navigation path; it returns RESULT_OK just like the home menu item, so the caller
     * gets the same result whichever way the user leaves.
     */
    private void finishWithResult(View v) {
        setResult(RESULT_OK);
        finish();
    }

    // Обработчик для списка касс
    private void onKktSelected(final BottomSheetDialog dialog, View adapterView) {
        // Each row carries its account's edrpou in the tag_edrpou tag, set in showKktPicker, and
        // the account is looked up again by that key.
        Checkbox checkbox = CheckboxManager.getAccount((String) adapterView.getTag(R.id.tag_edrpou));

        // When no account matches the tag nothing opens, but the sheet is still dismissed below.
        if (checkbox != null)
            openCheckbox(checkbox);

        dialog.dismiss();
    }

    /**
     * Runs from the sheet's show listener. Phones keep the dialog's own layout; tablets get the
     * width from BaseBottomSheetDialog.getDialogWidth and full height.
     */
    private static void adjustSheetWidth(BottomSheetDialog dialog, DialogInterface dialogInterface) {
        if (LibApp.isTablet()) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(BaseBottomSheetDialog.getDialogWidth(dialog), ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * This reopens the settings of the register that is linked now, chosen by the stored type.
     * Type 9 passes firstTime=false so the WelvaRio screen knows it is editing an existing link.
     */
    private void openSelectedKkt() {
        switch (KktHelper.getKktType()) {
            // Type 0 reopens through openAtol (request 12), whose result only refreshes the status
            // and keeps the stored type; the button path openTerminalT1 uses request 11 instead.
            case 0:
                openAtol();
                break;

            case 1:
                openShtrihM();
                break;

            case 2:
                openMsPos();
                break;

            case 3:
                openMicroUa();
                break;

            case 4:
                openAman();
                break;

            case 5:
                openWebkassa();
                break;

            case 6:
                // Type 6 may have several stored accounts, so the picker lets the user pick which
                // one to edit; R.id.menu_kkt is the only id showKktPicker builds content for.
                this.showKktPicker(R.id.menu_kkt);
                break;

            case 7:
                openKgOfd24();
                break;

            case 8:
                openKgOfd24V2();
                break;

            case 9:
                openWelvaRio(false);
                break;

            case 10:
                openKgYaKassa();
                break;

            case 11:
                openNewCasKg();
                break;

            case 12:
                openFenriVioUz();
                break;

            case 13:
                openBralera();
                break;

            // The unlinked value -1 and any unknown type land here and open nothing.
            default:
                break;
        }
    }

    /**
     * KktHelper.describeStatus gets the application context, showStatus as callback and the
     * act_kkt_state_didnt_determine string, read through LibApp's app context. Since showStatus is
     * the callback, each refresh also re-saves the name and resyncs the server properties.
     */
    private void refreshKktState() {
        KktHelper.describeStatus(
                this.getApplicationContext(),
                statusDescription -> showStatus(statusDescription),
                LibApp.getAppContext().getString(R.string.act_kkt_state_didnt_determine)
        );
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The navigation icon finishes through finishWithResult, which sets RESULT_OK.
        toolbar.setNavigationOnClickListener(v -> ActKktConnection.this.finishWithResult(v));
    }

    private void openAtol() {
        // Request 12 is the only code whose result refreshes the status whatever the result code
        // is.
        startActivityForResult(new Intent(this, ActKktSettingsAtol.class), 12);
    }

    // Окошко для Postranet MSPOS
    private void openMsPos() {
        // Request 27 saves type 2 on any non-null data; no connection values are read back here.
        startActivityForResult(new Intent(this, ActKktSettingsMsPos.class), 27);
    }

    /**
     * Called only from showStatus, so the server sync runs after every status refresh; it logs,
     * then delegates.
     */
    private void updateMetrics() {
        Log.v("TTT", "updateMetricsCarrot()");
        syncKktToServer();
    }

    /**
     * Builds property operations for the current user and sends them with
     * ApiClient.updateUserProperties. With type -1 both papp_kkm_type and papp_kkm_name are
     * deleted; otherwise both get update_or_create, from KktHelper.getKktCode and getKktName. For
     * example, after request 15 saves type 4, the array holds two update_or_create entries, the
     * second carrying the description showStatus just saved.
     */
    private void syncKktToServer() {
        JSONArray operations = new JSONArray();
        if (KktHelper.getKktType() == -1) {
            // Each operation is built in its own try, so a JSONException in one is printed and the
            // other is still added.
            try {
                JSONObject mutate = new JSONObject();
                mutate.put("op", "delete");
                mutate.put("key", "papp_kkm_type");
                // Delete entries still carry a value key, set to an empty string.
                mutate.put("value", "");
                operations.put(mutate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject mutate = new JSONObject();
                mutate.put("op", "delete");
                mutate.put("key", "papp_kkm_name");
                mutate.put("value", "");
                operations.put(mutate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject mutate = new JSONObject();
                mutate.put("op", "update_or_create");
                mutate.put("key", "papp_kkm_type");
                mutate.put("value", KktHelper.getKktCode());
                operations.put(mutate);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject mutate = new JSONObject();
                mutate.put("op", "update_or_create");
                mutate.put("key", "papp_kkm_name");
                mutate.put("value", KktHelper.getKktName());
                operations.put(mutate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The class name is the first argument and the user comes from LibUtils.getUser; nothing
        // here checks the reply.
        ApiClient.updateUserProperties("ActKktConnection", LibUtils.getUser(), operations, null);
    }

    /**
     * Sends every stored value so the screen can show them. Request 15 reads the same keys back,
     * plus KEY_TOKEN, which is only read and never sent.
     */
    private void openAman() {
        Intent intent = new Intent(ActKktConnection.this, ActKktConnectionAman.class);

        intent.putExtra("ActKktConnectionAman.KEY_LOGIN", AmanUtils.getLogin());
        intent.putExtra("ActKktConnectionAman.KEY_PASSWORD", AmanUtils.getPassword());
        intent.putExtra("ActKktConnectionAman.KEY_NAME", AmanUtils.getName());
        intent.putExtra("ActKktConnectionAman.KEY_BIN", AmanUtils.getBin());
        intent.putExtra("ActKktConnectionAman.KEY_UNIQUE_NUMBER", AmanUtils.getUniqueNumber());
        intent.putExtra("ActKktConnectionAman.KEY_REGISTRATION_NUMBER", AmanUtils.getRegistrationNumber());
        intent.putExtra("ActKktConnectionAman.KEY_IDENTITY_NUMBER", AmanUtils.getIdentityNumber());
        intent.putExtra("ActKktConnectionAman.KEY_OFD", AmanUtils.getOfd());
        intent.putExtra("ActKktConnectionAman.KEY_OPEN_GALLERY", AmanUtils.isOpenGallery());

        startActivityForResult(intent, 15);
    }

    private void openTerminalT1() {
        // The intent comes from AtolUtils instead of naming a screen here; its result under
        // request 11 is applied through an asynchronous callback in onActivityResult.
        startActivityForResult(AtolUtils.createSettingsIntent(this), 11);
    }

    /**
     * A null account, from the button, adds no extra; onKktSelected passes the picked account as
     * KEY_KKT_CHECKBOX, so Checkbox must be a type putExtra accepts. The result returns under
     * request 19.
     */
    private void openCheckbox(Checkbox kktCheckbox) {
        CheckboxManager.getInstance();
        Intent intent = new Intent(ActKktConnection.this, ActKktConnectionCheckbox.class);
        if (kktCheckbox != null)
            intent.putExtra("ActKktConnectionCheckbox.KEY_KKT_CHECKBOX", kktCheckbox);

        startActivityForResult(intent, 19);
    }

    /**
     * Request 20 reads the same seven keys back. onCreate gives btnKgOfd24 no listener, so this
     * screen opens only through openSelectedKkt for type 7.
     */
    private void openKgOfd24() {
        Intent intent = new Intent(ActKktConnection.this, ActKktConnectionKgOFD24.class);

        intent.putExtra("ActKktConnectionKgOFD24.KEY_LOGIN", Ofd24Client.getLogin());
        intent.putExtra("ActKktConnectionKgOFD24.KEY_PASSWORD", Ofd24Client.getPassword());
        intent.putExtra("ActKktConnectionKgOFD24.KEY_KASSA", Ofd24Client.getKassaId());
        intent.putExtra("ActKktConnectionKgOFD24.KEY_SECTION", Ofd24Client.getSectionId());
        intent.putExtra("ActKktConnectionKgOFD24.KEY_NSPCASH", Ofd24Client.getNspCash());
        intent.putExtra("ActKktConnectionKgOFD24.KEY_NSPCARD", Ofd24Client.getNspCard());
        intent.putExtra("ActKktConnectionKgOFD24.KEY_PAYNDS", Ofd24Client.isPayNds());

        startActivityForResult(intent, 20);
    }

    /**
     * Sends login, password and FN number; request 21 reads the same keys back and saves type 8.
     */
    private void openKgOfd24V2() {
        Intent intent = new Intent(ActKktConnection.this, ActKktConnectionKgOFD24V2.class);

        intent.putExtra("ActKktConnectionKgOFD24V2.KEY_LOGIN", OfdClient.getLogin());
        intent.putExtra("ActKktConnectionKgOFD24V2.KEY_PASSWORD", OfdClient.getPassword());
        intent.putExtra("ActKktConnectionKgOFD24V2.KEY_FN", OfdClient.getFnNumber());

        startActivityForResult(intent, 21);
    }

    /**
     * No extras; request 22 saves only type 10 or unlinks.
     */
    private void openKgYaKassa() {
        Intent intent = new Intent(ActKktConnection.this, ActKktConnectionKgYaKassa.class);

        startActivityForResult(intent, 22);
    }

    /**
     * These keys have no class prefix; request 35 reads the same three keys back and saves type
     * 12.
     */
    private void openFenriVioUz() {
        Intent intent = new Intent(ActKktConnection.this, ActKktConnectionFenriVioUZ.class);

        intent.putExtra("kassa_token", FenrivioIntents.getKassaToken());
        intent.putExtra("kkm_module_number", FenrivioIntents.getKkmModuleNumber());
        intent.putExtra("fenrivio_fiscal_module_number", FenrivioIntents.getFiscalModuleNumber());

        startActivityForResult(intent, 35);
    }

    /**
     * Sends host, login and password; request 14 reads them back and saves type 3.
     */
    private void openMicroUa() {
        Intent intent = new Intent(ActKktConnection.this, ActKktConnectionMicroUA.class);

        intent.putExtra("ActKktConnectionMicroUA.KEY_HOST", MicroUaApi.getHost());
        intent.putExtra("ActKktConnectionMicroUA.KEY_LOGIN", MicroUaApi.getLogin());
        intent.putExtra("ActKktConnectionMicroUA.KEY_PASSWORD", MicroUaApi.getPassword());

        startActivityForResult(intent, 14);
    }

    // Показать список касс Checkbox
    public void showKktPicker(int menuId) {
        // The dialog is created first so the row listener built next can dismiss it.
        final BottomSheetDialog dialog = new BottomSheetDialog(this);

        final View.OnClickListener listener = v -> onKktSelected(dialog, v);
        final LayoutInflater inflater = getLayoutInflater();

        View contentView = null;

        switch (menuId) {
            case R.id.menu_kkt:
                // The list is inflated without a parent; each row is inflated against it with
                // attachToRoot false and then added explicitly, so it gets the list's layout
                // params.
                LinearLayout kktView = (LinearLayout) inflater.inflate(R.layout.item_catalog_list, null, false);

                for (Checkbox account : (Collection<Checkbox>) CheckboxManager.getAccounts().values()) {
                    LinearLayout kktItem = (LinearLayout) inflater.inflate(R.layout.item_catalog, kktView, false);
                    ((TextView) kktItem.findViewById(R.id.txt_name)).setText(account.getTitle());
                    // The default account gets a star icon at the start of its name.
                    if (account.isDefault()) {
                        ((TextView) kktItem.findViewById(R.id.txt_name)).setCompoundDrawablesWithIntrinsicBounds(LibUtils.getVectorDrawable(LibApp.getAppContext(), R.drawable.ic_star), null, null, null);
                    }
                    ((TextView) kktItem.findViewById(R.id.txt_code)).setText(account.getEdrpou());
                    kktItem.setTag(R.id.tag_edrpou, account.getEdrpou());
                    kktItem.setOnClickListener(listener);
                    kktView.addView(kktItem);
                }
                contentView = kktView;
                break;

            // Any other id leaves contentView null, so no dialog is shown.
            default:
                break;
        }

        if (contentView != null) {
            dialog.setContentView(contentView);
            // setContentView places the content inside the sheet container, so its parent is the
            // view that carries the BottomSheetBehavior; this lookup only works after
            // setContentView.
            BottomSheetBehavior.from((View) contentView.getParent()).setHideable(true);
            // A peek height equal to the screen height opens the sheet at its full content height
            // instead of a partial peek.
            BottomSheetBehavior.from((View) contentView.getParent()).setPeekHeight(LibApp.getResourcesFromApp().getDisplayMetrics().heightPixels);
            dialog.setOnShowListener(dialogInterface -> adjustSheetWidth(dialog, dialogInterface));
            // design_bottom_sheet is the material library's sheet container; clearing its
            // background leaves the look to the content layout.
            dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For most codes nothing happens unless RESULT_OK; then null data means unlink, non-null
        // means link, and refreshKktState runs either way. For example, request 24 with data saves
        // IP, key and type 9; without data it clears both, saves -1 and shows the unlinked toast.
        switch (requestCode) {
            // Request 12 refreshes even on cancel and never changes the stored type.
            case 12:
                refreshKktState();
                break;
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        FiscalUtils.saveConnectionUri(null);
                        KktHelper.saveKktType(-1);
                    } else {
                        String connectionUri = data.getStringExtra("ActKktConnectionShtrihM.KEY_CONNECTION_URI");
                        FiscalUtils.saveConnectionUri(connectionUri);
                        KktHelper.saveKktType(1);
                    }
                    refreshKktState();
                }
                break;
            case 11:
                if (resultCode == RESULT_OK) {
                    // Settings are applied through a callback, so the type is saved only inside
                    // it. Success saves type 0, refreshes and calls AtolUtils.resetAsync with a
                    // null second argument; an error drops the link to -1 and refreshes.
                    AtolUtils.setSettingsFromIntent(this.getApplicationContext(), data, new AtolUtils.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            KktHelper.saveKktType(0);
                            refreshKktState();
                            AtolUtils.resetAsync(ActKktConnection.this.getApplicationContext(), null);
                        }

                        @Override
                        public void onError(int errorCode, final String errorDescription) {
                            KktHelper.saveKktType(-1);
                            refreshKktState();
                        }
                    });
                }
                break;
            case 27:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the type is saved; no values come back from this screen.
                    if (data == null) {
                        KktHelper.saveKktType(-1);
                    } else {
                        KktHelper.saveKktType(2);
                    }
                    refreshKktState();
                }
                break;
            case 14:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        // Unlinking clears only the host; login and password are left as stored.
                        MicroUaApi.setHost(null);
                        KktHelper.saveKktType(-1);
                    } else {
                        MicroUaApi.setHost(data.getStringExtra("ActKktConnectionMicroUA.KEY_HOST"));
                        MicroUaApi.setLogin(data.getStringExtra("ActKktConnectionMicroUA.KEY_LOGIN"));
                        MicroUaApi.setPassword(data.getStringExtra("ActKktConnectionMicroUA.KEY_PASSWORD"));
                        KktHelper.saveKktType(3);
                    }
                    refreshKktState();
                }
                break;
            case 15:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        // Unlinking clears only the token among the stored values, then shows the
                        // unlinked toast.
                        AmanUtils.setToken(null);
                        KktHelper.saveKktType(-1);
                        LibUtils.showToast(this, R.string.msg_kkt_unlinked, Toast.LENGTH_SHORT);
                    } else {
                        AmanUtils.setLogin(data.getStringExtra("ActKktConnectionAman.KEY_LOGIN"));
                        AmanUtils.setPassword(data.getStringExtra("ActKktConnectionAman.KEY_PASSWORD"));
                        AmanUtils.setToken(data.getStringExtra("ActKktConnectionAman.KEY_TOKEN"));
                        AmanUtils.setName(data.getStringExtra("ActKktConnectionAman.KEY_NAME"));
                        AmanUtils.setBin(data.getStringExtra("ActKktConnectionAman.KEY_BIN"));
                        AmanUtils.setUniqueNumber(data.getStringExtra("ActKktConnectionAman.KEY_UNIQUE_NUMBER"));
                        AmanUtils.setRegistrationNumber(data.getStringExtra("ActKktConnectionAman.KEY_REGISTRATION_NUMBER"));
                        AmanUtils.setIdentityNumber(data.getStringExtra("ActKktConnectionAman.KEY_IDENTITY_NUMBER"));
                        AmanUtils.setOfd(data.getStringExtra("ActKktConnectionAman.KEY_OFD"));
                        // KEY_OPEN_GALLERY is read as false when the screen did not set it.
                        AmanUtils.setOpenGallery(data.getBooleanExtra("ActKktConnectionAman.KEY_OPEN_GALLERY", false));

                        KktHelper.saveKktType(4);
                        LibUtils.showToast(this, R.string.msg_kkt_linked, Toast.LENGTH_SHORT);
                    }
                    refreshKktState();
                }
                break;
            case 16:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        // Unlinking sets the KZ flag to false; linking does not touch it here.
                        WebKassaApi.storeKzUsed(false);
                        KktHelper.saveKktType(-1);
                        LibUtils.showToast(this, R.string.msg_kkt_unlinked, Toast.LENGTH_SHORT);
                    } else {
                        KktHelper.saveKktType(5);
                        LibUtils.showToast(this, R.string.msg_kkt_linked, Toast.LENGTH_SHORT);
                    }
                    refreshKktState();
                }
                break;
            case 19:
                // A null result unlinks only when no accounts remain; with accounts left, the
                // stored type stays as it was and no toast shows.
                CheckboxManager.getInstance();
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        if (CheckboxManager.getAccounts().isEmpty()) {
                            KktHelper.saveKktType(-1);
                            LibUtils.showToast(this, R.string.msg_kkt_unlinked, Toast.LENGTH_SHORT);
                        }
                    } else {
                        // Any non-null data marks type 6; the data itself is not read here.
                        KktHelper.saveKktType(6);
                    }
                    refreshKktState();
                }
                break;
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        Ofd24Client.setToken(null);
                        Ofd24Client.setLogin(null);
                        Ofd24Client.setPassword(null);
                        // Unlinking resets the ids to 0 and the NSP values to -1, the same
                        // defaults getIntExtra uses below when a key is missing.
                        Ofd24Client.setKassaId(0);
                        Ofd24Client.setSectionId(0);
                        Ofd24Client.setNspCash(-1);
                        Ofd24Client.setNspCard(-1);

                        KktHelper.saveKktType(-1);
                        LibUtils.showToast(this, R.string.msg_kkt_unlinked, Toast.LENGTH_SHORT);
                    } else {
                        Ofd24Client.setLogin(data.getStringExtra("ActKktConnectionKgOFD24.KEY_LOGIN"));
                        Ofd24Client.setPassword(data.getStringExtra("ActKktConnectionKgOFD24.KEY_PASSWORD"));
                        Ofd24Client.setKassaId(data.getIntExtra("ActKktConnectionKgOFD24.KEY_KASSA", 0));
                        Ofd24Client.setSectionId(data.getIntExtra("ActKktConnectionKgOFD24.KEY_SECTION", 0));
                        Ofd24Client.setNspCash(data.getIntExtra("ActKktConnectionKgOFD24.KEY_NSPCASH", -1));
                        Ofd24Client.setNspCard(data.getIntExtra("ActKktConnectionKgOFD24.KEY_NSPCARD", -1));
                        Ofd24Client.setPayNds(data.getBooleanExtra("ActKktConnectionKgOFD24.KEY_PAYNDS", false));

                        KktHelper.saveKktType(7);
                    }

                    // Logged after either branch, so after an unlink both lines show -1.
                    Log.v("OFD24", "nsp_cash >> " + Ofd24Client.getNspCash());
                    Log.v("OFD24", "nsp_card >> " + Ofd24Client.getNspCard());

                    refreshKktState();
                }
                break;
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        // Unlinking clears all four stored values before saving -1.
                        OfdClient.setToken(null);
                        OfdClient.setLogin(null);
                        OfdClient.setPassword(null);
                        OfdClient.setFnNumber(null);

                        KktHelper.saveKktType(-1);
                        LibUtils.showToast(this, R.string.msg_kkt_unlinked, Toast.LENGTH_SHORT);
                    } else {
                        OfdClient.setLogin(data.getStringExtra("ActKktConnectionKgOFD24V2.KEY_LOGIN"));
                        OfdClient.setPassword(data.getStringExtra("ActKktConnectionKgOFD24V2.KEY_PASSWORD"));
                        OfdClient.setFnNumber(data.getStringExtra("ActKktConnectionKgOFD24V2.KEY_FN"));

                        KktHelper.saveKktType(8);
                    }
                    refreshKktState();
                }
                break;
            case 22:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        // Only the type is saved; the screen returns no values here.
                        KktHelper.saveKktType(-1);
                        LibUtils.showToast(this, R.string.msg_kkt_unlinked, Toast.LENGTH_SHORT);
                    } else {
                        KktHelper.saveKktType(10);
                    }
                    refreshKktState();
                }
                break;
            case 35:
                if (resultCode == Activity.RESULT_OK) {
                    // No toast is shown for this request in either branch; the type and the three
                    // values change together.
                    if (data == null) {
                        KktHelper.saveKktType(-1);
                        FenrivioIntents.setKassaToken(null);
                        FenrivioIntents.setKkmModuleNumber(null);
                        FenrivioIntents.setFiscalModuleNumber(null);
                    } else {
                        KktHelper.saveKktType(12);
                        FenrivioIntents.setKassaToken(data.getStringExtra("kassa_token"));
                        FenrivioIntents.setKkmModuleNumber(data.getStringExtra("kkm_module_number"));
                        FenrivioIntents.setFiscalModuleNumber(data.getStringExtra("fenrivio_fiscal_module_number"));
                    }
                    refreshKktState();
                }
                break;
            case 24:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        WelvarioApi.setServerIp(null);
                        WelvarioApi.setTerminalKey(null);
                        KktHelper.saveKktType(-1);
                        LibUtils.showToast(this, R.string.msg_kkt_unlinked, Toast.LENGTH_SHORT);
                    } else {
                        WelvarioApi.setServerIp(data.getStringExtra("ActKktConnectionWelvaRio.KEY_IP"));
                        WelvarioApi.setTerminalKey(data.getStringExtra("ActKktConnectionCheckbox.KEY_KEY"));
                        KktHelper.saveKktType(9);
                    }
                    refreshKktState();
                }
                break;
            case 765:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        // Same unlink handling as request 16, including the KZ flag, but linking
                        // saves type 11.
                        WebKassaApi.storeKzUsed(false);
                        KktHelper.saveKktType(-1);
                        LibUtils.showToast(this, R.string.msg_kkt_unlinked, Toast.LENGTH_SHORT);
                    } else {
                        KktHelper.saveKktType(11);
                        LibUtils.showToast(this, R.string.msg_kkt_linked, Toast.LENGTH_SHORT);
                    }
                    refreshKktState();
                }
                break;
            case 36:
                if (resultCode == Activity.RESULT_OK) {
                    // Request 36 stores only the type; no connection values are kept in this class
                    // for Bralera.
                    if (data == null) {
                        KktHelper.saveKktType(-1);
                    } else {
                        KktHelper.saveKktType(13);
                    }
                    refreshKktState();
                }
                break;

            // Unknown request codes are ignored.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A null view maps to 0, which matches no resource id, so it falls to default.
        switch (v != null ? v.getId() : 0) {
            case R.id.btn_atol:
                openTerminalT1();
                break;
            case R.id.btn_shtrih:
                openShtrihM();
                break;
            case R.id.btn_postranet:
                openMsPos();
                break;
            case R.id.btn_checkbox:
                openCheckbox(null);
                break;
            case R.id.btn_bralera:
                openBralera();
                break;
            case R.id.btn_micro:
                openMicroUa();
                break;
            case R.id.btn_aman:
                openAman();
                break;
            case R.id.btn_webkassa:
                openWebkassa();
                break;
            case R.id.btn_kgofd24:
                openKgOfd24();
                break;
            case R.id.btn_kgofd24_v2:
                openKgOfd24V2();
                break;
            case R.id.btn_welvario:
                openWelvaRio(true);
                break;
            case R.id.btn_yakassa:
                openKgYaKassa();
                break;
            case R.id.btn_fenrivio:
                openFenriVioUz();
                break;
            case R.id.btn_new_cas_kg:
                openNewCasKg();
                break;

            // The select button reopens the settings for whatever type is stored instead of
            // starting a new link.
            case R.id.btn_select_kkt:
                openSelectedKkt();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kkt_connection);

        setupToolbar();

        this.btnSelectKkt = findViewById(R.id.btn_select_kkt);
        this.btnMsPos = findViewById(R.id.btn_postranet);
        this.btnTerminalT1 = findViewById(R.id.btn_atol);
        this.btnShtrihM = findViewById(R.id.btn_shtrih);
        this.btnMicroUa = findViewById(R.id.btn_micro);
        this.btnCheckbox = findViewById(R.id.btn_checkbox);
        this.btnBralera = findViewById(R.id.btn_bralera);
        this.btnWelvaRio = findViewById(R.id.btn_welvario);
        this.btnKgOfd24 = findViewById(R.id.btn_kgofd24);
        this.btnKgOfd24V2 = findViewById(R.id.btn_kgofd24_v2);
        this.btnYaKassa = findViewById(R.id.btn_yakassa);
        this.btnWebkassa = findViewById(R.id.btn_webkassa);
        this.btnAman = findViewById(R.id.btn_aman);
        this.btnNewCasKg = findViewById(R.id.btn_new_cas_kg);
        this.btnFenriVio = findViewById(R.id.btn_fenrivio);

        this.statusText = findViewById(R.id.txt_status);

        this.btnSelectKkt.setOnClickListener(this);
        this.btnMsPos.setOnClickListener(this);
        this.btnTerminalT1.setOnClickListener(this);
        this.btnShtrihM.setOnClickListener(this);
        this.btnMicroUa.setOnClickListener(this);
        this.btnCheckbox.setOnClickListener(this);
        this.btnBralera.setOnClickListener(this);
        this.btnWelvaRio.setOnClickListener(this);
        this.btnKgOfd24V2.setOnClickListener(this);
        this.btnYaKassa.setOnClickListener(this);
        this.btnWebkassa.setOnClickListener(this);
        this.btnAman.setOnClickListener(this);
        this.btnNewCasKg.setOnClickListener(this);
        this.btnFenriVio.setOnClickListener(this);

        // Every integration button starts hidden; the chain below shows only the buttons of the
        // first matching condition, and btnSelectKkt keeps the visibility the layout gives it.
        this.btnMsPos.setVisibility(View.GONE);
        this.btnTerminalT1.setVisibility(View.GONE);
        this.btnShtrihM.setVisibility(View.GONE);
        this.btnMicroUa.setVisibility(View.GONE);
        this.btnCheckbox.setVisibility(View.GONE);
        this.btnBralera.setVisibility(View.GONE);
        this.btnWelvaRio.setVisibility(View.GONE);
        this.btnKgOfd24.setVisibility(View.GONE);
        this.btnKgOfd24V2.setVisibility(View.GONE);
        this.btnYaKassa.setVisibility(View.GONE);
        this.btnWebkassa.setVisibility(View.GONE);
        this.btnAman.setVisibility(View.GONE);
        this.btnNewCasKg.setVisibility(View.GONE);
        this.btnFenriVio.setVisibility(View.GONE);

        // A connected FiscalService takes priority over the country check: only btnMsPos is shown.
        if (FiscalService.getInstance().isConnected()) {
            this.btnMsPos.setVisibility(View.VISIBLE);
        } else if (LibUtils.isKazakhstan()) {
            this.btnWebkassa.setVisibility(View.VISIBLE);
            this.btnAman.setVisibility(View.VISIBLE);
        } else if (LibUtils.isUkraine()) {
            this.btnMicroUa.setVisibility(View.VISIBLE);
            this.btnCheckbox.setVisibility(View.VISIBLE);
            this.btnBralera.setVisibility(View.VISIBLE);
        } else if (LibUtils.isKyrgyzstan()) {
            this.btnKgOfd24V2.setVisibility(View.VISIBLE);
            this.btnYaKassa.setVisibility(View.VISIBLE);
            this.btnNewCasKg.setVisibility(View.VISIBLE);
        } else if (LibUtils.isAzerbaijan()) {
            this.btnWelvaRio.setVisibility(View.VISIBLE);
        } else if (LibUtils.isRussia()) {
            this.btnTerminalT1.setVisibility(View.VISIBLE);
            this.btnShtrihM.setVisibility(View.VISIBLE);
        } else if (LibUtils.isUzbekistan()) {
            this.btnFenriVio.setVisibility(View.VISIBLE);
        } else {
            // Countries not listed get the same two buttons as Russia.
            this.btnTerminalT1.setVisibility(View.VISIBLE);
            this.btnShtrihM.setVisibility(View.VISIBLE);
        }
        // Runs last, so the status text and server properties match what is stored when the screen
        // opens.
        refreshKktState();
    }

    /**
     * Обработчик кнопки Домой
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item finishes with RESULT_OK like the toolbar navigation; other items go to the
        // superclass.
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
