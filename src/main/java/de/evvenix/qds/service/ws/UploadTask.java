/*
 * Uploads a zip prepared by a subclass. Subclasses set uploadFile in processRequest, and
 * sendRequest posts it as a multipart form with the file, its name and the login sid to the URI
 * built from command and params. A missing context, an unset file or a file absent from disk
 * returns "" before any network call. Any failure during the request also returns "".
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.service.ServiceContext;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class UploadTask extends AbstractTask {
    protected File uploadFile;

    public UploadTask(ServiceContext serviceContext) {
        super(serviceContext);
    }

    @Override
    protected String sendRequest(List<NameValuePair> params, String command) {
        if (serviceContext == null)
            return "";

        // Covers subclasses whose processRequest returned early on an empty list or threw before
        // assigning the file.
        if (uploadFile == null)
            return "";

        if (!uploadFile.exists())
            return "";

        String result = "";

        try {
            URI url = createURI(command, params);
            HttpClient httpclient = new DefaultHttpClient();
            // 3 selects a POST request
            HttpPost httpUpload = (HttpPost) createHttpRequest(3, url);

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Labelled application/zip; the file content is not checked here.
            reqEntity.addPart("file", new FileBody(uploadFile, "application/zip"));
            // The name goes as UTF-8 text; for example, a user path "a/b" packed by the sending
            // tasks gives "a.b.zip".
            reqEntity.addPart("filename", new StringBody(uploadFile.getName(), "text/plain", Charset.forName("UTF-8")));
            // Requires login info on the context, since the sid is read from it here.
            reqEntity.addPart("sid", new StringBody(serviceContext.getLoginInfo().getSid()));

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

        return result;
    }
}
