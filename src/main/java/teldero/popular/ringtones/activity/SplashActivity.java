/*
 * Shows the splash layout, starts Facebook app event logging and MobileCore's offerwall, and after
 * 3000 ms opens HomeActivity and closes itself. A Flurry session runs while the screen is visible.
 */
package teldero.popular.ringtones.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.ironsource.mobilcore.MobileCore;

import teldero.popular.ringtones.R;

public class SplashActivity extends SherlockActivity {
	
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.splash);
		
		AppEventsLogger.activateApp(getApplicationContext(), "YOUR_FACEBOOK_APP_ID");
		 MobileCore.init(getApplicationContext(), "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.OFFERWALL);
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The hand-off is skipped if the activity is already closing, for example after
				// the user pressed back during the delay.
				if (!isFinishing()) {
					Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}, 3000);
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
}
