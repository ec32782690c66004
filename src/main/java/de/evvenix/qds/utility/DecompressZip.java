/*
 * Extracts every entry of a zip into a destination folder. Before writing, it checks each entry's
 * resolved path against the folder's canonical path.
 */
package de.evvenix.qds.utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded zip into a folder. The sync tasks pass their files/databases folder
 * (ending in a separator) and then open the SQLite file that the archive held.
 */
public class DecompressZip {

    private static final int BUFFER = 2048;

    private String zipFile;
    private String location;

    public DecompressZip(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    /**
     * Writes every entry to location + entry name, creating folders as needed and overwriting
     * files already there. The zip itself is left in place. Entries that would land outside
     * the location, such as "../x", are skipped, as in Utility.unzip.
     */
    public void unzip() throws IOException {
        File destinationDir = new File(location);
        destinationDir.mkdirs();
        String destinationRoot = destinationDir.getCanonicalPath();

        ZipFile zip = new ZipFile(new File(zipFile), ZipFile.OPEN_READ);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File destFile = new File(destinationDir, entry.getName());
                // The separator is appended so that a sibling folder such as /d2 cannot pass as
                // being inside /d; an entry that resolves to the folder itself is skipped too. For
                // example, with the folder at /d, "sub/x.db" resolves to /d/sub/x.db and is
                // written, while "../x" resolves to /x and is skipped.
                if (!destFile.getCanonicalPath().startsWith(destinationRoot + File.separator)) {
                    continue;
                }

                if (entry.isDirectory()) {
                    destFile.mkdirs();
                    continue;
                }
                // Parent folders are made here because an archive need not list its directory
                // entries before the files in them.
                destFile.getParentFile().mkdirs();

                BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
                BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(destFile), BUFFER);
                try {
                    byte[] data = new byte[BUFFER];
                    int count;
                    // read returns up to BUFFER bytes, or -1 at the end. Only count bytes are
                    // written, so the last partial chunk is not padded.
                    while ((count = is.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                } finally {
                    // Closed in finally, so a failed read or write does not leave the streams
                    // open.
                    dest.close();
                    is.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
