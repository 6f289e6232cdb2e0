/*
 * Robolectric tests of Main's runtime. Each test builds Main through Engine.startMain() and polls
 * until mInitWorker is null, so unpacking is over before the test body runs. Tests step frames by
 * calling mRenderer.onDrawFrame(null) themselves and read the engine calls that follow through
 * Engine.await. Sound tests queue command packets in the shd.commands system property through
 * frame(), and coldStartAgain() zeroes Main.hot_start so the next test's Main starts cold.
 */
package net.talveren.android.pf.greeapp57203a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Main's runtime: start and unzip, frames and keys, sound effects, the command queue, dialogs and UI tasks. */
@RunWith(RobolectricTestRunner.class)
public class AppRuntimeTest {
	/**
	 * Kept so that tests can pause and resume the same activity instance.
	 */
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void start() {
		controller = Engine.startMain();
		main = controller.get();
		while (main.mInitWorker != null) Engine.idle();
	}

	@After
	public void coldStartAgain() {
		Main.hot_start = 0;
	}

	@Test
	public void startUnpacksDataAndFirstFrameStartsGameWithKeysTouchAndFocus() {
		// A non-empty sound file shows that the data was unpacked, and the progress dialog is
		// closed once the worker is done.
		assertTrue(new File(Main.dir_path, SoundLoader.SOUND_FILE).length() > 0);
		assertFalse(main.progressDialog.isShowing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.mRenderer.onDrawFrame(null);
		// The first frame after start calls shdAdInit once, with the app's package name among its
		// arguments.
		assertEquals("Main.shdAdInit(\"1.0\", \"greeapp57203a\", \"net.talveren.android.pf.greeapp57203a\", \"en\")",
				Engine.await("Main.shdAdInit"));
		// The second argument of shdDrawFrame is 1 while the activity runs and 0 after pause()
		// below.
		assertEquals("shdGLRenderer.shdDrawFrame(4, 1)", Engine.await("shdGLRenderer.shdDrawFrame"));
		main.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		assertEquals("GameView.shdTouch(0, 10, 20)", Engine.await("GameView.shdTouch"));
		controller.pause();
		Engine.mark();
		main.mRenderer.onDrawFrame(null);
		assertEquals("shdGLRenderer.shdDrawFrame(4, 0)", Engine.await("shdGLRenderer.shdDrawFrame"));
		// After mark(), the recorded lines contain no shdAdInit, so a later frame does not
		// initialize again.
		assertFalse(Engine.lines().contains("shdAdInit"));
	}

	@Test
	public void aRecreatedMainHotStartsWithoutUnzippingAgain() {
		main.mRenderer.onDrawFrame(null);
		// The first frame has made the next Main a hot start. With the sound file deleted, the new
		// Main neither unpacks it again nor creates a progress dialog, and its first frame calls
		// shdAdHotstart.
		new File(Main.dir_path, SoundLoader.SOUND_FILE).delete();
		Main again = Engine.startMain().get();
		while (again.mInitWorker != null) Engine.idle();
		assertFalse(new File(Main.dir_path, SoundLoader.SOUND_FILE).exists());
		assertNull(again.progressDialog);
		again.mRenderer.onDrawFrame(null);
		Engine.await("Main.shdAdHotstart()");
	}

	@Test
	public void soundEffectsLoadPlayPauseWithTheAppAndStop() {
		// ShadowMediaPlayer needs media info for any source it prepares; every sound here gets a
		// 5000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		Main.SeLoad(3, 80, 1, 444, 0);
		Main.SeLoad(4, 80, 0, 444, 0);
		// A packet reads as code, count, values: 100,1,3 plays sound 3, and 101 with the same
		// layout stops one.
		frame("100,1,3");
		assertTrue(Main.SeIsPlaying(3));
		controller.pause();
		assertFalse(Main.SeIsPlaying(3));
		controller.resume().windowFocusChanged(true);
		assertTrue(Main.SeIsPlaying(3));
		// With the limit on, playing 4 stops 3, so only one effect plays at a time.
		Main.SeSetLimit(true);
		frame("100,1,4");
		assertFalse(Main.SeIsPlaying(3));
		assertTrue(Main.SeIsPlaying(4));
		Main.SeSetLimit(false);
		frame("100,1,3");
		// SeInit(3) stops sound 3 even though it was just played.
		Main.SeInit(3);
		assertFalse(Main.SeIsPlaying(3));
		frame("101,1,4");
		assertFalse(Main.SeIsPlaying(4));
		// Once sound 3 is unloaded, playing it does nothing; after SeReset() the same holds for
		// sound 4.
		Main.SeUnload(3);
		frame("100,1,3");
		assertFalse(Main.SeIsPlaying(3));
		Main.SeReset();
		frame("100,1,4");
		assertFalse(Main.SeIsPlaying(4));
	}

	/** Queues the commands in the engine stand-in; the frame then runs them. */
	void frame(String commands) {
		// The frame consumes this property, which reads null afterwards, as the packet test
		// checks.
		System.setProperty("shd.commands", commands);
		main.mRenderer.onDrawFrame(null);
	}

	@Test
	public void aFrameRunsTheQueuedCommandsPassingOverPacketsOfOtherCodes() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		Main.SeLoad(3, 80, 0, 444, 0);
		Main.SeLoad(4, 80, 0, 444, 0);
		frame("100,1,4");
		assertTrue(Main.SeIsPlaying(4));
		// 100,1,3 plays 3; 150,3 is passed over together with its three values 101,1,3; 101,1,4
		// stops 4. Sound 3 therefore ends up playing, which shows that the skipped packet's count
		// was honoured.
		frame("100,1,3,150,3,101,1,3,101,1,4");
		assertTrue(Main.SeIsPlaying(3));
		assertFalse(Main.SeIsPlaying(4));
		assertNull(System.getProperty("shd.commands"));
	}

	@Test
	public void exitDialogWithoutNoLabelCancelsBackToGameAndYesEndsTheApp() throws Exception {
		// Title and message may be null. With an empty No label, cancelling only returns to the
		// game; with both labels given, Yes calls shdAdFinish and finishes Main.
		AndroidUty.OpenExitConfirmDialog("End".getBytes("SJIS"), "End the game?".getBytes("SJIS"), "Yes".getBytes("SJIS"), new byte[0]);
		Engine.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("End the game?", shadowOf(dialog).getMessage().toString());
		dialog.cancel();
		Engine.idle();
		assertFalse(main.isFinishing());
		AndroidUty.OpenExitConfirmDialog(null, null, "Yes".getBytes("SJIS"), "No".getBytes("SJIS"));
		Engine.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Engine.idle();
		Engine.await("Main.shdAdFinish()");
		assertTrue(main.isFinishing());
	}

	@Test
	public void crashOfAWorkerThreadShowsTheEngineErrorAndExitEndsTheApp() throws Exception {
		// An exception left uncaught on a plain worker thread shows an error dialog, and
		// Main.java_err_string then holds its message. The dialog's positive button finishes Main.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("worker broke");
		});
		worker.start();
		worker.join();
		Engine.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Engine.await("Main.shdAdGetErrString()");
		assertTrue(Main.java_err_string.contains("worker broke"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Engine.idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void uiTasksShowIndicatorAndAdOpenUrlAndSetClipboard() {
		ViewGroup frame = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// The indicator and the ad view are children 1 and 2 of the first content child; all four
		// calls below are checked only after Engine.idle().
		View indicator = frame.getChildAt(1), ad = frame.getChildAt(2);
		AndroidUty.ShowIndicator();
		AndroidUty.AffiliateShow(0);
		AndroidUty.OpenURL("http://example.com/news");
		AndroidUty.setClipboard("FRIEND-42");
		Engine.idle();
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("http://example.com/news", shadowOf(main).getNextStartedActivity().getDataString());
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("FRIEND-42", clipboard.getText().toString());
		AndroidUty.HideIndicator();
		AndroidUty.AffiliateHide();
		Engine.idle();
		assertEquals(View.GONE, indicator.getVisibility());
		assertEquals(View.GONE, ad.getVisibility());
	}
}
