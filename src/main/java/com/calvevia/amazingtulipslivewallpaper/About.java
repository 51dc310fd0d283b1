/*
 * Shows a promotion web page in a WebView, starting from a fixed URL that a non-empty "message"
 * extra from the launching intent can replace. The WebViewClient keeps only that exact URL inside
 * the view and sends every other link to the system browser through an ACTION_VIEW intent. Each
 * page start shows a cancelable progress dialog, which a finished load dismisses and a load error
 * dismisses before closing the activity. The page is loaded only when
 * Utilities.isInternetConnection reports a connection.
 */
package com.calvevia.amazingtulipslivewallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * This class provides functionality to show promotion information 
 * for other developed applications
 */
public class About extends Activity{
	/**
	 * The one URL the WebView loads itself; it must be final before the client below compares
	 * against it.
	 */
	private String promotion_url;
	/**
	 * Replaced on every onPageStarted call, so only the most recent dialog is dismissed.
	 */
	private ProgressDialog dialog;

	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_new);
		promotion_url = "http://appmaker.example/resources/promotion/";

		// Setting exit button
		final Button exit_button = (Button) findViewById(R.id.aboutExitButton);
		exit_button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				About.this.finish();
			}
		});	

		Bundle extras = getIntent().getExtras();

		final WebView web_view = (WebView) findViewById(R.id.promotion_web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		if(extras !=null){
			String urls = extras.getString("message");
			if(urls != null && !urls.isEmpty())
				promotion_url = urls.replace('+', ' ').replace("\\", "");
		}
		
		// Overriding listener in order to allow specific url to be shown in the WebView, system's browser is used for others
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				super.shouldOverrideUrlLoading(view, url);
				// Exact string equality, so a URL differing only by a trailing slash or query goes
				// to the browser; returning false lets the WebView load it.
				if (!url.equals(promotion_url)) {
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
				web_view.requestLayout();
				dialog.dismiss();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				dialog = ProgressDialog.show(About.this, "Please wait", "Loading...", true, true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				try{
					dialog.dismiss();
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					// In finally, so the activity closes even when dismiss throws.
					About.this.finish();
				}
			}
		});

		// If device has an Internet connection, show the WebView with promotion information
		if(Utilities.isInternetConnection(this)){
			// Without a connection nothing loads, no dialog appears and only the exit button
			// remains useful.
			web_view.loadUrl(promotion_url);
		}
	}
}
