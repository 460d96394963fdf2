/*
 * Loads one stage of a service, with its optional configuration, when initialize runs, and serves
 * its parameters and messages on demand. initialize must come first: it stores the stage row, the
 * configuration row and any read error, and loaded() turns a missing stage into a
 * DIFModelException for the getters that need it. Parameters are read fresh on each call, while
 * messages stay cached until a reload is asked for.
 */
package model.ejb.session;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import model.exceptions.DIFModelException;
import model.interfaces.StageConfigData;
import model.interfaces.StageData;
import model.jdbc.DIFQuery;

/**
 * Reads the stage a request runs (tables stage, stage_configuration, stage_parameter, stage_message).
 */
public class StageDataSessionBean implements StageDataSessionLocal {

	/**
	 * A row of table stage, with the names of its service and application.
	 */
	private static final class Stage implements StageData {

		private final String applicationName, businessObject, callBack, errorView, serviceName, validator, view;

		private final boolean debug, hasAuthentication, hasAuthorization, hasPublishing, hasSession;

		private final Boolean proxyCacheInvalidation;

		private final Integer serviceConfigurationId;

		private final Short stageId;

		Stage(ResultSet row) throws SQLException {
			// getInt and getShort give 0 for a SQL NULL, so these ids are never null.
			serviceConfigurationId = row.getInt("service_configuration_id");
			stageId = row.getShort("stage_id");
			businessObject = row.getString("business_object");
			view = row.getString("view_name");
			errorView = row.getString("error_view");
			validator = row.getString("validator");
			callBack = row.getString("call_back");
			// getBoolean gives false for NULL, so these flags are never null when boxed by the
			// getters.
			hasSession = row.getBoolean("has_session");
			hasAuthentication = row.getBoolean("has_authentication");
			hasAuthorization = row.getBoolean("has_authorization");
			hasPublishing = row.getBoolean("has_publishing");
			debug = row.getBoolean("debug");
			// getObject keeps a NULL as null, so this flag can be unset, unlike the ones above.
			proxyCacheInvalidation = (Boolean) row.getObject("proxy_cache_invalidation");
			serviceName = row.getString("service_name");
			applicationName = row.getString("application_name");
		}

		@Override
		public String getBusinessObject() {
			return businessObject;
		}

		@Override
		public String getCallBack() {
			return callBack;
		}

		@Override
		public Boolean getHasAuthentication() {
			return hasAuthentication;
		}

		@Override
		public Boolean getHasAuthorization() {
			return hasAuthorization;
		}

		@Override
		public Boolean getHasPublishing() {
			return hasPublishing;
		}

		@Override
		public Boolean getHasSession() {
			return hasSession;
		}

		@Override
		public Boolean getProxyCacheInvalidation() {
			return proxyCacheInvalidation;
		}

		@Override
		public Integer getServiceConfigurationId() {
			return serviceConfigurationId;
		}

		@Override
		public String getValidator() {
			return validator;
		}

		@Override
		public String getView() {
			return view;
		}
	}

	/**
	 * A row of table stage_configuration.
	 */
	private static final class Config implements StageConfigData {

		private final String configObject, view;

		Config(ResultSet row) throws SQLException {
			view = row.getString("view_name");
			configObject = row.getString("config_object");
		}

		@Override
		public String getConfigObject() {
			return configObject;
		}

		@Override
		public String getView() {
			return view;
		}
	}

	/**
	 * The left join keeps a stage whose application row is missing, with a null application_name;
	 * the inner join on service_configuration drops a stage without one. Only the first row is
	 * used, through first.
	 */
	private static final String STAGE_SQL = "SELECT s.*, c.name AS service_name, a.name AS application_name"
		+ " FROM stage s JOIN service_configuration c ON c.service_configuration_id = s.service_configuration_id"
		+ " LEFT JOIN application a ON a.provider_id = c.provider_id AND a.application_id = c.application_id"
		+ " WHERE c.provider_id = ? AND c.application_id = ? AND c.media_id = ? AND c.service_id = ? AND s.stage_id = ?";

	private Config config;

	/**
	 * The exception of the last initialize, used as the cause when loaded() reports a missing
	 * stage.
	 */
	private SQLException error;

	private String language;

	private Map<String, String> messages;

	private String name;

	private Stage stage;

	@Override
	public String getApplicationName() throws DIFModelException {
		return loaded().applicationName;
	}

	@Override
	public HashMap<String, String> getParameters() throws DIFModelException {
		Stage row = loaded();
		return pairs("SELECT param_name, param_value FROM stage_parameter"
			+ " WHERE service_configuration_id = ? AND stage_id = ?", row.serviceConfigurationId, row.stageId);
	}

	@Override
	public String getServiceName() throws DIFModelException {
		return loaded().serviceName;
	}

	@Override
	public StageConfigData getStageConfigData() throws DIFModelException {
		// No loaded() check: a missing stage gives null here rather than an exception.
		return config;
	}

	@Override
	public StageData getStageData() throws DIFModelException {
		return loaded();
	}

	@Override
	public String getStageErrorView() {
		return stage == null ? null : stage.errorView;
	}

	@Override
	public Map<String, String> getStageMessages(boolean reload) throws DIFModelException {
		// Messages are read once and kept; a true reload reads them again.
		if (messages == null || reload) {
			Stage row = loaded();
			messages = pairs("SELECT message_key, message_text FROM stage_message"
				+ " WHERE service_configuration_id = ? AND stage_id = ? AND language = ?", row.serviceConfigurationId,
				row.stageId, language);
		}
		return messages;
	}

	@Override
	public boolean hasConfig() {
		return config != null;
	}

	/**
	 * Reads the stage and the configuration asked for; a stage not found (or a failed read) makes getStageData throw.
	 */
	@Override
	public void initialize(Short provider, Short application, Short media, String service, Short stage, Short config,
			String language) {
		this.name = provider + "/" + application + "/" + media + "/" + service + "/" + stage;
		// A null language falls back to pt, the language the message query then filters on.
		this.language = language == null ? "pt" : language;
		try {
			this.stage = DIFQuery.first(STAGE_SQL, Stage::new, provider, application, media, service, stage);
			// The configuration is read only when a stage was found and a config id was given,
			// because its query needs the stage's service configuration id.
			this.config = this.stage == null || config == null ? null : DIFQuery.first("SELECT view_name, config_object"
				+ " FROM stage_configuration WHERE service_configuration_id = ? AND stage_id = ? AND config_id = ?",
				Config::new, this.stage.serviceConfigurationId, stage, config);
		} catch (SQLException e) {
			// If the stage query fails, stage stays null and later getters throw with this as the
			// cause; if only the configuration query fails, the stage is kept and config stays
			// null.
			this.error = e;
		}
	}

	@Override
	public boolean isDebug() {
		return stage != null && stage.debug;
	}

	/**
	 * Nothing is held open between calls.
	 */
	@Override
	public void remove() {
	}

	private Stage loaded() throws DIFModelException {
		if (stage == null) {
			// When no row matched and no read failed, error is null, so the exception has no
			// cause.
			throw new DIFModelException("Stage not found: " + name, error);
		}
		return stage;
	}

	/**
	 * Runs the query and maps its first column to its second.
	 */
	private static HashMap<String, String> pairs(String sql, Object... params) throws DIFModelException {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			for (String[] pair : DIFQuery.list(sql, row -> new String[] { row.getString(1), row.getString(2) }, params)) {
				// A key that repeats keeps its last value, in the order the rows arrive.
				map.put(pair[0], pair[1]);
			}
		} catch (SQLException e) {
			throw new DIFModelException(e.getMessage(), e);
		}
		return map;
	}
}
