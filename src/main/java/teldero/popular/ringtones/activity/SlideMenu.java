/*
 * Base activity that attaches a left-side overlay drawer holding the app's navigation menu. The
 * menu is built from MenuStruct entries, each pairing an id, a label, an icon and a target
 * activity class. The click listener reads that same list by position. The id field names the
 * screen the drawer belongs to: choosing that entry only toggles the drawer, while any other entry
 * starts its activity and toggles the drawer after a short delay. The action bar home button
 * toggles the drawer as well.
 */
package teldero.popular.ringtones.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.adapters.AdapterSlideMenu;
import teldero.popular.ringtones.struct.MenuStruct;

/**
 * @see SherlockFragmentActivity
 */
public class SlideMenu extends SherlockFragmentActivity {

	/**
	 * Entry ids compared against the id field; the menu built in onCreate uses ID_HOME through
	 * ID_CREATE.
	 */
	public static final int ID_HOME = 0;
	public static final int ID_DOWNLOADS = 1;
	public static final int ID_FAVORITES = 2;
	public static final int ID_PROFILE = 3;
	public static final int ID_UPLOAD = 4;
	public static final int ID_CREATE = 5;
	public static final int ID_SETTINGS = 6;
	
	public MenuDrawer mDrawer;
	/**
	 * Id of the current screen, starting as ID_HOME; a click on the entry with this ID starts
	 * nothing.
	 */
	public int id = ID_HOME;
	public ListView menu;
	public AdapterSlideMenu mAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		
		mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.LEFT, 0);
		mDrawer.setMenuView(R.layout.slide_menu);
		mDrawer.setSlideDrawable(R.drawable.ic_drawer);
		mDrawer.setDrawerIndicatorEnabled(true);
		// Full-screen touch mode lets the drawer be dragged open from anywhere on the screen, not
		// only the edge.
		mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		
		// The order of these adds fixes the row positions, because the click listener looks
		// entries up with list.get(position).
		final List<MenuStruct> list = new ArrayList<MenuStruct>();
		list.add(new MenuStruct(ID_HOME, getString(R.string.home), R.drawable.ic_menu_home, HomeActivity.class));
		list.add(new MenuStruct(ID_DOWNLOADS, getString(R.string.downloads), R.drawable.ic_menu_downloads, DownloadsActivity.class));
		list.add(new MenuStruct(ID_FAVORITES, getString(R.string.favorites), R.drawable.ic_menu_favorites, FavoriteActivity.class));
		list.add(new MenuStruct(ID_PROFILE, getString(R.string.profile), R.drawable.ic_menu_profile, ProfileActivity.class));
		list.add(new MenuStruct(ID_UPLOAD, getString(R.string.upload), R.drawable.ic_menu_upload, UploadListActivity.class));
		list.add(new MenuStruct(ID_CREATE, getString(R.string.create), R.drawable.ic_menu_create, CreateRingtones.class));
		mAdapter = new AdapterSlideMenu(getApplicationContext(), list, ID_HOME);
		
		menu = (ListView) findViewById(R.id.SLIDE_MENU);
		menu.setAdapter(mAdapter);
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if (list.get(position).ID == SlideMenu.this.id) {
					mDrawer.toggleMenu();
				}
				else {
					// An entry without a class shows a short toast instead of starting an
					// activity.
					if (list.get(position).cls != null) {
						Intent intent = new Intent(getApplicationContext(),
								list.get(position).cls);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					else {
						Toast.makeText(getApplicationContext(), "\u00c2 \u00f0\u00e0\u00e7\u00f0\u00e0\u00e1\u00ee\u00f2\u00ea\u00e5", Toast.LENGTH_SHORT).show();
					}
					
					// The drawer toggle is posted 400 ms later, so the drawer moves after the new
					// activity has been started rather than at the same moment.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mDrawer.toggleMenu();
						}
					}, 400);
				}
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			mDrawer.toggleMenu();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
