package lanprinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a receipt printer on the shop's network, which the app finds by its search
 * (ReceiptPrinter's scan of the raw printing port 9100 on each address of the network) or is typed
 * in, and prints on by sending ESC/POS bytes over TCP. That device can't be had, so this one listens
 * on an address of this machine's loopback. It answers the printer information queries the search
 * sends (GS I n: 1 model id, 2 type id, 3 version id, 0x41 firmware, 0x42 maker, 0x43 model name,
 * 0x44 serial; the texts as "_" + text + NUL) and keeps what each connection sent (the search's
 * queries, a test page, a receipt), in getReceived().
 */
public final class LanPrinter {

    private static final int MODEL_ID = 0x20;
    private static final int VERSION_ID = 0x01;
    private static final String FIRMWARE = "1.00";

    private final ServerSocket server;
    private final String maker;
    private final String model;
    private final String serial;
    private final List<byte[]> received = new ArrayList<>();

    private LanPrinter(ServerSocket server, String maker, String model, String serial) {
        this.server = server;
        this.maker = maker;
        this.model = model;
        this.serial = serial;
    }

    /** A printer listening on host:port (an address of this machine's loopback). */
    public static LanPrinter start(String host, int port, String maker, String model, String serial) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        LanPrinter printer = new LanPrinter(server, maker, model, serial);
        Thread accepting = new Thread(printer::accept, "LanPrinter " + host + ":" + port);
        accepting.setDaemon(true);
        accepting.start();
        return printer;
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The bytes of each connection that sent any, oldest first. */
    public synchronized List<byte[]> getReceived() {
        return new ArrayList<>(received);
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread connection = new Thread(() -> serve(socket));
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the connection to its end, answering each GS I query as it comes. */
    private void serve(Socket socket) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            int previous = -1;
            int beforePrevious = -1;
            for (int b = in.read(); b >= 0; b = in.read()) {
                bytes.write(b);
                if (beforePrevious == 0x1D && previous == 0x49) {
                    answer(out, b);
                    b = -1;
                    previous = -1;
                }
                beforePrevious = previous;
                previous = b;
            }
        } catch (IOException ignored) {
            // the other side closed the connection
        }
        if (bytes.size() > 0) {
            synchronized (this) {
                received.add(bytes.toByteArray());
            }
        }
    }

    private void answer(OutputStream out, int n) {
        try {
            switch (n) {
                case 1: out.write(MODEL_ID); break;
                case 2: out.write(0); break;
                case 3: out.write(VERSION_ID); break;
                case 0x41: writeText(out, FIRMWARE); break;
                case 0x42: writeText(out, maker); break;
                case 0x43: writeText(out, model); break;
                case 0x44: writeText(out, serial); break;
                default: return;
            }
            out.flush();
        } catch (IOException ignored) {
            // the sender does not wait for the answer
        }
    }

    private static void writeText(OutputStream out, String text) throws IOException {
        out.write('_');
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.write(0);
    }
}
