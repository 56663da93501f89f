/*
 * Shows the share link carried by the starting intent and hands it to one of four actions, chosen
 * by tapping a row. WeChat receives it as a web page, with the share title and the contact's name
 * as the description. LINE and WhatsApp receive the single text that shareText builds. The copy
 * row puts the bare link on the clipboard. Every action reads the link from the "result" extra
 * that onCreate stores.
 */
package com.landalia.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.cydara.entity.GetInviteCodeResult;
import com.valtano.LoginPlatform;
import com.valtano.share.ShareDispatcher;

/**
 * Sends the device share link ("result", a GetInviteCodeResult) through a social app: WeChat as a
 * web page, LINE and WhatsApp as text, or copies it to the clipboard.
 */
public class SocialToolShareActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView back_btn;
    private TextView tx_share_link;
    private LinearLayout ll_wechat, ll_line, ll_whatsapp, ll_copy_link;
    private GetInviteCodeResult result;
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_tool_share);
        context = this;
        // The "result" extra must be present: its link is set on the screen at the end of onCreate
        // and read again by every share action, so without it onCreate itself fails with a
        // NullPointerException.
        result = (GetInviteCodeResult) getIntent().getSerializableExtra("result");
        contact = (Contact) getIntent().getSerializableExtra("contact");
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tx_share_link = (TextView) findViewById(R.id.tx_share_link);
        ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
        ll_line = (LinearLayout) findViewById(R.id.ll_line);
        ll_whatsapp = (LinearLayout) findViewById(R.id.ll_whatsapp);
        ll_copy_link = (LinearLayout) findViewById(R.id.ll_copy_link);
        back_btn.setOnClickListener(this);
        ll_wechat.setOnClickListener(this);
        ll_line.setOnClickListener(this);
        ll_whatsapp.setOnClickListener(this);
        ll_copy_link.setOnClickListener(this);
        tx_share_link.setText(result.getShareLink());
    }

    private String shareTitle() {
        return getResources().getString(R.string.share_title);
    }

    private String shareDescription() {
        // Without a "contact" extra the WeChat description is an empty string rather than null.
        return contact != null ? contact.contactName : "";
    }

    /** The link as one text message: the title line, then the URL. */
    private String shareText() {
        // With a title "Share" and a link "L", the message is "Share\nL": two lines, with the URL
        // last.
        return shareTitle() + "\n" + result.getShareLink();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ll_wechat:
                // WeChat is checked up front with Utils.isWeixinAvilible; when that returns false,
                // no dispatch is made and only the not-installed message is passed to T.showShort.
                if (Utils.isWeixinAvilible(context)) {
                    new ShareDispatcher<LoginPlatform>(LoginPlatform.WEIXIN).target
                            .shareLink(result.getShareLink(), shareTitle(), shareDescription());
                } else {
                    T.showShort(context, R.string.wechat_not_install);
                }
                break;
            case R.id.ll_line:
                shareAsText(LoginPlatform.LINE);
                break;
            case R.id.ll_whatsapp:
                shareAsText(LoginPlatform.WHATSAPP);
                break;
            case R.id.ll_copy_link:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the bare link is copied, without the title that the text shares add; the
                // clip is labelled "shareLink".
                clipboard.setPrimaryClip(ClipData.newPlainText("shareLink", result.getShareLink()));
                T.showShort(context, R.string.copy_success);
                break;
        }
    }

    private void shareAsText(LoginPlatform platform) {
        try {
            // LINE and WhatsApp are not checked beforehand: an ActivityNotFoundException thrown by
            // the dispatch is caught and turned into the app-not-installed message, while any
            // other exception passes through.
            new ShareDispatcher<LoginPlatform>(platform).target.shareText(shareText());
        } catch (ActivityNotFoundException e) {
            T.showShort(context, R.string.app_not_install);
        }
    }

    @Override
    public int getActivityInfoId() {
        return 138;
    }
}
