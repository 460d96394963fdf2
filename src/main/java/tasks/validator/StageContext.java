/*
 * Carries the six keys that pick out a stage (provider, application, media, service, stage and
 * config), fixed at construction. It also holds a stage data session set afterwards, so validators
 * and the validator pool read both from one object.
 */
package tasks.validator;

import model.ejb.session.StageDataSessionLocal;

/**
 * The stage a validator checks: its keys and its data.
 */
public class StageContext {

	private final Short application;

	private final Short config;

	private final Short media;

	private final Short provider;

	private final String service;

	private final Short stage;

	/**
	 * The constructor leaves this null. setStageDataSession must run before
	 * StageValidatorPool.getValidator, which reads the validator class name through it.
	 */
	private StageDataSessionLocal stageDataSession;

	public StageContext(Short provider, Short application, Short media, String service, Short stage, Short config) {
		this.provider = provider;
		this.application = application;
		this.media = media;
		this.service = service;
		this.stage = stage;
		this.config = config;
	}

	public Short getApplication() {
		return application;
	}

	public Short getConfig() {
		return config;
	}

	public Short getMedia() {
		return media;
	}

	public Short getProvider() {
		return provider;
	}

	public String getService() {
		return service;
	}

	public Short getStage() {
		return stage;
	}

	public StageDataSessionLocal getStageDataSession() {
		return stageDataSession;
	}

	public void setStageDataSession(StageDataSessionLocal stageDataSession) {
		this.stageDataSession = stageDataSession;
	}
}
