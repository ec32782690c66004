/*
 * Base for the web service calls, built on Android's AsyncTask. doInBackground lets the subclass
 * read its arguments, asks it for parameters and a command, and sends them as an HTTP GET to
 * /ws/client/ on the context's server. It then hands the body to the subclass parser, whose
 * boolean decides which listener runs in onPostExecute. Every listener is optional; start, item
 * and completion callbacks are only invoked when they are set.
 */
package de.evvenix.qds.service.ws;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.service.AbstractTask.OnCompletedListner;
import de.evvenix.qds.service.AbstractTask.OnFailedListner;
import de.evvenix.qds.service.AbstractTask.OnProcessItemCompleted;
import de.evvenix.qds.service.AbstractTask.OnStartListner;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.FunctionUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AbstractTask extends AsyncTask<Object, Object, Boolean> {

    protected ServiceContext serviceContext;

    /**
     * Stays null unless a subclass assigns it in processRequest, as the company task does.
     */
    protected BaseActivity context;

    /**
     * Written on the background thread in doInBackground and read in onPostExecute, so the failure
     * listener receives the raw body.
     */
    private String response;


    private OnCompletedListner completedListner;

    private OnFailedListner failedListner;

    private OnStartListner startListner;

    /**
     * Protected so that subclasses can reach the item listener; onProgressUpdate forwards to it.
     */
    protected OnProcessItemCompleted oneItemCompleted;

    public void setOnCompletedListner(OnCompletedListner completedListner) {
        this.completedListner = completedListner;
    }

    public void setOnFailedListner(OnFailedListner failedListner) {
        this.failedListner = failedListner;
    }

    public void setOnStartListner(OnStartListner startListner) {
        this.startListner = startListner;
    }

    public void setOnProcessOneItemCompleted(OnProcessItemCompleted processItemCompleted) {
        this.oneItemCompleted = processItemCompleted;
    }

    public AbstractTask(ServiceContext serviceContext) {
        this.serviceContext = serviceContext;
    }

    public ServiceContext getContext() {
        return serviceContext;
    }

    @Override
    protected void onPreExecute() {
        if (startListner != null) {
            startListner.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {

        if (oneItemCompleted != null) {
            oneItemCompleted.onCompleted(values);
        }
    }

    /**
     * result is the autoboxed return of processResponse, so it is never null here. On failure the
     * listener gets the stored body, which is "" when sending failed.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if (result && completedListner != null) {
            completedListner.onCompleted();
        } else if (!result && failedListner != null) {
            failedListner.onFailed(response);
        }
    }

    /**
     * processRequest runs first so that values it stores, in fields or in the shared context, are
     * in place before getRequest builds the parameters.
     */
    @Override
    protected Boolean doInBackground(Object... values) {
        processRequest(values);
        response = sendRequest(getRequest(), getCommand());
        return processResponse(response);
    }

    /**
     * Returns "" when there is no context or when a ProtocolException or IOException occurs.
     * BasicResponseHandler throws an IOException subtype for status codes of 300 and above, so
     * those also yield "". A new DefaultHttpClient is created on each call, and method code 1
     * selects GET.
     */
    protected String sendRequest(List<NameValuePair> request, String command) {

        if (serviceContext == null) {
            return "";
        }
        String response = "";
        try {
            URI uri = createURI(command, request);
            HttpUriRequest httpUriRequest = createHttpRequest(1, uri);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpUriRequest);
            response = new BasicResponseHandler().handleResponse(httpResponse);

        } catch (ProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;

    }

    protected abstract void processRequest(Object... values);

    protected abstract boolean processResponse(String data);

    protected abstract List<NameValuePair> getRequest();

    protected abstract String getCommand();


    /**
     * Despite its name, this reads byte by byte until read returns -1, so it consumes the whole
     * stream. It then decodes the bytes as UTF-8.
     */
    public static String readLine(InputStream inputStream)
            throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while (true) {
            int read = inputStream.read();
            if (read < 0) {
                break;
            }
            outputStream.write(read);
        }
        return new String(outputStream.toByteArray(), "UTF-8");
    }

    /**
     * Removes the whole tree under the app's files folder on external storage.
     */
    protected void deleteAllPictures() {
        deleteRecursive(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/de.evvenix.qds/files"));
    }

    /**
     * Works depth first, deleting children before their directory, because File.delete does not
     * remove a non-empty directory.
     */
    protected void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    public URI createURI(final String command, final List<NameValuePair> request) {

        final StringBuilder builder = new StringBuilder("http://");

        builder.append(serviceContext.getServer()).append(":").append(serviceContext.getPort()).append("/ws/client/")
                .append(command).append(FunctionUtility.getQuery(request));

        Log.w("url=========: ", builder.toString());

        return URI.create(builder.toString());
    }

    /**
     * Codes 0 and 1 both give GET, 2 gives HEAD, 3 gives POST, and any other code returns null.
     */
    public HttpUriRequest createHttpRequest(int method, URI uri) {
        switch (method) {

            case 0:
                return new HttpGet(uri);

            case 1:
                return new HttpGet(uri);

            case 2:
                return new HttpHead(uri);

            case 3:
                return new HttpPost(uri);
        }
        return null;
    }

    /**
     * Only status 200 counts as OK; a null response or any other status, including other 2xx
     * codes, gives false.
     */
    public boolean isHttpResponseOk(HttpResponse httpResponse) {
        if (httpResponse == null) {
            return false;
        }

        return httpResponse.getStatusLine().getStatusCode() == 200;
    }
}
