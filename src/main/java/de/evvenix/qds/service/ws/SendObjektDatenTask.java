package de.evvenix.qds.service.ws;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.service.ServiceContext;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * processRequest sets only the context, so sendingList and uploadFile must be set elsewhere before
 * the response arrives.
 */
public class SendObjektDatenTask extends UploadTask {
    List<ObjektDaten> sendingList;

    public SendObjektDatenTask(ServiceContext httpService) {
        super(httpService);
    }

    @Override
    protected boolean processResponse(String response) {

        boolean blCompleted = false;
        try {
            // The reply must equal the number of records; on a match each record id is published
            // as both key and value of the progress map.
            if (Integer.parseInt(response) == sendingList.size()) {
                HashMap params = new HashMap();
                for (ObjektDaten o : sendingList) {
                    params.put(o.getId(), o.getId());
                }

                publishProgress(params);

                blCompleted = true;
            }
        } catch (Exception e) {
        }

        // The zip is deleted whatever the result.
        if (uploadFile != null && uploadFile.exists())
            uploadFile.delete();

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
        context = (BaseActivity) params[0];
    }

}
