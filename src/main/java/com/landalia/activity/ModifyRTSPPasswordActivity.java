/*
 * Lets the user turn a device's RTSP stream on or off and set its RTSP password, sending requests
 * through P2PClient and MediaPlayer and reacting to result broadcasts. onCreate reads the contact,
 * a starting rtspState and the isMonitor flag from the intent, then either queries the device or
 * draws the screen from the passed state. Each switch tap or password save sends a request, and
 * mReceiver later updates rtspState, the switch and the two panels. The switch's tag records the
 * last requested direction (1 on, 2 off), so the reply handler knows which way to settle or roll
 * back.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtatro.R;
import com.landalia.MonitorActivity;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.utils.IntentUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.MyPassLinearLayout;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.SwitchView;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PClient;
import com.p2p.core.constants.Constants2;

public class ModifyRTSPPasswordActivity extends BaseActivity implements View.OnClickListener{

	private Context mContext;
	private ImageView back_btn,iv_clear;
	private LinearLayout ll_set_rtsp_pwd,ll_show_pwd;
	private SwitchView switch_rtsp;
	private Button save_pwd,bt_modify_pwd;
	private EditText et_rtsp_pwd;
	private MyPassLinearLayout ll_p;
	/**
	 * -1 when the intent carried no state; 0 is shown as off, 1 as on with the password entry
	 * panel, and 2 as on with the password display panel.
	 */
	private int rtspState;
	private Contact mContact;
	/**
	 * When true, leaving the screen or finishing the password flow opens MonitorActivity instead
	 * of returning a result.
	 */
	boolean isMonitor = false;
	String rtspPwd;
	ConfirmOrCancelDialog promptDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_rtsppassword);
		mContact = (Contact) getIntent().getSerializableExtra("contact");
		rtspState = getIntent().getIntExtra("rtspState", -1);
		isMonitor = getIntent().getBooleanExtra("isMonitor", false);
		mContext = this;
		initUI();
		regFilter();
		// With no passed state the device is queried. The reply arrives as RET_GET_RTSP_TYPE and
		// calls showByRtspState, so until then the switch sits in mode 0 and both panels stay
		// hidden.
		if(rtspState == -1){
			P2PClient.getInstance();
			P2PClient.getDeviceRTSPType(mContact.contactId, mContact.contactPassword,mContact.getDeviceIp());
			switch_rtsp.setModeStatde(0);
			ll_set_rtsp_pwd.setVisibility(View.GONE);
			ll_show_pwd.setVisibility(View.GONE);
		}else{
			showByRtspState();
		}
	}
	/**
	 * 根据获取的RTSP的状态展示界面
	 */
	private void showByRtspState()
	{
		// The preference is kept per contact id. Any value other than "1", including a missing
		// one, falls through to rtspState, and a state outside 0–2 changes nothing.
		String data = SharedPreferencesManager.getInstance().getData(this, "rtsp", mContact.contactId);
		if("1".equals(data))
		{
			//如果原值为设置过rtsp 则默认为关闭状态，先不管设备里面是不是关闭的，等用户操作之后再设置设备
			showRTSPOFF();
			switch_rtsp.setTag(2);
		}else{
			if(rtspState == 0)
			{
				showRTSPOFF();
			}else if(rtspState == 1)
			{
				showRTSPON();
			}else if(rtspState == 2){
				showRTSPON();
			}
		}
	}
	
	/**
	 * Called in onCreate before any device request, so replies to those requests reach mReceiver;
	 * onDestroy unregisters it.
	 */
	public void regFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valtatro.RET_SET_RTSP");
		filter.addAction("com.valtatro.RET_SET_RTSP_TYPE");
		filter.addAction("com.valtatro.RET_GET_RTSP_TYPE");
		mContext.registerReceiver(mReceiver, filter);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// RET_SET_RTSP answers the password save, and the loading dialog is closed for any
			// result. On success, a contact still needing a password (preference "1" or state 1)
			// is then switched to type 2, whose reply is handled by the next branch; otherwise the
			// display panel is shown at once.
			if(intent.getAction().equals("com.valtatro.RET_SET_RTSP")){
				int resultCode = intent.getIntExtra("result", -1);
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				if(resultCode == 0){
					if("1".equals(SharedPreferencesManager.getInstance().getData(mContext, "rtsp", mContact.contactId))
							|| rtspState == 1){
						P2PClient.getInstance().setDeviceRTSPType(mContact.getRealContactID(), mContact.contactPassword, 2
								,mContact.getDeviceIp());
					}else{
						ll_set_rtsp_pwd.setVisibility(View.GONE);
						ll_show_pwd.setVisibility(View.VISIBLE);
						T.showShort(mContext, getResources().getString(R.string.set_wifi_success));
					}
				}else T.showShort(mContext, getResources().getString(R.string.set_wifi_pwd_fail));
			}else if(intent.getAction().equals("com.valtatro.RET_SET_RTSP_TYPE")){
				// 0 means success. On success the tag decides the side the switch settles on. On
				// failure the switch goes back to the side it left and the tag is flipped to
				// match; for example, a failed on-request (tag 1) shows off and sets tag 2.
				int resultCode = intent.getIntExtra("result", -1);
				if(resultCode == 0)
				{
					// The cast relies on initUI having set tag 0, so getTag is not null here; a
					// tag of 0 matches neither branch.
					if(((Integer)switch_rtsp.getTag()) == 1)
					{
						if("1".equals(SharedPreferencesManager.getInstance().getData(
								mContext, "rtsp", mContact.contactId))
								|| rtspState == 1){
							//修改本地数据保存 
							SharedPreferencesManager.getInstance().putData(mContext, "rtsp", mContact.contactId, "0");
							T.showShort(mContext, getResources().getString(R.string.set_wifi_success));
							if(isMonitor)
							{//如果在监控界面设置RTSP之后跳转到监控界面
								Intent intent2Monitor = new Intent(mContext 
										, MonitorActivity.class);
								IntentUtils.getInstance().changeMoniterIntent(mContext, mContact, intent2Monitor);
								intent2Monitor.putExtra("contact", mContact);
								intent2Monitor.putExtra("connectType", 0);
								mContext.startActivity(intent2Monitor);
								finish();
							}
						}
						// State 2 makes showRTSPON show the password display panel rather than the
						// entry panel.
						rtspState = 2;
						showRTSPON();
					}else if( ((Integer)switch_rtsp.getTag()) == 2)
					{
						
						rtspState = 0;
						showRTSPOFF();
					}
				}else{
					T.showShort(mContext, getResources().getString(R.string.set_wifi_pwd_fail));
					if( ((Integer)switch_rtsp.getTag()) == 1)
					{
						showRTSPOFF();
						switch_rtsp.setTag(2);
					}else if( ((Integer)switch_rtsp.getTag()) == 2)
					{
						showRTSPON();
						switch_rtsp.setTag(1);
					}
				}
			}else if(intent.getAction().equals("com.valtatro.RET_GET_RTSP_TYPE"))
			{
				// The device's reported type replaces rtspState; it is -1 if the extra is missing.
				int type = intent.getIntExtra("result", -1);
				rtspState = type;
				showByRtspState();
			}
			
		}
	};
	
	private void showRTSPOFF()
	{
		ll_set_rtsp_pwd.setVisibility(View.GONE);
		ll_show_pwd.setVisibility(View.GONE);
		// Mode is written only when it differs; 2 is the off position.
		if(switch_rtsp.getModeStatde() != 2)	switch_rtsp.setModeStatde(2);
	}
	
	private void showRTSPON()
	{
		if(switch_rtsp.getModeStatde() != 1)	switch_rtsp.setModeStatde(1);
		
		// Only state 1 shows the entry panel; 0, 2 or any other value shows the display panel.
		if (rtspState == 1) {
			ll_set_rtsp_pwd.setVisibility(View.VISIBLE);
			ll_show_pwd.setVisibility(View.GONE);
		} else{
			ll_set_rtsp_pwd.setVisibility(View.GONE);
			ll_show_pwd.setVisibility(View.VISIBLE);
		}
	}
	
	private void initUI() {
		back_btn = (ImageView) findViewById(R.id.back_btn);
		switch_rtsp = (SwitchView) findViewById(R.id.switch_rtsp);
		ll_set_rtsp_pwd = (LinearLayout) findViewById(R.id.ll_set_rtsp_pwd);
		save_pwd = (Button) findViewById(R.id.save_pwd);
		et_rtsp_pwd = (EditText) findViewById(R.id.et_rtsp_pwd);
		ll_p = (MyPassLinearLayout) findViewById(R.id.ll_p);
		ll_show_pwd = (LinearLayout) findViewById(R.id.ll_show_pwd);
		bt_modify_pwd = (Button) findViewById(R.id.bt_modify_pwd);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		back_btn.setOnClickListener(this);
		switch_rtsp.setOnClickListener(this);
		save_pwd.setOnClickListener(this);
		bt_modify_pwd.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		ll_p.setEditextListener(et_rtsp_pwd);
		// Mode 0 also makes onClick ignore switch taps until a state has been drawn.
		switch_rtsp.setModeStatde(0);
		switch_rtsp.setTag(0);
		et_rtsp_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon stays hidden while the field holds only whitespace.
				if(TextUtils.isEmpty(et_rtsp_pwd.getText().toString().trim())){
					iv_clear.setVisibility(View.GONE);
				}else iv_clear.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public int getActivityInfoId() {
		return 101;
	}
	@Override
	public void onBackPressed() {
		// Routing Back through the back button's handler applies the same password check and
		// monitor redirect.
		onClick(back_btn);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Leaving is blocked while the switch is on but the device still waits for a password
			// (state 1).
			if(rtspState == 1 && switch_rtsp.getModeStatde() == 1)
			{
				//开启RTSP需要用户密码 不允许用户操作
				showOpenRtspNeedSetPwd();
				break;
			}
			if(isMonitor)
			{//如果在监控界面设置RTSP密码 返回时跳转到监控页面
				Intent intent2Monitor = new Intent(mContext 
						, MonitorActivity.class);
				IntentUtils.getInstance().changeMoniterIntent(mContext, mContact, intent2Monitor);
				intent2Monitor.putExtra("contact", mContact);
				intent2Monitor.putExtra("connectType", 0);
				mContext.startActivity(intent2Monitor);
				finish();
				
				return;
			}
			Utils.hindKeyBoard(v);
			// rtspState becomes the result code seen by the calling activity.
			setResult(rtspState);
			finish();
			break;
		case R.id.switch_rtsp:
			//点击该按钮，发送相应的指令调用相应的方法
			int status = switch_rtsp.getModeStatde();
			// Mode 0 means a command is pending, so taps are ignored until a reply moves the
			// switch.
			if(status != 0)//不在切换过程中 
			{
				// With the preference at "1", the tap only opens the entry panel and sets tag 1;
				// the device is switched on after the password is saved.
				if("1".equals(SharedPreferencesManager.getInstance().getData(this, "rtsp", mContact.contactId)))
				{
					ll_set_rtsp_pwd.setVisibility(View.VISIBLE);
					ll_show_pwd.setVisibility(View.GONE);
					switch_rtsp.setTag(1);
					break;
				}
				// On to off sends type 0 with tag 2; off to on sends type 2 with tag 1.
				if(status == 1){
					//开启的请求关闭
					switch_rtsp.setTag(2);
					P2PClient.getInstance().setDeviceRTSPType(mContact.getRealContactID(), mContact.contactPassword, 
							0, mContact.getDeviceIp());
				}else {
					//关闭的开启
					switch_rtsp.setTag(1);
					P2PClient.getInstance().setDeviceRTSPType(mContact.getRealContactID(), mContact.contactPassword, 
							2, mContact.getDeviceIp());
				}
				switch_rtsp.setModeStatde(0);
			}
			break;
		case R.id.iv_clear:
			et_rtsp_pwd.setText("");
			break;
		case R.id.save_pwd:
			rtspPwd = et_rtsp_pwd.getText().toString();
			if(TextUtils.isEmpty(rtspPwd))
			{
				T.showShort(mContext, R.string.not_empty);
				break;
			}
			
			// Allowed length is 8 to 30 characters inclusive. The checks run in the order empty,
			// length, then Utils.isWeakPassword, and each one stops at its own toast.
			if(rtspPwd.length() > 30 || rtspPwd.length() < 8){
				T.showShort(mContext, R.string.rtsp_pwd_invalid);
				break;
			}
			if(Utils.isWeakPassword(rtspPwd))
			{
				T.showShort(mContext, R.string.simple_password);
				break;
			}
			
			// The loading dialog is created once and reused; mReceiver dismisses it on
			// RET_SET_RTSP.
			if(dialog == null)
			{
				dialog = new NormalDialog(mContext, mContext.getResources().getString(R.string.loading), "", "", "");
				dialog.setStyle(2);
			}
			dialog.showDialog();
			// Tag 1 makes the follow-up type-2 reply count as an on-request.
			switch_rtsp.setTag(1);
			
			P2PClient client = P2PClient.getInstance();
			String contactId = mContact.contactId;
			String contactPassword = mContact.contactPassword;
			int deviceIp = mContact.getDeviceIp();
			Log.e(client.tag, "P2PHANDLER:setDeviceRTSPPasswordcontactId:" + contactId);
			// 消息序号到达上限后回退
			if(P2PClient.setRtspPwdMsgId >= Constants2.MsgSection.SET_RTSP_PWD){
				P2PClient.setRtspPwdMsgId = Constants2.MsgSection.SET_RTSP_PWD - 1000;
			}
			String entry = MediaPlayer.RTSPEntry("admin:HIipCamera:" + rtspPwd);
			// If RTSPEntry returns "errror", a 32-byte zero array is sent instead of its bytes.
			byte[] entryBytes = "errror".equals(entry) ? new byte[32] : entry.getBytes();
			byte[] reserved = new byte[32];
			// contactId, contactPassword and the encryptPassword result are parsed as ints, so a
			// non-numeric value throws NumberFormatException here.
			MediaPlayer.iSetRTSPPwd(Integer.parseInt(contactId), Integer.parseInt(contactPassword), P2PClient.setRtspPwdMsgId, 53,
					Integer.parseInt(P2PClient.encryptPassword(rtspPwd)), entryBytes, rtspPwd.length(), reserved, deviceIp);
			P2PClient.setRtspPwdMsgId++;
			break;
		case R.id.bt_modify_pwd:
			// Reopens the entry panel so the current password can be replaced through save_pwd.
			ll_set_rtsp_pwd.setVisibility(View.VISIBLE);
			ll_show_pwd.setVisibility(View.GONE);
			break;
		}
	}
	private void showOpenRtspNeedSetPwd()
	{
		// A new dialog is built only when none is showing, so repeated Back presses don't stack
		// prompts.
		if(promptDialog == null || !promptDialog.isShowing()){
			promptDialog = new ConfirmOrCancelDialog(mContext, R.color.selector_blue_text_button,R.color.selector_blue_text_button);
			promptDialog.setTitle(getResources().getString(R.string.open_rtsp_need_pwd));
			promptDialog.setTextYes(getResources().getString(R.string.confirm));
			promptDialog.setTextNo(getResources().getString(R.string.cancel));
			// With the left button hidden, the yes listener only dismisses the dialog.
			promptDialog.setLeftButtonInvisible();
			promptDialog.setOnYesClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(promptDialog != null)promptDialog.dismiss();
				}
			});
			promptDialog.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in regFilter.
		if(mReceiver != null) unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
}
