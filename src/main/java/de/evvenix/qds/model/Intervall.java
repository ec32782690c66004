/*
 * Plain data holder that adds the String fields intervall, typ and zaehler to the company, pruefer
 * and Id it inherits from ID, with no logic beyond getters and setters.
 */
package de.evvenix.qds.model;

public class Intervall extends ID{

	private String intervall;
	private String typ;
	private String zaehler;
	
	public Intervall() {}

	public String getIntervall() {
		return intervall;
	}

	public void setIntervall(String intervall) {
		this.intervall = intervall;
	}

	public String getZaehler() {
		return zaehler;
	}

	public void setZaehler(String zaehler) {
		this.zaehler = zaehler;
	}

	public String getTyp() {
		return typ;
	}

	public void setTyp(String typ) {
		this.typ = typ;
	}

	
}
