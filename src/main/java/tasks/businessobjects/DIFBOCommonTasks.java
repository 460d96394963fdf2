package tasks.businessobjects;

import java.util.Objects;

import model.transferobjects.IMGroup;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pt.bratevex.utils.ldap.exception.LDAPOperationException;

import tasks.modules.DIFModules;

/**
 * Tasks shared by the business objects.
 */
public final class DIFBOCommonTasks {

	private DIFBOCommonTasks() {
	}

	/**
	 * Appends a Groups element to root with one L line per group (Id, grupoName, grupoDescricao,
	 * idGrupoPai); leaveOutInternal leaves the internal groups out.
	 */
	public static void getGroups(Document dom, Element root, boolean leaveOutInternal) {
		Element groups = dom.createElement("Groups");
		root.appendChild(groups);
		try {
			for (IMGroup group : DIFModules.identityManager().group().getAll()) {
				if (!leaveOutInternal || !Boolean.TRUE.equals(group.getInternal())) {
					Element line = dom.createElement("L");
					line.setAttribute("Id", group.getGroupId().toString());
					line.setAttribute("grupoName", group.getName());
					line.setAttribute("grupoDescricao", Objects.toString(group.getDescription(), ""));
					line.setAttribute("idGrupoPai", Objects.toString(group.getParentGroupId(), ""));
					groups.appendChild(line);
				}
			}
		} catch (LDAPOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
