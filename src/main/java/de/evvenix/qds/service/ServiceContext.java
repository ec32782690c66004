/*
 * Holds the mutable state that tasks share: the server address and port, the credentials, the
 * login result, the selected company, address and status fields, and several other values, nearly
 * all kept as plain strings. The only derived results are getServerUrl, which joins server and
 * port into an HTTP URL, and isLogin, which checks the stored login info. Every other member is a
 * plain getter and setter, so any task holding the same instance sees values that other tasks have
 * written.
 */
package de.evvenix.qds.service;

import de.evvenix.qds.utility.Utility;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceContext {

    /**
     * Server and port are stored as text and are only concatenated into URLs, so nothing here
     * checks that the port is numeric.
     */
    private String server;
    private String port;
    private String username;
    private String password;

    /**
     * isLogin reads only this object; a null value counts as logged out.
     */
    private LoginInfo loginInfo;
    private LoginMultiInfo loginMultiInfo;
    private String companyId;
    private String companyName;

    private String objectId;

    public String getVertretungName() {
        return vertretungName;
    }

    public void setVertretungName(String vertretungName) {
        this.vertretungName = vertretungName;
    }

    /**
     * Fields declared after their accessors behave the same as fields declared first, because Java
     * field order does not affect access.
     */
    private String vertretungName;

    /**
     * Stored as the raw text the caller supplies; nothing here parses it as a number.
     */
    private String updatecount;


    /**
     * These two counts are written as text pieces by the status-count task and are never parsed
     * here.
     */
    private String offenePruefungen;
    private String erledigtePruefungen;



    private String qid;

    public String getQIDValidStatus() {
        return QIDValidStatus;
    }

    public void setQIDValidStatus(String QIDValidStatus) {
        this.QIDValidStatus = QIDValidStatus;
    }

    private String QIDValidStatus;

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }



    /**
     * Kept as strings exactly as set; no numeric conversion happens in this class.
     */
    private String geo_L;
    private String geo_B;
    private String downloadpath;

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

    public String getUpdatecount() {
        return updatecount;
    }

    public void setUpdatecount(String updatecount) {
        this.updatecount = updatecount;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getDownloadpath() {
        return downloadpath;
    }

    public void setDownloadpath(String downloadPath) {
        this.downloadpath = downloadPath;
    }
    /**
     * The field name starts with a capital letter, so the setter assigns it without the this
     * qualifier, since the parameter name differs.
     */
    private String ObjectListString;

    public String getObjectListString() {
        return ObjectListString;
    }

    public void setObjectListString(String objectListString) {
        ObjectListString = objectListString;
    }


    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public URL getServerUrl() {
        URL serverUrl = null;
        try {
            serverUrl = new URL("http://" + server + ":" + port);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return serverUrl;

    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns true only when loginInfo exists and its name, sid and uuid are all non-null and
     * non-empty. If any one of the three is missing, the result is false.
     */
    public boolean isLogin() {
        if (loginInfo == null) {
            return false;
        }
        return !Utility.isNullOrEmpty(loginInfo.getName()) && !Utility.isNullOrEmpty(loginInfo.getSid()) && !Utility.isNullOrEmpty(loginInfo.getUuid());
    }


    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public LoginMultiInfo getLoginMultiInfo() {
        return loginMultiInfo;
    }

    public void setLoginMultiInfo(LoginMultiInfo loginMultiInfo) {
        this.loginMultiInfo = loginMultiInfo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHsnr() {
        return hsnr;
    }

    public void setHsnr(String hsnr) {
        this.hsnr = hsnr;
    }

    /**
     * The address parts are kept separately as strings and are never combined in this class.
     */
    private String place;
    private String postcode;
    private String street;
    private String hsnr;
    /**
     * Kontierung, limit and version are opaque strings that are only stored and returned.
     */
    private String kontierung;
    private String limit;
    private String version;

    public String getWe() {
        return we;
    }

    public void setWe(String we) {
        this.we = we;
    }

    public String getHe() {
        return he;
    }

    public void setHe(String he) {
        this.he = he;
    }

    private String we;
    private String he;

    public String getKontierung() {
        return kontierung;
    }

    public void setKontierung(String kontierung) {
        this.kontierung = kontierung;
    }
    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
    public String getIntervallList() {
        return intervallList;
    }

    public void setIntervallList(String intervallList) {
        this.intervallList = intervallList;
    }

    private String intervallList;

    public String getUrlaubsvertretung() {
        return urlaubsvertretung;
    }

    public void setUrlaubsvertretung(String urlaubsvertretung) {
        this.urlaubsvertretung = urlaubsvertretung;
    }

    private String urlaubsvertretung;


    public String getOffenePruefungen() {
        return offenePruefungen;
    }

    public void setOffenePruefungen(String offenePruefungen) {
        this.offenePruefungen = offenePruefungen;
    }

    public String getErledigtePruefungen() {
        return erledigtePruefungen;
    }

    public void setErledigtePruefungen(String erledigtePruefungen) {
        this.erledigtePruefungen = erledigtePruefungen;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    private String nfcCheck;

    public String getNfcCheck() {
        return nfcCheck;
    }

    public void setNfcCheck(String nfcCheck) {
        this.nfcCheck = nfcCheck;
    }

}
