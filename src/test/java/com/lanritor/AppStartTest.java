package com.lanritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lanritor.service.TelListenerService;
import com.lanritor.view.uncaughtexception.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 12: the app's start, and crash handling. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startStartsTheListenerServiceAndInstallsTheCrashHandler() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(TelListenerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void uncaughtExceptionReachesTheHandlerInstalledBefore() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handed = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed.add(ex));
		try {
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			RuntimeException crash = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(1, handed.size());
			assertSame(crash, handed.get(0));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
