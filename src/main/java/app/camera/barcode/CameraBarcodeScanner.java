/*
 * Launches an external scan activity and gets the barcode back through shared preferences rather
 * than an activity result. start registers this object as a preference listener, then checks for a
 * camera and the camera permission. If the permission first has to be requested,
 * onPermissionResult later repeats start with the arguments saved from the first call.
 * launchScanner records which preference key will carry the result. onSharedPreferenceChanged
 * watches that key, consumes the first non-empty value under it and hands it to the receiver set
 * through setReceiver.
 */
package app.camera.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.Objects;

import printer2.ErrorMessageHelper;
import printer2.PermissionHelper;

public final class CameraBarcodeScanner implements CameraScanner, SharedPreferences.OnSharedPreferenceChangeListener {
   public static final CameraBarcodeScanner.Companion companion = new CameraBarcodeScanner.Companion();
   public static final int MAX_SCAN_RESULTS = 8;
   /**
    * Arguments from the latest start call, kept so that a scan delayed by the permission request
    * can be relaunched with them.
    */
   private Bundle savedArguments;
   /**
    * Set by launchScanner; onSharedPreferenceChanged reacts only to changes of this key.
    */
   private String barcodeKey;
   private CameraBarcodeReceiver receiver;

   private final void startCameraScan(Activity activity, Bundle arguments) {
      this.savedArguments = arguments;
      if (LibUtils.hasCamera()) {
         // When ensurePermissions returns false nothing is launched here; onPermissionResult
         // restarts the scan if the camera permission is later reported as granted.
         if (PermissionHelper.ensurePermissions(activity, new String[]{"android.permission.CAMERA"}, 102)) {
            launchScanner(activity, arguments);
         }
      } else {
         if (activity != null) {
            ErrorMessageHelper.showToast(activity, LibApp.getResourcesFromApp().getString(R.string.error_no_scanner));
         }

      }
   }

   private final void launchScanner(Context context, Bundle arguments) {
      String key;
      // The result key can be overridden with the arg_barcode_key argument; a null bundle or a
      // missing entry falls back to arg_barcode.
      if (arguments == null || (key = arguments.getString("arg_barcode_key")) == null) {
         key = "arg_barcode";
      }

      this.barcodeKey = key;
      Intent intent = LibUtils.getScanIntent();
      if (intent == null) {
         ErrorMessageHelper.showMessage(context.getString(R.string.error_no_scanner));
      } else {
         if (arguments != null) {
            // All caller arguments, including the key override, are forwarded to the scan activity
            // as extras.
            intent.putExtras(arguments);
         }

         context.startActivity(intent);
      }

   }

   @Override
   public void onPermissionResult(Activity activity, String[] permissions, int[] grantResults) {
      int length = permissions.length;

      for(int i = 0; i < length; ++i) {
         if (Objects.equals(permissions[i], "android.permission.CAMERA")) {
            // A grant result of 0 is PackageManager.PERMISSION_GRANTED; only the first CAMERA
            // entry is checked, and a denial ends the flow without any message.
            if (grantResults[i] == 0) {
               this.start(activity, this.savedArguments);
            }
            break;
         }
      }

   }

   @Override
   public void start(Activity activity, Bundle arguments) {
      SharedPreferences prefs = LibApp.getPreferences();
      if (prefs != null) {
         prefs.registerOnSharedPreferenceChangeListener(this);
      }

      this.startCameraScan(activity, arguments);
   }

   @Override
   public void setReceiver(CameraBarcodeReceiver cameraBarcodeReceiver) {
      this.receiver = cameraBarcodeReceiver;
   }

   // The scan result arrives as a preference stored under barcodeKey; it is read once and then removed.
   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      if (Objects.equals(key, this.barcodeKey)) {
         String barcode = "";
         if (sharedPreferences != null) {
            String stored = sharedPreferences.getString(key, "");
            if (stored != null) {
               barcode = stored;
            }
         }

         // Empty or missing values leave the listener registered; only a non-empty value ends the
         // scan.
         if (barcode.length() != 0) {
            if (sharedPreferences != null) {
               // The listener is unregistered before the key is removed, so the removal does not
               // call back into it, and every new start must register it again.
               sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            }

            if (sharedPreferences != null) {
               SharedPreferences.Editor editor = sharedPreferences.edit();
               if (editor != null) {
                  // Removing the consumed value means a later scan that writes the same barcode is
                  // still a change and is delivered again.
                  SharedPreferences.Editor removed = editor.remove(key);
                  if (removed != null) {
                     removed.apply();
                  }
               }
            }

            CameraBarcodeReceiver currentReceiver = this.receiver;
            if (currentReceiver != null) {
               currentReceiver.onBarcodeScanned(barcode);
            }
         }

      }
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
