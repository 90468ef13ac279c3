// Stand-in for the ESC/POS thermal printer library (shrunk packages l2, n2, o2, p2, q2; no registry
// serves it): the printers among the paired Bluetooth devices.
package o2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import p2.b_2;

public class c_2 {

    /**
     * A connection for each paired device of the imaging class (where printers belong); null when
     * the device has no Bluetooth, it is off or the app may not read the paired devices.
     */
    @SuppressLint("MissingPermission")
    public a_2[] a() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        Set<BluetoothDevice> paired;
        try {
            paired = adapter.getBondedDevices();
        } catch (SecurityException e) {
            return null;
        }
        if (paired == null) {
            return null;
        }
        List<a_2> printers = new ArrayList<>();
        for (BluetoothDevice device : paired) {
            BluetoothClass deviceClass = device.getBluetoothClass();
            if (deviceClass != null && deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                printers.add(new a_2(device));
            }
        }
        return printers.toArray(new a_2[0]);
    }

    /** The first paired printer that accepts a connection, connected; null when none does. */
    public static a_2 b() {
        a_2[] printers = new c_2().a();
        if (printers == null) {
            return null;
        }
        for (a_2 printer : printers) {
            try {
                return printer.a();
            } catch (b_2 e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
