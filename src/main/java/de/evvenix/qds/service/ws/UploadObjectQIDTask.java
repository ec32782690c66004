/*
 * Sends an object's QID as a multipart POST whose parts c, Id and QID are read from the service
 * context. Subclasses must therefore store those three values in processRequest before the send.
 * The reply body is returned as UTF-8 text. A missing context or any exception yields "", which
 * subclasses treat as failure.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.service.ServiceContext;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class UploadObjectQIDTask extends AbstractTask {
    protected File uploadFile;

    public UploadObjectQIDTask(ServiceContext serviceContext) {
        super(serviceContext);
    }

    @Override
    protected String sendRequest(List<NameValuePair> params, String command) {
        // No context means no values to send, so "" is returned without a request.
        if (serviceContext == null)
            return "";

        String result = "";

        try {
            URI url = createURI(command, params);
            HttpClient httpclient = new DefaultHttpClient();
            // 3 selects a POST request
            HttpPost httpUpload = (HttpPost) createHttpRequest(3, url);

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("c", new StringBody(serviceContext.getCompanyId()));
            reqEntity.addPart("Id", new StringBody(serviceContext.getObjectId()));
            // The QID value is read from the same context field that SendQIDTask fills.
            reqEntity.addPart("QID", new StringBody(serviceContext.getQid()));


            httpUpload.setEntity(reqEntity);

            HttpResponse response;
            response = httpclient.execute(httpUpload);

            HttpEntity entity = response.getEntity();

            result = EntityUtils.toString(entity, "UTF-8");
            httpclient.getConnectionManager().shutdown();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays "" when an exception was caught, since result is set only after the full body was
        // read.
        return result;
    }
}
