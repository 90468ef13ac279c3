/*
 * Serves a JSON HTTP API on the loopback address, answering from seed data that is held in memory
 * and changed in place; nothing is written back to the seed file. handle turns each request to "/"
 * into a Call, with the method, query, trimmed body and URL-decoded path segments. Under the
 * server's own lock it then looks up the Basic-auth user and hands the Call to route, which
 * dispatches to the company handlers. So every read and write of users, companies, metrics and the
 * id counter happens on one lock, the same one the synchronized getters take, and those getters
 * return copies made by re-parsing. A thrown HttpError becomes its status with that code as the
 * error. A JSONException becomes status 400 with error "422".
 */
package posserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's own server, which the app reaches at https://primary.example (the
 * "api_server_setting" preference, see com.mellelor.pos.lib.RemoteApi and ApiClient): the JSON API
 * under /api and, per company, under /api/{client}. That server can't be had, so this one runs on
 * this machine (127.0.0.1) and answers the same requests from the data it holds, loaded from
 * seed.json beside this file (or a file given to main) and changed as the app writes to it:
 * <ul>
 * <li>GET /api/profile checks the HTTP Basic e-mail and password against its users and answers the
 * user with its positions (company id, role, rights, company settings, tariff, staff);</li>
 * <li>every other request needs the same authorization, and those under /api/{client} a position
 * in that company;</li>
 * <li>taxes, accounts, integrations, loyalty, sources, registers, staff, suppliers, stores, catalog
 * and categories, clients, shifts and documents are served from the company's data; clients,
 * stores, the company settings, shifts, documents, orders, user properties and events and metrics
 * that the app posts are kept and served back.</li>
 * </ul>
 * Answers are {"status": true, "data": ...}, or {"status": false, "error": code}. The fiscal
 * services the app reaches through its server (webkassa, checkbox, ofd, ekassa) are not served:
 * they answer HTTP 404 unless a stand-in of the service is mounted under its path (mount).
 */
public final class PosServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final JSONArray users;
    private final JSONObject companies;
    private final JSONObject location;
    private final JSONArray metrics = new JSONArray();
    private long lastId = System.currentTimeMillis() / 1000;

    private PosServer(JSONObject seed, int port) throws IOException {
        users = seed.optJSONArray("users") != null ? seed.optJSONArray("users") : new JSONArray();
        companies = seed.optJSONObject("companies") != null ? seed.optJSONObject("companies") : new JSONObject();
        location = seed.optJSONObject("location") != null ? seed.optJSONObject("location") : new JSONObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server with the data of seed.json on the given port (0: any free port). */
    public static PosServer start(int port) throws IOException {
        return start(port, readSeed(null));
    }

    /** Starts a server holding the given data (the form of seed.json) on the given port. */
    public static PosServer start(int port, JSONObject seed) throws IOException {
        PosServer server = new PosServer(seed, port);
        server.http.start();
        return server;
    }

    /** The data of seed.json, or of the given file. */
    public static JSONObject readSeed(File file) throws IOException {
        byte[] bytes;
        if (file != null) {
            bytes = Files.readAllBytes(file.toPath());
        } else {
            try (InputStream in = PosServer.class.getResourceAsStream("seed.json")) {
                if (in == null) {
                    throw new IOException("seed.json is not on the class path");
                }
                bytes = readAll(in);
            }
        }
        try {
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad seed data: " + e.getMessage(), e);
        }
    }

    /** The address to store in the app's "api_server_setting" preference. */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Hands the requests under the path to another stand-in (a service reached through this server). */
    public void mount(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** The documents of a company as stored, for a look from outside (tests). */
    public synchronized JSONArray getDocuments(String client) {
        JSONObject company = companies.optJSONObject(client);
        return company != null ? copy(list(company, "docs")) : new JSONArray();
    }

    /** The clients of a company as stored, for a look from outside (tests). */
    public synchronized JSONArray getClients(String client) {
        JSONObject company = companies.optJSONObject(client);
        return company != null ? copy(list(company, "clients")) : new JSONArray();
    }

    /** The shifts of a company as stored, for a look from outside (tests). */
    public synchronized JSONArray getShifts(String client) {
        JSONObject company = companies.optJSONObject(client);
        return company != null ? copy(list(company, "shifts")) : new JSONArray();
    }

    /** The orders (money orders among them) of a company as stored, for a look from outside (tests). */
    public synchronized JSONArray getOrders(String client) {
        JSONObject company = companies.optJSONObject(client);
        return company != null ? copy(list(company, "orders")) : new JSONArray();
    }

    /** Runs the server in the foreground: [port, default 8080] [seed file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        JSONObject seed = readSeed(args.length > 1 ? new File(args[1]) : null);
        PosServer server = start(port, seed);
        System.out.println("POS server stand-in at " + server.getAddress());
    }

    // ── Requests ────────────────────────────────────────────────────────────

    /** One request, parsed. */
    private static final class Call {
        String method;
        List<String> path;
        Map<String, String> query;
        String body;
        JSONObject user;
        String remote;
    }

    /** An answer with an HTTP status other than 200. */
    private static final class HttpError extends Exception {
        final int code;

        HttpError(int code) {
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.query = parseQuery(exchange.getRequestURI().getRawQuery());
            call.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            call.remote = exchange.getRemoteAddress().getAddress().getHostAddress();
            call.path = new ArrayList<>();
            for (String part : exchange.getRequestURI().getRawPath().split("/")) {
                if (!part.isEmpty()) {
                    call.path.add(URLDecoder.decode(part, "UTF-8"));
                }
            }
            synchronized (this) {
                call.user = authorize(exchange.getRequestHeaders().getFirst("Authorization"));
                answer = route(call);
            }
        } catch (HttpError e) {
            code = e.code;
            answer = failure(String.valueOf(e.code));
        } catch (JSONException e) {
            code = 400;
            answer = failure("422");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(Call call) throws HttpError, JSONException {
        List<String> p = call.path;
        if (p.isEmpty() || !p.get(0).equals("api") || p.size() < 2) {
            throw new HttpError(404);
        }
        String first = p.get(1);
        switch (first) {
            case "profile":
                return profile(call);
            case "ip-location":
                return ipLocation(call);
            case "metrics":
                return postMetrics(call);
            case "users":
                return userRecord(call);
            case "webkassa":
            case "checkbox":
            case "ofd":
            case "ekassa":
                throw new HttpError(404);
            default:
                return companyCall(call, first, p.subList(2, p.size()));
        }
    }

    /** GET /api/profile: the user of the given e-mail and password, with its positions. */
    private Object profile(Call call) throws HttpError, JSONException {
        expect(call, "GET");
        if (call.user == null) {
            return failure("501");
        }
        JSONArray data = new JSONArray();
        data.put(profileOf(call.user));
        return success(data);
    }

    private JSONObject profileOf(JSONObject user) throws JSONException {
        JSONObject view = copy(user);
        view.remove("password");
        view.remove("props");
        view.remove("events");
        JSONObject positions = new JSONObject();
        JSONObject own = user.optJSONObject("positions");
        for (String client : names(own)) {
            JSONObject position = copy(own.optJSONObject(client));
            JSONObject company = companies.optJSONObject(client);
            JSONObject data = company != null && company.optJSONObject("data") != null
                    ? copy(company.optJSONObject("data")) : new JSONObject();
            data.put("staff", staffOf(client, false));
            position.put("data", data);
            positions.put(client, position);
        }
        view.put("positions", positions);
        return view;
    }

    /**
     * The users holding a position in the company: an object keyed by user id for the profile, or
     * the list that /staff answers.
     */
    private Object staffOf(String client, boolean asList) throws JSONException {
        JSONObject byId = new JSONObject();
        JSONArray list = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            JSONObject positions = user != null ? user.optJSONObject("positions") : null;
            JSONObject position = positions != null ? positions.optJSONObject(client) : null;
            if (position == null) {
                continue;
            }
            JSONObject data = new JSONObject();
            data.put("name", user.optString("name", ""));
            data.put("email", user.optString("email", ""));
            data.put("phone", user.optLong("phone", 0));
            data.put("pic", user.optString("pic", ""));
            data.put("created", user.optLong("created", 0));
            JSONObject member = new JSONObject();
            member.put("_id", user.optString("_id", ""));
            member.put("type", position.optString("type", ""));
            member.put("invited", position.optLong("invited", 0));
            if (!position.isNull("stopped")) {
                member.put("stopped", position.optLong("stopped", 0));
            }
            member.put("stores", position.optJSONArray("stores") != null ? position.optJSONArray("stores") : new JSONArray());
            member.put("data", data);
            byId.put(user.optString("_id", ""), member);
            list.put(member);
        }
        return asList ? list : byId;
    }

    /** GET /api/ip-location: the caller's address as this server sees it, and its place. */
    private Object ipLocation(Call call) throws HttpError, JSONException {
        expect(call, "GET");
        JSONObject answer = new JSONObject();
        answer.put("status", "success");
        answer.put("query", call.remote);
        answer.put("lat", location.optDouble("lat", 0));
        answer.put("lon", location.optDouble("lon", 0));
        return answer;
    }

    /** POST /api/metrics: kept with the user who sent them. */
    private Object postMetrics(Call call) throws HttpError, JSONException {
        expect(call, "POST");
        requireUser(call);
        JSONObject metric = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
        metric.put("_user", call.user.optString("_id", ""));
        metric.put("received", now());
        metrics.put(metric);
        return success(null);
    }

    /** POST /api/users/{id}/props and /api/users/{id}/events, for the signed-in user only. */
    private Object userRecord(Call call) throws HttpError, JSONException {
        expect(call, "POST");
        requireUser(call);
        List<String> p = call.path;
        if (p.size() != 4) {
            throw new HttpError(404);
        }
        if (!p.get(2).equals(call.user.optString("_id", ""))) {
            return failure("403");
        }
        if (p.get(3).equals("props")) {
            JSONObject props = call.user.optJSONObject("props");
            if (props == null) {
                props = new JSONObject();
                call.user.put("props", props);
            }
            JSONArray operations = new JSONArray(call.body.isEmpty() ? "[]" : call.body);
            for (int i = 0; i < operations.length(); i++) {
                JSONObject op = operations.optJSONObject(i);
                if (op == null) {
                    continue;
                }
                String key = op.optString("key", "");
                switch (op.optString("op", "")) {
                    case "update_or_create":
                        props.put(key, op.opt("value"));
                        break;
                    case "add":
                        props.put(key, props.optDouble(key, 0) + op.optDouble("value", 0));
                        break;
                    case "delete":
                        props.remove(key);
                        break;
                    default:
                        return failure("422");
                }
            }
            return success(props);
        } else if (p.get(3).equals("events")) {
            JSONObject event = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
            if (event.optString("event", "").isEmpty()) {
                return failure("422");
            }
            event.put("time", now());
            list(call.user, "events").put(event);
            return success(null);
        }
        throw new HttpError(404);
    }

    // ── Company data ────────────────────────────────────────────────────────

    private Object companyCall(Call call, String client, List<String> p) throws HttpError, JSONException {
        requireUser(call);
        JSONObject company = companies.optJSONObject(client);
        JSONObject positions = call.user.optJSONObject("positions");
        JSONObject position = positions != null ? positions.optJSONObject(client) : null;
        if (company == null || position == null) {
            return failure("403");
        }
        if (!position.isNull("stopped")) {
            return failure("505");
        }
        if (p.isEmpty()) {
            throw new HttpError(404);
        }
        String what = p.get(0);
        String id = p.size() > 1 ? p.get(1) : null;
        switch (what) {
            case "company":
                expect(call, "PUT");
                return updateCompany(company, call);
            case "taxes":
            case "accounts":
            case "integrations":
            case "suppliers":
                expect(call, "GET");
                return success(live(list(company, what)));
            case "sources":
                expect(call, "GET");
                return success(list(company, "sources"));
            case "loyalty":
                expect(call, "GET");
                JSONObject loyalty = company.optJSONObject("loyalty");
                return loyalty != null ? success(loyalty) : failure("404");
            case "staff":
                expect(call, "GET");
                return success(staffOf(client, true));
            case "registers":
                expect(call, "GET");
                return id == null ? success(live(list(company, "registers"))) : one(list(company, "registers"), id);
            case "stores":
                if (id == null) {
                    expect(call, "GET");
                    return success(live(list(company, "stores")));
                }
                expect(call, "PUT");
                return update(list(company, "stores"), id, call);
            case "catalog":
                expect(call, "GET");
                if ("categories".equals(id)) {
                    return categories(company);
                }
                return page(live(list(company, "catalog")), call);
            case "clients":
                return clients(company, id, call);
            case "shifts":
                return shifts(company, client, p, call);
            case "docs":
                return docs(company, client, id, call);
            case "doc":
                return doc(company, id, call);
            case "orders":
                expect(call, "POST");
                return orders(company, call);
            case "marking":
                expect(call, "POST");
                if (!"check".equals(id)) {
                    throw new HttpError(404);
                }
                return marking(company, call);
            default:
                throw new HttpError(404);
        }
    }

    /** PUT /company: the company settings sent replace the stored ones, key by key. */
    private Object updateCompany(JSONObject company, Call call) throws JSONException {
        JSONObject data = company.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
            company.put("data", data);
        }
        JSONObject settings = data.optJSONObject("settings");
        if (settings == null) {
            settings = new JSONObject();
            data.put("settings", settings);
        }
        JSONObject stored = settings.optJSONObject("company");
        if (stored == null) {
            stored = new JSONObject();
            settings.put("company", stored);
        }
        JSONObject sent = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
        for (String key : names(sent)) {
            stored.put(key, sent.get(key));
        }
        return success(stored);
    }

    /** The names of the catalog categories: those of the products, then the company's own. */
    private Object categories(JSONObject company) throws JSONException {
        Set<String> names = new LinkedHashSet<>();
        JSONArray catalog = list(company, "catalog");
        for (int i = 0; i < catalog.length(); i++) {
            JSONObject product = catalog.optJSONObject(i);
            JSONArray categories = product != null && !product.optBoolean("deleted", false)
                    ? product.optJSONArray("categories") : null;
            for (int k = 0; categories != null && k < categories.length(); k++) {
                names.add(categories.optString(k, ""));
            }
        }
        JSONArray own = list(company, "categories");
        for (int i = 0; i < own.length(); i++) {
            names.add(own.optString(i, ""));
        }
        names.remove("");
        JSONObject answer = success(new JSONArray(names));
        answer.put("objects", names.size());
        return answer;
    }

    /** /clients: the list (paged, debt=true: those owing money), one client, new and changed ones. */
    private Object clients(JSONObject company, String id, Call call) throws HttpError, JSONException {
        JSONArray clients = list(company, "clients");
        if (id == null && call.method.equals("GET")) {
            JSONArray found = live(clients);
            if ("true".equals(call.query.get("debt"))) {
                JSONArray owing = new JSONArray();
                for (int i = 0; i < found.length(); i++) {
                    if (found.optJSONObject(i).optDouble("debt", 0) > 0) {
                        owing.put(found.optJSONObject(i));
                    }
                }
                found = owing;
            }
            return page(found, call);
        } else if (id == null) {
            expect(call, "POST");
            String uuid = call.query.get("uuid");
            if (uuid != null) {
                JSONObject earlier = findBy(clients, "uuid", uuid);
                if (earlier != null) {
                    return success(earlier);
                }
            }
            JSONObject client = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
            if (client.optString("name", "").trim().isEmpty()) {
                return failure("422");
            }
            client.put("_id", newId());
            if (uuid != null) {
                client.put("uuid", uuid);
            }
            client.put("created", now());
            clients.put(client);
            return success(client);
        } else if (call.method.equals("GET")) {
            return one(clients, id);
        }
        expect(call, "PUT");
        return update(clients, id, call);
    }

    /** /shifts: open, search, one shift, close. */
    private Object shifts(JSONObject company, String client, List<String> p, Call call) throws HttpError, JSONException {
        JSONArray shifts = list(company, "shifts");
        String userId = call.user.optString("_id", "");
        if (p.size() == 1) {
            expect(call, "POST");
            JSONObject sent = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
            String registerId = sent.optString("_register", "");
            JSONObject register = findBy(list(company, "registers"), "_id", registerId);
            if (register == null || register.optBoolean("deleted", false)) {
                return failure("register_deleted");
            }
            for (int i = 0; i < shifts.length(); i++) {
                JSONObject shift = shifts.optJSONObject(i);
                if (!shift.isNull("closed")) {
                    continue;
                }
                boolean sameRegister = registerId.equals(shift.optString("_register", ""));
                boolean sameUser = userId.equals(shift.optString("_user", ""));
                if (sameRegister && sameUser) {
                    return success(shiftView(company, shift));
                } else if (sameRegister) {
                    return failure("shift_opened_other_user");
                } else if (sameUser) {
                    return failure("user_opened_shift_other_register");
                }
            }
            int number = 0;
            for (int i = 0; i < shifts.length(); i++) {
                if (registerId.equals(shifts.optJSONObject(i).optString("_register", ""))) {
                    number++;
                }
            }
            JSONObject shift = new JSONObject();
            shift.put("_id", newId());
            shift.put("_client", client);
            shift.put("_user", userId);
            shift.put("_register", registerId);
            shift.put("_store", register.optString("_store", ""));
            shift.put("number", String.valueOf(number + 1));
            shift.put("open", sent.optLong("open", now()));
            shift.put("closed", JSONObject.NULL);
            shift.put("money_start", register.optDouble("money", 0));
            if (sent.optJSONObject("device") != null) {
                shift.put("device", sent.optJSONObject("device"));
            }
            shifts.put(shift);
            return success(shiftView(company, shift));
        }
        String id = p.get(1);
        if (id.equals("search") && p.size() == 2) {
            expect(call, "POST");
            JSONObject filters = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
            JSONArray found = new JSONArray();
            for (int i = shifts.length() - 1; i >= 0; i--) {
                JSONObject shift = shifts.optJSONObject(i);
                if (matches(shift, filters)) {
                    found.put(shiftView(company, shift));
                }
            }
            return page(found, call);
        }
        JSONObject shift = findBy(shifts, "_id", id);
        if (shift == null) {
            return failure("404");
        }
        if (p.size() == 2) {
            expect(call, "GET");
            return success(shiftView(company, shift));
        }
        if (p.size() == 3 && p.get(2).equals("close")) {
            expect(call, "POST");
            if (!shift.isNull("closed")) {
                return failure("shift_closed");
            }
            if (!userId.equals(shift.optString("_user", ""))) {
                return failure("user_not_match");
            }
            JSONObject sent = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
            shift.put("closed", sent.optLong("closed", now()));
            JSONObject register = findBy(list(company, "registers"), "_id", shift.optString("_register", ""));
            shift.put("money_end", register != null ? register.optDouble("money", 0) : JSONObject.NULL);
            for (String key : names(sent)) {
                if (!key.startsWith("_") && !key.equals("closed") && !key.equals("open")) {
                    shift.put(key, sent.get(key));
                }
            }
            return success(shiftView(company, shift));
        }
        throw new HttpError(404);
    }

    /**
     * A shift with the totals of its documents by type ("docs": type, count, sum, discount_sum),
     * the orders booked in it (money orders and the payments of its documents) and its money at
     * the start and end ("data": open_money, close_money; the register's money while it is open).
     */
    private JSONObject shiftView(JSONObject company, JSONObject shift) throws JSONException {
        JSONObject view = copy(shift);
        String id = shift.optString("_id", "");
        Map<String, JSONObject> totals = new HashMap<>();
        JSONArray orders = new JSONArray();
        JSONArray docs = list(company, "docs");
        for (int i = 0; i < docs.length(); i++) {
            JSONObject doc = docs.optJSONObject(i);
            if (!id.equals(doc.optString("_shift", "")) || doc.optBoolean("deleted", false)) {
                continue;
            }
            String type = doc.optString("type", "");
            JSONObject total = totals.get(type);
            if (total == null) {
                total = new JSONObject();
                total.put("type", type);
                total.put("count", 0);
                total.put("sum", 0.0);
                total.put("discount_sum", 0.0);
                totals.put(type, total);
            }
            total.put("count", total.optInt("count") + 1);
            total.put("sum", total.optDouble("sum") + doc.optDouble("sum", 0));
            total.put("discount_sum", total.optDouble("discount_sum") + doc.optDouble("discount_sum", 0));
            JSONArray payments = doc.optJSONArray("orders");
            for (int j = 0; payments != null && j < payments.length(); j++) {
                orders.put(payments.opt(j));
            }
        }
        view.put("docs", new JSONArray(totals.values()));
        JSONArray all = list(company, "orders");
        for (int i = 0; i < all.length(); i++) {
            if (id.equals(all.optJSONObject(i).optString("_shift", ""))) {
                orders.put(all.optJSONObject(i));
            }
        }
        view.put("orders", orders);
        JSONObject register = findBy(list(company, "registers"), "_id", shift.optString("_register", ""));
        JSONObject store = findBy(list(company, "stores"), "_id", shift.optString("_store", ""));
        if (store != null) {
            view.put("store", store);
        }
        if (register != null && shift.isNull("closed")) {
            view.put("money_end", register.optDouble("money", 0));
        }
        view.put("data", new JSONObject().put("open_money", view.opt("money_start")).put("close_money", view.opt("money_end")));
        return view;
    }

    /** /docs/search (filters, paged) and /docs/{type} (a new document of that type). */
    private Object docs(JSONObject company, String client, String what, Call call) throws HttpError, JSONException {
        expect(call, "POST");
        JSONArray docs = list(company, "docs");
        if (what == null) {
            throw new HttpError(404);
        }
        if (what.equals("search")) {
            JSONObject filters = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
            JSONArray found = new JSONArray();
            for (int i = docs.length() - 1; i >= 0; i--) {
                JSONObject doc = docs.optJSONObject(i);
                if (!doc.optBoolean("deleted", false) && matches(doc, filters)) {
                    found.put(doc);
                }
            }
            return page(found, call);
        }
        String uuid = call.query.get("uuid");
        if (uuid != null && findBy(docs, "uuid", uuid) != null) {
            return failure("409");
        }
        JSONObject doc = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
        if (uuid != null) {
            doc.put("uuid", uuid);
        }
        doc.put("type", what);
        doc.put("_id", newId());
        doc.put("_client", client);
        if (doc.optString("_user", "").isEmpty()) {
            doc.put("_user", call.user.optString("_id", ""));
        }
        if (doc.optLong("date", 0) == 0) {
            doc.put("date", now());
        }
        if (doc.optString("number", "").isEmpty()) {
            doc.put("number", String.valueOf(docs.length() + 1));
        }
        docs.put(doc);
        book(company, doc);
        return success(doc);
    }

    /**
     * A sale puts the cash it took (the cash given less the change) into the register of the
     * document and takes the sold quantities off the
     * stock of its store; a sale return does the opposite.
     */
    private void book(JSONObject company, JSONObject doc) throws JSONException {
        int sign;
        if (doc.optString("type").equals("sales")) {
            sign = 1;
        } else if (doc.optString("type").equals("return_sales")) {
            sign = -1;
        } else {
            return;
        }
        JSONObject register = findBy(list(company, "registers"), "_id", doc.optString("_register", ""));
        if (register != null) {
            double cash = doc.optDouble("cash", doc.optDouble("sum", 0)) - doc.optDouble("change", 0);
            register.put("money", register.optDouble("money", 0) + sign * cash);
        }
        JSONObject from = doc.optJSONObject(sign > 0 ? "from" : "to");
        String storeId = from != null ? from.optString("_id", "") : "";
        JSONArray lines = doc.optJSONArray("products");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject line = lines.optJSONObject(i);
            JSONObject product = line != null ? findBy(list(company, "catalog"), "_id", lineProduct(line)) : null;
            JSONObject stock = product != null ? product.optJSONObject("stock") : null;
            if (stock != null && stock.has(storeId)) {
                stock.put(storeId, stock.optDouble(storeId, 0) - sign * Math.abs(line.optDouble("qty", 0)));
            }
        }
    }

    /**
     * /doc/{id}: one document (as a list of one, the form the app reads), or its data changed (the
     * document's type in "type").
     */
    private Object doc(JSONObject company, String id, Call call) throws HttpError, JSONException {
        if (id == null) {
            throw new HttpError(404);
        }
        JSONArray docs = list(company, "docs");
        if (call.method.equals("GET")) {
            JSONObject doc = findBy(docs, "_id", id);
            return doc != null ? success(new JSONArray().put(doc)) : failure("404");
        }
        expect(call, "PUT");
        JSONObject doc = findBy(docs, "_id", id);
        String type = call.query.get("type");
        if (doc == null || (type != null && !type.equals(doc.optString("type", "")))) {
            return failure("404");
        }
        return update(docs, id, call);
    }

    /** POST /orders: one order (uuid marks it) or an array of them. */
    private Object orders(JSONObject company, Call call) throws JSONException {
        JSONArray orders = list(company, "orders");
        String uuid = call.query.get("uuid");
        JSONArray sent = call.body.startsWith("[") ? new JSONArray(call.body)
                : new JSONArray().put(new JSONObject(call.body.isEmpty() ? "{}" : call.body));
        JSONArray kept = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject order = sent.optJSONObject(i);
            if (order == null) {
                return failure("422");
            }
            String orderUuid = uuid != null && sent.length() == 1 ? uuid : order.optString("uuid", "");
            if (!orderUuid.isEmpty()) {
                if (findBy(orders, "uuid", orderUuid) != null) {
                    continue;
                }
                order.put("uuid", orderUuid);
            }
            order.put("_id", newId());
            order.put("_user", order.optString("_user", call.user.optString("_id", "")));
            orders.put(order);
            kept.put(order);
            bookOrder(company, order);
        }
        return success(kept);
    }

    /** A cash order moves the money of its register: a debit puts its sum in, a credit takes it out. */
    private void bookOrder(JSONObject company, JSONObject order) throws JSONException {
        JSONObject register = findBy(list(company, "registers"), "_id", order.optString("_register", ""));
        String type = order.optString("type");
        if (register != null && order.optBoolean("cash", false) && (type.equals("debit") || type.equals("credit"))) {
            register.put("money", register.optDouble("money", 0) + (type.equals("debit") ? 1 : -1) * order.optDouble("sum", 0));
        }
    }

    /**
     * POST /marking/check {"codes": [...]}: per code what the company's marking register holds
     * ("marking", by code), or not found.
     */
    private Object marking(JSONObject company, Call call) throws JSONException {
        JSONObject sent = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
        JSONArray codes = sent.optJSONArray("codes");
        if (codes == null) {
            return failure("422");
        }
        JSONObject known = company.optJSONObject("marking") != null ? company.optJSONObject("marking") : new JSONObject();
        JSONArray results = new JSONArray();
        for (int i = 0; i < codes.length(); i++) {
            String code = codes.optString(i, "");
            JSONObject result = known.optJSONObject(code) != null ? copy(known.optJSONObject(code)) : new JSONObject();
            result.put("cis", code);
            result.put("found", known.has(code));
            result.put("errorCode", result.optInt("errorCode", 0));
            results.put(result);
        }
        JSONObject answer = success(null);
        answer.put("codes", results);
        return answer;
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    /** The user of the HTTP Basic e-mail and password, or null. */
    private JSONObject authorize(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String login = pair.substring(0, colon).trim();
        String password = pair.substring(colon + 1);
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user != null && user.optString("email", "").equalsIgnoreCase(login)
                    && user.optString("password", "").equals(password)) {
                return user;
            }
        }
        return null;
    }

    private static void requireUser(Call call) throws HttpError {
        if (call.user == null) {
            throw new HttpError(401);
        }
    }

    private static void expect(Call call, String method) throws HttpError {
        if (!call.method.equals(method)) {
            throw new HttpError(405);
        }
    }

    /**
     * Whether a record matches every filter: "user"/"users" its _user, "contractor2" and "to" the
     * id of its "to" party, "payment" its payments' paid flag, "product_id" one of its lines,
     * "number" its number; any other key a field of the same name. An array value matches any of
     * its entries.
     */
    private static boolean matches(JSONObject record, JSONObject filters) {
        for (String key : names(filters)) {
            Object wanted = filters.opt(key);
            Object value;
            switch (key) {
                case "user":
                case "users":
                    value = record.opt("_user");
                    break;
                case "contractor2":
                case "to":
                    JSONObject to = record.optJSONObject("to");
                    value = to != null ? to.opt("_id") : null;
                    break;
                case "payment":
                    JSONObject payments = record.optJSONObject("payments");
                    value = payments != null ? payments.optBoolean("paid", true) : Boolean.TRUE;
                    break;
                case "product_id":
                    if (!hasProduct(record, String.valueOf(wanted))) {
                        return false;
                    }
                    continue;
                default:
                    value = record.opt(key);
            }
            if (!same(value, wanted)) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object value, Object wanted) {
        if (wanted instanceof JSONArray) {
            JSONArray any = (JSONArray) wanted;
            for (int i = 0; i < any.length(); i++) {
                if (same(value, any.opt(i))) {
                    return true;
                }
            }
            return false;
        }
        return value != null && String.valueOf(value).equals(String.valueOf(wanted));
    }

    private static boolean hasProduct(JSONObject doc, String productId) {
        JSONArray lines = doc.optJSONArray("products");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject line = lines.optJSONObject(i);
            if (line != null && productId.equals(lineProduct(line))) {
                return true;
            }
        }
        return false;
    }

    /** The product id of a document line: the line's _id, else that of its "product". */
    private static String lineProduct(JSONObject line) {
        JSONObject product = line.optJSONObject("product");
        return line.optString("_id", product != null ? product.optString("_id", "") : "");
    }

    /** The records not marked deleted. */
    private static JSONArray live(JSONArray records) {
        JSONArray found = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record != null && !record.optBoolean("deleted", false)) {
                found.put(record);
            }
        }
        return found;
    }

    /** skip and limit of the query applied to a list. */
    private static JSONObject page(JSONArray records, Call call) throws JSONException {
        int skip = number(call.query.get("skip"), 0);
        int limit = number(call.query.get("limit"), records.length());
        JSONArray found = new JSONArray();
        for (int i = Math.max(skip, 0); i < records.length() && found.length() < limit; i++) {
            found.put(records.opt(i));
        }
        JSONObject answer = success(found);
        answer.put("objects", records.length());
        return answer;
    }

    private Object one(JSONArray records, String id) throws JSONException {
        JSONObject record = findBy(records, "_id", id);
        return record != null ? success(record) : failure("404");
    }

    /** The fields sent replace those of the record (its _id stays). */
    private Object update(JSONArray records, String id, Call call) throws JSONException {
        JSONObject record = findBy(records, "_id", id);
        if (record == null) {
            return failure("404");
        }
        JSONObject sent = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
        for (String key : names(sent)) {
            if (!key.equals("_id")) {
                record.put(key, sent.get(key));
            }
        }
        record.put("updated", now());
        return success(record);
    }

    private static JSONObject findBy(JSONArray records, String key, String value) {
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record != null && value.equals(record.optString(key, null))) {
                return record;
            }
        }
        return null;
    }

    /** The array under the key, made when missing. */
    private static JSONArray list(JSONObject owner, String key) {
        JSONArray array = owner.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            try {
                owner.put(key, array);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return array;
    }

    private static List<String> names(JSONObject object) {
        List<String> names = new ArrayList<>();
        if (object != null) {
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                names.add(it.next());
            }
        }
        return names;
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray copy(JSONArray array) {
        try {
            return new JSONArray(array.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject success(Object data) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("status", true);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static JSONObject failure(String error) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("status", false);
            answer.put("error", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    /** A new id, 24 hex digits as the server's own ids. */
    private String newId() {
        lastId++;
        return String.format("%024x", lastId);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int number(String text, int fallback) {
        try {
            return text != null ? Integer.parseInt(text) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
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
