/*
 * Hosts two child message lists, a cloud list and a local list, in one container and lets a switch
 * button choose which one is visible. onCreateView inflates the layout and binds the views. It
 * then adds both children in one transaction and shows the cloud list by default. The children
 * report through one shared OnClearMessageListener whether they hold data, and that report toggles
 * the clear button. Tapping the clear button forwards to whichever child the switch currently
 * selects.
 */
package com.landalia.fragment.message;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.fragment.BaseFragment;
import com.landalia.fragment.message.cloud.CloudMsgFrag;
import com.landalia.fragment.message.local.KeyboardFrag;
import com.landalia.listener.OnClearMessageListener;
import com.landalia.utils.VasSPUtils;
import com.landalia.widget.SwitchButton;

/**
 * Description: 消息fragment
 * <br/>
 */
public class MessageFrag extends BaseFragment {

    /**
     * 本地消息的fragment
     */
    private KeyboardFrag keyboardFrag = new KeyboardFrag();

    /**
     * 云消息fragment
     */
    private CloudMsgFrag cloudMsgFrag = new CloudMsgFrag();

    /**
     * 切换读取本地或是云消息的switch button
     */
    private SwitchButton sbtnMsg;

    /**
     * 清空对应的消息的btn
     */
    private ImageView ivClearBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        // initView must run before the children can call the shared clear listener, because that
        // listener reads ivClearBtn.
        initView(view);
        AppLogger.log("创建了");
        initData();
        // This transaction is committed after initData's add transaction, so both children are
        // already added when one is hidden and the other shown; true makes the cloud list visible
        // first.
        changeFragment(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // The isAdded checks stop a later onCreateView on this same instance from adding the same
        // child fragment objects a second time.
        if (!cloudMsgFrag.isAdded()) {
            fragmentTransaction.add(R.id.fl_container, cloudMsgFrag);
        }
        if (!keyboardFrag.isAdded()) {
            fragmentTransaction.add(R.id.fl_container, keyboardFrag);
        }
        fragmentTransaction.commit();
        //设置清空按钮显示的监听
        keyboardFrag.setOnClearMessageListener(onClearMessageListener);
        cloudMsgFrag.setOnClearMessageListener(onClearMessageListener);
    }

    /**
     * 初始化View
     */
    private void initView(View view) {
        sbtnMsg = (SwitchButton) view.findViewById(R.id.sbtn_msg_local_cloud);
        sbtnMsg.setText(getString(R.string.vas_message_cloud), getString(R.string.vas_message_local));
        //清空消息按钮
        ivClearBtn = (ImageView) view.findViewById(R.id.clear);
        sbtnMsg.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isOpen) {
                // A checked switch (isOpen true) means cloud. The matching list is shown and then
                // asked to report again whether it has data, so the clear button follows the list
                // that is now visible.
                changeFragment(isOpen);
                changeClearBtn(isOpen);
            }
        });
        ivClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch state, not the visible fragment, decides which list is cleared;
                // checked maps to the cloud list, the same mapping changeFragment uses.
                if (sbtnMsg.isChcked()) {
                    cloudMsgFrag.onClearAllMsg();
                    AppLogger.log("清空云消息");
                } else {
                    keyboardFrag.onClearAllMsg();
                    AppLogger.log("清空本地消息");
                }
            }
        });
    }

    private void changeClearBtn(boolean openCloud) {
        if (openCloud) {
            cloudMsgFrag.checkEntryData();
        } else {
            keyboardFrag.checkEntryData();
        }
    }

    /**
     * Hides one child and shows the other in a single committed transaction; both children must
     * already have been added by initData.
     */
    public void changeFragment(boolean openCloud) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        if (openCloud) {
            transaction.hide(keyboardFrag).show(cloudMsgFrag);
        } else {
            transaction.hide(cloudMsgFrag).show(keyboardFrag);
        }
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time this screen resumes, the stored receive-alarm state is written as false.
        VasSPUtils.getInstance().saveReceiveAlarmState(false);
    }

    /**
     * 清空消息的监听
     */
    private OnClearMessageListener onClearMessageListener = new OnClearMessageListener() {
        @Override
        public void onShowClearBtn() {
            // Visibility is changed only when it differs from the requested state, so repeated
            // reports from the children have no effect.
            if (ivClearBtn.getVisibility() != View.VISIBLE) {
                ivClearBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onHideClearBtn() {
            if (ivClearBtn.getVisibility() != View.GONE) {
                ivClearBtn.setVisibility(View.GONE);
            }
        }
    };
}
