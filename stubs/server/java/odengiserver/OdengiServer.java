package odengiserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the O!Dengi wallet's merchant API (Kyrgyzstan, KGS), which app.payment.OdengiApi
 * posts to (https://mwalletsitold.dengi.o.kg/api/json/json.php, the "pref_qr_o_dengi_url"
 * preference; used by com.mellelor.pos.ActQrConnectionODengi and MainFragment's QR payment). That
 * service can't be had, so this one runs on this machine's loopback (free port, getApiUrl() for the
 * preference) and keeps the merchants it is given (addMerchant: sid and password) and their
 * invoices. Each request is {cmd, version, sid, mktime, lang, data, hash}, the hash being the
 * HMAC-MD5 (key: the merchant's password, lower-case hex) of the request as sent without it:
 * <ul>
 * <li>createInvoice {order_id, desc, amount (hundredths), currency ...}: a new invoice, answers
 * invoice_id and qr, the address of a QR image (GET /qr/{invoice_id}.png) holding the invoice's
 * payment address;</li>
 * <li>statusPayment {order_id, invoice_id}: the invoice, its status (processing, approved,
 * canceled) and payments [{amount, status}];</li>
 * <li>invoiceCancel {invoice_id}: cancels an unpaid invoice.</li>
 * </ul>
 * The customer's side: the wallet opening the payment address (GET /pay/{invoice_id}) or pay(id)
 * pays the invoice in full. Errors come as data {error, desc}: 24 unknown sid, 14 wrong hash
 * (password), 3 no such invoice, 5 the invoice is paid or canceled, 7 unknown command.
 */
public final class OdengiServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, JSONObject> invoices = new LinkedHashMap<>();

    private OdengiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/api/json/json.php", this::api);
        http.createContext("/qr/", this::qr);
        http.createContext("/pay/", this::payPage);
    }

    public static OdengiServer start() throws IOException {
        OdengiServer server = new OdengiServer();
        server.http.start();
        return server;
    }

    /** The address to store in the app's "pref_qr_o_dengi_url" preference. */
    public String getApiUrl() {
        return base() + "/api/json/json.php";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public synchronized void addMerchant(String sid, String password) {
        passwords.put(sid, password);
    }

    /** The invoices made so far, oldest first: invoice_id, order_id, amount, status, payments. */
    public synchronized JSONArray getInvoices() throws JSONException {
        return new JSONArray(invoices.values().toString());
    }

    /** The customer pays the invoice in full; false when it is unknown, paid or canceled. */
    public synchronized boolean pay(String invoiceId) {
        JSONObject invoice = invoices.get(invoiceId);
        if (invoice == null || !"processing".equals(invoice.optString("status"))) {
            return false;
        }
        try {
            invoice.put("status", "approved");
            invoice.getJSONArray("payments").put(new JSONObject().put("amount", invoice.getInt("amount"))
                    .put("status", "approved").put("date", System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ── Requests ────────────────────────────────────────────────────────────

    private void api(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        JSONObject answer = new JSONObject();
        synchronized (this) {
            try {
                JSONObject request = new JSONObject(body);
                answer.put("cmd", request.optString("cmd")).put("version", request.optInt("version"))
                        .put("sid", request.optString("sid")).put("mktime", request.optString("mktime"));
                String password = passwords.get(request.optString("sid", ""));
                int at = body.lastIndexOf(",\"hash\":\"");
                if (password == null) {
                    answer.put("data", error("24", "Unknown sid"));
                } else if (at < 0 || !hash(body.substring(0, at) + "}", password).equals(request.optString("hash"))) {
                    answer.put("data", error("14", "Wrong hash"));
                } else {
                    answer.put("data", command(request.optString("cmd"), request.optJSONObject("data")));
                }
            } catch (JSONException e) {
                try {
                    answer.put("data", error("7", "Bad request"));
                } catch (JSONException impossible) {
                    throw new IllegalStateException(impossible);
                }
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject command(String cmd, JSONObject data) throws JSONException {
        if (data == null) {
            return error("7", "No data");
        }
        switch (cmd) {
            case "createInvoice": {
                String id = UUID.randomUUID().toString().replace("-", "");
                JSONObject invoice = new JSONObject().put("invoice_id", id).put("order_id", data.optString("order_id"))
                        .put("desc", data.optString("desc")).put("amount", data.optInt("amount"))
                        .put("currency", data.optString("currency")).put("status", "processing")
                        .put("payments", new JSONArray());
                invoices.put(id, invoice);
                return new JSONObject(invoice.toString()).put("qr", base() + "/qr/" + id + ".png")
                        .put("link_app", base() + "/pay/" + id);
            }
            case "statusPayment": {
                JSONObject invoice = invoices.get(data.optString("invoice_id", ""));
                if (invoice == null || !invoice.optString("order_id").equals(data.optString("order_id", ""))) {
                    return error("3", "No such invoice");
                }
                return new JSONObject(invoice.toString());
            }
            case "invoiceCancel": {
                JSONObject invoice = invoices.get(data.optString("invoice_id", ""));
                if (invoice == null) {
                    return error("3", "No such invoice");
                }
                if (!"processing".equals(invoice.optString("status"))) {
                    return error("5", "The invoice is " + invoice.optString("status"));
                }
                invoice.put("status", "canceled");
                return new JSONObject(invoice.toString());
            }
            default:
                return error("7", "Unknown command");
        }
    }

    /** The invoice's QR code as a PNG: it holds the payment address the wallet opens. */
    private void qr(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/qr/".length());
        String id = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        boolean known;
        synchronized (this) {
            known = invoices.containsKey(id);
        }
        if (!known) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(base() + "/pay/" + id, BarcodeFormat.QR_CODE, 256, 256);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            send(exchange, 200, "image/png", out.toByteArray());
        } catch (WriterException e) {
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    /** The wallet opening the invoice's payment address pays it. */
    private void payPage(HttpExchange exchange) throws IOException {
        boolean paid = pay(exchange.getRequestURI().getPath().substring("/pay/".length()));
        send(exchange, paid ? 200 : 409, "text/plain; charset=utf-8",
                (paid ? "paid" : "not payable").getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(String code, String desc) throws JSONException {
        return new JSONObject().put("error", code).put("desc", desc);
    }

    private static String hash(String text, String password) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
