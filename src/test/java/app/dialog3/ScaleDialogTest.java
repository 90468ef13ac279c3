/*
 * Shows the scale choice sheet on a bare AppCompat host, clicks the CAS option, and checks both
 * the saved scale type and the result the sheet sends to its host's DialogListener. The host only
 * records the dialog id and result code it receives.
 */
package app.dialog3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;


import androidx.appcompat.app.AppCompatActivity;

import app.listener.DialogListener;

import com.mellelor.pos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import printer2.ScaleDevice;

/** The scale sheet, opened the way the settings screen opens it, saves the chosen scale and reports it to its host. */
@RunWith(RobolectricTestRunner.class)
public class ScaleDialogTest {

    public static class Host extends AppCompatActivity implements DialogListener {
        /**
         * Filled by onDialogResult; both stay 0 if the sheet never reports.
         */
        int dialogId;
        int resultCode;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void openDialog(int dialogId, Bundle args) {
        }

        @Override
        public void onDialogResult(int dialogId, int resultCode, Bundle args) {
            this.dialogId = dialogId;
            this.resultCode = resultCode;
        }

        @Override
        public void onDialogDismiss(int dialogId, int resultCode, Bundle args) {
        }
    }

    @Test
    public void choosingCasSavesItAndReportsTheChoice() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle args = new Bundle();
        // The id given in the arguments is the one the sheet must report back in onDialogResult.
        args.putInt("arg_dialog_id", 7);
        ScaleDialog dialog = ScaleDialog.newInstance(args);
        dialog.show(host.getSupportFragmentManager(), "7");
        shadowOf(Looper.getMainLooper()).idle();

        View cas = dialog.getDialog().findViewById(R.id.scale_cas);
        cas.performClick();
        // Idling after the click lets any posted save or callback finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("CAS", ScaleDevice.getSavedDeviceType());
        assertEquals(7, host.dialogId);
        assertEquals(2131362229, host.resultCode);
    }
}
