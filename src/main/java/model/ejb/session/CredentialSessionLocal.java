package model.ejb.session;

import java.util.ArrayList;

import javax.ejb.FinderException;

/**
 * The names of the operations of a service configuration granted to a user or to one of the user's groups.
 */
public interface CredentialSessionLocal {

	ArrayList getUserConfigOperations(Integer serviceConfigurationId, Short config, Long user, ArrayList<Short> groups)
			throws FinderException;

	ArrayList getUserOperations(Integer serviceConfigurationId, Long user, ArrayList<Short> groups)
			throws FinderException;
}
