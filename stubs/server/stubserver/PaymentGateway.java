/*
 * Stand-in for the payment gateway (pay.sdk.example, and its accelerated route pay-accelerated.sdk.example). It
 * serves each game's store items from stubs/payment-items.json, makes Alipay and WeChat Pay orders for them (their
 * "sign" an opaque random string: nothing here checks it), answers purchase limit queries by its rules, and never
 * confirms a payment: a purchase handed over for delivery stays pending, and nothing spent counts against a limit.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class PaymentGateway implements HttpHandler {
    private static final String NORMAL_HOST = "pay.sdk.example";
    private static final String RUN_OUT_OF_QUOTA = "IGGPaymentPurchaseLimitationRunOutOfQuota";

    private final JsonObject games;
    private final AtomicLong orders = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);

    private PaymentGateway() throws IOException {
        games = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/payment-items.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static void register() throws IOException {
        PaymentGateway gateway = new PaymentGateway();
        StubServer.host(NORMAL_HOST, gateway);
        StubServer.host("pay-accelerated.sdk.example", gateway);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange, StubServer.body(exchange));
        String gameId = params.getOrDefault("game_id", exchange.getRequestHeaders().getFirst("X-Game-Id"));
        JsonObject game = games.has(gameId) ? games.getAsJsonObject(gameId) : new JsonObject();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/items")) {
            String items = game.has("items") ? game.get("items").toString() : "[]";
            StubServer.send(exchange, 200, "application/json", items);
            return;
        }
        String itemId = params.getOrDefault("product_id", params.getOrDefault("item_id", params.get("pc_id")));
        JsonObject item = game.has("items") ? StubServer.byId(game.getAsJsonArray("items"), itemId) : null;
        if (item == null) {
            StubServer.send(exchange, 404, "text/plain", "no item " + itemId);
            return;
        }
        double price = item.getAsJsonObject("purchase").getAsJsonObject("prices").get("RMB").getAsDouble();
        boolean orderRight = String.format(Locale.US, "%.2f", price).equals(params.get("amount"))
                && "1".equals(params.get("number"));
        JsonObject answer = new JsonObject();
        switch (path) {
            case "/alipay/order":
                if (!orderRight) {
                    StubServer.send(exchange, 400, "text/plain", "amount or number does not match the item");
                    return;
                }
                String orderNo = "A" + orders.incrementAndGet();
                String callbackUrl = "https://" + NORMAL_HOST + "/alipay/notify";
                answer.addProperty("orderNo", orderNo);
                answer.addProperty("sign", opaque());
                answer.addProperty("callbackUrl", callbackUrl);
                break;
            case "/wechat/order":
                answer.addProperty("succeed", orderRight);
                answer.add("data", orderRight ? weChatOrder(game) : code("400"));
                break;
            case "/purchase/limit":
                double single = Double.parseDouble(params.get("single"));
                double monthly = Double.parseDouble(params.get("monthly"));
                answer = limit(single > 0 && price > single || monthly > 0 && price > monthly);
                break;
            case "/purchase/limits":
                JsonArray states = new JsonArray();
                states.add(limit("1".equals(params.get("anti_addiction"))
                        && price > Double.parseDouble(params.get("period_cost_quota"))));
                StubServer.send(exchange, 200, "application/json", states.toString());
                return;
            case "/deliver":
                answer.addProperty("state", "PENDING_DELIVER");
                answer.addProperty("iggId", params.get("igg_id"));
                break;
            default:
                StubServer.send(exchange, 404, "text/plain", "no such call");
                return;
        }
        StubServer.send(exchange, 200, "application/json", answer.toString());
    }

    /**
     * The limit state: a price above the single or monthly limit runs out of the quota (nothing was spent before).
     */
    private static JsonObject limit(boolean runOutOfQuota) {
        JsonObject state = new JsonObject();
        state.addProperty("limit", runOutOfQuota);
        state.addProperty("limitation", runOutOfQuota ? RUN_OUT_OF_QUOTA : "IGGPaymentPurchaseLimitationNone");
        return state;
    }

    private static JsonObject code(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        return error;
    }

    private JsonObject weChatOrder(JsonObject game) {
        JsonObject data = new JsonObject();
        data.addProperty("appid", game.get("wxAppId").getAsString());
        data.addProperty("noncestr", opaque());
        data.addProperty("package", "Sign=WXPay");
        data.addProperty("partnerid", game.get("wxPartnerId").getAsString());
        data.addProperty("prepayid", "wx" + orders.incrementAndGet());
        data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.addProperty("sign", opaque());
        return data;
    }

    /** A random string: the nonce, and the "sign" of an order (the stand-ins and the code never check it). */
    private static String opaque() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
