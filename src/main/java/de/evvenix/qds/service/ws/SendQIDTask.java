/*
 * Copies company id, object id and QID from three string arguments into the shared service
 * context, where UploadObjectQIDTask's sendRequest reads them for a POST to "object/QID/update".
 * Only an integer reply of 1 or 2 counts as success.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.service.ServiceContext;

import java.util.List;

import org.apache.http.NameValuePair;

public class SendQIDTask extends UploadObjectQIDTask {
    String jsonString;

    public SendQIDTask(ServiceContext httpService) {
        super(httpService);
    }

    @Override
    protected boolean processResponse(String response) {

        boolean blCompleted = false;
        try {
            // An empty or non-numeric reply throws here and is swallowed, leaving false; "3" also
            // gives false.
            int result = Integer.parseInt(response);
            if (result == 1 || result == 2) {
                blCompleted = true;
            }
        } catch (Exception e) {
        }

        return blCompleted;
    }

    @Override
    protected String getCommand() {
        return "object/QID/update";
    }

    @Override
    protected List<NameValuePair> getRequest() {


        return null;
    }


    @Override
    protected void processRequest(Object... params) {
        // Arguments must be Strings in this order; fewer than three throws.
        String sid = (String) params[0];
        String objectId = (String) params[1];
        String qid = (String) params[2];

        getContext().setCompanyId(sid);
        getContext().setObjectId(objectId);
        getContext().setQid(qid);
    }


}
