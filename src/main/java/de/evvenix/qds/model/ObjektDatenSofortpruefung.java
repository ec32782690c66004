/*
 * A plain data holder, extending ID, for one object record whose fields are all strings except one
 * int count. Apart from getters and setters, getAddress joins three location fields into one line,
 * and four predicates classify the record by the text prefix of baujahr.
 */
package de.evvenix.qds.model;

public class ObjektDatenSofortpruefung extends ID {
	private String QId;
	private String he;
	private String we;
	private String me;
	private String kontierung;
    private String bundesland;
    private String plz;
    private String ort;
    private String ortsteil;
    private String strasse;
    private String hsnr;
    private String art;
    private String baujahr;
    private String team;

    private String geo_L;
    private String geo_B;
    private String geschoss;
    private String lage;

    private String appUser;

	/**
	 * Primitive int, so it reads 0 until setNumberOfPruefungen is called.
	 */
	private int numberOfPruefungen;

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
     * Formats ort, then strasse and hsnr, so ort "A", strasse "B" and hsnr "1" give "A, B 1".
     * String.format writes "null" for any field that was never set, so the result itself is never
     * null.
     */
    public String getAddress(){
        String pattern = "%s, %s %s";

        return String.format(pattern, ort, strasse, hsnr);
    }

    /**
     * Reads baujahr, not art. It lowercases the value with the default locale and tests the
     * prefix, so "Haus 2" and "HAUS" both give true. A null baujahr gives false rather than
     * throwing.
     */
    public boolean isHaus(){
        if (baujahr != null) {
            return baujahr.toLowerCase().startsWith("haus");
        } else
            return false;
    }

    /**
     * Same prefix test as isHaus, with "garagen". The four prefixes tested here start with
     * different letters, so at most one of these predicates is true for a given value.
     */
    public boolean isGaragen(){
        if (baujahr != null) {
            return baujahr.toLowerCase().startsWith("garagen");
        } else
            return false;
    }

    /**
     * Prefix test on the lowercased baujahr; "Wege" also counts, because only the start is
     * compared.
     */
    public boolean isWeg(){
        if (baujahr != null) {
            return baujahr.toLowerCase().startsWith("weg");
        } else
            return false;
    }

    /**
     * Prefix test for "dg"; a null baujahr yields false.
     */
    public boolean isDG(){
        if (baujahr != null) {
            return baujahr.toLowerCase().startsWith("dg");
        } else
            return false;
    }

    public String getAppUser() {
        return appUser;
    }

    public void setAppUser(String appUser) {
        this.appUser = appUser;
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
