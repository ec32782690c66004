/*
 * Asks the server whether an object's QID is valid. processRequest takes the activity from
 * argument 0 and the object id from argument 2 into the service context, and argument 1 is not
 * read. getRequest and getCommand supply the parameters and the "/object/qid_valid" path.
 * processResponse stores any reply other than empty or "-1" as the valid status.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.service.RequestHelper;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.Utility;

import java.util.List;

import org.apache.http.NameValuePair;

public class QIDCheckTask extends AbstractTask {

    public QIDCheckTask(ServiceContext context) {
        super(context);
    }

    @Override
    protected void processRequest(Object... objectsData) {
        this.context = (BaseActivity) objectsData[0];
        String objectId = (String)objectsData[2];
        serviceContext.setObjectId(objectId);
    }

    @Override
    protected boolean processResponse(String objectsData) {
        if(Utility.isNullOrEmpty(objectsData)) {
            return false;
        }
        try {
            // -1 -> ungültig
            if(objectsData.equals("-1")) return false;
            // The raw reply text is stored unchanged as the status; nothing is parsed here.
            parse(objectsData);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void parse(String jsonData) {
        serviceContext.setQIDValidStatus(jsonData);
    }

    @Override
    protected List<NameValuePair> getRequest() {
        return RequestHelper.getQIDValid(this.getContext());
    }

    @Override
    protected String getCommand() {
        return "/object/qid_valid";
    }
}
