// Stands in for the push-pairing and notification service (evvavik.push.url), and for the push delivery to the receiving phone.
package evvavik.servers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pairing: the receiving phone registers its push token (POST /pushPairs) and gets a code; the
 * sending phone reads who is behind the code (GET /pushPairs/{code}/target) and claims it (PATCH
 * /pushPairs/{code}/source), getting the pair's id and secret; the receiver is sent a request with
 * them and accepts (PATCH /pushPairs/{id}/target) or refuses (DELETE, which ends the pair). The
 * sender polls GET /pushPairs/{id}/status (WAIT, then OK) and, once accepted, posts notifications
 * (POST /pushNotification, Basic id:secret). Messages for a phone are queued under its push token
 * until it collects them (GET /messages/{token}, or messagesFor), as a push delivery would.
 * Replies are one line of JSON.
 */
public class PushServer extends LocalServer {
    private static final String JSON = "application/json;charset=UTF-8";

    private static class Pair {
        String code, id, secret;
        String targetName, targetModel, targetToken;
        String sourceName, sourceModel;
        boolean accepted;
    }

    private final Map<String, Pair> pairs = new HashMap<>();
    private final Map<String, List<Map<String, String>>> queues = new HashMap<>();

    /** Takes the data messages waiting for the phone with this push token, oldest first. */
    public synchronized List<Map<String, String>> messagesFor(String token) {
        List<Map<String, String>> messages = queues.remove(token);
        return messages == null ? new ArrayList<Map<String, String>>() : messages;
    }

    @Override
    protected synchronized void serve(HttpExchange exchange, String method, String path) throws IOException {
        String[] parts = path.split("/");
        if (path.equals("/pushPairs") && method.equals("POST")) {
            register(exchange);
        } else if (parts.length == 4 && parts[1].equals("pushPairs")) {
            Pair pair = pairs.get(parts[2]);
            String what = method + " " + parts[3];
            if (pair == null)
                reply(exchange, 404, JSON, "{\"error\":\"no such pair\"}");
            else if (what.equals("GET target"))
                target(exchange, pair);
            else if (what.equals("PATCH source"))
                claim(exchange, pair);
            else if (what.equals("GET status"))
                status(exchange, pair);
            else if (what.equals("PATCH target") || what.equals("DELETE target"))
                answer(exchange, pair, method.equals("PATCH"));
            else
                reply(exchange, 405, JSON, "{}");
        } else if (path.equals("/pushNotification") && method.equals("POST")) {
            notification(exchange);
        } else if (parts.length == 3 && parts[1].equals("messages") && method.equals("GET")) {
            reply(exchange, 200, JSON, new Gson().toJson(messagesFor(parts[2])));
        } else {
            reply(exchange, 404, JSON, "{\"error\":\"not found\"}");
        }
    }

    private void register(HttpExchange exchange) throws IOException {
        JsonObject device = json(body(exchange));
        if (device == null || text(device, "token") == null) {
            reply(exchange, 400, JSON, "{\"error\":\"token required\"}");
            return;
        }
        Pair pair = new Pair();
        do
            pair.code = randomCode(6);
        while (pairs.containsKey(pair.code));
        pair.targetName = text(device, "name");
        pair.targetModel = text(device, "model");
        pair.targetToken = text(device, "token");
        pairs.put(pair.code, pair);
        reply(exchange, 200, JSON, "{\"data\":{\"code\":\"" + pair.code + "\"}}");
    }

    private void target(HttpExchange exchange, Pair pair) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("name", pair.targetName);
        data.addProperty("model", pair.targetModel);
        reply(exchange, 200, JSON, wrap(data));
    }

    private void claim(HttpExchange exchange, Pair pair) throws IOException {
        JsonObject source = json(body(exchange));
        if (source == null) {
            reply(exchange, 400, JSON, "{\"error\":\"JSON body required\"}");
            return;
        }
        if (pair.id != null) {
            reply(exchange, 409, JSON, "{\"error\":\"code already used\"}");
            return;
        }
        do
            pair.id = randomCode(12);
        while (pairs.containsKey(pair.id));
        pair.secret = randomCode(20);
        pair.sourceName = text(source, "name");
        pair.sourceModel = text(source, "model");
        pairs.put(pair.id, pair);
        Map<String, String> request = new LinkedHashMap<>();
        request.put("id", pair.id);
        request.put("secret", pair.secret);
        request.put("sourceModel", pair.sourceModel);
        request.put("sourceName", pair.sourceName);
        queue(pair.targetToken, request);
        JsonObject data = new JsonObject();
        data.addProperty("id", pair.id);
        data.addProperty("secret", pair.secret);
        reply(exchange, 200, JSON, wrap(data));
    }

    private void status(HttpExchange exchange, Pair pair) throws IOException {
        if (!authorised(exchange, pair))
            return;
        reply(exchange, 200, JSON, "{\"data\":{\"msg\":\"" + (pair.accepted ? "OK" : "WAIT") + "\"}}");
    }

    private void answer(HttpExchange exchange, Pair pair, boolean accept) throws IOException {
        JsonObject target = json(body(exchange));
        if (target == null || pair.secret == null || !pair.secret.equals(text(target, "secret"))) {
            reply(exchange, 401, JSON, "{\"error\":\"bad secret\"}");
            return;
        }
        if (accept) {
            pair.accepted = true;
            if (text(target, "token") != null)
                pair.targetToken = text(target, "token");
        } else {
            pairs.remove(pair.code);
            pairs.remove(pair.id);
        }
        reply(exchange, 200, JSON, "{\"data\":{\"msg\":\"" + (accept ? "OK" : "REMOVED") + "\"}}");
    }

    private void notification(HttpExchange exchange) throws IOException {
        String[] basic = basic(exchange);
        Pair pair = basic == null ? null : pairs.get(basic[0]);
        if (pair == null || !basic[0].equals(pair.id)) {
            reply(exchange, 404, JSON, "{\"error\":\"no such pair\"}");
            return;
        }
        if (!authorised(exchange, pair))
            return;
        if (!pair.accepted) {
            reply(exchange, 409, JSON, "{\"error\":\"pair not accepted yet\"}");
            return;
        }
        JsonObject note = json(body(exchange));
        if (note == null || text(note, "body") == null) {
            reply(exchange, 400, JSON, "{\"error\":\"body required\"}");
            return;
        }
        Map<String, String> message = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : note.entrySet())
            if (field.getValue().isJsonPrimitive())
                message.put(field.getKey(), field.getValue().getAsString());
        queue(pair.targetToken, message);
        reply(exchange, 200, JSON, "{\"data\":[{\"status\":\"OK\"}]}");
    }

    private boolean authorised(HttpExchange exchange, Pair pair) throws IOException {
        String[] basic = basic(exchange);
        if (basic != null && basic[0].equals(pair.id) && basic[1].equals(pair.secret))
            return true;
        reply(exchange, 401, JSON, "{\"error\":\"bad id or secret\"}");
        return false;
    }

    private void queue(String token, Map<String, String> message) {
        List<Map<String, String>> queue = queues.get(token);
        if (queue == null)
            queues.put(token, queue = new ArrayList<>());
        queue.add(message);
    }

    private static String wrap(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply.toString();
    }

}
