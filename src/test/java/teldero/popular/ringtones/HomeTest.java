/*
 * Robolectric tests for the splash, home pager, category, search and artist screens, run against
 * the CatalogServer that AppTestSupport starts for each test. Expected rows come from server(),
 * which reads the server's ringtones directly and orders them by downloads. Visible rows come from
 * rows(). Tests either poll with waitUntil, or swap the AsyncTask executor so the background loads
 * run at chosen times.
 */
package teldero.popular.ringtones;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;

import java.time.Duration;
import java.util.*;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import catalogserver.CatalogServer;
import catalogserver.CatalogServer.Ringtone;
import teldero.popular.ringtones.activity.*;
import teldero.popular.ringtones.dialog.NewAppDialog;
import teldero.popular.ringtones.struct.*;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

	/** The rows of a list as ringtone ids or category names, the loading footer left out. */
	public static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<>();
		// A null list yields an empty list, so waitUntil can poll before a pager page exists.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof RingtonesStuct) {
				rows.add(((RingtonesStuct) row).id);
			} else if (row instanceof CategoriesStruct) {
				rows.add(((CategoriesStruct) row).category_name);
			}
		}
		return rows;
	}

	static ListView page(HomeActivity home, int i) {
		// FragmentPagerAdapter tags each page "android:switcher:<pagerId>:<position>". A page that
		// has no fragment yet, or no view yet, gives null.
		Fragment f = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.HOME_PAGER + ":" + i);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.RINGTONES_LIST);
	}

	static ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.RINGTONES_LIST);
	}

	/** Ids of the server's ringtones that match, most downloaded first. */
	List<Object> server(Predicate<Ringtone> match) {
		List<Ringtone> all = new ArrayList<>();
		// Ids are scanned upward from 1 and stop at the first missing one.
		for (long id = 1; server.ringtone(id) != null; id++) {
			if (match.test(server.ringtone(id))) {
				all.add(server.ringtone(id));
			}
		}
		// Highest download_count first. List.sort is stable, so ties keep ascending id order.
		all.sort(Comparator.comparingInt(r -> -r.download_count));
		List<Object> ids = new ArrayList<>();
		all.forEach(r -> ids.add(r.id));
		return ids;
	}

	static String opened(Intent intent) {
		return intent.getComponent().getClassName();
	}

	static SearchView searchView(View v) {
		// Searches children depth first; the view itself counts only if no child holds a
		// SearchView.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			SearchView found = searchView(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return v instanceof SearchView ? (SearchView) v : null;
	}

	@Test
	public void splashShowsThenOpensHome() {
		SplashActivity splash = launch(SplashActivity.class, null);
		// Child 1 of the splash layout is the title text.
		View shown = ((ViewGroup) shadowOf(splash).getContentView()).getChildAt(1);
		assertEquals(splash.getString(R.string.app_name), ((TextView) shown).getText().toString());
		// Not finished at 2900 ms but HomeActivity started by 3100 ms, so the delay falls within
		// that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(HomeActivity.class.getName(), opened(nextStarted()));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeShowsServerListsAndSearches() {
		HomeActivity home = launch(HomeActivity.class, null);
		waitUntil(() -> rows(page(home, 0)).size() > 0);
		// Page 0 holds the 20 most downloaded ringtones.
		assertEquals(server(r -> true).subList(0, 20), rows(page(home, 0)));
		List<Object> newest = server(r -> true);
		// Page 1 is newest first, meaning the highest id first.
		newest.sort(Comparator.comparingLong(id -> -(Long) id));
		waitUntil(() -> rows(page(home, 1)).size() > 0);
		assertEquals(newest.subList(0, 20), rows(page(home, 1)));
		((ViewPager) home.findViewById(R.id.HOME_PAGER)).setCurrentItem(2);
		waitUntil(() -> rows(page(home, 2)).size() > 0);
		assertEquals(Arrays.asList("Pop", "Rock", "Classical", "Funny"), rows(page(home, 2)));
		// Passing submit=true fires the query, which starts SearchActivity.
		searchView(home.getWindow().getDecorView()).setQuery("rain", true);
		Intent search = nextStarted();
		assertEquals(SearchActivity.class.getName(), opened(search));
		assertEquals("rain", search.getStringExtra("search"));
	}

	@Test
	public void loadingRowTapStartsNothingThenRowOpensRingtone() {
		List<Runnable> loads = new ArrayList<>();
		// Background tasks are queued in loads instead of run, so page 0 stays in its loading
		// state.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ListView list = page(launch(HomeActivity.class, null), 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Sends a real down and up at the centre of the first child, then advances a second so the
		// click is delivered.
		Runnable tapFirstRow = () -> {
			View row = list.getChildAt(0);
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		};
		tapFirstRow.run();
		// While only the loading row is shown, a tap starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Iterates over a copy because running a task may queue more tasks into loads.
		new ArrayList<>(loads).forEach(Runnable::run);
		waitUntil(() -> rows(list).size() > 0);
		tapFirstRow.run();
		Intent open = nextStarted();
		assertEquals(RingtoneViewActivity.class.getName(), opened(open));
		assertEquals(server(r -> true).get(0), ((RingtonesStuct) open.getParcelableExtra("item")).id);
	}

	@Test
	public void newVersionNotice() {
		// Tasks run inline, so the version check finishes during launch.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server.latestVersionCode = 1;
		launch(HomeActivity.class, null);
		shadowOf(Looper.getMainLooper()).idle();
		// With latestVersionCode 1 no dialog appears; with 2, NewAppDialog does.
		assertNull(ShadowDialog.getLatestDialog());
		server.latestVersionCode = 2;
		// "Later" is tried first. The next iteration's assertNull checks that it started nothing,
		// and only "Update" leaves the market intent.
		for (int button : new int[] {R.id.DIALOG_NEWAPP_CANCEL, R.id.DIALOG_NEWAPP_OK}) {
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			launch(HomeActivity.class, null);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d instanceof NewAppDialog && d.isShowing());
			String[] texts = {"New version", "A newer version of the app is available. Update now?", "Update", "Later"};
			int[] ids = {R.id.DIALOG_NEWAPP_TITLE, R.id.DIALOG_NEWAPP_TEXT, R.id.DIALOG_NEWAPP_OK, R.id.DIALOG_NEWAPP_CANCEL};
			for (int i = 0; i < 4; i++) {
				assertEquals(texts[i], ((TextView) d.findViewById(ids[i])).getText().toString());
			}
			d.findViewById(button).performClick();
			assertFalse(d.isShowing());
		}
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=teldero.popular.ringtones"), market.getData());
	}

	@Test
	public void failedLoadShowsErrorAndEmptyList() {
		// Stopping the server before launch makes the first load fail.
		server.stop();
		HomeActivity home = launch(HomeActivity.class, null);
		String error = home.getString(R.string.error_internet_connecton);
		waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()) && page(home, 0).getCount() == 0);
	}

	@Test
	public void categoryRowOpensItsRingtones() {
		HomeActivity home = launch(HomeActivity.class, null);
		((ViewPager) home.findViewById(R.id.HOME_PAGER)).setCurrentItem(2);
		waitUntil(() -> rows(page(home, 2)).size() > 0);
		// Position 1 is "Rock", following the category order checked in
		// homeShowsServerListsAndSearches.
		page(home, 2).performItemClick(null, 1, 0);
		Intent intent = nextStarted();
		assertEquals(CategoryViewActivity.class.getName(), opened(intent));
		assertEquals("Rock", intent.getStringExtra("category"));
		CategoryViewActivity category = launch(CategoryViewActivity.class, intent);
		waitUntil(() -> rows(list(category)).size() > 0);
		assertEquals(server(r -> r.category_name.equals("Rock")), rows(list(category)));
	}

	@Test
	public void categoryAsksAFailedPageAgain() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The first category load fails and leaves the list empty.
		server.stop();
		ListView list = list(launch(CategoryViewActivity.class, new Intent().putExtra("category", "Rock")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(list).size());
		server = CatalogServer.start();
		// An idle scroll state makes the screen ask for the failed page again, now with the server
		// back up.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(server(r -> r.category_name.equals("Rock")), rows(list));
	}

	@Test
	public void searchShowsMatchesAndPagesOnScroll() {
		SearchActivity search = launch(SearchActivity.class, new Intent().putExtra("search", "e"));
		ListView list = list(search);
		waitUntil(() -> rows(list).size() > 0);
		// Matches are those whose title and artist, joined and lowercased, contain "e".
		List<Object> matches = server(r -> (r.title + r.artist).toLowerCase().contains("e"));
		assertEquals(matches.subList(0, 20), rows(list));
		// Selecting row 19, the last of the first page, then reporting idle scrolling loads the
		// next page.
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> rows(list).size() > 20);
		assertEquals(matches, rows(list));
	}

	@Test
	public void artistShowsOnlyTheirRingtones() {
		ArtistRingtoneActivity artist = launch(ArtistRingtoneActivity.class, new Intent().putExtra("ARTIST", "Nova Lane"));
		waitUntil(() -> rows(list(artist)).size() > 0);
		assertEquals(server(r -> r.artist.equals("Nova Lane")), rows(list(artist)));
		// Without an ARTIST extra the activity finishes during create.
		assertTrue(Robolectric.buildActivity(ArtistRingtoneActivity.class, new Intent()).create().destroy().get().isFinishing());
	}
}
