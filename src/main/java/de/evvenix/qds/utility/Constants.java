/*
 * Shared string keys and int codes, so that code writing and code reading the same preference,
 * intent extra or request value use one spelling. The ints 0 to 3 number the method kinds.
 * PHOTOGALLERY and RequestCode.SETTING are request codes passed to startActivityForResult. Most of
 * the remaining strings are keys.
 */
package de.evvenix.qds.utility;

public class Constants {
    public static final int UNKNOWN_METHOD = 0;

    public static final int GET_METHOD = 1;

    public static final int HEAD_METHOD = 2;

    public static final int POST_METHOD = 3;

    public final static String VERTRETER = "vertreter";

    public final static String AUSFUEHRENDER = "ausfuehrender";

    public final static String LOGINPREF = "loginpref";

    public final static String PHOTO = "photo";

    public final static String ALG = "alg";

    public final static String ANZAHLPREF = "anzahlpref";

    public final static String INTERVALL = "intervall";

    public final static String COORDINATEPREF = "coodrinatepref";

    public final static String NFCPREF = "nfcpref";

    public final static String NAVIGATIONPREF = "navigationpref";

    public final static String AUTOBACKUPPREF = "autobackuppref";

    public final static String LOGINMODE = "loginmode";

    public final static String ANZAHLMODE = "anzahlmode";

    public final static String COORDINATEMODE = "coordinatemode";

    public final static String NFCMODE = "nfcmode";

    public final static String NAVIGATIONMODE= "navigatonmode";

    public final static String STAPPELKATALOG = "stapelkatalog";

    public final static String AUTOBACKUPMODE = "autobackupmode";

    public final static String FINISHED = "finished";

    public final static String CATALOG_ID = "catalog_id";

    public final static String PRUEFUNGEN_ID = "pruefungen_id";

    public final static String COMPANY_ID = "company_id";

    public final static String OBJECT_ID = "object_id";

    public final static String ID = "id";

    public final static String BESTAND = "bestand";

    public final static String GROUP= "group";

    public final static String PRUEFUNG = "pruefung";

    public final static String NOTICE = "notice";

    public final static String CHECKBOX = "checkbox";

    public final static String SIGCOUNT = "sigcount";

    public final static String INTERVALLMDE = "intervall_mode";

    public final static String PREF_UPDATECOUNT = "updatecount";

    public final static String PREF_COMPANY_NAME = "companyname";

    public final static String PREF_SAVE_LOGIN = "save_login";


    /**
     * ActivityUtility also writes "checker_sub", "status" and "parentID" as literals, so changing
     * a value here does not change those extras.
     */
    public final static String CHECKERSUB = "checker_sub";

    /**
     * Extra key for the image folder passed to the photo and gallery screens.
     */
    public final static String IMAGE_DIR = "image_dir";

    public final static String CHECKER = "checker";

    public final static String PREF_LOGIN_SESSION = "logged_in";


    public final static String STATUS = "status";

    public final static String PREF = "qds_pref";


    /**
     * ImageSelection
     */

    public static final int PHOTOGALLERY = 100;

    /**
     * Same string as the "parentID" literal in ActivityUtility's photo helpers, which is also the
     * key dispCheckerGallery uses.
     */
    public final static String PARENTID = "parentID";


    public static final String VS = "1";

    public final static String TYPE = "type";


    public final static String PREF_LOGIN_USERNAME = "username";
    public final static String PREF_LOGIN_PASSWORD = "password";
    public final static String PREF_LOGIN_COMPANY = "company";

    public final static String PREF_LOGIN_NAME = "name";

    public final static String PREF_LOGIN_FIRSTTIME = "first_time";


    public static final String ADRESS = "adress";

    /**
     * RequestCode is a non-static inner class, but its static final constant is read as
     * Constants.RequestCode.SETTING without any instance; 1001 does not clash with PHOTOGALLERY's
     * 100.
     */
    public class RequestCode{
        public static final int SETTING = 1001;
    }
}
