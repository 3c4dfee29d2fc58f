package kr.welvazo.global;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;

import kr.welvazo.global.Global.MessageTypeClass;

/**
 * Sends SMS through SmsManager and posts each send result to the handler as SMS_RECV, with the
 * status text in obj.
 */
public class gSMS {	
	
	private Handler mHandler = null;// 프로세스 핸들러
	private Context mThis = null;// 현재 컨텍스트
	public String result;// SMS 결과값

	private ArrayList<String> partMessage;// 분할된 메시지를 담을 리스트 
	// 이 문자 길이를 넘으면 분할 전송한다. 기본 70.
	private int MAX_SMS_MESSAGE_LENGTH = 70;
	// 문자 전송 결과
	private BroadcastReceiver br_ACTION_SEND = null;
	// 문자 수신 결과
	private BroadcastReceiver br_SMS_DELIVERED_ACTION = null;

	private PendingIntent sentIntent;
	private PendingIntent deliveredIntent;

	private ArrayList<PendingIntent> sentIntents;// 메시지 전송
	private ArrayList<PendingIntent> deliveryIntents; // 메시지 수신

	@SuppressWarnings("unused")
	public gSMS(Handler handler, Context context) {
		this.mHandler = handler;
		this.mThis = context;

		// Both intents use request code 0 but different actions, so they stay separate broadcasts.
		sentIntent = PendingIntent.getBroadcast(mThis, 0,
				new Intent("ACTION_SEND"), 0);
		deliveredIntent = PendingIntent.getBroadcast(mThis, 0, new Intent(
				"SMS_DELIVERED_ACTION"), 0);

		// ---when the SMS has been sent---
		br_ACTION_SEND = ACTION_SEND();
		// Receivers stay registered until close(). close() nulls them, so a second call does
		// nothing.
		mThis.registerReceiver(br_ACTION_SEND, new IntentFilter("ACTION_SEND"));

		// 여기서는 메시지가 전달되었다는 BroadcastReceiver를 정의했다.
		// ---when the SMS has been delivered---
		br_SMS_DELIVERED_ACTION = SMS_DELIVERED_ACTION();
		mThis.registerReceiver(br_SMS_DELIVERED_ACTION, new IntentFilter(
				"SMS_DELIVERED_ACTION"));

		// 분할 전송용 PendingIntent 목록
		sentIntents = new ArrayList<PendingIntent>();
		deliveryIntents = new ArrayList<PendingIntent>();

		// Each list holds one intent, so a multipart send gets one sent intent and one delivery
		// intent whatever the part count.
		sentIntents.add(sentIntent);
		deliveryIntents.add(deliveredIntent);
	}
	
	// 클로즈
	public void close() {
		if (br_ACTION_SEND != null) {			
			mThis.unregisterReceiver(br_ACTION_SEND);
			br_ACTION_SEND = null;
		}
		if (br_SMS_DELIVERED_ACTION != null) {			
			mThis.unregisterReceiver(br_SMS_DELIVERED_ACTION);
			br_SMS_DELIVERED_ACTION = null;
		}
	}
	
	// 핸들러 메세지
	private void makeMessage(int what, Object obj) {

		Message msg = Message.obtain();

		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	
    // SMS 보내기
	public void SMSsend(String[] Send_SMS) {
		// Send_SMS[0] is the phone number and Send_SMS[1] is the message text.
		this.SMSsend(Send_SMS[0], Send_SMS[1]);
	}
	
	// SMS 보내기
	public void SMSsend(String SendPhoneNumber, String SendMessage) {		
		SmsManager sms = SmsManager.getDefault();		
		// The length is counted in Java chars. At 71 or more chars the multipart path is used; 70
		// or fewer go through sendTextMessage.
		int messageLength = SendMessage.length();
		
		partMessage = sms.divideMessage(SendMessage); // 메시지를 고정길이별로 나누어 담는다.
		
		Log.e("SMSSender::msgLength", String.valueOf(messageLength));
		if (messageLength > MAX_SMS_MESSAGE_LENGTH) {// 메시지 길이가 고정된 길이보다 큰 경우
			sms.sendMultipartTextMessage(SendPhoneNumber, null, partMessage, sentIntents,deliveryIntents);
		} else { // 고정길이 이내인 경우 일반전송
			sms.sendTextMessage(SendPhoneNumber, null, SendMessage, sentIntent, deliveredIntent);
		}
	}
	
    // SMS 목록
	public void SMSList() {
		// SMS URI
		Log.e("SMSList", "content://sms");
		Uri uri = Uri.parse("content://sms");

		String[] projection = new String[] { "_id", "thread_id", "address",
				"person", "date", "body" };
		// Columns are read by position below, so the projection order must match the getters. Rows
		// come newest first.
		Cursor cursor = mThis.getContentResolver().query(uri, projection, null, null, "date DESC");

		int idx = 0;
		while (cursor.moveToNext()) {
			long msg_id = cursor.getLong(0);
			long thread_id = cursor.getLong(1);
			String address = cursor.getString(2);
			long contact_id = cursor.getLong(3);
			String contact_id_string = String.valueOf(contact_id);
			long timestamp = cursor.getLong(4);
			String body = cursor.getString(5);
			String msg = String.format("msgid:%d, threadid:%d, address:%s, contactid:%d, contackstring:%s, timestamp:%d, body:%s", msg_id, thread_id, address, contact_id, contact_id_string, timestamp, body);

			Log.e("maluchi", ++idx + "st, Message: " + msg);
		}
		cursor.close();
	}
	
	// SMS 결과값 리셉션	
	private BroadcastReceiver ACTION_SEND() {
		return new BroadcastReceiver() {

			// ---when the SMS has been sent---
			@Override
			public void onReceive(Context context, Intent intent) {

				Log.e("SMSSender:::onReceive", String.valueOf(getResultCode()));
				// A result code not listed here leaves result at its previous value, which is null
				// before the first send, and SMS_RECV is still posted.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Log.e("SMSSender:::onReceive", "RESULT_OK");
					result = "RESULT_OK";
					break;

				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					result = "전송실패";
					break;

				case SmsManager.RESULT_ERROR_NO_SERVICE:
					result = "서비스지역아님";
					break;

				case SmsManager.RESULT_ERROR_NULL_PDU:
					result = "PDU실패";
					break;

				case SmsManager.RESULT_ERROR_RADIO_OFF:
					result = "무선꺼짐";
					break;
				}
				// 전송후 행할 모든 작업은 여기서 한다.
				Log.e("SMSSender:::result", "result:" + result);				
				makeMessage(MessageTypeClass.SMS_RECV, result);
			}
		};
	}
	
	// SMS 결과값 리셉션
	private BroadcastReceiver SMS_DELIVERED_ACTION() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The delivery outcome is only logged and never reaches the handler.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Log.e("SMS_DELIVERED_ACTION", "result:Activity.RESULT_OK");
					break;

				case Activity.RESULT_CANCELED:
					Log.e("SMS_DELIVERED_ACTION",
							"result:Activity.RESULT_CANCELED");
					break;
				}
			}
		};
	}
}
