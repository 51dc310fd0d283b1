package com.calvevia.amazingtulipslivewallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Network checks and the registration for promotions
 */
public class Utilities {

	/**
	 * @return true if the active network is connected
	 */
	public static boolean isInternetConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Asks the promotion server, on a thread of its own, for this package's current promotion and sets
	 * an alarm a day ahead for AlarmReceiver with it. The server answers the notification text on the
	 * first line and the promotion page's URL on the second, or nothing when there is no promotion.
	 * 
	 * @return the thread that registers
	 */
	public static Thread register(final Context context) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String notification = null;
				String promotion = null;
				try {
					// A blocking network read, which Android refuses on the main thread; hence the
					// thread of its own.
					URL url = new URL("http://appmaker.example/resources/promotion/notification/index.php?package=" + context.getPackageName());
					BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
					// readLine gives null at the end of the stream, so an empty answer leaves both
					// values null.
					notification = reader.readLine();
					promotion = reader.readLine();
					reader.close();
				} catch (Exception e) {
					// Without an answer the alarm is set all the same, and asks again
				}
				Intent intent = new Intent(context, AlarmReceiver.class);
				intent.putExtra("notification", notification);
				// An empty second line counts as no promotion.
				intent.putExtra("promotion", promotion == null || promotion.isEmpty() ? null : promotion);
				// The same request code and FLAG_UPDATE_CURRENT mean each registration replaces
				// the pending alarm's extras instead of adding one.
				PendingIntent pend_intent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// Wall-clock time one day ahead, waking the device to deliver it.
				alarm_manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pend_intent);
			}
		};
		thread.start();
		// Returned so that a caller can join it.
		return thread;
	}
}
