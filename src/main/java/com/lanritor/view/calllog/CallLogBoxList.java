/*
 * Shows the call history with one phone number and what a web service reports about it, and lets
 * the user send a report that tags the number with a category. onCreate reads the number from the
 * "phoneNumber" extra, titles the screen with the matching contact name and calls init, which
 * starts an asynchronous call-log query. MyAsyncQueryHandler.onQueryComplete fills the shared list
 * from that cursor, then starts a thread that queries the web service and appends rows on the UI
 * thread. The category chosen in showListDialog is kept only as the input field's hint, and the
 * send handler reads it back from there. The send handler also reads body, the text of the last
 * call-log row.
 */
package com.lanritor.view.calllog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.R;
import com.lanritor.bean.MessageBean;
import com.lanritor.view.adapter.CallLogBoxListAdapter;
import com.lanritor.view.adapter.MessageBoxListAdapter;
import com.lanritor.webservices.WSUtil;
import com.lanritor.webservices.WSXmlUtil;
import com.lanritor.webservices.WebServiceConfig;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallLogBoxList extends Activity {
	
	public static final int DIALOG_CONNECT_ERROR = 3;
	public static final int DIALOG_EXIT_PROMPT = 5;
	public static final int DIALOG_LOGIN_FAIELD = 2;
	public static final int DIALOG_USER_PWD_EMPTY = 4;
	public static final int DIALOG_VERSION_UPDATE = 6;
	public static final int PROGRESS_DIALOG = 1;

	private Context ctx;

	private static final String TAG = Activity.class.getSimpleName();
	/**
	 * Rows shown in talkView: call-log rows first, then rows from the web lookups; each change
	 * rebuilds the adapter over the whole list.
	 */
	private List<MessageBean> list = null;
	private AsyncQueryHandler asyncQuery;
	private Button btn_return,btn_call,fasong;
	private ListView talkView;
	private EditText neirong;
	private Button btnListDialog;
	/**
	 * Text of the last call-log row added, for example "【通话记录】去电  (time)"; stays null when no row
	 * matched, and the report then adds nothing for it.
	 */
	private String body;
	private String rtype;
	/**
	 * address holds the number from the intent; onQueryComplete later strips "+86" from it, so the
	 * call button and the report use the shortened number once that has run.
	 */
	private String mac,address,ip,ip_from,MachineName;
	/**
	 * Formats call times as month-day hour:minute, with no year.
	 */
	private SimpleDateFormat sdf;
	
	/**
	 * Starts page tracking for the statistics SDK; onPause ends it, so the two calls stay paired.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		MiStatInterface.recordPageStart(this, "陌生电话查询");
		MiStatInterface.setUploadPolicy(0, 0L);
			
	}
	
	@Override 
	protected void onPause(){
		super.onPause();
		MiStatInterface.recordPageEnd();
		MiStatInterface.setUploadPolicy(0, 0L);
	    }

	/**
	 * address must be set before init, because init builds the call-log selection from it; sdf
	 * must exist before the query completes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllogboxlist);

		
		btn_return=(Button)findViewById(R.id.btn_return);
		btn_call=(Button)findViewById(R.id.btn_call);
		fasong=(Button)findViewById(R.id.fasong);
		neirong=(EditText)findViewById(R.id.neirong);
		btnListDialog = (Button) findViewById(R.id.duomeiti);
		//获得参数
	    String thread = getIntent().getStringExtra("threadId");
	    address = getIntent().getStringExtra("phoneNumber");
		TextView tv =(TextView)findViewById(R.id.topbar_title);
		// Falls back to the raw number when no contact matches.
		tv.setText(getPersonName(address));
		this.sdf = new SimpleDateFormat("MM-dd HH:mm");
		init(thread);
		
		btn_return.setOnClickListener(new View.OnClickListener() { 
			   
            @Override
            public void onClick(View v) { 
            	setResult(RESULT_OK);
    			finish();
    			 
            }
		
        });
		
		 btn_call.setOnClickListener(new View.OnClickListener() { 
			   
	            @Override 
	            public void onClick(View v) { 
	            	// ACTION_CALL places the call at once rather than opening the dialer.
	            	Uri uri = Uri.parse("tel:"+address);
	    			Intent it = new Intent(Intent.ACTION_CALL, uri);
	    			startActivity(it); 
	    			 
	            } 
	        }); 
		 
	
	
		 // Tapping the text field opens the category dialog, the same as the button below.
		 neirong.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showListDialog();
				}
			});
		 
		 
		 btnListDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.duomeiti:
						showListDialog();
						break;
					default:
						break;
					}
				}

			});
		 
		 //send button 
		 fasong.setOnClickListener(new View.OnClickListener() { 
			   
	            @Override
	            public void onClick(View v) { 
	            	neirong=(EditText) findViewById(R.id.neirong);//得到
	    			// The comment comes from the text, but the category comes from the hint, which
	    			// showListDialog overwrites.
	    			String nei=neirong.getText().toString().trim(); 
	    			String rtype=neirong.getHint().toString().trim();
	    			// While the hint still equals this prompt, no category has been chosen, so
	    			// nothing is sent.
	    			if(rtype.equals("左边选择类型,本框输入评论内容"))
	    			{
	    			Toast.makeText(CallLogBoxList.this, "请选择标记内容", Toast.LENGTH_SHORT).show();
	    			}else
	    			{
	    				//获取个人手机信息
	    				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    				// Any identifier the device does not return is null, and xmlText then
	    				// sends the text "null".
	    				String ip = tm.getLine1Number();//手机号码，有的可得，有的不可得
	    				String ip_from=("手机客户端");
	    				String mac = tm.getSimSerialNumber();// 取出SIM卡序列号
	    				String client_name = tm.getSimSerialNumber();// 取出SIM卡序列号
	    				
	    				
	    				 String Client_OS = tm.getSubscriberId();// 取出用户识别码
	    				 String Client_Browse = tm.getDeviceId();// 取出设备ID
	    				
	    				// An empty comment is refused only for the comment-only category; other
	    				// categories may be sent with no text.
	    				if(nei.equals("")&&rtype.equals("只评论"))
	    				{
	    					Toast.makeText(CallLogBoxList.this,"请输入评论", Toast.LENGTH_SHORT).show();
	    					
	    				}else{
	    				
	    				 Map<String, Object> params = new HashMap<String, Object>();
	    				// Every inserted value passes through xmlText so that &, <, > and quotes
	    				// cannot break the document.
	    				String parm = "<?xml version='1.0' encoding='gb2312' ?>";
	    				parm += "<DocumentElement>";
	    				parm += "<DataTable>";
	    				parm += "<AccessKey>YOUR_ACCESS_KEY</AccessKey>";
	    				parm += "<MethodName>ImportReportFromWeb</MethodName>";
	    				parm += "<userid>" + 1032 + "</userid> ";
	    				parm += "<object>" + xmlText(address) + "</object> ";
	    				parm += "<type>" + "1" + "</type> ";
	    				parm += "<IP>" + xmlText(ip) + "</IP> ";
	    				parm += "<IP_from>" + xmlText(ip_from) + "</IP_from> ";
	    				parm += "<r_type>" + xmlText(rtype) + "</r_type> ";
	    				// With comment "hi" and body null this sends "hi    "; with a body it
	    				// sends "hi  " + body + "  ".
	    				parm += "<r_content>" + xmlText(nei +"  "+String.valueOf(body).replace("null", "")+"  ") + "</r_content>";
	    	    		parm += "<MAC>" + xmlText(mac) + "</MAC> ";
	    	    		parm += "<Client_Name>" + xmlText(client_name) + "</Client_Name> ";
	    	    		parm += "<Client_OS>" + xmlText(Client_OS) + "</Client_OS> ";
	    	    		parm += "<Client_Browse>" + xmlText(Client_Browse) + "</Client_Browse> ";
	    	    		parm += "<delete_flag>" + "0" + "</delete_flag>";
	    				parm += "</DataTable>";
	    				parm += "</DocumentElement>";
	    				
	    				//向服务器发送数据xml
	    				params.put("Xml", parm);
	    				try {
	    					// The call runs inside the click handler and blocks until the service
	    					// answers or throws.
	    					WSUtil.getObjectByCallingWS("http://tempuri.org/",
	    							"GetAllPurPoseData", params, WebServiceConfig.wsdl);
	    				} catch (Exception e) {
	    					// The report did not reach the server: the screen stays so it can be sent again.
	    					Toast.makeText(CallLogBoxList.this, "标记失败", Toast.LENGTH_SHORT).show();
	    					return;
	    				}
	    				// On success the screen closes with RESULT_OK, as the return button does.
	    				Toast.makeText(CallLogBoxList.this, "标记成功", Toast.LENGTH_SHORT).show();
	    			setResult(RESULT_OK);
	    			finish();
	    		}
	    		}
	            } 
	        }); 
		   

	}
	//初始化界面信息
	private void init(String thread) {
	
		
		// The handler must be created here, on the UI thread, for its callback to run there.
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());

		talkView = (ListView) findViewById(R.id.list);
		list = new ArrayList<MessageBean>();
		Uri uri = android.provider.CallLog.Calls.CONTENT_URI;
		String projection[] = { CallLog.Calls.DATE, CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME,
				CallLog.Calls._ID };
		String selection = android.provider.CallLog.Calls.NUMBER+" like ?";
		// The wildcards match any stored number containing this one, so entries saved with or
		// without a prefix both appear. A withheld number ("") matches only calls with no number.
		String[] selectionArgs = { address.length() == 0 ? "" : "%" + address + "%" };
		// Ascending date order puts the newest call last, where setSelection(list.size()) later
		// scrolls.
		String sortOrder = android.provider.CallLog.Calls.DATE;
		asyncQuery.startQuery(0, null, uri, projection, selection, selectionArgs,
				sortOrder);
	}
	
	/**
	 * Matches Phone.NUMBER exactly, so a stored form such as one with a prefix is not found. When
	 * several contacts match, the loop keeps the last name. This runs synchronously on the calling
	 * thread.
	 */
	public String getPersonName(String number)  
	{  
		String names = number;  
	    String[] projection = { Phone.DISPLAY_NAME };  
	    Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, projection, Phone.NUMBER+" = ?", new String[] { String.valueOf(number) }, null);  
	    if (cursor != null)   
	    {  
	        for(int i = 0; i < cursor.getCount(); i ++)  
	         {  
	            cursor.moveToPosition(i);  
	            names = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
	
	         }  
	       cursor.close();  
	    }  
	  return names;  
	 } 
	
	/**
	 * The handler is created on the UI thread, so onQueryComplete runs there and may update the
	 * list view directly; the web lookup it starts runs on its own thread.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {




		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {


			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);

					String date = sdf.format(new Date(cursor
							.getLong(cursor
									.getColumnIndex("DATE"))));
					
					// Call types other than incoming, outgoing and missed add no row and leave
					// body unchanged, so body ends as the newest matching row.
					if (cursor.getInt(cursor.getColumnIndex("TYPE")) == android.provider.CallLog.Calls.INCOMING_TYPE) {
						// Incoming and missed calls use the other party's item layout; outgoing
						// calls use the user's own.
						MessageBean d = new MessageBean(null,date, "来电",R.layout.list_say_he_item);
						list.add(d);
						body = "【通话记录】来电  (" + date + ")";
						
					} else if (cursor.getInt(cursor.getColumnIndex("TYPE")) == android.provider.CallLog.Calls.OUTGOING_TYPE) {
						MessageBean d = new MessageBean(null,date, "去电",R.layout.list_say_me_item);
						list.add(d);
						body = "【通话记录】去电  (" + date + ")";
					} else if (cursor.getInt(cursor.getColumnIndex("TYPE")) == android.provider.CallLog.Calls.MISSED_TYPE) {
						MessageBean d = new MessageBean(null,date, "未接",R.layout.list_say_he_item);
						list.add(d);
						body = "【通话记录】未接  (" + date + ")";
					}
					

				}
				cursor.close();
				
			
			
			} else if (cursor != null) {
				cursor.close();
			}
			
			// With no call-log rows the adapter is not set here; the web lookup may still fill the
			// list.
			if(list.size()>0)
			{
				
				talkView.setAdapter(new CallLogBoxListAdapter(CallLogBoxList.this,list));
				talkView.setDivider(null);
				talkView.setSelection(list.size());
			}
			
			//webservice into list
			address = address.replace("+86", "");
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String ip = tm.getLine1Number();//手机号码，有的可得，有的不可得
			String ip_from=("手机客户端");
			String mac = tm.getSimSerialNumber();// 取出SIM卡序列号
			String client_name = tm.getSimSerialNumber();// 取出SIM卡序列号
			String Client_OS = tm.getSubscriberId();// 取出用户识别码
			String Client_Browse = tm.getDeviceId();// 取出设备ID
			
			
			//connet the web service
			Map<String, Object> params = new HashMap<String, Object>();
			String parm = "<?xml version='1.0' encoding='gb2312' ?>";
			parm += "<DocumentElement>";
			parm += "<DataTable>";
			parm += "<AccessKey>YOUR_ACCESS_KEY</AccessKey>";
			// The three requests in this class all call the GetAllPurPoseData operation with one
			// XML argument and differ in MethodName and the fields they carry.
			parm += "<MethodName>GetPhoneInfoWithOutLog</MethodName>";
			parm += "<user_code>" + 1032 + "</user_code> ";
			parm += "<keyword>" + xmlText(address) + "</keyword> ";
			parm += "<IP>" + xmlText(ip) + "</IP> ";
			parm += "<MAC>" + xmlText(mac) + "</MAC> ";
			parm += "<Client_Name>" + xmlText(client_name) + "</Client_Name> ";
			parm += "<Client_OS>" + xmlText(Client_OS) + "</Client_OS> ";
			parm += "<Client_Browse>" + xmlText(Client_Browse) + "</Client_Browse> ";
			parm += "<IP_from>" + xmlText(ip_from) + "</IP_from> ";
			parm += "</DataTable>";
			parm += "</DocumentElement>";

			params.put("Xml", parm);

			// The lookup waits on the network, so it runs off the UI thread and hands its rows to it.
			new Thread() {
				@Override
				public void run() {
			Object result = null;
			// A failed call is ignored: result stays null and no web rows are added.
			try {
				result = WSUtil.getObjectByCallingWS("http://tempuri.org/",
						"GetAllPurPoseData", params, WebServiceConfig.wsdl);
			} catch (Exception e) {

			}
			
			
			//处理信息，获得的内容分行显示
			if (result!= null) {
				final String phoneInfo=result+"";
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				// With an empty summary the row shows location, how often the number was queried
				// (S_times) and how often it was tagged (R_times); otherwise it shows location and
				// summary.
				if("".equals(WSXmlUtil.getProperty(phoneInfo,
						"summary").trim()))
				{
				MessageBean d1;

				d1 = new MessageBean(null,null, "来从："+WSXmlUtil.getProperty(phoneInfo,
						"location").trim()+",  共被查询"+WSXmlUtil.getProperty(phoneInfo,
								"S_times").trim()+",被标记"+WSXmlUtil.getProperty(phoneInfo,
										"R_times").trim()+"次",R.layout.list_say_me_item);

				list.add(d1);
				}else
				{
					MessageBean d2;
					d2 = new MessageBean(null,null, "来从："+WSXmlUtil.getProperty(phoneInfo,
							"location").trim()+",被标记为 "+WSXmlUtil.getProperty(phoneInfo,
									"summary").trim(),R.layout.list_say_me_item);
					list.add(d2);
				}
				// From here on the list uses MessageBoxListAdapter, including the call-log rows
				// already in it.
				talkView.setAdapter(new MessageBoxListAdapter(CallLogBoxList.this,list));
				talkView.setDivider(null);
				talkView.setSelection(list.size());
					}
				});
				
				//如果R_times大于0 说明有内容显示
				if(Integer.valueOf(WSXmlUtil.getProperty(phoneInfo,"R_times").trim())>0)
				{
					//connet the web service
					Map<String, Object> params1 = new HashMap<String, Object>();
					String parm1 = "<?xml version='1.0' encoding='gb2312' ?>";
					parm1 += "<DocumentElement>";
					parm1 += "<DataTable>";
					parm1 += "<AccessKey>YOUR_ACCESS_KEY</AccessKey>";
					parm1 += "<MethodName>GetReportRecord</MethodName>";
					parm1 += "<user_code>" + 1032 + "</user_code> ";
					// Uses address after the "+86" removal, the same key as the first lookup.
					parm1 += "<object>" + xmlText(address) + "</object> ";
					parm1 += "</DataTable>";
					parm1 += "</DocumentElement>";

					params1.put("Xml", parm1);

					Object result1 = null;
					try {
						result1 = WSUtil.getObjectByCallingWS("http://tempuri.org/",
								"GetAllPurPoseData", params1, WebServiceConfig.wsdl);
					} catch (Exception e) {

					}
					
					if (result1!= null) {
						String reportRecord=result1+"";
						
						// The values become one string: ["a", "2b"] prints as "[a, 2b]", the ", 2"
						// join turns it into "[a2b]", and removing the brackets leaves "a2b".
						List<String> records =WSXmlUtil.getProperties(reportRecord);
						MessageBean d2;
				
						d2 = new MessageBean(null,null, records.toString().replace(", 2","2").replace("[", "").replace("]", ""),R.layout.list_say_me_item);
						// This post is queued after the summary row's post, so the records row is
						// always added below it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
						list.add(d2);
						talkView.setAdapter(new MessageBoxListAdapter(CallLogBoxList.this,list));
						talkView.setDivider(null);
						talkView.setSelection(list.size());
							}
						});
					}
				}
				
			
			}
				}
			}.start();
			
		
		}

	}

	/**
	 * String.valueOf turns null into "null"; htmlEncode escapes &, <, >, ' and ".
	 */
	private static String xmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	private void showListDialog() {
		// The labels here carry trailing spaces, but the switch sets hints separately, so only the
		// hints the switch writes are compared in the send handler.
		final String[] reporttype = { "只评论 ", "诈骗电话  ", "骚扰电话", "非法业务",
				"房产中介", "快递送餐", "推销电话"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请标记内容");
		builder.setItems(reporttype, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The send handler compares the hint with exactly this value to apply the
					// empty-comment check.
					neirong.setHint("只评论");
					
					break;
				case 1:
					neirong.setHint("诈骗电话");
					break;
				case 2:
					neirong.setHint("骚扰电话");
					break;
				case 3:
					neirong.setHint("非法业务");
					break;
				case 4:
					neirong.setHint("房产中介");
					break;
				case 5:
					neirong.setHint("快递送餐");
					break;
				case 6:
					// The trailing space is removed by trim() when the send handler reads the
					// hint.
					neirong.setHint("推销电话 ");
					break;
				default:
					break;
				}
			}
		});

		builder.create().show();
	}

}
