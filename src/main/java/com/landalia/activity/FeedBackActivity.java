/*
 * Checks the message, then sends one feedback request through HttpMethods with the session id,
 * contact way, message, type, app version, NpcCommon.mThreeNum and phone model. The listener owns
 * the loading dialog: onStart creates and shows it, and both onNext and onError hide it before
 * reporting the outcome. Success closes the screen. The session error code is passed on as a
 * SESSION_ID_ERROR broadcast.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valtatro.R;
import com.landalia.entity.Account;
import com.landalia.global.AccountPersist;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.NormalDialog;
import com.cydara.entity.FeedbackInfoResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;

/**
 * Problem feedback, opened from the help page. The user writes the problem and optionally a phone
 * number or e-mail to be reached at; submit sends it with the app version, account and phone model
 * to the feedback endpoint.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    /** Feedback about using the app. */
    private static final String FEEDBACK_TYPE = "1";

    private Context context;
    private ImageView back_btn;
    private EditText et_feedback, et_contact_way;
    private Button bt_submit;
    /**
     * Created only in the request's onStart, so it is null until the first submit; hideLoading
     * checks for that.
     */
    private NormalDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        context = this;
        back_btn = (ImageView) findViewById(R.id.back_btn);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        et_contact_way = (EditText) findViewById(R.id.et_contact_way);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        back_btn.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.bt_submit:
                submit();
                break;
        }
    }

    private void submit() {
        String message = et_feedback.getText().toString().trim();
        // An empty or whitespace-only message shows a prompt and sends nothing.
        if (TextUtils.isEmpty(message)) {
            T.showShort(context, R.string.input_feedback);
            return;
        }
        // The contact way is optional and goes out as an empty string when left blank.
        String contactWay = et_contact_way.getText().toString().trim();
        Account account = AccountPersist.getInstance().getActiveAccountInfo(context);
        // With no stored account, the request is sent with an empty session id.
        String sessionId = account != null ? account.sessionId : "";
        HttpMethods.getInstance().addFeedback(sessionId, contactWay, message, "", FEEDBACK_TYPE,
                appVersion(), NpcCommon.mThreeNum, Build.MODEL, new SubscriberListener<FeedbackInfoResult>() {
                    @Override
                    public void onStart() {
                        loadingDialog = new NormalDialog(context);
                        loadingDialog.showLoadingDialog();
                    }

                    @Override
                    public void onNext(FeedbackInfoResult result) {
                        hideLoading();
                        // When Utils.isTostCmd accepts the result, the text from
                        // Utils.GetToastCMDString is shown and the error code is not looked at.
                        if (Utils.isTostCmd(result)) {
                            T.showLong(context, Utils.GetToastCMDString(result));
                            return;
                        }
                        switch (result.getError_code()) {
                            case "0":
                                T.showShort(context, R.string.feedback_success);
                                finish();
                                break;
                            // No toast here. The code is passed on as the SESSION_ID_ERROR
                            // broadcast, the action MainActivity's account receiver listens for to
                            // log out.
                            case "10902012":
                                Intent intent = new Intent();
                                intent.setAction("com.valtatro.SESSION_ID_ERROR");
                                MyApp.app.sendBroadcast(intent);
                                break;
                            default:
                                // Other codes show the generic error with the code attached, and
                                // the screen stays open with its text so the user can submit
                                // again.
                                T.showLong(context, Utils.getErrorWithCode(R.string.operator_error, result.getError_code()));
                                break;
                        }
                    }

                    @Override
                    public void onError(String errorCode, Throwable throwable) {
                        hideLoading();
                        // A failed request shows its error code; the fields keep their text, so
                        // submit can be pressed again.
                        T.showShort(context, Utils.getErrorWithCode(R.string.operator_error, errorCode));
                    }
                });
    }

    private String appVersion() {
        try {
            // Returns the manifest versionName, or an empty string when the package lookup throws.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private void hideLoading() {
        // Does nothing if onStart never ran or the dialog is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public int getActivityInfoId() {
        return 149;
    }
}
