/*
 * Loads one cloud alarm message, named by the "msgId" extra, through HttpMethods and fills the
 * screen from the reply. The screenshots list is shared with CloudMsgScreenshotAdapter, which
 * reads it directly, so show clears and refills it in place and then notifies the adapter.
 * Thumbnails sit in a three-column grid; tapping one makes the large image view visible and loads
 * that URL into it.
 */
package com.landalia.activity.vas.cloudmsg;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydara.entity.VasBaseResult;
import com.cydara.entity.VasCloudAlarmResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.landalia.activity.BaseActivity;
import com.landalia.adapter.CloudMsgScreenshotAdapter;
import com.landalia.data.Contact;
import com.landalia.global.FList;
import com.landalia.imageload.ImageLoaderUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.valtatro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 云告警消息详情(msgId)：设备、类型、时间和截图；点截图放大显示。
 */
public class CloudMsgDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvDeviceName, tvType, tvTime, tvPicCount;
    private ImageView ivBig;
    private RecyclerView rvScreenshot;
    /**
     * Owned here but read by the adapter; replacing this list object instead of changing its
     * contents would leave the adapter showing the old one.
     */
    private final List<String> screenshots = new ArrayList<>();
    private CloudMsgScreenshotAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_msg_detail);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        tvDeviceName = (TextView) findViewById(R.id.tv_cloudmsg_deviceName);
        tvType = (TextView) findViewById(R.id.tv_cloudmsg_type);
        tvTime = (TextView) findViewById(R.id.tv_cloudmsg_date);
        tvPicCount = (TextView) findViewById(R.id.tv_cloudmsg_pic_count);
        ivBig = (ImageView) findViewById(R.id.iv_cloudmsg_big);
        rvScreenshot = (RecyclerView) findViewById(R.id.rv_cloudmsg_screenshot);
        rvScreenshot.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new CloudMsgScreenshotAdapter(screenshots, this);
        adapter.setOnItemClickListener(new CloudMsgScreenshotAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The big view becomes visible on the first tap and then keeps showing the
                // screenshot tapped last.
                ivBig.setVisibility(View.VISIBLE);
                ImageLoaderUtils.getInstance(CloudMsgDetailActivity.this).loadCloudMsgScreenShot(screenshots.get(position), ivBig);
            }
        });
        rvScreenshot.setAdapter(adapter);
        load(getIntent().getStringExtra("msgId"));
    }

    private void load(String msgId) {
        HttpMethods.getInstance().getCloudMsgDetail(msgId, new SubscriberListener<VasBaseResult<VasCloudAlarmResult>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(VasBaseResult<VasCloudAlarmResult> result) {
                // A reply that arrives while the screen is finishing is dropped.
                if (isFinishing()) {
                    return;
                }
                // Error code "0" with data counts as success; any other code, or no data, shows
                // operator_error together with that code.
                if ("0".equals(result.getError_code()) && result.getData() != null) {
                    show(result.getData());
                } else {
                    T.showShort(CloudMsgDetailActivity.this, Utils.getErrorWithCode(R.string.operator_error, result.getError_code()));
                }
            }

            @Override
            public void onError(String error_code, Throwable throwable) {
                // Request failures show the same error text with the code the subscriber reports.
                T.showShort(CloudMsgDetailActivity.this, Utils.getErrorWithCode(R.string.operator_error, error_code));
            }
        });
    }

    private void show(VasCloudAlarmResult msg) {
        Contact contact = FList.getInstance().isContact(msg.getFsourceid());
        // Shows the contact's name when the source id belongs to a known contact, otherwise the
        // raw source id.
        tvDeviceName.setText(contact != null ? contact.contactName : msg.getFsourceid());
        // An empty type name falls back to the unknown-type text.
        tvType.setText(TextUtils.isEmpty(msg.getFname()) ? getString(R.string.vas_cloud_alarm_unknow_type) : msg.getFname());
        tvTime.setText(msg.getFtime());
        tvPicCount.setText(String.format(getString(R.string.vas_cloud_alarm_msgcount), msg.getFpicnum()));
        screenshots.clear();
        // furl 可带多张截图，以逗号分隔
        if (!TextUtils.isEmpty(msg.getFurl())) {
            // Each piece is trimmed and empty pieces are skipped: "a.jpg, ,b.jpg" yields a.jpg and
            // b.jpg.
            for (String url : msg.getFurl().split(",")) {
                if (!TextUtils.isEmpty(url.trim())) {
                    screenshots.add(url.trim());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public int getActivityInfoId() {
        return 182;
    }
}
