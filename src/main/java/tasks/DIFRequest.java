package tasks;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import tasks.secure.SecurityMapper;

/**
 * The request of a stage: which stage it targets and its parameters.
 */
public class DIFRequest extends BaseDIFRequest {

	public static final String APPLICATION = "_AP_";

	public static final String CONFIG = "_CF_";

	public static final String DEBUG = "_DEBUG_";

	public static final String DISABLE_CONTEXT_DEBUG = "_NODEBUGCTX_";

	public static final String INCLUDED_STAGE = "DIFINCLUDE";

	public static final String LANGUAGE = "_LG_";

	public static final String MEDIA = "_MD_";

	public static final String PLUGIN = "_PLUGIN_";

	public static final String PROVIDER = "_PR_";

	/** The HTTP request attribute holding the redirection performed in this HTTP request. */
	public static final String REDIRECTION_TARGET = "DIF_REDIRECTION_TARGET";

	public static final String SERVICE = "_SR_";

	public static final String STAGE = "_ST_";

	private final HttpServletRequest httpRequest;

	private boolean invalidConfig = false;

	private DIFRedirection redirection = null;

	/** The parameters that target the stage: the HTTP ones, or those of the redirection performed. */
	private Map<String, String> target;

	/**
	 * @param redirection
	 *            true to target the redirection performed before in this HTTP request, if any.
	 */
	public DIFRequest(HttpServletRequest httpRequest, boolean redirection) {
		this.httpRequest = httpRequest;
		DIFRedirection performed = (DIFRedirection) httpRequest.getAttribute(REDIRECTION_TARGET);
		if (redirection && performed != null) {
			target = performed.getParameters();
		} else {
			target = new HashMap<String, String>();
			for (Map.Entry<String, String[]> parameter : httpRequest.getParameterMap().entrySet()) {
				target.put(parameter.getKey(), parameter.getValue()[0]);
			}
		}
		parameters.putAll(target);
	}

	public Short getApplication() {
		return getShortAttribute(APPLICATION, null);
	}

	public Short getConfig() {
		return invalidConfig ? null : getShortAttribute(CONFIG, null);
	}

	public DIFRedirection getDefaultRedirector() {
		return new DIFRedirection(getProvider(), getApplication(), getMedia(), getService(), getStage(),
				new HashMap<String, String>());
	}

	public HttpServletRequest getHTTPRequest() {
		return httpRequest;
	}

	public String getLanguage() {
		return getStringAttribute(LANGUAGE);
	}

	public Short getMedia() {
		return getShortAttribute(MEDIA, null);
	}

	public String getPlugIn() {
		return getStringAttribute(PLUGIN);
	}

	public Short getProvider() {
		return getShortAttribute(PROVIDER, null);
	}

	/**
	 * Returns the pending redirection, or null when there is none.
	 */
	public DIFRedirection getRedirector() {
		return redirection;
	}

	public String getService() {
		return getStringAttribute(SERVICE);
	}

	public Short getStage() {
		return getShortAttribute(STAGE, null);
	}

	/**
	 * Sets the parameters: the stage's defaults, then the request's, then the user details.
	 */
	public void initializeParameters(HashMap<String, String> stageParameters, HashMap<String, String> userDetails,
			SecurityMapper securityMapper) {
		parameters = new HashMap<String, String>();
		if (stageParameters != null) {
			parameters.putAll(stageParameters);
		}
		parameters.putAll(target);
		if (userDetails != null) {
			parameters.putAll(userDetails);
		}
	}

	public boolean isDebug() {
		return getBooleanAttribute(DEBUG);
	}

	public boolean isDisableContextDebug() {
		return getBooleanAttribute(DISABLE_CONTEXT_DEBUG);
	}

	public boolean isIncludedStage() {
		return getBooleanAttribute(INCLUDED_STAGE);
	}

	public boolean isRedirection() {
		return redirection != null;
	}

	/**
	 * Makes the request target the pending redirection's stage and parameters; none is pending after.
	 */
	public void performRedirection() {
		httpRequest.setAttribute(REDIRECTION_TARGET, redirection);
		target = redirection.getParameters();
		parameters = new HashMap<String, String>(target);
		redirection = null;
	}

	public void setInvalidConfig(boolean invalidConfig) {
		this.invalidConfig = invalidConfig;
	}

	public void setRedirection(DIFRedirection redirection) {
		this.redirection = redirection;
	}

	@Override
	public String toString() {
		return new DIFRedirection(null, target).getParameterQuery();
	}
}
