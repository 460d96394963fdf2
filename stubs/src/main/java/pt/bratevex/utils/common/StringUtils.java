/*
 * Stand-in for the host framework's StringUtils: small string helpers.
 */
package pt.bratevex.utils.common;

public class StringUtils {

	/** The value, or the default when the value is null. */
	public static String nvl(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}
}
