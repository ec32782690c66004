/*
 * Carries one record as a plain bean extending ID, with no logic beyond getters and setters. Links
 * to other records appear twice: as string IDs and as optional object references to a Katalog, an
 * ObjektDaten and an ObjektDatenSofortpruefung. Times, dates, week and year are kept as raw
 * strings, and isSend is an int. Every setter just assigns, so no field is checked, parsed or kept
 * in step with another.
 */
package de.evvenix.qds.model;

public class Pruefungen extends ID {

    private String QId;

    /**
     * Foreign keys are held as strings. Nothing here ties katalogID or objektID to the catalog or
     * objektDaten objects set further down, so callers must keep both in step themselves.
     */
    private String objektID;
    private String zuordnungID;
    private String intervallID;
    private String katalogID;
    private String dateienID;

    private String katalogkennung;

    /**
     * All four times are unparsed strings, so checking their format or that a start precedes its
     * end is left to the code that fills them.
     */
    private String objStartZeit;
    private String objEndZeit;
    private String startZeit;
    private String endZeit;

    private String geprDurch;
    private String status;
    /**
     * tempStatus is separate from status; setting one never changes the other.
     */
    private String tempStatus;
    private String bemerkung;

    private String geo_L;
    private String geo_B;

    private String betreuer;

    private String gruppe;
    /**
     * Week and year are stored separately as strings; comparing them needs parsing by the caller.
     */
    private String startKW;
    private String startJahr;

    /**
     * An int rather than a boolean: it defaults to 0, and the setter accepts any value, not only 0
     * and 1.
     */
    private int isSend;

    /**
     * Validity bounds, also raw strings, with no range check between them.
     */
    private String validStartDate;
    private String validEndDate;

    /**
     * The object references stay null until set. Both objektDaten and objektDatenSofortpruefung
     * may be set at once, since nothing here makes them exclusive.
     */
    private Katalog catalog;
    private ObjektDaten objektDaten;
    private ObjektDatenSofortpruefung objektDatenSofortpruefung;

    public String getQId() {
        return QId;
    }

    public void setQId(String qId) {
        QId = qId;
    }

    public String getObjektID() {
        return objektID;
    }

    public void setObjektID(String objektID) {
        this.objektID = objektID;
    }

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

    public String getKatalogID() {
        return katalogID;
    }

    public void setKatalogID(String katalogID) {
        this.katalogID = katalogID;
    }

    public String getDateienID() {
        return dateienID;
    }

    public void setDateienID(String dateienID) {
        this.dateienID = dateienID;
    }

    public String getKatalogkennung() {
        return katalogkennung;
    }

    public void setKatalogkennung(String katalogkennung) {
        this.katalogkennung = katalogkennung;
    }

    public String getObjStartZeit() {
        return objStartZeit;
    }

    public void setObjStartZeit(String objStartZeit) {
        this.objStartZeit = objStartZeit;
    }

    public String getObjEndZeit() {
        return objEndZeit;
    }

    public void setObjEndZeit(String objEndZeit) {
        this.objEndZeit = objEndZeit;
    }

    public String getStartZeit() {
        return startZeit;
    }

    public void setStartZeit(String startZeit) {
        this.startZeit = startZeit;
    }

    public String getEndZeit() {
        return endZeit;
    }

    public void setEndZeit(String endZeit) {
        this.endZeit = endZeit;
    }

    public String getGeprDurch() {
        return geprDurch;
    }

    public void setGeprDurch(String geprDurch) {
        this.geprDurch = geprDurch;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBemerkung() {
        return bemerkung;
    }

    public void setBemerkung(String bemerkung) {
        this.bemerkung = bemerkung;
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

    public String getBetreuer() {
        return betreuer;
    }

    public void setBetreuer(String betreuer) {
        this.betreuer = betreuer;
    }

    public String getGruppe() {
        return gruppe;
    }

    public void setGruppe(String gruppe) {
        this.gruppe = gruppe;
    }

    public String getStartKW() {
        return startKW;
    }

    public void setStartKW(String startKW) {
        this.startKW = startKW;
    }

    public String getStartJahr() {
        return startJahr;
    }

    public void setStartJahr(String startJahr) {
        this.startJahr = startJahr;
    }

    /**
     * Returns the Katalog reference, which may be null even when katalogID holds a value.
     */
    public Katalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Katalog catalog) {
        this.catalog = catalog;
    }

    /**
     * Exposes the raw int; a caller testing it as a flag must decide how non-zero values other
     * than 1 are read.
     */
    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public ObjektDaten getObjektDaten() {
        return objektDaten;
    }

    public void setObjektDaten(ObjektDaten objektDaten) {
        this.objektDaten = objektDaten;
    }

    public String getTempStatus() {
        return tempStatus;
    }

    public void setTempStatus(String tempStatus) {
        this.tempStatus = tempStatus;
    }

    public String getValidStartDate() {
        return validStartDate;
    }

    public void setValidStartDate(String validStartDate) {
        this.validStartDate = validStartDate;
    }

    public String getValidEndDate() {
        return validEndDate;
    }

    public void setValidEndDate(String validEndDate) {
        this.validEndDate = validEndDate;
    }

    public ObjektDatenSofortpruefung getObjektDatenSofortpruefung() {
        return objektDatenSofortpruefung;
    }

    public void setObjektDatenSofortpruefung(ObjektDatenSofortpruefung objektDatenSofortpruefung) {
        this.objektDatenSofortpruefung = objektDatenSofortpruefung;
    }
}
