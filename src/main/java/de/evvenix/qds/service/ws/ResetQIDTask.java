/*
 * Resets an object's QID on the server. processRequest puts the company id from argument 0 and the
 * object id from argument 1 on the context, the inherited multipart POST goes to
 * "object/QID/reset", and a reply of "1" or "2" counts as success.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.service.ServiceContext;

import java.util.List;

import org.apache.http.NameValuePair;

public class ResetQIDTask extends ResetQIDObjectTask {

    String jsonString;

    public ResetQIDTask(ServiceContext context) {
        super(context);
    }

    @Override
    protected void processRequest(Object... objectsData) {
        String companyId = (String)objectsData[0];
        String objectId = (String)objectsData[1];

        getContext().setCompanyId(companyId);
        getContext().setObjectId(objectId);
    }

    @Override
    protected boolean processResponse(String objectsData) {
        boolean returnValue = false;
        try {
        	// A non-numeric or empty reply throws and leaves the result false; numbers such as "0"
        	// or "3" also give false.
        	int success = Integer.parseInt(objectsData);
        	if (success == 1 || success == 2) {
        		returnValue = true;
        	}
        } catch (Exception e) {
        }
        return returnValue;
    }

    @Override
    protected String getCommand() {
        return "object/QID/reset";
    }

    @Override
    protected List<NameValuePair> getRequest() {
        // No parameters; the inherited sendRequest puts the ids into the multipart body.
        return null;
    }
}
