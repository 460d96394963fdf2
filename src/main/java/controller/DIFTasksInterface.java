package controller;

import controller.exceptions.DIFException;

/**
 * The steps of the pipeline a controller runs for a stage request.
 * 
 * @param <R> the request type
 * @param <T> the task context type
 * @param <C> the request context type
 */
public interface DIFTasksInterface<R, T, C> {

	boolean aplicationValidation(C difCtx);

	boolean authenticate(C difCtx) throws DIFException;

	void authorise(C difCtx) throws DIFException;

	void beginExecution(C difCtx) throws DIFException;

	void beginLog(C difCtx, boolean status) throws DIFException;

	void endExecution(C difCtx, boolean executionStatus) throws DIFException;

	void endLog(C difCtx, String status, String message) throws DIFException;

	void executeBusinessLogic(C difCtx) throws DIFException;

	void getMessages(C difCtx) throws DIFException;

	void publishResults(C difCtx, String view) throws DIFException;
}
