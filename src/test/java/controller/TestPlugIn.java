/*
 * Acts as a plug-in that takes over only the business logic and publishing steps; it declines
 * authentication and messages. doExecuteBussinessLogic tries a password change when novaPassword
 * is present and stores the outcome as a response object. doPublishResults then writes that
 * outcome, followed by the stage messages, straight to the HTTP response.
 */
package controller;

import controller.exceptions.DIFException;
import controller.plugin.PlugInInterface;

import java.io.IOException;

import tasks.DIFContext;
import tasks.DIFRequest;

/**
 * Test plug-in: runs in place of the business object, changing the password when asked, and of the view,
 * writing the stage messages and the outcome.
 */
public class TestPlugIn implements PlugInInterface {

	/**
	 * Set through setContext before the do methods run; they read the request, the response and
	 * the response objects from it.
	 */
	private DIFContext difCtx;

	@Override
	public void setContext(DIFContext difCtx) {
		this.difCtx = difCtx;
	}

	@Override
	public boolean hasAuthenticate() {
		return false;
	}

	@Override
	public boolean doAuthenticate() {
		return false;
	}

	@Override
	public boolean hasMessage() {
		return false;
	}

	@Override
	public boolean doMessage() {
		return false;
	}

	@Override
	public boolean hasExecuteBussinessLogic() {
		return true;
	}

	@Override
	public boolean doExecuteBussinessLogic() {
		DIFRequest request = difCtx.getDIFRequest();
		String outcome = "no change";
		if (request.getStringAttribute("novaPassword") != null) {
			try {
				difCtx.changeUserPassword(request.getStringAttribute("antigaPassword"),
						request.getStringAttribute("novaPassword"));
				outcome = "changed";
			} catch (DIFException e) {
				// A refused change keeps the exception message, such as the wrong old password
				// text the test expects.
				outcome = e.getMessage();
			}
		}
		difCtx.putResponseObject("outcome", outcome);
		return true;
	}

	@Override
	public boolean hasPublishResults() {
		return true;
	}

	@Override
	public boolean doPublishResults() throws DIFException {
		try {
			difCtx.getHTTPResponse().getWriter().print("plug-in " + difCtx.getResponseObject("outcome") + " "
					+ difCtx.getStageMessages());
		} catch (IOException e) {
			throw new DIFException(e.getMessage(), e, 9);
		}
		return true;
	}
}
