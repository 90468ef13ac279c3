package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
 * Lists the devices paired with this one. Without a Bluetooth adapter, or while it is off or the
 * app may not read it, there is no list (null).
 */
public class BtDeviceFinder {

    @SuppressLint("MissingPermission")
    public BtDevice[] findDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        Set<BluetoothDevice> bonded;
        try {
            bonded = adapter.getBondedDevices();
        } catch (SecurityException e) {
            return null;
        }
        if (bonded == null) {
            return null;
        }
        BtDevice[] devices = new BtDevice[bonded.size()];
        int i = 0;
        for (BluetoothDevice device : bonded) {
            devices[i++] = new BtDevice(device);
        }
        return devices;
    }
}
