/*
 * Holds one remark row, filled and read only through setters and getters, with no checks of its
 * own. pruefungenID ties it to an inspection, katalogID to a catalogue entry and company to a
 * company.
 */
package de.evvenix.qds.model;

/**
 * A remark on an inspection: a ticked option (type "checkbox", value "1") or a free text
 * (type "notice", the text in value). inhalt holds the status it was given for.
 */
public class Annotation {

	/**
	 * The id can only be set; there is no getter, so other code cannot read it from this object.
	 */
	private int id;
	private String katalogID;
	private String name;
	private String type;
	private String inhalt;
	private String pruefungenID;
	private String value;
	private String company;

	public Annotation() {}

	public void setId(int id) {
		this.id = id;
	}

	public String getKatalogID() {
		return katalogID;
	}

	public void setKatalogID(String katalogID) {
		this.katalogID = katalogID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInhalt() {
		return inhalt;
	}

	public void setInhalt(String inhalt) {
		this.inhalt = inhalt;
	}

	public String getPruefungenID() {
		return pruefungenID;
	}

	public void setPruefungenID(String pruefungenID) {
		this.pruefungenID = pruefungenID;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}
}
