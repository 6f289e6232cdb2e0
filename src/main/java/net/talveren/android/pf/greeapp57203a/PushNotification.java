/*
 * Turns an incoming Parse push broadcast into a notification: it parses the JSON in the
 * com.parse.Data extra, shows its text under the app name, and on tap opens the given url in a
 * viewer or, without one, launches Main. The chosen open intent is also reported to
 * ParseAnalytics. Malformed JSON is logged and nothing is shown or tracked.
 */
package net.talveren.android.pf.greeapp57203a;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.parse.ParseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i( "Parse", "onReceive" );
		
	    try {
	        String data = intent.getExtras().getString( "com.parse.Data" );
	        Log.i( "Parse", data );
	        
	        JSONObject json = new JSONObject( data );
	        // Both keys are optional; a missing text leaves the ticker and body empty.
	        String text = json.has( "text" ) ? json.getString( "text" ) : null;
	        String url = json.has( "url" ) ? json.getString( "url" ) : null;
	        
	        Notification noti = new Notification();
	        noti.icon = R.drawable.icon;
	        noti.tickerText = text;
	        noti.when = System.currentTimeMillis();
	        
	        Intent openIntent = null;
	        // An empty url counts as absent and falls back to opening Main.
	        if (url != null && url.length() > 0) {
	        	Uri uri = Uri.parse(url);
	            openIntent = new Intent(Intent.ACTION_VIEW, uri);
	        } else {
	            openIntent = new Intent(Intent.ACTION_VIEW).setClass(context, Main.class);
	        }

	        PendingIntent pending = PendingIntent.getActivity( context, 0, openIntent, 0 );
	        noti = Notification.Builder.recoverBuilder( context, noti ).setContentTitle( context.getString( R.string.app_name ) ).setContentText( text ).setContentIntent( pending ).build();
	        noti.flags = Notification.FLAG_AUTO_CANCEL;
	        // Flags set after build leave only auto-cancel; defaults add the system sound,
	        // vibration and lights.
	        noti.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
	        
	        NotificationManager manager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
	        // Fixed id 0, so each new push replaces the previous one.
	        manager.notify( 0, noti );
	        
	        ParseAnalytics.trackAppOpened( openIntent );
	    } catch (JSONException e) {
	        Log.e( "Parse", e.getMessage(), e );
	    }
	}
}
