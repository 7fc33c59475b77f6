/*
 * Collects the artist, title and category for a local ringtone file and sends them to the server.
 * The calling intent supplies the artist, title, user name and the file path in "url"; the artist
 * and title prefill the fields with only letters, digits and spaces kept. onCreate starts
 * getCategories, whose task fills the spinner from Utils.getUploadCatsList and closes the screen
 * if that fails. The upload button validates the input and runs upload, which calls
 * Utils.uploadMP3 in the background. Success deletes the local file and returns RESULT_OK, while
 * the home button returns RESULT_CANCELED.
 */
package teldero.popular.ringtones.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.Utils;
import teldero.popular.ringtones.struct.CategoriesStruct;

/**
 * @see SherlockActivity
 */
public class UploadActivity extends SherlockActivity {

	private String mArtist;
	private String mTitle;
	/**
	 * Category id as a string; it stays "" until the spinner reports a selection, and the button
	 * refuses to upload while it is empty.
	 */
	private String mCategory;
	private String mUserName;
	private Spinner edit_category;
	private String url;
	/**
	 * Shared by both tasks; each creates its own dialog in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written on the background thread; spinner positions index it directly because categoryList
	 * is built in the same order.
	 */
	private CategoriesStruct[] categoriesStructs;
	private List<String> categoryList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.upload_view);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_menu_home);
		
		Intent data = getIntent();
		String artist = data.getStringExtra("artist");
		String title = data.getStringExtra("title");
		 mUserName = data.getStringExtra("username");
		url = data.getStringExtra("url");
		
		final EditText edit_title = (EditText) findViewById(R.id.UPLOAD_TITLE);
		final EditText edit_artist = (EditText) findViewById(R.id.UPLOAD_ARTIST);
		edit_category = (Spinner) findViewById(R.id.UPLOAD_CATEGORY);
		
		// Example: an artist extra "AC/DC!" becomes "ACDC", and a missing extra leaves the field
		// empty.
		edit_artist.setText((artist!=null?artist.replaceAll("[^a-zA-Z0-9 ]+", ""):""));
		edit_title.setText((title!=null?title.replaceAll("[^a-zA-Z0-9 ]+", ""):""));
		
		mCategory = "";
		
		edit_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into categoriesStructs because the spinner adapter
				// holds the names in array order.
				mCategory = String.valueOf(categoriesStructs[position].cat_id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		Button upload = (Button) findViewById(R.id.UPLOAD_BTN);
		
		upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mArtist = edit_artist.getText().toString();
				mTitle = edit_title.getText().toString();
				
				// Each field needs two or more characters, all letters, digits or spaces: "AB"
				// passes, while "A" or "A-ha" fails. The checks run in order, and only the first
				// failing one shows a toast.
				if(!mArtist.matches("^([a-zA-Z0-9 ]{2,})$")){
					Toast.makeText(getApplicationContext(), getString(R.string.error_artist), Toast.LENGTH_SHORT).show();
				}
				else if(!mTitle.matches("^([a-zA-Z0-9 ]{2,})$")){
					Toast.makeText(getApplicationContext(), getString(R.string.error_title), Toast.LENGTH_SHORT).show();
				}
				else if(mCategory.equals("")){
					Toast.makeText(getApplicationContext(), getString(R.string.error_category), Toast.LENGTH_SHORT).show();
				}
				else{
					Log.v("data", mArtist+" "+mTitle+" "+mCategory+" "+url);
					upload();
				}
			}
		});
		
		getCategories();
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
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home reports RESULT_CANCELED, so the caller can tell an abandoned upload from the
			// RESULT_OK sent after success.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Get category, from which it is possible to choose category upload ringtone
	 */
	@SuppressLint("NewApi")
	private void getCategories(){
		
		AsyncTask<CategoriesStruct[], Void, CategoriesStruct[]> task = new AsyncTask<CategoriesStruct[], Void, CategoriesStruct[]>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(UploadActivity.this);
				progressDialog.setTitle(R.string.get_categories);
				// The dialog cannot be cancelled, so the form stays blocked until the category
				// request ends.
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.please_wite));
				progressDialog.show();
			}
			
			@Override
			protected CategoriesStruct[] doInBackground(
					CategoriesStruct[]... params) {
				String loc = Locale.getDefault().getLanguage();
				categoriesStructs = Utils.getUploadCatsList(loc, getApplicationContext());
				return categoriesStructs;
			}
			
			@Override
			protected void onPostExecute(CategoriesStruct[] result) {
				super.onPostExecute(result);
				
				if (!isFinishing()) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					
					if (result != null) {
						categoryList = new ArrayList<String>();
						for (int i = 0; i < result.length; i++) {
							categoryList.add(result[i].category_name);
						}
						
						ArrayAdapter<String> adapter_spinner = new ArrayAdapter<String>(
								getApplicationContext(), R.layout.spinner_text,
								categoryList);
						adapter_spinner
								.setDropDownViewResource(R.layout.spinner_dropdown);
						edit_category.setAdapter(adapter_spinner);
					}
					else {
						// Without categories no upload can pass validation, so the screen closes
						// after the message.
						Toast.makeText(getApplicationContext(), getString(R.string.error_internet_connecton), Toast.LENGTH_SHORT).show();
						finish();
					}
				
				}	
			}
		};
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CategoriesStruct[0][]);
		} else {
			task.execute(new CategoriesStruct[0][]);
		}
	}
	
	/**
	 * Upload ringtone to server
	 */
	@SuppressLint("NewApi")
	private void upload() {

		AsyncTask<Integer, Void, Integer> task = new AsyncTask<Integer, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(UploadActivity.this);
				progressDialog.setTitle(R.string.upload);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.please_wite));
				progressDialog.show();
			}

			@Override
			protected Integer doInBackground(Integer... params) {
				// The device's ANDROID_ID is sent with the upload, along with the user name and
				// language code.
				String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID); 
				String loc = Locale.getDefault().getLanguage();
				try {
					// Result codes: 0 when uploadMP3 returned true, 1 when it returned false, and
					// 2 when it threw an exception.
					boolean res = Utils.uploadMP3(mArtist, mTitle, mCategory, mUserName,
							android_id, loc, url, getApplicationContext());  

					if (res) {

						return 0;
					} else {

						return 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return 2;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);

				if (!isFinishing()) {

					switch (result) {
					case 0:
						// The local file is deleted only after a successful upload; the boolean
						// from delete is not checked.
						File file = new File(url);
						file.delete();
						Toast.makeText(getApplicationContext(), getString(R.string.complete_upload), Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
						break;
					
					// On failure the screen stays open with the entered values, so the button can
					// be pressed again.
					case 1:
						Toast.makeText(getApplicationContext(), getString(R.string.error_upload), Toast.LENGTH_SHORT).show();
						
						break;
					
					case 2:
						Toast.makeText(getApplicationContext(), getString(R.string.error_internet_connecton), Toast.LENGTH_SHORT).show();
						break;
					}
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Runs on the thread pool from Honeycomb on, as getCategories does.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {});
		} else {
			task.execute(new Integer[] {});
		}
	}
}
