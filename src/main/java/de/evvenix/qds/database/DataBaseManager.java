/*
 * Keeps one shared set of table access objects, all bound to the single connection from DBHelper.
 * getInstance builds the set on its first call with a non-null context and then returns the same
 * object each time. reloadInstance discards the current set and builds a new one, and close shuts
 * the shared connection. Callers reach each table class through the getters, so after
 * reloadInstance they must fetch the objects again from the new instance.
 */
package de.evvenix.qds.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseManager {
	
	private Context context;
	private DBHelper dbHelper;
	private CatalogSQL catalogSQL;
	private CompanySQL companySQL;
	private LoginSQL loginSQL;
	private ObjektDatenSQL objektDatenSQL;
	private PruefungenSQL pruefungenSQL;
	private AnnotationSQL annotationSQL;
	private ObjektDatenSofortPruefungSQL objektDatenSofortPruefungSQL;
	private UserSQL userSQL;
	private ObjektDaten_UrlaubSQL objektDaten_UrlaubSQL;
	private IntervallSQL intervallSQL;
	private IntervallUserSQL intervallUserSQL;
	private PictureSQL pictureSQL;
	private NFCPruefungenSQL nfcPruefungenSQL;

	private static DataBaseManager instance = null;

	public static DataBaseManager getInstance(Context context) {
		// A null context never creates the instance. It returns whatever exists, which is null
		// before the first call made with a context.
		if (context == null)
			return instance;
		if (instance == null) {
			instance = new DataBaseManager();
			instance.context = context;
			// The DBHelper constructor copies the database file from the assets when it is absent,
			// so it must run before openDataBase.
			instance.dbHelper = new DBHelper(context);
			
			// This one connection is handed to every table object below, so all of them work on
			// the same database.
			SQLiteDatabase db = instance.dbHelper
					.openDataBase();
			
			instance.catalogSQL = new CatalogSQL();
			instance.catalogSQL.setDatabase(db);
			instance.companySQL = new CompanySQL();
			instance.companySQL.setDatabase(db);
			instance.loginSQL = new LoginSQL();
			instance.loginSQL.setDatabase(db);
			instance.objektDatenSQL = new ObjektDatenSQL();
			instance.objektDatenSQL.setDatabase(db);
			instance.pruefungenSQL = new PruefungenSQL();
			instance.pruefungenSQL.setDatabase(db);
			instance.annotationSQL = new AnnotationSQL();
			instance.annotationSQL.setDatabase(db);
			instance.userSQL = new UserSQL();
			instance.userSQL.setDatabase(db);
			instance.objektDatenSofortPruefungSQL = new ObjektDatenSofortPruefungSQL();
			instance.objektDatenSofortPruefungSQL.setDatabase(db);
			instance.objektDaten_UrlaubSQL = new ObjektDaten_UrlaubSQL();
			instance.objektDaten_UrlaubSQL.setDatabase(db);
			instance.intervallSQL = new IntervallSQL();
			instance.intervallSQL.setDatabase(db);
			instance.intervallUserSQL = new IntervallUserSQL();
			instance.intervallUserSQL.setDatabase(db);
			instance.pictureSQL = new PictureSQL();
			instance.pictureSQL.setDatabase(db);
			instance.nfcPruefungenSQL = new NFCPruefungenSQL();
			instance.nfcPruefungenSQL.setDatabase(db);
		}
		return instance;
	}

    /**
     * Replaces the instance even when one exists. DBHelper keeps its connection in a static field,
     * so while that connection is open the new helper gets the same one back, and it opens the
     * file anew only after close. Objects taken from the earlier instance stay bound to the
     * connection they were given.
     */
    public static void reloadInstance(Context context) {
		instance = null;
        instance = new DataBaseManager();
        instance.context = context;
        instance.dbHelper = new DBHelper(context);

        SQLiteDatabase db = instance.dbHelper
                .openDataBase();

        instance.catalogSQL = new CatalogSQL();
        instance.catalogSQL.setDatabase(db);
        instance.companySQL = new CompanySQL();
        instance.companySQL.setDatabase(db);
        instance.loginSQL = new LoginSQL();
        instance.loginSQL.setDatabase(db);
        instance.objektDatenSQL = new ObjektDatenSQL();
        instance.objektDatenSQL.setDatabase(db);
        instance.pruefungenSQL = new PruefungenSQL();
        instance.pruefungenSQL.setDatabase(db);
        instance.annotationSQL = new AnnotationSQL();
        instance.annotationSQL.setDatabase(db);
        instance.userSQL = new UserSQL();
        instance.userSQL.setDatabase(db);
        instance.objektDatenSofortPruefungSQL = new ObjektDatenSofortPruefungSQL();
        instance.objektDatenSofortPruefungSQL.setDatabase(db);
        instance.objektDaten_UrlaubSQL = new ObjektDaten_UrlaubSQL();
        instance.objektDaten_UrlaubSQL.setDatabase(db);
        instance.intervallSQL = new IntervallSQL();
        instance.intervallSQL.setDatabase(db);
        instance.intervallUserSQL = new IntervallUserSQL();
        instance.intervallUserSQL.setDatabase(db);
        instance.pictureSQL = new PictureSQL();
        instance.pictureSQL.setDatabase(db);
        instance.nfcPruefungenSQL = new NFCPruefungenSQL();
        instance.nfcPruefungenSQL.setDatabase(db);
    }

	public ObjektDaten_UrlaubSQL getObjektDaten_UrlaubSQL() {
		return objektDaten_UrlaubSQL;
	}

	/**
	 * The setter stores the object as given and does not call setDatabase on it.
	 */
	public void setObjektDaten_UrlaubSQL(
			ObjektDaten_UrlaubSQL objektDaten_UrlaubSQL) {
		this.objektDaten_UrlaubSQL = objektDaten_UrlaubSQL;
	}

	public IntervallSQL getIntervallSQL() {
		return intervallSQL;
	}

	public void setIntervallSQL(IntervallSQL intervallSQL) {
		this.intervallSQL = intervallSQL;
	}

	public CatalogSQL getCatalogSQL() {
		return catalogSQL;
	}

	public CompanySQL getCompanySQL() {
		return companySQL;
	}

	public LoginSQL getLoginSQL() {
		return loginSQL;
	}
	

	public ObjektDatenSQL getObjektDatenSQL() {
		return objektDatenSQL;
	}

	public PruefungenSQL getPruefungenSQL() {
		return pruefungenSQL;
	}
	
	public PictureSQL getPictureSQL() {
		return pictureSQL;
	}

	public AnnotationSQL getAnnotationSQL() {
		return annotationSQL;
	}

	public UserSQL getUserSQL() {
		return userSQL;
	}

	public ObjektDatenSofortPruefungSQL getObjektDatenSofortPruefungSQL() {
		return objektDatenSofortPruefungSQL;
	}

	public void setObjektDatenSofortPruefungSQL(
			ObjektDatenSofortPruefungSQL objektDatenSofortPruefungSQL) {
		this.objektDatenSofortPruefungSQL = objektDatenSofortPruefungSQL;
	}

	public Context getContext() {
		return context;
	}
	
	/**
	 * Closes the static connection that every table object uses. getInstance returns the same
	 * instance afterwards without reopening it, while reloadInstance opens it again.
	 */
	public void close() {
		if(dbHelper != null)
			dbHelper.close();
		
	}

	public IntervallUserSQL getIntervallUserSQL() {
		return intervallUserSQL;
	}

	public void setIntervallUserSQL(IntervallUserSQL intervallUserSQL) {
		this.intervallUserSQL = intervallUserSQL;
	}

	public NFCPruefungenSQL getNfcPruefungenSQL() {
		return nfcPruefungenSQL;
	}

	public void setNfcPruefungenSQL(NFCPruefungenSQL nfcPruefungenSQL) {
		this.nfcPruefungenSQL = nfcPruefungenSQL;
	}
}
