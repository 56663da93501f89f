/*
 * Sits between the ICloudMsgView and a CloudMsgModelImpl that it creates itself.
 * getPermissionCloudAlarm is the entry point: if the cloud alarm service is already known it loads
 * a page at once, otherwise it first asks the server for the devices' services. Each callback that
 * touches the view checks it first, because onDestroy clears it and responses can arrive
 * afterwards.
 */
package com.landalia.fragment.message.cloud;

import com.cydara.entity.HttpResult;
import com.cydara.entity.VasBaseResult;
import com.cydara.entity.VasCloudAlarmResult;
import com.cydara.subscribers.SubscriberListener;
import com.landalia.listener.BaseListener;
import com.landalia.utils.Utils;
import com.landalia.utils.VasGetInfoUtils;
import com.valtatro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 云消息的控制层。设备没有云告警服务时显示开通页；列表按页加载(lastMsgId 为 "0" 时是第一页)，
 * 删除和清空在服务器成功后才改动页面。
 */
public class CloudMsgPresenterImpl implements CloudMsgContact.ICloudMsgPresenter {
    private CloudMsgContact.ICloudMsgView view;
    private final CloudMsgModelImpl model = new CloudMsgModelImpl();

    public CloudMsgPresenterImpl(CloudMsgContact.ICloudMsgView view) {
        this.view = view;
    }

    @Override
    public void reqeustData() {
        if (view == null) {
            return;
        }
        // Worked out before the request, from the same key that is sent, so the reply is judged
        // against the page that was asked for even if the view's key changes in the meantime.
        final boolean firstPage = "0".equals(view.getLastMsgId());
        model.startLoadData(view.getLastMsgId(), new SubscriberListener<VasBaseResult<List<VasCloudAlarmResult>>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(VasBaseResult<List<VasCloudAlarmResult>> result) {
                if (view == null) {
                    return;
                }
                // Called before the error check so the view's refreshing state also ends on
                // failure.
                view.refreshComplete();
                // Error code "0" means success. Any other code is shown as a message and the list
                // stays as it was.
                if (!"0".equals(result.getError_code())) {
                    view.showMsg(Utils.getErrorWithCode(R.string.operator_error, result.getError_code()));
                    return;
                }
                List<VasCloudAlarmResult> data = result.getData() == null
                        ? new ArrayList<VasCloudAlarmResult>() : result.getData();
                // An empty first page shows the empty page. An empty later page still goes to
                // loadDataFinished with an empty list, so the view learns the list has ended.
                if (firstPage && data.isEmpty()) {
                    view.showEnteyDataPage();
                } else {
                    view.loadDataFinished(data);
                }
            }

            @Override
            public void onError(String error_code, Throwable throwable) {
                if (view == null) {
                    return;
                }
                view.refreshComplete();
                view.showMsg(Utils.getErrorWithCode(R.string.operator_error, error_code));
            }
        });
    }

    @Override
    public void getPermissionCloudAlarm() {
        if (view == null) {
            return;
        }
        if (model.getPermissionCloudAlarm()) {
            reqeustData();
            return;
        }
        // 手机上还没有记下云告警服务(如刚登录时设备还没同步完)：先问服务器设备的服务
        model.queryAllDeviceVasPermission(VasGetInfoUtils.getDeviceIdsStr(), new BaseListener() {
            @Override
            public void onCompleted() {
                if (view == null) {
                    return;
                }
                // The permission is checked again after the query. If it is still false, the
                // devices have no cloud alarm service and the no-service page shows.
                if (model.getPermissionCloudAlarm()) {
                    reqeustData();
                } else {
                    view.showNoCloudAlarmPage();
                }
            }

            @Override
            public void onError(String errorCode, Throwable throwable) {
                if (view != null) {
                    view.showNoCloudAlarmPage();
                }
            }
        });
    }

    @Override
    public void removeCloudAlarm(final String msgId) {
        // The view changes only inside done, which Result calls after error code "0" and only
        // while the view is still set.
        model.removeCloudAlarm(msgId, new Result() {
            @Override
            void done() {
                view.removeCloudALarmSuccessful(msgId);
            }
        });
    }

    @Override
    public void clearCloudAlarm() {
        model.clearCloudAlarm(new Result() {
            @Override
            void done() {
                view.clearCloudAlarmSuccessful();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Responses still in flight then find a null view and are dropped.
        view = null;
    }

    /** 删除/清空的结果：成功时 done，否则提示错误码 */
    private abstract class Result implements SubscriberListener<HttpResult> {
        abstract void done();

        @Override
        public void onStart() {
        }

        @Override
        public void onNext(HttpResult result) {
            if (view == null) {
                return;
            }
            if ("0".equals(result.getError_code())) {
                done();
            } else {
                view.showMsg(Utils.getErrorWithCode(R.string.operator_error, result.getError_code()));
            }
        }

        @Override
        public void onError(String error_code, Throwable throwable) {
            if (view != null) {
                view.showMsg(Utils.getErrorWithCode(R.string.operator_error, error_code));
            }
        }
    }
}
