/*
 * Stand-in for the account portal (a sign-in service, not rebuilt): embed/entry is a plain sign-in (or binding)
 * page whose link leads to the result address embed/result with code 0 and a new token, the address the SDK's web
 * view watches for; embed/result is a plain page.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

final class AccountPortal implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange, StubServer.body(exchange));
        String path = exchange.getRequestURI().getPath();
        String page;
        if (path.equals("/embed/entry")) {
            String action = "bind".equals(params.get("scenario")) ? "Bind account" : "Sign in";
            String result = (exchange instanceof HttpsExchange ? "https://" : "http://")
                    + exchange.getRequestHeaders().getFirst("Host") + "/embed/result?code=0&msg=ok&token="
                    + UUID.randomUUID().toString().replace("-", "");
            page = "<h3>Account portal</h3><p>" + action + " to game " + exchange.getRequestHeaders().getFirst("X-Game-Id")
                    + "</p><p><a href=\"" + result + "\">" + action + "</a></p>";
        } else if (path.equals("/embed/result")) {
            page = "<p>" + params.get("msg") + "</p>";
        } else {
            StubServer.send(exchange, 404, "text/plain", "no page " + path);
            return;
        }
        StubServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body>" + page + "</body></html>");
    }
}
