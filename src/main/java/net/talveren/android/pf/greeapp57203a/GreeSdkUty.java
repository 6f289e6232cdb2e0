/*
 * Wraps the platform SDK's login, user data, leaderboards, achievements, payment and dialogs
 * behind static methods, many of which report back through native callbacks. LoadMe caches the
 * local user in static fields, and Init runs LoadMe, InitLeaderboard and InitAchievement. Init
 * runs after authorization, after logout, and from greeIsLogin when no user id is cached yet. UI
 * work is wrapped in Evt objects and posted to the handler that SetActivity creates, and
 * handleMessage runs each one later on that handler's thread. SetActivity must run before any
 * method that uses m_Handler, m_Activity or m_Context.
 */
package net.talveren.android.pf.greeapp57203a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import net.talveren.asdk.api.Achievement;
import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.api.Leaderboard;
import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.api.ui.DashboardDialog;
import net.talveren.asdk.core.Core;

import org.apache.http.HeaderIterator;

class GreeSdkUty{
	/****************************************************************/
	/* 変数															*/
	/****************************************************************/
	private static GreeUser m_GreeUser = null;
	/**
	 * A null value means no user is loaded. greeIsLogin treats a non-null id as proof that Init
	 * has already run.
	 */
	private static String m_UserId = null;
	private static String m_Nickname = null;
	/**
	 * Stays 0 while no user is loaded.
	 */
	private static int m_UserGrade = 0;
	
	private static int m_LogOutProcEnd = 0;
	
	/****************************************************************/
	/* ハンドル														*/
	/****************************************************************/
	// リスナ
	private static Authorizer.LogoutListener BaseLogoutListener = new Authorizer.LogoutListener() {
		// Cancel and error are only logged, so the cached user data is left as it was.
		@Override
		public void onCancel() {
			Log.i("", "Logout onCancel");
		}

		@Override
		public void onError() {
			Log.e("", "Logout onError");
		}

		// Init resets the cached user fields and the achievement list. They stay empty unless
		// Authorizer still reports the user as authorized.
		@Override
		public void onLogout() {
			Init();
		}
	};

	/****************************************************************/
	/* staticメンバー												*/
	/****************************************************************/
	static Context m_Context = null;
	
	private static Activity m_Activity = null;
	
	// ステータスバー
	private static View m_Statusbar = null;
	private static View m_ScreenShotBtn = null;
	
	// 実績
	static Achievement[] m_Achievements = null;
		
	/**
	 * 
	 * 初期化メソッド:GREESDKの基本的な初期化
	 */
	public static void Init(){
		// Each step checks Authorizer.isAuthorized itself. When nobody is logged in, Init only
		// clears the user cache and the achievement list.
		LoadMe();
		InitLeaderboard();
		InitAchievement();
	}
	
	/**
	 * Sends a request only when authorized. Both callbacks discard the result, so nothing here is
	 * stored.
	 */
	public static void InitLeaderboard() {
	    if (Authorizer.isAuthorized()) {
	      Leaderboard.loadLeaderboards(1, 1, new Leaderboard.LoadListener() {

	        @Override
	        public void onSuccess(int total, int startIndex, Leaderboard[] leaderboards) {
	        }

	        @Override
	        public void onFailure(int code, HeaderIterator responseHeaders,
	            String responseBody) {
	        }
	      });
	    }
	}
	
	public static void InitAchievement() {
		// Cleared first so AllLockAchievements and Unlock do nothing until onSuccess stores a
		// list. It stays null on failure or when the user is not authorized.
		m_Achievements = null;
		if (Authorizer.isAuthorized()) {
			// The load is asynchronous, so an UnlockAchievement call made before onSuccess finds
			// no list and does nothing.
			Achievement.loadAchievements(new Achievement.LoadListener() {
				@Override
				public void onSuccess(int total, int startIndex, Achievement[] achievements) {
					m_Achievements = achievements;
				}

				@Override
				public void onFailure(int code, HeaderIterator responseHeaders, String responseBody) {
					m_Achievements = null;
				}
			});
		}
	}
	
	/*
	 * 実績をロックにする
	 */
	public static void AllLockAchievements() {
		// Does nothing while no list is loaded. Each lock call's result is ignored.
		if(m_Achievements != null){
			for(int ix=0;ix < m_Achievements.length;ix++){
				m_Achievements[ix].lock(new Achievement.UpdateListener() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailure(int code,
							HeaderIterator responseHeaders,
							String responseBody) {
					}
				});
			}
		}
	}

	/**
	 * 
	 * メソッド:GREESDKが使える状態かどうか判定
	 */
	public static boolean greeIsLogin(){
		// This has a side effect: when the user is authorized but no user id is cached yet, it runs Init
		// and still returns false on this call.
		if(Authorizer.isAuthorized()){
			if((GetUserId() != null)){		// ログインしている（すでに初期化処理をされている）
				return true;			
			}
			else{							// ログインしていないので初期化をかける
				Init();
			}
		}
		return false;
	}	
	
	/**
	 * @description Activity保持
	 * @param act
	 */
	public static void SetActivity(Activity act){
		// Both fields get the same activity, so later dialogs, toasts and resources all use it.
		m_Activity = act;
		m_Context = act;
		// A Handler built without a Looper binds to the calling thread's Looper, so this must run
		// on a thread that has one. Each call replaces the previous handler.
		m_Handler = new GreeSdkUtyHandler();
	}
	/**
	 * ログイン ユーザデータの読み込み
	 */
	public static void LoadMe(){
		// All four fields are cleared before the check, so an unauthorized state or a null local
		// user leaves them null or 0.
		m_GreeUser = null;
		m_UserId = null;
		m_Nickname = null;
		m_UserGrade = 0;
		if (Authorizer.isAuthorized()) {
			m_GreeUser = GreePlatform.getLocalUser();
			if(m_GreeUser != null){
				m_Nickname = m_GreeUser.getNickname();
				m_UserGrade = m_GreeUser.getUserGrade();
				m_UserId = m_GreeUser.getId();
			}
		}
	}
	
	/**
	 * ログイン
	 * @var param : 1、2 
	 */
	static void OpenLoginDialog(Activity act, int param, final int responder){
		// The requested grade decides both whether login proceeds and which service level is asked
		// for.
		final int userGrade = param;		
		boolean isLogin = Authorizer.hasSession();
		boolean isAuthorized = Authorizer.isAuthorized();
		// Proceeds only when (isLogin or isAuthorized is false and grade > 0) or (isLogin is true and
		// grade is 0). Otherwise nothing opens and ResultLogin is never sent for this responder.
		if(((!isLogin || !isAuthorized) && userGrade > 0) || (isLogin && (userGrade == 0))){
			int service_level = 1;
			// Grade 2 or more asks for service level 2. Grade 1, or grade 0 when isLogin is true,
			// asks for level 1.
			if(userGrade > 1){
				service_level =  2;
			}
			
			// Worked case: grade 0 with a session that is already authorized skips authorize and
			// reports 1 at once. Grade 2 with no session authorizes at service level 2.
			if(!Authorizer.isAuthorized()){
				// The outcome reaches native code through ResultLogin: 1 after Init on success,
				// and -1 on error or cancel.
				Authorizer.authorize(act, new Authorizer.AuthorizeListener() {
		  	        public void onAuthorized() {
		  	        	Init();
		  	        	ResultLogin(1, responder);
		  	        }
				    public void onError() {
				        ResultLogin(-1, responder);
				    }
		
				    public void onCancel() {
				        ResultLogin(-1, responder);
				    }
				},

				new Authorizer.UpdatedLocalUserListener() {
				    public void onUpdateLocalUser() {
	
				    }
				},
				service_level);
			}
			else{
				Init();
  	        	ResultLogin(1, responder);
			}
		}
	}

	/**
	 * ダッシュボード:
	 */
	static void OpenDashboard(){
		// Posted through the handler, so the dashboard opens after this returns, not during the
		// call.
		DispDlg(3,0);
	}


	/**
	 * ログアウト:
	 */
	static void Logout(Activity act, int responder){
		// Completion reaches BaseLogoutListener, whose onLogout runs Init. The responder is not
		// passed on.
		Authorizer.logout(act, BaseLogoutListener);
	}
	/**
	 * 共有ダイアログを出す(from　Java)
	 */
	public static void OpenShareDialog(){
		DispDlg(1,0);
	}
	/**
	 * 招待ダイアログを出す(from　Java)
	 */
	public static void OpenInviteDialog(final int responder){
		DispDlg(2,responder);
	}
	/**
	 * 実績ダイアログを出す(from　Java)
	 */
	public static void OpenAchivementDialog(){
		DispDlg(4,0);
	}
	/**
	 * ウォレットダイアログを出す(from　Java)
	 */
	public static void OpenWalletDialog(){
		DispDlg(5,0);
	}
	/**
	 * アイテム購入処理
	 */
	public static void PurchaseItem(int itemID, byte[] name, byte[] imageFilename, byte[] desc, int point, int count, int responder){
		String m_no = Integer.toString(itemID);
		String karaName = null;
		// Each byte array is decoded as Shift_JIS. If a decode throws, that string stays null and
		// is passed on as null.
		try {
			karaName = new String(name, "SJIS");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String karaImageFileName = null;
		try {
			karaImageFileName = new String(imageFilename, "SJIS");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String karaDiscription = null;
		try {
			karaDiscription = new String(desc, "SJIS");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// サーバurl
		String URL_FOR_CB = HttpIf.server("/sla/callback.php");
		// 画像参照
		String URL_FOR_IMG = HttpIf.server("/sla/image/");
		// 画像参照 URLが長くなるため
		String URL_FOR_IMG2 = URL_FOR_IMG + karaImageFileName;
		
		// 購入処理開始
		new GreePayment(m_Activity, URL_FOR_CB, m_no, karaName, point, URL_FOR_IMG2, karaDiscription, count, responder);
	}

	/**
	 * ネイティブ関数：購入処理開始
	 */
	public static native void PaymentStart(byte[] data, int count, int responder);
	/**
	 * ネイティブ関数：購入処理結果を返す
	 */
	public static native void PaymentFinish(int res, byte[] data, int count, int responder);

	/**
	 * ニックネーム取得処理
	 */
	public static void GetNickName(final String id, final int rsp){
		GreeUtyGetNickName nicknm = new GreeUtyGetNickName(id, rsp);
		nicknm.GetNickName();
	}
	/**
	 * 無視リストのチェック処理
	 */
	public static void IgnoreCheck(String id, int idx, int rsp){
		GreeUtyIgnoreChk chk = new GreeUtyIgnoreChk(id, idx, rsp);
		chk.Check();
	}
	/**
	 * ネイティブ関数：実績解除結果を返す
	 */
	public static native void ResultAchievement(int no, int responder);
	/**
	 * ネイティブ関数：ログイン処理結果を返す
	 */
	public static native void ResultLogin(int  res, int responder);
	/**
	 * ネイティブ関数
	 * ログアウトボタンの処理。
	 */
	public static native void ResultLogout(int res_fg);
	
	public static void ReqLogin(int param, int responder){
		GreeSdkUtyHandler.GreeLogin login = new GreeSdkUtyHandler.GreeLogin(param, responder);
		// m_Handler starts null, so SetActivity must have run first. OpenLoginDialog runs later on
		// the handler's thread.
		m_Handler.SendEVT(login);
	}
	
	public static void ReqLogout(int responder){
		m_LogOutProcEnd = 0;		// Logout処理用
		GreeSdkUtyHandler.GreeLogout logout = new GreeSdkUtyHandler.GreeLogout(responder);
		m_Handler.SendEVT(logout);
	}	
	/**
	 * ゲッター：ユーザID文字列を返す
	 */
	public static String GetUserId() {
		return m_UserId;
	}
	
	/**
	 * ゲッター：ユーザーグレード整数を返す
	 */	
	public static int GetUserGrade(){
		return m_UserGrade;
	}
	
	/**
	 * ゲッター：ユーザ名(バイト配列)
	 */	
	public static byte[] GetNicknameByte(){
		byte[] res;
		try {
			// m_Nickname must already be loaded, because nothing here checks for null. If SJIS is
			// unsupported, the platform default charset is used instead.
			res = m_Nickname.getBytes("sjis");
		} catch (UnsupportedEncodingException e) {
			res = m_Nickname.getBytes();
		}		
		return res;
	}

	/**
	 * ゲッター：ユーザNickname文字列を返す
	 */
	public static String GetNickname() {
		return m_Nickname;
	}	

	/**
	 * ゲッター：GREEユーザークラス
	 */
	public static GreeUser GetGreeUser() {
		return m_GreeUser;
	}
	
	public static String GetAppId(){
		return Core.getAppId();
	}
	
	
	/**
	 * ステータスバー表示/非表示
	 */
	public static void SetStatusbar(boolean determ){
		// The visibility change is posted, so the status bar is only created or updated when the
		// handler runs the event.
		if(determ){
			GreeSdkUtyHandler.DspStatusbar dspbar = new GreeSdkUtyHandler.DspStatusbar(View.VISIBLE);
			m_Handler.SendEVT(dspbar);
		}
		else{
			GreeSdkUtyHandler.DspStatusbar dspbar = new GreeSdkUtyHandler.DspStatusbar(View.GONE);
			m_Handler.SendEVT(dspbar);
		}
	}
	
	/**
	 * スクリーンショットボタン表示/非表示
	 */
	public static void SetScrShotBtn(boolean determ){
		if(determ){
			GreeSdkUtyHandler.DspScrShtBtn btn = new GreeSdkUtyHandler.DspScrShtBtn(View.VISIBLE);
			m_Handler.SendEVT(btn);	
		}
		else{
			GreeSdkUtyHandler.DspScrShtBtn btn = new GreeSdkUtyHandler.DspScrShtBtn(View.GONE);
			m_Handler.SendEVT(btn);				
		}
	}
	
	/**
	 * ステータスバー画面構成
	 */
	public static View MakeStatusbar(Activity activity){
		// The view is inflated without a parent and kept in m_Statusbar, so Statusbar can reuse
		// it.
		m_Statusbar = activity.getLayoutInflater().inflate(R.xml.greesbar, null);
		return m_Statusbar;
	}

	// The status bar is added over the activity's content the first time it is used there.
	private static View Statusbar(){
		// A view whose context is not the current activity fails this check, for example after
		// SetActivity with a new activity. A fresh bar is then inflated and added there.
		if(m_Statusbar == null || m_Statusbar.getContext() != m_Activity){
			m_Activity.addContentView(MakeStatusbar(m_Activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return m_Statusbar;
	}

	// UIスレッドでイベントを実行するハンドラ
	static class GreeSdkUtyHandler extends Handler {			
		/** イベント送信 */
		public void SendEVT(Evt mv){
			// The what value -1 marks an Evt message. handleMessage runs only messages that carry
			// -1 and a non-null Evt.
			Message msg = new Message();
	   		msg.what = -1;
	   		msg.obj = mv;
	   		sendMessage(msg);
		}
	
	  	@Override
	  	public void handleMessage(Message msg) {
	  		Evt act = (Evt)msg.obj;
	  		if((msg.what == -1) && (act != null)){
	  			act.run();
	  		}
	  	}
	
	  	////////////////////////////////////////////////////////////////////
	  	// 抽象クラス
	  	////////////////////////////////////////////////////////////////////
	  	abstract static class Evt{
	  		protected abstract void run();
	  	}
	  	////////////////////////////////////////////////////////////////////
	  	// ログイン画面表示
	  	////////////////////////////////////////////////////////////////////
	  	static class GreeLogin extends Evt {
		  	/**
		  	 * Passed to OpenLoginDialog as its param, where it decides whether login proceeds and
		  	 * at which service level.
		  	 */
		  	private int mUserGrade;
		  	private int mResponder;
		  	public GreeLogin(int mGrade, int responder) {
		  		mUserGrade = mGrade;
		  		mResponder = responder;
		  	}
	    
		  	@Override
		  	protected void run() {
		  		// m_Activity is read when the event runs, not when it was posted, so a later
		  		// SetActivity changes the target.
		  		OpenLoginDialog(m_Activity, mUserGrade, mResponder);
		  	}
	  	}
	  	////////////////////////////////////////////////////////////////////
	  	// ログアウト
	  	////////////////////////////////////////////////////////////////////
	  	static class GreeLogout extends Evt {
		  	private int mResponder;
		  	public GreeLogout(int responder) {
		  		mResponder = responder;
		  	}
	    
		  	@Override
		  	protected void run() {
		  		Logout(m_Activity, mResponder);
		  	}
	  	}
	  	////////////////////////////////////////////////////////////////////
	  	// ステータスバー表示/非表示
	  	////////////////////////////////////////////////////////////////////
	  	static class DspStatusbar extends Evt {
		  	int m_cmd;
		  	DspStatusbar(int visibility) {
		  		m_cmd = visibility;
		  	}
	    
		  	@Override
		  	protected void run() {
		  		// Statusbar() may first inflate the bar and add it to the current activity.
		  		Statusbar().setVisibility(m_cmd);	  			  		
		  	}
	  	}
	  	////////////////////////////////////////////////////////////////////
	  	// スクリーンショットボタン表示/非表示
	  	////////////////////////////////////////////////////////////////////
	  	static class DspScrShtBtn extends Evt {
		  	int m_cmd;
		  	DspScrShtBtn(int visibility) {
		  		m_cmd = visibility;
		  	}
	    
		  	@Override
		  	protected void run() {
		  		View btn= Statusbar().findViewById(R.id.gree_screenshot_button);
		  		// Setting GONE first and then the requested value means the button always ends at
		  		// m_cmd.
		  		btn.setVisibility(View.GONE);
		  		btn.setVisibility(m_cmd);
		  	}
	  	}

	  	////////////////////////////////////////////////////////////////////
	  	// ユーザ名入力ダイアログを表示
	  	////////////////////////////////////////////////////////////////////
	  	static class OpenNickNameRegisterDialog extends Evt {
		  	OpenNickNameRegisterDialog() {
		  	}	    
		  	@Override
		  	protected void run() {
		  		openNickNameRegisterDialog();
		  	}
	  	}

	    ////////////////////////////////////////////////////////////////////
	    // ダイアログ表示
	    ////////////////////////////////////////////////////////////////////
	  	static class DspDlg extends Evt {
		  	int m_no;
		  	int mResponder;
		  	DspDlg(int no, int responder) {
		  		m_no = no;
		  		mResponder = responder;
		  	}
	    
		  	@Override
		  	protected void run() {
		  		// 1 opens share, 2 opens invite, 3 calls DashboardDialog.open with 1, 4 calls it with 4, and
		  		// 5 (the wallet) calls it with 5.
		  		if(m_no == 1){
		  			// The share dialog gets the app icon and the full app name. Numbers other than
		  			// 1 to 5 do nothing.
		  			GreeShareDlg share =  new GreeShareDlg(m_Activity, BitmapFactory.decodeResource(m_Activity.getResources(), R.drawable.icon), m_Activity.getString(R.string.app_fullname));
		  			share.DispDlg();
				}
		  		else if(m_no == 2){
		  			GreeInviteDlg invite = new GreeInviteDlg(m_Activity, mResponder);
		  			invite.DispDlg();
				}
		  		else if(m_no == 3){
		  			DashboardDialog.open(m_Activity, 1);
				}
		  		else if(m_no == 4){
		  			DashboardDialog.open(m_Activity, 4);
				}
		  		else if(m_no == 5){
		  			DashboardDialog.open(m_Activity, 5);
				}
		  	}
	  	}
	}
	public static void UnlockAchievement(int no, int responder){
		// The number becomes a decimal string to match getId. For example, 12 becomes "12".
		String m_no = new Integer(no).toString();
    	UnlockAchievementObject uako = new UnlockAchievementObject(m_no, responder);
    	uako.Unlock();
	}
	interface AchievementListener {
	    public void signalHandler(int res, boolean closed );
	}
	public static class UnlockAchievementObject{
		int m_no;
		String m_id;
		int mResponder;
		AchievementListener m_lsn;
		UnlockAchievementObject(String no, int responder){
			m_id = no;
			mResponder = responder;
		}
		void Unlock() {
			if(m_Achievements != null){
			    for(int ix=0;ix < m_Achievements.length;ix++){
			    	// Every entry whose getId() equals the id is unlocked. The success callback reports
			    	// m_id, which stays set after Init drops the array.
			    	if(m_id.equals(m_Achievements[ix].getId())){
			    		// Records the index of the matching entry in the array.
			    		m_no = ix;
						m_Achievements[ix].unlock(new Achievement.UpdateListener() {
							@Override
							public void onSuccess() {
								// Parses the id back to an int for native code, so "12" reports
								// 12. A failure reports nothing.
								ResultAchievement(new Integer(m_id), mResponder);
							}
							@Override
							public void onFailure(int code,
									HeaderIterator responseHeaders,
									String responseBody) {
							}
						});
					}
				}
		    }
		}
		
	}
	/**
	 * Stays null until SetActivity runs, and every event-posting method dereferences it.
	 */
	public static GreeSdkUtyHandler m_Handler = null;
	public static void DispDlg(int no, int responder){
		GreeSdkUtyHandler.DspDlg dlg = new GreeSdkUtyHandler.DspDlg(no, responder);
		m_Handler.SendEVT(dlg);	
	}
    
    public static void SendScore(String  leaderboardId, long score) 
    {
		// Both outcomes are ignored, so native code gets no result for a score.
		Leaderboard.createScore(leaderboardId, score, new Leaderboard.ScoreListener() {
			public void onSuccess() {
			}
			public void onFailure(int code, HeaderIterator responseHeaders, String responseBody) {
			}
		});
    }
    public static void SendScoreApp( int index, long score) {
		// The index selects from the gree_leaderboard_ids array; for example, 0 sends to the first
		// id. An index outside the array throws ArrayIndexOutOfBoundsException.
		String[] leaderboardIds = m_Context.getResources().getStringArray(R.array.gree_leaderboard_ids);
		SendScore(leaderboardIds[index], score);
    }
    
    /**
     * Set to false when the nickname flow starts. It becomes true when the flow ends: a decode
     * failure, Cancel on the input dialog, or a registration success or failure.
     */
    static boolean mNickNameRegisterDialog =false;
    private static boolean IsClosedNickNameRegisterDialog()
    {
    	return mNickNameRegisterDialog;
    }

    /**
     * Holds the text from the input dialog, which the confirm dialog shows and then registers.
     */
    static String mNewNickName;
    private static String mTitle;
    private static String mMessage1;
    private static String mMessage2;
    private static String mMessage3;

    /*
     * ニックネーム登録ダイアログの文言(SJIS)を設定し、ダイアログ表示を要求する
     */
    public static void OpenNickNameRegisterDialog(byte[] title, byte[] msg1, byte[] msg2, byte[] msg3) {
    	mNickNameRegisterDialog = false;
    	// A null or empty array leaves the text from the previous call in place rather than
    	// clearing it.
    	if (title != null && title.length > 0) {
    		try {
    			mTitle = new String(title, "SJIS");
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			mNickNameRegisterDialog = true;
    			return;
    		}
    	}
    	if (msg1 != null && msg1.length > 0) {
    		try {
    			mMessage1 = new String(msg1, "SJIS");
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			mNickNameRegisterDialog = true;
    			return;
    		}
    	}
    	if (msg2 != null && msg2.length > 0) {
    		try {
    			mMessage2 = new String(msg2, "SJIS");
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			mNickNameRegisterDialog = true;
    			return;
    		}
    	}
    	if (msg3 != null && msg3.length > 0) {
    		try {
    			mMessage3 = new String(msg3, "SJIS");
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			mNickNameRegisterDialog = true;
    			return;
    		}
    	}
    	// The dialogs are built later on the handler's thread, using the texts set above.
    	GreeSdkUtyHandler.OpenNickNameRegisterDialog dlg = new GreeSdkUtyHandler.OpenNickNameRegisterDialog();
    	m_Handler.SendEVT(dlg);
    }

    /*
     * ニックネーム登録フォームダイアログを表示
     */
    public static void openNickNameRegisterDialog() {
        showDialog(9999);
    }

    protected static void showDialog(int id) {
    	// ================================================
        // ニックネーム登録フォームダイアログ
        // ================================================
        if (id == 9999) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
        	builder.setIcon(R.drawable.icon);
        	builder.setTitle(mTitle);
        	builder.setMessage(mMessage1);
        	final EditText text = new EditText(m_Context);
        	// The current nickname is shown only as a hint, so the box starts empty.
        	text.setHint(m_Nickname);
        	builder.setView(text);
        	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mNewNickName = text.getText().toString();
					// Empty input leads to the error dialog (9997). Anything else leads to the
					// confirm dialog (9998).
					if (mNewNickName.length() > 0) {
						showDialog(9998);
					} else {
						 showDialog(9997);
						// 文字が1個もありません
					}
				}
			});
        	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        	    	text.setText("");
        	    	dialog.cancel();
        	    	mNickNameRegisterDialog = true;
        		}
        	});
            builder.show();
        }        
        // ================================================
        // ニックネーム登録の確認ダイアログ
        // ================================================
        if (id == 9998) {

        	AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
        	builder.setIcon(R.drawable.icon);
        	builder.setTitle(mTitle);
        	// Each "$" in the text becomes the typed nickname. For example, "Use $?" with "abc"
        	// gives "Use abc?".
        	builder.setMessage(mMessage2.replace("$", mNewNickName));
        	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {     	
					// Success runs LoadMe to refresh the cached fields, and both outcomes mark the
					// flow as ended.
					GreePlatform.getLocalUser().registerNickname(mNewNickName, new GreeUser.RegisterNicknameListener() {
						public void onSuccess(String id) {
							Toast.makeText(m_Context, "成功しました。", Toast.LENGTH_SHORT).show();
							LoadMe();
				        	mNickNameRegisterDialog = true;
						}
						public void onFailure(int code, HeaderIterator responseHeaders, String responseBody) {
							Toast.makeText(m_Context, "失敗しました。", Toast.LENGTH_SHORT).show();
				        	mNickNameRegisterDialog = true;
						}
					});
				}
        	});
        	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			// Returns to a new input dialog, so the text typed before is not kept.
        			showDialog(9999);
        		}
        	});
            builder.show();
        }
        // ================================================ 
    	// ニックネーム登録エラーダイアログ（未入力の場合）
    	// ================================================   
        if (id == 9997) {
	       	AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
	    	builder.setIcon(R.drawable.icon);
	    	builder.setTitle(mTitle);
	    	builder.setMessage(mMessage3);
	    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			// Reopens the input dialog so the user can type again.
	    			showDialog(9999);
	    		}
	    	});
	        builder.show();
    	}
    }

    /**
     *
     * @retval 0 - 未登録
     * @retval 1 - 登録済み
     * @retval 2 - ゲストか親愛が2未満（ニックネームチェックしない）
     * @retval -1 - エラー
     */
    
    public static int IsNickNameRegistered() {
        // Stays -1 whenever greeIsLogin is false. This includes the first call after
        // authorization, because greeIsLogin then runs Init and still returns false.
        int result = -1;
    	if (greeIsLogin()) {
            GreeUser user = GreePlatform.getLocalUser();
            // Only grade 1 is checked for a registered nickname. Any other grade returns 2.
            if (user.getUserGrade() == 1) {
                if (user.isNicknameRegistered()) {
                    result = 1;
                } else {
                    result = 0;
                }
            } else {
                result = 2;
            }
    	}
    	return result;
    }	

}
