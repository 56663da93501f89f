/*
 * Shows one of three stages of a device password update, chosen by the PAGE_TYPE extra: going to
 * update, failure, or success. initData sets the title and button text and passes the stage's
 * fixed URL to ByteUtils.processUrl. The button ends the activity with the stage number as the
 * result code. A WebChromeClient drives the progress bar, and the title-bar refresh action hides
 * the button. optionBack and showTipDialog handle the back modes held by backOptioner, and
 * shareLink and openView hand a link to a share popup or an external viewer.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.entity.BackOptioner;
import com.landalia.utils.T;
import com.landalia.widget.NormalDialog;
import com.p2p.core.utils.ByteUtils;
import com.valtano.share.SharePopWindow;

public class UpdatePwdH5Activity extends BaseActivity {
    /**
     * One fixed page per stage. initData chooses among them by webPageType.
     */
    private static final String UPDATE_DEVICE_PWD_FAIL_URL = "http://faq.vendor.example/upgrade/upgradeFail.html";
    private static final String UPDATE_DEVICE_PWD_SUCCESS_URL = "http://faq.vendor.example/upgrade/upgradeSuccess.html";
    private static final String UPDATE_DEVICE_PWD_UPDATE_URL = "http://faq.vendor.example/upgrade/upgrade.html";

    public static final String PAGE_TYPE = "page_type";
    /**
     * Stage codes double as result codes. 1 equals RESULT_FIRST_USER, and none equals RESULT_OK
     * (-1) or RESULT_CANCELED (0), so the caller can tell a button press from leaving with the
     * back button, which sets no result.
     */
    public final static int GO_TO_UPDATE = 1;
    public final static int UPDATE_FAILURE = 2;
    public final static int UPDATE_SUCCESS = 3;
    public final static String CONTACT_FLAG = "contact";

    @Override
    protected void onPause() {
        super.onPause();
    }

    private ProgressBar progressBar;
    private static final int TOTAL_PROGRESS = 100;//进度条总进度
    private String targetUrl = "";
    private String titleText = "";
    private TextView tvTitle, tvRight;
    private Button btGoToNext;
    private BackOptioner backOptioner;
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_update_device_pwd_web_layout);
        // Assigned before initView so that the dialog and share popup created later have a Context
        // to use.
        mContext = this;
        backOptioner = new BackOptioner();
        initView();

        initData();
    }

    private Context mContext;

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.pb_load_progress);
        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        tvRight = (TextView) this.findViewById(R.id.tv_right);
        btGoToNext = (Button) findViewById(R.id.bt_do_it);
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        // The stage's page (ByteUtils.processUrl) loads in this WebView; the bar shows its progress.
        WebView webView = (WebView) findViewById(R.id.wv_update_pwd);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of passing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // For example, 40 shows the bar at 40 of 100, and reaching 100 hides it until a
                // later load reports less than 100.
                progressBar.setVisibility(newProgress < TOTAL_PROGRESS ? View.VISIBLE : View.GONE);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btGoToNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNext();
            }
        });

    }

    int webPageType = GO_TO_UPDATE;

    @SuppressWarnings("deprecation")
    private void initData() {
        // A missing extra defaults to GO_TO_UPDATE. An unknown value such as 5 matches no case:
        // the title and button keep their layout text, no page URL is processed, and goToNext
        // later does nothing.
        webPageType = getIntent().getIntExtra(PAGE_TYPE, GO_TO_UPDATE);
        switch (webPageType) {
            case GO_TO_UPDATE:
                tvTitle.setText(R.string.go_to_update_pwd_web_title);
                btGoToNext.setText(R.string.update_device_pwd_nowly);
                ByteUtils.processUrl(this, UPDATE_DEVICE_PWD_UPDATE_URL);
                break;
            case UPDATE_FAILURE:
                tvTitle.setText(R.string.update_pwd_failure_web_title);
                btGoToNext.setText(R.string.now_go_to_add_again);
                ByteUtils.processUrl(this, UPDATE_DEVICE_PWD_FAIL_URL);
                break;
            case UPDATE_SUCCESS:
                tvTitle.setText(R.string.update_pwd_success_web_title);
                btGoToNext.setText(R.string.share_device_nowly);
                ByteUtils.processUrl(this, UPDATE_DEVICE_PWD_SUCCESS_URL);
                break;
        }

        tvRight.setVisibility(View.VISIBLE);
        Drawable dr = getResources().getDrawable(R.drawable.selector_update_device_web_refresh_page);
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to the
        // drawable's minimum size first.
        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
        tvRight.setCompoundDrawables(dr, null, null, null);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh action only hides the next button, and no code in this class makes
                // it visible again.
                reloadWebUrl();
            }
        });
    }


    @Override
    public int getActivityInfoId() {
        return 142;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses, including back, go to the base activity.
        return super.onKeyDown(keyCode, event);
    }

    private void optionBack() {
        // A switch on a String throws NullPointerException if getBackWay() returns null. "back"
        // and "redirect" do nothing, and only "exitWebView" closes the page.
        switch (backOptioner.getBackWay()) {
            case "back":
                break;
            case "redirect":
                break;
            case "exitWebView":
                String pageName = backOptioner.getPageName();
                if (!TextUtils.isEmpty(pageName)) {

                }

                String alertMsg = backOptioner.getAlertMsg();
                // With a non-empty alert message, the page closes only after the user confirms.
                // Cancelling keeps the user here.
                if (!TextUtils.isEmpty(alertMsg)) {
                    showTipDialog(alertMsg, new OnClickOkOrCancelBtnListener() {
                        @Override
                        public void onOk() {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    finish();
                }
                break;
        }
    }

    private void showTipDialog(String msg, final OnClickOkOrCancelBtnListener listener) {
        NormalDialog dialog = new NormalDialog(mContext);
        // Cancelable, so leaving the dialog with back or a tap outside reaches the cancel listener
        // below rather than the OK action.
        dialog.setCancelable(true);
        dialog.setContentStr(msg);
        dialog.setTitle(getString(R.string.prompt));
        dialog.setbtnStr1(getString(R.string.confirm));
        dialog.setbtnStr2(getString(R.string.cancel));
        dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
            @Override
            public void onClick() {
                listener.onOk();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        dialog.showNetTipDialog();
    }

    interface OnClickOkOrCancelBtnListener {
        void onOk();

        void onCancel();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showMsg(String msg) {
        T.showShort(this, msg);
    }

    private void shareLink(final String msg, final String title, final String url) {
        // Posting to the UI thread lets callers on background threads use this, because the popup
        // must be built on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharePopWindow sharePopWindow = new SharePopWindow(mContext);
                // String.valueOf turns a null title or message into the text "null" instead of
                // passing null on.
                sharePopWindow.hideFacebook().setLink(url, String.valueOf(title), String.valueOf(msg));
            }
        });
    }

    private void openView(String url) {
        Intent intent = new Intent();
        // An implicit VIEW intent lets the system pick an app for the URL. startActivity throws
        // ActivityNotFoundException when no app can handle it.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    private void reloadWebUrl() {
        btGoToNext.setVisibility(View.GONE);
    }

    private void goToNext() {
        // Each stage returns its own code and closes. A webPageType outside 1–3 leaves the button
        // with no effect.
        switch (webPageType) {
            case GO_TO_UPDATE:
                setResult(GO_TO_UPDATE);
                finish();
                break;
            case UPDATE_FAILURE:
                setResult(UPDATE_FAILURE);
                finish();
                break;
            case UPDATE_SUCCESS:
                setResult(UPDATE_SUCCESS);
                finish();
                break;
        }
    }

}
