/*
 * Stand-in for the payment gateway (pay.sdk.example, and its accelerated route pay-accelerated.sdk.example). It
 * serves each game's store items from stubs/payment-items.json, makes Alipay and WeChat Pay orders for them (signed
 * with its own RSA key), answers purchase limit queries by its rules, and never confirms a payment: a purchase handed
 * over for delivery stays pending, and nothing spent counts against a limit.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class PaymentGateway implements HttpHandler {
    /** Set by a test: the normal route answers 503, so that callers take the accelerated route. */
    public static volatile boolean normalRouteDown;

    private static final String NORMAL_HOST = "pay.sdk.example";
    private static final String RUN_OUT_OF_QUOTA = "IGGPaymentPurchaseLimitationRunOutOfQuota";

    private final JsonObject games;
    private final KeyPair keys;
    private final AtomicLong orders = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);

    private PaymentGateway() throws IOException, GeneralSecurityException {
        games = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/payment-items.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    static void register() throws IOException, GeneralSecurityException {
        PaymentGateway gateway = new PaymentGateway();
        StubServer.host(NORMAL_HOST, gateway);
        StubServer.host("pay-accelerated.sdk.example", gateway);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (normalRouteDown && exchange.getRequestHeaders().getFirst("Host").startsWith(NORMAL_HOST)) {
            StubServer.send(exchange, 503, "text/plain", "route down");
            return;
        }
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
        JsonObject item = item(game, itemId);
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
                answer.addProperty("sign", sign(params.get("order_info").replace("[ORDERNO]", orderNo)
                        .replace("[NOTIFYURL]", callbackUrl)));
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

    private static JsonObject item(JsonObject game, String id) {
        if (!game.has("items")) {
            return null;
        }
        for (JsonElement item : game.getAsJsonArray("items")) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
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
        Map<String, String> order = new TreeMap<>();
        order.put("appid", game.get("wxAppId").getAsString());
        order.put("partnerid", game.get("wxPartnerId").getAsString());
        order.put("prepayid", "wx" + orders.incrementAndGet());
        order.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        order.put("package", "Sign=WXPay");
        order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : order.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        JsonObject data = new JsonObject();
        order.forEach(data::addProperty);
        data.addProperty("sign", sign(signed.toString()));
        return data;
    }

    private String sign(String text) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
