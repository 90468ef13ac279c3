/*
 * Lists USB devices in a dialog, either a supplied list or the devices currently attached, each
 * shown with its manufacturer name and ScaleDevice id. Choosing an entry saves it through
 * ScaleDevice, runs the permission callback, then the selection callback. The default permission
 * callback asks UsbManager for access only when it is not already held. showDeviceDialog reaches
 * the main method through the $default helper, which fills in defaults for arguments whose mask
 * bit is set.
 */
package usb.picker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import printer2.ScaleDevice;

import app.dialog.DialogItem;
import app.dialog4.AlertDialogBuilder;

public abstract class UsbPermissionPicker {
   /**
    * With no UsbManager it returns quietly. Otherwise it requests permission only when missing,
    * through a broadcast PendingIntent with request code 0; the call returns at once, before the
    * user answers.
    */
   private static final void ensurePermission(Context context, UsbDevice device) {
      Object systemService = context.getSystemService("usb");
      UsbManager manager;
      if(systemService instanceof UsbManager) {
         manager = (UsbManager)systemService;
      } else {
         manager = null;
      }

      if(manager == null) {
         return;
      }

      if(!manager.hasPermission(device)) {
         manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION"), LibUtils.getPendingIntentFlags()));
      }
   }

   /**
    * Mask 16 sets only the permission bit, so ensureUsbPermission defaults to ensurePermission
    * while list, onDeviceSelected and onDismiss pass through; a null list still means attached
    * devices.
    */
   public static final void showDeviceDialog(Context context, List list, Function1 onDeviceSelected, Function0 onDismiss) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(onDeviceSelected, "onDeviceSelected");
      Intrinsics.checkNotNullParameter(onDismiss, "onDismiss");
      showDeviceDialogWithPermission$default(context, list, onDeviceSelected, onDismiss, null, 16, null);
   }

   public static final void showDeviceDialogWithPermission(Context context, List list, Function1 onDeviceSelected, Function0 onDismiss, Function1 ensureUsbPermission) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(onDeviceSelected, "onDeviceSelected");
      Intrinsics.checkNotNullParameter(onDismiss, "onDismiss");
      Intrinsics.checkNotNullParameter(ensureUsbPermission, "ensureUsbPermission");
      Object systemService = context.getSystemService("usb");
      UsbManager manager;
      if(systemService instanceof UsbManager) {
         manager = (UsbManager)systemService;
      } else {
         manager = null;
      }

      // Without a given list, the currently attached devices are offered.
      List devices;
      if(list == null) {
         HashMap<String, UsbDevice> deviceList;
         Collection<UsbDevice> collection;
         if(manager != null && (deviceList = manager.getDeviceList()) != null
               && (collection = deviceList.values()) != null) {
            devices = CollectionsKt.toList(collection);
         } else {
            devices = null;
         }

         // A missing manager or device map ends here as an empty list, so the dialog opens with no
         // entries instead of failing.
         if(devices == null) {
            devices = CollectionsKt.emptyList();
         }
      } else {
         devices = list;
      }

      AlertDialogBuilder builder = new AlertDialogBuilder(context);
      builder.setTitleRes(R.string.title_usb_device);
      Iterable iterable = (Iterable)devices;
      ArrayList items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
      int index = 0;
      for(Object element : iterable) {
         int nextIndex = index + 1;
         // The index turns negative only by wrapping past Integer.MAX_VALUE, and that case throws
         // rather than giving wrong positions.
         if(index < 0) {
            CollectionsKt.throwIndexOverflow();
         }

         UsbDevice device = (UsbDevice)element;
         String manufacturerName = device.getManufacturerName();
         String deviceId = ScaleDevice.deviceId(device);
         // Captured so a click resolves its position against the same list the entries were built
         // from.
         List selectable = devices;
         // The item id is the position in devices; a null manufacturer name or device id shows as
         // an empty string.
         DialogItem.TwoRowTextItem item = new DialogItem.TwoRowTextItem(Integer.valueOf(index), manufacturerName == null ? "" : manufacturerName,
               deviceId == null ? "" : deviceId,
               position -> showDeviceDialogWithPermission$lambda$3(selectable, ensureUsbPermission, onDeviceSelected, ((Integer)position).intValue()),
               false, 16, null);
         items.add(item);
         index = nextIndex;
      }

      builder.setItems(items);
      String string = context.getString(R.string.button_close);
      Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
      // The close button's own action does nothing; onDismiss is attached as the dismiss listener
      // instead.
      builder.addNeutralButtonFull(string, () -> Unit.INSTANCE, true, () -> Boolean.TRUE);
      builder.setOnDismissListener2(onDismiss);
      builder.show();
   }

   /**
    * Each set mask bit swaps one argument for its default: 2 makes list null, 4 and 8 make the
    * selection and dismiss callbacks no-ops, and 16 binds ensurePermission to context. For
    * example, mask 16 replaces only the permission callback.
    */
   public static void showDeviceDialogWithPermission$default(Context context, List list, Function1 onDeviceSelected, Function0 onDismiss, Function1 ensureUsbPermission, int mask, Object marker) {
      showDeviceDialogWithPermission(context, (mask & 2) != 0 ? null : list,
            (mask & 4) != 0 ? (device -> showDeviceDialogWithPermission$lambda$0((UsbDevice)device)) : onDeviceSelected,
            (mask & 8) != 0 ? (() -> showDeviceDialogWithPermission$lambda$1()) : onDismiss,
            (mask & 16) != 0 ? (device -> showDeviceDialogWithPermission$lambda$2(context, (UsbDevice)device)) : ensureUsbPermission);
   }

   private static final Unit showDeviceDialogWithPermission$lambda$0(UsbDevice it) {
      Intrinsics.checkNotNullParameter(it, "it");
      return Unit.INSTANCE;
   }

   private static final Unit showDeviceDialogWithPermission$lambda$1() {
      return Unit.INSTANCE;
   }

   private static final Unit showDeviceDialogWithPermission$lambda$2(Context context, UsbDevice device) {
      Intrinsics.checkNotNullParameter(device, "device");
      ensurePermission(context, device);
      return Unit.INSTANCE;
   }

   /**
    * An index outside the list is ignored. Otherwise the device is saved, permission is requested,
    * then onDeviceSelected runs; with the default ensurePermission, selection can run before the
    * user answers the permission prompt.
    */
   private static final Unit showDeviceDialogWithPermission$lambda$3(List list, Function1 ensureUsbPermission, Function1 onDeviceSelected, int index) {
      if(index >= 0 && index < list.size()) {
         UsbDevice device = (UsbDevice)list.get(index);
         ScaleDevice.saveScaleDevice(device);
         ensureUsbPermission.invoke(device);
         onDeviceSelected.invoke(device);
      }

      return Unit.INSTANCE;
   }
}
