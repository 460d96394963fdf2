package tasks.secure;

import java.util.HashMap;
import java.util.Map;

/**
 * The trusted values of a service for one HTTP session: the details of the logged user, which the request's own
 * parameters can not change. One is kept per session storage id and service.
 */
public class SecurityMapper {

	private static final Map<String, SecurityMapper> mappers = new HashMap<String, SecurityMapper>();

	private HashMap<String, String> userDetails = new HashMap<String, String>();

	/**
	 * Returns the mapper kept for the storage id and service, made on first use, with the user details given.
	 */
	public static synchronized SecurityMapper getSecurityMapper(String storageId, Short provider, Short application,
			String service, HashMap<String, String> userDetails) {
		String key = storageId + ":" + provider + ":" + application + ":" + service;
		SecurityMapper mapper = mappers.get(key);
		if (mapper == null) {
			mapper = new SecurityMapper();
			mappers.put(key, mapper);
		}
		mapper.setUserDetails(userDetails);
		return mapper;
	}

	public Map<String, String> getAllStringParameters() {
		return new HashMap<String, String>(userDetails);
	}

	/**
	 * Nothing is held for a single request, so there is nothing to release when it ends.
	 */
	public void processFinished(boolean status) {
	}

	/**
	 * Forgets the user's values, after a new login.
	 */
	public void resetUserStorage() {
		userDetails = new HashMap<String, String>();
	}

	public void setUserDetails(HashMap<String, String> userDetails) {
		this.userDetails = userDetails == null ? new HashMap<String, String>() : userDetails;
	}
}
