/*
 * Downloads users with the "user" command and replaces the local user table with the reply's named
 * users, leaving out the logged-in one. processRequest does nothing, so parse relies on whatever
 * context the base task already holds. An empty or null reply, or an empty array, leaves the table
 * unchanged.
 */
package de.evvenix.qds.service.ws;

import android.text.TextUtils;

import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.UserSQL;
import de.evvenix.qds.model.User;
import de.evvenix.qds.service.RequestHelper;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.Utility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTask extends AbstractTask {
    public UserTask(ServiceContext serviceContext) {
        super(serviceContext);
    }

    @Override
    protected void processRequest(Object... params) {

    }

    @Override
    public List<NameValuePair> getRequest() {
        return RequestHelper.getUserParams(getContext());
    }

    @Override
    protected boolean processResponse(String response) {
        boolean blCompleted = false;

        // Failure without touching the database.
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
     * Starts the task with the string as its only argument; this class's processRequest reads no
     * arguments.
     */
    public void login(String response) {

        execute(response);
    }

    /**
     * JSON errors are rethrown unchecked, so processResponse reports failure.
     */
    public void parse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);

            UserSQL userSQL = DataBaseManager.getInstance(context).getUserSQL();
            // A non-empty array wipes every stored user before any insert; [] keeps the existing
            // rows.
            if (jsonArray.length() > 0) {

                userSQL.deleteAllData();
            } else {
                return;
            }

            int len = jsonArray.length();

            for (int counter = 0; counter < len; counter++) {

                JSONObject jsonObject = jsonArray.getJSONObject(counter);

                User user = new User();
                // The insert check uses TextUtils.equals, which treats two nulls as equal. A user
                // with no userId is therefore also skipped when the username is null.
                user.setUserId(FunctionUtility.getStringValue(jsonObject, "userId"));

                user.setSurname(FunctionUtility.getStringValue(jsonObject, "surname"));
                user.setName(FunctionUtility.getStringValue(jsonObject, "name"));

                // the logged-in user is not stored
                if (!Utility.isNullOrEmpty(user.getName()) && !TextUtils.equals(user.getUserId(), getContext().getUsername()))
                    userSQL.insert(user);

                // Skipped entries still count, for example (2, 5) after the second of five.
                publishProgress(counter + 1, len);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    @Override
    protected String getCommand() {
        return "user";
    }
}
