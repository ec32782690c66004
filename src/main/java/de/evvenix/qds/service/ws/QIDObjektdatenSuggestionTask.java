/*
 * Downloads QID suggestion object data and replaces the local ObjektDaten table with it.
 * processResponse passes any non-empty reply to parse. parse reads a JSON array, clears the table
 * when rows are expected, and inserts one ObjektDaten per element, stamped with the current user
 * name and company id from the service context. A JSON error is rethrown as RuntimeException,
 * which processResponse catches and turns into false; rows inserted before the failing element
 * stay in the table.
 */
package de.evvenix.qds.service.ws;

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

public class QIDObjektdatenSuggestionTask extends AbstractTask {

	public QIDObjektdatenSuggestionTask(ServiceContext context) {
		super(context);
	}
	@Override
	protected void processRequest(Object... objectsData) {

	}

	@Override
	protected boolean processResponse(String objectsData) {
		// A null or empty body means nothing to store, and the table is left untouched.
		if(Utility.isNullOrEmpty(objectsData)) {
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
		ObjektDatenSQL objektDatenSQL = DataBaseManager.getInstance(context).getObjektDatenSQL();
		try {
			JSONArray jsonArray = new JSONArray(jsonData);
			// The table is cleared only once the body has parsed as an array, and not when it
			// ends with "[]", so an empty result such as "[]" keeps the existing rows.
			if (!jsonData.endsWith("[]")) {
				objektDatenSQL.deleteAllData();
			}
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {

				// getJSONObject throws JSONException when an element is not an object, which stops
				// the loop at that element.
				JSONObject jObject = jsonArray.getJSONObject(i);
				ObjektDaten od = new ObjektDaten();
				// Each field is read by its key through FunctionUtility.getStringValue; org.json
				// keys are case-sensitive, so "geo_L" and "geo_B" must match the reply's spelling
				// exactly.
				od.setId(FunctionUtility.getStringValue(jObject, "id"));
				od.setQId(FunctionUtility.getStringValue(jObject, "qid"));
				od.setWe(FunctionUtility.getStringValue(jObject, "we"));
				od.setHe(FunctionUtility.getStringValue(jObject, "he"));
				od.setMe(FunctionUtility.getStringValue(jObject, "me"));
				od.setKontierung(FunctionUtility.getStringValue(jObject, "kontierung"));
				od.setBundesland(FunctionUtility.getStringValue(jObject, "bundesland"));
				od.setPlz(FunctionUtility.getStringValue(jObject, "plz"));
				od.setOrt(FunctionUtility.getStringValue(jObject, "ort"));
				od.setOrtsteil(FunctionUtility.getStringValue(jObject, "ortsteil"));
				od.setStrasse(FunctionUtility.getStringValue(jObject, "strasse"));
				od.setHsnr(FunctionUtility.getStringValue(jObject, "hsnr"));
				od.setArt(FunctionUtility.getStringValue(jObject, "art"));
				od.setBaujahr(FunctionUtility.getStringValue(jObject, "baujahr"));
				od.setTeam(FunctionUtility.getStringValue(jObject, "team"));
				od.setGeo_L(FunctionUtility.getStringValue(jObject, "geo_L"));
				od.setGeo_B(FunctionUtility.getStringValue(jObject, "geo_B"));
				od.setPruefer(FunctionUtility.getStringValue(jObject, "pruefer"));
				// User and company are not part of the reply; they come from the service context,
				// so every inserted row carries the current account's values.
				od.setAppUser(serviceContext.getUsername());
				od.setCompany(serviceContext.getCompanyId());
				objektDatenSQL.insert(od);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	protected List<NameValuePair> getRequest() {
		return RequestHelper.getQIDSuggestionList(this.getContext());
	}

	@Override
	protected String getCommand() {
		// Relative path without a leading slash, unlike "/object/qid_valid" in QIDCheckTask.
		return "suggestion/qid_valid";
	}

}
