/*
 * Keeps the device list as a private copy of FList's list, rebuilt by refresh on view creation, on
 * resume and on each registered broadcast. A hotspot-only row is appended when the app was started
 * in hotspot mode. Clicking a row opens the live view or, for the hotspot row, the AP set-up page.
 * The settings button runs a check that starts in checkPassword and ends in onCheckPassword when
 * the password answer broadcast arrives; checkContact and inputPwd carry the state between the two
 * and the password prompt's listener.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.activity.ApConfigWifiActivity;
import com.landalia.activity.BaseActivity;
import com.landalia.activity.MainControlActivity;
import com.landalia.activity.ShareAndVisitorListActivity;
import com.landalia.VasPlayBackListActivity;
import com.landalia.activity.vas.cloudservice.ValueAddedWebActivity;
import com.landalia.global.AppConfig;
import com.landalia.utils.VasGetInfoUtils;
import com.landalia.data.ApDevice;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.global.FList;
import com.landalia.syncdevice.NetDeviceOptioner;
import com.landalia.utils.ApUtils;
import com.landalia.utils.IntentUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.utils.WifiUtils;
import com.landalia.widget.EditDialog;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.devicecontrol.DeviceControlView;
import com.p2p.core.P2PClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表：FList 中的设备(名称、在线状态)，每行的编辑与操作按钮；
 * 进入设置前用保存的密码校验设备，密码被拒时请用户重新输入
 */
public class ContactFrag extends BaseFragment {
    private ListView lv_contact;
    /**
     * Adapter and list are final and live as long as the fragment; the adapter reads contacts
     * directly.
     */
    private final ContactAdapter adapter = new ContactAdapter();
    private final List<Contact> contacts = new ArrayList<Contact>();
    /**
     * Built anew for each edit; the field lets the dialog's listener close it.
     */
    private EditDialog editDialog;
    // 正在校验密码的设备，以及用户新输入(尚未被设备接受)的密码
    private Contact checkContact;
    /**
     * Non-null only while a password typed in the prompt waits for the device's answer;
     * onCheckPassword uses it to tell a retry from the first check.
     */
    private String inputPwd;
    /**
     * The prompt that sent inputPwd, kept so it can be closed once the device accepts.
     */
    private InputPasswordDialog inputDialog;
    private boolean isRegFilter = false;

    /**
     * Passed to FList.delete; any message it gets only refreshes the list on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        lv_contact = (ListView) view.findViewById(R.id.lv_contact);
        lv_contact.setAdapter(adapter);
        lv_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 点击设备进入监控
                Contact contact = contacts.get(position);
                // The hotspot row is not an account device, so it goes to set-up instead of the
                // live view.
                if (contact.isConnectApWifi) {
                    // 热点直连的设备：进入AP配置页(AP直连按钮)
                    Intent ap = new Intent(getActivity(), ApConfigWifiActivity.class);
                    ap.putExtra("connectType", 2);
                    ap.putExtra("apWifiName", contact.contactName);
                    ap.putExtra("apDeciceid", contact.contactId);
                    startActivity(ap);
                    return;
                }
                Intent monitor = new Intent();
                IntentUtils.getInstance().changeMoniterIntent(getActivity(), contact, monitor);
                monitor.putExtra("contact", contact);
                monitor.putExtra("connectType", 0);
                // an old-style device (no owner yet) with a weak password: the live view first
                // replaces it (UpdatePwdManger) and makes this account its owner
                monitor.putExtra("needUpdatePwd", contact.getAddType() == Contact.ADD_TYPE_UNKNOWN
                        && !TextUtils.isEmpty(contact.userPassword) && Utils.isWeakPassword(contact.userPassword));
                // With an empty stored password, needUpdatePwd is false even for an unknown add
                // type, since the empty test stops before isWeakPassword runs.
                startActivity(monitor);
            }
        });
        // Registered with the view and removed in onDestroyView, so broadcasts refresh only while
        // the list exists.
        regFilter();
        // 同步可能在列表建立前已完成(其广播无人接收)：建立时再取一次在线状态
        FList.getInstance().updateOnlineState(0);
        refresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the copy on each return, so FList changes made while another screen was in
        // front show up.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag keeps unregisterReceiver from running twice, which Android rejects with an
        // exception.
        if (isRegFilter) {
            getActivity().unregisterReceiver(receiver);
            isRegFilter = false;
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FList.ACTION_REFRESH_CONTANTS);
        filter.addAction(FList.ACTION_GET_FRIENDS_STATE);
        filter.addAction("com.valtatro.loadding.contants");
        filter.addAction("com.valtatro.ACTION_REFRESH_NEARLY_TELL");
        filter.addAction("com.valtatro.ADD_CONTACT_SUCCESS");
        filter.addAction("com.valtatro.GET_CONTACT_STATUS");
        filter.addAction("com.valtatro.ACK_RET_CHECK_PASSWORD");
        getActivity().registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The password answer goes to onCheckPassword and does not refresh the list.
            if ("com.valtatro.ACK_RET_CHECK_PASSWORD".equals(action)) {
                // A missing result extra reads as -1, which onCheckPassword treats as offline.
                onCheckPassword(intent.getStringExtra("deviceId"), intent.getIntExtra("result", -1));
                return;
            }
            if ("com.valtatro.loadding.contants".equals(action) || "com.valtatro.GET_CONTACT_STATUS".equals(action)) {
                // 同步完成或新加了设备：重新获取在线状态
                FList.getInstance().updateOnlineState(0);
            }
            // Every other registered action only rebuilds the copy.
            refresh();
        }
    };

    /**
     * FList 的列表会被同步线程修改，列表显示的是它的副本
     */
    public void refresh() {
        List<Contact> list = FList.getInstance().list();
        // Copied under the list's own monitor, which shuts out only writers that synchronize on
        // the same list.
        synchronized (list) {
            contacts.clear();
            contacts.addAll(list);
        }
        // Appended after the copy and rebuilt on each refresh, so the hotspot row always sits last
        // and disappears once the phone leaves the hotspot.
        addApDevice();
        adapter.notifyDataSetChanged();
    }

    /**
     * 从启动页以热点直连(isConnectApWifi)进入：列出手机所连热点的设备，ID取本地保存的热点设备记录，没有时取自热点名
     */
    private void addApDevice() {
        String apName = WifiUtils.getInstance().getConnectWifiName();
        // Both the launch intent's isConnectApWifi flag and a current hotspot connection are
        // required.
        if (!getActivity().getIntent().getBooleanExtra("isConnectApWifi", false) || !ApUtils.isApWifi(apName)) {
            return;
        }
        ApDevice apDevice = DataManager.findApDeviceByApName(getActivity(), apName);
        Contact contact = new Contact();
        contact.contactId = apDevice != null ? apDevice.deviceId : ApUtils.wifiNameSubToContactID(apName);
        contact.contactName = apName;
        // Shown online since the phone is joined to its hotspot; isConnectApWifi routes clicks to
        // set-up and hides the edit and control buttons.
        contact.onLineState = 1;
        contact.isConnectApWifi = true;
        contacts.add(contact);
    }

    private void showEditDialog(Contact contact) {
        editDialog = new EditDialog(getActivity(), contact);
        editDialog.setOnItemClickListener(new EditDialog.onItemClickListener() {
            @Override
            public void onEditClick(Contact contact, String name) {
                // An empty name leaves the dialog open with a hint.
                if (TextUtils.isEmpty(name)) {
                    T.showShort(getActivity(), R.string.input_device_name);
                    return;
                }
                editDialog.dismiss();
                contact.contactName = name;
                // Modify time is in whole seconds: 12345678 ms becomes "12345".
                contact.setModifyTime(String.valueOf(System.currentTimeMillis() / 1000));
                // Saved in FList first, then sent to the server, then the copy is rebuilt.
                FList.getInstance().update(contact);
                NetDeviceOptioner.getInstance().modifyDevice(contact);
                refresh();
            }

            @Override
            public void onDeleteClick(Contact contact) {
                contact.setModifyTime(String.valueOf(System.currentTimeMillis() / 1000));
                // The position is taken from FList's own list, not from the adapter's copy.
                FList.getInstance().delete(contact, FList.getInstance().list().indexOf(contact), handler);
                // The server gets the same modify time as the local delete.
                NetDeviceOptioner.getInstance().deleteDevice(contact.contactId, contact.getModifyTime());
            }
        });
        editDialog.show();
    }

    /**
     * 进入设备设置：先校验保存的密码
     */
    private void checkPassword(Contact contact) {
        // Remembered so that onCheckPassword answers only to this device.
        checkContact = contact;
        // Clears a password from an earlier prompt, so a 9999 answer to this check opens the
        // prompt instead of counting as a rejected retry.
        inputPwd = null;
        showLoadingDialog(0, new NormalDialog.OnNormalDialogTimeOutListner() {
            @Override
            public void onTimeOut() {
                // Forgetting the device makes a late answer fail the match in onCheckPassword and
                // be dropped.
                checkContact = null;
                if (getActivity() != null) {
                    T.showShort(getActivity(), R.string.other_was_checking);
                }
            }
        }, null, 20 * 1000);
        // Sends the stored password to the device at its IP; the answer is taken from the
        // ACK_RET_CHECK_PASSWORD broadcast.
        P2PClient.getInstance().checkPassword(contact.contactId, contact.getPassword(), contact.getDeviceIp());
    }

    private void onCheckPassword(String deviceId, int result) {
        final Contact contact = checkContact;
        // For example, an answer for device "2" while checkContact is "1", or one that arrives
        // after a timeout or cancel has set it to null, is ignored.
        if (contact == null || !contact.contactId.equals(deviceId)) {
            return;
        }
        hindLoadingDialog();
        // 9999 means the password was refused: the first refusal opens the prompt, and a refusal
        // of a typed password only shows a hint.
        if (result == 9999) {
            if (inputPwd != null) {
                // 新输入的密码也被拒绝，对话框保持打开
                inputPwd = null;
                T.showShort(getActivity(), R.string.password_error);
            } else {
                ((BaseActivity) getActivity()).showPasswordError(contact, pwdErrorListener);
            }
            // checkContact stays set so the prompt's next password can still be matched.
            return;
        }
        // Any other answer ends this check.
        checkContact = null;
        if (result == 9997) {
            // Trace: the stored password is refused (9999), the user types "123456" and the device
            // answers 9997, so "123456" is saved in plain and encrypted form and the prompt
            // closes.
            if (inputPwd != null) {
                // 设备接受了新密码：保存到本地并同步到服务器
                contact.userPassword = inputPwd;
                contact.contactPassword = P2PClient.encryptPassword(inputPwd);
                contact.defenceState = 2;
                contact.setModifyTime(String.valueOf(System.currentTimeMillis() / 1000));
                FList.getInstance().update(contact);
                NetDeviceOptioner.getInstance().modifyDevice(contact);
                inputPwd = null;
                if (inputDialog != null) {
                    inputDialog.dismiss();
                }
            }
            // Settings open for 9997 whether the stored or the typed password passed.
            Intent setting = new Intent(getActivity(), MainControlActivity.class);
            setting.putExtra("contact", contact);
            setting.putExtra("type", contact.contactType);
            setting.putExtra("connectType", 0);
            startActivity(setting);
        } else if (result == 9996) {
            T.showShort(getActivity(), R.string.insufficient_permissions);
        } else {
            T.showShort(getActivity(), R.string.device_offline);
        }
    }

    private final BaseActivity.pwdErrorClickListener pwdErrorListener = new BaseActivity.pwdErrorClickListener() {
        @Override
        public void knowClick() {
            // The notice ends the attempt, so a later answer is ignored.
            checkContact = null;
        }

        @Override
        public void inputPwdClick(InputPasswordDialog dialog, String contactId, String pwd) {
            if (TextUtils.isEmpty(pwd)) {
                T.showShort(getActivity(), R.string.not_empty);
            } else if (pwd.length() > 30 || pwd.charAt(0) == '0') {
                T.showShort(getActivity(), R.string.device_password_invalid);
            } else if (checkContact != null) {
                // 先让设备校验新密码，接受后才保存
                inputDialog = dialog;
                inputPwd = pwd;
                // Sends the typed password encrypted, where checkPassword sent the stored one; it
                // is saved only after a 9997 answer.
                P2PClient.getInstance().checkPassword(checkContact.contactId, P2PClient.encryptPassword(pwd), checkContact.getDeviceIp());
            }
        }

        @Override
        public void cancleClick() {
            // Cancel ends the attempt and drops any typed password, so a later answer is ignored.
            checkContact = null;
            inputPwd = null;
        }
    };

    /**
     * Shows the contacts copy, including the hotspot row, with the position as the item id.
     */
    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Contact getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so each view state below is set again on every call and
            // nothing of the previous contact stays.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
            }
            final Contact contact = contacts.get(position);
            TextView tx_name = (TextView) convertView.findViewById(R.id.tx_name);
            TextView tx_state = (TextView) convertView.findViewById(R.id.tx_state);
            ImageView iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
            DeviceControlView control = (DeviceControlView) convertView.findViewById(R.id.device_control);
            tx_name.setText(contact.getContactName());
            // Only onLineState 1 shows online; any other value shows offline.
            tx_state.setText(contact.onLineState == 1 ? R.string.online : R.string.offline);
            // 热点直连的设备不属于账号：没有编辑和设备操作
            iv_edit.setVisibility(contact.isConnectApWifi ? View.GONE : View.VISIBLE);
            control.setVisibility(contact.isConnectApWifi ? View.GONE : View.VISIBLE);
            // 有新固件的设备标出(FList.setUpdate)
            convertView.findViewById(R.id.tx_update).setVisibility(contact.updateState == 1 ? View.VISIBLE : View.GONE);
            iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditDialog(contact);
                }
            });
            // 访客只有回放，主人另有分享
            control.relayoutChild(contact.getAddType() == Contact.ADD_TYPE_VISITOR
                    ? DeviceControlView.VISIBLE_IPC_VISIOTOR : DeviceControlView.VISIBLE_IPC);
            control.setShowFunction(DeviceControlView.Function.DEVICE_SHARE, contact.getAddType() == Contact.ADD_TYPE_MASTER);
            // 云服务按钮：有套餐(云存储或云报警)的设备显示云服务图标，没有的显示开通提示
            boolean hasVas = !TextUtils.isEmpty(contact.getStorageDeadline()) || !TextUtils.isEmpty(contact.getAlarmDeadline());
            control.reviseResByPosition(DeviceControlView.Function.CLOUD_STORAGE,
                    hasVas ? R.drawable.cloud_service : R.drawable.icon_cloud_tip, getString(R.string.vas_cloud_service));
            control.setOnItemControlClickListener(new DeviceControlView.onItemControlClickListener() {
                @Override
                public void onItemClick(View clickImage) {
                    // tag 为按钮序号(见 DeviceControlView)，其余按钮由各自的页面接入
                    if ((Integer) clickImage.getTag() == DeviceControlView.Function.DEVICE_SET) {
                        // Settings first go through the password check rather than opening
                        // directly.
                        checkPassword(contact);
                    } else if ((Integer) clickImage.getTag() == DeviceControlView.Function.DEVICE_PLAYBACK) {
                        Intent playback = new Intent(getActivity(), VasPlayBackListActivity.class);
                        playback.putExtra("contact", contact);
                        playback.putExtra("connectType", 0);
                        playback.putExtra("isShowCloudPlayback", true);
                        playback.putExtra("isOpenStorageService", false);
                        startActivity(playback);
                    } else if ((Integer) clickImage.getTag() == DeviceControlView.Function.DEVICE_SHARE) {
                        startActivity(new Intent(getActivity(), ShareAndVisitorListActivity.class).putExtra("contact", contact));
                    } else if ((Integer) clickImage.getTag() == DeviceControlView.Function.CLOUD_STORAGE) {
                        // The web page gets the value-added storage URL, the account's device
                        // list, this device and the user's phone.
                        startActivity(new Intent(getActivity(), ValueAddedWebActivity.class)
                                .putExtra("url", AppConfig.Relese.KEY_VALUEADDED_STORAGE)
                                .putExtra("deviceList", VasGetInfoUtils.getVasDeviceList(getActivity()))
                                .putExtra("currentDevice", VasGetInfoUtils.getCurDeviceInfo(contact))
                                .putExtra("currentTel", VasGetInfoUtils.getCurUserPhone(getActivity())));
                    }
                }
            });
            return convertView;
        }
    }
}
