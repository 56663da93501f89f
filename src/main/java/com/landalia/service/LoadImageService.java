/*
 * Downloads alarm pictures from devices over P2P and marks each alarm record as fetched once a
 * large enough image arrives. onStartCommand reads the target, which is either every contact of
 * the active user or one device with its password. countTime builds the main-thread handler that
 * drives all work: a one-second LOAD_MSG ticker limits the service's lifetime, RELOAD_MSG starts a
 * LoadThread pass over the records, and DOWNLOAD_MSG asks the P2P client for one image. The worker
 * thread and the broadcast receiver hand off through the LoadImageService.class monitor, with one
 * request posted per wait of up to ten seconds.
 */
package com.landalia.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.hdl.log.AppLogger;
import com.landalia.P2PConnect;
import com.landalia.data.AlarmRecord;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.entity.LoadImageBean;
import com.landalia.global.NpcCommon;
import com.p2p.core.P2PClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class LoadImageService extends Service {
	private static final int LOAD_MSG = 17;
	private static final int RELOAD_MSG = 18;
	private static final int DOWNLOAD_MSG = 19;
	private static final int TIME_OUT = 20;
	/**
	 * When true, every contact's records are scanned and the deviceId and password extras are not
	 * needed.
	 */
	private boolean deviceAll;
	private String password;
	/**
	 * Static and overwritten by LoadThread for each contact it visits; the receiver accepts a
	 * reply only when its device id matches the value held here at that moment.
	 */
	private static String deviceId;
	/**
	 * Counts passes started by RELOAD_MSG; once it reaches 3, the next RELOAD_MSG sends TIME_OUT
	 * instead of starting a pass.
	 */
	private int count;// 用来判断加在图片次数
	private Handler handler;

	/**
	 * Remaining seconds, decremented by each LOAD_MSG tick; TIME_OUT sets it to -1 so the next
	 * check stops the service.
	 */
	private int time;// 超时时定

	@Override
	public void onCreate() {
		// The receiver is registered once here and unregistered in onDestroy, so it lives exactly
		// as long as the service.
		regFilter();
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		P2PClient.getInstance().prepare();

		Log.e("LoadImageService", "onStartCommand");

		// A null intent makes getBooleanExtra throw, which is caught here and ends the command
		// without starting any work.
		try {
			deviceAll = intent.getBooleanExtra("deviceAll", true);
			deviceId = intent.getStringExtra("deviceId");
			password = intent.getStringExtra("password");
		} catch (Exception e) {
			Log.e("LoadImageService", "get data error");
			return super.onStartCommand(intent, flags, startId);
		}
		if (deviceAll || (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(password))) {

			// Must come before the sendEmptyMessage below because it creates the handler; a
			// repeated start clears the old handler's queued messages, replaces it and resets the
			// timer to 240 seconds.
			countTime();

			count = 0;
			handler.sendEmptyMessage(RELOAD_MSG);

		} else {
			return super.onStartCommand(intent, flags, startId);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void loadImageByDB(boolean deviceAll, String password) {
		// Each call starts a new thread, so the database queries and the blocking waits in
		// getListPic stay off the main thread.
		new LoadThread(this, deviceAll, password).start();
	}

	class LoadThread extends Thread {
		private Context context;
		private String password;
		private boolean deviceAll;

		public LoadThread(Context context, boolean deviceAll, String password) {
			super();
			this.context = context;
			this.password = password;
			this.deviceAll = deviceAll;
		}

		@Override
		public void run() {
			if (deviceAll) {
				List<Contact> list = DataManager.findContactByActiveUser(context, NpcCommon.mThreeNum);
				for (int i = 0; i < list.size(); i++) {
					Contact contact = list.get(i);

					// Written before this contact's records are fetched so that replies for its
					// images pass the receiver's device check.
					deviceId = contact.getContactId();
					password = contact.getPassword();
					List<AlarmRecord> list1 = DataManager.findAlarmRecordByDeviceId(context, NpcCommon.mThreeNum, deviceId);
					getListPic(list1, password);
				}

			} else {
				List<AlarmRecord> list1 = DataManager.findAlarmRecordByDeviceId(context, NpcCommon.mThreeNum, deviceId);
				getListPic(list1, password);
			}
		}
	}

	private void loadImage(String deviceId, String password, String loadPicPath, String alarmPicturePath) {
		Log.e("LoadImageService", "loadImage GetAllarmImage" + alarmPicturePath + ",path = " + loadPicPath);
		// With either path empty no request goes out and no reply arrives, so the waiting worker
		// resumes only after its ten-second timeout.
		if (!TextUtils.isEmpty(loadPicPath) && !TextUtils.isEmpty(alarmPicturePath)) {
			P2PClient.getInstance().getAlarmImage(deviceId, password, loadPicPath, alarmPicturePath);
		}
	}

	public void regFilter() {
		Log.e("LoadImageService", "regFilter");
		// 同步图片
		IntentFilter ifl = new IntentFilter();
		ifl.addAction("com.valtatro.RET_GET_ALLARMIMAGE");// 加载图片拍照返回
		registerReceiver(receiver, ifl);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLogger.info("LoadImageService onReceiver intent = " + intent.getAction());
			if (intent.getAction().equals("com.valtatro.RET_GET_ALLARMIMAGE")) {
				// The worker releases this monitor only while waiting, so the notifyAll calls
				// below always reach a worker that is already parked in getListPic.
				synchronized (LoadImageService.class) {

					// A missing errorCode defaults to 8, so only an explicit 0 counts as success.
					int errorCode = intent.getIntExtra("errorCode", 8);
					String filename = intent.getStringExtra("filename");
					int deviceId_ = intent.getIntExtra("deviceId", 0);

					Log.e("LoadImageService", "receiver errorcode = " + errorCode + ", filename = " + filename + ",deviceId = " + deviceId);

					if (errorCode == 0 && !TextUtils.isEmpty(deviceId) && deviceId.equals(String.valueOf(deviceId_))) {
						File file = new File(filename);
						try {
							FileInputStream fis = new FileInputStream(file);
							try {
								// Size in whole KiB; for example 4000 bytes gives 3, which is
								// under 5, so the record stays unchecked and the worker is
								// released at once.
								int size = fis.available() / 1024;
								if (size < 5) {
									LoadImageService.class.notifyAll();
									return;
								}

								AlarmRecord alarmInfo = DataManager.findAlarmRecordByDeviceIdAndPicPath(getApplicationContext(), NpcCommon.mThreeNum, deviceId, filename);

								if (alarmInfo != null) {
									// Setting isCheck to 1 makes getListPic skip this record on
									// later passes.
									alarmInfo.isCheck = 1;
									Log.e("LoadImageService", "alarmRecord" + alarmInfo.alarmPictruePath);
									DataManager.updateAlarmRecord(getApplicationContext(), alarmInfo);
									Intent intent1 = new Intent();
									intent1.setAction("com.valtatro.REFRESH_ALARM_MESSAGE");
									sendBroadcast(intent1);
								}


							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								try {
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

					}
					// Also reached after a failed, mismatched or unreadable reply, so the worker
					// never waits the full ten seconds once any reply arrives.
					LoadImageService.class.notifyAll();
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private void countTime() {
		// 240 one-second ticks, roughly four minutes, before LOAD_MSG stops the service.
		time = 60 * 4;

		if (handler != null) {
			// Drops the previous handler's ticker and queued requests so that only one countdown
			// runs.
			handler.removeCallbacksAndMessages(null);
		}
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

					case LOAD_MSG: // 用来控制服务关闭时间的
						// Each tick decrements by one and reschedules itself one second later; at
						// 0 or below, including -1 from TIME_OUT, the service stops.
						if (time <= 0) {
							stopSelf();
						} else {
							sendEmptyMessageDelayed(LOAD_MSG, 1000);
							time--;
						}
						break;
					case RELOAD_MSG://重新加载
						// Checked with < 0, so only TIME_OUT's -1 stops the service here; at 0 the
						// ticker stops it instead.
						if (time < 0) {
							stopSelf();
						} else {
							// Each finished pass sends RELOAD_MSG again, so after three passes the
							// fourth RELOAD_MSG leads to TIME_OUT and the service stops at the
							// next tick.
							if (count < 3) {
								loadImageByDB(deviceAll, password);
								count++;
							} else {
								sendEmptyMessage(TIME_OUT);
							}
						}
						break;
					case DOWNLOAD_MSG:// 加载图片的路径
						LoadImageBean loadIMageBean = (LoadImageBean) msg.obj;
						Log.e("LoadImageService", "loadIMageBean" + loadIMageBean.getAlarmPath());
						if (loadIMageBean != null) {
							try {
								loadImage(loadIMageBean.getDeviceId(), loadIMageBean.getPassword(), loadIMageBean.getLocalPath(), loadIMageBean.getAlarmPath());
							} catch (Exception e) {
								Log.e("LoadImageService", "loadImage error loadPicPath = " + loadIMageBean.getLocalPath() + ",alarmPicturePath = " + loadIMageBean.getAlarmPath()
									+ e.getMessage() + "," + e.getCause() + "," + e.toString());
							}
						}
						break;
					case TIME_OUT:
						// The ticker then stops the service within one second.
						time = -1;
						break;
					default:
						break;
				}
			}

		};
		handler.sendEmptyMessage(LOAD_MSG);
	}

	/**
	 * Runs on the LoadThread and sends one request at a time, each followed by a wait on the class
	 * monitor until the receiver notifies or ten seconds pass; records already checked are
	 * skipped.
	 */
	private void getListPic(List<AlarmRecord> result, String password) {
		for (int i = 0; i < result.size(); i++) {

			if (result.get(i).isCheck == 1) {
				continue;
			}

			synchronized (LoadImageService.class) {
				String alarmPicturePath = result.get(i).alarmPictruePath;
				String loadPicPath = result.get(i).loadPicPath;
				AppLogger.info("alarmPicturePath  = " + alarmPicturePath + ",loadPicPath = " + loadPicPath);
				Message msg = new Message();
				msg.what = DOWNLOAD_MSG;
				LoadImageBean loadImageBean = new LoadImageBean();
				loadImageBean.setDeviceId(result.get(i).deviceId);
				loadImageBean.setPassword(password);
				loadImageBean.setLocalPath(loadPicPath);
				loadImageBean.setAlarmPath(alarmPicturePath);
				msg.obj = loadImageBean;

				// A null handler means onDestroy has run, so the pass ends without scheduling
				// another.
				if(handler == null)return;
				handler.sendMessage(msg);
				try {
					// wait releases the monitor so the receiver can enter its synchronized block
					// and notify.
					LoadImageService.class.wait(10 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		// Chains the next pass; RELOAD_MSG then decides whether it runs or times out.
		if (handler != null) {
			handler.sendEmptyMessage(RELOAD_MSG);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		P2PConnect.setCurrent_state(0);
		if (handler != null) {
			// Removing pending messages stops the ticker and any queued reload or download, and
			// getListPic sees the null handler and stops posting.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		unregisterReceiver(receiver);
	}

}
