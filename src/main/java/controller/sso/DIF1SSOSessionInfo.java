package controller.sso;

import java.io.Serializable;

/**
 * Single sign-on data shared in the session: which system logged in or out, and with what user.
 */
public class DIF1SSOSessionInfo implements Serializable {

	public enum SSOAction {
		LOGIN, LOGOUT
	}

	private static final long serialVersionUID = 1L;

	private SSOAction action;

	private String password;

	private String system;

	private String username;

	public SSOAction getAction() {
		return action;
	}

	public String getSystem() {
		return system;
	}

	public String getUsername() {
		return username;
	}

	public void setAction(SSOAction action) {
		this.action = action;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
