/*
 * Builds request payloads for the web service: XML strings for the login, list, logout, photo and
 * delivery calls, and ordered name/value pair lists for form-style calls. Every method is static
 * and reads its values from the ServiceContext passed in, and nothing is kept between calls. The
 * login XML carries the username and password, while the later XML calls carry only a sid from the
 * context's login info or multi login info, so those calls depend on that info having been filled
 * first. The XML builders return an empty string when the context is null or, for those wrapped in
 * try, when any step throws; the pair builders catch nothing.
 */
package de.evvenix.qds.service;

import android.util.Log;

import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * All content from the request is defined here in all details.
 */
public abstract class RequestHelper {

    /** Escapes XML special characters; null stays null. */
    private static String escapeXml(String value) {
        // For the input a<b & c this returns a&lt;b &amp; c; sid, company id and file name values
        // built below do not pass through here and are appended as returned.
        if (value == null)
            return null;
        // Ampersand must be replaced first; doing it later would turn the "&" of "&lt;" into
        // "&amp;lt;". Quotes are left alone, so the result fits element text but not attribute
        // values.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Builds the XML for the first login from the escaped username and password held in the
     * context.
     */
    public static String getLoginRequest(ServiceContext context) {
        if (context == null)
            return "";

        StringBuffer xml_ = new StringBuffer();
        xml_.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_.append("<toni.login><userdata><user>");
        // A null username comes back from escapeXml as null and is written as the four characters
        // null, which is what StringBuffer.append does with a null String.
        xml_.append(escapeXml(context.getUsername()));
        xml_.append("</user> <password>");
        xml_.append(escapeXml(context.getPassword()));
        xml_.append("</password> </userdata></toni.login>");

        return xml_.toString();
    }

    /**
     * Same payload as getLoginRequest plus a usercompany element holding the context's company id.
     */
    public static String getLoginCompanyRequest(ServiceContext context) {
        if (context == null)
            return "";

        StringBuffer xml_ = new StringBuffer();
        xml_.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml_.append("<toni.login><userdata><user>");
        xml_.append(escapeXml(context.getUsername()));
        xml_.append("</user> <password>");
        xml_.append(escapeXml(context.getPassword()));
        xml_.append("</password> <usercompany>");
        // The company id is appended without escapeXml, exactly as the context returns it.
        xml_.append(context.getCompanyId());
        xml_.append("</usercompany> </userdata></toni.login>");

        return xml_.toString();
    }

    /**
     * The sid comes from getLoginInfo, so this works only after the first login has stored its
     * info; a null context or null login info throws inside the try and becomes an empty string.
     */
    public static String getCompanyListRequest(ServiceContext context) {
        try {
            StringBuffer xml_ = new StringBuffer();
            xml_.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            xml_.append("<toni.list><userdata><sid>");
            xml_.append(context.getLoginInfo().getSid());
            xml_.append("</sid></userdata>");
            xml_.append(" <company/></toni.list>");

            return xml_.toString();
        } catch (Exception e) {
            // The exception is dropped without logging, so the empty return is the only sign of a
            // missing context or login info.
            return "";
        }
    }

    /**
     * Same shape as getCompanyListRequest; only the empty child element differs, user instead of
     * company.
     */
    public static String getUserListRequest(ServiceContext context) {
        try {
            StringBuffer xml_ = new StringBuffer();
            xml_.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            xml_.append("<toni.list><userdata><sid>");
            xml_.append(context.getLoginInfo().getSid());
            xml_.append("</sid></userdata>");
            xml_.append(" <user/></toni.list>");

            return xml_.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike the company and user lists, this takes the sid from getLoginMultiInfo, as do the
     * objektdaten, pruefungen, photo and deliver requests; failures print the stack trace before
     * returning an empty string.
     */
    public static String getCatalogRequest(ServiceContext context) {
        try {
            StringBuffer xml_ = new StringBuffer();
            xml_.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            xml_.append("<toni.list><userdata><sid>");
            xml_.append(context.getLoginMultiInfo().getSid());
            xml_.append("</sid></userdata>");
            xml_.append(" <katalog/></toni.list>");

            return xml_.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same as getCatalogRequest with an empty objektdaten element, but a failure returns an empty
     * string without printing anything.
     */
    public static String getObjektDatenRequest(ServiceContext context) {
        try {
            StringBuffer xml_ = new StringBuffer();
            xml_.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            xml_.append("<toni.list><userdata><sid>");
            xml_.append(context.getLoginMultiInfo().getSid());
            xml_.append("</sid></userdata>");
            xml_.append(" <objektdaten/></toni.list>");

            return xml_.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same shape on the multi login sid with a pruefungen child; failures print the stack trace.
     */
    public static String getPruefungenRequest(ServiceContext context) {
        try {
            StringBuffer xml_ = new StringBuffer();
            xml_.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            xml_.append("<toni.list><userdata><sid>");
            xml_.append(context.getLoginMultiInfo().getSid());
            xml_.append("</sid></userdata>");
            xml_.append("<pruefungen/></toni.list>");

            return xml_.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Logout carries only the sid from getLoginInfo, the session the company and user lists use,
     * not the multi login session.
     */
    public static String getLogoutRequest(ServiceContext context) {

        try {
            StringBuffer xml_ = new StringBuffer();
            xml_.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            xml_.append("<toni.logout><userdata><sid>");
            xml_.append(context.getLoginInfo().getSid());
            xml_.append("</sid></userdata>");
            xml_.append("</toni.logout>");

            return xml_.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Places the already base64-encoded file inside a CDATA section so its content is not read as
     * markup; the file name is appended as given, and a null base64 argument is written as the
     * text null.
     */
    public static String getSendZipStatusRequest(ServiceContext context, String fileName, String base64) {

        try {
            StringBuffer xml_ = new StringBuffer();
            xml_.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            xml_.append("<toni.photo><userdata><sid>");
            xml_.append(context.getLoginMultiInfo().getSid());
            xml_.append("</sid>");
            xml_.append("</userdata>");
            xml_.append("<filename>");
            xml_.append(fileName);
            xml_.append("</filename>");
            xml_.append("< file><![CDATA[");
            xml_.append(base64);
            xml_.append("]]>< /file>");
            xml_.append("<description>Pruefung: web service test</description></toni.photo>");

            return xml_.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * One pruefung element per list entry, in list order, each with twelve child elements; two
     * entries give two pruefung blocks inside pruefungen. A null list throws in the loop and
     * yields an empty string, while an empty list gives an empty pruefungen element.
     */
    public static String getSendTodoStatusRequest(ServiceContext context, List<Pruefungen> sendingList) {

        try {
            StringBuffer xml_ = new StringBuffer();
            xml_.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            xml_.append("<toni.deliver><userdata><sid>");
            xml_.append(context.getLoginMultiInfo().getSid());
            xml_.append("</sid>");
            xml_.append("</userdata>");
            xml_.append("<pruefungen>");

            for (Pruefungen todo : sendingList) {
                xml_.append("<pruefung>");

                xml_.append("<id>");
                // The id, ObjektID, KatalogID and status values are appended as returned, while
                // the QID, time and geo fields pass through Utility helpers first.
                xml_.append(todo.getId());
                xml_.append("</id>");

                xml_.append("<QID>");
                xml_.append(Utility.nullToEmpty(todo.getQId()));
                xml_.append("</QID>");

                xml_.append("<ObjektID>");
                xml_.append(todo.getObjektID());
                xml_.append("</ObjektID>");

                xml_.append("<KatalogID>");
                xml_.append(todo.getKatalogID());
                xml_.append("</KatalogID>");

                xml_.append("<ObjStartZeit>");
                xml_.append(Utility.nullToEmptyTimestamp(todo.getObjStartZeit()));
                xml_.append("</ObjStartZeit>");

                xml_.append("<ObjEndZeit>");
                xml_.append(Utility.nullToEmptyTimestamp(todo.getObjEndZeit()));
                xml_.append("</ObjEndZeit>");

                xml_.append("<StartZeit>");
                xml_.append(Utility.nullToEmptyTimestamp(todo.getStartZeit()));
                xml_.append("</StartZeit>");

                xml_.append("<EndZeit>");
                xml_.append(Utility.nullToEmptyTimestamp(todo.getEndZeit()));
                xml_.append("</EndZeit>");

                xml_.append("<geo_L>");
                xml_.append(Utility.nullToEmpty(todo.getGeo_L()));
                xml_.append("</geo_L>");

                xml_.append("<geo_B>");
                xml_.append(Utility.nullToEmpty(todo.getGeo_B()));
                xml_.append("</geo_B>");

                xml_.append("<status>");
                xml_.append(todo.getStatus());
                xml_.append("</status>");

                xml_.append("<bemerkung>");
                // Only the remark passes through escapeXml; a null remark comes back as null and
                // is written as the text null.
                xml_.append(escapeXml(todo.getBemerkung()));
                xml_.append("</bemerkung>");

                xml_.append("</pruefung>");
            }

            xml_.append("</pruefungen>");
            xml_.append("</toni.deliver>");

            String result = xml_.toString()            ;

            // The whole request, including every remark and the sid, goes to the debug log.
            Log.d("Evvenix", result);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Pair lists are built with no try or null check, so a null context, or null login info where
     * a sid is read, throws to the caller. Pairs keep insertion order; here the username goes
     * under u and the password under p.
     */
    public static List<NameValuePair> getLoginParams(ServiceContext context) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("u", context.getUsername()));
        nameValuePairs.add(new BasicNameValuePair("p", context.getPassword()));
        return nameValuePairs;
    }

    /**
     * Only the company id, under key c.
     */
    public static List<NameValuePair> getUserParams(ServiceContext context) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("c", context.getCompanyId()));
        return nameValuePairs;
    }

    /**
     * Company id under c and the context's object id under Id, a different key spelling from the
     * objectID key used by the synchronize requests below.
     */
    public static List<NameValuePair> getQIDValid(ServiceContext context) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("c", context.getCompanyId()));
        nameValuePairs.add(new BasicNameValuePair("Id", context.getObjectId()));
        return nameValuePairs;
    }

    /**
     * Username under u and company id under c, the pairs of
     * getDataSynchronizeObjectAndPruefungenRequestLV without objectID.
     */
    public static List<NameValuePair> getCountPruefungen(ServiceContext context) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("u", context.getUsername()));
        nameValuePairs.add(new BasicNameValuePair("c", context.getCompanyId()));
        return nameValuePairs;
    }

    /**
     * Username plus the sid from getLoginInfo, so the first login must have stored its info before
     * this is called.
     */
    public static List<NameValuePair> getLoginCompanyParams(ServiceContext context) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("u", context.getUsername()));
        nameValuePairs.add(new BasicNameValuePair("sid", context.getLoginInfo().getSid()));
        return nameValuePairs;
    }

    /**
     * Company id with the QID held in the context.
     */
    public static List<NameValuePair> getQIDParams(ServiceContext context) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("c", context.getCompanyId()));
        nameValuePairs.add(new BasicNameValuePair("QID", context.getQid()));
        return nameValuePairs;
    }

    /** Parameters for Synchronize trigger. */
    public static List<NameValuePair> getDataSynchronizeRequest(ServiceContext context) {
        // Company id with the first-login sid; the object-list variant below adds two more keys to
        // this pair set.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("c", context.getCompanyId()));
        nameValuePairs.add(new BasicNameValuePair("sid", context.getLoginInfo().getSid()));
        return nameValuePairs;
    }

    /** Parameters for Synchronize trigger (Objectlist). */
    public static List<NameValuePair> getDataSynchronizeObjectRequest(ServiceContext context) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("c", context.getCompanyId()));
        nameValuePairs.add(new BasicNameValuePair("sid", context.getLoginInfo().getSid()));
        nameValuePairs.add(new BasicNameValuePair("all", "0"));
        // The interval key is added only when Utility.isNullOrEmpty returns false for the interval
        // list, giving four pairs instead of three.
        if (!Utility.isNullOrEmpty(context.getIntervallList()))
            nameValuePairs.add(new BasicNameValuePair("intervalID", context.getIntervallList()));
        return nameValuePairs;
    }

    /** Parameters for Synchronize trigger (Objectlist). */
    public static List<NameValuePair> getDataSynchronizeUrlaubObjectRequest(ServiceContext context) {
        // Puts the Vertretung name, not the logged-in username, under u and sends no sid.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("u", context.getVertretungName()));
        nameValuePairs.add(new BasicNameValuePair("c", context.getCompanyId()));
        nameValuePairs.add(new BasicNameValuePair("all", "0"));
        return nameValuePairs;
    }

    /** Parameters for Synchronize trigger (URLAUB). */
    public static List<NameValuePair> getDataSynchronizeUrlaubObjectAndPruefungenRequest(ServiceContext context) {
        // Company first, then the Vertretung name and the object list string; the LV variant lists
        // u before c.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("c", context.getCompanyId()));
        nameValuePairs.add(new BasicNameValuePair("u", context.getVertretungName()));
        nameValuePairs.add(new BasicNameValuePair("objectID", context.getObjectListString()));
        return nameValuePairs;
    }

    /**
     * Parameters for Synchronize trigger (MULTI SYNC LOGIN
     * VALUES).
     */
    public static List<NameValuePair> getDataSynchronizeObjectAndPruefungenRequestLV(ServiceContext context) {
        // Same keys as the Urlaub variant above, but u holds the logged-in username instead of the
        // Vertretung name.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("u", context.getUsername()));
        nameValuePairs.add(new BasicNameValuePair("c", context.getCompanyId()));
        nameValuePairs.add(new BasicNameValuePair("objectID", context.getObjectListString()));
        return nameValuePairs;
    }

    /** Parameters for Synchronize trigger (Objectlist). */
    public static List<NameValuePair> getDataSynchronizeObjectAndPruefungenRequest(ServiceContext context) {
        // The object list is paired with the first-login sid instead of a user name.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("c", context.getCompanyId()));
        nameValuePairs.add(new BasicNameValuePair("sid", context.getLoginInfo().getSid()));
        nameValuePairs.add(new BasicNameValuePair("objectID", context.getObjectListString()));
        return nameValuePairs;
    }

    /** Parameters for Synchronize trigger (Vertretung). */
    public static List<NameValuePair> getDataVertretungSynchronizeRequest(ServiceContext context) {
        // Company and Vertretung name only, with no object list or sid.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("c", context.getCompanyId()));
        nameValuePairs.add(new BasicNameValuePair("u", context.getVertretungName()));
        return nameValuePairs;
    }

    /** Parameters for getAllQIDSuggestion. */
    public static List<NameValuePair> getQIDSuggestionList(ServiceContext context) {
        // The fixed text 0,1 is sent as a single parameter value.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("c", context.getCompanyId()));
        nameValuePairs.add(new BasicNameValuePair("qid_valid", "0,1"));
        return nameValuePairs;
    }

    /** Parameters for new Objekt/Checkpoint/SofortPruefung. */
    public static List<NameValuePair> getObjektdatenSofortPruefungRequest(ServiceContext context) {
        // Nine pairs in a fixed order, each read straight from the context, from company id
        // through limit.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("c", context.getCompanyId()));
        nameValuePairs.add(new BasicNameValuePair("ort", context.getPlace()));
        nameValuePairs.add(new BasicNameValuePair("plz", context.getPostcode()));
        nameValuePairs.add(new BasicNameValuePair("strasse", context.getStreet()));
        nameValuePairs.add(new BasicNameValuePair("hsnr", context.getHsnr()));
        nameValuePairs.add(new BasicNameValuePair("we", context.getWe()));
        nameValuePairs.add(new BasicNameValuePair("he", context.getHe()));
        nameValuePairs.add(new BasicNameValuePair("kontierung", context.getKontierung()));
        nameValuePairs.add(new BasicNameValuePair("limit", context.getLimit()));

        return nameValuePairs;
    }

    /** Parameters for getVersion. */
    public static List<NameValuePair> getVersionRequest(ServiceContext context) {
        // The app name is the fixed text QDS; with no stored login info, getLoginInfo().getSid()
        // throws a NullPointerException here.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("nameOfApp", "QDS"));
        nameValuePairs.add(new BasicNameValuePair("sid", context.getLoginInfo().getSid()));

        return nameValuePairs;
    }
}
