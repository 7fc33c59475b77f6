/*
 * Drives the app's Utils network calls and HttpRequest against the shared CatalogServer in the
 * server field, and checks what the app makes of each reply. List calls are checked for their
 * category filter, their download-count order and paging by row offset. Uploads are compared byte
 * for byte with the file the server stored. Login and register are tried with a known and an
 * unknown device id, and the version check with an old code and the latest one. The last test
 * stops the server to see how each call fails, then starts a fresh one in the field so later tests
 * still have a server.
 */
package teldero.popular.ringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import catalogserver.CatalogServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teldero.popular.ringtones.struct.CategoriesStruct;
import teldero.popular.ringtones.struct.RingtonesStuct;
import teldero.popular.ringtones.struct.VersionStruct;

/** The catalog server's calls, against the replacement. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends AppTestSupport {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private static String[] titles(RingtonesStuct[] list) {
		return Arrays.stream(list).map(r -> r.title).toArray(String[]::new);
	}

	@Test
	public void listsAreFilteredSortedAndPaged() {
		// Up to 20 Rock ringtones sorted by "downloads"; the loop checks that every entry is Rock
		// and that download counts never rise from one entry to the next.
		RingtonesStuct[] rock = Utils.getMoreRingtones(0, 20, "Rock", null, "downloads", "en", ctx);
		assertTrue(rock.length > 1);
		for (int i = 0; i < rock.length; i++) {
			assertEquals("Rock", rock[i].category_name);
			assertTrue(i == 0 || rock[i - 1].download_count >= rock[i].download_count);
		}
		// Start 1 with count 1 must give exactly the second entry of the full list, so the first
		// argument is a row offset, not a page number.
		RingtonesStuct[] second = Utils.getMoreRingtones(1, 1, "Rock", null, "downloads", "en", ctx);
		assertArrayEquals(new String[] {rock[1].title}, titles(second));

		// Each hit must contain "nova" in its title or artist, ignoring case.
		for (RingtonesStuct r : Utils.search(0, 50, "nova", "en", ctx)) {
			assertTrue((r.title + r.artist).toLowerCase().contains("nova"));
		}
		RingtonesStuct[] artist = Utils.getArtistRingtones(0, 50, "Nova Lane", "en", ctx);
		// The seeded catalog is expected to hold exactly three ringtones by Nova Lane.
		assertEquals(3, artist.length);
		// BOB is a device id with two uploads, listed under the user name "bob".
		RingtonesStuct[] bob = Utils.getUploadRingtones(0, 10, BOB, ctx);
		assertEquals(2, bob.length);
		assertEquals("bob", bob[0].user_name);
		// Replies carry full URLs: the server's stored file name follows BASE_URL and
		// "/files/audio/".
		assertEquals(CatalogServer.BASE_URL + "/files/audio/" + server.ringtone(bob[0].id).ringtone, bob[0].ringtone);
	}

	@Test
	public void uploadCategoriesAreTheActiveOnes() {
		CategoriesStruct[] categories = Utils.getUploadCatsList("en", ctx);
		// Four categories come back and every one has active "1", so inactive categories are left
		// out.
		assertEquals(4, categories.length);
		for (CategoriesStruct c : categories) {
			assertEquals("1", c.active);
		}
	}

	@Test
	public void uploadSendsTheFileAndItsFields() throws IOException {
		File song = File.createTempFile("song", ".mp3");
		// The file holds 0 and 255, so the byte-for-byte check below would catch any text decoding
		// of the upload on its way to the server.
		Files.write(song.toPath(), new byte[] {1, 2, 3, 0, (byte) 255});
		// Category id "2" is expected to map to "Rock" on the server, as checked below.
		assertTrue(Utils.uploadMP3("New Artist", "New Song", "2", "bob", BOB, "en", song.getPath(), ctx));
		RingtonesStuct[] uploads = Utils.getUploadRingtones(0, 10, BOB, ctx);
		assertEquals(3, uploads.length);
		// Finds the new upload by its title among BOB's uploads, then reads the server's own
		// record by id.
		CatalogServer.Ringtone stored = server.ringtone(Arrays.stream(uploads).filter(r -> r.title.equals("New Song")).findFirst().get().id);
		assertEquals("New Artist", stored.artist);
		assertEquals("Rock", stored.category_name);
		assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(stored.file.toPath()));
		// a category the server does not have is refused
		assertFalse(Utils.uploadMP3("New Artist", "New Song", "99", "bob", BOB, "en", song.getPath(), ctx));
	}

	@Test
	public void usersLogInAndRegister() throws IOException {
		// BOB is registered, so login gives true and the name "bob".
		assertTrue(Utils.userLogin(BOB, ctx));
		assertEquals("bob", Utils.userGetLogin(BOB, ctx));
		// An unknown device is an answer, not an error: login gives false and the name is null.
		assertFalse(Utils.userLogin("new-device", ctx));
		assertNull(Utils.userGetLogin("new-device", ctx));
		assertFalse("a name taken by another device", Utils.userRegister("bob", "new-device", ctx));
		// Registering a free name binds it to the new device id, and userGetLogin then returns it.
		assertTrue(Utils.userRegister("alice", "new-device", ctx));
		assertEquals("alice", Utils.userGetLogin("new-device", ctx));
	}

	@Test
	public void versionNoticeOnlyForAnOlderApp() {
		// Code 1 is older than the server's latest, so a notice comes back carrying the market
		// URL; the latest code itself gives null.
		VersionStruct version = Utils.getNewVersion(1, ctx);
		assertEquals("market://details?id=teldero.popular.ringtones", version.marketUrl);
		assertNull(Utils.getNewVersion(server.latestVersionCode, ctx));
	}

	@Test
	public void httpRequestGivesTheBodyOrNull() {
		HttpRequest request = new HttpRequest();
		// GET returns the response body as a string; a 404 page gives null.
		assertTrue(request.GET(URI.create(CatalogServer.BASE_URL + "/categories?loc=en")).startsWith("{\"categories\":["));
		assertNull(request.GET(URI.create(CatalogServer.BASE_URL + "/no-such-page")));
	}

	@Test
	public void failedRequestsGiveNullOrThrow() throws IOException {
		// With no server on the port, GET and the list, category and version calls all return
		// null, while userLogin must throw an IOException.
		server.stop();
		assertNull(new HttpRequest().GET(URI.create(CatalogServer.BASE_URL + "/categories")));
		assertNull(Utils.getMoreRingtones(0, 10, "Rock", null, null, "en", ctx));
		assertNull(Utils.getUploadCatsList("en", ctx));
		assertNull(Utils.getNewVersion(1, ctx));
		try {
			Utils.userLogin(BOB, ctx);
			fail("a failed login must not look like an unregistered device");
		} catch (IOException expected) {
		}
		// A fresh server, with its state starting over, replaces the stopped one in the shared
		// field.
		server = CatalogServer.start();
	}
}
