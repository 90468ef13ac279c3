package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppInfo2;

import com.mellelor.pos.sberbank.SberAIDLService;
import com.mellelor.pos.settings.ActSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posserver.PosServer;
import printer2.PaymentAccounts;
import uposapp.UposService;

/**
 * The card account bound to the SberPay terminal in the settings: a card sale goes through the bank
 * app, a declined one stays open, and a card return is refunded there. The service that binds the bank
 * app lets that binding go when it stops.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTerminalPaymentTest {

    private static final String COMPANY = "5f0000000000000000000001";
    /** seed.json's "Bank card" account. */
    private static final String CARD_ACCOUNT = "5f0000000000000000000402";

    @Rule
    public final CashDesk.Server server = new CashDesk.Server();

    @Test
    public void cardPaymentsGoThroughTheBoundTerminal() throws Exception {
        // the bank app is installed and the customer's card holds 400.00
        UposService bank = installBankApp();
        bank.setCardFunds(400);
        ActMain main = CashDesk.signIn(PosServer.readSeed(null));

        // a shift opens on the user's register, whose accounts the terminals are bound to
        View screen = CashDesk.openShift(main);

        // settings, terminals row, SberPay: the switch connects the bank app, the picker binds the card account
        ActSettings settings = CashDesk.settings(main);
        CashDesk.settingsRow(settings, settings.getString(R.string.terminals_label)).performClick();
        list(settings, R.id.cashless_terminal_dialog_id, R.id.listview).performItemClick(null, 0, 0);
        ActTerminals terminals = Robolectric.buildActivity(ActTerminals.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        terminals.findViewById(R.id.linear_use_terminal).performClick();
        assertTrue(Screen.waitFor(AppInfo2::isSberUsed, 5000));
        terminals.findViewById(R.id.linear_select_account).performClick();
        list(terminals, R.id.dialog_account_picker, R.id.lvTypes).performItemClick(null, 1, 1);
        Screen.settle(300);
        assertEquals(CARD_ACCOUNT, PaymentAccounts.findAccount("sber-pay"));
        terminals.finish();

        // the cash desk: Milk and Cheese (338) by card, approved by the bank
        CashDesk.sell(screen, null);
        assertTrue(Screen.waitFor(() -> server.get().getDocuments(COMPANY).length() == 1, 20000));
        JSONObject sale = server.get().getDocuments(COMPANY).getJSONObject(0);
        assertEquals("[1 338.00  -> 0 000000000001]", bank.getOperations().toString());
        assertEquals(338, sale.getDouble("sum"), 0.001);
        assertEquals(0, sale.getDouble("cash"), 0.001);
        JSONObject order = sale.getJSONArray("orders").getJSONObject(0);
        assertEquals("000000000001", order.getString("psp_rrn"));
        assertFalse(order.getBoolean("cash"));
        assertEquals(CARD_ACCOUNT, order.getString("store"));
        assertEquals(338, order.getDouble("sum"), 0.001);

        // the same again: 62 left on the card, the bank declines; the sale stays open and is paid in cash
        CashDesk.sell(screen, null);
        assertTrue(Screen.waitFor(() -> bank.getOperations().size() == 2, 10000));
        Screen.settle(500);
        assertEquals("1 338.00  -> 1 ", bank.getOperations().get(1));
        assertEquals(1, server.get().getDocuments(COMPANY).length());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_panel).getVisibility());
        assertEquals("338.00", ((TextView) screen.findViewById(R.id.payment_amount)).getText().toString());
        screen.findViewById(R.id.payment_confirm).performClick();
        assertTrue(Screen.waitFor(() -> server.get().getDocuments(COMPANY).length() == 2, 20000));
        assertEquals(338, server.get().getDocuments(COMPANY).getJSONObject(1).getDouble("cash"), 0.001);

        // the documents row starts a return: Milk (89) by card is refunded onto the card
        main.selectMenuItem(R.id.menu_docs);
        Screen.settle(500);
        main.findViewById(R.id.add_doc_btn).performClick();
        Screen.settle(500);
        Fragment refund = main.getSupportFragmentManager().findFragmentByTag("content");
        View returnScreen = refund.getView();
        RecyclerView returned = returnScreen.findViewById(R.id.product_list);
        assertTrue(Screen.waitFor(() -> returned.getChildCount() > 0, 5000));
        CashDesk.add(returned, "Milk");
        CashDesk.openPayment(returnScreen);
        returnScreen.findViewById(R.id.payment_card).performClick();
        assertTrue(Screen.waitFor(() -> server.get().getDocuments(COMPANY).length() == 3, 20000));
        assertEquals("3 89.00  -> 0 ", bank.getOperations().get(2));
        JSONObject back = server.get().getDocuments(COMPANY).getJSONObject(2);
        assertEquals("return_sales", back.getString("type"));
        JSONArray backOrders = back.getJSONArray("orders");
        assertEquals(back.toString(), 89, backOrders.getJSONObject(0).getDouble("sum"), 0.001);
        assertFalse(backOrders.getJSONObject(0).getBoolean("cash"));
    }

    @Test
    public void theBankServiceUnbindsTheBankAppWhenItStops() {
        installBankApp();
        Robolectric.buildService(SberAIDLService.class).create().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    /**
     * The bank's UPOS service app installed as a package of its own; SberAIDLService's binding reaches its
     * binder as that of another process, by transactions.
     */
    private static UposService installBankApp() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "ru.sberbank.upos_driver_test";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        UposService bank = Robolectric.buildService(UposService.class).create().get();
        ComponentName component = new ComponentName(info.packageName, "ru.sberbank.uposnative.aidl.UposTspClientAidlService");
        Intent bind = new Intent("ru.sberbank.uposnative.UposTspClientAidlInterface").setComponent(component);
        IBinder binder = bank.onBind(bind);
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, remote);
        return bank;
    }

    /** The list of the bottom sheet the activity shows under the dialog id. */
    private static ListView list(FragmentActivity activity, int dialogId, int listId) throws InterruptedException {
        Screen.settle(300);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(dialogId));
        return sheet.getDialog().findViewById(listId);
    }
}
