/*
 * Keeps every account, token and register in three in-memory maps and serves both URL roots
 * through one handler, which holds the instance lock while it routes, so requests and the add and
 * get methods reach those maps one at a time. A POST goes to route, which answers login.php at
 * once and otherwise resolves the token to an e-mail, then the register key ("kassa:" plus the
 * kassa number, or "fn:" plus the fn string) owned by that e-mail, and for the ekassa root a
 * nonzero section of the account, before it dispatches. Documents and cash orders check their
 * input and the cash on hand before shiftError runs, so a rejected ekassa request does not open a
 * shift. Shift openings, reports, sales, returns and cash moves all go through record, which
 * advances the single document counter of the register. Accounts must be added before their
 * sections, and a client must log in before any other call.
 */
package ofd24server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import posserver.PosServer;

/**
 * Stands in for the OFD24 cloud cash register (Kyrgyzstan), which the app reaches through its own
 * server (the "api_server_setting" preference) in two forms:
 * <ul>
 * <li>under /api/ekassa (app.ofd.Ofd24Client, RemoteApi.ekassaUrl; ActKktConnectionKgOFD24, the sale,
 * cash and shift-closing screens): /login.php {email, password, hashline} answers the token, the
 * account's registers (user_kassas.kassa: id, name, nsp_cash, nsp_card; company.pay_nds) and
 * sections (id, name_ru); /doc.php {ekassa: token, kassa, section..., doc}, /money.php {ekassa,
 * order: sum, type, comment} and /close_shift.php {ekassa} work on the register "kassa", whose shift
 * opens with its first document;</li>
 * <li>under /api/ofd (app.ofd.OfdClient, ApiClient.ofdBaseUrl; ActKktConnectionKgOFD24V2, the sale,
 * cash and shift screens): /login.php {email, password} answers result_data.data.access_token;
 * /shift.php {ekassa: token, fn; shift: action open/close}, /doc.php and /money.php work on the
 * fiscal module "fn", whose shift is opened and closed by shift.php.</li>
 * </ul>
 * That service can't be had, so this one is mounted on the PosServer stand-in (mount) and answers
 * from the accounts, registers, sections and fiscal modules it is given (addAccount, addKassa,
 * addSection, addFiscalModule) and what the app sends: each register keeps its shift (and its
 * start), the cash and the documents (sales, returns, cash in and out, shift reports) with their
 * numbers; a document's receipt text (result_data.text by line width "30"/"42", or data.txt) and
 * link (GET .../receipt/{register}/{number} gives the text) are made from what was registered.
 * "?test=1" (test accounts) is kept on each document as "test".
 * Answers are {"status": true, "result_code": 0, "result_desc": "", "result_data": ...} or status
 * false with result_code: 1 wrong e-mail or password, 2 unknown token, 3 no such register, section
 * or fiscal module, 4 a bad request or payments short of the products, 5 not enough cash, 6 the shift is not in
 * the state the request needs, 7 the shift is open for more than 24 hours.
 */
public final class Ofd24Server {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, Register> registers = new LinkedHashMap<>();

    private static final class Account {
        String password;
        boolean payNds;
        final JSONArray sections = new JSONArray();
    }

    /** A register ("kassa:{id}" of the ekassa form or "fn:{number}" of the ofd form). */
    private static final class Register {
        String email;
        JSONObject view;
        boolean shiftOpen;
        int shiftNumber;
        long shiftStart;
        double cash;
        double sales;
        double returns;
        int number;
        final List<JSONObject> documents = new ArrayList<>();
    }

    private Ofd24Server() {
    }

    /** An OFD24 stand-in answering under /api/ekassa and /api/ofd of the given app server stand-in. */
    public static Ofd24Server mount(PosServer server) {
        Ofd24Server ofd = new Ofd24Server();
        server.mount("/api/ekassa", exchange -> ofd.handle(exchange, "/api/ekassa"));
        server.mount("/api/ofd", exchange -> ofd.handle(exchange, "/api/ofd"));
        return ofd;
    }

    public synchronized void addAccount(String email, String password, boolean payNds) {
        Account account = new Account();
        account.password = password;
        account.payNds = payNds;
        accounts.put(email, account);
    }

    /** A register of the account (ekassa form), with its sales tax rates for cash and card. */
    public synchronized void addKassa(String email, int id, String name, int nspCash, int nspCard) {
        try {
            register("kassa:" + id, email, new JSONObject().put("id", id).put("name", name)
                    .put("nsp_cash", nspCash).put("nsp_card", nspCard));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A section of the account (ekassa form). */
    public synchronized void addSection(String email, int id, String name) {
        try {
            accounts.get(email).sections.put(new JSONObject().put("id", id).put("name_ru", name));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fiscal module of the account (ofd form). */
    public synchronized void addFiscalModule(String email, String fn) {
        try {
            register("fn:" + fn, email, new JSONObject().put("fn", fn));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void register(String key, String email, JSONObject view) {
        Register register = new Register();
        register.email = email;
        register.view = view;
        registers.put(key, register);
    }

    /** The documents of a register ("kassa:{id}" or "fn:{number}"), oldest first (a copy). */
    public synchronized JSONArray getDocuments(String register) {
        Register found = registers.get(register);
        return found != null ? copy(new JSONArray(found.documents)) : new JSONArray();
    }

    public synchronized boolean isShiftOpen(String register) {
        Register found = registers.get(register);
        return found != null && found.shiftOpen;
    }

    public synchronized double getCash(String register) {
        Register found = registers.get(register);
        return found != null ? round(found.cash) : 0;
    }

    // ── Requests ────────────────────────────────────────────────────────────

    private void handle(HttpExchange exchange, String root) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        String answer;
        try {
            String path = exchange.getRequestURI().getPath().substring(root.length());
            String query = exchange.getRequestURI().getQuery();
            boolean test = query != null && query.contains("test=1");
            synchronized (this) {
                if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/receipt/")) {
                    String text = receiptText(path.substring("/receipt/".length()));
                    code = text != null ? 200 : 404;
                    type = "text/plain; charset=utf-8";
                    answer = text != null ? text : "";
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    code = 405;
                    answer = error(4, "POST expected", null).toString();
                } else {
                    JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                    String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + root + "/receipt/";
                    boolean wide = query != null && query.contains("wide_receipt=1");
                    answer = route(root.equals("/api/ekassa"), path, body, test, wide, link).toString();
                }
            }
        } catch (JSONException e) {
            code = 400;
            answer = error(4, "Bad request: " + e.getMessage(), null).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(boolean ekassa, String path, JSONObject body, boolean test, boolean wide, String link)
            throws JSONException {
        if (path.equals("/login.php")) {
            return ekassa ? loginEkassa(body) : loginOfd(body);
        }
        JSONObject params = body.optJSONObject("ekassa");
        String email = tokens.get(params != null ? params.optString("token", "") : "");
        if (email == null) {
            return error(2, "Unknown token", null);
        }
        String key = ekassa ? "kassa:" + params.optInt("kassa", 0) : "fn:" + params.optString("fn", "");
        Register register = registers.get(key);
        if (register == null || !register.email.equals(email)) {
            return error(3, "No such register " + key, null);
        }
        if (ekassa && !hasSection(accounts.get(email), params.optInt("section", 0))) {
            return error(3, "No such section " + params.optInt("section", 0), null);
        }
        switch (path) {
            case "/doc.php":
                return document(register, key, body.optJSONObject("doc"), ekassa, test, wide, link + key + "/");
            case "/money.php":
                return money(register, body.optJSONObject("order"), ekassa, test);
            case "/close_shift.php":
                return ekassa ? closeShift(register, test) : error(4, "Unknown method " + path, null);
            case "/shift.php":
                if (ekassa) {
                    return error(4, "Unknown method " + path, null);
                }
                JSONObject shift = body.optJSONObject("shift");
                String action = shift != null ? shift.optString("action", "") : "";
                return action.equals("open") ? openShift(register, test)
                        : action.equals("close") ? closeShift(register, test) : error(4, "Unknown action " + action, null);
            default:
                return error(4, "Unknown method " + path, null);
        }
    }

    private JSONObject loginEkassa(JSONObject body) throws JSONException {
        String email = body.optString("email", "");
        Account account = accounts.get(email);
        if (account == null || !account.password.equals(body.optString("password", ""))) {
            return error(1, "Wrong e-mail or password",
                    new JSONObject().put("non_field_errors", new JSONArray().put("Wrong e-mail or password")));
        }
        String token = newToken(email);
        JSONArray kassas = new JSONArray();
        for (Register register : registers.values()) {
            if (register.email.equals(email) && register.view.has("id")) {
                kassas.put(new JSONObject(register.view.toString()));
            }
        }
        JSONObject userKassas = new JSONObject().put("kassa", kassas)
                .put("company", new JSONObject().put("pay_nds", account.payNds));
        return ok(new JSONObject().put("auth_token", token).put("user_kassas", userKassas)
                .put("sections", new JSONArray(account.sections.toString())));
    }

    private JSONObject loginOfd(JSONObject body) throws JSONException {
        String email = body.optString("email", "");
        Account account = accounts.get(email);
        if (account == null || !account.password.equals(body.optString("password", ""))) {
            return error(1, "Wrong e-mail or password",
                    new JSONObject().put("message", new JSONObject().put("error", "Wrong e-mail or password")));
        }
        return ok(new JSONObject().put("data", new JSONObject().put("access_token", newToken(email))));
    }

    private String newToken(String email) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, email);
        return token;
    }

    private static boolean hasSection(Account account, int id) {
        for (int i = 0; id != 0 && i < account.sections.length(); i++) {
            if (account.sections.optJSONObject(i).optInt("id") == id) {
                return true;
            }
        }
        return false;
    }

    /** Opens a shift; one already open answers an error. */
    private JSONObject openShift(Register register, boolean test) throws JSONException {
        long now = System.currentTimeMillis();
        if (register.shiftOpen) {
            return error(6, "Shift " + register.shiftNumber + " is already open", null);
        }
        register.shiftOpen = true;
        register.shiftNumber++;
        register.shiftStart = now;
        register.sales = 0;
        register.returns = 0;
        JSONObject opening = record(register, "shift_open", test).put("shift_number", register.shiftNumber);
        return ok(new JSONObject().put("data", new JSONObject(opening.toString())));
    }

    /** An error while the register's shift can't take documents, else null (the ekassa form opens it). */
    private JSONObject shiftError(Register register, boolean ekassa, boolean test) throws JSONException {
        if (!register.shiftOpen) {
            return ekassa ? openShift(register, test).optBoolean("status") ? null : error(6, "Shift not opened", null)
                    : error(6, "The shift is closed", null);
        }
        return System.currentTimeMillis() - register.shiftStart > DAY
                ? error(7, "The shift is open for more than 24 hours", null) : null;
    }

    private JSONObject closeShift(Register register, boolean test) throws JSONException {
        if (!register.shiftOpen) {
            return error(6, "There is no open shift", new JSONObject().put("message", "There is no open shift"));
        }
        register.shiftOpen = false;
        JSONObject report = record(register, "z_report", test).put("shift_number", register.shiftNumber)
                .put("sales", round(register.sales)).put("returns", round(register.returns)).put("cash", round(register.cash));
        return ok(new JSONObject().put("data", new JSONObject(report.toString())).put("message", "Shift closed"));
    }

    private JSONObject document(Register register, String key, JSONObject doc, boolean ekassa, boolean test,
                                boolean wide, String link) throws JSONException {
        JSONArray products = doc != null ? doc.optJSONArray("products") : null;
        String type = doc != null ? doc.optString("type", "") : "";
        if (products == null || products.length() == 0 || !(type.equals("sales") || type.equals("return_sales"))) {
            return documentError(ekassa, "A sale or return with products expected");
        }
        double total = 0;
        for (int i = 0; i < products.length(); i++) {
            total += products.getJSONObject(i).optDouble("sum", 0);
        }
        double paid = 0;
        double cashPaid = 0;
        JSONArray orders = doc.optJSONArray("orders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            paid += Math.abs(order.optDouble("sum", 0));
            if (order.optBoolean("cash", true)) {
                cashPaid += Math.abs(order.optDouble("sum", 0));
            }
        }
        if (paid + 0.009 < total) {
            return documentError(ekassa, "Payments " + round(paid) + " do not cover the products " + round(total));
        }
        double cashMove = Math.min(cashPaid, total);
        boolean sale = type.equals("sales");
        if (!sale && cashMove > register.cash + 0.009) {
            return error(5, "Not enough cash", null);
        }
        JSONObject shiftError = shiftError(register, ekassa, test);
        if (shiftError != null) {
            return shiftError;
        }
        register.cash += sale ? cashMove : -cashMove;
        if (sale) {
            register.sales += total;
        } else {
            register.returns += total;
        }
        JSONObject record = record(register, type, test).put("shift_number", register.shiftNumber)
                .put("sum", round(total)).put("cashier", doc.optString("casher_name", ""))
                .put("doc", new JSONObject(doc.toString()));
        String number = String.valueOf(register.number);
        record.put("text_30", receipt(register, record, 30)).put("text_42", receipt(register, record, 42))
                .put("text_wide", receipt(register, record, wide ? 42 : 32)).put("link", link + number);
        if (ekassa) {
            return ok(new JSONObject().put("link", link + number)
                    .put("text", new JSONObject().put("30", record.getString("text_30")).put("42", record.getString("text_42"))));
        }
        return ok(new JSONObject().put("data", new JSONObject().put("link", link + number).put("txt", record.getString("text_wide"))
                .put("operatorResponse", new JSONObject().put("1040", number).put("1041", register.view.optString("fn")))));
    }

    private static JSONObject documentError(boolean ekassa, String message) throws JSONException {
        return error(4, message, new JSONObject().put("message", ekassa ? new JSONArray().put(message) : message));
    }

    private JSONObject money(Register register, JSONObject order, boolean ekassa, boolean test) throws JSONException {
        double sum = order != null ? order.optDouble("sum", 0) : 0;
        String type = order != null ? order.optString("type", "") : "";
        boolean in = type.equals("debit");
        if (sum <= 0 || !(in || type.equals("credit") || type.equals("order_move"))) {
            return error(4, "A positive sum and debit, credit or order_move expected", null);
        }
        if (!in && sum > register.cash + 0.009) {
            return error(5, "Not enough cash", null);
        }
        JSONObject shiftError = shiftError(register, ekassa, test);
        if (shiftError != null) {
            return shiftError;
        }
        register.cash += in ? sum : -sum;
        JSONObject record = record(register, in ? "cash_in" : "cash_out", test).put("sum", round(sum))
                .put("comment", order.optString("comment", "")).put("cash", round(register.cash));
        return ok(new JSONObject().put("data", new JSONObject(record.toString())));
    }

    /** A new numbered document of the register, kept in its list. */
    private static JSONObject record(Register register, String kind, boolean test) throws JSONException {
        JSONObject record = new JSONObject().put("number", ++register.number).put("kind", kind).put("test", test)
                .put("date", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(new Date()));
        register.documents.add(record);
        return record;
    }

    /** The receipt lines of a registered sale or return, in the given width. */
    private static String receipt(Register register, JSONObject record, int width) throws JSONException {
        StringBuilder text = new StringBuilder();
        text.append(center(register.view.optString("name", "FN " + register.view.optString("fn")), width)).append('\n');
        text.append(center((record.getString("kind").equals("sales") ? "SALE" : "RETURN") + " #" + record.getInt("number"), width)).append('\n');
        text.append(columns("Shift " + record.getInt("shift_number"), record.getString("date"), width)).append('\n');
        JSONArray products = record.getJSONObject("doc").getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            JSONObject info = product.optJSONObject("product");
            text.append(info != null ? info.optString("name", "") : "").append('\n');
            text.append(columns("  " + product.optDouble("qty", 0) + " x " + product.optDouble("price", 0),
                    String.valueOf(round(product.optDouble("sum", 0))), width)).append('\n');
        }
        text.append(columns("TOTAL", String.valueOf(record.getDouble("sum")), width)).append('\n');
        text.append(columns("FD", String.valueOf(record.getInt("number")), width));
        return text.toString();
    }

    /** The text of a registered receipt named "{register}/{number}" (the document's link), else null. */
    private String receiptText(String name) {
        int slash = name.lastIndexOf('/');
        Register register = slash > 0 ? registers.get(name.substring(0, slash)) : null;
        for (int i = 0; register != null && i < register.documents.size(); i++) {
            JSONObject record = register.documents.get(i);
            if (name.substring(slash + 1).equals(String.valueOf(record.optInt("number"))) && record.has("text_42")) {
                return record.optString("text_42");
            }
        }
        return null;
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private static String center(String text, int width) {
        int pad = Math.max(0, (width - text.length()) / 2);
        return " ".repeat(pad) + text;
    }

    private static String columns(String left, String right, int width) {
        return left + " ".repeat(Math.max(1, width - left.length() - right.length())) + right;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", true).put("result_code", 0).put("result_desc", "").put("result_data", data);
    }

    private static JSONObject error(int code, String text, JSONObject data) {
        try {
            JSONObject answer = new JSONObject().put("status", false).put("result_code", code).put("result_desc", text);
            return data != null ? answer.put("result_data", data) : answer;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static JSONArray copy(JSONArray json) {
        try {
            return new JSONArray(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
