/*
 * Packs the list at params[1] into a zip by running a SendObjectListTask, then posts that zip
 * through UploadTask's multipart send to "object/update". The reply counts as success only when it
 * parses to an integer equal to the list size. In that case each item's id is published as
 * progress. The zip is deleted after every response check.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.model.ID;
import de.evvenix.qds.service.ServiceContext;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Uploads the object records at index 1 (ObjektDaten or ObjektDatenSofortpruefung) as a zip of
 * JSON, packed as SendObjectListTask packs them.
 */
public class SendObjektDatenTask extends UploadTask {
    List<ID> sendingList;

    public SendObjektDatenTask(ServiceContext httpService) {
        super(httpService);
    }

    @Override
    protected boolean processResponse(String response) {

        boolean blCompleted = false;
        try {
            if (Integer.parseInt(response) == sendingList.size()) {
                // Raw map with each id as both key and value, so duplicate ids collapse into one
                // entry.
                HashMap params = new HashMap();
                for (ID o : sendingList) {
                    params.put(o.getId(), o.getId());
                }

                publishProgress(params);

                blCompleted = true;
            }
        } catch (Exception e) {
        }

        // Runs whether or not the count matched, so a retry needs processRequest again to rebuild
        // the zip.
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
        sendingList = (List<ID>) params[1];
        // The packer writes the zip and its file is reused here. With an empty list the packer
        // returns early, uploadFile stays null, and sendRequest returns "", which fails parseInt.
        SendObjectListTask packer = new SendObjectListTask(serviceContext);
        packer.processRequest(params);
        uploadFile = packer.uploadFile;
    }

}
