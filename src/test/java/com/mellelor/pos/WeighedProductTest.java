package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.mellelor.pos.lib.LibScaleUsbService;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import printer2.ScaleDevice;

/** A weighed product of the seed goes into the receipt with the weight the USB scale reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeighedProductTest.CasScale.class)
public class WeighedProductTest {

    static final String COFFEE = "4600000000048";

    /** A CAS scale at the other end of the USB connection: each ENQ it is sent is answered with 0.512 kg. */
    @Implements(UsbDeviceConnection.class)
    public static class CasScale extends ShadowUsbDeviceConnection {
        private final Queue<Byte> answer = new ConcurrentLinkedQueue<>();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                for (int i = 0; i < length; i++) {
                    if (buffer[i] == 0x05) {
                        for (byte b : "ST,GS,   0.512kg\r\n".getBytes()) {
                            answer.add(b);
                        }
                    }
                }
                return length;
            }
            int count = 0;
            for (Byte b = answer.poll(); b != null; b = count < length ? answer.poll() : null) {
                buffer[count++] = b;
            }
            if (count == 0) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return count;
        }
    }

    @Rule
    public final CashDesk.Server server = new CashDesk.Server();

    @Test
    public void aWeighedProductTakesTheUsbScalesWeight() throws Exception {
        // a CAS scale attached and chosen in the settings (ScaleDialog, the USB picker)
        Application app = RuntimeEnvironment.getApplication();
        UsbDevice scale = casScale();
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(scale, true);
        ScaleDevice.saveScaleType("CAS");
        ScaleDevice.saveScaleDevice(scale);
        CashDesk desk = CashDesk.open(server);
        // Android runs the service the weight dialog binds; the permission, given before, is answered at once
        LibScaleUsbService service = Robolectric.buildService(LibScaleUsbService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LibScaleUsbService.class), service.onBind(null));
        app.sendBroadcast(new Intent("com.android.example.USB_PERMISSION"));

        desk.enter(COFFEE);
        assertTrue(Screen.waitFor(() -> Screen.shows("0.512"), 10000));
        Screen.press(desk.main.get().getString(R.string.ok));
        assertEquals(0.512, quantity(desk.pay()), 0.0005);
    }

    /** A USB device with one interface of a bulk IN and a bulk OUT endpoint. */
    private static UsbDevice casScale() {
        UsbInterface data = new UsbInterface(0, 0, "scale", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        data.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "scale", 0, 100);
        configuration.setInterfaces(new Parcelable[]{data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "CAS", "Scale", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    /** The quantity of the receipt's one line (a sale sends it as the stock's outflow, negative). */
    static double quantity(JSONObject doc) throws Exception {
        return Math.abs(doc.getJSONArray("products").getJSONObject(0).getDouble("qty"));
    }
}
