package de.evvenix.qds.service.ws;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.model.Pruefungen;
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
 * Writes the list passed as the second task argument to a JSON file, zips it and leaves the zip in
 * uploadFile for the upload base class to post.
 */
public class SendNFCAnwesenheitTask extends UploadTask {
    List<Pruefungen> sendingList;
    /**
     * Fields with these names are left out of the JSON; the match is by field name only, so a
     * field with the same name in any nested class is dropped too.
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

    public SendNFCAnwesenheitTask(ServiceContext httpService) {
        super(httpService);
    }

    @Override
    protected boolean processResponse(String response) {

        boolean blCompleted = false;
        try {
            // Any non-empty response counts as success; the body is not inspected.
            blCompleted = !Utility.isNullOrEmpty(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return blCompleted;
    }

    @Override
    protected String getCommand() {
        return "uploaddata";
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
            // The second argument must be a list of Pruefungen; a null or empty list leaves
            // uploadFile unset, so the upload sends nothing.
            sendingList = (List<Pruefungen>) params[1];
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


            // serializeNulls keeps null fields as explicit JSON nulls, and dates go out as for
            // example "2020-03-05 14:07:00".
            Gson gson = builder.serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            json = gson.toJson(sendingList);

            File pathRoot = new File(context.getUploadsBasePath());
            if (!pathRoot.exists())
                pathRoot.mkdirs();
            // Slashes become dots so the relative path gives a flat file name, e.g. "a/b" yields
            // "a.b.json" and "a.b.zip" in the uploads folder.
            String path = context.getUserRelativePath().replace("/", ".");
            jsonFile = new File(pathRoot, path + ".json");
            uploadFile = new File(pathRoot, path + ".zip");

            // An older JSON file with the same name is removed before writing.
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
            // read returns -1 at end of file, which ends the copy.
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
            // On failure the zip may be missing or partial; the upload base class skips a missing
            // file.
            ex.printStackTrace();
        } finally {
            // the json file is only needed to build the zip
            if (jsonFile != null) {
                jsonFile.delete();
            }
        }
    }

}
