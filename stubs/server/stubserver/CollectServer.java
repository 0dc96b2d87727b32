/*
 * Stand-in for the network diagnosis tool's collect servers (http://collect.{tw,qz,eu,sg,jp,snd}.example, part of the
 * stub server): POST /diagnosis/submit.php takes a report as the tool's multipart upload, stores it and answers the
 * serial number it gave it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class CollectServer implements HttpHandler {
    /** The reports received: their form fields by serial number. */
    public static final Map<String, Map<String, String>> REPORTS = new ConcurrentHashMap<>();
    /** The files of those reports: their bytes by field name, by serial number. */
    public static final Map<String, Map<String, byte[]>> FILES = new ConcurrentHashMap<>();
    private static final AtomicLong SERIAL = new AtomicLong(100000);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())
                || !"/diagnosis/submit.php".equals(exchange.getRequestURI().getPath())) {
            StubServer.send(exchange, 404, "text/plain", "no such page");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Multipart report = new Multipart(type, StubServer.body(exchange));
        String reply;
        if (report.fields.containsKey("device_info") && report.fields.containsKey("reports")) {
            String sn = "NC" + SERIAL.incrementAndGet();
            REPORTS.put(sn, report.fields);
            FILES.put(sn, report.files);
            reply = "{\"error\":{\"code\":0,\"message\":\"\"},\"data\":{\"SN\":\"" + sn + "\"}}";
        } else {
            reply = "{\"error\":{\"code\":1,\"message\":\"no device_info or reports\"},\"data\":{}}";
        }
        StubServer.send(exchange, 200, "application/json", reply);
    }
}
