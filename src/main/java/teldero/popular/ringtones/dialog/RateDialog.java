/*
 * Lets the user pick a star rating for one ringtone and submits it with an HTTP GET. The rating
 * bar listener keeps the latest value in a field, the Done button reads it, and a background
 * thread sends the request and posts the outcome back through a Handler. On success a toast is
 * shown and the dialog closes; on failure Done is re-enabled for another try.
 */
package teldero.popular.ringtones.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import java.net.URI;
import java.net.URISyntaxException;

import teldero.popular.ringtones.HttpRequest;
import teldero.popular.ringtones.R;
import teldero.popular.ringtones.struct.RingtonesStuct;

public class RateDialog extends AlertDialog {

	private RingtonesStuct ringtone;
	private Context context;
	/**
	 * Created with the dialog, so it posts to the looper of the constructing thread, normally the
	 * UI thread; the worker uses it to touch views.
	 */
	private Handler handler = new Handler();
	
	public RateDialog(Context context, RingtonesStuct ringtone) {
		super(context);
		
		this.ringtone = ringtone;
		this.context = context;
		
		// 0 means nothing chosen; Done refuses to send while it stays 0.
		ratingRingtone = 0;
	}
	
	private float ratingRingtone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rate_ringtone);
		
		RatingBar rating = (RatingBar) findViewById(R.id.DIALOG_RATING);
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				ratingRingtone = rating;
			}
		});
		
		final Button done = (Button) findViewById(R.id.DIALOG_OK);
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A valid tap starts a network thread and disables Done until it fails. The
				// request runs off the UI thread.
				if (ratingRingtone == 0) {
					Toast.makeText(getContext(), context.getString(R.string.please_rate_ringtone), Toast.LENGTH_SHORT).show();
				} else {
					done.setEnabled(false);
				
					(new Thread () {
						@Override
						public void run() {
							// The device's ANDROID_ID is sent as the ip parameter.
							String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
							HttpRequest request = new HttpRequest();
							String response = null;
							try {
								// The URL joins three string resources and a query string; a
								// rating of 3.5 is sent as 4 because Math.round rounds half up.
								response = request.GET(new URI(
										context.getString(R.string.url_base) +
										context.getString(R.string.fringtones) +
										context.getString(R.string.urlRate) +
										"?id=" + ringtone.id +
										"&ip=" + android_id +
										"&rating=" + Math.round(ratingRingtone)));
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
							
							// A URISyntaxException also leaves response null, so it is reported as
							// a connection error.
							if (response == null) {
								handler.post(new Runnable() {
									public void run() {
										done.setEnabled(true);
										Toast.makeText(getContext(),
												context.getString(R.string.error_internet_connecton),
												Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								handler.post(new Runnable() {
									public void run() {
										Toast.makeText(getContext(),
												context.getString(R.string.toast_rate_ringtone),
												Toast.LENGTH_SHORT).show();
										
										// Runs on the handler's thread after the toast is queued.
										dismiss();
									}
								});
							}
						}
					}).start();
				}
			}
		});
		
		Button cancel = (Button) findViewById(R.id.DIALOG_CANCEL);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing does not stop a running request thread, which may still post its
				// toast afterwards.
				RateDialog.this.dismiss(); 
			}
		});
	}

}
