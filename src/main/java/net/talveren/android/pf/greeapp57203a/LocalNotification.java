/*
 * Posts a status-bar notification from the received intent's extras: the title doubles as ticker
 * and content title, "text" is the body, "id" is the notification id, and "open" holds the
 * activity class that a tap launches.
 */
package net.talveren.android.pf.greeapp57203a;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LocalNotification extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry extras; getExtras returns null otherwise and the lookups below
		// throw.
		Bundle extras = intent.getExtras();
		String title = extras.getString("title");
		String message = extras.getString("text");
		// Posting again with the same id replaces the earlier notification instead of adding one.
		int flgId = extras.getInt("id");
		int icon = R.drawable.icon;

		Notification notification = new Notification();
		notification.icon = icon;
		notification.tickerText = title;
		notification.number = 1;
		notification.when = System.currentTimeMillis();
		
        Class<?> clazz = (Class<?>) extras.getSerializable("open");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, clazz), 0);
        notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();
		// Assigning flags replaces whatever the builder set, leaving only auto-cancel, so a tap
		// dismisses it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE); 
        manager.notify(flgId, notification);
	}
}
