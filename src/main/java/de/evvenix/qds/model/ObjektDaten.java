/*
 * Plain record for one object: mostly String fields for location and identifiers on top of ID,
 * plus the int counter numberOfPruefungen, which starts at 0. Besides getters and setters, it
 * builds a one-line address string and offers four flags that are substring tests on baujahr.
 */
package de.evvenix.qds.model;

public class ObjektDaten extends ID{

	private String	he;	
	private String we;	
	private String me;	
	private String kontierung;
	private String bundesland;
	private String  plz;
	private String  ort;
	private String  ortsteil;
	private String  strasse;	
	private String hsnr;	
	private String art;
	private String baujahr;	
	private String team;	
	private String geo_L;	
	private String geo_B;
	/**
	 * The only non-String field; it is 0 until set.
	 */
	private int numberOfPruefungen;
	private String QId;
	private String appUser;
	private String whg;
	private String unternehmen;
	private String geschoss;
	private String lage;
    private String qid_valid;


	public ObjektDaten() {}

	public String getQid_valid() {
		return qid_valid;
	}

	public void setQid_valid(String qid_valid) {
		this.qid_valid = qid_valid;
	}

	public String getQId() {
		return QId;
	}

	public void setQId(String qId) {
		QId = qId;
	}

	public String getHe() {
		return he;
	}

	public void setHe(String he) {
		this.he = he;
	}

	public String getWe() {
		return we;
	}

	public void setWe(String we) {
		this.we = we;
	}

	public String getMe() {
		return me;
	}

	public void setMe(String me) {
		this.me = me;
	}

	public String getKontierung() {
		return kontierung;
	}

	public void setKontierung(String kontierung) {
		this.kontierung = kontierung;
	}

	public String getBundesland() {
		return bundesland;
	}

	public void setBundesland(String bundesland) {
		this.bundesland = bundesland;
	}

	public String getPlz() {
		return plz;
	}

	public void setPlz(String plz) {
		this.plz = plz;
	}

	public String getOrt() {
		return ort;
	}

	public void setOrt(String ort) {
		this.ort = ort;
	}

	public String getOrtsteil() {
		return ortsteil;
	}

	public void setOrtsteil(String ortsteil) {
		this.ortsteil = ortsteil;
	}

	public String getStrasse() {
		return strasse;
	}

	public void setStrasse(String strasse) {
		this.strasse = strasse;
	}

	public String getHsnr() {
		return hsnr;
	}

	public void setHsnr(String hsnr) {
		this.hsnr = hsnr;
	}

	public String getArt() {
		return art;
	}

	public void setArt(String art) {
		this.art = art;
	}

	public String getBaujahr() {
		return baujahr;
	}

	public void setBaujahr(String baujahr) {
		this.baujahr = baujahr;
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public String getGeo_L() {
		return geo_L;
	}

	public void setGeo_L(String geo_L) {
		this.geo_L = geo_L;
	}

	public String getGeo_B() {
		return geo_B;
	}

	public void setGeo_B(String geo_B) {
		this.geo_B = geo_B;
	}
	
	public int getNumberOfPruefungen() {
		return numberOfPruefungen;
	}

	public void setNumberOfPruefungen(int numberOfPruefungen) {
		this.numberOfPruefungen = numberOfPruefungen;
	}
	
	/**
	 * Joins the fields in the pattern ort, strasse hsnr, so ort A, strasse B and hsnr 3 give A, B
	 * 3. A null field appears as the text null instead of throwing.
	 */
	public String getAddress() {
		 return String.format("%s, %s %s", ort, strasse, hsnr);
	}
	
	/**
	 * Case-sensitive substring test on baujahr: a baujahr of haus dg makes both isHaus and isDG
	 * true, while Haus makes isHaus false.
	 */
	public boolean isHaus(){
		if(this.baujahr != null && this.baujahr.contains("haus")){
			return true;
		}
		return false;
	}
	/**
	 * Also matches anywhere in baujahr, so more than one of the four flags can be true at once.
	 */
	public boolean isGaragen(){
		if(this.baujahr != null && this.baujahr.contains("garagen")){
			return true;
		}
		return false;
	}
	/**
	 * WEG is matched in upper case only, unlike the lower-case words in the other three tests, so
	 * weg gives false.
	 */
	public boolean isWeg(){
		if(this.baujahr != null && this.baujahr.contains("WEG")){
			return true;
		}
		return false;
	}
	
	/**
	 * Matches any baujahr that contains dg in lower case, including inside a longer word.
	 */
	public boolean isDG(){
		if(this.baujahr != null && this.baujahr.contains("dg")){
			return true;
		}
		return false;
	}

	public String getAppUser() {
		return appUser;
	}

	public void setAppUser(String appUser) {
		this.appUser = appUser;
	}

	public String getWhg() {
		return whg;
	}

	public void setWhg(String whg) {
		this.whg = whg;
	}

	public String getUnternehmen() {
		return unternehmen;
	}

	public void setUnternehmen(String unternehmen) {
		this.unternehmen = unternehmen;
	}

	public String getGeschoss() {
		return geschoss;
	}

	public void setGeschoss(String geschoss) {
		this.geschoss = geschoss;
	}

	public String getLage() {
		return lage;
	}

	public void setLage(String lage) {
		this.lage = lage;
	}
	
	
}
