/*
 * Shows one system message passed in through the "systemMesgCenter" intent extra. onCreate reads
 * the message and then initUI fills the title, formatted receive time and content views. The back
 * icon closes the screen.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.message.SystemMessage;
import com.valtatro.R;
import com.landalia.utils.Utils;

public class NotificationCenterActivity extends BaseActivity implements
		View.OnClickListener {
	/** 系统消息详情 **/
	SystemMessage systemMesgCenter;
	private ImageView iv_back;
	private TextView tx_title, tx_time, tx_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_center);
		// initUI reads fields of this object, so the extra has to be read and assigned before
		// initUI runs.
		systemMesgCenter = (SystemMessage) getIntent().getSerializableExtra(
				"systemMesgCenter");
		initUI();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tx_title = (TextView) findViewById(R.id.tx_title);
		tx_time = (TextView) findViewById(R.id.tx_time);
		tx_content = (TextView) findViewById(R.id.tx_content);
		iv_back.setOnClickListener(this);

		tx_title.setText(systemMesgCenter.title);
		tx_time.setText(Utils.ConvertTimeByLong(systemMesgCenter.receiveTime));
		tx_content.setText(systemMesgCenter.content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public int getActivityInfoId() {
		return 118;
	}
}
