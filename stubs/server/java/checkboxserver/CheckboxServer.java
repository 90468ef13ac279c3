package checkboxserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import posserver.PosServer;

/**
 * Stands in for the Checkbox cloud cash register (Ukraine), which the app reaches through its own
 * server under /api/checkbox (app.checkbox.CheckboxManager: ApiClient.checkboxUrl; the
 * "api_server_setting" preference names the server). That service can't be had, so this one is
 * mounted on the PosServer stand-in (mount) and answers the same POST requests, each carrying
 * {"checkbox": {license_key, access_token or login and password, is_test}}, from the cash
 * registers it is given (addCashRegister) and what the app sends to it:
 * <ul>
 * <li>/token: an access token for the register's login and password;</li>
 * <li>/info: the register's organization (title, edrpou, tax_number) and shift;</li>
 * <li>/shift/open and /shift/close: opens the shift (an open one is answered as it is) or closes it
 * with its totals;</li>
 * <li>/doc?w=width {is_return, doc: products (qty, price, sum, product.name), sum, orders (sum,
 * cash), change}: a receipt in the open shift whose payments less the change cover its sum (the
 * cash ones move the register's cash); answers result_data with its text (lines of the width) and
 * tax_url;</li>
 * <li>/cash {order: sum, type debit in / credit or order_move out, comment}: cash in or out.</li>
 * </ul>
 * Answers are {"status": true, ...} or {"status": false, "result_code", "result_desc",
 * "result_data": [{"msg"}]}: 401 wrong license, login, password or token; 400 a receipt or
 * operation that does not add up; 409 no open shift; 422 not enough cash.
 */
public final class CheckboxServer {

    private final Map<String, Register> registers = new LinkedHashMap<>();
    private final Map<String, Register> tokens = new LinkedHashMap<>();

    /** One cash register: its credentials, organization, shift, cash and receipts. */
    private static final class Register {
        String license;
        String login;
        String password;
        JSONObject organization;
        int shiftNumber;
        boolean shiftOpen;
        int receiptCount;
        double cash;
        double sales;
        double returns;
        double cashIn;
        double cashOut;
        final JSONArray receipts = new JSONArray();
    }

    private CheckboxServer() {
    }

    /** A Checkbox stand-in answering under /api/checkbox of the given app server stand-in. */
    public static CheckboxServer mount(PosServer server) {
        CheckboxServer checkbox = new CheckboxServer();
        server.mount("/api/checkbox", checkbox::handle);
        return checkbox;
    }

    /** A cash register with its license key, cashier login and password and organization. */
    public synchronized void addCashRegister(String license, String login, String password,
                                             String title, String edrpou, String taxNumber) {
        Register register = new Register();
        register.license = license;
        register.login = login;
        register.password = password;
        try {
            register.organization = new JSONObject().put("title", title).put("edrpou", edrpou).put("tax_number", taxNumber);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        registers.put(license, register);
    }

    /** The receipts registered by the register of the license key (a copy). */
    public synchronized JSONArray getReceipts(String license) {
        Register register = registers.get(license);
        try {
            return register != null ? new JSONArray(register.receipts.toString()) : new JSONArray();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ── Requests ────────────────────────────────────────────────────────────

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/checkbox".length());
            String query = exchange.getRequestURI().getRawQuery();
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
                answer = failure("405", "POST expected");
            } else {
                synchronized (this) {
                    answer = route(path, query, body);
                }
            }
        } catch (JSONException e) {
            code = 400;
            answer = failure("400", "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, String query, JSONObject body) throws JSONException {
        JSONObject credentials = body.optJSONObject("checkbox");
        if (credentials == null) {
            return failure("400", "No checkbox credentials");
        }
        if ("/token".equals(path)) {
            return token(credentials);
        }
        Register register = tokens.get(credentials.optString("access_token", ""));
        if (register == null || !register.license.equals(credentials.optString("license_key", ""))) {
            return failure("401", "Wrong access token");
        }
        switch (path) {
            case "/info":
                return success().put("info", new JSONObject()
                        .put("organization", new JSONObject(register.organization.toString()))
                        .put("shift", shift(register)));
            case "/shift/open":
                if (!register.shiftOpen) {
                    register.shiftOpen = true;
                    register.shiftNumber++;
                    register.receiptCount = 0;
                    register.sales = 0;
                    register.returns = 0;
                    register.cashIn = 0;
                    register.cashOut = 0;
                }
                return success().put("shift", shift(register));
            case "/shift/close":
                if (!register.shiftOpen) {
                    return failure("409", "No open shift");
                }
                JSONObject report = shift(register)
                        .put("receipts", register.receiptCount)
                        .put("sales", round(register.sales))
                        .put("returns", round(register.returns))
                        .put("cash_in", round(register.cashIn))
                        .put("cash_out", round(register.cashOut));
                register.shiftOpen = false;
                return success().put("shift", report.put("opened", false));
            case "/doc":
                return receipt(register, width(query), body);
            case "/cash":
                return cash(register, body.optJSONObject("order"));
            default:
                return failure("404", "Unknown method " + path);
        }
    }

    private JSONObject token(JSONObject credentials) throws JSONException {
        Register register = registers.get(credentials.optString("license_key", ""));
        if (register == null || !register.login.equals(credentials.optString("login", ""))
                || !register.password.equals(credentials.optString("password", ""))) {
            return failure("401", "Wrong license key, login or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, register);
        return success().put("access_token", token);
    }

    private JSONObject receipt(Register register, int width, JSONObject body) throws JSONException {
        if (!register.shiftOpen) {
            return failure("409", "No open shift");
        }
        JSONObject doc = body.optJSONObject("doc");
        JSONArray products = doc != null ? doc.optJSONArray("products") : null;
        if (products == null || products.length() == 0) {
            return failure("400", "The receipt has no goods");
        }
        boolean isReturn = body.optBoolean("is_return", false);
        double total = 0;
        StringBuilder text = new StringBuilder();
        text.append(center(register.organization.optString("title"), width));
        text.append(center((isReturn ? "RETURN" : "SALE") + " #" + (register.receipts.length() + 1), width));
        for (int i = 0; i < products.length(); i++) {
            JSONObject item = products.getJSONObject(i);
            double sum = item.optDouble("sum", item.getDouble("qty") * item.getDouble("price"));
            total += sum;
            JSONObject product = item.optJSONObject("product");
            text.append(columns(product != null ? product.optString("name") : "", format(sum), width));
            text.append(columns("  " + item.getDouble("qty") + " x " + format(item.getDouble("price")), "", width));
        }
        total = round(total);
        double sum = round(doc.optDouble("sum", total));
        if (Math.abs(sum - total) > 0.009) {
            return failure("400", "The receipt sum " + sum + " is not the sum of its goods " + total,
                    "sum");
        }
        // the payments (orders: sum, cash) less the change must cover the sum; only cash ones move cash
        double paid = 0;
        double cashPaid = 0;
        JSONArray orders = doc.optJSONArray("orders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            double payment = orders.getJSONObject(i).optDouble("sum", 0);
            paid += payment;
            cashPaid += orders.getJSONObject(i).optBoolean("cash", false) ? payment : 0;
        }
        double change = doc.optDouble("change", 0);
        if (paid - change < total - 0.009) {
            return failure("400", "The payments " + round(paid - change) + " do not cover the receipt sum " + total,
                    "orders");
        }
        double cashMove = Math.max(0, cashPaid - change);
        if (isReturn && cashMove > register.cash + 0.009) {
            return failure("422", "Not enough cash", "cash");
        }
        register.cash += isReturn ? -cashMove : cashMove;
        if (isReturn) {
            register.returns += total;
        } else {
            register.sales += total;
        }
        register.receiptCount++;
        text.append(columns("TOTAL", format(total), width));
        String id = UUID.randomUUID().toString();
        JSONObject result = new JSONObject();
        result.put("id", id);
        result.put("is_return", isReturn);
        result.put("total", total);
        result.put("text", text.toString());
        result.put("tax_url", "https://check.localhost/" + id);
        register.receipts.put(new JSONObject(result.toString()).put("doc", doc));
        return success().put("result_data", result).put("shift", shift(register));
    }

    private JSONObject cash(Register register, JSONObject order) throws JSONException {
        if (order == null || order.optDouble("sum", 0) <= 0) {
            return failure("400", "No sum", "sum");
        }
        if (!register.shiftOpen) {
            return failure("409", "No open shift");
        }
        double sum = Math.abs(order.getDouble("sum"));
        String type = order.optString("type", "");
        if ("debit".equals(type)) {
            register.cash += sum;
            register.cashIn += sum;
        } else if ("credit".equals(type) || "order_move".equals(type)) {
            if (sum > register.cash + 0.009) {
                return failure("422", "Not enough cash", "sum");
            }
            register.cash -= sum;
            register.cashOut += sum;
        } else {
            return failure("400", "Unknown operation " + type, "type");
        }
        return success().put("result_data", new JSONObject().put("sum", round(sum)).put("balance", round(register.cash)))
                .put("shift", shift(register));
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private static JSONObject shift(Register register) throws JSONException {
        return new JSONObject().put("number", register.shiftNumber).put("opened", register.shiftOpen)
                .put("balance", round(register.cash));
    }

    private static int width(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("w=")) {
                    try {
                        return Math.max(16, Integer.parseInt(pair.substring(2)));
                    } catch (NumberFormatException e) {
                        return 32;
                    }
                }
            }
        }
        return 32;
    }

    private static String center(String text, int width) {
        int pad = Math.max(0, (width - text.length()) / 2);
        return " ".repeat(pad) + text + "\n";
    }

    private static String columns(String left, String right, int width) {
        int pad = Math.max(1, width - left.length() - right.length());
        return left + " ".repeat(pad) + right + "\n";
    }

    private static String format(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("status", true);
    }

    private static JSONObject failure(String code, String description, String... fields) {
        try {
            JSONArray data = new JSONArray();
            for (String field : fields) {
                data.put(new JSONObject().put("msg", field));
            }
            return new JSONObject().put("status", false).put("result_code", code)
                    .put("result_desc", description).put("result_data", data);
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
