/*
 * Shows the text of a scanned QR code and, for a device network-setup code that satisfies
 * isAlreadyNetworkMode, offers to add the device. The add button opens a confirm dialog;
 * confirming shows a wait dialog and asks the account server through lockDeviceBindMaster2 whether
 * the device is bound. The reply ends in an error toast, a session-error broadcast or an
 * already-bound screen. On success it derives a visitor password from the returned guest key and
 * opens a setup screen chosen by the code's network mode. The wait dialog, its timeout dialog and
 * the bind request share dialog fields. Every reply branch except the session-error one acts only
 * while the wait dialog is still showing.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.QRcodeScanNetworkMode;
import com.landalia.entity.ValueAddBusinessUrl;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.InquireIsBindTimeOutDialog;
import com.landalia.widget.IsBindWaitDialog;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.P2PClient;
import com.p2p.core.config.AccountApi;
import com.p2p.core.utils.ByteUtils;

public class QRcodeContentActivity extends BaseActivity implements
        View.OnClickListener {
    private Context context;
    private TextView tx_content;
    private ImageView back_btn;
    /**
     * Raw scanned text from the "result" extra; it is parsed into qRcodeScanNetworkMode and
     * otherwise shown as it stands.
     */
    private String result;
    private Button bt_add;
    QRcodeScanNetworkMode qRcodeScanNetworkMode;
    ConfirmOrCancelDialog addDialog;
    IsBindWaitDialog isBindWaitDialog;
    InquireIsBindTimeOutDialog timeOutDialog;
    /**
     * visitorUserPwd and visitorPwd are set together by randomCreateGuestPwd just before
     * goConfigNetwork; only visitorUserPwd is passed on to the setup screen.
     */
    String visitorUserPwd;
    String visitorPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_content);
        context = this;
        result = getIntent().getStringExtra("result");
        tx_content = (TextView) findViewById(R.id.tx_content);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        bt_add = (Button) findViewById(R.id.bt_add);
        bt_add.setOnClickListener(this);
        qRcodeScanNetworkMode = new QRcodeScanNetworkMode(result);
        // A network-setup code lists device ID and serial number, and the add button appears only
        // when isAlreadyNetworkMode is true.
        if (qRcodeScanNetworkMode.isNetworkModeQRcode()) {
            tx_content.append(getResources().getString(R.string.device_id) + ":" + qRcodeScanNetworkMode.getDeviceID() + "\n");
            tx_content.append(getResources().getString(R.string.serial_number) + ":" + qRcodeScanNetworkMode.getSerialNumber());
            if (qRcodeScanNetworkMode.isAlreadyNetworkMode()) {
                bt_add.setVisibility(View.VISIBLE);
            } else {
                bt_add.setVisibility(View.GONE);
            }
        } else {
            // Otherwise the text is tried as a value-added business link, which also lists ID and
            // serial; anything else is shown verbatim, and neither of these paths offers the add
            // button.
            ValueAddBusinessUrl valueAddBusinessUrl = new ValueAddBusinessUrl(result);
            if (valueAddBusinessUrl.isValueAddBusinessUrl()) {
                tx_content.append(getResources().getString(R.string.device_id) + ":" + valueAddBusinessUrl.getId() + "\n");
                tx_content.append(getResources().getString(R.string.serial_number) + ":" + valueAddBusinessUrl.getSerialNumber());
            } else {
                tx_content.setText(result);
            }
            bt_add.setVisibility(View.GONE);
        }

        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public int getActivityInfoId() {
        return 115;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add:
                showAddPromptDialog();
                break;
        }
    }


    /**
     * 显示是否添加设备提示框
     */
    private void showAddPromptDialog() {
        // A new dialog is built only when none is showing, so a second tap while it is open does
        // nothing.
        if (addDialog == null || !addDialog.isShowing()) {
            addDialog = new ConfirmOrCancelDialog(context, R.color.selector_gray_text_button, R.color.selector_blue_text_button);
            // Two-part title: the larger black confirm question, a blank line, then the smaller
            // light gray already-added note, sized by the text_size_15 and text_size_13
            // dimensions.
            SpannableStringBuilder spannableString = Utils.getTwoColorSizeStyleString(getResources().getString(R.string.confirm_add_device) + "\n\n", getResources().getString(R.string.already_add_device), getResources().getColor(R.color.text_color_black), getResources().getColor(R.color.light_gray), (int) getResources().getDimension(R.dimen.text_size_15), (int) getResources().getDimension(R.dimen.text_size_13));
            addDialog.setTitle(spannableString);
            addDialog.setTextYes(getResources().getString(R.string.add));
            addDialog.setTextNo(getResources().getString(R.string.cancel));
            addDialog.setOnYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDialog.dismiss();
                    if (null != qRcodeScanNetworkMode && qRcodeScanNetworkMode.isNetworkModeQRcode()) {
                        // Modes 0 to 3 each start the bind check; for any other mode, or a code
                        // that is not a network-setup code, confirming only dismisses the dialog.
                        switch (qRcodeScanNetworkMode.getNetworkMode()) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                // The wait dialog must be showing before isBind's reply arrives,
                                // because the success branch and the error branches act only while
                                // it is showing.
                                showIsBindWaitDialog();
                                isBind();
                                break;
                        }
                    }

                }
            });

            addDialog.setOnNoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDialog.dismiss();
                }
            });
            addDialog.show();
        }
    }

    /**
     * 随机生成访客密码
     */
    private void randomCreateGuestPwd(String guestKey) {
        // With no guest key, or one that decodes to empty or "0", both values come from
        // ByteUtils.createRandomPasswords(1), element 0 as visitorUserPwd and element 1 as
        // visitorPwd; otherwise the decoded key becomes visitorUserPwd and visitorPwd is its
        // P2PClient-encoded form.
        if (Utils.isEmpty(guestKey)) {
            String[] pwds = ByteUtils.createRandomPasswords(1);
            visitorUserPwd = pwds[0];
            visitorPwd = pwds[1];
        } else {
            String guestPwd = P2PClient.getInstance().decodeGuestKey(NpcCommon.mThreeNum, guestKey);
            if (TextUtils.isEmpty(guestPwd) || guestPwd.equals("0")) {
                String[] pwds = ByteUtils.createRandomPasswords(1);
                visitorUserPwd = pwds[0];
                visitorPwd = pwds[1];
            } else {
                visitorUserPwd = guestPwd;
                visitorPwd = P2PClient.getInstance().encodePassword(visitorUserPwd);
            }
        }
    }

    /**
     * 检查设备是否被绑定
     */
    private void isBind() {
        // Without a parsed code or device ID no request is sent, and nothing here dismisses the
        // wait dialog the caller showed.
        if (qRcodeScanNetworkMode == null || TextUtils.isEmpty(qRcodeScanNetworkMode.getDeviceID())) {
            return;
        }
        AccountApi.AccountApiHolder.getInstance().lockDeviceBindMaster2(qRcodeScanNetworkMode.getDeviceID(), new SubscriberListener<LockDeviceBindMasterResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(LockDeviceBindMasterResult lockDeviceBindMaster) {
                // Replies that Utils.isTostCmd flags are reported with Utils.GetToastCMDString and
                // stop here, before the error-code switch.
                if (Utils.isTostCmd(lockDeviceBindMaster)) {
                    if (isBindWaitDialog != null && isBindWaitDialog.isShowing()) {
                        isBindWaitDialog.dismiss();
                        T.showLong(context, Utils.GetToastCMDString(lockDeviceBindMaster));
                    }
                    return;
                }
                switch (lockDeviceBindMaster.getError_code()) {
                    // Success: the reply's guest key feeds randomCreateGuestPwd, which has to run
                    // first because goConfigNetwork passes visitorUserPwd on.
                    case "0":
                        if (isBindWaitDialog != null && isBindWaitDialog.isShowing()) {
                            isBindWaitDialog.dismiss();
                            String guestKey = lockDeviceBindMaster.getGuestKey();
                            randomCreateGuestPwd(guestKey);
                                goConfigNetwork();
                        }

                        break;
                    // Sends the SESSION_ID_ERROR broadcast through the application object whether
                    // or not the wait dialog is showing, and leaves that dialog up.
                    case "10902012": {
                        Intent intent = new Intent();
                        intent.setAction("com.valtatro.SESSION_ID_ERROR");
                        MyApp.app.sendBroadcast(intent);
                        break;
                    }
                    case "10905001":
                        if (isBindWaitDialog != null && isBindWaitDialog.isShowing()) {
                            isBindWaitDialog.dismiss();
                            //被其他账号绑定
                            Intent intent = new Intent(context, DeviceAlreadyBoundActivity.class);
                            intent.putExtra("qRcodeScanNetworkMode", qRcodeScanNetworkMode);
                            startActivity(intent);
                        }
                        break;
                    case "10905004":
                        if (isBindWaitDialog != null && isBindWaitDialog.isShowing()) {
                            isBindWaitDialog.dismiss();
                            T.showShort(context, R.string.device_lock);
                        }
                        break;
                    // Any other code is shown inside the operator_error message built by
                    // Utils.getErrorWithCode.
                    default:
                        if (isBindWaitDialog != null && isBindWaitDialog.isShowing()) {
                            isBindWaitDialog.dismiss();
                            T.showShort(context, Utils.getErrorWithCode(R.string.operator_error, lockDeviceBindMaster.getError_code()));
                        }
                        break;
                }
            }

            @Override
            public void onError(String error_code, Throwable throwable) {
                // Request failures show the configuration_fail message with the error code, again
                // only while the wait dialog is up; a late reply after it closed is dropped
                // silently.
                if (isBindWaitDialog != null && isBindWaitDialog.isShowing()) {
                    isBindWaitDialog.dismiss();
                    T.showLong(context, Utils.getErrorWithCode(R.string.configuration_fail, error_code));
                }
            }
        });
    }

    private void goConfigNetwork() {
        if (null == qRcodeScanNetworkMode || Utils.isEmpty(qRcodeScanNetworkMode.getDeviceID())) {
            return;
        }
        // Modes 0 and 1 open SmartLinkConfigWifiActivity with connectType 0, mode 3 does the same
        // with connectType 3, and mode 2 goes to DeviceReadyActivity through goAp; each of these
        // finishes this screen, and other modes do nothing.
        switch (qRcodeScanNetworkMode.getNetworkMode()) {
            case 0:
            case 1:
                Intent intent = new Intent(context, SmartLinkConfigWifiActivity.class);
                intent.putExtra("connectType", 0);
                intent.putExtra("visitorUserPwd", visitorUserPwd);
                intent.putExtra("deviceId", qRcodeScanNetworkMode.getDeviceID());
                startActivity(intent);
                finish();
                break;
            case 2:
                goAp();
                break;
            case 3:
                // Reuses the intent variable declared under case 0/1; a switch body is one scope,
                // so it is assigned here rather than declared again.
                intent = new Intent(context, SmartLinkConfigWifiActivity.class);
                intent.putExtra("connectType", 3);
                intent.putExtra("visitorUserPwd", visitorUserPwd);
                intent.putExtra("deviceId", qRcodeScanNetworkMode.getDeviceID());
                startActivity(intent);
                finish();
                break;
        }
    }

    private void goAp() {
        // The access-point path passes only connectType 1, with no device ID or visitor password.
        Intent intent = new Intent(this, DeviceReadyActivity.class);
        intent.putExtra("connectType", 1);
        startActivity(intent);
        finish();
    }

    private void showIsBindWaitDialog() {
        // Keeps a single wait dialog at a time; when its timeout fires, it opens the timeout
        // dialog.
        if (isBindWaitDialog == null || !isBindWaitDialog.isShowing()) {
            isBindWaitDialog = new IsBindWaitDialog(context);
            isBindWaitDialog.setTimeOutListener(new IsBindWaitDialog.timeOutListener() {
                @Override
                public void timeOut() {
                    showInquireIsBindTimeOutDialog();
                }
            });
            isBindWaitDialog.show();
        }
    }

    /**
     * 查询是否绑定超时提示框
     */
    private void showInquireIsBindTimeOutDialog() {
        // Manual connect only closes this dialog; retry closes it, shows a fresh wait dialog and
        // sends the bind check again.
        if (timeOutDialog == null || !timeOutDialog.isShowing()) {
            timeOutDialog = new InquireIsBindTimeOutDialog(context);
            timeOutDialog.setOnItemClick(new InquireIsBindTimeOutDialog.onItemClick() {
                @Override
                public void manualConnectClick() {
                    timeOutDialog.dismiss();
                }

                @Override
                public void retryClick() {
                    if (timeOutDialog != null) {
                        timeOutDialog.dismiss();
                    }
                    showIsBindWaitDialog();
                    isBind();
                }
            });
            timeOutDialog.show();
        }
    }


}
