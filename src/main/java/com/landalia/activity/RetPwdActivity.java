/*
 * Starts password recovery: the user types a phone number or an email, the entry is checked
 * locally, and then one of two server calls runs. Whether phone numbers are accepted depends on
 * Utils.isSupportPhoneRegister for the current country. That country starts from the launching
 * intent and changes through a broadcast that arrives after the user picks one in
 * SearchListActivity. A phone number goes to getAccountExist, which on a match opens
 * RetpwdByPhoneActivity; an email goes through checkEmail to sendEmail, which on success offers a
 * switch to email login. Both calls share normalDialog as their progress dialog, and their
 * response handlers dismiss it before reporting.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.CountryCode;
import com.landalia.global.MyApp;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.NormalDialog;
import com.cydara.entity.HttpResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.config.AccountApi;
import com.p2p.core.entity.AccountByPhoneResult;

public class RetPwdActivity extends BaseActivity implements View.OnClickListener {

    ImageView iv_back;
    Button btn_next;
    EditText et_account;
    String account;
    RelativeLayout choosee_country;
    TextView tx_country;
    CountryCode.CountryCodeBean countryCode;
    Context mContext;
    String accountID;
    String vkey;
    String accountPhone;
    AccountByPhoneResult accountByPhoneNOResult;
    /**
     * Progress dialog shared by both server calls; handlers set it to null after dismissing it.
     * Each message is shown only while the dialog is still showing, so a response that arrives
     * after it is gone shows nothing.
     */
    NormalDialog normalDialog;
    /**
     * Set once br is registered, so that onDestroy unregisters it at most once.
     */
    boolean isRegFliter = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_main_retpwd);
        countryCode = (CountryCode.CountryCodeBean) getIntent().getSerializableExtra("countryCode");
        mContext = this;
        initCompenet();
        regFilter();
        // Needs et_account, so it runs after initCompenet. The countryCode extra must be present,
        // or getCountryCode throws NullPointerException.
        showHideTextByCountryCode(countryCode.getCountryCode());
    }

    private void initCompenet() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        btn_next = (Button) findViewById(R.id.btn_next);
        // Next starts disabled because the field starts empty; the watcher below enables it once
        // there is text.
        btn_next.setEnabled(false);
        btn_next.setBackgroundResource(R.drawable.bg_button_style_disable);
        et_account = (EditText)findViewById(R.id.et_account);
        choosee_country = (RelativeLayout) findViewById(R.id.choosee_country);
        tx_country = (TextView)findViewById(R.id.tx_country);

        et_account.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The two checks cover every length, so the button is enabled and styled as active
                // exactly when the field holds at least one character, whitespace included.
                if (s.length() > 0){
                    btn_next.setEnabled(true);
                    btn_next.setBackgroundResource(R.drawable.bg_button_style);
                }
                if (s.length() == 0){
                    btn_next.setEnabled(false);
                    btn_next.setBackgroundResource(R.drawable.bg_button_style_disable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btn_next.setOnClickListener(this);
        choosee_country.setOnClickListener(this);
        tx_country.setText(countryCode.getCountryName());
    }

    /**
     * Receives the country picked in SearchListActivity and updates the label, the stored country
     * and the hint, so the next validation in retPwd uses the new country's phone support.
     */
    BroadcastReceiver br = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // A matching broadcast without a CountryCodeBean extra would throw
            // NullPointerException at getCountryName.
            if (intent.getAction().equals("com.valtatro.ACTION_COUNTRY_CHOOSE")) {
                CountryCode.CountryCodeBean code = (CountryCode.CountryCodeBean) intent.getSerializableExtra("CountryCodeBean");
                tx_country.setText(code.getCountryName());
                countryCode = code;
                showHideTextByCountryCode(countryCode.getCountryCode());
            }
        }};

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ACTION_COUNTRY_CHOOSE");
        registerReceiver(br, filter);
        isRegFliter = true;
    }

    @Override
    public int getActivityInfoId() {
        return 112;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.choosee_country:
                // The picked country comes back through br, not through an activity result.
                startActivity(new Intent(mContext,SearchListActivity.class));
                break;
            case R.id.btn_next:
                retPwd(v);
                break;
        }

    }

    private void retPwd(View v) {
        Utils.hindKeyBoard(v);
        account = et_account.getText().toString();
        if (TextUtils.isEmpty(account)) {
            T.showShort(mContext, R.string.not_empty);
        } else {
            // Countries with phone support accept an email or a mobile number, and the others
            // accept only an email. Example: with phone support, an entry that passes isMobileNO
            // but not isEmail goes to getAccountExist, while an entry that passes isEmail goes to
            // checkEmail even if it also passes isMobileNO.
            if (Utils.isSupportPhoneRegister(countryCode.getCountryCode())){
                if (!Utils.isEmail(account) && !Utils.isMobileNO(account)){
                    T.showShort(mContext, R.string.phone_or_email_format_error);
                }else{
                    if (Utils.isEmail(account)){
                        checkEmail();
                    }else{
                        // Unlike the dialog in checkEmail, this one gets no timeout, so only a
                        // response handler takes it down.
                        normalDialog = new NormalDialog(mContext, "", "", "", "");
                        normalDialog.setStyle(2);
                        normalDialog.showDialog();
                        getAccountExist(account);
                        return;
                    }
                }
            }else{
                if (!Utils.isEmail(account)){
                    T.showShort(mContext, R.string.email_format_error);
                }else{
                    checkEmail();
                }
            }
        }
    }

    private void getAccountExist(final String account){

        SubscriberListener<HttpResult> subscriberListener = new SubscriberListener<HttpResult>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onNext(HttpResult response) {

                // Server outcomes arrive as error codes in onNext rather than in onError; each
                // case maps one code to a message or a next step.
                switch (response.getError_code()){
                    case "10902011":
                        if (null != normalDialog && normalDialog.isShowing()) {
                            normalDialog.dismiss();
                            normalDialog = null;
                            T.showShort(mContext, R.string.account_no_exist);
                        }
                        break;
                    // The only branch that moves on: it passes the phone number and country to
                    // RetpwdByPhoneActivity and closes this screen.
                    case "10902020":
                        if (null != normalDialog && normalDialog.isShowing()) {
                            normalDialog.dismiss();
                            normalDialog = null;
                        }
                        Intent it3 = new Intent();
                        it3.putExtra("phone", account);
                        it3.putExtra("countryCode", countryCode);
                        it3.setClass(mContext, RetpwdByPhoneActivity.class);
                        startActivity(it3);
                        finish();
                        break;
                    // Repeats the same request with no retry limit, and the progress dialog stays
                    // up in the meantime.
                    case "998":
                        getAccountExist(account);
                        break;
                    case "999":
                        if (null != normalDialog && normalDialog.isShowing()) {
                            normalDialog.dismiss();
                            normalDialog = null;
                            T.showShort(mContext, R.string.other_was_checking);
                        }
                        break;
                    case "10902021":
                        if (null != normalDialog && normalDialog.isShowing()) {
                            normalDialog.dismiss();
                            normalDialog = null;
                            T.showShort(mContext, R.string.email_used);
                        }
                    default:
                        if (null != normalDialog && normalDialog.isShowing()) {
                            normalDialog.dismiss();
                            normalDialog = null;
                            T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, response.getError_code()));
                        }
                        break;
                }
            }

            @Override
            public void onError(String error_code, Throwable e) {

                if (null != normalDialog && normalDialog.isShowing()) {
                    normalDialog.dismiss();
                    normalDialog = null;
                    T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, error_code));
                }
            }
        };
        AccountApi.AccountApiHolder.getInstance();
        AccountApi.getAccountExist2(account, subscriberListener);
    }

    public void checkEmail(){
        // Reads the field again so the email that is sent matches the current text, whoever calls
        // this public method.
        account = et_account.getText().toString();
        normalDialog = new NormalDialog(mContext, mContext.getResources().getString(R.string.send_email), "", "", "");
        normalDialog.setStyle(2);
        normalDialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
            @Override
            public void onTimeOut() {
                T.showShort(mContext, R.string.other_was_checking);
            }
        });
        // If no response dismisses the dialog before this timeout ends, the listener set above
        // shows other_was_checking.
        normalDialog.setTimeOut(30000L);
        normalDialog.showDialog();
        sendEmail(account);
    }

    private void sendEmail(final String email){
        SubscriberListener<HttpResult> httpResultSubscriberListener = new SubscriberListener<HttpResult>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onNext(HttpResult result) {
                // Uses the same code scheme as getAccountExist, with extra cases for an email
                // format error, a session error and success.
                switch (result.getError_code()){
                    case "10902021":
                        if (null != normalDialog && normalDialog.isShowing()) {
                            normalDialog.dismiss();
                            normalDialog = null;
                            T.showShort(mContext, R.string.email_used);
                        }
                        break;
                    case "10901023":
                        if (null != normalDialog && normalDialog.isShowing()) {
                            normalDialog.dismiss();
                            normalDialog = null;
                            T.showShort(mContext, R.string.email_format_error);
                        }
                        break;
                    case "10902011":
                        if (null != normalDialog && normalDialog.isShowing()) {
                            normalDialog.dismiss();
                            normalDialog = null;
                            T.showShort(mContext, R.string.account_no_exist);
                        }
                        break;
                    case "998":
                        sendEmail(email);
                        break;
                    case "999":
                        if (null != normalDialog && normalDialog.isShowing()) {
                            normalDialog.dismiss();
                            normalDialog = null;
                            T.showShort(mContext, R.string.other_was_checking);
                        }
                        break;
                    // Session errors are broadcast app-wide through MyApp.app, and the progress
                    // dialog is left showing in this branch.
                    case "10902012":
                        Intent it = new Intent();
                        it.setAction("com.valtatro.SESSION_ID_ERROR");
                        MyApp.app.sendBroadcast(it);
                        break;
                    // Success replaces the progress dialog with a confirmation, and confirming
                    // broadcasts REPLACE_EMAIL_LOGIN with the email as username before closing
                    // this screen. If the progress dialog was already gone, no confirmation
                    // appears.
                    case "0":
                        if (null != normalDialog && normalDialog.isShowing()) {
                            normalDialog.dismiss();
                            normalDialog = null;
                            ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                            confirmDialog.setOnComfirmClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent it = new Intent();
                                    it.setAction("com.valtatro.REPLACE_EMAIL_LOGIN");
                                    it.putExtra("username", email);
                                    mContext.sendBroadcast(it);
                                    finish();
                                }
                            });
                            confirmDialog.show();

                        }
                        break;
                    default:
                        if (null != normalDialog && normalDialog.isShowing()) {
                            normalDialog.dismiss();
                            normalDialog = null;
                            T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, result.getError_code()));
                        }
                        break;
                }
            }

            @Override
            public void onError(String error_code, Throwable e) {

                if (null != normalDialog && normalDialog.isShowing()) {
                    normalDialog.dismiss();
                    normalDialog = null;
                    T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, error_code));
                }
            }
        };
        AccountApi.AccountApiHolder.getInstance();
        HttpMethods.getInstance().sendEmail(email, httpResultSubscriberListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag guards the call.
        if (isRegFliter){
            unregisterReceiver(br);
            isRegFliter = false;
        }
    }

    private void showHideTextByCountryCode(String countryCode) {
        // The hint tells the user which kinds of entry retPwd accepts for this country.
        if (Utils.isSupportPhoneRegister(countryCode)){
            et_account.setHint(getResources().getString(R.string.input_emailorphone));
        }else{
            et_account.setHint(getResources().getString(R.string.input_register_email));
        }
    }
}
