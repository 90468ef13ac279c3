package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import atol.AtolUtils;
import atol.SettingsInfo;

import com.mellelor.pos.lib.KktHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.obvonex.drivers10.fptr.Fptr;

/**
 * The ATOL register's settings screen, opened from ActKktConnection for a linked ATOL register (the
 * driver's stand-in): it shows the register's status, saves the OFD settings edited on ActKktOfd
 * into the driver's device settings, keeping the FFD version and tax system chosen on the screen,
 * and unlinks the register.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktSettingsAtolTest {

    @Test
    public void showsTheStatusSavesTheOfdSettingsAndUnlinks() throws Exception {
        KktHelper.saveKktType(0);
        // The register was registered for the general and the simplified (income) tax systems.
        ((Fptr) AtolUtils.getFptr(RuntimeEnvironment.getApplication())).setRegisteredTaxSystems(1 | 2);
        ActKktConnection settings = Robolectric.buildActivity(ActKktConnection.class).setup().get();
        settings.findViewById(R.id.btn_select_kkt).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        ActKktSettingsAtol screen = Robolectric.buildActivity(ActKktSettingsAtol.class, opened).setup().get();
        Screen.settle(500);
        // FFD version code 3 and the simplified tax system (2) chosen on the screen.
        ((Spinner) screen.findViewById(R.id.FFD_version_spinner)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.tax_mode_spinner)).setSelection(1);
        Screen.settle(500);

        screen.findViewById(R.id.show_status_button).performClick();
        String notSent = screen.getString(R.string.FMT_NOT_SENT_COUNT, "0") + "\n";
        assertTrue(Screen.waitFor(() -> Screen.shows(notSent), 10000));
        Screen.press(screen.getString(R.string.TEXT_OK));

        screen.findViewById(R.id.ofd_settings_button_oneline).performClick();
        Intent ofdOpened = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActKktOfd ofd = Robolectric.buildActivity(ActKktOfd.class, ofdOpened).setup().get();
        ((EditText) ofd.findViewById(R.id.kkt_ofd_host_input)).setText("ofd.example.ru");
        ((EditText) ofd.findViewById(R.id.kkt_ofd_port_input)).setText("7790");
        ofd.findViewById(R.id.save).performClick();
        assertTrue(ofd.isFinishing());
        shadowOf(screen).receiveResult(ofdOpened, shadowOf(ofd).getResultCode(), shadowOf(ofd).getResultIntent());
        // The driver's tasks run one after another, so this read comes after the write.
        AtomicReference<SettingsInfo> saved = new AtomicReference<>();
        AtolUtils.readDeviceSettingsAsync(screen, new AtolUtils.SettingsCallback() {
            @Override
            public void onSettings(SettingsInfo info) {
                saved.set(info);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        assertTrue(Screen.waitFor(() -> saved.get() != null, 10000));
        assertEquals("ofd.example.ru", saved.get().getOfdHost());
        assertEquals(7790, saved.get().getOfdPort());
        // The OFD save keeps the FFD version and the tax system chosen.
        assertEquals(3, saved.get().getFfdVersionCode());
        assertEquals(2, saved.get().getTaxMode());

        screen.findViewById(R.id.clear_settings).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(settings).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(-1, KktHelper.getKktType());
    }
}
