// Stand-in for the MobileCore ad SDK, an outside service that is not rebuilt here: init is
// accepted and no ad is ever shown.
package com.ironsource.mobilcore;

import android.content.Context;

public final class MobileCore {
	public enum LOG_TYPE { PRODUCTION }

	public enum AD_UNITS { OFFERWALL }

	private MobileCore() {}

	public static void init(Context context, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {}
}
