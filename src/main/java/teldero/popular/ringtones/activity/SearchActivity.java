/*
 * Shows paged search results for the query passed in the "search" extra, with a banner ad and a
 * Flurry session around each visible period. onCreate binds the list to an empty adapter with a
 * loading footer, then calls addList. addList's background task fetches one page through
 * Utils.search, appends it to ringtoneList and hands the whole list to the adapter. The scroll
 * listener calls addList again near the end of the list. The isUpdate flag, shared by the listener
 * and the task, keeps at most one load running. Submitting a new query from the action bar opens
 * another SearchActivity.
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

/**
 * @see SherlockActivity
 */
public class SearchActivity extends SherlockActivity {

	private ListView listRingtone;
	private AdapterRingtones adapterRingtones;
	private List<RingtonesStuct> ringtoneList;
	private String searchValue;
	/**
	 * Offset of the first item in the current request, recomputed from curPage and num before each
	 * load.
	 */
	private int start = 0;
	/**
	 * Page size; the first request asks for twice this many.
	 */
	private int num = 10;
	/**
	 * Index of the last page requested; -1 means nothing is loaded yet, so the first increment
	 * yields page 0.
	 */
	private int curPage = -1;
	private boolean isUpdate;
	/**
	 * How many rows from the end of the list the last visible row must reach to trigger the next
	 * load.
	 */
	private int threshold = 2;
	private View footer;
	private MoPubView moPubView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.ringtones_list);
		ringtoneList = new ArrayList<RingtonesStuct>();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_menu_home);
		searchValue = getIntent().getStringExtra("search");

		// Without a query there is nothing to search, so the activity closes and none of the views
		// below are set up.
		if (searchValue == null) {
			finish();
		} else {

			setTitle(getString(R.string.title_search) + " " + searchValue);
			listRingtone = (ListView) findViewById(R.id.RINGTONES_LIST);

			listRingtone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Subtracting the header views maps the list row back to its index in
					// ringtoneList.
					int pos = position - listRingtone.getHeaderViewsCount();
					Intent intent = new Intent(getApplicationContext(),
							RingtoneViewActivity.class);
					intent.putExtra("item", ringtoneList.get(pos));
					startActivity(intent);
				}
			});

			footer = getLayoutInflater().inflate(R.layout.footer_loading, null);
			// Passing false makes the footer unselectable, so clicks reach only ringtone rows.
			listRingtone.addFooterView(footer, null, false);

			listRingtone.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					int first = view.getFirstVisiblePosition();
					int count = view.getChildCount();
					int adapt = adapterRingtones.getCount();

					// Loading is checked only when scrolling stops. With
					// threshold 2 and 20 loaded items, a new page is requested once the last
					// visible row reaches index 18. isUpdate blocks a second request while one is
					// running.
					if (scrollState == SCROLL_STATE_IDLE) {
						if (first + count >= adapt - threshold && !isUpdate) {
							isUpdate = true;
							addList();
						}
					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});

			// The adapter starts with an empty array so the list is bound before any data arrives;
			// addList later pushes the full list through updateList.
			adapterRingtones = new AdapterRingtones(SearchActivity.this,
					ringtoneList.toArray(new RingtonesStuct[ringtoneList
							.size()]), false);
			listRingtone.setAdapter(adapterRingtones);

			isUpdate = false;
			
			
			moPubView = (MoPubView) findViewById(R.id.adview);
			moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");

			moPubView.loadAd();

			addList();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(
				R.id.ACTION_SEARCH).getActionView();

		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);

		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning true consumes text changes; a search starts only on submit.
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				Intent intent = new Intent(getApplicationContext(),
						SearchActivity.class);
				intent.putExtra("search", query);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Each setFlags call replaces the earlier value, so the intent is sent with
				// FLAG_ACTIVITY_CLEAR_TOP alone.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Load new items.
	 */
	@SuppressLint("NewApi")
	public void addList() {

		AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]> task = new AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]>() {

			@Override
			protected void onPreExecute() {
				isUpdate = true;
				// Page trace: the first call turns -1 into 0 with start 0, and doInBackground then
				// bumps curPage to 1. The second call therefore gets page 2 with start 20, and the
				// third gets page 3 with start 30.
				curPage++;
				start = num * curPage;
				super.onPreExecute();
			}

			@Override
			protected RingtonesStuct[] doInBackground(
					RingtonesStuct[]... params) {

				String loc = Locale.getDefault().getLanguage();
				// Page 0 asks for num * 2 = 20 items and later pages ask for num = 10, which
				// matches the starts computed in onPreExecute.
				RingtonesStuct[] data = Utils.search(start,
						curPage == 0 ? num * 2 : num, searchValue, loc,
						getApplicationContext());

				if (curPage == 0) {
					curPage++;
				}

				return data;
			}

			@Override
			protected void onPostExecute(RingtonesStuct[] result) {
				super.onPostExecute(result);
				if (!isFinishing()) {

					// Each successful page is appended to ringtoneList, and a fresh array of the
					// whole list goes to the adapter.
					if (result != null) {

						for (int i = 0; i < result.length; i++) {
							ringtoneList.add(result[i]);
						}

						if (adapterRingtones == null) {
							adapterRingtones = new AdapterRingtones(
									SearchActivity.this,
									ringtoneList
											.toArray(new RingtonesStuct[ringtoneList
													.size()]), false);
							listRingtone.setAdapter(adapterRingtones);
						} else {
							adapterRingtones.updateList(ringtoneList
									.toArray(new RingtonesStuct[ringtoneList
											.size()]));
						}
					} else {
						// A failed page is asked for again by the next request
						curPage = start / num - 1;
					}

					// The footer is removed when a page comes back empty, or when the list holds
					// fewer than start + num items. For example, 27 items after the request that
					// started at 20 is below 30. Any exception from the removal is ignored.
					if (result != null && result.length == 0) {
						try {
							listRingtone.removeFooterView(footer);
						}
						catch (Exception e) {
						}
					} else if (ringtoneList.size() < start+num) {
						
						try {
							listRingtone.removeFooterView(footer);
						} catch (Exception e) {
						}
					}

					// isUpdate is cleared only here, so once the activity is finishing the flag
					// stays set and the scroll listener starts no further loads.
					isUpdate = false;
				}

			}
		};

		// From Honeycomb on, execute runs AsyncTasks one at a time, so the thread pool is chosen
		// to let this load run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new RingtonesStuct[0][]);
		} else {
			task.execute(new RingtonesStuct[0][]);
		}

	}

        @Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop.
		FlurryAgent.onStartSession(getApplicationContext(),
				"YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getApplicationContext());
	}

	@Override
	protected void onDestroy() {

		// The ad view is not set up when the activity finishes without a search value
		if (moPubView != null) {
			moPubView.destroy();
		}
		super.onDestroy();
	}
}
