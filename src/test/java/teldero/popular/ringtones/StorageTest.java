/*
 * Exercises the downloads content provider and the favorites database under Robolectric. The first
 * test inserts rows keyed by ringtone id through item URIs, then updates, queries and deletes
 * them, checking that a single-row URI selects by the whole id and that a change notifies the
 * all-downloads URI. The second test opens the favorites database twice. It checks that only the
 * first createDataBase reports making the table, and that a row added before close is read back
 * after reopening.
 */
package teldero.popular.ringtones;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teldero.popular.ringtones.data.Downloads;
import teldero.popular.ringtones.data.Downloads.Download;
import teldero.popular.ringtones.data.DownloadsProvider;

@RunWith(RobolectricTestRunner.class)
public class StorageTest extends AppTestSupport {

	/**
	 * Builds the single-row URI for a ringtone, e.g. ALL_DOWNLOADS_URI with "/12" appended for
	 * "12"; insert, query and delete of one row all take this form.
	 */
	static Uri one(String id) {
		return Uri.withAppendedPath(Download.ALL_DOWNLOADS_URI, id);
	}

	/**
	 * Joins the rating and comment of exactly one row with "|". A row never rated or commented is
	 * expected to give "|", so both columns read as empty strings rather than null, which would
	 * print as "null".
	 */
	static String mine(DownloadsProvider p, String id) {
		Cursor c = p.query(one(id), new String[] {Download.MY_RATING, Download.MY_COMMENT}, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		return c.getString(0) + "|" + c.getString(1);
	}

	@Test
	public void providerRowsGoByRingtoneId() {
		// Registers the provider under the downloads authority and runs its onCreate, so it can be
		// called directly as p.
		DownloadsProvider p = Robolectric.setupContentProvider(DownloadsProvider.class, Downloads.DOWNLOADS_AUTHORITY);
		// With both "2" and "12" stored, the single-row counts below show that an item URI matches
		// the whole id, not a prefix or a substring.
		for (String id : new String[] {"2", "12"}) {
			ContentValues v = new ContentValues();
			v.put(Download.RINGTONE_ID, id);
			// insert answers with the same item URI it was given.
			assertEquals(one(id), p.insert(one(id), v));
		}
		// The collection URI carries no ringtone id, so an insert on it is refused with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> p.insert(Download.ALL_DOWNLOADS_URI, new ContentValues()));
		Cursor c = p.query(one("2"), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getCount());
		// No title was put, yet it reads "2": the provider fills a missing title from the ringtone
		// id.
		assertEquals("2", c.getString(c.getColumnIndex(Download.TITLE)));

		// These take the numeric ringtone id and return true only when a row matched; ringtone 3
		// was never inserted, so both give false.
		assertTrue(p.updateRating(2, "5"));
		assertTrue(p.updateComment(2, "nice"));
		assertFalse(p.updateRating(3, "5"));
		assertFalse(p.updateComment(3, "no"));
		assertEquals("5|nice", mine(p, "2"));
		assertEquals("|", mine(p, "12"));
		// A RINGTONE_ID selection on the collection URI finds the same single row as the item URI.
		assertEquals(1, p.query(Download.ALL_DOWNLOADS_URI, null, Download.RINGTONE_ID + "=?", new String[] {"2"}, null).getCount());

		// On an item URI an extra selection is refused with UnsupportedOperationException; without
		// one, the row goes and the count 1 comes back.
		assertThrows(UnsupportedOperationException.class, () -> p.delete(one("2"), Download.TITLE + "=?", new String[] {"2"}));
		assertEquals(1, p.delete(one("2"), null, null));
		c = p.query(Download.ALL_DOWNLOADS_URI, new String[] {Download.RINGTONE_ID}, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getCount());
		assertEquals("12", c.getString(0));
		// Row 2 is already gone, so this delete through the collection URI removes 0 rows and the
		// row for 12 stays.
		assertEquals(0, p.delete(Download.ALL_DOWNLOADS_URI, Download.RINGTONE_ID + "=?", new String[] {"2"}));
		assertEquals(1, p.query(Download.ALL_DOWNLOADS_URI, null, null, null, null).getCount());
		// Robolectric's shadow resolver records notifyChange calls; at least one must be for the
		// collection URI.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getNotifiedUris().stream()
				.anyMatch(n -> n.uri.equals(Download.ALL_DOWNLOADS_URI)));
	}

	@Test
	public void favoriteTableIsMadeOnce() {
		DataBaseFavorite db = new DataBaseFavorite(RuntimeEnvironment.getApplication());
		// On a fresh application createDataBase gives true; the second helper below gets false for
		// the same database.
		assertTrue(db.createDataBase());
		db.ADD_favorites("5", "T", "A", "r", "t", 3, "4.5", 2, "u", "c");
		db.close();
		// A new helper on the same context sees the earlier table and its one row, with id "5" and
		// title "T".
		db = new DataBaseFavorite(RuntimeEnvironment.getApplication());
		assertFalse(db.createDataBase());
		assertEquals("T", db.SELECT_ringtone("5").title);
		assertEquals(1, db.SELECT_favorites().length);
		db.close();
	}
}
