/*
 * Offers two DOM helpers. The first runs an XPath lookup and returns the first selected node cast
 * to Element. The second serializes any node to a string with a new identity transformer, no XML
 * declaration and a chosen output encoding, UTF-8 by default.
 */
package util.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers over DOM documents.
 */
public final class XMLUtil {

	private XMLUtil() {
	}

	/**
	 * Returns the first element the XPath expression selects, or null.
	 */
	public static Element getNodeElement(Document doc, String xpath) throws XPathExpressionException {
		// XPathConstants.NODE gives the first selected node in document order, or null. A selected
		// node that is not an element, such as an attribute, makes the cast throw
		// ClassCastException.
		return (Element) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODE);
	}

	public static String toString(Node node) throws TransformerException {
		return toString(node, "UTF-8");
	}

	/**
	 * Serializes the node, without the XML declaration.
	 */
	public static String toString(Node node, String encoding) throws TransformerException {
		// With no stylesheet the transformer copies the node as it is. A new factory and a new
		// transformer are made on each call.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}
}
