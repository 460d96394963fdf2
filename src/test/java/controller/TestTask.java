/*
 * Acts as the business object of the test stages. Its validator reads the goto parameter and
 * throws a TaskException carrying a redirection, either to stage 2 of service teste with origem=1
 * or to an outside URL. With any other value it returns normally. run then adds a Ran element
 * naming the stage and origem to the root of the XML document.
 */
package controller;

import controller.exceptions.TaskException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import tasks.DIFBusinessLogic;
import tasks.DIFRedirection;
import tasks.TaskContext;
import tasks.validator.StageContext;
import tasks.validator.StageValidator;

/**
 * Test business object: its validator redirects as the request's goto parameter asks; run writes a Ran line.
 */
public class TestTask extends DIFBusinessLogic {

	/** A stage validator that refuses every request. */
	public static class Refuse implements StageValidator {

		@Override
		public boolean checkContext(TaskContext taskContext, StageContext stageContext, Map<String, String> params) {
			// Refusing every request lets stage 3 exercise the VALIDATOR_FAILED path.
			return false;
		}
	}

	@Override
	public boolean init() {
		return true;
	}

	@Override
	public void validator() throws TaskException {
		String target = getContext().getDIFRequest().getStringAttribute("goto");
		if ("stage".equals(target)) {
			// Provider, application and media 1 with service teste match the test service, so the
			// redirection lands on its stage 2, carrying origem=1.
			throw new TaskException("to stage 2", new DIFRedirection((short) 1, (short) 1, (short) 1, "teste",
					(short) 2, Collections.singletonMap("origem", "1")));
		} else if ("url".equals(target)) {
			throw new TaskException("away", new DIFRedirection("http://localhost/fora", new HashMap<String, String>()));
		}
	}

	@Override
	public boolean run() {
		Element ran = getContext().getXMLDocument().createElement("Ran");
		ran.setAttribute("stage", String.valueOf(getContext().getDIFRequest().getStage()));
		ran.setAttribute("origem", getContext().getDIFRequest().getStringAttribute("origem"));
		getContext().getXMLDocument().getDocumentElement().appendChild(ran);
		return true;
	}
}
