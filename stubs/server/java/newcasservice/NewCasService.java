package newcasservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the NewCas KG fiscal service, which runs on the register itself and which
 * com.mellelor.pos.newcaskg.NewCasFiscalService (through ActKktConnectionNewCasKg, NewCaseViewModel,
 * LibApp.getPlatform: the sale, return, shift and cash screens) calls over HTTP at
 * http://localhost:4445 (cloud) or 4447 (local); the "pref_new_cas_url" preference names another
 * address. That service can't be had, so this one runs on this machine's loopback (free port,
 * getAddress() for the preference) with one fiscal memory (its number given to start) and keeps
 * the day (and its start), the cash, the receipts by fiscal document number, the Z reports and
 * what it was asked to print. Every request is a POST of JSON; answers carry "status" (0 done,
 * else an error with "errorMessage"):
 * <ul>
 * <li>/fiscal/commons/getRegistrationStatus/: the fiscal memory number (fmNumber);</li>
 * <li>/fiscal/shifts/getDayState/: dayState 0 closed, 1 open;</li>
 * <li>/fiscal/shifts/openDay/ and /closeDay/ {cashierName}: the day (closing makes the Z report);</li>
 * <li>/fiscal/bills/openAndCloseRec/ {recType 1 sale / 2 return with sourceFMNumber and
 * sourceFDNumber, goods, discounts, payItems}: a receipt, answered with its fdNumber;</li>
 * <li>/fiscal/bills/registerDeposit/ and /registerWithdrawal/ {amount}: cash in and out;</li>
 * <li>/fiscal/shifts/printXReport/, /fiscal/commons/printLastDocument/ and /printLastZReport/.</li>
 * </ul>
 * Errors: 1 bad request, 2 the day is open, 3 the day is closed, 4 the day is older than 24 hours,
 * 5 not enough cash, 6 no such document, 7 the payments do not cover the receipt.
 */
public final class NewCasService {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final HttpServer http;
    private final ExecutorService executor;
    private final String fmNumber;
    private boolean dayOpen;
    private long dayStart;
    private int dayNumber;
    private String cashier = "";
    private double cash;
    private int fdNumber;
    private double daySales;
    private double dayReturns;
    private JSONObject lastDocument;
    private JSONObject lastZReport;
    private final Map<Integer, JSONObject> receipts = new LinkedHashMap<>();
    private final List<JSONObject> printed = new ArrayList<>();

    private NewCasService(String fmNumber) throws IOException {
        this.fmNumber = fmNumber;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/fiscal/", this::handle);
    }

    public static NewCasService start(String fmNumber) throws IOException {
        NewCasService service = new NewCasService(fmNumber);
        service.http.start();
        return service;
    }

    /** The address to store in the app's "pref_new_cas_url" preference. */
    public String getAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public synchronized boolean isDayOpen() {
        return dayOpen;
    }

    public synchronized double getCash() {
        return round(cash);
    }

    /** The receipts by fiscal document number (a copy). */
    public synchronized JSONObject getReceipts() {
        JSONObject copy = new JSONObject();
        try {
            for (Map.Entry<Integer, JSONObject> entry : receipts.entrySet()) {
                copy.put(String.valueOf(entry.getKey()), new JSONObject(entry.getValue().toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    /** The documents and reports it was asked to print, in order (a copy). */
    public synchronized List<JSONObject> getPrinted() {
        return new ArrayList<>(printed);
    }

    // ── Requests ────────────────────────────────────────────────────────────

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            synchronized (this) {
                answer = "POST".equals(exchange.getRequestMethod())
                        ? route(exchange.getRequestURI().getPath(), body) : error(1, "POST expected");
            }
        } catch (JSONException | NumberFormatException e) {
            answer = error(1, "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, JSONObject body) throws JSONException {
        switch (path) {
            case "/fiscal/commons/getRegistrationStatus/":
                return ok().put("fmNumber", fmNumber);
            case "/fiscal/shifts/getDayState/":
                return ok().put("dayState", dayOpen ? 1 : 0);
            case "/fiscal/shifts/openDay/":
                return openDay(body);
            case "/fiscal/shifts/closeDay/":
                return closeDay();
            case "/fiscal/bills/openAndCloseRec/":
                return receipt(body);
            case "/fiscal/bills/registerDeposit/":
                return moveCash(body, true);
            case "/fiscal/bills/registerWithdrawal/":
                return moveCash(body, false);
            case "/fiscal/shifts/printXReport/":
                return dayOpen ? print(report("X")) : error(3, "The day is closed");
            case "/fiscal/commons/printLastDocument/":
                return lastDocument != null ? print(lastDocument) : error(6, "No document yet");
            case "/fiscal/commons/printLastZReport/":
                return lastZReport != null ? print(lastZReport) : error(6, "No Z report yet");
            default:
                return error(1, "Unknown method " + path);
        }
    }

    private JSONObject openDay(JSONObject body) throws JSONException {
        if (dayOpen) {
            return error(2, "The day is already open");
        }
        dayOpen = true;
        dayStart = System.currentTimeMillis();
        dayNumber++;
        daySales = 0;
        dayReturns = 0;
        cashier = body.optString("cashierName", "");
        return ok().put("dayNumber", dayNumber);
    }

    private JSONObject closeDay() throws JSONException {
        if (!dayOpen) {
            return error(3, "The day is closed");
        }
        lastZReport = report("Z");
        lastDocument = lastZReport;
        dayOpen = false;
        return ok().put("dayNumber", dayNumber).put("fdNumber", lastZReport.getInt("fdNumber"));
    }

    /** An error answer while the day can't take documents, else null. */
    private JSONObject dayError() {
        if (!dayOpen) {
            return error(3, "The day is closed");
        }
        return System.currentTimeMillis() - dayStart > DAY ? error(4, "The day is open for more than 24 hours") : null;
    }

    private JSONObject receipt(JSONObject body) throws JSONException {
        JSONObject dayError = dayError();
        if (dayError != null) {
            return dayError;
        }
        int type = body.optInt("recType", 0);
        JSONArray goods = body.optJSONArray("goods");
        if ((type != 1 && type != 2) || goods == null || goods.length() == 0) {
            return error(1, "A sale or return with goods expected");
        }
        double total = 0;
        for (int i = 0; i < goods.length(); i++) {
            total += number(goods.getJSONObject(i), "total");
        }
        double paid = 0;
        double cashPaid = 0;
        JSONArray payItems = body.optJSONArray("payItems");
        for (int i = 0; payItems != null && i < payItems.length(); i++) {
            JSONObject item = payItems.getJSONObject(i);
            paid += number(item, "total");
            if (item.optInt("payType", 0) == 0) {
                cashPaid += number(item, "total");
            }
        }
        if (paid + 0.009 < total) {
            return error(7, "Payments " + round(paid) + " do not cover the receipt " + round(total));
        }
        // the cash beyond the receipt's total is given back as change
        double cashMove = Math.max(0, cashPaid - Math.max(0, paid - total));
        if (type == 2) {
            JSONObject source = receipts.get(body.optInt("sourceFDNumber", -1));
            if (!fmNumber.equals(body.optString("sourceFMNumber")) || source == null || source.getInt("recType") != 1) {
                return error(6, "No sale " + body.optString("sourceFDNumber") + " in fiscal memory " + body.optString("sourceFMNumber"));
            }
            if (cashMove > cash + 0.009) {
                return error(5, "Not enough cash");
            }
            cash -= cashMove;
            dayReturns += total;
        } else {
            cash += cashMove;
            daySales += total;
        }
        JSONObject receipt = new JSONObject(body.toString());
        receipt.put("fdNumber", ++fdNumber);
        receipt.put("dayNumber", dayNumber);
        receipt.put("cashierName", cashier);
        receipt.put("total", round(total));
        receipt.put("time", System.currentTimeMillis());
        receipts.put(fdNumber, receipt);
        lastDocument = receipt;
        return ok().put("fdNumber", fdNumber).put("fmNumber", fmNumber).put("total", round(total));
    }

    private JSONObject moveCash(JSONObject body, boolean in) throws JSONException {
        JSONObject dayError = dayError();
        if (dayError != null) {
            return dayError;
        }
        double amount = number(body, "amount");
        if (amount <= 0) {
            return error(1, "A positive amount expected");
        }
        if (!in && amount > cash + 0.009) {
            return error(5, "Not enough cash");
        }
        cash += in ? amount : -amount;
        lastDocument = new JSONObject().put("fdNumber", ++fdNumber).put("operation", in ? "deposit" : "withdrawal")
                .put("amount", round(amount)).put("cash", round(cash));
        return ok().put("fdNumber", fdNumber).put("cash", round(cash));
    }

    private JSONObject report(String kind) throws JSONException {
        return new JSONObject().put("report", kind).put("fdNumber", ++fdNumber).put("dayNumber", dayNumber)
                .put("cashierName", cashier).put("sales", round(daySales)).put("returns", round(dayReturns))
                .put("cash", round(cash));
    }

    private JSONObject print(JSONObject document) throws JSONException {
        printed.add(new JSONObject(document.toString()));
        return ok();
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    /** A number sent as a number or as formatted text ("1 500,00"). */
    private static double number(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        String text = value == null ? "0" : value.toString().replaceAll("[\\s\\u00a0]", "").replace(',', '.');
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 0);
    }

    private static JSONObject error(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("errorMessage", message);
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
