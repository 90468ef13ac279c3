// Stand-in for the ESC/POS thermal printer library (shrunk packages l2, n2, o2, p2, q2; no registry
// serves it): a connection to a printer. Bytes written are kept until send() passes them to the
// printer's output stream.
package n2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import p2.b_2;

public abstract class a_2 {

    protected OutputStream outputStream;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /** Opens the connection; an open one is returned as it is. */
    public abstract a_2 a() throws b_2;

    /** Closes the connection. */
    public abstract a_2 disconnect();

    public boolean isConnected() {
        return outputStream != null;
    }

    public void write(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
    }

    /** Sends what was written since the last send. */
    public void send() throws b_2 {
        if (!isConnected()) {
            throw new b_2("Unable to send data to the printer: not connected.");
        }
        try {
            outputStream.write(pending.toByteArray());
            outputStream.flush();
            pending.reset();
        } catch (IOException e) {
            throw new b_2(e.getMessage());
        }
    }
}
