/*
 * Contract for a request's user: identity, group membership, details and permission checks.
 * Permissions are checked either by service configuration id or by provider, application, media
 * and service plus a config.
 */
package tasks;

import controller.exceptions.DIFException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A DIF user: identity, groups, details and permissions.
 */
public interface DIFUserInterface {

	Short getGroupId();

	Short getGroupIdentifier();

	ArrayList<Short> getGroups() throws DIFException;

	Long getId();

	String getLogin();

	String getName();

	String getUserDetail(String name) throws DIFException;

	HashMap<String, String> getUserDetails() throws DIFException;

	/**
	 * Lists the operations the user holds on one stage, located by the same coordinates a
	 * DIFRequest carries.
	 */
	List<String> getUserOperations(Short provider, Short application, Short media, String service, Short stage,
			Short config) throws DIFException;

	boolean hasGroup(Short groupId);

	/**
	 * Checks permission by service configuration id, unlike the overload below, which takes the
	 * service's coordinates.
	 */
	boolean hasPermission(Integer serviceConfigurationId, Short config) throws DIFException;

	boolean hasPermission(Short providerId, Short applicationId, Short mediaId, String serviceId, Short config)
			throws DIFException;

	boolean isSuspended();

	boolean isUserLogged();

	void reloadUser() throws DIFException;

	void setGroupIdPreference(Short groupIdPreference);
}
