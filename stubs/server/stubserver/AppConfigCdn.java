/*
 * Stand-in for the SDK's app-config servers: the static CDN, the dynamic CDN and the direct address. Each serves the
 * config files stored under stubs/data/appconfig/<game id>/<name> at /appconf/<game id>/<name>, with the X-IGG
 * header that marks an answer of the SDK's own servers; the Date header (the JDK server's) gives the server's time.
 * A test may take an address down (StubServer.DOWN) to see the SDK fall back to the next one.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AppConfigCdn implements HttpHandler {
    public static final String[] HOSTS = {"static-cdn.sdk.example", "dynamic-cdn.sdk.example", "appconf.sdk.example"};
    /** The address that served the last config. */
    public static volatile String lastServed;

    private static final Path DIR = Paths.get("stubs/data/appconfig");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Path file = path.length == 4 && path[1].equals("appconf") ? DIR.resolve(path[2]).resolve(path[3]).normalize() : null;
        if (file == null || !file.startsWith(DIR) || !Files.isRegularFile(file)) {
            StubServer.send(exchange, 404, "text/plain", "no config " + exchange.getRequestURI().getPath());
            return;
        }
        lastServed = StubServer.host(exchange);
        exchange.getResponseHeaders().set("X-IGG", "1");
        StubServer.send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file));
    }
}
