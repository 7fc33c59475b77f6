/*
 * Serves the downloads table in a local SQLite database through the content-provider interface,
 * addressed by URIs under the downloads authority. A URI matcher splits requests into the whole
 * table ("downloads") and a single ringtone_id text ("downloads/<id>"), and each of delete,
 * insert, query and update switches on that match. DatabaseHelper opens or creates the database
 * lazily on the first request, and onCreate must run before any request. delete and update notify
 * the request URI, a successful insert notifies the URI it returns, and query registers the
 * request URI on its cursor so observers see those writes. updateRating and updateComment skip the
 * URI layer and write one column directly.
 */
package teldero.popular.ringtones.data;

import static teldero.popular.ringtones.data.Downloads.DOWNLOADS_AUTHORITY;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import teldero.popular.ringtones.data.Downloads.Download;

public class DownloadsProvider extends ContentProvider {

	/**
	 * File name passed to SQLiteOpenHelper, which keeps it in the app's private database
	 * directory.
	 */
	private static final String DATABASE_NAME = "teldero.popular.ringtones.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates the table, so
	 * every stored row is lost.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Assigned in onCreate and read by every request method, so no request may run before the
	 * framework calls onCreate.
	 */
	private DatabaseHelper dbHelper;

	// URI Matcher constants

	private static final int DOWNLOADS = 1;
	/**
	 * Matcher code for a single-row URI; it shares its name with the column constant, which is
	 * always written qualified as Download.RINGTONE_ID here.
	 */
	private static final int RINGTONE_ID = 2;

	// URI matcher
	private static final UriMatcher URI_MATCHER;
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(DOWNLOADS_AUTHORITY, "downloads", DOWNLOADS);
		// The * wildcard matches any one segment, so ids need not be numeric; a deeper path such
		// as downloads/a/b matches neither pattern and yields NO_MATCH.
		URI_MATCHER.addURI(DOWNLOADS_AUTHORITY, "downloads/*", RINGTONE_ID);
		
	}

	// Projection map for the downloads list
	private static HashMap<String, String> DOWNLOADS_LIST_PROJECTION_MAP;
	static {
		// Maps each public column name to itself and is set only for the whole-table query, where
		// a null projection then returns these columns.
		DOWNLOADS_LIST_PROJECTION_MAP = new HashMap<String, String>();
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download._ID, Download._ID);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.RINGTONE_ID, Download.RINGTONE_ID);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.TITLE, Download.TITLE);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.ARTIST, Download.ARTIST);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.RINGTONE, Download.RINGTONE);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.ICON, Download.ICON);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.DOWNLOAD_COUNT, Download.DOWNLOAD_COUNT);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.RATING, Download.RATING);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.TOTAL_VOTES, Download.TOTAL_VOTES);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.USERNAME, Download.USERNAME);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.CATEGORY_NAME, Download.CATEGORY_NAME);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.MY_RATING, Download.MY_RATING);
		DOWNLOADS_LIST_PROJECTION_MAP.put(Download.MY_COMMENT, Download.MY_COMMENT);
	}

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		    // Every column but _id is TEXT and NOT NULL, which is why insert fills absent values
		    // with empty strings; _id as INTEGER PRIMARY KEY is the SQLite rowid that insert
		    // returns.
		    db.execSQL("CREATE TABLE "+ "downloads" + " ("
		              + Download._ID + " INTEGER PRIMARY KEY, "
		              + Download.RINGTONE_ID + " TEXT COLLATE LOCALIZED NOT NULL, "
		              + Download.TITLE + " TEXT COLLATE LOCALIZED NOT NULL, "
		              + Download.ARTIST + " TEXT COLLATE LOCALIZED NOT NULL, "
		              + Download.RINGTONE + " TEXT COLLATE LOCALIZED NOT NULL, "
		              + Download.ICON + " TEXT COLLATE LOCALIZED NOT NULL, "
		              + Download.DOWNLOAD_COUNT + " TEXT COLLATE LOCALIZED NOT NULL, "
		              + Download.RATING + " TEXT COLLATE LOCALIZED NOT NULL, "
		              + Download.TOTAL_VOTES + " TEXT COLLATE LOCALIZED NOT NULL, "
		              + Download.USERNAME + " TEXT COLLATE LOCALIZED NOT NULL, "
		              + Download.CATEGORY_NAME + " TEXT COLLATE LOCALIZED NOT NULL, "
		              + Download.MY_RATING + " TEXT COLLATE LOCALIZED NOT NULL, "
		              + Download.MY_COMMENT + " TEXT COLLATE LOCALIZED NOT NULL);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS downloads");
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened or created on the first request, not
		// here.
		dbHelper = new DatabaseHelper(getContext());

		return true;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count;
		
		// Checked before the matcher because the matcher would also send this exact URI to the
		// DOWNLOADS case. A null where deletes every row.
		if (Download.ALL_DOWNLOADS_URI.equals(uri)) {
			// Delete the matching rows of the downloads table
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			count = db.delete("downloads", where, whereArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		} else {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			switch (URI_MATCHER.match(uri)) {

			case DOWNLOADS:
				// Same delete as the first branch, reached by URIs whose path is the table but
				// whose string differs from ALL_DOWNLOADS_URI, for example one carrying a query
				// string.
				count = db.delete("downloads", where, whereArgs);
				break;

			case RINGTONE_ID:
				String ringtone_id = uri.getPathSegments().get(1);
				// The row is chosen only by the URI; any caller selection is rejected, even an
				// empty where with non-null args.
				if (!TextUtils.isEmpty(where) || whereArgs != null) {
					throw new UnsupportedOperationException(
							"Cannot update program using where clause");
				}

				// The id is bound as an argument, and every row sharing that ringtone_id is
				// deleted since the column is not declared unique.
				count = db.delete("downloads", Download.RINGTONE_ID
						+ "=?", new String[] {ringtone_id});
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
			}

			// Sent on the request URI even when count is 0.
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		// A directory type for the whole table, an item type for one ringtone; any other URI
		// throws.
		switch (URI_MATCHER.match(uri)) {

		case DOWNLOADS:
			return "vnd.mabilo.cursor.dir/vnd.mabilo.downloads";

		case RINGTONE_ID:
			return "vnd.mabilo.cursor.item/vnd.mabilo.downloads";

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri
		ContentValues values;
		
		if (initialValues != null) {
			// Copying keeps the defaults added below out of the caller's object.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		switch (URI_MATCHER.match(uri)) {

		case RINGTONE_ID:
			if (values.containsKey(Download.RINGTONE_ID) == false) {
				// Empty strings satisfy NOT NULL; the id in the URI is not copied into this
				// column.
				values.put(Download.RINGTONE_ID, "");
			}

			if (values.containsKey(Download.TITLE) == false) {
				// With no title given, the URI's last segment, the id text, becomes the title.
				values.put(Download.TITLE, uri.getLastPathSegment());
			}

			if (values.containsKey(Download.ARTIST) == false) {
				values.put(Download.ARTIST, "");
			}
			
			if (values.containsKey(Download.RINGTONE) == false) {
				values.put(Download.RINGTONE, "");
			}
			
			if (values.containsKey(Download.ICON) == false) {
				values.put(Download.ICON, "");
			}
			
			if (values.containsKey(Download.DOWNLOAD_COUNT) == false) {
				values.put(Download.DOWNLOAD_COUNT, "");
			}
			
			if (values.containsKey(Download.RATING) == false) {
				values.put(Download.RATING, "");
			}
			
			if (values.containsKey(Download.TOTAL_VOTES) == false) {
				values.put(Download.TOTAL_VOTES, "");
			}
			
			if (values.containsKey(Download.USERNAME) == false) {
				values.put(Download.USERNAME, "");
			}
			
			if (values.containsKey(Download.CATEGORY_NAME) == false) {
				values.put(Download.CATEGORY_NAME, "");
			}
			
			if (values.containsKey(Download.MY_RATING) == false) {
				values.put(Download.MY_RATING, "");
			}
			
			if (values.containsKey(Download.MY_COMMENT) == false) {
				values.put(Download.MY_COMMENT, "");
			}
			
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// insert returns -1 when SQLite rejects the row, for example when a caller put an
			// explicit null into a NOT NULL column.
			long rowId = db.insert("downloads", "body", values);
			
			if (rowId > 0) {
				// The returned URI is built from the request's last segment rather than rowId, so
				// it is the ringtone_id path that query and delete accept.
				Uri noteUri = Uri.withAppendedPath(
						Download.ALL_DOWNLOADS_URI, uri
								.getLastPathSegment());
				getContext().getContentResolver().notifyChange(noteUri, null);
				
				return noteUri;
			}
			
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// Reached only after a failed insert, since the other cases return or throw.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;
		String[] where = selectionArgs;

		switch (URI_MATCHER.match(uri)) {
		case DOWNLOADS:
			qb.setTables("downloads");
			qb.setProjectionMap(DOWNLOADS_LIST_PROJECTION_MAP);
			break;
		case RINGTONE_ID:
			qb.setTables("downloads");
			// The row is chosen by a bound argument, which comes before the caller's selectionArgs.
			qb.appendWhere("ringtone_id=?");
			where = new String[] {uri.getLastPathSegment()};
			if (selectionArgs != null) {
				where = DatabaseUtils.appendSelectionArgs(where, selectionArgs);
			}

			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// If no sort order is specified use the default
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = Download.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase mDb = dbHelper.getReadableDatabase();
		
		// where binds the "?" added by appendWhere, if any, then the caller's selection.
		Cursor c = qb.query(mDb, projection, selection, where, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Only the whole-table URI updates; a single-row URI throws, so rows must be picked with
		// where and whereArgs.
		switch (URI_MATCHER.match(uri)) {
		case DOWNLOADS:
			count = db.update(
					"downloads",
					values, where, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// Sent even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	/**
	 * Called directly on a provider instance, not through a ContentResolver. The int is
	 * concatenated into the selection, so 42 gives ringtone_id=42; the result is true when at
	 * least one row changed. Unlike update, no change notification is sent.
	 */
	public boolean updateRating(int ringtone_id, String rat) {
		String selection = Download.RINGTONE_ID + "=" + ringtone_id;
		
		ContentValues args = new ContentValues();
		args.put(Download.MY_RATING, rat);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.update("downloads", args, selection, null) > 0;
	}

	/**
	 * Same pattern as updateRating but writes MY_COMMENT; the message is stored as given and the
	 * result is true only if some row matched.
	 */
	public boolean updateComment(int ringtone_id, String message) {
		String selection = Download.RINGTONE_ID + "=" + ringtone_id;
		
		ContentValues args = new ContentValues();
		args.put(Download.MY_COMMENT, message);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.update("downloads", args, selection, null) > 0;
	}
}
