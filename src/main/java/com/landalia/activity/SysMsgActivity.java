/*
 * Builds the message list from a fresh SysMsgAdapter and rebuilds it after a deletion or when
 * either of two broadcasts arrives. The list and the "no messages" label therefore follow the
 * adapter created last. Taps and long presses are routed from the adapter's listener to
 * openMessage and showDeleteDialog. The receiver is registered in onCreate and unregistered in
 * onDestroy, and isRegFilter makes the unregistration happen at most once.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.message.BaseMessage;
import com.message.MessageManager;
import com.message.ShareMessage;
import com.message.SystemMessage;
import com.valtatro.R;
import com.landalia.adapter.SysMsgAdapter;
import com.landalia.widget.ConfirmOrCancelDialog;

/**
 * Message centre, opened from the system-message notification. Lists the system and share
 * messages newest first. A tap marks the message read and opens it: a system message in
 * NotificationCenterActivity, a share invitation in DeviceBindMasterAndAddVisitorActivity. A long
 * press offers to delete it.
 */
public class SysMsgActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView back_btn;
    private RecyclerView rv_sysmsg;
    private TextView tx_no_msg;
    private SysMsgAdapter adapter;
    private ConfirmOrCancelDialog deleteDialog;
    /**
     * Set only after registerReceiver returns; onDestroy unregisters only when it is true, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg);
        context = this;
        back_btn = (ImageView) findViewById(R.id.back_btn);
        rv_sysmsg = (RecyclerView) findViewById(R.id.rv_sysmsg);
        tx_no_msg = (TextView) findViewById(R.id.tx_no_msg);
        back_btn.setOnClickListener(this);
        rv_sysmsg.setLayoutManager(new LinearLayoutManager(this));
        refresh();
        regFilter();
    }

    private void refresh() {
        // Each call replaces the adapter instead of updating it, which is how deletions and
        // broadcasts reach the screen; the click listener therefore has to be attached to every
        // new adapter.
        adapter = new SysMsgAdapter(this);
        adapter.setOnItemClickListener(new SysMsgAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, BaseMessage message) {
                openMessage(message);
            }

            @Override
            public void onItemLongClick(View view, BaseMessage message) {
                showDeleteDialog(message);
            }
        });
        rv_sysmsg.setAdapter(adapter);
        // The empty label is decided from the new adapter's count when the list is built; the
        // notifyDataSetChanged in openMessage does not re-evaluate it.
        tx_no_msg.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void openMessage(BaseMessage message) {
        // Only an unread message is changed: readState is set to 1, saved through MessageManager,
        // and the list is redrawn before the detail screen opens, so the row already shows the new
        // state on return.
        if (!message.isRead()) {
            message.readState = 1;
            MessageManager.getInstance().updateReadState(message);
            adapter.notifyDataSetChanged();
        }
        if (message instanceof SystemMessage) {
            Intent intent = new Intent(context, NotificationCenterActivity.class);
            intent.putExtra("systemMesgCenter", message);
            startActivity(intent);
        } else if (message instanceof ShareMessage) {
            Intent intent = new Intent(context, DeviceBindMasterAndAddVisitorActivity.class);
            // A share message opens the bind screen as a non-master (isMaster false), with
            // ShareAddType 2 and isMsgCenter set; a message of any other type is only marked read.
            intent.putExtra("isMaster", false);
            intent.putExtra("ShareAddType", 2);
            intent.putExtra("shareMessage", message);
            intent.putExtra("isMsgCenter", true);
            startActivity(intent);
        }
    }

    private void showDeleteDialog(final BaseMessage message) {
        // A second long press while the dialog is open is ignored, so one message cannot get two
        // delete dialogs.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        deleteDialog = new ConfirmOrCancelDialog(context, R.color.selector_blue_text_button, R.color.selector_gray_text_button);
        deleteDialog.setTitle(getResources().getString(R.string.delete_message_prompt));
        deleteDialog.setTextYes(getResources().getString(R.string.delete));
        deleteDialog.setTextNo(getResources().getString(R.string.cancel));
        deleteDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                MessageManager.removeMessage(message);
                // After removal the whole list is rebuilt, which also shows the empty label once
                // the last message is gone.
                refresh();
            }
        });
        deleteDialog.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.RET_REFRESH_SYSTEM_MESSAGE");
        filter.addAction("SHARE_MESSAGE");
        registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    /**
     * The receiver is created with the activity, before onCreate calls regFilter, so registration
     * never gets null; either action, whatever its extras, just rebuilds the list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            unregisterReceiver(receiver);
            isRegFilter = false;
        }
    }

    @Override
    public int getActivityInfoId() {
        return 150;
    }
}
