/*
 * Pushes local device changes (add, modify, delete) to the account server through AccountApi, then
 * records the server's lastUpgradeFlag with DeviceSyncSPUtils. addDevice and modifyDevice first
 * convert a Contact into a DeviceSync and return silently if either is null, while deleteDevice
 * sends only the two ids. Every success and error callback ends in saveFlag(OptionDeviceResult),
 * so a failed or rejected request resets the stored flag to 0.
 */
package com.landalia.syncdevice;

import com.hdl.log.AppLogger;
import com.landalia.data.Contact;
import com.landalia.global.MyApp;
import com.landalia.utils.DeviceSyncSPUtils;
import com.landalia.utils.DevicesOptionUtils;
import com.cydara.entity.DeviceSync;
import com.cydara.entity.OptionDeviceResult;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.config.AccountApi;

/**
 * description :本地数据库修改后需要调整网络（添加、修改、删除）
 */
public class NetDeviceOptioner {
    private NetDeviceOptioner() {
    }

    private static NetDeviceOptioner netDeviceOptioner;

    /**
     * Creates the single shared instance on the first call. The constructor is private, so callers
     * must go through here.
     */
    public static NetDeviceOptioner getInstance() {
        if (netDeviceOptioner == null)
            netDeviceOptioner = new NetDeviceOptioner();
        return netDeviceOptioner;
    }

    /**
     * 添加设备结果需要保存
     */
    public void addDevice(final Contact contact) {
        if (contact == null)
            return;

        DeviceSync sync = DevicesOptionUtils.castContact2Device(contact);
        if (sync == null)
            return;
        // The modify time is taken from the Contact and not from the conversion, so the server
        // receives the local edit time.
        sync.setModifyTime(contact.getModifyTime());
        AccountApi.AccountApiHolder.getInstance().addDevice2(sync, new SubscriberListener<OptionDeviceResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(OptionDeviceResult result) {
                AppLogger.log(String.valueOf(result));
                saveFlag(result);
            }

            @Override
            public void onError(String error_code, Throwable throwable) {
                // A transport error is handled as a null result, which stores 0.
                saveFlag(null);
                AppLogger.log("error_code" + error_code);
                AppLogger.log(String.valueOf(throwable));
            }
        });
    }

    /**
     * 修改网络设备
     */

    public void modifyDevice(Contact contact) {
        if (contact == null)
            return;
        DeviceSync sync = DevicesOptionUtils.castContact2Device(contact);
        if (sync == null)
            return;
        sync.setModifyTime(contact.getModifyTime());
        // Unlike addDevice, a modify request also sends a device info version of "0".
        sync.setDeviceInfoVersion("0");
        AccountApi.AccountApiHolder.getInstance().modifyDevice2(sync, new SubscriberListener<OptionDeviceResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(OptionDeviceResult result) {
                saveFlag(result);
            }

            @Override
            public void onError(String error_code, Throwable throwable) {
                saveFlag(null);
            }
        });

    }

    /**
     * 删除网络设备
     */

    public void deleteDevice(String deviceId, String accountId) {
        AccountApi.AccountApiHolder.getInstance().deleteDevice2(deviceId, accountId, new SubscriberListener<OptionDeviceResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(OptionDeviceResult result) {
                saveFlag(result);
            }

            @Override
            public void onError(String error_code, Throwable throwable) {
                saveFlag(null);
            }
        });
    }

    /**
     * Writes the flag through DeviceSyncSPUtils using the application context MyApp.app.
     */
    public void saveFlag(int lastUpgradeFlag) {
        DeviceSyncSPUtils.build().with(MyApp.app).saveLastUpgradeFlag(lastUpgradeFlag);
    }

    /**
     * Stores the server flag only when the result is non-null, its error code is exactly "0" and
     * the flag parses as an int. For example, code "0" with flag "12" stores 12. Flag "abc" throws
     * NumberFormatException, which is caught, and the method falls through to store 0, as it does
     * for any other error code.
     */
    public void saveFlag(OptionDeviceResult result) {
        if (result == null) {
            saveFlag(0);
            return;
        }
        if ("0".equals(result.getError_code())) {
            try {
                saveFlag(Integer.parseInt(result.getLastUpgradeFlag()));
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        saveFlag(0);
    }

}
