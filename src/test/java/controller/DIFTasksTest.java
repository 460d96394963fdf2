/*
 * Drives the servlet end to end over HTTP through WebClient, and each test opens its own session.
 * Before any test runs, testStages merges service configuration 90 and its three stages into the
 * database and registers TestPlugIn under the plug-in name teste. The tests then check bodies in
 * HTML, XML or JSON, along with status codes and Location headers. They cover login, refusals,
 * session expiry, logout, redirections from tasks, validators, plug-ins and password changes.
 */
package controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import model.jdbc.DIFQuery;

import org.junit.BeforeClass;
import org.junit.Test;

import tasks.BaseDIFContext;
import tasks.modules.DIFModules;

/**
 * The servlet's pipeline, through the webapp as a browser uses it. Service 90 (teste, public) holds the test
 * stages: 1 and 2 run TestTask, 3 has a validator that refuses.
 */
public class DIFTasksTest {

	/**
	 * Prefix of each request to the test service; the stage number is appended after the trailing
	 * _ST_=.
	 */
	private static final String TESTE = "DIFTasks?_PR_=1&_AP_=1&_MD_=1&_SR_=teste&_ST_=";

	/**
	 * Appended to a request to log in as the seeded administrator within that same request.
	 */
	private static final String LOGIN = "&username=admin&password=admin";

	private static void testStage(int stage, String validator, boolean login) throws Exception {
		// MERGE with KEY inserts or updates, so running the class again on the same database does
		// not fail on duplicates. The login flag fills both has_authentication and
		// has_authorization, and publishing is always off.
		DIFQuery.update("MERGE INTO stage (service_configuration_id, stage_id, business_object, validator,"
				+ " has_authentication, has_authorization, has_publishing) KEY (service_configuration_id, stage_id)"
				+ " VALUES (90, ?, ?, ?, ?, ?, FALSE)", stage, TestTask.class.getName(), validator, login, login);
	}

	@BeforeClass
	public static void testStages() throws Exception {
		// Service configuration 90 is merged first because the stage rows below name it as their
		// service_configuration_id.
		DIFQuery.update("MERGE INTO service_configuration VALUES (?, 1, 1, 1, ?, ?, TRUE)", 90, "teste", "Teste");
		testStage(1, null, false);
		testStage(2, null, false);
		testStage(3, TestTask.Refuse.class.getName(), true);
		// Set in the live configuration so that _PLUGIN_=teste in a request resolves to
		// TestPlugIn.
		BaseDIFContext.getDIFConfiguration().setProperty("plugin.teste", TestPlugIn.class.getName());
	}

	@Test
	public void groupEditorRunsAndKeepsTheLogin() throws Exception {
		WebClient client = new WebClient();
		// Logs in and reaches the group editor in one request. Later requests on the same client
		// carry its cookie, so they stay logged in without credentials.
		assertTrue(client.stage(LOGIN).contains("<h1>Editar grupo</h1>"));
		assertTrue(client.body.contains("<td>Administradores</td>"));
		// _OFORMAT_=XML returns the stage's XML document in place of the rendered page.
		assertTrue(client.stage("&group_id=2&_OFORMAT_=XML").startsWith("<Group><L Id=\"2\""));
		// With _DEBUG_ the answer is wrapped in a DIFResponse element, which here also holds the
		// group list.
		assertTrue(client.stage("&_DEBUG_=true").startsWith("<DIFResponse>"));
		assertTrue(client.body.contains("<Groups>"));
	}

	@Test
	public void emptyRequestGoesToTheContextRoot() throws Exception {
		WebClient client = new WebClient();
		client.get("DIFTasks");
		// WebClient does not follow redirects, so the 302 and its Location header can be checked
		// directly.
		assertEquals(302, client.status);
		assertTrue(client.location.endsWith("/dif"));
	}

	@Test
	public void errorsAsPageXmlAndJson() throws Exception {
		WebClient client = new WebClient();
		// A wrong password renders the error page, which repeats the login form for the same
		// service.
		client.stage("&username=admin&password=errada");
		assertTrue(client.body.contains("Erro a efectuar o login."));
		assertTrue(client.body.contains("Specified user not valid. Wrong username or password specified."));
		assertTrue(client.body.contains("<input type=\"hidden\" name=\"_SR_\" value=\"grupos\">"));
		assertTrue(client.body.contains("name=\"password\""));
		assertEquals("<Error>Erro a efectuar o login.</Error>",
				client.stage("&username=admin&password=errada&_OFORMAT_=XML").trim());
		// The JSON body is compared without trim, so its exact spacing, including the space inside
		// the message, must match.
		assertEquals("{\"error\": \"Erro a efectuar o login. \"}",
				client.stage("&username=admin&password=errada&_OFORMAT_=JSON"));
	}

	@Test
	public void refusedUsers() throws Exception {
		WebClient client = new WebClient();
		// A suspended account gets its suspension message. A user without rights on the business
		// object gets NO_PERMISSIONS, and a new client with no credentials gets NO_USER_LOGGED.
		assertTrue(client.stage("&username=maria&password=maria").contains("User suspention is active."));
		assertTrue(client.body.contains("o seu acesso est&aacute; suspenso"));
		assertEquals("<Error>NO_PERMISSIONS - User: joao to tasks.businessobjects.DIFBOEditarGrupo</Error>",
				client.stage("&username=joao&password=joao&_OFORMAT_=XML").trim());
		assertEquals("<Error>NO_USER_LOGGED</Error>", new WebClient().stage("&_OFORMAT_=XML").trim());
	}

	@Test
	public void missingConsentsStopTheRequest() throws Exception {
		// The system property requires a consent for this test only; the finally clears it so the
		// other tests are unaffected.
		System.setProperty("dif.rgpd.requiredConsents", "termos");
		try {
			WebClient client = new WebClient();
			client.stage(LOGIN + "&gravar=1&grupoName=SemConsentimento");
			// The missing consent ends in a redirect to the consents page instead of saving the
			// group.
			assertEquals(302, client.status);
			assertTrue(client.location.endsWith("/dif/page?stage=myconsents"));
		} finally {
			System.clearProperty("dif.rgpd.requiredConsents");
		}
		// The redirect ends the response: a request that went on would save the group meanwhile.
		Thread.sleep(500);
		assertTrue(DIFModules.identityManager().group().getByName("SemConsentimento").isEmpty());
	}

	@Test
	public void unregisteredApplication() throws Exception {
		// Application 99 is not registered, so the page reports it as unknown.
		String body = new WebClient().get("DIFTasks?_PR_=1&_AP_=99&_MD_=1&_SR_=grupos&_ST_=1");
		assertTrue(body.contains("A aplicação <b>Unknown</b> não está registada."));
	}

	@Test
	public void sessionExpiresThenWorksAgain() throws Exception {
		Properties conf = BaseDIFContext.getDIFConfiguration();
		WebClient client = new WebClient();
		client.stage(LOGIN + "&_OFORMAT_=XML");
		// A zero timeout in the live configuration, plus a short wait, expires the session that is
		// already open; the finally puts back 1800.
		conf.setProperty("session.timeout", "0");
		try {
			Thread.sleep(20);
			assertEquals("<Error>SESSION_EXPIRED</Error>", client.stage("&_OFORMAT_=XML").trim());
		} finally {
			conf.setProperty("session.timeout", "1800");
		}
		// With the timeout restored, the same client sends no credentials and still gets the stage
		// XML.
		assertTrue(client.stage("&_OFORMAT_=XML").startsWith("<Group>"));
	}

	@Test
	public void logoutAsksForTheLoginAgain() throws Exception {
		WebClient client = new WebClient();
		client.stage(LOGIN);
		// The logout request itself already answers NO_USER_LOGGED, and the next request shows the
		// session stays logged out until credentials are sent again.
		assertEquals("<Error>NO_USER_LOGGED</Error>", client.stage("&difLogoutParam=true&_OFORMAT_=XML").trim());
		assertEquals("<Error>NO_USER_LOGGED</Error>", client.stage("&_OFORMAT_=XML").trim());
		assertTrue(client.stage(LOGIN + "&_OFORMAT_=XML").startsWith("<Group>"));
	}

	@Test
	public void taskExceptionRedirects() throws Exception {
		WebClient client = new WebClient();
		// Without goto the validator lets stage 1 run, and origem is empty because no such
		// parameter was sent.
		assertTrue(client.get(TESTE + "1").contains("<Ran origem=\"\" stage=\"1\"/>"));
		// goto=stage makes TestTask's validator throw a redirection to stage 2 with origem=1,
		// which is served in the same response.
		assertTrue(client.get(TESTE + "1&goto=stage").contains("<Ran origem=\"1\" stage=\"2\"/>"));
		// goto=url redirects the browser to an outside address instead.
		client.get(TESTE + "1&goto=url");
		assertEquals(302, client.status);
		assertEquals("http://localhost/fora", client.location);
	}

	@Test
	public void refusingValidator() throws Exception {
		// Stage 3 needs login and names the Refuse validator, so even a request that logs in ends
		// in VALIDATOR_FAILED.
		assertEquals("<Error>VALIDATOR_FAILED</Error>", new WebClient().get(TESTE + "3&_OFORMAT_=XML" + LOGIN).trim());
	}

	@Test
	public void plugInRunsInPlaceOfTheTaskAndViewWithTheStageMessages() throws Exception {
		// The plug-in replaces both the task and the view. The body starts with its outcome, no
		// change because no new password was sent, followed by the stage messages.
		String body = new WebClient().stage(LOGIN + "&_PLUGIN_=teste");
		assertTrue(body.startsWith("plug-in no change {"));
		assertTrue(body.contains("titulo=Editar grupo"));
		assertTrue(body.contains("guardar=Gravar"));
	}

	@Test
	public void passwordChange() throws Exception {
		WebClient client = new WebClient();
		client.stage(LOGIN);
		// A wrong old password yields the exception message as the outcome. The right one changes
		// the password, after which new clients fail with the old password and log in with the new
		// one.
		assertTrue(client.stage("&_PLUGIN_=teste&antigaPassword=errada&novaPassword=nova")
				.startsWith("plug-in The old password is wrong!!!"));
		assertTrue(client.stage("&_PLUGIN_=teste&antigaPassword=admin&novaPassword=nova").startsWith("plug-in changed"));
		try {
			assertEquals("<Error>Erro a efectuar o login.</Error>", new WebClient().stage(LOGIN + "&_OFORMAT_=XML").trim());
			assertTrue(new WebClient().stage("&username=admin&password=nova&_OFORMAT_=XML").startsWith("<Group>"));
		} finally {
			// The finally puts the administrator password back so the other tests can still log in
			// with it.
			client.stage("&_PLUGIN_=teste&antigaPassword=nova&novaPassword=admin");
		}
	}
}
