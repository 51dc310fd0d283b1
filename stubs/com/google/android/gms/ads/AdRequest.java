/* Stand-in for Google Mobile Ads, which no registry here serves: an ad request, which reaches no ad network. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	/** What an ad request loads into. */
	interface Ad {
		AdListener getAdListener();
	}

	/** Reports a failed load to the listener the ad has when the main looper runs it. */
	void load(final Ad ad) {
		// Every load fails, unlike the real SDK.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (ad.getAdListener() != null)
					ad.getAdListener().onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
			}
		});
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
