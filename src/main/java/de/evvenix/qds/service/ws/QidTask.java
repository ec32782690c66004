/*
 * Looks up object data for one company and QID and loads it into the local ObjektDaten table.
 * processRequest takes the activity, company id and QID from arguments 0 to 2 and puts the ids on
 * the context. getRequest builds the parameters for "/suggestion/QID" from that context.
 * processResponse rejects an empty body or exactly "[]", and otherwise calls parse, which clears
 * the table only when the array has elements and then inserts each element that has a non-empty
 * id. Parse failures surface as a false result.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.service.RequestHelper;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.Utility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QidTask extends AbstractTask {

    public QidTask(ServiceContext context) {
        super(context);
    }

    @Override
    protected void processRequest(Object... objectsData) {
        this.context = (BaseActivity)objectsData[0];
        String companyId = (String)objectsData[1];
        String qid = (String)objectsData[2];

        // The ids are kept on the same context object that getRequest passes to
        // RequestHelper.getQIDParams.
        getContext().setCompanyId(companyId);
        getContext().setQid(qid);
    }

    @Override
    protected boolean processResponse(String objectsData) {
        // Exactly "[]" returns false before parsing; another empty array such as "[ ]" still
        // reaches parse and returns true with the table unchanged, because of the length check
        // there.
        if(Utility.isNullOrEmpty(objectsData) || objectsData.equals("[]")) {
            return false;
        }
        try {
            parse(objectsData);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void parse(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            ObjektDatenSQL objektDatenSQL = DataBaseManager.getInstance(context).getObjektDatenSQL();
            // The table is cleared once, before any insert, so the reply replaces earlier rows
            // rather than merging with them; a JSONException part way leaves the table partly
            // refilled.
            if (jsonArray.length() > 0) {
                objektDatenSQL.deleteAllData();
            }

            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {

                JSONObject jObject = jsonArray.getJSONObject(i);
                ObjektDaten od = new ObjektDaten();
                od.setId(FunctionUtility.getStringValue(jObject, "id"));
                od.setQId(FunctionUtility.getStringValue(jObject, "qid"));
                od.setWe(FunctionUtility.getStringValue(jObject, "we"));
                od.setHe(FunctionUtility.getStringValue(jObject, "he"));
                od.setMe(FunctionUtility.getStringValue(jObject, "me"));
                od.setKontierung(FunctionUtility.getStringValue(jObject, "kontierung"));
                od.setBundesland(FunctionUtility.getStringValue(jObject, "bundesland"));
                od.setPlz(FunctionUtility.getStringValue(jObject, "plz"));
                od.setOrt(FunctionUtility.getStringValue(jObject, "ort"));
                od.setStrasse(FunctionUtility.getStringValue(jObject, "strasse"));
                od.setHsnr(FunctionUtility.getStringValue(jObject, "hsnr"));
                od.setArt(FunctionUtility.getStringValue(jObject, "art"));
                od.setBaujahr(FunctionUtility.getStringValue(jObject, "baujahr"));
                od.setTeam(FunctionUtility.getStringValue(jObject, "team"));
                od.setGeo_L(FunctionUtility.getStringValue(jObject, "geo_L"));
                od.setGeo_B(FunctionUtility.getStringValue(jObject, "geo_B"));
                od.setPruefer(FunctionUtility.getStringValue(jObject, "pruefer"));
                // Elements without an id are skipped, e.g. a reply of three objects where one has
                // an empty "id" stores two rows. Unlike QIDObjektdatenSuggestionTask, no app user
                // or company is set on these rows.
                if (!Utility.isNullOrEmpty(od.getId())) {
                    objektDatenSQL.insert(od);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected List<NameValuePair> getRequest() {
        return RequestHelper.getQIDParams(getContext());
    }

    @Override
    protected String getCommand() {
        return "/suggestion/QID";
    }
}
