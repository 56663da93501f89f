/*
 * Shows the account's cloud alarm messages in a paged list with pull-to-refresh, acting as the
 * view side of a presenter built with this fragment. initView binds the views and sets up
 * scrolling and refreshing. initData attaches the adapter and asks the presenter about alarm
 * permission. Pages are fetched by passing lastMsgId, which starts at "0" and then becomes the fid
 * of the last loaded item, and loadDataFinished merges each page into cloudMsgData without
 * duplicates. Deleting and clearing go through confirmation dialogs to the presenter, and the
 * success callbacks then update the list and, through checkEntryData, the parent's clear button.
 */
package com.landalia.fragment.message.cloud;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.activity.vas.cloudmsg.CloudMsgDetailActivity;
import com.landalia.activity.vas.cloudservice.ValueAddedWebActivity;
import com.landalia.adapter.CloudMsgAdapter;
import com.landalia.global.AppConfig;
import com.landalia.interfac.BaseMvpFragment;
import com.landalia.interfac.BasePresenter;
import com.landalia.listener.OnClearMessageListener;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.utils.VasGetInfoUtils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.cydara.entity.VasCloudAlarmResult;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 云消息的fragment
 * <br/>
 */
public class CloudMsgFrag extends BaseMvpFragment implements CloudMsgContact.ICloudMsgView {

    /**
     * 清空页面数据的监听
     */
    private OnClearMessageListener onClearMessageListener;
    /**
     * 云消息的recyclerView
     */
    private RecyclerView rvCloudMsgList;
    /**
     * 适配器
     */
    private CloudMsgAdapter adapter;
    /**
     * recyclerView的布局管理器
     */
    private LinearLayoutManager layoutManager;
    /**
     * 下拉刷新
     */
    private PtrFrameLayout refresher;
    /**
     * 控制器
     */
    private CloudMsgContact.ICloudMsgPresenter presenter = new CloudMsgPresenterImpl(this);
    /**
     * 用来展示没有开通云告警的页面
     */
    private LinearLayout llNotCloudAlarmPage;

    /**
     * 用来展示数据的父页面
     */
    private RelativeLayout rlCloudAlarmPage;
    /**
     * 显示没有内容的页面
     */
    private LinearLayout llNoEnteyDataPage;

    /**
     * 真实的数据
     */
    private List<VasCloudAlarmResult> cloudMsgData = new ArrayList<>();

    /**
     * 用于上拉加载更多，第一次加载数据时传0
     */
    private String lastMsgId = "0";
    /**
     * 标志数据是否加载完毕，这一标志位用于上拉加载数据
     */
    private boolean isLoadingMore = true;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_cloud_message;
    }

    @Override
    public void initData() {
        // Relies on initView having already set rvCloudMsgList. The adapter holds the same
        // cloudMsgData list, so every change to that list is followed by notifyDataSetChanged.
        adapter = new CloudMsgAdapter(getActivity(), cloudMsgData);
        rvCloudMsgList.setAdapter(adapter);
        adapter.setOnItemClickListener(new CloudMsgAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, String id) {
                AppLogger.log("点击了" + id);
                // The clicked message's id is passed to the detail screen as the msgId extra.
                startActivity(new Intent(getActivity(), CloudMsgDetailActivity.class).putExtra("msgId", id));
            }

            @Override
            public void onLongClick(View view, String msgId) {
                AppLogger.log("长按了" + msgId);
                tipRemoveMsg(msgId);
            }
        });
        presenter.getPermissionCloudAlarm();
    }

    @Override
    protected BasePresenter bindPresenter() {
        return presenter;
    }

    @Override
    public void initView(View view) {
        rvCloudMsgList = (RecyclerView) view.findViewById(R.id.list_allarm);
        layoutManager = new LinearLayoutManager(getActivity());
        rvCloudMsgList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //判断是否已经滑到底部
                if (layoutManager.findLastVisibleItemPosition() >= (layoutManager.getItemCount() - 1) && dy > 0) {
                    if (isLoadingMore) {
                        // isLoadingMore works as a gate. It is cleared before the request so that
                        // further scroll events send no duplicate request, and loadDataFinished
                        // sets it back to true.
                        isLoadingMore = false;
                        presenter.reqeustData();
                    }
                }
            }
        });

        //去开通云存储功能
        Button toCloudStorage = (Button) view.findViewById(R.id.btn_to_start_cloud_storage);
        toCloudStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCloudService(AppConfig.Relese.KEY_VALUEADDED_ALARM);
            }
        });
        rvCloudMsgList.setLayoutManager(layoutManager);

        llNotCloudAlarmPage = (LinearLayout) view.findViewById(R.id.ll_not_start_cloud_alarm);
        rlCloudAlarmPage = (RelativeLayout) view.findViewById(R.id.rl_cloud_alarm_page);
        llNoEnteyDataPage = (LinearLayout) view.findViewById(R.id.ll_no_cloud_alarm);
        refresher = (PtrFrameLayout) view.findViewById(R.id.mPtrFrame);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getFrgContext());
        // Header timing: loading lasts at least 1000 ms, the header closes over 1500 ms after
        // completion and springs back in 200 ms; resistance 1.7 and ratio 1.2 set how far the user
        // must pull.
        refresher.setLoadingMinTime(1000);
        refresher.setDurationToCloseHeader(1500);
        refresher.setResistance(1.7f);
        refresher.setRatioOfHeaderHeightToRefresh(1.2f);
        refresher.setDurationToClose(200);
        // With pull-to-refresh off, the library starts refreshing when the user releases the pull,
        // not as soon as the threshold is passed.
        refresher.setPullToRefresh(false);
        refresher.setKeepHeaderWhenRefresh(true);
        refresher.setHeaderView(header);
        // The default header is registered both as the header view and as a UI handler, so it
        // draws its own pull and loading states.
        refresher.addPtrUIHandler(header);
        refresher.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                AppLogger.log("开始刷新了");
                //重置 lastMsgId
                CloudMsgFrag.this.lastMsgId = "0";
                cloudMsgData.clear();
                adapter.notifyDataSetChanged();
                presenter.reqeustData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content is scrolled to its top, as checked by the
                // library's default handler.
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            public void onRefreshComplete(PtrFrameLayout frame) {
            }

            public void onUIReresh(PtrFrameLayout frame) {
            }
        });
    }

    private void toCloudService(String url) {
        String vasDeviceList = VasGetInfoUtils.getVasDeviceList(mContext);
        String curUserPhone = VasGetInfoUtils.getCurUserPhone(mContext);
        // The service page receives the target url, the stored device list and the current user's
        // phone as extras.
        getActivity().startActivity(new Intent(getActivity(), ValueAddedWebActivity.class)
                .putExtra("url", url)
                .putExtra("deviceList", vasDeviceList)
                .putExtra("currentTel", curUserPhone));
    }

    /**
     * 弹出对话框提示确认删除本条数据
     */
    private void tipRemoveMsg(final String msgId) {
        // An empty id cannot be deleted, so only a toast is shown.
        if (TextUtils.isEmpty(msgId)) {
            T.showShort(getActivity(), getString(R.string.vas_cloud_alarm_unknow_type));
        } else {
            final ConfirmOrCancelDialog dialog = new ConfirmOrCancelDialog(getActivity());
            dialog.setTitle(getActivity().getResources().getString(R.string.sure_to_delete));
            dialog.setOnYesClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The dialog closes first. The deletion itself is left to the presenter, and
                    // the list only changes in removeCloudALarmSuccessful.
                    presenter.removeCloudAlarm(msgId);
                }
            });
            dialog.setOnNoClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void refreshComplete() {
        if (refresher != null) {
            refresher.refreshComplete();
        }
    }

    @Override
    public String getLastMsgId() {
        return lastMsgId;
    }

    @Override
    public void loadDataFinished(List<VasCloudAlarmResult> data) {
        // Reopens the load-more gate for every finished page, even an empty one.
        isLoadingMore = true;
        for (VasCloudAlarmResult result : data) {
            boolean isContains = false;
            //过滤服务器返回的重复数据
            for (VasCloudAlarmResult cloudMsg : cloudMsgData) {
                // An item counts as a duplicate when it is the same object or has the same
                // non-null fid. For existing fids A and B and an incoming page of B and C, only C
                // is appended and lastMsgId becomes C.
                if (result == cloudMsg || (result.getFid() != null && result.getFid().equals(cloudMsg.getFid()))) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                cloudMsgData.add(result);
            }
        }
        adapter.notifyDataSetChanged();
        //如果服务有数据
        if (cloudMsgData.size() > 0) {
            // The next page is requested after the fid of the last item; an empty list leaves
            // lastMsgId unchanged.
            VasCloudAlarmResult data1 = cloudMsgData.get(cloudMsgData.size() - 1);
            lastMsgId = data1.getFid();
            llNoEnteyDataPage.setVisibility(View.GONE);
            refresher.setVisibility(View.VISIBLE);
        }
        // Runs in every case, so the parent's clear button follows whether any items are held.
        checkEntryData();
    }

    @Override
    public void showNoCloudAlarmPage() {
        AppLogger.log("x显示没有开通云告警页面");
        // Swaps the data area for the not-subscribed panel and hides the clear button, since there
        // is nothing to clear.
        llNotCloudAlarmPage.setVisibility(View.VISIBLE);
        rlCloudAlarmPage.setVisibility(View.GONE);
        if (onClearMessageListener != null) {
            onClearMessageListener.onHideClearBtn();
        }
    }


    @Override
    public void showEnteyDataPage() {
        // Shows the empty-state panel; unlike showNoCloudAlarmPage, it leaves rlCloudAlarmPage
        // visible.
        llNoEnteyDataPage.setVisibility(View.VISIBLE);
        if (onClearMessageListener != null) {
            onClearMessageListener.onHideClearBtn();
        }
    }

    @Override
    public Context getFrgContext() {
        return getActivity();
    }

    @Override
    public void showMsg(String msg) {
        T.showShort(getFrgContext(), msg);
    }

    @Override
    public void removeCloudALarmSuccessful(String msgId) {
        // Removes only the first item whose fid equals msgId. The break ends the for-each right
        // after the removal, so iteration does not go on over the changed list. msgId must be
        // non-null, since equals is called on it.
        for (VasCloudAlarmResult result : cloudMsgData) {
            if (msgId.equals(result.getFid())) {
                cloudMsgData.remove(result);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearCloudAlarmSuccessful() {
        cloudMsgData.clear();
        adapter.notifyDataSetChanged();
        // After a successful clear the empty panel is shown and, through showEnteyDataPage, the
        // clear button is hidden.
        showEnteyDataPage();
    }

    /**
     * Entry point for the parent's clear button; at this stage it only asks for confirmation.
     */
    public void onClearAllMsg() {
        tipClearCloudMsg();
    }

    private void tipClearCloudMsg() {
        // An empty list shows a no-record toast, with a duration argument of 2000, instead of the
        // dialog.
        if (cloudMsgData.size() <= 0) {
            T.show(getActivity(), Utils.getStringForId(R.string.no_alarm_record), 2000);
        } else {
            final ConfirmOrCancelDialog dialog = new ConfirmOrCancelDialog(getActivity());
            dialog.setTitle(getActivity().getResources().getString(R.string.sure_to_empty));
            dialog.setOnYesClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // As with single deletion, the list is emptied only in
                    // clearCloudAlarmSuccessful.
                    presenter.clearCloudAlarm();
                }
            });
            dialog.setOnNoClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * 设置清空页面数据的监听
     */
    public void setOnClearMessageListener(OnClearMessageListener onClearMessageListener) {
        this.onClearMessageListener = onClearMessageListener;
    }

    /**
     * 检查是否存在数据
     */
    public void checkEntryData() {
        // Nothing happens until a listener is set. After that, the clear button is shown for a
        // non-empty list and hidden for an empty one.
        if (onClearMessageListener != null) {
            if (cloudMsgData.size() > 0) {
                onClearMessageListener.onShowClearBtn();
            } else {
                onClearMessageListener.onHideClearBtn();
            }
        }
    }
}
