/*
 * Base for tasks whose server response is a file. processRequest takes the activity and target
 * directory from the task parameters and must run before sendRequest, which returns an empty
 * string while downloadPath is null. sendRequest makes the HTTP call, streams a 200 response body
 * into a timestamp-named .zip in that directory and returns the file's absolute path, or an empty
 * string when nothing usable was written.
 */
package de.evvenix.qds.service.ws;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.service.ServiceContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.URI;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class DownloadTask extends AbstractTask {
    protected String downloadPath;

    public DownloadTask(ServiceContext context) {
        super(context);
    }

    @Override
    protected void processRequest(Object... param) {
        // param[0] must be a BaseActivity and param[1] a String path; other types throw
        // ClassCastException, and fewer than two entries throw ArrayIndexOutOfBoundsException.
        context = (BaseActivity) param[0];
        downloadPath = (String) param[1];
    }

    @Override
    protected String sendRequest(List<NameValuePair> request, String command) {

        if (serviceContext == null) {
            return "";
        }

        if (downloadPath == null) {
            return "";
        }

        File file = null;
        FileOutputStream fos = null;
        try {
            URI uri = createURI(command, request);
            final HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(createHttpRequest(1, uri));

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                // getContentLength is -1 when the length is unknown, so only a body declared empty
                // is skipped; bodies of unknown length are still copied.
                if (entity != null && entity.getContentLength() != 0) {
                    File d = new File(downloadPath);
                    if (!d.exists()) {
                        d.mkdirs();
                    }

                    Calendar c = Calendar.getInstance();
                    // The name comes from the current time in milliseconds, so downloads made at
                    // different moments do not overwrite each other.
                    file = new File(downloadPath, c.getTimeInMillis() + ".zip");
                    if (file.exists()) {
                        file.delete();
                    }

                    fos = new FileOutputStream(file);
                    IOUtils.copy(entity.getContent(), fos);
                }
            }
            client.getConnectionManager().shutdown();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so that the file handle is released even when the
            // copy fails partway.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A non-200 status or a missing body leaves file null, and a zero-length file is treated
        // the same way; both give an empty string.
        if (file == null || file.length() <= 0) {
            return "";
        } else {
            return file.getAbsolutePath();
        }
    }
}
