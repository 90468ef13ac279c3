// Stand-in for the ESC/POS thermal printer library (shrunk packages l2, n2, o2, p2, q2; no registry
// serves it): the connection to a paired Bluetooth printer, over an RFCOMM serial-port socket.
package o2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import p2.b_2;

public class a_2 extends n2.a_2 {

    /** The serial port profile, which Bluetooth receipt printers offer. */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;

    public a_2(BluetoothDevice device) {
        this.device = device;
    }

    /** The printer's Bluetooth device. */
    public BluetoothDevice h() {
        return device;
    }

    @SuppressLint("MissingPermission")
    @Override
    public a_2 a() throws b_2 {
        if (isConnected()) {
            return this;
        }
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            outputStream = socket.getOutputStream();
        } catch (IOException | SecurityException e) {
            disconnect();
            throw new b_2("Unable to connect to the Bluetooth printer: " + e.getMessage());
        }
        return this;
    }

    @Override
    public a_2 disconnect() {
        outputStream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        return this;
    }
}
