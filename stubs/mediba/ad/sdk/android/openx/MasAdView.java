/*
 * Stand-in for the mediba ad SDK's banner view, an outside ad service that is not rebuilt here.
 * It takes the banner's place in the layouts and does nothing: no ad is fetched or shown.
 */
package mediba.ad.sdk.android.openx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MasAdView extends FrameLayout {

	public MasAdView(Context context) {
		super(context);
	}

	public MasAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSid(String sid) {
	}

	public void start() {
	}

	public void stop() {
	}
}
