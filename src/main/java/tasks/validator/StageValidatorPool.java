/*
 * Keeps one process-wide pool that maps validator class names to a single instance each. Each
 * instance is made by reflection the first time a stage names the class and reused afterwards.
 */
package tasks.validator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import util.reflection.ClassUtil;

/**
 * The validators the stages name, made once per class.
 */
public final class StageValidatorPool {

	private static final StageValidatorPool instance = new StageValidatorPool();

	private final Map<String, StageValidator> validators = new ConcurrentHashMap<String, StageValidator>();

	private StageValidatorPool() {
	}

	/**
	 * A plain factory; the new context has no stage data session yet.
	 */
	public static StageContext createStageContext(Short provider, Short application, Short media, String service,
			Short stage, Short config) {
		return new StageContext(provider, application, media, service, stage, config);
	}

	public static StageValidatorPool getInstance() {
		return instance;
	}

	/**
	 * Returns the validator the stage names, or null when it names none.
	 */
	public StageValidator getValidator(StageContext stageContext) throws Exception {
		// The class name comes from the stage data loaded by the context's session, so a context
		// without a session set fails here.
		String className = stageContext.getStageDataSession().getStageData().getValidator();
		if (className == null || className.isEmpty()) {
			return null;
		}
		// Every later stage naming the same class gets this same instance, so a validator must
		// keep no per-request state in its fields.
		StageValidator validator = validators.get(className);
		if (validator == null) {
			validator = (StageValidator) ClassUtil.createNewInstance(className);
			validators.put(className, validator);
		}
		return validator;
	}
}
