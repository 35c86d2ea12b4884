/*
 * Creates and opens the app's SQLite database and hands out one shared helper for it. Insert and
 * Delete get it through getInstance and then ask for a writable database. On first open the
 * framework calls onCreate, which builds five tables with media columns plus two tables holding
 * only an ID and a sid. When DATABASE_VERSION rises, onUpgrade drops all seven and recreates them,
 * losing their data.
 */
package in.melradex.djbuva.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DjBuvaDB extends SQLiteOpenHelper {
	/**
	 * File name and schema version passed to SQLiteOpenHelper; changing the version is what
	 * triggers onUpgrade.
	 */
	private static final String DATABASE_NAME = "DjBuvA";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Shared across all callers; null until getInstance first succeeds.
	 */
	private static DjBuvaDB mInstance = null;
	//TABLES CREATE VARIABLE
	private static final String CREATE_TB_PLAYLIST = "CREATE TABLE playlist   (ID int AUTO_INCREMENT PRIMARY_KEY,sid TEXT,name TEXT,artist TEXT,album TEXT, genre TEXT, date_added TEXT,server_url TEXT, app_path TEXT,thumbnail_apath TEXT,thumbnail_spath TEXT,hits TEXT,fav TEXT,date_downloaded TEXT)";
	private static final String CREATE_TB_MEDIA = "CREATE TABLE media      (ID int AUTO_INCREMENT PRIMARY_KEY,sid TEXT,name TEXT,artist TEXT,album TEXT, genre TEXT, date_added TEXT,server_url TEXT,app_path TEXT,thumbnail_apath TEXT,thumbnail_spath TEXT,hits TEXT,fav TEXT,date_downloaded TEXT)";
	private static final String CREATE_TB_MY_PLAYLIST = "CREATE TABLE myplaylist (ID int AUTO_INCREMENT PRIMARY_KEY,sid TEXT,name TEXT,artist TEXT,album TEXT, genre TEXT, date_added TEXT,server_url TEXT, app_path TEXT,thumbnail_apath TEXT,thumbnail_spath TEXT,hits TEXT,fav TEXT,date_downloaded TEXT)";
	private static final String CREATE_TB_MY_BOX = "CREATE TABLE mybox      (ID int AUTO_INCREMENT PRIMARY_KEY,sid TEXT,name TEXT,artist TEXT,album TEXT, genre TEXT, date_added TEXT,server_url TEXT,app_path TEXT,thumbnail_apath TEXT,thumbnail_spath TEXT,hits TEXT,fav TEXT,datedownloaded TEXT,date_downloaded TEXT)";
	private static final String CREATE_TB_LATEST = "CREATE TABLE latest     (ID int AUTO_INCREMENT PRIMARY_KEY,sid TEXT,name TEXT,artist TEXT,album TEXT, genre TEXT, date_added TEXT,server_url TEXT,app_path TEXT,thumbnail_apath TEXT,thumbnail_spath TEXT,hits TEXT,fav TEXT,date_downloaded TEXT)";
	private static final String CREATE_TB_LAST_ID = "CREATE TABLE lastsid     (ID int AUTO_INCREMENT PRIMARY_KEY,sid TEXT)";
	private static final String CREATE_TB_FIRST_ID = "CREATE TABLE firstsid     (ID int AUTO_INCREMENT PRIMARY_KEY,sid TEXT)";


	private DjBuvaDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static DjBuvaDB getInstance(Context ctx) {

		// Creation is tried up to four times; if every attempt throws, mInstance stays null and
		// null is returned.
		if (mInstance == null) {
			try {
				// The application context is kept rather than the caller's, so the static instance
				// does not hold on to an activity.
				mInstance = new DjBuvaDB(ctx.getApplicationContext());
			}catch(Exception e){
				try {
					mInstance = new DjBuvaDB(ctx.getApplicationContext());
				}catch(Exception e2){
					try {
						mInstance = new DjBuvaDB(ctx.getApplicationContext());
					}catch(Exception e3){
						try {
							mInstance = new DjBuvaDB(ctx.getApplicationContext());
						}catch(Exception e4){

						}
					}
				}
			}
		}
		return mInstance;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {

		// Runs only when the database file is first created, making all seven tables in one pass.
		db.execSQL(CREATE_TB_PLAYLIST);
		db.execSQL(CREATE_TB_MEDIA);
		db.execSQL(CREATE_TB_MY_PLAYLIST);
		db.execSQL(CREATE_TB_MY_BOX);
		db.execSQL(CREATE_TB_LATEST);
		db.execSQL(CREATE_TB_LAST_ID);
		db.execSQL(CREATE_TB_FIRST_ID);
	}

	/**
	 * Drops the tables and creates them anew. Because the version is 1, this runs only once
	 * DATABASE_VERSION is raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS playlist");
		db.execSQL("DROP TABLE IF EXISTS myplaylist");
		db.execSQL("DROP TABLE IF EXISTS media");
		db.execSQL("DROP TABLE IF EXISTS mybox");
		db.execSQL("DROP TABLE IF EXISTS latest");
		db.execSQL("DROP TABLE IF EXISTS lastsid");
		db.execSQL("DROP TABLE IF EXISTS firstsid");
		onCreate(db);

	}

	@Override
	protected void finalize() throws Throwable {
		// Closes any open database before the object is reclaimed.
		this.close();
		super.finalize();
	}
}
