package teldero.popular.ringtones.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the downloads content provider: the authority, table URI and column names shared by
 * the provider and its callers.
 */
public class Downloads {

	/**
	 * Must match the authority the provider is registered under. ALL_DOWNLOADS_URI and the
	 * provider's URI matcher are both built from it.
	 */
	public static final String DOWNLOADS_AUTHORITY = "teldero.popular.ringtones.data.downloads";
	/**
	 * Every column of the downloads table, in schema order. A new column also has to go into the
	 * provider's projection map, or list queries that name it will fail.
	 */
	public static final String[] DOWNLOADS_PROJECTION = new String[] {
		Download._ID,
		Download.RINGTONE_ID,
		Download.TITLE,
		Download.ARTIST,
		Download.RINGTONE,
		Download.ICON,
		Download.DOWNLOAD_COUNT,
		Download.RATING,
		Download.TOTAL_VOTES,
		Download.USERNAME,
		Download.CATEGORY_NAME,
		Download.MY_RATING,
		Download.MY_COMMENT};
	
	/**
	 * _ID comes from BaseColumns. Every column is stored as TEXT, counts and ratings included.
	 */
	public static final class Download implements BaseColumns {
		
		
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri ALL_DOWNLOADS_URI = Uri.parse("content://" + DOWNLOADS_AUTHORITY + "/downloads");

		/**
		 * ringtone id
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String RINGTONE_ID = "ringtone_id";
		
		/**
		 * The title of the ringtone
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String TITLE = "title";
		
		/**
		 * The artist of the ringtone
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String ARTIST = "artist";
		
		/**
		 * Our ringtone
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String RINGTONE = "ringtone";
		
		/**
		 * Our icon ringtone
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String ICON = "icon";
		
		/**
		 * Our count download
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String DOWNLOAD_COUNT = "download_count";
		
		/**
		 * Our rating
		 * <P>
		 * Type: TEXT 
		 * </P>
		 */
		public static final String RATING = "rating";
		
		/**
		 * Our total votes
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String TOTAL_VOTES  = "total_votes";
		
		/**
		 * Our username
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String USERNAME = "username";
		
		/**
		 * Our category_name
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String CATEGORY_NAME = "category_name";
		
		/**
		 * Our my_rating
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String MY_RATING = "my_rating";
		
		/**
		 * Our my_comment
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String MY_COMMENT = "my_comment";
		
		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "title ASC";
	}

}
