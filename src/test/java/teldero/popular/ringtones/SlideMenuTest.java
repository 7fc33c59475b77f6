/*
 * Checks that each slide-menu entry opens its screen, and that the screen's id and highlighted row
 * both equal that entry's position. Each started intent is taken from the queue and launched by
 * hand, because Robolectric does not start activities itself.
 */
package teldero.popular.ringtones;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import teldero.popular.ringtones.activity.*;

@RunWith(RobolectricTestRunner.class)
public class SlideMenuTest extends AppTestSupport {

	/** The position of the menu row drawn as selected, -1 for none or more than one. */
	static int marked(SlideMenu screen) {
		// Becomes -2 once a second colored row is found, so only a lone marked row yields its
		// position.
		int marked = -1;
		for (int i = 0; i < screen.mAdapter.getCount(); i++) {
			// An unmarked row's background color is 0 (transparent); the highlight color is not.
			if (((ColorDrawable) screen.mAdapter.getView(i, null, screen.menu).getBackground()).getColor() != 0) {
				marked = marked == -1 ? i : -2;
			}
		}
		return marked;
	}

	@Test
	public void eachEntryOpensItsScreenWhichMarksIt() {
		setAndroidId(BOB);
		Class<?>[] screens = {HomeActivity.class, DownloadsActivity.class, FavoriteActivity.class,
				ProfileActivity.class, UploadListActivity.class, CreateRingtones.class};
		SlideMenu home = launch(HomeActivity.class, null);
		assertEquals(screens.length, home.menu.getCount());
		// Tapping Home while on Home starts nothing.
		home.menu.performItemClick(null, SlideMenu.ID_HOME, SlideMenu.ID_HOME);
		assertNull(org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());
		SlideMenu screen = home;
		for (int i = 0; i < screens.length; i++) {
			if (i > 0) {
				// The position is passed as both the position and the id.
				home.menu.performItemClick(null, i, i);
				Intent next = nextStarted();
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
				screen = launch(screens[i].asSubclass(SlideMenu.class), next);
			}
			// Each screen's id equals its menu position.
			assertEquals(i, screen.id);
			assertEquals(i, marked(screen));
		}
		// From the last screen, the Home entry opens HomeActivity again.
		screen.menu.performItemClick(null, SlideMenu.ID_HOME, SlideMenu.ID_HOME);
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
