/*
 * Keeps process-wide call state in static fields that the call receivers read and write, and holds
 * a shared contact list. When the process starts, it sets up statistics, starts TelListenerService
 * and installs the crash handler.
 */
package com.lanritor.application;

import android.app.Application;
import android.content.Intent;

import com.lanritor.bean.ContactBean;
import com.lanritor.service.TelListenerService;
import com.lanritor.view.uncaughtexception.CrashHandler;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.List;

public class MyApplication extends Application {

	private List<ContactBean>contactBeanList;
	public static int NumberType = 0;//1拨电话  2接电话
	public static String PhoneNum;
	/**
	 * Set to 1 while an incoming-call overlay is shown, so later ringing events are ignored until
	 * it is reset to 0.
	 */
	public static int isCloses = 0;	
	private String appID = "YOUR_APP_ID";
	private String appKey = "YOUR_APP_KEY";

	public List<ContactBean> getContactBeanList()
	{
		return contactBeanList;
	}
	public void setContactBeanList(List<ContactBean> contactBeanList)
	{
		this.contactBeanList = contactBeanList;
	}

	public void onCreate() {
		Intent mIntent = new Intent(this, TelListenerService.class);
		MiStatInterface.initialize(getApplicationContext(), appID, appKey, "XiaoMi");
		MiStatInterface.setUploadPolicy(0, 0);
		startService(mIntent);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		
	}
}
