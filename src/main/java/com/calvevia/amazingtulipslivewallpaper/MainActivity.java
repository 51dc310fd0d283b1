/*
 * Main screen with preview, settings and exit buttons, all routed through the one onClick handler.
 * If the interstitial ad id resource is not "0", an interstitial is loaded and shown as soon as it
 * arrives, and the banner is requested only once it closes or fails to load. Two WebViews load
 * remote pages whose URL carries the package name; each keeps only its own start URL in-view,
 * sends other links to a browser intent and blanks itself on a load error. The exit button opens a
 * rate dialog until the user picks "never show", which is stored in the default shared preferences
 * and read on every click.
 */
package com.calvevia.amazingtulipslivewallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Implements the main activity of the application
 */
public class MainActivity extends Activity  implements View.OnClickListener{
	/**
	 * Stays null when the ad id is "0"; showBanner is called only from this ad's listener, so then
	 * no banner is requested.
	 */
	private InterstitialAd interstitial;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Button preview_button = (Button) findViewById(R.id.preview_button);
		Button settings_button = (Button) findViewById(R.id.settings_button);
		Button exit_button = (Button) findViewById(R.id.exit_button);

		// Setting the buttons listener
		preview_button.setOnClickListener(this);
		settings_button.setOnClickListener(this);
		exit_button.setOnClickListener(this);

		// Setting up an interstitial Ad
		String interstitial_ad = getResources().getString(R.string.interstitialAd_main);
		if (!interstitial_ad.equals("0")) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(interstitial_ad);
			interstitial.loadAd(new AdRequest.Builder().build());
			// The listener is attached right after loadAd; onAdLoaded shows the ad at once.
			interstitial.setAdListener(new AdListener() {
				public void onAdLoaded() {
					interstitial.show();
					super.onAdLoaded();
				}

				@Override
				public void onAdClosed() {
					// Requesting the banner here keeps it from loading while the interstitial is
					// on screen.
					showBanner();
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					showBanner();
					super.onAdFailedToLoad(errorCode);
				}
			});
		}

		// Social networks links widget
		final String socs_nets_main_url = "http://appmaker.example/resources/promotion/social/index.php?package=" + getPackageName();
		final WebView socs_web_view = (WebView) findViewById(R.id.socs_web_view);
		socs_web_view.getSettings().setJavaScriptEnabled(true);
		socs_web_view.getSettings().setLoadWithOverviewMode(true);
		socs_web_view.getSettings().setUseWideViewPort(true);
		socs_web_view.setBackgroundColor(Color.BLACK);
		socs_web_view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// Together with overview mode and wide viewport, a scale of 1 makes the view zoom out to
		// fit the whole page.
		socs_web_view.setInitialScale(1);
		socs_web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				super.shouldOverrideUrlLoading(view, url);
				// Exact match on the start URL; any other URL, even on the same page, opens in a
				// browser and returns true.
				if (!url.equals(socs_nets_main_url)) {
					Intent browserIntent = new Intent();
					browserIntent.setAction(Intent.ACTION_VIEW);
					browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					browserIntent.setData(Uri.parse(url)); 
					startActivity(browserIntent);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				socs_web_view.requestLayout();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replacing the error page with an empty document leaves only the black background
				// visible.
				socs_web_view.loadData("<!DOCTYPE html><html><head></head><body></body></html>", "text/html", "utf-8");
			}
		});
		// Without a connection the view is never loaded and stays black.
		if(Utilities.isInternetConnection(this))
			socs_web_view.loadUrl(socs_nets_main_url);

		// Other apps advertise banner
		final String apps_banner_main_url = "http://appmaker.example/resources/promotion/adverts/index.php?package=" + getPackageName();
		final WebView apps_web_view = (WebView) findViewById(R.id.apps_web_view);
		apps_web_view.getSettings().setJavaScriptEnabled(true);
		apps_web_view.getSettings().setLoadWithOverviewMode(true);
		apps_web_view.getSettings().setUseWideViewPort(true);
		apps_web_view.setBackgroundColor(Color.BLACK);
		apps_web_view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		apps_web_view.setInitialScale(1);
		apps_web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				super.shouldOverrideUrlLoading(view, url);
				// Same rule as the social links view: only the start URL loads in place.
				if (!url.equals(apps_banner_main_url)) {
					Intent browserIntent = new Intent();
					browserIntent.setAction(Intent.ACTION_VIEW);
					browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					browserIntent.setData(Uri.parse(url)); 
					startActivity(browserIntent);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				apps_web_view.requestLayout();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Blanks this view on error just as the social links view does.
				apps_web_view.loadData("<!DOCTYPE html><html><head></head><body></body></html>", "text/html", "utf-8");
			}
		});
		// Same connection check as above; this view stays black when offline.
		if(Utilities.isInternetConnection(this))
			apps_web_view.loadUrl(apps_banner_main_url);
	}

	/**
	 * Show the banner ad
	 * 
	 * @return true if a banner ad is configured and requested
	 */
	protected boolean showBanner() {
		// Callers ignore the result; the banner id "0" disables the request.
		boolean show = false;
		String banner_ad = getResources().getString(R.string.bannerAd_main);
		if (!banner_ad.equals("0")) {
			show = true;
			AdView mAdView = (AdView) findViewById(R.id.adViewBanner_main);
			mAdView.loadAd(new AdRequest.Builder().build());
		}
		return show;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to false, so the rate dialog shows until the user opts out.
		Boolean neverShow = pref.getBoolean("never_show_rate", false);
		// Once "never show" is chosen, the exit button just closes the activity without the rate
		// dialog; the preview and settings buttons work as before.
		if(!neverShow || v.getId() != R.id.exit_button){
			switch(v.getId()){
			case R.id.preview_button:
				// Finishing before starting Preview means returning from the preview does not come
				// back here.
				MainActivity.this.finish();
				Intent prev_int = new Intent(this, Preview.class);
				startActivity(prev_int);
				break;
			case R.id.settings_button:
				Intent set_int = new Intent(this, SettingsActivity.class);
				set_int.putExtra("parent", "MainActivity");
				startActivity(set_int);
				break;
			case R.id.exit_button:
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

				alertDialogBuilder.setTitle(this.getTitle());

				// Cancelable, so back dismisses only the dialog and the activity stays open.
				alertDialogBuilder
				.setCancelable(true)
				.setPositiveButton(R.string.rate,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						Intent in = new Intent(Intent.ACTION_VIEW);
						// The market scheme needs a store app; with none installed nothing opens.
						in.setData(Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
						try {
							startActivity(in);
						} catch (ActivityNotFoundException e) {}
					}
				})
				.setNeutralButton(R.string.exit,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// Exit leaves the preference unchanged, so the dialog shows again next
						// time.
						MainActivity.this.finish();
					}
				}).setNegativeButton(R.string.never_show_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("never_show_rate", true);
						// commit writes synchronously, so the flag is stored before the activity
						// finishes.
						editor.commit();
						MainActivity.this.finish();
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.show();
				break;
			}
		}else{
			// Reached only when "never show" is set and the exit button was pressed.
			MainActivity.this.finish();
		}
	}
}
