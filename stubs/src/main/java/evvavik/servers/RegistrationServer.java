// Stands in for the product registration server (evvavik.reg.url), XML in and out; it never confirms an e-mail, and it also serves the privacy text.
package evvavik.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A customer is the children of the <customer> element of <registration><customer>...</customer>
 * </registration>, stored by e-mail. PUT /user/{email} registers (409 when the e-mail is taken);
 * POST /query answers the stored customer (404 "Not Found" when unknown, 409 when the year of
 * birth differs); POST /resend counts a confirmation mail (none is sent); GET /models/{app} lists
 * the device models customers registered. "email-confirmed" is always 0: no mail is ever
 * confirmed here. GET /privacy.txt answers the text stored by setPrivacyText or PUT.
 */
public class RegistrationServer extends LocalServer {
    private static final String XML = "text/xml; charset=UTF-8";
    private static final String EMAIL = "email", BIRTH = "year-of-birth", CONFIRMED = "email-confirmed";

    private final Map<String, Map<String, String>> customers = new LinkedHashMap<>();
    private final Map<String, Integer> resends = new HashMap<>();
    private String privacyText;

    public synchronized void setPrivacyText(String text) {
        privacyText = text;
    }

    /** How many times a confirmation mail was asked for this e-mail. */
    public synchronized int resendCount(String email) {
        Integer count = resends.get(email);
        return count == null ? 0 : count;
    }

    @Override
    protected synchronized void serve(HttpExchange exchange, String method, String path) throws IOException {
        if (path.equals("/privacy.txt")) {
            if (method.equals("PUT")) {
                privacyText = body(exchange);
                reply(exchange, 200, "text/plain; charset=UTF-8", "");
            } else if (privacyText == null) {
                reply(exchange, 404, "text/plain", "Not Found");
            } else {
                reply(exchange, 200, "text/plain; charset=UTF-8", privacyText);
            }
        } else if (path.startsWith("/user/") && method.equals("PUT")) {
            register(exchange, path.substring(6));
        } else if (path.equals("/query") && method.equals("POST")) {
            query(exchange);
        } else if (path.equals("/resend") && method.equals("POST")) {
            Map<String, String> customer = stored(exchange);
            if (customer != null) {
                resends.put(customer.get(EMAIL), resendCount(customer.get(EMAIL)) + 1);
                reply(exchange, 200, XML, message(200, "confirmation mail queued"));
            }
        } else if (path.startsWith("/models/") && method.equals("GET")) {
            StringBuilder xml = new StringBuilder("<models>");
            TreeSet<String> models = new TreeSet<>();
            for (Map<String, String> customer : customers.values())
                if (customer.get("device-model-number") != null && !customer.get("device-model-number").isEmpty())
                    models.add(customer.get("device-model-number"));
            for (String model : models)
                xml.append("<model>").append(escapeXml(model)).append("</model>");
            reply(exchange, 200, XML, xml.append("</models>").toString());
        } else {
            reply(exchange, 404, "text/plain", "Not Found");
        }
    }

    private void register(HttpExchange exchange, String email) throws IOException {
        Map<String, String> customer = customer(body(exchange));
        if (customer == null || email.isEmpty()) {
            reply(exchange, 400, XML, message(400, "registration XML required"));
            return;
        }
        if (customers.containsKey(email)) {
            reply(exchange, 409, XML, message(409, "e-mail already registered"));
            return;
        }
        customer.put(EMAIL, email);
        customer.put(CONFIRMED, "0");
        customers.put(email, customer);
        reply(exchange, 200, XML, message(200, "registered, please confirm the e-mail"));
    }

    private void query(HttpExchange exchange) throws IOException {
        Map<String, String> customer = stored(exchange);
        if (customer == null)
            return;
        StringBuilder xml = new StringBuilder("<registration><customer>");
        for (Map.Entry<String, String> field : customer.entrySet())
            xml.append('<').append(field.getKey()).append('>').append(escapeXml(field.getValue()))
                    .append("</").append(field.getKey()).append('>');
        reply(exchange, 200, XML, xml.append("</customer></registration>").toString());
    }

    /** The stored customer the request names, or null after answering 400, 404 or 409. */
    private Map<String, String> stored(HttpExchange exchange) throws IOException {
        Map<String, String> asked = customer(body(exchange));
        if (asked == null || asked.get(EMAIL) == null) {
            reply(exchange, 400, XML, message(400, "e-mail required"));
            return null;
        }
        Map<String, String> customer = customers.get(asked.get(EMAIL));
        if (customer == null) {
            reply(exchange, 404, "text/plain", "Not Found");
            return null;
        }
        String birth = asked.get(BIRTH);
        if (birth != null && !birth.isEmpty() && !birth.equals(customer.get(BIRTH))) {
            reply(exchange, 409, XML, message(409, "year of birth does not match"));
            return null;
        }
        return customer;
    }

    /** The element children of the first <customer> as name -> text, or null when it is not such XML. */
    private static Map<String, String> customer(String xml) {
        Document doc = xml(xml);
        NodeList found = doc == null ? null : doc.getElementsByTagName("customer");
        if (found == null || found.getLength() == 0)
            return null;
        Map<String, String> fields = new LinkedHashMap<>();
        for (Node child = found.item(0).getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element)
                fields.put(child.getNodeName(), child.getTextContent().trim());
        return fields;
    }

    private static String message(int code, String text) {
        return "<message><code>" + code + "</code><text>" + escapeXml(text) + "</text></message>";
    }
}
