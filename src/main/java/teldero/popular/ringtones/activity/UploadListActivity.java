/*
 * Lists the device's songs, read through MediaLib, and opens UploadActivity for a result when one
 * is tapped. The tapped song's artist, title and file path go along as extras, together with
 * userName. userName is looked up by getLogin on a background task keyed by ANDROID_ID. Until that
 * task posts, or if the lookup throws, the extra is null. When an upload returns RESULT_OK, the
 * songs are read again and swapped into both the field and the adapter, so that click positions
 * keep matching the rows.
 */
package teldero.popular.ringtones.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import teldero.popular.ringtones.MediaLib;
import teldero.popular.ringtones.R;
import teldero.popular.ringtones.Utils;
import teldero.popular.ringtones.adapters.AdapterSogs;
import teldero.popular.ringtones.struct.MediaStoreSongs;

/**
 * The device's songs; a tap opens UploadActivity on the song, under this device's login.
 */
public class UploadListActivity extends SlideMenu {

	/**
	 * Request code used to tell the upload's result apart in onActivityResult.
	 */
	private static final int UPLOAD_RESULT = 10120;

	private AdapterSogs adapterSogs;
	/**
	 * Indexed by click position, so it must always be the same list the adapter shows.
	 */
	private List<MediaStoreSongs> songs;
	/**
	 * Written only by getLogin's onPostExecute.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDrawer.setContentView(R.layout.ringtones_list);
		getSupportActionBar().setIcon(R.drawable.ic_menu_home);
		mAdapter.setSelect(ID_UPLOAD);

		// Read on the main thread during onCreate, before the list is shown.
		songs = new MediaLib().getTracks(this);
		adapterSogs = new AdapterSogs(this, songs);
		ListView list = (ListView) findViewById(R.id.RINGTONES_LIST);
		list.setAdapter(adapterSogs);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index songs directly, because AdapterSogs shows this list in the same
				// order.
				MediaStoreSongs song = songs.get(position);
				Intent intent = new Intent(getApplicationContext(), UploadActivity.class);
				intent.putExtra("artist", song.artist);
				intent.putExtra("title", song.track);
				intent.putExtra("url", song.url);
				// Null while the login lookup is still running or after it failed;
				// ProfileUploadTest repeats the tap until this extra is set.
				intent.putExtra("username", userName);
				startActivityForResult(intent, UPLOAD_RESULT);
			}
		});

		getLogin();
	}

	@Override
	protected void onResume() {
		id = ID_UPLOAD;
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UPLOAD_RESULT && resultCode == RESULT_OK) {
			// Re-read because the upload may have changed the device's files; the field is
			// replaced along with the adapter so that positions still agree.
			songs = new MediaLib().getTracks(this);
			adapterSogs.updateList(songs);
		}
	}

	@SuppressLint("NewApi")
	private void getLogin() {
		final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					// Any exception, including network failure, becomes a null login.
					return Utils.userGetLogin(android_id, getApplicationContext());
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the main thread, the same thread that reads userName in
				// the click listener.
				userName = result;
			}
		};
		// From Honeycomb on, execute() runs tasks one at a time; the thread pool keeps this lookup
		// from waiting behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
}
