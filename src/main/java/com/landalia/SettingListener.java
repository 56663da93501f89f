/*
 * Receives the replies and acknowledgements that the P2P layer delivers through P2PCallback and
 * turns most of them into Android broadcasts on MyApp.app. Receivers must match each action string
 * and extra key exactly. ACK_ methods forward the result code for a sent command. vRet methods
 * forward what the device returned, and many choose a get or a set action from a result code or a
 * payload byte. Some callbacks first write shared state: defence states, update flags, device
 * types and configs in the FList singleton, messages and alarm records through DataManager and
 * MessageManager, and ids through SharedPreferencesManager. The static MonitorDeviceID, set from
 * outside, decides where a device call alarm is shown.
 */
package com.landalia;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.message.BaseMessage;
import com.message.MessageManager;
import com.message.ShareMessage;
import com.message.SystemMessage;
import com.landalia.activity.AlarmWithPictrueActivity;
import com.landalia.data.AlarmRecord;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.data.Message;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.AlarmMessage;
import com.landalia.entity.ContactConfig;
import com.landalia.entity.NetworkSuccessMsg;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.DeviceSyncSPUtils;
import com.landalia.utils.MusicManger;
import com.landalia.utils.Utils;
import com.p2p.core.P2PClient;
import com.p2p.core.callback.P2PCallback;
import com.p2p.core.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Beyond the log tag, the class keeps no per-call state. Both static fields are shared by every
 * instance, so a value set through one listener is seen by all of them.
 */
public class SettingListener implements P2PCallback {
	/**
	 * This log tag is used by most Log.e calls here. A few methods log under their own tags, so a
	 * filter on this tag alone misses those lines.
	 */
	String TAG = "SDK";
	private static boolean isAlarming = false;

	/**
	 * Static setter that lets callers record the alarming flag without holding a listener
	 * instance. The flag is class-wide.
	 */
	public static void setAlarm(boolean isAlarm){
		isAlarming = isAlarm;
	}
	/**
	 * Compared in vRetCustomCmd and toAlarm. The empty value sends an alarm to
	 * AlarmWithPictrueActivity. Any other value routes it as a broadcast to the monitor screen.
	 * The value must not be null, because both methods call equals on it.
	 */
	private static String MonitorDeviceID = "";
	/**
	 * Callers set this to the id of the device being watched and reset it to the empty string
	 * afterwards. Until then, device calls from other devices are redirected to the monitor
	 * screen.
	 */
	public static void setMonitorID(String id){
		MonitorDeviceID = id;
	}

	/**
	 * Only arg1, the result code, and resultDid are forwarded. arg0 is dropped, so receivers
	 * cannot see it.
	 */
	@Override
	public void ACK_vRetCheckDevicePassword(int arg0, int arg1, String resultDid) {
		Log.e(TAG, "ACK_vRetCheckDevicePassword:" + arg1);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_CHECK_PASSWORD");
		intent.putExtra("result", arg1);
		intent.putExtra("deviceId", resultDid);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Of the two settings values, only playRecordSensitivity reaches receivers, under the key
	 * result. videoFormat is logged nowhere and is not forwarded.
	 */
	@Override
	public void ACK_vRetGetNpcSettings(String contactId, int videoFormat,
									   int playRecordSensitivity) {
		Log.e(TAG, "ACK_vRetGetNpcSettings:" + "contactId=" + contactId
				+ "result=" + playRecordSensitivity);
		Intent intent = new Intent();
		intent.putExtra("result", playRecordSensitivity);
		intent.putExtra("contactId", contactId);
		intent.setAction("com.valtatro.ACK_RET_GET_NPC_SETTINGS");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Three special result codes are translated into a defence state before the plain
	 * acknowledgement goes out. 9998 stores state 4 and 9999 stores state 3 in FList, and each
	 * then broadcasts that state. 9996 broadcasts state 5 without storing it. Example: result 9999
	 * gives two broadcasts, first the defence state 3, then the acknowledgement with result 9999.
	 */
	@Override
	public void ACK_vRetGetDefenceStates(String contactID, int type, int result) {
		Log.e(TAG, "ACK_vRetGetDefenceStates:" + result);
		if (result == 9998) {
			FList.getInstance().setDefenceState(contactID, 4);
			Intent intent = new Intent();
			intent.putExtra("state", 4);
			intent.putExtra("contactId", contactID);
			intent.setAction("com.valtatro.RET_GET_REMOTE_DEFENCE");
			MyApp.app.sendBroadcast(intent);
		} else if (result == 9999) {
			FList.getInstance().setDefenceState(contactID, 3);
			Intent intent = new Intent();
			intent.putExtra("state", 3);
			intent.putExtra("contactId", contactID);
			intent.setAction("com.valtatro.RET_GET_REMOTE_DEFENCE");
			MyApp.app.sendBroadcast(intent);
		} else if (result == 9996) {
			Intent intent = new Intent();
			intent.putExtra("state", 5);
			intent.putExtra("contactId", contactID);
			intent.setAction("com.valtatro.RET_GET_REMOTE_DEFENCE");
			MyApp.app.sendBroadcast(intent);
		}

		// This broadcast is sent for every result, including the special codes handled above, so
		// acknowledgement receivers always see the raw code.
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_GET_REMOTE_DEFENCE");
		intent.putExtra("contactId", contactID);
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The device time arrives already formatted as a String and is passed through unparsed under
	 * the key time.
	 */
	@Override
	public void vRetGetDeviceTimeResult(String time) {
		Log.e(TAG, "vRetGetDeviceTimeResult:" + time);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_TIME");
		intent.putExtra("time", time);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * This is the device's answer to a set-time request. ACK_vRetSetDeviceTime below reports only
	 * the result of sending that request.
	 */
	@Override
	public void vRetSetDeviceTimeResult(int result) {
		Log.e(TAG, "vRetSetDeviceTimeResult:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_SET_TIME");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * msgId is not forwarded. A receiver waiting for this action cannot tell overlapping set-time
	 * requests apart.
	 */
	@Override
	public void ACK_vRetSetDeviceTime(int msgId, int result) {
		Log.e(TAG, "ACK_vRetSetDeviceTime:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_SET_TIME");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Like the other ACK handlers, this sends only the send result. The time value itself arrives
	 * later through vRetGetDeviceTimeResult.
	 */
	@Override
	public void ACK_vRetGetDeviceTime(int msgId, int result) {
		Log.e(TAG, "ACK_vRetGetDeviceTime:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_GET_TIME");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetNpcSettingsVideoFormat(int msgId, int result) {
		Log.e(TAG, "ACK_vRetSetNpcSettingsVideoFormat:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_SET_VIDEO_FORMAT");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Pairs with the video format acknowledgement above. This one reports the device's own
	 * outcome.
	 */
	@Override
	public void vRetSetVideoFormatResult(int result) {
		Log.e(TAG, "vRetSetVideoFormatResult:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_VIDEO_FORMAT");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The format value is stored under type, not under result, so receivers must use that key.
	 */
	@Override
	public void vRetGetVideoFormatResult(int result) {
		Log.e(TAG, "vRetGetVideoFormatResult:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_VIDEO_FORMAT");
		intent.putExtra("type", result);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetNpcSettingsVideoVolume(int msgId, int result) {
		Log.e(TAG, "ACK_vRetSetNpcSettingsVideoVolume:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_SET_VIDEO_VOLUME");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The device's answer to a volume change, under the action paired with
	 * ACK_RET_SET_VIDEO_VOLUME.
	 */
	@Override
	public void vRetSetVolumeResult(int result) {
		Log.e(TAG, "vRetSetVolumeResult:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_VIDEO_VOLUME");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The volume is sent under value, unlike most getters here, which use result or type.
	 */
	@Override
	public void vRetGetVideoVolumeResult(int result) {
		Log.e(TAG, "vRetGetVideoVolumeResult:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_VIDEO_VOLUME");
		intent.putExtra("value", result);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * This is one of the few acknowledgements that include msgId. Receivers can match the answer
	 * to the password change they sent.
	 */
	@Override
	public void ACK_vRetSetDevicePassword(int msgId, int result) {
		Log.e(TAG, "ACK_vRetSetDevicePassword:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_SET_DEVICE_PASSWORD");
		intent.putExtra("msgId", msgId);
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The device-side outcome of the password change follows the acknowledgement above.
	 */
	@Override
	public void vRetSetDevicePasswordResult(int result) {
		Log.e(TAG, "vRetSetDevicePasswordResult:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_DEVICE_PASSWORD");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetNpcSettingsNetType(int msgId, int result) {
		Log.e(TAG, "ACK_vRetSetNpcSettingsNetType:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_SET_NET_TYPE");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetNetTypeResult(int result) {
		Log.e(TAG, "vRetSetNetTypeResult:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_NET_TYPE");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The network type is forwarded under type.
	 */
	@Override
	public void vRetGetNetTypeResult(int type) {
		Log.e(TAG, "vRetGetNetTypeResult:" + type);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_NET_TYPE");
		intent.putExtra("type", type);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Acknowledges only that the set-WiFi command was sent. The outcome comes through
	 * vRetWifiResult.
	 */
	@Override
	public void ACK_vRetSetWifi(int msgId, int result) {
		Log.e(TAG, "ACK_vRetSetWifi:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_SET_WIFI");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The action name contains SET even though this acknowledges a list request. Receivers must
	 * register for this exact string.
	 */
	@Override
	public void ACK_vRetGetWifiList(int msgId, int result) {
		Log.e(TAG, "ACK_vRetGetWifiList:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_GET_SET_WIFI");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * result 1 marks a scan list reply and is forwarded with all arrays. Any other value is
	 * treated as the outcome of a set request. Example: result 1 with iCount 3 goes to
	 * RET_GET_WIFI carrying the arrays. Result 0 goes to RET_SET_WIFI carrying only result 0.
	 */
	@Override
	public void vRetWifiResult(int result, int iCurrentId, int iCount,
							   int[] iType, int[] iStrength, String[] names) {
		Log.e(TAG, "vRetWifiResult:" + result + ":" + iCurrentId);
		if (result == 1) {
			Intent intent = new Intent();
			intent.setAction("com.valtatro.RET_GET_WIFI");
			intent.putExtra("iCurrentId", iCurrentId);
			intent.putExtra("iCount", iCount);
			// The arrays are put into the intent as they arrive. iCount is sent separately, so
			// receivers should bound their loops by it and the array lengths together.
			intent.putExtra("iType", iType);
			intent.putExtra("iStrength", iStrength);
			intent.putExtra("names", names);
			// setPackage limits delivery to receivers inside this app. Most other broadcasts in
			// this class do not set a package.
			intent.setPackage(MyApp.app.getPackageName());
			MyApp.app.sendBroadcast(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", result);
			intent.setAction("com.valtatro.RET_SET_WIFI");
			MyApp.app.sendBroadcast(intent);
		}
	}

	/**
	 * srcID already arrives as a String here, while the get acknowledgement below converts its int
	 * id.
	 */
	@Override
	public void ACK_vRetSetAlarmBindId(int msgId, String srcID, int result) {
		Log.e(TAG, "ACK_vRetSetAlarmBindId:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("srcID", srcID);
		intent.setAction("com.valtatro.ACK_RET_SET_BIND_ALARM_ID");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The int srcID is converted to a String so receivers read the same extra type as in
	 * ACK_vRetSetAlarmBindId.
	 */
	@Override
	public void ACK_vRetGetAlarmBindId(int srcID, int result) {
		Log.e(TAG, "ACK_vRetGetAlarmBindId:" + "srcID=" + srcID + "result"
				+ result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("srcID", String.valueOf(srcID));
		intent.setAction("com.valtatro.ACK_RET_GET_BIND_ALARM_ID");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * result 1 means a list reply carrying the bound ids in data. Any other result is treated as
	 * the outcome of a set. Both branches carry max_count and the String srcID, so receivers can
	 * size their list the same way.
	 */
	@Override
	public void vRetBindAlarmIdResult(int srcID, int result,
									  int max_length_bandalarm_id, String[] data) {
		Log.e(TAG, "vRetBindAlarmIdResult:" + result);
		if (result == 1) {
			Intent intent = new Intent();
			intent.setAction("com.valtatro.RET_GET_BIND_ALARM_ID");
			intent.putExtra("data", data);
			intent.putExtra("max_count", max_length_bandalarm_id);
			intent.putExtra("srcID", String.valueOf(srcID));
			MyApp.app.sendBroadcast(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", result);
			intent.setAction("com.valtatro.RET_SET_BIND_ALARM_ID");
			intent.putExtra("max_count", max_length_bandalarm_id);
			intent.putExtra("srcID", String.valueOf(srcID));
			MyApp.app.sendBroadcast(intent);
		}
	}

	/**
	 * This handler neither logs nor forwards msgId. Receivers only get the result.
	 */
	@Override
	public void ACK_vRetSetAlarmEmail(int msgId, int result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);

		intent.setAction("com.valtatro.ACK_RET_SET_ALARM_EMAIL");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The device id is forwarded so receivers can ignore acknowledgements for devices other than
	 * the one they queried.
	 */
	@Override
	public void ACK_vRetGetAlarmEmail(int msgId, String deviceId, int result) {
		Log.e(TAG, "ACK_vRetGetAlarmBindId:" + "deviceId=" + deviceId
				+ "result" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("deviceId", deviceId);
		intent.setAction("com.valtatro.ACK_RET_GET_ALARM_EMAIL");
		MyApp.app.sendBroadcast(intent);
	}

	public void vRetAlarmEmailResult(int option, String email) {
		Log.e("option", "vRetAlarmEmailResult:" + option + ":" + email);
		// Masking with 0x01 keeps only the lowest bit, so xA is always 0 or 1.
		byte xA = (byte) (option & 0x01);
		byte oooo = (byte) ((option << 1) & 0x01);
		Log.e("option", "option:" + xA + "ooo-->" + oooo);
		if (xA == 1) {
			Intent intent = new Intent();
			intent.setAction("com.valtatro.RET_GET_ALARM_EMAIL");
			// Restricted to this app's package, like the wifi list broadcast.
			intent.setPackage(MyApp.app.getPackageName());
			intent.putExtra("email", email);
			intent.putExtra("result", option);
			MyApp.app.sendBroadcast(intent);
		}
	}

	/**
	 * Unlike the set acknowledgements before it, this one forwards deviceId so receivers can
	 * filter by device.
	 */
	@Override
	public void ACK_vRetSetNpcSettingsMotion(int msgId, String deviceId,
											 int result) {
		Log.e(TAG, "ACK_vRetSetNpcSettingsMotion:" + "deviceId=" + deviceId
				+ "result=" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("deviceId", deviceId);
		intent.setAction("com.valtatro.ACK_RET_SET_MOTION");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The int parameter named result holds the source device id. String.valueOf turns it into the
	 * deviceId extra, and the motion value goes under motionState.
	 */
	@Override
	public void vRetGetMotionResult(int result, int motionState) {
		Log.e(TAG, "vRetGetMotionResult:" + motionState);
		String deviceId = null;
		try {
			deviceId = String.valueOf(result);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_MOTION");
		intent.putExtra("motionState", motionState);
		intent.putExtra("deviceId", deviceId);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Same pattern as the motion getter. The first int becomes deviceId, but here motionState is
	 * sent under the key result.
	 */
	@Override
	public void vRetSetMotionResult(int result, int motionState) {
		Log.e(TAG, "vRetSetMotionResult:" + motionState);
		String deviceId = null;
		try {
			deviceId = String.valueOf(result);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_MOTION");
		intent.putExtra("result", motionState);
		intent.putExtra("deviceId", deviceId);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Forwards deviceId together with the acknowledgement code.
	 */
	@Override
	public void ACK_vRetSetNpcSettingsBuzzer(int msgId, String deviceId,
											 int result) {
		Log.e(TAG, "ACK_vRetSetNpcSettingsBuzzer:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("deviceId", deviceId);
		intent.setAction("com.valtatro.ACK_RET_SET_BUZZER");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Sent under buzzerState. The result key is not used by this getter.
	 */
	@Override
	public void vRetGetBuzzerResult(int status) {
		Log.e(TAG, "vRetGetBuzzerResult:" + status);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_BUZZER");
		intent.putExtra("buzzerState", status);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The device's outcome of a buzzer change, with no device id attached.
	 */
	@Override
	public void vRetSetBuzzerResult(int result) {
		Log.e(TAG, "vRetSetBuzzerResult:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_BUZZER");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetNpcSettingsRecordType(int msgId, int result) {
		Log.e(TAG, "ACK_vRetSetNpcSettingsRecordType:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_SET_RECORD_TYPE");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The record type is forwarded under type, matching the key the video format and net type
	 * getters use.
	 */
	@Override
	public void vRetGetRecordTypeResult(int type) {
		Log.e(TAG, "vRetGetRecordTypeResult:" + type);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_RECORD_TYPE");
		intent.putExtra("type", type);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetRecordTypeResult(int result) {
		Log.e(TAG, "vRetSetRecordTypeResult:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_RECORD_TYPE");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetNpcSettingsRecordTime(int msgId, int result) {
		Log.e(TAG, "ACK_vRetSetNpcSettingsRecordTime:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_SET_RECORD_TIME");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The recording time value goes under time as an int. Compare vRetGetDeviceTimeResult, which
	 * sends a String under the same key.
	 */
	@Override
	public void vRetGetRecordTimeResult(int time) {
		Log.e(TAG, "vRetGetRecordTimeResult:" + time);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_RECORD_TIME");
		intent.putExtra("time", time);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetRecordTimeResult(int result) {
		Log.e(TAG, "vRetSetRecordTimeResult:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_RECORD_TIME");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetNpcSettingsRecordPlanTime(int msgId, int result) {
		Log.e(TAG, "ACK_vRetSetNpcSettingsRecordPlanTime:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_SET_RECORD_PLAN_TIME");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The record plan time arrives as a String and is forwarded unparsed.
	 */
	@Override
	public void vRetGetRecordPlanTimeResult(String time) {
		Log.e(TAG, "vRetGetRecordPlanTimeResult:" + time);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_RECORD_PLAN_TIME");
		intent.putExtra("time", time);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetRecordPlanTimeResult(int result) {
		Log.e(TAG, "vRetSetRecordPlanTimeResult:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_RECORD_PLAN_TIME");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Acknowledges only the send. The zone outcome comes from vRetDefenceAreaResult with a result
	 * other than 1.
	 */
	@Override
	public void ACK_vRetSetDefenceArea(int msgId, int result) {
		Log.e(TAG, "ACK_vRetSetDefenceArea:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_SET_DEFENCE_AREA");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Acknowledgement for the clear request. The device outcome follows in
	 * vRetClearDefenceAreaState.
	 */
	@Override
	public void ACK_vRetClearDefenceAreaState(int msgId, int result) {
		Log.e(TAG, "ACK_vRetClearDefenceAreaState:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_CLEAR_DEFENCE_AREA");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetClearDefenceAreaState(int result) {
		Log.e(TAG, "vRetClearDefenceAreaState:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_CLEAR_DEFENCE_AREA");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetGetDefenceArea(int msgId, int result) {
		Log.e(TAG, "ACK_vRetGetDefenceArea:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_GET_DEFENCE_AREA");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * result 1 means the zone table reply, and the ArrayList of int arrays is attached as a
	 * serializable extra. Any other result is the outcome of a set, and it carries group and item
	 * instead of the list. Example: result 0 with group 2 and item 5 goes to RET_SET_DEFENCE_AREA
	 * with those two values.
	 */
	@Override
	public void vRetDefenceAreaResult(int result,
									  ArrayList<int[]> zoneinfo_list, int group, int item) {
		Log.e(TAG, "vRetDefenceAreaResult:" + result);
		if (result == 1) {
			Intent intent = new Intent();
			intent.putExtra("result", result);
			intent.setAction("com.valtatro.RET_GET_DEFENCE_AREA");
			intent.putExtra("data", zoneinfo_list);
			MyApp.app.sendBroadcast(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", result);
			intent.setAction("com.valtatro.RET_SET_DEFENCE_AREA");
			intent.putExtra("group", group);
			intent.putExtra("item", item);
			MyApp.app.sendBroadcast(intent);
		}
	}

	/**
	 * Handles special codes only, and no broadcast is sent for any other result. 9997 asks
	 * P2PClient to refresh the device with its stored password and IP. 9998, 9999 and 9996 map to
	 * states 4, 3 and 5 as in ACK_vRetGetDefenceStates. 9995 marks the contact offline. Example:
	 * result 0 is only logged.
	 */
	@Override
	public void ACK_vRetSetRemoteDefence(String contactId, int type, int result) {
		Log.e(TAG, "ACK_vRetSetRemoteDefence:" + result);
		Log.e("remote_defence", "ACK_vRetSetRemoteDefence--contactId="
				+ contactId + "---result=" + result);

		if (result == 9997) {
			Contact contact = FList.getInstance().isContact(contactId);
			if (contact != null) {
				P2PClient.getInstance();
				// The refresh needs the contact's stored password and IP, so it is skipped when
				// the id is not in FList.
				P2PClient.refreshDevice(contactId, contact.contactPassword,
						contact.getDeviceIp());
			}
		} else if (result == 9998) {
			FList.getInstance().setDefenceState(contactId, 4);
			Intent intent = new Intent();
			intent.putExtra("state", 4);
			intent.putExtra("contactId", contactId);
			intent.setAction("com.valtatro.RET_GET_REMOTE_DEFENCE");
			MyApp.app.sendBroadcast(intent);
		} else if (result == 9999) {
			FList.getInstance().setDefenceState(contactId, 3);
			Intent intent = new Intent();
			intent.putExtra("state", 3);
			intent.putExtra("contactId", contactId);
			intent.setAction("com.valtatro.RET_GET_REMOTE_DEFENCE");
			MyApp.app.sendBroadcast(intent);
		} else if (result == 9996) {
			Intent intent = new Intent();
			intent.putExtra("state", 5);
			intent.putExtra("contactId", contactId);
			intent.setAction("com.valtatro.RET_GET_REMOTE_DEFENCE");
			MyApp.app.sendBroadcast(intent);
		} else if (result == 9995) {
			// 更新设备不在线
			Contact contact = FList.getInstance().isContact(contactId);
			if (contact != null) {
				// The offline mark is written straight into the shared Contact object, so every
				// screen reading FList sees it without a reload.
				contact.onLineState = 0;
				// This broadcast carries no state extra, so receivers reading state get their own
				// default value.
				Intent intent = new Intent();
				intent.putExtra("contactId", contactId);
				intent.setAction("com.valtatro.RET_GET_REMOTE_DEFENCE");
				MyApp.app.sendBroadcast(intent);
			}
		}
	}

	@Override
	public void ACK_vRetSetRemoteRecord(int msgId, int result) {
		Log.e(TAG, "ACK_vRetSetRemoteRecord:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_SET_REMOTE_RECORD");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * result 1 is stored as defence state 1, and every other result is stored as 0. The broadcast
	 * carries the raw result, not the stored value. Example: result 2 stores 0 but broadcasts
	 * state 2.
	 */
	@Override
	public void vRetGetRemoteDefenceResult(String did, int result) {
		Log.e(TAG, "vRetGetRemoteDefenceResult:" + result + "contactId:" + did);
		if (result == 1) {
			FList.getInstance().setDefenceState(did, 1);
		} else {
			FList.getInstance().setDefenceState(did, 0);
		}
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_REMOTE_DEFENCE");
		intent.putExtra("state", result);
		intent.putExtra("contactId", did);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Same device id pattern as vRetGetMotionResult. The first int becomes deviceId and the status
	 * is sent as state.
	 */
	@Override
	public void vRetGetRemoteRecordResult(int result, int status) {
		Log.e(TAG, "vRetGetRemoteRecordResult:" + status);
		String deviceId = null;
		try {
			deviceId = String.valueOf(result);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_REMOTE_RECORD");

		intent.putExtra("state", status);
		intent.putExtra("deviceId", deviceId);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Unlike the get path above, the setter leaves FList unchanged. Stored defence state only
	 * changes when a get result or an acknowledgement code arrives.
	 */
	@Override
	public void vRetSetRemoteDefenceResult(String did, int result) {
		Log.e(TAG, "vRetSetRemoteDefenceResult:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_REMOTE_DEFENCE");
		intent.putExtra("state", result);
		intent.putExtra("contactId", did);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The outcome is sent under state, not result, so it matches the getter's key.
	 */
	@Override
	public void vRetSetRemoteRecordResult(int result) {
		Log.e(TAG, "vRetSetRemoteRecordResult:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_REMOTE_RECORD");
		intent.putExtra("state", result);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetInitPassword(int msgId, int result) {
		Log.e(TAG, "ACK_vRetSetInitPassword:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_SET_INIT_PASSWORD");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The device's reply to setting the initial password, after the acknowledgement above.
	 */
	@Override
	public void vRetSetInitPasswordResult(int result) {
		Log.e(TAG, "vRetSetInitPasswordResult******:" + result);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_INIT_PASSWORD");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * srcId is converted to a String so the deviceId extra has the same type as in other handlers.
	 */
	@Override
	public void ACK_vRetGetDeviceVersion(int srcId, int msgId,
										 int result) {
		Log.e(TAG, "ACK_vRetGetDeviceVersion:" + result);
		String deviceId = null;
		try {
			deviceId = String.valueOf(srcId);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("deviceId", deviceId);
		intent.setAction("com.valtatro.ACK_RET_GET_DEVICE_INFO");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The version numbers are forwarded as separate ints, and contactId is turned into a String so
	 * receivers compare it with the String ids used elsewhere.
	 */
	@Override
	public void vRetGetDeviceVersion(int result, String cur_version,
									 int iUbootVersion, int iKernelVersion, int iRootfsVersion,
									 int contactId) {
		Log.e(TAG, "vRetGetDeviceVersion:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("cur_version", cur_version);
		intent.putExtra("iUbootVersion", iUbootVersion);
		intent.putExtra("iKernelVersion", iKernelVersion);
		intent.putExtra("iRootfsVersion", iRootfsVersion);
		intent.putExtra("contactId", String.valueOf(contactId));
		intent.setAction("com.valtatro.RET_GET_DEVICE_INFO");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetCheckDeviceUpdate(int msgId, int result) {
		Log.e(TAG, "ACK_vRetCheckDeviceUpdate:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_CHECK_DEVICE_UPDATE");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * FList.setUpdate records the upgrade flag and versions before the broadcast. A receiver that
	 * reads FList when the broadcast arrives sees the new values.
	 */
	@Override
	public void vRetCheckDeviceUpdate(String contactId, int result,
									  String cur_version, String upg_version) {
		Log.e("vRetCheckDeviceUpdate", "vRetCheckDeviceUpdate:" + result
				+ "cur_version-->" + cur_version + "upg_version-->"
				+ upg_version);
		// 更新软件升级标示
		FList.getInstance().setUpdate(contactId, result, cur_version,
				upg_version);

		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("cur_version", cur_version);
		intent.putExtra("upg_version", upg_version);
		intent.putExtra("contactId", contactId);
		intent.setAction("com.valtatro.RET_CHECK_DEVICE_UPDATE");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Only confirms that the update command was sent. Progress arrives in vRetDoDeviceUpdate.
	 */
	@Override
	public void ACK_vRetDoDeviceUpdate(int msgId, int result) {
		Log.e(TAG, "ACK_vRetDoDeviceUpdate:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_DO_DEVICE_UPDATE");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Forwards the update result with a value, keyed by contactId, so receivers can track progress
	 * per device.
	 */
	@Override
	public void vRetDoDeviceUpdate(String contactId, int result, int value) {

		Log.e(TAG, "vRetDoDeviceUpdate:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("value", value);
		intent.putExtra("contactId", contactId);
		intent.setAction("com.valtatro.RET_DO_DEVICE_UPDATE");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetCancelDeviceUpdate(int msgId, int result) {
		Log.e(TAG, "ACK_vRetCancelDeviceUpdate:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_CANCEL_DEVICE_UPDATE");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The device's answer to cancelling an update.
	 */
	@Override
	public void vRetCancelDeviceUpdate(int result) {
		Log.e(TAG, "vRetCancelDeviceUpdate:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_CANCEL_DEVICE_UPDATE");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Acknowledges the playback list request. The file names follow in vRetGetRecordFiles.
	 */
	@Override
	public void ACK_vRetGetRecordFileList(int msgId, int result) {
		Log.e(TAG, "ACK_vRetGetRecordFileList:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_GET_PLAYBACK_FILES");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * option0 and option1 stay bytes in the intent, so receivers must read them with getByteExtra.
	 * getIntExtra would return the default.
	 */
	@Override
	public void vRetGetRecordFiles(String[] recordList, byte option0,
								   byte option1) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_PLAYBACK_FILES");
		intent.putExtra("recordList", recordList);
		intent.putExtra("option0", option0);
		intent.putExtra("option1", option1);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * No broadcast is sent here. FList.frushContact receives the arrays and is responsible for any
	 * update notice, and onLineUpdate is not passed on.
	 */
	@Override
	public void vRetGetFriendStatus(int result, String[] DidArray,
									int[] DeviceTypeArray, int[] StatusArray, boolean onLineUpdate) {
		Log.e(TAG, "vRetGetFriendStatus:" + result);
		FList.getInstance().frushContact(result, DidArray, DeviceTypeArray,
				StatusArray);

	}

	/**
	 * msgFlag is sent as a String, the same type the Message records built in vRetMessage use for
	 * msgFlag.
	 */
	@Override
	public void ACK_vRetMessage(int msgFlag, int result) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RECEIVE_MSG");
		intent.putExtra("msgFlag", String.valueOf(msgFlag));
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Messages from ids not in FList are dropped without a trace. For a known sender the message
	 * is stored, the contact's unread counter is raised, listeners are told to refresh, and a
	 * sound is played.
	 */
	@Override
	public void vRetMessage(String did, String message) {
		final Contact contact = FList.getInstance().isContact(did);
		if (contact != null) {
			Message msg = new Message();
			// The logged-in account id, NpcCommon.mThreeNum, is both the active user and the
			// recipient, so the stored row belongs to the current account.
			msg.activeUser = NpcCommon.mThreeNum;
			msg.fromId = did;
			msg.toId = NpcCommon.mThreeNum;
			msg.msg = message;
			// The receive time is stored as epoch milliseconds in a String.
			msg.msgTime = String.valueOf(System.currentTimeMillis());
			msg.msgFlag = "-1";
			msg.msgState = "4";
			// The counter lives on the shared Contact object, so any view of FList sees the new
			// unread count at once.
			contact.messageCount++;
			// The row is written before the refresh broadcast, so a receiver that reloads from
			// DataManager finds the new message.
			DataManager.insertMessage(MyApp.app, msg);
			// 通知示接收到消息
			Intent intent = new Intent();
			intent.setAction("com.valtatro.refresh.contants");
			MyApp.app.sendBroadcast(intent);

			MusicManger.getInstance().playMsgMusic();
		}
	}

	/**
	 * The msg text is not read. The method only sends two refresh broadcasts, the first under a
	 * different action prefix than the rest of this class.
	 */
	@Override
	public void vRetSysMessage(String msg) {
		Intent intent = new Intent();
		intent.setAction("com.landalia.REFRESH");
		MyApp.app.sendBroadcast(intent);
		intent = new Intent();
		intent.setAction("com.valtatro.RECEIVE_SYS_MSG");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The payload is decoded with the platform default charset, and incoming_cmd is used as the
	 * sender's device id. An exact disconnect string ends with a disconnect broadcast. A payload
	 * whose first 11 characters match the call marker produces an alarm record and may raise an
	 * alarm. Any other payload falls through to the generic broadcast at the end.
	 */
	@Override
	public void vRetCustomCmd(int incoming_cmd, int recv_len, byte[] data) {
		String s = new String(data);
		try {
			String incomingCmd = String.valueOf(incoming_cmd);
			// substring throws for payloads shorter than 11 characters. The catch below swallows
			// that exception, so such payloads skip both special cases and still reach the generic
			// broadcast.
			String content0 = s.substring(0, 11);
			// The whole string is compared, not the 11-character prefix. The return also skips the
			// generic broadcast at the end.
			if (s.equals("anerfa:disconnect")) {
				Intent intent = new Intent();
				intent.setAction("com.valtatro.RET_CUSTOM_CMD_DISCONNECT");
				intent.putExtra("contactId", incomingCmd);
				MyApp.app.sendBroadcast(intent);
				return;
			} else if (content0.equals("anerfa:call")) {

				// 设备呼叫来电就需要产生报警记录

				AlarmRecord record = new AlarmRecord();
				// Every call creates a record, even when the popup is suppressed below. The alarm
				// history therefore still lists calls that were not shown.
				record.alarmTime = String.valueOf(System.currentTimeMillis());
				record.deviceId = incomingCmd;
				record.alarmType = 13;
				record.activeUser = NpcCommon.mThreeNum;
				// group and item are set to -1 because a call is not tied to a defence zone.
				record.group = -1;
				record.item = -1;
				// The record is written through P2PConnect.mContext, not MyApp.app. That context
				// must be set before calls can arrive.
				DataManager.insertAlarmRecord(P2PConnect.mContext, record);
				Intent intent = new Intent();
				intent.setAction("com.valtatro.REFRESH_ALARM_RECORD");
				P2PConnect.mContext.sendBroadcast(intent);

				// Both values come from the user's settings: the time an alarm was last ignored,
				// and the quiet interval in seconds.
				long ignoreAlarmTime = SharedPreferencesManager.getInstance()
						.getIgnoreAlarmTime(MyApp.app);
				int alarmTimeInterval = SharedPreferencesManager.getInstance()
						.getAlarmTimeInterval(MyApp.app);

				// 设备呼叫来电就需要弹出报警窗口
				if ((System.currentTimeMillis() - ignoreAlarmTime) < (alarmTimeInterval * 1000)
						|| (FList.getInstance().isContact(String.valueOf(incoming_cmd)) != null && FList.getInstance().isContact(String.valueOf(incoming_cmd)).notifyType != 0)) {
					// Returning here also skips the generic broadcast at the end of the method.
					return;
				} else {
					// Nothing is being watched, so the alarm activity is opened directly.
					if (MonitorDeviceID.equals("")) {
						Intent messageIntent = new Intent();
						// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
						// a context that is not an Activity.
						messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						messageIntent.setClass(P2PConnect.mContext,
								AlarmWithPictrueActivity.class);
						messageIntent.putExtra("alarm_id", incoming_cmd);
						messageIntent.putExtra("alarm_type", 13);
						// These extras describe an alarm with no picture, no zones and no sensor
						// name, so the activity shows a plain call alarm.
						messageIntent.putExtra("isSupport", false);
						messageIntent.putExtra("group", 0);
						messageIntent.putExtra("item", 0);
						messageIntent.putExtra("isSupportDelete", false);
						messageIntent.putExtra("time",
								String.valueOf(System.currentTimeMillis()));
						messageIntent.putExtra("imageCounts", 0);
						messageIntent.putExtra("picture", "");
						messageIntent.putExtra("hasPictrue", false);
						messageIntent.putExtra("alarmTime", String.valueOf(System.currentTimeMillis()));
						messageIntent.putExtra("sensorName", "");
						messageIntent.putExtra("mainType", 5);
						messageIntent.putExtra("subType", 0);
						P2PConnect.mContext.startActivity(messageIntent);
					} else if (MonitorDeviceID.equals(incomingCmd)) {
						Log.i("dxsalarmmessage", "正在监控此设备"+incomingCmd+"MonitorDeviceID-->"+MonitorDeviceID);
					} else {
						// Another device is being watched, so the alarm is sent to the monitor
						// screen as a broadcast and no activity is opened over it.
						Log.i("dxsalarmmessage", "正在监控但不是此设备"+incomingCmd+"MonitorDeviceID-->"+MonitorDeviceID);
						Intent toMonIntent = new Intent();
						toMonIntent.setAction("com.valtatro.MONITOR_NEWDEVICEALARMING");
						toMonIntent.putExtra("messagetype",2);
						// The AlarmMessage carries the same alarm type 13 and main type 5 as the
						// activity extras above, so both display paths receive the same
						// description.
						toMonIntent.putExtra("alarmMessage", new AlarmMessage(incomingCmd, 13, false, 0, 0,false, "", 5, 0));
						toMonIntent.putExtra("contactId", incomingCmd);
						toMonIntent.putExtra("CustomCmdDoorAlarm",true);
						toMonIntent.putExtra("alarm_type", 13);
						MyApp.app.sendBroadcast(toMonIntent);
					}
				}
			}

		} catch (Exception e) {

		}
		// Reached by every payload that did not return early, including the call marker once an
		// alarm is raised. It forwards the raw bytes and the int sender id.
		Intent intent = new Intent();
		intent.setAction("com.valtatro.USER_DEFINDE_MESSAGE");
		intent.putExtra("fromwhichdevice", incoming_cmd);
		intent.putExtra("Data", data);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Not part of the callback interface. Callers use it to raise an alarm carrying a custom text.
	 * Unlike the call path in vRetCustomCmd, it creates no record, skips the quiet-interval check,
	 * and sends to the monitor screen whenever MonitorDeviceID is non-empty, even when it equals
	 * the sender.
	 */
	public void toAlarm(int incoming_cmd,String customMessage){
		if (MonitorDeviceID.equals("")) {// 没在监控画面
			Intent messageIntent = new Intent();
			messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The activity is started on MyApp.app. NEW_TASK is therefore required, as in
			// vRetCustomCmd.
			messageIntent.setClass(P2PConnect.mContext, AlarmWithPictrueActivity.class);
			messageIntent.putExtra("alarm_id", incoming_cmd);
			messageIntent.putExtra("alarm_type", 999);
			messageIntent.putExtra("isSupport", false);
			messageIntent.putExtra("group", 0);
			messageIntent.putExtra("item", 0);
			messageIntent.putExtra("isSupportDelete", false);
			messageIntent.putExtra("time", String.valueOf(System.currentTimeMillis()));
			messageIntent.putExtra("imageCounts",0);
			messageIntent.putExtra("picture","");
			messageIntent.putExtra("hasPictrue",false);
			messageIntent.putExtra("alarmTime", String.valueOf(System.currentTimeMillis()));
			messageIntent.putExtra("sensorName", "");
			messageIntent.putExtra("mainType", 7);
			messageIntent.putExtra("subType", 0);
			// customMsg carries the caller's text. The same key is used in the broadcast branch,
			// so either display path can show it.
			messageIntent.putExtra("customMsg",customMessage);
			MyApp.app.startActivity(messageIntent);

		}else{
			Intent toMonIntent = new Intent();
			toMonIntent.setAction("com.valtatro.MONITOR_NEWDEVICEALARMING");
			toMonIntent.putExtra("messagetype",2);
			// The sender is converted to a String here. The activity branch above passes it as an
			// int under alarm_id.
			toMonIntent.putExtra("contactId", String.valueOf(incoming_cmd));
			toMonIntent.putExtra("CustomCmdDoorAlarm",true);
			toMonIntent.putExtra("customMsg",customMessage);
			toMonIntent.putExtra("alarm_type", 999);
			MyApp.app.sendBroadcast(toMonIntent);
		}
	}
	/**
	 * The acknowledgement for a custom command is only logged. No receiver learns of it.
	 */
	@Override
	public void ACK_vRetCustomCmd(int msgId, int result) {
		Log.e("my", String.valueOf(result));
	}

	/**
	 * Tells receivers that the device rejected a request as unsupported, keyed by deviceId.
	 */
	@Override
	public void vRetDeviceNotSupport(String contactID) {
		Log.e("my", "vRetDeviceNotSupport");
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_DEVICE_NOT_SUPPORT");
		intent.putExtra("deviceId", contactID);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The acknowledgement state is sent under result.
	 */
	@Override
	public void ACK_vRetSetImageReverse(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_VRET_SET_IMAGEREVERSE");
		intent.putExtra("result", state);
		MyApp.app.sendBroadcast(intent);

	}

	/**
	 * The device's answer to an image reverse change is ignored. Only the acknowledgement above
	 * reaches receivers.
	 */
	@Override
	public void vRetSetImageReverse(int state) {

	}

	/**
	 * The flip setting is forwarded under type.
	 */
	@Override
	public void vRetGetImageReverseResult(int type) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_IMAGE_REVERSE");
		intent.putExtra("type", type);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetInfraredSwitch(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_SET_INFRARED_SWITCH");
		intent.putExtra("result", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Same device id pattern as the motion getter. The first int becomes deviceId and status is
	 * sent as state.
	 */
	@Override
	public void vRetGetInfraredSwitch( int result,int status) {
		String deviceId = null;
		try {
			deviceId = String.valueOf(result);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_INFRARED_SWITCH");
		intent.putExtra("state", status);
		intent.putExtra("deviceId", deviceId);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The device's answer to an infrared change is ignored. Only the acknowledgement reaches
	 * receivers.
	 */
	@Override
	public void vRetSetInfraredSwitch(int state) {

	}

	/**
	 * The action for this set acknowledgement contains GET. Receivers must register for this exact
	 * string.
	 */
	@Override
	public void ACK_vRetSetWiredAlarmInput(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_GET_WIRED_ALARM_INPUT");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);

	}

	/**
	 * Same pattern as the wired input acknowledgement. The action string contains GET.
	 */
	@Override
	public void ACK_vRetSetWiredAlarmOut(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_GET_WIRED_ALARM_OUT");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);

	}

	/**
	 * Also sent under an action containing GET, despite acknowledging a set.
	 */
	@Override
	public void ACK_vRetSetAutomaticUpgrade(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_GET_AUTOMATIC_UPGRADE");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);

	}

	@Override
	public void vRetGetWiredAlarmInput(int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_WIRED_ALARM_INPUT");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetGetWiredAlarmOut(int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_WIRED_ALARM_OUT");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * This action is spelled without the final E of the acknowledgement action above. A receiver
	 * that needs both must register both strings.
	 */
	@Override
	public void vRetGetAutomaticUpgrade(int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_AUTOMATIC_UPGRAD");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The set results for wired input, wired output and automatic upgrade are discarded. Only the
	 * acknowledgements reach receivers.
	 */
	@Override
	public void vRetSetWiredAlarmInput(int state) {

	}

	@Override
	public void vRetSetWiredAlarmOut(int state) {

	}

	@Override
	public void vRetSetAutomaticUpgrade(int result) {

	}

	/**
	 * Forwards msgId with the state so receivers can match the acknowledgement to the request they
	 * sent.
	 */
	@Override
	public void ACK_VRetSetVisitorDevicePassword(int msgId, int state) {
		Log.i("dxssetting", "state-->"+state);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_SET_VISITOR_DEVICE_PASSWORD");
		intent.putExtra("state", state);
		intent.putExtra("msgId", msgId);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The device outcome is sent under result, while the acknowledgement above uses state.
	 */
	@Override
	public void vRetSetVisitorDevicePassword(int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_VISITOR_DEVICE_PASSWORD");
		intent.putExtra("result", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Acknowledgement state for a time zone change.
	 */
	@Override
	public void ACK_vRetSetTimeZone(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_SET_TIME_ZONE");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetGetTimeZone(int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_TIME_ZONE");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The outcome of a time zone change is not forwarded.
	 */
	@Override
	public void vRetSetTimeZone(int state) {

	}

	/**
	 * Capacities and the card id are forwarded as raw ints. The card id is logged only after the
	 * broadcast.
	 */
	@Override
	public void vRetGetSdCard(int total_capacity, int remain_capacity,
							  int SDcardID, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_SD_CARD_CAPACITY");
		intent.putExtra("total_capacity", total_capacity);
		intent.putExtra("remain_capacity", remain_capacity);
		intent.putExtra("SDcardID", SDcardID);
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
		Log.e("sdid", String.valueOf(SDcardID));

	}

	/**
	 * The acknowledgement for the capacity request, sent under result.
	 */
	@Override
	public void ACK_vRetGetSDCard(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_GET_SD_CARD_CAPACITY");
		intent.putExtra("result", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The action uses GET although this acknowledges a format request.
	 */
	@Override
	public void ACK_vRetSdFormat(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_GET_SD_CARD_FORMAT");
		intent.putExtra("result", state);
		MyApp.app.sendBroadcast(intent);

	}

	@Override
	public void vRetSdFormat(int result) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_SD_CARD_FORMAT");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);

	}

	/**
	 * Uses the same extra keys as the SD card reply, SDcardID included. Only the action differs,
	 * so one parser can read both.
	 */
	@Override
	public void VRetGetUsb(int total_capacity, int remain_capacity,
						   int SDcardID, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_USB_CAPACITY");
		intent.putExtra("total_capacity", total_capacity);
		intent.putExtra("remain_capacity", remain_capacity);
		intent.putExtra("SDcardID", SDcardID);
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);

	}

	@Override
	public void ACK_vRetSetGPIO(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_SET_GPIO");
		intent.putExtra("result", state);
		MyApp.app.sendBroadcast(intent);

	}

	/**
	 * Not an interface override. It sends its own action so callers can acknowledge this GPIO
	 * variant separately.
	 */
	public void ACK_vRetSetGPIO1_0(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_SET_GPIO1_0");
		intent.putExtra("result", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The single-argument GPIO setter is empty. The two-argument override further down does the
	 * broadcasting.
	 */
	public void vRetSetGPIO(int state) {

	}

	/**
	 * The audio device type is forwarded under type.
	 */
	@Override
	public void vRetGetAudioDeviceType(int type) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_AUDIO_DEVICE_TYPE");
		intent.putExtra("type", type);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Not marked as an override. It broadcasts the pre-record acknowledgement under state.
	 */
	public void ACK_vRetSetPreRecord(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_SET_PRE_RECORD");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetGetPreRecord(int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_PRE_RECORD");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);

	}

	/**
	 * The outcome is sent under result, while the getter above uses state.
	 */
	@Override
	public void vRetSetPreRecord(int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_PRE_RECORD");
		intent.putExtra("result", state);
		MyApp.app.sendBroadcast(intent);


	}

	@Override
	public void ACK_vRetGetSensorSwitchs(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_GET_SENSOR_SWITCH");
		intent.putExtra("result", state);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetSensorSwitchs(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_SET_SENSOR_SWITCH");
		intent.putExtra("result", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The per-sensor switch table is attached as a serializable ArrayList, beside the result code.
	 */
	@Override
	public void vRetGetSensorSwitchs(int result, ArrayList<int[]> data) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_SENSOR_SWITCH");
		intent.putExtra("result", result);
		intent.putExtra("data", data);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetSensorSwitchs(int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_SENSOR_SWITCH");
		intent.putExtra("result", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Set and get lamp replies both carry deviceId and use result for their value.
	 */
	@Override
	public void vRecvSetLAMPStatus( String contactId, int result) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.SET_LAMP_STATUS");
		intent.putExtra("result", result);
		intent.putExtra("deviceId", contactId);
		MyApp.app.sendBroadcast(intent);
	}
	@Override
	public void vRecvGetLAMPStatus(String contactId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.GET_LAMP_STATUS");
		intent.putExtra("result", state);
		intent.putExtra("deviceId",contactId);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The parameters arrive in reverse order, result before msgId. Only result is forwarded.
	 */
	@Override
	public void vACK_RecvSetLAMPStatus(int result, int msgId) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_SET_LAMP_STATUS");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Bit 0 of option separates a full SMTP configuration reply from a set outcome. Example:
	 * option 5 is 101 in binary, so bit 0 is set and the get branch runs. Option 4 has bit 0 clear
	 * and goes to RET_SET_ALARM_EMAIL.
	 */
	@Override
	public void vRetAlarmEmailResultWithSMTP(int option, String email,
											 int smtpport, byte encrypt, String[] SmptMessage, byte isSupport) {
		int xA = option & 0x01;

		if (xA == 1) {
			Intent intent = new Intent();
			intent.setAction("com.valtatro.RET_GET_ALARM_EMAIL_WITHSMTP");
			intent.setPackage(MyApp.app.getPackageName());
			// The device id is read from the sixth element of the SMTP array. An array with fewer
			// than six entries throws here, and nothing is broadcast.
			intent.putExtra("contactId",SmptMessage[5]);
			intent.putExtra("result", option);
			intent.putExtra("email", email);
			intent.putExtra("smtpport", smtpport);
			intent.putExtra("SmptMessage", SmptMessage);
			// Both bytes are widened to int so receivers use getIntExtra. Sign extension keeps a
			// negative byte negative.
			intent.putExtra("encrypt", (int) encrypt);
			intent.putExtra("isSupport", (int) isSupport);
			MyApp.app.sendBroadcast(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", option);
			intent.putExtra("email", email);
			intent.setAction("com.valtatro.RET_SET_ALARM_EMAIL");
			intent.setPackage(MyApp.app.getPackageName());
			MyApp.app.sendBroadcast(intent);
		}

	}

	/**
	 * Byte 2 of the payload selects the action among codes 0 to 4. Any other value leaves the
	 * intent without an action, and it is still sent. The whole array is forwarded under result,
	 * and it needs at least three bytes.
	 */
	@Override
	public void vRetPresetMotorPos(byte[] result) {
		Log.e("dxsprepoint", Arrays.toString(result));
		Intent intent = new Intent();
		if (result[2] == 0) {
			intent.setAction("com.valtatro.RET_TOSEE_PRESETMOTOROS");
		} else if (result[2] == 1) {
			intent.setAction("com.valtatro.RET_SET_PRESETMOTOROS");
		} else if (result[2] == 2) {
			intent.setAction("com.valtatro.RET_GET_PRESETMOTOROS");
		} else if (result[2] == 3) {
			intent.setAction("com.valtatro.RET_DELETE_PRESETMOTOROS");
		} else if (result[2] == 4) {
			intent.setAction("com.valtatro.RET_GET_IS_PRESETMOTOROS");
		}
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);

	}

	/**
	 * Same shape as vRetPresetMotorPos, but the codes map to different actions. Example: byte 2
	 * equal to 1 means set in that method and delete here. Code 2 is still broadcast, with no
	 * action.
	 */
	@Override
	public void vRetHxstPresetMotorPos(byte[] result) {
		Log.e("dxsprepoint", "vRetHxstPresetMotorPos:"
				+ Arrays.toString(result));
		Intent intent = new Intent();
		if (result[2] == 0) {
			intent.setAction("com.valtatro.RET_SET_PRESETMOTOROS");
		} else if (result[2] == 1) {
			intent.setAction("com.valtatro.RET_DELETE_PRESETMOTOROS");
		} else if (result[2] == 2) {
			// option 2 sets no action
		} else if (result[2] == 3) {
			intent.setAction("com.valtatro.RET_GET_PRESETMOTOROS");
		} else if (result[2] == 4) {
			intent.setAction("com.valtatro.RET_GET_IS_PRESETMOTOROS");
		}

		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);

	}

	/**
	 * The defence switch status callbacks here take no action.
	 */
	public void vRetDefenceSwitchStatus(int result) {

	}

	public void vRetDefenceSwitchStatusResult(byte[] result) {

	}

	/**
	 * The raw payload is forwarded unparsed, so receivers decode the alarm preset themselves.
	 */
	@Override
	public void vRetAlarmPresetMotorPos(byte[] result) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.P2P_SET_ALARM_PRESET_MOTOR_POS");
		intent.putExtra("result", result);
		MyApp.app.sendBroadcast(intent);

	}

	/**
	 * The IP configuration payload is ignored.
	 */
	@Override
	public void vRetIpConfig(byte[] ipcNetInfo) {

	}

	/**
	 * The visitor password is forwarded as an int, restricted to this app's package.
	 */
	@Override
	public void vRetNPCVistorPwd(int pwd) {
		Intent intent = new Intent();
		intent.putExtra("visitorpwd", pwd);
		intent.setAction("com.valtatro.RET_GET_VISTOR_PASSWORD");
		intent.setPackage(MyApp.app.getPackageName());
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The alarm center callbacks here take no action, so no broadcast results from them.
	 */
	@Override
	public void ACK_vRetGetAlarmCenter(int result, int msgId) {

	}

	@Override
	public void ACK_vRetSetAlarmCenter(int result, int msgId) {

	}

	@Override
	public void vRetGetAlarmCenter(int result, int port, String alarmCenter,
								   int autoEmergency, String protocolList) {

	}

	@Override
	public void vRetSetAlarmCenter(int result) {

	}

	public void vRetDeviceNotSupportAlarmCenter() {

	}

	/**
	 * Forwards both the delete result and the result type. Receivers decide what each combination
	 * means.
	 */
	@Override
	public void vRetDeleteDeviceAlarmID(String deviceId, int deleteResult,
										int resultType) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("deleteResult", deleteResult);
		intent.putExtra("resultType", resultType);
		intent.setAction("com.valtatro.DELETE_BINDALARM_ID");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * result 1 means a language list reply with count, current language and list. Any other result
	 * is treated as a set outcome.
	 */
	@Override
	public void vRetDeviceLanguege(int result, int languegecount,
								   int curlanguege, int[] langueges) {
		if (result == 1) {
			Intent intent = new Intent();
			intent.putExtra("languegecount", languegecount);
			intent.putExtra("curlanguege", curlanguege);
			intent.putExtra("langueges", langueges);
			intent.setAction("com.valtatro.RET_GET_LANGUEGE");
			MyApp.app.sendBroadcast(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", result);
			intent.setAction("com.valtatro.RET_SET_LANGUEGE");
			MyApp.app.sendBroadcast(intent);
		}
	}

	/**
	 * Adjustment results for focus and zoom, keyed by deviceId. The same line is logged under two
	 * tags.
	 */
	@Override
	public void vRetFocusZoom(final String contactId, int result) {
		Log.e(TAG, "vRetFocusZoom:" + result);
		Log.e("vRetFocusZoom", "vRetFocusZoom:" + result);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("deviceId", contactId);
		intent.setAction("com.valtatro.RET_GET_FOCUS_ZOOM");
		MyApp.app.sendBroadcast(intent);
	}


	/**
	 * The device id stays an int here, unlike most deviceId extras in this class, so receivers
	 * must read it with getIntExtra.
	 */
	@Override
	public void vRetGetAllarmImage(int deviceId, String filename, int errorCode) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("filename", filename);
		intent.putExtra("errorCode", errorCode);
		intent.setAction("com.valtatro.RET_GET_ALLARMIMAGE");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * data[1] selects the action and data[2] is forwarded as the byte boption. The payload must
	 * hold at least three bytes. Codes missing from the switch are still broadcast, with no
	 * action. Example: data[1] equal to 0x0A goes to RET_GET_CURRENT_WORKMODE.
	 */
	@Override
	public void vRetFishEyeData(int iSrcID, byte[] data, int size) {
		Intent intent = new Intent();
		intent.putExtra("iSrcID", iSrcID);
		// boption is put as a byte, so receivers must use getByteExtra.
		intent.putExtra("boption", data[2]);
		intent.putExtra("data", data);
		Log.e("vRetFishEyeData", "iSrcID-->" + iSrcID + "--data-->"
				+ Arrays.toString(data));
		switch (data[1]) {
		case (byte) 0x02:
			intent.setAction("com.valtatro.RET_SET_IPC_WORKMODE");
			break;
		case (byte) 0x04:
			intent.setAction("com.valtatro.RET_SET_SENSER_WORKMODE");
			break;
		case (byte) 0x06:
			intent.setAction("com.valtatro.RET_SET_SCHEDULE_WORKMODE");
			break;
		case (byte) 0x08:
			intent.setAction("com.valtatro.RET_DELETE_SCHEDULE");
			break;
		case (byte) 0x0A:
			intent.setAction("com.valtatro.RET_GET_CURRENT_WORKMODE");
			break;
		case (byte) 0x0C:
			intent.setAction("com.valtatro.RET_GET_SENSOR_WORKMODE");
			break;
		case (byte) 0x0E:
			intent.setAction("com.valtatro.RET_GET_SCHEDULE_WORKMODE");
			break;
		case (byte) 0x10:
			intent.setAction("com.valtatro.RET_SET_ALLSENSER_SWITCH");
			break;
		case (byte) 0x12:
			intent.setAction("com.valtatro.RET_GET_ALLSENSER_SWITCH");
			break;
		case (byte) 0x14:
			intent.setAction("com.valtatro.RET_SET_LOWVOL_TIMEINTERVAL");
			break;
		case (byte) 0x16:
			intent.setAction("com.valtatro.RET_GET_LOWVOL_TIMEINTERVAL");
			break;
		case (byte) 0x18:
			intent.setAction("com.valtatro.RET_DELETE_ONE_CONTROLER");
			break;
		case (byte) 0x1A:
			intent.setAction("com.valtatro.RET_DELETE_ONE_SENSOR");
			break;
		case (byte) 0x1C:
			intent.setAction("com.valtatro.RET_CHANGE_CONTROLER_NAME");
			break;
		case (byte) 0x1E:
			intent.setAction("com.valtatro.RET_CHANGE_SENSOR_NAME");
			break;
		case (byte) 0x20:
			intent.setAction("com.valtatro.RET_INTO_LEARN_STATE");
			break;
		case (byte) 0x22:
			intent.setAction("com.valtatro.RET_TURN_SENSOR");
			break;
		case (byte) 0x24:
			intent.setAction("com.valtatro.RET_SHARE_TO_MEMBER");
			break;
		case (byte) 0x25:
			intent.setAction("com.valtatro.RET_GOT_SHARE");
			break;
		case (byte) 0x27:
			intent.setAction("com.valtatro.RET_DEV_RECV_MEMBER_FEEDBACK");
			break;
		case (byte) 0x29:
			intent.setAction("com.valtatro.RET_ADMIN_DELETE_ONE_MEMBER");
			break;
		case (byte) 0x2B:
			intent.setAction("com.valtatro.RET_DELETE_DEV");
			break;
		case (byte) 0x2D:
			intent.setAction("com.valtatro.RET_GET_MEMBER_LIST");
			break;
		case (byte) 0x2F:
			intent.setAction("com.valtatro.RET_SET_ONE_SPECIAL_ALARM");
			break;
		case (byte) 0x31:
			intent.setAction("com.valtatro.RET_GET_ALL_SPECIAL_ALARM");
			break;
		case (byte) 0x33:
			intent.setAction("com.valtatro.RET_GET_LAMPSTATE");
			break;
		case (byte) 0x35:
			intent.setAction("com.valtatro.RET_KEEP_CLIENT");
			break;
		case (byte) 0x3D:
			intent.setAction("com.valtatro.SET_LED_LIGHT");
			break;
		case (byte) 0x3F:
			intent.setAction("com.valtatro.RET_LED_LIGHT");
			break;
		case (byte) 0x41:
			intent.setAction("com.valtatro.RET_SET_SENSOR_PREPOINT");
			break;
		default:
			break;
		}
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The acknowledgement state is logged after it is broadcast.
	 */
	@Override
	public void ACK_VRetGetNvrIpcList(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_GET_NVR_IPC_LIST");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
		Log.e("ACK_VRetGetNvrIpcList", "state=" + state);
	}

	/**
	 * Forwards the NVR channel list with its count under number, keyed by contactId.
	 */
	@Override
	public void vRetGetNvrIpcList(String deviceId, String[] data,
			int length_of_data) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_NVR_IPC_LIST");
		intent.putExtra("contactId", deviceId);
		intent.putExtra("data", data);
		intent.putExtra("number", length_of_data);
		MyApp.app.sendBroadcast(intent);

	}

	/**
	 * AP mode replies use the key id for the device, not deviceId.
	 */
	@Override
	public void vRetSetWifiMode( String id, int result) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_SET_AP_MODE");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetAPModeSurpport(String did, int result) {
		Intent intent = new Intent();
		intent.putExtra("id", did);
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_AP_MODESURPPORT");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * FList stores the device's main and sub type before the broadcast, so receivers reading FList
	 * on arrival see the new types.
	 */
	@Override
	public void vRetDeviceType(String contactId, int mainType, int subType) {
		FList.getInstance().setDeviceType(contactId, mainType, subType);
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_DEVICE_TYPE");
		intent.putExtra("id", contactId);
		intent.putExtra("mainType", mainType);
		intent.putExtra("subType", subType);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * boption is not forwarded. Receivers get only state and deviceId.
	 */
	@Override
	public void ACK_VRetGetNvrInfo(String deviceId, int boption, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_GET_NVRINFO");
		intent.putExtra("state", state);
		intent.putExtra("deviceId", deviceId);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Here boption comes from data[1], while vRetFishEyeData takes data[2]. Each receiver must
	 * read the byte its own sender used.
	 */
	@Override
	public void vRetNVRInfo(int iSrcID, byte[] data, int len) {
		Intent intent = new Intent();
		intent.putExtra("iSrcID", iSrcID);
		intent.putExtra("boption", data[1]);
		intent.putExtra("data", data);
		intent.setAction("com.valtatro.RET_GET_NVRINFO");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Reports the focus or zoom position. value holds the position.
	 */
	@Override
	public void vRetGetFocusZoom(final String contactId, int result, int value) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", contactId);
		intent.putExtra("result", result);
		intent.putExtra("value", value);
		intent.setAction("com.valtatro.RET_GET_FOCUS_ZOOM_POSITION");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetFocusZoom(String contactId, int result, int value) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", contactId);
		intent.putExtra("result", result);
		intent.putExtra("value", value);
		intent.setAction("com.valtatro.RET_SET_FOCUS_ZOOM_POSITION");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Only status is forwarded, under result. contactId is not included.
	 */
	@Override
	public void vRetSetGPIO(String contactId, int status) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_SET_GPIO");
		intent.putExtra("result", status);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * GPIO level reports through this callback are ignored. vRetGPIOStatus handles the byte form.
	 */
	@Override
	public void vRetGetGPIO(String contactId, int deviceNo, int level) {
	}
	/**
	 * data[1] is forwarded as the byte boption next to the full payload. Get and set share this
	 * layout.
	 */
	@Override
	public void vRetGetDefenceWorkGroup(String iSrcID, byte[] data) {
		Intent intent = new Intent();
		intent.putExtra("iSrcID", iSrcID);
		intent.putExtra("data", data);
		intent.putExtra("boption", data[1]);
		intent.setAction("com.valtatro.RET_GET_DEFENCE_WORK_GROUP");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetDefenceWorkGroup(String iSrcID, byte[] data) {
		Intent intent = new Intent();
		intent.putExtra("iSrcID", iSrcID);
		intent.putExtra("data", data);
		intent.putExtra("boption", data[1]);
		intent.setAction("com.valtatro.RET_SET_DEFENCE_WORK_GROUP");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * data[1] equal to 0x01 or 0x6B marks a configuration reply. Every other value is treated as a
	 * set outcome. Both broadcasts are limited to this app's package.
	 */
	@Override
	public void vRetFTPConfigInfo(String iSrcID, byte[] data) {
		if ((data[1] == 0x01 || data[1] == 0x6B)) {
			Intent intent = new Intent();
			intent.putExtra("iSrcID", iSrcID);
			intent.putExtra("data", data);
			intent.setAction("com.valtatro.RET_GET_FTP_CONFIG_INFO");
			intent.setPackage(MyApp.app.getPackageName());
			MyApp.app.sendBroadcast(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("iSrcID", iSrcID);
			intent.putExtra("data", data);
			intent.setAction("com.valtatro.RET_SET_FTP_CONFIG_INFO");
			intent.setPackage(MyApp.app.getPackageName());
			MyApp.app.sendBroadcast(intent);
		}
	}

	/**
	 * The switch value is sent under value. The setter below uses result.
	 */
	@Override
	public void vRetGetDefenceSwitch(int value) {
		Intent intent = new Intent();
		intent.putExtra("value", value);
		intent.setAction("com.valtatro.RET_GET_DEFENCE_SWITCH");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetDefenceSwitch(int result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_SET_DEFENCE_SWITCH");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * data[1] picks the action. For code 0x10, data[2] equal to 0 means a set reply and anything
	 * else means a get. Code 0x11 reuses the preset action that the motor position handlers send,
	 * marked with isNew 1 so receivers can tell which payload format arrived.
	 */
	@Override
	public void vRetDefenceAreaName(String iSrcID, byte[] data) {
		Intent intent = new Intent();
		intent.putExtra("iSrcID", iSrcID);
		intent.putExtra("data", data);
		switch (data[1]) {
		case (byte) 0x03:
			intent.setAction("com.valtatro.RET_GET_DEFENCE_AREA_NAME");
			break;
		case (byte) 0x05:
			intent.setAction("com.valtatro.RET_SET_DEFENCE_AREA_NAME");
			break;
		case (byte) 0x07:
			intent.setAction("com.valtatro.RET_SETTING_LIGHT_CONTROL");
			break;
		case (byte) 0x09:
			intent.setAction("com.valtatro.RET_GET_LIGHT_CONTROL_SETTING");
			break;
		case (byte) 0x10:
			if (data[2] == 0x00) {
				intent.setAction("com.valtatro.RET_SET_VIDEO_COLOR_SWITCH");
			} else {
				intent.setAction("com.valtatro.RET_GET_VIDEO_COLOR_SWITCH");
			}
			break;
		case (byte) 0x11:
			intent.putExtra("isNew", 1);
			intent.setAction("com.valtatro.RET_GET_IS_PRESETMOTOROS");
			break;
		default:
			break;
		}
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_OpenDoor(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_OPEN_DOOR");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Only byte 8 of the payload is used for the levels. getByteBinnery splits it into bits, and
	 * each nonzero entry becomes true. The loop writes one slot per returned entry, so it relies
	 * on at most eight entries.
	 */
	@Override
	public void vRetGPIOStatus(String did, byte[] result) {
		boolean[] gpio = new boolean[8];
		ByteUtils.readShort(result, 2);
		ByteUtils.readInt(result, 4);
		int[] intergpio= Utils.getByteBinnery(result[8],true);
		Log.i("dxsgpio", Arrays.toString(intergpio));
		for (int i = 0; i < intergpio.length; i++) {
			gpio[i] = intergpio[i] == 0 ? false : true;
		}

		Intent intent = new Intent();
		intent.setAction("com.valtatro.GET_GPIO");
		intent.putExtra("Level", gpio);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The raw payload is forwarded so the receiver parses the set result itself.
	 */
	@Override
	public void vRecvSetGPIOStatus(String did, byte[] data) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.SET_GPIO_STATUS");
		intent.putExtra("data", data);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Acknowledgement for the FTP request. The int deviceId parameter is not forwarded.
	 */
	@Override
	public void ACK_vRetGetFTPInfo(int deviceId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_GET_FTP_INFO");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The PIR light result goes to an action named SET, although this callback is a getter.
	 */
	@Override
	public void vRetGetPIRLightControl(int result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_SETPIRLIGHT");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetGetPIRLight(int deviceId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_GET_PIRLight");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetPIRLight(int deviceId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_SET_PIRLight");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Forwards the raw payload with its source id. Parsing is left to the receiver.
	 */
	@Override
	public void vRetFishInfo(String iSrcID, byte[] data) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GETFISHINFO");
		intent.putExtra("iSrcID", iSrcID);
		intent.putExtra("data", data);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetGetDefenceWorkGroup(int deviceId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_GET_DEFENCE_WORK_GROUP");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Acknowledgement for a preset position request, sent under state.
	 */
	@Override
	public void ACK_VRetGetPresetPos(int deviceId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_PRESET_POS");
		intent.putExtra("state", state);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * boption is not forwarded. Receivers see only state and deviceId.
	 */
	@Override
	public void ACK_VRetSetKeepClient(String deviceId,int boption, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_KEEP_CLIENT");
		intent.putExtra("state", state);
		intent.putExtra("deviceId", deviceId);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The snapshot switch value is sent under value. The setter below uses result.
	 */
	@Override
	public void vRetGetAutoSnapshotSwitch(int value) {

		Intent intent = new Intent();
		intent.putExtra("value", value);
		intent.setAction("com.valtatro.RET_GET_AUTO_SNAPSHOT_SWITCH");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetAutoSnapshotSwitch(int result) {

		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_SET_AUTO_SNAPSHOT_SWITCH");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The state extra carries the result parameter. The state parameter is not forwarded.
	 */
	@Override
	public void ACK_VRetGetLed(String contactId, int state, int result) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_GET_LIGHT");
		intent.putExtra("contactId", contactId);
		intent.putExtra("state", result);
		MyApp.app.sendBroadcast(intent);

	}

	/**
	 * As in the get acknowledgement, the result parameter is sent under the key state.
	 */
	@Override
	public void ACK_VRetSetLed(String contactId, int state, int result) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_SET_LIGHT");
		intent.putExtra("contactId", contactId);
		intent.putExtra("state", result);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRecvGetPrepointSurpporte(String contactId, int result) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.GET_PREPOINT_SURPPORTE");
		intent.putExtra("result", result);
		intent.putExtra("deviceId", contactId);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The action string reuses the callback's own name, unlike the uppercase actions elsewhere.
	 */
	@Override
	public void ACK_vRetSetNpcSettingsMotionSens(int msgId, String deviceId,
			int result) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_vRetSetNpcSettingsMotionSens");
		intent.putExtra("result", result);
		intent.putExtra("deviceId", deviceId);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Sensitivity is sent under value for the getter and under result for the setter below.
	 */
	@Override
	public void vRetGetMotionSensResult(int sendsence) {
		Intent intent = new Intent();
		intent.putExtra("value", sendsence);
		intent.setAction("com.valtatro.RET_GET_MOTION_SENS");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetMotionSensResult(int sendsence) {
		Intent intent = new Intent();
		intent.putExtra("result", sendsence);
		intent.setAction("com.valtatro.RET_SET_MOTION_SENS");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * result[1] is the option byte and a quality int is read from offset 2. When that read throws,
	 * quality stays 0. Option 1 means a get reply carrying quality. Any other option is treated as
	 * a set outcome, without the quality extra.
	 */
	@Override
	public void vRetVideoQuality(String contactId, byte[] result) {
		byte option = result[1];
		int quality = 0;
		try {
			quality = ByteUtils.bytesToInt(result, 2);
		} catch (Exception e) {

		}

		Intent intent = new Intent();
		intent.putExtra("contactId", contactId);
		// The option byte is widened to int, so receivers read result with getIntExtra.
		intent.putExtra("result", (int) option);
		if (option == 1) {
			intent.putExtra("quality", quality);
			intent.setAction("com.valtatro.RET_GET_VIDEO_QUALITY");
		} else {
			intent.setAction("com.valtatro.RET_SET_VIDEO_QUALITY");
		}
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetGetVideoQuality(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_GET_VIDEO_QUALITY");
		intent.putExtra("result", state);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetVideoQuality(int msgId, int state) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.ACK_RET_SET_VIDEO_QUALITY");
		intent.putExtra("result", state);
		MyApp.app.sendBroadcast(intent);

	}

	/**
	 * Passes every array and the scene byte to the FList.frushContact overload unchanged, without
	 * a broadcast.
	 */
	@Override
	public void vRetGetIndexFriendStatus(int result, String[] DidArray,
			int[] DeviceTypeArray, int[] StatusArray, int[] deviceMainTypeArray, int[] deviceSubTypeArray, int[] netTypeArray, byte scene, long[] time, int[][] lockInfo, int[][] lockExt, int[] accountGroup, short[] indexArray) {
		FList.getInstance().frushContact(result, DidArray, DeviceTypeArray,
				StatusArray, deviceMainTypeArray, deviceSubTypeArray, netTypeArray, scene, time, lockInfo, lockExt, accountGroup, indexArray);
	}

	/**
	 * IR LED get and set results are not forwarded.
	 */
	@Override
	public void vRetGetIRLEDResult( int state) {

	}

	@Override
	public void vRetSetIRLEDResult(String contactId, int state) {

	}

	/**
	 * Same layout as vRetVideoQuality: the option byte at index 1 and an int from offset 2, which
	 * defaults to 0 when the read throws. Both values are always sent, whatever the option.
	 */
	@Override
	public void vRetGetApIsWifiSetting(String contactId, byte[] result) {
		int option = result[1];
		int isSetting = 0;
		try {
			isSetting = ByteUtils.bytesToInt(result, 2);
		} catch (Exception e) {

		}
		Intent intent = new Intent();
		intent.putExtra("contactId", contactId);
		intent.putExtra("option", (int)option);
		intent.putExtra("isSetting", (int)isSetting);
		intent.setAction("com.valtatro.RET_GET_AP_IS_WIFI_SETTING");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetGetApIsWifiSetting(String contactId, int msgId,
		int state) {

		Intent intent = new Intent();
		intent.putExtra("contactId", contactId);
		intent.putExtra("result", state);
		intent.setAction("com.valtatro.ACK_RET_GET_AP_IS_WIFI_SETTING");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Only the option byte at index 1 is forwarded, widened to int. The rest of the payload is not
	 * sent.
	 */
	@Override
	public void vRetSetApStaWifiInfo(String contactId, byte[] result) {
		byte option = result[1];
		Intent intent = new Intent();
		intent.putExtra("contactId", contactId);
		intent.putExtra("option", (int) option);
		intent.setAction("com.valtatro.RET_SET_AP_STA_WIFI_INFO");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetApStaWifiInfo(String contactId, int msgId,
		int state) {

		Intent intent = new Intent();
		intent.putExtra("contactId", contactId);
		intent.putExtra("result", state);
		intent.setAction("com.valtatro.ACK_RET_SET_AP_STA_WIFI_INFO");
		MyApp.app.sendBroadcast(intent);
	}
	/**
	 * These LED, lock and group message callbacks take no action.
	 */
	@Override
	public void vRetGetLEDResult(String contactId, int state) {

	}

	@Override
	public void vRetSetLEDResult(String contactId, int state) {

	}

	@Override
	public void ACK_vRetSetLockInfo(String did, int boption, int state) {

	}

	@Override
	public void ACK_vRetGetLockInfo(String did, int boption, int state) {

	}

	@Override
	public void vRetLockInfo(String did, byte[] result) {

	}

	/**
	 * AP start replies are keyed by contactId and carry the result.
	 */
	@Override
	public void vRetSetApStart(String contactId, int result) {
		Intent intent = new Intent();
		intent.putExtra("contactId", contactId);
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_AP_START");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetLEDStatus(String did, int boption, int state) {

	}

	@Override
	public void vRetGroupMessage(String did, int deviceGroup, int messageId,
			byte[] msg, int size, int msgtype) {

	}

	@Override
	public void vRetGroupMessageAck(String did, int deviceGroup, int messageId) {

	}

	@Override
	public void vRetOfflineGroupMessage(String did, int deviceGroup,
			int messageId, byte[] msg, int size, int msgType) {

	}

	public void vRetGroupMessageOver() {

	}

	@Override
	public void ACK_vRetSetApStart(String did, int msgId, int result) {
		Intent intent = new Intent();
		intent.putExtra("contactId", did);
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_AP_START");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The account id is not forwarded. The broadcast only signals that the login happened
	 * elsewhere.
	 */
	@Override
	public void vRetLoginAnother(int accountid) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_LOGIN_ANOTHER");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Updates the contact's defence flag directly and sends no broadcast. Ids not in FList are
	 * ignored.
	 */
	@Override
	public void vRetDefenceFrag(String deviceId, int arm) {
		Contact c = FList.getInstance().isContact(deviceId);
		if (c != null) {
			c.setDefenceFlag(arm);
		}
	}

	/**
	 * Hands the permission result to FList, which owns the contact's stored permission value.
	 */
	@Override
	public void ACK_vResult(String deviceId, int result) {
		FList.getInstance().modifyDevicePermision(deviceId, result);
	}

	/**
	 * Of the RTSP callbacks, only this getter forwards the device id.
	 */
	@Override
	public void vRetGetRTSPResult(String did, int result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.putExtra("deviceId", did);
		intent.setAction("com.valtatro.RET_GET_RTSP_TYPE");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetRTSPResult(String did, int result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_SET_RTSP_TYPE");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetRTSPType_M3(String did, int result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_RTSP_TYPE_M3");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetRTSPPWD(String id, int result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_SET_RTSP");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Only the parameter named contactId decides the flag: 9997 passes true and anything else
	 * passes false. The result parameter is not consulted.
	 */
	@Override
	public void ACK_vRetSetUpdateId(String deviceId, int result, int contactId) {
		if (contactId == 9997) {
			FList.getInstance().updateLocalDeviceId(deviceId, true);
		} else {
			FList.getInstance().updateLocalDeviceId(deviceId, false);
		}

	}

	/**
	 * The lock state is forwarded without the device id.
	 */
	@Override
	public void vRetGetLockState(String id, int result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_GET_LOCK_STATE");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The length check guarantees the six MAC bytes starting at index 11 exist, since 11 + 6 = 17.
	 * Shorter payloads are logged and dropped.
	 */
	@Override
	public void vRetGetDeviceIPInfo(String contactId, byte[] data) {
		if (data.length < 17) {
			Log.e(TAG, "vRetGetDeviceIPInfo data error" + Arrays.toString(data));
			return;
		}
		// ByteUtils.toInetAddress reads the address from the payload, and getHostAddress renders
		// it in text form.
		String ipaddressName = ByteUtils.toInetAddress(data).getHostAddress();
		byte[] macaddress = new byte[6];
		// MAC 地址位于第 11 字节起的 6 个字节
		System.arraycopy(data, 11, macaddress, 0, 6);
		// The MAC bytes are joined as hexadecimal pairs separated by colons.
		String macadressName = ByteUtils.toHexString(macaddress, ":");

		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GET_DEVICE_IP_INFO");
		intent.putExtra("ipaddress", ipaddressName);
		intent.putExtra("macaddress", macadressName);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Forwards the garage light payload unparsed with the device id.
	 */
	@Override
	public void vRetRetGarageLightStatus(String id, byte[] data) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.RET_GARAGE_LIGHT_STATUE");
		intent.putExtra("deviceId", id);
		intent.putExtra("data", data);
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The device id is not included, unlike the schedule and state callbacks that follow.
	 */
	@Override
	public void vRetSetWhiteLight(String contactId, int state) {
		Intent intent = new Intent();
		intent.putExtra("result", state);
		intent.setAction("com.valtatro.RET_SET_WHITELIGHT");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetWhiteLightSchedule(String contactId, int state) {
		Intent intent = new Intent();
		intent.putExtra("result", state);
		intent.putExtra("deviceId", contactId);
		intent.setAction("com.valtatro.RET_SET_WHITELIGHT_SCHEDULE");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetGetWhiteLightState(String contactId, int state) {
		Intent intent = new Intent();
		intent.putExtra("result", state);
		intent.putExtra("deviceId", contactId);
		intent.setAction("com.valtatro.RET_GET_WHITELIGHT_STATE");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The broadcast goes out first. Then, because a schedule reply arrived, the contact is marked
	 * as supporting white light. A ContactConfig is created if it is missing, otherwise the
	 * existing one is updated. Unknown ids only get the broadcast.
	 */
	@Override
	public void vRetWhiteLightScheduleTimeSetting(String contactId, byte[] data) {
		Intent intent = new Intent();
		intent.putExtra("data", data);
		intent.putExtra("deviceId", contactId);
		intent.setAction("com.valtatro.RET_WHITELIGHT_SCHEDULETIMESETTING");
		MyApp.app.sendBroadcast(intent);
		if (FList.getInstance().isContact(contactId) != null) {
			if (FList.getInstance().isContact(contactId).getContactConfig() == null) {
				ContactConfig mConfig = new ContactConfig();
				mConfig.setSupportWhiteLight(1);
				FList.getInstance().isContact(contactId)
						.setContactConfig(mConfig);
			} else {
				// isContactWithConfig is used for the update. The creation branch above uses
				// isContact.
				FList.getInstance().isContactWithConfig(contactId)
						.setSupportWhiteLight(1);
			}
		}
	}

	/**
	 * Support results for white light and the doorbell are forwarded without the device id.
	 */
	@Override
	public void vRetGetWhiteLightSupport(String contactId, int state) {
		Intent intent = new Intent();
		intent.putExtra("result", state);
		intent.setAction("com.valtatro.RET_GET_WHITELIGHT_SUPPORT");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSupport443DoorBell(String contactId, int state) {
		Intent intent = new Intent();
		intent.putExtra("result", state);
		intent.setAction("com.valtatro.RET_443_DOORBELL_SUPPORT");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Stores the NPC settings in the contact's ContactConfig, creating one on first use or
	 * updating it in place. No broadcast is sent. srcId is converted to a String for the FList
	 * lookup.
	 */
	@Override
	public void vRetNPCSettings(int srcId, int bAutoRecord,
			int[] iAreaState, int[] iEnviroment) {
		if (FList.getInstance().isContact(String.valueOf(srcId)) != null) {
			if (FList.getInstance().isContact(String.valueOf(srcId))
					.getContactConfig() == null) {
				ContactConfig contactConfig = new ContactConfig(bAutoRecord, iAreaState, iEnviroment);
				FList.getInstance().isContact(String.valueOf(srcId))
						.setContactConfig(contactConfig);
			} else {
				FList.getInstance().isContact(String.valueOf(srcId))
						.getContactConfig()
						.setNPCSetting(bAutoRecord, iAreaState, iEnviroment);
			}
		}
	}

	/**
	 * Only msgType 0x1005 is handled. The UTF-8 JSON must contain every key read below. getString
	 * throws on a missing key, and the catch then drops the whole message, so nothing is stored,
	 * broadcast or recorded.
	 */
	@Override
	public void vRetSystemMsgNotify(long result, int msgType, byte[] data,
			int len) {
		Intent intent = null;
		if (msgType == 0x1005) {// 系统消息中心
			try {

				String temp = new String(data, "utf-8");
				new com.google.gson.Gson();
				JSONObject jsonObject = new JSONObject(temp);

				String topicVersion = jsonObject.getString("topicVersion");
				String showOption = jsonObject.getString("showOption");
				String optOption = jsonObject.getString("optOption");
				String pageIndex = jsonObject.getString("pageIndex");
				String url = jsonObject.getString("url");
				String topicType = jsonObject.getString("topicType");
				String title = jsonObject.getString("title");
				String summary = jsonObject.getString("summary");
				String content = jsonObject.getString("content");

				// The message is bound to the current account, and its id is the numeric result
				// turned into a String.
				BaseMessage message = new SystemMessage(topicVersion,
						showOption, optOption, pageIndex, url,
						NpcCommon.mThreeNum);
				message.topicType = topicType;
				message.title = title;
				message.summary = summary;
				message.content = content;
				// readState 0 and the receive time are set locally, so the message enters the
				// store fresh.
				message.readState = 0;
				message.receiveTime = System.currentTimeMillis();
				message.messageId = String.valueOf(result);
				message.showState = 1;
				message.msgType = 1;

				// The message is added before the broadcast, so receivers that reload from
				// MessageManager see it.
				MessageManager.getInstance().addMessage(message);
				// 发广播
				intent = new Intent();
				intent.setAction("com.valtatro.RET_REFRESH_SYSTEM_MESSAGE");
				intent.putExtra("SystemMesgCenter", message);
				MyApp.app.sendBroadcast(intent);
				// The id is saved for the current account after the broadcast. If an earlier step
				// throws, the id is not saved.
				SharedPreferencesManager.getInstance().putMessageCenterMsgID(
						MyApp.app, message.messageId, NpcCommon.mThreeNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses cmd from the UTF-8 JSON and dispatches on it. The message id is saved for the account
	 * before dispatch, so ids of ignored commands such as 0x01 are recorded too. Any parse failure
	 * is caught and only printed.
	 */
	@Override
	public void vRetAuthManageMsgNotify(long result, byte msgType,
			byte[] data, int len) {
		Intent intent = new Intent();
		try {
			int cmd = 0;
			String temp = new String(data, "UTF-8");
			JSONObject mJson = new JSONObject(temp);
			cmd = mJson.getInt("cmd");
			// An empty account id skips the save, because the id is stored per account.
			if (!TextUtils.isEmpty(NpcCommon.mThreeNum)) {
				SharedPreferencesManager.getInstance().putMsgID(MyApp.app,
						result, NpcCommon.mThreeNum, "permission_message");
			}
			if (cmd == 0x01) {// 不处理

			} else if (cmd == 0x66) {// 权限变更通知
				// cmd 0x66 changes a visitor's permission or deletes the visitor. desID names the
				// visitor, and modifyTime lets FList order changes.
				int desID = mJson.getInt("desID");
				long modifyTime = mJson.getLong("modifyTime");
				int RsFlag = mJson.getInt("RsFlag");

				String key = mJson.getString("key");
				if (key.equals("permission")) {
					String valueStr = mJson.getString("value");
					try {
						// A value that is not numeric is caught here. The permission is then left
						// unchanged, and the flag below is still saved.
						FList.getInstance().updatePermission(
								String.valueOf(desID), Integer.parseInt(valueStr),
								modifyTime);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else if (key.equals("delete")) {
					FList.getInstance().deleteVisitor(String.valueOf(desID), modifyTime);
				}

				// RsFlag is saved after either branch, and also when key matches neither.
				DeviceSyncSPUtils.build().with(MyApp.app).saveLastUpgradeFlag(String.valueOf(RsFlag));
			} else if (cmd == 0xc9) {// 被分享系统消息
				// cmd 0xc9 turns a share invitation into a ShareMessage. The invite code is kept
				// in shareUrl, and the current account id is kept in sharePicture.
				String masterName = mJson.getString("masterName");
				String msg = mJson.getString("msg");
				String inviteCode = mJson.getString("InviteCode");

				MessageManager mMessageManager = MessageManager.getInstance();
				ShareMessage bMessage = new ShareMessage();
				bMessage.sharePicture = NpcCommon.mThreeNum;
				bMessage.messageId = String.valueOf(result);
				bMessage.setShareTitle(masterName);
				bMessage.setShareSummary(msg);
				bMessage.shareUrl = inviteCode;
				bMessage.msgType = 2;
				bMessage.displayOption = ShareMessage.OPTION_ON;
				bMessage.receiveTime = System.currentTimeMillis();
				bMessage.readState = 0;
				bMessage.topicType = "1";
				mMessageManager.addMessage(bMessage);

				// 发广播
				intent = new Intent();
				intent.setAction("com.valtatro.RET_REFRESH_SYSTEM_MESSAGE");
				intent.putExtra("SystemMesgCenter", bMessage);
				intent.setPackage(MyApp.app.getPackageName());
				MyApp.app.sendBroadcast(intent);
			} else if (cmd == 0x67) {// AP配置成功
				// cmd 0x67 reports a completed network setup. It reuses the intent created at the
				// top of the method.
				String contactId = mJson.getString("SessionID");
				String wifiName = mJson.getString("DeviceID");
				// InitPwd arrives as hexadecimal text. It is turned into bytes, decrypted with
				// P2PClient.decrypt, and its first four bytes are read as an int that becomes the
				// decimal password string.
				byte[] pwdArr = Utils.hex2byte(mJson.getString("InitPwd"));
				P2PClient.getInstance();
				// 解密 InitPwd 的密钥
				byte[] testPwd = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
				byte[] kppwd = P2PClient.decrypt(pwdArr, testPwd);
				String tempPwd = String.valueOf(ByteUtils.bytesToInt(kppwd, 0));
				try {
					// The type fields arrive as strings. A value that is not numeric skips the
					// broadcast without logging.
					int deviceType = Integer.parseInt(mJson
							.getString("DeviceType"));
					int deviceSubType = Integer.parseInt(mJson
							.getString("DeviceSubType"));
					int isBind = Integer.parseInt(mJson.getString("isBind"));
					NetworkSuccessMsg networkSuccessMsg = new NetworkSuccessMsg(
							contactId, wifiName, tempPwd, isBind, deviceType,
							deviceSubType);
					// 发广播
					intent.setAction("com.valtatro.RET_CONFIG_NETWORK_SUCCESS");
					intent.putExtra("NetworkSuccessMsg", networkSuccessMsg);
					intent.setPackage(MyApp.app.getPackageName());
					MyApp.app.sendBroadcast(intent);
				} catch (NumberFormatException e) {

				}
			} else if (cmd == 0x68) {// 开通设备权限管理成功
				// cmd 0x68 reports that authority management was opened. It requires both a
				// non-empty device id and a nonzero desID.
				int desID = mJson.getInt("desID");
				String deviceId = mJson.getString("deviceID");
			
				if (!TextUtils.isEmpty(deviceId) && desID != 0) {
				
					try {
						// The mask clears the sign bit, and a leading 0 is added. Example: desID
						// 1234 gives "01234". desID -5 masks to 2147483643 and gives
						// "02147483643".
						String contactIdString = "0"
								+ String.valueOf(desID & 0x7FFFFFFF);

						FList.getInstance()
								.openDeviceAuthorityManagementSuccess(
										contactIdString, deviceId);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Visitor unlock and object tracking replies all carry deviceId and use result for their
	 * value.
	 */
	@Override
	public void vRetGetSupportSetVisitorUnlock(String contatId, int visitorUnlock) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", contatId);
		intent.putExtra("result", visitorUnlock);
		intent.setAction("com.valtatro.RET_GET_SUPPORT_VISITOR_UNLOCK");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetGetObjectTracking(String contatId, int objectTracking) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", contatId);
		intent.putExtra("result", objectTracking);
		intent.setAction("com.valtatro.RET_GET_OBJECT_TRACKING");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetVisitorUnlock(String contatId, int state) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", contatId);
		intent.putExtra("result", state);
		intent.setAction("com.valtatro.RET_SET_VISITOR_UNLOCK");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetObjectTracking(String contatId, int state) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", contatId);
		intent.putExtra("result", state);
		intent.setAction("com.valtatro.RET_SET_OBJECT_TRACKING");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The msgId parameter is sent under the key result.
	 */
	@Override
	public void ACK_vRetSetVisitorUnlock(String contatId, int msgId) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", contatId);
		intent.putExtra("result", msgId);
		intent.setAction("com.valtatro.ACK_RET_SET_VISITOR_UNLOCK");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetGetGarageLight(String deviceId, int state) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("result", state);
		intent.setAction("com.valtatro.ACK_RET_GET_GARAGE_LIGHT_STATUE");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetGarageLight(String deviceId, int state) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("result", state);
		intent.setAction("com.valtatro.ACK_RET_SET_GARAGE_LIGHT_STATUE");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetSetObjectTracking(String contatId, int state) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", contatId);
		intent.putExtra("result", state);
		intent.setAction("com.valtatro.ACK_RET_SET_OBJECT_TRACKING");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Not marked as an override. It forwards the schedule defence state with the device id.
	 */
	public void vRetGetScheduleDefence(String deviceId, int state) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("result", state);
		intent.setAction("com.valtatro.RET_GET_SCHEDULE_DEFENCE");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetGetSupportAddSensor(String deviceId, int support) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("result", support);
		intent.setAction("com.valtatro.RET_GET_SUPPORT_ADDSENSOR");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The alarm interval result is forwarded with deviceId.
	 */
	@Override
	public void vRetGetAlarmInterval(String deviceId, int result) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_GET_ALARM_INTERVAL");
		MyApp.app.sendBroadcast(intent);
	}

	public void vRetSetScheduleDefence(String deviceId, int result) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_SET_SCHEDULE_DEFENCE");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetSetAlarmInterval(String deviceId, int result) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.RET_SET_ALARM_INTERVAL");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * Guard plan data is forwarded as raw bytes with the device id.
	 */
	@Override
	public void vRetGuardPlan(String deviceId, byte[] data) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("data", data);
		intent.setAction("com.valtatro.RET_GUARD_PLAN");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * On code 9997, the device is refreshed with its stored password and IP, as in
	 * ACK_vRetSetRemoteDefence. Unlike that method, this one broadcasts the acknowledgement for
	 * every result, 9997 included.
	 */
	@Override
	public void ACK_vRetSetGuardPlan(String contactId, int result) {
		if (result == 9997) {
			Contact contact = FList.getInstance().isContact(contactId);
			if (contact != null) {
				P2PClient.getInstance();
				P2PClient.refreshDevice(contactId, contact.contactPassword,
						contact.getDeviceIp());
			}
		}
		Intent intent = new Intent();
		intent.putExtra("deviceId", contactId);
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_SET_GUARD_PLAN");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The days-with-recordings payload is ignored.
	 */
	@Override
	public void vRetGetHaveRecordDays(String deviceId, byte[] datas) {
	}

	/**
	 * Guard settings are forwarded unparsed. The acknowledgement below carries only the result.
	 */
	@Override
	public void vRetGuardSetting(String deviceId, byte[] datas) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("data", datas);
		intent.setAction("com.valtatro.RET_GUARD_SET");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void ACK_vRetGuardSetting(String contactId, int result) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", contactId);
		intent.putExtra("result", result);
		intent.setAction("com.valtatro.ACK_RET_GUARD_SETTING");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * No broadcast is sent. The int id is stored as a String in preferences, and the payload is
	 * ignored.
	 */
	@Override
	public void vRetFgP2PNotifyAppUpdate(int contactId, byte[] data, int len) {
		SharedPreferencesManager.getInstance().putNeedUpdateApp(MyApp.app, contactId+"");
	}

	/**
	 * The white light schedule state is sent under result with deviceId.
	 */
	@Override
	public void vRetWhiteLightSchedule(String deviceId, int state) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("result", state);
		intent.setAction("com.valtatro.RET_WHITE_LIGHT_SCHEDULE");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The msgId parameter is sent under the key result.
	 */
	@Override
	public void ACK_vRetWarmLightSetting(String deviceId, int msgId) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("result", msgId);
		intent.setAction("com.valtatro.ACK_RET_WARM_LIGHT_SET");
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vRetWarmLightSetting(String deviceId, int state) {
		Intent intent = new Intent();
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("result", state);
		intent.setAction("com.valtatro.RET_WARM_LIGHT");
		MyApp.app.sendBroadcast(intent);
	}

	/**
	 * The remaining night color, download quality, body detection and alarm light and sound
	 * callbacks are empty. Their results never reach any receiver.
	 */
	@Override
	public void vRetGetNightColorSupport(String contactId, int result) {
		
	}

	@Override
	public void ACK_vRetSetNightColorSupport(String contactId, int result) {
		
	}

	@Override
	public void vRetGetDownloadVideoQuality(String contactId, int result) {
		
	}

	@Override
	public void ACK_vRetSetDownloadVideoQuality(String contactId, int result) {
		
	}

	public void ACK_vRetSetBodyDetection(String contactId, int result) {
		
	}

	@Override
	public void ACK_vRetSetRedBlueAlarmLight(String contactId, int result) {
		
	}

	@Override
	public void ACK_vRetSetSpecialAlarmSound(String contactId, int result) {
		
	}

	@Override
	public void ACK_vRetSetWhiteAlarmLight(String contactId, int result) {
		
	}

	public void vRetGetBodyDetection(String contactId, int result) {
		
	}

	@Override
	public void vRetRedBlueAlarmLightSetting(String contactId, int result) {
		
	}

	@Override
	public void vRetSetSpecialAlarmSound(String contactId, int result) {
		
	}

	@Override
	public void vRetSpecialAlarmSoundSetting(String contactId, int result) {
		
	}

	@Override
	public void vRetWhiteAlarmLightSetting(String contactId, int result) {
		
	}

	@Override
	public void vRetSetRedBlueAlarmLight(String contactId, int result) {
		
	}

	@Override
	public void vRetSetWhiteAlarmLight(String contactId, int result) {
		
	}

}
