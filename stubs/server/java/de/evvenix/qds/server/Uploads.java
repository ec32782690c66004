package de.evvenix.qds.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the company's server: the zips the app uploads. A data upload holds one JSON file,
 * an array of records (checks, presence records or objects); a photo upload holds the photo
 * folders of the objects, which are kept on disk beside the store.
 */
final class Uploads {

    private Uploads() {
    }

    /** The records of the JSON file in the zip, each as field name to text (a JSON null is null). */
    static List<Map<String, String>> records(byte[] zip) throws IOException {
        List<Map<String, String>> result = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory() || !entry.getName().toLowerCase().endsWith(".json")) {
                    continue;
                }
                JsonElement json = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8));
                JsonArray array = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
                for (JsonElement element : array) {
                    if (!element.isJsonObject()) {
                        continue;
                    }
                    Map<String, String> record = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> field : ((JsonObject) element).entrySet()) {
                        JsonElement v = field.getValue();
                        record.put(field.getKey(), v.isJsonNull() ? null
                                : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                    result.add(record);
                }
                break;
            }
        }
        return result;
    }

    /**
     * Keeps the zip and its files in the folder (entry paths stay, anything reaching outside the
     * folder is skipped). Returns the number of files kept.
     */
    static int keepPhotos(byte[] zip, String zipName, File folder) throws IOException {
        folder.mkdirs();
        Files.write(new File(folder, zipName).toPath(), zip);
        File files = new File(folder, "dateien");
        String root = files.getCanonicalPath() + File.separator;
        int count = 0;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(files, entry.getName());
                if (entry.isDirectory() || !target.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), readAll(in));
                count++;
            }
        }
        return count;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
