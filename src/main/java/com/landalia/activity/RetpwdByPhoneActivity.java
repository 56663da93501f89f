/*
 * Resets an account password through a phone verification code. On creation it reads the phone
 * number and country code from the intent, shows them, and starts a 120-second countdown; when it
 * reaches zero, a refresh control lets the user request a code, and a successful request stores
 * the accountID and vkey the server returns. The reset button validates the inputs, shows a
 * loading dialog, and checks the entered code against accountID and vkey. Only if the server
 * accepts the code does it send the encrypted new password. Each server reply is mapped by error
 * code to a toast, a session-error broadcast, or an identical retry on "998".
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.CountryCode;
import com.landalia.global.MyApp;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.MyPassLinearLayout;
import com.landalia.widget.NormalDialog;
import com.cydara.entity.CheckPhoneVKeyResult;
import com.cydara.entity.GetAccountByPhoneNoResult;
import com.cydara.entity.HttpResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.config.AccountApi;
import com.p2p.core.utils.PasswordEncoder;

/**
 * 通过手机号找回密码的类
 */
public class RetpwdByPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Seconds left in the countdown. The ticker started in onCreate lowers it once per second
     * while it is positive, and setRefreshEnAble puts it back to 120.
     */
    private int time = 120;
    private TextView backtime;/*获取验证码时所显示的倒计时秒数*/
    private Handler handler = new Handler();/*倒计时*/
    private Context mContext;/*默认的上下文*/
    /**
     * Counts successful code requests made from this screen; it is only incremented and compared,
     * never reset.
     */
    private int verTime = 0;/*重新获取验证码的次数*/
    private EditText et_conmsg,et_pwd,et_conpwd;/*验证码和密码的输入框*/
    private ImageView iv_back;
    private TextView iv_refresh;
    /**
     * accountID and vkey stay null until getAccountByPhoneNO succeeds. resetPwd will not start
     * verification while either is empty, so a code must have been requested here first.
     */
    private String accountID;                                    //保存通过手机号获取的accountID
    private String vkey;
    private CountryCode.CountryCodeBean countryCode;            //根据国家代码列表所获取的国家代码
    private String account;
    /**
     * pwd and conpwd hold the new password as typed, stored by resetPwd. They are read again after
     * verification succeeds, and pwd is also used by the success broadcast.
     */
    private String pwd;
    private String conpwd;
    private String conmsg;
    private GetAccountByPhoneNoResult accountByPhoneNOResult;
    private MyPassLinearLayout ll_p;
    private TextView et_account;
    private Button btn_get_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_retpwd_by_phone);
        // The intent extras must contain "phone" and "countryCode". A missing bundle fails here,
        // and a missing country code fails in initCompenet when it builds the account label.
        Bundle bundle = getIntent().getExtras();
        account = bundle.getString("phone");
        countryCode = (CountryCode.CountryCodeBean) bundle.getSerializable("countryCode");
        initCompenet();
        // Ticker: each run lowers time while it is positive and then reschedules itself one second
        // later. For example, at time 1 it drops to 0, setRefreshAble swaps the countdown for the
        // refresh control, and "0s" is written to the now hidden label.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (time > 0) {
                    time--;
                    if (time == 0) {
                        setRefreshAble();
                    }
                    backtime.setText(time + "s");
                }
                // The runnable reposts itself unconditionally, so it keeps running idle at time 0
                // until setRefreshEnAble raises time again. Only onDestroy stops it.
                handler.postDelayed(this, 1000);
            }
        }, 1000);

    }

    /*重置验证*/
    private void setRefreshAble() {
        iv_refresh.setVisibility(View.VISIBLE);
        backtime.setVisibility(View.GONE);
    }

    /*验证码不可用*/
    private void setRefreshEnAble() {
        // The label is set to "120s" here because the ticker only rewrites it after its next run,
        // one second later.
        time = 120;
        iv_refresh.setVisibility(View.INVISIBLE);
        backtime.setText("120s");
        backtime.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onDestroy() {
        // Clears the self-reposting ticker so that it does not keep running against this activity
        // after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /*初始化控件*/
    public void initCompenet() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_conpwd = (EditText) findViewById(R.id.et_conpwd);
        et_conmsg = (EditText) findViewById(R.id.et_conmsg);
        ll_p = (MyPassLinearLayout) findViewById(R.id.ll_p);
        et_conmsg.requestFocus();
        btn_get_back = (Button) findViewById(R.id.btn_get_back);
        et_account = (TextView) findViewById(R.id.et_account);
        backtime = (TextView) findViewById(R.id.backtime);
        iv_refresh = (TextView) findViewById(R.id.iv_refresh);
        /*添加点击事件*/
        btn_get_back.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        // onClick has no case for backtime's id, so taps on the countdown label fall through the
        // switch without effect.
        backtime.setOnClickListener(this);

        /*绑定密码输入框*/
        ll_p.setLength(8);
        ll_p.setEditextListener(et_pwd);
        // Shows the number with its dialling prefix; for example, country code "1" and account
        // "5550100" give "+1-5550100".
        et_account.setText("+" + countryCode.getCountryCode() + "-" + account);
    }

    //当前activity编号
    @Override
    public int getActivityInfoId() {
        return 113;
    }
    /*监听点击事件*/
    @Override
    public void onClick(View v) {
        // Only these three ids are handled. Back does not finish the screen directly; it waits for
        // the user to confirm in the dialog.
        switch (v.getId()) {
            case R.id.iv_back:
                final ConfirmOrCancelDialog confirmOrCancelDialog = new ConfirmOrCancelDialog(mContext);
                confirmOrCancelDialog.setTitle(R.string.give_up_retpwd);
                confirmOrCancelDialog.setOnNoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmOrCancelDialog.dismiss();
                    }
                });
                confirmOrCancelDialog.setOnYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                confirmOrCancelDialog.show();

                break;
            case R.id.iv_refresh:/*重新获取验证码*/
                getPhoneCode();
                break;

            case R.id.btn_get_back:/*点击重置密码*/
                resetPwd(v);
                break;
        }
    }

    /*重新获取验证码*/
    private void getPhoneCode() {
        // Requests a new code for the same phone number and country code that came in the intent.
        getAccountByPhoneNO(countryCode, account);
    }
    /*请求服务器获取对应的服务器端的accountID*/
    private void getAccountByPhoneNO(final CountryCode.CountryCodeBean countryCode, final String account) {
        SubscriberListener subscriberListener = new SubscriberListener<GetAccountByPhoneNoResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(GetAccountByPhoneNoResult getAccountByPhoneNoResult) {
                // The server's error_code string selects the branch. Only "0" stores credentials
                // and restarts the countdown, so after a failure the refresh control stays visible
                // and the user can ask again.
                switch (getAccountByPhoneNoResult.getError_code()) {
                    case "0":
                        T.showShort(mContext, R.string.vercode_hassend);/*提示用户验证码已经发送成功*/
                        // Each success overwrites the previous pair, so verification always uses
                        // the most recently issued accountID and vkey.
                        accountID = getAccountByPhoneNoResult.getID();
                        vkey = getAccountByPhoneNoResult.getVKey();
                        verTime++;
                        if (verTime >= 2) {
                            Context context = mContext;
                        }
                        setRefreshEnAble();
                        break;
                    case "10901022":/*电话号码格式有问题*/
                        T.showShort(mContext, R.string.phone_or_email_format_error);
                        break;
                    case "10902011":
                        T.showShort(mContext, R.string.account_no_exist);
                        break;
                    case "10902025":
                        T.showShort(mContext, R.string.frequently_try_again);
                        break;
                    case "999":
                        T.showShort(mContext, R.string.other_was_checking);
                        break;
                    // 获取验证码失败
                    case "10902020":
                        T.showShort(mContext, R.string.get_verification_code_error);
                        break;

                    case "10902012"://session过期
                        // A session failure is not handled here. It is broadcast app-wide through
                        // MyApp.app so that a receiver elsewhere can react.
                        Intent intent = new Intent();
                        intent.setAction("com.valtatro.SESSION_ID_ERROR");
                        MyApp.app.sendBroadcast(intent);
                        break;
                    case "998":
                        // Code "998" repeats the same request with the same arguments and shows no
                        // toast.
                        getAccountByPhoneNO(countryCode, account);
                        break;
                    default:
                        T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, getAccountByPhoneNoResult.getError_code()));
                        break;

                }
            }

            @Override
            public void onError(String errorCode, Throwable e) {
                // onError receives transport or parsing failures rather than a server reply; they
                // are shown as the generic operator error with the code attached.
                T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, errorCode));
            }
        };
        AccountApi.AccountApiHolder.getInstance();
        String countryCodeStr = countryCode.getCountryCode();
        HttpMethods.getInstance().getAccountByPhoneNO(countryCodeStr,account,subscriberListener);
    }
    /*检查验证码是否正确*/
    public void checkCode() {
        // The code is read from the field at call time, after resetPwd has already checked that it
        // is not empty.
        String verCode = et_conmsg.getText().toString();
        getCheckPhoneVKey(accountID, vkey, countryCode, account, verCode);
    }
    /*请求服务器，检验设置密码的验证码是否正确*/
    private void getCheckPhoneVKey(final String accountID, final String vkey, final CountryCode.CountryCodeBean countryCode, final String account, final String verCode) {
        SubscriberListener subscriberListener = new SubscriberListener<CheckPhoneVKeyResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(CheckPhoneVKeyResult checkPhoneVKeyResult) {
                // Every branch except "0" and "998" dismisses the shared loading dialog and clears
                // the reference, so later branches can test it for null.
                switch (checkPhoneVKeyResult.getError_code()) {

                    case "0":
                        // The loading dialog is deliberately left open here so that it keeps
                        // covering the reset request. The values come from the activity fields,
                        // and checkCode passes those same fields as parameters.
                        requestResetPwd(RetpwdByPhoneActivity.this.accountID, RetpwdByPhoneActivity.this.vkey, pwd, conpwd);
                        break;
                    case "10902009":
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        T.showShort(mContext, R.string.vfcode_error);
                        break;
                    case "10902010":
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        T.showShort(mContext, R.string.vfcode_timeout);
                        break;
                    case "999":
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        T.showShort(mContext, R.string.other_was_checking);
                        break;
                    case "10902012"://session失效
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        Intent intent = new Intent();
                        intent.setAction("com.valtatro.SESSION_ID_ERROR");
                        MyApp.app.sendBroadcast(intent);
                        break;
                    case "998":
                        // Repeats verification with identical arguments. The dialog stays open
                        // because the request is still pending.
                        getCheckPhoneVKey(accountID, vkey, countryCode, account, verCode);
                        break;
                    default:
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, checkPhoneVKeyResult.getError_code()));
                        break;
                }
            }

            @Override
            public void onError(String errorCode, Throwable e) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, errorCode));
            }
        };
        AccountApi.AccountApiHolder.getInstance();
        String countryCodeStr = countryCode.getCountryCode();
        HttpMethods.getInstance().getCheckPhoneVKey(accountID,vkey,countryCodeStr,account,verCode,subscriberListener);
    }
    /*重置密码*/
    public void resetPwd(View view) {
        // The keyboard is hidden first so that the toasts and the loading dialog are not covered
        // by it.
        Utils.hindKeyBoard(view);
        pwd = et_pwd.getText().toString();
        conpwd = et_conpwd.getText().toString();
        conmsg = et_conmsg.getText().toString();
        /*判断accountID是否为空*/
        if (TextUtils.isEmpty(accountID) || TextUtils.isEmpty(vkey)) {
            T.showShort(mContext, R.string.please_getver);
        } else if (TextUtils.isEmpty(conmsg)) {
            T.showShort(mContext, R.string.input_vercode);
        } else if (TextUtils.isEmpty(pwd)) {
            T.showShort(mContext, R.string.passwd_not_empty);
        } else if (TextUtils.isEmpty(conpwd)) {
            T.showShort(mContext, R.string.not_empty);
        } else if (pwd.length() > 30 || pwd.length() < 8 || Utils.isWeakPassword(pwd)) {
            T.showShort(mContext, R.string.device_pwd_format_error);
        } else if (!pwd.equals(conpwd)) {
            T.showShort(mContext, R.string.pwd_inconsistence);
        } else {
            // The dialog is stored in the shared field that the verification and reset callbacks
            // dismiss when the chain ends.
            dialog = new NormalDialog(mContext, getResources().getString(R.string.loading), "", "", "");
            dialog.setStyle(2);
            dialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
                @Override
                public void onTimeOut() {
                    T.showShort(mContext, R.string.other_was_checking);
                }
            });
            // 20000 ms is 20 seconds. The timeout listener set above only shows a toast.
            dialog.setTimeOut(20000L);
            dialog.showDialog();
            // Starts the chain: code verification, then, if its result is "0", requestResetPwd.
            checkCode();
        }

        }
        /*修改用户密码*/
        private void requestResetPwd(final String accountID, final String vkey, final String p,final String cp) {
        // Both entries are encrypted before sending. The raw parameters p and cp are kept so that
        // a "998" retry starts from unencrypted input.
        PasswordEncoder passwordEncoder = new PasswordEncoder();
        // These locals shadow the activity fields pwd and conpwd inside this method and its
        // listener, so a bare pwd here means the encrypted value.
        final String pwd = passwordEncoder.encrypt(p);
        final String conpwd = passwordEncoder.encrypt(cp);
        SubscriberListener subscriberListener =new SubscriberListener<HttpResult>(){

            @Override
            public void onStart() {

            }

            @Override
            public void onNext(HttpResult httpResult) {
                switch (httpResult.getError_code()) {

                    case "0":
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // On success, the new credentials are handed off by broadcast and the
                        // screen closes.
                        T.showShort(mContext, R.string.reset_pwd_success);
                        Intent intent = new Intent();
                        intent.setAction("com.valtatro.REPLACE_PHONE_LOGIN");
                        // setPackage limits delivery of this broadcast to receivers in this app's
                        // own package.
                        intent.setPackage(mContext.getPackageName());
                        intent.putExtra("username", account);
                        // RetpwdByPhoneActivity.this.pwd is the password as the user typed it, not
                        // the encrypted local, and it is paired with the phone number as the
                        // username.
                        intent.putExtra("password", RetpwdByPhoneActivity.this.pwd);
                        mContext.sendBroadcast(intent);
                        finish();
                        break;
                    case "10902011":
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        T.showShort(mContext, R.string.account_no_exist);
                        break;

                    case "999":
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        T.showShort(mContext, R.string.other_was_checking);
                        break;
                    case "10902012"://session失效
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        Intent intent1= new Intent();
                        intent1.setAction("com.valtatro.SESSION_ID_ERROR");
                        MyApp.app.sendBroadcast(intent1);
                        break;
                    case "998":
                        // 用未加密的原始密码重试，避免重复加密
                        requestResetPwd(accountID,vkey,p,cp);
                        break;
                    default:
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // Unlisted server codes are shown as the generic operator error with the
                        // code appended.
                        T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, httpResult.getError_code()));
                        break;
                }
            }

            @Override
            public void onError(String errorCode, Throwable e) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, errorCode));
            }
        };
        AccountApi.AccountApiHolder.getInstance();
        // The server receives the accountID and vkey from the successful code request, together
        // with both encrypted password entries.
        HttpMethods.getInstance().resetPwd(accountID,vkey,pwd,conpwd,subscriberListener);
    }
}
