package model.transferobjects;

import java.io.Serializable;

/**
 * One detail (key and value) of a user of the identity manager.
 */
public class IMUserDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final String value;

	public IMUserDetail(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
