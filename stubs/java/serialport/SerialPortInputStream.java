package serialport;

import java.io.InputStream;

/**
 * Stand-in for the USB serial port library's input stream (package serialport; no registry serves
 * it): read() gives the next byte that came from the port, or -1 when none came within the port's
 * read timeout, so a reading loop can try again.
 */
public class SerialPortInputStream extends InputStream {

    private final SerialPortDevice port;
    private final byte[] buffer;
    private int position;
    private int count;

    SerialPortInputStream(SerialPortDevice port) {
        this.port = port;
        this.buffer = new byte[port.maxPacketSize()];
    }

    @Override
    public int read() {
        if (position >= count) {
            int read = port.read(buffer);
            if (read <= 0)
                return -1;
            position = 0;
            count = read;
        }
        return buffer[position++] & 0xFF;
    }
}
