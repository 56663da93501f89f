/*
 * Declares the three roles of the cloud message screen. The view shows lists, pages and messages.
 * The presenter is told what the user asked for. The model talks to the server and answers through
 * SubscriberListener callbacks. The presenter reads the paging key from the view through
 * getLastMsgId.
 */
package com.landalia.fragment.message.cloud;

import android.content.Context;

import com.cydara.entity.HttpResult;
import com.cydara.entity.VasBaseResult;
import com.cydara.entity.VasCloudAlarmResult;
import com.cydara.subscribers.SubscriberListener;
import com.landalia.interfac.BasePresenter;

import java.util.List;

/**
 * Description: 云消息 MVP 约定
 */
public class CloudMsgContact {

    public interface ICloudMsgView {
        void refreshComplete();

        String getLastMsgId();

        void loadDataFinished(List<VasCloudAlarmResult> data);

        void showNoCloudAlarmPage();

        void showEnteyDataPage();

        Context getFrgContext();

        void showMsg(String msg);

        void removeCloudALarmSuccessful(String msgId);

        void clearCloudAlarmSuccessful();
    }

    public interface ICloudMsgPresenter extends BasePresenter {
        void reqeustData();

        void getPermissionCloudAlarm();

        void removeCloudAlarm(String msgId);

        void clearCloudAlarm();
    }

    public interface ICloudMsgModel {
        void startLoadData(String lastMsgId, SubscriberListener<VasBaseResult<List<VasCloudAlarmResult>>> listener);

        /**
         * Answers at once from the permission state the app already holds, without a request.
         */
        boolean getPermissionCloudAlarm();

        String getToken();

        void removeCloudAlarm(String msgId, SubscriberListener<HttpResult> listener);

        void clearCloudAlarm(SubscriberListener<HttpResult> listener);
    }
}
