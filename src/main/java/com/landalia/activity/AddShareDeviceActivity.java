/*
 * Screen that takes a share link, either typed or passed in as the "result" extra, and parses it
 * into a ShareUrlEntity to show the shared device id and sharer name. Each text change re-parses
 * the link through isEffectiveUrl, which updates the labels, the hint rows and whether the connect
 * button is enabled. Pressing connect hands the last parsed entity to
 * DeviceBindMasterAndAddVisitorActivity with isMaster false and closes this screen.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.ShareUrlEntity;
import com.landalia.utils.Utils;

/**
 * Description:添加分享设备
 */
public class AddShareDeviceActivity extends BaseActivity implements
        View.OnClickListener {
    ImageView back_btn;
    private Button bt_connect;
    private EditText et_link;
    private LinearLayout l_line1, l_line2;
    private TextView tx_device_id, tx_sharer;
    String result;
    /**
     * Replaced on every parse, so it always reflects the current text of et_link, valid or not.
     */
    ShareUrlEntity shareEntity;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_share_device);
        result=getIntent().getStringExtra("result");
        context=this;
        initUI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets the new link here and rebuilds the screen with it.
        result=intent.getStringExtra("result");
        initUI();
    }

    private void initUI() {
        et_link = (EditText) findViewById(R.id.et_link);
        bt_connect = (Button) findViewById(R.id.bt_connect);
        l_line1 = (LinearLayout) findViewById(R.id.l_line1);
        l_line2 = (LinearLayout) findViewById(R.id.l_line2);
        tx_device_id = (TextView) findViewById(R.id.tx_device_id);
        tx_sharer = (TextView) findViewById(R.id.tx_sharer);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        et_link.addTextChangedListener(textSwitcher);
        bt_connect.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        // The button starts disabled and is only enabled once a link parses as a share URL.
        bt_connect.setEnabled(false);
        if(!TextUtils.isEmpty(result)){
            // The watcher is already attached, so setting the text also triggers a parse through
            // afterTextChanged.
            et_link.setText(result);
            isEffectiveUrl(result);
        }
        Utils.hindKeyBoard(et_link);
    }

    @Override
    public int getActivityInfoId() {
        return 107;
    }

    TextWatcher textSwitcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            String strLink = et_link.getText().toString().trim();
            // Called for its side effects on the views; the returned flag is not used here.
            boolean isEffective = isEffectiveUrl(strLink);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;
        case R.id.bt_connect:
            String link = et_link.getText().toString().trim();
            Intent intent = new Intent(context, DeviceBindMasterAndAddVisitorActivity.class);
            intent.putExtra("isMaster", false);
            // This is the entity from the most recent parse; since the button is disabled whenever
            // the text is not a share URL, it holds a valid link when clicked.
            intent.putExtra("shareEntity",shareEntity);
            startActivity(intent);
            // Finishing means going back from the bind screen does not return here.
            finish();
            break;
        default:
            break;
        }
    }

    // 判断网址是否有效
    private boolean isEffectiveUrl(String strLink) {
        // 根据url 解析设备id 和分享者的名字，
        shareEntity = new ShareUrlEntity(strLink);
        // A valid link fills the device id and sharer labels and hides both hint rows; an invalid
        // one clears the labels and shows the rows again.
        boolean isEffective = shareEntity.isShareUrl();
        if (isEffective) {
            tx_device_id.setText(shareEntity.getDeviceId());
            tx_sharer.setText(shareEntity.getSharerName());
            l_line1.setVisibility(View.GONE);
            l_line2.setVisibility(View.GONE);
            bt_connect.setEnabled(true);
        } else {
            tx_sharer.setText("");
            tx_device_id.setText("");
            l_line1.setVisibility(View.VISIBLE);
            l_line2.setVisibility(View.VISIBLE);
            bt_connect.setEnabled(false);
        }

        return isEffective;
    }

}
