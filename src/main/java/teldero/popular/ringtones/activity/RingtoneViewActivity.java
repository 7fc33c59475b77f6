package teldero.popular.ringtones.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import teldero.popular.ringtones.DataBaseFavorite;
import teldero.popular.ringtones.MStreamer;
import teldero.popular.ringtones.R;
import teldero.popular.ringtones.data.Downloads.Download;
import teldero.popular.ringtones.dialog.DownloadDialog;
import teldero.popular.ringtones.dialog.RateDialog;
import teldero.popular.ringtones.struct.ContactStruct;
import teldero.popular.ringtones.struct.RingtonesStuct;

/**
 * One ringtone (extra "item"): its details and thumbnail, a preview through MStreamer, download
 * into the ringtones folder, favorite, rating and, once downloaded, a contact's ringtone.
 */
public class RingtoneViewActivity extends SherlockActivity {

	private RingtonesStuct item;
	private MStreamer streamer;
	private DataBaseFavorite favorites;
	private Button play, favorite, contact;
	private ProgressBar progress;
	private BroadcastReceiver playerReceiver;
	/** The downloaded file, null until the ringtone is downloaded. */
	private File downloaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		item = getIntent().getParcelableExtra("item");
		if (item == null) {
			finish();
			return;
		}
		setContentView(R.layout.ringtone_view);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_menu_home);
		setTitle(item.title);

		((TextView) findViewById(R.id.RINGTONE_TITLE)).setText(item.title);
		TextView artist = (TextView) findViewById(R.id.RINGTONE_ARTIST);
		artist.setText(item.artist);
		artist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ArtistRingtoneActivity.class);
				intent.putExtra("ARTIST", item.artist);
				startActivity(intent);
			}
		});
		((TextView) findViewById(R.id.RINGTONE_CATEGORY)).setText(getString(R.string.ringtone_category, item.category_name));
		((TextView) findViewById(R.id.RINGTONE_USER)).setText(getString(R.string.ringtone_user, item.user_name));
		((TextView) findViewById(R.id.RINGTONE_DOWNLOADS)).setText(getString(R.string.ringtone_downloads, item.download_count));
		((RatingBar) findViewById(R.id.RINGTONE_RATING)).setRating(item.avg_rating);
		((TextView) findViewById(R.id.RINGTONE_VOTES)).setText(getString(R.string.ringtone_votes, item.total_votes));
		loadThumbnail();

		streamer = new MStreamer(this);
		progress = (ProgressBar) findViewById(R.id.RINGTONE_PROGRESS);
		play = (Button) findViewById(R.id.RINGTONE_PLAY);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (streamer.isNull()) {
					startPreview();
				} else if (streamer.isPlaying()) {
					streamer.pause();
					play.setText(R.string.play);
				} else {
					streamer.play();
					play.setText(R.string.pause);
				}
			}
		});
		playerReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String command = intent.getStringExtra("COMMAND");
				if ("rington_progress".equals(command)) {
					progress.setMax(intent.getIntExtra("DURATION", 0));
					progress.setProgress(intent.getIntExtra("progress", 0));
				} else if ("lisen_compleate".equals(command)) {
					progress.setProgress(0);
					play.setText(R.string.play);
				}
			}
		};
		registerReceiver(playerReceiver, new IntentFilter("RINGTONE_VIEW"));

		findViewById(R.id.RINGTONE_DOWNLOAD).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download();
			}
		});

		favorites = new DataBaseFavorite(this);
		favorites.createDataBase();
		favorite = (Button) findViewById(R.id.RINGTONE_FAVORITE);
		showFavorite();
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFavorite()) {
					favorites.DELETE_favorites(String.valueOf(item.id));
				} else {
					favorites.ADD_favorites(String.valueOf(item.id), item.title, item.artist, item.ringtone,
							item.thumbnail, item.download_count, String.valueOf(item.avg_rating),
							item.total_votes, item.user_name, item.category_name);
				}
				showFavorite();
			}
		});

		findViewById(R.id.RINGTONE_RATE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RateDialog(RingtoneViewActivity.this, item).show();
			}
		});

		contact = (Button) findViewById(R.id.RINGTONE_CONTACT);
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseContact();
			}
		});
		Cursor row = getContentResolver().query(downloadUri(), new String[] {Download.RINGTONE}, null, null, null);
		if (row.moveToFirst() && new File(row.getString(0)).exists()) {
			setDownloaded(new File(row.getString(0)));
		}
		row.close();
	}

	@Override
	protected void onDestroy() {
		if (playerReceiver != null) {
			unregisterReceiver(playerReceiver);
			streamer.reliase();
			favorites.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	private Uri downloadUri() {
		return Uri.withAppendedPath(Download.ALL_DOWNLOADS_URI, String.valueOf(item.id));
	}

	private boolean isFavorite() {
		return favorites.SELECT_ringtone(String.valueOf(item.id)) != null;
	}

	private void showFavorite() {
		favorite.setText(isFavorite() ? R.string.remove_favorite : R.string.add_favorite);
	}

	private void setDownloaded(File file) {
		downloaded = file;
		contact.setEnabled(true);
	}

	@SuppressLint("NewApi")
	private static <T> void run(AsyncTask<Void, Void, T> task) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	private void loadThumbnail() {
		run(new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(item.thumbnail).openStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && !isFinishing()) {
					((ImageView) findViewById(R.id.RINGTONE_THUMB)).setImageBitmap(bitmap);
				}
			}
		});
	}

	/** Loads item.ringtone into the player off the main thread, then plays it. */
	private void startPreview() {
		play.setEnabled(false);
		run(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					streamer.StartLoad(item.ringtone);
					return true;
				} catch (Exception e) {
					streamer.reliase();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean loaded) {
				play.setEnabled(true);
				if (isFinishing()) {
					return;
				}
				if (loaded) {
					streamer.play();
					play.setText(R.string.pause);
				} else {
					Toast.makeText(getApplicationContext(), R.string.error_play, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Saves item.ringtone into the ringtones folder while "DIALOG_DOWNLOAD" broadcasts drive the
	 * DownloadDialog, then records it in the downloads provider.
	 */
	private void download() {
		new DownloadDialog(this).show();
		String name = item.ringtone.substring(item.ringtone.lastIndexOf('/') + 1);
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
		final File file = new File(folder, item.id + "_" + name.replaceAll("[^a-zA-Z0-9._-]+", ""));
		run(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection connection = (HttpURLConnection) new URL(item.ringtone).openConnection();
					try {
						if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
							return false;
						}
						int size = connection.getContentLength();
						InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[4096];
						int read, done = 0;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
							done += read;
							Intent update = new Intent("DIALOG_DOWNLOAD");
							update.putExtra("COMMAND", "download_update");
							update.putExtra("download", done);
							update.putExtra("size", size);
							sendBroadcast(update);
						}
						out.close();
						in.close();
						return true;
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean saved) {
				if (!saved) {
					file.delete();
					Toast.makeText(getApplicationContext(), R.string.error_download, Toast.LENGTH_SHORT).show();
					return;
				}
				ContentValues values = new ContentValues();
				values.put(Download.RINGTONE_ID, String.valueOf(item.id));
				values.put(Download.TITLE, item.title);
				values.put(Download.ARTIST, item.artist);
				values.put(Download.RINGTONE, file.getAbsolutePath());
				values.put(Download.ICON, item.thumbnail);
				values.put(Download.DOWNLOAD_COUNT, String.valueOf(item.download_count));
				values.put(Download.RATING, String.valueOf(item.avg_rating));
				values.put(Download.TOTAL_VOTES, String.valueOf(item.total_votes));
				values.put(Download.USERNAME, item.user_name);
				values.put(Download.CATEGORY_NAME, item.category_name);
				values.put(Download.MY_RATING, "");
				values.put(Download.MY_COMMENT, "");
				getContentResolver().delete(downloadUri(), null, null);
				getContentResolver().insert(downloadUri(), values);
				sendBroadcast(new Intent("DIALOG_DOWNLOAD").putExtra("COMMAND", "download_compleate"));
				if (!isFinishing()) {
					setDownloaded(file);
				}
			}
		});
	}

	/** Lists the device's contacts; the chosen one gets the downloaded file as its ringtone. */
	private void chooseContact() {
		final List<ContactStruct> contacts = new ArrayList<ContactStruct>();
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] {
				ContactsContract.Contacts._ID, ContactsContract.Contacts.CUSTOM_RINGTONE,
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LAST_TIME_CONTACTED,
				ContactsContract.Contacts.STARRED, ContactsContract.Contacts.TIMES_CONTACTED},
				null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				contacts.add(new ContactStruct(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5), null));
			}
			cursor.close();
		}
		String[] names = new String[contacts.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = contacts.get(i).display_name;
		}
		new AlertDialog.Builder(this).setTitle(R.string.choose_contact)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ContactStruct chosen = contacts.get(which);
						ContentValues values = new ContentValues();
						values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, Uri.fromFile(downloaded).toString());
						getContentResolver().update(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
								String.valueOf(chosen.id)), values, null, null);
						Toast.makeText(getApplicationContext(),
								getString(R.string.contact_ringtone_set, chosen.display_name), Toast.LENGTH_SHORT).show();
					}
				}).show();
	}
}
