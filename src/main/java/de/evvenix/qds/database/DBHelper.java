/*
 * Supplies the app's SQLite database. On first use it copies a prebuilt file named DB_NAME from
 * the assets into the app's databases directory, then opens it. The path and the opened connection
 * are static, so every DBHelper instance shares one connection, and each constructor sets the path
 * again.
 */
package de.evvenix.qds.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBHelper {
    
    public static String DB_PATH;
    private static SQLiteDatabase dataBase;
    private Context currentContext;
    public static final String DB_NAME = "qds.s3db";
    private String appversion;
    public static final int version = 2;

    public DBHelper(Context context) {
        this.currentContext = context;
        // openDataBase and the copy both build their file path from this, so a DBHelper must be
        // constructed before either runs.
        DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appversion = pInfo.versionName;
        // For this one version name the stored file is deleted, so createDataBase copies a fresh
        // one from the assets.
        if (appversion.equals("1.50")) {
            File mFile = new File(DB_PATH+DB_NAME);
            mFile.delete();
        }

        createDataBase();
    }

    public synchronized void close() {
        if (dataBase != null) {
            if (dataBase.isOpen()) {
                dataBase.close();
            }
        }
    }      

    public SQLiteDatabase openDataBase() {
        String myPath = DB_PATH + DB_NAME;
        // Reuses the shared connection while it is open, and otherwise opens the file again
        // without localized collators.
        if (dataBase == null || !dataBase.isOpen())
            dataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return dataBase;
    }

    private void createDataBase() {
        boolean dbExist = checkDbExists();
        
        // An existing file is kept as it is, together with any data written to it since the first
        // copy.
        if (dbExist) {
            return;
        } else {
            try {
                copyDataBase();
            } catch (IOException e) {

                // A failed copy removes the partial file, so the next constructor call tries the
                // copy again instead of treating the file as present.
                String myPath = DB_PATH + DB_NAME;
                File myDataBase = new File(myPath);
                if (myDataBase.exists()) {
                    myDataBase.delete();
                }
            }
        }
    }

    public boolean checkDbExists() {
        String myPath = DB_PATH + DB_NAME;
        File myDataBase = new File(myPath);
        if (myDataBase.exists()) {
            return true;
        } else {
            return false;
        }

    }

    private void copyDataBase() throws IOException {

        InputStream myInput = currentContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        File dbDir = new File(DB_PATH);
        if(!dbDir.exists())
            dbDir.mkdirs();
        
        File dbFile = new File(outFileName);
        // Both branches leave an empty file to write into.
        if(!dbFile.exists()) {
            dbFile.createNewFile();
        } else {
            dbFile.delete();
            dbFile.createNewFile();
        }
        
        FileOutputStream myOutput = new FileOutputStream(dbFile);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which ends the loop. The file is copied in
        // chunks of up to 1024 bytes.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
    
 
}
