/*
 * Mutable carrier for one group row, filled through setters by the identity manager's row mapper
 * and read back when a group is inserted or updated.
 */
package model.transferobjects;

import java.io.Serializable;

/**
 * A group of the identity manager; a root group has no parent (null).
 */
public class IMGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	/**
	 * Assigned by the identity manager on create, as one more than the highest id stored.
	 */
	private Short groupId;
	/**
	 * May be null when read from the database; the identity manager's update leaves it unchanged.
	 */
	private Short identifier;
	private Boolean internal;
	private String name;
	private Short parentGroupId;

	public String getDescription() {
		return description;
	}

	public Short getGroupId() {
		return groupId;
	}

	public Short getIdentifier() {
		return identifier;
	}

	public Boolean getInternal() {
		return internal;
	}

	public String getName() {
		return name;
	}

	public Short getParentGroupId() {
		return parentGroupId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGroupId(Short groupId) {
		this.groupId = groupId;
	}

	public void setIdentifier(Short identifier) {
		this.identifier = identifier;
	}

	public void setInternal(Boolean internal) {
		this.internal = internal;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentGroupId(Short parentGroupId) {
		this.parentGroupId = parentGroupId;
	}
}
