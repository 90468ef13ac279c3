package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.model.Client;
import app.model.Receipt;
import app.model2.OperationType2;
import app.model2.OperationTypeInfo;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import printer2.LibCache;
import uds.server.UdsApiServer;

/** The sale's bonus dialog, opened as the sale screen asks ActMain for it: a UDS card code found and points applied to the receipt. */
@RunWith(RobolectricTestRunner.class)
public class BonusDialogTest {
    private UdsApiServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void cardCodeFoundAndPointsApplied() throws Exception {
        server = new UdsApiServer();
        server.setCredentials("company-1", "key-1");
        server.addCustomer(new UdsApiServer.Customer("u-1001", "123456789", "+79123456789", "Ivan", 1001L, 300.0, 0.0, 5.0, null));
        server.setSettings(new JSONObject("{\"baseDiscountPolicy\":\"CHARGE_SCORES\",\"purchaseByPhone\":true,"
                + "\"usePointsByPhone\":true,\"loyaltyProgramSettings\":{\"maxScoresDiscount\":30,\"rate\":1}}"));
        server.start();
        LibApp.getPreferences().edit().putString("pref_uds_company_id", "company-1")
                .putString("pref_uds_api_key", "key-1").putString("pref_uds_api_url", server.getBaseUrl()).commit();
        LibCache.init(RuntimeEnvironment.getApplication(), LibUtils.getClient());
        Client known = new Client("client-1", "Ivan");
        known.setUdsId("u-1001");
        LibCache.addClient(known);
        Screen.withoutCardTerminalApp();
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();

        Receipt doc = new Receipt(new OperationTypeInfo(OperationType2.SALE));
        doc.setSubtotal(1000.0);
        doc.applyDiscountPercentValue(0.0);
        Bundle args = new Bundle();
        args.putSerializable("arg_doc", doc);
        main.openDialog(R.id.dialog_confirm_bonus, args);
        Screen.settle(200);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.dialog_confirm_bonus));

        ((EditText) dialog.getDialog().findViewById(R.id.bonus_code_input)).setText("123456789");
        dialog.getDialog().findViewById(R.id.btn_bonus_submit_code).performClick();
        assertTrue(Screen.waitFor(() -> dialog.getDialog().findViewById(R.id.bonus_panel_found).isShown(), 10000));
        ((EditText) dialog.getDialog().findViewById(R.id.bonus_amount_input)).setText("150");
        dialog.getDialog().findViewById(R.id.btn_bonus_apply_amount).performClick();
        Screen.settle(200);

        Receipt result = (Receipt) args.getSerializable("arg_doc");
        assertEquals(850.0, result.getPaidAmount(), 0.001);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.dialog_confirm_bonus)) == null);
    }
}
