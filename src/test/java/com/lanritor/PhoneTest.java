/*
 * Drives the call overlays and the call-history screen while no lookup service answers at the
 * configured location, so only local contacts and call-log data show. setUp fills the contacts and
 * the call log. ring and openHistory trigger a ringing call or open the history for a number, and
 * PhoneHelpers reads the overlays and rows back. Between them, the tests cover overlay dragging,
 * double taps and timed removal, contact, unknown and withheld callers, the history's order and
 * buttons, and the tag form's checks.
 */
package com.lanritor;

import static com.lanritor.phone.PhoneHelpers.doubleTap;
import static com.lanritor.phone.PhoneHelpers.overlays;
import static com.lanritor.phone.PhoneHelpers.rows;
import static com.lanritor.phone.PhoneHelpers.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanritor.application.MyApplication;
import com.lanritor.phone.PhoneHelpers;
import com.lanritor.phone.PhoneProvider;
import com.lanritor.service.TelListenerService;
import com.lanritor.view.calllog.CallLogBoxList;
import com.lanritor.webservices.WebServiceConfig;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The call overlays and the call-history screen, with no lookup service. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

	private static final String NUMBER = "13800138000";
	private Application app;
	private TelephonyManager phone;

	@Before
	public void setUp() throws ReflectiveOperationException {
		// NUMBER is stored as a contact with three calls logged out of date order. The log also
		// holds a call from 10086 and a missed call with an empty number at 5000000 ms.
		PhoneHelpers.resetCallState();
		app = RuntimeEnvironment.getApplication();
		phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		PhoneProvider.contacts().add(1, "张三", NUMBER, 1, 0, "k1");
		PhoneProvider.callLog().add(3000000, NUMBER, CallLog.Calls.INCOMING_TYPE, "张三", 1)
				.add(2000000, NUMBER, CallLog.Calls.OUTGOING_TYPE, "张三", 2)
				.add(4000000, NUMBER, CallLog.Calls.MISSED_TYPE, "张三", 3)
				.add(1000000, "10086", CallLog.Calls.INCOMING_TYPE, null, 4)
				.add(5000000, "", CallLog.Calls.MISSED_TYPE, null, 5);
		WebServiceConfig.setWebServiceLocationProperty("127.0.0.1:1");
	}

	private void ring(String number) {
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		// Idling the main looper runs the work the ring posted, such as adding the overlay.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CallLogBoxList openHistory(String number) {
		Intent intent = new Intent(app, CallLogBoxList.class).putExtra("phoneNumber", number);
		return Robolectric.buildActivity(CallLogBoxList.class, intent).setup().get();
	}

	@Test
	public void outgoingCallOverlayMovesAndOpensHistoryOnDoubleTap() throws InterruptedException {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
		shadowOf(Looper.getMainLooper()).idle();
		Button overlay = (Button) overlays().get(0);
		assertEquals("双击查看：\n" + NUMBER + "的记录", overlay.getText().toString());

		// Dragging moves the window by the finger's travel. x is 300 − 40 = 260, while y lands at
		// 380, which is 25 less than the plain 425 − 20 = 405.
		touch(overlay, MotionEvent.ACTION_DOWN, 40, 20);
		touch(overlay, MotionEvent.ACTION_MOVE, 300, 425);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
		assertEquals(260, params.x);
		assertEquals(380, params.y);

		// The second release comes 450 ms after the first, too late for a double tap. The third,
		// right after the second, completes one: the overlay is removed and the history opens for
		// the number.
		touch(overlay, MotionEvent.ACTION_UP, 300, 425);
		Thread.sleep(450);
		touch(overlay, MotionEvent.ACTION_UP, 300, 425);
		assertEquals("releases 450 ms apart are no double tap", 1, overlays().size());
		touch(overlay, MotionEvent.ACTION_UP, 300, 425);
		assertTrue(overlays().isEmpty());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(CallLogBoxList.class.getName(), opened.getComponent().getClassName());
		assertEquals(NUMBER, opened.getStringExtra("phoneNumber"));
	}

	@Test
	public void outgoingCallOverlayGoesTenSecondsAfterTheCallEnds() {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		// idleFor advances the main looper's clock, so a removal posted ten seconds ahead has not
		// run at 9 s and has run by 11 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(1, overlays().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void ringingFromContactShowsOneTrustedOverlay() {
		// The first broadcast registers a call-state listener; the second must leave that same
		// listener in place.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		Object listener = shadowOf(phone).getListener();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame("a second broadcast registers no listener", listener, shadowOf(phone).getListener());
		// The ringing number has a +86 prefix and dashes, yet it matches the contact. The overlay
		// therefore shows the type, the contact's name and the stored number.
		ring("+86138-0013-8000");
		assertEquals(1, overlays().size());
		assertEquals("可信电话\n张三\n" + NUMBER, ((Button) overlays().get(0)).getText().toString());

		Robolectric.buildService(TelListenerService.class).create();
		ring("+86138-0013-8000");
		assertEquals("a second ring adds no overlay", 1, overlays().size());
	}

	@Test
	public void ringingFromShortUnknownOrNoNumberShowsNoName() throws InterruptedException {
		Robolectric.buildService(TelListenerService.class).create();
		// A short number, an empty one and null each give an overlay with empty text. Each double
		// tap clears it, so the next ring's overlay is at index 0.
		ring("10010");
		assertEquals("", ((Button) overlays().get(0)).getText().toString());
		doubleTap(overlays().get(0));
		ring("");
		assertEquals("", ((Button) overlays().get(0)).getText().toString());
		doubleTap(overlays().get(0));
		ring(null);
		assertEquals("", ((Button) overlays().get(0)).getText().toString());
		doubleTap(overlays().get(0));
		// The intent read here opens a history whose only row is the missed call logged with an
		// empty number.
		Intent withheld = shadowOf(app).getNextStartedActivity();
		CallLogBoxList screen = Robolectric.buildActivity(CallLogBoxList.class, withheld).setup().get();
		assertEquals(Arrays.asList(new SimpleDateFormat("MM-dd HH:mm").format(5000000L) + "|未接"), rows(screen, 1));
	}

	@Test
	public void idleRemovesOverlayAfterTenSeconds() throws InterruptedException {
		Robolectric.buildService(TelListenerService.class).create();
		ring(NUMBER);
		// Timer threads are counted before the call ends, so a call end that started a
		// java.util.Timer would raise the count.
		long timers = timerThreads();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, NUMBER);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, NUMBER);
		assertEquals("no timer thread a call end", timers, timerThreads());
		assertEquals(1, overlays().size());
		// Removal is polled in real time, up to 150 sleeps of 100 ms, without idling the main
		// looper.
		for (int i = 0; i < 150 && !overlays().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertTrue(overlays().isEmpty());
		assertEquals(0, MyApplication.isCloses);
	}

	private static long timerThreads() {
		// java.util.Timer names its threads Timer- plus a number by default.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void historyShowsContactNameAndCallsInDateOrder() throws InterruptedException {
		CallLogBoxList screen = openHistory(NUMBER);
		assertEquals("张三", ((TextView) screen.findViewById(R.id.topbar_title)).getText().toString());
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		// Rows come out oldest first (2000000, 3000000, then 4000000 ms), though they were logged
		// in a different order.
		assertEquals(Arrays.asList(format.format(2000000L) + "|去电", format.format(3000000L) + "|来电",
				format.format(4000000L) + "|未接"), rows(screen, 3));

		CallLogBoxList unknown = openHistory("95588");
		assertEquals("95588", ((TextView) unknown.findViewById(R.id.topbar_title)).getText().toString());
	}

	@Test
	public void historyShowsCallsWhileTheLookupWaits() throws Exception {
		// The socket listens but never answers, so the lookup hangs until the thread closes it
		// after 10 s. Getting three rows sooner shows that the call rows do not wait for the
		// lookup.
		try (ServerSocket silent = new ServerSocket(0)) {
			WebServiceConfig.setWebServiceLocationProperty("127.0.0.1:" + silent.getLocalPort());
			new Thread(() -> {
				try {
					Thread.sleep(10000);
					silent.close();
				} catch (Exception e) {
				}
			}).start();
			long start = System.currentTimeMillis();
			assertEquals(3, rows(openHistory(NUMBER), 3).size());
			assertTrue("the screen waited for the lookup", System.currentTimeMillis() - start < 10000);
		}
	}

	@Test
	public void callAndReturnButtons() {
		CallLogBoxList screen = openHistory(NUMBER);
		screen.findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:" + NUMBER), call.getData());

		screen.findViewById(R.id.btn_return).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void taggingNeedsATypeAndACommentForCommentOnly() {
		CallLogBoxList screen = openHistory(NUMBER);
		View send = screen.findViewById(R.id.fasong);
		EditText comment = screen.findViewById(R.id.neirong);
		// Sending with no type chosen shows a toast. Index 0 sets the hint and then refuses an
		// empty comment. Tapping the comment field reopens the type dialog. A real type passes the
		// checks, but the send fails and the screen stays open.
		send.performClick();
		assertEquals("请选择标记内容", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.duomeiti).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(0);
		assertEquals("只评论", comment.getHint().toString());
		send.performClick();
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());

		comment.performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		assertEquals("骚扰电话", comment.getHint().toString());
		send.performClick();
		assertEquals("no lookup service: the report is not sent", "标记失败", ShadowToast.getTextOfLatestToast());
		assertTrue(!screen.isFinishing());
	}
}
