package serialport;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/**
 * Stand-in for the USB serial port library behind com/mellelor/pos/lib/LibScaleUsbService.java and
 * LibUsbService.java (package serialport; no registry serves it). Written from those callers on
 * Android's USB host API: a device is supported when one of its interfaces has a bulk IN and a bulk
 * OUT endpoint; openSync claims that interface, and the streams read and write through bulk
 * transfers. The line settings (baud rate, data bits, stop bits, parity, flow control) are kept; a
 * plain bulk device has nothing to send them to, CdcSerialPortDevice sends them to the device.
 */
public class SerialPortDevice {

    static final int TIMEOUT_MILLIS = 100;

    protected final UsbDevice device;
    protected final UsbDeviceConnection connection;
    private UsbInterface dataInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private boolean open;
    private SerialPortInputStream inputStream;
    private SerialPortOutputStream outputStream;

    protected int baudRate = 9600;
    protected int dataBits = 8;
    protected int stopBits = 1;
    protected int parity;
    protected int flowControl;

    protected SerialPortDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    public static boolean isSupported(UsbDevice device) {
        return device != null && findDataInterface(device) != null;
    }

    /** A port for the device, CDC when it has a communication interface; null when unsupported. */
    public static SerialPortDevice create(UsbDevice device, UsbDeviceConnection connection) {
        if (connection == null || !isSupported(device))
            return null;
        return CdcSerialPortDevice.isCdc(device)
                ? new CdcSerialPortDevice(device, connection)
                : new SerialPortDevice(device, connection);
    }

    public synchronized boolean openSync() {
        if (open)
            return true;
        UsbInterface usbInterface = findDataInterface(device);
        if (usbInterface == null || !connection.claimInterface(usbInterface, true))
            return false;
        dataInterface = usbInterface;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                continue;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
                inEndpoint = endpoint;
            else
                outEndpoint = endpoint;
        }
        open = true;
        if (!start()) {
            close();
            return false;
        }
        inputStream = new SerialPortInputStream(this);
        outputStream = new SerialPortOutputStream(this);
        return true;
    }

    public void closeSync() {
        close();
    }

    public synchronized void close() {
        if (!open)
            return;
        open = false;
        if (dataInterface != null)
            connection.releaseInterface(dataInterface);
        connection.close();
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        lineSettingsChanged();
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
        lineSettingsChanged();
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
        lineSettingsChanged();
    }

    public void setParity(int parity) {
        this.parity = parity;
        lineSettingsChanged();
    }

    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
        lineSettingsChanged();
    }

    public SerialPortInputStream getInputStream() {
        return inputStream;
    }

    public SerialPortOutputStream getOutputStream() {
        return outputStream;
    }

    /** Runs once the data interface is claimed; false fails the opening. */
    protected boolean start() {
        return true;
    }

    /** Sends the line settings to the device, where it takes them. */
    protected void lineSettingsChanged() {
    }

    /** Reads what arrives within the timeout into buffer: the count, or -1 when nothing came. */
    int read(byte[] buffer) {
        UsbEndpoint endpoint;
        synchronized (this) {
            if (!open || inEndpoint == null)
                return -1;
            endpoint = inEndpoint;
        }
        int count = connection.bulkTransfer(endpoint, buffer, buffer.length, TIMEOUT_MILLIS);
        return count > 0 ? count : -1;
    }

    void write(byte[] data, int offset, int length) {
        UsbEndpoint endpoint;
        synchronized (this) {
            if (!open || outEndpoint == null)
                return;
            endpoint = outEndpoint;
        }
        int sent = 0;
        byte[] chunk = new byte[Math.max(1, endpoint.getMaxPacketSize())];
        while (sent < length) {
            int size = Math.min(chunk.length, length - sent);
            System.arraycopy(data, offset + sent, chunk, 0, size);
            int count = connection.bulkTransfer(endpoint, chunk, size, TIMEOUT_MILLIS);
            if (count <= 0)
                return;
            sent += count;
        }
    }

    int maxPacketSize() {
        return inEndpoint != null ? Math.max(1, inEndpoint.getMaxPacketSize()) : 64;
    }

    /** The CDC data interface, or else the first interface with a bulk IN and a bulk OUT endpoint. */
    static UsbInterface findDataInterface(UsbDevice device) {
        UsbInterface found = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            boolean in = false;
            boolean out = false;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                    continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
                    in = true;
                else
                    out = true;
            }
            if (in && out) {
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA)
                    return usbInterface;
                if (found == null)
                    found = usbInterface;
            }
        }
        return found;
    }
}
