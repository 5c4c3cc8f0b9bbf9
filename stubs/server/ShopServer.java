/*
 * Stand-in for the shop's server: the service at /mobile_api/rest.php that the app calls under the host
 * names api.example, store-api.example, shop-backend.example (http) and api.example, shop-api.example,
 * shop.example (https), plus the bit.ly link shortener (api.bit.ly, bit.ly) that the share dialogs use. Neither can be
 * had here, so this small program does their work from the shop in shop-data.json (next to this file)
 * and keeps what the app sends (registrations, orders, view counts, devices, short links, stock) in memory.
 *
 * It is reached as an HTTP proxy: the app's JVM gets http(s).proxyHost/proxyPort = 127.0.0.1:<port>, so
 * plain requests arrive with absolute URIs and https ones as "CONNECT host:443", which it answers with TLS
 * under a certificate made with keytool at start and trusted through javax.net.ssl.trustStore.
 * Plain JDK only, so it runs on a bare java classpath.
 */
package server;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ShopServer {

    public static final String PASSWORD = "changeit";
    public static final String TRUST_STORE = "stub-truststore.jks";
    static final Set<String> HTTPS_HOSTS = new HashSet<String>(Arrays.asList("api.example", "shop-api.example", "shop.example"));
    static final Set<String> SHOP_HOSTS = new HashSet<String>(Arrays.asList("api.example", "store-api.example",
            "shop-backend.example", "shop-api.example", "shop.example"));

    private final ServerSocket serverSocket;
    private final SSLSocketFactory tlsFactory;
    private final File dataDir;
    private final Thread acceptor;

    // The shop from shop-data.json; stock values in it go down as orders come in.
    private final Map<String, Object> shop;
    private final List<Object> categories, products, news, offers;

    // What the app has sent.
    private final Map<String, Map<String, Object>> customersByEmail = new LinkedHashMap<String, Map<String, Object>>();
    private final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
    private final Map<String, Integer> viewCounts = new HashMap<String, Integer>();
    private final Map<String, String> devices = new LinkedHashMap<String, String>();
    private final Map<String, String> longUrlByCode = new HashMap<String, String>();
    private final Map<String, String> codeByLongUrl = new HashMap<String, String>();

    // Test control through the host "stub-admin", which the app never calls: calls seen per method, and
    // statuses to answer to a method's next calls instead of doing its work (e.g. 408 as a timed-out server).
    private final Map<String, Integer> callCounts = new HashMap<String, Integer>();
    private final Map<String, Deque<Integer>> forcedStatus = new HashMap<String, Deque<Integer>>();

    /** Command line: [port (18080)] [directory for the generated key and trust stores (target)]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port, new File(args.length > 1 ? args[1] : "target")).acceptor.join();
    }

    /**
     * Starts a server on 127.0.0.1:port (0 = any free port), also for tests in their JVM; the key and trust
     * stores go to dir; the shop comes from stubs/server under the working directory, or from the directory
     * in the system property shop.data.dir.
     */
    public static ShopServer start(int port, File dir) throws Exception {
        return new ShopServer(port, dir, new File(System.getProperty("shop.data.dir", "stubs/server")));
    }

    private ShopServer(int port, File dir, File dataDir) throws Exception {
        this.dataDir = dataDir;
        Map<String, Object> data = obj(Json.parse(
                new String(Files.readAllBytes(new File(dataDir, "shop-data.json").toPath()), StandardCharsets.UTF_8)));
        shop = obj(data.get("shop"));
        categories = arr(data.get("categories"));
        products = arr(data.get("products"));
        news = arr(data.get("news"));
        offers = arr(data.get("offers"));
        tlsFactory = makeTls(dir);
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptor = daemon(this::acceptLoop);
        System.out.println("ShopServer listening on 127.0.0.1:" + getPort());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Closes the port and waits until it is free again, so a new server can take it at once. */
    public void stop() throws IOException, InterruptedException {
        serverSocket.close();
        acceptor.join();
    }

    private static Thread daemon(Runnable task) {
        Thread t = new Thread(task, "ShopServer");
        t.setDaemon(true);
        t.start();
        return t;
    }

    // ---- TLS: a key pair for the https hosts, made once with keytool, and a trust store holding its certificate.

    private static SSLSocketFactory makeTls(File dir) throws Exception {
        dir.mkdirs();
        File keyStore = new File(dir, "stub-keystore.jks");
        File cert = new File(dir, "stub-cert.pem");
        File trustStore = new File(dir, TRUST_STORE);
        if (!keyStore.isFile()) {
            keytool("-genkeypair", "-alias", "shop", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=shop-api.example", "-ext", "SAN=dns:api.example,dns:shop-api.example,dns:shop.example",
                    "-storetype", "JKS", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
            cert.delete();
            trustStore.delete();
        }
        if (!cert.isFile()) {
            keytool("-exportcert", "-rfc", "-alias", "shop", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                    "-file", cert.getPath());
        }
        if (!trustStore.isFile()) {
            keytool("-importcert", "-noprompt", "-alias", "shop", "-file", cert.getPath(), "-storetype", "JKS",
                    "-keystore", trustStore.getPath(), "-storepass", PASSWORD);
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        Scanner output = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A");
        String text = output.hasNext() ? output.next() : "";
        if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + text);
    }

    // ---- Connections: one request each, answered with "Connection: close".

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                daemon(() -> serve(socket));
            } catch (IOException e) {
                if (!serverSocket.isClosed()) System.err.println("ShopServer: " + e);
            }
        }
    }

    private void serve(Socket socket) {
        Socket conn = socket;
        try {
            socket.setSoTimeout(30000);
            Request req = Request.read(socket.getInputStream());
            if (req != null && "CONNECT".equals(req.method)) {
                String host = req.target.substring(0, req.target.lastIndexOf(':')).toLowerCase(Locale.ROOT);
                if (!HTTPS_HOSTS.contains(host)) {
                    socket.getOutputStream().write(text(502, "No stand-in for https host " + host));
                    return;
                }
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // Here the proxy ends the TLS session itself, with its own certificate, and
                // answers from the request it decrypts; a standard CONNECT proxy would instead
                // open a connection to the named host and relay the bytes unread.
                SSLSocket tls = (SSLSocket) tlsFactory.createSocket(socket, host, socket.getPort(), true);
                tls.setUseClientMode(false);
                conn = tls;
                req = Request.read(tls.getInputStream());
            }
            if (req != null) conn.getOutputStream().write(handle(req));
        } catch (IOException e) {
            System.err.println("ShopServer: " + e);
        } finally {
            try {
                conn.close();
            } catch (IOException ignored) {
                // nothing left to tell the client
            }
        }
    }

    byte[] handle(Request r) throws IOException {
        try {
            if (r.host.equals("stub-admin")) return admin(r);
            if (r.host.equals("bit.ly") || r.host.equals("api.bit.ly") && r.path.equals("/v3/shorten")) return shortLink(r);
            if (!SHOP_HOSTS.contains(r.host)) return text(502, "No stand-in for host " + r.host);
            if (r.path.startsWith("/images/")) return image(r.path.substring("/images/".length()));
            return r.path.equals("/mobile_api/rest.php") ? rest(r) : text(404, "Not found: " + r.path);
        } catch (BadRequest e) {
            return error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            return error(400, "Cannot handle request: " + e);
        }
    }

    private byte[] image(String name) throws IOException {
        File f = new File(new File(dataDir, "images"), name);
        if (!name.matches("[A-Za-z0-9._-]+") || !f.isFile()) return text(404, "No image " + name);
        return response(200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()), null);
    }

    /**
     * bit.ly/<code> redirects to the long URL; api.bit.ly/v3/shorten gives the same code for the same long URL,
     * and refuses an empty one.
     */
    private synchronized byte[] shortLink(Request r) {
        if (r.host.equals("bit.ly")) {
            String longUrl = longUrlByCode.get(r.path.substring(1));
            return longUrl == null ? text(404, "NOT_FOUND") : response(301, "text/plain", new byte[0], longUrl);
        }
        String longUrl = r.param("longUrl");
        if (longUrl.isEmpty()) return text(500, "MISSING_ARG_URI");
        String code = codeByLongUrl.get(longUrl);
        if (code == null) {
            code = Integer.toString(1679616 + longUrlByCode.size() * 7919, 36);
            codeByLongUrl.put(longUrl, code);
            longUrlByCode.put(code, longUrl);
        }
        return text(200, "http://bit.ly/" + code);
    }

    /**
     * /answer?method=m&status=s&times=n: the next n calls of m get status s with an error body.
     * /state: {"calls":{method:count}, "devices":{imei:reg_id}, "views":{"method/id":count}, "orders":[order]}.
     */
    private synchronized byte[] admin(Request r) {
        if (r.path.equals("/answer")) {
            Deque<Integer> queue = forcedStatus.computeIfAbsent(r.param("method"), m -> new ArrayDeque<Integer>());
            for (int n = Integer.parseInt(r.param("times")); n > 0; n--) queue.add(Integer.valueOf(r.param("status")));
            return ok("method", r.param("method"), "queued", queue.size());
        }
        if (r.path.equals("/state")) {
            Map<String, Object> state = new LinkedHashMap<String, Object>();
            state.put("calls", new LinkedHashMap<String, Object>(callCounts));
            state.put("devices", new LinkedHashMap<String, Object>(devices));
            state.put("views", new LinkedHashMap<String, Object>(viewCounts));
            state.put("orders", new ArrayList<Object>(orders));
            return json(200, state);
        }
        return text(404, "Not found: " + r.path);
    }

    // ---- The shop's methods.

    private synchronized byte[] rest(Request r) {
        String method = r.param("method");
        callCounts.merge(method, 1, Integer::sum);
        Deque<Integer> forced = forcedStatus.get(method);
        if (forced != null && !forced.isEmpty()) return error(forced.poll(), "Answered as told through stub-admin");
        switch (method) {
            case "get_user_data": return ok("user_data", Collections.singletonList(shop));
            case "get_categories_by_parent_cateogory_id": {
                String parent = r.param("parent_category_id");
                return ok("categories", select(categories, "parent_id", parent, false),
                        "products", select(products, "category_id", parent, false));
            }
            case "get_prod_cat_by_search": {
                String term = r.param("search_value").toLowerCase(Locale.ROOT);
                return ok("categories", select(categories, "name", term, true), "products", select(products, "name", term, true));
            }
            case "get_products_by_productids": {
                List<Object> found = new ArrayList<Object>();
                for (String id : r.param("product_ids").split(",")) {
                    found.addAll(select(products, "product_id", id.trim(), false));
                }
                return ok("products", found);
            }
            case "check_stock": {
                Map<String, Object> product = find(products, "product_id", r.param("product_id"));
                Map<String, Object> holder = "true".equals(r.param("is_special_question"))
                        ? answer(product, r.param("special_answer_id")) : product;
                return json(200, wrap("available_quantity", stock(holder)));
            }
            case "get_news": return ok("news", news);
            case "get_offers": return ok("offers", offers);
            case "registration": return register(r.jsonBody());
            case "login": {
                Map<String, Object> body = r.jsonBody();
                Map<String, Object> customer = customersByEmail.get(str(body.get("email")).trim().toLowerCase(Locale.ROOT));
                if (customer == null || !customer.get("password").equals(str(body.get("password")))) {
                    return error(200, "Wrong email or password");
                }
                return json(200, wrap("succes", wrap("message", "Welcome back, " + customer.get("name"))));
            }
            case "add_order_3": return addOrder(r.jsonBody());
            case "update_category_view_counts": return countView(method, categories, "category_id", r);
            case "update_product_view_counts": return countView(method, products, "product_id", r);
            case "update_news_view_counts": return countView(method, news, "news_id", r);
            case "update_offer_view_counts": return countView(method, offers, "offer_id", r);
            case "register_device":
                devices.put(r.param("imei"), r.param("reg_id"));
                return ok("message", "Device registered", "devices", devices.size());
            default: throw new BadRequest(400, "Unknown method " + method);
        }
    }

    /** Keeps a customer under the lower-cased email; the reply key "succes" is spelt as the app reads it. */
    private byte[] register(Map<String, Object> body) {
        Map<String, Object> customer = new LinkedHashMap<String, Object>();
        for (String key : new String[] {"name", "phone", "email", "password"}) {
            if (str(body.get(key)).trim().isEmpty()) return error(200, "Please give name, phone, email and password");
            customer.put(key, str(body.get(key)));
        }
        String email = str(body.get("email")).trim().toLowerCase(Locale.ROOT);
        if (customersByEmail.containsKey(email)) return error(200, "Email " + email + " is already registered");
        customer.put("customer_id", String.valueOf(customersByEmail.size() + 1));
        customersByEmail.put(email, customer);
        return json(200, wrap("succes", wrap("message", "Registration successful")));
    }

    /**
     * Checks every line against the stock first, then lowers it and keeps the order. A line with a special
     * answer lowers both the answer's stock and the product's total.
     */
    private byte[] addOrder(Map<String, Object> order) {
        List<Object> options = arr(order.get("options"));
        if (options == null || options.isEmpty()) return error(400, "The order has no items");
        Map<Map<String, Object>, Long> needed = new IdentityHashMap<Map<String, Object>, Long>();
        for (Object o : options) {
            Map<String, Object> option = obj(o);
            Map<String, Object> product = find(products, "product_id", str(option.get("product_id")));
            long quantity = Long.parseLong(str(option.get("quantity")));
            Map<String, Object> special = obj(option.get("special_question"));
            boolean isSpecial = special != null && "true".equals(str(special.get("is_special_question")));
            if (quantity <= 0 || (!isSpecial && !str(product.get("special_question")).isEmpty())) {
                return error(400, "Bad quantity or no answer chosen for " + product.get("name"));
            }
            needed.merge(product, quantity, Long::sum);
            if (isSpecial) needed.merge(answer(product, str(special.get("special_answer_id"))), quantity, Long::sum);
        }
        for (Map.Entry<Map<String, Object>, Long> e : needed.entrySet()) {
            String name = str(e.getKey().getOrDefault("answer", e.getKey().get("name")));
            if (stock(e.getKey()) < e.getValue()) return error(409, "Not enough stock for " + name);
        }
        for (Map.Entry<Map<String, Object>, Long> e : needed.entrySet()) {
            e.getKey().put(stockKey(e.getKey()), String.valueOf(stock(e.getKey()) - e.getValue()));
        }
        String orderId = String.valueOf(orders.size() + 1);
        order.put("order_id", orderId);
        orders.add(order);
        return ok("order_id", orderId);
    }

    private byte[] countView(String method, List<Object> items, String idKey, Request r) {
        String id = r.param(idKey);
        find(items, idKey, id);
        return ok("count", viewCounts.merge(method + "/" + id, 1, Integer::sum));
    }

    // ---- Data helpers.

    /** A product's stock is general_available_quantity, a special answer's available_quantity (numeric text). */
    private static String stockKey(Map<String, Object> holder) {
        return holder.containsKey("answer") ? "available_quantity" : "general_available_quantity";
    }

    private static long stock(Map<String, Object> holder) {
        return Long.parseLong(str(holder.get(stockKey(holder))));
    }

    /** Items whose value under key equals value, or contains it (case-insensitively) when contains is set. */
    private static List<Object> select(List<Object> items, String key, String value, boolean contains) {
        List<Object> found = new ArrayList<Object>();
        for (Object item : items) {
            String v = str(obj(item).get(key));
            if (contains ? v.toLowerCase(Locale.ROOT).contains(value) : v.equals(value)) found.add(item);
        }
        return found;
    }

    private static Map<String, Object> find(List<Object> items, String key, String value) {
        List<Object> found = select(items, key, value, false);
        if (found.isEmpty()) throw new BadRequest(404, "No " + key + " " + value);
        return obj(found.get(0));
    }

    private static Map<String, Object> answer(Map<String, Object> product, String answerId) {
        return find(arr(product.getOrDefault("special_answers", new ArrayList<Object>())), "id", answerId);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> arr(Object o) {
        return (List<Object>) o;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static Map<String, Object> wrap(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, value);
        return m;
    }

    /** {"success":{k1:v1, k2:v2, ...}} */
    private static byte[] ok(Object... keysAndValues) {
        Map<String, Object> inner = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) inner.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return json(200, wrap("success", inner));
    }

    private static byte[] error(int status, String message) {
        return json(status, wrap("error", wrap("message", message)));
    }

    private static byte[] json(int status, Object value) {
        return response(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8), null);
    }

    private static byte[] text(int status, String body) {
        return response(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    /** A whole HTTP/1.1 response: status line, headers (Location when given), body. */
    private static byte[] response(int status, String type, byte[] body, String location) {
        String reason = status == 200 ? "OK" : status == 301 ? "Moved Permanently" : status == 404 ? "Not Found"
                : status == 408 ? "Request Timeout" : status == 409 ? "Conflict" : status == 502 ? "Bad Gateway"
                : status < 500 ? "Bad Request" : "Error";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n" + (location == null ? "" : "Location: " + location + "\r\n") + "\r\n";
        byte[] h = head.getBytes(StandardCharsets.UTF_8);
        byte[] all = Arrays.copyOf(h, h.length + body.length);
        System.arraycopy(body, 0, all, h.length, body.length);
        return all;
    }

    static class BadRequest extends RuntimeException {
        final int status;

        BadRequest(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One HTTP/1.1 request: request line, headers, Content-Length body; the target may be absolute (proxy form). */
    static class Request {
        String method, target, host, path;
        final Map<String, String> headers = new HashMap<String, String>();
        final Map<String, String> params = new HashMap<String, String>();
        byte[] body;

        static Request read(InputStream in) throws IOException {
            String line = readLine(in);
            if (line == null || line.isEmpty()) return null;
            String[] parts = line.split(" ");
            Request r = new Request();
            r.method = parts[0];
            r.target = parts[1];
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            String length = r.headers.get("content-length");
            r.body = new byte[length == null ? 0 : Integer.parseInt(length)];
            new DataInputStream(in).readFully(r.body);
            if ("CONNECT".equals(r.method)) return r;
            int q = r.target.indexOf('?');
            String pathPart = q < 0 ? r.target : r.target.substring(0, q);
            int scheme = pathPart.indexOf("://");
            if (scheme >= 0) {
                String rest = pathPart.substring(scheme + 3);
                int slash = rest.indexOf('/');
                r.host = slash < 0 ? rest : rest.substring(0, slash);
                r.path = slash < 0 ? "/" : rest.substring(slash);
            } else {
                r.host = r.headers.getOrDefault("host", "");
                r.path = pathPart;
            }
            r.host = r.host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            parseForm(q < 0 ? "" : r.target.substring(q + 1), r.params);
            if (r.headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
            }
            return r;
        }

        private static void parseForm(String form, Map<String, String> into) throws IOException {
            for (String pair : form.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') line.write(c);
            }
            return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
        }

        String param(String name) {
            String value = params.get(name);
            if (value == null) throw new BadRequest(400, "Missing parameter " + name);
            return value;
        }

        Map<String, Object> jsonBody() {
            Object value = Json.parse(new String(body, StandardCharsets.UTF_8));
            if (!(value instanceof Map)) throw new BadRequest(400, "The body is not a JSON object");
            return obj(value);
        }
    }

    /** Minimal JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            if (p.skipSpace() != text.length()) throw p.fail("trailing text");
            return value;
        }

        private Object value() {
            char c = skipSpace() < s.length() ? s.charAt(i) : '\0';
            if (c == '{' || c == '[') {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                List<Object> list = new ArrayList<Object>();
                char close = c == '{' ? '}' : ']';
                i++;
                if (skipSpace() < s.length() && s.charAt(i) == close) {
                    i++;
                } else {
                    do {
                        if (c == '[') {
                            list.add(value());
                        } else {
                            String key = string();
                            expect(':');
                            map.put(key, value());
                        }
                    } while (skipSpace() < s.length() && s.charAt(i++) == ',');
                    if (s.charAt(i - 1) != close) throw fail("expected " + close);
                }
                return c == '{' ? map : list;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (number.isEmpty()) throw fail("unexpected character");
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c != '\\') {
                    b.append(c);
                } else if (s.charAt(i) == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 5;
                } else {
                    b.append("\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(s.charAt(i++))));
                }
            }
            return b.toString();
        }

        /** Skips white space, then the character c, which must come next. */
        private void expect(char c) {
            if (skipSpace() >= s.length() || s.charAt(i) != c) throw fail("expected " + c);
            i++;
        }

        private int skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        private BadRequest fail(String what) {
            return new BadRequest(400, "Bad JSON at " + i + ": " + what);
        }

        static String write(Object v) {
            if (v == null || v instanceof Number || v instanceof Boolean) return String.valueOf(v);
            StringBuilder b = new StringBuilder();
            if (v instanceof Map || v instanceof List) {
                boolean isMap = v instanceof Map;
                b.append(isMap ? '{' : '[');
                for (Object item : isMap ? obj(v).entrySet() : arr(v)) {
                    b.append(b.length() > 1 ? "," : "");
                    if (isMap) {
                        Map.Entry<?, ?> e = (Map.Entry<?, ?>) item;
                        b.append(write(e.getKey())).append(':').append(write(e.getValue()));
                    } else {
                        b.append(write(item));
                    }
                }
                return b.append(isMap ? '}' : ']').toString();
            }
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
    }
}
