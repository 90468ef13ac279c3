/*
 * Finds, remembers and reads a USB scale. The chosen device is saved in app preferences as a hex
 * "vendor:product" id, and findSavedScale and isScaleConnected match attached devices against that
 * id. findScaleEndpoints picks the first interface that has both a bulk IN and a bulk OUT endpoint
 * and wraps it in a ScaleConnection. The caller opens the connection, claims the interface through
 * claimScaleInterface, and then calls readScaleValue, which sends a one-byte request and reads a
 * two-byte reply.
 */
package printer2;

import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.mellelor.pos.lib.LibApp;

import java.nio.ByteBuffer;
import java.util.HashMap;

import app.analytics.EventTracker;

public abstract class ScaleDevice {

    /**
     * Returns false when the interface cannot be claimed. With force set to true, Android
     * disconnects a kernel driver bound to the interface if necessary.
     */
    public static boolean claimScaleInterface(UsbDeviceConnection connect, ScaleConnection scale, boolean force) {
        return connect.claimInterface(scale.getScaleInterface(), force);
    }

    /**
     * Returns null for a null device or when no interface qualifies. Interfaces with fewer than
     * two endpoints are skipped, and if an interface has several bulk endpoints in one direction,
     * the last one wins.
     */
    public static ScaleConnection findScaleEndpoints(UsbDevice device) {

        if (device != null) {

            UsbInterface inter = null, iscale;
            UsbEndpoint ep;

            for (int i = 0; i < device.getInterfaceCount(); i++) {

                inter = device.getInterface(i);

                if (inter.getEndpointCount() >= 2) {

                    UsbEndpoint epIN = null, epOUT = null;

                    for (int j = 0; j < inter.getEndpointCount(); j++) {

                        ep = inter.getEndpoint(j);
                        if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {

                            if (ep.getDirection() == UsbConstants.USB_DIR_IN) { // from device to computer
                                epIN = ep;
                            } else if (ep.getDirection() == UsbConstants.USB_DIR_OUT) { // from computer to device
                                epOUT = ep;
                            }
                        }
                    }

                    if (epIN != null && epOUT != null) {

                        iscale = inter;

                        return new ScaleConnection(device, iscale, epIN, epOUT);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns null when the manager is null, nothing is saved, or no attached device matches. Ids
     * carry only vendor and product, so with two identical scales the first in list order wins.
     */
    public static UsbDevice findSavedScale(UsbManager manager) {

        if (manager != null && ScaleDevice.hasSavedScale()) {

            String id = ScaleDevice.getSavedDeviceId();

            HashMap<String, UsbDevice> devlist = manager.getDeviceList();
            UsbDevice[] deviceArray = devlist.values().toArray(new UsbDevice[devlist.values().size()]);

            UsbDevice device;

            for (int i = 0; i < deviceArray.length; i++) {

                device = deviceArray[i];

                if (TextUtils.equals(ScaleDevice.deviceId(device), id)) {

                    return device;
                }
            }
        }

        return null;
    }

    /**
     * Hex values are lowercase and not zero-padded. For example, vendor 4660 and product 86 give
     * "1234:56".
     */
    public static String deviceId(UsbDevice device) {
        return Integer.toHexString(device.getVendorId()) + ":" + Integer.toHexString(device.getProductId());
    }

    /**
     * The timeout is in milliseconds and applies to each of the two transfers, so a call can block
     * for up to twice the timeout. Neither transfer's return value is checked.
     */
    public static short readScaleValue(UsbDeviceConnection connect, ScaleConnection scale, int timeout) {

        byte[] bytesOUT = new byte[] { 0x45 };
        connect.bulkTransfer(scale.getOutEndpoint(), bytesOUT, bytesOUT.length, timeout);

        byte[] bytesIN = new byte[2];
        connect.bulkTransfer(scale.getInEndpoint(), bytesIN, bytesIN.length, timeout);

        Money.reverseBytes(bytesIN);

        // ByteBuffer reads big-endian, so whichever byte Money.reverseBytes leaves first
        // becomes the high byte. The result is signed.
        ByteBuffer wrapped = ByteBuffer.wrap(bytesIN);

        // Reads the two bytes as a signed big-endian short: {0x01, 0x2C} gives 300 and {0xFF,
        // 0xFE} gives -2.
        return wrapped.getShort();
    }

    public static String getSavedDeviceId() {

        SharedPreferences preferences = LibApp.getPreferences();

        // Returns an empty string when preferences are unavailable or no scale is saved, and
        // findSavedScale treats that empty string as an ordinary id.
        return preferences != null ? preferences.getString("pref_device_scale", "") : "";
    }

    public static String getSavedDeviceType() {

        SharedPreferences preferences = LibApp.getPreferences();

        return preferences != null ? preferences.getString("pref_device_scale_type", "") : "";
    }

    /**
     * Unlike findSavedScale, this does not check the manager for null, so callers must pass a
     * non-null manager.
     */
    public static boolean isScaleConnected(UsbManager manager) {

        if (ScaleDevice.hasSavedScale()) {

            String id = ScaleDevice.getSavedDeviceId();

            HashMap<String, UsbDevice> devlist = manager.getDeviceList();
            UsbDevice[] deviceArray = devlist.values().toArray(new UsbDevice[devlist.values().size()]);

            for (int i = 0; i < deviceArray.length; i++) {
                if (TextUtils.equals(ScaleDevice.deviceId(deviceArray[i]), id)) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    public static boolean hasSavedScale() {

        SharedPreferences preferences = LibApp.getPreferences();

        // Only checks that the key exists, not what value it holds.
        return preferences != null ? preferences.contains("pref_device_scale") : false;
    }

    /**
     * A null device removes the saved choice. The id is written with apply, which persists in the
     * background, before the analytics call, so an exception in tracking is logged and does not
     * undo the save.
     */
    public static void saveScaleDevice(UsbDevice device) {

        SharedPreferences preferences = LibApp.getPreferences();

        if (preferences != null) {

            if (device != null) {

                String id = ScaleDevice.deviceId(device);

                preferences.edit().putString("pref_device_scale", id).apply();

                try {

                    EventTracker.trackEventPairs("papp_scale_device", "$name", device.getManufacturerName(), "data", id);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                preferences.edit().remove("pref_device_scale").apply();
            }
        }
    }

    /**
     * A null or empty type removes the stored type instead of saving an empty string.
     */
    public static void saveScaleType(String type) {

        SharedPreferences preferences = LibApp.getPreferences();

        if (preferences != null) {

            if (!TextUtils.isEmpty(type)) {
                preferences.edit().putString("pref_device_scale_type", type).apply();
            } else {
                preferences.edit().remove("pref_device_scale_type").apply();
            }
        }
    }

    /**
     * Immutable holder for the interface and endpoints found by findScaleEndpoints. The device is
     * kept but has no getter.
     */
    public static class ScaleConnection {

        private final UsbDevice device;
        private final UsbInterface scaleInterface;
        private final UsbEndpoint inEndpoint;
        private final UsbEndpoint outEndpoint;

        public ScaleConnection(UsbDevice device, UsbInterface inter, UsbEndpoint epIN, UsbEndpoint epOUT) {
            this.device = device;
            scaleInterface = inter;
            inEndpoint = epIN;
            outEndpoint = epOUT;
        }

        public UsbEndpoint getInEndpoint() {
            return inEndpoint;
        }

        public UsbEndpoint getOutEndpoint() {
            return outEndpoint;
        }

        public UsbInterface getScaleInterface() {
            return scaleInterface;
        }
    }
}
