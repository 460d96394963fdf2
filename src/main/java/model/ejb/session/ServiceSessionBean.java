/*
 * Looks up service configurations and the names of the operations a user may run, through
 * single-row and list queries on the DIF database. Each query opens and closes its own connection
 * through DIFQuery, so the bean keeps no state between calls.
 */
package model.ejb.session;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import model.exceptions.DIFModelException;
import model.interfaces.ServiceConfigurationData;
import model.interfaces.ServiceConfigurationOperationData;
import model.jdbc.DIFQuery;

/**
 * Reads the service configurations and the operations granted on them.
 */
public class ServiceSessionBean implements ServiceSessionLocal {

	/**
	 * Whether the service configuration is public (false for an unknown one).
	 */
	public static boolean isServicePublic(Integer serviceConfigurationId) {
		try {
			// A missing row gives null from first, and Boolean.TRUE.equals turns that into false
			// instead of a NullPointerException.
			return Boolean.TRUE.equals(DIFQuery.first(
				"SELECT is_public FROM service_configuration WHERE service_configuration_id = ?",
				row -> row.getBoolean(1), serviceConfigurationId));
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public List<ServiceConfigurationOperationData> getOperations(Short provider, Short application, Short media,
			String service, Short stage, Short config, Long user, ArrayList<Short> groups) throws DIFModelException {
		try {
			// Parameters bind in the order of the placeholders: config, user and the groups array
			// fill the shared query, then provider, application, media and service fill the
			// appended condition.
			return DIFQuery.<ServiceConfigurationOperationData> list(CredentialSessionBean.GRANTED_SQL
				+ "c.provider_id = ? AND c.application_id = ? AND c.media_id = ? AND c.service_id = ?", row -> {
					// The name is read before the lambda is built, because the result set is
					// closed once list returns.
					String name = row.getString(1);
					return () -> name;
				}, config, user, CredentialSessionBean.groupArray(groups), provider, application, media, service);
		} catch (SQLException e) {
			throw new DIFModelException(e.getMessage(), e);
		}
	}

	@Override
	public ServiceConfigurationData getServiceConfiguration(Short provider, Short application, Short media,
			String service) throws FinderException {
		Integer id;
		try {
			id = DIFQuery.first("SELECT service_configuration_id FROM service_configuration"
				+ " WHERE provider_id = ? AND application_id = ? AND media_id = ? AND service_id = ?",
				row -> row.getInt(1), provider, application, media, service);
		} catch (SQLException e) {
			throw (FinderException) new FinderException(e.getMessage()).initCause(e);
		}
		if (id == null) {
			throw new ObjectNotFoundException("Service configuration not found: " + provider + "/" + application + "/"
				+ media + "/" + service);
		}
		// The lambda captures the id as the configuration's only value.
		return () -> id;
	}
}
