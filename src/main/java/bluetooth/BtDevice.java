package bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * A paired Bluetooth device offered as a printer.
 */
public class BtDevice {
    private final BluetoothDevice device;

    public BtDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
