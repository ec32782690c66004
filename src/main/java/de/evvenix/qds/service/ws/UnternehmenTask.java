/*
 * Fetches the company list for the "company" command using login-company params, then rebuilds the
 * local company table from the JSON array reply. processRequest only records the activity that
 * parse later hands to DataBaseManager. A non-empty array wipes every stored company before
 * inserting the named entries. An empty array leaves the table as it was. Progress is published
 * once per array element.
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

public class UnternehmenTask extends AbstractTask {
    public UnternehmenTask(ServiceContext serviceContext) {
        super(serviceContext);
    }

    @Override
    protected void processRequest(Object... params) {
        // Must run before processResponse, because parse opens the database with this context.
        context = (BaseActivity) params[0];
    }

    @Override
    protected boolean processResponse(String response) {
        boolean blCompleted = false;

        // An empty or null reply is a failure and never reaches the database.
        if (Utility.isNullOrEmpty(response))
            return blCompleted;

        try {
            parse(response);
            blCompleted = true;
        } catch (Exception i) {
            i.printStackTrace();
        }

        return blCompleted;
    }

    /**
     * JSON errors are rethrown, so processResponse reports failure for a reply that is
     * not a JSON array.
     */
    public void parse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);

            de.evvenix.qds.database.CompanySQL companySQL = DataBaseManager.getInstance(context).getCompanySQL();
            // Deleting only for a non-empty array keeps the stored companies when the server sends
            // []. The delete precedes every insert, so a full pass leaves only this reply's named
            // companies.
            if (jsonArray.length() > 0) {

                companySQL.deleteAllData();
            } else {
                return;
            }

            int len = jsonArray.length();

            for (int counter = 0; counter < len; counter++) {

                JSONObject jsonObject = jsonArray.getJSONObject(counter);

                Company company = new Company();
                company.setCatalog(FunctionUtility.getStringValue(jsonObject, "catalog"));
                company.setCode(FunctionUtility.getStringValue(jsonObject, "code"));
                company.setName(FunctionUtility.getStringValue(jsonObject, "name"));
                company.setUuid(FunctionUtility.getStringValue(jsonObject, "uuid"));
                company.setMultiSelection(FunctionUtility.getStringValue(jsonObject, "multiSelection"));
                company.setBemerkung(FunctionUtility.getStringValue(jsonObject, "bemerkung"));

                // Entries with no name are dropped but still counted in the progress total.
                if (!Utility.isNullOrEmpty(company.getName()))
                    companySQL.insert(company);

                // Reports (done, total), for example (3, 10) after the third of ten elements.
                publishProgress(counter + 1, len);

            }


        } catch (JSONException e) {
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
