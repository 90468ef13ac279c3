package serialport;

import java.io.OutputStream;

/**
 * Stand-in for the USB serial port library's output stream (package serialport; no registry serves
 * it): writes go out to the port in bulk transfers.
 */
public class SerialPortOutputStream extends OutputStream {

    private final SerialPortDevice port;

    SerialPortOutputStream(SerialPortDevice port) {
        this.port = port;
    }

    @Override
    public void write(int b) {
        port.write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] data) {
        port.write(data, 0, data.length);
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        port.write(data, offset, length);
    }
}
