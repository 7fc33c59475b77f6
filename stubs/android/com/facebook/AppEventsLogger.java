// Stand-in for the Facebook app-events SDK, an outside service that is not rebuilt here: the call
// the app makes is accepted and nothing is sent anywhere.
package com.facebook;

import android.content.Context;

public final class AppEventsLogger {
	private AppEventsLogger() {}

	public static void activateApp(Context context, String applicationId) {}
}
