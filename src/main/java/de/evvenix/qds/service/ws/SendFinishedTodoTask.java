/*
 * Uploads finished Pruefungen and marks them as sent locally. processRequest takes the activity
 * and the list from arguments 0 and 1, serializes the list to JSON with Gson while skipping the
 * fields named in names, writes it to a temporary .json file in the uploads folder, zips it into
 * uploadFile and then deletes the .json. processResponse reads the reply as a number and compares
 * it with the list size; only on a match does it flag each Pruefung as sent, update it in the
 * database and publish the set of their object ids. The zip is deleted after every response.
 */
package de.evvenix.qds.service.ws;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.database.DataBaseManager;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.NameValuePair;

/**
 * This class uploads a zip-file with the finished Pruefungen as JSON to the server.
 *
 */
public class SendFinishedTodoTask extends UploadTask {

    /**
     * Kept from processRequest so processResponse can check the count and update the same objects;
     * if it is null, the size call there throws and the result is false.
     */
    List<Pruefungen> sendingList;

    /**
     * Field names Gson leaves out of the upload JSON.
     */
    private final String[] names = { "company", "catalog", "objektDaten",
            "objektDatenSofortpruefung", "tempStatus", "isSend",
            "zuordnungID", "betreuer", "dateienID", "startJahr", "startKW",
            "intervallID", "QId" };

    /**
     * 
     * @param context ServiceContext
     */
    public SendFinishedTodoTask(ServiceContext context) {
        super(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.evvenix.qds.service.ws.AbstractTask#processRequest(java.lang.Object[])
     */
    @Override
    protected void processRequest(Object... objectsData) {
        // Argument 0 must be a BaseActivity; it supplies the uploads folder and the user path.
        context =  (BaseActivity) objectsData[0];

        final List<String> excludeProperties = Arrays.asList(names);

        // Declared outside the try so the finally block can delete the temporary .json whether
        // zipping worked or not; on the early return for an empty list it is still null, and the
        // finally skips it.
        File jsonFileUnzipped = null;

        try {
            sendingList = (List<Pruefungen>) objectsData[1];

            // Wenn die Liste leer ist, dann hat man nichts zu versenden.
            if (Utility.isNullOrEmpty(sendingList))
                return;

            // serializeNulls keeps null fields as explicit JSON nulls, and dates are written with
            // a 24-hour clock in "yyyy-MM-dd HH:mm:ss" form.
            GsonBuilder gson = new GsonBuilder();
            gson.addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Matching is by field name only, so a field called e.g. "company" is dropped
                    // in every class of the serialized graph, nested ones included.
                    return (excludeProperties.contains(f.getName()));
                }

                @Override
                public boolean shouldSkipClass(Class<?> arg0) {
                    return false;
                }
            });

            // Baue das JSON für den Upload
            String jsonBuild = gson.serializeNulls()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                    .toJson(sendingList);

            // Pfad für die zu versenden Prüfungen
            final String jsonString = context.getUploadsBasePath();

            final File jsonDirs = new File(jsonString);

            // wenn das Verzeichnis nicht existiert -> anlegen
            if (!jsonDirs.exists()) {
                jsonDirs.mkdirs();
            }

            // Slashes in the user's relative path become dots so it forms one file name, e.g.
            // "a/b" gives a.b.json and a.b.zip in the uploads folder.
            String fileName = context.getUserRelativePath().replace("/", ".");
            jsonFileUnzipped = new File(jsonDirs, fileName + ".json");

            // Set before any writing starts, so after a failure it can name a missing or partial
            // zip.
            uploadFile = new File(jsonDirs, fileName + ".zip");

            // Prüfe ob die Datei vorher eventuell schon existiert -> wenn ja -> dann löschen
            if (jsonFileUnzipped.exists()) {
                jsonFileUnzipped.delete();
            }

            // gefüllte JSON Datei
            FileWriter fw = new FileWriter(jsonFileUnzipped);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(jsonBuild);
            // Closing the BufferedWriter flushes it and closes the FileWriter, so the whole JSON
            // is on disk before it is zipped.
            bw.close();

            // Build Zip-File
            byte[] buffer = new byte[1024];
            String entryFileName = jsonFileUnzipped.getName();

            // The zip holds one entry named after the .json file, copied in 1024-byte chunks.
            FileOutputStream fos = new FileOutputStream(uploadFile);
            ZipOutputStream zos = new ZipOutputStream(fos);
            ZipEntry ze = new ZipEntry(entryFileName);
            zos.putNextEntry(ze);
            FileInputStream in = new FileInputStream(jsonFileUnzipped);

            int len;
            while ((len = in.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }

            in.close();
            // The entry is closed before the stream; closing the ZipOutputStream afterwards writes
            // the zip directory and closes fos.
            zos.closeEntry();
            // Cleanup
            zos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != jsonFileUnzipped) {
                // The .json is only an intermediate and is removed after zipping, and also after
                // an exception.
                jsonFileUnzipped.delete();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.evvenix.qds.service.ws.AbstractTask#processResponse(java.lang.Object[])
     */
    @Override
    protected boolean processResponse(String objectsData) {
        boolean returnValue = false;
        try {
            // The reply must equal the number of items sent, e.g. sending 5 Pruefungen needs "5";
            // "4" or a non-number leaves everything unsent and returns false.
            int serverResponse = Integer.parseInt(objectsData);
            int size = this.sendingList.size();
            if (serverResponse == size) {
                // UPDATE SQLLITE-Datenbank
                HashMap<String, String> objektSendList = new HashMap<>();

                PruefungenSQL pSQL = DataBaseManager.getInstance(context)
                        .getPruefungenSQL();

                for (Pruefungen pruefung : sendingList) {
                    // UPDATE in  lokaler Datenbank
                    pruefung.setIsSend(1);

                    // A status of "offen" in any letter case, or no status at all, becomes "OK";
                    // any other status is kept.
                    if ("offen".equalsIgnoreCase(pruefung.getStatus())
                            || Utility.isNullOrEmpty(pruefung.getStatus())) {
                        pruefung.setStatus("OK");
                    }

                    // Each Pruefung is written inside the loop, so if a call throws, earlier ones
                    // stay updated, no progress is published and the result is false.
                    pSQL.updateSendStatus(pruefung);

                    // Liste der gesendeten ObjektIds
                    objektSendList.put(pruefung.getObjektID(), pruefung.getObjektID());
                }

                // The map uses each object id as both key and value, so several Pruefungen of one
                // object appear only once.
                publishProgress(objektSendList);
                returnValue = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Lösche die hochzuladende zip Datei, egal ob es fehlerhaft war oder nicht
        if (null != uploadFile && uploadFile.exists()) {
            uploadFile.delete();
        }

        return returnValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.evvenix.qds.service.ws.AbstractTask#getCommand()
     */
    @Override
    protected String getCommand() {
        return "uploaddata";
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.evvenix.qds.service.ws.AbstractTask#getRequest()
     */
    @Override
    protected List<NameValuePair> getRequest() {
        return null;
    }
}
