/*
 * Base for the app's screens: it sets the status bar look from each subclass's getActivityInfoId,
 * and on every resume it opens AddShareDeviceActivity when the clipboard holds a share link for
 * another user. It keeps one public loading dialog in the dialog field, which subclasses show
 * through showLoadingDialog and dismiss directly or through hideLoadingDialog. Password failures
 * are routed by the contact's add type to a reset notice, an invalid-share notice or a
 * password-input dialog. User choices in these dialogs reach whichever pwdErrorClickListener is
 * stored in the listener field. showAckError turns a device refusal code into a toast.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.entity.ShareUrlEntity;
import com.landalia.global.NpcCommon;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.PasswordErrorDialog;
import com.p2p.core.BaseCoreActivity;

/**
 * Base for app screens. Subclasses identify themselves through getActivityInfoId(), which picks
 * the status bar style here.
 */
public abstract class BaseActivity extends BaseCoreActivity
{
    /**
     * Both are kept so a new dialog is built only when none is already showing, which stops
     * repeated calls from stacking copies.
     */
    ConfirmDialog resetDialog;
    ConfirmDialog unUseDialog;
    /**
     * Public so subclasses such as broadcast receivers can dismiss the current loading dialog
     * directly.
     */
    public NormalDialog dialog;
    private InputPasswordDialog inputPwdDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first matching id wins. Id 99, for example, misses every listed id and the 119–131
        // range and reaches the last branch, which applies only on Android 6.0 and later; older
        // versions get no change.
        if (isSetStatusColor()) {
            if (getActivityInfoId() == 111) {
                Utils.setStatusColor(this, R.color.black_night);
            } else if (getActivityInfoId() == 2) {
                Utils.setStatusColor(this, R.color.bg_login);
            } else if (getActivityInfoId() == 87 || getActivityInfoId() == 112 || getActivityInfoId() == 113 || getActivityInfoId() == 23 || getActivityInfoId() == 95) {
                Utils.setStatusColor(this, R.color.white);
            } else if (getActivityInfoId() == 106 || getActivityInfoId() == 137 || getActivityInfoId() == 138) {
                Utils.setStatusColor(this, R.color.bg_protocol_blue);
            } else if (getActivityInfoId() >= 119 && getActivityInfoId() <= 131) {
                Utils.setStatusColor(this, R.color.white);
            } else if (getActivityInfoId() == 88) {
                // Id 88 passes a drawable rather than a color resource to setStatusColor.
                Utils.setStatusColor(this, R.drawable.shap_navigation_bar);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Utils.setStatusColor(this, R.color.white);
                //6.0检测状态栏
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume means a share link copied while the app was in the background is
        // picked up on return.
        clipboardTextIsShareUrl();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onGoBack() {

    }

    @Override
    protected void onGoFront() {

    }

    @Override
    protected void onExit() {

    }

    /**
     * Replaces the shared dialog field; a loading dialog still showing is closed first.
     */
    public void showLoadingDialog(NormalDialog.OnCustomCancelListner listner,int mark) {
        // The previous dialog is only dismissed, not reused; a fresh NormalDialog replaces it in
        // the field.
        hideLoadingDialog();
        dialog = new NormalDialog(this);
        // Callers may pass a null listener and mark 0, as ApToSettingWifiActivity does.
        dialog.setOnCustomCancelListner(listner);
        dialog.setLoadingMark(mark);
        dialog.showLoadingDialog();

    }

    @Override
    protected int onPreFinshByLoginAnother() {
        finish();
        return 0;
    }

    protected boolean isSetStatusColor() {
        // Ids 68, 32, 134, 67 and 135 opt out, leaving the status bar as the platform set it.
        if (getActivityInfoId() != 68
                && getActivityInfoId() != 32
                && getActivityInfoId() != 134
                && getActivityInfoId() != 67
                && getActivityInfoId() != 135) {

            return true;
        }
        return false;
    }

    public void showLoadingDialog() {
        hideLoadingDialog();
        dialog = new NormalDialog(this);
        dialog.showLoadingDialog();

    }

    public void hideLoadingDialog() {
        // Does nothing when no dialog exists or it is already closed; the field keeps its
        // reference either way.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Receives the app's own broadcasts (not exported from Android 13 on). */
    protected void registerOwnReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Level 33 is Build.VERSION_CODES.TIRAMISU, the same test ApToSettingWifiActivity writes
        // out by name.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /** The device refused a setting (its ACK result): says why; a wrong password also tells the settings hub. */
    protected void showAckError(int result) {
        // Only 9999 also sends CONTROL_SETTING_PWD_ERROR; 9996 and 9995 only toast, and any other
        // code falls back to operator_error.
        if (result == 9999) {
            sendBroadcast(new Intent("com.valtatro.CONTROL_SETTING_PWD_ERROR"));
            T.showShort(this, R.string.password_error);
        } else if (result == 9996) {
            T.showShort(this, R.string.insufficient_permissions);
        } else if (result == 9995) {
            T.showShort(this, R.string.device_offline);
        } else {
            T.showShort(this, R.string.operator_error);
        }
    }

    public interface pwdErrorClickListener {
        void knowClick();
        void inputPwdClick(InputPasswordDialog dialog,String oldPwd, String newPwd);
        void cancleClick();
    }

    /**
     * Shared by the reset, invalid-share and password-input dialogs; it is replaced by
     * setClickListener or by the two-argument showPasswordError when a contact is given.
     */
    public pwdErrorClickListener listener;

    public void setClickListener(pwdErrorClickListener listener) {
        this.listener = listener;
    }

    public void showResetDialog() {
        // A new dialog is built and shown only when none is on screen, so a second call while it
        // is visible does nothing.
        if(resetDialog == null || !resetDialog.isShowing()){
            resetDialog = new ConfirmDialog(this);
            resetDialog.setTitle(getResources().getString(R.string.insufficient_permissions)+"!\n"+getResources().getString(R.string.master_reset_device));
            resetDialog.setGravity(Gravity.CENTER);
            resetDialog.setTxButton(getResources().getString(R.string.i_get_it));
            resetDialog.setOnComfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(resetDialog!= null){
                        resetDialog.dismiss();
                    }
                    if (listener != null) {
                        listener.knowClick();
                    }
                }
            });
            resetDialog.show();
        }
    }
    public boolean isShowResetDialog(){
        return (resetDialog != null && resetDialog.isShowing());
    }

    public void showPasswordInput(Contact contact) {
        // The contact's id is handed to the dialog, and clicks come back through
        // inputPwdClickListener.
        if(inputPwdDialog == null || !inputPwdDialog.isShowing()){
            inputPwdDialog = new InputPasswordDialog(this);
            inputPwdDialog.setInputPasswordClickListener(inputPwdClickListener);
            inputPwdDialog.setContactId(contact.contactId);
            inputPwdDialog.show();
        }
    }

    /**
     * A null contact shows the generic PasswordErrorDialog, built once and reused. Otherwise add
     * type 1 shows the reset notice, 2 the invalid-share notice, and any other value the password
     * input. The listener is replaced only on the non-null path.
     */
    public void showPasswordError(Contact contact,pwdErrorClickListener listener) {
        if(contact == null){
            if(passwordErrorDialog == null){
                passwordErrorDialog  = new PasswordErrorDialog(this);
            }
            if(!passwordErrorDialog.isShowing()){
                passwordErrorDialog.show();
            }
        }else{
            this.listener = listener;
            if(contact.getAddType() == 1){
                showResetDialog();
            }else if(contact.getAddType() == 2){
                showUnUseDialog();
            }else{
                showPasswordInput(contact);
            }
        }
    }
    PasswordErrorDialog passwordErrorDialog;
    /**
     * Unlike the two-argument form, this keeps the current listener, and add types other than 1
     * and 2 get the generic PasswordErrorDialog instead of password input.
     */
    public void showPasswordError(Contact contact) {
        if(contact == null){
            if(passwordErrorDialog == null){
                passwordErrorDialog  = new PasswordErrorDialog(this);
            }
            if(!passwordErrorDialog.isShowing()){
                passwordErrorDialog.show();
            }
        }else{
            if(contact.getAddType() == 1){
                showResetDialog();
            }else if(contact.getAddType() == 2){
                showUnUseDialog();
            }else{
                if(passwordErrorDialog == null){
                    passwordErrorDialog  = new PasswordErrorDialog(this);
                }
                if(!passwordErrorDialog.isShowing()){
                    passwordErrorDialog.show();
                }
            }
        }
    }

    public void showUnUseDialog() {
        if(unUseDialog == null || !unUseDialog.isShowing()){
            unUseDialog = new ConfirmDialog(this);
            unUseDialog.setTitle(getResources().getString(R.string.share_device_invalid));
            unUseDialog.setGravity(Gravity.CENTER);
            unUseDialog.setTxButton(getResources().getString(R.string.i_get_it));
            unUseDialog.setOnComfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(unUseDialog!=null){
                        unUseDialog.dismiss();
                    }
                    if (listener != null) {
                        listener.knowClick();
                    }
                }
            });
            unUseDialog.show();
        }
    }
    InputPasswordDialog.InputPasswordClickListener inputPwdClickListener  = new InputPasswordDialog.InputPasswordClickListener() {
        @Override
        public void onCancelClick() {
            if(inputPwdDialog!=null){
                inputPwdDialog.dismiss();
                // Clearing the field makes the next showPasswordInput build a fresh dialog.
                inputPwdDialog = null;
            }
            if(listener!=null){
                listener.cancleClick();
            }
        }

        @Override
        public void onOkClick(String pwd,String re_pwd) {
            if (listener != null) {
                // The dialog stays open here; it is passed along so the listener can close it once
                // the new password is handled.
                listener.inputPwdClick(inputPwdDialog,pwd,re_pwd);
            }
        }
    };

    /**
     * 获取剪贴板内容是不是设备分享地址
     */
    private void clipboardTextIsShareUrl(){
        String s = Utils.getClipboardText();
        ShareUrlEntity entity = new ShareUrlEntity(s);
        // The check is skipped when NpcCommon.mThreeNum is empty or equals that fixed string.
        if(!TextUtils.isEmpty(NpcCommon.mThreeNum)&&!NpcCommon.mThreeNum.equals("0517401")){
            // Only links whose share id differs from mThreeNum open the add screen; clearing the
            // clipboard first keeps the same link from reopening it on the next resume.
            if(entity.isShareUrl()&&!entity.getShareId().equals(NpcCommon.mThreeNum)){
                Utils.clearClipboard();
                Intent intent = new Intent(this,AddShareDeviceActivity.class);
                intent.putExtra("result",entity.getUrl());
                startActivity(intent);
            }
        }

    }
}
