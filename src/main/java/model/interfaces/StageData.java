package model.interfaces;

/**
 * The data of a stage: what it runs, shows and asks of the pipeline.
 */
public interface StageData {

	String getBusinessObject();

	String getCallBack();

	Boolean getHasAuthentication();

	Boolean getHasAuthorization();

	Boolean getHasPublishing();

	Boolean getHasSession();

	Boolean getProxyCacheInvalidation();

	Integer getServiceConfigurationId();

	/** The class name of the stage's validator, or null. */
	String getValidator();

	String getView();
}
