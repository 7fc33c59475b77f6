/*
 * Robolectric tests for the profile, register, upload-list, upload and create screens. Songs
 * stands in for the MediaStore audio provider, serving two rows whose DATA paths point to real
 * temporary files written before each test. Login and uploads go through the CatalogServer from
 * AppTestSupport, and the tests read its state back with server.userName and Utils calls.
 */
package teldero.popular.ringtones;

import static android.app.Activity.*;
import static android.provider.MediaStore.Audio.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.actionbarsherlock.widget.SearchView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import teldero.popular.ringtones.activity.*;
import teldero.popular.ringtones.struct.*;

@RunWith(RobolectricTestRunner.class)
public class ProfileUploadTest extends AppTestSupport {

	/** The device's media store: rows in MediaLib's column order, answered in the asked order. */
	public static class Songs extends ContentProvider {
		/**
		 * Each array in rows gives its values in this column order.
		 */
		static final List<String> COLS = Arrays.asList(_ID, TRACK, DATA, ARTIST, ALBUM, TITLE, DURATION);
		static Object[][] rows;

		public boolean onCreate() { return true; }

		/**
		 * Selection, arguments and sort order are ignored. Rows come back in array order, and any
		 * uri other than EXTERNAL_CONTENT_URI gets an empty cursor.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			for (Object[] r : uri.equals(EXTERNAL_CONTENT_URI) ? rows : new Object[0][]) {
				Object[] row = new Object[p.length];
				for (int i = 0; i < p.length; i++)
					row[i] = r[COLS.indexOf(p[i])];
				c.addRow(row);
			}
			return c;
		}

		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File blue, night;

	@Before
	public void songs() throws Exception {
		blue = tmp.newFile("blue.mp3");
		night = tmp.newFile("night.mp3");
		// Files need content for the upload to read them; uploadSendsSongToServer then checks that
		// night.mp3 is deleted.
		Files.write(blue.toPath(), new byte[] {1, 2, 3});
		Files.write(night.toPath(), new byte[] {4, 5});
		// Durations are in milliseconds; 215900 becomes 215 in getTracks.
		Songs.rows = new Object[][] {{"1", 1, blue.getPath(), "Moby Grape", "Sky", "Blue Day", 215900},
				{"2", 2, night.getPath(), "Red Fox", "Run", "Night Run", 60000}};
		// Registered under MediaStore.AUTHORITY so that content resolver queries for audio reach
		// Songs.
		Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String login(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.PROFILE_LOGIN);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void profileRegistersNewDeviceAndListsUploads() {
		setAndroidId(BOB);
		ProfileActivity bob = launch(ProfileActivity.class, null);
		ListView list = (ListView) bob.findViewById(R.id.RINGTONES_LIST);
		// BOB's ANDROID_ID resolves to login "bob" with two uploads.
		waitUntil(() -> "bob".equals(login(bob)) && list.getAdapter().getCount() == 2);
		assertEquals("Bob Jam One", ((RingtonesStuct) list.getAdapter().getItem(0)).title);
		assertEquals("Bob Jam Two", ((RingtonesStuct) list.getAdapter().getItem(1)).title);
		click(bob, R.id.RINGTONES_UPLOAD);
		assertEquals(UploadListActivity.class.getName(), nextStarted().getComponent().getClassName());

		// An ANDROID_ID the server does not know makes the profile start RegisterActivity for a
		// result.
		setAndroidId("00000000000000aa");
		ProfileActivity profile = launch(ProfileActivity.class, null);
		// A one-element array lets the lambda store what it took from the queue.
		IntentForResult[] started = new IntentForResult[1];
		// the upload button's start (a fragment's, so also "for result") may still come first
		waitUntil(() -> (started[0] = shadowOf(profile).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent().getClassName().equals(RegisterActivity.class.getName()));
		// Robolectric does not start activities itself, so the register screen is launched from
		// the recorded intent.
		RegisterActivity register = launch(RegisterActivity.class, started[0].intent);
		((EditText) register.findViewById(R.id.REGISTER_NAME)).setText("carol 2");
		click(register, R.id.REGISTER_BTN);
		waitUntil(register::isFinishing);
		assertEquals(RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("carol 2", server.userName("00000000000000aa"));
		// Returning RESULT_OK makes the profile look up the login again, which now finds "carol
		// 2".
		shadowOf(profile).receiveResult(started[0].intent, RESULT_OK, null);
		waitUntil(() -> "carol 2".equals(login(profile)));
		assertFalse(profile.isFinishing());
	}

	@Test
	public void registerRefusesShortAndTakenNames() {
		setAndroidId("00000000000000bb");
		RegisterActivity r = launch(RegisterActivity.class, null);
		EditText name = (EditText) r.findViewById(R.id.REGISTER_NAME);
		// A one-letter name is refused on the spot, with no server round trip.
		name.setText("c");
		click(r, R.id.REGISTER_BTN);
		assertEquals(r.getString(R.string.error_user_name), ShadowToast.getTextOfLatestToast());
		// "bob" passes the length check but is already taken, so the server refuses it.
		name.setText("bob");
		click(r, R.id.REGISTER_BTN);
		waitUntil(() -> r.getString(R.string.error_register).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.userName("00000000000000bb"));
		assertFalse(r.isFinishing());
		// Leaving by back yields RESULT_CANCELED.
		r.onBackPressed();
		assertTrue(r.isFinishing());
		assertEquals(RESULT_CANCELED, shadowOf(r).getResultCode());
	}

	@Test
	public void uploadSendsSongToServer() {
		setAndroidId(BOB);
		UploadListActivity songs = launch(UploadListActivity.class, null);
		ListView list = (ListView) songs.findViewById(R.id.RINGTONES_LIST);
		// Row 1 is the second provider row, Night Run by Red Fox.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Night Run", text(row, android.R.id.text1));
		assertEquals("Red Fox", text(row, android.R.id.text2));
		Intent[] intent = new Intent[1];
		// The login loads in the background, so the tap is repeated until the started intent
		// carries a username; each loop takes one started intent.
		waitUntil(() -> {
			list.performItemClick(row, 1, 1);
			intent[0] = shadowOf(songs).getNextStartedActivityForResult().intent;
			return intent[0].getStringExtra("username") != null;
		});
		assertEquals(UploadActivity.class.getName(), intent[0].getComponent().getClassName());
		assertEquals("bob", intent[0].getStringExtra("username"));
		assertEquals("Red Fox", intent[0].getStringExtra("artist"));
		assertEquals("Night Run", intent[0].getStringExtra("title"));
		assertEquals(night.getPath(), intent[0].getStringExtra("url"));

		UploadActivity up = launch(UploadActivity.class, intent[0]);
		Spinner category = (Spinner) up.findViewById(R.id.UPLOAD_CATEGORY);
		waitUntil(() -> category.getAdapter() != null);
		// Four categories, in the same order as the home page's category list, with Classical at
		// index 2.
		assertEquals(4, category.getAdapter().getCount());
		assertEquals("Classical", category.getAdapter().getItem(2));
		category.setSelection(2);
		EditText title = (EditText) up.findViewById(R.id.UPLOAD_TITLE);
		// One character is refused as a title.
		title.setText("N");
		click(up, R.id.UPLOAD_BTN);
		assertEquals(up.getString(R.string.error_title), ShadowToast.getTextOfLatestToast());
		title.setText("Night Run");
		click(up, R.id.UPLOAD_BTN);
		waitUntil(up::isFinishing);
		assertEquals(RESULT_OK, shadowOf(up).getResultCode());
		assertFalse(night.exists());
		RingtonesStuct[] mine = Utils.getUploadRingtones(0, 10, BOB, up);
		// BOB's two existing uploads plus this one.
		assertEquals(3, mine.length);
		// The newest Classical ringtone is the one just uploaded, credited to bob.
		RingtonesStuct[] classical = Utils.getMoreRingtones(0, 1, "Classical", null, "new", null, up);
		assertEquals("Night Run", classical[0].title);
		assertEquals("Red Fox", classical[0].artist);
		assertEquals("bob", classical[0].user_name);
	}

	@Test
	public void createFiltersSongsAndOpensEditor() {
		CreateRingtones create = Robolectric.buildActivity(CreateRingtones.class).setup().visible().get();
		ListView list = (ListView) create.findViewById(R.id.RINGTONES_LIST);
		assertEquals(2, list.getAdapter().getCount());
		// the action bar holds the search item's action view, wrapped by ABS
		View item = create.getWindow().getDecorView().findViewById(R.id.ACTION_SEARCH);
		SearchView search = (SearchView) ((ViewGroup) item).getChildAt(0);
		// Typing "red" without submitting filters the list down to Red Fox's song.
		search.setQuery("red", false);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent edit = nextStarted();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// The edit intent carries the file path as its data and targets the Ringdroid editor
		// class.
		assertEquals(night.getPath(), edit.getData().toString());
		assertEquals("com.ringdroid.RingdroidEditActivity", edit.getComponent().getClassName());
		shadowOf(create).clickMenuItem(R.id.ACTION_RECORD);
		assertEquals("record", nextStarted().getData().toString());
	}

	@Test
	public void getTracksTurnsNullsIntoDefaults() {
		// An all-null row comes first, to check the defaults getTracks uses for missing values.
		Songs.rows = new Object[][] {{null, null, null, null, null, null, null}, Songs.rows[0]};
		List<MediaStoreSongs> songs = new MediaLib().getTracks(Robolectric.setupActivity(Activity.class));
		MediaStoreSongs empty = songs.get(0);
		assertEquals("", empty.id + empty.url + empty.artist + empty.album + empty.track);
		assertEquals(0, empty.n_track);
		// A null duration becomes -1, while null strings become "" and a null track number becomes
		// 0.
		assertEquals(-1, empty.duration);
		assertEquals(215, songs.get(1).duration);
		assertEquals("Blue Day", songs.get(1).track);
		assertEquals(1, songs.get(1).n_track);
	}
}
