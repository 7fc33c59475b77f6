// Stand-in for the MoPub banner view, an outside ad service that is not rebuilt here: an empty
// view that layouts can hold; it loads and shows no ad.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {}

	public void loadAd() {}

	public void destroy() {}
}
