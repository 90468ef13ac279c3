package fenrivioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the FenriVio (MobilKassa, Uzbekistan) cloud that fenrivio.FenrivioNetwork asks
 * whether the last shift was closed (https://api.mobkassa.uz/api/, the "pref_fenrivio_api_url"
 * preference). That service can't be had, so this one runs on this machine's loopback (free port,
 * getBaseUrl() for the preference) and keeps, per cashbox (fiscal module number and token, given by
 * addCashbox), the bills and Z reports the FenriVio register app writes there (addBill, addZReport;
 * the app's stand-in, fenrivioapp.FenrivioApp, checks its cashbox with isCashbox):
 * <ul>
 * <li>GET zReport/getByCashbox/byToken/mobile?fmn=&amp;token=&amp;page=&amp;size=: the Z reports,
 * oldest first, one page ({"response": {"content": [{"z_close_time"}], "last", "totalPages"}});</li>
 * <li>GET bills/get/byCashbox/token/mobile?fmn=&amp;token=&amp;page=&amp;size=: the bills, oldest
 * first ({"content": [{"data_time"}]}).</li>
 * </ul>
 * A wrong module number or token answers 401; a cashbox without Z reports or bills answers 404.
 */
public final class FenrivioServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, List<Long>> bills = new HashMap<>();
    private final Map<String, List<Long>> zReports = new HashMap<>();

    private FenrivioServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/api/", this::handle);
    }

    public static FenrivioServer start() throws IOException {
        FenrivioServer server = new FenrivioServer();
        server.http.start();
        return server;
    }

    /** The root to store in the app's "pref_fenrivio_api_url" preference. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** A cashbox: its fiscal module number and the token the register app was given. */
    public synchronized void addCashbox(String fiscalModuleNumber, String token) {
        tokens.put(fiscalModuleNumber, token);
        bills.put(fiscalModuleNumber, new ArrayList<>());
        zReports.put(fiscalModuleNumber, new ArrayList<>());
    }

    /** Whether the fiscal module number and token are a cashbox's. */
    public synchronized boolean isCashbox(String fiscalModuleNumber, String token) {
        return token != null && token.equals(tokens.get(fiscalModuleNumber));
    }

    /** A bill the register made at the time (ms). */
    public synchronized void addBill(String fiscalModuleNumber, long time) {
        bills.get(fiscalModuleNumber).add(time);
    }

    /** A Z report closing the register's shift at the time (ms). */
    public synchronized void addZReport(String fiscalModuleNumber, long time) {
        zReports.get(fiscalModuleNumber).add(time);
    }

    // ── Requests ────────────────────────────────────────────────────────────

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        JSONObject answer = new JSONObject();
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                String fmn = query.getOrDefault("fmn", "");
                String token = tokens.get(fmn);
                boolean zReport = path.equals("zReport/getByCashbox/byToken/mobile");
                if (!"GET".equals(exchange.getRequestMethod())
                        || !(zReport || path.equals("bills/get/byCashbox/token/mobile"))) {
                    code = 404;
                } else if (token == null || !token.equals(query.get("token"))) {
                    code = 401;
                } else {
                    List<Long> times = zReport ? zReports.get(fmn) : bills.get(fmn);
                    int page = parseInt(query.get("page"), 0);
                    int size = Math.max(1, parseInt(query.get("size"), 10));
                    if (times.isEmpty()) {
                        code = 404;
                    } else {
                        code = 200;
                        answer = page(times, page, size, zReport);
                    }
                }
            }
        } catch (JSONException e) {
            code = 500;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject page(List<Long> times, int page, int size, boolean zReport) throws JSONException {
        int totalPages = (times.size() + size - 1) / size;
        JSONArray content = new JSONArray();
        for (int i = page * size; i < Math.min(times.size(), (page + 1) * size); i++) {
            JSONObject item = new JSONObject();
            if (zReport) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                item.put("z_close_time", format.format(new Date(times.get(i))));
            } else {
                item.put("data_time", times.get(i));
            }
            content.put(item);
        }
        JSONObject response = new JSONObject();
        response.put("content", content);
        response.put("last", page >= totalPages - 1);
        response.put("totalPages", totalPages);
        response.put("number", page);
        response.put("size", size);
        return new JSONObject().put("message", "OK").put("response", response);
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value != null ? Integer.parseInt(value) : fallback;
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
}
