package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import app.fiscal.FiscalService;

import com.google.android.material.textfield.TextInputLayout;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibUtils;
import com.multisoft.drivers.fiscalcore.LocalFiscalCore;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import printer2.LibCache;

/**
 * The MSPOS register's settings screen, opened from ActKktConnection with the fiscal core (its
 * stand-in) bound as the app binds it: a registration reaches the core with each value in its own
 * field, a correction receipt is recorded with the date the screen shows, and OK keeps the
 * register linked.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktSettingsMsPosTest {

    private static final String SERIAL = "490000123";

    private ActKktConnection settings;
    private Intent opened;

    /** The fiscal core service answers the app's own binding (FiscalService.bindService). */
    private static LocalFiscalCore bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        LocalFiscalCore core = new LocalFiscalCore(SERIAL, "9999078900001234");
        Intent service = new Intent().setPackage("com.multisoft.drivers.fiscalcore")
                .setAction("com.multisoft.drivers.fiscalcore.IFiscalCore")
                .setClassName("com.multisoft.drivers.fiscalcore", "com.multisoft.fiscalcore");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(), core);
        FiscalService.getInstance().bindService(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FiscalService.getInstance().isConnected());
        return core;
    }

    /**
     * ActKktConnection offers the bound MSPOS register; its button opens the settings screen (the
     * cache ActMain inits before the settings can be reached is in place).
     */
    private ActKktSettingsMsPos openSettings() throws ReflectiveOperationException, InterruptedException {
        Screen.resumeCompose();
        LibCache.init(RuntimeEnvironment.getApplication(), LibUtils.getClient());
        settings = Robolectric.buildActivity(ActKktConnection.class).setup().get();
        settings.findViewById(R.id.btn_postranet).performClick();
        opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        ActKktSettingsMsPos screen = Robolectric.buildActivity(ActKktSettingsMsPos.class, opened).setup().get();
        Screen.settle(300);
        return screen;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static LocalFiscalCore.Document last(LocalFiscalCore core) {
        List<LocalFiscalCore.Document> documents = core.getDocuments();
        return documents.isEmpty() ? null : documents.get(documents.size() - 1);
    }

    @Test
    public void reRegistrationReachesTheCoreAndAnEmptyInnIsRefused() throws Exception {
        LocalFiscalCore core = bindCore();
        // The register came registered: the app corrects its registration.
        core.Register("Owner", "7700000001", "Old name", 1, 0, "Old place", "", 0, null);
        ActKktSettingsMsPos screen = openSettings();
        screen.findViewById(R.id.butKktReg).performClick();
        ActKktRegistration registration = Robolectric.buildActivity(ActKktRegistration.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(Screen.waitFor(() -> shadowOf(registration).peekNextStartedActivityForResult() != null, 10000));
        Intent formOpened = shadowOf(registration).getNextStartedActivityForResult().intent;
        ActKktRegistrationData form = Robolectric.buildActivity(ActKktRegistrationData.class, formOpened).setup().get();
        // The form opens with what the register holds: its serial and the INN it is registered with.
        assertEquals(SERIAL, ((EditText) form.findViewById(R.id.editTextSite)).getText().toString());
        assertEquals("7700000001", ((EditText) form.findViewById(R.id.editTextInn)).getText().toString());

        type(form, R.id.editTextName, "Shop One LLC");
        type(form, R.id.editTextAddressLine, "1 Main St, Moscow");
        type(form, R.id.editTextPhone, "Shop One");
        type(form, R.id.editTextFnsUrl, "www.nalog.gov.ru");
        ((Spinner) form.findViewById(R.id.spinnerTaxSystem)).setSelection(1);
        // The register's section opened, its autonomous mode (no OFD data) ticked by its label.
        form.findViewById(R.id.bannerKkt).performClick();
        Screen.press(form.getString(R.string.kkt_reg_mode_autonomous));
        // The INN emptied, with a registration number that checks against an empty INN: only the INN
        // is missing.
        type(form, R.id.editTextInn, "");
        type(form, R.id.editTextKktRegNumber, KktHelper.buildCheckString(17, 0, Long.parseLong(SERIAL)));
        form.findViewById(R.id.buttonSubmit).performClick();
        assertFalse(form.isFinishing());
        assertNotNull(((TextInputLayout) form.findViewById(R.id.inputLayoutInn)).getError());

        String regNumber = KktHelper.buildCheckString(17, 7707654321L, Long.parseLong(SERIAL));
        type(form, R.id.editTextInn, "7707654321");
        type(form, R.id.editTextKktRegNumber, regNumber);
        form.findViewById(R.id.buttonSubmit).performClick();
        assertTrue(form.isFinishing());
        shadowOf(registration).receiveResult(formOpened, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(Screen.waitFor(() -> Screen.shows(screen.getString(R.string.kkt_registration_done)), 10000));

        LocalFiscalCore.Document record = last(core);
        assertEquals("registrationChange", record.kind);
        assertEquals(regNumber, record.values.get("regNumber"));
        assertEquals("7707654321", record.values.get("taxId"));
        assertEquals("Shop One LLC", record.values.get("orgName"));
        assertEquals("Shop One", record.values.get("place"));
        assertEquals("1 Main St, Moscow", record.values.get("OrgAddress"));
    }

    @Test
    public void recordsACorrectionReceiptAndOkKeepsTheRegisterLinked() throws Exception {
        LocalFiscalCore core = bindCore();
        ActKktSettingsMsPos screen = openSettings();
        screen.findViewById(R.id.butCuReceipt).performClick();
        Intent correctionOpened = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActKktCheckCorrection correction = Robolectric.buildActivity(ActKktCheckCorrection.class, correctionOpened).setup().get();
        type(correction, R.id.amount_edit, "150.50");
        type(correction, R.id.first_value_edit, "Cash left out of receipts");
        type(correction, R.id.second_value_edit, "12");
        correction.findViewById(R.id.button_submit).performClick();
        assertTrue(correction.isFinishing());
        shadowOf(screen).receiveResult(correctionOpened, shadowOf(correction).getResultCode(), shadowOf(correction).getResultIntent());
        assertTrue(Screen.waitFor(() -> last(core) != null && "correction".equals(last(core).kind), 10000));
        assertEquals(0, new BigDecimal("150.50").compareTo(last(core).total));
        // the date the screen shows, today, not the epoch
        assertFalse(String.valueOf(last(core).values.get("docDate")).startsWith("1970"));

        screen.findViewById(R.id.butOK).performClick();
        shadowOf(settings).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(2, KktHelper.getKktType());
    }
}
