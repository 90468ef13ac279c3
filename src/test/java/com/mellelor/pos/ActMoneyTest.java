package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import app.model.Document;
import app.model.Receipt2;
import app.model2.PaymentMethod;
import app.model2.TransactionType;

import com.mellelor.pos.lib.LibUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import printer2.LibCache;

/** The cash screen, opened the way MoneyFragment opens it for money out, shows the debit form for the given register. */
@RunWith(RobolectricTestRunner.class)
public class ActMoneyTest {

    @Test
    public void debitDocumentOpensTheDebitForm() {
        LibCache.init(RuntimeEnvironment.getApplication(), LibUtils.getClient());
        Receipt2 register = new Receipt2("Main", "reg1");
        register.setAccountId("acc1");
        ArrayList registers = new ArrayList();
        registers.add(register);
        LibCache.saveRegisters(registers);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActMoney.class);
        intent.putExtra("arg_object", new Document(new PaymentMethod(TransactionType.DEBIT)));
        intent.putExtra("arg_register_id", "reg1");
        ActMoney activity = Robolectric.buildActivity(ActMoney.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.title_money_debit), activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.money_from_row).getVisibility());
    }
}
