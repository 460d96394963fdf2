package model.ejb.session;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.RemoveException;

import model.exceptions.DIFModelException;
import model.interfaces.StageConfigData;
import model.interfaces.StageData;

/**
 * The data of the stage a request runs: the stage, its configuration, parameters and messages.
 */
public interface StageDataSessionLocal {

	String getApplicationName() throws DIFModelException;

	HashMap<String, String> getParameters() throws DIFModelException;

	String getServiceName() throws DIFModelException;

	/** Null when no configuration was asked for or none was found. */
	StageConfigData getStageConfigData() throws DIFModelException;

	/** Throws when the stage was not found. */
	StageData getStageData() throws DIFModelException;

	String getStageErrorView();

	/** The messages of the stage in the language given to initialize. */
	Map<String, String> getStageMessages(boolean reload) throws DIFModelException;

	boolean hasConfig();

	void initialize(Short provider, Short application, Short media, String service, Short stage, Short config,
			String language);

	boolean isDebug();

	void remove() throws RemoveException;
}
