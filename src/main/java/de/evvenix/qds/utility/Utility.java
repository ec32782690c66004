package de.evvenix.qds.utility;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Contains generic utility methods.
 *
 */
public abstract class Utility {

    /**
     * Is input string null or empty.
     * @param value The input value.
     * @return A boolean represents value is null or empty.
     */
    public static final boolean isNullOrEmpty(String value) {

        // The literal text "null" in any letter case also counts as empty, as does whitespace
        // only.
        if (value == null) {
            return true;
        }

        if (value.equalsIgnoreCase("null")) {
            return true;
        }

        return value.trim().equalsIgnoreCase("");

    }

    /**
     * Is input string exist in the other string or not.
     * @param text The string to check against.
     * @param exist The string to check the existence.
     * @return A boolean represents exist occurs in text, ignoring case.
     */
    public static final boolean contains(String text, String exist) {

        // Null, "null" or blank inputs always give false, even when both are blank.
        if (isNullOrEmpty(text) || isNullOrEmpty(exist)) {
            return false;
        }

        // Make both strings in upper case.
        return text.toUpperCase().contains(exist.toUpperCase());
    }
    
    public static final String trim(String text) {

        if (text == null) {
            return "";
        }

        return text.trim();
    }

    /**
     * Checks to see if a list is null or empty.
     * @param list A List object to be checked.
     * @return A boolean represents list is null or empty.
     */
    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }
    
    /**
     * Checks to see if a set is null or empty.
     * @param set A set object to be checked.
     * @return A boolean represents set is null or empty.
     */
    public static boolean isNullOrEmpty(Set<?> set){
    	return set == null || set.size() == 0;
    }

    /**
     * Checks to see if a array is null or empty.
     * @param list A array object to be checked.
     * @return A boolean represents array is null or empty.
     */
    public static boolean isNullOrEmpty(String[] list) {
        return list == null || list.length == 0;
    }

    public static boolean isNullOrEmpty(Object[] objects) {        
        return objects == null || objects.length == 0;        
    }
    
    public static String nullToEmptyTimestamp(String input){
    	// Null, "null" or blank input maps to an all-zero timestamp string.
    	return isNullOrEmpty(input) ? "0000-00-00 00:00:00" : input;
    }

    public static String nullToEmpty(String input){
    	return input == null ? "" : input;
    }

    /**
     * Returns false on any exception. The streams opened in that case are not closed.
     */
    public static boolean zipFileAtPath(String sourcePath, String destPath) {
        final int BUFFER = 2048;

        File sourceFile = new File(sourcePath); 
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(destPath);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                                                                               dest));
            if (sourceFile.isDirectory()) {
                // Passing the parent path's length keeps the folder's own name in entry paths. For
                // example, with /a/b, entries start "/b/...".
                zipSubFolder(out, sourceFile, sourceFile.getParent().length());
            } else {
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(sourcePath);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
 
    /*
     * This method zips the directory
     */
    private static void zipSubFolder(ZipOutputStream out, File folder,
                              int basePathLength) throws IOException {
        final int BUFFER = 2048;
         
        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        // listFiles returns null for an unreadable folder, which makes this loop throw
        // NullPointerException.
        for (File file : fileList) {
            if (file.isDirectory()) {
            	zipSubFolder(out, file, basePathLength);
            } else {
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath
                            .substring(basePathLength);
                Log.i("ZIP SUBFOLDER", "Relative Path : " + relativePath);
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(relativePath);
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
        }
    }

    /**
     * Get Last component of a path.
     * 
     * @param filePath
     *            The path.
     * @return String last component.
     */
    public static String getLastPathComponent(String filePath) {
        // Only '/' is treated as a separator. A trailing slash drops the empty tail, so "a/b/"
        // gives "b".
        String[] segments = filePath.split("/");
        String lastPathComponent = segments[segments.length - 1];
        return lastPathComponent;
    }
    
    public static void unzip(String filePath) throws IOException {
        int BUFFER = 2048;
    	
    	File sourceZipFile = new File(filePath);
        String unzipDestinationDirectory = sourceZipFile.getParent();
        // Canonical destination root, used to reject entries that would escape it
        String destinationRoot = sourceZipFile.getAbsoluteFile().getParentFile().getCanonicalPath();

        // Open Zip file for reading
        ZipFile zipFile = new ZipFile(sourceZipFile, ZipFile.OPEN_READ);
        ZipEntry  entry = null;
        // Create an enumeration of the entries in the zip file
        Enumeration zipFileEntries = zipFile.entries();
        // Process each entry
        while (zipFileEntries.hasMoreElements()) {
            // Grab a zip file entry
        	entry = (ZipEntry) zipFileEntries.nextElement();
            String currentEntry = entry.getName();
            File destFile = new File(unzipDestinationDirectory, currentEntry);
            // Entries whose canonical path falls outside the archive's directory, such as "../x",
            // are skipped silently. The separator suffix also rejects a sibling like "/dirX" when
            // the root is "/dir".
            if (!destFile.getCanonicalPath().startsWith(destinationRoot + File.separator)) {
                continue;
            }
            // Parent folders are created before writing, because entries can arrive without their
            // directory entries.
            destFile.getParentFile().mkdirs();

            if (!entry.isDirectory()) {
            	BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
            	int currentByte;
            	// establish buffer for writing file
            	byte[] data = new byte[BUFFER];

            	FileOutputStream fos = new FileOutputStream(destFile);
            	BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);

            	// read and write until last byte is encountered
            	while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
            		dest.write(data, 0, currentByte);
            	}
            	dest.flush();
            	dest.close();
            	is.close();
            }
            
            // Nested archives are extracted next to themselves
            if (currentEntry.endsWith(".zip")) {
            	// Recursion extracts an inner archive into its own parent directory, which is the
            	// same tree. The outer ZipFile is never closed.
            	unzip(destFile.getAbsolutePath());
            }
        }
    }
    
}
