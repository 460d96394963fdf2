/*
 * Resolves a user from an identity manager and answers identity, group, detail and permission
 * questions about them, storing most lookups in a shared cache. Each constructor reads the user
 * from the cache by login, or by login and password, and loads and stores it on a miss. A null
 * user means nobody is logged in, and the getters then return empty or null values. getGroups
 * merges the user's groups with their ancestor chains, caches that per user id, and then applies
 * this instance's temporary additions and exclusions to a copy. The permission checks pass those
 * groups to session beans and keep the resulting operation lists in a per-user map that is also
 * written back to the cache, while reloadUser refreshes the user and evicts the cached entries.
 */
package tasks;

import controller.exceptions.DIFException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import model.ejb.session.CredentialSessionLocal;
import model.ejb.session.CredentialSessionUtil;
import model.ejb.session.ServiceSessionBean;
import model.ejb.session.ServiceSessionLocal;
import model.ejb.session.ServiceSessionUtil;
import model.exceptions.DIFModelException;
import model.interfaces.ServiceConfigurationData;
import model.interfaces.ServiceConfigurationOperationData;
import model.transferobjects.IMGroup;
import model.transferobjects.IMUser;
import model.transferobjects.IMUserDetail;

import modules.cache.DIFCacheException;
import modules.cache.DIFCacheInterface;
import modules.cache.DIFCacheKeyGen;
import modules.userpreferences.UserPreferences;

import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.ldap.exception.LDAPOperationException;

import tasks.applicationregistration.ApplicationRegistrationManager;
import tasks.modules.DIFModules;

import util.Filter;
import util.collection.CollectionUtil;
import util.data.DataTransform;
import util.data.Mutation;

public class DIFUser implements DIFUserInterface {

	/**
	 * Groups that getGroups removes for this instance only, keyed by group id and filled through
	 * name lookups.
	 */
	private final Map<Short, IMGroup>	groupsExcludeTemporarily		= new HashMap<Short, IMGroup>();
	/**
	 * Maps keys of the form "serviceConfigurationId" or "serviceConfigurationId_config" to
	 * operation lists. hasPermission loads it from the cache only while it is null and writes the
	 * whole map back after each addition.
	 */
	private HashMap<String, ArrayList>	serviceConfigurationOperations	= null;
	/**
	 * Groups that getGroups adds for this instance only, keyed by group id so the same group added
	 * twice keeps one entry.
	 */
	private final Map<Short, IMGroup>	temporaryGroups					= new HashMap<Short, IMGroup>();
	/**
	 * A null value means no user was resolved, which is the only condition isUserLogged checks.
	 */
	private IMUser						userData						= null;
	/**
	 * The user's primary group, fetched on the first call to getGroupIdentifier and reused
	 * afterwards.
	 */
	private IMGroup						userGroupData					= null;
	private UserPreferences				userPreferences;
	/**
	 * When this list is empty, getGroups applies no visibility filter and keeps every group and
	 * ancestor.
	 */
	private final ArrayList<Short>		visibleGroups					= new ArrayList<Short>();

	public DIFUser(String userName, List<String> tempGroups, List<String> groupsExcludeTemporarily)
			throws DIFException {
		if (userName != null) {
			// The password slot of the key is null, which the username and password constructor never
			// looks up, so entries made here never share a key with entries made there.
			String key = DIFCacheKeyGen.genUserKey(userName, null);
			DIFCacheInterface difCache = DIFCache.getInstance();
			// The cache signals a miss by throwing DIFCacheException, so the identity manager is
			// queried only in that branch and the result is stored under the same key.
			try {
				userData = (IMUser) difCache.getCache(DIFCache.USER_CACHE_NAME, key);
			} catch (DIFCacheException ce) {
				try {
					userData = DIFModules.identityManager().user().getByLoginname(userName);
					difCache.useCache(DIFCache.USER_CACHE_NAME, key, userData);
				} catch (DIFCacheException e) {
					// A failure to store in the cache aborts construction with code 1.
					throw new DIFException(e.getMessage(), e.getCause(), 1);
				} catch (LDAPOperationException e) {
					// An LDAP failure leaves userData null, so the instance behaves as not logged
					// in rather than failing.
					e.printStackTrace();
					userData = null;
				}
			}
		}
		setUserData(userData);
		// Null names are skipped, and names that do not resolve to a group are dropped inside
		// addTempGroup.
		if (tempGroups != null) {
			for (String groupId : tempGroups) {
				if (groupId != null) {
					this.addTempGroup(groupId);
				}
			}
		}
		if (groupsExcludeTemporarily != null) {
			for (String groupId : groupsExcludeTemporarily) {
				if (groupId != null) {
					this.addGroupToExcludeTemporarily(groupId);
				}
			}
		}
	}

	/**
	 * A null or empty username or password skips the lookup entirely and leaves the instance not
	 * logged in. The cache key includes the password, so each login and password pair gets its own
	 * entry.
	 */
	public DIFUser(String username, String password, List<String> tempGroups, List<String> groupsExcludeTemporarily)
			throws DIFException {
		// This local shadows the field and reaches it only through setUserData below.
		IMUser userData = null;
		if ((username != null) && (password != null) && !"".equals(username) && !"".equals(password)) {
			String key = DIFCacheKeyGen.genUserKey(username, password);
			DIFCacheInterface difCache = DIFCache.getInstance();
			try {
				userData = (IMUser) difCache.getCache(DIFCache.USER_CACHE_NAME, key);
			} catch (DIFCacheException ce) {
				try {
					userData = DIFModules.identityManager().user().getByLoginnameAndPassword(username, password);
					difCache.useCache(DIFCache.USER_CACHE_NAME, key, userData);
				} catch (DIFCacheException e) {
					throw new DIFException(e.getMessage(), e.getCause(), 1);
				} catch (LDAPOperationException e) {
					e.printStackTrace();
				}
			}
		}
		setUserData(userData);
		if (tempGroups != null) {
			for (String groupId : tempGroups) {
				if (groupId != null) {
					this.addTempGroup(groupId);
				}
			}
		}
		if (groupsExcludeTemporarily != null) {
			for (String groupId : groupsExcludeTemporarily) {
				if (groupId != null) {
					this.addGroupToExcludeTemporarily(groupId);
				}
			}
		}
	}

	public void addGroupToExcludeTemporarily(String groupId) {
		IMGroup group = getGroupByName(groupId);
		if (group != null) {
			groupsExcludeTemporarily.put(group.getGroupId(), group);
		}
	}

	public void addTempGroup(String groupId) {
		IMGroup group = getGroupByName(groupId);
		if (group != null) {
			temporaryGroups.put(group.getGroupId(), group);
		}
	}

	public String getEmailAddress() {
		if (isUserLogged()) {
			return userData.getEmailAddress();
		} else {
			return "";
		}
	}

	/**
	 * Returns the last result whose name matches ignoring case, because the loop does not stop at
	 * the first match. The result is null when nothing matches or when the lookup throws
	 * LDAPOperationException.
	 */
	private IMGroup getGroupByName(String groupId) {
		IMGroup result = null;
		try {
			ArrayList<IMGroup> imGroups = DIFModules.identityManager().group().getByName(groupId);
			if (imGroups.size() > 0) {
				for (IMGroup group : imGroups) {
					if (group.getName().equalsIgnoreCase(groupId)) {
						result = group;
					}
				}
			}
		} catch (LDAPOperationException e) {
		}

		return result;
	}

	@Override
	public Short getGroupId() {
		if (isUserLogged()) {
			return userData.getGroupId();
		} else {
			return null;
		}
	}

	@Override
	public Short getGroupIdentifier() {
		// The fetch happens only once, so a failed fetch is retried on the next call.
		if (userGroupData == null) {
			try {
				userGroupData = DIFModules.identityManager().group().getById(this.getGroupId());
			} catch (LDAPOperationException e) {
				e.printStackTrace();
			}
		}
		// If userGroupData is still null, the call throws and the catch turns that into a null
		// identifier.
		try {
			return userGroupData.getIdentifier();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public ArrayList<Short> getGroups() throws DIFException {
		ArrayList<Short> result = new ArrayList<Short>();
		if (isUserLogged()) {
			DIFCacheInterface difCache = DIFCache.getInstance();
			String key = DIFCacheKeyGen.genGroupKey(getId());
			// The cached list holds the user's own groups; the temporary additions and exclusions of
			// this instance are applied to a copy of it below.
			try {
				result = (ArrayList) difCache.getCache(DIFCache.USER_GROUP_CACHE_NAME, key);
			} catch (DIFCacheException e1) {
				try {

					ArrayList<Short> userGroups = DIFModules.identityManager().user().getGroups(userData.getUserId());
					HashMap<Short, IMGroup> groups = new HashMap<Short, IMGroup>();
					// A direct group is kept when it is visible. Its ancestors are kept as a block
					// when the group itself is visible, or when any visible group appears among
					// those ancestors. For example, a user in group 5 whose parent is 2, whose
					// parent in turn is 1, gets {5, 2, 1} with no visibility filter.
					for (Short groupId : userGroups) {
						IMGroup imGroup = DIFModules.identityManager().group().getById(groupId);
						if ((visibleGroups.size() <= 0) || visibleGroups.contains(groupId)) {
							groups.put(groupId, imGroup);
						}
						HashMap<Short, IMGroup> groupsToAdd = getParentGroups(imGroup, new HashMap<Short, IMGroup>());
						if ((visibleGroups.size() <= 0) || visibleGroups.contains(groupId)) {
							groups.putAll(groupsToAdd);
						} else {
							for (Short visibleGroup : visibleGroups) {
								if (groupsToAdd.containsKey(visibleGroup)) {
									groups.putAll(groupsToAdd);
									break;
								}
							}
						}
					}
					// The keys come from a HashMap, so groups reached through several chains
					// appear once and the order is not preserved.
					result = new ArrayList<Short>(groups.keySet());
					difCache.useCache(DIFCache.USER_GROUP_CACHE_NAME, key, result);
				} catch (LDAPOperationException e) {
					throw new DIFException(e.getLocalizedMessage(), e.getCause(), 0);
				} catch (DIFCacheException e) {
					throw new DIFException(e.getLocalizedMessage(), e.getCause(), 0);
				}
			}
			// Working on a copy keeps the cached list free of per-instance changes. For example,
			// cached [5, 2, 1] with temporary {7} and excluded {2} gives {5, 1, 7}.
			HashSet<Short> groups = new HashSet<Short>(result);
			groups.addAll(this.temporaryGroups.keySet());
			groups.removeAll(this.groupsExcludeTemporarily.keySet());
			result = new ArrayList<Short>(groups);
		}
		return result;
	}

	@Override
	public Long getId() {

		if (isUserLogged()) {
			return userData.getUserId();
		} else {
			return null;

		}
	}

	@Override
	public String getLogin() {
		if (isUserLogged()) {
			return userData.getLoginName();
		} else {
			return "";
		}
	}

	@Override
	public String getName() {
		if (isUserLogged()) {
			return userData.getUserName();
		} else {
			return "";
		}
	}

	/**
	 * Collects only the ancestors of the group, not the group itself, into the list and returns
	 * it. The walk stops at a null parent, at a group that is its own parent, at a parent already
	 * collected (which also ends cycles), or at a parent the identity manager cannot find. Trace:
	 * group 5 with parent 2 adds 2, group 2 with parent 1 adds 1, and group 1 then finds its
	 * parent already collected, so the result is {2, 1}.
	 */
	private HashMap<Short, IMGroup> getParentGroups(IMGroup group, HashMap<Short, IMGroup> list)
			throws LDAPOperationException {
		HashMap<Short, IMGroup> result = new HashMap<Short, IMGroup>();
		if (!list.containsKey(group.getParentGroupId())) {
			if ((group.getParentGroupId() == null) || (group.getGroupId().equals(group.getParentGroupId()))) {

				return list;
			}
			if (!list.containsKey(group.getParentGroupId())) {
				IMGroup parentGroup = DIFModules.identityManager().group().getById(group.getParentGroupId());
				if (parentGroup == null) {
					return list;
				}
				list.put(parentGroup.getGroupId(), parentGroup);

				result = this.getParentGroups(parentGroup, list);
			}
		} else {
			result = list;
		}
		return result;
	}

	public HashMap<String, ArrayList> getServiceConfigurationOperations() {
		return serviceConfigurationOperations;
	}

	@Override
	public String getUserDetail(String name) throws DIFException {
		// Returns null for a name that has no detail.
		return this.getUserDetails().get(name);
	}

	@Override
	public HashMap<String, String> getUserDetails() throws DIFException {
		HashMap<String, String> result = new HashMap<String, String>();
		// A user who is not logged in gets an empty map, and nothing is cached for them.
		if (isUserLogged()) {
			DIFCacheInterface difCache = DIFCache.getInstance();
			String key = DIFCacheKeyGen.genDetailKey(getId());

			try {
				result = (HashMap<String, String>) difCache.getCache(DIFCache.DETAIL_CACHE_NAME, key);
			} catch (DIFCacheException ce) {
				try {
					for (IMUserDetail detail : DIFModules.identityManager().user().getDetails(getId())) {
						result.put(detail.getKey(), detail.getValue());
					}
					// Preference attributes overwrite identity-manager details that have the same
					// key. Because the merged map is cached, preferences set later appear only
					// after the detail entry is evicted, for example by reloadUser.
					if (userPreferences != null) {
						result.putAll(userPreferences.getAttributes());
					}
					try {
						difCache.useCache(DIFCache.DETAIL_CACHE_NAME, key, result);
					} catch (DIFCacheException e) {
						// A failed store only prints, and the freshly built map is still returned.
						e.printStackTrace();
					}
				} catch (LDAPOperationException e1) {
					throw new DIFException(e1.getLocalizedMessage(), e1.getCause(), 0);
				}
			}
		}
		return result;
	}

	@Override
	public List<String> getUserOperations(Short provider, Short application, Short media, String service, Short stage,
			Short config) throws DIFException {
		List<ServiceConfigurationOperationData> userCredents = null;
		try {
			// Each call creates a new session bean and passes the effective groups, including
			// temporary additions and exclusions.
			ServiceSessionLocal serviceSessionLocal = ServiceSessionUtil.getLocalHome().create();
			userCredents =
				serviceSessionLocal.getOperations(provider, application, media, service, stage, config, this.getId(),
					this.getGroups());
		} catch (CreateException e) {
			throw new DIFException(e.getMessage(), e, 0);
		} catch (NamingException e) {
			throw new DIFException(e.getMessage(), e, 0);
		} catch (DIFModelException e) {
			throw new DIFException(e.getMessage(), e, 0);
		}
		return DataTransform.mutateListData(userCredents, new Mutation<ServiceConfigurationOperationData, String>() {

			@Override
			public String mutate(ServiceConfigurationOperationData data) {
				return data.getName();
			}
		});
	}

	@Override
	public boolean hasGroup(Short groupId) {
		try {
			ArrayList<Short> groups = this.getGroups();
			return (groups != null && groups.contains(groupId));
		} catch (DIFException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean hasOperation(Short provider, Short application, Short media, String service, Short stage,
			Short config, final String operation) throws DIFException {
		// A null operation returns false before any session lookup is made.
		if (operation == null) {
			return false;
		}
		List<String> userCredents = getUserOperations(provider, application, media, service, stage, config);
		String oper = CollectionUtil.filterFirst(userCredents, new Filter<String>() {

			@Override
			public boolean accept(String operToCheck) {
				// Matching is exact and case-sensitive.
				return operToCheck.equals(operation);
			}
		});

		return oper != null;
	}

	@Override
	public boolean hasPermission(Integer serviceConfigurationId, Short config) throws DIFException {
		ArrayList servConfOperList = null;
		DIFCacheInterface difCache = DIFCache.getInstance();
		String userServConfOper = DIFCacheKeyGen.genUserKey(getId());
		// The key joins the id and config as text, with a separator. For example, id 12 with
		// config 3 gives "12_3", and a null config gives "12".
		String serviceConfigurationKey = serviceConfigurationId.toString() + (config == null ? "" : "_" + config.toString());
		try {
			if (serviceConfigurationOperations == null) {
				this.serviceConfigurationOperations =
					(HashMap) difCache.getCache(DIFCache.SERVICECONFIGURATION_OPERATION_CACHE_NAME, userServConfOper);
			}
		} catch (DIFCacheException e1) {
			this.serviceConfigurationOperations = new HashMap<String, ArrayList>();
		}

		// The public-service check comes before the user check, so an instance with no logged-in
		// user still gets true for a public service.
		try {
			if (ServiceSessionBean.isServicePublic(serviceConfigurationId)) {
				return true;
			}
			if (getId() == null) {
				return false;
			}
			// Only a key missing from the map triggers a bean call. Lists computed here reflect
			// this instance's temporary groups and are stored in the cache entry keyed by user id
			// alone.
			if (!this.serviceConfigurationOperations.containsKey(serviceConfigurationKey)) {
				CredentialSessionLocal credentialSession = CredentialSessionUtil.getLocalHome().create();
				if (config != null) {
					servConfOperList =
						credentialSession.getUserConfigOperations(serviceConfigurationId, config, this.getId(),
							this.getGroups());
				} else {
					try {
						servConfOperList =
							credentialSession.getUserOperations(serviceConfigurationId, this.getId(), this.getGroups());
					} catch (Exception e) {
						// Logs the inputs before rethrowing. Building this message calls getGroups
						// again.
						DIFLogger.getLogger()
							.info("User operations paramaters: serviceConfigurationId ["
								+ serviceConfigurationId + "] id [" + this.getId() + "] Groups ["
								+ this.getGroups() + "]");
						throw new DIFException(e.getMessage(), e.getCause(), 0);
					}
				}
				// The list is stored before the cache write, so the lookup below finds it even if
				// that write fails.
				this.serviceConfigurationOperations.put(serviceConfigurationKey, servConfOperList);
				difCache.useCache(DIFCache.SERVICECONFIGURATION_OPERATION_CACHE_NAME, userServConfOper,
					this.serviceConfigurationOperations);
			}
			// Permission means at least one operation is configured for that key.
			return !this.getServiceConfigurationOperations().get(serviceConfigurationKey).isEmpty();
		} catch (CreateException e) {
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
		} catch (FinderException e) {
			e.printStackTrace();
		} catch (DIFCacheException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean hasPermission(Short providerId, Short applicationId, Short mediaId, String serviceId, Short config)
			throws DIFException {
		// Only registered applications reach the service lookup. For any other application, or when
		// the lookup fails, the result is false.
		boolean result = ApplicationRegistrationManager.isApplicationRegisterer(providerId, applicationId);
		if (result) {
			try {
				ServiceSessionLocal serviceSessionLocal = ServiceSessionUtil.getLocalHome().create();
				ServiceConfigurationData serviceConfigurationData =
					serviceSessionLocal.getServiceConfiguration(providerId, applicationId, mediaId, serviceId);

				// Going through the other overload reuses its public check and its per-key
				// caching.
				Integer serviceConfigurationId = serviceConfigurationData.getServiceConfigurationId();
				result = hasPermission(serviceConfigurationId, config);
			} catch (NamingException e) {
				e.printStackTrace();
				result = false;
			} catch (FinderException e) {
				e.printStackTrace();
				result = false;
			} catch (CreateException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	@Override
	public boolean isSuspended() {
		if (isUserLogged()) {
			Boolean suspension = userData.getSuspension();
			// A null suspension flag counts as not suspended.
			return (suspension != null ? suspension : false);
		} else {
			return false;
		}
	}

	@Override
	public boolean isUserLogged() {
		return (userData != null);
	}

	@Override
	public void reloadUser() throws DIFException {
		if (isUserLogged()) {
			try {
				// The user is refetched by id before eviction, so the keys below use the refreshed
				// id and login.
				userData = DIFModules.identityManager().user().getById(userData.getUserId());
			} catch (LDAPOperationException e) {
				throw new DIFException(e.getLocalizedMessage(), e.getCause(), 0);
			}
			DIFCacheInterface difCache = DIFCache.getInstance();
			// Each removal has its own try so that a missing entry or a failed removal does not
			// stop the rest. The login-keyed removal uses a null password, which matches only the
			// first constructor's key. The serviceConfigurationOperations and userGroupData fields
			// are left unchanged.
			try {
				difCache.remove(DIFCache.USER_CACHE_NAME, DIFCacheKeyGen.genUserKey(getId()));
			} catch (Exception e) {
			}
			try {
				difCache.remove(DIFCache.USER_CACHE_NAME, DIFCacheKeyGen.genUserKey(getLogin(), null));
			} catch (Exception e) {
			}
			try {
				difCache.remove(DIFCache.DETAIL_CACHE_NAME, DIFCacheKeyGen.genDetailKey(getId()));
			} catch (Exception e) {
			}
			try {
				difCache.remove(DIFCache.USER_GROUP_CACHE_NAME, DIFCacheKeyGen.genGroupKey(getId()));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The group is resolved by name first, so a name that no longer resolves leaves its entry in
	 * place.
	 */
	public void removeGroupToExcludeTemporarily(String groupId) {
		IMGroup group = getGroupByName(groupId);
		if (group != null) {
			groupsExcludeTemporarily.remove(group.getGroupId());
		}
	}

	/**
	 * Like the exclusion case, a name that does not resolve removes nothing.
	 */
	public void removeTempGroup(String groupId) {
		IMGroup group = getGroupByName(groupId);
		if (group != null) {
			temporaryGroups.remove(group.getGroupId());
		}
	}

	/**
	 * The given preference is discarded.
	 */
	@Override
	public void setGroupIdPreference(Short groupIdPreference) {
	}

	/**
	 * A non-null map given here stops hasPermission from loading the map from the cache, because
	 * that load happens only while the field is null.
	 */
	public void setServiceConfigurationOperations(HashMap<String, ArrayList> serviceConfigurationOperations) {
		this.serviceConfigurationOperations = serviceConfigurationOperations;
	}

	private void setUserData(IMUser userData) {
		this.userData = userData;
	}

	/**
	 * Preferences affect only detail maps built after a cache miss in getUserDetails.
	 */
	public void setUserPreferences(UserPreferences userPreferences) {
		this.userPreferences = userPreferences;
	}

}
