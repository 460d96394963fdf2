/*
 * Read-only carrier for one user row: every field is final and set once by the constructor, with
 * no setters.
 */
package model.transferobjects;

import java.io.Serializable;

/**
 * A user of the identity manager.
 */
public class IMUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String emailAddress;
	/**
	 * May be null; the identity manager reads it with getObject, which keeps a SQL NULL.
	 */
	private final Short groupId;
	private final String loginName;
	/**
	 * Read with getBoolean, so a NULL column arrives as false.
	 */
	private final Boolean suspension;
	private final Long userId;
	private final String userName;

	public IMUser(Long userId, String loginName, String userName, String emailAddress, Short groupId,
			Boolean suspension) {
		this.userId = userId;
		this.loginName = loginName;
		this.userName = userName;
		this.emailAddress = emailAddress;
		this.groupId = groupId;
		this.suspension = suspension;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public Short getGroupId() {
		return groupId;
	}

	public String getLoginName() {
		return loginName;
	}

	public Boolean getSuspension() {
		return suspension;
	}

	public Long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
