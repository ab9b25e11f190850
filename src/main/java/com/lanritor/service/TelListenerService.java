/*
 * When the service is created, it registers a TelListener with the telephony system for call-state
 * changes and offers no binding; the listener, not this service, reacts to calls.
 */
package com.lanritor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanritor.receiver.TelListener;

/**
 * Started by MyApplication: listens to the call state with a TelListener.
 */
public class TelListenerService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		TelephonyManager telM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telM.listen(new TelListener(this), PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service runs only when it is started.
		return null;
	}
}
