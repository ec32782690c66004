/*
 * Holds one Company row with getters and setters only. Every field, id included, is a String, so
 * callers compare values as text, and an unset field stays null.
 */
package de.evvenix.qds.model;

/**
 * A company the user may work for, as stored in the Company table. multiSelection is the
 * multi_selection column; bemerkung carries flags such as "Check1", "Check2" or "LV".
 */
public class Company {

	private String id;
	private String catalog;
	private String code;
	private String uuid;
	private String name;
	/**
	 * Kept as the column's text; nothing here turns it into a boolean.
	 */
	private String multiSelection;
	/**
	 * The class does not parse the flags; callers test the text themselves.
	 */
	private String bemerkung;

	public Company() {}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getMultiSelection() {
		return multiSelection;
	}

	public void setMultiSelection(String multiSelection) {
		this.multiSelection = multiSelection;
	}

	public String getBemerkung() {
		return bemerkung;
	}

	public void setBemerkung(String bemerkung) {
		this.bemerkung = bemerkung;
	}
}
