/*
 * Drives the barcode check sheet with key events as a keyboard-emulating scanner sends them: first
 * a code ending in Enter, then one left unterminated. It checks the views the sheet updates after
 * each, and finally that dismissing the sheet unbinds it from the serial data service. A minimal
 * AppCompat host with no-op dialog callbacks provides the fragment manager the sheet is shown on.
 */
package app.dialog3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listener.DialogListener;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.marking.SerialDataCollector;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import printer2.LibCache;

/**
 * The barcode check sheet, opened the way the settings screen opens it, recognises the test code a
 * HID scanner types, and then a code typed without Enter; once closed it leaves the serial service.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeDiagnosticsSheetTest {

    public static class Host extends AppCompatActivity implements DialogListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate so that AppCompat views inflate under an
            // AppCompat theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void openDialog(int dialogId, Bundle args) {
        }

        @Override
        public void onDialogResult(int dialogId, int resultCode, Bundle args) {
        }

        @Override
        public void onDialogDismiss(int dialogId, int resultCode, Bundle args) {
        }
    }

    @Test
    public void aScannedTestCodeShowsTheTestMark() {
        LibCache.init(RuntimeEnvironment.getApplication(), LibUtils.getClient());
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        BarcodeDiagnosticsSheet dialog = new BarcodeDiagnosticsSheet();
        dialog.setArguments(new Bundle());
        dialog.show(host.getSupportFragmentManager(), dialog.getTag());
        shadowOf(Looper.getMainLooper()).idle();

        // The virtual keyboard map turns each character into its key-down and key-up events, with
        // shift presses for capitals, much as a HID scanner types them.
        KeyEvent[] keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("ABC-abc-1234".toCharArray());
        for (KeyEvent key : keys) {
            dialog.getDialog().dispatchKeyEvent(key);
        }
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.barcode_failure).getVisibility());

        // a scan that ends without Enter still arrives after one that ended with it
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("12345".toCharArray())) {
            dialog.getDialog().dispatchKeyEvent(key);
        }
        // Idles with the clock moved on by a second, so any delayed work the sheet has posted runs
        // before the status is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView status = dialog.getDialog().findViewById(R.id.barcode_info);
        assertEquals(host.getString(R.string.barcode_invalid), status.getText().toString());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Matching on the class-name prefix also catches nested or anonymous connection classes,
        // whose names extend SerialDataCollector's with a $ suffix.
        for (ServiceConnection left : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            assertFalse(left.getClass().getName().startsWith(SerialDataCollector.class.getName()));
        }
    }
}
