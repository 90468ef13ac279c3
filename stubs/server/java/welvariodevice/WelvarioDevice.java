package welvariodevice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the WelvaRio cash register (Azerbaijan, AZN), which the app reaches over the local
 * network at the address stored in its "pref_welvario_ip" preference or typed on the WelvaRio
 * connection screen (welvario.WelvarioApi, com.mellelor.pos.ActKktConnectionWelvaRio,
 * KktHelper, ActMoney, OpenShiftDialog, CloseShiftView, MainFragment). That device can't be had, so
 * this one runs on this machine (127.0.0.1, its address is getHost()) with the company and object
 * it is given and answers what the app sends, keeping the signed-in session, the shift, the cash
 * and the documents:
 * <ul>
 * <li>GET /api/kas_info: company, object, its address, the last document number and the access
 * token of the session (empty before a sign-in);</li>
 * <li>GET /api/kas_login: signs in, a new access token;</li>
 * <li>GET /api/kas_shift, kas_openshift, kas_closeshift, kas_xreport: the shift's state, opening
 * it, closing it (its totals) and its totals;</li>
 * <li>POST /api/kas_sale, kas_moneyback: a receipt (items with itemSum, sum, cashSum, cashlessSum,
 * incomingSum, changeSum; a return may name its parentDocument);</li>
 * <li>POST /api/kas_depo, kas_withdraw: cash in and out ({sum}).</li>
 * </ul>
 * Answers are {"code": 0, "data": {...}}, errors {"code", "message"}: 1 not signed in, 2 shift
 * already open, 3 no open shift, 4 the items do not make the sum, 5 the payments do not make the
 * sum, 6 not enough cash, 7 unknown request. Every document is kept in getDocuments().
 */
public final class WelvarioDevice {

    private final HttpServer http;
    private final ExecutorService executor;
    private final String companyName;
    private final String objectName;
    private final String objectAddress;
    private final JSONArray documents = new JSONArray();
    private String token = "";
    private int shiftNumber;
    private boolean shiftOpen;
    private int lastDocNumber;
    private double cash;
    private double shiftSales;
    private double shiftReturns;
    private int shiftReceipts;

    private WelvarioDevice(String companyName, String objectName, String objectAddress) throws IOException {
        this.companyName = companyName;
        this.objectName = objectName;
        this.objectAddress = objectAddress;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/api/", this::handle);
    }

    /** Starts a register on a free port for the company and its object (shop) at the address. */
    public static WelvarioDevice start(String companyName, String objectName, String objectAddress) throws IOException {
        WelvarioDevice device = new WelvarioDevice(companyName, objectName, objectAddress);
        device.http.start();
        return device;
    }

    /** The address to type on the connection screen or store in "pref_welvario_ip" (host and port). */
    public String getHost() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The access token of the current session ("" before a sign-in). */
    public synchronized String getToken() {
        return token;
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
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        JSONObject answer;
        synchronized (this) {
            try {
                answer = route(exchange.getRequestMethod(), name, body.isEmpty() ? new JSONObject() : new JSONObject(body));
            } catch (JSONException e) {
                answer = failure(7, "Bad request");
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String method, String name, JSONObject body) throws JSONException {
        if ("GET".equals(method) && name.equals("kas_info")) {
            return success(new JSONObject().put("company_name", companyName).put("object_name", objectName)
                    .put("object_address", objectAddress).put("last_doc_number", lastDocNumber).put("access_token", token));
        }
        if ("GET".equals(method) && name.equals("kas_login")) {
            token = UUID.randomUUID().toString().replace("-", "");
            return success(new JSONObject().put("access_token", token));
        }
        if (token.isEmpty()) {
            return failure(1, "Not signed in");
        }
        if ("GET".equals(method)) {
            switch (name) {
                case "kas_shift":
                    return success(shift());
                case "kas_openshift":
                    if (shiftOpen) {
                        return failure(2, "The shift is already open");
                    }
                    shiftOpen = true;
                    shiftNumber++;
                    shiftSales = 0;
                    shiftReturns = 0;
                    shiftReceipts = 0;
                    return success(shift());
                case "kas_closeshift":
                    if (!shiftOpen) {
                        return failure(3, "No open shift");
                    }
                    JSONObject report = shift();
                    shiftOpen = false;
                    return success(report.put("shift_open", false));
                case "kas_xreport":
                    return shiftOpen ? success(shift()) : failure(3, "No open shift");
                default:
                    return failure(7, "Unknown request");
            }
        }
        if (!"POST".equals(method)) {
            return failure(7, "Unknown request");
        }
        if (!shiftOpen) {
            return failure(3, "No open shift");
        }
        switch (name) {
            case "kas_sale":
            case "kas_moneyback":
                return receipt(name.equals("kas_sale"), body);
            case "kas_depo":
            case "kas_withdraw":
                double sum = body.optDouble("sum", 0);
                boolean in = name.equals("kas_depo");
                if (!in && sum > cash + 0.005) {
                    return failure(6, "Not enough cash");
                }
                cash += in ? sum : -sum;
                return document(new JSONObject().put("type", in ? "deposit" : "withdraw").put("sum", sum)
                        .put("cashier", body.optString("cashier")));
            default:
                return failure(7, "Unknown request");
        }
    }

    private JSONObject receipt(boolean sale, JSONObject body) throws JSONException {
        JSONArray items = body.optJSONArray("items");
        double sum = body.optDouble("sum", 0);
        double itemsSum = 0;
        for (int i = 0; items != null && i < items.length(); i++) {
            itemsSum += items.getJSONObject(i).optDouble("itemSum", 0);
        }
        if (items == null || items.length() == 0 || Math.abs(itemsSum - sum) > 0.005) {
            return failure(4, "The items do not make the sum");
        }
        double cashSum = body.optDouble("cashSum", 0);
        if (Math.abs(cashSum + body.optDouble("cashlessSum", 0) - sum) > 0.005) {
            return failure(5, "The payments do not make the sum");
        }
        if (!sale && cashSum > cash + 0.005) {
            return failure(6, "Not enough cash");
        }
        cash += sale ? cashSum : -cashSum;
        if (sale) {
            shiftSales += sum;
        } else {
            shiftReturns += sum;
        }
        shiftReceipts++;
        JSONObject doc = new JSONObject(body.toString()).put("type", sale ? "sale" : "moneyback");
        JSONObject data = document(doc).getJSONObject("data");
        data.put("document_id", doc.getString("document_id"));
        return success(data);
    }

    private JSONObject document(JSONObject doc) throws JSONException {
        lastDocNumber++;
        doc.put("document_number", lastDocNumber);
        doc.put("document_id", UUID.randomUUID().toString());
        doc.put("shift_number", shiftNumber);
        documents.put(doc);
        return success(new JSONObject().put("document_number", lastDocNumber));
    }

    private JSONObject shift() throws JSONException {
        return new JSONObject().put("shift_open", shiftOpen).put("shift_number", shiftNumber)
                .put("receipts", shiftReceipts).put("sales_sum", shiftSales).put("returns_sum", shiftReturns)
                .put("cash", cash);
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "OK").put("data", data);
    }

    private static JSONObject failure(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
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
