/*
 * Base for full-screen barcode scanner activities built on a ScanKit RemoteView that subclasses
 * assign to scanView. A scanned barcode is stored in LibApp's shared preferences under barcodeKey,
 * which the caller sets through arg_barcode_key; onCreate clears that key so an old result is not
 * read back. Each lifecycle callback is forwarded to scanView once it is set. Subclasses wire
 * their layout with setupCloseButton and setupFlashButton and call finishScanFeedback for
 * vibration and sound.
 */
package com.mellelor.pos;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.mellelor.pos.lib.LibApp;
import com.huawei.hms.hmsscankit.RemoteView;

import printer2.SoundPlayer;

public abstract class BaseScanActivity extends BaseDialogActivity {

    protected RemoteView scanView;
    private String barcodeKey = "arg_barcode";
    private Vibrator vibrator;

    private void onCloseClick(View view) {
        this.finish();
    }

    private void onFlashClick(View view) {
        // The icon shows the new state: flash off after turning a lit light off, flash on after
        // turning it on.
        if (view instanceof ImageButton) {
            ImageButton button = (ImageButton) view;
            if (this.scanView.getLightStatus()) {
                this.scanView.switchLight();
                button.setImageResource(R.drawable.ic_flash_off_24dp);
            } else {
                this.scanView.switchLight();
                button.setImageResource(R.drawable.ic_flash_on_24dp);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and requestWindowFeature(1), FEATURE_NO_TITLE, must come before
        // super.onCreate and any setContentView.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        this.vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        // Saved state first, then extras; with neither the key stays arg_barcode.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = this.getIntent().getExtras();
        }

        if (args != null) {
            this.barcodeKey = args.getString("arg_barcode_key", "arg_barcode");
        }

        // Removes any barcode left under this key from an earlier scan.
        this.clearSavedBarcode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.scanView != null) {
            this.scanView.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.scanView != null) {
            this.scanView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.scanView != null) {
            this.scanView.onResume();
        }
    }

    /**
     * Does nothing when LibApp has no preferences; apply writes in the background.
     */
    protected void clearSavedBarcode() {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs == null) return;
        prefs.edit().remove(this.barcodeKey).apply();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the caller's key across recreation.
        outState.putString("arg_barcode_key", this.barcodeKey);
        super.onSaveInstanceState(outState);
    }

    protected boolean hasVibratePermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.VIBRATE")
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.scanView != null) {
            this.scanView.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.scanView != null) {
            this.scanView.onStop();
        }
    }

    /**
     * Same no-preferences rule as clearSavedBarcode; the value overwrites any earlier one under
     * the key.
     */
    protected void saveBarcode(String barcode) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs == null) return;
        prefs.edit().putString(this.barcodeKey, barcode).apply();
    }

    protected void setupCloseButton() {
        ImageButton closeButton = (ImageButton) this.findViewById(R.id.btn_close_scanner);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> this.onCloseClick(v));
        }
    }

    protected void setupFlashButton() {
        ImageButton flashButton = (ImageButton) this.findViewById(R.id.btn_flash_scanner);
        if (flashButton != null) {
            if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                flashButton.setOnClickListener(v -> this.onFlashClick(v));
            } else {
                // 8 is View.GONE, hiding the button on devices without a camera flash.
                flashButton.setVisibility(8);
            }
        }
    }

    /**
     * Vibrates for 100 ms only with the VIBRATE permission; the warning sound plays either way.
     */
    protected void finishScanFeedback() {
        if (this.hasVibratePermission()) {
            this.vibrator.vibrate(100L);
        }
        SoundPlayer.playWarningSound(this.getApplicationContext());
    }
}
