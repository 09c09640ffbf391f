/*
 * Builds a small XML text from the static vData list. generate creates a DOM tree with one root,
 * one child element and one leaf element per "item$value" entry, and walk serialises that tree by
 * appending to the static xmlString. getXmlString runs these steps in order after the constructor
 * resets the string; calling print before generate leaves no document to walk. Because xmlString
 * and vData are static, all instances share them.
 */
package evvavik.pub;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GenerateXML {
	private static String xmlString;
	Document doc;
	/**
	 * Each entry has the form "name$value", and the list must be filled before generate runs.
	 */
	public static Vector<String> vData;

	public GenerateXML(){
		setXmlString("");
	}

	// Generate the XML File
	public void generate(String sRootName, String sChildName) {
		try {
			// Create an XML Document
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
		} catch (Exception e) {
			System.out.println("Error " + e);
		}

		// Create an Element Root
		Element head = doc.createElement(sRootName);
		head.appendChild(doc.createTextNode("\n")); //For Indent Purpose
		
		// Create a Child Element
		Element child = doc.createElement(sChildName);
		
		//Get All item data
		for (int idx=0; idx <vData.size(); idx++){
			String sData = vData.elementAt(idx);
			
			// "temp$36" gives <temp>36</temp>. "temp$" yields only one token but contains '$', so
			// the value becomes empty and the result is <temp></temp>.
			StringTokenizer st = new StringTokenizer(sData, "$");
			String item = st.nextToken();
			String value = (st.hasMoreTokens() || sData.indexOf('$') < 0) ? st.nextToken() : "";
			// The literal text "null" is written as an empty element.
			if (value.equals("null")){
				value = "";
			}
			
			// The newlines around each leaf only shape the output; they become text nodes that
			// walk writes out.
			child.appendChild(doc.createTextNode("\n"));
			Element name = doc.createElement(item);
			name.appendChild(doc.createTextNode(value));
			child.appendChild(name);
			child.appendChild(doc.createTextNode("\n"));
		}
		head.appendChild(child);
		head.appendChild(doc.createTextNode("\n")); //For Indent Purpose

		doc.appendChild(head);
	}

	// Escape markup characters in text and attribute values
	private static String escape(String s) {
		// Also escapes quotes, because the same helper writes attribute values inside double
		// quotes.
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	// Print the Document Tree
	private void walk(Node node) {
		String sTag = null;
		int type = node.getNodeType();
		switch (type) {
		case Node.DOCUMENT_NODE:
			addXmlString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			break;

		case Node.ELEMENT_NODE:
			addXmlString("<" + node.getNodeName());
			NamedNodeMap nl = node.getAttributes();
			if (nl != null) {
				int len = nl.getLength();
				for (int i = 0; i < len; i++) {
					Attr attr = (Attr) nl.item(i);
					addXmlString(" " + attr.getNodeName() + "=\""
							+ escape(attr.getNodeValue()) + "\"");
				}
			}
			addXmlString(">");
			break;

		// Text is escaped on output, so a value such as "a<b" becomes "a&lt;b".
		case Node.TEXT_NODE:
			sTag = node.getNodeValue();
			addXmlString(escape(sTag));
			break;

		// CDATA content is written unescaped.
		case Node.CDATA_SECTION_NODE:
			sTag = node.getNodeValue();
			addXmlString("<![CDATA[" + sTag + "]]>");
			break;

		case Node.ENTITY_REFERENCE_NODE:
			addXmlString("&" + node.getNodeName() + ";");
			break;

		case Node.PROCESSING_INSTRUCTION_NODE:
			addXmlString("<?" + node.getNodeName());
			String data = node.getNodeValue();
			if (data != null && data.length() > 0) {
				addXmlString(" ");
				addXmlString(data);
			}
				addXmlString("?>");
				break;
		}

		// Visits children depth-first in document order before the element's closing tag is
		// appended.
		Node child = node.getFirstChild();
		while (child != null) {
			walk(child);
			child = child.getNextSibling();
		}

		if (type == Node.ELEMENT_NODE) {
			addXmlString("</" + node.getNodeName() + ">");
		}
	}

	public void print(){
		walk(doc);
	}
	
	/**
	 * Builds, serialises and returns the shared string in one call. The result is the static
	 * field, so a later call replaces it.
	 */
	public static String getXmlString(String sRootName, String sChildName){
		GenerateXML myGen = new GenerateXML();
		myGen.generate(sRootName, sChildName);
		myGen.print();
		
		return xmlString ;
	}

	/**
	 * Writes the static field, so constructing any instance clears the output of earlier ones.
	 */
	public void setXmlString(String xmlString) {
		GenerateXML.xmlString = xmlString;
	}

	public void addXmlString(String string) {
		xmlString += string;
	}
}
