// Stand-in for the SDK's platform server, on this machine's loopback address at the port of the
// app's setting gs_platform_host. It answers the SDK's requests: guest sign-in (an account per
// device, a new token per sign-in), the terms config (the data given to termsConfig) and the
// agreement sync, pay, order history, exchange products, and the role, session and error
// reports. A request with an unknown or stale token is refused (code 1001). Its store answers
// unpaid and has no exchange products: only a test's own call to payOrder or
// addExchangeProduct changes that. Tests and the start example start it; nothing else does.
package platform;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlatformServer {
    private static final int CODE_ACCOUNT_INVALID = 1001;
    private final HttpServer server;
    private final Gson gson = new Gson();

    // the data /gapi/client/config answers with
    public final Map<String, Object> termsConfig = Collections.synchronizedMap(new HashMap<String, Object>());
    // each request received: its path and its form
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, Map<String, String>> accountsByUdid = new HashMap<>();
    private final Map<String, Map<String, String>> accountsByUid = new HashMap<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final List<String> exchangeProducts = new ArrayList<>();
    private int receipts;

    public PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // The store's answer for the game's order cpOrderId becomes paid.
    public synchronized void payOrder(String cpOrderId) {
        paidOrders.add(cpOrderId);
    }

    public synchronized void addExchangeProduct(String productId) {
        exchangeProducts.add(productId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(exchange.getRequestBody());
        requests.add(path + " " + form);
        Map<String, Object> reply = new HashMap<>();
        Object data = answer(path, form);
        if (data instanceof Object[]) {
            Object[] error = (Object[]) data;
            reply.put("code", error[0]);
            reply.put("message", error[1]);
        } else {
            reply.put("code", 0);
            reply.put("message", "ok");
            reply.put("data", data);
        }
        byte[] body = gson.toJson(reply).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    // The reply's data, or {code, message} when refused.
    private Object answer(String path, Map<String, String> form) {
        switch (path) {
            case "/gapi/client/config":
                return new HashMap<>(termsConfig);
            case "/gapi/client/sync_agreement_status":
            case "/gapi/log/error":
            case "/gapi/log/action":
                return new HashMap<>();
            case "/gapi/user/guest_login":
                return guestLogin(form);
        }
        Map<String, String> account = accountsByUid.get(form.get("uid"));
        if (account == null || !account.get("access_token").equals(form.get("token"))) {
            return new Object[]{CODE_ACCOUNT_INVALID, "account invalid"};
        }
        Map<String, Object> data = new HashMap<>();
        switch (path) {
            case "/gapi/pay/create_order":
                return createOrder(account, form);
            case "/gapi/pay/history":
                return history(account, form);
            case "/gapi/exchange/list":
                data.put("products", new ArrayList<>(exchangeProducts));
                return data;
            case "/gapi/exchange/receive":
                if (!exchangeProducts.remove(form.get("product_id"))) {
                    return new Object[]{3001, "no such exchange product"};
                }
                data.put("order_id", "E" + (++receipts));
                data.put("product_id", form.get("product_id"));
                Map<String, String> product = new HashMap<>();
                product.put("product_id", form.get("product_id"));
                product.put("cp_order_id", form.get("cp_order_id"));
                product.put("server_id", form.get("server_id"));
                data.put("product_info", gson.toJson(product));
                return data;
            case "/gapi/role/create":
            case "/gapi/role/enter_zone":
            case "/gapi/session/online":
            case "/gapi/session/offline":
            case "/gapi/session/destroy":
                return data;
        }
        return new Object[]{404, "unknown request " + path};
    }

    // The device's account (the one the access key names, if known), with a new token.
    private Object guestLogin(Map<String, String> form) {
        String udid = form.get("udid");
        if (udid == null) {
            return new Object[]{400, "no device id"};
        }
        Map<String, String> account = null;
        for (Map<String, String> known : accountsByUid.values()) {
            if (known.get("access_key").equals(form.get("access_key"))) account = known;
        }
        if (account == null) account = accountsByUdid.get(udid);
        if (account == null) {
            account = new HashMap<>();
            String uid = String.valueOf(100000 + accountsByUid.size() + 1);
            account.put("uid", uid);
            account.put("username", "guest" + uid);
            account.put("access_key", "key-" + udid.hashCode() + "-" + uid);
            account.put("login_type", "3");
            accountsByUid.put(uid, account);
            accountsByUdid.put(udid, account);
        }
        account.put("access_token", "token-" + System.nanoTime());
        return new HashMap<>(account);
    }

    private Object createOrder(Map<String, String> account, Map<String, String> form) {
        Map<String, Object> order = new HashMap<>();
        order.put("order_id", "O" + (orders.size() + 1));
        order.put("uid", account.get("uid"));
        order.put("cp_order_id", form.get("cp_order_id"));
        order.put("product_id", form.get("product_id"));
        order.put("server_id", form.get("server_id"));
        order.put("time", System.currentTimeMillis() / 1000);
        boolean paid = paidOrders.contains(form.get("cp_order_id"));
        order.put("status", paid ? "paid" : "unpaid");
        orders.add(order);
        return paid ? order : new Object[]{2001, "order unpaid"};
    }

    // The account's paid orders with time (seconds) in [start_time, end_time], page_size at a
    // time; next_page_token is where the next page starts, "" after the last.
    private Object history(Map<String, String> account, Map<String, String> form) {
        long start, end;
        int size;
        try {
            start = Long.parseLong(form.get("start_time"));
            end = Long.parseLong(form.get("end_time"));
            size = Integer.parseInt(form.get("page_size"));
        } catch (NumberFormatException e) {
            return new Object[]{400, "bad range"};
        }
        String token = form.get("page_token");
        int from = token != null && token.matches("\\d{1,9}") ? Integer.parseInt(token) : 0;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            long time = (Long) order.get("time");
            if (order.get("uid").equals(account.get("uid")) && "paid".equals(order.get("status"))
                    && time >= start && time <= end) {
                found.add(order);
            }
        }
        int to = Math.min(found.size(), from + size);
        Map<String, Object> data = new HashMap<>();
        data.put("orders", from < to ? found.subList(from, to) : new ArrayList<>());
        data.put("next_page_token", to < found.size() ? String.valueOf(to) : "");
        return data;
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int len = in.read(buffer); len >= 0; len = in.read(buffer)) {
            bytes.write(buffer, 0, len);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
