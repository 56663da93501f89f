/*
 * Shows the recordings stored on a device's memory card as a list and opens the chosen one for
 * playback. Record names arrive asynchronously: each getRecordFiles request is answered by a
 * broadcast that the receiver registered in onStart merges into allList, a de-duplicated sorted
 * cache. From that cache, list (the adapter's data) is refilled either whole or filtered to a
 * chosen time range. Tapping a row calls playbackConnect, and the later accept and ready
 * broadcasts start the stream and then open PlayBackActivity with the list and the tapped
 * position. The same receiver also handles password recovery, memory-card formatting and the
 * cloud-storage offer, while setViewByReason swaps the list's empty view to show loading, fault,
 * no-card, no-video or no-permission states.
 */
package com.landalia.fragment.playback.local;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.P2PConnect;
import com.landalia.PlayBackActivity;
import com.landalia.VasPlayBackListActivity;
import com.landalia.activity.vas.cloudservice.ValueAddedWebActivity;
import com.landalia.adapter.RecordAdapter;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.RecordFileName;
import com.landalia.fragment.BaseFragment;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.syncdevice.NetDeviceOptioner;
import com.landalia.utils.AppUpdateUtil;
import com.landalia.utils.IntentUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.utils.VasGetInfoUtils;
import com.landalia.wheel.widget.PlayBackDialog;
import com.landalia.widget.ChooseTimePeriodDialog;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.PasswordErrorDialog;
import com.cydara.entity.AppUpdateResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.P2PView;
import com.p2p.core.P2PClient;
import com.p2p.core.manager.AppCalledManager;
import com.p2p.core.update.UpdateChecker;
import com.p2p.core.utils.ByteUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 本地录像列表
 */

public class LocalPlayBackListFrag extends BaseFragment implements View.OnClickListener,
        View.OnFocusChangeListener, AbsListView.OnScrollListener {
    /**
     * Position of the last tapped row. Because it is static, it outlives this instance;
     * callDeviceByID reuses it, and it is sent to PlayBackActivity together with currentFileName.
     */
    public static int currentFile = 0;
    /**
     * Assigned from the hosting activity in onCreateView; the dialogs, toasts and inflaters in
     * this class use it.
     */
    public static Context mContext;
    public String currentFileName;
    ImageView back;
    ListView list_record;
    /**
     * Built over list, so clearing or refilling list and then calling notifyDataSetChanged is how
     * the visible rows change.
     */
    RecordAdapter adapter;
    InputPasswordDialog inputPwdDialog;
    Contact contact;
    AlertDialog load_record;
    ChooseTimePeriodDialog timeDialog;
    /**
     * Lets onStart call regFilter only while this is false; regFilter sets it to true after
     * registering.
     */
    boolean receiverIsReg;
    /**
     * Rows currently displayed: either a full copy of allList or the subset returned by
     * getListByTime.
     */
    ArrayList<RecordFileName> list = new ArrayList<>();
    RelativeLayout layout_loading;
    /**
     * Set from outside through setConnectType; the request calls below branch on whether it equals
     * 1.
     */
    int connectType;
    PlayBackDialog playBackDialog;
    PasswordErrorDialog passwordErrorDialog;
    private View view;
    private OnLocalPlaybackListener onLocalPlaybackListener;
    private RelativeLayout r_filter;
    private ImageView iv_filter;
    private TextView tx_start_time;
    private TextView tx_end_time;
    private ImageView iv_close_filter;
    private boolean isShowCloudPlayback;
    /**
     * Empty view currently attached beside the list, kept so setListEmptyView can remove it before
     * adding a replacement.
     */
    View ev;
    /**
     * Option byte from the latest record-list broadcast; its lowest bit is one of the conditions
     * checked in toShowTFFormat.
     */
    private byte option0;
    /**
     * One past the index of the last visible row, updated by onScroll and compared with the
     * adapter count to detect that the bottom was reached.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;
    boolean isFormatTF = false;
    /**
     * Dates of the last accepted filter, reused by the fault view's retry while a filter is
     * active.
     */
    Date start;
    Date end;
    /**
     * Every record received so far, kept unique and sorted; list is always rebuilt from this
     * cache.
     */
    ArrayList<RecordFileName> allList = new ArrayList<>();
    /**
     * Filter bounds in the same long form as RecordFileName.getStartTime, set by showFilter and
     * read by getListByTime and seachRecordByTime.
     */
    long startTime;
    long endTime;
    /**
     * True shows the whole cache; false restricts the rows to startTime..endTime. searchAllRecord
     * and closing the filter bar set it back to true.
     */
    boolean isLoadAll = true;
    /**
     * Count of received names whose bracketed length reads as zero, only incremented while below
     * 2; toShowTFFormat needs it above 1 and sets it back to 0 after prompting.
     */
    private int timeIsZeroCount;

    /**
     * Reads the contact from the activity intent before anything uses it, and binds views before
     * checkNeeAppUpdate, which touches r_filter. It then shows the loading view and lets
     * checkNeeAppUpdate decide when the record list is requested.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        view = inflater.inflate(R.layout.activity_playback_list, container, false);
        contact = (Contact) getActivity().getIntent().getSerializableExtra("contact");
        initComponent();
        isShowCloudPlayback = getActivity().getIntent().getBooleanExtra("isShowCloudPlayback", false);
        setViewByReason(LOAD_VIEW_LOADING);
        checkNeeAppUpdate(contact);
        return view;
    }

    /**
     * Binds views and click handlers. A row tap is ignored while isFormatTF is set; otherwise it
     * shows a cancellable progress dialog, remembers the row and asks the device to open that
     * file.
     */
    public void initComponent() {
        back = (ImageView) view.findViewById(R.id.back_btn);
        list_record = (ListView) view.findViewById(R.id.list_view);
        layout_loading = (RelativeLayout) view.findViewById(R.id.layout_loading);
        iv_filter = (ImageView) view.findViewById(R.id.iv_filter);
        tx_start_time = (TextView) view.findViewById(R.id.tx_start_time);
        tx_end_time = (TextView) view.findViewById(R.id.tx_end_time);
        r_filter = (RelativeLayout) view.findViewById(R.id.r_filter);
        iv_close_filter = (ImageView) view.findViewById(R.id.iv_close_filter);
        back.setOnClickListener(this);
        iv_filter.setOnClickListener(this);
        iv_close_filter.setOnClickListener(this);
        adapter = new RecordAdapter(mContext, list);
        list_record.setAdapter(adapter);
        list_record.setOnScrollListener(this);
        list_record.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isFormatTF) {
                    // Reads from the adapter's list, so the position matches what is on screen
                    // even when a filter is active.
                    RecordFileName recordFileName = adapter.getList().get(
                            position);
                    String fileName = recordFileName.getFileName();
                    playBackDialog = new PlayBackDialog(mContext);
                    // Cancelling the progress dialog hangs up the pending playback session.
                    playBackDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            P2PClient.getInstance().hangUp();
                        }
                    });
                    playBackDialog.show();
                    currentFile = position;
                    currentFileName = fileName;
                    // Records the call state and target device in P2PConnect before the connect
                    // request is sent.
                    P2PConnect.setCurrent_state(1);
                    P2PConnect.setCurrent_call_id(contact.contactId);
                    // Panoramic devices request video mode 1, others use AppConfig.VideoMode. This
                    // first attempt addresses the device by getIpContactId, while callDeviceByID
                    // retries with getRealContactID.
                    if (contact.isPanorama()) {
                        P2PClient.getInstance().playbackConnect(contact.getIpContactId(), contact.contactId, contact.contactPassword, fileName, position, 1,
                                contact.subType, contact.videow, contact.videoh, contact.fishPos, Utils.ipToIntValue(contact.ipadressAddress));
                    } else {
                        P2PClient.getInstance().playbackConnect(contact.getIpContactId(), contact.contactId, contact.contactPassword, fileName, position, AppConfig.VideoMode,
                                contact.subType, contact.videow, contact.videoh, contact.fishPos, Utils.ipToIntValue(contact.ipadressAddress));
                    }
                }
            }
        });
    }

    /**
     * Registers one receiver for every playback, format, device-info and password reply handled
     * below, plus the system screen-off action. From Android 13 (TIRAMISU) it is registered as not
     * exported, so other apps' broadcasts do not reach it.
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ACK_RET_GET_PLAYBACK_FILES");
        filter.addAction("com.valtatro.RET_GET_PLAYBACK_FILES");
        filter.addAction("com.valtatro.P2P_ACCEPT");
        filter.addAction("com.valtatro.P2P_READY");
        filter.addAction("com.valtatro.P2P_REJECT");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.valtatro.RET_GET_SD_CARD_FORMAT");
        filter.addAction("com.valtatro.ACK_GET_SD_CARD_FORMAT");
        filter.addAction("com.valtatro.RET_GET_DEVICE_INFO");
        filter.addAction("com.valtatro.ACK_RET_CHECK_PASSWORD");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
        receiverIsReg = true;
    }

    /**
     * Retry used when a playback connect is rejected with a particular error text: it repeats the
     * request for currentFileName and currentFile, addressing the device by getRealContactID.
     * Nothing is sent if no row has been tapped yet.
     */
    private void callDeviceByID() {
        if (contact != null && !TextUtils.isEmpty(currentFileName)) {
            if (contact.isPanorama()) {
                P2PClient.getInstance().playbackConnect(contact.getRealContactID(), contact.contactId, contact.contactPassword, currentFileName,
                        currentFile, 1, contact.subType, contact.videow, contact.videoh, contact.fishPos, Utils.ipToIntValue(contact.ipadressAddress));
            } else {
                P2PClient.getInstance().playbackConnect(contact.getRealContactID(), contact.contactId, contact.contactPassword, currentFileName,
                        currentFile, AppConfig.VideoMode, contact.subType, contact.videow, contact.videoh, contact.fishPos, Utils.ipToIntValue(contact.ipadressAddress));
            }
        }
    }

    /**
     * Entry to the cloud-storage purchase page. For add type 1 the page needs the firmware
     * version; when it is unknown (empty, "0" or "1") the device is queried, and the
     * RET_GET_DEVICE_INFO branch opens the page once the version arrives. Any other add type only
     * gets a dialog linking to a help page.
     */
    private void toCloudService(final String baseMsg) {
        if (contact != null) {
            if (contact.getAddType() == 1) {
                String cur_version = contact.cur_version;
                if (TextUtils.isEmpty(cur_version) || "0".equals(cur_version) || "1".equals(cur_version)) {
                    dialog = new NormalDialog(mContext);
                    dialog.showLoadingDialog2();
                    dialog.setCanceledOnTouchOutside(false);
                    P2PClient.getInstance().getDeviceInfo(contact.contactId, contact.contactPassword, contact.getDeviceIp());
                    // Fallback after 20 s: hides the loading dialog if it is still showing and
                    // tells the user to try later. It runs whether or not the version reply came,
                    // and it checks getActivity because the fragment may be detached by then.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        if (mContext != null)
                                            T.showShort(mContext, R.string.other_was_checking);
                                    }
                                });
                        }
                    }, 20000);
                } else {
                    toVasServiceBuyPage(baseMsg, contact.cur_version);
                }
            } else {
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                confirmDialog.setTitle(mContext.getResources().getString(R.string.vas_no_master));
                confirmDialog.setTxButton(mContext.getResources().getString(R.string.vas_show_resolvent));
                confirmDialog.setOnComfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, ValueAddedWebActivity.class)
                                .putExtra("url", AppConfig.Relese.KEY_VALUEADDED_HELE_ADD)
                        );
                    }
                });
                confirmDialog.show();
            }
        }
    }


    /**
     * Passes the target URL plus the device list, current device and user phone to the web page,
     * then finishes the host activity, so returning does not land on this list.
     */
    private void toVasServiceBuyPage(String baseMsg, String cur_version) {
        String msg = VasGetInfoUtils.getCurDeviceInfo(contact);
        String deviceList = VasGetInfoUtils.getVasDeviceList(mContext);
        String currentUserPhone = VasGetInfoUtils.getCurUserPhone(mContext);
        getActivity().startActivity(
                new Intent(getActivity(), ValueAddedWebActivity.class)
                        .putExtra("url", baseMsg)
                        .putExtra("deviceList", deviceList)
                        .putExtra("currentDevice", msg)
                        .putExtra("currentTel", currentUserPhone)
        );
        getActivity().finish();
    }

    /**
     * Callbacks of the password-error dialog opened by showPasswordError; both cancel and
     * acknowledge close the screen.
     */
    BaseFragment.pwdErrorClickListener listener = new pwdErrorClickListener() {
        @Override
        public void inputPwdClick(final InputPasswordDialog dialog, final String
                contactId, String pwd) {
            if (TextUtils.isEmpty(pwd)) {
                T.showShort(mContext, R.string.not_empty);
                return;
            }
            // Rejects passwords longer than 30 characters or starting with '0'; for example "0123"
            // is refused before any request is made.
            if (pwd.length() > 30 || pwd.charAt(0) == '0') {
                T.showShort(mContext, R.string.device_password_invalid);
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            // The encrypted form becomes contactPassword, which device requests use; the plain
            // text is kept as userPassword.
            String password = P2PClient.getInstance().encryptPassword(pwd);
            // This local variable shadows the fragment's contact field, which is only replaced at
            // the end; nothing at all happens when contactId is not found in FList.
            Contact contact = FList.getInstance().isContact(contactId);
            if (contact != null) {
                contact.userPassword = pwd;
                contact.contactPassword = password;
                contact.defenceState = 2;
                contact.setModifyTime(String.valueOf(System.currentTimeMillis() / 1000));
                // Saves the new password locally and through NetDeviceOptioner, asks the device to
                // verify it, then adopts the updated contact and restarts the full search from an
                // empty list.
                FList.getInstance().update(contact);
                NetDeviceOptioner.getInstance().modifyDevice(contact);
                P2PClient.getInstance().checkPassword(contactId, password, contact.getDeviceIp());
                LocalPlayBackListFrag.this.contact = contact;
                list.clear();
                adapter.notifyDataSetChanged();
                setViewByReason(LOAD_VIEW_LOADING);
                searchAllRecord();
            }
        }

        @Override
        public void cancleClick() {
            getActivity().finish();
        }

        @Override
        public void knowClick() {
            getActivity().finish();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                getActivity().finish();
                break;
            case R.id.iv_filter:
                showChooseTimeDialog();
                break;
            case R.id.iv_close_filter:
                // Closing the filter shows the whole cache at once, then resets the paging start
                // to the epoch and refreshes from the device.
                isLoadAll = true;
                r_filter.setVisibility(View.GONE);
                list.clear();
                list.addAll(allList);
                adapter.notifyDataSetChanged();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date date1 = format.parse("1970-01-01 00:00");
                    RecordAdapter.setStartTime(date1);
                    searchAllRecord();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Opens the time-range picker only when one is not already showing, prefilled with the filter
     * bar's texts when both are present. A valid pick (both times set, start not after end) sets
     * the paging start, shows the filter bar and runs the search.
     */
    public void showChooseTimeDialog() {
        if (timeDialog == null || !timeDialog.isShowing()) {
            timeDialog = new ChooseTimePeriodDialog(mContext);
            timeDialog.setItemOnClickListener(new ChooseTimePeriodDialog.ItemOnClickListener() {

                @Override
                public void onSearchClick(String startTime, String endTime) {
                    if (TextUtils.isEmpty(startTime)) {
                        T.showShort(mContext, R.string.search_error1);
                    } else if (TextUtils.isEmpty(endTime)) {
                        T.showShort(mContext, R.string.search_error2);
                    } else {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        try {
                            start = format.parse(startTime);
                            end = format.parse(endTime);
                            // Equal start and end pass; only a start later than the end is
                            // refused.
                            if (start.after(end)) {
                                T.showShort(mContext, R.string.search_error3);
                            } else {
                                RecordAdapter.setStartTime(start);
                                if (timeDialog != null && timeDialog.isShowing()) {
                                    timeDialog.dismiss();
                                }
                                // showFilter must run first because it sets the startTime and
                                // endTime fields that seachRecordByTime compares against.
                                showFilter(startTime, endTime);
                                seachRecordByTime(start, end);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
            String start = tx_start_time.getText().toString();
            String end = tx_end_time.getText().toString();
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                timeDialog.startEndTime(start, end);
            }
            timeDialog.showDialog();
        }
    }

    /**
     * Discards the displayed rows and requests the given range; the receiver merges the reply into
     * allList.
     */
    private void search(Date startTime, Date endTime) {
        list.clear();
        adapter.notifyDataSetChanged();
        setViewByReason(LOAD_VIEW_LOADING);
        P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, startTime, endTime, contact.getDeviceIp());
    }

    /**
     * Requests every record from the epoch to a fixed far end time and clears any filter. Without
     * a stored password, it closes the activity and shows a password error dialog instead.
     */
    public void searchAllRecord() {
        if (TextUtils.isEmpty(contact.contactPassword)) {
            getActivity().finish();
            if (passwordErrorDialog == null) {
                passwordErrorDialog = new PasswordErrorDialog(mContext);
            }
            if (!passwordErrorDialog.isShowing()) {
                passwordErrorDialog.show();
            }
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date startTime = format.parse("1970-01-01 00:00");
                Date endTime = format.parse("2035-12-30 23:59");
                // The adapter's static start time is the lower bound that onScrollStateChanged
                // uses when it loads the next page.
                RecordAdapter.setStartTime(startTime);
                isLoadAll = true;
                r_filter.setVisibility(View.GONE);
                if (connectType == 1) {
                    P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, startTime, endTime, contact.getDeviceIp());
                } else {
                    P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, startTime, endTime, contact.getDeviceIp());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Decides whether to offer an app update before loading records. Only an online contact
     * (onLineState 1) with a stored update flag, while canCallSystemApp is false, triggers the
     * query. A toast reply, a zero-error reply without update flag 1, any other error code, a
     * failed query and every other path go straight to searchAllRecord.
     */
    private void checkNeeAppUpdate(final Contact contact) {
        r_filter.setVisibility(View.GONE);
        if (contact != null && 1 == contact.onLineState) {
            boolean isNeedUpdateApp = SharedPreferencesManager.getInstance().getIsNeedUpdateApp(mContext, contact.contactId);
            if (isNeedUpdateApp && !AppCalledManager.getInstance().canCallSystemApp) {
                UpdateChecker.Holder.prepare();
                SubscriberListener listener = new SubscriberListener<AppUpdateResult>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNext(final AppUpdateResult t) {
                        if (mContext != null) {
                            if (Utils.isTostCmd(t)) {
                                T.showLong(mContext, Utils.GetToastCMDString(t));
                                searchAllRecord();
                                return;
                            }
                            switch (t.getError_code()) {
                                case "0":
                                    if (1 == t.getUpdateFlag()) {
                                        // On this path the record search waits: it runs only when
                                        // the user closes the update dialog.
                                        showAppUpdateDialog(t, contact);
                                    } else {
                                        searchAllRecord();
                                    }
                                    break;
                                default:
                                    searchAllRecord();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(String msg, Throwable throwable) {
                        searchAllRecord();
                    }
                };
                HttpMethods.getInstance().appUpdate(listener);
            } else {
                searchAllRecord();
            }
        } else {
            searchAllRecord();
        }

    }

    /**
     * Update dialog that ignores outside touches. Closing it loads the records, while choosing
     * update starts the download without loading them. mContext can be cast to Activity because
     * onCreateView assigns it from getActivity, and the custom layout is set once the dialog has
     * been shown.
     */
    private void showAppUpdateDialog(final AppUpdateResult updateResult, Contact contact) {
        final AlertDialog updateAppDialog = new AlertDialog.Builder(mContext, R.style.Translucent_NoTitle).create();
        updateAppDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        updateAppDialog.setCanceledOnTouchOutside(false);
        updateAppDialog.show();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_update_app_strong, null);
        view.findViewById(R.id.close_dialog_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchAllRecord();
                updateAppDialog.dismiss();
            }
        });
        view.findViewById(R.id.update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
                AppUpdateUtil.getInstance().startDownload((Activity) mContext, updateResult);
            }
        });
        updateAppDialog.setContentView(view);
    }

    /**
     * Filters locally when the cache already reaches past both ends of the chosen range; otherwise
     * it clears the rows and asks the device. The check uses the startTime and endTime fields set
     * by showFilter, and the Date arguments only go to the device query. Example: for a range of
     * 100..200, a first cached start of 250 and a last of 50 give 250 >= 200 and 50 <= 100, so
     * getListByTime is used.
     */
    public void seachRecordByTime(Date start, Date end) {
        if (allList.size() > 0 && allList.get(0).getStartTime() >= endTime &&
                allList.get(allList.size() - 1).getStartTime() <= startTime) {
            list.clear();
            list.addAll(getListByTime());
            adapter.notifyDataSetChanged();
        } else {
            list.clear();
            adapter.notifyDataSetChanged();
            search(start, end);
        }
    }

    /**
     * Keeps the range as longs for the local comparisons and shows the filter bar with the
     * original text.
     */
    private void showFilter(String startTime, String endTime) {
        isLoadAll = false;
        this.startTime = Utils.ConvertLongbyTime2(startTime);
        this.endTime = Utils.ConvertLongbyTime2(endTime);
        tx_start_time.setText(startTime);
        tx_end_time.setText(endTime);
        r_filter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Marks playback mode in P2PConnect and registers the receiver at most once; onDestroy clears
     * the mode and unregisters.
     */
    @Override
    public void onStart() {
        super.onStart();
        P2PConnect.setPlayBack(true);
        if (!receiverIsReg) {
            regFilter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        P2PConnect.setPlayBack(false);
        if (passwordErrorDialog != null && passwordErrorDialog.isShowing()) {
            passwordErrorDialog.dismiss();
        }
    }

    /**
     * Offers to format the card only when all three conditions hold: the stored cancel time allows
     * it, at least two zero-length names were seen, and bit 0 of option0 is set. option0 defaults
     * to -1 when the extra is absent, and -1 & 0x01 is 1, so a missing extra passes the bit test.
     */
    public void toShowTFFormat() {
        //获取上一次拒绝格式化本地录像时的时间
        String cancleFormatTFTime = SharedPreferencesManager.getInstance().getCancleFormatTFTime(mContext, contact.getRealContactID());
        //首次进入或者对比当前时间是否比记录时间多一天
        if (Utils.comparedDateIsMore(cancleFormatTFTime, 1)
                && timeIsZeroCount > 1
                && (option0 & 0x01) == 1) {
            // After the reset, two more zero-length names must arrive before the prompt can appear
            // again.
            showTFFormat();
            timeIsZeroCount = 0;
        }
    }

    /**
     * 判断文件名括号内的数值是否为0（无法解析时也视为0）
     */
    private boolean timeIsZero(String fileName) {
        // Parses the text between '(' and the character before ')', so the last character inside
        // the brackets is dropped. Example: "rec(120s)" gives indexes 3 and 8, and substring(4, 7)
        // is "120", which is not zero. A name lacking either bracket stays zero.
        boolean isZero = true;
        if (fileName == null || fileName.equals(""))
            return true;
        int start = fileName.indexOf("(");
        int end = fileName.indexOf(")");
        if (start != -1
                && end != -1) {
            try {
                int len = Integer.parseInt(fileName.substring(start + 1, end - 1));
                if (len != 0) isZero = false;
            } catch (NumberFormatException e) {
            }

        }
        return isZero;
    }

    /**
     * Asks whether to format the card. Confirming sends the format request, shows a loading dialog
     * with a 15 s timeout and blocks row taps. Confirm, cancel and back-dismissal all store the
     * current time, which toShowTFFormat later compares against.
     */
    private void showTFFormat() {
        final ConfirmOrCancelDialog dialog = new ConfirmOrCancelDialog(mContext, R.color.selector_gray_text_button, R.color.selector_blue_text_button);
        dialog.setTitle(R.string.tf_damage_to_format);
        dialog.setTextNo(mContext.getResources().getString(R.string.cancel));
        dialog.setTextYes(mContext.getResources().getString(R.string.format));
        dialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (connectType == 1) {
                    P2PClient.getInstance().formatSdCard(contact.getRealContactID(), contact.getPassword(), 16, contact.getDeviceIp());
                } else {
                    P2PClient.getInstance().formatSdCard(contact.getRealContactID(), contact.getPassword(), 16, contact.getDeviceIp());
                }
                showLoadingDialog(null, 0);
                // This refers to the fragment's dialog field, not the confirm dialog captured
                // above under the same name.
                LocalPlayBackListFrag.this.dialog.setTimeOut(15000);
                LocalPlayBackListFrag.this.dialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
                    @Override
                    public void onTimeOut() {
                        // On timeout, row taps are allowed again.
                        isFormatTF = false;
                        T.showShort(mContext, R.string.net_error);
                    }
                });
                // isFormatTF blocks item taps until the format reply arrives or the wait times out.
                isFormatTF = true;
                SharedPreferencesManager.getInstance().putCancleFormatTFTime(mContext, contact.getRealContactID(), System.currentTimeMillis());
            }
        });
        dialog.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferencesManager.getInstance().putCancleFormatTFTime(mContext, contact.getRealContactID(), System.currentTimeMillis());
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SharedPreferencesManager.getInstance().putCancleFormatTFTime(mContext, contact.getRealContactID(), System.currentTimeMillis());
            }
        });
        dialog.show();
    }

    /**
     * Dispatches on the action string; each branch handles one kind of reply from the device
     * layer.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtatro.RET_GET_PLAYBACK_FILES")) {
                String[] recordList = (String[]) intent.getCharSequenceArrayExtra("recordList");
                // option0 is kept for toShowTFFormat. An option1 of 0x52 is handled as a missing
                // card and reports an empty list to the listener.
                option0 = intent.getByteExtra("option0", (byte) -1);
                byte option1 = intent.getByteExtra("option1", (byte) -1);
                if (option1 != (byte) -1 && option1 == (byte) 0x52) {
                    if (onLocalPlaybackListener != null) {
                        onLocalPlaybackListener.onFilter(false);
                    }
                    setViewByReason(LOAD_VIEW_NOSDCARD);
                } else {
                    // A name is appended only if allList does not already contain it (by
                    // RecordFileName equality), so overlapping page replies add no duplicate rows.
                    for (String name : recordList) {
                        RecordFileName recordFileName = new RecordFileName(name);
                        if (!allList.contains(recordFileName)) {
                            if (timeIsZeroCount < 2) {
                                if (timeIsZero(name)) {
                                    timeIsZeroCount++;
                                }
                            }
                            allList.add(recordFileName);
                        }
                        // The cache is re-sorted after each name, in RecordFileName's natural
                        // order.
                        Collections.sort(allList);
                    }
                    if (onLocalPlaybackListener != null) {
                        onLocalPlaybackListener.onFilter(allList.size() > 0);
                    }
                    // The format prompt is skipped for contacts with add type 2.
                    if (contact.getAddType() != 2) {
                        toShowTFFormat();
                    }
                    // The no-video view only becomes visible if the refilled list is empty,
                    // because ListView shows its empty view only for an empty adapter.
                    setViewByReason(LOAD_VIEW_NOVIDEO);
                    if (isLoadAll) {
                        list.clear();
                        list.addAll(allList);
                        adapter.notifyDataSetChanged();
                    } else {
                        list.clear();
                        list.addAll(getListByTime());
                        // setList hands the adapter this same list object again before notifying.
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }
                    // Hides the bottom loading indicator that onScrollStateChanged shows while a
                    // page loads.
                    layout_loading.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("com.valtatro.ACK_RET_GET_PLAYBACK_FILES")) {
                int result = intent.getIntExtra("result", -1);
                // Result 9999 opens the password dialog and calls setCheckedUnChangeable on the
                // host, which must be a VasPlayBackListActivity. Result 9998 shows the retryable
                // fault view, and 9996 the no-permission view.
                if (result == 9999) {
                    showPasswordError(contact, listener);
                    setViewByReason(LOAD_VIEW_NOVIDEO);
                    if (getActivity() != null)
                        ((VasPlayBackListActivity) getActivity()).setCheckedUnChangeable();
                } else if (result == 9998) {
                    setViewByReason(LOAD_VIEW_FOULT);
                } else if (result == 9996) {
                    setViewByReason(NO_PERMISSION);
                }
            } else if (intent.getAction().equals("com.valtatro.P2P_ACCEPT")) {
                // Copies the two values of the type extra into P2PView and starts playing. The
                // second argument is 1 only for a panoramic contact when ByteUtils reports
                // panorama support.
                int[] type = intent.getIntArrayExtra("type");
                P2PView.q = type[0];
                P2PView.r = type[1];
                if (contact != null && contact.isPanorama() && ByteUtils.isPanoramaSupported()) {
                    P2PClient.getInstance().startPlaying(2, 1);
                } else {
                    P2PClient.getInstance().startPlaying(2, 0);
                }
            } else if (intent.getAction().equals("com.valtatro.P2P_READY")) {
                closeDialog();
                // Closes the progress dialog, then opens PlayBackActivity 100 ms later, passing
                // the displayed list, the tapped position and name, and the contact.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent playbackIntent = new Intent();
                        playbackIntent.setClass(getActivity(), PlayBackActivity.class);
                        IntentUtils.getInstance().
                                changePlaybackIntent(getActivity(), contact, playbackIntent);
                        playbackIntent.putExtra("type", 2);
                        playbackIntent.putExtra("playbacklist", list);
                        playbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        playbackIntent.putExtra("currentFile", currentFile);
                        playbackIntent.putExtra("currentFileName", currentFileName);
                        playbackIntent.putExtra("contact", contact);
                        startActivity(playbackIntent);
                    }
                }, 100);
            } else if (intent.getAction().equals("com.valtatro.P2P_REJECT")) {
                String error = intent.getStringExtra("error");
                int code = intent.getIntExtra("code", 9);
                // A rejection whose message contains 30102005 is retried through callDeviceByID.
                // Other rejections show the message when it is non-empty and code is non-zero,
                // then close the dialog and hang up.
                if (error.contains("30102005")) {
                    callDeviceByID();
                } else {
                    if (!TextUtils.isEmpty(error) && code != 0) {
                        T.showShort(mContext, error);
                    }
                    closeDialog();
                    P2PClient.getInstance().hangUp();
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_SD_CARD_FORMAT")) {
                int format_result = intent.getIntExtra("result", -1);
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                isFormatTF = false;
                // 0x50 closes the screen after a successful format, 0x51 reports failure, 0x52
                // shows the no-card view, and 0x67 shows the being_video message. Any other value
                // only clears the loading state.
                if (format_result == 0x50) {
                    getActivity().finish();
                    T.showShort(mContext, R.string.sd_format_success);
                } else if (format_result == 0x51) {
                    T.showShort(mContext, R.string.sd_format_fail);
                } else if (format_result == 0x52) {
                    setViewByReason(LOAD_VIEW_NOSDCARD);
                    T.showShort(mContext, R.string.sd_no_exist);
                } else if (format_result == 0x67) {
                    T.showShort(mContext, R.string.being_video);
                }
            } else if (intent.getAction().equals("com.valtatro.ACK_GET_SD_CARD_FORMAT")) {
                int result1 = intent.getIntExtra("result", -1);
                // 9999 shows the password error dialog, 9998 sends the same format request again,
                // and 9996 reports missing permission.
                if (result1 == 9999) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    if (passwordErrorDialog == null) {
                        passwordErrorDialog = new PasswordErrorDialog(mContext);
                    }
                    if (!passwordErrorDialog.isShowing()) {
                        passwordErrorDialog.show();
                    }
                } else if (result1 == 9998) {
                    if (connectType == 1) {
                        P2PClient.getInstance().formatSdCard(contact.getRealContactID(), contact.getPassword(), 16, contact.getDeviceIp());
                    } else {
                        P2PClient.getInstance().formatSdCard(contact.getRealContactID(), contact.getPassword(), 16, contact.getDeviceIp());
                    }
                } else if (result1 == 9996) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    T.showShort(mContext, R.string.insufficient_permissions);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_DEVICE_INFO")) {
                if (contact != null) {
                    String cur_version = intent.getStringExtra("cur_version");
                    String contactId = intent.getStringExtra("contactId");
                    // Version replies for other devices are ignored. The purchase page opens only
                    // if the request came from the start-cloud-storage link.
                    if (contact.contactId.equals(contactId)) {
                        AppLogger.log("成功获取到固件版本信息了：contactid = " + contactId + "\tcur_version = " + cur_version);
                        VasGetInfoUtils.updateDeviceVersion(contact, cur_version);
                        /* 是否由开通云存储按钮触发 */
                        if (isClickToStartBtn) {
                            isClickToStartBtn = false;
                            toVasServiceBuyPage(AppConfig.Relese.KEY_VALUEADDED_STORAGE, cur_version);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.valtatro.ACK_RET_CHECK_PASSWORD")) {
                //验证密码结果接收器
                int result = intent.getIntExtra("result", -1);
                String contactId = intent.getStringExtra("deviceId");
                // 9997 shows the fault view only if a loading dialog was open. 9999 shows the
                // password dialog when the reply matches this contact by id or IP mark. 9998
                // re-sends the check using the FList copy of the contact when one exists. 9996
                // reports missing permission and closes the screen.
                if (result == 9997) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                        setViewByReason(LOAD_VIEW_FOULT);
                    }
                } else if (result == 9999) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (contactId.equals(contact.contactId) || contactId.equals(contact.getIpMark())) {
                        showPasswordError(contact, listener);
                    }
                } else if (result == 9998) {
                    if (contact != null) {
                        if (FList.getInstance().isContact(contactId) != null) {
                            contact = FList.getInstance().isContact(contactId);
                        }
                        P2PClient.getInstance().checkPassword(contact.contactId, contact.contactPassword, contact.getDeviceIp());
                    }
                } else if (result == 9996) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    T.showShort(mContext, R.string.insufficient_permissions);
                    getActivity().finish();
                }
            }
        }

    };
    /**
     * Reasons accepted by setViewByReason.
     */
    private final int LOAD_VIEW_LOADING = 0;
    private final int LOAD_VIEW_FOULT = 1;
    private final int LOAD_VIEW_NOSDCARD = 2;
    private final int LOAD_VIEW_NOVIDEO = 3;
    private final int NO_PERMISSION = 4;
    /**
     * Set when the start-cloud-storage link is tapped, and cleared once the device version reply
     * opens the purchase page.
     */
    private boolean isClickToStartBtn = false;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * Loads the next page when scrolling stops with the last row visible. Example: 20 rows with
     * firstVisibleItem 12 and visibleItemCount 8 give visibleLastIndex 20, equal to the count, so
     * it fires. The query runs from RecordAdapter.startTime to the last row's date plus its end
     * time, and the reply is merged into allList without duplicates.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = adapter.getCount() - 1;
        int lastIndex = itemsLastIndex + 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                //得到分页查询条件中起始时间
                Date startTime = RecordAdapter.startTime;
                RecordFileName lastItem = adapter.getLastItem();
                if (lastItem != null) {
                    String time = lastItem.getDate() + " " + lastItem.geteTime();
                    //最后一条记录的结束时间，作为下一次查询的结束时间
                    if (!TextUtils.isEmpty(time) && startTime != null) {
                        Date endTime = format.parse(time);
                        if (endTime != null && !endTime.equals("") &&
                                !startTime.equals("")) {
                            layout_loading.setVisibility(View.VISIBLE);
                            if (connectType == 1) {
                                P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, startTime,
                                        endTime, contact.getDeviceIp());
                            } else {
                                P2PClient.getInstance().getRecordFiles(contact.getRealContactID(), contact.contactPassword, startTime,
                                        endTime, contact.getDeviceIp());
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept current on every scroll so onScrollStateChanged can compare the last visible index
        // when scrolling stops.
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount;
    }

    /**
     * Dismisses the playback progress dialog if it exists and is showing.
     */
    public void closeDialog() {
        if (playBackDialog != null) {
            if (playBackDialog.isShowing()) {
                playBackDialog.dismiss();
            }
        }
    }

    /**
     * 根据原因设置列表的空视图
     */
    private void setViewByReason(int loadReason) {
        // Each case inflates a fresh view and installs it through setListEmptyView, replacing the
        // previous one. Tapping the fault view retries: the full search when no filter is active,
        // otherwise the last filtered range.
        switch (loadReason) {
            case LOAD_VIEW_FOULT:
                View fault_view = LayoutInflater.from(mContext).inflate(R.layout.fragment_fault, null);
                setListEmptyView(fault_view);
                fault_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLoadAll) {
                            setViewByReason(LOAD_VIEW_LOADING);
                            searchAllRecord();
                        } else {
                            seachRecordByTime(start, end);
                        }
                    }
                });
                break;
            case LOAD_VIEW_NOSDCARD:
                View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_nosdcard, null);
                TextView tv_start_cloud_storage = (TextView) view.findViewById(R.id.tv_start_cloud_storage);
                tv_start_cloud_storage.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                // The cloud-storage link appears only when the activity asked for cloud playback,
                // VasGetInfoUtils reports support, and the contact's add type is not 2.
                if (isShowCloudPlayback && VasGetInfoUtils.isSupportVas() && contact.getAddType() != 2) {
                    tv_start_cloud_storage.setVisibility(View.VISIBLE);
                    tv_start_cloud_storage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isClickToStartBtn = true;
                            toCloudService(AppConfig.Relese.KEY_VALUEADDED_STORAGE);
                        }
                    });
                } else {
                    tv_start_cloud_storage.setVisibility(View.GONE);
                }
                setListEmptyView(view);
                break;
            case LOAD_VIEW_NOVIDEO:
                View novedio_view = LayoutInflater.from(mContext).inflate(R.layout.fragment_fault, null);
                TextView textview = (TextView) novedio_view.findViewById(R.id.default_text);
                textview.setText(getResources().getString(R.string.no_video_file));
                setListEmptyView(novedio_view);
                break;
            case LOAD_VIEW_LOADING:
                View loading_view = LayoutInflater.from(mContext).inflate(R.layout.fragment_loading, null);
                setListEmptyView(loading_view);
                break;
            case NO_PERMISSION:
                View view_no_permission = LayoutInflater.from(mContext).inflate(R.layout.fragment_fault, null);
                TextView tv_no_permission = (TextView) view_no_permission.findViewById(R.id.default_text);
                tv_no_permission.setText(getResources().getString(R.string.insufficient_permissions));
                setListEmptyView(view_no_permission);
                break;
        }
    }

    /**
     * The view starts GONE so that ListView's empty-view handling decides its visibility from the
     * adapter. The previous view is removed from the list's parent before the new one is added and
     * recorded, so only the latest view set here stays attached.
     */
    private void setListEmptyView(View view) {
        view.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        if (ev != null) {
            ((ViewGroup) list_record.getParent()).removeView(ev);
        }
        ((ViewGroup) list_record.getParent()).addView(view);
        ev = view;
        list_record.setEmptyView(view);
    }

    /**
     * Returns a new list of cached records whose start lies within startTime..endTime, both ends
     * inclusive, in allList's order; allList itself is left unchanged.
     */
    private ArrayList<RecordFileName> getListByTime() {
        ArrayList<RecordFileName> list = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            long startTime = allList.get(i).getStartTime();
            if (startTime >= this.startTime && startTime <= endTime) {
                list.add(allList.get(i));
            }
        }
        return list;
    }

    /**
     * Replaces the device that later requests and dialogs use.
     */
    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public void setOnLocalPlaybackListener(OnLocalPlaybackListener onLocalPlaybackListener) {
        this.onLocalPlaybackListener = onLocalPlaybackListener;
    }

    /**
     * Tells the host whether records exist: false for a missing card, otherwise whether allList is
     * non-empty after a reply.
     */
    public interface OnLocalPlaybackListener {
        void onFilter(boolean isNoEmpty);
    }
}
