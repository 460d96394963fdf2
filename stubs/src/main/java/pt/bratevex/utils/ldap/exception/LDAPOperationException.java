/*
 * Stand-in for the host framework's LDAPOperationException: the error of an identity manager call.
 */
package pt.bratevex.utils.ldap.exception;

public class LDAPOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public LDAPOperationException(Throwable cause) {
		super(cause);
	}

	public LDAPOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
