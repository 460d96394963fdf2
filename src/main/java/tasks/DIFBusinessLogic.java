package tasks;

import controller.exceptions.TaskException;

/**
 * A business object run by a stage: init, validator, then run.
 */
public abstract class DIFBusinessLogic {

	private TaskContext context;

	public TaskContext getContext() {
		return context;
	}

	public abstract boolean init();

	public abstract boolean run();

	public void setContext(TaskContext context) {
		this.context = context;
	}

	/**
	 * Checks the request before run; a TaskException stops the stage, or redirects it.
	 */
	public void validator() throws TaskException {
	}
}
