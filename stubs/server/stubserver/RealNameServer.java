/*
 * Stand-in for the real-name verification service (a sign-in service, not rebuilt): /cn/state answers the
 * verification state of an account (0 none, 1 submitted, 2 authorized; minor, juveniles level, holiday) from its
 * own store, stubs/data/realname-states.txt; /cn/user is the plain verification page that the SDK's panel shows.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

final class RealNameServer implements HttpHandler {
    private static final String[] STATES = {"not verified", "submitted, under review", "verified"};
    private static final String[] UNKNOWN = {"0", "0", "0", "0"};

    /** igg id -> state, minor, juveniles level, holiday */
    private final Map<String, String[]> accounts = new HashMap<>();

    RealNameServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/data/realname-states.txt"))) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 5 && !line.startsWith("#")) {
                accounts.put(fields[0], new String[] {fields[1], fields[2], fields[3], fields[4]});
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange, StubServer.body(exchange));
        String iggId = params.get("m_id");
        String[] account = accounts.getOrDefault(iggId, UNKNOWN);
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/cn/state")) {
            String json = iggId == null || params.get("signed_key") == null ? "{\"code\":1001}"
                    : "{\"code\":0,\"state\":" + account[0] + ",\"minor\":" + account[1].equals("1")
                    + ",\"juveniles_level\":" + account[2] + ",\"holiday\":" + account[3].equals("1") + "}";
            StubServer.send(exchange, 200, "application/json", json);
        } else if (path.equals("/cn/user")) {
            StubServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body><h3>Real-name verification</h3>"
                    + "<p>Account " + iggId + " of game " + params.get("g_id") + ": "
                    + STATES[Integer.parseInt(account[0])] + ".</p>"
                    + "<p>Verify your name and ID number with the service desk.</p></body></html>");
        } else {
            StubServer.send(exchange, 404, "text/plain", "no page " + path);
        }
    }
}
