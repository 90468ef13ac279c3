/*
 * Each test reads the seed and starts a PosServer with it. It keeps that server in the server
 * field so stopServer can stop it, then drives the signed-in cash desk through the CashDesk and
 * Screen helpers. Screen.waitFor polls for each change on screen, and Screen.settle lets views lay
 * out before they are read. The first test checks the sale JSON the server stores, and the others
 * read MainFragment's document and its selected client. Activity lifecycle steps are called
 * through ReflectionHelpers on the Activity class; mark calls them in the order pause, stop,
 * restart, resume.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.main.MainFragment;
import app.model.SaleItem;

import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import posserver.PosServer;

/**
 * The cash desk's lines: a product of a modification group sold as the variant picked, a
 * discount on one line, a price typed from another's total, a marking code checked into its line
 * (also when the cash desk stopped and came back while the code was asked for),
 * a discount card typed into the client field and a code the camera scanned.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Set by each test right after PosServer.start and read again only by stopServer.
     */
    private PosServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theVariantPickedALineDiscountAndAPriceReachTheStoredSale() throws Exception {
        JSONObject seed = PosServer.readSeed(null);
        server = PosServer.start(0, seed);
        // saleStarted leaves an open shift and the catalogue's first product already in the cart.
        ActMain main = CashDesk.saleStarted(server, seed);

        // the T-shirt's sizes are one row of the catalogue, which offers both
        CashDesk.add(CashDesk.screen(main).findViewById(R.id.product_list), "T-shirt");
        // Dialog fragments are tagged with their dialog id as a string, so the size picker is
        // looked up by that tag.
        String tag = String.valueOf(R.id.dialog_modification_group);
        assertTrue(Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000));
        Screen.settle(300);
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        ViewGroup sizes = picker.getDialog().findViewById(R.id.options_linearLayout);
        // The T-shirt's modification group row offers exactly two options.
        assertEquals(2, sizes.getChildCount());
        // Clicks the option whose value text is "L". The loop visits every child, but only the
        // matching one is clicked.
        for (int i = 0; i < sizes.getChildCount(); i++) {
            if ("L".equals(((TextView) sizes.getChildAt(i).findViewById(R.id.value_textView)).getText().toString())) {
                sizes.getChildAt(i).performClick();
            }
        }
        // Confirming the picker is what puts the chosen variant into the cart.
        picker.getDialog().findViewById(R.id.confirm_button).performClick();
        Screen.settle(300);

        // 10 % off the first line, from its discount
        RecyclerView cart = CashDesk.screen(main).findViewById(R.id.productListView);
        // The cart must hold three lines before position 0 is touched; the T-shirt's line is read
        // at position 1 below.
        assertTrue(Screen.waitFor(() -> cart.getAdapter().getItemCount() == 3, 5000));
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // is scrolled to and the cart settles first.
        cart.scrollToPosition(0);
        Screen.settle(100);
        cart.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.discountView).performClick();
        assertTrue(Screen.waitFor(() -> CashDesk.shown(R.id.discount_key_1) != null, 10000));
        // Keys 1 then 0 type the value 10 before OK confirms it.
        CashDesk.shown(R.id.discount_key_1).performClick();
        CashDesk.shown(R.id.discount_key_0).performClick();
        CashDesk.shown(R.id.dialog_result_ok).performClick();
        Screen.settle(300);

        // the T-shirt's price, from its line's total
        cart.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.totalView).performClick();
        String price = String.valueOf(R.id.dialog_ext);
        assertTrue(Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(price) != null, 5000));
        Screen.settle(300);
        // answer sets the dialog's input field by reflection and presses the OK button by its
        // text.
        CashDesk.answer(main, R.id.dialog_ext, "450");
        Screen.settle(300);

        CashDesk.pay(main, () -> CashDesk.screen(main).findViewById(R.id.payment_panel).getVisibility() == View.VISIBLE);
        // Confirms the payment panel and returns the newest document the server stored for the
        // company.
        JSONObject doc = CashDesk.paidDocument(main, server);
        JSONArray lines = doc.getJSONArray("products");
        // The stored line's JSON carries the variant as "T-shirt L", so the size picked reaches
        // the sale.
        assertTrue(lines.toString(), lines.getJSONObject(1).toString().contains("T-shirt L"));
        assertEquals(450, lines.getJSONObject(1).getDouble("price"), 0.001);
        // The sale's sum is its subtotal less a tenth of the first line's subtotal. For example, a
        // sub of 539 with a first line of 89 must give a sum of 530.1, within 0.01.
        assertEquals(doc.getDouble("sub") - lines.getJSONObject(0).getDouble("sub") / 10, doc.getDouble("sum"), 0.01);
    }

    @Test
    public void aMarkingCodeTheCheckRefusesStaysOutOfItsLine() throws Exception {
        JSONObject seed = PosServer.readSeed(null);
        // With markirovka_api_key set on the first user, the codes typed below are checked, and
        // the first check ends in the true_sign_not_found message.
        seed.getJSONArray("users").getJSONObject(0).put("markirovka_api_key", "token-1");
        server = PosServer.start(0, seed);
        ActMain main = CashDesk.saleStarted(server, seed);

        mark(main, "010460000000007921WRONG01", false);
        assertTrue(Screen.waitFor(() -> Screen.shows(main.getString(R.string.true_sign_not_found)), 10000));
        // The second code is typed after the cash desk has paused, stopped and resumed with the
        // sheet open.
        mark(main, "010460000000007921CIGS0001", true);
        Screen.settle(1000);

        List<SaleItem> lines = ((MainFragment) main.getSupportFragmentManager().findFragmentByTag("content")).getDocument().getProductsCopy();
        // The line added with the refused code is second to last and keeps no marking code; the
        // last line holds the accepted one.
        assertTrue(TextUtils.isEmpty(lines.get(lines.size() - 2).getMarkingCode()));
        assertEquals("010460000000007921CIGS0001", lines.get(lines.size() - 1).getMarkingCode());
    }

    @Test
    public void aCameraScanAddsItsProductAndADiscountCardPicksItsClient() throws Exception {
        JSONObject seed = PosServer.readSeed(null);
        server = PosServer.start(0, seed);
        // A camera at index 0 plus the granted CAMERA permission let the scanner screen open under
        // Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActMain main = CashDesk.saleStarted(server, seed);
        MainFragment desk = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("content");
        // The line count before the scan; the scanned product must land at this index.
        int lines = desk.getDocument().getProductsCopy().size();

        // the scanner opens over the cash desk, which takes the code it read once back
        CashDesk.screen(main).findViewById(R.id.button_barcode_scan).performClick();
        // The cash desk is paused as the scanner comes over it.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        Activity scanner = Robolectric.buildActivity(ActHmsBC.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((RemoteView) ReflectionHelpers.getField(scanner, "scanView")).onDecoded(new HmsScan[] {new HmsScan("4600000000017")});
        assertTrue(scanner.isFinishing());
        // Resuming the cash desk is when it takes the scanned code.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "scanned"));
        assertTrue(Screen.waitFor(() -> desk.getDocument().getProductsCopy().size() == lines + 1, 5000));
        assertEquals("Milk 1 l", desk.getDocument().getProductsCopy().get(lines).getProduct().getName());

        AutoCompleteTextView client = CashDesk.screen(main).findViewById(R.id.edit_client_auto);
        client.setText("1001");
        // The Done action makes the field look up the typed text as a discount card and select
        // that card's client.
        client.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Ivan Regular", desk.getSelectedClient().getName());
    }

    /**
     * Taps the product, which asks for its marking code, and confirms the code in the sheet; with
     * away, the cash desk first stops and comes back, as when the sheet's camera scan opens over it.
     */
    private static void mark(ActMain main, String code, boolean away) throws InterruptedException {
        // Adding Cigarettes opens the marking sheet, whose input is waited for below.
        CashDesk.add(CashDesk.screen(main).findViewById(R.id.product_list), "Cigarettes");
        String tag = String.valueOf(R.id.dialog_marking);
        assertTrue(Screen.waitFor(() -> CashDesk.shown(R.id.edit_marking_code_input) != null, 5000));
        if (away) {
            // The lifecycle calls run in the platform's order for leaving and coming back, so the
            // sheet must survive a stop and restart.
            ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
            ReflectionHelpers.callInstanceMethod(Activity.class, main, "performStop",
                    ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "away"));
            ReflectionHelpers.callInstanceMethod(Activity.class, main, "performRestart", ClassParameter.from(boolean.class, true));
            ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                    ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
            // The sheet is shown again after the return.
            assertTrue(Screen.waitFor(() -> CashDesk.shown(R.id.edit_marking_code_input) != null, 5000));
        }
        ((EditText) CashDesk.shown(R.id.edit_marking_code_input)).setText(code);
        CashDesk.shown(R.id.button_ok_marking).performClick();
        // The dialog is gone once the code is confirmed, whether the check refused it or not.
        assertTrue(Screen.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) == null, 5000));
    }
}
