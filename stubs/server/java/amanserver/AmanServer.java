package amanserver;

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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Aman online cash register cloud (Kazakhstan), which app.aman.AmanUtils posts to
 * (https://kassa.aman.com.kz/ru/api/v2/, the "pref_aman_api_url" preference; used by
 * com.mellelor.pos.ActKktConnectionAman, ActMoney, MainFragment, ShiftDetailFragment,
 * OpenShiftDialog, CloseShiftView). That service can't be had, so this one runs on this machine's
 * loopback (free port, getBaseUrl() for the preference) and keeps the accounts it is given
 * (addAccount: e-mail and password), their tokens, and per account the shift, the cash, the
 * tickets and the shift's totals. Every request is a JSON POST; the answer is {"status",
 * "operation", "body"}:
 * <ul>
 * <li>authenticate {email, password}: body.user.api_token, a new token;</li>
 * <li>refresh_token {api_token}: a new token in body.user.api_token, the old one ends;</li>
 * <li>open_smena, close_smena (body.result.report.zxReport, the shift's totals), report_x
 * (body.ofd.report.zxReport) {api_token};</li>
 * <li>deposit, withdrawal {api_token, summ};</li>
 * <li>sell, sell_return {api_token, data: a JSON text {type, items [{articul, cnt, price, name,
 * excise}], nal, card, sdacha}}: body.result.ticket {ticketNumber, qrCode (Base64), and the items,
 * nal, card and sdacha it took} and body.check,
 * the ticket as a Base64 JPEG;</li>
 * <li>last_ticket {api_token}: body.journal.ticket, the last one.</li>
 * </ul>
 * Failures have "operation" false, a status (401 wrong e-mail, password or token; 400 shift already
 * open or not open; 422 empty ticket, payments short of the sum, not enough cash; 404 unknown
 * request) and body.message.
 */
public final class AmanServer {

    private static final String ROOT = "/ru/api/v2/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Cashbox> cashboxes = new HashMap<>();

    /** One account's register: its shift, cash and tickets. */
    private static final class Cashbox {
        final List<JSONObject> tickets = new ArrayList<>();
        int shiftNumber;
        boolean shiftOpen;
        double cash;
        // per shift: [count, cash, card] of sales and of returns, deposits and withdrawals
        final double[] sells = new double[3];
        final double[] returns = new double[3];
        double deposits;
        double withdrawals;
    }

    private AmanServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext(ROOT, this::handle);
    }

    public static AmanServer start() throws IOException {
        AmanServer server = new AmanServer();
        server.http.start();
        return server;
    }

    /** The root to store in the app's "pref_aman_api_url" preference. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public synchronized void addAccount(String email, String password) {
        passwords.put(email, password);
        cashboxes.put(email, new Cashbox());
    }

    /** Whether the token is the account's current one. */
    public synchronized boolean isToken(String email, String token) {
        return email.equals(tokens.get(token));
    }

    /** The account's tickets so far (copies). */
    public synchronized List<JSONObject> getTickets(String email) {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject ticket : cashboxes.get(email).tickets) {
            try {
                copies.add(new JSONObject(ticket.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return copies;
    }

    // ── Requests ────────────────────────────────────────────────────────────

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        String name = exchange.getRequestURI().getPath().substring(ROOT.length());
        JSONObject answer;
        synchronized (this) {
            try {
                JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                answer = "POST".equals(exchange.getRequestMethod()) ? route(name, request) : failure(404, "Not found");
            } catch (JSONException e) {
                answer = failure(422, "Bad request");
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String name, JSONObject request) throws JSONException {
        if (name.equals("authenticate")) {
            String email = request.optString("email", "");
            String password = passwords.get(email);
            if (password == null || !password.equals(request.optString("password", ""))) {
                return failure(401, "Wrong e-mail or password");
            }
            return user(email);
        }
        String email = tokens.get(request.optString("api_token", ""));
        if (email == null) {
            return failure(401, "Wrong token");
        }
        Cashbox box = cashboxes.get(email);
        switch (name) {
            case "refresh_token":
                tokens.remove(request.optString("api_token", ""));
                return user(email);
            case "open_smena":
                if (box.shiftOpen) {
                    return failure(400, "The shift is already open");
                }
                box.shiftOpen = true;
                box.shiftNumber++;
                java.util.Arrays.fill(box.sells, 0);
                java.util.Arrays.fill(box.returns, 0);
                box.deposits = 0;
                box.withdrawals = 0;
                return success(new JSONObject().put("message", "The shift is open").put("shift", box.shiftNumber));
            case "close_smena":
            case "report_x":
                if (!box.shiftOpen) {
                    return failure(400, "No open shift");
                }
                JSONObject report = new JSONObject().put("zxReport", zxReport(box));
                box.shiftOpen = !name.equals("close_smena");
                return success(new JSONObject().put(box.shiftOpen ? "ofd" : "result", new JSONObject().put("report", report)));
            case "deposit":
            case "withdrawal":
                if (!box.shiftOpen) {
                    return failure(400, "No open shift");
                }
                double summ = request.optDouble("summ", 0);
                boolean in = name.equals("deposit");
                if (!in && summ > box.cash + 0.005) {
                    return failure(422, "Not enough cash");
                }
                box.cash += in ? summ : -summ;
                if (in) {
                    box.deposits += summ;
                } else {
                    box.withdrawals += summ;
                }
                return success(new JSONObject().put("message", "Done").put("cash", box.cash));
            case "sell":
            case "sell_return":
                return ticket(box, name.equals("sell"), new JSONObject(request.optString("data", "{}")));
            case "last_ticket":
                if (box.tickets.isEmpty()) {
                    return failure(404, "No tickets yet");
                }
                return success(new JSONObject().put("journal", new JSONObject().put("ticket", box.tickets.get(box.tickets.size() - 1))));
            default:
                return failure(404, "Not found");
        }
    }

    private JSONObject user(String email) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, email);
        return success(new JSONObject().put("user", new JSONObject().put("email", email).put("api_token", token)));
    }

    private JSONObject ticket(Cashbox box, boolean sell, JSONObject data) throws JSONException {
        if (!box.shiftOpen) {
            return failure(400, "No open shift");
        }
        JSONArray items = data.optJSONArray("items");
        if (items == null || items.length() == 0) {
            return failure(422, "The ticket has no items");
        }
        List<String> lines = new ArrayList<>();
        lines.add(sell ? "SALE" : "RETURN");
        double sum = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            double cost = Double.parseDouble(item.optString("cnt", "0")) * item.optDouble("price", 0);
            sum += cost;
            lines.add(item.optString("name") + "  " + item.optString("cnt") + " x " + item.optDouble("price", 0)
                    + " = " + String.format(Locale.US, "%.2f", cost));
        }
        double card = data.optDouble("card", 0);
        if (data.optDouble("nal", 0) + card < sum - 0.005) {
            return failure(422, "The payments do not cover the sum");
        }
        double cash = Math.max(0, sum - card);
        if (!sell && cash > box.cash + 0.005) {
            return failure(422, "Not enough cash");
        }
        box.cash += sell ? cash : -cash;
        double[] totals = sell ? box.sells : box.returns;
        totals[0]++;
        totals[1] += cash;
        totals[2] += sum - cash;
        String number = String.valueOf(1000000 + box.tickets.size() + 1);
        lines.add(String.format(Locale.US, "TOTAL %.2f  cash %.2f  card %.2f", sum, cash, sum - cash));
        lines.add("Ticket " + number + ", shift " + box.shiftNumber);
        String qr = "ticket=" + number + "&sum=" + String.format(Locale.US, "%.2f", sum) + "&t=" + System.currentTimeMillis();
        JSONObject ticket = new JSONObject().put("ticketNumber", number).put("sum", sum)
                .put("qrCode", Base64.getEncoder().encodeToString(qr.getBytes(StandardCharsets.UTF_8)))
                .put("items", items).put("nal", data.optDouble("nal", 0)).put("card", card)
                .put("sdacha", data.optDouble("sdacha", 0));
        box.tickets.add(ticket);
        return success(new JSONObject().put("result", new JSONObject().put("ticket", ticket)).put("check", jpeg(lines)));
    }

    private static JSONObject zxReport(Cashbox box) throws JSONException {
        Calendar now = Calendar.getInstance();
        JSONObject dateTime = new JSONObject()
                .put("date", new JSONObject().put("day", now.get(Calendar.DAY_OF_MONTH)).put("month", now.get(Calendar.MONTH) + 1).put("year", now.get(Calendar.YEAR)))
                .put("time", new JSONObject().put("hour", now.get(Calendar.HOUR_OF_DAY)).put("minute", now.get(Calendar.MINUTE)).put("second", now.get(Calendar.SECOND)));
        JSONArray operations = new JSONArray()
                .put(operation("OPERATION_SELL", box.sells))
                .put(operation("OPERATION_SELL_RETURN", box.returns));
        JSONArray placements = new JSONArray()
                .put(new JSONObject().put("operation", "MONEY_PLACEMENT_DEPOSIT").put("operationsSum", money(box.deposits)))
                .put(new JSONObject().put("operation", "MONEY_PLACEMENT_WITHDRAWAL").put("operationsSum", money(box.withdrawals)));
        return new JSONObject().put("shiftNumber", box.shiftNumber).put("dateTime", dateTime)
                .put("ticketOperations", operations).put("moneyPlacements", placements).put("cashSum", money(box.cash));
    }

    private static JSONObject operation(String name, double[] totals) throws JSONException {
        JSONArray payments = new JSONArray()
                .put(new JSONObject().put("payment", "PAYMENT_CASH").put("sum", money(totals[1])))
                .put(new JSONObject().put("payment", "PAYMENT_CARD").put("sum", money(totals[2])));
        return new JSONObject().put("operation", name).put("ticketsCount", (int) totals[0])
                .put("ticketsSum", money(totals[1] + totals[2])).put("payments", payments);
    }

    private static JSONObject money(double sum) throws JSONException {
        long cents = Math.round(sum * 100);
        return new JSONObject().put("bills", cents / 100).put("coins", cents % 100);
    }

    /** The ticket's lines drawn black on white, as a Base64 JPEG. */
    private static String jpeg(List<String> lines) {
        BufferedImage image = new BufferedImage(384, 24 * lines.size() + 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(lines.get(i), 8, 24 * (i + 1));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static JSONObject success(JSONObject body) throws JSONException {
        return new JSONObject().put("status", 200).put("operation", true).put("body", body);
    }

    private static JSONObject failure(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("operation", false)
                    .put("body", new JSONObject().put("message", message));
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
