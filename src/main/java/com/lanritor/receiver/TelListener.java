/*
 * Reacts to call-state changes. On ringing, it looks the caller up in the contacts. For an unknown
 * number longer than six characters it asks a SOAP web service for a rating and a location, then
 * shows the result in a draggable blue overlay button. A double tap within 400 ms removes the
 * button and opens the call log for MyApplication.PhoneNum. When the phone goes idle, a timer task
 * removes the button 10 s later. MyApplication.isCloses marks an overlay as shown, so ringing
 * events while it is 1 add nothing new.
 */
package com.lanritor.receiver;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lanritor.application.MyApplication;
import com.lanritor.view.calllog.CallLogBoxList;
import com.lanritor.webservices.WSUtil;
import com.lanritor.webservices.WSXmlUtil;
import com.lanritor.webservices.WebServiceConfig;
import com.hp.hpl.sparta.Text;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import databases.DatabaseHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TelListener extends PhoneStateListener {

	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;

	int type = 0;
	int listview = 0;
	int calli = 1;

	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;

	DatabaseHelper mDbHelper1 = null;
	SQLiteDatabase mDb1 = null;
	Context mContext1 = null;

	WindowManager.LayoutParams params;
	private Button tv;
	private Intent intent;
	private String name;
	private Text tx;
	/**
	 * A second release within 400 ms of this time counts as a double tap.
	 */
	Date curDate = null;// 上次点击时间
	private WindowManager wm;
	private Context context;
	String phoneNumber = "";
	/**
	 * The overlay text, reset to empty at every state change.
	 */
	private String hint = "";
	// One daemon timer thread per listener serves every call end.
	private final Timer timer = new Timer(true);// 守护线程定时器

	public TelListener(Context context) {
		this.context = context;

		mContext = context;
	}

	@Override
	public void onCallStateChanged(int state, final String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);

		// A new task is built for every state change, but only the idle case schedules it.
		final TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// tv still refers to the last button after removal, so a second removal throws and
				// is caught here.
				if (tv != null) {
					try {
						wm.removeView(tv);
						MyApplication.isCloses=0;
					} catch (Exception e) {
						// 悬浮窗可能已被双击关闭
					}
				}
				// Cancelling after the first run makes the repeating schedule fire only once.
				this.cancel();
			}
		};
		hint = "";
		switch (state) {
		// 空闲状态 没有任何活动
		case TelephonyManager.CALL_STATE_IDLE:
			// A daemon timer does not keep the process alive. The first run is 10 s after the call
			// ends.
			// 10秒后执行，之后每隔10秒执行一次任务
			timer.schedule(task, 10000, 10000);
			break;
		// 响铃状态 等待接电话
		case TelephonyManager.CALL_STATE_RINGING:
			// Set before the early return below, so it is updated even when no overlay is shown.
			MyApplication.NumberType=2;
			name = null;
			// While isCloses is 1, no second overlay is created. The idle task or a double tap
			// resets it to 0.
			if(MyApplication.isCloses!=0)return ;
			MyApplication.isCloses=1;
			// A withheld number may come as null: it is kept as "" so the call log opens for it.
			MyApplication.PhoneNum=incomingNumber == null ? "" : incomingNumber;
			wm = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			MiStatInterface.recordCountEvent("电话呼入", "incoming");
			MiStatInterface.setUploadPolicy(1, 0);
			Display display = wm.getDefaultDisplay();
			// Example: a 1080 x 1920 display gives x = 360 and y = (1920 - 25) / 4 = 473 by
			// integer division.
			params.x = display.getWidth() / 3;// 屏幕宽度的三分之一
			params.y = ((display.getHeight() - 25) / 4);// (屏幕高度-25)的四分之一
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.format = PixelFormat.RGBA_8888;
			// The country code and the dialling prefixes are dropped only at the start of the number.
			String comeInNum = MyApplication.PhoneNum.replaceFirst("^\\+86", "");
			comeInNum = comeInNum.replaceFirst("^12593", "");
			comeInNum = comeInNum.replaceFirst("^17909", "");
			comeInNum = comeInNum.replaceFirst("^17951", "");
			// Example: "+86-10-1234" loses "+86", then its hyphens, leaving "101234". A "+"
			// elsewhere in the number is also removed on the next line.
			comeInNum = comeInNum.replace("-", "");
			comeInNum = comeInNum.replace("+", "");
			// 如果是来电
			//读取联系人
			Uri ContactUri = Phone.CONTENT_URI;
			String[] contats = { Phone._ID, Phone.DISPLAY_NAME,
					Phone.NUMBER, Phone.CONTACT_ID,
					Phone.PHOTO_ID, Phone.LOOKUP_KEY };
			String selection = Phone.NUMBER + " like ?";
			// The pattern matches the cleaned number anywhere inside a stored contact number.
			String[] selectionArgs = { "%" + comeInNum + "%" };
			Cursor phones = context.getContentResolver().query(
					ContactUri, contats, selection, selectionArgs, null);
			// The last matching row wins. name stays null when no contact matches, or when there is
			// no number, which the pattern would match to every contact.
			for (int i = 0; comeInNum.length() > 0 && i < phones.getCount(); i++) {
				phones.moveToPosition(i);
				name = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
			}
			phones.close();
			// The web lookup runs only for numbers not in the contacts and longer than six
			// characters. A shorter unknown number gets an empty hint.
			if (name == null & comeInNum.length() > 6) {
				Map<String, Object> soapParam = new HashMap<String, Object>();
				String Param = "<?xml version='1.0' encoding='gb2312' ?>";
				Param += "<DocumentElement>";
				Param += "<DataTable>";
				Param += "<AccessKey>YOUR_ACCESS_KEY</AccessKey>";
				Param += "<MethodName>GetPhoneInfoWhenCallIn</MethodName>";
				Param += "<user_code>1032</user_code> ";
				// Escapes XML special characters in the number so the request document stays well
				// formed.
				Param += "<keyword>" + TextUtils.htmlEncode(comeInNum) + "</keyword> ";
				Param += "</DataTable>";
				Param += "</DocumentElement>";
				soapParam.put("Xml", Param);
				String strResult = null;
				Object obj = null;
				try {
					// Any exception leaves obj null, which skips the block below and leaves the
					// hint empty.
					obj = WSUtil.getObjectByCallingWS(
							"http://tempuri.org/",
							"GetAllPurPoseData", soapParam,
							WebServiceConfig.wsdl);
				} catch (Exception e) {
				}
				if (obj != null) {
					strResult = obj + "";
					// With an empty summary, the rating comes from R_times: a count above 0 marks
					// the call as suspicious, and 0 or less marks it as trusted.
					if ("".equals(WSXmlUtil.getProperty(strResult, "summary").trim())) {
						if (Integer.valueOf(
								WSXmlUtil.getProperty(strResult, "R_times")
										.trim()).intValue() > 0) {
							hint = "可疑电话";
						} else {
							hint = "可信电话";
						}
					} else {
						// A non-empty summary from the service becomes the first line of the hint
						// as it is.
						hint = WSXmlUtil.getProperty(strResult, "summary")
								.trim();
					}
					if (name == null) {
						hint = hint
								+ "\n"
								+ comeInNum
								+ "\n"
								+ WSXmlUtil.getProperty(strResult, "location")
										.trim();
					} else {
						hint = hint
								+ "\n"
								+ name
								+ "\n"
								+ comeInNum
								+ "\n"
								+ WSXmlUtil.getProperty(strResult, "location")
										.trim();
					}
				}
			} else if (name != null) {
				// A contact match skips the web lookup and shows the call as trusted, with the
				// contact's name and the number.
				hint = "可信电话" + "\n" + name + "\n" + comeInNum;
			} else {
				hint = "";
			}
			// The button is added even when the hint is empty.
			tv = new Button(context);
			tv.setText(hint);
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(Color.BLUE);
			tv.setTextSize(20);
			wm.addView(tv, params);

			tv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					x = event.getRawX();
					y = event.getRawY() - 25;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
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
							if (time < 400) {
								try {
									if (wm != null) {
										wm.removeView(tv);
										// isCloses is cleared only if removeView returns without
										// throwing.
										MyApplication.isCloses=0;
									}
								} catch (Exception e) {
								}
								curDate = null;
								Intent entityIntent = new Intent();
								entityIntent.setClass(context, CallLogBoxList.class);
								entityIntent.putExtra("phoneNumber", MyApplication.PhoneNum);
								entityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// Needed because the context passed in is not necessarily an
								// activity.
								context.startActivity(entityIntent);
							} else {
								curDate = new Date(System.currentTimeMillis());
							}
						}
						break;
					}
					return true;
				}
			});
			break;
		// 摘机状态 至少有个电话活动.该活动或是拨打(dialing) ,或是通话 ( talking)
		case TelephonyManager.CALL_STATE_OFFHOOK:
			// Calls that are dialling or in progress leave the overlay and the timer untouched.
			break;
		}
	}
	/**
	 * Moves the single shared button using the x and y set by the touch handler and the grab
	 * offsets from ACTION_DOWN.
	 */
	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		params.x = (int) (x - mTouchStartX);
		params.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(tv, params); // 刷新显示
	}
}
