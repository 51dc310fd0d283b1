/*
 * Tests the promotion cycle against a local PromotionServer. Utilities.register fetches the
 * notification text and page, then sets an alarm for AlarmReceiver a day ahead; the receiver shows
 * the notification and registers again; About shows the promotion page and closes. The test reads
 * each alarm through alarm(), which also removes it so the next call waits for a new one.
 */
package com.calvevia.amazingtulipslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import promotion.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	/**
	 * Holds a plus sign and an escaped slash; About is expected to show it with a space and a
	 * plain slash.
	 */
	private static final String PAGE = "http://appmaker.example/resources/promotion/spring+sale\\/";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the application's alarm manager, where every register call in these tests sets its
	 * alarm.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));

	/** Waits for the next alarm that registering sets, and returns the intent it broadcasts. */
	private Intent alarm() throws InterruptedException {
		// Polls up to 1000 times 10 ms, about ten seconds, because AlarmReceiver registers on a
		// thread the test cannot join.
		for (int i = 0; i < 1000 && alarms.peekNextScheduledAlarm() == null; i++)
			Thread.sleep(10);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// register sets the alarm a day ahead; checking against half a day leaves room for the
		// time the test takes.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY);
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void registerSetsAnAlarmWithThePromotionOrWithoutOne() throws Exception {
		PromotionServer server = new PromotionServer("Spring sale", PAGE);
		// join waits for the fetch and the alarm before the intent is read.
		Utilities.register(app).join();
		Intent intent = alarm();
		assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals("Spring sale", intent.getStringExtra("notification"));
		assertEquals(PAGE, intent.getStringExtra("promotion"));

		// With the server stopped the fetch fails, yet an alarm is still set, now with no
		// promotion.
		server.stop();
		Utilities.register(app).join();
		assertNull(alarm().getStringExtra("promotion"));
	}

	@Test
	public void alarmNotifiesAPromotionAndRegistersAgain() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		new AlarmReceiver().onReceive(app, new Intent().putExtra("notification", "Spring sale").putExtra("promotion", PAGE));
		Notification shown = shadowOf(notifications).getNotification(0);
		assertEquals("Spring sale", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(About.class.getName(), opens.getComponent().getClassName());
		assertEquals(PAGE, opens.getStringExtra("message"));
		// Receiving also registers again, which sets a new alarm.
		assertNotNull(alarm());

		notifications.cancelAll();
		// With no text no notification is posted, but the alarm is still renewed.
		new AlarmReceiver().onReceive(app, new Intent().putExtra("notification", (String) null).putExtra("promotion", (String) null));
		assertEquals(0, shadowOf(notifications).size());
		assertNotNull(alarm());
	}

	private About about(String message) {
		return Robolectric.buildActivity(About.class, new Intent(app, About.class).putExtra("message", message)).setup().get();
	}

	@Test
	public void aboutLoadsThePromotionSendsOtherLinksToTheBrowserAndCloses() {
		About about = about(PAGE);
		WebView page = (WebView) about.findViewById(R.id.promotion_web_view);
		String shown = "http://appmaker.example/resources/promotion/spring sale/";
		assertEquals(shown, shadowOf(page).getLastLoadedUrl());
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, shown));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://appmaker.example/other"));
		assertEquals("http://appmaker.example/other", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.aboutExitButton).performClick();
		assertTrue(about.isFinishing());

		// An empty message makes About load the promotion root page.
		about = about("");
		page = (WebView) about.findViewById(R.id.promotion_web_view);
		assertEquals("http://appmaker.example/resources/promotion/", shadowOf(page).getLastLoadedUrl());
		// A load error closes About.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", PAGE);
		assertTrue(about.isFinishing());
	}
}
