/*
 * Handles call broadcasts. For an outgoing call it puts a draggable button with the dialled number
 * over other apps, and a double tap on that button opens the call log for the number. Any other
 * broadcast registers one shared TelListener. When such a broadcast reports idle, it also
 * schedules removal of the outgoing button. State that must last across broadcasts sits in static
 * fields here and in MyApplication. The touch handler keeps the drag offsets and the last release
 * time in instance fields.
 */
package com.lanritor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lanritor.application.MyApplication;
import com.lanritor.view.calllog.CallLogBoxList;

import java.util.Date;

//拨打电话广播接收器
public class InterceptCall extends BroadcastReceiver {

	/**
	 * A second release within 400 ms of this one counts as a double tap.
	 */
	Date curDate = null;// 上次点击时间
	private WindowManager wm;
	Context mcontext;
	private Button tv;
	WindowManager.LayoutParams params;
	private float mTouchStartX;
	private float mTouchStartY;
	private final static String TAG = "PhoneStatReceiver";
	private float x;
	private float y;
	// The one listener that the call-state broadcasts register, kept for every later call.
	private static TelListener telListener;
	// The outgoing-call overlay on screen, removed 10 s after the phone is idle again.
	private static View outgoing;

	/**
	 * For an outgoing call, shows a draggable button with the dialled number over other apps. Any
	 * other action registers the TelListener once and, when the phone is idle again, removes that
	 * button 10 s later.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		mcontext = context;
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			// 如果是去电
			MyApplication.NumberType = 1;
			String mCallNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			MyApplication.PhoneNum = mCallNumber;
			wm = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			params = new WindowManager.LayoutParams();
			// An overlay of this type needs the system-alert-window permission.
			// FLAG_NOT_TOUCH_MODAL passes touches outside the button to the windows behind it, and
			// FLAG_NOT_FOCUSABLE leaves key input to them.
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			// With top-left gravity, these values are pixel offsets from the top-left corner of
			// the screen.
			params.x = 20;
			params.y = 5;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.format = PixelFormat.RGBA_8888;
			tv = new Button(context);
			tv.setText("双击查看：\n" + mCallNumber + "的记录");
			wm.addView(tv, params);
			// Stored statically so that a later idle broadcast can find the button and remove it.
			outgoing = tv;

			tv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					x = event.getRawX();
					// Raw coordinates are relative to the screen, and 25 px is taken off y before
					// it is used as the window position.
					y = event.getRawY() - 25;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// These are the finger's offsets inside the button, so subtracting them
						// later keeps the grab point under the finger.
						mTouchStartX = event.getX();
						mTouchStartY = event.getY();
						break;

					case MotionEvent.ACTION_MOVE:
						updateViewPosition();
						break;

					case MotionEvent.ACTION_UP:
						updateViewPosition();
						mTouchStartY = mTouchStartX = 0;
						if (curDate == null) {
							curDate = new Date(System.currentTimeMillis());
						} else {
							Date now = new Date(System.currentTimeMillis());
							long time = now.getTime() - curDate.getTime();
							// Example: releases at 0, 500 and 700 ms. The 500 ms gap is too slow
							// and restarts the window, while 700 - 500 = 200 counts as a double
							// tap.
							if (time < 400) {
								try {
									if (wm != null) {
										// Removal fails quietly if the button is already gone.
										wm.removeView(tv);
									}
								} catch (Exception e) {
								}
								curDate = null;
								Intent entityIntent = new Intent();
								entityIntent.setClass(mcontext,
										CallLogBoxList.class);
								entityIntent.putExtra("phoneNumber",
										MyApplication.PhoneNum);
								// Needed because the activity is started from a receiver context
								// rather than from an activity.
								entityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mcontext.startActivity(entityIntent);
							} else {
								curDate = new Date(System.currentTimeMillis());
							}
						}
						break;
					}
					// Consuming every event means the button never sees a separate click.
					return true;
				}
			});
		} else {
			// 如果是来电
			String comeInNum = intent
					.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			System.out.println("来电号码:" + comeInNum);

			// The first broadcast that is not an outgoing call registers a listener.
			TelephonyManager telM = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// 设置一个监听器
			if (telListener == null) {
				telListener = new TelListener(context);
				telM.listen(telListener,
					PhoneStateListener.LISTEN_CALL_STATE);
			}
			// Only an idle state with an outgoing button still on screen schedules a removal.
			if (outgoing != null && TelephonyManager.EXTRA_STATE_IDLE.equals(
					intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
				final View shown = outgoing;
				final WindowManager windows = (WindowManager) context.getApplicationContext()
						.getSystemService(Context.WINDOW_SERVICE);
				// Cleared before the delay, so a second idle broadcast does not schedule another
				// removal of the same view.
				outgoing = null;
				// A Handler built with no arguments posts to the looper of the thread that calls
				// onReceive.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							windows.removeView(shown);
						} catch (Exception e) {
							// 悬浮窗可能已被双击关闭
						}
					}
				}, 10000);
			}
		}
	}

	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		params.x = (int) (x - mTouchStartX);
		params.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(tv, params); // 刷新显示
	}
}
