/* Stand-in for Google Mobile Ads, which no registry here serves: a full-screen ad that never loads. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd implements AdRequest.Ad {
	private AdListener listener;
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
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
