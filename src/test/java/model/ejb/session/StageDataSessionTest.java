/*
 * Loads stage 1 of service grupos from the seeded data through a new stage data session. It checks
 * the business object, view, error view, flags, parameters, messages and configuration. Before
 * each test a configuration 5 for the stage and a stage parameter are inserted, and both are
 * deleted afterwards so the seed stays unchanged.
 */
package model.ejb.session;

import static org.junit.Assert.*;

import java.sql.SQLException;

import model.exceptions.DIFModelException;
import model.interfaces.StageData;
import model.jdbc.DIFQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Loading of a stage of the seed (service grupos), with a configuration added for the test.
 */
public class StageDataSessionTest {

	private static final Short ONE = 1;

	/**
	 * Provider, application and media are all 1; the stage, config and language vary per test.
	 */
	private static StageDataSessionLocal stage(Short stage, Short config, String language) throws Exception {
		StageDataSessionLocal session = StageDataSessionUtil.getLocalHome().create();
		session.initialize(ONE, ONE, ONE, "grupos", stage, config, language);
		return session;
	}

	@Before
	public void setUp() throws SQLException {
		// Configuration 5 exists only during a test. loadsStageWithConfig asks for it, while
		// englishMessagesAndUnknownConfig asks for 6, which has no row.
		DIFQuery.update("INSERT INTO stage_configuration VALUES (1, 1, ?, ?, ?)", 5, "grupos/config.jsp", "tasks.ConfigX");
		DIFQuery.update("INSERT INTO stage_parameter VALUES (1, 1, ?, ?)", "modo", "ver");
	}

	@After
	public void tearDown() throws SQLException {
		DIFQuery.update("DELETE FROM stage_configuration WHERE config_id = ?", 5);
		DIFQuery.update("DELETE FROM stage_parameter WHERE param_name = ?", "modo");
	}

	@Test
	public void loadsStageWithConfig() throws Exception {
		StageDataSessionLocal session = stage(ONE, (short) 5, null);
		StageData data = session.getStageData();
		assertEquals("tasks.businessobjects.DIFBOEditarGrupo", data.getBusinessObject());
		assertEquals("grupos/editarGrupo.jsp", data.getView());
		assertEquals("difcore/error.jsp", session.getStageErrorView());
		assertTrue(data.getHasSession() && data.getHasAuthentication() && data.getHasAuthorization()
			&& data.getHasPublishing() && session.isDebug());
		assertEquals("ver", session.getParameters().get("modo"));
		assertEquals("Editar grupo", session.getStageMessages(false).get("titulo"));
		assertTrue(session.hasConfig());
		assertEquals("grupos/config.jsp", session.getStageConfigData().getView());
		assertEquals("tasks.ConfigX", session.getStageConfigData().getConfigObject());
	}

	@Test
	public void englishMessagesAndUnknownConfig() throws Exception {
		StageDataSessionLocal session = stage(ONE, (short) 6, "en");
		// With language en the title comes in English. Config 6 matches no row, so hasConfig is
		// false and the config data is null.
		assertEquals("Edit group", session.getStageMessages(true).get("titulo"));
		assertFalse(session.hasConfig());
		assertNull(session.getStageConfigData());
	}

	@Test(expected = DIFModelException.class)
	public void unknownStageThrows() throws Exception {
		// Stage 9 is not in the seed, so getStageData throws DIFModelException instead of
		// returning null.
		stage((short) 9, null, "pt").getStageData();
	}
}
