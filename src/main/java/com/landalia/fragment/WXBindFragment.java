/*
 * Lets a user who signed in through a third-party platform link that identity to an existing phone
 * or e-mail account with its password. onCreateView captures the host activity, and initComponent
 * fills the fields from saved recent credentials and a resolved country. initComponent also reads
 * the WeChat, Facebook or LINE object from the arguments and picks a matching LoginManager, then
 * regFilter registers a receiver that other screens use to change the country or the credentials.
 * Tapping bind validates the input, may prefix a country code, shows a loading dialog and hands
 * everything to the manager's handler, whose listener closes the dialog and shows an error or
 * completes the login. onActivityResult forwards results to the manager, and onDestroy unregisters
 * the receiver once.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.activity.RetPwdActivity;
import com.landalia.activity.SearchListActivity;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.CountryCode;
import com.landalia.entity.FBLoginResult;
import com.landalia.global.CountryCodeList;
import com.landalia.listener.ThirdLoginListener;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.NormalDialog;
import com.cydara.entity.ThirdPartyLoginResult;
import com.cydara.entity.WeChatInfo;
import com.linecorp.linesdk.LineProfile;
import com.valtano.LoginPlatform;
import com.valtano.login.LoginManager;

public class WXBindFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_forgetpwd;
    private EditText et_account, et_pwd;
    private Button btn_bind;
    private WeChatInfo wxUserInfo;
    private FBLoginResult fbUserInfo;
    private LineProfile lineProfile;
    /**
     * Chosen in initComponent by which argument is present, checked in the order Facebook, LINE,
     * WeChat; stays null when none is present. Used for result forwarding, the bind request and
     * completing login.
     */
    private LoginManager thirdPartyStatety;
    private RelativeLayout choosee_country;

    private TextView tx_country, tx_relate_account;
    /**
     * Current country. Set in initComponent from saved preferences or the device, replaced by the
     * country broadcast, and used both for the phone prefix in bind and as an extra for the
     * forgot-password screen.
     */
    CountryCode.CountryCodeBean countryCode;
    private String recentCode;

    /**
     * True from regFilter until onDestroy, so unregisterReceiver runs only after a registration
     * and at most once per registration.
     */
    private boolean isRegFilter;

    /**
     * Host activity captured in onCreateView; toasts, the dialog and receiver registration all use
     * it, so it is null until onCreateView runs.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.valtatro.ACTION_COUNTRY_CHOOSE");
        filter.addAction("com.valtatro.REPLACE_PHONE_LOGIN");
        filter.addAction("com.valtatro.REPLACE_EMAIL_LOGIN");

        // From API 33 (TIRAMISU) the RECEIVER_NOT_EXPORTED flag is passed so only broadcasts sent
        // from within this app are delivered; older versions use the two-argument overload, which
        // takes no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
    }

    /**
     * Updates the chosen country or fills in the account and password sent by other screens.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The country branch updates both the label and countryCode, so the next bind uses the
            // new dialing code. The phone and e-mail branches do the same thing, overwriting both
            // input fields with the extras.
            if (intent.getAction().equals("com.valtatro.ACTION_COUNTRY_CHOOSE")) {
                CountryCode.CountryCodeBean countryCodeInfo = (CountryCode.CountryCodeBean) intent.getSerializableExtra("CountryCodeBean");
                tx_country.setText(countryCodeInfo.getCountryName());
                countryCode = countryCodeInfo;
            } else if (intent.getAction().equals("com.valtatro.REPLACE_PHONE_LOGIN")) {
                String name = intent.getStringExtra("username");
                String pwd = intent.getStringExtra("password");

                et_account.setText(name);
                et_pwd.setText(pwd);
            } else if (intent.getAction().equals("com.valtatro.REPLACE_EMAIL_LOGIN")) {
                String name = intent.getStringExtra("username");
                String pwd = intent.getStringExtra("password");

                et_account.setText(name);
                et_pwd.setText(pwd);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be assigned before initComponent and regFilter, which both use mContext.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_wxbind, container, false);
        initComponent(view);

        // Registered only after initComponent, so every view the receiver writes into already
        // exists.
        regFilter();

        return view;
    }

    public void initComponent(View view) {
        tv_forgetpwd = (TextView) view.findViewById(R.id.tv_forgetpwd);
        tv_forgetpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, RetPwdActivity.class);
                it.putExtra("countryCode", countryCode);
                WXBindFragment.this.startActivity(it);
            }
        });
        et_account = (EditText) view.findViewById(R.id.et_account);
        et_pwd = (EditText) view.findViewById(R.id.et_pwd);

        String recent_name = Utils.getRecentName(mContext);
        String rencentpwd = Utils.getRecentPwd(mContext);

        choosee_country = (RelativeLayout) view.findViewById(R.id.choosee_country);
        choosee_country.setOnClickListener(this);

        tx_country = (TextView) view.findViewById(R.id.tx_country);

        tx_relate_account = (TextView) view.findViewById(R.id.tx_relate_account);

        recentCode = SharedPreferencesManager.getInstance().getData(mContext, "gwell", "recentCode");
        String country_shorthand = SharedPreferencesManager.getInstance().getData(mContext, "gwell", "country_shorthand");

        if (!TextUtils.isEmpty(recentCode)) {
            // Prefer the saved country shorthand, fall back to the dialing code
            if (TextUtils.isEmpty(country_shorthand)) {
                countryCode = CountryCodeList.getInstance().getCountryCodeInfoByCode(recentCode);
            } else {
                countryCode = CountryCodeList.getInstance().getCountryCodeInfo(country_shorthand);
            }
            if (countryCode == null)
                countryCode = CountryCodeList.getInstance().getCountryCodeInfo("AD");
        } else {
            countryCode = Utils.getCurrentCountryCodeInfo();
        }
        tx_country.setText(countryCode.getCountryName());
        // Saved name and password are applied only when non-empty, so layout defaults stay
        // otherwise.
        if (!TextUtils.isEmpty(recent_name)) {
            et_account.setText(recent_name);
        }

        if (!TextUtils.isEmpty(rencentpwd)) {
            et_pwd.setText(rencentpwd);
        }

        btn_bind = (Button) view.findViewById(R.id.btn_bind);

        // Expects getArguments() to be set; any of the three keys may be absent. The prompt text
        // is customised only for WeChat (checked first) and LINE, while the manager prefers
        // Facebook, so with several objects present the label and the manager can follow different
        // platforms.
        wxUserInfo = (WeChatInfo) this.getArguments().getSerializable("wxUserInfo");
        fbUserInfo = (FBLoginResult) this.getArguments().getSerializable("fbUserInfo");
        lineProfile = (LineProfile) this.getArguments().getParcelable("lineProfile");

        if (wxUserInfo != null) {
            // The WeChat prompt takes app_name three times; the LINE prompt below takes four
            // values, the platform name third.
            tx_relate_account.setText(String.format(getResources().getString(R.string.relate_account_prompt), getResources().getString(com.hdl.vol.R.string.app_name), getResources().getString(com.hdl.vol.R.string.app_name), getResources().getString(com.hdl.vol.R.string.app_name)));
            btn_bind.setText(String.format(getResources().getString(R.string.login_and_relate_account)));
        } else if (lineProfile != null) {
            tx_relate_account.setText(String.format(getResources().getString(R.string.relative_account_prompt), getResources().getString(com.hdl.vol.R.string.app_name), getResources().getString(com.hdl.vol.R.string.app_name),
                    getResources().getString(R.string.share_to_line), getResources().getString(com.hdl.vol.R.string.app_name)));

            btn_bind.setText(String.format(getResources().getString(R.string.relative_account), getResources().getString(R.string.share_to_line)));
        }

        if (fbUserInfo != null) {
            thirdPartyStatety = new LoginManager(LoginPlatform.FACEBOOK);
        } else if (lineProfile != null) {
            thirdPartyStatety = new LoginManager(LoginPlatform.LINE);
        } else if (wxUserInfo != null) {
            thirdPartyStatety = new LoginManager(LoginPlatform.WEIXIN);
        }
        btn_bind.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only forwarded when a manager exists; without any third-party argument, results are
        // ignored here.
        if (thirdPartyStatety != null) {
            thirdPartyStatety.onActivityResult(requestCode, data);
        }

    }

    /**
     * Reuses an existing dialog but resets its title and loading state on every call, which lets
     * the retry path reopen it after onError has closed it.
     */
    public void showThirdPartyLoginDialog() {
        if (dialog == null) {
            dialog = new NormalDialog(mContext);
        }

        dialog.setTitle(mContext.getResources().getString(R.string.login_ing));
        dialog.showLoadingDialog();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Dismisses and drops the dialog only while it is showing; a created but hidden dialog is kept
     * for reuse.
     */
    public void closeThirdPartyLoginDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Validates the entered account and password, then binds the third-party user to it.
     */
    private void bind() {
        // Both values are trimmed, so input of only spaces counts as empty.
        String mInputName = et_account.getText().toString().trim();
        String mInputPwd = et_pwd.getText().toString().trim();

        boolean validate = true;
        // Both empty, or only the password empty, shows not_empty; an empty account with a
        // password shows input_account.
        if (mInputName == null || mInputName.equals("")) {
            if (mInputPwd == null || mInputPwd.equals("")) {
                T.showShort(mContext, R.string.not_empty);
            } else {
                T.showShort(mContext, R.string.input_account);
            }
            validate = false;
        } else if (mInputPwd == null || mInputPwd.equals("")) {
            T.showShort(mContext, R.string.not_empty);
            validate = false;
        }
        if (!validate) {
            return;
        }

        // The account must be a phone number, an e-mail address or a number starting with '+'
        if (!Utils.isNumeric(mInputName) && !Utils.isEmail(mInputName) && mInputName.charAt(0) != '+') {
            T.showShort(mContext, R.string.phone_or_email_format_error);
        }
        else {
            // Numbers starting with '0' skip the mobile check and are sent unchanged.
            if (Utils.isNumeric(mInputName)) {
                // Numbers not starting with '0' are mobile numbers and get the chosen country code
                if (mInputName.charAt(0) != '0') {
                    if (!Utils.isMobileNO(mInputName)) {
                        T.showShort(mContext, R.string.phone_or_email_format_error);
                        return;
                    }

                    // Example: with getCountryCode() returning "44" and an accepted input
                    // "7700900123", the account sent becomes "+44-7700900123".
                    String country = "+" + countryCode.getCountryCode();
                    mInputName = country + "-" + mInputName;
                }
            } else if (Utils.isEmail(mInputName)) {
                // e-mail address is used as entered
            }
            else if (Utils.isMobileNOAddCountryCode(mInputName)) {
                // phone number with country code is used as entered
            }
            else {
                // Reached by input that starts with '+' but is neither numeric, an e-mail address
                // nor accepted by isMobileNOAddCountryCode.
                T.showShort(mContext, R.string.phone_or_email_format_error);
                return;
            }

            // The dialog opened here is closed by onError or onLoginSuccess. Dispatch checks
            // WeChat, then Facebook, then LINE; bind reaches this call only when one object is
            // non-null, and then initComponent has set the manager.
            showThirdPartyLoginDialog();
            if (wxUserInfo != null)
                bindThirdPartyUser(wxUserInfo, mInputName, mInputPwd);
            else if (fbUserInfo != null)
                bindThirdPartyUser(fbUserInfo, mInputName, mInputPwd);
            else if (lineProfile != null)
                bindThirdPartyUser(lineProfile, mInputName, mInputPwd);
        }
    }

    /**
     * Binds the third-party user to the given account.
     *
     * @param obj        the third-party user info
     * @param mInputName the account name
     * @param mInputPwd  the account password
     */
    private void bindThirdPartyUser(Object obj, String mInputName, String mInputPwd) {

        // The raw third-party object goes to the handler unchanged and is kept by the listener so
        // a retry or completeLogin can reuse it.
        thirdPartyStatety.handler.bindThirdAccount(obj, mInputName, mInputPwd, new ThirdLoginListener<ThirdPartyLoginResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String errCode, Throwable ex) {
                closeThirdPartyLoginDialog();
                // An empty code shows the generic operator_error text; codes accepted by isTostCmd
                // show text built from the code and the exception's message.
                if (TextUtils.isEmpty(errCode))
                    T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, errCode));
                else if (Utils.isTostCmd(errCode))
                    T.showShort(mContext, Utils.GetToastCMDString(errCode, ex.getMessage()));
                else {
                    // Several codes share a message: 10902005 and 10902003 show password_error,
                    // 10902004 and 10902011 show account_no_exist, and 10902007 uses a long toast
                    // asking for the country code.
                    switch (errCode) {
                        // Repeats the same request, reopening the dialog that was closed above;
                        // nothing limits how often this repeats.
                        case "998": // retry the binding
                            showThirdPartyLoginDialog();
                            bindThirdPartyUser(obj, mInputName, mInputPwd);
                            break;
                        case "999":
                            T.showShort(mContext, R.string.other_was_checking);
                            break;
                        case "10902005":
                            T.showShort(mContext, R.string.password_error);
                            break;
                        case "10902004":
                            T.showShort(mContext, R.string.account_no_exist);
                            break;
                        case "10902007":
                            T.showLong(mContext, R.string.input_countrycode);
                            break;
                        case "10902011":
                            T.showShort(mContext, R.string.account_no_exist);
                            break;
                        case "10902003":
                            T.showShort(mContext, R.string.password_error);
                            break;
                        default:
                            T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error, errCode));
                            break;
                    }
                }
            }

            @Override
            public void onLoginSuccess(ThirdPartyLoginResult thirdPartyLoginResult) {
                // completeLogin gets the activity, the server result and the same third-party
                // object that was bound.
                closeThirdPartyLoginDialog();
                if (thirdPartyStatety != null) {
                    thirdPartyStatety.completeLogin(getActivity(), thirdPartyLoginResult, obj);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The country row launches SearchListActivity with plain startActivity, so no result
        // returns here; the country changes only through the receiver's ACTION_COUNTRY_CHOOSE
        // branch.
        switch (v.getId()) {
            case R.id.choosee_country: {
                Intent it = new Intent(mContext, SearchListActivity.class);
                startActivity(it);
            }
            break;
            case R.id.btn_bind: {
                bind();
            }
            break;
            default: {

            }
            break;
        }

    }

    @Override

    public void onDestroy() {
        super.onDestroy();
        // The receiver stays registered from onCreateView until this point; the flag keeps a
        // fragment that never created its view from unregistering.
        if (isRegFilter) {
            mContext.unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
    }
}
