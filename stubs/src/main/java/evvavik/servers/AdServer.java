// Stands in for the advertisement server (evvavik.ads.url): the carousel's ads per channel and their images.
package evvavik.servers;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /adv-api/channel/{channel}/ad answers the channel's stored ads in turn, one per request:
 * {"title":..,"link":..,"image":{"url":..}}; 404 while a channel has none. GET
 * /adv-api/images/{n} answers an ad's image as stored.
 */
public class AdServer extends LocalServer {
    private static final String JSON = "application/json;charset=UTF-8";

    private static class Ad {
        String title, link;
        int image;
    }

    private final Map<String, List<Ad>> channels = new HashMap<>();
    private final Map<String, Integer> turns = new HashMap<>();
    private final List<byte[]> images = new ArrayList<>();

    /** Stores an ad with its PNG image under a channel (the app asks for "Head"). */
    public synchronized void add(String channel, String title, String link, byte[] png) {
        Ad ad = new Ad();
        ad.title = title;
        ad.link = link;
        ad.image = images.size();
        images.add(png);
        List<Ad> ads = channels.get(channel);
        if (ads == null)
            channels.put(channel, ads = new ArrayList<>());
        ads.add(ad);
    }

    @Override
    protected synchronized void serve(HttpExchange exchange, String method, String path) throws IOException {
        String[] parts = path.split("/");
        if (!method.equals("GET")) {
            reply(exchange, 405, JSON, "{}");
        } else if (parts.length == 5 && parts[1].equals("adv-api") && parts[2].equals("channel") && parts[4].equals("ad")) {
            List<Ad> ads = channels.get(parts[3]);
            if (ads == null) {
                reply(exchange, 404, JSON, "{\"error\":\"no ad\"}");
                return;
            }
            Integer turn = turns.get(parts[3]);
            Ad ad = ads.get(turn == null ? 0 : turn % ads.size());
            turns.put(parts[3], turn == null ? 1 : turn + 1);
            JsonObject image = new JsonObject();
            image.addProperty("url", url() + "/adv-api/images/" + ad.image);
            JsonObject reply = new JsonObject();
            reply.addProperty("title", ad.title);
            reply.addProperty("link", ad.link);
            reply.add("image", image);
            reply(exchange, 200, JSON, reply.toString());
        } else if (parts.length == 4 && parts[1].equals("adv-api") && parts[2].equals("images")
                && parts[3].matches("\\d+") && Integer.parseInt(parts[3]) < images.size()) {
            reply(exchange, 200, "image/png", images.get(Integer.parseInt(parts[3])));
        } else {
            reply(exchange, 404, JSON, "{\"error\":\"not found\"}");
        }
    }
}
