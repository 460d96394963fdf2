package tasks.job;

/**
 * The stage to call when a job succeeds or fails: provider, application, media, service and stage.
 */
public class DIFJobMandatoryServiceParams {

	private final Short application;
	private final Short media;
	private final Short provider;
	private final String service;
	private final Short stage;

	public DIFJobMandatoryServiceParams(Short provider, Short application, Short media,
			String service, Short stage) {
		this.provider = provider;
		this.application = application;
		this.media = media;
		this.service = service;
		this.stage = stage;
	}

	public Short getApplication() {
		return application;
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
}
