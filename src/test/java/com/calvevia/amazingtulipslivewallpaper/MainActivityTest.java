/*
 * Robolectric tests for the launcher screen and the Preview hand-off: buttons, the rate dialog,
 * the two web widgets and the ad banner. Each test starts activities through Robolectric and reads
 * back what they started from the shadows' queue of started intents. After a dialog click the main
 * looper is idled so that the work the click posted runs before anything is checked. The default
 * shared preferences carry state between starts within a test, which is how never_show_rate is
 * seen to stick.
 */
package com.calvevia.amazingtulipslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Prefix shared by the widgets' expected page addresses and by the outside link that must go
	 * to the browser.
	 */
	private static final String PAGES = "http://appmaker.example/resources/promotion/";

	/**
	 * Runs create, start and resume, so views exist and their loads have begun before a test looks
	 * at them.
	 */
	private MainActivity start() {
		return Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void buttonsOpenSettingsAndTheSystemPreview() {
		MainActivity main = start();
		main.findViewById(R.id.settings_button).performClick();
		// getNextStartedActivity removes the intent from the queue, so the next call sees only
		// what the preview button started.
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.preview_button).performClick();
		// The preview button closes the launcher screen as well as starting Preview.
		assertTrue(main.isFinishing());
		Intent preview = shadowOf(main).getNextStartedActivity();
		assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
		// The started intent is replayed into a real Preview, so its own request to the system can
		// be checked.
		Preview opened = Robolectric.buildActivity(Preview.class, preview).setup().get();
		Intent change = shadowOf(opened).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
		assertEquals(new ComponentName(opened, LiveWallpaperService.class),
				change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertTrue(opened.isFinishing());
	}

	@Test
	public void previewFallsBackToTheChooser() {
		Application app = RuntimeEnvironment.getApplication();
		// With activity checking on, starting an intent nothing resolves throws; only the chooser
		// is registered, so the change-wallpaper request fails and Preview must fall back.
		shadowOf(app).checkActivities(true);
		Intent chooser = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "android";
		info.activityInfo.name = "Chooser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(chooser, info);
		Preview opened = Robolectric.setupActivity(Preview.class);
		assertEquals(chooser.getAction(), shadowOf(opened).getNextStartedActivity().getAction());
		assertTrue(opened.isFinishing());
	}

	private void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs what the button posted to the main thread before the caller checks the
		// outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rateDialogRatesExitsAndCanBeTurnedOff() {
		MainActivity main = start();
		// With no store app rating opens nothing, and the screen stays
		shadowOf(main.getApplication()).checkActivities(true);
		main.findViewById(R.id.exit_button).performClick();
		// Positive is the rate button.
		click(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(main).getNextStartedActivity());
		// With checks off the store intent is recorded instead of failing.
		shadowOf(main.getApplication()).checkActivities(false);

		main.findViewById(R.id.exit_button).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

		main.findViewById(R.id.exit_button).performClick();
		// Neutral just closes the screen.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(main.isFinishing());

		main = start();
		main.findViewById(R.id.exit_button).performClick();
		// Negative closes the screen and stores never_show_rate as true.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("never_show_rate", false));

		// From then on exit just closes the screen, and preview and settings still open
		main = start();
		// If exit still built a dialog, the latest dialog after the click would differ from this
		// one.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		main.findViewById(R.id.exit_button).performClick();
		assertTrue(main.isFinishing());
		assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
		main = start();
		main.findViewById(R.id.settings_button).performClick();
		assertFalse(main.isFinishing());
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.preview_button).performClick();
		assertEquals(Preview.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetsLoadTheirPagesOnlineAndSendOtherLinksToTheBrowser() {
		MainActivity main = start();
		// pages and widgets pair up by index: the first widget loads the social page, the second
		// the adverts page.
		String[] pages = { "social", "adverts" };
		int[] widgets = { R.id.socs_web_view, R.id.apps_web_view };
		for (int i = 0; i < widgets.length; i++) {
			WebView widget = (WebView) main.findViewById(widgets[i]);
			String page = PAGES + pages[i] + "/index.php?package=" + main.getPackageName();
			assertEquals(page, shadowOf(widget).getLastLoadedUrl());
			// false means the WebView loads its own page itself; true means the activity took the
			// link, and the next started intent is a view intent for it.
			assertFalse(shadowOf(widget).getWebViewClient().shouldOverrideUrlLoading(widget, page));
			assertTrue(shadowOf(widget).getWebViewClient().shouldOverrideUrlLoading(widget, PAGES + "other"));
			Intent browser = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(PAGES + "other", browser.getDataString());
		}

		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(MainActivity.CONNECTIVITY_SERVICE);
		// Set before the next start, so the new screen sees no network and must load neither
		// widget.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		main = start();
		assertNull(shadowOf((WebView) main.findViewById(R.id.socs_web_view)).getLastLoadedUrl());
		assertNull(shadowOf((WebView) main.findViewById(R.id.apps_web_view)).getLastLoadedUrl());
	}

	@Test
	public void bannerIsRequestedWhenTheInterstitialFails() {
		// Only created, so the test can put its own listener on the banner before any posted work
		// runs.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// A one-element array lets the anonymous listener set a flag the test can read.
		final boolean[] requested = { false };
		((AdView) controller.get().findViewById(R.id.adViewBanner_main)).setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				requested[0] = true;
			}
		});
		// Idling runs the queued ad work; the banner's failed load proves it was requested.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(requested[0]);
	}
}
