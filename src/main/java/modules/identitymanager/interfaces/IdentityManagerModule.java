/*
 * Declares the identity manager's contract as two nested interfaces, Groups and Users, reached
 * through group() and user(). Every group and user operation may throw LDAPOperationException.
 */
package modules.identitymanager.interfaces;

import java.util.ArrayList;

import model.transferobjects.IMGroup;
import model.transferobjects.IMUser;
import model.transferobjects.IMUserDetail;

import pt.bratevex.utils.ldap.exception.LDAPOperationException;

/**
 * The identity manager: the users and the groups.
 */
public interface IdentityManagerModule {

	/**
	 * The groups of the identity manager.
	 */
	interface Groups {

		void create(IMGroup group) throws LDAPOperationException;

		ArrayList<IMGroup> getAll() throws LDAPOperationException;

		/**
		 * Group ids are Short here, while user ids below are Long.
		 */
		IMGroup getById(Short groupId) throws LDAPOperationException;

		ArrayList<IMGroup> getByName(String name) throws LDAPOperationException;

		void update(IMGroup group) throws LDAPOperationException;
	}

	/**
	 * The users of the identity manager.
	 */
	interface Users {

		IMUser getById(Long userId) throws LDAPOperationException;

		IMUser getByLoginname(String loginName) throws LDAPOperationException;

		IMUser getByLoginnameAndPassword(String loginName, String password) throws LDAPOperationException;

		ArrayList<IMUserDetail> getDetails(Long userId) throws LDAPOperationException;

		/**
		 * Returns the user's group ids as Shorts, the same type Groups.getById takes, so each id
		 * can be looked up there.
		 */
		ArrayList<Short> getGroups(Long userId) throws LDAPOperationException;

		void updatePassword(Long userId, String password) throws LDAPOperationException;
	}

	Groups group();

	Users user();
}
