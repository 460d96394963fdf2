package tasks;

import controller.exceptions.DIFException;
import controller.plugin.PlugInInterface;
import controller.plugin.PlugInManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import model.ejb.session.StageDataSessionLocal;
import model.ejb.session.StageDataSessionUtil;
import model.exceptions.DIFModelException;

import modules.cache.DIFCacheKeyGen;
import modules.userpreferences.UserPreferences;
import modules.userpreferences.UserPreferencesException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pt.bratevex.dif.controller.http.WebBrowserInfo;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.startup.DIFGeneralConfigurationParameters;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.logging.performance.LogRequestData;
import pt.bratevex.log.LogLevel;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;
import pt.bratevex.utils.ldap.exception.LDAPOperationException;

import tasks.cache.DIFUserCache;
import tasks.modules.DIFModules;
import tasks.secure.SecurityMapper;

/**
 * Handles the context in the dif. This context belongs to a particular request.
 */
public final class DIFContext extends BaseDIFContext<DIFRequest, TaskContext> {

	protected static final String					AP_SHORTNAME								= "AP";
	protected static final String					BROWSER_INFO								= "BROWSER_INFO";

	/**
	 * Prefix of the key used to access the current DIFContext.
	 */
	public static final String						CONTEXT_KEY_PREFIX							= "difCtx";

	/** The controller plug in. */
	public static String	CONTROLLER_PLUG_IN = "CTRL_PLUG_IN";

	/** The dif debug view mode. */
	public static final String						DIF_DEBUG_VIEW_MODE							= "DIF_DEBUG_VIEW_MODE";

	/** The dif response. */
	public static String DIF_RESPONSE	= "DIF_RES";

	/** The dif rule. */
	public static String DIF_RULE	= "DIF_RULE";

	/** The dif session. */
	public static String	DIF_SESSION = "DIF_SES";

	public static String DIF1_USER_GROUPS_EXCLUDE_TEMPORARILY = "DIF1_USER_GROUPS_EXCLUDE_TEMPORARILY";

	public static String DIF1_USER_TEMPORARY_GROUPS = "DIF1_USER_TEMPORARY_GROUPS";
	
	/** The Constant HTTP_REQUEST. */
	public static String	HTTP_REQUEST = "HTTP_REQ";

	/** The Constant HTTP_RESPONSE. */
	public static String HTTP_RESPONSE	= "HTTP_RES";

	/**
	 * The key to retrieve inclusion flag of the stage instance.
	 */
	public static final String						INCLUDE_PARAM								= "DIFINCLUDE";

	private static String							INPUT_STREAM_OBJECT_NAME					= "INPUT_STREAM_OBJECT_NAME";

	protected static final String					MD_SHORTNAME								= "MD";

	/**
	 * The key to retrives parent element element of the stage instance.
	 */
	public static final String						MENU_PARAM									= "DIFMENU";

	public static final String						OUTPUT_FORMAT_CTRL_PARAM					= "_OFORMAT_";

	private static final String						previousllySelectedLanguage					= "";

	/** The security mapper. */
	public static String	SECURITY_MAPPER = "SEC_MAPPER";

	protected static final String					SR_SHORTNAME								= "SR";

	/**
	 * The key to set the flag 'Single Sign On' activated.
	 */
	public static final String						SSO_ACTIVE									= "ACTIVE";

	public static String	STAGE_DATA = "STAGE_DATA_SES";

	protected static final String					ST_SHORTNAME								= "ST";

	public static final String						TAB_INDEX_COUNTER							= "TAB_INDEX_COUNTER";

	public static String TASK_ALERT_OBJ = "TASK_ALERT_OBJ";

	/** The task response obj. */
	public static String	TASK_RESPONSE_OBJ = "TASK_RESPONSE_OBJ";

	/** The task xml document. */
	public static String	TASK_XML_DOCUMENT = "TASK_XML_DOM";

	/**
	 * The key to retrive if the stage instance was included with errors
	 */
	public static final String						WAS_INCLUDED_ERROR							= "WAS_INCLUDED_ERROR";

	/** The xml document. */
	public static String	XML_DOCUMENT = "XML_DOM";

	/** The Constant XML_DOM_PREFIX. */
	public static final String						XML_DOM_PREFIX								= "XmlDom";

	private String									outputFormat								= null;

	/**
	 * Collection of keys and values of the obejcts stored in the context.
	 */
	private HashMap<String, Object>					props										= null;
	private boolean									redirectionProcess							= false;
	private final ISessionManager					sessionManager								= (ISessionManager)DIFIoCRegistry.getRegistry().getImplementation(ISessionManager.class);
	private CaseInsensitiveHashMap<String>			stageMessages								= new CaseInsensitiveHashMap<String>();
	private String									storageID									= "";
	private UserPreferencesException				userPreferencesException					= null;

	/**
	 * Constructor. Initializes the reference to the http request and response,
	 * the output format and the storage id.
	 * 
	 * @param request
	 *            The http request object.
	 * @param response
	 *            The http response object.
	 */
	public DIFContext(HttpServletRequest request, HttpServletResponse response) {

		props = new HashMap<String, Object>();

		setOutputFormat(request.getParameter(OUTPUT_FORMAT_CTRL_PARAM));
		setHTTPRequest(request);
		setHTTPResponse(response);
		setStorageID(request.getSession().getId());
	}

	/**
	 * Adds a property to the context.
	 * 
	 * @param name
	 *            The name of the property.
	 * @param value
	 *            The value to be added.
	 */
	@Override
	public void addProperty(String name, String value) {

		if(name.equals(SECURITY_MAPPER)||
				name.equals(XML_DOCUMENT)||
				name.equals(DIF_REQUEST)||
				name.equals(DIF_SESSION)||
				name.equals(DIF_USER)||
				name.equals(DIF_RESPONSE)||
				name.equals(DIF_TRACE)||
				name.equals(DIF_LOG)||
				name.equals(DIF_RULE)||
				name.equals(CONTROLLER_PLUG_IN)||
				name.equals(HTTP_REQUEST)||
				name.equals(HTTP_RESPONSE)||
				name.equals(STAGE_DATA)) {
			return;
		}

		props.put(name, value);
	}

	@Override
	public void changeUserPassword(String oldPassword, String newPassword) throws DIFException{

		try {
			if (DIFModules.identityManager().user().getByLoginnameAndPassword(getDIFUser().getLogin(), oldPassword) != null){
				try{
					DIFModules.identityManager().user().updatePassword(getDIFUser().getId(), newPassword);
				}catch(LDAPOperationException e){
					throw new DIFException(e.getMessage(), e, 0);
				}
				DIFCache.getInstance().remove(DIFCache.USER_CACHE_NAME, DIFCacheKeyGen.genUserKey(getDIFUser().getLogin(), oldPassword));
				HttpSession ses = getHTTPRequest().getSession();
				ses.setAttribute(DIFSessionKeys.PASSWORD_PARAM.getKey(), newPassword);
				DIFUserCache userCache = new DIFUserCache(getDIFUser().getId());
				userCache.cleanUserCache();
			}
		} catch (LDAPOperationException e) {
			try{
				if (DIFModules.identityManager().user().getById(getDIFUser().getId()) != null){
					throw new DIFException("The old password is wrong!!!", null, 0);
				}else{
					throw new DIFException("The user doesn't exists!!!", null, 0);
				}
			}catch (LDAPOperationException e1){
				throw new DIFException(e1.getMessage(), null, 0);
			}
		}
	}

	@Override
	public TaskContext createTaskContext() {
		return new TaskContext(this);
	}

	/**
	 * Creates the task DOM document and stores it in the context.
	 */
	protected Document createTaskXMLDocument() {

		InputSource is = new InputSource(new StringReader("<?xml version = '1.0' encoding = 'ISO-8859-1'?><Output></Output>"));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder;
		Document taskDoc = null;

		try {
			docBuilder = factory.newDocumentBuilder();
			taskDoc = docBuilder.parse(is);
			props.put(TASK_XML_DOCUMENT, taskDoc);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return taskDoc;
	}

	/**
	 * Prepares the context for deletion.
	 */
	@Override
	public void dispose() {

		try {
			StageDataSessionLocal data = (StageDataSessionLocal) this.props.remove(STAGE_DATA);

			if (data != null) {
				data.remove();
			}

		} catch (RemoveException e) {
		}

		this.props.clear();
	}

	/**
	 * Returns the list of alerts.
	 * 
	 * @return The alert list.
	 */
	public ArrayList<String> getAlertList() {
		ArrayList<String> result = null;

		if (!props.containsKey(TASK_ALERT_OBJ)) {
			result = new ArrayList<String>();
		} else {
			result = (ArrayList<String>) props.get(TASK_ALERT_OBJ);
		}

		return result;
	}

	/**
	 * Returns the WEB Browser configuration object.
	 * 
	 * @return The WEB browser information.
	 */
	public WebBrowserInfo getBrowserInfo() {
		return new WebBrowserInfo(getHTTPRequest());
	}

	/**
	 * Returns the key used to retrieve the xml document with the request
	 * context.
	 * 
	 * @return The key for the document in the request level hash map.
	 */
	public String getContextDocumentKey() {

		HttpServletRequest httpReq = getHTTPRequest();

		StringBuffer domKey = new StringBuffer(XML_DOM_PREFIX);

		domKey.append("_");
		domKey.append(AP_SHORTNAME);
		domKey.append(httpReq.getParameter(DIFRequest.APPLICATION));
		domKey.append(MD_SHORTNAME);
		domKey.append(httpReq.getParameter(DIFRequest.MEDIA));
		domKey.append(SR_SHORTNAME);
		domKey.append(httpReq.getParameter(DIFRequest.SERVICE));
		domKey.append(ST_SHORTNAME);
		domKey.append(httpReq.getParameter(DIFRequest.STAGE));

		return domKey.toString();
	}

	/**
	 * Returns the key used to retrieve the context.
	 * 
	 * @return The key for the context.
	 */
	public String getContextKey() {

		HttpServletRequest httpReq = getHTTPRequest();

		StringBuffer domKey = new StringBuffer(CONTEXT_KEY_PREFIX);

		domKey.append("_");
		domKey.append(AP_SHORTNAME);
		domKey.append(httpReq.getParameter(DIFRequest.APPLICATION));
		domKey.append(MD_SHORTNAME);
		domKey.append(httpReq.getParameter(DIFRequest.MEDIA));
		domKey.append(SR_SHORTNAME);
		domKey.append(httpReq.getParameter(DIFRequest.SERVICE));
		domKey.append(ST_SHORTNAME);
		domKey.append(httpReq.getParameter(DIFRequest.STAGE));

		return domKey.toString();
	}

	/**
	 * Returns the controller plug in this request must run.
	 * 
	 * @return The controller plug in object.
	 */
	public PlugInInterface getControllerPlugIn() {
		PlugInInterface plugIn = null;

		if (!props.containsKey(CONTROLLER_PLUG_IN)) {
			String plugInKey = getDIFRequest().getPlugIn();

			if (plugInKey != null) {
				plugIn = PlugInManager.getManager().getPlugIn(plugInKey);

				if (plugIn != null) {
					plugIn.setContext(this);
				}
			}

			if (plugIn != null) {
				props.put(CONTROLLER_PLUG_IN, plugIn);
			}
		} else {
			plugIn = (PlugInInterface) props.get(CONTROLLER_PLUG_IN);
		}

		return plugIn;
	}

	/**
	 * Returns the DIF request object.
	 * 
	 * @return The DIF request object.
	 */
	@Override
	public DIFRequest getDIFRequest() {
		DIFRequest difReq = null;

		if (!props.containsKey(DIF_REQUEST)) {
			try {
				difReq = new DIFRequest(getHTTPRequest(), isRedirectionProcess());
				props.put(DIF_REQUEST, difReq);

				HashMap<String, String> userDetails;

				if (getDIFUser()!=null)
					userDetails = getDIFUser().getUserDetails();
				else
					userDetails = new HashMap<String, String>();

				difReq.initializeParameters(getStage().getParameters(),userDetails, getSecurityMapper());
			} catch (DIFException e) {
				e.printStackTrace();
			} catch (DIFModelException e) {
				e.printStackTrace();
			}
		} else {
			difReq = (DIFRequest) props.get(DIF_REQUEST);
		}

		return difReq;
	}

	/**
	 * Returns the DIF response object.
	 * 
	 * @return The DIF response object.
	 */
	public DIFResponse getDIFResponse() {
		DIFResponse difRes = null;

		if (!props.containsKey(DIF_RESPONSE)) {
			try {
				difRes = new DIFResponse(this, getDIFRequest().isDebug());
				props.put(DIF_RESPONSE, difRes);
			} catch (DIFException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		} else {
			difRes = (DIFResponse) props.get(DIF_RESPONSE);
		}

		return difRes;
	}

	/**
	 * Returns the DIF rules for the current stage.
	 * 
	 * @return The rules.
	 */
	public DIFRules getDIFRules(){
		DIFRules difRule = null;

		if (!props.containsKey(DIF_RULE)) {
			try {
				difRule = new DIFRules(getStage());
				props.put(DIF_RULE, difRule);
			} catch (DIFException e) {
				e.printStackTrace();
			}
		} else {
			difRule = (DIFRules) props.get(DIF_RULE);
		}

		return difRule;
	}

	/**
	 * Returns the DIF session object.
	 * 
	 * @return The DIF session object.
	 */
	public DIFSession getDIFSession() {
		DIFSession difSes = null;

		if (!props.containsKey(DIF_SESSION)) {
			try {
				difSes = new DIFSession(getDIFRequest());
				props.put(DIF_SESSION, difSes);

				// Set the security mapper.
				SecurityMapper securtyMapper = getSecurityMapper();

				if (securtyMapper != null) {
					difSes.setSecurityMapper(securtyMapper);
				}
			} catch (DIFException e1) {
				e1.printStackTrace();
			}
		} else {
			difSes = (DIFSession) props.get(DIF_SESSION);
		}

		return difSes;
	}

	@Override
	public DIFTrace getDIFTrace() {
		DIFTrace difTrace = null;

		if (!props.containsKey(DIF_TRACE)) {
			LogLevel logLevel = DIFStartupConfiguration.getLogLevel();

			// Trace levels: 0 fatal, 1 error, 2 warn, 3 info, 4 debug
			int traceLvl;

			if (logLevel.equals(LogLevel.DEBUG)) {
				traceLvl = 4;
			} else if (logLevel.equals(LogLevel.ERROR)) {
				traceLvl = 1;
			} else if (logLevel.equals(LogLevel.FATAL)) {
				traceLvl = 0;
			} else if (logLevel.equals(LogLevel.INFO)) {
				traceLvl = 3;
			} else if (logLevel.equals(LogLevel.TRACE)) {
				traceLvl = 3;
			} else if (logLevel.equals(LogLevel.WARN)) {
				traceLvl = 2;
			} else {
				traceLvl = 3;
			}

			difTrace = new DIFTrace(traceLvl, null, getDIFConfiguration().getProperty("trace.dir"));

			props.put(DIF_TRACE, difTrace);
		} else {
			difTrace = (DIFTrace) props.get(DIF_TRACE);
		}

		return difTrace;
	}

	/**
	 * Returns an instance of <code>DIFUser</code>.
	 * 
	 * @return The user instance.
	 */
	@Override
	public DIFUserInterface getDIFUser() {
		DIFUser user = null;

		if (!props.containsKey(DIF_USER)) {
			try {
				HttpSession httpSession = getHTTPRequest().getSession();
				String	login = (String)httpSession.getAttribute(DIFSessionKeys.USER_NAME_PARAM.getKey());
				String  password = (String)httpSession.getAttribute(DIFSessionKeys.PASSWORD_PARAM.getKey());
				String  ssoMode = (String)httpSession.getAttribute(DIFSessionKeys.SSO_MODE.getKey());

				if (SSO_ACTIVE.equals(ssoMode))
					user = new DIFUser(login, getTemporaryGroups(), getGroupsExcludeTemporarily());
				else
					user = new DIFUser(login, password, getTemporaryGroups(), getGroupsExcludeTemporarily());

				if (user.getLogin()!=null && !"".equals(user.getLogin())){
					try{
						UserPreferences preferences = DIFPreferences.getUserPreferences(getDIFRequest(), user, getHTTPResponse());

						user.setUserPreferences(preferences);

					}catch(UserPreferencesException e){
						e.printStackTrace();
						this.userPreferencesException = e;
					}
				}

				props.put(DIF_USER, user);
			} catch (DIFException e) {
				e.printStackTrace();
			}
		}

		return (DIFUserInterface)props.get(DIF_USER);
	}

	public DIFUserInterface getDIFUserByLogin(String login) {
		DIFUser user = null;

		try {
			user = new DIFUser(login, getTemporaryGroups(), getGroupsExcludeTemporarily());
			props.put(DIF_USER, user);
		} catch (DIFException e) {
			e.printStackTrace();
		}

		return (DIFUser)props.get(DIF_USER);
	}

	private List<String> getGroupsExcludeTemporarily() {
		List<String> result = null;

		IDIFSession session = sessionManager.getSession(HttpUtils.buildSessionId(this.getDIFRequest().getHTTPRequest().getSession()));

		if(session != null){
			result = (List<String>)session.getAttribute(DIF1_USER_GROUPS_EXCLUDE_TEMPORARILY);
		}

		return result;
	}

	/**
	 * Returns the HTTP request.
	 * 
	 * @return The HTTP request object.
	 */
	public HttpServletRequest getHTTPRequest() {
		return (HttpServletRequest) props.get(HTTP_REQUEST);
	}

	/**
	 * Returns the HTTP response.
	 * 
	 * @return The HTTP response object.
	 */
	public HttpServletResponse getHTTPResponse() {
		return (HttpServletResponse) props.get(HTTP_RESPONSE);
	}

	/**
	 * Returns the input stream response object.
	 * @return The stream.
	 */
	public InputStream getInputStreamResponse() {
		return (InputStream) getResponseObject(INPUT_STREAM_OBJECT_NAME);
	}

	/**
	 * Returns the LogRequestData objects in process.
	 * 
	 * @return The LogRequestData object.
	 * @throws DIFException
	 * @throws DIFModelException
	 */
	public LogRequestData getLogRequestData() throws DIFModelException, DIFException {
		Character requestType = (getDIFRequest().getPlugIn() != null && "AJAX_PLUGIN".equalsIgnoreCase(getDIFRequest().getPlugIn())) ? 'A' : 'P';
		String eventID = getDIFRequest().getHTTPRequest().getParameter("AJAXMETHOD");

		return new LogRequestData(getDIFRequest().getApplication().toString(), getDIFRequest().getService(), getDIFRequest().getStage() + ":" + StringUtils.nvl(getStage().getStageData().getBusinessObject(), getStage().getStageData().getView()), eventID, getBrowserInfo().getRemoteAddr(), getDIFRequest().toString(), requestType, getDIFUser().getLogin());
	}

	/**
	 * Gets the key used to choose between different output formats.
	 * 
	 * @return The outputFormat.
	 */
	public String getOutputFormat() {
		return outputFormat;
	}

	/**
	 * Returns the specified property defined in the context map.
	 * 
	 * @param name
	 *            The name of the property.
	 * 
	 * @return Returns the value of the property.
	 */
	public Object getProperty(String name) throws DIFException {

		if(name.equals(SECURITY_MAPPER)){
			return getSecurityMapper();
		}
		else if(name.equals(XML_DOCUMENT)){
			return getXMLDocument();
		}
		else if(name.equals(DIF_REQUEST)){
			return getDIFRequest();
		}
		else if(name.equals(DIF_SESSION)){
			return getDIFSession();
		}
		else if(name.equals(DIF_USER)){
			return getDIFUser();
		}else if(name.equals(DIF_RESPONSE)){
			return getDIFResponse();
		}
		else if(name.equals(DIF_TRACE)){
			return getDIFTrace();
		}
		else if(name.equals(DIF_RULE)){
			return getDIFRules();
		}
		else if(name.equals(CONTROLLER_PLUG_IN)){
			return getControllerPlugIn();
		}
		else if(name.equals(HTTP_REQUEST)){
			return getHTTPRequest();
		}
		else if(name.equals(HTTP_RESPONSE)){
			return getHTTPResponse();
		}
		else if(name.equals(STAGE_DATA)){
			return getStage();
		}else {
			return props.get(name);
		}
	}

	public DIFRedirection getRedirector() {
		return getDIFRequest().getRedirector();
	}

	/**
	 * Returns the list of objects responses.
	 * 
	 * @return Returns the response list.
	 */
	public HashMap<String, Object> getResponseList() {
		HashMap<String, Object> result = null;

		if (!props.containsKey(TASK_RESPONSE_OBJ)) {
			result = new HashMap<String, Object>();
		} else {
			result = (HashMap<String, Object>) props.get(TASK_RESPONSE_OBJ);
		}

		return result;
	}

	/**
	 * Returns the response object with the given ID.
	 * 
	 * @param id
	 *            The ID of the response object.
	 * @return The object which was written to the stream or <code>null</code>
	 *         if nothing was written.
	 */
	public Object getResponseObject(String id) {
		Object result = new HashMap<String, Object>();

		if (props.containsKey(TASK_RESPONSE_OBJ)) {
			result = props.get(TASK_RESPONSE_OBJ);
		}

		return ((HashMap<String, Object>) result).get(id);
	}

	/**
	 * Returns an instance of <code>SecurityMapper</code>.
	 * 
	 * @return The security mapper instance.
	 */
	public SecurityMapper getSecurityMapper() {
		return getSecurityMapper(false);
	}

	/**
	 * Returns an instance of <code>SecurityMapper</code>, optionally reloading the user details of a cached one.
	 * 
	 * @param reload
	 *            Whether to reload the user details.
	 * @return The security mapper instance.
	 */
	public SecurityMapper getSecurityMapper(boolean reload) {
		SecurityMapper securityMapper = null;

		if (!props.containsKey(SECURITY_MAPPER)) {
			DIFRequest difRequest = getDIFRequest();
			HashMap<String, String> userDetails = new HashMap<String, String>();

			if(getDIFUser()!=null){
				try {
					userDetails = getDIFUser().getUserDetails();
				} catch (DIFException e) {
				}
			}

			securityMapper = SecurityMapper.getSecurityMapper(getStorageID(), difRequest.getProvider(), difRequest.getApplication(), difRequest.getService(), userDetails);

			props.put(SECURITY_MAPPER, securityMapper);
		} else {
			securityMapper = (SecurityMapper) props.get(SECURITY_MAPPER);

			if (reload) {
				// restore userDetails...
				if(getDIFUser()!=null){
					try {
						securityMapper.setUserDetails(getDIFUser().getUserDetails());
					} catch (DIFException e) {
						securityMapper.setUserDetails(new HashMap<String, String>());
					}
				}
				else {
					securityMapper.setUserDetails(new HashMap<String, String>());
				}
			}

		}

		return securityMapper;
	}

	/**
	 * Returns the stage data related to the stage in process.
	 * 
	 * @return The stage data.
	 * @throws DIFException
	 *             When there is an error.
	 */
	public StageDataSessionLocal getStage() throws DIFException {
		StageDataSessionLocal stageDataSes = null;

		if (!props.containsKey(STAGE_DATA)) {
			DIFRequest request = getDIFRequest();

			try {
				stageDataSes = StageDataSessionUtil.getLocalHome().create();

				stageDataSes.initialize(request.getProvider(), request.getApplication(), request.getMedia(), request.getService(), request.getStage(), request.getConfig(), request.getLanguage());

				IDIFSession dif2Session = sessionManager.getSession(HttpUtils.buildSessionId(request.getHTTPRequest().getSession()));

				String language = "";

				if (dif2Session == null)
					language = DIFGeneralConfigurationParameters.getInstance().getDefaultLanguage();
				else
					language = dif2Session.getLanguage();

				boolean languageChanged = !"".equals(language);

				String stageFullName = stageDataSes.getStageData().getBusinessObject();
				String stageName = stageFullName;

				// The stage name is the last segment of the business object name
				if (stageFullName!=null && stageFullName.contains(".")) {
					for (String parse : stageFullName.split("\\.")) {
						stageName = parse;
					}
				}

				IDEMManager demManager = (IDEMManager)DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);
				IStage stage = demManager.getStage(stageName + "Messages");

				if (stage!=null) {
					stageMessages.putAll(stage.getMessagesForLanguage(language));
				}
				else {
					stageMessages.clear();
					stageMessages.putAll(stageDataSes.getStageMessages(isInDevelopementMode() || languageChanged));
					stageMessages.putAll(DIFMessages.getStageMessagesFromFile(request.getProvider(), request.getApplication(), request.getMedia(),
																			  request.getService(), request.getStage(), isInDevelopementMode(), "pt"));

					if (!"pt".equals(language))
						stageMessages.putAll(DIFMessages.getStageMessagesFromFile(request.getProvider(), request.getApplication(), request.getMedia(),
																				  request.getService(), request.getStage(), isInDevelopementMode(), language));
				}
				
				props.put(STAGE_DATA, stageDataSes);

				request.setInvalidConfig(request.getConfig() != null && !stageDataSes.hasConfig());
			} catch (CreateException e) {
				throw new DIFException(e.getMessage(), e, 5);
			} catch (NamingException e) {
				throw new DIFException(e.getMessage(), e, 5);
			} catch (DIFModelException e) {
				throw new DIFException(e.getMessage(), e.getCause(), 5);
			}
		} else {
			stageDataSes = (StageDataSessionLocal) props.get(STAGE_DATA);
		}

		return stageDataSes;
	}
	
	
	/**
	 * Returns the stage messages associated with the current stage/tab and implementation language.
	 * 
	 * @return The the stage messages.
	 */
	public CaseInsensitiveHashMap<String> getStageMessages() {
		
		return stageMessages;
	}

	/**
	 * Returns the storage id of the session on which the context is stored.
	 * 
	 * @return The storage ID of the http session.
	 */
	public String getStorageID() {
		return storageID;
	}

	@Override
	public TaskContext getTaskContext() {
		TaskContext taskContext = null;

		if (!props.containsKey(TASK_CONTEXT)) {
			taskContext = createTaskContext();
			props.put(TASK_CONTEXT, taskContext);
		} else {
			taskContext = (TaskContext) props.get(TASK_CONTEXT);
		}

		return taskContext;
	}

	/**
	 * Returns the document with the DOM tree. If the document is not created
	 * yet then it will be created.
	 * 
	 * @return The DOM document.
	 */
	public Document getTaskXMLDocument() {

		if (!props.containsKey(TASK_XML_DOCUMENT)) {
			createTaskXMLDocument();
		}

		return (Document) props.get(TASK_XML_DOCUMENT);
	}

	private List<String> getTemporaryGroups() {
		List<String> result = null;

		IDIFSession session = sessionManager.getSession(HttpUtils.buildSessionId(this.getDIFRequest().getHTTPRequest().getSession()));

		if(session != null){
			result = (List<String>)session.getAttribute(DIF1_USER_TEMPORARY_GROUPS);
		}

		return result;
	}

	@Override
	public String getUserPassword(){
		HttpSession ses = getHTTPRequest().getSession();

		return (String)ses.getAttribute(DIFSessionKeys.PASSWORD_PARAM.getKey());
	}

	/**
	 * Retrieves the document with the request context.
	 * 
	 * @return The DOM document.
	 */
	public Document getXMLDocument() {
		return getDIFResponse().getXmlDom();
	}

	/**
	 * Reinitializes all the user objects.
	 * 
	 * @param newLogin
	 *            new user
	 * @throws LDAPOperationException
	 * 
	 */

	public void inicializeUserInContext(String newLogin) throws LDAPOperationException, DIFException {
		DIFUserInterface userInterface = getDIFUserByLogin(newLogin);

		try {
			DIFPreferences.resfreshUserPreferences(getDIFRequest(), getDIFSession(), getDIFUser(), getHTTPResponse());
		} catch (UserPreferencesException e) {
			throw new LDAPOperationException(e);
		}

		if (userInterface!=null) {

			DIFUserCache userCache = new DIFUserCache(userInterface.getId());
			userCache.cleanUserCache();
		}


		props.remove(DIF_REQUEST);
		props.remove(DIF_USER);
	}

	/**
	 * Initializes all the user objects.
	 * 
	 * @param newLogin
	 *            user
	 * @param newPassword
	 *            user
	 * @throws LDAPOperationException
	 * 
	 */

	public void inicializeUserInContext(String newLogin, String newPassword) throws LDAPOperationException, DIFException {

		HttpSession httpSession = getDIFRequest().getHTTPRequest().getSession();
		httpSession.setAttribute(DIFSessionKeys.USER_NAME_PARAM.getKey(), newLogin);
		httpSession.setAttribute(DIFSessionKeys.PASSWORD_PARAM.getKey(), newPassword);

		try {
			DIFPreferences.resfreshUserPreferences(getDIFRequest(), getDIFSession(), getDIFUser(), getHTTPResponse());
		} catch (UserPreferencesException e) {
			throw new LDAPOperationException(e);
		}

		if (getDIFUser()!=null) {
			// remove cache from old user and reinitialize for new user
			DIFUserCache userCache = new DIFUserCache(getDIFUser().getId());
			userCache.cleanUserCache();
		}


		props.remove(DIF_REQUEST);
		props.remove(DIF_USER);
	}

	private boolean isRedirectionProcess() {
		return redirectionProcess;
	}

	public void putAlertObject(String id) {
		ArrayList<String> result;

		if (!props.containsKey(TASK_ALERT_OBJ)) {
			result = new ArrayList<String>();
			props.put(TASK_ALERT_OBJ, result);
		} else {
			result = (ArrayList<String>) props.get(TASK_ALERT_OBJ);
		}

		result.add(id);
		props.put(TASK_ALERT_OBJ, result);
	}

	/**
	 * Adds a stream object to the context.
	 * @param stream The stream to hold.
	 */
	public void putInputStreamResponse(InputStream stream) {
		putResponseObject(INPUT_STREAM_OBJECT_NAME, stream);
	}

	/**
	 * Adds a response object
	 * 
	 * @param id
	 *            The id of the response object.
	 * @param responseObject
	 *            The corresponding response object.
	 */
	public void putResponseObject(String id, Object responseObject) {
		HashMap<String, Object> result = null;

		if (!props.containsKey(TASK_RESPONSE_OBJ)) {
			result = new HashMap<String, Object>();
			props.put(TASK_RESPONSE_OBJ, result);
		} else {
			result = (HashMap<String, Object>) props.get(TASK_RESPONSE_OBJ);
		}

		result.put(id, responseObject);
		props.put(TASK_RESPONSE_OBJ, result);
	}

	public void redirectionReset() throws DIFException {

		SecurityMapper securityMapper = (SecurityMapper)props.remove(SECURITY_MAPPER);
		securityMapper.processFinished(true);
		props.remove(XML_DOCUMENT);
		props.remove(TASK_XML_DOCUMENT);
		props.remove(TASK_RESPONSE_OBJ);
		props.remove(TASK_ALERT_OBJ);
		props.remove(DIF_SESSION);
		props.remove(DIF_USER);
		props.remove(DIF_RESPONSE);
		props.remove(DIF_LOG);
		props.remove(DIF_RULE);
		props.remove(CONTROLLER_PLUG_IN);

		try {
			((StageDataSessionLocal) (props.remove(STAGE_DATA))).remove();
		} catch (Exception e) {
		}

		setOutputFormat((String) getDIFRequest().getRedirector().getParameters().get(OUTPUT_FORMAT_CTRL_PARAM));

		getDIFRequest().performRedirection();
		try {
			getDIFRequest().initializeParameters(getStage().getParameters(),getDIFUser().getUserDetails(),getSecurityMapper());
		} catch (Exception e) {
			throw new DIFException(e.getMessage(), e, 0);
		}

		setRedirectionProcess(true);
	}

	/**
	 * Sets the current HTTP Request.
	 * 
	 * @param req
	 *            The request to be stored.
	 */
	protected void setHTTPRequest(HttpServletRequest req) {
		props.put(HTTP_REQUEST, req);
	}

	/**
	 * Sets the HTTP response.
	 * 
	 * @param res
	 *            The response to be stored.
	 */
	protected void setHTTPResponse(HttpServletResponse res) {
		props.put(HTTP_RESPONSE, res);
	}

	/**
	 * Sets the key used to choose different output types.
	 * 
	 * @param outputFormat
	 *            The outputFormat to set.
	 */
	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	private void setRedirectionProcess(boolean flag) {
		this.redirectionProcess = flag;
	}

	private void setStorageID(String storageID) {
		this.storageID = storageID;
	}

	/**
	 * Returns an exception if there was an error in getting the user preferences
	 * @return The user preferences exception, or <code>null</code> if there was none.
	 */
	public UserPreferencesException userPreferencesException() {
		return userPreferencesException;
	}
}
