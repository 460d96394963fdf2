package tasks;

import org.w3c.dom.Document;

/**
 * What a business object sees of the request context.
 */
public class TaskContext {

	private final DIFContext difCtx;

	public TaskContext(DIFContext difCtx) {
		this.difCtx = difCtx;
	}

	public DIFRequest getDIFRequest() {
		return difCtx.getDIFRequest();
	}

	public DIFTrace getDIFTrace() {
		return difCtx.getDIFTrace();
	}

	/**
	 * Returns the task document, whose Output the business object fills.
	 */
	public Document getXMLDocument() {
		return difCtx.getTaskXMLDocument();
	}
}
