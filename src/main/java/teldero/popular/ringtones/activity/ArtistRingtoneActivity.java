/*
 * Shows a paged list of ringtones for one artist, named in the "ARTIST" intent extra, and opens a
 * ringtone's detail screen on tap. onCreate builds the list, the loading footer and the ad view,
 * then calls addList for the first page. The scroll listener calls addList again when scrolling
 * stops near the end. addList runs a background task that fetches one page through
 * Utils.getArtistRingtones, appends it to ringtoneList and hands a full copy to the adapter.
 * isUpdate, curPage and start are shared by the listener and the task, and the listener never
 * starts a fetch while isUpdate is set.
 */
package teldero.popular.ringtones.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.Utils;
import teldero.popular.ringtones.adapters.AdapterRingtones;
import teldero.popular.ringtones.struct.RingtonesStuct;

public class ArtistRingtoneActivity extends SherlockActivity {
	private ListView listRingtone;
	private AdapterRingtones adapterRingtones;
	private MoPubView moPubView;

	private boolean isUpdate; // флаг занятости
	private String artist = null;

	private View footer;
	private int start = 0;
	private int num = 10;
	/**
	 * Starts at -1, so the first onPreExecute raises it to page 0 with start 0.
	 */
	private int curPage = -1;
	/**
	 * How close the last visible row must be to the end of the adapter before the next page is
	 * loaded.
	 */
	private int threshold = 2;

	private List<RingtonesStuct> ringtoneList = new ArrayList<RingtonesStuct>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);

		setContentView(R.layout.ringtones_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_menu_home);

		artist = getIntent().getStringExtra("ARTIST");

		if (artist == null) {
			finish();
		} else {
			setTitle(artist);
			listRingtone = (ListView) findViewById(R.id.RINGTONES_LIST);
			listRingtone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Header rows are subtracted so the list position matches the index in
					// ringtoneList. The footer is added as unselectable, so taps on it do not
					// arrive here.
					int pos = arg2 - listRingtone.getHeaderViewsCount();
					Intent intent = new Intent(getApplicationContext(), RingtoneViewActivity.class);
					intent.putExtra("item", ringtoneList.get(pos));
					startActivity(intent);
				}
			});

			footer = getLayoutInflater().inflate(R.layout.footer_loading, null);
			listRingtone.addFooterView(footer, null, false);

			listRingtone.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					int first = view.getFirstVisiblePosition();
					int count = view.getChildCount();
					int adapt = adapterRingtones.getCount();

					// Loads only once scrolling stops near the end. For example, first 12 with 7
					// children and 20 items gives 19 >= 18, so a load starts.
					if (scrollState == SCROLL_STATE_IDLE && (first + count >= adapt - threshold) && !isUpdate) {
						isUpdate = true;
						addList();
					}
				}

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {}
			});

			// The adapter starts with an empty array, and pages reach it later through updateList.
			adapterRingtones = new AdapterRingtones(this, ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]), false);
			listRingtone.setAdapter(adapterRingtones);

			isUpdate = false;

			moPubView = (MoPubView)findViewById(R.id.adview);
			moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
			moPubView.loadAd();

			addList();
		}
	}

	@Override
	protected void onDestroy(){
		// The ad view is not set up when the activity finishes without an artist
		if (moPubView != null) {
			moPubView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home, menu);

		SearchManager searchManager =  (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.ACTION_SEARCH).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(true);

		SearchView.OnQueryTextListener queryTextListener = new  SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
				intent.putExtra("search", query);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		};
		searchView.setOnQueryTextListener(queryTextListener);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	private void addList() {
		AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]> task = new AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]>() {
			@Override
			protected void onPreExecute() {
				isUpdate = true;
				// Page 0 starts at 0. Later pages follow start = num * curPage, so curPage 2 with
				// num 10 gives start 20.
				curPage++;
				start = num * curPage;
				super.onPreExecute();
			}

			@Override
			protected RingtonesStuct[] doInBackground(RingtonesStuct[]... params) {
				String loc = Locale.getDefault().getLanguage();
				// The first page asks for num*2 = 20 rows. Raising curPage here makes the next
				// onPreExecute land on page 2 with start 20, right after those rows, and then page
				// 3 with start 30.
				RingtonesStuct[] data = Utils.getArtistRingtones(start, curPage == 0 ? num*2 : num, artist, loc, getApplicationContext());
				if (curPage == 0){
					curPage++;
				}

				return data;
			}

			@Override
			protected void onPostExecute(RingtonesStuct[] result) {
				super.onPostExecute(result);
				// Once the activity is finishing, the result is dropped and no views are touched.
				if (!isFinishing()) {
					if (result != null) {
						for (int i = 0; i < result.length; i++) {
							ringtoneList.add(result[i]);
						}

						if (adapterRingtones == null) {
							adapterRingtones = new AdapterRingtones(ArtistRingtoneActivity.this, ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]), false);
							listRingtone.setAdapter(adapterRingtones);
						} else {
							adapterRingtones.updateList(ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]));
						}
					} else {
						// A failed page is asked for again by the next request
						curPage = start / num - 1;
					}

					// The loading footer is dropped when a page comes back empty or short. For
					// example, start 20 with only 27 rows listed gives 27 < 30. The empty catch
					// ignores a removal that fails.
					if ((result != null && result.length == 0) || ringtoneList.size() < (start + num)) {
						try {
							listRingtone.removeFooterView(footer);
						} catch (Exception e) {
						}
					}

					// Cleared only while the activity is not finishing, which lets the scroll
					// listener request the next page.
					isUpdate = false;
				}
			}
		};

		// From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor,
		// so the thread pool is named explicitly there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RingtonesStuct[][] {});
		} else {
			task.execute(new RingtonesStuct[][] {});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(getApplicationContext());
	}
}
