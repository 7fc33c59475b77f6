/*
 * Lists the device's audio tracks, filters them as the user types in the search view, and opens
 * the Ringdroid editor on a tapped track or from the record action. songListAll holds every track
 * and is loaded once in onCreate. nowList is the shown subset, read by both the adapter and the
 * click handler, so searchSong replaces it and passes the new list to the adapter.
 */
package teldero.popular.ringtones.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.flurry.android.FlurryAgent;
import com.ringdroid.RingdroidEditActivity;

import java.util.ArrayList;
import java.util.List;

import teldero.popular.ringtones.MediaLib;
import teldero.popular.ringtones.R;
import teldero.popular.ringtones.adapters.AdapterSogs;
import teldero.popular.ringtones.struct.MediaStoreSongs;

public class CreateRingtones extends SlideMenu {
	private ListView listSong;
	private AdapterSogs adapterSogs;

	private List<MediaStoreSongs> songListAll;
	private List<MediaStoreSongs> nowList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout goes into the content area of the drawer that the SlideMenu base provides.
		mDrawer.setContentView(R.layout.ringtones_list);
		mAdapter.setSelect(ID_CREATE);

		// Configure home
		getSupportActionBar().setIcon(R.drawable.ic_menu_home);
		
		MediaLib ml = new MediaLib();
 		songListAll = ml.getTracks(this);
 		
 		// nowList is a separate list, so filtering never changes songListAll.
 		nowList = new ArrayList<MediaStoreSongs>();
 		nowList.addAll(songListAll);

		listSong = (ListView) findViewById(R.id.RINGTONES_LIST);
		listSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(getApplicationContext(), RingdroidEditActivity.class); 
				intent.setAction(Intent.ACTION_EDIT); 
				// arg2 indexes nowList directly, since no header view is added here. The song's
				// url becomes the editor's data Uri.
				intent.setData(Uri.parse(nowList.get(arg2).url));
				startActivity(intent); 
			}
		});

		adapterSogs = new AdapterSogs(this, nowList);
		listSong.setAdapter(adapterSogs);
	}
	
	@Override
	protected void onResume() {
		// Assigned before super.onResume, so any use of id during the base class's resume already
		// sees ID_CREATE.
		id = ID_CREATE;

		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(getApplicationContext());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.create_ringtone, menu);

		// SearchView
		SearchManager searchManager =  (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.ACTION_SEARCH).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);

		SearchView.OnQueryTextListener queryTextListener = new  SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				// Filtering runs on every keystroke, and submitting adds nothing more.
				searchSong(newText);
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		searchView.setOnQueryTextListener(queryTextListener);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.ACTION_RECORD:
				try {
					// The data Uri is the literal "record" rather than a song file, and the editor
					// is named by explicit class inside this package. A failed start is only
					// logged.
					Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("record"));
					intent.setClassName("teldero.popular.ringtones", "com.ringdroid.RingdroidEditActivity");
	                startActivity(intent);
					
				} catch (Exception e) {
					Log.e("Ringdroid", "Couldn't start editor");
				}
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void searchSong(String text) {
		if (songListAll != null) {
			nowList = new ArrayList<MediaStoreSongs>();

			for (int i=0; i<songListAll.size(); i++){
				// Case-insensitive prefix match on artist or track. "be" matches "Beatles" but not
				// "Abe". Empty text matches every song, because indexOf of an empty string returns
				// 0.
				if (songListAll.get(i).artist.toLowerCase().indexOf(text.toLowerCase()) == 0 || songListAll.get(i).track.toLowerCase().indexOf(text.toLowerCase()) == 0) {
					nowList.add(songListAll.get(i));
				}
			}

			adapterSogs.updateList(nowList);
			// Setting the adapter again rebinds the list to the filtered rows.
			listSong.setAdapter(adapterSogs);
		}
	}
}
