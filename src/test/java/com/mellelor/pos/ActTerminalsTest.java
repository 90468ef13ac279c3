package com.mellelor.pos;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.model.Account;
import app.model.Receipt2;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import printer2.LibCache;
import printer2.PaymentAccounts;

/**
 * The terminal screen, opened the way ActSettings opens it for a terminal, binds the account picked
 * in its account picker to the terminal, and the picker then lists the account with the terminal;
 * bound to another terminal, the account leaves the first.
 */
@RunWith(RobolectricTestRunner.class)
public class ActTerminalsTest {

    @Test
    public void pickedAccountIsBoundToTheTerminal() throws Exception {
        LibCache.init(RuntimeEnvironment.getApplication(), LibUtils.getClient());
        LibApp.getPreferences().edit().putString("pref_register_id", "reg1").commit();
        Account card = Account.fromJson(new JSONObject()
                .put("_id", "acc2").put("name", "Bank card").put("type", "bank_account").put("use_terminal", true));
        ArrayList accounts = new ArrayList();
        accounts.add(card);
        LibCache.saveAccounts(accounts);
        Receipt2 register = new Receipt2("Main", "reg1");
        HashMap registerAccounts = new HashMap();
        registerAccounts.put("acc2", "Bank card");
        register.setAccounts(registerAccounts);
        ArrayList registers = new ArrayList();
        registers.add(register);
        LibCache.saveRegisters(registers);

        // No bank terminal app on this machine: its service cannot be bound, as on a device without it.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName("ru.sberbank.upos_driver_test", "ru.sberbank.uposnative.aidl.UposTspClientAidlService"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActTerminals.class);
        intent.putExtra("arg_cashless_terminal", "sber-pay");
        ActTerminals activity = Robolectric.buildActivity(ActTerminals.class, intent).setup().get();

        ListView list = openPicker(activity);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        assertEquals("acc2", PaymentAccounts.findAccount("sber-pay"));
        assertEquals("Bank card", ((TextView) activity.findViewById(R.id.linear_select_account)).getText().toString());
        TextView row = (TextView) openPicker(activity).getAdapter().getView(1, null, list);
        assertEquals("Bank card - " + PaymentAccounts.getPayTypeName("sber-pay"), row.getText().toString());

        // bound to the ZPOS terminal in turn, the account pays for that one alone
        intent.putExtra("arg_cashless_terminal", "zpos");
        openPicker(Robolectric.buildActivity(ActTerminals.class, intent).setup().get()).performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("zpos", PaymentAccounts.getAccount("acc2"));
        assertEquals("", PaymentAccounts.findAccount("sber-pay"));
    }

    private static ListView openPicker(ActTerminals activity) {
        activity.findViewById(R.id.linear_select_account).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.dialog_account_picker));
        return picker.getDialog().findViewById(R.id.lvTypes);
    }
}
