/*
 * Shows a web page in a WebView under a title bar. onCreate builds the views, then initData reads
 * the "webPageType", "title" and "url" intent extras. Load progress drives a progress bar that
 * hides once it reaches 100. Type 1 puts a feedback icon on the right that opens FeedBackActivity,
 * and any other type hides that view. A BackOptioner and a confirm/cancel dialog helper back the
 * back-way handling in optionBack, and the hardware key handler returns false for every key.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.entity.BackOptioner;
import com.landalia.utils.T;
import com.landalia.widget.NormalDialog;

public class PublicWebViewActivity extends BaseActivity {
    private TextView tvTitle, tvRight;
    /**
     * Both start empty and are replaced from the intent in initData; getStringExtra may give null,
     * which TextUtils.isEmpty treats as empty.
     */
    private String targetUrl = "", titleText = "";
    private BackOptioner backOptioner;
    private ProgressBar progressBar;
    /**
     * Progress at which loading counts as finished; WebChromeClient reports progress from 0 to
     * 100.
     */
    private static final int TOTAL_PROGRESS = 100;
    private Context mContext;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        mContext = this;
        backOptioner = new BackOptioner();
        initView();
        initData();
    }


    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.pb_load_progress);
        tvTitle =  findViewById(R.id.tv_title);
        tvRight =  findViewById(R.id.tv_right);
        ImageView ivBack = (ImageView) findViewById(R.id.back_btn);
        // The page named by the "url" extra loads in this WebView; the bar shows its progress.
        webView = (WebView) findViewById(R.id.wv_public);
        // Setting a plain WebViewClient makes link navigation load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Example: at 40 the bar shows 40 and stays visible; at 100 it is set to 100 and
                // hidden.
                progressBar.setVisibility(newProgress < TOTAL_PROGRESS ? View.VISIBLE : View.GONE);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        // Defaults to 0, so a missing extra takes the default branch and hides the right-hand
        // view.
        int type = getIntent().getIntExtra("webPageType", 0);
        AppLogger.log("webPageType=" + type);
        switch (type) {
            case 1:
                tvRight.setVisibility(View.VISIBLE);
                Drawable feedback = getResources().getDrawable(R.drawable.img_feedback);
                // setCompoundDrawables draws nothing unless bounds are set, so the bounds are
                // sized to the drawable's minimum width and height first.
                feedback.setBounds(0, 0, feedback.getMinimumWidth(), feedback.getMinimumHeight());
                tvRight.setCompoundDrawables(feedback, null, null, null);
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, FeedBackActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            default:
                tvRight.setVisibility(View.GONE);
                break;
        }

        titleText = getIntent().getStringExtra("title");
        // An absent or empty title leaves whatever text the layout gives tv_title.
        if (!TextUtils.isEmpty(titleText)) {
            tvTitle.setText(titleText);
        }

        targetUrl = getIntent().getStringExtra("url");
        // With no url extra, or an empty one, nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(targetUrl)) {
            webView.loadUrl(targetUrl);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public int getActivityInfoId() {
        return 117;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false reports every key as unhandled here, without calling super.onKeyDown.
        return false;
    }

    private void optionBack() {
        String backway = backOptioner.getBackWay();
        // "back" and "redirect" do nothing here; "exitWebView" finishes the screen, first asking
        // for confirmation when the BackOptioner holds an alert message; any other value does
        // nothing.
        switch (backway) {
            case "back":
                break;
            case "redirect":
                break;
            case "exitWebView":
                TextUtils.isEmpty(backOptioner.getPageName());
                if (!TextUtils.isEmpty(backOptioner.getAlertMsg())) {
                    // With an alert message, finishing waits for the user to press OK; cancelling
                    // the dialog leaves the page open.
                    showTipDialog(backOptioner.getAlertMsg(), new OnClickOkOrCancelBtnListener() {
                        @Override
                        public void onOk() {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    // This break skips the finish below, so in this case the screen closes only
                    // from the dialog's OK.
                    break;
                }
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Builds a cancelable dialog titled with the prompt string and labelled confirm and cancel; OK
     * forwards to listener.onOk and the dialog's cancel event forwards to listener.onCancel.
     */
    private void showTipDialog(String message, final OnClickOkOrCancelBtnListener listener) {
        final NormalDialog dialog = new NormalDialog(mContext);
        dialog.setCancelable(true);
        dialog.setContentStr(message);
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


    public void showMsg(String msg) {
        T.showShort(this, msg);
    }

    /**
     * Callback pair through which showTipDialog reports whether the dialog ended with OK or with a
     * cancel event.
     */
    interface OnClickOkOrCancelBtnListener{
        void onOk();
        void onCancel();
    }
}
