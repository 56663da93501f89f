/*
 * Supplies cloud message data to the presenter. The list, delete and clear calls go to the
 * HttpMethods singleton with the caller's SubscriberListener, while the alarm permission flag and
 * the token are read from VasSPUtils. queryAllDeviceVasPermission fetches the service packages for
 * a set of device ids and saves a changed coupon id. It also copies each package's deadlines and
 * alarm phone onto the matching contacts in FList. Its BaseListener is completed even when no
 * request is made or the reply leads to no update.
 */
package com.landalia.fragment.message.cloud;

import android.text.TextUtils;

import com.hdl.log.AppLogger;
import com.landalia.data.Contact;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.listener.BaseListener;
import com.landalia.utils.VasSPUtils;
import com.cydara.entity.HttpResult;
import com.cydara.entity.VasAllDevicePermissionReuslt;
import com.cydara.entity.VasBaseResult;
import com.cydara.entity.VasCloudAlarmResult;
import com.cydara.entity.VasDevicePermissionListResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.config.AccountApi;

import java.util.List;

/**
 * Description: 云消息的模型层，用来操作云消息数据
 * <br/>
 */
public class CloudMsgModelImpl implements CloudMsgContact.ICloudMsgModel {
    /**
     * Fixed value passed as the second argument of the list request.
     */
    private static final String KEY_READ_TYPE = "0";

    @Override
    public void startLoadData(String lastMsgId, SubscriberListener<VasBaseResult<List<VasCloudAlarmResult>>> linstener) {
        AccountApi.AccountApiHolder.getInstance();
        // lastMsgId selects the page; the result goes to the given listener instead of being
        // returned.
        HttpMethods.getInstance().loadCloudMsgList(lastMsgId, KEY_READ_TYPE, linstener);
    }

    @Override
    public boolean getPermissionCloudAlarm() {
        // Answers from the stored flag without a network call; queryAllDeviceVasPermission is
        // where that flag is set to true.
        return VasSPUtils.getInstance().getAlarmSate();
    }

    public void loadCloudAlarmPermission() {
    }

    @Override
    public String getToken() {
        return VasSPUtils.getInstance().getToken();
    }

    @Override
    public void removeCloudAlarm(String msgId, SubscriberListener<HttpResult> listener) {
        AccountApi.AccountApiHolder.getInstance();
        HttpMethods.getInstance().removeCloudMsgById(msgId, listener);
    }

    @Override
    public void clearCloudAlarm(SubscriberListener<HttpResult> listener) {
        AccountApi.AccountApiHolder.getInstance();
        HttpMethods.getInstance().clearCloudMsgList(listener);
    }

    public void queryAllDeviceVasPermission(String deviceIds, final BaseListener listener) {
        AppLogger.log("ids=" + deviceIds);
        // Empty ids skip the request and report completion at once.
        if (!TextUtils.isEmpty(deviceIds)) {
            AccountApi.AccountApiHolder.getInstance();
            SubscriberListener<VasBaseResult<VasDevicePermissionListResult>> subscriberListener =
                    new SubscriberListener<VasBaseResult<VasDevicePermissionListResult>>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onNext(VasBaseResult<VasDevicePermissionListResult> t) {
                            // When NpcCommon.mThreeNum is empty or the reply is null, nothing
                            // below runs except the completion callback.
                            if (!TextUtils.isEmpty(NpcCommon.mThreeNum) && t != null) {
                                // Only error code "0" updates anything; other codes go straight to
                                // the completion callback.
                                switch (t.getError_code()) {
                                    case "0":
                                        String fcouponId = String.valueOf(t.getData().getFcouponid());
                                        // The coupon id is saved and marked unread only when it is
                                        // non-empty and differs from the stored one, so a coupon
                                        // already seen keeps its read state.
                                        if (!TextUtils.isEmpty(fcouponId) && !VasSPUtils.getInstance().getCouponID().equals(fcouponId)) {
                                            VasSPUtils.getInstance().saveCouponID(fcouponId);
                                            VasSPUtils.getInstance().saveReadCouponState(false);
                                        }
                                        // With no contacts loaded, the updates are skipped and
                                        // completion is still reported.
                                        if (FList.getInstance().list() != null && FList.getInstance().list().size() > 0) {
                                            // Each package is matched against every contact whose
                                            // contactId equals its device_id; a device with no
                                            // matching contact is ignored.
                                            for (VasAllDevicePermissionReuslt reuslt : t.getData().getDevices_packages()) {
                                                List<Contact> contacts = FList.getInstance().list();
                                                if (contacts == null || contacts.size() == 0) {
                                                    break;
                                                }
                                                for (int i = 0; i < contacts.size(); i++) {
                                                    Contact contact = contacts.get(i);
                                                    if (contact.contactId.equals(reuslt.getDevice_id())) {
                                                        contact.setAlarmDeadline(reuslt.getP_alert());
                                                        if (!TextUtils.isEmpty(reuslt.getP_alert())) {
                                                            // This method only ever sets the alarm flag to true,
                                                            // as soon as any matched device has a non-empty
                                                            // p_alert; it does not clear the flag when none do.
                                                            VasSPUtils.getInstance().saveAlarmState(true);
                                                        }
                                                        contact.setAlarmPhone(reuslt.getP_tel());
                                                        contact.setStorageDeadline(reuslt.getP_storage());
                                                        contact.setLiveDeadline(reuslt.getP_live());
                                                        // Each updated contact is written back to FList.
                                                        FList.getInstance().update(contact);
                                                    }
                                                }
                                            }
                                        } else {
                                            break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (listener != null) {
                                listener.onCompleted();
                            }
                        }

                        @Override
                        public void onError(String msg, Throwable throwable) {
                            // Errors are logged and forwarded to the listener; completion is not
                            // reported after an error.
                            AppLogger.log(msg + "-------" + throwable);
                            if (listener != null) {
                                listener.onError(msg, throwable);
                            }
                        }
                    };
            HttpMethods.getInstance().queryAllDeviceVasPermission(deviceIds, subscriberListener);
        } else {
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }
}
