package serialport;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

/**
 * Stand-in for the USB serial port library's CDC port (package serialport; no registry serves it),
 * for devices with a USB communication interface. On opening it sets DTR and RTS, and it sends the
 * line settings with the USB CDC requests SET_CONTROL_LINE_STATE and SET_LINE_CODING to the
 * communication interface.
 */
public class CdcSerialPortDevice extends SerialPortDevice {

    private static final int REQUEST_TYPE_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int DTR_AND_RTS = 0x03;

    CdcSerialPortDevice(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    static boolean isCdc(UsbDevice device) {
        return commInterface(device) != null;
    }

    @Override
    protected boolean start() {
        UsbInterface comm = commInterface(device);
        if (comm == null)
            return false;
        if (connection.controlTransfer(REQUEST_TYPE_OUT, SET_CONTROL_LINE_STATE, DTR_AND_RTS, comm.getId(),
                null, 0, TIMEOUT_MILLIS) < 0)
            return false;
        return sendLineCoding(comm);
    }

    @Override
    protected void lineSettingsChanged() {
        UsbInterface comm = commInterface(device);
        if (isOpen() && comm != null)
            sendLineCoding(comm);
    }

    /** Line coding: rate (4 bytes, little endian), stop bits (0 one, 2 two), parity, data bits. */
    private boolean sendLineCoding(UsbInterface comm) {
        byte[] coding = {
                (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) (stopBits == 2 ? 2 : 0), (byte) parity, (byte) dataBits};
        return connection.controlTransfer(REQUEST_TYPE_OUT, SET_LINE_CODING, 0, comm.getId(),
                coding, coding.length, TIMEOUT_MILLIS) >= 0;
    }

    private static UsbInterface commInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM)
                return usbInterface;
        }
        return null;
    }
}
