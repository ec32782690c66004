/*
 * Fetches company records from a web service and replaces the local company table with them.
 * processRequest stores the activity passed in as context. getCommand and getRequest supply the
 * command and parameters for the call. processResponse hands the response text to parse, which
 * uses that context to reach the database. Any parsing failure makes processResponse return false.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.database.CompanySQL;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.model.Company;
import de.evvenix.qds.service.RequestHelper;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.Utility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyTask extends AbstractTask {

    public CompanyTask(ServiceContext serviceContext) {
        super(serviceContext);
    }

    @Override
    protected void processRequest(Object... values) {
        // values[0] must be a BaseActivity; parse later reads this field to reach the database.
        context = (BaseActivity) values[0];
    }

    @Override
    protected boolean processResponse(String data) {

        // A null or empty body counts as failure, and stored data is left untouched.
        if (Utility.isNullOrEmpty(data)) {
            return false;
        }
        try {
            parse(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void parse(String data) {
        try {
            JSONArray jarray = new JSONArray(data);
            Company company;
            JSONObject currentJSONObject;
            int length = jarray.length();
            CompanySQL companySQL = DataBaseManager.getInstance(context).getCompanySQL();

            // Existing rows are deleted only when the response holds at least one entry, so an
            // empty array "[]" keeps the stored companies.
            if (jarray.length() > 0) {

                companySQL.deleteAllData();
            }

            for (int i = 0; i < length; i++) {
                currentJSONObject = jarray.getJSONObject(i);
                company = new Company();

                company.setCatalog(FunctionUtility.getStringValue(currentJSONObject, "catalog"));
                company.setCode(FunctionUtility.getStringValue(currentJSONObject, "code"));
                company.setName(FunctionUtility.getStringValue(currentJSONObject, "name"));
                company.setUuid(FunctionUtility.getStringValue(currentJSONObject, "uuid"));
                company.setMultiSelection(FunctionUtility.getStringValue(currentJSONObject, "multiSelection"));
                company.setBemerkung(FunctionUtility.getStringValue(currentJSONObject, "bemerkung"));

                // Entries with no name are not inserted, but they still count toward progress.
                if (!Utility.isNullOrEmpty(company.getName())) {
                    companySQL.insert(company);
                }

                // Reports entries handled against the total, e.g. 3 of 10 after the third entry.
                publishProgress(i + 1, length);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Wraps the checked exception so that processResponse's catch turns it into a false
            // result.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected List<NameValuePair> getRequest() {
        return RequestHelper.getLoginCompanyParams(getContext());
    }

    @Override
    protected String getCommand() {
        return "company";
    }
}
