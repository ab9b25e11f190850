/*
 * A broadcast receiver whose onReceive ignores every intent, so delivering broadcasts to it has no
 * effect.
 */
package com.lanritor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
