package model.ejb.session;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.ejb.FinderException;

import model.jdbc.DIFQuery;

/**
 * Reads the operations granted (table credential) to a user or to one of the user's groups.
 */
public class CredentialSessionBean implements CredentialSessionLocal {

	/**
	 * The names of the operations granted; parameters: config (null: the service's own operations), user, the
	 * groups (an array), then those of the condition on the service configuration (alias c) appended.
	 */
	static final String GRANTED_SQL = "SELECT DISTINCT o.name FROM operation o"
		+ " JOIN credential cr ON cr.operation_id = o.operation_id"
		+ " JOIN service_configuration c ON c.service_configuration_id = o.service_configuration_id"
		+ " WHERE o.config_id IS NOT DISTINCT FROM ? AND (cr.user_id = ? OR cr.group_id = ANY(?)) AND ";

	static Object[] groupArray(ArrayList<Short> groups) {
		return groups == null ? new Object[0] : groups.toArray();
	}

	@Override
	public ArrayList getUserConfigOperations(Integer serviceConfigurationId, Short config, Long user,
			ArrayList<Short> groups) throws FinderException {
		try {
			return DIFQuery.list(GRANTED_SQL + "c.service_configuration_id = ?", row -> row.getString(1), config, user,
				groupArray(groups), serviceConfigurationId);
		} catch (SQLException e) {
			throw (FinderException) new FinderException(e.getMessage()).initCause(e);
		}
	}

	@Override
	public ArrayList getUserOperations(Integer serviceConfigurationId, Long user, ArrayList<Short> groups)
			throws FinderException {
		return getUserConfigOperations(serviceConfigurationId, null, user, groups);
	}
}
