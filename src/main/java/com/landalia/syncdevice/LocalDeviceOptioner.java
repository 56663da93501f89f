/*
 * Applies cloud device records to the local contact list and reads local contacts back as device
 * records. getInstance lazily creates one shared instance. modifyDevice queues each record onto a
 * five-thread pool that is created on demand and discarded by shutdown. Each task either skips an
 * unchanged device or deletes, updates or inserts a contact through FList.
 */
package com.landalia.syncdevice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.listener.DeviceReadyListener;
import com.landalia.listener.SyncDeviceListener;
import com.landalia.utils.DeviceSyncSPUtils;
import com.landalia.utils.DevicesOptionUtils;
import com.cydara.entity.DeviceSync;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地设备操作
 *
 */
public class LocalDeviceOptioner {
	private static LocalDeviceOptioner localDeviceOptioner;

	private ExecutorService threadPool;// 线程池

	private LocalDeviceOptioner() {
	}

	public static LocalDeviceOptioner getInstance() {
		if (localDeviceOptioner == null) {
			localDeviceOptioner = new LocalDeviceOptioner();
		}
		return localDeviceOptioner;
	}

	/**
	 * 读取本地设备信息
	 *
	 */
	public void readDevice(Context context, DeviceReadyListener deviceListener) {
		// A stored flag below 0 is reported as 0; for example, -1 becomes 0.
		int upgradeFlag = Math.max(DeviceSyncSPUtils.build().with(context).getLastUpgradeFlag(), 0);
		List<Contact> list = DataManager.findContactByActiveUserAll(context, NpcCommon.mThreeNum);
		List<DeviceSync> devices = DevicesOptionUtils.castContacts2Devices(list);
		// The callback runs on the caller's thread before readDevice returns.
		deviceListener.onSuccess(devices, upgradeFlag);
	}

	/**
	 * Created with the instance, so the no-argument Handler binds to the Looper of the thread that
	 * first calls getInstance; FList.delete receives it, and each message it handles sends a
	 * contact refresh broadcast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 刷新设备列表数据
			Intent intent = new Intent();
			intent.setAction("com.valtatro.refresh.contants");
			MyApp.app.sendBroadcast(intent);
		};
	};

	public void addDevices(List<DeviceSync> devices, final SyncDeviceListener listener) {
		for (final DeviceSync device : devices) {
			modifyDevice(device);
			// Called once per device, each time with the whole list.
			listener.onSuccess(devices);
		}
		// shutdown does not wait, so onCompleted fires while queued writes may still be running.
		shutdown();
		listener.onCompleted();
	}

	public void modifyDevice(final DeviceSync addDeviceSync) {
		if (addDeviceSync != null) {
			// A pool that shutdown has nulled or shut down is replaced, so writes queued after a
			// shutdown still run.
			if (threadPool == null || threadPool.isShutdown()) {
				threadPool = Executors.newFixedThreadPool(5);
			}
			threadPool.execute(new Runnable() {

				@Override
				public void run() {
					doModifyDevice(addDeviceSync);
				}

			});
		}
	}

	/**
	 * 修改设备
	 *
	 */
	private void doModifyDevice(DeviceSync addDeviceSync) {

		if (!TextUtils.isEmpty(NpcCommon.mThreeNum)){
			List<Contact> list = DataManager.findContactByActiveUser(MyApp.app, NpcCommon.mThreeNum);
			if (list != null) {
				for (Contact c : list) {
					if (c.getRealContactID().equals(addDeviceSync.getDeviceID())) {
						DeviceSync deviceSyncHelp = DevicesOptionUtils.castContact2Device(c);

						// Stops early when the stored contact already matches the incoming record,
						// so no write is made.
						if (deviceSyncHelp != null && DevicesOptionUtils.compareDevice(deviceSyncHelp, addDeviceSync)) {
							return;
						}
					}
				}
			}

			final Contact contact = FList.getInstance().isContact(addDeviceSync.getDeviceID());

			if (contact != null) {
				// Drop flag "0" deletes the contact, passing its index in FList's list along with
				// the handler.
				if ("0".equals(addDeviceSync.getDropFlag())) {
					List<Contact> conts = FList.getInstance().list();
					for (int i = 0; i < conts.size(); i++) {
						if (conts.get(i).getRealContactID().equals(addDeviceSync.getDeviceID())) {
							contact.setModifyTime(addDeviceSync.getModifyTime());
							FList.getInstance().delete(contact, i, handler);
							break;
						}
					}
				}else{
					  //需考虑下是否需要过滤修改时间
					DevicesOptionUtils.castDevice2Contact(contact, addDeviceSync);
					FList.getInstance().update(contact);
				}

			} else {
				Contact mContact = new Contact();
				DevicesOptionUtils.castDevice2Contact(mContact, addDeviceSync);

				// A device unknown locally is inserted only with drop flag 1, so a cloud record
				// with flag "0" never creates a contact.
				if (mContact.getDropFlag() == 1) {// 可能某个用户不显示的设备，需保留记录配置
					FList.getInstance().insert(mContact);
					FList.updateLocalDeviceWithLocalFriends();
				}
			}
		}
		System.gc();

	}

	/**
	 * 关闭线程池
	 */
	public void shutdown() {
		if (threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
	}

}
