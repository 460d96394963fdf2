package modules.cache;

/**
 * The cache keys of a user's entries; a null id gives a key too.
 */
public final class DIFCacheKeyGen {

	private DIFCacheKeyGen() {
	}

	public static String genDetailKey(Long userId) {
		return "detail:" + userId;
	}

	public static String genGroupKey(Long userId) {
		return "group:" + userId;
	}

	public static String genUserKey(Long userId) {
		return "id:" + userId;
	}

	public static String genUserKey(String loginName, String password) {
		// The length of the login keeps apart logins and passwords that join to the same text; a null
		// password (a user looked up by login alone) gives a key no password gives.
		return "login:" + loginName.length() + ":" + loginName + (password == null ? "" : ":" + password);
	}
}
