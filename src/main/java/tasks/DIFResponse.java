package tasks;

import controller.exceptions.DIFException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The response document of a request: the result of each pipeline step and the business object's output.
 */
public class DIFResponse {

	private final boolean debug;

	private final Document xmlDom;

	public DIFResponse(DIFContext difCtx, boolean debug) throws DIFException {
		this.debug = debug;
		try {
			xmlDom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new DIFException("The response document can not be created.", e, 0);
		}
		xmlDom.appendChild(xmlDom.createElement("DIFResponse"));
	}

	public Document getXmlDom() {
		return xmlDom;
	}

	/**
	 * Puts the business object's output document in the response.
	 */
	public void xmlDomAddBO(Document taskDocument) {
		xmlDom.getDocumentElement().appendChild(xmlDom.importNode(taskDocument.getDocumentElement(), true));
	}

	/**
	 * Adds the result of one step; in debug mode a context given adds the request it ran.
	 */
	public void xmlDomAddResponse(int step, String status, String name, String message, DIFContext difCtx) {
		Element element = xmlDom.createElement("Step");
		element.setAttribute("id", String.valueOf(step));
		element.setAttribute("status", status);
		if (name != null) {
			element.setAttribute("name", name);
		}
		if (message != null) {
			element.setTextContent(message);
		}
		if (debug && difCtx != null) {
			element.setAttribute("request", difCtx.getDIFRequest().toString());
		}
		xmlDom.getDocumentElement().appendChild(element);
	}
}
