// Stands in for the voice-pack site (evvavik.langpack.url): the index page of packs with their flags, each pack's file listing and its clips.
package evvavik.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET /app/index.html lists the stored packs, one <a id="{type}" href="{folder}">{name}</a> and
 * one <img src="flags/{folder}.png" alt="{code}"> each, in the order stored. GET /app/{folder}/ is
 * a directory listing: the five column and parent links such listings start with, then one link
 * per clip. GET /app/{folder}/{clip} and /app/flags/{folder}.png answer the stored bytes.
 */
public class VoicePackServer extends LocalServer {

    private static class Pack {
        String name, code;
        int type;
        byte[] flag;
        Map<String, byte[]> clips;
    }

    private final Map<String, Pack> packs = new LinkedHashMap<>();

    /** The index page's URL (what evvavik.langpack.url names). */
    public String indexUrl() {
        return url() + "/app/index.html";
    }

    /** Stores a pack: its folder, shown name, flag code, decoder type, flag PNG and clips (file name -> bytes). */
    public synchronized void addPack(String folder, String name, String code, int type, byte[] flagPng,
                                     Map<String, byte[]> clips) {
        Pack pack = new Pack();
        pack.name = name;
        pack.code = code;
        pack.type = type;
        pack.flag = flagPng;
        pack.clips = new LinkedHashMap<>(clips);
        packs.put(folder, pack);
    }

    @Override
    protected synchronized void serve(HttpExchange exchange, String method, String path) throws IOException {
        String[] parts = path.split("/");
        Pack pack = parts.length > 2 ? packs.get(parts[2]) : null;
        if (!method.equals("GET") || parts.length < 3 || !parts[1].equals("app")) {
            reply(exchange, 404, "text/plain", "Not Found");
        } else if (path.equals("/app/index.html")) {
            StringBuilder html = new StringBuilder("<html><body>\n");
            for (Map.Entry<String, Pack> entry : packs.entrySet()) {
                Pack p = entry.getValue();
                html.append("<p><img src=\"flags/").append(escapeXml(entry.getKey())).append(".png\" alt=\"")
                        .append(escapeXml(p.code)).append("\"> <a id=\"").append(p.type).append("\" href=\"")
                        .append(escapeXml(entry.getKey())).append("\">").append(escapeXml(p.name)).append("</a></p>\n");
            }
            reply(exchange, 200, "text/html; charset=UTF-8", html.append("</body></html>").toString());
        } else if (parts.length == 4 && parts[2].equals("flags") && parts[3].endsWith(".png")
                && packs.containsKey(parts[3].substring(0, parts[3].length() - 4))) {
            reply(exchange, 200, "image/png", packs.get(parts[3].substring(0, parts[3].length() - 4)).flag);
        } else if (pack != null && parts.length == 3 && !path.endsWith("/")) {
            exchange.getResponseHeaders().set("Location", path + "/");
            reply(exchange, 301, "text/plain", "");
        } else if (pack != null && parts.length == 3) {
            StringBuilder html = new StringBuilder("<html><head><title>Index of ").append(escapeXml(path))
                    .append("</title></head><body>\n<pre><a href=\"?C=N;O=D\">Name</a> <a href=\"?C=M;O=A\">Last modified</a> ")
                    .append("<a href=\"?C=S;O=A\">Size</a> <a href=\"?C=D;O=A\">Description</a>\n")
                    .append("<a href=\"/app/\">Parent Directory</a>\n");
            for (Map.Entry<String, byte[]> clip : pack.clips.entrySet())
                html.append("<a href=\"").append(escapeXml(clip.getKey())).append("\">").append(escapeXml(clip.getKey()))
                        .append("</a> ").append(clip.getValue().length).append('\n');
            reply(exchange, 200, "text/html; charset=UTF-8", html.append("</pre></body></html>").toString());
        } else if (pack != null && parts.length == 4 && pack.clips.containsKey(parts[3])) {
            reply(exchange, 200, "audio/wav", pack.clips.get(parts[3]));
        } else {
            reply(exchange, 404, "text/plain", "Not Found");
        }
    }

    /** A placeholder clip: a short sine tone as 16-bit mono 8 kHz PCM WAV bytes. */
    public static byte[] toneWav(int millis, int hertz) {
        int samples = 8000 * millis / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + samples * 2, 4);
        for (char c : "WAVEfmt ".toCharArray())
            out.write(c);
        le(out, 16, 4);
        le(out, 1, 2);          // PCM
        le(out, 1, 2);          // mono
        le(out, 8000, 4);       // sample rate
        le(out, 16000, 4);      // byte rate
        le(out, 2, 2);          // block align
        le(out, 16, 2);         // bits per sample
        for (char c : "data".toCharArray())
            out.write(c);
        le(out, samples * 2, 4);
        for (int i = 0; i < samples; i++)
            le(out, (int) (8000 * Math.sin(2 * Math.PI * hertz * i / 8000.0)), 2);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++)
            out.write(value >> (8 * i));
    }
}
