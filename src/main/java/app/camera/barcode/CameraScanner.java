/*
 * Contract for starting a camera scan, setting its result receiver and forwarding permission
 * results back to it.
 */
package app.camera.barcode;

import android.app.Activity;
import android.os.Bundle;

public interface CameraScanner {
   void start(Activity activity, Bundle arguments);

   void setReceiver(CameraBarcodeReceiver receiver);

   void onPermissionResult(Activity activity, String[] permissions, int[] grantResults);
}
