/*
 * Runs the email branch of account sign-up, or of binding an email to the active account when the
 * "type" argument is 2, inside a RegisterActivity host. onCreateView reads the country and mode
 * from the arguments, builds the UI, and registers a receiver for country-choice broadcasts.
 * Sending a verification code goes through a persisted per-window send counter and a 120-second
 * countdown. Registering or binding checks the form locally, shows a 20-second loading dialog, and
 * calls the account API. Each response listener maps server error codes to toasts, re-issues the
 * same call on "998", and acts only while its dialog is still showing.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.activity.LoginActivity;
import com.landalia.activity.PublicWebViewActivity;
import com.landalia.activity.RegisterActivity;
import com.landalia.activity.SearchListActivity;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.Account;
import com.landalia.entity.CountryCode;
import com.landalia.global.AccountPersist;
import com.landalia.global.MyApp;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.MyPassLinearLayout;
import com.landalia.widget.NormalDialog;
import com.cydara.entity.HttpResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.config.AccountApi;

/**
 * Click handling for every tappable view goes through the single onClick below, dispatched on view
 * id.
 */
public class RegisterByEmailFrag extends BaseFragment implements View.OnClickListener {

    private TextView tx_user_phone;
    private Button btn_register;
    private EditText et_email;
    private EditText et_pwd;
    private EditText et_again_pwd;
    private MyPassLinearLayout ll_p;
    /**
     * The host activity, cast once in onCreateView; it receives the switch to phone sign-up, the
     * finish after registering, and the bind result.
     */
    private RegisterActivity activity;
    private Context context;
    private TextView tx_country;
    private RelativeLayout choosee_country;//选择国家;
    /**
     * Starts as the "countryCode" argument and is replaced by each country-choice broadcast; it
     * decides whether the phone links show, and register only calls the API while it has a
     * non-empty code.
     */
    CountryCode.CountryCodeBean countryCode;
    private TextView tx_agree;
    NormalDialog loadingDialog;
    private EditText et_vercode;
    private TextView tx_send_vercode;//发送验证码;
    private Button bt_send_vercode;
    private TextView tx_user_phone2;
    private LinearLayout ll_sended;//发送验证码;
    private CheckBox cb_eye1;
    private CheckBox cb_eye2;

    /**
     * True between regFilter and onDestroy, so the receiver is unregistered at most once.
     */
    boolean isRegFilter = false;
    /**
     * Filled from the inputs in onClick and register; sendEmailVerCode reads email from here, so
     * onClick sets it before calling it.
     */
    String email, pwd, again_pwd, vercode;
    private CheckBox img_protocol;
    private TextView pageNameTV;
    private TextView pageTipsTV;
    private TextView tv_protocol;//用户协议;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_by_email, container, false);
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // RegisterActivity.
        activity = (RegisterActivity) getActivity();
        context = getActivity();
        // getArguments() must be non-null and hold a "countryCode" value, since initUI and
        // showOrHindUserPhone dereference it at once.
        countryCode = (CountryCode.CountryCodeBean) getArguments().getSerializable("countryCode");
        // Read before initUI because initUI relabels the page when this is 2; any value other than
        // 2 gets the register layout.
        useType = getArguments().getInt("type", 0);
        // initUI has to run first, because showOrHindUserPhone and the receiver both use the views
        // it finds.
        initUI(view);
        showOrHindUserPhone();
        regFilter();
        return view;
    }

    /**
     * Handles a country picked elsewhere: updates the label and the stored country, re-evaluates
     * the phone links, and if that country supports phone sign-up, asks the activity to switch to
     * the phone fragment.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtatro.ACTION_COUNTRY_CHOOSE")) {
                // A missing "CountryCodeBean" extra gives null here and a NullPointerException on
                // the next line.
                CountryCode.CountryCodeBean mCountryCodeBean = (CountryCode.CountryCodeBean) intent.getSerializableExtra("CountryCodeBean");
                tx_country.setText(mCountryCodeBean.getCountryName());
                countryCode = mCountryCodeBean;
                showOrHindUserPhone();
                boolean support = Utils.isSupportPhoneRegister(countryCode.getCountryCode());
                if (support) {
                    activity.showRegisterByPhoneFrag(countryCode);
                }
            }
        }
    };

    private void initUI(View view) {
        tx_user_phone = view.findViewById(R.id.tx_user_phone);
        tv_protocol = view.findViewById(R.id.tv_protocol);
        // Setting the flags replaces any paint flags already set with only the underline flag.
        tv_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        choosee_country = view.findViewById(R.id.choosee_country);
        tx_country = view.findViewById(R.id.tx_country);

        et_email = view.findViewById(R.id.et_email);
        et_pwd = view.findViewById(R.id.et_pwd);
        et_again_pwd = view.findViewById(R.id.et_again_pwd);
        btn_register = view.findViewById(R.id.btn_register);
        ll_p = view.findViewById(R.id.ll_p);
        tx_send_vercode = view.findViewById(R.id.tx_send_vercode);
        ll_sended = view.findViewById(R.id.ll_sended);
        bt_send_vercode = view.findViewById(R.id.bt_send_vercode);
        et_vercode = view.findViewById(R.id.et_vercode);
        tx_user_phone2 = view.findViewById(R.id.tx_user_phone2);
        cb_eye1 = view.findViewById(R.id.cb_eye1);
        cb_eye2 = view.findViewById(R.id.cb_eye2);
        tx_agree = view.findViewById(R.id.tx_agree);
        img_protocol = view.findViewById(R.id.img_protocol);
        pageNameTV = view.findViewById(R.id.page_name_tv);
        pageTipsTV = view.findViewById(R.id.page_tips);
        tx_user_phone.setOnClickListener(this);
        choosee_country.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tx_send_vercode.setOnClickListener(this);
        bt_send_vercode.setOnClickListener(this);
        tx_user_phone2.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        tx_agree.setOnClickListener(this);
        // Passes 8 to the custom password layout along with the password field, matching the
        // 8-character minimum that register enforces.
        ll_p.setLength(8);
        ll_p.setEditextListener(et_pwd);
        tx_country.setText(countryCode.getCountryName());
        ll_sended.setVisibility(View.GONE);
        // Toggles between plain and masked text for the first password field; the second field
        // gets the same handling below.
        cb_eye1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck == true) {
                    //显示密码
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    String pwds = et_pwd.getText().toString().trim();
                    // Moves the cursor to the end after the transformation changes, using the
                    // trimmed length, so with leading or trailing spaces the cursor sits short of
                    // the real end.
                    et_pwd.setSelection(pwds.length());
                } else {
                    //隐藏密码
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    String pwds = et_pwd.getText().toString().trim();
                    et_pwd.setSelection(pwds.length());
                }
            }
        });

        cb_eye2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck == true) {
                    //显示密码
                    et_again_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    String pwds = et_again_pwd.getText().toString().trim();
                    et_again_pwd.setSelection(pwds.length());
                } else {
                    //隐藏密码
                    et_again_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    String pwds = et_again_pwd.getText().toString().trim();
                    et_again_pwd.setSelection(pwds.length());
                }
            }
        });

        // Mode 2 is binding: the title, phone links and button are relabelled and the tips line
        // shown; register later sends this mode to bindEmial instead of the register call.
        if (2 == useType) {
            pageNameTV.setText(R.string.email_bind_account);
            tx_user_phone2.setText(R.string.user_phone_bind);
            tx_user_phone.setText(R.string.user_phone_bind);

            pageTipsTV.setVisibility(View.VISIBLE);
            btn_register.setText(R.string.bind);
        } else {
            pageTipsTV.setVisibility(View.GONE);
        }
    }

    /**
     * Registered on the activity context and removed in onDestroy; the action string must match
     * the one checked in the receiver.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ACTION_COUNTRY_CHOOSE");
        context.registerReceiver(br, filter);
        isRegFilter = true;
    }

    /**
     * Both phone links share one rule: visible only when Utils reports that the current country
     * code supports phone sign-up.
     */
    private void showOrHindUserPhone() {
        boolean support = Utils.isSupportPhoneRegister(countryCode.getCountryCode());
        if (support) {
            tx_user_phone.setVisibility(View.VISIBLE);
            tx_user_phone2.setVisibility(View.VISIBLE);
        } else {
            tx_user_phone.setVisibility(View.GONE);
            tx_user_phone2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Case labels on R.id values compile only while they are constants, as in an application
        // module.
        switch (v.getId()) {
            case R.id.choosee_country:
                // The picked country comes back through the broadcast receiver, not through an
                // activity result.
                startActivity(new Intent(context, SearchListActivity.class));
                break;
            // The button and the text view both send a code; after the first success the button is
            // hidden and the text view carries the countdown.
            case R.id.bt_send_vercode:
            case R.id.tx_send_vercode:
                // Stored in the field because sendEmailVerCode reads the email from there, not
                // from a parameter.
                email = et_email.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    T.showShort(context, R.string.input_email);
                    return;
                }
                if (!Utils.isEmail(email)) {
                    T.showShort(context, R.string.email_format_error);
                    return;
                }
                // The counter and window start persist in shared preferences, so the limit
                // survives restarts; only the success branch of sendEmailVerCode writes them.
                int emailNumberCount = SharedPreferencesManager.getInstance().getIntCount(context, "get_email_vercode_COUNT");
                long emailNumberTime = SharedPreferencesManager.getInstance().getTime(context, "get_email_vercode_time");
                long emailTime = System.currentTimeMillis();
                // Blocks only when five or more counted sends fall within 30 minutes of the stored
                // window start. Example: count 5, window started 10 minutes ago, so 10 × 60000 <
                // 1800000 and the send is refused; after 31 minutes it goes through.
                if (emailNumberCount >= 5) {
                    if (emailTime - emailNumberTime < 30 * 60 * 1000) {
                        T.showShort(context, R.string.frequently_try_again);
                        return;
                    }
                }

                // The inherited loading dialog, id 0, times out after 20000 ms with a toast; the
                // cancel callback does nothing, and the send callbacks dismiss it through the
                // dialog field.
                showLoadingDialog(0, new NormalDialog.OnNormalDialogTimeOutListner() {
                    @Override
                    public void onTimeOut() {
                        T.showShort(context, R.string.other_was_checking);
                    }
                }, new NormalDialog.OnCustomCancelListner() {
                    @Override
                    public void onCancle(int dialogId) {

                    }
                }, 20000L);
                sendEmailVerCode();
                break;
            case R.id.tv_protocol:
                // The user-protocol address from Utils opens in whatever app handles ACTION_VIEW
                // for that URI, unlike tx_agree which uses the in-app web view.
                String userProtocolUrl = Utils.getUserProtocolUrl();
                Uri uri = Uri.parse(userProtocolUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.tx_agree:
                // 用户协议
                Intent intents = new Intent(context, PublicWebViewActivity.class);
                intents.putExtra("url", "http://faq.vendor.example/protocol/index.html");
                intents.putExtra("title", getResources().getString(R.string.user_protocol));
                startActivity(intents);
                break;
            // Either phone link hands over to phone sign-up with the current country.
            case R.id.tx_user_phone2:
            case R.id.tx_user_phone:
                activity.showRegisterByPhoneFrag(countryCode);
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }


    /**
     * Seconds left in the resend countdown; sendVercodeUI resets it to 120 and runnable counts it
     * down.
     */
    private int count = 120;
    private Handler handler = new Handler();

    /**
     * Each run subtracts one and reposts itself after 1000 ms while the count is above zero.
     * Starting from 120, the first label is "119s" a second after sending, the last is "1s", and
     * at about 120 seconds the resend text appears and the view becomes clickable again.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count = count - 1;
            if (count > 0) {
                tx_send_vercode.setText(count + "s");
                handler.postDelayed(this, 1000);
            } else {
                tx_send_vercode.setText(getResources().getString(R.string.repeate_send));
                tx_send_vercode.setClickable(true);
            }
        }
    };

    /**
     * Swaps the send button for the code-entry row and locks the resend view until the countdown
     * finishes.
     */
    private void sendVercodeUI() {
        ll_sended.setVisibility(View.VISIBLE);
        bt_send_vercode.setVisibility(View.GONE);
        tx_user_phone2.setVisibility(View.GONE);
        count = 120;
        tx_send_vercode.setClickable(false);
        // The first tick is delayed one second, so the label keeps its previous text for that
        // first second.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Unregisters the receiver once and removes any pending countdown tick, so the runnable cannot
     * touch views after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            context.unregisterReceiver(br);
            isRegFilter = false;
        }
        handler.removeCallbacks(runnable);
    }


    /**
     * Reads all four fields, then checks in this order: none of email or the two passwords empty,
     * email format, code present, password strength, passwords matching; the first failure shows a
     * toast and stops before any dialog appears.
     */
    private void register() {
        email = et_email.getText().toString().trim();
        pwd = et_pwd.getText().toString().trim();
        again_pwd = et_again_pwd.getText().toString().trim();
        vercode = et_vercode.getText().toString().trim();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(again_pwd)) {
            T.showShort(context, R.string.not_empty);
            return;
        }

        if (!Utils.isEmail(email)) {
            T.showShort(context, R.string.email_format_error);
            return;
        }
        if (TextUtils.isEmpty(vercode)) {
            T.showShort(context, R.string.input_vercode);
            return;
        }
        // Accepts 8 to 30 characters after trimming, and Utils must not report the password weak.
        // Example: "abc12345" has length 8 and passes on length alone.
        if (pwd.length() > 30 || pwd.length() < 8 || Utils.isWeakPassword(pwd)) {
            T.showShort(context, R.string.device_pwd_format_error);
            return;
        }
        // The comparison uses the trimmed values, so passwords that differ only by surrounding
        // spaces count as equal.
        if (!pwd.equals(again_pwd)) {
            T.showShort(context, R.string.pwd_inconsistence);
            return;
        }
        // This dialog goes into loadingDialog, the field the register and bind listeners check,
        // unlike the inherited dialog used for code sending.
        showLoadingDialog();

        // Mode 0 registers, passing the version flag "1", an empty phone, both passwords, an empty
        // VerifyCode, "1" for the two flags, and the email code as MailCode; mode 2 binds instead.
        if (useType == 0) {
            register("1", email, "", pwd, again_pwd, "", "1", "1", vercode);
        } else if (2 == useType) {
            bindEmial(email, pwd, vercode);
        }

    }

    /**
     * Creates a fresh dialog on every call; after 20000 ms it shows the timeout toast, and by then
     * the listeners' isShowing checks fail, so a late reply only dismisses or toasts if the dialog
     * is still up.
     */
    private void showLoadingDialog() {
        loadingDialog = new NormalDialog(context, getResources().getString(R.string.registering), "", "", "");
        loadingDialog.setStyle(2);
        loadingDialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
            @Override
            public void onTimeOut() {
                T.showShort(context, R.string.other_was_checking);
            }
        });
        loadingDialog.setTimeOut(20000L);
        loadingDialog.showDialog();
    }

    /**
     * @param account 手机号 或 邮箱账号
     */
    private void checkAccountExist(final String account) {
        SubscriberListener subscriberListener = new SubscriberListener<HttpResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(HttpResult httpResult) {
                if (Utils.isTostCmd(httpResult)) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        T.showLong(context, Utils.GetToastCMDString(httpResult));
                    }
                    return;
                }
                switch (httpResult.getError_code()) {
                    case "999":
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        T.showShort(context, R.string.other_was_checking);
                        break;
                    case "10902012":
                        Intent intent = new Intent();
                        intent.setAction("com.valtatro.SESSION_ID_ERROR");
                        MyApp.app.sendBroadcast(intent);
                        break;
                    case "10902020":
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        T.showShort(context, R.string.phone_number_used);
                        break;
                    case "10902021":
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        T.showShort(context, R.string.email_used);
                        break;
                    case "10901023":
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        T.showShort(context, R.string.email_format_error);
                        break;
                    case "998":
                        checkAccountExist(account);
                        break;
                    case "10902011":
                        sendEmailVerCode();
                        break;
                    default:
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String err = String.format(getResources().getString(R.string.get_userinfo_fail), httpResult.getError_code());
                        T.showShort(context, err);
                        break;
                }
            }

            @Override
            public void onError(String errorCode, Throwable e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                String err = String.format(getResources().getString(R.string.get_userinfo_fail), errorCode);
                T.showShort(context, err);
            }
        };

        AccountApi.AccountApiHolder.getInstance();
        AccountApi.getAccountExist2(account, subscriberListener);

    }


    /**
     * @param IgnoreSafeWarning 传1
     * @param IsValidMail       传1
     */
    private void register(final String VersionFlag, final String Email, final String PhoneNO, final String Pwd, final String RePwd, final String VerifyCode,
                          final String IgnoreSafeWarning, final String IsValidMail, final String MailCode
    ) {
        // Each branch below dismisses loadingDialog and toasts only while it is still showing; a
        // reply that arrives after the timeout closed it changes nothing on screen.
        SubscriberListener subscriberListener = new SubscriberListener<HttpResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(HttpResult httpResult) {
                // Toast-command replies from the server take priority over error codes: the
                // server's text is shown in a long toast and the switch is skipped.
                if (Utils.isTostCmd(httpResult)) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        T.showLong(context, Utils.GetToastCMDString(httpResult));
                    }
                    return;
                }
                switch (httpResult.getError_code()) {
                    case "0":
                        // Success opens LoginActivity with the email and password as extras and
                        // finishes the register activity, but only while the loading dialog is
                        // still open.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            T.showShort(context, R.string.regist_success);
                            Intent intent = new Intent();
                            intent.setClass(context, LoginActivity.class);
                            intent.putExtra("username", Email);
                            intent.putExtra("password", Pwd);
                            startActivity(intent);
                            activity.finish();
                        }
                        break;
                    case "999":
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            T.showShort(context, R.string.other_was_checking);
                        }
                        break;
                    case "10902012":
                        // A session error is broadcast app-wide without dismissing the dialog; its
                        // timeout closes it.
                        Intent intent = new Intent();
                        intent.setAction("com.valtatro.SESSION_ID_ERROR");
                        MyApp.app.sendBroadcast(intent);
                        break;
                    case "10902021":
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            T.showShort(context, R.string.email_used);
                        }
                        break;
                    case "10902029":
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            T.showShort(context, R.string.verification_code_error);
                        }
                        break;
                    case "10902030":
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            T.showShort(context, R.string.vfcode_timeout);
                        }
                        break;
                    case "10901023":
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            T.showShort(context, R.string.email_format_error);
                        }
                        break;
                    case "998":
                        // Reissues the same request with identical arguments; the recursion has no
                        // retry limit, so it repeats for as long as the server answers "998".
                        register(VersionFlag, Email, PhoneNO, Pwd, RePwd, VerifyCode, IgnoreSafeWarning, IsValidMail, MailCode);
                        break;
                    default:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            String Err = Utils.getErrorWithCode(R.string.operator_error, httpResult.getError_code());
                            T.showShort(context, Err);
                        }
                        break;
                }
            }

            @Override
            public void onError(String errorCode, Throwable e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    String Err = Utils.getErrorWithCode(R.string.operator_error, errorCode);
                    T.showShort(context, Err);
                }

            }
        };

        // Without a country code the request is never sent, and the dialog stays until its
        // timeout.
        if (countryCode != null && !TextUtils.isEmpty(countryCode.getCountryCode())) {
            AccountApi.AccountApiHolder.getInstance();
            // PhoneNO is not forwarded; two empty strings take the places after the email, and
            // VerifyCode is passed along, empty as register gives it.
            AccountApi.register2(VersionFlag, Email, "", "", Pwd, RePwd, VerifyCode, IgnoreSafeWarning, IsValidMail, MailCode, subscriberListener);
        }
    }


    /**
     * Mode read from the "type" argument: 0 registers, 2 binds; initUI and register branch on it.
     */
    private int useType = 0;

    /**
     * 绑定邮箱
     */
    private void bindEmial(final String email, final String pwd, final String validCode) {
        AccountApi.AccountApiHolder.getInstance();
        // Same reply pattern as register: toast commands first, "998" repeats the call unbounded,
        // session errors are broadcast, and any other code becomes an operator-error toast through
        // Utils.
        SubscriberListener subscriberListener = new SubscriberListener<HttpResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(HttpResult httpResult) {
                if (Utils.isTostCmd(httpResult)) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        T.showLong(context, Utils.GetToastCMDString(httpResult));
                    }
                    return;
                }
                switch (httpResult.getError_code()) {
                    case "0":
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            // A null activity skips the account update entirely, though the dialog
                            // has already been dismissed.
                            if (activity != null) {
                                // On success, the active account from AccountPersist is updated
                                // with the new email, marked validated with "1", and given reserve
                                // 1 before being passed to the activity with the mode.
                                Account account = AccountPersist.getInstance().getActiveAccountInfo(activity);
                                account.email = email;
                                account.emailValided = "1";
                                account.reserve = 1;
                                activity.bindSuccessful(account, useType);
                            }
                        }
                        break;
                    case "999":
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            T.showShort(context, R.string.other_was_checking);
                        }
                        break;
                    case "10902012":
                        Intent intent = new Intent();
                        intent.setAction("com.valtatro.SESSION_ID_ERROR");
                        MyApp.app.sendBroadcast(intent);
                        break;
                    case "998":
                        bindEmial(email, pwd, validCode);
                        break;
                    case "10902021":
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            T.showShort(context, R.string.email_used);
                        }
                        break;
                    case "10901023":
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            T.showShort(context, R.string.email_format_error);
                        }
                        break;
                    default:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            String Err = Utils.getErrorWithCode(R.string.operator_error, httpResult.getError_code());
                            T.showShort(context, Err);
                        }
                        break;
                }
            }

            @Override
            public void onError(String errorCode, Throwable e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    String Err = Utils.getErrorWithCode(R.string.operator_error, errorCode);
                    T.showShort(context, Err);
                }
            }
        };
        // Unlike register and sending a code, binding goes through HttpMethods, passing the
        // password and code taken from the form.
        HttpMethods.getInstance().bindEmailAndInitPwd(email, pwd, validCode, subscriberListener);
    }

    /**
     * email verification code.
     */
    private void sendEmailVerCode() {
        AccountApi.AccountApiHolder.getInstance();
        // Uses the email field set in onClick; the second argument is always "0" here.
        AccountApi.sendEmailVercode2(email, "0", new SubscriberListener<HttpResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(HttpResult httpResult) {
                // These branches use the inherited dialog and clear it after dismissing, so a
                // later reply finds it null and shows nothing.
                if (Utils.isTostCmd(httpResult)) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                        T.showLong(context, Utils.GetToastCMDString(httpResult));
                    }
                    return;
                }
                switch (httpResult.getError_code()) {
                    case "0":
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // Window bookkeeping: a success more than 30 minutes after the stored
                        // start begins a new window with count 0; otherwise the count goes up by
                        // one. Since the opening send stores 0, sends two to six raise it to 5 and
                        // the seventh attempt in that window is refused by onClick.
                        long emailNumberTime = SharedPreferencesManager.getInstance().getTime(context, "get_email_vercode_time");
                        int emailNumberCount = SharedPreferencesManager.getInstance().getIntCount(context, "get_email_vercode_COUNT");
                        long time = System.currentTimeMillis();
                        if (time - emailNumberTime > 30 * 60 * 1000) {
                            SharedPreferencesManager.getInstance().putTime(context, "get_email_vercode_time", time);
                            SharedPreferencesManager.getInstance().putIntCount(context, "get_email_vercode_COUNT", 0);
                        } else {
                            SharedPreferencesManager.getInstance().putIntCount(context, "get_email_vercode_COUNT", emailNumberCount + 1);
                        }
                        // Switches to the countdown view even if the dialog had already closed,
                        // unlike the register and bind success paths, but not once the fragment
                        // has gone: onDestroy has removed the countdown for good.
                        if (isAdded())
                            sendVercodeUI();
                        break;
                    // Here this code shows the email_end message, while register and bind show
                    // email_format_error for the same code.
                    case "10901023":
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                            T.showShort(context, R.string.email_end);
                        }
                        break;
                    case "10902021":
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                            T.showShort(context, R.string.email_used);
                        }
                        break;
                    // Either code shows the same too-frequent message as the local limit in
                    // onClick, without touching the stored counter.
                    case "10902027":
                    case "10902028":
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                            T.showShort(context, R.string.frequently_try_again);
                        }
                        break;
                    default:
                        // Any other code, and any transport error below, is shown as an
                        // operator-error toast built with Utils from that code.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                            String err = Utils.getErrorWithCode(R.string.operator_error, httpResult.getError_code());
                            T.showShort(context, err);
                        }
                        break;
                }
            }

            @Override
            public void onError(String errorCode, Throwable e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                    String err = Utils.getErrorWithCode(R.string.operator_error, errorCode);
                    T.showShort(context, err);
                }
            }
        });
    }
}
