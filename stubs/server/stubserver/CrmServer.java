/*
 * Stand-in for the CRM help-centre server (https://cs-ticket.crm.example/v2/...) and the support host's repayment
 * check (http://support.example/module/service/api/repayment_verify.php): FAQs and ticket categories from
 * stubs/server/crm-data.json; tickets (starting with the data file's, as support left them), replies, votes,
 * evaluations, files and in-app events in memory. Every answer
 * is HTTP 200 with the envelope {"status", "data", "error":{"code","message"}}. The caller is the session header,
 * or the device id for a guest; a request without a game id is refused with error 4003.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CrmServer implements HttpHandler {
    private static final Gson GSON = new Gson();
    private static final int MAX_UNFINISHED = 10;
    private static JsonObject data;
    private static final Map<String, JsonObject> TICKETS = new LinkedHashMap<>();
    private static final Map<String, byte[]> FILES = new LinkedHashMap<>();
    private static final List<JsonObject> EVENTS = new ArrayList<>();
    private static final Map<String, int[]> VOTES = new LinkedHashMap<>();
    private static int lastId = 1000;

    /** Loads the data file and seeds the tickets with its own (StubServer.start makes one, once). */
    CrmServer() throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/crm-data.json"))).getAsJsonObject();
        for (JsonElement seeded : data.getAsJsonArray("tickets")) {
            TICKETS.put(str(seeded.getAsJsonObject(), "id"), seeded.getAsJsonObject());
        }
    }

    /** A stored ticket: its answer fields plus "owner", "fields" (every field as sent) and "files" (part to URL). */
    public static synchronized JsonObject ticket(String id) {
        return TICKETS.get(id);
    }

    /** The votes on an FAQ: {useful, useless}. */
    public static synchronized int[] votes(String faqId) {
        return VOTES.getOrDefault(faqId, new int[2]).clone();
    }

    /** The in-app events received, each with the "game" header it came with. */
    public static synchronized List<JsonObject> events() {
        return new ArrayList<>(EVENTS);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        serve(ex);
    }

    private static synchronized void serve(HttpExchange ex) throws IOException {
        byte[] body = StubServer.body(ex);
        Map<String, String> query = StubServer.params(ex, new byte[0]);
        String path = ex.getRequestURI().getPath();
        String game = header(ex, "X-IGGCRM-GAMEID");
        String owner = header(ex, "X-IGGCRM-SESSION").isEmpty() ? "device:" + header(ex, "X-IGGCRM-DEVICEID")
                : "session:" + header(ex, "X-IGGCRM-SESSION");
        Matcher m;
        if (path.startsWith("/files/") && FILES.containsKey(path)) {
            StubServer.send(ex, 200, "image/jpeg", FILES.get(path));
        } else if (path.equals("/module/service/api/repayment_verify.php")) {
            JsonElement record = data.getAsJsonObject("repayments").get(query.get("rmid"));
            answer(ex, record == null ? fail(400, 404, "record not exist") : ok(record));
        } else if (game.isEmpty()) {
            answer(ex, fail(403, 4003, "unknown game"));
        } else if (path.equals("/v2/in_app_event/new")) {
            JsonObject event = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            event.addProperty("game", game);
            EVENTS.add(event);
            answer(ex, ok(new JsonArray()));
        } else if (path.equals("/v2/ping")) {
            JsonArray changed = new JsonArray();
            for (JsonObject t : TICKETS.values()) {
                if (owner.equals(str(t, "owner")) && t.get("has_new_state").getAsBoolean()) {
                    changed.add(pick(t, "id", "state", "confirm_state"));
                }
            }
            JsonObject support = new JsonObject();
            support.addProperty("ticket_amount_unfinish", unfinished(owner));
            support.add("tickets", changed);
            JsonObject state = new JsonObject();
            state.add("support", support);
            answer(ex, ok(state));
        } else if (path.equals("/v2/faq/categories") || path.equals("/v2/support/categories")) {
            String parent = query.getOrDefault("parent_id", "0");
            JsonArray list = new JsonArray();
            for (JsonElement c : data.getAsJsonArray(path.startsWith("/v2/faq") ? "faq_categories" : "ticket_categories")) {
                if (parent.equals(str(c.getAsJsonObject(), "parent_id"))) {
                    list.add(pick(c.getAsJsonObject(), "id", "name", "key"));
                }
            }
            answer(ex, ok(list));
        } else if ((m = match("/v2/faq/category/(\\d+)/questions", path)) != null) {
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement f : data.getAsJsonArray("faqs")) {
                if (m.group(1).equals(str(f.getAsJsonObject(), "category_id"))) {
                    list.add(pick(f.getAsJsonObject(), "id", "title"));
                }
            }
            answer(ex, ok(page(list, query)));
        } else if ((m = match("/v2/faq/question/(\\d+)", path)) != null) {
            JsonObject faq = faq(m.group(1));
            answer(ex, faq == null ? fail(400, 404, "no such question") : ok(pick(faq, "id", "title", "content")));
        } else if ((m = match("/v2/faq/question/(\\d+)/reply", path)) != null) {
            String[] reply = form(body);
            if (faq(m.group(1)) == null || !"evaluation".equals(reply[0])) {
                answer(ex, fail(400, 400, "bad vote"));
            } else {
                String vote = JsonParser.parseString(reply[1]).getAsJsonObject().get("content").getAsString();
                VOTES.computeIfAbsent(m.group(1), k -> new int[2])["useful".equals(vote) ? 0 : 1]++;
                answer(ex, ok(new JsonArray()));
            }
        } else if (path.equals("/v2/faq/questions")) {
            JsonArray words = new JsonArray();
            JsonArray list = new JsonArray();
            for (String w : query.getOrDefault("keywords", "").trim().split("[\\s,]+")) {
                if (!w.isEmpty()) {
                    words.add(w);
                }
            }
            for (JsonElement f : data.getAsJsonArray("faqs")) {
                String text = (str(f.getAsJsonObject(), "title") + " " + str(f.getAsJsonObject(), "content")).toLowerCase();
                for (JsonElement w : words) {
                    if (text.contains(w.getAsString().toLowerCase())) {
                        list.add(pick(f.getAsJsonObject(), "id", "title"));
                        break;
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.add("words", words);
            result.add("list", list);
            answer(ex, ok(result));
        } else if ((m = match("/v2/support/category/(\\d+)", path)) != null) {
            JsonObject c = category(m.group(1));
            answer(ex, c == null ? fail(400, 404, "no such category") : ok(pick(c, "faq_ids", "form_fields")));
        } else if (path.equals("/v2/support/ticket/new")) {
            answer(ex, commit(ex, body, owner));
        } else if (path.equals("/v2/support/tickets")) {
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject t : TICKETS.values()) {
                boolean mine = owner.equals(str(t, "owner")) || !query.getOrDefault("email", "").isEmpty()
                        && query.get("email").equals(str(t, "email"));
                if (mine && filter(t, query.getOrDefault("filter", ""))) {
                    list.add(pick(t, "id", "category_name", "state", "has_new_state", "time"));
                }
            }
            if ("desc".equals(query.get("sort"))) {
                java.util.Collections.reverse(list);
            }
            answer(ex, ok(page(list, query)));
        } else if (path.equals("/v2/support/ticket/last")) {
            JsonObject last = null;
            for (JsonObject t : TICKETS.values()) {
                last = owner.equals(str(t, "owner")) ? t : last;
            }
            answer(ex, last == null ? ok(JsonNull.INSTANCE) : ok(detail(last, 10)));
        } else if ((m = match("/v2/support/ticket/(\\d+)(/context|/reply)?", path)) != null) {
            JsonObject t = TICKETS.get(m.group(1));
            if (t == null || !owner.equals(str(t, "owner"))) {
                answer(ex, fail(400, 404, "no such ticket"));
            } else if (m.group(2) == null) {
                answer(ex, ok(detail(t, Integer.parseInt(query.getOrDefault("amount", "10")))));
            } else if (m.group(2).equals("/context")) {
                answer(ex, ok(context(t, query)));
            } else {
                answer(ex, reply(ex, body, t));
            }
        } else {
            StubServer.send(ex, 404, "text/plain", "no such endpoint: " + path);
        }
    }

    private static JsonObject commit(HttpExchange ex, byte[] body, String owner) {
        Multipart part = new Multipart(header(ex, "Content-Type"), body);
        Map<String, String> fields = part.fields;
        JsonObject category = category(fields.getOrDefault("category_id", ""));
        if (unfinished(owner) >= MAX_UNFINISHED) {
            return fail(400, 5206, "too many unfinished tickets");
        }
        if (owner.startsWith("device:") && !fields.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(400, 5208, "invalid email");
        }
        if (category == null || !category.has("form_fields")) {
            return fail(400, 400, "no such category");
        }
        String id = String.valueOf(++lastId);
        JsonObject files = new JsonObject();
        for (Map.Entry<String, byte[]> file : part.files.entrySet()) {
            String url = "/files/" + id + "-" + file.getKey() + ".jpg";
            FILES.put(url, file.getValue());
            files.addProperty(file.getKey(), "https://cs-ticket.crm.example" + url);
        }
        JsonArray form = fields.containsKey("form_data") ? JsonParser.parseString(fields.get("form_data")).getAsJsonArray() : new JsonArray();
        for (JsonElement item : form) {
            JsonObject field = item.getAsJsonObject();
            if ("file".equals(str(field, "type")) && field.has("value")) {
                List<String> urls = new ArrayList<>();
                for (String name : field.get("value").getAsString().split(",")) {
                    if (files.has(name)) {
                        urls.add(files.get(name).getAsString());
                    }
                }
                field.addProperty("value", String.join(",", urls));
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("owner", owner);
        t.addProperty("email", fields.get("email"));
        t.addProperty("category_name", str(category, "name"));
        t.addProperty("state", "Pending");
        t.addProperty("confirm_state", 0);
        t.addProperty("has_new_state", true);
        t.addProperty("time", System.currentTimeMillis() / 1000);
        t.addProperty("auto_response", str(data, "auto_response"));
        t.add("form_fields", form);
        t.add("fields", GSON.toJsonTree(fields));
        t.add("files", files);
        t.add("context", new JsonArray());
        TICKETS.put(id, t);
        JsonArray answer = new JsonArray();
        answer.add(pick(t, "id", "auto_response"));
        answer.get(0).getAsJsonObject().addProperty("auto_response_format", "text");
        return ok(answer);
    }

    private static JsonObject reply(HttpExchange ex, byte[] body, JsonObject t) {
        String type;
        String values;
        String image = null;
        if (header(ex, "Content-Type").startsWith("multipart/")) {
            Multipart part = new Multipart(header(ex, "Content-Type"), body);
            type = part.fields.get("type");
            values = part.fields.get("values");
            if (part.files.containsKey("image")) {
                image = "/files/" + (lastId + 1) + "-image.jpg";
                FILES.put(image, part.files.get("image"));
            }
        } else {
            String[] form = form(body);
            type = form[0];
            values = form[1];
        }
        if (finished(t)) {
            return fail(400, 5205, "the ticket is finished");
        }
        JsonElement content = JsonParser.parseString(values).getAsJsonObject().get("content");
        switch (type) {
            case "text":
            case "image":
                if (image == null && type.equals("image")) {
                    return fail(400, 400, "no image");
                }
                JsonObject msg = new JsonObject();
                msg.addProperty("id", String.valueOf(++lastId));
                msg.addProperty("type", "user");
                msg.addProperty("content_type", type);
                msg.addProperty("content", image == null ? content.getAsString() : "https://cs-ticket.crm.example" + image);
                msg.addProperty("time", System.currentTimeMillis() / 1000);
                msg.addProperty("amount", "0");
                msg.addProperty("currency", "");
                msg.addProperty("rmid", 0);
                t.getAsJsonArray("context").add(msg);
                t.addProperty("state", "Unreplied");
                return ok(pick(msg, "id"));
            case "confirmation":
                boolean solved = content.getAsString().equals("solved") || content.getAsString().equals("useful");
                t.addProperty("state", solved ? "Resolved" : "Processing");
                t.addProperty("confirm_state", solved ? 1 : 0);
                return ok(new JsonArray());
            case "evaluation":
                t.add("evaluation", content);
                t.addProperty("state", "Resolved");
                t.addProperty("confirm_state", 2);
                return ok(new JsonArray());
            default:
                return fail(400, 400, "unknown reply type " + type);
        }
    }

    private static JsonObject detail(JsonObject t, int amount) {
        t.addProperty("has_new_state", false);
        JsonObject d = pick(t, "id", "state", "confirm_state", "auto_response", "time", "form_fields");
        JsonArray context = t.getAsJsonArray("context");
        JsonArray last = new JsonArray();
        for (int i = Math.max(0, context.size() - amount); i < context.size(); i++) {
            last.add(context.get(i));
        }
        d.add("context", last);
        return d;
    }

    /** asc: the messages after the one with id "from"; desc: the page before it. */
    private static JsonArray context(JsonObject t, Map<String, String> query) {
        t.addProperty("has_new_state", false);
        long from = Long.parseLong(query.getOrDefault("from", "0"));
        int amount = Integer.parseInt(query.getOrDefault("amount", "10"));
        boolean asc = !"desc".equals(query.get("sort"));
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement msg : t.getAsJsonArray("context")) {
            long id = msg.getAsJsonObject().get("id").getAsLong();
            if (asc ? id > from : id < from) {
                list.add(msg);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonElement msg : asc ? list.subList(0, Math.min(amount, list.size()))
                : list.subList(Math.max(0, list.size() - amount), list.size())) {
            page.add(msg);
        }
        return page;
    }

    /** How many of this owner's tickets are not finished. */
    private static int unfinished(String owner) {
        int unfinished = 0;
        for (JsonObject t : TICKETS.values()) {
            unfinished += owner.equals(str(t, "owner")) && !finished(t) ? 1 : 0;
        }
        return unfinished;
    }

    private static boolean finished(JsonObject t) {
        return t.get("confirm_state").getAsInt() == 2;
    }

    private static boolean filter(JsonObject t, String filter) {
        boolean resolved = "Resolved".equals(str(t, "state"));
        switch (filter) {
            case "unfinish": return !finished(t);
            case "unresolved": return !resolved;
            case "resolved_and_unevaluated": return resolved && !finished(t);
            case "finish": return finished(t);
            default: return true;
        }
    }

    private static JsonArray page(List<JsonElement> list, Map<String, String> query) {
        int from = Math.min(list.size(), Integer.parseInt(query.getOrDefault("from", "0")));
        int amount = Integer.parseInt(query.getOrDefault("amount", "10"));
        JsonArray page = new JsonArray();
        list.subList(from, Math.min(list.size(), from + amount)).forEach(page::add);
        return page;
    }

    /**
     * {type, values} of a form body (URL-encoded; values is JSON with the user's text).
     */
    private static String[] form(byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        StubServer.parseForm(new String(body, StandardCharsets.UTF_8), form);
        return new String[] {form.get("type"), form.get("values")};
    }

    private static JsonObject faq(String id) {
        return StubServer.byId(data.getAsJsonArray("faqs"), id);
    }

    private static JsonObject category(String id) {
        return StubServer.byId(data.getAsJsonArray("ticket_categories"), id);
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                o.add(key, from.get(key).deepCopy());
            }
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static JsonObject ok(JsonElement data) {
        return envelope(200, data, 0, "");
    }

    private static JsonObject fail(int status, int code, String message) {
        return envelope(status, JsonNull.INSTANCE, code, message);
    }

    private static JsonObject envelope(int status, JsonElement data, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("data", data);
        o.add("error", error);
        return o;
    }

    private static void answer(HttpExchange ex, JsonObject envelope) throws IOException {
        StubServer.send(ex, 200, "application/json; charset=utf-8", envelope.toString());
    }
}
