/* Stand-in for Google Mobile Ads, which no registry here serves: a full-screen ad that never loads. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd implements AdRequest.Ad {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	/** No ad network is reached, so the unit is not kept. */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public AdListener getAdListener() {
		return listener;
	}

	public void loadAd(AdRequest request) {
		request.load(this);
	}

	/** Only a loaded ad shows, and none loads here. */
	public void show() {
	}
}
