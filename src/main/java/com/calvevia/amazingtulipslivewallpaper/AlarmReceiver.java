package com.calvevia.amazingtulipslivewallpaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * This class contains the code necessary to show the notification for a promotion
 */
public class AlarmReceiver extends BroadcastReceiver {
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Getting the notification and promotional texts
		String message = intent.getExtras().getString("notification");
		// A missing "promotion" extra means no notification is shown; only the re-registration
		// runs.
		String promotion = intent.getExtras().getString("promotion");

		// Check if there is a promotion or not
		if(promotion != null){
			// If there is one, then show a notification linking to the promotion web page
			NotificationManager notification_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent2 = new Intent(context, About.class);
			intent2.putExtra("message", promotion);
			// SINGLE_TOP with CLEAR_TOP reuses an About instance already on top instead of
			// stacking another one.
			intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Request code 0 with FLAG_UPDATE_CURRENT makes every alarm replace the extras of the
			// one shared PendingIntent, so the latest promotion wins.
			PendingIntent pend_intent = PendingIntent.getActivity(context, 0, intent2,  PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = null;
			// Below API 11 Notification.Builder does not exist, so the old constructor and
			// setLatestEventInfo are used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				notification = new Notification(R.drawable.launcher, context.getResources().getString(R.string.appName), System.currentTimeMillis());
				notification.setLatestEventInfo(context, context.getResources().getString(R.string.appName), message, pend_intent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			} else {
				Notification.Builder builder = new Notification.Builder(context);
				builder.setContentIntent(pend_intent)
				.setSmallIcon(R.drawable.launcher)
				.setTicker(message)
				.setContentText(message)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(context.getResources().getString(R.string.appName));
				
				notification = builder.build();
			} 
			
			// Now notifying the user
			notification_manager.notify(0, notification);
			
			// Registering again
			Utilities.register(context);
		}else{
			// Registering again
			Utilities.register(context);
		}
	}
}
