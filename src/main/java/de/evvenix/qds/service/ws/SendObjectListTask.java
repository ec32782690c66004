package de.evvenix.qds.service.ws;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.NameValuePair;

/**
 * Same as the attendance upload but for ObjektDaten, posted to "uploaddata/whg".
 */
public class SendObjectListTask extends UploadTask {
    List<ObjektDaten> sendingList;
    /**
     * Fields with these names are excluded from the JSON, matched by name in every serialized
     * class.
     */
    private final String[] names = new String[]{
            "company",
            "catalog",
            "objektDaten",
            "objektDatenSofortpruefung",
            "tempStatus",
            "isSend",
            "zuordnungID",
            "gruppe",
            "betreuer",
            "dateienID",
            "startJahr",
            "startKW",
            "intervallID",
            "QId"
    };

    public SendObjectListTask(ServiceContext httpService) {
        super(httpService);
    }

    @Override
    protected boolean processResponse(String response) {

        boolean blCompleted = false;
        try {
            // Success only if the server answers with the count of uploaded records, e.g. "12" for
            // a list of 12; a non-numeric reply is caught and counts as failure.
            if (Integer.parseInt(response) == sendingList.size()) {
                blCompleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return blCompleted;
    }

    @Override
    protected String getCommand() {
        return "uploaddata/whg";
    }

    @Override
    protected List<NameValuePair> getRequest() {


        return null;
    }


    @Override
    protected void processRequest(Object... params) {
        context = (BaseActivity) params[0];
        String json;
        final List<String> excludeProperties = Arrays.asList(names);
        File jsonFile = null;

        try {
            // The second argument must be a list of ObjektDaten; null or empty returns before any
            // file is built.
            sendingList = (List<ObjektDaten>) params[1];
            if (Utility.isNullOrEmpty(sendingList))
                return;

            GsonBuilder builder = new GsonBuilder();

            builder.addSerializationExclusionStrategy(new com.google.gson.ExclusionStrategy() {


                @Override
                public boolean shouldSkipClass(Class<?> arg0) {
                    return false;
                }

                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return excludeProperties.contains(f.getName());
                }

            });


            // Nulls are written explicitly and dates use the pattern "yyyy-MM-dd HH:mm:ss".
            Gson gson = builder.serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            json = gson.toJson(sendingList);

            File pathRoot = new File(context.getUploadsBasePath());
            if (!pathRoot.exists())
                pathRoot.mkdirs();
            // Slashes are turned into dots so the file name stays in one folder.
            String path = context.getUserRelativePath().replace("/", ".");
            jsonFile = new File(pathRoot, path + ".json");
            uploadFile = new File(pathRoot, path + ".zip");

            // Stale JSON from an earlier run is deleted first.
            if (jsonFile.exists())
                jsonFile.delete();

            FileWriter fileWriter = new FileWriter(jsonFile);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(json);
            bufferedWriter.close();

            // create a buffer of 1024
            byte[] buffer = new byte[1024];

            // create an output stream to write into the specified output stream
            FileOutputStream out = new FileOutputStream(uploadFile);

            // create a zip output stream to zipping data
            ZipOutputStream zipOut = new ZipOutputStream(out);

            // set the zip entry name to that name of the file
            ZipEntry zipEntry = new ZipEntry(jsonFile.getName());

            // putting the zip entry into the zip output stream
            zipOut.putNextEntry(zipEntry);

            // read the file and store it in the zip file
            FileInputStream in = new FileInputStream(jsonFile);

            // store the contents of the file in the byte array
            int length;
            // Copies the JSON into the single zip entry in 1024-byte chunks until read returns -1.
            while ((length = in.read(buffer)) > 0) {
                // copy the file contents
                zipOut.write(buffer, 0, length);
            }

            // close the file input stream
            in.close();

            // close ZipEntry to store the stream to the file
            zipOut.closeEntry();

            // close the zip output stream
            zipOut.close();
        } catch (Exception ex) {
            // Errors are only logged; a missing zip makes sendRequest return an empty string.
            ex.printStackTrace();
        } finally {
            // the json file is only needed to build the zip
            if (jsonFile != null) {
                jsonFile.delete();
            }
        }
    }

}
