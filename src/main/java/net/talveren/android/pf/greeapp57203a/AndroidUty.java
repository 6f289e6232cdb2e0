package net.talveren.android.pf.greeapp57203a;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.parse.ParseInstallation;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.shade.NoticeKit.NoticeActivity;
import jp.shade.facebook.FacebookActivity;
import jp.shade.facebook.FacebookLoginHelper;
import jp.shade.gameid.GameIDActivity;
import jp.shade.parse.ParseHelper;
import jp.shade.prefs.ConfigStore;
import jp.shade.twitter.TwitterActivity;

class AndroidUty {
	/**
	 * TwitterOpen clears these flags and onActivityResult sets them from the reply. Closed starts
	 * true, so polling before any open reports nothing pending.
	 */
	static boolean twitterLoggedin = false, twitterPosted = false, twitterClosed = true;
	static boolean facebookLoggedin = false, facebookPosted = false, facebookClosed = true;
	/**
	 * NoticeOpen resets mNoticeResult to 0, and the NoticeActivity reply sets it.
	 * notificationCount is the highest alarm type number issued since the last NotificationCancel.
	 */
	static int mNoticeResult = 0, notificationCount = 0;
	static boolean mGameIDClosed = false;
	static String mGameIDString = null;
	/**
	 * Most methods call on this directly with no null check; only IsNetworkConnection tests it
	 * first.
	 */
	private static Activity m_Activity = null;

	/**
	 * Posting to the handler runs the task on that handler's looper thread instead of the caller's
	 * thread.
	 */
	public static void AffiliateHide() {
		AppState.activity.mHandler.post(AppState.activity.mHandler.new AffiliateHideTask());
	}

	public static void AffiliateShow(int position) {
		AppState.activity.mHandler.post(AppState.activity.mHandler.new AffiliateShowTask(position));
	}

	/**
	 * Reads key through ConfigStore scoped by bundleid, whereas AppliLinkageGetValue and
	 * AppliLinkageSetValue use ConfigStore without a package.
	 */
	public static int AppliLinkageGetLinkageValue(String bundleid, String key) {
		ConfigStore cst = new ConfigStore(m_Activity);
		return cst.getIntFromPackage(bundleid, key);
	}

	public static int AppliLinkageGetValue(String key) {
		ConfigStore cst = new ConfigStore(m_Activity);
		return cst.getInt(key);
	}

	public static void AppliLinkageSetValue(String key, int value) {
		ConfigStore cst = new ConfigStore(m_Activity);
		cst.putInt(key, value);
	}

	/**
	 * Writes the MD5 of every byte of cstr into szMD5[0..31] as 32 lowercase hex ASCII characters,
	 * with no terminator added. szMD5 must hold at least 32 bytes.
	 */
	public static void CalcMD5(byte[] szMD5, byte[] cstr, int len) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md.update(cstr);
		byte[] digest = md.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digest.length; ++i) {
			// Bytes below 0x10 get a leading zero so each byte yields exactly two digits: 0x05
			// becomes "05" and 0xff stays "ff". This gives 16 bytes times 2, so always 32
			// characters.
			if ((digest[i] & 0xFF) < 0x10) {
				sb.append("0" + Integer.toHexString(digest[i] & 0xFF));
			} else {
				sb.append(Integer.toHexString(digest[i] & 0xFF));
			}
		}
		String md5hash = sb.toString();
		byte[] md5BinaryData = null;
		try {
			md5BinaryData = md5hash.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Hex digits are ASCII, so the UTF-8 bytes number exactly 32, matching the fixed copy
		// length.
		if (md5BinaryData != null) {
			System.arraycopy(md5BinaryData, 0, szMD5, 0, 32);
		}
	}

	/**
	 * Finds only packages that have a launcher entry, by matching the package names of activities
	 * that answer MAIN/LAUNCHER. An installed package without a launcher activity gives false.
	 */
	public static boolean ExistsAppli(String bundleid) {
		boolean ans = false;

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager manager = m_Activity.getPackageManager();
		List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(mainIntent, 0);
	
		for (ResolveInfo resolveInfo : resolveInfoList) {
			if (resolveInfo.activityInfo.packageName.equals(bundleid)) {
				ans = true;
				break;
			}
		}
		return ans;
	}

	public static boolean FacebookIsClosed() {
		return facebookClosed;
	}

	public static boolean FacebookIsLiked(String appid) {
		return FacebookActivity.isLiked(appid);
	}

	public static boolean FacebookIsLoggedin() {
		return facebookLoggedin;
	}

	/**
	 * Asks a new FacebookActivity instance whether it can post, whereas FacebookIsLoggedin returns
	 * the flag stored from the last screen reply.
	 */
	public static boolean FacebookIsLogin() {
		FacebookActivity fb = new FacebookActivity();
		return fb.canPost();
	}

	public static boolean FacebookIsPosted() {
		return facebookPosted;
	}

	/**
	 * A null or empty sjis sends a null Message extra. The return is always false; the outcome
	 * arrives later through onActivityResult, so callers poll FacebookIsClosed.
	 */
	public static boolean FacebookOpen(String apikey, String userid, byte[] sjis) {
		Intent intent; 
		String str = null;

		if (sjis != null && sjis.length > 0) {
			try {
				str = new String(sjis, "SJIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		facebookLoggedin = false;
		facebookPosted = false;
		facebookClosed = false;
		intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("APPID", apikey);
		intent.putExtra("Message", str);
		intent.setClass(m_Activity, FacebookActivity.class);
		m_Activity.startActivityForResult(intent, 0);
		return false;
	}

	/**
	 * Unlike FacebookOpen, this resets no flags and starts no activity; it passes the
	 * Shift_JIS-decoded message straight to FacebookLoginHelper.login.
	 */
	public static void FacebookPost(String apikey, String userid, byte[] sjis) {
		String str = null;
		if (sjis != null && sjis.length > 0) {
			try {
				str = new String(sjis, "SJIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		FacebookLoginHelper loginHelper = new FacebookLoginHelper();
		loginHelper.login(m_Activity, apikey, str);
	}

    public static String GameIDGetString() {
    	return mGameIDString;
    }
    
    public static boolean GameIDIsClosed() {
    	return mGameIDClosed;
    }
    
    /**
     * onActivityResult sets mGameIDClosed and mGameIDString from the reply and forwards the result
     * to native ResultGameID.
     */
    public static void GameIDOpen(int type, int responder) {
		Intent intent;
		mGameIDClosed = false;
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(m_Activity, GameIDActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("responder", responder);
		m_Activity.startActivityForResult(intent, 0);
    }
      
	/**
	 * Returns the default zone's raw offset minus Tokyo's raw offset, in seconds, ignoring
	 * daylight saving. For example, a UTC default gives 0 - 32400 = -32400.
	 */
	public static int GetTimeDiff() {
		TimeZone jptimezone = TimeZone.getTimeZone("Asia/Tokyo");
		TimeZone defaulttimezone = TimeZone.getDefault();
		int diff = defaulttimezone.getRawOffset()/1000 - jptimezone.getRawOffset()/1000;

		return diff;
	}
	
	public static void HideIndicator() {
		AppState.activity.mHandler.post(AppState.activity.mHandler.new HideIndicatorTask());
	}

	/**
	 * Returns false when no activity has been set, when there is no active network, or when the
	 * active network is not connected.
	 */
	public static boolean IsNetworkConnection() {
		boolean ans = false;

		if (m_Activity != null) {
			ConnectivityManager cm = (ConnectivityManager)m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				ans = info.isConnected();
			}
		}
		return ans;
	}

	/**
	 * With url given, the path is /sla/notice/ plus url. Otherwise it is update_ or top_, then
	 * and_, then jp (category 0) or en, then .php, so update=false and category=1 give
	 * top_and_en.php. The close parameter becomes hideCloseButton, and when url is null it is
	 * forced true for update and false otherwise. The base comes from the notice.server system
	 * property or its default.
	 */
	public static void NoticeOpen(boolean update, int category, String url, boolean showad, boolean close) {
		int version = 0;
		String urlStr = "";
		mNoticeResult = 0;
		
		if (url != null) {
			urlStr = System.getProperty("notice.server", "http://203.0.113.1") + "/sla/notice/" + url;
		}
		else {
			if (update == true) {
				urlStr = System.getProperty("notice.server", "http://203.0.113.1") + "/sla/notice/" + "update_";
				close = true;
			}
			else {
				urlStr = System.getProperty("notice.server", "http://203.0.113.1") + "/sla/notice/" + "top_";
				close = false;
			}
			urlStr += "and_";
			if (category == 0) {
				urlStr += "jp";
			}
			else {
				urlStr += "en";
			}
			urlStr += ".php";
		}
		
		String packageName = m_Activity.getPackageName();
		PackageInfo packageInfo;

		try {
			packageInfo = m_Activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			version = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		urlStr += "?version=" + new Integer(version).toString();

		Bundle bundle = new Bundle();
		bundle.putString("URL", urlStr);
		bundle.putBoolean("hideCloseButton", close);
		bundle.putString("adMobID", "YOUR_ADMOB_ID");
		bundle.putString("adLantisID", "YOUR_ADLANTIS_ID");
		bundle.putBoolean("showAd", showad);
		bundle.putInt("closeButton", R.drawable.notice_close);
		// The kit is built here but shown by NoticeOpenTask on the handler's thread.
		NoticeActivity kit = new NoticeActivity(m_Activity, bundle, new NoticeListener());
		AppState.activity.mHandler.post(AppState.activity.mHandler.new NoticeOpenTask(kit));		
	}

	public static int NoticeResult() {
		return mNoticeResult;
	}
	
	/**
	 * Cancels every scheduled LocalNotification alarm (each has its own type), clears every posted
	 * notification of this app and restarts numbering at 0.
	 */
	public static void NotificationCancel() {
		Intent intent = new Intent(m_Activity, LocalNotification.class);
        AlarmManager am = (AlarmManager) m_Activity.getSystemService(Activity.ALARM_SERVICE);
        // Each PendingIntent is rebuilt with the same component and type that NotificationEntry
        // used, so it matches the scheduled alarm that am.cancel must find.
        for (int n = 1; n <= notificationCount; n++) {
        	intent.setType("type" + n);
        	PendingIntent sender = PendingIntent.getBroadcast(m_Activity, 0, intent, 0);
        	am.cancel(sender);
        }
        NotificationManager nm = (NotificationManager) m_Activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        nm.cancelAll();
        notificationCount = 0;
	}

	/**
	 * Decodes msg as Shift_JIS, falling back to the platform charset, and uses the app label as
	 * the title. It schedules a broadcast to LocalNotification delay seconds from now. Each call
	 * takes the next notificationCount as both its "id" extra and its type; the caller's id goes
	 * in as "badge".
	 */
	public static void NotificationEntry(byte[] msg, byte[] opt, int delay, int id) {
		String tt = m_Activity.getApplicationInfo().loadLabel(m_Activity.getPackageManager()).toString();

		String mm = null;
		try {
			mm = new String(msg, "SJIS");
		} catch (UnsupportedEncodingException e) {
			mm = new String(msg);
			
		}
		notificationCount++;
		Intent intent;
		intent = new Intent(m_Activity.getApplicationContext(), LocalNotification.class);
		intent.putExtra("open", m_Activity.getClass());
		intent.putExtra("title", tt);
		intent.putExtra("text", mm);
		intent.putExtra("id", notificationCount);
		intent.putExtra("badge", id);
		// Every PendingIntent here uses request code 0. A distinct type keeps each alarm separate;
		// with a shared type, a later entry would match the earlier PendingIntent and am.set would
		// replace its alarm.
		intent.setType("type" + notificationCount);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// delay is in seconds, so 3600 fires one hour after this call.
		calendar.add(Calendar.SECOND, delay);
		PendingIntent sender = PendingIntent.getBroadcast(m_Activity, 0, intent, 0);
		
		AlarmManager am = (AlarmManager) m_Activity.getSystemService(Activity.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	/**
	 * Each of the four texts is decoded from Shift_JIS; a null or empty array passes null to
	 * ExitConfirmDialogTask.
	 */
	public static void OpenExitConfirmDialog(byte[] title, byte[] message, byte[] yes, byte[] no) {
		String strtitle = null, strmessage = null, stryes = null, strno = null;

		if (title != null && title.length > 0) {
			try {
				strtitle = new String(title, "SJIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (message != null && message.length > 0) {
			try {
				strmessage = new String(message, "SJIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (yes != null && yes.length > 0) {
			try {
				stryes = new String(yes, "SJIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (no != null && no.length > 0) {
			try {
				strno = new String(no, "SJIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		AppState.activity.mHandler.post(AppState.activity.mHandler.new ExitConfirmDialogTask(strtitle, strmessage, stryes, strno));
	}
	
	public static void OpenURL(String url) {
		AppState.activity.mHandler.post(AppState.activity.mHandler.new OpenUrlTask(url));
	}

	public static boolean ParseAllClassIsReady() {
		return ParseHelper.allLoaded();
	}
	
	public static void ParseClassIncrement(String classname, String key, int value) {
		ParseHelper.incrementInt(classname, key, value);
	}
	
	public static void ParseClassInit(String classname) {
		ParseHelper.loadObject(classname);
	}
	
	public static void ParseClassInvoke(String classname, boolean persistent) {
		ParseHelper.save(classname, persistent);
	}

	public static boolean ParseClassIsReady(String classname) {
		return ParseHelper.isLoaded(classname);
	}
	
	public static void ParseClassSetObject(String classname, String key, int value) {
		ParseHelper.setInt(classname, key, value);
	}
	
	public static void ParseClassSetObject(String classname, String key, long value) {
		ParseHelper.setLong(classname, key, value);
	}
	
	public static void ParseClassSetObject(String classname, String key, String value) {
		ParseHelper.setString(classname, key, value);
	}

	public static void ParseClassSetObject(String classname, String key, boolean value) {
		ParseHelper.setBoolean(classname, key, value);
	}

	/**
	 * Does nothing unless ParseHelper reports it is enabled. appliLocale is "ja" when the default
	 * locale is ja or ja_JP, and "en" for any other locale. A missing nickname or user id is
	 * stored as JSONObject.NULL. The installation is saved in the background, then
	 * ParseHelper.setUser gets the user id.
	 */
	public static void ParseSendDefaultParam() {
		if (ParseHelper.isEnabled()) {

			ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			Locale loc = Locale.getDefault();
			Locale jp = Locale.JAPANESE;
			installation.put("appliLocale", loc.equals(Locale.JAPAN) || loc.equals(Locale.JAPANESE) ? jp.toString() : Locale.ENGLISH.toString());
			installation.put("deviceLocale", loc.toString());
			installation.put("osVersion", Build.VERSION.RELEASE);
			installation.put("deviceModel", Build.MODEL);
			installation.put("greeNickName", GreeSdkUty.GetNickname() != null ? GreeSdkUty.GetNickname() : JSONObject.NULL);
			installation.put("greeUserID", GreeSdkUty.GetUserId() != null ? GreeSdkUty.GetUserId() : JSONObject.NULL);
			installation.put("greeUserGrade", GreeSdkUty.GetUserGrade());
			installation.saveInBackground(new ParseSaveCallback());
			ParseHelper.setUser(GreeSdkUty.GetUserId());
		}
	}
	
	public static void ParseTempClassInit(String classname) {
		ParseHelper.setClassName(classname);
	}

	/**
	 * Native entry that receives the GameIDActivity reply from onActivityResult.
	 */
	public static native int ResultGameID(int type, int status, String gameid, int res);

	public static void SetActivity(Activity act) {
		m_Activity = act;
	}
	
	public static void ShowIndicator() {
		AppState.activity.mHandler.post(AppState.activity.mHandler.new ShowIndicatorTask());
	}
	
	public static boolean TwitterIsClosed() {
		return twitterClosed;
	}

	public static boolean TwitterIsFollowing(String userid) {
		return TwitterActivity.isFollowing(userid);
	}

	public static boolean TwitterIsLoggedin() {
		return twitterLoggedin;
	}

	public static boolean TwitterIsLogin() {
		TwitterActivity twitter = new TwitterActivity();
		return twitter.isAuthorized();
	}

	public static boolean TwitterIsPosted() {
		return twitterPosted;
	}

	public static boolean TwitterOpen(String apikey, String userid, byte[] sjis) {
		Intent intent; 
		String str = null;

		if (sjis != null && sjis.length > 0) {
			try {
				str = new String(sjis, "SJIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		twitterLoggedin = false;
		twitterPosted = false;
		twitterClosed = false;
		intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("APPKEY", apikey);
		intent.putExtra("SECRET", userid);
		intent.putExtra("Message", str);
		intent.setClass(m_Activity, TwitterActivity.class);
		m_Activity.startActivityForResult(intent, 0);
		return false;
	}

	/**
	 * Only RESULT_OK with data is handled. The "class" extra holds the simple name of the activity
	 * that replied. A dialog backed out of replies with no data, so any open dialog counts as closed.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Bundle ext = data.getExtras();
				String s = ext.getString("class");

				// Branches on the replying screen's simple class name; a name matching no branch
				// leaves all state unchanged.
				if (s.equals(NoticeActivity.class.getSimpleName())) {
					mNoticeResult = ext.getInt("return_value");
				}
				else if (s.equals(GameIDActivity.class.getSimpleName())) {
					mGameIDClosed = true;
					mGameIDString = ext.getString("gameid");
					// The "result" extra is passed as ResultGameID's type argument and the "type"
					// extra as its status argument.
					int type = ext.getInt("result");
					int status = ext.getInt("type");
					int responder = ext.getInt("responder");				
			        ResultGameID(type, status, mGameIDString, responder);
				}
				else if (s.equals(TwitterActivity.class.getSimpleName())) {
					twitterLoggedin = ext.getBoolean("loggedin");
					twitterPosted = ext.getBoolean("posted");
					twitterClosed = true;
				}
				else if (s.equals(FacebookActivity.class.getSimpleName())) {
					facebookLoggedin = ext.getBoolean("loggedin");
					facebookPosted = ext.getBoolean("posted");
					facebookClosed = true;
				}
			}
		} else {
			// A non-OK result leaves the logged-in and posted flags and mNoticeResult at their
			// last values. RESULT_OK without data changes nothing, so the closed flags stay as
			// they were.
			twitterClosed = facebookClosed = mGameIDClosed = true;
		}
	}
	
	public static void setClipboard(String text) {
		AppState.activity.mHandler.post(AppState.activity.mHandler.new ClipboardTask(text));
	}
}
