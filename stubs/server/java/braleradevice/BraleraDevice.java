package braleradevice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Bralera device manager (Ukraine, UAH): the program beside the fiscal registers
 * that app.bralera.BraleraApi posts its tasks to at http://{address}/dm/execute (the address from the
 * "pref_bralera_ip" preference or the Bralera UA connection screen's field, "localhost" by default;
 * used by com.mellelor.pos.ActKktConnectionBraleraUA, ActMoney, MainFragment, OpenShiftDialog,
 * CloseShiftView). It can't be had, so this one runs on this machine (127.0.0.1, its address is
 * getHost()) and keeps, per register it is given by name (addDevice), the shift, the cash and the
 * documents. A request names the register ("device") and the task (fiscal.task):
 * <ul>
 * <li>5 the register's info (name, fiscal number, shift, cash);</li>
 * <li>0 open the shift; 11 Z report (closes the shift, its totals);</li>
 * <li>1 sale, 2 return: fiscal.receipt {sum, rows [{code, name, cnt, price, cost, taxgrp}], pays
 * [{type 0 cash / 1 card, sum, change}]}; the pays less change must make the sum;</li>
 * <li>3 cash in, 4 cash out: fiscal.cash {type, sum, comment_down}.</li>
 * </ul>
 * The answer has res 0 and an empty errortxt, info {doccode, fisn, dt, qr: the document's address
 * on this device (GET /check/{fisn})} and, when need_pf_img is asked for, pf_image: the document as a
 * "data:image/png;base64," image. Failures have res and errortxt: 1 unknown register, 2 shift already
 * open, 3 no open shift, 4 empty receipt, 5 payments do not make the sum, 6 not enough cash, 7 unknown
 * task. Every document is kept in getDocuments(name).
 */
public final class BraleraDevice {

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Register> registers = new LinkedHashMap<>();
    private final Map<String, JSONObject> checks = new LinkedHashMap<>();

    /** One register: its fiscal number, shift, cash and documents. */
    private static final class Register {
        final String fiscalNumber;
        final List<JSONObject> documents = new ArrayList<>();
        int shiftNumber;
        boolean shiftOpen;
        double cash;
        double sales;
        double returns;
        int receipts;

        Register(String fiscalNumber) {
            this.fiscalNumber = fiscalNumber;
        }
    }

    private BraleraDevice() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/dm/execute", this::execute);
        http.createContext("/check/", this::check);
    }

    public static BraleraDevice start() throws IOException {
        BraleraDevice device = new BraleraDevice();
        device.http.start();
        return device;
    }

    /** The address to type on the connection screen or store in "pref_bralera_ip" (host and port). */
    public String getHost() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** A register the manager drives, under the name the app sends as "device". */
    public synchronized void addDevice(String name, String fiscalNumber) {
        registers.put(name, new Register(fiscalNumber));
    }

    /** The register's documents so far (copies). */
    public synchronized List<JSONObject> getDocuments(String name) {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject doc : registers.get(name).documents) {
            try {
                copies.add(new JSONObject(doc.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return copies;
    }

    // ── Requests ────────────────────────────────────────────────────────────

    private void execute(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        JSONObject answer;
        synchronized (this) {
            try {
                JSONObject request = new JSONObject(body.isEmpty() ? "{}" : body);
                answer = task(request);
                answer.put("ver", request.optInt("ver", 6)).put("source", "DM")
                        .put("device", request.optString("device")).put("tag", request.optString("tag"))
                        .put("type", request.optInt("type", 1));
            } catch (JSONException e) {
                answer = failure(7, "Bad request");
            }
        }
        send(exchange, 200, answer);
    }

    private void check(HttpExchange exchange) throws IOException {
        JSONObject doc;
        synchronized (this) {
            doc = checks.get(exchange.getRequestURI().getPath().substring("/check/".length()));
        }
        send(exchange, doc != null ? 200 : 404, doc != null ? doc : new JSONObject());
    }

    private JSONObject task(JSONObject request) throws JSONException {
        Register register = registers.get(request.optString("device", ""));
        if (register == null) {
            return failure(1, "Unknown register: " + request.optString("device", ""));
        }
        JSONObject fiscal = request.optJSONObject("fiscal");
        int task = fiscal != null ? fiscal.optInt("task", -1) : -1;
        String cashier = fiscal != null ? fiscal.optString("cashier", "") : "";
        boolean image = request.has("need_pf_img");
        switch (task) {
            case 5:
                return success(new JSONObject().put("name", request.optString("device")).put("fisn", register.fiscalNumber)
                        .put("shift", register.shiftNumber).put("shift_open", register.shiftOpen).put("cash", register.cash));
            case 0:
                if (register.shiftOpen) {
                    return failure(2, "The shift is already open");
                }
                register.shiftOpen = true;
                register.shiftNumber++;
                register.sales = 0;
                register.returns = 0;
                register.receipts = 0;
                return document(register, new JSONObject().put("kind", "open shift").put("cashier", cashier), image);
            case 11:
                if (!register.shiftOpen) {
                    return failure(3, "No open shift");
                }
                register.shiftOpen = false;
                return document(register, new JSONObject().put("kind", "Z report").put("cashier", cashier)
                        .put("receipts", register.receipts).put("sales", register.sales).put("returns", register.returns)
                        .put("cash", register.cash), image);
            case 1:
            case 2:
            case 3:
            case 4:
                if (!register.shiftOpen) {
                    return failure(3, "No open shift");
                }
                return task < 3 ? receipt(register, task == 1, fiscal.optJSONObject("receipt"), cashier, image)
                        : cash(register, task == 3, fiscal.optJSONObject("cash"), cashier, image);
            default:
                return failure(7, "Unknown task " + task);
        }
    }

    private JSONObject receipt(Register register, boolean sale, JSONObject receipt, String cashier, boolean image) throws JSONException {
        JSONArray rows = receipt != null ? receipt.optJSONArray("rows") : null;
        if (rows == null || rows.length() == 0) {
            return failure(4, "The receipt has no rows");
        }
        double sum = receipt.optDouble("sum", 0);
        double paid = 0;
        double cash = 0;
        JSONArray pays = receipt.optJSONArray("pays");
        for (int i = 0; pays != null && i < pays.length(); i++) {
            JSONObject pay = pays.getJSONObject(i);
            double amount = pay.optDouble("sum", 0) - pay.optDouble("change", 0);
            paid += amount;
            if (pay.optInt("type", 0) == 0) {
                cash += amount;
            }
        }
        if (Math.abs(paid - sum) > 0.005) {
            return failure(5, "The payments do not make the sum");
        }
        if (!sale && cash > register.cash + 0.005) {
            return failure(6, "Not enough cash");
        }
        register.cash += sale ? cash : -cash;
        if (sale) {
            register.sales += sum;
        } else {
            register.returns += sum;
        }
        register.receipts++;
        return document(register, new JSONObject().put("kind", sale ? "sale" : "return").put("cashier", cashier)
                .put("rows", rows).put("sum", sum).put("pays", pays), image);
    }

    private JSONObject cash(Register register, boolean in, JSONObject cash, String cashier, boolean image) throws JSONException {
        double sum = cash != null ? cash.optDouble("sum", 0) : 0;
        if (!in && sum > register.cash + 0.005) {
            return failure(6, "Not enough cash");
        }
        register.cash += in ? sum : -sum;
        return document(register, new JSONObject().put("kind", in ? "cash in" : "cash out").put("cashier", cashier)
                .put("sum", sum).put("comment", cash != null ? cash.optString("comment_down") : ""), image);
    }

    private JSONObject document(Register register, JSONObject doc, boolean image) throws JSONException {
        String number = register.fiscalNumber + "-" + (register.documents.size() + 1);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        doc.put("fisn", number).put("dt", date).put("shift", register.shiftNumber);
        register.documents.add(doc);
        checks.put(number, doc);
        JSONObject answer = success(new JSONObject().put("doccode", register.documents.size()).put("fisn", number)
                .put("dt", date).put("qr", "http://" + getHost() + "/check/" + number));
        if (image) {
            answer.put("pf_image", "data:image/png;base64," + png(doc));
        }
        return answer;
    }

    /** The document's fields, a line each, drawn black on white as a Base64 PNG. */
    private static String png(JSONObject doc) throws JSONException {
        List<String> lines = new ArrayList<>();
        for (java.util.Iterator<String> keys = doc.keys(); keys.hasNext(); ) {
            String key = keys.next();
            lines.add(key + ": " + doc.get(key));
        }
        BufferedImage picture = new BufferedImage(384, 20 * lines.size() + 12, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(lines.get(i), 6, 20 * (i + 1));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static JSONObject success(JSONObject info) throws JSONException {
        return new JSONObject().put("res", 0).put("errortxt", "").put("aq_errortxt", "").put("info", info);
    }

    private static JSONObject failure(int res, String text) {
        try {
            return new JSONObject().put("res", res).put("errortxt", text).put("aq_errortxt", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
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
