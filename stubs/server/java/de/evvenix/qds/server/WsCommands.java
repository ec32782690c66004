package de.evvenix.qds.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's server: the commands under /ws/client/ that the app's tasks in
 * service/ws send, answered from the store in the shapes those tasks parse.
 */
final class WsCommands {

    /** The search fields of "suggestion", in the app's order. */
    private static final String[] SEARCH_FIELDS = {"ort", "plz", "strasse", "hsnr", "we", "he", "kontierung"};

    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    WsCommands(Store store) {
        this.store = store;
    }

    Reply handle(String command, Request r) throws SQLException, IOException {
        switch (command) {
            case "login":
                return login(r);
            case "getVersion":
                return version(r);
            case "company":
                return companies(r);
            case "user":
                return users(r);
            case "pruefungen/status":
                return checkCounts(r);
            case "suggestion":
                return search(r);
            case "suggestion/QID":
                return byQid(r);
            case "suggestion/qid_valid":
                return byQidValid(r);
            case "object/qid_valid":
                return qidValid(r);
            case "object/QID/update":
                return assignQid(r);
            case "object/QID/reset":
                return resetQid(r);
            case "object/update":
                return r.file("file") != null ? storeObjects(r) : coordinate(r);
            case "uploaddata/whg":
                return storeObjects(r);
            case "data":
                return data(r);
            case "data/lv":
                return dataLv(r);
            case "uploaddata":
                return deliver(r);
            case "uploadimage":
                return photos(r);
            default:
                return Reply.error(404, "unknown command");
        }
    }

    /** A wrong user name or password is answered "invalid", which the app's login task refuses. */
    private Reply login(Request r) throws SQLException {
        String user = r.get("u");
        String password = r.get("p");
        Map<String, String> row = user == null || password == null ? null : store.login(user, password);
        if (row == null) {
            return Reply.text("invalid");
        }
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("sid", store.openSession(user));
        answer.put("uuid", row.get("username"));
        answer.put("name", row.get("name"));
        return Reply.json(gson.toJson(answer));
    }

    private Reply version(Request r) throws SQLException {
        if (store.sessionUser(r.get("sid")) == null) {
            return Reply.refused();
        }
        Map<String, String> version = store.version(r.get("nameOfApp"));
        return version == null ? Reply.refused() : Reply.json(gson.toJson(version));
    }

    private Reply companies(Request r) throws SQLException {
        String user = store.sessionUser(r.get("sid"));
        if (user == null || (r.get("u") != null && !r.get("u").equals(user))) {
            return Reply.refused();
        }
        return Reply.json(gson.toJson(store.companies(user)));
    }

    private Reply users(Request r) throws SQLException {
        String company = r.get("c");
        if (!store.companyExists(company)) {
            return Reply.refused();
        }
        return Reply.json(gson.toJson(store.users(company)));
    }

    private Reply checkCounts(Request r) throws SQLException {
        if (!store.isMember(r.get("u"), r.get("c"))) {
            return Reply.refused();
        }
        return Reply.text(store.checkCounts(r.get("u"), r.get("c")));
    }

    /** The company's objects matching every given field; nothing found is an empty answer. */
    private Reply search(Request r) throws SQLException {
        String company = r.get("c");
        if (!store.companyExists(company)) {
            return Reply.refused();
        }
        Map<String, String> filters = new LinkedHashMap<>();
        for (String field : SEARCH_FIELDS) {
            if (r.get(field) != null) {
                filters.put(field, r.get(field));
            }
        }
        Integer limit = Store.isNumber(r.get("limit")) ? Integer.valueOf(r.get("limit")) : null;
        List<Map<String, String>> objects = store.searchObjects(company, filters, limit);
        return objects.isEmpty() ? Reply.empty() : Reply.json(gson.toJson(objects));
    }

    /** The objects carrying the QID; none is exactly "[]", which the app takes as "unknown QID". */
    private Reply byQid(Request r) throws SQLException {
        String company = r.get("c");
        if (!store.companyExists(company)) {
            return Reply.refused();
        }
        String qid = r.get("QID");
        return Reply.json(gson.toJson(qid == null ? new ArrayList<>() : store.objectsByQid(company, qid)));
    }

    private Reply byQidValid(Request r) throws SQLException {
        String company = r.get("c");
        if (!store.companyExists(company)) {
            return Reply.refused();
        }
        return Reply.json(gson.toJson(store.objectsByQidValid(company, list(r.get("qid_valid")))));
    }

    /** The object's QID state as bare digits, "-1" for an object the company does not have. */
    private Reply qidValid(Request r) throws SQLException {
        String id = r.get("Id");
        String state = Store.isNumber(id) ? store.qidValid(r.get("c"), id) : null;
        return Reply.text(state == null ? "-1" : state);
    }

    private Reply assignQid(Request r) throws SQLException {
        String qid = r.get("QID");
        int count = qid == null ? 0 : store.assignQid(r.get("c"), list(r.get("Id")), qid);
        return Reply.text(count > 0 ? "1" : "0");
    }

    private Reply resetQid(Request r) throws SQLException {
        return Reply.text(store.resetQid(r.get("c"), list(r.get("Id"))) > 0 ? "1" : "0");
    }

    /** The coordinate the app captured for an object, stored under the part names it was sent with. */
    private Reply coordinate(Request r) throws SQLException {
        String geoL = r.get("geo_L");
        String geoB = r.get("geo_B");
        String id = r.get("Id");
        if (geoL == null || geoB == null || !Store.isNumber(id)) {
            return Reply.text("0");
        }
        return Reply.text(store.setCoordinate(r.get("c"), id, geoL, geoB) > 0 ? "1" : "0");
    }

    /** Object data sent back as a zip of JSON; the answer is the number of objects stored. */
    private Reply storeObjects(Request r) throws SQLException, IOException {
        String sid = r.get("sid");
        String user = store.sessionUser(sid);
        Request.Part file = r.file("file");
        if (user == null || file == null) {
            return Reply.text("0");
        }
        int count = store.storeObjects(Uploads.records(file.content), store.sessionCompany(sid));
        store.logUpload("objektdaten", user, file.filename, "", count);
        return Reply.text(String.valueOf(count));
    }

    /**
     * The download of the sync tasks. With objectID: those objects of the company and their open
     * checks (anyone's, or only the substitute's when u names one without a session); with
     * all=0: the user's object list only; otherwise everything of the user. The user is u when
     * given (a substitute), else the session's user.
     */
    private Reply data(Request r) throws SQLException, IOException {
        String sid = r.get("sid");
        String company = r.get("c");
        String substitute = r.get("u");
        String user = substitute != null ? substitute : store.sessionUser(sid);
        if (sid != null && store.sessionUser(sid) == null) {
            return Reply.refused();
        }
        if (user == null || !store.isMember(user, company)) {
            return Reply.refused();
        }
        if (sid != null) {
            store.rememberCompany(sid, company);
        }
        if (r.get("objectID") != null) {
            String checksOf = sid == null ? substitute : null;
            return Reply.zip(Export.listed(store, company, user, list(r.get("objectID")), checksOf));
        }
        if ("0".equals(r.get("all"))) {
            return Reply.zip(Export.objectList(store, company, user, list(r.get("intervalID"))));
        }
        return Reply.zip(Export.full(store, company, user));
    }

    /** The LV download: the listed objects (found by the LV search) with their open checks, for user u. */
    private Reply dataLv(Request r) throws SQLException, IOException {
        String user = r.get("u");
        String company = r.get("c");
        if (!store.isMember(user, company)) {
            return Reply.refused();
        }
        return Reply.zip(Export.listed(store, company, user, list(r.get("objectID")), null));
    }

    /** Finished checks and presence records; the answer is the number of records stored. */
    private Reply deliver(Request r) throws SQLException, IOException {
        String sid = r.get("sid");
        String user = store.sessionUser(sid);
        Request.Part file = r.file("file");
        if (user == null || file == null) {
            return Reply.text("0");
        }
        String company = store.sessionCompany(sid);
        int count = 0;
        for (Map<String, String> record : Uploads.records(file.content)) {
            if (store.deliver(record, user, company, "uploaddata")) {
                count++;
            }
        }
        store.logUpload("pruefungen", user, file.filename, "", count);
        return Reply.text(String.valueOf(count));
    }

    /** Photos are kept beside the store; the answer is the number of files kept. */
    private Reply photos(Request r) throws SQLException, IOException {
        String user = store.sessionUser(r.get("sid"));
        if (user == null) {
            return Reply.text("<error>ESID</error>");
        }
        Request.Part file = r.file("file");
        if (file == null) {
            return Reply.text("0");
        }
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
        File folder = new File(new File(new File(store.directory(), "fotos"), user), stamp);
        String zipName = new File(file.filename == null || file.filename.isEmpty() ? "fotos.zip" : file.filename).getName();
        int count = Uploads.keepPhotos(file.content, zipName, folder);
        store.logUpload("fotos", user, file.filename, folder.getPath(), count);
        return Reply.text(String.valueOf(count));
    }

    /** A comma list ("12,17," or "0,1") as its non-empty, trimmed items. */
    private static List<String> list(String text) {
        List<String> result = new ArrayList<>();
        if (text != null) {
            for (String item : text.split(",")) {
                if (!item.trim().isEmpty()) {
                    result.add(item.trim());
                }
            }
        }
        return result;
    }
}
