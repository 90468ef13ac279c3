/*
 * An end-to-end test seeds Uzbekistan with a company tax number and per-item product codes, then
 * starts the app's server and a FenrivioServer that holds cashbox FM0001. It installs FenrivioApp
 * in the package manager so the app can start it. The register is linked through the settings
 * screens, first with a wrong token and then with the right one, and each sale then starts
 * FenrivioApp. Each started app activity must be handed back by the test before the flow goes on,
 * and the bills FenrivioApp recorded are read back in order.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;

import fenrivioapp.FenrivioApp;
import fenrivioserver.FenrivioServer;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

/**
 * In Uzbekistan, the settings' register list links the FenriVio register app (its stand-in,
 * installed for the app's package and action, serving a cashbox of the FenriVio cloud's stand-in) by
 * the test bill it sends (a wrong token is refused); each sale of the cash desk goes to that app and
 * is a bill there: paid in cash, then by card.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionFenriVioUZTest {

    @Test
    public void linksTheAppAndItRegistersTheSales() throws Exception {
        // the company's tax number and the goods' product codes (IKPU) the register needs
        JSONObject seed = CashDesk.seedIn("country_UZ");
        // The seed is changed in place before the server starts, so both the server and the
        // sign-in see the tax number and codes.
        JSONObject company = seed.getJSONObject("companies").getJSONObject(CashDesk.COMPANY);
        company.getJSONObject("data").getJSONObject("settings").getJSONObject("company").put("tax_number", "300000001");
        JSONArray catalog = company.getJSONArray("catalog");
        // Each catalog item gets distinct codes built from its index: item 1, for example, gets
        // mxik 01401001001 and package code 1501.
        for (int i = 0; i < catalog.length(); i++) {
            catalog.getJSONObject(i).put("uz_ikpu", new JSONObject().put("mxik", "0140100100" + i)
                    .put("package", new JSONObject().put("code", 1500 + i).put("nameRu", "pcs").put("packageType", "pcs")));
        }
        PosServer server = PosServer.start(0, seed);
        FenrivioServer cloud = FenrivioServer.start();
        try {
            // Cashbox FM0001 accepts only token-1, which is why the first save below, with
            // token-2, is refused.
            cloud.addCashbox("FM0001", "token-1");
            // FenrivioApp checks bills against this cloud, so the token it accepts is the one the
            // cashbox was added with.
            FenrivioApp.useCloud(cloud);
            LibApp.getPreferences().edit().putString("pref_fenrivio_api_url", cloud.getBaseUrl()).commit();
            ComponentName app = new ComponentName("uz.newtech.mobilkassa", FenrivioApp.class.getName());
            IntentFilter filter = new IntentFilter("uz.newtech.mobilkassa.integration");
            // CATEGORY_DEFAULT is needed for an implicit intent with this action to resolve to the
            // installed activity.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
            Screen.useServer(server);
            ActMain main = CashDesk.signIn(seed);
            ActKktConnection registers = CashDesk.registers(main);
            registers.findViewById(R.id.btn_fenrivio).performClick();
            ActKktConnectionFenriVioUZ screen = CashDesk.started(registers, ActKktConnectionFenriVioUZ.class);
            ((FixedTextInputEditText) screen.findViewById(R.id.kkm_module_number_input)).setText("KKM-1");
            ((FixedTextInputEditText) screen.findViewById(R.id.fiscal_module_number_input)).setText("FM0001");
            ((FixedTextInputEditText) screen.findViewById(R.id.store_address_input)).setText("1 Market Street");
            ((FixedTextInputEditText) screen.findViewById(R.id.kassa_token_input)).setText("token-2");
            // Saving starts FenrivioApp, whose result must be handed back to the screen before the
            // outcome is known.
            screen.findViewById(R.id.btn_save).performClick();
            CashDesk.handBack(screen, CashDesk.started(screen, FenrivioApp.class));
            // With the wrong token the answer is the unauthorized toast, and the screen stays
            // open.
            assertEquals(screen.getString(R.string.text_unauthorized), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            ((FixedTextInputEditText) screen.findViewById(R.id.kassa_token_input)).setText("token-1");
            screen.findViewById(R.id.btn_save).performClick();
            CashDesk.handBack(screen, CashDesk.started(screen, FenrivioApp.class));
            // The second save succeeds, so the screen's own result is then handed back to the
            // register list.
            CashDesk.handBack(registers, screen);
            // The register type stored once the link is kept must be 12.
            assertEquals(12, KktHelper.getKktType());

            View desk = CashDesk.openShift(main);
            CashDesk.sell(desk, "500");
            // Each sale starts FenrivioApp from ActMain; the sale reaches the server only after
            // that result is handed back.
            CashDesk.handBack(main, CashDesk.started(main, FenrivioApp.class));
            assertTrue(Screen.waitFor(() -> server.getDocuments(CashDesk.COMPANY).length() == 1, 20000));
            Map<String, Object> cash = FenrivioApp.getBills().get(0);
            List<?> items = (List<?>) cash.get("items");
            assertEquals(2, items.size());
            assertTrue(((Map<?, ?>) items.get(0)).get("name").toString().startsWith("Milk"));
            assertTrue(((Map<?, ?>) items.get(1)).get("name").toString().startsWith("Cheese"));
            // total is cast straight to Double, while byCash is read through Number so that an
            // integer value would still compare as 338.
            assertEquals(338.0, (Double) cash.get("total"), 0.001);
            assertEquals(338.0, ((Number) cash.get("byCash")).doubleValue(), 0.001);

            CashDesk.sell(desk, null);
            CashDesk.handBack(main, CashDesk.started(main, FenrivioApp.class));
            assertTrue(Screen.waitFor(() -> server.getDocuments(CashDesk.COMPANY).length() == 2, 20000));
            Map<String, Object> card = FenrivioApp.getBills().get(1);
            // With no cash amount the second bill is paid fully by card: byCard is 338 and byCash
            // is 0.
            assertEquals(338.0, ((Number) card.get("byCard")).doubleValue(), 0.001);
            assertEquals(0.0, ((Number) card.get("byCash")).doubleValue(), 0.001);
        } finally {
            cloud.stop();
            server.stop();
        }
    }
}
