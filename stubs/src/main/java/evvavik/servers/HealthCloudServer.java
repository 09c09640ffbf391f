// Stands in for the health cloud and the hospital health-card cloud (evvavik.cloud.url, evvavik.hospital.url): users, their uploaded measurements, card holders.
package evvavik.servers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /users/_v1 finds or makes the user named by "cardId" (else "ROCId") and answers
 * {"data":"<JWT>"} whose payload holds the user's "id"; the token's signature part is random and
 * the server knows every token it gave. POST /users/{id}/data (Bearer token) stores each valid
 * measurement and answers one status per item ("OK" or "INVALID"). GET /users/{id}/data (Basic
 * id:birthday) returns what was stored. GET /cards/{number}?birthday=... answers a card holder's
 * profile; PUT /cards/{number} (or addCard) stores one.
 */
public class HealthCloudServer extends LocalServer {
    private static final String JSON = "application/json;charset=UTF-8";

    private static class User {
        String id, birthday;
        final List<JsonObject> data = new ArrayList<>();
    }

    private final Map<String, User> usersByKey = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> cards = new HashMap<>();

    /** Stores a card holder: the birthday the card is checked against and the profile the cloud gives out. */
    public synchronized void addCard(String number, String birthday, String country, String firstName,
                                     String lastName, Integer gender, Float height) {
        JsonObject card = new JsonObject();
        card.addProperty("birthday", birthday);
        card.addProperty("country", country);
        card.addProperty("firstName", firstName);
        card.addProperty("lastName", lastName);
        card.addProperty("gender", gender);
        card.addProperty("height", height);
        cards.put(number, card);
    }

    @Override
    protected synchronized void serve(HttpExchange exchange, String method, String path) throws IOException {
        String[] parts = path.split("/");
        if (path.equals("/users/_v1") && method.equals("POST")) {
            lookUp(exchange);
        } else if (parts.length == 4 && parts[1].equals("users") && parts[3].equals("data")) {
            User user = usersById.get(parts[2]);
            if (user == null)
                reply(exchange, 404, JSON, "{\"error\":\"no such user\"}");
            else if (method.equals("POST"))
                upload(exchange, user);
            else if (method.equals("GET"))
                download(exchange, user);
            else
                reply(exchange, 405, JSON, "{}");
        } else if (parts.length == 3 && parts[1].equals("cards")) {
            if (method.equals("PUT"))
                putCard(exchange, parts[2]);
            else
                card(exchange, parts[2]);
        } else {
            reply(exchange, 404, JSON, "{\"error\":\"not found\"}");
        }
    }

    private void lookUp(HttpExchange exchange) throws IOException {
        JsonObject who = json(body(exchange));
        String key = who == null ? null : text(who, "cardId");
        if (key == null && who != null)
            key = text(who, "ROCId");
        if (key == null || key.isEmpty()) {
            reply(exchange, 400, JSON, "{\"error\":\"cardId or ROCId required\"}");
            return;
        }
        String birthday = text(who, "birthday");
        User user = usersByKey.get(key);
        if (user == null) {
            user = new User();
            user.id = "u" + (usersById.size() + 1);
            user.birthday = birthday;
            usersByKey.put(key, user);
            usersById.put(user.id, user);
        } else if (birthday != null && user.birthday != null && !birthday.equals(user.birthday)) {
            reply(exchange, 409, JSON, "{\"error\":\"birthday does not match\"}");
            return;
        }
        // The header names HS256, but the third part is random text rather than an HMAC-SHA256
        // over header and payload, so no standard JWT verifier would accept it; this stub accepts
        // the token only by looking it up in tokens.
        String token = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "."
                + b64("{\"id\":\"" + user.id + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}") + "."
                + b64(randomCode(24));
        tokens.put(token, user.id);
        JsonObject reply = new JsonObject();
        reply.addProperty("data", token);
        reply(exchange, 200, JSON, reply.toString());
    }

    private void upload(HttpExchange exchange, User user) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !user.id.equals(tokens.get(auth.substring(7)))) {
            reply(exchange, 401, JSON, "{\"error\":\"bad token\"}");
            return;
        }
        JsonObject request = json(body(exchange));
        if (request == null || !request.has("data") || !request.get("data").isJsonArray()) {
            reply(exchange, 400, JSON, "{\"error\":\"data list required\"}");
            return;
        }
        JsonArray statuses = new JsonArray();
        for (JsonElement item : request.getAsJsonArray("data")) {
            boolean valid = item.isJsonObject() && valid(item.getAsJsonObject());
            if (valid)
                user.data.add(item.getAsJsonObject());
            JsonObject status = new JsonObject();
            status.addProperty("status", valid ? "OK" : "INVALID");
            statuses.add(status);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", statuses);
        reply(exchange, 200, JSON, reply.toString());
    }

    private void download(HttpExchange exchange, User user) throws IOException {
        String[] basic = basic(exchange);
        if (basic == null || !basic[0].equals(user.id) || !basic[1].equals(user.birthday)) {
            reply(exchange, 401, JSON, "{\"error\":\"bad id or password\"}");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("data", new Gson().toJsonTree(user.data));
        reply(exchange, 200, JSON, reply.toString());
    }

    private void putCard(HttpExchange exchange, String number) throws IOException {
        JsonObject card = json(body(exchange));
        if (card == null || text(card, "birthday") == null) {
            reply(exchange, 400, JSON, "{\"error\":\"birthday required\"}");
            return;
        }
        cards.put(number, card);
        reply(exchange, 200, JSON, "{\"status\":\"OK\",\"statusCode\":200}");
    }

    private void card(HttpExchange exchange, String number) throws IOException {
        JsonObject card = cards.get(number);
        if (card == null) {
            reply(exchange, 404, JSON, "{\"status\":\"NOT_FOUND\",\"statusCode\":404}");
        } else if (!text(card, "birthday").equals(query(exchange, "birthday"))) {
            reply(exchange, 403, JSON, "{\"status\":\"FORBIDDEN\",\"statusCode\":403}");
        } else {
            JsonObject data = card.deepCopy();
            data.remove("birthday");
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "OK");
            reply.addProperty("statusCode", 200);
            reply.add("data", data);
            reply(exchange, 200, JSON, reply.toString());
        }
    }

    /** A measurement of a known type, with its time in ISO form and its values present. */
    private static boolean valid(JsonObject item) {
        String type = text(item, "type");
        String[] needed;
        if ("bpm".equals(type))
            needed = new String[]{"sysP", "diaP", "pulse"};
        else if ("tmm".equals(type))
            needed = new String[]{"temp"};
        else if ("bmi".equals(type))
            needed = new String[]{"weight"};
        else if ("glu".equals(type))
            needed = new String[]{"glucose"};
        else if ("rr".equals(type))
            needed = new String[]{"rr"};
        else
            return false;
        for (String field : needed)
            if (!item.has(field) || !item.get(field).isJsonPrimitive() || !item.get(field).getAsJsonPrimitive().isNumber())
                return false;
        String at = text(item, "measuredAt");
        try {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            iso.setLenient(false);
            return at != null && iso.parse(at) != null;
        } catch (ParseException e) {
            return false;
        }
    }



    private static String b64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
