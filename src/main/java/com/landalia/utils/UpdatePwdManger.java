/*
 * Changes a device's super and visitor passwords over P2P, stores them on the server, and shows a
 * dialog for each stage. The constructor creates the new passwords. setSuperPwd sends the super
 * change and arms a 40-second timeout. A 9997 acknowledgement on the receiver starts
 * setVisitorPwd, and a visitor result of 0 starts saveNewPwd, which shows the success dialog when
 * the server returns "0". Boolean flags shared by the receiver, the timeouts and the stop button
 * record the stage reached, and a super change left without its visitor change is rolled back. The
 * flow only gets past the super stage after registerPwdBroadcast.
 */
package com.landalia.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import com.valtatro.R;
import com.landalia.activity.NetworkModeActivity;
import com.landalia.activity.ShareAndVisitorListActivity;
import com.landalia.activity.UpdatePwdH5Activity;
import com.landalia.data.Contact;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.UpdatePwdDialog;
import com.landalia.widget.WaitUpdatePwdDialog;
import com.cydara.entity.DeviceSync;
import com.cydara.entity.UpdateDevicePwdResult;
import com.cydara.http.HttpMethods;
import com.cydara.request.MasterDeviceSync;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.P2PClient;
import com.p2p.core.config.AccountApi;
import com.p2p.core.utils.ByteUtils;

/**
 * 更新密码管理类
 *
 */
public class UpdatePwdManger {

    /**
     * Host activity that builds the dialogs, launches the next screens and registers the receiver;
     * it is finished when moving on to the share list or network mode screens.
     */
    Activity activity;
    Contact contact;
    /**
     * Made visible when the flow is stopped or a result dialog opens, and hidden while the wait
     * dialog is up.
     */
    MonitorLoadErrorView loadErrorView;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that built the
     * manager; the timeouts and the rollback check run there.
     */
    Handler modifyPwdHandler;
    /**
     * May be null; the close buttons report 1 for the start dialog, 2 for failure and 3 for
     * success.
     */
    private OnUpdatePwdDialogListener closeListener;
    /**
     * 开始更新DIALOG
     */
    UpdatePwdDialog startUpdateDialog;
    /**
     * 更新密码失败DIALOG
     */
    UpdatePwdDialog updateFailureDialog;
    /**
     * 更新密码成功DIALOG
     */
    UpdatePwdDialog updateSuccessfulDialog;
    /**
     * 等待更新DIALOG
     */
    WaitUpdatePwdDialog waitUpdatePwdDialog;
    /**
     * 设置密码超时
     */
    private static final long SET_PWD_TIME_OUT = 40*1000;
    /**
     * 检查是否需要回滚超级密码的延迟
     */
    private static final long CHECK_IS_NEED_ROOLBACK_SUPER_PWD = 3000;

    /**
     * Generated once per manager, so a retry through setSuperPwd sends the same new values again.
     */
    private String newSuperMixPwd;
    private String newSuperNumberPwd;
    private String newVisitorMixPwd;
    private String newVisitorNumberPwd;

    /**
     * Stage flags read by the receiver, the timeouts and the stop button; setSuperPwd resets all
     * five before each attempt.
     */
    private boolean isSuperPwdSuccessful = false;
    private boolean isVisitorPwdSuccessful = false;
    private boolean isSavePwdSuccessful = false;
    /**
     * Set while a rollback request is outstanding, so the next super-password acknowledgement is
     * consumed instead of being read as the forward change.
     */
    private boolean isRoolbackSuperPwd = false;
    /**
     * Once a timeout sets this, later acknowledgements and resends are ignored for the rest of the
     * attempt.
     */
    private boolean isPwdTimeOut = false;

    /**
     * Needs a thread with a Looper, because the Handler is created here; the passwords are drawn
     * before any dialog is shown.
     */
    public UpdatePwdManger(Activity activity, Contact contact, MonitorLoadErrorView loadErrorView, OnUpdatePwdDialogListener closeListener) {
        this.activity = activity;
        this.contact = contact;
        this.loadErrorView = loadErrorView;
        this.modifyPwdHandler = new Handler();
        this.closeListener = closeListener;
        randomCreatePwd();
    }

    /**
     * Lets destroyManager unregister only a receiver that registerPwdBroadcast actually added.
     */
    private boolean isRegister = false;
    /**
     * 更新密码
     */
    public void updateDevicePwd(){
        // The start dialog is built once; on later calls a showing instance is dismissed and then
        // shown again.
        if (startUpdateDialog == null){
            startUpdateDialog = new UpdatePwdDialog(activity,
                                                    UpdatePwdDialog.DialogType.GO_TO_UPDATE_DIALOG);
            startUpdateDialog.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Left button opens the web page with page type 1, which comeBackFromH5Web
                    // maps to starting the change.
                    Intent it = new Intent(activity,
                                           UpdatePwdH5Activity.class);
                    it.putExtra("page_type",1);
                    it.putExtra("contact",contact);
                    activity.startActivityForResult(it,REQUEST_UPDATE_PWD_H5_ID);
                }
            }).setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Right button starts the change at once, super password first, and shows the
                    // wait dialog.
                    setSuperPwd();
                    showWaitUpdateDialog();
                }
            }).setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null){
                        closeListener.onCloseBTClick(1);
                    }
                }
            });
        }else{
            if (startUpdateDialog.isShowing()){
                startUpdateDialog.dismiss();
            }
        }

        startUpdateDialog.show();
    }

    /**
     * Page type 1 starts the change, 2 goes to network mode and 3 to the share list; other values
     * do nothing.
     */
    public void comeBackFromH5Web(int pageType){
        switch (pageType){
            case 1:
                if (startUpdateDialog != null){
                    if (startUpdateDialog.isShowing()){
                        startUpdateDialog.dismiss();
                    }
                }
                setSuperPwd();
                showWaitUpdateDialog();
                break;
            case 2:
                //强制更新
                updatePwdStrong();
                break;
            case 3:
                goToShareDevice();
                break;
            default:
                break;
        }

    }

    private void randomCreatePwd(){
        // Index 0 fills the mix field and index 1 the number field; the argument is 0 for the
        // super pair and 1 for the visitor pair.
        String[] superPwds = ByteUtils.createRandomPasswords(0);
        newSuperMixPwd = superPwds[0];
        newSuperNumberPwd = superPwds[1];

        String[] visitorPwds = ByteUtils.createRandomPasswords(1);
        newVisitorMixPwd = visitorPwds[0];
        newVisitorNumberPwd = visitorPwds[1];

    }

    public void setSuperPwd(){
        // Clearing every flag lets a retry start fresh after a failed or stopped attempt.
        isSuperPwdSuccessful = false;
        isVisitorPwdSuccessful = false;
        isSavePwdSuccessful = false;
        isRoolbackSuperPwd = false;
        isPwdTimeOut = false;
        // Sends the contact's current password as the old one, the new numeric password, and the
        // new mixed password twice; the contact keeps its old passwords until saveNewPwd, which
        // rollbackSuperPwd relies on.
        P2PClient.getInstance().setDevicePassword(contact.contactId,contact.contactPassword,newSuperNumberPwd,newSuperMixPwd,newSuperMixPwd,contact.getDeviceIp());

        // If no 9997 acknowledgement arrives within 40*1000 = 40000 ms, superPwdRunnable marks a
        // timeout and shows the failure dialog.
        modifyPwdHandler.postDelayed(superPwdRunnable,SET_PWD_TIME_OUT);
    }

    /**
     * Runs only after the device has acknowledged the super change with 9997.
     */
    public void setVisitorPwd(){
        isVisitorPwdSuccessful = false;
        // Authenticates with the new numeric super password, because the device has already
        // accepted it in the previous stage.
        P2PClient.getInstance().setVisitorDevicePassword(contact.getRealContactID(),newSuperNumberPwd,newVisitorNumberPwd,contact.getDeviceIp());
        // Resends from the receiver do not post this again, so the 40-second window counts from
        // the first visitor request.
        modifyPwdHandler.postDelayed(visitorPwdRunnable,SET_PWD_TIME_OUT);
    }


    public void saveNewPwd(){
        // Skips a second upload once the server has accepted one from this manager.
        if (!isSavePwdSuccessful){
            Log.d("get_stest_onError","saving new device password");
            // The contact gets permission 271, the current time in whole seconds (milliseconds
            // divided by 1000, fraction dropped) and the new super passwords before DeviceSync is
            // built from it, so the upload carries them.
            contact.setPermission(271);
            String nowTime = System.currentTimeMillis() / 1000 + "";
            contact.setModifyTime(nowTime);
            contact.contactPassword = newSuperNumberPwd;
            contact.userPassword = newSuperMixPwd;
            DeviceSync damDevice = DevicesOptionUtils.castContact2Device(contact);
            P2PClient.getInstance();
            // The visitor mixed password is encrypted with NpcCommon.mThreeNum before upload; the
            // numeric visitor password is not part of this request.
            String vNewPassWord = P2PClient.encryptPassword(NpcCommon.mThreeNum,newVisitorMixPwd);
            MasterDeviceSync masterDeviceSync = new MasterDeviceSync(vNewPassWord,
                                                                     damDevice, contact.getCustomId(), contact.getMac());
            AccountApi.AccountApiHolder.getInstance();

            SubscriberListener subscriberListener = new SubscriberListener<UpdateDevicePwdResult>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onNext(UpdateDevicePwdResult updateDevicePwdResult) {
                    Log.d("get_stest_onError","updateDevicePwdResult:"+updateDevicePwdResult.toString());
                    switch (updateDevicePwdResult.getError_code()){
                        // Only code "0" counts as saved; any other code shows a toast with that
                        // code and then the failure dialog.
                        case "0":
                            isSavePwdSuccessful = true;
                            updatePwdSuccessful();
                            break;
                        default:
                            isSavePwdSuccessful = false;
                            T.showLong(activity,Utils.getErrorWithCode(R.string.operator_error, updateDevicePwdResult.getError_code()));
                            showUpdateFailureDailog();
                    }
                }

                @Override
                public void onError(String onError, Throwable error) {
                    // A failed request leaves the save flag false, so saveNewPwd will send again
                    // if it is called.
                    Log.d("get_stest_onError","error_code:"+onError);
                    isSavePwdSuccessful = false;
                    showUpdateFailureDailog();
                }
            };
            // The device ID goes through Integer.parseInt, so a non-numeric or out-of-range ID
            // throws NumberFormatException before any request is sent.
            long req_id=ByteUtils.getRequestId(Integer.parseInt(masterDeviceSync.getDeviceSync().getDeviceID()));
            HttpMethods.getInstance().updateDevicePwd( masterDeviceSync,req_id,1,subscriberListener);
            // The success dialog is shown from onNext only when the server answers "0".
        }
    }

    /**
     * Fires 40 seconds after setSuperPwd and does nothing if the 9997 acknowledgement already
     * arrived.
     */
    Runnable superPwdRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isSuperPwdSuccessful){
                isPwdTimeOut = true;
                showUpdateFailureDailog();
            }
        }
    };

    /**
     * The super password has already changed when this stage times out, so besides showing failure
     * it asks the device to restore the old one.
     */
    Runnable visitorPwdRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isVisitorPwdSuccessful){
                isPwdTimeOut = true;
                showUpdateFailureDailog();
                rollbackSuperPwd();
            }
        }
    };

    /**
     * 显示等待
     */

    public void showWaitUpdateDialog(){
        // Created once and reused; a showing instance is dismissed and shown again with a fresh
        // stop listener.
        if (waitUpdatePwdDialog == null){
            waitUpdatePwdDialog = new WaitUpdatePwdDialog(activity);

        }else if (waitUpdatePwdDialog.isShowing()){
            waitUpdatePwdDialog.dismiss();
        }
        if (loadErrorView.getVisibility() == View.VISIBLE){
            loadErrorView.setVisibility(View.GONE);
        }
        waitUpdatePwdDialog.setOnStopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop cancels both timeouts without setting isPwdTimeOut, then after 3000 ms
                // rolls back only if the super change succeeded and the visitor change did not.
                loadErrorView.setVisibility(View.VISIBLE);
                modifyPwdHandler.removeCallbacks(superPwdRunnable);
                modifyPwdHandler.removeCallbacks(visitorPwdRunnable);
                modifyPwdHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuperPwdSuccessful && !isVisitorPwdSuccessful){
                            rollbackSuperPwd();
                        }
                    }
                 }, CHECK_IS_NEED_ROOLBACK_SUPER_PWD);
            }
        });
        waitUpdatePwdDialog.show();
        // Message text in #f7f7f7 with the device name in #2e6dea; the content is set after show.
        SpannableStringBuilder spannableStringBuilder = getDialogMsg(activity.getString(R.string.nowing_update_device), "#f7f7f7", "#2e6dea");
        waitUpdatePwdDialog.setContentMsg(spannableStringBuilder);
    }

    public void showUpdateSuccessfulDailog(){
        if (updateSuccessfulDialog == null){
            updateSuccessfulDialog = new UpdatePwdDialog(activity,
                                                         UpdatePwdDialog.DialogType.UPDATE_SUCCESSFUL_DIALOG);
            // Right opens the share list, left opens the web page with type 3, and close reports
            // 3.
            updateSuccessfulDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToShareDevice();
                }
            }).setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(activity,
                                           UpdatePwdH5Activity.class);
                    it.putExtra("page_type",3);
                    it.putExtra("contact",contact);
                    activity.startActivityForResult(it,REQUEST_UPDATE_PWD_H5_ID);
                }
            }).setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null){
                        closeListener.onCloseBTClick(3);
                    }
                }
            });
        }else{
            if (updateSuccessfulDialog.isShowing()){
                updateSuccessfulDialog.dismiss();
            }
        }
        // The error view stays visible behind the result, matching what the failure dialog does.
        loadErrorView.setVisibility(View.VISIBLE);
        SpannableStringBuilder spannableStringBuilder = getDialogMsg(activity.getString(R.string.update_pwd_successful_hint_infos), "#000000", "#2e6dea");
        updateSuccessfulDialog.setContentMsg(spannableStringBuilder);
        updateSuccessfulDialog.show();
    }


    public void showUpdateFailureDailog(){
        // Any failure ends the wait, so the wait dialog is closed first.
        if (waitUpdatePwdDialog != null && waitUpdatePwdDialog.isShowing()){
            waitUpdatePwdDialog.dismiss();
        }
        if (updateFailureDialog == null){
            updateFailureDialog = new UpdatePwdDialog(activity,
                                                      UpdatePwdDialog.DialogType.UPDATE_FAILURE_DIALOG);
            // Right opens the web page with type 2, left goes straight to network mode, and close
            // reports 2.
            updateFailureDialog.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(activity,
                                           UpdatePwdH5Activity.class);
                    it.putExtra("page_type",2);
                    it.putExtra("contact",contact);
                    activity.startActivityForResult(it,REQUEST_UPDATE_PWD_H5_ID);
                }
            }).setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //强制更新
                    updatePwdStrong();
                }
            }).setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null){
                        closeListener.onCloseBTClick(2);
                    }
                }
            });
        }else{
            if (updateFailureDialog.isShowing()){
                updateFailureDialog.dismiss();
            }
        }
        loadErrorView.setVisibility(View.VISIBLE);
        SpannableStringBuilder spannableStringBuilder = getDialogMsg(activity.getString(R.string.update_pwd_failure_hint_infos), "#000000", "#2e6dea");
        updateFailureDialog.setContentMsg(spannableStringBuilder);
        updateFailureDialog.show();
    }


    /**
     * Finishes the host after starting the share list, so Back does not return to it.
     */
    public void goToShareDevice(){
        Intent it = new Intent(activity,
                               ShareAndVisitorListActivity.class);
        it.putExtra("contact",contact);
        activity.startActivity(it);
        activity.finish();
    }

    public void updatePwdSuccessful(){
        // Repeats the assignment from saveNewPwd, then stores the contact in FList so other
        // screens read the new passwords.
        contact.contactPassword = newSuperNumberPwd;
        contact.userPassword = newSuperMixPwd;
        if (waitUpdatePwdDialog != null && waitUpdatePwdDialog.isShowing()){
            waitUpdatePwdDialog.dismiss();
        }
        FList.getInstance().update(contact);
        showUpdateSuccessfulDailog();
    }

    /**
     * Leaves this flow: opens the network mode screen and finishes the host activity.
     */
    public void updatePwdStrong(){
        Intent it = new Intent(activity, NetworkModeActivity.class);
        activity.startActivity(it);
        activity.finish();
    }

    /**
     * Receives P2P replies for both stages; each handled action checks a flag so late, duplicate
     * or rollback replies do not advance the flow.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.valtatro.RET_SET_VISITOR_DEVICE_PASSWORD")){
                int result = intent.getIntExtra("result",-1);
                // The success flag drops duplicate results, and the timeout flag drops results
                // that arrive after failure was shown.
                if (result == 0 &&!isVisitorPwdSuccessful && !isPwdTimeOut){
                    isVisitorPwdSuccessful = true;
                    modifyPwdHandler.removeCallbacks(visitorPwdRunnable);
                    saveNewPwd();
                }
            }else if (intent.getAction().equals("com.valtatro.ACK_RET_SET_VISITOR_DEVICE_PASSWORD")){
                int state = intent.getIntExtra("state", -1);
                int msgId = intent.getIntExtra("msgId", 0);
                // On state 9998, 9995 or 9999 the same visitor request is sent again, unless the
                // timeout has already fired.
                if (!isPwdTimeOut && (state == 9998 || state == 9995 || state == 9999)) {
                    P2PClient.getInstance().setVisitorDevicePassword(contact.getRealContactID(),newSuperNumberPwd,newVisitorNumberPwd,contact.getDeviceIp());
                }
            }else if (intent.getAction().equals("com.valtatro.ACK_RET_SET_DEVICE_PASSWORD")){

                int result = intent.getIntExtra("result",-1);
                int msgId = intent.getIntExtra("msgId", 0);
                // An acknowledgement that arrives while a rollback is pending belongs to the
                // rollback and only clears the flag.
                if (isRoolbackSuperPwd){
                    isRoolbackSuperPwd = false;
                }else if (!isPwdTimeOut) {
                    // 9997 moves to the visitor stage once; 9998 or 9995 resend the super request
                    // with the same passwords; any other result waits for the timeout.
                    if (result == 9997) {
                        if (!isSuperPwdSuccessful){
                            modifyPwdHandler.removeCallbacks(superPwdRunnable);
                            isSuperPwdSuccessful = true;
                            setVisitorPwd();
                        }
                    } else if (result == 9998 || result == 9995) {
                        P2PClient.getInstance().setDevicePassword(contact.getRealContactID(),contact.contactPassword,newSuperNumberPwd,newSuperMixPwd,newSuperMixPwd,contact.getDeviceIp());
                    }
                }
            }
        }
    };


    /**
     * Call before setSuperPwd, or the acknowledgements never reach the receiver and the timeout
     * ends the attempt.
     */
    public void registerPwdBroadcast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valtatro.RET_SET_VISITOR_DEVICE_PASSWORD");
        intentFilter.addAction("com.valtatro.ACK_RET_SET_VISITOR_DEVICE_PASSWORD");
        intentFilter.addAction("com.valtatro.ACK_RET_SET_DEVICE_PASSWORD");
        intentFilter.addAction("com.valtatro.RET_SET_DEVICE_PASSWORD");
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) and keeps broadcasts from
        // other apps out; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(br, intentFilter);
        }
        isRegister = true;
    }

    /**
     * Cancels both timeout runnables so they cannot show dialogs after the host is gone; dialogs
     * are not dismissed here.
     */
    public void destroyManager(){
        if (isRegister){
            activity.unregisterReceiver(br);
        }
        modifyPwdHandler.removeCallbacks(superPwdRunnable);
        modifyPwdHandler.removeCallbacks(visitorPwdRunnable);
    }

    /**
     * Reverses the change: the new numeric password is the current credential and the contact's
     * still-unchanged passwords are the targets; the flag is set first so the receiver takes the
     * next acknowledgement as the rollback's.
     */
    private void rollbackSuperPwd(){
        Log.d("get_stest_onError","走了回滚逻辑...");
        isRoolbackSuperPwd = true;
        P2PClient.getInstance().setDevicePassword(contact.getRealContactID(),newSuperNumberPwd,contact.contactPassword,contact.userPassword,contact.userPassword,contact.getDeviceIp());
    }

    /**
     * 获取dialog 文字，名字为高亮色，其他为正常色
     * @param originMsg 原始文字
     * @param normalColor 正常文字的颜色
     * @param highlightColor 高亮字颜色
     * @return 带样式的文字
     */
    private SpannableStringBuilder getDialogMsg(String originMsg, String normalColor, String highlightColor) {
        String name;
        // Falls back to the device ID when the contact has no name.
        if (!TextUtils.isEmpty(contact.contactName)){
            name = contact.contactName;
        }else {
            name = contact.contactId;
        }

        SpannableStringBuilder styledText ;
        // Position found in the unformatted text; e.g. "Updating %s now" with name "Cam1" gives
        // index 9, mes "Updating Cam1 now", before "Updating" (0 to 8, leaving the space at 8
        // unstyled), highlight 9 to 13 and normal 13 to 17.
        int index = originMsg.indexOf("%s");
        if (index>= 0){
            String mes = String.format(originMsg,name);
            String before = "";
            String behind = mes.substring(index+2);
            // When the placeholder opens the text, before stays empty and no leading spans are
            // added.
            if (index>0){
                before = mes.substring(0,index-1);
            }
            styledText = new SpannableStringBuilder(mes);

            if (!TextUtils.isEmpty(before)){
                styledText.setSpan(new ForegroundColorSpan(Color.parseColor(normalColor)), 0, before.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // AbsoluteSizeSpan with dip set to true gives 15 dp text.
                styledText.setSpan(new AbsoluteSizeSpan(15,true), 0, before.length(),  SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Spans reuse index from the unformatted text, which lines up as long as no other
            // format specifier comes before %s.
            styledText.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), index, index + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(15,true), index, index + name.length(),  SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new ForegroundColorSpan(Color.parseColor(normalColor)), index + name.length(), styledText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(15,true), index + name.length(), styledText.length(),  SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        }else{
            // Without a placeholder the name comes first in a fixed #2e6dea and the message
            // follows in a fixed #000000; the colour arguments are not used in this branch.
            String before = name + " ";
            styledText = new SpannableStringBuilder(before);
            styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#2e6dea")), 0, before.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(15,true), 0, before.length(),  SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
            styledText.append(originMsg);
            styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), before.length(), styledText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(15,true), before.length(), styledText.length(),  SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return styledText;
    }

    /**
     * True if any of the four dialogs is on screen.
     */
    public boolean dialogShowing(){
        if (startUpdateDialog != null && startUpdateDialog.isShowing()){
            return true;
        }
        if (updateFailureDialog != null && updateFailureDialog.isShowing()){
            return true;
        }
        if (updateSuccessfulDialog != null && updateSuccessfulDialog.isShowing()){
            return true;
        }
        if (waitUpdatePwdDialog != null && waitUpdatePwdDialog.isShowing()){
            return true;
        }
        return false;
    }

    /**
     * Dismisses the start, failure and success dialogs; the wait dialog is left as it is.
     */
    public void closeAllDialog(){
        if (startUpdateDialog != null && startUpdateDialog.isShowing()){
            startUpdateDialog.dismiss();
        }
        if (updateFailureDialog != null && updateFailureDialog.isShowing()){
            updateFailureDialog.dismiss();
        }
        if (updateSuccessfulDialog != null && updateSuccessfulDialog.isShowing()){
            updateSuccessfulDialog.dismiss();
        }

    }


    /**
     * Request code for every UpdatePwdH5Activity launch in this class.
     */
    public static final int REQUEST_UPDATE_PWD_H5_ID = 2;

    /**
     * Implemented by the host to react to a dialog's close button.
     */
    public interface OnUpdatePwdDialogListener{
        void onCloseBTClick(int currentDialogId);
    }
}
