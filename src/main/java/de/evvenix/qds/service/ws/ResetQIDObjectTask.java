/*
 * Base for tasks that send the current company id and object id to the server as a multipart POST
 * form. sendRequest builds the URI from the command and parameter list, posts the parts "c" and
 * "Id" taken from the service context, and returns the response body decoded as UTF-8. Any
 * exception is printed and yields an empty string, as does a missing service context.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.service.ServiceContext;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public abstract class ResetQIDObjectTask extends AbstractTask {

    protected File uploadFile;

    public ResetQIDObjectTask(ServiceContext context) {
        super(context);
    }

    @Override
    protected String sendRequest(List<NameValuePair> parameter, String command) {
        if(this.serviceContext == null) {
            return "";
        }
        String returnMessage = "";
        URI uri;
        try {
            // Build the Url
            uri = createURI(command, parameter);

            // Connect and send data
            HttpClient httpClient = new DefaultHttpClient();

            // 3 -> POST request
            HttpPost httpPost = (HttpPost)createHttpRequest(3, uri);

            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Both values are read from the service context when the request is sent, so they must
            // already be set by then.
            multipartEntity.addPart("c", new StringBody(this.serviceContext.getCompanyId()));
            multipartEntity.addPart("Id", new StringBody(this.serviceContext.getObjectId()));

            httpPost.setEntity(multipartEntity);

            // Execute HTTP Post Request
            HttpResponse response = httpClient.execute(httpPost);

            returnMessage = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

            // Shut down only after the body has been read, because reading the entity needs the
            // open connection.
            httpClient.getConnectionManager().shutdown();

        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnMessage;
    }
}
