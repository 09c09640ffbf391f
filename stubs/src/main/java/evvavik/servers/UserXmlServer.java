// Stands in for a user's own result server (the URLs entered in the app's server settings): stores each posted result XML and answers <reason>success</reason>.
package evvavik.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POST to any path stores the body under that path when it is well-formed XML and, if a password
 * was set for the path, the "Password" header matches it. Replies are
 * <reply><reason>...</reason></reply>: success (200), wrong password (401), not XML (400).
 */
public class UserXmlServer extends LocalServer {
    private static final String XML = "text/xml; charset=UTF-8";

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();

    public synchronized void setPassword(String path, String password) {
        passwords.put(path, password);
    }

    /** The XML documents stored under a path, oldest first. */
    public synchronized List<String> received(String path) {
        List<String> documents = received.get(path);
        return documents == null ? new ArrayList<String>() : new ArrayList<>(documents);
    }

    @Override
    protected synchronized void serve(HttpExchange exchange, String method, String path) throws IOException {
        if (!method.equals("POST")) {
            reply(exchange, 405, XML, reason("POST only"));
            return;
        }
        String password = passwords.get(path);
        if (password != null && !password.equals(exchange.getRequestHeaders().getFirst("Password"))) {
            reply(exchange, 401, XML, reason("wrong password"));
            return;
        }
        String xml = body(exchange);
        if (xml(xml) == null) {
            reply(exchange, 400, XML, reason("not XML"));
            return;
        }
        List<String> documents = received.get(path);
        if (documents == null)
            received.put(path, documents = new ArrayList<>());
        documents.add(xml);
        reply(exchange, 200, XML, reason("success"));
    }

    private static String reason(String reason) {
        return "<reply><reason>" + reason + "</reason></reply>";
    }
}
