package controller;

import com.newrelic.api.agent.Trace;

import controller.exceptions.DIFException;
import controller.exceptions.TaskException;
import controller.plugin.PlugInInterface;
import controller.sso.DIF1SSOSessionInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import model.ejb.session.StageDataSessionLocal;
import model.exceptions.DIFModelException;
import model.interfaces.StageData;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.logging.AuditContext;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.logging.performance.IPerformanceLogger;
import pt.bratevex.dif.utils.logging.performance.LogRequestData;
import pt.bratevex.dif.utils.logging.performance.PerformanceLoggerConfiguration;
import pt.bratevex.dif.utils.security.HTTPSecurityConfiguration;
import pt.bratevex.utils.common.Chronometer;
import pt.bratevex.utils.ldap.exception.LDAPOperationException;

import tasks.DIFBusinessLogic;
import tasks.DIFContext;
import tasks.DIFRedirection;
import tasks.DIFRequest;
import tasks.DIFResponse;
import tasks.DIFRules;
import tasks.DIFSession;
import tasks.DIFSessionKeys;
import tasks.DIFTrace;
import tasks.DIFUserInterface;
import tasks.TaskContext;
import tasks.applicationregistration.ApplicationRegistrationManager;
import tasks.config.ConfigWrapperBusinessLogic;
import tasks.validator.StageContext;
import tasks.validator.StageValidator;
import tasks.validator.StageValidatorPool;

import util.ASCIIConstants;
import util.io.StreamUtil;
import util.reflection.ClassUtil;
import util.xml.XMLUtil;

/**
 * Servlet Controller.
 */
public class DIFTasks extends HttpServlet implements
		DIFTasksInterface<DIFRequest, TaskContext, DIFContext> {
	/**
	 * Marks DIF1SSOSessionInfo entries written by this servlet; both SSO checks treat an entry
	 * carrying this system as their own and ignore it.
	 */
	public static final String DIF1_SYSTEM = "dif1System";
	static final String COMP_KEY = "COMP";
	static final long serialVersionUID = -3387516993124229948L;
	/**
	 * Session key that, once set, skips the browser check for the rest of the HTTP session.
	 */
	private static final String BROWSER_VALIDATION = "BROWSER_VALIDATION";
	/**
	 * The servlet instance is shared by concurrent requests, so each thread keeps its own
	 * stopwatch; beginLog sets it and endLog reads and removes it.
	 */
	private final ThreadLocal<Chronometer> cronoStageExecution = new ThreadLocal<Chronometer>();

	/**
	 * doMyPost stops with the appNotReg.jsp page when this returns false for the request's
	 * provider and application pair.
	 */
	@Override
	public boolean aplicationValidation(DIFContext difCtx) {
		DIFRequest difReq = difCtx.getDIFRequest();
		return ApplicationRegistrationManager.isApplicationRegisterer(
				difReq.getProvider(), difReq.getApplication());
	}

	/**
	 * Returns true only when new credentials were checked and accepted; doMyPost then resets the
	 * security mapper's user storage. When the stored login is unchanged it returns false without
	 * any check.
	 */
	@Trace(metricName = "DIF:Tasks:Authenticate", dispatcher = true)
	@Override
	public final boolean authenticate(DIFContext difCtx) throws DIFException {
		DIFTrace difTrace = difCtx.getDIFTrace();
		DIFResponse difResponse = difCtx.getDIFResponse();
		HttpSession session = difCtx.getHTTPRequest().getSession();
		HttpServletRequest httpRequest = difCtx.getDIFRequest()
				.getHTTPRequest();
		Boolean newLoginMade = false;
		Boolean validateNewLoginData = false;
		Boolean dataFromSSO = false;
		String newUsername = httpRequest
				.getParameter(DIFSessionKeys.USER_NAME_PARAM.getKey());
		String newPassword = httpRequest
				.getParameter(DIFSessionKeys.PASSWORD_PARAM.getKey());
		// Both parameters must be present and non-empty; if either is missing or empty, the SSO
		// entry in the session is examined instead.
		Boolean newLoginDataFromRequest = (newPassword != null
				&& newUsername != null && !"".equals(newUsername) && !"".equals(newPassword));

		String usernameInSession = (String) session
				.getAttribute(DIFSessionKeys.USER_NAME_PARAM.getKey());

		if (newLoginDataFromRequest) {

			String passwordInSession = (String) session
					.getAttribute(DIFSessionKeys.PASSWORD_PARAM.getKey());
			// Any difference from the session values forces revalidation, e.g. the same username
			// with a new password; a session with no stored password also counts as different.
			validateNewLoginData = ((newPassword != null && !newPassword
					.equals(passwordInSession)) || (newUsername != null && !newUsername
					.equals(usernameInSession)));

		} else {// check for a newLogin request from SSO
			DIF1SSOSessionInfo dataSSO = (DIF1SSOSessionInfo) session
					.getAttribute("dif1SSO");
			// Nothing happens when there is no SSO entry, the entry was written by this servlet,
			// its action is not LOGIN, or its user is already the session user.
			if (dataSSO == null || DIF1_SYSTEM.equals(dataSSO.getSystem())
					|| !dataSSO.getAction().equals(DIF1SSOSessionInfo.SSOAction.LOGIN)
					|| dataSSO.getUsername().equals(usernameInSession)) {
				// Don't do anything
			} else {
				// Only the username comes from the SSO entry; newPassword keeps whatever the
				// request carried.
				newUsername = dataSSO.getUsername();
				validateNewLoginData = true;
				httpRequest.getSession().setAttribute(
						DIFSessionKeys.SSO_MODE.getKey(),
						DIFContext.SSO_ACTIVE);
				dataFromSSO = true;
				// The SSO entry is consumed here so that the same login is not handled again on a
				// later request.
				session.removeAttribute("dif1SSO");
			}

		}
		if (validateNewLoginData) {
			difTrace.doTrace("..Username/Password has changed must validate new data",
					3);
			try {
				// Each of the three checks below adds an ERROR response and throws; newLoginMade
				// is cleared first so that the finally block undoes the session state.
				difCtx.inicializeUserInContext(newUsername, newPassword);
				DIFUserInterface user = difCtx.getDIFUser();
				newLoginMade = true;
				if (!user.isUserLogged()) {
					newLoginMade = false;
					difResponse
							.xmlDomAddResponse(
									1,
									"ERROR",
									"UserValid",
									"Specified user not valid. Wrong username or password specified.",
									null);

					throw new DIFException("Erro a efectuar o login.", null,
							1);
				}
				if (user.isSuspended()) {
					newLoginMade = false;
					difResponse.xmlDomAddResponse(
							1, "ERROR",
							"UserSuspention", "User suspention is active.",
							null);
					throw new DIFException("N" + ASCIIConstants.atilde
							+ "o tem permisses para visualizar este servi"
							+ ASCIIConstants.ccedil + "o, o seu acesso est"
							+ ASCIIConstants.acute + " suspenso",
							null, 1);
				}

				if (difCtx.userPreferencesException() != null) {
					newLoginMade = false;
					difResponse.xmlDomAddResponse(
							1, "ERROR",
							"UserSuspention",
							"User preferences wasn't loaded.", null);

					throw new DIFException(difCtx
							.userPreferencesException().getMessage(), null,
							10);
				}
			} catch (LDAPOperationException e) {
				newLoginMade = false;
			} finally {// Logged-in in DIF1 case
				// On failure the credentials and SSO mode are cleared, the user is reloaded and a
				// LOGOUT entry marked DIF1_SYSTEM is left in the session.
				if (!newLoginMade) {
					session.removeAttribute(DIFSessionKeys.USER_NAME_PARAM
							.getKey());
					session.removeAttribute(DIFSessionKeys.PASSWORD_PARAM
							.getKey());
					session.removeAttribute(DIFSessionKeys.SSO_MODE.getKey());
					difCtx.getDIFUser().reloadUser();
					DIF1SSOSessionInfo newDISessionInfo = new DIF1SSOSessionInfo();
					newDISessionInfo.setSystem(DIF1_SYSTEM);
					newDISessionInfo.setAction(DIF1SSOSessionInfo.SSOAction.LOGOUT);
					session.setAttribute("dif1SSO", newDISessionInfo);
				} else {
					// The accepted credentials are stored so that the comparison above finds no
					// change on later requests and skips revalidation.
					session.setAttribute(DIFSessionKeys.PASSWORD_PARAM.getKey(),
							newPassword);
					session.setAttribute(
							DIFSessionKeys.USER_NAME_PARAM.getKey(),
							newUsername);

					// A LOGIN entry is published only for logins from request parameters; an SSO
					// login's entry came from the other system and was removed above.
					if (!dataFromSSO) {
						DIF1SSOSessionInfo newDISessionInfo = new DIF1SSOSessionInfo();
						newDISessionInfo.setUsername(newUsername);
						newDISessionInfo.setPassword(newPassword);
						newDISessionInfo.setSystem(DIF1_SYSTEM);
						newDISessionInfo.setAction(DIF1SSOSessionInfo.SSOAction.LOGIN);
						session.setAttribute("dif1SSO", newDISessionInfo);
					}
				}
			}

		}
		return newLoginMade;
	}

	/**
	 * Every failure, including an exception from getDIFUser or getStage inside the try, ends in
	 * the finally block as a DIFException with context 2. If no user is logged in, a DIF1 LOGOUT
	 * entry is stored and NO_USER_LOGGED is thrown. Otherwise the message is NO_PERMISSIONS with
	 * the login and the stage's business object, or the login alone when reading the stage data
	 * fails.
	 */
	@Trace(metricName = "DIF:Tasks:Authorize", dispatcher = true)
	@Override
	public final void authorise(DIFContext difCtx) throws DIFException {
		Exception errorException = null;
		boolean error = false;

		try {
			DIFUserInterface difUser = difCtx.getDIFUser();
			DIFRequest difRequest = difCtx.getDIFRequest();
			DIFResponse difResponse = difCtx.getDIFResponse();

			// Really check for permissions between user and business object
			if (!difUser.isUserLogged()
					|| !difUser.hasPermission(difCtx.getStage()
							.getStageData().getServiceConfigurationId(),
							difRequest.getConfig())) {
				difResponse.xmlDomAddResponse(2,
						"ERROR", "Permission",
						"No permission to execute this service", null);
				error = true;
			}
			difResponse.xmlDomAddResponse(2,
					"OK", null, null, null);
		} catch (Exception e) {
			error = true;
			errorException = e;
		} finally {
			if (error) {
				if (!difCtx.getDIFUser().isUserLogged()) {
					// Allows for redirection to the login page with exception
					// not null
					// So the user only gets logged out
					DIF1SSOSessionInfo dif1SSOLogout = new DIF1SSOSessionInfo();
					dif1SSOLogout.setAction(DIF1SSOSessionInfo.SSOAction.LOGOUT);
					dif1SSOLogout.setSystem(DIF1_SYSTEM);
					difCtx.getDIFRequest().getHTTPRequest().getSession()
							.setAttribute("dif1SSO", dif1SSOLogout);
					throw new DIFException("NO_USER_LOGGED", errorException,
							2);
				} else {
					try {
						throw new DIFException("NO_PERMISSIONS - User: "
								+ difCtx.getDIFUser().getLogin()
								+ " to "
								+ difCtx.getStage().getStageData()
										.getBusinessObject(), errorException,
								2);
					} catch (DIFModelException e) {
						throw new DIFException("NO_PERMISSIONS - User: "
								+ difCtx.getDIFUser().getLogin(), e, 2);
					}
				}
			}
		}
	}

	/**
	 * The order matters: the parameter check and stage lookup come first (context 5), then any
	 * automatic logout, then the session timeout check (context 2), which resets the session
	 * before it throws.
	 */
	@Trace(metricName = "DIF:Tasks:BeginExecution", dispatcher = true)
	@Override
	public final void beginExecution(DIFContext difCtx) throws DIFException {
		DIFResponse difResponse = difCtx.getDIFResponse();
		DIFTrace difTrace = difCtx.getDIFTrace();
		DIFSession difSession = difCtx.getDIFSession();

		difTrace.doTrace("..CheckParams", 3);
		if (!checkMandatoryParameters(difCtx)) {// Check mandatory parameters in
												// request
			difResponse
					.xmlDomAddResponse(
							0,
							"ERROR",
							"CheckParams",
							"Returned false. Check for mandatory parameters.",
							null);

			throw new DIFException(
					"The request don't have the mandatory parameters to execute.",
					null, 5);
		}

		try {
			// Called only to prove that the stage can be resolved; its DIFException is replaced by
			// one with context 5.
			difCtx.getStage();
		} catch (DIFException e) {

			throw new DIFException("The request stage doesn't exists .", null,
					5);

		}
		
		/**
		 * Tento, aqui, terminar a sessão DIF1 antes de chamar o Validador de
		 * invalidação.
		 */
		processAutomaticLogoutFromSystem(difCtx);
		
		DIFRules rules = difCtx.getDIFRules();
		if (rules.isHasSession()) {// Check if the session has expired
			if (difSession.hasTimedOut()) {
				difResponse.xmlDomAddResponse(
						0, "ERROR",
						"Session", "Timeout expired", null);
				difSession.resetSession();

				throw new DIFException("SESSION_EXPIRED", null,
						2);
			}
		}

		difResponse.xmlDomAddResponse(0,
				"OK", null, null, null);
	}

	/**
	 * Must run before endLog on the same thread, because endLog logs nothing when it finds no
	 * chronometer.
	 */
	@Override
	public final void beginLog(DIFContext difCtx, boolean status)
			throws DIFException {
		Chronometer cronoStageExecution = new Chronometer();
		cronoStageExecution.start();
		this.cronoStageExecution.set(cronoStageExecution);
		difCtx.getDIFResponse().xmlDomAddResponse(
				3, "OK", null, null,
				difCtx);
	}

	/**
	 * Application, media, service and stage are all required; provider and config are not checked
	 * here.
	 */
	private final boolean checkMandatoryParameters(DIFContext difCtx) {
		DIFRequest difRequest = difCtx.getDIFRequest();

		if ((difRequest.getApplication() == null)
				|| (difRequest.getMedia() == null)
				|| (difRequest.getService() == null)
				|| (difRequest.getStage() == null))
			return false;
		else
			return true;
	}

	/**
	 * A view in the stage configuration takes precedence over the stage data view. When proxy
	 * cache invalidation is on and a view exists, a query string is appended built from the
	 * current time in hex followed by the session id, e.g. "page.jsp?<hex><session>", so each
	 * response gets a distinct URL.
	 */
	private String checkView(DIFContext difCtx) throws DIFException {
		try {
			String view = null;

			if (difCtx.getStage().hasConfig()) {
				view = difCtx.getStage().getStageConfigData().getView();
			}

			StageData stage = difCtx.getStage().getStageData();

			if (view == null) {// Check for previously not loaded view from the
								// stagekey relation
				view = stage.getView();
			}

			// getProxyCacheInvalidation returns an object that may be null, so it is null-checked
			// before it is unboxed.
			final boolean cacheInvKey = stage.getProxyCacheInvalidation() != null
					&& view != null && stage.getProxyCacheInvalidation();

			if (!cacheInvKey) {
				return view;
			}

			// The product wraps on overflow, so the hex text is only a value that changes each
			// millisecond, not a readable time.
			return view
					+ "?"
					+ Long.toHexString(
							System.currentTimeMillis() * -13473793L)
					+ (difCtx.getDIFSession().getSession() == null ? ""
							: difCtx.getDIFSession().getSession());

		} catch (Exception e) {

			throw new DIFException("Error getting service view.", e,
					9);

		}
	}

	/**
	 * GET is processed exactly like POST, including the redirect of requests that carry no
	 * parameters.
	 */
	@Override
	protected final void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * difCtx is null on a first entry and non-null when processRedirection re-enters for an
	 * internal redirection. status stays true unless a plug-in step returns false. The finally
	 * block disposes whichever context was used.
	 */
	@Trace(metricName = "DIF:Tasks:Run", dispatcher = true)
	private void doMyPost(DIFContext difCtx, HttpServletRequest request,
			HttpServletResponse response) {

		try {/* Try / Catch / Finally for the DIFContext dispose */

			if (difCtx == null) {
				difCtx = new DIFContext(request, response); // Contexto do DIF
			}
			// Resets the context when this is a re-entry for a redirection.
			prePipelineExecution(difCtx);

			DIFTrace difTrace = difCtx.getDIFTrace();
			PlugInInterface plugIn = difCtx.getControllerPlugIn();
			DIFSession difSession = difCtx.getDIFSession();
			DIFRules difRules = difCtx.getDIFRules();

			boolean status = true;

			// Browser Validation
			ISessionManager sessionManager = (ISessionManager) DIFIoCRegistry
					.getRegistry().getImplementation(ISessionManager.class);
			IDIFSession dif2Session = sessionManager
					.getSession(HttpUtils.buildSessionId(request.getSession()));
			Object invalidBrowserFlagAccepted = dif2Session
					.getAttribute("INVALID_BROWSER_ACCEPTED");
			if (invalidBrowserFlagAccepted != null) {
				request.getSession().setAttribute(
						"BROWSER_NOT_SUPPORTED_CONTINUE_ANYWAY",
						new Boolean(true));
			}
			if (difCtx.getDIFRequest().getAttribute(
					"BROWSER_NOT_SUPPORTED_CONTINUE_ANYWAY") != null
					|| invalidBrowserFlagAccepted != null) {
				request.getSession().setAttribute(BROWSER_VALIDATION,
						new Boolean(true));
			}

			// Only media 1 with non-XML output is checked; an unsupported browser is redirected
			// unless the request is an include.
			if (difCtx.getDIFRequest().getMedia().shortValue() == 1
					&& !"XML".equalsIgnoreCase(difCtx.getOutputFormat())
					&& request.getSession().getAttribute(BROWSER_VALIDATION) == null) {
							
				if (!difCtx.getBrowserInfo().isSupportedBrowser() &&
						!"true".equalsIgnoreCase(difCtx.getHTTPRequest()
								.getParameter(DIFContext.INCLUDE_PARAM))) {
					difTrace
							.doTrace("Browser not allowed.", 1);
					String appName;
					try {
						appName = difCtx.getStage().getApplicationName();
					} catch (Exception e) {
						appName = "Unknown";
					}
					request.setAttribute("appName", appName);
					difCtx.getHTTPResponse().sendRedirect(
							"page?stage=BrowserValidator");
					difTrace.doTrace("End of execution - FAIL SAFE", 1);
					return;
				}
			}
			
			// Honorar o regulamento de proteção de dados
			if (!RGPDManager.getInstance().hasUserValidConsents(dif2Session)) {
				difCtx.getHTTPResponse().sendRedirect("page?stage=myconsents");
				return;
			}

			/*
			 * Aplication Validation: is the application registered
			 */
			difTrace.doTrace("Aplication Validation", 3);
			// An unregistered application is answered with a page, not an exception, so
			// processDIFException is not involved.
			if (!aplicationValidation(difCtx)) {
				difTrace.doTrace("Aplication NOT registred. HALTING EXECUTION",
						1);
				String appName;
				try {
					appName = difCtx.getStage().getApplicationName();
				} catch (Exception e) {
					appName = "Unknown";
				}
				request.setAttribute("appName", appName);
				publishResults(difCtx, "difcore/appNotReg.jsp");
				difTrace.doTrace("End of execution - FAIL SAFE", 1);
				return;
			}
			

			/** Do preprocessing */
			if (status) {
				difTrace.doTrace("Begin Execution", 3);
				beginExecution(difCtx);
			}

			/** Do authentication */
			if (status && difRules.isHasAutenticate()
					&& !difCtx.getDIFRequest().isIncludedStage()) {
				difTrace.doTrace("Autenticate",
						3);
				boolean newLog = false;
				if (plugIn != null && plugIn.hasAuthenticate()) {
					newLog = plugIn.doAuthenticate();
				} else {
					newLog = authenticate(difCtx);
				}
				if (newLog) {
					difCtx.getSecurityMapper().resetUserStorage();
				}
			}

			/** Do authorization */
			if (status && difRules.isHasAuthorize()) {
				difTrace.doTrace("Authorise", 3);
				authorise(difCtx);
				validateRequestContext(difCtx);
			}

			/** Add user to thread context */
			if (difCtx.getDIFUser().isUserLogged()) {
				AuditContext.setUserForCurrentThread(difCtx.getDIFUser()
						.getLogin());
			} else {
				AuditContext.setUserForCurrentThread("«Anonymous»");
			}

			/** Add process name to thread context */
			AuditContext.setProcessNameForCurrentThread("stage"
					+ ":"
					+ difCtx.getDIFRequest().getProvider()
					+ ":"
					+ difCtx.getDIFRequest().getApplication()
					+ ":"
					+ difCtx.getDIFRequest().getService()
					+ ":" + difCtx.getDIFRequest().getStage());

			/** Open Log */
			difTrace.doTrace("Begin Log", 3);
			beginLog(difCtx, status);

			/** Do preprocessing: messages */
			if (status) {
				difTrace.doTrace("Get Messages", 3);
				// A plug-in message handler can set status to false, which skips the business
				// logic and makes endExecution invalidate the session.
				if (plugIn != null && plugIn.hasMessage())
					status = plugIn.doMessage();
				else
					getMessages(difCtx);
			}

			/** Do business logic */
			if (status) {
				// do logging
				difTrace.doTrace("Execute Business Logic",
						3);
				// The plug-in path registers no session callback. A TaskException is logged as
				// ERROR and rethrown with context 8; the outer catch calls endLog again, but the
				// chronometer is gone by then, so the request is not logged twice.
				try {
					if (plugIn != null && plugIn.hasExecuteBussinessLogic()) {
						status = plugIn.doExecuteBussinessLogic();
					} else {
						StageDataSessionLocal stageData = difCtx.getStage();
						difSession.addCallback(stageData.getStageData()
								.getCallBack(), stageData.getServiceName());
						executeBusinessLogic(difCtx);
					}
					
					// End logging
					difTrace.doTrace("End Log", 3);
					endLog(difCtx, "OK", null);
				
					
				} catch (TaskException e) {
					
					// End Log
					difTrace.doTrace("End Log", 3);
					endLog(difCtx, "ERROR", ExceptionUtils.getFullStackTrace(e));
			
					throw new DIFException(
							"A critical error occured while executing the task.",
							e, 8);

				}
			}

			/** Do post-processing */
			difTrace.doTrace("End Execution", 3);
			// With status false the session is invalidated here, before publishing.
			endExecution(difCtx, status);

			difCtx.getSecurityMapper().processFinished(status);

			// A redirection set by the task takes precedence over publishing; without publishing
			// rules the raw context document is written as XML.
			if (difCtx.getDIFRequest().isRedirection()) {
				processRedirection(difCtx);
			} else {
				if (difRules.isHasPublishing()) {
					difTrace.doTrace("Publish Results",
							3);
					if (plugIn != null && plugIn.hasPublishResults()) {
						status = plugIn.doPublishResults();
					} else {
						// A failed run publishes the stage's error view instead of its normal
						// view.
						publishResults(difCtx,
								(status ? checkView(difCtx) : difCtx
										.getStage().getStageErrorView()));
					}
				} else {
					difTrace.doTrace("..no_forward: _DEBUG_", 4);
					response.setContentType("text/xml;charset=ISO-8859-1");
					PrintWriter out = response.getWriter();
					out.println(XMLUtil.toString(difCtx.getXMLDocument()));
					out.close();
				}
			}

			difTrace.doTrace("End of execution", 3);

		} catch (Exception e) {

			try {
				endLog(difCtx, "ERROR", ExceptionUtils.getFullStackTrace(e));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			DIFException difEx;
			if (e instanceof DIFException) {
				difEx = (DIFException) e;
			} else {
				difEx = new DIFException("Error executing the request.", e,
						0);
			}

			/* Mensagens na consola */
			if ((1 == difEx.getContext() || 2 == difEx
					.getContext())
					&& 4 != difCtx.getDIFTrace().getTraceLevel()) {
				System.err.println("DIF Execution Context: "
						+ difEx.getContext() + " - Message: "
						+ e.getMessage());

			} else {
				difEx.printStackTrace();
			}

			processDIFException(difEx, difCtx, request, response);

		} finally {
			if (difCtx != null) {
				difCtx.dispose();
				difCtx = null;
			}
		}

	}

	/**
	 * Exceptions are only printed, so the client receives whatever had been written before the
	 * failure.
	 */
	@Override
	protected final void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		try {
			if(request.getParameterMap().isEmpty()){
				
				response.sendRedirect(request.getContextPath());
				
			} else {
				doMyPost(null, request, response);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
	}

	/**
	 * The session is invalidated when execution failed or the session was already marked invalid,
	 * and a DIF1 LOGOUT entry is stored. An IllegalStateException adds an ERROR entry and returns
	 * before the OK entry.
	 */
	@Trace(metricName = "DIF:Tasks:EndExecution", dispatcher = true)
	@Override
	public final void endExecution(DIFContext difCtx, boolean executionStatus)
			throws DIFException {
		DIFSession difSession = difCtx.getDIFSession();
		HttpSession session = difCtx.getHTTPRequest().getSession();

		if (!executionStatus || !difSession.isValid()) {
			difSession.setValid(false);
			try {
				difSession.invalidateSession();
				
				DIF1SSOSessionInfo newDISessionInfo = new DIF1SSOSessionInfo();
				newDISessionInfo.setSystem(DIF1_SYSTEM);
				newDISessionInfo.setAction(DIF1SSOSessionInfo.SSOAction.LOGOUT);
				session.setAttribute("dif1SSO", newDISessionInfo);

			} catch (IllegalStateException ise) {
				difCtx.getDIFResponse()
						.xmlDomAddResponse(
								7,
								"ERROR",
								"Session Invalidation",
								"Session invalidation failed. Has it been previously invalidated?",
								null);
				return;
			}
		}

		difCtx.getDIFResponse().xmlDomAddResponse(
				7, "OK", null, null, null);
	}

	/**
	 * The chronometer is taken and removed first, so only the first call per request logs. A stage
	 * whose elapsed seconds reach the configured threshold also gets a warning, e.g. threshold 5
	 * and 7 seconds elapsed. The performance logger receives the elapsed milliseconds and the
	 * message, which is null on success. Failures inside are only printed, and the response entry
	 * is added in every case.
	 */
	@Override
	public final void endLog(DIFContext difCtx, String status, String message) throws DIFException {

		Chronometer cronoStageExecution = this.cronoStageExecution.get();

		try {

			if (cronoStageExecution != null) {
				// Logged once: a second endLog for the same request finds no chronometer
				this.cronoStageExecution.remove();

				cronoStageExecution.end();

				if (cronoStageExecution.getTimePassedInSeconds() >= PerformanceLoggerConfiguration
						.getInstance().getLogSlowRequestsTimeInSecods()) {

					StringBuffer logMessage = new StringBuffer();

					logMessage.append("\nSLOW STAGE EXECUTION:\n");
					logMessage
							.append("--------------------------------------------------------------------\n");
					logMessage.append("Stage DIF1: "
							+ difCtx.getDIFRequest().getProvider() + "-"
							+ difCtx.getDIFRequest().getApplication() + "-"
							+ difCtx.getDIFRequest().getService() + "-"
							+ difCtx.getDIFRequest().getStage() + " \n");
					logMessage.append("Execution time: "
							+ cronoStageExecution
									.getTimePassedAsFormattedString() + "\n\n");

					DIFLogger.getLogger().warn(logMessage.toString());

				}

				LogRequestData logRequestData = difCtx.getLogRequestData();

				IPerformanceLogger performanceLogger = (IPerformanceLogger) DIFIoCRegistry
						.getRegistry().getImplementation(
								IPerformanceLogger.class);

				performanceLogger.logRequest(logRequestData,
						cronoStageExecution.getTimePassedInMilisecs(), message);

			}

		} catch (Exception innerException) {
			innerException.printStackTrace();
		}


		difCtx.getDIFResponse().xmlDomAddResponse(6,
				"OK", "Logging error",
				"Something went wrong while executing the request! Please consult the log record for more information.",
				difCtx);

	}

	/**
	 * The task class is named by the stage's business object and created by reflection; it then
	 * receives the task context and runs init, validator and run in that order. A false result
	 * from init or run adds an ERROR entry and returns normally, so the pipeline goes on to
	 * publish. Exceptions that are not DIFException are wrapped with context 8 and the class name.
	 */
	@Trace(metricName = "DIF:Tasks:Execute", dispatcher = true)
	@Override
	public final void executeBusinessLogic(DIFContext difCtx)
			throws DIFException {

		String bo = null;

		try {
			DIFTrace difTrace = difCtx.getDIFTrace();
			DIFResponse difResponse = difCtx.getDIFResponse();
			DIFRequest difRequest = difCtx.getDIFRequest();

			difTrace.doTrace("..GetBusinessObject",
					3);
			// A stage with a null or empty business object runs no task and adds no response entry
			// here.
			if ((bo = difCtx.getStage().getStageData()
					.getBusinessObject()) == null
					|| bo.equals("")) {
				difTrace.doTrace(
						"..No business object configured for this service",
						2);
				return;
			}

			/* Task creation */
			DIFBusinessLogic objBusiness = null;
			difTrace.doTrace("..Loading business object " + bo,
					3);

			try {
				objBusiness = (DIFBusinessLogic) ClassUtil.createNewInstance(bo);
			} catch (Exception e) {
				difResponse
						.xmlDomAddResponse(
								4,
								"ERROR", e.toString(), e.getMessage(), null);
				throw new DIFException("Task no encontrada.", e,
						8);
			}

			difTrace.doTrace("..Loading business object output",
					4);
			objBusiness.setContext(difCtx.getTaskContext());

			/* Load of data on the business object */
			difTrace.doTrace("..Reads Annotations Present",
					3);
			readAllAnnotations(objBusiness, difRequest);

			/* Executes init task */
			difTrace.doTrace("..Init", 3);

			// A request that carries a config needs a ConfigWrapperBusinessLogic task, which
			// receives the config object from the stage configuration; any other task is rejected.
			if (difRequest.getConfig() != null) {
				if (objBusiness instanceof ConfigWrapperBusinessLogic) {
					((ConfigWrapperBusinessLogic) objBusiness)
							.setConfigClass(difCtx.getStage()
									.getStageConfigData().getConfigObject());
				} else {
					throw new DIFException("Task is not a Config Executer.",
							null, 8);
				}
			}

			if (!objBusiness.init()) {
				if (difRequest.isRedirection()) {
					difTrace.doTrace(
							"....Init sent a redirect and returned false",
							3);
				}
				difResponse.xmlDomAddResponse(
						4, "ERROR",
						"Init", "Returned false. Check business logic", null);
				return;
			}

			/* Execution of validator task */
			difTrace.doTrace("..Validator",
					3);

			// The return value is not checked; the validator can stop execution only by throwing.
			objBusiness.validator();

			/* Execution of run task */
			difTrace.doTrace("..Run", 3);
			if (!objBusiness.run()) {
				difResponse.xmlDomAddResponse(
						4, "ERROR",
						"Run", "Returned false. Check business logic", null);

				return;
			}

			if (difRequest.isRedirection()) {
				difTrace.doTrace(
						"....Init sent a redirect and returned true; Run returned true",
						3);
			}

			/* Add BO to output */
			difResponse.xmlDomAddBO(difCtx.getTaskXMLDocument());
			difResponse.xmlDomAddResponse(
					4, "OK", null,
					null, null);

		} catch (Exception e) {
			if (e instanceof DIFException)
				throw (DIFException) e;
			else
				throw new DIFException("Erro a executar a task " + bo + ": "
						+ e.getMessage(), e, 8);
		}
	}

	/**
	 * The message entry is added only for debug requests.
	 */
	@Override
	public final void getMessages(DIFContext difCtx) throws DIFException {
		difCtx.getDIFTrace().doTrace("..BuildMessageList",
				3);
		if (difCtx.getDIFRequest().isDebug())
			difCtx.getDIFResponse().xmlDomAddResponse(
					5, "OK", null, null, difCtx);
	}

	/**
	 * True only for a logged-in user whose login equals userName exactly.
	 */
	private boolean isValidUser(String userName, DIFContext difCtx) {
		DIFUserInterface user = difCtx.getDIFUser();

		if (user.isUserLogged() && user.getLogin().equals(userName))
			return true;
		else
			return false;
	}

	/**
	 * A request flagged as a redirection means doMyPost was re-entered, so the context must be
	 * reset before the pipeline runs again; any failure becomes context 0.
	 */
	private final void prePipelineExecution(DIFContext difCtx)
			throws DIFException {
		try {

			/* Check if the pipeline should be reset */
			if (difCtx.getDIFRequest().isRedirection()) {
				difCtx.redirectionReset();
			}

		} catch (Exception e) {

			throw new DIFException("Error executing initialization.", e,
					0);

		}
	}

	/**
	 * Processa a verificação de terminação automática de sessão no sistema DIF1.
	 * 
	 * @param difCtx
	 */
	private final void processAutomaticLogoutFromSystem(DIFContext difCtx) throws DIFException {
		
		HttpSession session = difCtx.getHTTPRequest().getSession();
		DIF1SSOSessionInfo dataSSO = (DIF1SSOSessionInfo) session
				.getAttribute("dif1SSO");
		DIFRequest difRequest = difCtx.getDIFRequest();
		// Acts only when another system left a LOGOUT entry in the session, or when the
		// difLogoutParam attribute is true; the user is then reset with empty credentials.
		if ((dataSSO == null || DIF1_SYSTEM.equals(dataSSO.getSystem())
				|| !dataSSO.getAction().equals(DIF1SSOSessionInfo.SSOAction.LOGOUT))
				&& !difRequest.getBooleanAttribute("difLogoutParam")) {
			/**
			 * Don't do anything, the system that started the session is calling
			 * now and it wasn't a manual logout in the DIF1 system.
			 */
		} else {
			try {
				difCtx.inicializeUserInContext("", "");
				/**
				 * Se o parâmetro difLogoutParam estiver a true adiciona-se um
				 * DIF1SSOSessionInfo de logout à sessão; caso contrário
				 * remove-se o existente.
				 */
				if( difRequest.getBooleanAttribute("difLogoutParam") ){
					DIF1SSOSessionInfo dif1SSOLogout = new DIF1SSOSessionInfo();
					dif1SSOLogout.setAction(DIF1SSOSessionInfo.SSOAction.LOGOUT);
					dif1SSOLogout.setSystem(DIF1_SYSTEM);
					session.setAttribute("dif1SSO", dif1SSOLogout);
				} else {
					session.removeAttribute("dif1SSO");
				}
			} catch (LDAPOperationException e) {
				// LDAP failures become a DIFException with context 0, which aborts beginExecution.
				throw new DIFException(e.getMessage(), e, 0);
			}
		}
	}

	/**
	 * A TaskException cause that carries a redirection is answered by following that redirection
	 * instead of showing an error; if that fails, the new failure is rendered with context 0.
	 * Otherwise output depends on the format: XML writes an Error element, JSON writes an error
	 * field, and anything else includes the handler's error page. If rendering fails, a plain text
	 * fallback is written.
	 */
	private void processDIFException(DIFException difEx, DIFContext difCtx,
			HttpServletRequest request, HttpServletResponse response) {
		DIFException difException = null;
		DIFExceptionDataHandler excepHandler = null;

		if (difEx.getCause() instanceof TaskException
				&& ((TaskException) difEx.getCause()).hasRedirection()) {
			try {
				processTaskException((TaskException) difEx.getCause(), difCtx);
			} catch (Exception exception) {
				difException = new DIFException(
						"Error executing the request.", exception,
						0);
			}
		} else {
			difException = difEx;
		}

		if (difException != null) {
			excepHandler = new DIFExceptionDataHandler(difException, difCtx);
			request.setAttribute("EXCEPTION_HANDLER", excepHandler);

			/**
			 * Redireciona para a mensagem de erro
			 */
			try {

				if (difCtx.getOutputFormat() != null
						&& "XML".equals(difCtx.getOutputFormat())) {
					response.setContentType("text/xml;charset=ISO-8859-1");
					PrintWriter out = response.getWriter();
					Document document = difCtx.getDIFResponse().getXmlDom();
					Element element = document.createElement("Error");
					element.setTextContent(difException.getMessage());
					out.println(XMLUtil.toString(element));
					out.close();
				} else if (difCtx.getOutputFormat() != null
						&& "JSON".equals(difCtx.getOutputFormat())) {
					response.setContentType("application/json;charset=ISO-8859-1");
					response.setHeader("Cache-Control", "no-cache");

					// The message is Java-escaped and followed by a space, e.g. a"b becomes
					// {"error": "a\"b "}.
					response.getWriter().append(
							"{\"error\": \"" + StringEscapeUtils.escapeJava(difException.getMessage())
									+ " \"}");

				} else {
					// Records whether the failed request was an include, both in the context and
					// as a request attribute, before the error page is included with the context
					// exposed under its key.
					if ("true".equals(request.getParameter(DIFContext.INCLUDE_PARAM))) {
						difCtx.putResponseObject(DIFContext.WAS_INCLUDED_ERROR, "TRUE");
						request.setAttribute(DIFContext.WAS_INCLUDED_ERROR, "TRUE");
					} else {
						difCtx.putResponseObject(DIFContext.WAS_INCLUDED_ERROR, "FALSE");
						request.setAttribute(DIFContext.WAS_INCLUDED_ERROR, "FALSE");
					}
					RequestDispatcher dispatcher = request
							.getRequestDispatcher(excepHandler.getErrorPage());

					request.setAttribute(DIFContext.INCLUDE_PARAM, "false");
					request.setAttribute(difCtx.getContextKey(), difCtx);

					dispatcher.include(request, response);

				}
			} catch (Exception e1) {
				difCtx.getDIFTrace().doTrace(
						"No foi possivel redireccionar para a pgina de erro. Razo : "
								+ e1.toString(), 0);
				try {
					PrintWriter out = response.getWriter();
					out.println("The page hasn't rendered. <br /> ");
					out.println(e1.toString());
				} catch (IOException e) {

					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * An outer URL is either fetched with POST and copied into this response, or sent to the
	 * browser as an HTTP redirect. An internal target re-enters doMyPost with the same context,
	 * which prePipelineExecution then resets.
	 */
	private void processRedirection(DIFContext difCtx) throws IOException {
		DIFRedirection difRedir = difCtx.getRedirector();
		DIFTrace difTrace = difCtx.getDIFTrace();

		if (difRedir.isOutterURL()) {
			difTrace.doTrace(
					"..task forced a redirection to " + difRedir.getUrl(),
					3);
			if (difRedir.isPostMethod()) {
				sendRedirect(difCtx, difRedir.getUrl(),
						difRedir.getParameterQuery());
			} else {
				difCtx.getHTTPResponse().sendRedirect(difRedir.getUrl());
			}
		} else {
			doMyPost(difCtx, difCtx.getHTTPRequest(), difCtx.getHTTPResponse());
		}
	}

	/**
	 * The exception's redirection replaces the request's own and has POST disabled, so an outer
	 * target is answered with a plain browser redirect.
	 */
	private void processTaskException(TaskException exception,
			DIFContext difCtx) throws IOException {
		DIFRequest request = difCtx.getDIFRequest();
		DIFRedirection redirect = request.getDefaultRedirector();

		/**
		 * If an exception was thrown the redirect uses the exception's
		 * redirection without the POST method.
		 */
		redirect = exception.getRedirect();
		redirect.setPostMethod(false);
		request.setRedirection(redirect);

		processRedirection(difCtx);
	}

	/**
	 * A null view falls back to the stage data view. htmlOutputFormat is true when there is no
	 * output format or no response stream. A debug request on a debug stage dumps the XML and
	 * stops. Otherwise an empty view with HTML output throws "No view defined"; PDF and XLS copy
	 * the stream, XML writes the Output data, and all other cases include "/" + view. Every
	 * failure is rethrown with context 9.
	 */
	@Trace(metricName = "DIF:Tasks:Publish", dispatcher = true)
	@Override
	public final void publishResults(DIFContext difCtx, String view)
			throws DIFException {

		boolean htmlOutputFormat = true;
		if (view == null) {
			try {
				view = difCtx.getStage().getStageData().getView();
			} catch (DIFModelException e) {
				throw new DIFException(e.getLocalizedMessage(), e.getCause(),
						9);
			}
		}
		DIFTrace difTrace = difCtx.getDIFTrace();
		DIFResponse difResponse = difCtx.getDIFResponse();

		try {

			HttpServletRequest httpRequest = difCtx.getHTTPRequest();
			HttpServletResponse httpResponse = difCtx.getHTTPResponse();
			DIFRequest difRequest = difCtx.getDIFRequest();

			/* Put data in webcontext to display */
			httpRequest.setAttribute(difCtx.getContextDocumentKey(),
					difCtx.getXMLDocument());
			httpRequest.setAttribute(difCtx.getContextKey(), difCtx);
			httpRequest.setCharacterEncoding("ISO-8859-1");

			httpResponse.setContentType("text/html;charset=ISO-8859-1");
			difTrace.doTrace(".......XmlDomKey="
					+ difCtx.getContextDocumentKey(), 4);
			difResponse.xmlDomAddResponse(
					8, "OK", null, null,
					difCtx);

			/* Display the result page */
			InputStream stream = difCtx.getInputStreamResponse();

			htmlOutputFormat = (difCtx.getOutputFormat() == null || stream == null);

			/*
			 * Raw XML mode, without HTML page containing the XML serialization
			 */
			/*
			 * mantém-se a possibilidade de serializar o XML de input da BO para
			 * possibilitar verificar erros no input
			 */
			if (difRequest.isDebug() && !difRequest.isDisableContextDebug()
					&& difCtx.getStage().isDebug()) {
				difTrace.doTrace("..no_forward: _DEBUG_",
						4);
				httpResponse.setContentType("text/xml;charset=ISO-8859-1");
				PrintWriter out = httpResponse.getWriter();
				out.println(XMLUtil.toString(difResponse.getXmlDom()));
				out.close();
				return;

			} else {
				if ((view == null || view.equals("")) && htmlOutputFormat) {

					// Raise exception when view is null and output format is
					// html.
					throw new DIFException("No view defined.", null,
							9);
				} else {

					difTrace.doTrace("..forward request to view " + view,
							3);

					// Apply HTTP security headers
					HTTPSecurityConfiguration.getInstance()
							.applyHTTPSecurityHeaders(httpResponse);

					// PDF needs both the format and a stream; the file name is random for each
					// response.
					if (!htmlOutputFormat && "PDF".equalsIgnoreCase(difCtx.getOutputFormat())) {

						/*
						 * redirect to a PDF view
						 */
						httpResponse.setContentType("application/pdf");
						Random generator = new Random();
						httpResponse.setHeader("Content-Disposition",
								"filename=" + generator.nextLong() + ".pdf");
						StreamUtil.copy(stream, httpResponse.getOutputStream());
						difTrace.doTrace("..display mode is "
								+ difCtx.getOutputFormat().toUpperCase(),
								3);

					} else if (difCtx.getOutputFormat() != null
							&& "XML".equalsIgnoreCase(difCtx.getOutputFormat())) {

						/*
						 * write the Output data as XML
						 */
						Document doc = difResponse.getXmlDom();

						Element dataElement = XMLUtil.getNodeElement(doc,
								"//Output/*");
						httpResponse.setContentType("text;charset=ISO-8859-1");
						httpResponse.setHeader("Cache-Control", "no-cache");
						PrintWriter out = httpResponse.getWriter();
						out.println(XMLUtil.toString(dataElement,
								"ISO-8859-1"));
						out.close();						
					} else {

						if (!htmlOutputFormat && "XLS".equalsIgnoreCase(difCtx.getOutputFormat())) {

							/*
							 * redirect to a XLS view
							 */
							httpResponse.setContentType("application/vnd.ms-excel");
							StreamUtil.copy(stream,
									httpResponse.getOutputStream());
							difTrace.doTrace("..display mode is "
									+ difCtx.getOutputFormat().toUpperCase(),
									3);

						} else {

							/*
							 * redirect to the indicated view
							 */
							RequestDispatcher dispatcher = httpRequest
									.getRequestDispatcher("/" + view);
							dispatcher.include(httpRequest, httpResponse);
						}
					}
				}
			}

			// Keep-alive is forced only after a successful publish.
			difCtx.getDIFSession().forceKeepAlive();

		} catch (Exception e) {
			difResponse.xmlDomAddResponse(
					8, "Error",
					e.toString(), e.getMessage(), null);

			difTrace.doTrace("....PublishResults caught an exception",
					0);

			throw new DIFException("Erro a produzir a view.", e,
					9);
		}
	}

	private void readAllAnnotations(DIFBusinessLogic objBusiness,
			DIFRequest difRequest) throws IllegalAccessException,
			NoSuchFieldException {
	}

	/**
	 * Sends params server-side as a POST body to location and copies the reply line by line into
	 * this response, so the browser sees the remote content under this servlet's URL. A bad URL or
	 * a failed connection becomes an IOException.
	 */
	private void sendRedirect(DIFContext difCtx, String location, String params)
			throws IOException {

		URL url;
		HttpURLConnection con;
		try {
			url = new URL(location);
			con = (HttpURLConnection) url.openConnection();
		} catch (Exception e) {
			throw new IOException("Can not connect to " + location);
		}
		con.setRequestMethod("POST");// send POST
		con.setDoOutput(true);
		con.connect();
		OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
		wr.write(params);
		wr.close();

		HttpServletResponse response = difCtx.getHTTPResponse();
		PrintWriter out = response.getWriter();
		InputStream in = con.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = null;
		while ((line = reader.readLine()) != null) {
			out.println(line);
		}
		reader.close();
		con.disconnect();
	}

	/**
	 * Builds a stage context from the request coordinates and asks the pool for a validator; with
	 * no validator the request passes. A false checkContext, given a new task context and the
	 * security mapper's string parameters, adds an ERROR entry and throws VALIDATOR_FAILED.
	 * Exceptions that are not DIFException are wrapped with context 2.
	 */
	@Trace(metricName = "DIF:Tasks:Validate", dispatcher = true)
	private final void validateRequestContext(DIFContext difCtx)
			throws DIFException {

		Exception errorException = null;
		boolean error = false;

		try {

			DIFRequest request = difCtx.getDIFRequest();
			StageValidatorPool stageValPool = StageValidatorPool.getInstance();
			StageContext stgContext = StageValidatorPool.createStageContext(
					request.getProvider(), request.getApplication(),
					request.getMedia(), request.getService(),
					request.getStage(), request.getConfig());
			stgContext.setStageDataSession(difCtx.getStage());
			StageValidator stgVal = stageValPool.getValidator(stgContext);
			Map<String, String> secureParams = difCtx.getSecurityMapper()
					.getAllStringParameters();
			// The empty branch is the pass case: either no validator or a successful check.
			if (stgVal == null
					|| stgVal.checkContext(difCtx.createTaskContext(),
							stgContext, secureParams)) {
			} else {
				difCtx.getDIFResponse()
						.xmlDomAddResponse(
								2,
								"ERROR",
								"Permission",
								"Validator defined for the stage failed.",
								null);
				throw new DIFException("VALIDATOR_FAILED", null,
						2);
			}
			difCtx.getDIFResponse().xmlDomAddResponse(
					2, "OK", null, null, null);
		} catch (Exception e) {
			error = true;
			errorException = e;
		} finally {
			if (error) {
				if (errorException != null
						&& errorException instanceof DIFException)
					throw (DIFException) errorException;
				else
					throw new DIFException(
							"No tem permisses para executar o servio indicado.",
							errorException,
							2);
			}
		}

	}
}
