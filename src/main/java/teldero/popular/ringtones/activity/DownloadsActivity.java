/*
 * Shows the ringtones stored in the downloads content provider as a list, sorted by title and
 * loaded 20 at a time as the user scrolls. addList queries the provider on a background thread,
 * keeps only the rows of the next page, appends them to ringtoneList and hands the adapter a fresh
 * copy. A broadcast receiver, live between onStart and onStop, opens an item dialog or deletes a
 * download. Deletes remove the row from both the provider and ringtoneList, which is why the next
 * page starts at the current list size.
 */
package teldero.popular.ringtones.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.adapters.AdapterRingtones;
import teldero.popular.ringtones.data.Downloads;
import teldero.popular.ringtones.dialog.RingtoneDialog;
import teldero.popular.ringtones.struct.RingtonesStuct;

public class DownloadsActivity extends SlideMenu {
	/**
	 * doInBackground reads columns 0 to 9 by index in this order, parsing the numeric ones from
	 * strings into a RingtonesStuct.
	 */
	public final static String[] PROJECTION = new String[] {"ringtone_id", "title", "artist", "ringtone", "icon", "download_count", "rating", "total_votes", "username", "category_name", "my_rating", "my_comment"};

	private ListView listRingtone;
	private AdapterRingtones adapterRingtones;
	private MoPubView moPubView;

	private BroadcastReceiver commandReceiver;
	private boolean isUpdate; // флаг занятости

	private View footer;
	private int start = 0;
	private int num = 20;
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

		mDrawer.setContentView(R.layout.ringtones_list);

		// Configure home
		getSupportActionBar().setIcon(R.drawable.ic_menu_home);

		mAdapter.setSelect(ID_DOWNLOADS);

		listRingtone = (ListView) findViewById(R.id.RINGTONES_LIST);
		listRingtone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Header rows are subtracted so the position indexes ringtoneList. The
				// unselectable footer never reaches this handler.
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
				// children and 20 items gives 19 >= 18.
				if (scrollState == SCROLL_STATE_IDLE && (first + count >= adapt - threshold) && !isUpdate) {
					isUpdate = true;
					addList();
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {}
		});

		// The adapter starts empty and is filled through updateList as pages arrive.
		adapterRingtones = new AdapterRingtones(this, ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]), true);
		listRingtone.setAdapter(adapterRingtones);

		isUpdate = false;

		moPubView = (MoPubView)findViewById(R.id.adview);
		moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
		moPubView.loadAd();

		addList();
	}

	@Override
	protected void onResume() {
		id = ID_DOWNLOADS;

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here, as onStop unregisters it
		IntentFilter intf = new IntentFilter("DOWNLOADACTIVITY");
		commandReceiver = new commandReceiver();
		registerReceiver(commandReceiver, intf);
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		// Unregistered before super.onStop, matching the registration in onStart, so commands are
		// handled only while the screen is started.
		unregisterReceiver(commandReceiver);

		super.onStop();
		FlurryAgent.onEndSession(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Destroy advertising view.
		moPubView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home, menu);

		// SerchView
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
				DownloadsActivity.this.startActivity(intent);
				return true;
			}
		};
		searchView.setOnQueryTextListener(queryTextListener);

		return true;
	}

	@SuppressLint("NewApi")
	private void addList() {
		AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]> task = new AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]>() {
			@Override
			protected void onPreExecute() {
				isUpdate = true;
				curPage++;
				// Rows removed from the list are gone from the provider too, so the next page starts
				// after the rows still listed
				start = ringtoneList.size();
				super.onPreExecute();
			}

			@Override
			protected RingtonesStuct[] doInBackground(RingtonesStuct[]... params) {
				RingtonesStuct[] data = null;

				Uri uri = Downloads.Download.ALL_DOWNLOADS_URI;
				// Each page runs a fresh query over all downloads sorted by title, and the cursor
				// is closed before the method returns.
				Cursor cursor = getContentResolver().query(uri, PROJECTION, null, null, "title ASC");

				// A table with no rows returns null rather than an empty array.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					List<RingtonesStuct> res = new ArrayList<RingtonesStuct>();
					int count = 0;

					// Walks only as far as start+num rows. With start 20 and num 20, rows 0 to 19
					// are counted and skipped, rows 20 to 39 are kept, and the loop stops at row
					// 40 or at the end of the cursor.
					while (!cursor.isAfterLast() && count < (start + num)) {
						if (count >= start && count < (start + num)) {
							res.add(new RingtonesStuct(Long.parseLong(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), Integer.parseInt(cursor.getString(5)), Float.parseFloat(cursor.getString(6)), Integer.parseInt(cursor.getString(7)), cursor.getString(8), cursor.getString(9)));
						}
						
						count++;
						cursor.moveToNext();
					}

					data = res.toArray(new RingtonesStuct[res.size()]);
				}
				cursor.close();

				return data;
			}

			@Override
			protected void onPostExecute(RingtonesStuct[] result) {
				super.onPostExecute(result);
				if (!isFinishing()) {
					// A null result leaves the list and the adapter as they were.
					if (result != null) {
						for (int i = 0; i < result.length; i++) {
							ringtoneList.add(result[i]);
						}

						if (adapterRingtones == null) {
							adapterRingtones = new AdapterRingtones(DownloadsActivity.this, ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]), true);
							listRingtone.setAdapter(adapterRingtones);
						} else {
							adapterRingtones.updateList(ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]));
						}
					}

					// The footer goes when a page is empty or short. For example, 27 downloads
					// load as 20, then as 7 at start 20, and 27 < 40 removes it. With no
					// downloads, the null result and 0 < 20 remove it at once.
					if ((result != null && result.length == 0) || ringtoneList.size() < (start + num)) {
						try {
							listRingtone.removeFooterView(footer);
						} catch (Exception e) {
						}
					}

					isUpdate = false;
				}
			}
		};

		// From Honeycomb on, plain execute would queue tasks on the shared serial executor, so the
		// thread pool is named explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RingtonesStuct[][] {});
		} else {
			task.execute(new RingtonesStuct[][] {});
		}
	}

	/**
	 * Handles broadcasts with the "DOWNLOADACTIVITY" action. Commands other than the two below are
	 * ignored, and so is any exception raised while handling one.
	 */
	public class commandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String command;

			try {
				command = intent.getStringExtra("COMMAND");
				if (command != null) {
					if (command.equals("itemmenu")) {
						// itemmenu opens a RingtoneDialog for the sent item and its list position.
						int position = intent.getIntExtra("POSITION", 0);
						RingtonesStuct item = intent.getParcelableExtra("item");

						RingtoneDialog ringtoneDialog = new RingtoneDialog(DownloadsActivity.this, item, position);
						ringtoneDialog.show();
					} else if (command.equals("DELETE_RINGTONE")) {
						// -1 marks a missing position, and in that case nothing is deleted.
						int position = intent.getIntExtra("POSITION", -1);
						if (position != -1) {
							// The provider row is addressed by appending the ringtone id to the
							// downloads Uri. The list entry at the same position is then removed
							// and the adapter gets a fresh copy, keeping list indexes and adapter
							// positions in step.
							Uri uri = Uri.withAppendedPath(Downloads.Download.ALL_DOWNLOADS_URI, "" + ringtoneList.get(position).id);
							getContentResolver().delete(uri, null, null);
							ringtoneList.remove(position);
							adapterRingtones.updateList(ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]));
						}
					}
				}
			} catch (Exception e) {}
		}
	}
}
