/*
 * Holds one colleague row. getUuid returns the same userId as getUserId, and getFullName joins the
 * first name and the name.
 */
package de.evvenix.qds.model;

/**
 * A colleague from the user table (benutzer, vorname, nachname) who can be stood in for.
 * The server sends the first name as "surname"; UserSQL stores that in vorname and reads it back
 * as firstname.
 */
public class User {

	private String userId;
	private String firstname;
	private String surname;
	private String name;

	public User() {}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The login name (benutzer) identifies the user towards the server.
	 */
	public String getUuid() {
		return userId;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		// With firstname "F" and name "N" the result is "F N". A null firstname gives the name
		// alone, with no leading space.
		return firstname != null ? firstname + " " + name : name;
	}
}
