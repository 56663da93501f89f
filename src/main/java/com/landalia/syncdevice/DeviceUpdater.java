/*
 * Reconciles the active user's device list between the local contact store and the cloud. start
 * reads local devices through LocalDeviceOptioner, then readNetDevise pages cloud devices into
 * netDevice in batches of 200, each page resuming after the last device id already held. When a
 * page returns fewer than 200, or the server reports no change, checkSync writes cloud-only
 * devices locally, uploads local-only ones, and settles devices present on both sides by their
 * modify times. The four lists are instance state shared across these asynchronous callbacks, and
 * the SyncDeviceListener given to start receives progress, errors and results.
 */
package com.landalia.syncdevice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hdl.log.AppLogger;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.listener.DeviceReadyListener;
import com.landalia.listener.SyncDeviceListener;
import com.landalia.utils.DeviceSyncSPUtils;
import com.landalia.utils.DevicesOptionUtils;
import com.cydara.entity.DeviceSync;
import com.cydara.entity.LoadDeviceResult;
import com.cydara.entity.OptionDeviceResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.cydara.utils.DeviceInfoCastUtils;
import com.p2p.core.config.AccountApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备更新器，读取本地设备，获取云端设备、再进行同步操作
 *
 */
public class DeviceUpdater {

	/**
	 * Page size for loadDeviceInfo; a response count of this size or more triggers a request for
	 * the next page.
	 */
	private static final int LOAD_DEVICE_CONTS_MAX = 200;// 一次下载最多设备个数

	private Context context;

	private SyncDeviceListener listener;// 同步设备结果回调

	private List<DeviceSync> localDevice = new ArrayList<DeviceSync>();// 本地读取的列表

	/**
	 * Only ever appended to; readNetDevise takes its last entry as the paging cursor, so a second
	 * start on the same instance resumes after that entry instead of from "0".
	 */
	private List<DeviceSync> netDevice = new ArrayList<DeviceSync>();// 云端读取的列表

	private List<DeviceSync> localDeviceToNet = new ArrayList<DeviceSync>();// 本地有需要更新到云端

	private List<DeviceSync> netDeviceToLocal = new ArrayList<DeviceSync>();// 云端有需要更新到本地

	public DeviceUpdater(Context context) {
		this.context = context;
	}

	/**
	 * 开启设备同步
	 * 
	 * @param listener
	 *            setDeviceListener实例
	 */
	public void start(SyncDeviceListener listener) {
		// Stored before reading because every later callback, including the error ones, reports
		// through this listener.
		this.listener = listener;
		startRead();
	}

	/**
	 * 开始读取本地设备
	 */
	private void startRead() {
		listener.onStart();// 开始读取设备信息回调
		readLocalDevise();// 读取本地设备
	}

	/**
	 * 读取本地设备信息
	 */
	private void readLocalDevise() {
		LocalDeviceOptioner.getInstance().readDevice(context, new DeviceReadyListener() {

			@Override
			public void onError(Throwable e) {
				// 读取本地设备错误
				listener.onError("0", e);
			}

			@Override
			public void onSuccess(List<DeviceSync> data, int upgradeFlag) {
				// Cleared first so a repeated read does not duplicate entries.
				localDevice.clear();// 清除本地数据
				if (data != null && data.size() > 0) {
					localDevice.addAll(data);// 本地读取的设备列表
				}
				String upgList = DevicesOptionUtils.getLocalUpgDeviceIDs(data);

				// The cloud request always begins with start id "0" and upgrade flag 0; the
				// upgradeFlag read from storage is not passed on.
				readNetDevise("0", 0, upgList);
			}
		});
	}

	/**
	 * 请求云端设备信息
	 * 
	 */
	private void readNetDevise(String startDeviceId, int myUpgradeFlag, String upgList) {
		// Cursor rule: with 200 devices already loaded, the next request starts from the 200th
		// device's id whatever argument was given.
		if (netDevice.size() > 0) {
			startDeviceId = netDevice.get(netDevice.size() - 1).getDeviceID();
		}
		AccountApi.AccountApiHolder.getInstance();
		HttpMethods.getInstance().loadDeviceInfo(startDeviceId, LOAD_DEVICE_CONTS_MAX, myUpgradeFlag, upgList,
				new SubscriberListener<LoadDeviceResult>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onNext(LoadDeviceResult param) {
						// With an empty account number every response is ignored, without any
						// listener callback.
						if (TextUtils.isEmpty(NpcCommon.mThreeNum)){
							return;
						}
						if (param == null) {
							return;
						}
						switch (param.getError_code()) {
							case "0":
								saveFlag(param.getLastUpgradeFlag());
								// Reached on every successful page, so one sync may deliver
								// several upgrade lists and several onCompleted calls.
								listener.onRetUpgCheckList(param);// 云端返回的待升级设备
									// 第一次同步后就更新上次同步时间
								List<DeviceSync> result = new ArrayList<>();
								// Empty, "null" or "NULL" device info counts as an empty page.
								if (TextUtils.isEmpty(param.getDeviceInfo()) || "null".equals(param.getDeviceInfo()) || "NULL".equals(param.getDeviceInfo())) {

								} else {
									result = DeviceInfoCastUtils.getDevices(param.getDeviceInfo());
								}
								netDevice.addAll(result);
								String count = param.getResponeCount();
								// A missing count is read as 0, which ends paging and goes
								// straight to checkSync.
								if (TextUtils.isEmpty(count) || "null".equals(count) || "NULL".equals(count)) {
									count = "0";
								}
								// Example: a response count of 200 fetches another page starting
								// after the last device; a count of 137 ends paging and reconciles
								// everything gathered.
								if (Integer.valueOf(count) < LOAD_DEVICE_CONTS_MAX) {
									// 执行同步
									checkSync();
								} else {
									// 递归调用
									if (netDevice.size() > 0) {
										DeviceSync last = netDevice.get(netDevice.size() - 1);
										readNetDevise(last.getDeviceID(), myUpgradeFlag, upgList);
									}
								}
								break;
							case "10902012":
								Intent intent = new Intent();
								// A session error is broadcast app-wide and returns before
								// onCompleted, so the listener gets no completion for this
								// attempt.
								intent.setAction("com.valtatro.SESSION_ID_ERROR");
								MyApp.app.sendBroadcast(intent);
								return;
							case "10901004":// 设备同步跟原本地的没有变化
								// Reconciles with whatever netDevice already holds, which may be
								// nothing.
								checkSync();
								break;
							default:
								// Any other error code reports success with a null list instead of
								// calling onError.
								listener.onSuccess(null);
								break;
						}

						listener.onCompleted();
					}

					@Override
					public void onError(String error_code, Throwable throwable) {
						AppLogger.error("error_code" + error_code + "-" + throwable.toString());
						listener.onError(error_code, throwable);
					}

				});
	}

	/**
	 * 判断是否需要同步
	 */
	private void checkSync() {
		// 将云端设备同步到本地
		if (TextUtils.isEmpty(NpcCommon.mThreeNum))return;
		// Order: cloud-only devices are written locally first, then local-only devices are
		// uploaded, then devices sharing an id are settled.
		netDeviceToLocal = getNetDeviceAndLocalNo();
		if (netDeviceToLocal != null && netDeviceToLocal.size() > 0) {
			syncToLocal();
		}

		localDeviceToNet = getLocalDeviceAndNetNo();
		if (localDeviceToNet != null && localDeviceToNet.size() > 0) {
			syncToNet();
		}

		List<DeviceSync> diffrenceDevices = getDiffrenceWhenIdSame();

		for (DeviceSync localdevice : diffrenceDevices) {

			DeviceSync netDevice = getNetDeviceSync(localdevice.getDeviceID());

			if (netDevice != null) {
				// 判断修改时间
				long netModifyTime = 0;
				long localModifyTime = 0;

				// If either parse fails, the cloud time becomes 0; the local time stays 0 when its
				// own parse failed, so the cloud copy then wins because 0 > 0 is false.
				try{
					 netModifyTime = Long.valueOf(netDevice.getModifyTime());
					 localModifyTime = Long.valueOf(localdevice.getModifyTime());
				}catch (Exception e){
					netModifyTime = 0;
				}

				// Example: cloud "1700" and local "1800" make the local copy newer; equal times
				// favour the cloud copy.
				if (localModifyTime > netModifyTime) {// 本地设备以本地为准，需要修改到线上


					// Permission and secret key always come from the cloud even when the local
					// copy is newer, and that change is saved locally.
					if (!netDevice.getPermission().equals(localdevice.getPermission())){
						localdevice.setPermission(netDevice.getPermission());
						localdevice.setSecretKey(netDevice.getSecretKey());
							//保存权限的修改到本地
						LocalDeviceOptioner.getInstance().modifyDevice(localdevice);
					}

					// Drop flag "0" marks a deleted device; a local deletion is pushed to the
					// cloud only while the cloud copy still has flag "1".
					if ("0".equals(localdevice.getDropFlag())) {// 本地已删除
						if ("1".equals(netDevice.getDropFlag())) {// 线上仍存在，需要删除到线上
							deleteDevice(localdevice);
						}
					} else {// 没有被删除，那么修改到线上
						modifyDevice(localdevice);
					}
				} else {
					// 以网络的为准，那么修改本地设备
					LocalDeviceOptioner.getInstance().modifyDevice(netDevice);
				}
			}
		}

		// shutdown lets already queued local writes finish but accepts no new ones; a later
		// modifyDevice creates a fresh pool.
		LocalDeviceOptioner.getInstance().shutdown();
	}

	/**
	 * Linear search by id that returns null when the cloud list holds no such device; id must be
	 * non-null.
	 */
	private DeviceSync getNetDeviceSync(String id) {
		for (DeviceSync c : netDevice) {
			if (id.equals(c.getDeviceID())) {
				return c;

			}
		}
		return null;
	}

	/**
	 * 修改设备
	 *
	 * @param localDevice
	 */
	public void modifyDevice(DeviceSync localDevice) {
		// On success the returned upgrade flag is persisted; on failure the sync listener receives
		// the error.
		AccountApi.AccountApiHolder.getInstance().modifyDevice2(localDevice, new SubscriberListener<OptionDeviceResult>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onNext(OptionDeviceResult param) {
				if (TextUtils.isEmpty(NpcCommon.mThreeNum)){
					return;
				}
				if (param == null) {
					return;
				}
				if ("0".equals(param.getError_code())) {
					saveFlag(param.getLastUpgradeFlag());
				}
			}

			@Override
			public void onError(String error_code, Throwable throwable) {
				listener.onError(error_code, throwable);
			}
		});
	}

	/**
	 * 删除设备
	 *
	 * @param localDevice
	 */
	public void deleteDevice(DeviceSync localDevice) {
		// Sends the device id together with its local modify time for the cloud deletion.
		AccountApi.AccountApiHolder.getInstance().deleteDevice2(localDevice.getDeviceID(), localDevice.getModifyTime(), new SubscriberListener<OptionDeviceResult>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onNext(OptionDeviceResult param) {

				if (TextUtils.isEmpty(NpcCommon.mThreeNum)){
					return;
				}
				if (param == null) {
					return;
				}
				if ("0".equals(param.getError_code())) {
					saveFlag(param.getLastUpgradeFlag());
				}
			}

			@Override
			public void onError(String error_code, Throwable throwable) {
				listener.onError(error_code, throwable);
			}
		});
	}

	/**
	 * 根据云端与本地同id但信息不相同分开
	 *
	 *            ,同名设备被修改过
	 */
	private List<DeviceSync> getDiffrenceWhenIdSame() {
		List<DeviceSync> localDeviceToNet = DevicesOptionUtils.getLocalDeviceWhenIdSame(localDevice, netDevice);// 本地有，线上也有的
																												// 同id的设备，本地的设备需要修改到云端中
		return localDeviceToNet;
	}

	/**
	 * 云端有，本地没有的
	 *
	 */
	private List<DeviceSync> getNetDeviceAndLocalNo() {
		List<DeviceSync> netDeviceToLocal = DevicesOptionUtils.getNetDeviceAndLocalNo(netDevice, localDevice);// 云端有，本地无的
		return netDeviceToLocal;
	}

	/**
	 * 本地有，云端没有的
	 *
	 */
	private List<DeviceSync> getLocalDeviceAndNetNo() {
		List<DeviceSync> localDeviceToNet = DevicesOptionUtils.getLocalDeviceAndNetNo(localDevice, netDevice);// 本地有，线上无的
		return localDeviceToNet;
	}

	/**
	 * 更新到本地数据库
	 * 
	 */
	private void syncToLocal() {
		LocalDeviceOptioner.getInstance().addDevices(netDeviceToLocal, new SyncDeviceListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onError(String error_code, Throwable throwable) {
				listener.onError(error_code, throwable);
			}

			@Override
			public void onCompleted() {
			}
		});
		// Called right after the writes are queued, not after they finish; addDevices runs them on
		// the thread pool.
		listener.onSuccess(netDeviceToLocal);
	}

	/**
	 * 执行更新到云端
	 * 
	 */
	private void syncToNet() {

		for (DeviceSync device : localDeviceToNet) {
			// A device with no modify time, or "null", gets the current time in epoch seconds so
			// the cloud receives a timestamp.
			if (TextUtils.isEmpty(device.getModifyTime()) || "null".equals(device.getModifyTime())) {
				device.setModifyTime(String.valueOf(System.currentTimeMillis() / 1000));
			}
		}
		AccountApi accountApi = AccountApi.AccountApiHolder.getInstance();
		// One listener is shared by every upload, so onSuccess and onCompleted fire once per
		// device response.
		SubscriberListener<OptionDeviceResult> addListener = new SubscriberListener<OptionDeviceResult>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onNext(OptionDeviceResult param) {
				if (TextUtils.isEmpty(NpcCommon.mThreeNum)){
					return;
				}
				if (param == null) {
					return;
				}
				if ("0".equals(param.getError_code())) {
					saveFlag(param.getLastUpgradeFlag());
					listener.onSuccess(netDeviceToLocal);
				}
				listener.onCompleted();
			}

			@Override
			public void onError(String error_code, Throwable throwable) {

				listener.onError(error_code, throwable);
			}
		};
		// 逐个设备上传到云端
		for (DeviceSync device : localDeviceToNet) {
			accountApi.addDevice2(device, addListener);
		}
	}

	private void saveFlag(String lastUpgradeFlag) {
		// Stored through DeviceSyncSPUtils with this instance's context;
		// LocalDeviceOptioner.readDevice reads it back, raising negative values to 0.
		DeviceSyncSPUtils.build().with(context).saveLastUpgradeFlag(lastUpgradeFlag);
	}

	/**
	 * 同步到云端
	 * 
	 * @param deviceSyncHelp
	 * @param listener
	 */
	public void startSyncToNetById(DeviceSync deviceSyncHelp, final SyncDeviceListener listener) {
		// Reports to the caller's listener instead of the one given to start, but saveFlag still
		// uses this instance's context.
		AccountApi.AccountApiHolder.getInstance().modifyDevice2(deviceSyncHelp, new SubscriberListener<OptionDeviceResult>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onNext(OptionDeviceResult param) {
				if (TextUtils.isEmpty(NpcCommon.mThreeNum)){
					return;
				}
				if (param == null) {
					return;
				}

				if ("0".equals(param.getError_code())) {
					saveFlag(param.getLastUpgradeFlag());
				}
				listener.onCompleted();
			}

			@Override
			public void onError(String error_code, Throwable throwable) {
				listener.onError(error_code, throwable);
			}
		});
	}

}
