/*
 * Receives callbacks from the native P2P layer and passes each one on, either as an app-wide
 * broadcast intent sent through MyApp.app or as a call to a static P2PConnect method. Video and TF
 * state, playback position and status, resolution, crop parameters and system messages become
 * broadcasts, and call events such as reject, accept, ready, calling and alarm go to P2PConnect.
 * Some callbacks also store state in P2PConnect first: the viewer number, the mode derived from
 * the frame width, and the current call id. No state is held in this class itself.
 */
package com.landalia;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.valtatro.R;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.global.MyApp;
import com.landalia.utils.MusicManger;
import com.p2p.core.callback.P2PCallback;
import com.p2p.core.utils.ByteUtils;

/**
 * Description:P2P相关操作监听器
 */
public class P2PListener implements P2PCallback {

	@Override
	public void vRetUserData(byte view_id, byte ret, int[] UserVars) {
		// Only view_id 10 produces a broadcast; UserVars must then hold at least four entries.
		switch (view_id) {
		case 10:
			Intent param = new Intent();
			param.setAction("com.valtatro.RET_TF_VIDEO_STATE");
			param.putExtra("isRecording", UserVars[0]);
			param.putExtra("isHaveTF", UserVars[1]);
			param.putExtra("videoType", UserVars[2]);
			param.putExtra("isVideoSuccess", UserVars[3]);
			MyApp.app.sendBroadcast(param);
			break;
		default:
			break;
		}
	}

	@Override
	public void vRetPostFromeNative(int what, int arg1, int arg2, int arg3,
			String msgStr) {
		Log.e("FromeNative", "what-->" + what + "msgStr-->" + msgStr);
		if (what == 10) {
			Intent param = new Intent();
			param.setAction("com.valtatro.RET_P2PDISPLAY");
			MyApp.app.sendBroadcast(param);
		} else if (what == 11) {
			if (!TextUtils.isEmpty(msgStr)) {
				// The pipe is escaped because split takes a regex. A message with fewer than four
				// fields is dropped without any broadcast.
				String[] split = msgStr.split("\\|");
				if (split.length < 4) {
					return;
				}
				// 获取返回参数的第三个参数
				int mode = Integer.valueOf(split[2]) & 0x000000FF;
				// The third field packs three values: bits 0–7 are the mode, bits 8–17 are y and
				// bits 18–27 are x. For example, 534529 gives mode 1, y 40 and x 2. A non-numeric
				// field throws NumberFormatException.
				int yValue = (Integer.valueOf(split[2]) >> 8) & 0x000003FF;
				int xValue = (Integer.valueOf(split[2]) >> 18) & 0x000003FF;
				Log.e("get_x_y_scale", "cutRatio= " + mode + " ;yValue= "
						+ yValue + " ;xValue= " + xValue);
				Intent param = new Intent();
				param.setAction("com.valtatro.RET_P2PPARAM");
				param.putExtra("cutRatio", mode);
				param.putExtra("cutX", xValue);
				param.putExtra("cutY", yValue);
				
				MyApp.app.sendBroadcast(param);
			}
		}
	}

	@Override
	public void vRetNewSystemMessage(int iSystemMessageType,
			int iSystemMessageSum) {
		if (iSystemMessageType == 1) {
			Intent param = new Intent();
			param.setAction("com.valtatro.RET_NEW_SYSTEM_MESSAGE");
			// The type goes out as a long and the sum as a byte array, so receivers must read the
			// extras with the matching types. Message types other than 1 are ignored.
			param.putExtra("iSystemMessageType", (long) iSystemMessageType);
			param.putExtra("iSystemMessageIndex", ByteUtils.intToBytes(iSystemMessageSum));
			MyApp.app.sendBroadcast(param);
		}
	}

	@Override
	public void vRetRTSPNotify(int arg1, String msg) {
		Log.e("vRetRTSPNotify", "arg2=" + arg1 + "--msg=" + msg);
	}


	@Override
	public void vReject(String ID, int iType, int Error, int SessionID) {
		String temp = "";
		// Maps the reject type to a localized message. Type 9 leaves the message empty, types 6
		// and 10 share one text, and unknown types get the connection-failure text with the type
		// in parentheses.
		switch (iType) {
		case 0:
			temp = MyApp.app.getResources().getString(R.string.password_error);
			break;
		case 1:
			temp = MyApp.app.getResources().getString(R.string.busy);
			break;
		case 2:
			temp = MyApp.app.getResources().getString(R.string.none);
			break;
		case 3:
			temp = MyApp.app.getResources().getString(R.string.id_disabled);
			break;
		case 4:
			temp = MyApp.app.getResources().getString(R.string.id_overdate);
			break;
		case 5:
			temp = MyApp.app.getResources().getString(R.string.id_inactived);
			break;
		case 6:
		case 10:
			temp = MyApp.app.getResources().getString(
					R.string.other_was_checking);
			break;
		case 7:// 设备断电
			temp = MyApp.app.getResources().getString(R.string.powerdown);
			break;
		case 8:
			temp = MyApp.app.getResources().getString(R.string.conn_fail);
			break;
		case 9:
			break;
		case 11:// 对端无人接听
			temp = MyApp.app.getResources().getString(R.string.no_body);
			break;
		case 12:// 内部错误
			temp = MyApp.app.getResources().getString(R.string.internal_error);
			break;
		case 13: // 连接失败
			temp = MyApp.app.getResources().getString(R.string.conn_fail);
			break;
		case 14:// 设备不支持
			temp = MyApp.app.getResources().getString(R.string.device_not_support);
			break;
		case 15:
			temp = "30402001";
			break;
		case 16:
			temp = MyApp.app.getResources().getString(R.string.insufficient_permissions);
			break;
		default:
			temp = MyApp.app.getResources().getString(R.string.conn_fail) + "("
					+ iType + ")";
			break;
		}

		// A nonzero error code is appended in hex, so type 8 with Error 26 gives the
		// connection-failure text followed by "(1a)".
		if (Error != 0) {
			temp += "(" + Integer.toHexString(Error) + ")";
		}

		P2PConnect.vReject(iType, temp);
	}

	@Override
	public void vAccept(int Resolution, int mTouchSDK) {
		P2PConnect.vAccept(Resolution, mTouchSDK);
	}

	@Override
	public void vConnectReady() {
		P2PConnect.vConnectReady();
	}

	@Override
	public void vCalling(boolean isOnResumeCall, String callID, int quality) {
		// A resumed call skips the ringtone, the vibration and the call-id update.
		if (isOnResumeCall) {
			P2PConnect.vCalling(true, quality);
		} else {
			int cMuteState = SharedPreferencesManager.getInstance()
					.getCMuteState(MyApp.app);
			// A stored value of 1 means the setting is on. Both preferences are read on every new
			// incoming call.
			if (cMuteState == 1) {
				MusicManger.getInstance().playCommingMusic();
			}
			int cVibrateState = SharedPreferencesManager.getInstance()
					.getCVibrateState(MyApp.app);
			if (cVibrateState == 1) {// 播放震动
				MusicManger.getInstance().Vibrate();
			}
			// 当前正在通话
			P2PConnect.setCurrent_call_id(callID);
			// The call id is stored before this call, so P2PConnect already holds it when it
			// handles the call.
			P2PConnect.vCalling(false, quality);
		}
	}

	public void vAllarming(String callID, int Time, boolean isOnResum,
			int isSDcard, int AlarmType, boolean bHaveRecord) {
		// callID must be a decimal integer string, or parseInt throws NumberFormatException.
		P2PConnect.vAllarming(Integer.parseInt(callID), Time, isOnResum,
				isSDcard, AlarmType, bHaveRecord);
	}

	@Override
	public void vChangeVideoMask(int bP2pStatus) {
		Intent intent = new Intent("com.valtatro.P2P_CHANGE_IMAGE_TRANSFER");
		intent.putExtra("state", bP2pStatus);
		MyApp.app.sendBroadcast(intent);
	}

	@Override
	public void vGXNotifyFlag(int arg1) {

	}

	@Override
	public void vRecvAudioVideoData(byte[] m_VideoData, int len, int type,
			long packet, byte[] pcmData, int result, long arg6) {
	}

	@Override
	public void vRetPlayNumber(int iNumer, int[] iVarList) {
		Log.e("my", "vRetPlayNumber:" + iNumer);
		// The count is stored in P2PConnect before the broadcast. iVarList must hold at least four
		// entries.
		P2PConnect.setNumber(iNumer);
		Intent param = new Intent();
		param.setAction("com.valtatro.P2P_MONITOR_NUMBER_CHANGE");
		param.putExtra("number", iNumer);
		param.putExtra("isRecording", iVarList[0]);
		param.putExtra("isHaveTF", iVarList[1]);
		param.putExtra("videoType", iVarList[2]);
		param.putExtra("isVideoSuccess", iVarList[3]);
		MyApp.app.sendBroadcast(param);
	}

	@Override
	public void vRetPlaySize(int iWidth, int iHeight, boolean b) {
		Log.e("get_x_y_scale", "vRetPlaySize:" + iWidth + "-" + iHeight);
		Intent param = new Intent();
		param.setAction("com.valtatro.P2P_RESOLUTION_CHANGE");
		param.putExtra("isH265", b);
		// Widths 1280 and 1920 map to mode 7, 640 maps to 5 and 320 maps to 6. Any other width
		// sets no mode, and the intent still goes out with only the isH265 extra.
		if (iWidth == 1280||iWidth==1920) {
			P2PConnect.setMode(7);
			param.putExtra("mode", 7);
		} else if (iWidth == 640) {
			P2PConnect.setMode(5);
			param.putExtra("mode", 5);
		} else if (iWidth == 320) {
			P2PConnect.setMode(6);
			param.putExtra("mode", 6);
		}
		MyApp.app.sendBroadcast(param);
	}

	@Override
	public void vAllarmingWitghTime(String callID, int Time, int isOnResum,
			int isSDcard, int AlarmType, int bHaveRecord, String path1,
			String path2, String path3, String path4, int size) {
		// callID is passed on as a String here, unlike vAllarming, which parses it to an int
		// first.
		P2PConnect.vAllarmingWithPath(callID, Time, isOnResum, isSDcard, AlarmType, bHaveRecord,
				path1, path2, path3, path4, size);
	}

	@Override
	public void vRetPlayBackPos(int iStartTimeStampBackjson, int pos) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.PLAYBACK_CHANGE_SEEK");
		// The first argument is sent as the seek maximum and pos as the current position.
		intent.putExtra("max", iStartTimeStampBackjson);
		intent.putExtra("current", pos);
		MyApp.app.sendBroadcast(intent);
		
	}

	@Override
	public void vRetPlayBackStatus(int playBackStatus) {
		Intent intent = new Intent();
		intent.setAction("com.valtatro.PLAYBACK_CHANGE_STATE");
		intent.putExtra("state", playBackStatus);
		MyApp.app.sendBroadcast(intent);
	}

}
