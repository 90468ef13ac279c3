/*
 * Keeps accounts, tokens and cashboxes in memory and answers each request by reading its body as
 * JSON and routing it by the path below /api/webkassa, holding this object's lock, so requests and
 * the test methods (addAccount, addCashbox, getChecks, getCash) never interleave. A test first
 * adds an account and its cashboxes, then the app signs in through /authorize and passes the token
 * to every other route. The first check or money operation on a cashbox with no open shift opens a
 * numbered shift, a Z report closes it, and the next document opens the following one. Checks and
 * money operations draw on one document counter per cashbox (the check number is 100000 plus that
 * count), and both are kept by ExternalCheckNumber, so a repeated number gets a copy of the first
 * answer back.
 */
package webkassaserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import posserver.PosServer;

/**
 * Stands in for the WebKassa cloud cash register (Kazakhstan), which the app reaches through its own
 * server under /api/webkassa (com.mellelor.pos.lib.ApiClient: authorizeKkm, createCashboxes,
 * createCheck, postMoneyOperation, printTicket, xReport, zReport; the "api_server_setting"
 * preference names the server). That service can't be had, so this one is mounted on the
 * PosServer stand-in (mount) and answers the same POST requests from the accounts and cashboxes
 * it is given (addAccount, addCashbox) and what the app sends to it:
 * <ul>
 * <li>/authorize {Login, Password}: a token for the account;</li>
 * <li>/cashboxes {Token}: the account's cashboxes (UniqueNumber, Name, RegistrationNumber,
 * IdentityNumber, Address, Ofd);</li>
 * <li>/check {Token, CashboxUniqueNumber, OperationType 2 sale / 3 return, ExternalCheckNumber,
 * Positions, Payments, Change}: registers the check (the same ExternalCheckNumber gives the check
 * already registered), opening the shift when none is open; answers its number, the shift, the
 * cashbox, the ticket lines (TicketPrintFormat) and the positions, payments and change it took;</li>
 * <li>/money-operation {Sum, OperationType 0 in / 1 out, ExternalCheckNumber}: cash in or out;</li>
 * <li>/ticket {ExternalCheckNumber}: the ticket lines of a registered check (Lines);</li>
 * <li>/x-report and /z-report: the shift's totals; the Z report closes the shift.</li>
 * </ul>
 * Answers are {"Data": ...} or {"Errors": [{"Code", "Text"}]}: 1 wrong login or password, 2 token
 * unknown or older than a day, 3 no such cashbox, 4 a check that does not add up, 5 not enough
 * cash in the cashbox, 11 the shift is open for more than 24 hours, 12 no open shift, 13 no such
 * check.
 */
public final class WebKassaServer {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, Long> tokenTimes = new LinkedHashMap<>();
    private final Map<String, Cashbox> cashboxes = new LinkedHashMap<>();

    /** One cashbox: its owner, registration data, shift and totals. */
    private static final class Cashbox {
        String login;
        JSONObject view;
        int shiftNumber;
        long shiftStart;
        boolean shiftOpen;
        int documentCount;
        int checkCount;
        double cash;
        double putMoney;
        double takeMoney;
        Totals sell = new Totals();
        Totals returnSell = new Totals();
        double sellTotal;
        double returnSellTotal;
        double sellAtStart;
        double returnSellAtStart;
        final Map<String, JSONObject> checks = new LinkedHashMap<>();
        final Map<String, JSONObject> operations = new LinkedHashMap<>();
    }

    /** The totals of one kind of check in the shift. */
    private static final class Totals {
        int count;
        double sum;
        double discount;
        double taken;
        double change;
        double vat;
        final Map<Integer, Double> byPaymentType = new LinkedHashMap<>();

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("Count", count);
            json.put("Sum", round(sum));
            json.put("Discount", round(discount));
            json.put("Markup", 0);
            json.put("Taken", round(taken));
            json.put("Change", round(change));
            json.put("VAT", round(vat));
            JSONArray payments = new JSONArray();
            for (Map.Entry<Integer, Double> entry : byPaymentType.entrySet()) {
                payments.put(new JSONObject().put("Type", entry.getKey()).put("Sum", round(entry.getValue())));
            }
            json.put("PaymentsByTypesApiModel", payments);
            return json;
        }
    }

    private WebKassaServer() {
    }

    /** A WebKassa stand-in answering under /api/webkassa of the given app server stand-in. */
    public static WebKassaServer mount(PosServer server) {
        WebKassaServer webKassa = new WebKassaServer();
        server.mount("/api/webkassa", webKassa::handle);
        return webKassa;
    }

    /** An account that can sign in. */
    public synchronized void addAccount(String login, String password) {
        passwords.put(login, password);
    }

    /** A cashbox of the account, with no shift open and no cash. */
    public synchronized void addCashbox(String login, String uniqueNumber, String name) {
        Cashbox cashbox = new Cashbox();
        cashbox.login = login;
        try {
            cashbox.view = new JSONObject()
                    .put("UniqueNumber", uniqueNumber)
                    .put("Name", name)
                    .put("RegistrationNumber", "RN" + uniqueNumber)
                    .put("IdentityNumber", "IN" + uniqueNumber)
                    .put("Address", "")
                    .put("Ofd", new JSONObject().put("Name", "OFD").put("Host", "ofd.localhost"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        cashboxes.put(uniqueNumber, cashbox);
    }

    /** The checks registered on a cashbox, keyed by ExternalCheckNumber (a copy). */
    public synchronized JSONObject getChecks(String uniqueNumber) {
        Cashbox cashbox = cashboxes.get(uniqueNumber);
        return cashbox != null ? copy(new JSONObject(cashbox.checks)) : new JSONObject();
    }

    /** The cash in the cashbox now. */
    public synchronized double getCash(String uniqueNumber) {
        Cashbox cashbox = cashboxes.get(uniqueNumber);
        return cashbox != null ? round(cashbox.cash) : 0;
    }

    // ── Requests ────────────────────────────────────────────────────────────

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/webkassa".length());
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
                answer = error(4, "POST expected");
            } else {
                synchronized (this) {
                    answer = route(path, body);
                }
            }
        } catch (JSONException e) {
            code = 400;
            answer = error(4, "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, JSONObject body) throws JSONException {
        switch (path) {
            case "/authorize":
                return authorize(body);
            case "/cashboxes":
                return cashboxes(body);
            case "/check":
                return check(body);
            case "/money-operation":
                return moneyOperation(body);
            case "/ticket":
                return ticket(body);
            case "/x-report":
                return report(body, false);
            case "/z-report":
                return report(body, true);
            default:
                return error(4, "Unknown method " + path);
        }
    }

    private JSONObject authorize(JSONObject body) throws JSONException {
        String login = body.optString("Login", "");
        String password = passwords.get(login);
        if (password == null || !password.equals(body.optString("Password", ""))) {
            return error(1, "Wrong login or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, login);
        tokenTimes.put(token, System.currentTimeMillis());
        return data(new JSONObject().put("Token", token));
    }

    /** The login the request's token was given to, or null when the token is unknown or old. */
    private String loginOf(JSONObject body) {
        String token = body.optString("Token", "");
        String login = tokens.get(token);
        if (login == null || System.currentTimeMillis() - tokenTimes.get(token) > DAY) {
            return null;
        }
        return login;
    }

    private JSONObject cashboxes(JSONObject body) throws JSONException {
        String login = loginOf(body);
        if (login == null) {
            return error(2, "Token expired");
        }
        JSONArray list = new JSONArray();
        for (Cashbox cashbox : cashboxes.values()) {
            if (cashbox.login.equals(login)) {
                list.put(copy(cashbox.view));
            }
        }
        return data(new JSONObject().put("List", list));
    }

    /** Finds the request's cashbox; the answer is an error when there is none for its token. */
    private Object cashboxOf(JSONObject body) throws JSONException {
        String login = loginOf(body);
        if (login == null) {
            return error(2, "Token expired");
        }
        Cashbox cashbox = cashboxes.get(body.optString("CashboxUniqueNumber", ""));
        if (cashbox == null || !cashbox.login.equals(login)) {
            return error(3, "Cashbox not found");
        }
        return cashbox;
    }

    /** Opens a shift when none is open; an error when the open one is older than 24 hours. */
    private JSONObject openShift(Cashbox cashbox) throws JSONException {
        long now = System.currentTimeMillis();
        if (cashbox.shiftOpen) {
            return now - cashbox.shiftStart > DAY ? error(11, "Shift is open for more than 24 hours") : null;
        }
        cashbox.shiftOpen = true;
        cashbox.shiftNumber++;
        cashbox.shiftStart = now;
        cashbox.sell = new Totals();
        cashbox.returnSell = new Totals();
        cashbox.putMoney = 0;
        cashbox.takeMoney = 0;
        cashbox.checkCount = 0;
        cashbox.sellAtStart = cashbox.sellTotal;
        cashbox.returnSellAtStart = cashbox.returnSellTotal;
        return null;
    }

    private JSONObject check(JSONObject body) throws JSONException {
        Object found = cashboxOf(body);
        if (!(found instanceof Cashbox)) {
            return (JSONObject) found;
        }
        Cashbox cashbox = (Cashbox) found;
        String external = body.optString("ExternalCheckNumber", "");
        if (!external.isEmpty() && cashbox.checks.containsKey(external)) {
            return data(copy(cashbox.checks.get(external)));
        }
        int operation = body.optInt("OperationType", 0);
        if (operation != 2 && operation != 3) {
            return error(4, "Unknown operation type " + operation);
        }
        JSONArray positions = body.optJSONArray("Positions");
        if (positions == null || positions.length() == 0) {
            return error(4, "No positions");
        }
        double total = 0;
        double discount = 0;
        double vat = 0;
        JSONArray lines = new JSONArray();
        for (int i = 0; i < positions.length(); i++) {
            JSONObject position = positions.getJSONObject(i);
            double sum = position.getDouble("Price") * position.getDouble("Count") - position.optDouble("Discount", 0);
            total += sum;
            discount += position.optDouble("Discount", 0);
            vat += position.optDouble("Tax", 0);
            lines.put(line(position.optString("PositionName", "") + " " + position.getDouble("Count")
                    + " x " + position.getDouble("Price") + " = " + round(sum), 0));
        }
        double paid = 0;
        double cashPaid = 0;
        JSONArray payments = body.optJSONArray("Payments");
        for (int i = 0; payments != null && i < payments.length(); i++) {
            JSONObject payment = payments.getJSONObject(i);
            paid += payment.getDouble("Sum");
            if (payment.optInt("PaymentType", 0) == 0) {
                cashPaid += payment.getDouble("Sum");
            }
        }
        double change = body.optDouble("Change", 0);
        if (Math.abs(round(paid - change) - round(total)) > 0.009 || change > cashPaid + 0.009) {
            return error(4, "Payments " + round(paid) + " less change " + round(change)
                    + " do not make the total " + round(total));
        }
        double cashMove = cashPaid - change;
        if (operation == 3 && cashMove > cashbox.cash + 0.009) {
            return error(5, "Not enough cash in the cashbox");
        }
        JSONObject shiftError = openShift(cashbox);
        if (shiftError != null) {
            return shiftError;
        }
        Totals totals = operation == 2 ? cashbox.sell : cashbox.returnSell;
        totals.count++;
        totals.sum += total;
        totals.discount += discount;
        totals.taken += paid;
        totals.change += change;
        totals.vat += vat;
        for (int i = 0; payments != null && i < payments.length(); i++) {
            JSONObject payment = payments.getJSONObject(i);
            int type = payment.optInt("PaymentType", 0);
            double sum = payment.getDouble("Sum") - (type == 0 ? change : 0);
            totals.byPaymentType.put(type, totals.byPaymentType.getOrDefault(type, 0.0) + sum);
        }
        if (operation == 2) {
            cashbox.cash += cashMove;
            cashbox.sellTotal += total;
        } else {
            cashbox.cash -= cashMove;
            cashbox.returnSellTotal += total;
        }
        cashbox.documentCount++;
        cashbox.checkCount++;
        String checkNumber = String.valueOf(100000 + cashbox.documentCount);
        String dateTime = format(System.currentTimeMillis());
        JSONArray ticket = new JSONArray();
        ticket.put(line(cashbox.view.optString("Name"), 1));
        ticket.put(line((operation == 2 ? "SALE" : "RETURN") + " #" + checkNumber, 1));
        ticket.put(line("Shift " + cashbox.shiftNumber + ", " + dateTime, 0));
        for (int i = 0; i < lines.length(); i++) {
            ticket.put(lines.get(i));
        }
        ticket.put(line("TOTAL " + round(total), 1));
        ticket.put(line("FP" + cashbox.view.optString("UniqueNumber") + "-" + checkNumber, 2));

        JSONObject check = new JSONObject();
        check.put("CheckNumber", checkNumber);
        check.put("CheckOrderNumber", cashbox.checkCount);
        check.put("DateTime", dateTime);
        check.put("ShiftNumber", cashbox.shiftNumber);
        check.put("OfflineMode", false);
        check.put("OperationType", operation);
        check.put("Total", round(total));
        check.put("Cashbox", copy(cashbox.view));
        check.put("TicketPrintFormat", ticket);
        check.put("Positions", positions);
        check.put("Payments", payments != null ? payments : new JSONArray());
        check.put("Change", round(change));
        if (!external.isEmpty()) {
            cashbox.checks.put(external, check);
        }
        return data(copy(check));
    }

    private JSONObject moneyOperation(JSONObject body) throws JSONException {
        Object found = cashboxOf(body);
        if (!(found instanceof Cashbox)) {
            return (JSONObject) found;
        }
        Cashbox cashbox = (Cashbox) found;
        String external = body.optString("ExternalCheckNumber", "");
        if (!external.isEmpty() && cashbox.operations.containsKey(external)) {
            return data(copy(cashbox.operations.get(external)));
        }
        double sum = body.optDouble("Sum", 0);
        int operation = body.optInt("OperationType", -1);
        if (sum <= 0 || (operation != 0 && operation != 1)) {
            return error(4, "Bad sum or operation type");
        }
        if (operation == 1 && sum > cashbox.cash + 0.009) {
            return error(5, "Not enough cash in the cashbox");
        }
        JSONObject shiftError = openShift(cashbox);
        if (shiftError != null) {
            return shiftError;
        }
        if (operation == 0) {
            cashbox.cash += sum;
            cashbox.putMoney += sum;
        } else {
            cashbox.cash -= sum;
            cashbox.takeMoney += sum;
        }
        cashbox.documentCount++;
        JSONObject result = new JSONObject();
        result.put("OperationType", operation);
        result.put("Sum", round(sum));
        result.put("SumInCashbox", round(cashbox.cash));
        result.put("ShiftNumber", cashbox.shiftNumber);
        result.put("DateTime", format(System.currentTimeMillis()));
        result.put("Cashbox", copy(cashbox.view));
        if (!external.isEmpty()) {
            cashbox.operations.put(external, result);
        }
        return data(copy(result));
    }

    private JSONObject ticket(JSONObject body) throws JSONException {
        Object found = cashboxOf(body);
        if (!(found instanceof Cashbox)) {
            return (JSONObject) found;
        }
        JSONObject check = ((Cashbox) found).checks.get(body.optString("ExternalCheckNumber", ""));
        if (check == null) {
            return error(13, "Check not found");
        }
        return data(new JSONObject().put("Lines", copy(check.getJSONArray("TicketPrintFormat"))));
    }

    private JSONObject report(JSONObject body, boolean close) throws JSONException {
        Object found = cashboxOf(body);
        if (!(found instanceof Cashbox)) {
            return (JSONObject) found;
        }
        Cashbox cashbox = (Cashbox) found;
        if (!cashbox.shiftOpen) {
            return error(12, "Shift is closed");
        }
        long now = System.currentTimeMillis();
        JSONObject report = new JSONObject();
        report.put("CashboxSN", cashbox.view.optString("UniqueNumber"));
        report.put("CashboxIN", cashbox.view.optString("IdentityNumber"));
        report.put("CashboxRN", cashbox.view.optString("RegistrationNumber"));
        report.put("ShiftNumber", cashbox.shiftNumber);
        report.put("StartOn", format(cashbox.shiftStart));
        report.put("ReportOn", format(now));
        if (close) {
            report.put("CloseOn", format(now));
        }
        report.put("StartNonNullable", nonNullable(cashbox.sellAtStart, cashbox.returnSellAtStart));
        report.put("EndNonNullable", nonNullable(cashbox.sellTotal, cashbox.returnSellTotal));
        report.put("Sell", cashbox.sell.toJson());
        report.put("ReturnSell", cashbox.returnSell.toJson());
        report.put("Buy", new Totals().toJson());
        report.put("ReturnBuy", new Totals().toJson());
        report.put("ControlSum", Integer.toHexString((cashbox.shiftNumber + ":" + cashbox.documentCount + ":" + round(cashbox.sellTotal)).hashCode()));
        report.put("DocumentCount", cashbox.documentCount);
        report.put("SumInCashbox", round(cashbox.cash));
        report.put("PutMoneySum", round(cashbox.putMoney));
        report.put("TakeMoneySum", round(cashbox.takeMoney));
        if (close) {
            cashbox.shiftOpen = false;
        }
        return data(report);
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private static JSONObject nonNullable(double sell, double returnSell) throws JSONException {
        return new JSONObject().put("Sell", round(sell)).put("Buy", 0).put("ReturnSell", round(returnSell)).put("ReturnBuy", 0);
    }

    private static JSONObject line(String value, int style) throws JSONException {
        return new JSONObject().put("Value", value).put("Style", style).put("Type", style == 2 ? 2 : 0);
    }

    private static JSONObject data(Object data) throws JSONException {
        return new JSONObject().put("Data", data);
    }

    private static JSONObject error(int code, String text) {
        try {
            return new JSONObject().put("Errors", new JSONArray().put(new JSONObject().put("Code", code).put("Text", text)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String format(long time) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(new Date(time));
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
