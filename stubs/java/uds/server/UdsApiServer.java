/*
 * Runs an HTTP server on the loopback address and a free port, answering one API root from the
 * customers, settings, credentials and operations held in memory. Requests are answered only after
 * start is called. Each exchange goes through handle: it reads the body, then takes the instance
 * lock to record the request, check the Authorization header and dispatch by method and path to
 * answer, purchase or refund, and writes the JSON reply after releasing the lock. Because the
 * setup calls and read-outs share that lock, they wait for a request that is in progress. A body
 * that is not valid JSON, or a purchase with no receipt total, cash or points, gets a 400
 * badRequest.
 */
package uds.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the UDS partner API (https://api.uds.app/partner/v2/, reached by
 * app/api/UdsClientFactory through UdsApi) on this machine, for runs and tests that set the
 * preference "pref_uds_api_url" to {@link #getBaseUrl()}; made with another root, it stands in for
 * the Ainur loyalty gateway (https://api.ainur.app/, reached by UdsClientFactory.createAinurService
 * through the same UdsApi under "{clientId}/integration/loyalty/{integrationId}/", its address from
 * the preference "pref_ainur_api_url").
 *
 * It keeps the customers, the company settings and the credentials it is given, and the operations
 * posted to it, and answers the paths UdsApi calls: GET customers/find (by code or phone, with the
 * points the purchase total allows), GET settings, POST operations (spends the points, earns the
 * customer's cashback on the cash part, one operation per nonce), GET operations/{id} and POST
 * operations/{id}/refund (gives back points and takes back cashback in proportion to the refunded
 * part). Errors come as {"errorCode": ..., "message": ...}: notFound (404), badRequest (400),
 * insufficientPoints (400), unauthorized (401). Every request is recorded in {@link #getRequests()}.
 */
public final class UdsApiServer {
    private static final String ROOT = "/partner/v2/";
    private final String root;

    /** A customer as the service keeps it. */
    public static final class Customer {
        public final String uid;
        public final String code;
        public final String phone;
        public final String displayName;
        public final long participantId;
        public double points;
        public final double discountRate;
        public final double cashbackRate;
        public final String membershipTier;

        public Customer(String uid, String code, String phone, String displayName, long participantId,
                double points, double discountRate, double cashbackRate, String membershipTier) {
            this.uid = uid;
            this.code = code;
            this.phone = phone;
            this.displayName = displayName;
            this.participantId = participantId;
            this.points = points;
            this.discountRate = discountRate;
            this.cashbackRate = cashbackRate;
            this.membershipTier = membershipTier;
        }
    }

    /** An operation as the service keeps it: a purchase or a refund of one. */
    public static final class Operation {
        public final long id;
        public final String state;
        public final Customer customer;
        public final double total;
        public final double cash;
        public final double points;
        public final double earned;
        public final String nonce;
        public final String number;
        public final String cashierName;
        public double refunded;

        Operation(long id, String state, Customer customer, double total, double cash, double points,
                double earned, String nonce, String number, String cashierName) {
            this.id = id;
            this.state = state;
            this.customer = customer;
            this.total = total;
            this.cash = cash;
            this.points = points;
            this.earned = earned;
            this.nonce = nonce;
            this.number = number;
            this.cashierName = cashierName;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("state", state).put("points", points)
                    .put("cash", cash).put("total", total);
        }
    }

    private final HttpServer server;
    private final List<Customer> customers = new ArrayList<>();
    private final Map<Long, Operation> operations = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private JSONObject settings;
    private double maxScoresDiscount;
    private String authorization;
    private long nextOperationId = 1;

    public UdsApiServer() throws IOException {
        this(ROOT);
    }

    /**
     * The same API under another root: the Ainur loyalty gateway serves it under
     * "/{clientId}/integration/loyalty/{integrationId}/" (UdsClientFactory.createAinurService, whose
     * preference "pref_ainur_api_url" then names this server's address with "/").
     */
    public UdsApiServer(String root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(root, this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to put under "pref_uds_api_url"; ends with '/' as Retrofit needs. */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + root;
    }

    /** Only requests with these Basic credentials are answered; without any, all are. */
    public synchronized void setCredentials(String companyId, String apiKey) {
        authorization = "Basic " + Base64.getEncoder().encodeToString((companyId + ":" + apiKey).getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void addCustomer(Customer customer) {
        customers.add(customer);
    }

    /**
     * The company settings answered on GET settings, as given. loyaltyProgramSettings.maxScoresDiscount
     * (else marketingSettings') is the percent of a purchase that points may pay.
     */
    public synchronized void setSettings(JSONObject companySettings) {
        settings = companySettings;
        JSONObject loyalty = companySettings.optJSONObject("loyaltyProgramSettings");
        JSONObject marketing = companySettings.optJSONObject("marketingSettings");
        double loyaltyMax = loyalty != null ? loyalty.optDouble("maxScoresDiscount", 0.0) : 0.0;
        maxScoresDiscount = loyaltyMax > 0.0 ? loyaltyMax : marketing != null ? marketing.optDouble("maxScoresDiscount", 0.0) : 0.0;
    }

    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<Operation> getOperations() {
        return new ArrayList<>(operations.values());
    }

    public synchronized Customer findCustomer(String uid, String code, String phone) {
        for (Customer customer : customers) {
            if ((uid != null && uid.equals(customer.uid)) || (code != null && code.equals(customer.code))
                    || (phone != null && phone.equals(customer.phone))) {
                return customer;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(root.length());
        String query = exchange.getRequestURI().getRawQuery();
        String body = readBody(exchange.getRequestBody());
        int status;
        JSONObject answer;
        synchronized (this) {
            requests.add(method + " " + path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body));
            try {
                if (authorization != null && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                    answer = error("unauthorized", "Wrong company id or API key");
                } else {
                    Object[] result = answer(method, path, parseQuery(query), body);
                    status = (Integer) result[0];
                    answer = (JSONObject) result[1];
                }
            } catch (JSONException e) {
                status = 400;
                answer = error("badRequest", e.getMessage());
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] answer(String method, String path, Map<String, String> query, String body) throws JSONException {
        String[] parts = path.split("/");
        if ("GET".equals(method) && "customers/find".equals(path)) {
            Customer customer = findCustomer(null, query.get("code"), query.get("phone"));
            if (customer == null) {
                return new Object[]{404, error("notFound", "Customer not found")};
            }
            double total = query.containsKey("total") ? Double.parseDouble(query.get("total")) : 0.0;
            double maxPoints = Math.max(Math.min(customer.points, Math.floor(total * maxScoresDiscount) / 100.0), 0.0);
            JSONObject purchase = new JSONObject().put("maxPoints", maxPoints).put("total", total);
            return new Object[]{200, new JSONObject().put("user", userJson(customer)).put("purchase", purchase)};
        }
        if ("GET".equals(method) && "settings".equals(path)) {
            if (settings == null) {
                return new Object[]{404, error("notFound", "No settings")};
            }
            return new Object[]{200, settings};
        }
        if ("POST".equals(method) && "operations".equals(path)) {
            return purchase(new JSONObject(body));
        }
        if (parts.length >= 2 && "operations".equals(parts[0])) {
            Operation operation = parseId(parts[1]) != null ? operations.get(parseId(parts[1])) : null;
            if (operation == null) {
                return new Object[]{404, error("notFound", "Operation not found")};
            }
            if ("GET".equals(method) && parts.length == 2) {
                return new Object[]{200, operation.toJson()};
            }
            if ("POST".equals(method) && parts.length == 3 && "refund".equals(parts[2])) {
                return refund(operation, body.isEmpty() ? new JSONObject() : new JSONObject(body));
            }
        }
        return new Object[]{404, error("notFound", "No such path: " + method + " " + path)};
    }

    private Object[] purchase(JSONObject request) throws JSONException {
        String nonce = request.optString("nonce", null);
        if (nonce != null) {
            for (Operation operation : operations.values()) {
                if (nonce.equals(operation.nonce)) {
                    return new Object[]{200, operation.toJson()};
                }
            }
        }
        JSONObject participant = request.optJSONObject("participant");
        Customer customer = findCustomer(participant != null ? participant.optString("uid", null) : null,
                request.optString("code", null), participant != null ? participant.optString("phone", null) : null);
        if (customer == null) {
            return new Object[]{404, error("notFound", "Customer not found")};
        }
        JSONObject receipt = request.getJSONObject("receipt");
        double total = receipt.getDouble("total");
        double cash = receipt.getDouble("cash");
        double points = receipt.getDouble("points");
        if (points > customer.points) {
            return new Object[]{400, error("insufficientPoints", "Not enough points")};
        }
        double earned = Math.floor(cash * customer.cashbackRate) / 100.0;
        customer.points = customer.points - points + earned;
        JSONObject cashier = request.optJSONObject("cashier");
        Operation operation = new Operation(nextOperationId++, "NORMAL", customer, total, cash, points, earned, nonce,
                receipt.optString("number", null), cashier != null ? cashier.optString("name", null) : null);
        operations.put(operation.id, operation);
        return new Object[]{200, operation.toJson()};
    }

    private Object[] refund(Operation operation, JSONObject request) throws JSONException {
        double left = operation.total - operation.refunded;
        double amount = request.has("partialAmount") && request.getDouble("partialAmount") > 0.0 ? request.getDouble("partialAmount") : left;
        if (!"NORMAL".equals(operation.state) || amount > left) {
            return new Object[]{400, error("badRequest", "Nothing to refund")};
        }
        double share = operation.total > 0.0 ? amount / operation.total : 1.0;
        double points = Math.round(operation.points * share * 100.0) / 100.0;
        double earned = Math.round(operation.earned * share * 100.0) / 100.0;
        double cash = Math.round(operation.cash * share * 100.0) / 100.0;
        operation.refunded += amount;
        operation.customer.points = operation.customer.points + points - earned;
        Operation refund = new Operation(nextOperationId++, "REVERSAL", operation.customer, -amount, -cash, -points, -earned,
                null, operation.number, operation.cashierName);
        operations.put(refund.id, refund);
        return new Object[]{200, refund.toJson()};
    }

    private static JSONObject userJson(Customer customer) throws JSONException {
        JSONObject participant = new JSONObject().put("id", customer.participantId).put("points", customer.points)
                .put("discountRate", customer.discountRate).put("cashbackRate", customer.cashbackRate);
        if (customer.membershipTier != null) {
            participant.put("membershipTier", new JSONObject().put("uid", customer.membershipTier).put("name", customer.membershipTier));
        }
        return new JSONObject().put("uid", customer.uid).put("displayName", customer.displayName)
                .put("phone", customer.phone).put("participant", participant);
    }

    private static JSONObject error(String errorCode, String message) {
        try {
            return new JSONObject().put("errorCode", errorCode).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
