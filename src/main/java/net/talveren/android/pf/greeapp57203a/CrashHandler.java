package net.talveren.android.pf.greeapp57203a;

import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the trace of an uncaught exception in Main.java_err_string and shows the system-error
 * dialog. A dead main thread can show nothing, so that one goes on to the previous handler.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Main main;
	private final Thread.UncaughtExceptionHandler previous;

	/** A re-created Main replaces the handler of the one before, so that Main isn't kept. */
	CrashHandler(Main main) {
		this.main = main;
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		previous = h instanceof CrashHandler ? ((CrashHandler) h).previous : h;
	}

	public void uncaughtException(Thread thread, Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		Main.java_err_string = trace.toString();
		if (thread == Looper.getMainLooper().getThread() && previous != null) {
			previous.uncaughtException(thread, e);
		} else {
			main.mHandler.post(main.mHandler.new SysErrorDialogTask());
		}
	}
}
