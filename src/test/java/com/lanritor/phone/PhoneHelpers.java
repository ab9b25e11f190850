/*
 * Static helpers shared by the Robolectric tests. They reset the app's static call state, list the
 * overlay windows, send touches, and wait for the history screen's rows, returning them as
 * date|text strings.
 */
package com.lanritor.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.application.MyApplication;
import com.lanritor.receiver.InterceptCall;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** What the tests and the run read off the phone's screen, and the touches they give it. */
public class PhoneHelpers {

	/** Clears the app's static call state, as a new process would have it. */
	public static void resetCallState() throws ReflectiveOperationException {
		MyApplication.isCloses = 0;
		MyApplication.PhoneNum = null;
		MyApplication.NumberType = 0;
		// These private static fields of InterceptCall are cleared by reflection, with a null
		// target because they are static. Renaming either field makes this throw
		// NoSuchFieldException.
		for (String name : new String[] { "telListener", "outgoing" }) {
			Field field = InterceptCall.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** The overlays the app has added over other apps. */
	public static List<View> overlays() {
		ShadowWindowManagerImpl windows = Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		// Lists every view added through the window manager and not yet removed.
		return windows.getViews();
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Two releases at once: the overlay's double tap. */
	public static void doubleTap(View view) {
		touch(view, MotionEvent.ACTION_UP, 0, 25);
		touch(view, MotionEvent.ACTION_UP, 0, 25);
	}

	/**
	 * Waits until the call-history screen shows count rows from its call-log query and lookup, then
	 * returns its rows as "date|text".
	 */
	public static List<String> rows(Activity screen, int count) throws InterruptedException {
		ListView list = screen.findViewById(R.id.list);
		// Polls up to 500 times, sleeping 10 ms and idling the main looper so that posted
		// background results are applied, until the adapter has count rows. After about 5 s, it
		// reads whatever is there.
		for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() < count); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh. A null date shows as empty text, so the lookup row reads as
			// a bar followed by its text.
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tv_sendtime)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.tv_chatcontent)).getText());
		}
		return rows;
	}
}
