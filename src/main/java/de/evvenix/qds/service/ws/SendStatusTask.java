/*
 * Stores company id, object id and both coordinates in the shared service context, where
 * UploadObjectCoordinateTask's sendRequest reads them for a POST to "object/update". Only a reply
 * parsing to the integer 1 counts as success.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.service.ServiceContext;

import java.util.List;

import org.apache.http.NameValuePair;

public class SendStatusTask extends UploadObjectCoordinateTask {
    String jsonString;

    public SendStatusTask(ServiceContext context) {
        super(context);
    }

    @Override
    protected boolean processResponse(String response) {

        boolean blCompleted = false;
        try {
            // For example "1" gives true, "2" gives false, and "" throws in parseInt, which is
            // swallowed, so it also gives false.
            if (Integer.parseInt(response) == 1) {
                blCompleted = true;
            }
        } catch (Exception e) {
        }

        return blCompleted;
    }

    @Override
    protected String getCommand() {
        return "object/update";
    }

    @Override
    protected List<NameValuePair> getRequest() {


        return null;
    }


    @Override
    protected void processRequest(Object... params) {
        // Arguments are, in order, company id, object id, latitude (geo_B) and longitude (geo_L), all strings.
        String sid = (String) params[0];
        String objectId = (String) params[1];
        String geo_B = (String) params[2];
        String geo_L = (String) params[3];

        // These values must be set before sendRequest runs, since it reads them from the same
        // context rather than from request params.
        getContext().setCompanyId(sid);
        getContext().setObjectId(objectId);
        getContext().setGeo_L(geo_L);
        getContext().setGeo_B(geo_B);
    }


}
