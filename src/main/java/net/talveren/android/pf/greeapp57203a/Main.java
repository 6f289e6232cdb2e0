/*
 * Hosts the game activity: it loads the native library, picks the save directory (external storage
 * when usable, else private files), builds the view stack of game view, a hidden dimmed indicator
 * layer and an ad view, and forwards lifecycle events and key presses to native code and the
 * renderer. The static Se* methods drive sound through the shared SoundManager and most of them do
 * nothing until an activity is registered in AppState. Work from other threads reaches the UI
 * thread through MainHandler, which runs MainTask objects posted as messages with what = -1.
 * hot_start selects between first-launch setup, with a progress dialog and native global init, and
 * a restart path that only logs.
 */
package net.talveren.android.pf.greeapp57203a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;

import jp.shade.NoticeKit.AdSetView;
import jp.shade.NoticeKit.NoticeActivity;
import jp.shade.parse.ParseHelper;
import jp.shade.prefs.ConfigStore;

public class Main extends Activity {

	/**
	 * Native entry points; each shdAdOn* pair brackets the framework work in onResume and onPause,
	 * called before and after it.
	 */
	public native static void shdAdInit(String app_rev, String app_name, String app_id,
			String lang);
	public native static void shdAdGlobalInit(String build_mode, String locale,
			String model_name, int tablet, int app_rev_code, String app_rev_name);

	public native static void shdAdOnResume();
	public native static void shdAdOnResumed();
	public native static void shdAdOnSuspend();
	public native static void shdAdOnSuspended();
	public native static void shdAdFinish();
	public native static void shdAdHotstart();
	public native static String shdAdGetErrString();

	/**
	 * Static so one sound manager outlives re-created activities; onCreate builds it only while
	 * still null.
	 */
	static SoundManager mSound = null;

	shdGLRenderer mRenderer;
	GameView mView;

	/**
	 * Zero selects the first-launch path in onCreate and init; the static initializer and
	 * app_finish reset it to 0.
	 */
	public static int hot_start = 0;
	public static CommandQueue mCommand;
	public static String dir_path;
	public static String sdcard_path;
	public static String sdsave_path;
	public static String save_path;
	public static String java_err_string;
	private final String title_bar_str = "Lord of Souls";
	/**
	 * Sound turns on only when the window has focus (focus_f 1) and the activity is not paused
	 * (pause_f 0); onResume and onWindowFocusChanged each check the other flag, so whichever event
	 * comes last enables it.
	 */
	private int focus_f = 0;
	private int pause_f = 0;
	private int app_ver_code = 0;
	private String app_ver_name;
	/**
	 * 1 while the startup spinner is showing, so DismissProgressTask dismisses it at most once.
	 */
	private int progress_f = 0;
	ProgressDialog progressDialog;
	public int score_val1 = 0, score_val2 = 0;

	/**
	 * Lets native code shut down, clears hot_start so the next launch takes the full start path,
	 * then closes the activity.
	 */
	final void app_finish()
	{
		shdAdFinish();
		hot_start = 0;
		finish();
	}

	static {
		// Runs once when the class loads, so the library is present before any native method of
		// Main is called.
		System.loadLibrary("shd_lib");
		hot_start = 0;
	}

    public static final int SCREENLAYOUT_SIZE_XLARGE = 4;

    /**
     * Returns 1 for a tablet: an xlarge screen counts when its density is medium, high, default,
     * TV or xhigh, any other screen only at TV density. E.g. xlarge at xxhigh density gives 0; a
     * normal-size TV-density screen gives 1.
     */
    private int isTabletDevice() {
	int is_tablet = 0;
	Configuration config = getResources().getConfiguration(); 
        // Masking isolates the size bits of screenLayout before comparing with the xlarge value 4.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == SCREENLAYOUT_SIZE_XLARGE) { 
	is_tablet = 1;
	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	if (   metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
		|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
		|| metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
		|| metrics.densityDpi == DisplayMetrics.DENSITY_TV
		|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
	is_tablet = 1;
	} else {
	is_tablet = 0;
	}
	} else {
	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
	if (metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
	is_tablet = 1;
	} else {
	is_tablet = 0;
	}
	}	
	return is_tablet;
    }

//----- Se methods
	public static void SeInit(int se_id) {
		// Ignored until onCreate has stored an activity in AppState, which it does before creating
		// mSound.
		if (AppState.activity != null) {
			mSound.engine.init(se_id);
		}
	}

	public static boolean SeIsPlaying(int se_id) {
		boolean ret = false;
		if (AppState.activity != null) {
			ret = mSound.engine.player.isPlaying(se_id);
		}
		return ret;
	}

	public static void SeLoad(int se_id, int volume, int loop, int fsize, int offset) {
		if (AppState.activity != null) {
			mSound.engine.load(se_id, volume, loop, fsize, offset);
		}
	}

	public static void SeReset() {
		if (AppState.activity != null) {
			SoundPlayer.stopAll();
			SoundLoader.unloadAll();
			SoundLoader.clearCache();
		}
	}

	/**
	 * Only switches a global setting, so unlike the other Se* calls it needs no activity.
	 */
	public static void SeSetLimit(boolean limit) {
		if (limit) {
			SoundLimit.current = SoundLimit.ON;
		} else {
			SoundLimit.current = SoundLimit.OFF;
		}
	}

	public static void SeUnload(int se_id) {
		if (AppState.activity != null) {
			SoundPlayer.unload(se_id);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AndroidUty.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// keyD is a bit mask of held buttons: menu 1, camera 2, back 4. Down sets a bit, up clears
		// it, and the whole mask goes to the renderer; e.g. back then menu down gives 5, and
		// releasing back leaves 1.
		final int down = 1, up = 2;
		int action = 0;
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN: action = down; break;
		case KeyEvent.ACTION_UP: action = up; break;
		}
		final int btn_menu = 1, btn_camera = 2, btn_back = 4;
		int btn = 0;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK: btn = btn_back; break;
		case KeyEvent.KEYCODE_MENU: btn = btn_menu; break;
		case KeyEvent.KEYCODE_CAMERA: btn = btn_camera; break;
		}

		// Any event for these three keys is consumed, so back never reaches the framework's
		// default handling; an action other than down or up resends the unchanged mask.
		if (btn != 0) {
			if (action == down) {
				keyD |= btn;
			} else if (action == up) {
				keyD &= ~btn;
			}
			mRenderer.set_key_data(keyD);
			return true;
		}

		return super.dispatchKeyEvent(event);
	}
	private int keyD = 0;

	private FrameLayout mTopFrame;
	private AdSetView mAdSetView = null;

	private void cprintf(String str) {
	}

	/**
	 * Tries environment variables in order and returns the first that is set; SECONDARY_STORAGE is
	 * skipped when it holds a ':'-separated list. The last resort is the primary external storage
	 * directory, or its ext_sd subfolder when that exists.
	 */
	private String getExternalStoragePath() {
		String retPath = null;

		retPath = System.getenv("SECONDARY_STORAGE");
		if (retPath != null && retPath.indexOf(":") < 0) {
			return retPath;
		}
		retPath = System.getenv("EXTERNAL_ALT_STORAGE");   
		if (retPath != null) {
			return retPath;
		}

		retPath = System.getenv("EXTERNAL_STORAGE2");
		if (retPath != null) {
			return retPath;
		}
		
		retPath = System.getenv("EXTERNAL_STORAGE");
		if (retPath != null) {
			return retPath;
		}
		
		// Another fallback
		retPath = Environment.getExternalStorageDirectory().getPath();
		File fullDir = new File(retPath+"/ext_sd");
		if (fullDir.exists()) retPath = fullDir.getPath();

		return retPath;
	}

	@Override
	public void onCreate(Bundle icicle) {
		// AppState gets the activity before anything else, since the Se* guards and AppState.init
		// may rely on it.
		AppState.activity = this;
		AppState.init();
		// Both paths start as the private files directory with a trailing slash; dir_path may move
		// to the card below.
		save_path = getFilesDir().getPath() + "/";
		dir_path = save_path;
		sdcard_path = getExternalStoragePath();
		cprintf("sdcard_path=[" + sdcard_path + "]");
		// E.g. a card at /mnt/sd gives /mnt/sd/data/<package>/.
		sdsave_path = sdcard_path + "/" + "data" + "/" + getPackageName() + "/";
		// SD saving is on only if the storage root exists, AppState reports it ready, and the app
		// folder exists or can be created.
		if (new File(sdcard_path).exists() && AppState.isSdcardReady()) {
			File dir = new File(sdsave_path);
			boolean flag = dir.exists();
			if (!flag) {
				cprintf("make dir [" + sdsave_path + "]");
				flag = dir.mkdirs();
			}
			AppState.setSdSave(flag);
		} else {
			AppState.setSdSave(false);
		}

		// A patch folder is made in private storage in every case, before dir_path may switch to
		// the card.
		File dir = new File(dir_path+"patch/");
		if (!dir.exists()) dir.mkdirs();

		if (AppState.usesSdSave()) {
			// On the card, saves go to a files/ subfolder with its own patch/ folder, mirroring
			// the private layout.
			dir_path = sdsave_path+"files/";
			dir = new File(dir_path);
			if (!dir.exists()) {
				cprintf("make dir ["+dir.getPath()+"]");
				dir.mkdirs();
			}
			dir = new File(dir_path+"patch/");
			if (!dir.exists()) {
				cprintf("make dir ["+dir.getPath()+"]");
				dir.mkdirs();
			}
		}
		// File.delete removes only an empty directory, so a non-empty sdsave_path/patch is left in
		// place.
		File patchD = new File(sdsave_path+"patch/");
		if (patchD.exists()) {
			patchD.delete();
		}

		// Published only after the final directory choice, for readers such as FileOpener.
		AppState.dirPath = dir_path;

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		// Window flags and requestWindowFeature must come before setContentView; requesting a
		// feature after content is set throws.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setTitle(title_bar_str);

		GreeSdkUty.SetActivity(this);
		AndroidUty.SetActivity(this);
		new AndroidUty();
		new HttpSender();

		// The view and renderer exist before super.onCreate, so later lifecycle callbacks and key
		// events can use them.
		mView = new GameView(this);
		mRenderer = mView.renderer;
		
		super.onCreate(icicle);

		if(mSound == null) {
			mSound = new SoundManager();
		}
		mCommand = new CommandQueue();
		
		new ConfigStore( this );
		
		ParseHelper.init( this, Main.class );

		// The background InitRunnable shares this InitState, set to 1 before the thread starts;
		// DeleteInitWorker drops the activity's reference.
		mInitWorker = new InitState();
		mInitWorker.state = 1;
		new Thread(new InitRunnable(mInitWorker)).start();

		// Only a cold start shows the non-cancelable spinner; a DismissProgressTask posted through
		// mHandler removes it.
		if (hot_start == 0) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Unzipping the files...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			progress_f = 1;
		}

		// Bottom to top: the game view, then the indicator layer with a half-transparent black
		// background, hidden until ShowIndicatorTask; the ad view attaches to the same frame.
		FrameLayout frame = new FrameLayout(this);
		frame.addView(mView);
		frame.setVisibility(View.VISIBLE);

		mTopFrame = new FrameLayout(this);
		mTopFrame.setBackgroundColor(0x80000000);
		getLayoutInflater().inflate(R.layout.indicator, mTopFrame);
		mTopFrame.setVisibility(View.GONE);
		frame.addView(mTopFrame);

		mAdSetView = new AdSetView(this, "YOUR_AD_APP_ID", "YOUR_AD_SITE_KEY", isTabletDevice());
		mAdSetView.attachTo(frame);
		mAdSetView.load();

		setContentView(frame);

		init();
	}

	/**
	 * On a cold start, reads the package version and passes build mode, language flag, model,
	 * tablet flag and version to native global init; a missing package leaves code 0 and a null
	 * name. A restart only logs.
	 */
	private void init()
	{
		System.gc();
		if (hot_start == 0)
		{
		int am_tablet = isTabletDevice();

		try {
			String packageName = getPackageName();
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);

			app_ver_code = packageInfo.versionCode;
			app_ver_name = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			final String TAG = this.getClass().getName();
			Log.e(TAG, "package can not be found");
		}

		shdAdGlobalInit("production", this.getString(R.string.lang_flag),
				Build.MODEL, am_tablet, app_ver_code, app_ver_name);
		cprintf("android ver "+Build.VERSION.RELEASE);
		cprintf("model : "+Build.MODEL);
		cprintf("tab device? : "+am_tablet);
		cprintf("appli ver : ("+app_ver_code+") "+app_ver_name);
		} else {
		cprintf(" ");
		cprintf("------- Restart shdLib ---------");
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Native code is told before and after the framework resumes; the game view and renderer
		// focus are restored in between.
		shdAdOnResume();
		super.onResume();

		mView.onResume();
		mRenderer.focus_f = 1;
		pause_f = 0;

		// Sound waits for window focus when the activity resumes before the window gains it.
		if (focus_f != 0)
		{
			mSound.setActive(true);
		}

		shdAdOnResumed();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus)
		{
			focus_f = 1;

			if (pause_f == 0 && mSound != null)
			{
				mSound.setActive(true);
			}
		}
		else
		{
			focus_f = 0;
		}
	}

	@Override
	protected void onPause() {
		// Sound stops on every pause; pause_f set last keeps a later focus gain from restarting it
		// before onResume.
		shdAdOnSuspend();

		{
			mSound.setActive(false);
		}
		mRenderer.focus_f = 0;
		mView.onPause();
		super.onPause();
		shdAdOnSuspended();
		pause_f = 1;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created during construction on the UI thread, so its messages run on that thread.
	 */
	public MainHandler mHandler = new MainHandler();

	final class InitState
	{
		int state = 0;
	}
	public InitState mInitWorker = null;

	void DeleteInitWorker() { mInitWorker = null; }

	final class MainHandler extends Handler {
		abstract class MainTask {
			protected abstract void execute();
		}

		/**
		 * Wraps a task in a message with what -1; tasks run on the handler's thread in the order
		 * posted.
		 */
		public final void post(MainTask action) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = action;
			sendMessage(msg);
		}

		final class OpenUrlTask extends MainTask {
			private String url;

			public OpenUrlTask(String url) {
				this.url = new String(url);
			}

			@Override
			protected final void execute() {
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NEW_TASK with MULTIPLE_TASK opens the browser as a separate task.
				browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(browser);
			}
		}

		final class NoticeOpenTask extends MainTask {
			private NoticeActivity activity;
			public NoticeOpenTask(NoticeActivity activity) {
				this.activity = activity;
			}
			@Override
			protected final void execute() {
				activity.open();
			}
		}

		final class ExitConfirmDialogTask extends MainTask {
			private String title, message, p_label, n_label;
			public ExitConfirmDialogTask(String title, String message, String p_label, String n_label) {
				this.title = title;
				this.message = message;
				this.p_label = p_label;
				this.n_label = n_label;
			}
			@Override
			protected final void execute() {
				// The game view pauses while the dialog is up; the listeners below decide whether
				// it resumes.
				mView.onPause();
				AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
				builder.setIcon(R.drawable.icon);
				builder.setTitle(title);
				builder.setMessage(message);
				DialogInterface.OnClickListener event = new DialogPositiveListener(this);
				builder.setPositiveButton(p_label, event);
				event = new DialogNegativeListener(this);
				builder.setNegativeButton(n_label, event);
				DialogInterface.OnCancelListener listener = new DialogCancelListener(this);
				builder.setOnCancelListener(listener);
				builder.show();
			}
		}

		final class ClipboardTask extends MainTask {
			String text;
			public ClipboardTask(String text) {
				this.text = text;
			}
			@Override
			protected final void execute() {
				ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(text);
			}
		}

		final class AffiliateShowTask extends MainTask {
			private int style;
			public AffiliateShowTask(int style) {
				this.style = style;
			}
			@Override
			protected final void execute() {
				// Does nothing when the ad view was never created.
				if (mAdSetView != null) {
					mAdSetView.setStyle(style);
					mAdSetView.show();
				}
			}
		}

		final class AffiliateHideTask extends MainTask {
			@Override
			protected final void execute() {
				if (mAdSetView != null) {
					mAdSetView.close();
				}
			}
		}

		public final class SysErrorDialogTask extends MainTask {
			public SysErrorDialogTask() {
				super();
			}

			@Override
			protected final void execute() {
				mView.onPause();
				AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
				builder.setTitle("sys error");
				// The message text comes from native code.
				builder.setMessage(shdAdGetErrString());
				builder.setPositiveButton("EXIT", new ErrorExitListener(this));
				builder.setOnCancelListener(new ErrorCancelListener(this));
				builder.show();
			}
		}

		final class ShowIndicatorTask extends MainTask {
			@Override
			protected final void execute() {
				mTopFrame.setVisibility(View.VISIBLE);
			}
		}

		final class HideIndicatorTask extends MainTask {
			@Override
			protected final void execute() {
				mTopFrame.setVisibility(View.GONE);
			}
		}

		final class DismissProgressTask extends MainTask {
			@Override
			protected final void execute() {
				// Guarded by progress_f because a warm start never created the dialog.
				if (progress_f == 1) {
					progressDialog.dismiss();
					progress_f = 0;
				}
			}
		}

		/** "Yes" of the exit dialog ends the app; "no" and cancel resume the paused game view. */
		final class DialogPositiveListener implements DialogInterface.OnClickListener {
			DialogPositiveListener(ExitConfirmDialogTask task) {}
			public void onClick(DialogInterface dialog, int which) { app_finish(); }
		}

		class DialogNegativeListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
			DialogNegativeListener(ExitConfirmDialogTask task) {}
			public void onClick(DialogInterface dialog, int which) { mView.onResume(); }
			public void onCancel(DialogInterface dialog) { mView.onResume(); }
		}

		/**
		 * Same behaviour as its parent, used as the cancel listener.
		 */
		final class DialogCancelListener extends DialogNegativeListener {
			DialogCancelListener(ExitConfirmDialogTask task) { super(task); }
		}

		/** Both ways out of the system-error dialog end the app. */
		class ErrorExitListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
			ErrorExitListener(SysErrorDialogTask task) {}
			public void onClick(DialogInterface dialog, int which) { app_finish(); }
			public void onCancel(DialogInterface dialog) { app_finish(); }
		}

		/**
		 * Same behaviour as its parent, used as the cancel listener.
		 */
		final class ErrorCancelListener extends ErrorExitListener {
			ErrorCancelListener(SysErrorDialogTask task) { super(task); }
		}

		@Override
		public final void handleMessage(Message message) {
			// The cast runs before the what check, so every message on this handler must carry a
			// MainTask or null in obj.
			MainTask action = (MainTask) message.obj;
			if (message.what == -1 && action != null) {
				action.execute();
			}
		}
	}
}
