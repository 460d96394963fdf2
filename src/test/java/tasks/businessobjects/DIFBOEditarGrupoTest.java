/*
 * Drives the group editor stage through one WebClient per test, sending the admin credentials only
 * on its first call. One test creates a group, reads its id from the debug XML and saves again
 * under that id to rename it and set a parent. The other checks that a duplicate or empty name
 * gives no success message.
 */
package tasks.businessobjects;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import controller.WebClient;

/**
 * The group editor stage, as its page uses it.
 */
public class DIFBOEditarGrupoTest {

	@Test
	public void createsThenUpdatesAGroup() throws Exception {
		WebClient client = new WebClient();
		String created = client.stage("&username=admin&password=admin&gravar=1&grupoName=Novo&grupoDescricao=Criado"
				+ "&_DEBUG_=true");
		assertTrue(created.contains("<OperationMessage type=\"success\">"));
		// Group 1 captures the new group's Id; idGrupoPai is empty because the create request set
		// no parent.
		Matcher group = Pattern.compile("<Group><L Id=\"(\\d+)\" grupoDescricao=\"Criado\" grupoName=\"Novo\""
				+ " idGrupoPai=\"\"").matcher(created);
		assertTrue(group.find());
		// Sending the captured group_id makes this save change that group rather than add one.
		String page = client.stage("&gravar=1&group_id=" + group.group(1) + "&grupoName=Renomeado&idGrupoPai=1");
		assertTrue(page.contains("O grupo foi gravado."));
		assertTrue(page.contains("<td>Renomeado</td>"));
		assertTrue(client.stage("&group_id=" + group.group(1) + "&_OFORMAT_=XML")
				.contains("grupoName=\"Renomeado\" idGrupoPai=\"1\""));
	}

	@Test
	public void duplicateOrEmptyNameIsNotSaved() throws Exception {
		WebClient client = new WebClient();
		String duplicate = client.stage("&username=admin&password=admin&gravar=1&grupoName=Administradores"
				+ "&_DEBUG_=true");
		assertTrue(duplicate.contains("isDuplicated=\"true\""));
		assertFalse(duplicate.contains("OperationMessage"));
		String empty = client.stage("&gravar=1&grupoName=&_DEBUG_=true");
		assertTrue(empty.contains("<Step id=\"4\" name=\"Init\" status=\"ERROR\">"));
		assertFalse(empty.contains("<Output>"));
	}
}
