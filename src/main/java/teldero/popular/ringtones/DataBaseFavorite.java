/*
 * Keeps a local SQLite store of favorite ringtones in one table, favorite, and turns its rows into
 * RingtonesStuct objects. The table is built by createDataBase through cr_db, not by onCreate, so
 * createDataBase must run before the insert, delete and select methods touch the table. Writes go
 * through the helper's getWritableDatabase and reads through getReadableDatabase. The create path
 * instead opens the file directly by path and keeps that handle in sqLiteDatabase until close.
 */
package teldero.popular.ringtones;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import teldero.popular.ringtones.struct.RingtonesStuct;

public class DataBaseFavorite extends SQLiteOpenHelper {
	
	/**
	 * File name under the app's databases folder; the helper and the direct path-based opens both
	 * use it, so they act on the same file.
	 */
	private static String DB_NAME = "fringtones.sqlite";
	/**
	 * Schema version stamped by cr_db; createDataBase rebuilds when the stored version is lower
	 * than this.
	 */
	private static int DB_VERSION = 1;
	/**
	 * Built from the app's data directory, so with dataDir /data/data/app the full path becomes
	 * /data/data/app/databases/fringtones.sqlite.
	 */
	private String DB_PATH;
	/**
	 * Handle from the direct open calls, kept apart from the helper's own cached database; close
	 * shuts both.
	 */
	private SQLiteDatabase sqLiteDatabase;
	private Context context;
	
	public DataBaseFavorite(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		DB_PATH = context.getApplicationInfo().dataDir+"/databases/";
		this.context = context;
	} 

	/**
	 * Left empty on purpose, because the favorite table is created in cr_db.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
				
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Returns true when the table was built, and false when an existing file already carries
	 * DB_VERSION. For example, a stored version of 0 closes, rebuilds and returns true, while a
	 * stored 1 returns false and leaves the read-only handle in sqLiteDatabase.
	 */
	public boolean createDataBase() { 
		boolean db = checkDataBase();
		if(db){
			openDataBase();
			int version = sqLiteDatabase.getVersion();
			if(version<DB_VERSION){
				// Closes the read-only handle before cr_db replaces the field with a read-write
				// one.
				sqLiteDatabase.close();
				cr_db();
				db = true;
			}else{
				db = false;
			}
		}else{
			cr_db();
			db = true;
		}		
		return db;
	}	
	
	private void cr_db(){
		// Lets the helper create the file if it is absent, so the path-based open on the next line
		// finds a file.
		this.getReadableDatabase();
		openWriteDataBase();
		
		String CREATE_TABLE_FAVORITE = "CREATE TABLE favorite ( " +
		  "n_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		  "r_id TEXT, " +
		  "r_title TEXT, " +
		  "r_artist TEXT, " +
		  "r_ringtone TEXT, " +
		  "r_thumbnail TEXT, " +
		  "r_download_count INTEGER, " +
		  "r_avg_rating TEXT, " +
		  "r_total_votes INTEGER, " +
		  "r_user_name TEXT, " +
		  "r_category_name TEXT " +
		")"; 
		
		// Plain CREATE TABLE has no IF NOT EXISTS clause, so it throws if the file already holds a
		// favorite table.
		sqLiteDatabase.execSQL(CREATE_TABLE_FAVORITE);
		
		Locale locale = new Locale("en_US.UTF-8");
		sqLiteDatabase.setLocale(locale);
		// Stamps the version so the next createDataBase reads DB_VERSION and returns false.
		sqLiteDatabase.setVersion(DB_VERSION);
		// Shuts both the direct handle and the helper's, so later methods reopen through the
		// helper.
		this.close();
	}

	private boolean checkDataBase() { 
		SQLiteDatabase checkDB = null; 
		 try{
		        String myPath = DB_PATH + DB_NAME;
		        // A missing or unreadable file makes this throw; the catch leaves checkDB null,
		        // which yields false.
		        checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		  }catch(Exception e){
			  
		  }		 
		  if(checkDB != null){
		        // Only the file's existence matters here, so the handle is closed at once.
		        checkDB.close();
		        return true;
		  }else{ 
			  return false;
		  }		 
	}
	
	public void openDataBase() { 
			String myPath = DB_PATH + DB_NAME;
			// Replaces sqLiteDatabase with a read-only handle; createDataBase uses it to read the
			// stored version.
			sqLiteDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	}
	
	private void openWriteDataBase() { 
		String myPath = DB_PATH + DB_NAME;
		sqLiteDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	@Override
	public synchronized void close() {
		// The if guards only the next statement, so super.close always runs and also shuts the
		// helper's database.
		if(sqLiteDatabase != null)
		    sqLiteDatabase.close(); 
		    super.close(); 
	}
	
	
	// Add Favorites
	public void ADD_favorites(String r_id,String r_title,String r_artist, 
			String r_ringtone,String r_thumbnail,int r_download_count, 
			String r_avg_rating,int r_total_votes,String r_user_name,String r_category_name){
		// There is no duplicate check. Adding the same r_id twice stores two rows with different
		// n_id values, and SELECT_favorites then returns both.
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put("r_id", r_id);
		values.put("r_title", r_title);
		values.put("r_artist", r_artist); 
		values.put("r_ringtone", r_ringtone); 
		values.put("r_thumbnail", r_thumbnail); 
		values.put("r_download_count", r_download_count); 
		values.put("r_avg_rating", r_avg_rating); 
		values.put("r_total_votes", r_total_votes); 
		values.put("r_user_name", r_user_name); 
		values.put("r_category_name", r_category_name);

		// The returned row id, which is -1 on failure, is not passed back to the caller.
		db.insert("favorite", null, values);
		
	}
	
	// DELETE Favorites
	public void DELETE_favorites(String r_id){
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row whose r_id matches, so earlier duplicates all go at once; an unknown
		// id deletes nothing.
		db.delete("favorite", "r_id = ?", new String[] { r_id });
	}
	
	// Select Favorites
	public RingtonesStuct[] SELECT_favorites(){
		SQLiteDatabase db = this.getReadableDatabase();
		
		// The array comes back ordered alphabetically by r_title.
		String selectQuery = "SELECT * FROM favorite ORDER BY r_title ASC";
		Cursor resp = db.rawQuery(selectQuery, null);
		
		List<RingtonesStuct> result = new ArrayList<RingtonesStuct>();
		
		// With an empty table moveToFirst is false, and the method returns a zero-length array.
		if(resp.moveToFirst()){
			do{
				// r_id is stored as text but must hold a decimal integer, so "42" becomes 42L and
				// any other text throws NumberFormatException.
				long id = Long.parseLong(resp.getString(resp.getColumnIndex("r_id")));
				String title = resp.getString(resp.getColumnIndex("r_title"));
				String artist = resp.getString(resp.getColumnIndex("r_artist"));
				String ringtone = resp.getString(resp.getColumnIndex("r_ringtone"));
				String thumbnail = resp.getString(resp.getColumnIndex("r_thumbnail"));
				int download_count = resp.getInt(resp.getColumnIndex("r_download_count"));
				// r_avg_rating is also text and must parse as a float, so "4.5" becomes 4.5f.
				float avg_rating = Float.parseFloat(resp.getString(resp.getColumnIndex("r_avg_rating")));
				int total_votes = resp.getInt(resp.getColumnIndex("r_total_votes"));
				String user_name = resp.getString(resp.getColumnIndex("r_user_name"));
				String category_name = resp.getString(resp.getColumnIndex("r_category_name"));
				result.add(new RingtonesStuct(id,title,artist,ringtone,thumbnail,download_count, 
						avg_rating,total_votes,user_name,category_name));
				
			}while(resp.moveToNext());
		}
		resp.close();
		
		return result.toArray(new RingtonesStuct[result.size()]);
	}
	
	// Select one favorite ringtone by id
	public RingtonesStuct SELECT_ringtone(String r_id){
		SQLiteDatabase db = this.getReadableDatabase();
		
		// If the same r_id was added twice, the row with the alphabetically first title is
		// returned.
		String selectQuery = "SELECT * FROM favorite WHERE r_id = ? ORDER BY r_title ASC";
		Cursor resp = db.rawQuery(selectQuery, new String[]{r_id});
		
		// Stays null when no row matches the id.
		RingtonesStuct result = null;
		
		if(resp.moveToFirst()){
			long idr = Long.parseLong(resp.getString(resp.getColumnIndex("r_id")));
			String title = resp.getString(resp.getColumnIndex("r_title"));
			String artist = resp.getString(resp.getColumnIndex("r_artist"));
			String ringtone = resp.getString(resp.getColumnIndex("r_ringtone"));
			String thumbnail = resp.getString(resp.getColumnIndex("r_thumbnail"));
			int download_count = resp.getInt(resp.getColumnIndex("r_download_count"));
			float avg_rating = Float.parseFloat(resp.getString(resp.getColumnIndex("r_avg_rating")));
			int total_votes = resp.getInt(resp.getColumnIndex("r_total_votes"));
			String user_name = resp.getString(resp.getColumnIndex("r_user_name"));
			String category_name = resp.getString(resp.getColumnIndex("r_category_name"));
			result = new RingtonesStuct(idr,title,artist,ringtone,thumbnail,download_count, 
							avg_rating,total_votes,user_name,category_name);
		}
		resp.close();
		
		return result;
	}
	
}
