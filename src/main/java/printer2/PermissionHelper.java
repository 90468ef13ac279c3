/*
 * Checks and requests Android runtime permissions and the draw-over-other-apps permission.
 * ensurePermissions returns true only when every listed permission is granted. At the first
 * missing one, it either asks the activity, as a DialogListener, to open a rationale dialog or
 * requests the whole array directly, and then returns false. getPermissionTitle and
 * getPermissionRationale supply that dialog's localized text. requestOverlayPermission broadcasts
 * a dialog request carrying the system overlay settings intent and records in preferences that it
 * asked.
 */
package printer2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.clientdisplay.IntentDialog;
import app.listener.DialogListener;
import app.log.AppLogger;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.R;

public abstract class PermissionHelper {

    public static boolean ensurePermissions(Activity activity, String[] permissions, int requestCode) {
        DialogListener handler;
        try {
            // The cast is checked before any permission, so an activity that does not implement
            // DialogListener throws even when everything is granted.
            handler = (DialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " должен реализовывать интерфейс DialogHandler.");
        }
        // Stops at the first permission not granted; with CAMERA granted and BLUETOOTH missing in
        // {CAMERA, BLUETOOTH}, the request or the dialog bundle still covers both.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The title and message describe only that first missing permission, while the
                // full array and requestCode go into the bundle for the dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    Bundle args = new Bundle();
                    args.putString("arg_dialog_title", getPermissionTitle(permission));
                    args.putString("arg_dialog_msg", getPermissionRationale(permission));
                    args.putStringArray("arg_permissions", permissions);
                    args.putInt("arg_request_code", requestCode);
                    handler.openDialog(com.mellelor.pos.R.id.dialog_permission_rationale, args);
                } else {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
                return false;
            }
        }
        return true;
    }

    public static String getPermissionRationale(String permission) {
        Resources res = LibApp.getResourcesFromApp();
        String msg;
        // Internet, both Bluetooth permissions, camera and external storage have messages;
        // anything else gets an empty string and a warning log.
        switch (permission) {
            case "android.permission.INTERNET":
                msg = res.getString(R.string.permission_rationale_internet);
                break;
            // Bluetooth
            case "android.permission.BLUETOOTH_ADMIN":
            case "android.permission.BLUETOOTH":
                msg = res.getString(R.string.permission_rationale_bluetooth);
                break;
            case "android.permission.CAMERA":
                msg = res.getString(R.string.permission_rationale_camera);
                break;
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                msg = res.getString(R.string.permission_rationale_storage);
                break;
            default:
                msg = "";
                AppLogger.logWarning("Нет пояснения для: " + permission);
        }
        return msg;
    }

    public static String getPermissionTitle(String permission) {
        String title;
        Resources res = LibApp.getResourcesFromApp();
        // Internet, both Bluetooth permissions and camera have titles; any other permission gets
        // an empty title and an error log.
        switch (permission) {
            case "android.permission.INTERNET":
                title = res.getString(R.string.permission_title_internet);
                break;
            // Bluetooth
            case "android.permission.BLUETOOTH_ADMIN":
            case "android.permission.BLUETOOTH":
                title = res.getString(R.string.permission_title_bluetooth);
                break;
            case "android.permission.CAMERA":
                title = res.getString(R.string.permission_title_camera);
                break;
            default:
                title = "";
                AppLogger.logError("default: " + permission);
        }
        return title;
    }

    public static boolean isOverlayEnabled() {
        return LibApp.canDrawOverlays();
    }

    public static void requestOverlayPermission(Context context, boolean requestPermissionInSettings) {
        // Проверка доступности API для управления разрешениями
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean requestPermissions = false;
            // Unless requestPermissionInSettings is true, it asks only when the stored flag shows
            // no earlier request.
            if (!requestPermissionInSettings) {
                SharedPreferences preferences = LibApp.getPreferences();
                requestPermissions = !preferences.getBoolean("pref_overlay_permission_requested", false);
            } else {
                requestPermissions = true;
            }
            // If the overlay permission is already granted, nothing is sent and the flag is left
            // as it is.
            if (!isOverlayEnabled() && requestPermissions) {
                Intent intent = new Intent();
                intent.setAction("action_show_dialog");
                intent.putExtra("dialog_data", new IntentDialog(
                        context.getString(R.string.attention),
                        context.getString(R.string.title_request_permission_overlay),
                        context.getString(R.string.permit),
                        context.getString(R.string.deny),
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName())),
                        108,
                        false));
                context.sendBroadcast(intent);
                // The flag is set as soon as the broadcast is sent, so later calls with
                // requestPermissionInSettings false skip the request whatever the user chose.
                LibApp.getPreferences().edit().putBoolean("pref_overlay_permission_requested", true).apply();
            }
        }
    }
}
