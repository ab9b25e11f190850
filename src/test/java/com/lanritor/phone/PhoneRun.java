/*
 * Drives the app end to end under Robolectric and prints what it shows. Both providers are
 * registered before the app's service is built, so its queries find the seeded rows. Each
 * broadcast is followed by idling the main looper, because Robolectric runs the receivers only
 * then, and only after that is there an overlay to tap.
 */
package com.lanritor.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.service.TelListenerService;
import com.lanritor.view.calllog.CallLogBoxList;
import com.lanritor.webservices.WebServiceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, and plays the phone: a contact and a few calls, an
 * outgoing call and a ringing call from -Dnumber, a double tap on each overlay, then the call
 * history screen the tap asks for. -Dlookup=HOST:PORT points the app at a lookup service.
 * Run: mvn -q test -Dtest=PhoneRun -Dnumber=... [-Dlookup=127.0.0.1:PORT]
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun {

	@Test
	public void run() throws InterruptedException {
		// Defaults to the seeded contact's number, so without -Dnumber the calls below come from
		// that contact.
		String number = System.getProperty("number", "13800138000");
		String lookup = System.getProperty("lookup");
		if (lookup != null) {
			WebServiceConfig.setWebServiceLocationProperty(lookup);
		}
		Application app = RuntimeEnvironment.getApplication();
		PhoneProvider.contacts().add(1, "张三", "13800138000", 1, 0, "zhangsan");
		long day = 24 * 3600 * 1000L;
		long now = System.currentTimeMillis();
		// Calls three, two and one days ago (a day being 86,400,000 ms): outgoing, incoming and
		// missed, with no cached name and ids 1 to 3.
		PhoneProvider.callLog().add(now - 3 * day, number, CallLog.Calls.OUTGOING_TYPE, null, 1)
				.add(now - 2 * day, number, CallLog.Calls.INCOMING_TYPE, null, 2)
				.add(now - day, number, CallLog.Calls.MISSED_TYPE, null, 3);
		// Robolectric records started services without running them; this takes the intent the app
		// sent at startup, and create() then runs only onCreate.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(TelListenerService.class, service).create();

		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
		showAndDoubleTap("outgoing call overlay");

		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Also sets the TelephonyManager's own state, for code that asks it instead of reading the
		// broadcast.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		showAndDoubleTap("incoming call overlay");

		// The earliest recorded activity start not yet taken, or null; setup() then takes the
		// activity through create, start and resume.
		Intent tapped = shadowOf(app).getNextStartedActivity();
		CallLogBoxList screen = Robolectric.buildActivity(CallLogBoxList.class, tapped).setup().get();
		System.out.println("call history: " + ((TextView) screen.findViewById(R.id.topbar_title)).getText());
		// Three rows are read without a lookup service and four with one; "|" between fields
		// prints as two spaces.
		for (String row : PhoneHelpers.rows(screen, lookup == null ? 3 : 4)) {
			System.out.println("  " + row.replace("|", "  "));
		}
	}

	private static void showAndDoubleTap(String what) {
		Button overlay = (Button) PhoneHelpers.overlays().get(0);
		System.out.println(what + ": " + overlay.getText().toString().replace("\n", " / "));
		PhoneHelpers.doubleTap(overlay);
	}
}
