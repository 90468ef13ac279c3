package microuadevice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the MicroUA fiscal register (Ukraine), which the app reaches over the local network
 * at the host stored in its "pref_micro_ua_host" preference (fiscal.client.MicroUaApi, the MicroUA
 * connection screen) with HTTP digest authentication. That device can't be had, so this one runs on
 * this machine (127.0.0.1, its host is getHost()) with the login and password it is given and
 * answers what the app sends, keeping the shift, the cash and the documents:
 * <ul>
 * <li>GET /cgi/state: model, name, serial, the shift (number, open), the last document and the
 * cash;</li>
 * <li>POST /cgi/chk: a receipt ("F" sale, "R" return: rows S item {code, qty, price, name, tax},
 * D discount {sum}, P payment {sum, no: 2 non-cash, else cash}, C comment), a cash operation ("IO":
 * rows IO {sum}, positive in, negative out) or a zero receipt ("L"); a receipt or operation opens
 * the shift when none is open; answers the document number;</li>
 * <li>GET /cgi/proc/printreport?0 (Z report, closes the shift), ?1 (X report), ?10 (cash
 * report);</li>
 * <li>GET /desc: the texts of its error codes.</li>
 * </ul>
 * A request without valid credentials gets 401 with a digest challenge. Errors come as
 * {"err": [{"e": code}]}: 1 empty receipt, 2 payments do not cover the receipt, 3 not enough cash,
 * 4 no open shift, 5 unknown command. Every document is kept in getDocuments().
 */
public final class MicroUaDevice {

    private static final String REALM = "MicroUA";

    private final HttpServer http;
    private final ExecutorService executor;
    private final String login;
    private final String password;
    private final String serial;
    private final Set<String> nonces = new HashSet<>();
    private final JSONArray documents = new JSONArray();
    private int shiftNumber;
    private boolean shiftOpen;
    private int lastDocument;
    private double cash;
    private double shiftSales;
    private double shiftReturns;

    private MicroUaDevice(String login, String password, String serial) throws IOException {
        this.login = login;
        this.password = password;
        this.serial = serial;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a device on a free port that accepts the given login and password. */
    public static MicroUaDevice start(String login, String password, String serial) throws IOException {
        MicroUaDevice device = new MicroUaDevice(login, password, serial);
        device.http.start();
        return device;
    }

    /** The host to store in the app's "pref_micro_ua_host" preference (address and port). */
    public String getHost() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The documents made so far (a copy). */
    public synchronized JSONArray getDocuments() {
        try {
            return new JSONArray(documents.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ── Requests ────────────────────────────────────────────────────────────

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject answer;
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        synchronized (this) {
            if (!authorized(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Authorization"))) {
                String nonce = UUID.randomUUID().toString().replace("-", "");
                nonces.add(nonce);
                exchange.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"" + REALM
                        + "\", qop=\"auth\", nonce=\"" + nonce + "\", algorithm=MD5");
                code = 401;
                answer = new JSONObject();
            } else {
                try {
                    answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                            exchange.getRequestURI().getRawQuery(), body);
                } catch (JSONException e) {
                    answer = failure(5);
                }
                if (answer == null) {
                    code = 404;
                    answer = new JSONObject();
                }
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String method, String path, String query, String body) throws JSONException {
        if ("GET".equals(method) && "/cgi/state".equals(path)) {
            return state();
        }
        if ("GET".equals(method) && "/desc".equals(path)) {
            return descriptor();
        }
        if ("POST".equals(method) && "/cgi/chk".equals(path)) {
            return command(new JSONObject(body.isEmpty() ? "{}" : body));
        }
        if ("GET".equals(method) && "/cgi/proc/printreport".equals(path)) {
            return report(query);
        }
        return null;
    }

    private JSONObject state() throws JSONException {
        JSONObject state = new JSONObject();
        state.put("model", "MicroUA");
        state.put("name", "MicroUA " + serial);
        state.put("serial", serial);
        state.put("shift", shiftNumber);
        state.put("shiftOpen", shiftOpen);
        state.put("lastDocument", lastDocument);
        state.put("cash", round(cash));
        state.put("err", new JSONArray());
        return state;
    }

    private JSONObject descriptor() throws JSONException {
        JSONObject errors = new JSONObject();
        errors.put("1", "The receipt has no items");
        errors.put("2", "The payments do not cover the receipt");
        errors.put("3", "Not enough cash in the register");
        errors.put("4", "No open shift");
        errors.put("5", "Unknown command");
        JSONObject language = new JSONObject().put("err", errors);
        return new JSONObject().put("def", "en").put("en", language).put("uk", language).put("ru", language);
    }

    private JSONObject command(JSONObject cmd) throws JSONException {
        if (cmd.has("F") || cmd.has("R")) {
            return receipt(cmd.has("F"), cmd.optJSONArray(cmd.has("F") ? "F" : "R"));
        }
        if (cmd.has("IO")) {
            double sum = 0;
            JSONArray rows = cmd.getJSONArray("IO");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject io = rows.getJSONObject(i).optJSONObject("IO");
                if (io != null) {
                    sum += io.getDouble("sum");
                }
            }
            if (cash + sum < -0.009) {
                return failure(3);
            }
            cash += sum;
            return document(new JSONObject().put("type", sum >= 0 ? "in" : "out").put("sum", round(Math.abs(sum))));
        }
        if (cmd.has("L")) {
            return document(new JSONObject().put("type", "zero"));
        }
        return failure(5);
    }

    private JSONObject receipt(boolean sale, JSONArray rows) throws JSONException {
        double total = 0;
        double cashPaid = 0;
        double nonCash = 0;
        JSONArray items = new JSONArray();
        JSONArray comments = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.has("S")) {
                JSONObject item = row.getJSONObject("S");
                total += item.getDouble("qty") * item.getDouble("price");
                items.put(item);
            } else if (row.has("D")) {
                total += row.getJSONObject("D").getDouble("sum");
            } else if (row.has("P")) {
                JSONObject payment = row.getJSONObject("P");
                if (payment.optInt("no", 0) == 2) {
                    nonCash += payment.getDouble("sum");
                } else {
                    cashPaid += payment.getDouble("sum");
                }
            } else if (row.has("C")) {
                comments.put(row.getJSONObject("C").optString("cm"));
            }
        }
        if (items.length() == 0) {
            return failure(1);
        }
        total = round(total);
        if (round(cashPaid + nonCash) < total) {
            return failure(2);
        }
        double cashMove = Math.max(0, total - nonCash);
        if (!sale && cashMove > cash + 0.009) {
            return failure(3);
        }
        cash += sale ? cashMove : -cashMove;
        if (sale) {
            shiftSales += total;
        } else {
            shiftReturns += total;
        }
        JSONObject document = new JSONObject();
        document.put("type", sale ? "sale" : "return");
        document.put("items", items);
        document.put("comments", comments);
        document.put("total", total);
        document.put("cash", round(cashPaid));
        document.put("nonCash", round(nonCash));
        document.put("change", round(cashPaid + nonCash - total));
        return document(document);
    }

    /** Records a document in the open shift (opening one when none is open). */
    private JSONObject document(JSONObject document) throws JSONException {
        if (!shiftOpen) {
            shiftOpen = true;
            shiftNumber++;
            shiftSales = 0;
            shiftReturns = 0;
        }
        lastDocument++;
        document.put("number", lastDocument);
        document.put("shift", shiftNumber);
        documents.put(document);
        return new JSONObject().put("id", lastDocument).put("err", new JSONArray());
    }

    private JSONObject report(String query) throws JSONException {
        String kind = query != null ? query : "";
        if (!kind.equals("0") && !kind.equals("1") && !kind.equals("10")) {
            return failure(5);
        }
        if (!shiftOpen && !kind.equals("10")) {
            return failure(4);
        }
        JSONObject report = new JSONObject();
        report.put("type", kind.equals("0") ? "Z" : kind.equals("1") ? "X" : "cash");
        report.put("shift", shiftNumber);
        report.put("sales", round(shiftSales));
        report.put("returns", round(shiftReturns));
        report.put("cash", round(cash));
        lastDocument++;
        report.put("number", lastDocument);
        documents.put(report);
        if (kind.equals("0")) {
            shiftOpen = false;
        }
        return new JSONObject().put("id", lastDocument).put("err", new JSONArray());
    }

    // ── Digest authentication ───────────────────────────────────────────────

    private boolean authorized(String method, String header) {
        if (header == null || !header.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> values = new HashMap<>();
        for (String part : header.substring(7).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                String value = part.substring(eq + 1).trim();
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }
                values.put(part.substring(0, eq).trim(), value);
            }
        }
        if (!login.equals(values.get("username")) || !nonces.contains(values.get("nonce"))) {
            return false;
        }
        String ha1 = md5(login + ":" + REALM + ":" + password);
        String ha2 = md5(method + ":" + values.get("uri"));
        String expected = values.containsKey("qop")
                ? md5(ha1 + ":" + values.get("nonce") + ":" + values.get("nc") + ":" + values.get("cnonce") + ":" + values.get("qop") + ":" + ha2)
                : md5(ha1 + ":" + values.get("nonce") + ":" + ha2);
        return expected.equals(values.get("response"));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private static JSONObject failure(int code) {
        try {
            return new JSONObject().put("err", new JSONArray().put(new JSONObject().put("e", String.valueOf(code))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
