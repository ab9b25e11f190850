/*
 * Checks start-up behavior under Robolectric. Creating the application starts TelListenerService
 * and makes CrashHandler the default uncaught-exception handler. CrashHandler logs a crash and
 * then forwards it to the handler it replaced. The Log helper writes each level under LOGTAG.
 */
package com.lanritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lanritor.receiver.Log;
import com.lanritor.service.TelListenerService;
import com.lanritor.view.uncaughtexception.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app's start, crash handling and the log helper. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startStartsTheListenerServiceAndInstallsTheCrashHandler() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric creates the application before the test, so the service start is already
		// queued when getNextStartedService takes it.
		assertEquals(TelListenerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void uncaughtExceptionReachesTheHandlerInstalledBefore() {
		// The default handler is JVM-wide, so it is saved here and restored in finally; otherwise
		// this test's recording handler would leak into later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handed = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed.add(ex));
		try {
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			RuntimeException crash = new RuntimeException("boom");
			// Calls whatever is now the default, which init made CrashHandler. The same exception
			// object arriving once shows the chain, and the logged stack trace carries its
			// message.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(1, handed.size());
			assertSame(crash, handed.get(0));
			assertTrue(ShadowLog.getLogsForTag(Log.LOGTAG).get(0).msg.contains("boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void logHelperWritesUnderItsTag() {
		Log.v("verbose");
		Log.e("error");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Log.LOGTAG);
		assertEquals(android.util.Log.VERBOSE, logs.get(0).type);
		assertEquals("verbose", logs.get(0).msg);
		assertEquals(android.util.Log.ERROR, logs.get(1).type);
		assertEquals("error", logs.get(1).msg);
	}
}
