/*
 * Base class for the model classes, holding company, pruefer and Id as protected String fields
 * with plain getters and setters that subclasses inherit.
 */
package de.evvenix.qds.model;

public class ID {

	protected String company;
	protected String pruefer;
	protected String Id;
	
	public ID() {}
	
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getPruefer() {
		return pruefer;
	}
	public void setPruefer(String pruefer) {
		this.pruefer = pruefer;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	
}
