/*
 * Holds one catalog entry as String fields on top of ID, plus a CatalogParser reference that this
 * class only stores and returns. Beyond the getters and setters, its predicates read three fields.
 * format is compared with radio, edit, combi and datum, katalogGefahr is tested for master and
 * Haus, and tabelle decides noValidation. Each predicate accepts a null field and returns false
 * for it.
 */
package de.evvenix.qds.model;

import de.evvenix.qds.parse.CatalogParser;

public class Katalog extends ID{

	private String hauptkatalog;
	private String unterkatalog;
	private String aktiv;
	private String katalogkennung;
	private String ausfuehrender;
	private String art;
	private String format;
	private String inhalt;
	private String wert;		   
	private String feld;		   
	private String script;		   
	private String katalogInfo;	  
	private String katalogGefahr;	
	private String katalogMangel;	
	private String katalogBestand; 
	private String tabelle;		   
	private String intervallID;	   
	private String zuordnungID;
	
	/**
	 * Only stored and returned here; no method of Katalog calls it.
	 */
	private CatalogParser parser;
	
	
	public Katalog() {}

	public String getZuordnungID() {
		return zuordnungID;
	}

	public void setZuordnungID(String zuordnungID) {
		this.zuordnungID = zuordnungID;
	}

	public String getIntervallID() {
		return intervallID;
	}

	public void setIntervallID(String intervallID) {
		this.intervallID = intervallID;
	}

	public String getHauptkatalog() {
		return hauptkatalog;
	}

	public void setHauptkatalog(String hauptkatalog) {
		this.hauptkatalog = hauptkatalog;
	}

	public String getUnterkatalog() {
		return unterkatalog;
	}

	public void setUnterkatalog(String unterkatalog) {
		this.unterkatalog = unterkatalog;
	}

	public String getAktiv() {
		return aktiv;
	}

	public void setAktiv(String aktiv) {
		this.aktiv = aktiv;
	}

	public String getKatalogkennung() {
		return katalogkennung;
	}

	public void setKatalogkennung(String katalogkennung) {
		this.katalogkennung = katalogkennung;
	}

	public String getAusfuehrender() {
		return ausfuehrender;
	}

	public void setAusfuehrender(String ausfuehrender) {
		this.ausfuehrender = ausfuehrender;
	}

	public String getArt() {
		return art;
	}

	public void setArt(String art) {
		this.art = art;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getInhalt() {
		return inhalt;
	}

	public void setInhalt(String inhalt) {
		this.inhalt = inhalt;
	}

	public String getWert() {
		return wert;
	}

	public void setWert(String wert) {
		this.wert = wert;
	}

	public String getFeld() {
		return feld;
	}

	public void setFeld(String feld) {
		this.feld = feld;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getKatalogInfo() {
		return katalogInfo;
	}

	public void setKatalogInfo(String katalogInfo) {
		this.katalogInfo = katalogInfo;
	}

	public String getKatalogGefahr() {
		return katalogGefahr;
	}

	public void setKatalogGefahr(String katalogGefahr) {
		this.katalogGefahr = katalogGefahr;
	}

	public String getKatalogMangel() {
		return katalogMangel;
	}

	public void setKatalogMangel(String katalogMangel) {
		this.katalogMangel = katalogMangel;
	}

	public String getKatalogBestand() {
		return katalogBestand;
	}

	public void setKatalogBestand(String katalogBestand) {
		this.katalogBestand = katalogBestand;
	}

	public String getTabelle() {
		return tabelle;
	}

	public void setTabelle(String tabelle) {
		this.tabelle = tabelle;
	}

	/**
	 * Case-insensitive, so RADIO and Radio also match. Calling equalsIgnoreCase on the literal
	 * means a null format returns false instead of throwing.
	 */
	public boolean isRadio(){
        if("radio".equalsIgnoreCase(format)){
			return true;
		}
		return false;
	}
	/**
	 * Same null-safe, case-insensitive test as isRadio; one format value can satisfy at most one
	 * of the four format predicates.
	 */
	public boolean isEdit(){
		if("edit".equalsIgnoreCase(format)){
			return true;
		}
		return false;
	}
	
	public boolean isCombi(){
		if("combi".equalsIgnoreCase(format)){
			return true;
		}
		return false;
	}
	
	public boolean isDatum(){
		if("datum".equalsIgnoreCase(format)){
			return true;
		}
		return false;
	}
	
	/**
	 * Case-sensitive prefix test: master1 matches, Master does not, and null gives false.
	 */
	public boolean isMaster(){
		if(katalogGefahr != null && katalogGefahr.startsWith("master")){
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike isMaster, this needs the whole value and ignores case, so haus and HAUS match but
	 * Haushalt does not.
	 */
	public boolean isHaus(){
		if(katalogGefahr != null && katalogGefahr.equalsIgnoreCase("Haus")){
			return true;
		}
		return false;
	}
	
	public CatalogParser getParser() {
		return parser;
	}

	public void setParser(CatalogParser parser) {
		this.parser = parser;
	}

	/**
	 * True only when tabelle is exactly 1; null or any other value, even 01, gives false.
	 */
	public boolean noValidation() {
		if(this.tabelle == null){
			return false;
		}else{
			return ("1".equalsIgnoreCase(tabelle));
		}
	}

}
