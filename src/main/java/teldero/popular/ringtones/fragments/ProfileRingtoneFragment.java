/*
 * Shows ringtones fetched page by page through Utils.getUploadRingtones for this device's
 * ANDROID_ID, and adds more rows when scrolling stops near the end of the list. onCreateView wires
 * the views and starts the first load. addList then runs an AsyncTask: onPreExecute advances the
 * page counters, doInBackground fetches, and onPostExecute appends to ringtoneList and refreshes
 * the adapter. The isUpdate flag is shared by the scroll listener and the task, and keeps a second
 * load from starting while one is pending.
 */
package teldero.popular.ringtones.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.Utils;
import teldero.popular.ringtones.activity.RingtoneViewActivity;
import teldero.popular.ringtones.activity.UploadListActivity;
import teldero.popular.ringtones.adapters.AdapterRingtones;
import teldero.popular.ringtones.struct.RingtonesStuct;

public class ProfileRingtoneFragment extends Fragment{
	
	/**
	 * Every row loaded so far, in load order; the adapter receives a fresh array copy of it after
	 * each page.
	 */
	private List<RingtonesStuct> ringtoneList = new ArrayList<RingtonesStuct>();
	private ListView listRingtones;
	private AdapterRingtones adapterRingtones;
	private Button btnUpload;
	/**
	 * True while a page load is pending; set by the scroll listener and onPreExecute, cleared in
	 * onPostExecute.
	 */
	private boolean isUpdate;
	private View footer;
	
	/**
	 * Paging state: start is the offset being fetched, num the page size, curPage the last page
	 * index asked for (-1 before any load), and threshold how close to the end scrolling must stop
	 * to load more.
	 */
	private int start = 0;
	private int num = 10;
	private int curPage = -1;
	private int threshold = 2;
	
	public static ProfileRingtoneFragment newInstance(){
		ProfileRingtoneFragment fragment = new ProfileRingtoneFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_ringtone, container, false);
		listRingtones = (ListView) view.findViewById(R.id.RINGTONES_LIST);
		btnUpload = (Button) view.findViewById(R.id.RINGTONES_UPLOAD);
		
		// SET UPLOAD BUTTON CLICK LISTENER
		btnUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent openUpload = new Intent(getActivity(), UploadListActivity.class);
				startActivity(openUpload);
			}
		});
		
		// SET LIST RINGTONE CLICK LISTENER
		listRingtones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions include header views, so their count is subtracted to index
				// ringtoneList; the footer is not selectable, so it never reaches here.
				int pos = position - listRingtones.getHeaderViewsCount();
				Intent intent = new Intent(getActivity(), RingtoneViewActivity.class);
				intent.putExtra("item", ringtoneList.get(pos));
				startActivity(intent);
			}
		});
		
		footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, null);
		// Added before setAdapter, since older ListView versions throw if a footer is added after
		// an adapter is set; false keeps the loading row from being clicked.
		listRingtones.addFooterView(footer, null, false);
		
		listRingtones.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int first = view.getFirstVisiblePosition();
				int count = view.getChildCount();
				int adapt = listRingtones.getCount();

				// Example: with 20 rows plus the footer, getCount is 21; if scrolling stops with
				// first 12 and 8 children, 20 >= 19 and the next page loads.
				if (scrollState == SCROLL_STATE_IDLE && first + count >= adapt - threshold && !isUpdate) {
					isUpdate = true;
					addList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		// Starts from an empty array; rows appear once the first load's onPostExecute calls
		// updateList.
		adapterRingtones = new AdapterRingtones(getActivity(), ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]), false);
		listRingtones.setAdapter(adapterRingtones);
		isUpdate = false;
		addList();
		return view;
	}
	
	/**
	 * executeOnExecutor needs API 11, and the SDK check at the end of this method guards the call.
	 */
	@SuppressLint("NewApi")
	private void addList(){
		AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]> task = new AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]>(){

			@Override
			protected void onPreExecute() {
				isUpdate = true;
				// The first call moves curPage from -1 to 0, giving start 0; each later call gives
				// start = 10 * curPage.
				curPage++;
				start = num * curPage;
				super.onPreExecute();
			}
			
			@Override
			protected RingtonesStuct[] doInBackground(RingtonesStuct[]... params) {
				if(getActivity() == null)
					return null;
				
				String device_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
				// the first page loads twice the usual amount
				RingtonesStuct[] profile_ringtones_list = 
						Utils.getUploadRingtones(start, curPage == 0 ? num * 2 : num, device_id, getActivity());
				// The first request covers pages 0 and 1, so curPage is bumped to 1 and the next
				// call fetches from start 20.
				if(curPage == 0)
					curPage++;
				return profile_ringtones_list;
			}
			
			@Override
			protected void onPostExecute(RingtonesStuct[] result) {
				super.onPostExecute(result);
				// The fragment may be detached, or its activity closing, by the time the fetch
				// returns.
				if(getActivity() == null || getActivity().isFinishing())
					return;
				
				// On a null result, curPage is rolled back to one before the failed page. For
				// example, start 20 gives curPage 1, so the next addList asks for start 20 again.
				// A failed first load gives -1 and retries the double page.
				if(result != null){
					for (int i = 0; i < result.length; i++)
						ringtoneList.add(result[i]);
					if(adapterRingtones == null){
						adapterRingtones = new AdapterRingtones(getActivity(), ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]), false);
						listRingtones.setAdapter(adapterRingtones);
					}
					else
						adapterRingtones.updateList(ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]));
				}
				else
					curPage = start / num - 1;
				
				// A page shorter than requested is taken as the end of the data, so the loading
				// footer is removed.
				if(result != null && result.length < (curPage == 0 ? num * 2 : num))
					try {
						listRingtones.removeFooterView(footer);
					} catch (Exception e) {
					}
				// Cleared even when result is null, so a failed page can be asked for again by scrolling.
				isUpdate = false;
			}
		};
		// From Honeycomb on, execute() runs tasks one at a time on a shared serial queue, so the
		// thread pool is named explicitly; older versions already run execute() on a pool.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RingtonesStuct[][]{});
		else
			task.execute(new RingtonesStuct[][]{});
	}
}
