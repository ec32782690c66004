/*
 * Zips the images under a base folder, uploads the zip as base64 inside the photo XML, and deletes
 * the uploaded images when the server answers SUCCESS. processRequest sets the three paths,
 * getRequest builds the zip and the request and records which entries went in, sendRequest posts
 * the request over HttpURLConnection, and processResponse hands the reply to parse. The string
 * null is a sentinel across these steps: getRequest returns it when the base folder does not
 * exist, sendRequest passes it on without connecting, and processResponse treats it as success.
 */
package de.evvenix.qds.service;

import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SendImageTask extends AbstractTask {

    // Input
    String imageBasePath;
    String zipPath;
    String userRelativePath;
    String filename;

    String base64;
    String zipBase64String;

    // Entries of imageBasePath that were put into the sent zip.
    private File[] sentFiles;

    public SendImageTask(ServiceContext context) {
        super(context);
    }

    @Override
    protected String getRequest() {

        File imageBaseFolder = new File(imageBasePath);
        String zippedFileName = "";
        if (imageBaseFolder.exists()) {
            File[] files = imageBaseFolder.listFiles();
            if (files != null && files.length > 0) {
                File zipFolder = new File(zipPath);
                if (!zipFolder.exists())
                    zipFolder.mkdirs();

                // Slashes become dots to give one flat name; a/b/c yields a.b.c.zip inside the zip
                // folder.
                zippedFileName = userRelativePath.replace("/", ".");
                File zippedFile = new File(zipFolder, zippedFileName + ".zip");

                if (zippedFile.exists())
                    zippedFile.delete(); // Delete old zip

                // The listing is taken before zipping, so parse later deletes only these entries
                // and anything added afterwards stays.
                this.sentFiles = files;
                try {
                    FunctionUtility.zipDir(imageBasePath + "/", zippedFile.getAbsolutePath(), imageBaseFolder.getAbsolutePath());
                    byte[] imageData = FunctionUtility.fileToByteArray(zippedFile);
                    this.base64 = FunctionUtility.byteToBase64(imageData);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
            // Also reached when the folder exists but is empty or cannot be listed; the file name
            // is then just .zip and base64 keeps its current value, null on a new task.
            return RequestHelper.getSendZipStatusRequest(getContext(), zippedFileName + ".zip", this.base64);
        }
        return "null";
    }

    @Override
    protected String sendRequest(String req) {


        // The sentinel is checked before the context and empty-request checks, so a missing folder
        // never opens a connection.
        if ("null".equals(req))
            return "null";
        HttpURLConnection conn = null;
        if (this.serviceContext == null)
            return "";
        if (Utility.isNullOrEmpty(req))
            return "";
        String response = "";

        DataOutputStream dos = null;
        DataInputStream inStream = null;
        try {

            conn = (HttpURLConnection) serviceContext.getServerUrl().openConnection();

            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            byte[] rawBody = req.getBytes("UTF-8");
            // A chunk length of 0 lets HttpURLConnection use its default, and the mode must be set
            // before connect; the body then goes out chunked, without a Content-Length header.
            conn.setChunkedStreamingMode(0);

            conn.connect();

            // Output - Send
            dos = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
            dos.write(rawBody);
            dos.flush();
            dos.close();

            // Input - Receive
            inStream = new DataInputStream(
                    new BufferedInputStream(conn.getInputStream()));
            response = readLine(inStream);
            // Every occurrence of the text null is removed from what readLine returned before it
            // is parsed.
            if (response != null)
                response = response.replace("null", "");

        } catch (ProtocolException e) {
            // Failures are only printed; response then stays empty, and processResponse returns
            // false for it.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The connection and both streams are released here whether or not the exchange succeeded.
        if (conn != null)
            conn.disconnect();

        if (inStream != null)
            try {
                inStream.close();
            } catch (IOException e) {
            }
        if (dos != null)
            try {
                dos.close();
            } catch (IOException e) {
            }

        return response;
    }

    @Override
    protected void processRequest(Object... params) {
        this.imageBasePath = (String) params[0];
        this.zipPath = (String) params[1];
        this.userRelativePath = (String) params[2];

    }

    @Override
    protected boolean processResponse(String response) {
        if ("null".equals(response))
            return true;
        if (Utility.isNullOrEmpty(response))
            return false;
        try {
            // The boolean from parse is not used, so any reply that loads and evaluates without an
            // exception counts as success.
            parse(FunctionUtility.loadXMLFromString(response));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean parse(Document doc) {
        // bei <error>SUCCESS</error> -> die gesendeten Bilder löschen
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            String currentExpression = "//error/text()";
            Node tempNode = null;
            // Only the first error text in document order decides; if the reply has none, item(0)
            // is null and the NullPointerException that follows reaches processResponse, which
            // returns false.
            NodeList evalNodes = (NodeList) xpath.compile(currentExpression).evaluate(doc, XPathConstants.NODESET);
            if (evalNodes != null) {
                tempNode = evalNodes.item(0);
                if (tempNode.getTextContent().equals("SUCCESS")) {
                    if (sentFiles != null)
                        for (File sent : sentFiles)
                            deleteRecursive(sent);
                    // Removes the folder only when nothing new was added to it.
                    new File(imageBasePath).delete();
                    return true;
                }
            }

        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        return false;
    }

}
