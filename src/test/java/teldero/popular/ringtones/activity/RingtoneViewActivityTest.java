/*
 * Robolectric tests of the ringtone screen, and of the downloads and favorites lists it feeds, run
 * against the catalog server. They press buttons and read the resulting views, dialogs and toasts.
 * They then check the outcome in the downloads provider, the favorites screen, the server's stored
 * ratings and a fake contacts provider. Background work is awaited with waitUntil, or by idling
 * the main looper, before each assertion. The two nested providers fake the device contacts and
 * record the downloads provider's last cursor, so tests can see what the app wrote and whether it
 * closed its cursors.
 */
package teldero.popular.ringtones.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static teldero.popular.ringtones.HomeTest.rows;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import teldero.popular.ringtones.AppTestSupport;
import teldero.popular.ringtones.R;
import teldero.popular.ringtones.Utils;
import teldero.popular.ringtones.data.Downloads;
import teldero.popular.ringtones.data.Downloads.Download;
import teldero.popular.ringtones.data.DownloadsProvider;
import teldero.popular.ringtones.struct.RingtonesStuct;

@RunWith(RobolectricTestRunner.class)
public class RingtoneViewActivityTest extends AppTestSupport {

	/** Stands in for the device's contacts: two contacts, and the last update it got. */
	public static class Contacts extends ContentProvider {
		/**
		 * URI and values of the most recent update, kept for the test to read back.
		 */
		Uri uri;
		ContentValues values;

		public boolean onCreate() { return true; }

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// MatrixCursor.addRow throws when the value count differs from the projection, so
			// these rows fit only a six-column projection; ids 7 and 8 go with the names Ann and
			// Carl.
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] {7, null, "Ann", "0", "0", "0"});
			c.addRow(new Object[] {8, null, "Carl", "0", "0", "0"});
			return c;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			uri = u;
			values = v;
			// Reports one row changed for any URI, and keeps nothing but the latest call.
			return 1;
		}

		public String getType(Uri u) { return null; }

		public Uri insert(Uri u, ContentValues v) { return null; }

		public int delete(Uri u, String s, String[] a) { return 0; }
	}

	/** The downloads provider, keeping the last cursor it handed out. */
	public static class WatchedDownloads extends DownloadsProvider {
		/**
		 * Static so the test can read it without an instance of the provider; it is replaced by
		 * every query.
		 */
		static Cursor last;

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return last = super.query(u, p, s, a, o);
		}
	}

	/** Ringtone 1 as the server lists it. */
	static RingtonesStuct item() {
		// Takes the first hit of a search for "Morning Light"; the download test expects it to be
		// ringtone 1.
		return Utils.search(0, 1, "Morning Light", null, RuntimeEnvironment.getApplication())[0];
	}

	static RingtoneViewActivity screen(RingtonesStuct item) {
		// The ringtone goes in the Parcelable extra "item", the same key the downloads and
		// favorites lists use when they open it.
		return launch(RingtoneViewActivity.class, new Intent().putExtra("item", (Parcelable) item));
	}

	static Cursor row(long id) {
		// Goes through the ContentResolver, so whichever provider is registered for the downloads
		// authority answers.
		return RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.withAppendedPath(Download.ALL_DOWNLOADS_URI, "" + id), null, null, null, null);
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Downloads from the screen; the DownloadDialog is the latest dialog. */
	static Dialog download(RingtoneViewActivity a) {
		a.findViewById(R.id.RINGTONE_DOWNLOAD).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The size label reads "Compleat" once the download has finished, so the dialog is
		// returned only when file and row exist.
		waitUntil(() -> "Compleat".equals(text(d, R.id.DIALOG_PROGRESS_KB_SIZE)));
		return d;
	}

	@Test
	public void playFollowsProgressAndCompletion() {
		RingtonesStuct item = item();
		// Registers 2000 ms of media for the ringtone URL with no preparation delay, so playback
		// can be stepped by idling the looper.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.ringtone), new ShadowMediaPlayer.MediaInfo(2000, 0));
		RingtoneViewActivity a = screen(item);
		Button play = (Button) a.findViewById(R.id.RINGTONE_PLAY);
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.RINGTONE_PROGRESS);
		play.performClick();
		waitUntil(() -> "Pause".equals(play.getText().toString()));
		// Halfway, at 1000 of 2000 ms, the bar reads 5 of 10: the screen counts progress in tenths
		// of the duration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(10, bar.getMax());
		assertEquals(5, bar.getProgress());
		// At 2500 ms the 2000 ms track has ended, so the bar is back at 0 and the button reads
		// "Play" again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(0, bar.getProgress());
		assertEquals("Play", play.getText().toString());
	}

	@Test
	public void downloadSavesFileAndRow() throws Exception {
		RingtonesStuct item = item();
		RingtoneViewActivity a = screen(item);
		Dialog d = download(a);
		assertEquals("100%", text(d, R.id.DIALOG_PROGRESS_PERSENT));
		assertEquals("Done", text(d, R.id.DIALOG_PROGRESS_CANCEL));
		Cursor c = row(item.id);
		assertTrue(c.moveToFirst());
		File file = new File(c.getString(c.getColumnIndex(Download.RINGTONE)));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), file.getParentFile());
		assertArrayEquals(Files.readAllBytes(server.ringtone(1).file.toPath()), Files.readAllBytes(file.toPath()));
		// Joins every column but _ID with "|". The row copies the server's listing of ringtone 1,
		// with the local file path in place of the audio URL and two empty columns at the end.
		String all = "";
		for (String column : Downloads.DOWNLOADS_PROJECTION) {
			all += column.equals(Download._ID) ? "" : c.getString(c.getColumnIndex(column)) + "|";
		}
		assertEquals("1|Morning Light|Nova Lane|" + file + "|" + item.thumbnail + "|1520|4.5|40|admin|Pop|||", all);

		// This broadcast drives the open dialog directly, without a download behind it.
		Intent update = new Intent("DIALOG_DOWNLOAD").putExtra("COMMAND", "download_update");
		a.sendBroadcast(update.putExtra("download", 1536).putExtra("size", 4096));
		// 1536 of 4096 bytes is 37.5%, shown as "37%", and 1536 / 1024 shows as "1kb": both are
		// rounded down.
		waitUntil(() -> "37%".equals(text(d, R.id.DIALOG_PROGRESS_PERSENT)));
		assertEquals("1kb of 4kb", text(d, R.id.DIALOG_PROGRESS_KB_SIZE));
		// putExtra replaces the earlier values on the same intent. A size of -1 blanks the
		// percentage and leaves only the downloaded amount, 3072 / 1024 = "3kb".
		a.sendBroadcast(update.putExtra("download", 3072).putExtra("size", -1));
		waitUntil(() -> "".equals(text(d, R.id.DIALOG_PROGRESS_PERSENT)));
		assertEquals("3kb", text(d, R.id.DIALOG_PROGRESS_KB_SIZE));

		// With the server down and the id set to 2, a failed download shows a toast and must not
		// leave a row that could be confused with ringtone 1's.
		server.stop();
		item.id = 2;
		screen(item).findViewById(R.id.RINGTONE_DOWNLOAD).performClick();
		waitUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(row(2).moveToFirst());
	}

	@Test
	public void downloadsListOpensAndRemoves() {
		RingtonesStuct item = item();
		download(screen(item));
		DownloadsActivity d = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
		ListView list = (ListView) d.findViewById(R.id.RINGTONES_LIST);
		// A footer count of 0 is the sign that the list has finished loading.
		waitUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals(1, list.getAdapter().getCount());
		// Tapping the one row opens the ringtone screen with that ringtone, id 1, as its item.
		list.performItemClick(null, 0, 0);
		Intent open = nextStarted();
		assertEquals(RingtoneViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, ((RingtonesStuct) open.getParcelableExtra("item")).id);
		// The menu button on a freshly built row view opens a dialog whose remove button deletes
		// the row from the provider and from the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ROW_MENU).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_RINGTONE_REMOVE) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_RINGTONE_REMOVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 0);
		assertFalse(row(1).moveToFirst());
	}

	@Test
	public void downloadsPageOnAfterARemovalPastAPauseAndCloseTheirCursor() {
		// For this test only, the downloads authority answers through WatchedDownloads, so last
		// holds the cursor the list read.
		Robolectric.setupContentProvider(WatchedDownloads.class, Downloads.DOWNLOADS_AUTHORITY);
		List<Object> ids = new ArrayList<>();
		// Twenty-two rows, two more than the first page of 20, so a second page load is needed to
		// show them all.
		for (long i = 0; i < 22; i++) {
			ContentValues v = new ContentValues();
			v.put(Download.RINGTONE_ID, "" + i);
			v.put(Download.TITLE, String.format("t%02d", i));
			for (String number : new String[] {Download.DOWNLOAD_COUNT, Download.RATING, Download.TOTAL_VOTES}) {
				v.put(number, "0");
			}
			RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.withAppendedPath(Download.ALL_DOWNLOADS_URI, "" + i), v);
			ids.add(i);
		}
		ActivityController<DownloadsActivity> downloads = Robolectric.buildActivity(DownloadsActivity.class).setup();
		ListView list = (ListView) downloads.get().findViewById(R.id.RINGTONES_LIST);
		waitUntil(() -> rows(list).size() == 20);
		// The first page's cursor is already closed once its 20 rows are shown.
		assertTrue(WatchedDownloads.last.isClosed());
		// The removal below happens after a pause and resume of the screen.
		downloads.pause().resume();
		list.getAdapter().getView(0, null, list).findViewById(R.id.ROW_MENU).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_RINGTONE_REMOVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After id 0 is removed, the list holds ids 1 to 19 and is not refilled to 20 at once.
		ids.remove(0);
		assertEquals(ids.subList(0, 19), rows(list));
		// Selecting row 18 and reporting scroll idle loads the next page. Of the 21 rows left,
		// offset 20 would give id 21 alone and lose id 20; the expected ids 1 to 21 rule that out.
		list.setSelection(18);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals(ids, rows(list));
	}

	@Test
	public void favoriteButtonAddsAndRemoves() {
		RingtonesStuct item = item();
		Button fav = (Button) screen(item).findViewById(R.id.RINGTONE_FAVORITE);
		// The label shows the current state: "Add" before the click, "Remove" after it.
		assertEquals("Add to favorites", fav.getText().toString());
		fav.performClick();
		assertEquals("Remove from favorites", fav.getText().toString());
		ActivityController<FavoriteActivity> favorites = Robolectric.buildActivity(FavoriteActivity.class).setup();
		ListView list = (ListView) favorites.get().findViewById(R.id.RINGTONES_LIST);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("Morning Light", ((RingtonesStuct) nextStarted().getParcelableExtra("item")).title);
		fav.performClick();
		assertEquals("Add to favorites", fav.getText().toString());
		// After the second click, a pause and resume of the favorites screen leave its list empty.
		favorites.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void rateNeedsStarsThenReachesServer() {
		setAndroidId(BOB);
		screen(item()).findViewById(R.id.RINGTONE_RATE).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// OK with no stars shows a toast instead of sending a rating.
		d.findViewById(R.id.DIALOG_OK).performClick();
		assertEquals("Please rate the ringtone", ShadowToast.getTextOfLatestToast());
		((RatingBar) d.findViewById(R.id.DIALOG_RATING)).setRating(1);
		d.findViewById(R.id.DIALOG_OK).performClick();
		waitUntil(() -> !d.isShowing());
		// Ringtone 1 had 40 votes averaging 4.5, a sum of 180; one new 1-star vote gives 41 votes
		// and 181 / 41, about 4.41.
		assertEquals(41, server.ringtone(1).total_votes);
		assertEquals(181f / 41, server.ringtone(1).avg_rating, 0.001);
	}

	@Test
	public void contactGetsDownloadedFile() {
		// The app's contact queries and updates now reach the Contacts fake.
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		RingtoneViewActivity a = screen(item());
		Button contact = (Button) a.findViewById(R.id.RINGTONE_CONTACT);
		// The contact button stays disabled until the ringtone has been downloaded.
		assertFalse(contact.isEnabled());
		download(a);
		contact.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists the fake's names in cursor order, so item 1 is Carl, whose id is 8.
		assertEquals("Carl", d.getListView().getAdapter().getItem(1));
		shadowOf(d).clickOnItem(1);
		Cursor c = row(1);
		c.moveToFirst();
		// The update goes to the chosen contact's URI and sets CUSTOM_RINGTONE to the file URI of
		// the downloaded file's path.
		assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8"), contacts.uri);
		assertEquals(Uri.fromFile(new File(c.getString(c.getColumnIndex(Download.RINGTONE)))).toString(),
				contacts.values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
	}
}
