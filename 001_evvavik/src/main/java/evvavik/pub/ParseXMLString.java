package evvavik.pub;

import android.content.Context;
import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Reads the registration server's XML replies (the shape GenerateXML writes: elements named after
 * the SharedPrefsUtil.REG_* keys).
 */
public class ParseXMLString {
    private static final String TAG = "ParseXMLString";

    /**
     * Stores the text of the first element named after each key under that key. A key with no
     * such element is cleared, so a reply never leaves an older answer standing.
     */
    public static void getNodeData(Context context, String xml, String[] keys) {
        Document doc = parse(xml);
        for (String key : keys) {
            SharedPrefsUtil.putValue(context, key, doc == null ? null : firstText(doc, key));
        }
    }

    /** The reply's message code (its first <code> element), or null. */
    public static String messageCode(String xml) {
        Document doc = parse(xml);
        String code = doc == null ? null : firstText(doc, "code");
        Log.i(TAG, "message code " + code);
        return code;
    }

    /** The texts of every element named tag, in order; an empty array when there are none. */
    public static String[] modelName(String xml, String tag) {
        Document doc = parse(xml);
        if (doc == null)
            return new String[0];
        NodeList items = doc.getElementsByTagName(tag);
        String[] names = new String[items.getLength()];
        for (int i = 0; i < names.length; i++)
            names[i] = items.item(i).getTextContent().trim();
        return names;
    }

    private static String firstText(Document doc, String tag) {
        NodeList items = doc.getElementsByTagName(tag);
        return items.getLength() > 0 ? items.item(0).getTextContent().trim() : null;
    }

    private static Document parse(String xml) {
        if (xml == null)
            return null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations so no external entities are resolved
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Log.w(TAG, "not XML: " + e);
            return null;
        }
    }
}
