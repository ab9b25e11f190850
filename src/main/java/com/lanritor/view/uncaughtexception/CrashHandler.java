/*
 * Makes one shared handler the JVM-wide default for uncaught exceptions. Each crash is written to
 * the app log with its stack trace and then passed to whichever default handler was in place when
 * init ran.
 */
package com.lanritor.view.uncaughtexception;

import android.content.Context;

import com.lanritor.receiver.Log;

/**
 * The default uncaught-exception handler: logs the exception, then hands it on to the handler
 * that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself stops a repeated init from recording this handler as its own
		// predecessor, which would make uncaughtException call itself without end.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("Uncaught exception in " + thread.getName() + ": "
				+ android.util.Log.getStackTraceString(ex));
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
