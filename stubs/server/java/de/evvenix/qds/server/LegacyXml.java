/*
 * Answers the XML posts. The body is decoded as strict UTF-8, falling back to ISO-8859-1. Photo
 * posts, recognised by the text "<toni.photo>", are read with regular expressions before any
 * parsing; everything else is parsed with DOCTYPE declarations refused, and the root tag chooses
 * login, logout or deliver. The sid comes from userdata/sid, and child and text pass null down a
 * missing path instead of throwing, so a missing sid reaches the store as null. deliver maps each
 * pruefung through DELIVER_FIELDS, turning empty, "null" and all-zero dates into null, and answers
 * with one status per check.
 */
package de.evvenix.qds.server;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the company's server: the older XML commands, posted to "/", that live code of the
 * app still sends: toni.login with usercompany (service/LoginCompanyTask), toni.logout
 * (service/LogoutTask), toni.deliver (service/SendFinishedTodoTask) and toni.photo
 * (service/SendImageTask). The app writes the XML as UTF-8, as it declares; a body that is not
 * valid UTF-8 is read as ISO-8859-1.
 * The app deletes every "null" from the answer, so no answer contains that text.
 */
final class LegacyXml {

    /** toni.deliver element name to the field name of the app's JSON check record. */
    private static final String[][] DELIVER_FIELDS = {
            {"id", "Id"}, {"ObjektID", "objektID"}, {"KatalogID", "katalogID"}, {"ObjStartZeit", "objStartZeit"},
            {"ObjEndZeit", "objEndZeit"}, {"StartZeit", "startZeit"}, {"EndZeit", "endZeit"}, {"geo_L", "geo_L"},
            {"geo_B", "geo_B"}, {"status", "status"}, {"bemerkung", "bemerkung"}};

    private final Store store;

    LegacyXml(Store store) {
        this.store = store;
    }

    Reply handle(Request r) throws SQLException, IOException {
        if (decode(r.body).contains("<toni.photo>")) {
            return photo(decode(r.body));
        }
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(decode(r.body))));
            root = doc.getDocumentElement();
        } catch (Exception e) {
            return Reply.error(400, "<error>ERROR</error>");
        }
        String sid = text(child(child(root, "userdata"), "sid"));
        switch (root.getTagName()) {
            case "toni.login":
                return login(child(root, "userdata"));
            case "toni.logout":
                return Reply.xml("<toni.logout><error>" + (store.closeSession(sid) ? "SUCCESS" : "ESID")
                        + "</error></toni.logout>");
            case "toni.deliver":
                return deliver(root, sid);
            default:
                return Reply.xml("<error>ERROR</error>");
        }
    }

    /**
     * The company login: user and password must match and the user must belong to the company; then
     * a session in that company is opened and answered as sessionid. Otherwise there is no sessionid.
     */
    private Reply login(Element data) throws SQLException {
        String user = text(child(data, "user"));
        String company = text(child(data, "usercompany"));
        Map<String, String> row = user == null ? null : store.login(user, text(child(data, "password")));
        if (row == null || !store.isMember(user, company)) {
            return Reply.xml("<toni.login><error>ELOGIN</error></toni.login>");
        }
        String sid = store.openSession(user);
        store.rememberCompany(sid, company);
        return Reply.xml("<toni.login><sessionid><sid>" + sid + "</sid><uuid>" + escape(user) + "</uuid><name>"
                + escape(row.get("name")) + "</name></sessionid></toni.login>");
    }

    /**
     * Stores each check like the uploaddata command does. In the app's offline mode the session id
     * is empty; the checks are then taken by their ids.
     */
    private Reply deliver(Element root, String sid) throws SQLException {
        String user = store.sessionUser(sid);
        String company = store.sessionCompany(sid);
        StringBuilder answer = new StringBuilder("<toni.deliver>");
        NodeList checks = root.getElementsByTagName("pruefung");
        for (int i = 0; i < checks.getLength(); i++) {
            Element check = (Element) checks.item(i);
            Map<String, String> record = new LinkedHashMap<>();
            for (String[] field : DELIVER_FIELDS) {
                String v = text(child(check, field[0]));
                if (v != null && (v.isEmpty() || v.equals("null") || v.equals("0000-00-00 00:00:00"))) {
                    v = null;
                }
                record.put(field[1], v);
            }
            boolean stored = store.deliver(record, user, company, "toni.deliver");
            answer.append("<status><id>").append(escape(record.get("Id") == null ? "" : record.get("Id")))
                    .append("</id><error>").append(stored ? "SUCCESS" : "EFAILED")
                    .append("</error><text>").append(stored ? "gespeichert" : "nicht gespeichert")
                    .append("</text></status>");
        }
        return Reply.xml(answer.append("</toni.deliver>").toString().replace("null", ""));
    }

    /**
     * The photo zip of service/SendImageTask, Base64 in a CDATA section of a malformed element
     * ("&lt; file&gt;"), so it is read by pattern, not parsed. Kept as the uploadimage command keeps
     * photos; without a session (offline mode) under "ohne-sitzung".
     */
    private Reply photo(String xml) throws SQLException, IOException {
        Matcher data = Pattern.compile("<!\\[CDATA\\[(.*?)\\]\\]>", Pattern.DOTALL).matcher(xml);
        Matcher sid = Pattern.compile("<sid>(.*?)</sid>").matcher(xml);
        Matcher name = Pattern.compile("<filename>(.*?)</filename>").matcher(xml);
        String user = sid.find() ? store.sessionUser(sid.group(1)) : null;
        String zipName = name.find() ? new File(name.group(1)).getName() : "fotos.zip";
        int count = 0;
        File folder = null;
        if (data.find()) {
            String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
            folder = new File(new File(new File(store.directory(), "fotos"), user != null ? user : "ohne-sitzung"), stamp);
            count = Uploads.keepPhotos(Base64.getMimeDecoder().decode(data.group(1).trim()), zipName, folder);
        }
        store.logUpload("fotos", user, zipName, folder == null ? "" : folder.getPath(), count);
        return Reply.xml("<toni.photo><error>" + (count > 0 ? "SUCCESS" : "ERROR") + "</error></toni.photo>");
    }

    private static String decode(byte[] body) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(body)).toString();
        } catch (CharacterCodingException e) {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    private static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent().trim();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
