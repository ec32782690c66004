/*
 * Replaces the base send with a multipart POST whose parts c, Id, geo_L and geo_B come from the
 * service context. Subclasses must therefore store those values in processRequest before the send.
 * The reply body is returned as UTF-8 text. Any exception is logged and yields "", which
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

public abstract class UploadObjectCoordinateTask extends AbstractTask {
    protected File uploadFile;

    public UploadObjectCoordinateTask(ServiceContext serviceContext) {
        super(serviceContext);
    }

    @Override
    protected String sendRequest(List<NameValuePair> params, String command) {
        // Without a context there is nothing to read, so "" is returned instead of throwing.
        if (serviceContext == null)
            return "";

        String result = "";

        try {
            URI url = createURI(command, params);
            HttpClient httpclient = new DefaultHttpClient();
            // 3 selects a POST request
            HttpPost httpUpload = (HttpPost) createHttpRequest(3, url);

            // Browser-compatible mode writes the parts the way an HTML form post would.
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("c", new StringBody(serviceContext.getCompanyId()));
            reqEntity.addPart("Id", new StringBody(serviceContext.getObjectId()));
            reqEntity.addPart("geo_L", new StringBody(serviceContext.getGeo_L()));
            reqEntity.addPart("geo_B", new StringBody(serviceContext.getGeo_B()));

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

        // Still "" if any step threw, since result is assigned only after the whole body was read.
        return result;
    }
}
