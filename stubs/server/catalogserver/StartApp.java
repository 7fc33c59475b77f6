/*
 * The README's start command: starts the catalog server replacement with its sample catalog, then
 * the app from SplashActivity under Robolectric, on to HomeActivity; prints what the home screen
 * lists and writes a PNG of the screen (target/screenshots/home.png). Not a test of the app.
 */
package catalogserver;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import teldero.popular.ringtones.AppTestSupport;
import teldero.popular.ringtones.R;
import teldero.popular.ringtones.activity.HomeActivity;
import teldero.popular.ringtones.activity.SplashActivity;
import teldero.popular.ringtones.struct.CategoriesStruct;
import teldero.popular.ringtones.struct.RingtonesStuct;

/**
 * Runs as a JUnit test under Robolectric, so AppTestSupport starts and stops the server around it.
 * After SplashActivity it idles the main looper for three seconds and builds HomeActivity from the
 * next started intent. It then polls until the ringtone list holds more than one row, prints each
 * row, and draws the decor view into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		setAndroidId(BOB);
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup().visible().get();
		final ListView[] lists = new ListView[1];
		waitUntil(() -> {
			lists[0] = (ListView) home.findViewById(R.id.RINGTONES_LIST);
			return lists[0] != null && lists[0].getAdapter() != null && lists[0].getAdapter().getCount() > 1;
		});
		System.out.println("Home screen of " + home.getString(R.string.app_name) + " (server " + CatalogServer.BASE_URL + "):");
		ListAdapter adapter = lists[0].getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			if (row instanceof RingtonesStuct) {
				RingtonesStuct r = (RingtonesStuct) row;
				System.out.println("  " + r.title + " - " + r.artist + " (" + r.download_count + " downloads, rating " + r.avg_rating + ")");
			} else if (row instanceof CategoriesStruct) {
				System.out.println("  category " + ((CategoriesStruct) row).category_name);
			}
		}
		View decor = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/home.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + file.getAbsolutePath());
	}
}
