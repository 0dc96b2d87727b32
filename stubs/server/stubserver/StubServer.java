/*
 * Stand-in for the servers that the code names and that can't be had here: one server on 127.0.0.1, TLS on 443
 * and plain HTTP on 80, that hands each request to the part registered for its host name. stubs/hosts maps those
 * names to 127.0.0.1; stubs/stub-keystore.p12 holds the certificate for them (the test and start JVMs trust it).
 * Runs and tests start it in-process with StubServer.start(). A test may take a host down (DOWN): it then answers 503,
 * e.g. to see the code fall back to another address.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** The host names that answer 503 (set by a test). */
    public static final Set<String> DOWN = ConcurrentHashMap.newKeySet();
    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
    private static boolean started;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM; later calls do nothing.
     */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // the servers, one line each: host(name, handler)
        CrmServer crm = new CrmServer();
        host("cs-ticket.crm.example", crm);
        host("support.example", crm);
        for (String cdn : AppConfigCdn.HOSTS) host(cdn, new AppConfigCdn());
        host("verify.example", new RealNameServer());
        host("accounts.sdk.example", new AccountPortal());
        host("accounts.develop.vendor.example", new AccountPortal());
        PaymentGateway.register();
        for (String region : "tw qz eu sg jp snd".split(" ")) host("collect." + region + ".example", new CollectServer());

        HttpHandler dispatcher = StubServer::dispatch;
        // like a web server, drop a client that stalls inside its request after 2 s (the diagnosis tool's port check
        // sends 4 bytes and waits for a line or the end)
        System.setProperty("sun.net.httpserver.maxReqTime", "2");

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", dispatcher);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubstub").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/stub-keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", dispatcher);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        started = true;
    }

    static void host(String name, HttpHandler handler) {
        HOSTS.put(name, handler);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = host(exchange);
            HttpHandler handler = host == null ? null : HOSTS.get(host);
            if (host != null && DOWN.contains(host)) {
                send(exchange, 503, "text/plain", "down");
            } else if (handler == null) {
                send(exchange, 404, "text/plain", "no server for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * The host name the request is for: its Host header without the port (null without the header).
     */
    static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null ? null : host.replaceFirst(":\\d+$", "");
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * The parameters of the query string and, for a form post, of the body.
     */
    static Map<String, String> params(HttpExchange exchange, byte[] body) {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * The element of this array whose "id" (a string or a number, compared as its text) is this id, or null.
     */
    static JsonObject byId(JsonArray array, String id) {
        for (JsonElement element : array) {
            JsonElement elementId = element.getAsJsonObject().get("id");
            if (elementId != null && !elementId.isJsonNull() && elementId.getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
