/*
 * Offers a user who has signed in through WeChat, Facebook or LINE the choice to link an existing
 * account or create a new one. onCreateView takes the platform from the first argument present,
 * checking WeChat, then Facebook, then LINE, and builds a matching LoginManager. That manager
 * receives this fragment's activity results and carries out registration. "New user" registers the
 * stored profile with OPTION_THIRD_REGIST behind a progress dialog and finishes login through the
 * manager. "Bind" is passed to a ClickBindCallback that the host must set before the button is
 * tapped.
 */
package com.landalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.entity.FBLoginResult;
import com.landalia.listener.ThirdLoginListener;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.NormalDialog;
import com.cydara.entity.ThirdPartyLoginResult;
import com.cydara.entity.WeChatInfo;
import com.linecorp.linesdk.LineProfile;
import com.valtano.LoginPlatform;
import com.valtano.login.LoginManager;

public class WXBeforeBindFragment extends BaseFragment {

    private Button btn_bind;
    private Button tv_newuser;
    private TextView tx_create_account;
    private TextView tx_first_login;
    private Context mContext;
    /**
     * Called without a null check when the bind button is tapped, so it must be set before the
     * view is used.
     */
    private ClickBindCallback callback;
    private WeChatInfo wxUserInfo;

    private FBLoginResult fbUserInfo;
    /**
     * Stays null when none of the three arguments is present. In that case the new-user button
     * shows a code instead of registering.
     */
    private LoginManager thirdPartyStatety;
    private LineProfile lineProfile;


    public ClickBindCallback getCallback() {
        return callback;
    }

    public void setCallback(ClickBindCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        // The order matters: if both a WeChat and a Facebook profile are present, WeChat is used
        // and the Facebook one is ignored.
        if (getArguments().getSerializable("wxUserInfo") != null) {
            wxUserInfo = (WeChatInfo) getArguments().getSerializable("wxUserInfo");
            thirdPartyStatety = new LoginManager<>(LoginPlatform.WEIXIN);
        } else if (getArguments().getSerializable("fbUserInfo") != null) {
            fbUserInfo = (FBLoginResult) getArguments().getSerializable("fbUserInfo");
            thirdPartyStatety = new LoginManager<>(LoginPlatform.FACEBOOK);
        } else if (getArguments().getParcelable("lineProfile") != null) {
            // The LINE profile is read as a Parcelable, while the other two are read as
            // Serializable.
            lineProfile = (LineProfile) getArguments().getParcelable("lineProfile");
            thirdPartyStatety = new LoginManager<>(LoginPlatform.LINE);
        }

        View view = inflater.inflate(R.layout.fragment_wxbeforebind, container, false);
        initComponent(view);
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the platform manager with its request code. The result
        // code is not passed on.
        thirdPartyStatety.onActivityResult(requestCode, data);
    }

    public void initComponent(View view) {
        btn_bind = (Button) view.findViewById(R.id.btn_bind);
        tv_newuser = (Button) view.findViewById(R.id.tv_newuser);
        tx_create_account = (TextView) view.findViewById(R.id.tx_create_account);
        tx_first_login = (TextView) view.findViewById(R.id.tx_first_login);

        // Both labels fill their template with the app name taken from another module's resources.
        btn_bind.setText(String.format(getResources().getString(R.string.ralate_exist_account), getResources().getString(com.hdl.vol.R.string.app_name)));
        tx_create_account.setText(String.format(getResources().getString(R.string.automatic_create_account), getResources().getString(com.hdl.vol.R.string.app_name)));

        // Facebook has no prompt of its own, so for it tx_first_login keeps its layout text.
        if (wxUserInfo != null) {
            tx_first_login.setText(String.format(getResources().getString(R.string.wx_bind_prompt), getResources().getString(com.hdl.vol.R.string.app_name)));
        } else if (lineProfile != null) {
            tx_first_login.setText(String.format(getResources().getString(R.string.line_bind_prompt),
                    getResources().getString(R.string.share_to_line),
                    getResources().getString(com.hdl.vol.R.string.app_name)));
        }

        tv_newuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Uses the same WeChat, Facebook, LINE priority as onCreateView, so the profile
                // registered is the one whose platform built thirdPartyStatety.
                if (wxUserInfo != null) {
                    registeThirdPatryUsers(wxUserInfo);
                } else if (fbUserInfo != null) {
                    registeThirdPatryUsers(fbUserInfo);
                } else if (lineProfile != null) {
                    registeThirdPatryUsers(lineProfile);
                } else {
                    // Shown only when no profile was passed in. It shows a fixed code string and
                    // logs an error.
                    T.showShort(mContext, "30403003");
                    Log.e("dxsTest", "wxUserInfo is null");
                }
            }
        });

        btn_bind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.towxbindfragment();
            }
        });
    }


    public void showThirdPartyLoginDialog() {
        // Reuses the dialog field of BaseFragment. closeThirdPartyLoginDialog sets it back to
        // null, so the next show builds a new one.
        if (dialog == null) {
            dialog = new NormalDialog(mContext);
        }
        dialog.setTitle(mContext.getResources().getString(R.string.login_ing));
        dialog.showLoadingDialog();
        dialog.setCanceledOnTouchOutside(false);
    }


    public void closeThirdPartyLoginDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Takes Object so that any of the three profile types can be passed to loginByUserId. The same
     * object is passed on to completeLogin on success.
     */
    private void registeThirdPatryUsers(final Object userInfo) {
        AppLogger.log("注册第三方用户 " + userInfo.toString());
        thirdPartyStatety.loginByUserId(FBLoginResult.FacebookLoginOptioner.OPTION_THIRD_REGIST, userInfo, new ThirdLoginListener<ThirdPartyLoginResult>() {
            @Override
            public void onStart() {
                showThirdPartyLoginDialog();
            }

            @Override
            public void onError(String errorCode, Throwable e) {
                AppLogger.log("注册失败了");
                closeThirdPartyLoginDialog();
                AppLogger.log("注册失败了");

                // An empty code still gets the generic operator error text, built with that empty
                // code.
                if (TextUtils.isEmpty(errorCode)) {
                    T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error,
                            errorCode));
                } else if (Utils.isTostCmd(errorCode)) {
                    T.showShort(mContext, Utils.GetToastCMDString(errorCode, e.getMessage()));
                } else {
                    switch (errorCode) {
                        case "998":
                            // Each "998" response starts another full registration with the same
                            // profile, which shows the login dialog again. This method keeps no
                            // retry count.
                            registeThirdPatryUsers(userInfo);
                            break;
                        case "999":
                            T.showShort(mContext, R.string.other_was_checking);
                            break;
                        case "10902005":
                            //密码错误
                            T.showShort(mContext, R.string.password_error);
                            break;
                        case "10902004":
                            //账号不存在
                            T.showShort(mContext, R.string.account_no_exist);
                            break;
                        case "10902007":
                            //请输入有效的国家码
                            T.showLong(mContext, R.string.input_countrycode);
                            break;
                        default:
                            T.showShort(mContext, Utils.getErrorWithCode(R.string.operator_error,
                                    errorCode));
                            break;
                    }
                }
            }

            @Override
            public void onLoginSuccess(ThirdPartyLoginResult result) {
                AppLogger.log("注册成功了");
                // The progress dialog is closed before completeLogin gets the activity, the server
                // result and the original profile.
                closeThirdPartyLoginDialog();
                thirdPartyStatety.completeLogin(getActivity(), result, userInfo);
            }
        });
    }


    /**
     * Implemented by the host to move from this screen to the account-binding screen.
     */
    public interface ClickBindCallback {
        void towxbindfragment();
    }

}
