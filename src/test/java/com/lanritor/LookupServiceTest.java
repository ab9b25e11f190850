/*
 * Runs the app's lookup paths against a LookupService started for each test, with WebServiceConfig
 * pointed at its port. The tests cover the incoming-call overlay text, the history rows built from
 * the call log and lookup replies, sending a tag, the WSHelper call and the saved service
 * location. The static lookup and report helpers seed reports or read back what a tag stored, and
 * WebServiceRulesTest reuses them.
 */
package com.lanritor;

import static com.lanritor.phone.PhoneHelpers.doubleTap;
import static com.lanritor.phone.PhoneHelpers.overlays;
import static com.lanritor.phone.PhoneHelpers.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;

import com.lanritor.phone.PhoneHelpers;
import com.lanritor.phone.PhoneProvider;
import com.lanritor.service.TelListenerService;
import com.lanritor.view.calllog.CallLogBoxList;
import com.lanritor.webservices.WSHelper;
import com.lanritor.webservices.WSUtil;
import com.lanritor.webservices.WSXmlUtil;
import com.lanritor.webservices.WebServiceConfig;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lookup.LookupService;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The incoming overlay, the call history, tagging, the service's location and its calls, through
 * the stand-in lookup service.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupServiceTest {

	private static final String NUMBER = "01012345678";
	private LookupService service;

	@Before
	public void setUp() throws Exception {
		// Static call state would otherwise carry over from earlier tests. The contact table is
		// left empty so that NUMBER is unknown, and the call log holds one incoming call at
		// 3000000 ms.
		PhoneHelpers.resetCallState();
		PhoneProvider.contacts();
		PhoneProvider.callLog().add(3000000, NUMBER, CallLog.Calls.INCOMING_TYPE, null, 1);
		// The service is asked for port 0 and then reports the port it listens on. Setting the
		// location also rebuilds the wsdl URL used by lookup and by the app.
		service = new LookupService(0);
		WebServiceConfig.setWebServiceLocationProperty("127.0.0.1:" + service.getPort());
	}

	@After
	public void tearDown() {
		service.stop();
		// The WSHelper test routes HTTP through these proxy properties; clearing them keeps that
		// routing out of other tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Calls the lookup service as the app does, with the DataTable's other fields. */
	static String lookup(String method, String fields) throws Exception {
		// For example, lookup("GetReportRecord", "<object>n</object>") sends
		// <DocumentElement><DataTable><MethodName>GetReportRecord</MethodName><object>n</object></DataTable></DocumentElement>
		// as Xml. Appending "" turns the reply object into its text.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Xml", "<DocumentElement><DataTable><MethodName>" + method + "</MethodName>" + fields
				+ "</DataTable></DocumentElement>");
		return WSUtil.getObjectByCallingWS("http://tempuri.org/", "GetAllPurPoseData", params,
				WebServiceConfig.wsdl) + "";
	}

	static void report(String number, String type) throws Exception {
		lookup("ImportReportFromWeb", "<object>" + number + "</object><r_type>" + type
				+ "</r_type><r_content>响一声就挂</r_content>");
	}

	private CallLogBoxList openHistory(String number) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallLogBoxList.class)
				.putExtra("phoneNumber", number);
		// setup runs create, start and resume, so the screen has begun its call-log query and
		// lookup by the time it is returned.
		return Robolectric.buildActivity(CallLogBoxList.class, intent).setup().get();
	}

	/** Chooses the type at that place of the type dialog, writes the comment and sends. */
	private static void tag(CallLogBoxList screen, int type, String comment) {
		((EditText) screen.findViewById(R.id.neirong)).setText(comment);
		screen.findViewById(R.id.duomeiti).performClick();
		// The index picks a type by its place in the dialog's list.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(type);
		screen.findViewById(R.id.fasong).performClick();
	}

	@Test
	public void ringingFromUnknownNumberShowsLookupThenReportedType() throws Exception {
		Robolectric.buildService(TelListenerService.class).create();
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing reaches the service's TelListener. The overlay's three lines are a type, the
		// number and the location the service gave.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		Button overlay = (Button) overlays().get(0);
		assertEquals("可信电话\n" + NUMBER + "\n北京", overlay.getText().toString());

		// The double tap clears this overlay, so after the report and a second ring, index 0 is
		// the new overlay. Its type line carries the reported type once the main looper has run
		// the posted update.
		doubleTap(overlay);
		report(NUMBER, "骚扰电话");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("骚扰电话\n" + NUMBER + "\n北京", ((Button) overlays().get(0)).getText().toString());
	}

	@Test
	public void historyShowsLookupRowThenReportRecords() throws Exception {
		String call = new SimpleDateFormat("MM-dd HH:mm").format(3000000L) + "|来电";
		// One counted query is made first, so the lookup row shows one query and no tags. That row
		// has no date, so its text starts right after the bar.
		lookup("GetPhoneInfoWhenCallIn", "<keyword>" + NUMBER + "</keyword>");
		assertEquals(Arrays.asList(call, "|来从：北京,  共被查询1,被标记0次"), rows(openHistory(NUMBER), 2));

		report(NUMBER, "只评论");
		assertEquals("|来从：北京,  共被查询1,被标记1次", rows(openHistory(NUMBER), 3).get(1));
		report(NUMBER, "诈骗电话");
		// Once reports exist, a third row lists them in order as type, content and today's date.
		// After a typed report, the lookup row names that type instead of showing the counts.
		String records = rows(openHistory(NUMBER), 3).get(2);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
		assertTrue(records, records.startsWith("|只评论, 响一声就挂" + today));
		assertTrue(records, records.contains(", 诈骗电话, 响一声就挂" + today));
		assertEquals("|来从：北京,被标记为 诈骗电话", rows(openHistory(NUMBER), 3).get(1));
	}

	@Test
	public void sentTagIsStoredAndScreenCloses() throws Exception {
		CallLogBoxList screen = openHistory(NUMBER);
		rows(screen, 2);
		tag(screen, 6, "推销保险");
		assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// The tag is read back through the service: the counter is 1, and the content is the
		// comment followed by the logged call's kind and time, formatted in the default time zone.
		assertEquals("1", WSXmlUtil.getProperty(
				lookup("GetPhoneInfoWithOutLog", "<keyword>" + NUMBER + "</keyword>"), "R_times"));
		String records = lookup("GetReportRecord", "<object>" + NUMBER + "</object>");
		assertEquals("推销电话", WSXmlUtil.getProperty(records, "r_type"));
		assertEquals("推销保险  【通话记录】来电  (" + new SimpleDateFormat("MM-dd HH:mm").format(3000000L) + ")",
				WSXmlUtil.getProperty(records, "r_content"));
	}

	@Test
	public void tagForNumberWithNoLoggedCallSendsCommentAlone() throws Exception {
		CallLogBoxList screen = openHistory("13912345678");
		// With no logged call for this number, the stored content is the comment alone, with no
		// call-log suffix.
		tag(screen, 0, "没有通话记录");
		assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
		assertEquals("没有通话记录", WSXmlUtil.getProperty(
				lookup("GetReportRecord", "<object>13912345678</object>"), "r_content"));
	}

	@Test
	public void wsHelperReturnsResultTextOrErrorText() {
		// These properties send WSHelper's HTTP request through the service's port. After stop,
		// the same call returns the error text instead of throwing.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
		String result = WSHelper.GetResponse("GetAllPurPoseData", Collections.singletonList(
				new BasicNameValuePair("Xml", "<DocumentElement><DataTable><MethodName>GetPhoneInfoWithOutLog"
						+ "</MethodName><keyword>02187654321</keyword></DataTable></DocumentElement>")));
		assertEquals("上海", WSXmlUtil.getProperty(result, "location"));

		service.stop();
		assertEquals("Error:calling the web services error",
				WSHelper.GetResponse("GetAllPurPoseData", Collections.<BasicNameValuePair>emptyList()));
	}

	@Test
	public void webServiceLocationSetsWsdlAndDefaultsWhenUnsaved() {
		WebServiceConfig.setWebServiceLocationProperty("127.0.0.1:8089");
		assertEquals("http://127.0.0.1:8089/HISInterface_AllPurpose.asmx?wsdl", WebServiceConfig.wsdl);
		// The config file's folder is a phone's: unreadable here, so the default location is taken.
		assertEquals("test.example", WebServiceConfig.getWebserviceLocationProperty());
		assertEquals("http://test.example/HISInterface_AllPurpose.asmx?wsdl", WebServiceConfig.wsdl);
	}
}
