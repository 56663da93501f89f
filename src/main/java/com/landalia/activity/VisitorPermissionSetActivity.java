/*
 * Edits one visitor of a device through three server calls (rename, set permissions, delete). Each
 * call runs through a ChangeListener that shows a loading dialog while it is pending, reports
 * failures, and calls onSuccess only when handleError finds no error. A successful rename or
 * permission change updates the visitor object held here and records it as the activity result, so
 * the caller receives the latest state however many edits are made. A successful deletion replaces
 * that result and closes the screen. The permission dialog shows one switch per bit from 3 to 8 of
 * the visitor's permission number and packs the switches back into a new number on save.
 */
package com.landalia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.entity.PermissionItem;
import com.landalia.global.MyApp;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.ImputDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.VisitorPermissionDialog;
import com.cydara.entity.GetGuestListResult;
import com.cydara.entity.HttpResult;
import com.cydara.entity.ModifyPermissionResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.bits.PermissionBits;
import com.p2p.core.config.AccountApi;

import java.util.ArrayList;
import java.util.List;

/**
 * One visitor of a shared device ("visitor", "contact", "getGuestList" from VisitorListFrag): its
 * remark name and permissions can be changed and the visitor removed. The result for the visitor
 * list: 200 with the changed "visitor" after a saved change, 100 with the "visitor" after removal.
 */
public class VisitorPermissionSetActivity extends BaseActivity implements View.OnClickListener {
    private static final int RESULT_DELETED = 100;
    private static final int RESULT_CHANGED = 200;

    private Context context;
    private ImageView back_btn;
    private TextView tx_visitor_name, tx_visitor_id;
    private RelativeLayout rl_remark_name, rl_permission;
    private Button bt_delete_visitor;
    /**
     * The visitor passed in; renames and permission saves write into this object, and it is the
     * one sent back in each result set here.
     */
    private GetGuestListResult.GuestListBean visitor;
    private Contact contact;
    private GetGuestListResult getGuestList;
    private ImputDialog modifyDialog;
    private VisitorPermissionDialog permissionDialog;
    private ConfirmOrCancelDialog deleteDialog;
    private NormalDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_permission_set);
        context = this;
        visitor = (GetGuestListResult.GuestListBean) getIntent().getSerializableExtra("visitor");
        contact = (Contact) getIntent().getSerializableExtra("contact");
        getGuestList = (GetGuestListResult) getIntent().getSerializableExtra("getGuestList");
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tx_visitor_name = (TextView) findViewById(R.id.tx_visitor_name);
        tx_visitor_id = (TextView) findViewById(R.id.tx_visitor_id);
        rl_remark_name = (RelativeLayout) findViewById(R.id.rl_remark_name);
        rl_permission = (RelativeLayout) findViewById(R.id.rl_permission);
        bt_delete_visitor = (Button) findViewById(R.id.bt_delete_visitor);
        back_btn.setOnClickListener(this);
        rl_remark_name.setOnClickListener(this);
        rl_permission.setOnClickListener(this);
        bt_delete_visitor.setOnClickListener(this);
        tx_visitor_name.setText(visitor.getName());
        tx_visitor_id.setText(visitor.getGuestID());
        // Permissions are managed per visitor only for devices under permission management.
        if (!contact.isStartPermissionManage() || contact.getAddType() == 0) {
            rl_permission.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.rl_remark_name:
                showModifyNameDialog();
                break;
            case R.id.rl_permission:
                showPermissionDialog();
                break;
            case R.id.bt_delete_visitor:
                showDeleteDialog();
                break;
        }
    }

    /** Label of permission bits 3 to 8, as in the share screen. */
    private String getPermissionName(int i) {
        // Any other index gives an empty label; generateData asks only for 3 to 8.
        switch (i) {
            case 3:
                return Utils.getStringByResouceID(R.string.control_device_shake_head);
            case 4:
                return Utils.getStringByResouceID(R.string.speak);
            case 5:
                return Utils.getStringByResouceID(R.string.check_playback);
            case 6:
                return Utils.getStringByResouceID(R.string.set_alarm_state);
            case 7:
                return Utils.getStringByResouceID(R.string.control_device_unlock);
            case 8:
                return Utils.getStringByResouceID(R.string.recieve_device_msg);
            default:
                return "";
        }
    }

    private long currentPermission() {
        try {
            // The permission is parsed from its text form; text that is not a whole number falls
            // back to 61, so the dialog still opens with switches taken from that value.
            return Long.parseLong(String.valueOf(visitor.getPermission()));
        } catch (NumberFormatException e) {
            return 61;
        }
    }

    /** The same items the share screen offers, switched as the visitor's permission bits are. */
    private List<PermissionItem> generateData() {
        long permission = currentPermission();
        List<PermissionItem> list = new ArrayList<PermissionItem>();
        for (int i = 3; i <= 8; i++) {
            // Each switch takes bit i of the permission: for 24 (binary 11000), bits 3 and 4 are
            // on and bits 5 to 8 are off.
            PermissionItem item = new PermissionItem(i, (int) ((permission >> i) & 1), getPermissionName(i));
            // Bits 3, 6 and 7 are listed only when the contact allows them (shake head supported,
            // not a smart-home contact, contactType 5), while 4, 5 and 8 are always listed, so the
            // dialog has three to six items.
            if (i == 3) {
                if (contact.isSupportShakeHead()) {
                    list.add(item);
                }
            } else if (i == 6) {
                if (!contact.isSmartHomeContatct()) {
                    list.add(item);
                }
            } else if (i == 7) {
                if (contact.contactType == 5) {
                    list.add(item);
                }
            } else {
                list.add(item);
            }
        }
        return list;
    }

    private void showPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new VisitorPermissionDialog(context, generateData());
        permissionDialog.setDialogTitle(getString(R.string.visitor_permission));
        permissionDialog.setRightBTText(getString(R.string.save));
        permissionDialog.setListener(new VisitorPermissionDialog.onButtonClick() {
            @Override
            public void saveClick(View v, List<PermissionItem> list) {
                permissionDialog.dismiss();
                // The new number starts from a fresh PermissionBits and takes only the dialog's
                // switches, so bits the dialog did not list are not copied from the visitor's
                // current permission, apart from bit 7 below.
                PermissionBits permissionBits = new PermissionBits();
                for (PermissionItem item : list) {
                    permissionBits.setPermission(item.getPeimissionIndex(), item.getSwitchState());
                }
                // Bit 7 follows the unlock switch where the dialog shows it (contactType 5) and
                // keeps the visitor's value elsewhere; no bit at all means the default 61.
                if (contact.contactType != 5)
                    permissionBits.setPermission(7, (int) ((currentPermission() >> 7) & 1));
                String permission = permissionBits.value == 0 ? "61" : String.valueOf(permissionBits.value);
                modifyPermission(permission);
            }

            @Override
            public void cancleClick() {
            }
        });
        permissionDialog.show();
    }

    private void modifyPermission(final String permission) {
        AccountApi.AccountApiHolder.getInstance().modifyPermission2(contact.contactId, visitor.getGuestID(), permission,
                new ChangeListener<ModifyPermissionResult>() {
                    @Override
                    void onSuccess(ModifyPermissionResult result) {
                        // The local visitor takes the sent string only after the server accepts
                        // it, so the next dialog opens from the saved bits; a failure leaves the
                        // old value.
                        visitor.setPermission(permission);
                        setChangedResult();
                        T.showShort(context, R.string.modify_success);
                    }
                });
    }

    private void showModifyNameDialog() {
        if (modifyDialog != null && modifyDialog.isShowing()) {
            return;
        }
        modifyDialog = new ImputDialog(context, R.color.selector_gray_text_button, R.color.selector_blue_text_button);
        modifyDialog.SetText(getResources().getString(R.string.remark_nickname),
                getResources().getString(R.string.input_nickname), visitor.getName(),
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.confirm));
        modifyDialog.setOnMyinputClickListner(new ImputDialog.MyInputClickListner() {
            @Override
            public void onButton2Click(Dialog dialog, View view, String modifyname) {
                // An empty name keeps the dialog open and nothing is sent.
                if (TextUtils.isEmpty(modifyname)) {
                    T.showShort(context, R.string.input_nickname);
                    return;
                }
                modifyDialog.inputDialogDismiss();
                // An unchanged name closes the dialog without a request.
                if (!modifyname.equals(visitor.getName())) {
                    modifyRemarkName(modifyname);
                }
            }

            @Override
            public void onButton1Click(Dialog dialog, View view, String modifyname) {
                modifyDialog.inputDialogDismiss();
            }
        });
        modifyDialog.setMaxCharater(24);
        modifyDialog.show();
    }

    private void modifyRemarkName(final String name) {
        HttpMethods.getInstance().modifyVisitorRemarkName(contact.contactId, visitor.getGuestID(), name,
                new ChangeListener<HttpResult>() {
                    @Override
                    void onSuccess(HttpResult result) {
                        // The label and the visitor change only on success; the recorded result
                        // keeps the rename even if the user then leaves with back.
                        visitor.setName(name);
                        tx_visitor_name.setText(name);
                        setChangedResult();
                    }
                });
    }

    private void showDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        deleteDialog = new ConfirmOrCancelDialog(context, R.color.selector_blue_text_button, R.color.selector_gray_text_button);
        deleteDialog.setTitle(getResources().getString(R.string.delete_visitor_prompt));
        deleteDialog.setTextYes(getResources().getString(R.string.delete));
        deleteDialog.setTextNo(getResources().getString(R.string.cancel));
        deleteDialog.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                deleteVisitor();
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

    private void deleteVisitor() {
        AccountApi.AccountApiHolder.getInstance().deleteGuestInfo2(contact.contactId, visitor.getGuestID(),
                new ChangeListener<HttpResult>() {
                    @Override
                    void onSuccess(HttpResult result) {
                        Intent data = new Intent();
                        data.putExtra("visitor", visitor);
                        // This replaces any 200 result recorded by earlier edits on this screen,
                        // so the caller sees only the removal; finishing at once means no later
                        // edit can overwrite it.
                        setResult(RESULT_DELETED, data);
                        finish();
                    }
                });
    }

    /** Shows the toast or error of a failed answer; true when the answer is not a success. */
    private boolean handleError(HttpResult result) {
        // Utils.isTostCmd is checked before the error code, so such an answer counts as failed
        // even when its code is "0".
        if (Utils.isTostCmd(result)) {
            T.showLong(context, Utils.GetToastCMDString(result));
            return true;
        }
        switch (result.getError_code()) {
            case "0":
                return false;
            // This code sends the "com.valtatro.SESSION_ID_ERROR" broadcast through MyApp.app
            // instead of showing a message, and the change is treated as failed.
            case "10902012":
                Intent intent = new Intent();
                intent.setAction("com.valtatro.SESSION_ID_ERROR");
                MyApp.app.sendBroadcast(intent);
                return true;
            default:
                // Any other code is shown with operator_error and the code itself, and onSuccess
                // is skipped.
                T.showLong(context, Utils.getErrorWithCode(R.string.operator_error, result.getError_code()));
                return true;
        }
    }

    /** A change sent to the server: loading while it runs, a failure is told, onSuccess on success. */
    private abstract class ChangeListener<A extends HttpResult> implements SubscriberListener<A> {
        @Override
        public void onStart() {
            showLoading();
        }

        @Override
        public void onNext(A result) {
            // The loading dialog is hidden for every answer, success or failure; onSuccess then
            // runs only when handleError returns false.
            hideLoading();
            if (!handleError(result)) {
                onSuccess(result);
            }
        }

        @Override
        public void onError(String errorCode, Throwable throwable) {
            // A failed request also hides the loading dialog; the error code is shown with
            // operator_error and onSuccess is not called.
            hideLoading();
            T.showShort(context, Utils.getErrorWithCode(R.string.operator_error, errorCode));
        }

        abstract void onSuccess(A result);
    }

    private void setChangedResult() {
        Intent data = new Intent();
        data.putExtra("visitor", visitor);
        // Called after each successful rename or permission save; the latest call wins, and
        // because it passes the same visitor object, it carries every change made so far.
        setResult(RESULT_CHANGED, data);
    }

    private void showLoading() {
        // A new NormalDialog is made only when none is showing, so requests started back to back
        // share one loading dialog instead of stacking.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new NormalDialog(context);
            loadingDialog.showLoadingDialog();
        }
    }

    private void hideLoading() {
        // Only a dialog that is showing is dismissed, so a second hide after the first does
        // nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public int getActivityInfoId() {
        return 152;
    }
}
