package controller.plugin;

import controller.exceptions.DIFException;
import controller.exceptions.TaskException;
import tasks.DIFContext;

/**
 * A controller plug-in: runs in place of the pipeline steps it claims.
 */
public interface PlugInInterface {

	void setContext(DIFContext difCtx);

	boolean hasAuthenticate();

	boolean doAuthenticate() throws DIFException;

	boolean hasMessage();

	boolean doMessage() throws DIFException;

	boolean hasExecuteBussinessLogic();

	boolean doExecuteBussinessLogic() throws DIFException, TaskException;

	boolean hasPublishResults();

	boolean doPublishResults() throws DIFException;
}
