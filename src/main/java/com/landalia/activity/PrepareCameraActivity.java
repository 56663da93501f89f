/*
 * After Next, listens for camera announcements through UDPHelper for up to 60 seconds behind a
 * loading dialog. The helper reports to handler. The first message that qualifies is turned into a
 * Contact, listening stops, ConfigurationDeviceActivity opens and this screen closes. isListening
 * gates handler, so messages arriving after stopSearch or a timeout are dropped. An
 * EXIT_ADD_DEVICE broadcast closes the screen.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.T;
import com.landalia.utils.UDPHelper;
import com.landalia.widget.NormalDialog;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Wired add: the user plugs the camera into the router and powers it on. Next waits for the
 * camera's announcement on the LAN (UDP port 9988, the same message the Wi-Fi adds wait for) and
 * opens ConfigurationDeviceActivity with "wirdAdd".
 */
public class PrepareCameraActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView back_btn;
    private Button bt_next;
    private UDPHelper mHelper;
    private NormalDialog searchDialog;
    /**
     * True only between startSearch and stopSearch; handler ignores messages at other times.
     */
    private boolean isListening = false;
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_camera);
        context = this;
        back_btn = (ImageView) findViewById(R.id.back_btn);
        bt_next = (Button) findViewById(R.id.bt_next);
        back_btn.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        // Built once with the application context; each search only starts and stops it.
        mHelper = new UDPHelper(MyApp.app, 9988);
        mHelper.setCallBack(handler);
        regFilter();
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.EXIT_ADD_DEVICE");
        registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXIT_ADD_DEVICE is the only registered action, so any call here closes the screen.
            finish();
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 2 that arrive while a search runs are used.
            if (msg.what != 2 || !isListening) {
                return;
            }
            Bundle bundle = msg.getData();
            String contactId = bundle.getString("contactId");
            // An announcement without an id is skipped and listening goes on.
            if (TextUtils.isEmpty(contactId)) {
                return;
            }
            String frag = bundle.getString("frag");
            String ip = bundle.getString("ip");
            Contact contact = new Contact();
            contact.contactId = contactId;
            // The device id doubles as its first name.
            contact.contactName = contactId;
            contact.activeUser = NpcCommon.mThreeNum;
            // type defaults to 0 and subType to -1 when the announcement lacks them.
            contact.contactType = bundle.getInt("type", 0);
            contact.subType = bundle.getInt("subType", -1);
            contact.setCustomId(bundle.getInt("customId"));
            contact.setMac(bundle.getString("mac"));
            // If the address cannot be resolved, ipadressAddress stays unset but the add goes on,
            // and the raw string is still passed as "ipAddress".
            try {
                contact.ipadressAddress = InetAddress.getByName(ip);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // Stops first so a second announcement cannot open the next screen again.
            stopSearch();
            Intent intent = new Intent(context, ConfigurationDeviceActivity.class);
            intent.putExtra("contact", contact);
            // frag 0: the camera has no password yet, so the add creates one.
            intent.putExtra("isCreatePassword", "0".equals(frag));
            intent.putExtra("ipAddress", ip);
            intent.putExtra("initPwd", bundle.getString("initPwd"));
            intent.putExtra("wirdAdd", true);
            startActivity(intent);
            finish();
        }
    };

    private void startSearch() {
        // Set before listening starts so the earliest message is not dropped.
        isListening = true;
        mHelper.StartListen();
        searchDialog = new NormalDialog(context);
        searchDialog.showLoadingDialog();
        // 60 * 1000 ms is 60 seconds.
        searchDialog.setTimeOut(60 * 1000);
        searchDialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
            @Override
            public void onTimeOut() {
                // After a timeout the user can tap Next to search again.
                stopSearch();
                T.showShort(context, R.string.search_device_timeout);
            }
        });
    }

    /**
     * Also runs from onDestroy when no search was started; the null check covers a dialog that was
     * never created.
     */
    private void stopSearch() {
        isListening = false;
        mHelper.StopListen();
        if (searchDialog != null) {
            searchDialog.cancelTimer();
            if (searchDialog.isShowing()) {
                searchDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.bt_next:
                startSearch();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSearch();
        if (isRegFilter) {
            unregisterReceiver(receiver);
            isRegFilter = false;
        }
    }

    @Override
    public int getActivityInfoId() {
        return 121;
    }
}
