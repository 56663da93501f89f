/*
 * Shows the profile from a third-party login (WeChat, Facebook or LINE) passed in through the
 * intent, and runs a two-step bind flow inside the frag_wxbind container. onCreate reads the three
 * extras. initComponent then fills the avatar and greeting from the first non-null profile, in the
 * order WeChat, Facebook, LINE, and places WXBeforeBindFragment with that profile in its
 * arguments. When that fragment fires the callback set on it, towxbindfragment replaces it with
 * WXBindFragment carrying the same profile. A loading dialog is shown and closed by two broadcast
 * actions; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.entity.FBLoginResult;
import com.landalia.fragment.WXBeforeBindFragment;
import com.landalia.fragment.WXBindFragment;
import com.landalia.global.MyApp;
import com.landalia.imageload.ImageLoaderUtils;
import com.landalia.utils.T;
import com.landalia.widget.CircleImageView;
import com.landalia.widget.NormalDialog;
import com.cydara.entity.WeChatInfo;
import com.linecorp.linesdk.LineProfile;

/**
 * 微信绑定界面
 */
public class WXBindActivity extends BaseActivity implements View.OnClickListener, WXBeforeBindFragment.ClickBindCallback {

    private FragmentManager manager;
    private FragmentTransaction transaction;
    private Context mContext;
    private ImageView iv_back;
    private CircleImageView iv_headimg;
    private TextView tx_name, tv_title;
    private NormalDialog dialog;
    /**
     * At most one of these three is used, because every branch below checks them in the order
     * WeChat, Facebook, LINE, so any later non-null profile is ignored.
     */
    private WeChatInfo wxUserInfo;
    private FBLoginResult fbLoginResult;
    private LineProfile lineProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_wxbind);
        manager = getSupportFragmentManager();
        wxUserInfo = (WeChatInfo) getIntent().getSerializableExtra("wxUserInfo");
        fbLoginResult = (FBLoginResult) getIntent().getSerializableExtra("fbUserInfo");
        // The LINE profile arrives as a Parcelable under lineUserInfo but is handed to the
        // fragments under the key lineProfile.
        lineProfile = (LineProfile) getIntent().getParcelableExtra("lineUserInfo");
        initComponent();
        // Registered after initComponent, and paired with the unregisterReceiver in onDestroy so
        // the receiver does not outlive the activity.
        regFilter();
    }

    /**
     * Builds the dialog only once and reuses it until closeDialog drops it; the timeout is 30 *
     * 1000 = 30000 milliseconds, after which a short notice is shown.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new NormalDialog(this);
            dialog.setTimeOut(30 * 1000);
            dialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {

                @Override
                public void onTimeOut() {
                    T.showShort(mContext, R.string.other_was_checking);
                }
            });
            dialog.setTitle(mContext.getResources().getString(R.string.login_ing));
        }
        dialog.showLoadingDialog();
    }

    private void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference makes the next SHOW broadcast build a fresh dialog. It also
            // makes a second call, such as the one in onDestroy after a CLOSE broadcast, do
            // nothing.
            dialog = null;
        }
    }

    private void initComponent() {
        iv_headimg = (CircleImageView) findViewById(R.id.iv_headimg);
        tx_name = (TextView) findViewById(R.id.tx_name);
       // If all three profiles are null, the avatar and name keep their layout defaults and the
       // fragment below gets an empty bundle.
       if(wxUserInfo != null){
           if (!TextUtils.isEmpty(wxUserInfo.getHeadimgurl())) {
               ImageLoaderUtils.getInstance(MyApp.app).loadWeixinHeader(wxUserInfo.getHeadimgurl(), iv_headimg, R.drawable.wx_user_default_img);
           }
           if (!TextUtils.isEmpty(wxUserInfo.getNickname())) {
               tx_name.setText(String.format(getResources().getString(R.string.hello), wxUserInfo.getNickname()));
           }
       }else if(fbLoginResult != null){
           if(fbLoginResult.getPicture() != null&& !TextUtils.isEmpty(fbLoginResult.getPicture().getData().getUrl())){
               ImageLoaderUtils.getInstance(MyApp.app).loadWeixinHeader(fbLoginResult.getPicture().getData().getUrl(),iv_headimg,R.drawable.wx_user_default_img);
           }
           if (!TextUtils.isEmpty(fbLoginResult.getName())) {
               tx_name.setText(String.format(getResources().getString(R.string.hello), fbLoginResult.getName()));
           }
       }else if(lineProfile != null){
           // The picture URL is turned into a string before the emptiness check, and that string
           // is what gets logged and loaded.
           if(lineProfile.pictureUrl != null&& !TextUtils.isEmpty(lineProfile.pictureUrl.toString())) {
               AppLogger.log("用户头像" + lineProfile.pictureUrl.toString());
               ImageLoaderUtils.getInstance(MyApp.app).loadWeixinHeader(lineProfile.pictureUrl.toString(), iv_headimg, R.drawable.wx_user_default_img);
           }
           if (!TextUtils.isEmpty(lineProfile.displayName)) {
               tx_name.setText(String.format(getResources().getString(R.string.hello), lineProfile.displayName));
           }
       }
        // A FragmentTransaction can be committed only once, so a new one is started here and again
        // in towxbindfragment.
        transaction = manager.beginTransaction();
        Bundle bundle = new Bundle();
        if(wxUserInfo != null){
            bundle.putSerializable("wxUserInfo", wxUserInfo);//将微信用户信息传到微信绑定界面
        }else if(fbLoginResult != null){
            bundle.putSerializable("fbUserInfo",fbLoginResult);
        }else if(lineProfile != null){
            bundle.putParcelable("lineProfile",lineProfile);
        }

        WXBeforeBindFragment fragment = new WXBeforeBindFragment();
        fragment.setCallback(this);
        fragment.setArguments(bundle);
        transaction.replace(R.id.frag_wxbind, fragment);
        transaction.commit();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The app name string is inserted into the ralate_account format to build the title.
        tv_title.setText(String.format(getResources().getString(R.string.ralate_account), getResources().getString(com.hdl.vol.R.string.app_name)));
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.SHOW_WXBIND_NETDIALOG");
        filter.addAction("com.valtatro.CLOSE_WXBIND_NETDIALOG");
        registerReceiver(netDialogReceiver, filter);
    }

    BroadcastReceiver netDialogReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions added in regFilter are delivered here, so the default branch is
            // not expected to run.
            switch (intent.getAction()) {
                case "com.valtatro.SHOW_WXBIND_NETDIALOG":
                    showDialog();
                    break;
                case "com.valtatro.CLOSE_WXBIND_NETDIALOG":
                    closeDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netDialogReceiver);
        // Dismisses any dialog still showing so it does not outlive the activity window.
        closeDialog();
    }

    @Override
    public int getActivityInfoId() {
        return 95;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Runs when WXBeforeBindFragment fires the callback set in initComponent. It changes the title
     * and swaps in WXBindFragment with a bundle built the same way as before, and the replace is
     * not added to the back stack.
     */
    @Override
    public void towxbindfragment() {
        tv_title.setText(R.string.ver_wx_account);
        transaction = manager.beginTransaction();
        Bundle bundle = new Bundle();
        if(wxUserInfo != null){
            bundle.putSerializable("wxUserInfo", wxUserInfo);//将微信用户信息传到微信绑定界面
        }else if(fbLoginResult != null){
            bundle.putSerializable("fbUserInfo",fbLoginResult);
        }else if(lineProfile != null){
            bundle.putParcelable("lineProfile",lineProfile);
        }
        WXBindFragment fragment = new WXBindFragment();
        fragment.setArguments(bundle);
        transaction.replace(R.id.frag_wxbind, fragment);
        transaction.commit();
    }
}
