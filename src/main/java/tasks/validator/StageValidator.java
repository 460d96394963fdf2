package tasks.validator;

import java.util.Map;

import tasks.TaskContext;

/**
 * Checks that a request may run its stage, given the trusted values of the service.
 */
public interface StageValidator {

	boolean checkContext(TaskContext taskContext, StageContext stageContext, Map<String, String> secureParameters);
}
