/*
 * Holds one Login row. Its id can be set but has no getter, while sid, uuid and name can be both
 * set and read.
 */
package de.evvenix.qds.model;

/**
 * A stored login session of the Login table.
 */
public class Login {

	private int id;
	private String sid;
	private String uuid;
	private String name;

	public Login() {}

	public void setId(int id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
