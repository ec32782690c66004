package de.evvenix.qds.service.ws;

import de.evvenix.qds.activity.BaseActivity;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.ObjektDatenSofortPruefungSQL;
import de.evvenix.qds.service.ServiceContext;
import de.evvenix.qds.utility.FunctionUtility;
import de.evvenix.qds.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.NameValuePair;

/**
 * This class uploads the images in a zip-file to the server.
 *
 *
 */
public class SendImageTask extends UploadTask {
    private String userRelativePath;
    private ObjektDatenSQL objektdatenSQL;
    private ObjektDatenSofortPruefungSQL objektdatensofortSQL;
    /**
     * Object ids from the three database queries in processRequest; each is joined to
     * imageBasePath to name a file or folder.
     */
    private List<String> objektDatenwithOpentodos;
    private List<String> objektDatenwithFinishtodos;
    private List<String> objektDatenwithFinishtodosSofort;
    private String imageBasePath;
    private String zipPath;
    /**
     * The photo folders packed into the upload; they are deleted once the server took them.
     */
    private List<File> sentFiles;

    public SendImageTask(ServiceContext context) {
        super(context);
    }

    /**
     * Direct entries of dir only, with no recursion; fileList is cleared first, so its earlier
     * contents are lost.
     */
    public void ListDir(File dir, List<File> fileList) {
        File[] files = dir.listFiles();
        fileList.clear();

        for (File file : files){
            fileList.add(file);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.evvenix.qds.service.ws.AbstractTask#processRequest(java.lang.Object[])
     */
    @Override
    protected void processRequest(Object... objectsData) {
        this.context =  (BaseActivity) objectsData[0];
        this.imageBasePath = this.context.getImagesPath();
        this.zipPath = this.context.getZipBasePath();
        this.userRelativePath = this.context.getUserRelativePath();
        this.objektdatenSQL = context.getDataBaseManager().getObjektDatenSQL();
        this.objektdatensofortSQL = context.getDataBaseManager().getObjektDatenSofortPruefungSQL();
        this.objektDatenwithOpentodos = objektdatenSQL.getObjektListWithOpentodosforVS();
        this.objektDatenwithFinishtodos = objektdatenSQL.getObjektListWithFinishtodosforVS();
        this.objektDatenwithFinishtodosSofort = objektdatensofortSQL.getObjektListWithFinishtodosforVS();

        // Ordner mit den Images
        File folder = new File(this.imageBasePath);
        File[] imagesToPack;

        // Without an images folder nothing is deleted or packed, and sentFiles is not set.
        if (folder.exists()) {
            // Listed before the deletions below, so the array may still name entries removed
            // there; it decides whether a zip is built at all and what sentFiles holds in the
            // whole-folder case.
            imagesToPack = folder.listFiles();
            List<File> filesToDelete = new ArrayList<>();
            // Finished objects take precedence: when any exist their entries are chosen and open
            // ones are not; open ones are chosen only when none are finished, and Sofort-finished
            // ones are added in both cases, e.g. finished [A], open [B], Sofort [C] gives [A, C],
            // while finished [], open [B], Sofort [] gives [B].
            if (objektDatenwithFinishtodos.size() > 0) {
                for (int i = 0; i < objektDatenwithFinishtodos.size(); i++) {
                    File f = new File(imageBasePath + "/" + objektDatenwithFinishtodos.get(i));
                    if (f.exists()) {
                        // File.delete removes only files and empty directories, so a folder still
                        // holding photos remains and can be packed below; the File is added to the
                        // list either way.
                        f.delete();
                    }
                    filesToDelete.add(f);
                }
            } else if (objektDatenwithOpentodos.size() > 0) {
                for (int i = 0; i < objektDatenwithOpentodos.size(); i++) {
                    File f = new File(imageBasePath + "/" + objektDatenwithOpentodos.get(i));
                    if (f.exists()) {
                        f.delete();
                    }
                    filesToDelete.add(f);
                }
            }
            if (objektDatenwithFinishtodosSofort.size()> 0) {
                for (int i = 0; i < objektDatenwithFinishtodosSofort.size(); i++) {
                    File f = new File(imageBasePath + "/" + objektDatenwithFinishtodosSofort.get(i));
                    if (f.exists()) {
                        f.delete();
                    }
                    filesToDelete.add(f);
                }
            }

            // An empty images folder, or a listFiles call that returns null, produces no zip.
            if (null != imagesToPack && imagesToPack.length > 0) {
                // wenn ordner nicht existiert -> anlegen
                final File zipFolder = new File(this.zipPath);
                if (!zipFolder.exists())
                    zipFolder.mkdirs();

                // Dots replace slashes so the zip gets a single file name, e.g. "a/b" gives
                // a.b.zip in the zip folder.
                String fileName = userRelativePath.replace("/", ".");
                uploadFile = new File(zipFolder, fileName + ".zip");

                // Prüfe ob die Datei vorher eventuell schon existiert
                // -> wenn ja -> dann löschen
                if (uploadFile.exists()) {
                    uploadFile.delete();
                }

                try {
                    if (objektDatenwithOpentodos.size() == 0) {
                        sentFiles = Arrays.asList(imagesToPack);
                        FunctionUtility.zipDir(imageBasePath + "/", uploadFile.getAbsolutePath(), folder.getAbsolutePath());
                    } else {
                        sentFiles = filesToDelete;
                        // Holds the path of the zip to create, which packZip writes to.
                        final String sourceFolder = uploadFile.getAbsolutePath();
                        Packager d = new Packager();
                        d.packZip(new File(sourceFolder), filesToDelete);
                    }
                } catch (Exception e) {
                    // After a packing error sentFiles and uploadFile are reset and any partial zip
                    // is removed, so processResponse deletes no photos.
                    e.printStackTrace();
                    sentFiles = null;
                    if (uploadFile.exists()) {
                        uploadFile.delete();
                    }
                    uploadFile = null;
                }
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
        Utility.isNullOrEmpty(objectsData);
        try {
            // Integer.valueOf throws on null or non-numeric text, which leaves false; any non-zero
            // number, negative ones included, counts as success.
            int number = Integer.valueOf(objectsData);
            if (number != 0) {
                if (null != uploadFile && uploadFile.exists()) {
                    uploadFile.delete();
                }
                // only the photos that were sent are removed
                if (null != sentFiles) {
                    for (File f : sentFiles) {
                        deleteRecursive(f);
                    }
                }
                returnValue = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        return "uploadimage";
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


    /**
     * Writes a list of files and directories into one zip, recursing into directories and
     * prefixing each entry with its folder names, e.g. a folder A holding x.jpg and B/y.jpg gives
     * the entries A/x.jpg and A/B/y.jpg; progress is printed to standard output.
     */
    public class Packager {

        /**
         * Each source is added at the top level under its own name, and an existing file at output
         * is overwritten.
         */
        public void packZip(File output, List<File> sources) throws IOException {
            System.out.println("Packaging to " + output.getName());
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(output));
            out.setLevel(Deflater.DEFAULT_COMPRESSION);
            for (File source : sources) {
                if (source.isDirectory()) {
                    zipDir(out, "", source);
                } else {
                    zipFile(out, "", source);
                }
            }
            out.flush();
            out.close();
            System.out.println("Done");
        }

        /**
         * The separator is skipped for a null or empty prefix, so top-level entries have no
         * leading slash.
         */
        private String buildPath(String path, String file) {
            if (path == null || path.isEmpty()) {
                return file;
            }
            return path + "/" + file;
        }

        private void zipDir(ZipOutputStream zos, String path, File dir)  throws IOException {
            // An unreadable directory is skipped with a message instead of failing the whole zip.
            if (!dir.canRead()) {
                System.out.println("Cannot read " + dir.getCanonicalPath() + " (maybe because of permissions)");
                return;
            }


            File[] files = dir.listFiles();

            // The directory's own name is appended before its children are added, so entries keep
            // the folder structure; an empty directory adds no entry, since only files get one.
            path = buildPath(path, dir.getName());

            System.out.println("Adding Directory " + path);

            for (File source : files) {
                if (source.isDirectory()) {
                    zipDir(zos, path, source);
                } else {
                    zipFile(zos, path, source);
                }
            }

            System.out.println("Leaving Directory " + path);
        }

        private void zipFile(ZipOutputStream zos, String path, File file) throws IOException {
            if (!file.canRead()) {
                System.out.println("Cannot read " + file.getCanonicalPath() + " (maybe because of permissions)");
                return;
            }

            System.out.println("Compressing " + file.getName());
            // The entry name is the joined path, e.g. path "A/B" with file y.jpg gives
            // "A/B/y.jpg".
            ZipEntry anEntry = new ZipEntry(buildPath(path, file.getName()));
            zos.putNextEntry(anEntry);

            FileInputStream fis = new FileInputStream(file);

            // Copied in 4092-byte chunks until read returns -1, printing one dot per chunk.
            byte[]buffer = new byte[4092];
            int byteCount = 0;
            while ((byteCount = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, byteCount);
                System.out.print('.');
                System.out.flush();
            }
            System.out.println();
            fis.close();
            // Ends this entry so the next putNextEntry starts a new one.
            zos.closeEntry();
        }
    }
}
