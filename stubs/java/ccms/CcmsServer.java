/*
 * Stand-in for the app's backend service (the ccms_service server), which can't be had here.
 * A small HTTP server on 127.0.0.1 answering the form-encoded POSTs the app's network/api
 * classes send to /ccms_service/action/customer/services, dispatched on the field "action".
 * Products, prices, drivers, one customer with past orders and some comments come from
 * /ccms-seed.json on the class path (stubs/data); everything else is kept in memory.
 *
 * Start: java -cp <classes>:<gson jar> ccms.CcmsServer [port]   (port defaults to 8080)
 * then run the app with the printed -Dccms.url=... setting. Tests call start(port) and stop(0).
 */
package ccms;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CcmsServer {

    public static final String PATH = "/ccms_service/action/customer/services";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final SecureRandom random = new SecureRandom();
    private final List<JsonObject> products = new ArrayList<>();
    private final JsonObject prices;
    private final List<JsonObject> drivers = new ArrayList<>();
    private final List<JsonObject> customers = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int nextCustCode;
    private int nextOrderId;

    private CcmsServer() throws IOException {
        JsonObject seed;
        try (Reader in = new InputStreamReader(CcmsServer.class.getResourceAsStream("/ccms-seed.json"),
                StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, JsonObject.class);
        }
        addAll(products, seed.getAsJsonArray("products"));
        prices = seed.getAsJsonObject("prices");
        addAll(drivers, seed.getAsJsonArray("drivers"));
        addAll(customers, seed.getAsJsonArray("customers"));
        addAll(orders, seed.getAsJsonArray("orders"));
        addAll(comments, seed.getAsJsonArray("comments"));
        for (JsonObject c : customers) {
            nextCustCode = Math.max(nextCustCode, Integer.parseInt(str(c, "cust_code")) + 1);
        }
        for (JsonObject o : orders) {
            nextOrderId = Math.max(nextOrderId, Integer.parseInt(str(o, "order_id")) + 1);
        }
    }

    public static HttpServer start(int port) throws IOException {
        CcmsServer backend = new CcmsServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, backend::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("-Dccms.url=http://127.0.0.1:" + port + PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(parseForm(body));
        } catch (RuntimeException e) {
            answer = result(0, "参数错误: " + e.getMessage());
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(Map<String, String> f) {
        String action = f.getOrDefault("action", "");
        String custCode = f.get("cust_code");
        String token = f.get("token");
        JsonObject customer = find(customers, "cust_code", custCode);
        if (!isEmpty(custCode) && !isEmpty(token) && (customer == null || !token.equals(tokens.get(custCode)))) {
            return result(3, "登录已过期，请重新登录");
        }
        JsonObject r = result(1, "成功");
        switch (action) {
            case "captcha": {
                String code = String.valueOf(1000 + random.nextInt(9000));
                captchas.put(f.get("mobile"), code);
                System.out.println("captcha for " + f.get("mobile") + ": " + code);
                r.addProperty("captcha", code);
                return r;
            }
            case "login": {
                String mobile = f.get("userlogin");
                String code = f.get("captcha");
                if (isEmpty(mobile) || code == null || !code.equals(captchas.get(mobile))) {
                    return result(0, "验证码错误");
                }
                JsonObject c = find(customers, "mobile", mobile);
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("cust_code", String.valueOf(nextCustCode++));
                    c.addProperty("mobile", mobile);
                    c.addProperty("custname", "");
                    c.addProperty("sex", "0");
                    c.addProperty("tel", "");
                    c.addProperty("address", "");
                    c.addProperty("balance", "0.00");
                    customers.add(c);
                }
                String newToken = UUID.randomUUID().toString().replace("-", "");
                tokens.put(str(c, "cust_code"), newToken);
                r.addProperty("cust_code", str(c, "cust_code"));
                r.addProperty("token", newToken);
                return r;
            }
            case "orgproducts":
                r.add("datas", GSON.toJsonTree(products));
                return r;
            case "productpricestructure": {
                String productId = f.get("product_id");
                if (isEmpty(productId) || !prices.has(productId)) {
                    productId = str(defaultProduct(), "product_id");
                }
                r.add("datas", prices.get(productId));
                return r;
            }
            case "arounddrivers": {
                double lat = Double.parseDouble(f.get("laty"));
                double lng = Double.parseDouble(f.get("lngx"));
                List<JsonObject> near = new ArrayList<>();
                for (JsonObject d : drivers) {
                    String[] p = str(d, "position").replaceAll("[{}]", "").split(",");
                    double m = meters(lat, lng, Double.parseDouble(p[1]), Double.parseDouble(p[0]));
                    JsonObject copy = d.deepCopy();
                    copy.addProperty("distance", m < 1000 ? (int) m + "米" : String.format("%.1f公里", m / 1000));
                    copy.addProperty("meters", m);
                    near.add(copy);
                }
                near.sort(Comparator.comparingDouble(d -> d.get("meters").getAsDouble()));
                near.forEach(d -> d.remove("meters"));
                r.add("datas", page(near, f));
                return r;
            }
            case "order": {
                if (customer == null) {
                    return result(0, "请先登录");
                }
                String driverId = f.get("driver_id");
                JsonObject driver = find(drivers, "driver_id", driverId);
                if (!isEmpty(driverId) && driver == null) {
                    return result(0, "司机不存在");
                }
                JsonObject product = find(products, "product_id", f.get("product_id"));
                if (product == null) {
                    product = defaultProduct();
                }
                JsonObject o = new JsonObject();
                o.addProperty("order_id", String.valueOf(nextOrderId++));
                o.addProperty("cust_code", custCode);
                o.addProperty("product_id", str(product, "product_id"));
                o.addProperty("product_name", str(product, "product_name"));
                o.addProperty("driver_id", driver == null ? "" : driverId);
                o.addProperty("driver_code", driver == null ? "" : str(driver, "driver_code"));
                o.addProperty("driver_name", driver == null ? "" : str(driver, "driver_name"));
                for (String k : new String[] {"departure", "departure_name", "address", "mobile", "custname"}) {
                    o.addProperty(k, f.getOrDefault(k, ""));
                }
                o.addProperty("termini_name", "");
                o.addProperty("created", LocalDateTime.now().format(TIME));
                o.addProperty("state", driver == null ? "0" : "3");
                o.addProperty("num", f.getOrDefault("num", "1"));
                o.addProperty("is_evaluation", false);
                o.addProperty("cost", "");
                orders.add(0, o);
                r.addProperty("order_id", str(o, "order_id"));
                return r;
            }
            case "orderhistory": {
                if (customer == null) {
                    return result(0, "用户不存在");
                }
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject o : orders) {
                    if (custCode.equals(str(o, "cust_code"))) {
                        mine.add(o);
                    }
                }
                mine.sort(Comparator.comparing((JsonObject o) -> str(o, "created")).reversed());
                r.add("datas", page(mine, f));
                return r;
            }
            case "cancelorder": {
                JsonObject o = customerOrder(customer, f.get("order_id"));
                if (o == null || !str(o, "state").matches("[0-6]|10")) {
                    return result(0, "该订单无法取消");
                }
                o.addProperty("state", "8");
                o.addProperty("reason", f.getOrDefault("reason", ""));
                return r;
            }
            case "evaluation": {
                JsonObject o = customerOrder(customer, f.get("order_id"));
                if (o == null || !"7".equals(str(o, "state")) || o.get("is_evaluation").getAsBoolean()) {
                    return result(0, "该订单无法评价");
                }
                JsonObject c = new JsonObject();
                c.addProperty("driver_id", str(o, "driver_id"));
                String name = str(customer, "custname");
                c.addProperty("evaluationb_by", isEmpty(name) ? str(customer, "mobile") : name);
                c.addProperty("evaluation_date", LocalDateTime.now().format(TIME));
                c.addProperty("evaluation_desc", f.getOrDefault("content", ""));
                c.addProperty("evaluation_level", Float.parseFloat(f.get("level")));
                comments.add(0, c);
                o.addProperty("is_evaluation", true);
                return r;
            }
            case "driverevaluation": {
                List<JsonObject> of = new ArrayList<>();
                for (JsonObject c : comments) {
                    if (str(c, "driver_id").equals(f.get("driver_id"))) {
                        of.add(c);
                    }
                }
                of.sort(Comparator.comparing((JsonObject c) -> str(c, "evaluation_date")).reversed());
                r.add("datas", page(of, f));
                return r;
            }
            case "customerdata": {
                if (customer == null) {
                    return result(0, "用户不存在");
                }
                JsonObject u = new JsonObject();
                for (String k : new String[] {"custname", "tel", "address", "balance", "mobile"}) {
                    u.addProperty(k, str(customer, k));
                }
                u.addProperty("sex", "1".equals(str(customer, "sex")) ? "女" : "男");
                r.add("data", u);
                return r;
            }
            case "updatecust": {
                if (customer == null) {
                    return result(0, "用户不存在");
                }
                for (String k : new String[] {"custname", "sex", "tel", "address"}) {
                    if (f.containsKey(k)) {
                        customer.addProperty(k, f.get(k));
                    }
                }
                return r;
            }
            default:
                return result(0, "未知的操作: " + action);
        }
    }

    private JsonObject customerOrder(JsonObject customer, String orderId) {
        JsonObject o = find(orders, "order_id", orderId);
        return customer == null || o == null || !str(o, "cust_code").equals(str(customer, "cust_code")) ? null : o;
    }

    private JsonObject defaultProduct() {
        for (JsonObject p : products) {
            if (p.get("is_default").getAsBoolean()) {
                return p;
            }
        }
        return products.get(0);
    }

    private static JsonArray page(List<JsonObject> all, Map<String, String> f) {
        int page = Math.max(1, Integer.parseInt(f.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(f.getOrDefault("pagesize", "20")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** Great-circle distance in meters (haversine). */
    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JsonObject result(int result, String desc) {
        JsonObject r = new JsonObject();
        r.addProperty("result", result);
        r.addProperty("desc", desc);
        return r;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (value != null && value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void addAll(List<JsonObject> list, JsonArray array) {
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
    }
}
