/*
 * Shows and edits one device's garage light settings through P2PClient. onCreate reads the Contact
 * extra, builds the views with the controls disabled, registers a receiver for three status
 * broadcasts, and then asks the device for its current state. Only a status reply with command
 * byte 1 enables the controls and creates lightState. Clicks change lightState at once and then
 * send a set command. lastLightMode and lastInductionTime hold the last values the device
 * confirmed, so a failed set acknowledgement can roll the screen back, and changeUI repaints
 * everything from lightState.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.data.GarageLightState;
import com.landalia.utils.T;
import com.landalia.widget.ProgressTextView;
import com.landalia.widget.RadioDialog;
import com.landalia.widget.SwitchView;
import com.p2p.core.P2PClient;

public class GarageLightSetActivity extends BaseActivity implements View.OnClickListener{

	private ImageView back_btn;
	private RelativeLayout rl_mode1,rl_mode2,rl_mode3;
	private RelativeLayout induction_time;
	private SwitchView iv_switch_mode;
	private CheckBox checkbox_select1,checkbox_select2,checkbox_select3;
	private ProgressTextView tx_induction_time;//光敏传感器检测时间
	private Context context;
	RadioDialog radioDialog;
	private Contact contact;
	/**
	 * The order of these labels is tied to getTimeByPosition and getSelectPositon: index 0 is 30
	 * seconds, 1 is 60, 2 is 180, 3 is 300 and 4 is 600.
	 */
	private String[] timeItems;//光敏传感器检测时间对话框需要显示的项
	/**
	 * Lets onDestroy call unregisterReceiver only after regFilter has run, and only once.
	 */
	private boolean isRegFilter=false;
	/**
	 * These hold the mode and time the device last reported or confirmed. A set acknowledgement
	 * with result 9998 copies them back into lightState.
	 */
	private int lastLightMode=0;
	private int lastInductionTime=0;
	private GarageLightState lightState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_garage_light_set);
		context = this;
		// Every later request and broadcast check reads this contact's ID, password and IP, so the
		// starting intent must carry it.
		contact=(Contact) getIntent().getSerializableExtra("contact");
		initUI();
		// The receiver is registered before the status request is sent, so the reply broadcast
		// cannot arrive unheard.
		regFilter();
		P2PClient.getInstance().getGarageLightStatus(contact.getRealContactID(),contact.getPassword(), contact.getDeviceIp());
	}

	private void initUI() {
		back_btn = (ImageView) this.findViewById(R.id.back_btn);
		iv_switch_mode=(SwitchView) this.findViewById(R.id.iv_switch_mode);
		tx_induction_time=(ProgressTextView) this.findViewById(R.id.tx_induction_time);
		induction_time=(RelativeLayout) this.findViewById(R.id.induction_time);
		checkbox_select1=(CheckBox) this.findViewById(R.id.checkbox_select1);
		checkbox_select2=(CheckBox) this.findViewById(R.id.checkbox_select2);
		checkbox_select3=(CheckBox) this.findViewById(R.id.checkbox_select3);
		rl_mode1=(RelativeLayout) this.findViewById(R.id.rl_mode1);
		rl_mode2=(RelativeLayout) this.findViewById(R.id.rl_mode2);
		rl_mode3=(RelativeLayout) this.findViewById(R.id.rl_mode3);
		back_btn.setOnClickListener(this);
		iv_switch_mode.setOnClickListener(this);
		induction_time.setOnClickListener(this);
		checkbox_select1.setOnClickListener(this);
		checkbox_select2.setOnClickListener(this);
		checkbox_select3.setOnClickListener(this);
		tx_induction_time.setProgressPosition(2);
		String minute=this.getResources().getString(R.string.minute);
		// Each label must match the seconds at the same index in getTimeByPosition; for example
		// index 2 reads "3" plus minute and maps to 180.
		timeItems=new String[]{"30"+getResources().getString(R.string.second),"1"+minute,"3"+minute,"5"+minute,"10"+minute};
		// The controls stay disabled until the first status reply with command 1 gives lightState
		// a value.
		setClickable(false);
	}
	/**
	 * 注册广播
	 */
	private void regFilter(){
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.valtatro.ACK_RET_GET_GARAGE_LIGHT_STATUE");
		filter.addAction("com.valtatro.RET_GARAGE_LIGHT_STATUE");
		filter.addAction("com.valtatro.ACK_RET_SET_GARAGE_LIGHT_STATUE");
		this.registerReceiver(receiver, filter);
		isRegFilter=true;
	}
	BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This is the acknowledgement of the status query. Result 9998 sends the same query
			// again. Result 9996 shows the permission message and closes the screen.
			if("com.valtatro.ACK_RET_GET_GARAGE_LIGHT_STATUE".equals(intent.getAction())){
				String id =intent.getStringExtra("deviceId");
				int result=intent.getIntExtra("result", -1);
				// Broadcasts for any other device ID are ignored.
				if(id.equals(contact.getRealContactID())){
					if(result==9998){
						P2PClient.getInstance().getGarageLightStatus(contact.getRealContactID(),contact.getPassword(), contact.getDeviceIp());
					}else if(result==9996){
						T.showShort(context,R.string.insufficient_permissions);
						finish();
					}
				}
			}else if("com.valtatro.RET_GARAGE_LIGHT_STATUE".equals(intent.getAction())){
				String id =intent.getStringExtra("deviceId");
				byte[] data=intent.getByteArrayExtra("data");
				if(id.equals(contact.getRealContactID())){
					// At least 4 bytes are required, because data[2] is read as the command id.
					if(data.length<4){
						return;
					}
					// Java bytes are signed, so adding 256 maps negatives into 0 to 255. For
					// example, -3 becomes 253 and -1 becomes 255.
					int cmdId=data[2];
					if(cmdId<0){
						cmdId=256+cmdId;
					}
					// Command 1 is a full status report. It replaces lightState and sets the
					// confirmed baseline used for rollback.
					if(cmdId==1){
						setClickable(true);
						lightState=new GarageLightState(data);
						lastLightMode=lightState.getLightMode();
						lastInductionTime=lightState.getInductionTime();
						changeUI();
					}else if(cmdId==0){
						if(lightState!=null){
							lightState.retSetResult(data);
							lastLightMode=lightState.getLightMode();
							lastInductionTime=lightState.getInductionTime();
						}
						changeUI();
						T.showShort(context, R.string.set_wifi_success);
					}else if(cmdId==253){
						T.showShort(context,
								R.string.device_not_support);
						finish();
					}else if(cmdId==255){
						T.showShort(context,
								R.string.device_not_support);
					}
				}
			}else if("com.valtatro.ACK_RET_SET_GARAGE_LIGHT_STATUE".equals(intent.getAction())){
				String id =intent.getStringExtra("deviceId");
				int result=intent.getIntExtra("result", -1);
				if(id.equals(contact.getRealContactID())){
					// Result 9998 on a set acknowledgement undoes the change already written into
					// lightState by onClick or the time dialog. It restores the last confirmed
					// mode and time, then repaints.
					if(result==9998){
						//设置失败，恢复上一次的状态
						if(lightState!=null){
							lightState.setLightMode(lastLightMode);
							lightState.setInductionTime(lastInductionTime);
						}
						changeUI();
						T.showShort(context, R.string.other_was_checking);
					}
				}
			}
			
		}
	};
	/**
	 * 刷新UI
	 */
	private void changeUI(){
		if(lightState==null){
			return;
		}
		// Mode 0 puts the switch in state 2 and hides the mode rows. Modes 1 to 3 put it in state
		// 1, check the matching box (mode 1 checks the first) and show the rows. Any other value
		// is shown like mode 0 but leaves the checkboxes as they were.
		switch (lightState.getLightMode()) {
		case 0:
			iv_switch_mode.setModeStatde(2);
			checkbox_select1.setChecked(false);
			checkbox_select2.setChecked(false);
			checkbox_select3.setChecked(false);
			setLightModeVisible(View.GONE);
			break;
		case 1:
			iv_switch_mode.setModeStatde(1);
			checkbox_select1.setChecked(true);
			checkbox_select2.setChecked(false);
			checkbox_select3.setChecked(false);
			setLightModeVisible(View.VISIBLE);
			break;
		case 2:
			iv_switch_mode.setModeStatde(1);
			checkbox_select1.setChecked(false);
			checkbox_select2.setChecked(true);
			checkbox_select3.setChecked(false);
			setLightModeVisible(View.VISIBLE);
			break;
		case 3:
			iv_switch_mode.setModeStatde(1);
			checkbox_select1.setChecked(false);
			checkbox_select2.setChecked(false);
			checkbox_select3.setChecked(true);
			setLightModeVisible(View.VISIBLE);
			break;
		default:
			iv_switch_mode.setModeStatde(2);
			setLightModeVisible(View.GONE);
			break;
		}
		// Times above 30 are shown in whole minutes by integer division, so 180 becomes "3" and 90
		// becomes "1". Times of 30 or less are shown in seconds.
		if (lightState.getInductionTime() > 30) {
			tx_induction_time.setModeStatde(1,lightState.getInductionTime()/60
					+ getResources().getString(R.string.minute));
		} else {
			tx_induction_time.setModeStatde(1,lightState.getInductionTime()
					+ getResources().getString(R.string.second));
		}
	}

	private void setLightModeVisible(int visibility){
		rl_mode1.setVisibility(visibility);
		rl_mode2.setVisibility(visibility);
		rl_mode3.setVisibility(visibility);
	}
	/**
	 * 获取状态前是否可以点击
	 * @param isClickable
	 */
	private void setClickable(boolean isClickable){
		checkbox_select1.setClickable(isClickable);
		checkbox_select2.setClickable(isClickable);
		checkbox_select3.setClickable(isClickable);
		induction_time.setClickable(isClickable);
		iv_switch_mode.setClickable(isClickable);
	}
	@Override
	public int getActivityInfoId() {
		return 139;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is cleared after unregistering so the receiver is never unregistered twice.
		if(isRegFilter){
			unregisterReceiver(receiver);
			isRegFilter=false;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.iv_switch_mode:
			// A toggle sets the switch to state 0, and further taps are ignored until changeUI
			// sets it back to 1 or 2 after a reply.
			if (iv_switch_mode.getModeStatde() == 0) {
				return;
			}
			iv_switch_mode.setModeStatde(0);
			// Turning on from mode 0 always selects mode 2. Any other mode, including an unknown
			// one, is turned off by sending 0.
			if(lightState.getLightMode()==0){
				byte[]cmd_data=GarageLightState.getSetLightModeData(2);
				lightState.setLightMode(2);
				P2PClient.getInstance().setGarageLightStatus(contact.getRealContactID(), contact.getPassword(),cmd_data, contact.getDeviceIp());
			}else{
				byte[]cmd_data=GarageLightState.getSetLightModeData(0);
				lightState.setLightMode(0);
				P2PClient.getInstance().setGarageLightStatus(contact.getRealContactID(), contact.getPassword(),cmd_data, contact.getDeviceIp());
			}
			break;
		case R.id.checkbox_select1:
			// The clicked box has already toggled itself. setCheckPosition forces exactly this box
			// to be checked, even when the tap had unchecked it.
			byte[]cm_data=GarageLightState.getSetLightModeData(1);
			lightState.setLightMode(1);
			P2PClient.getInstance().setGarageLightStatus(contact.getRealContactID(), contact.getPassword(),cm_data, contact.getDeviceIp());
			setCheckPosition(0);
			break;
		case R.id.checkbox_select2:
			byte[]cm_data1=GarageLightState.getSetLightModeData(2);
			lightState.setLightMode(2);
			P2PClient.getInstance().setGarageLightStatus(contact.getRealContactID(), contact.getPassword(),cm_data1, contact.getDeviceIp());
			setCheckPosition(1);
			break;
		case R.id.checkbox_select3:
			byte[]cm_data2=GarageLightState.getSetLightModeData(3);
			lightState.setLightMode(3);
			P2PClient.getInstance().setGarageLightStatus(contact.getRealContactID(), contact.getPassword(),cm_data2, contact.getDeviceIp());
			setCheckPosition(2);
			break;
		case R.id.induction_time://光敏传感器检测时间
			// The dialog is skipped if the label is in state 2. Within this class, changeUI and
			// the dialog only ever set state 1.
			if (tx_induction_time.getModeStatde() == 2) {
				return;
			}
			showSelectTimeDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * Makes the three checkboxes behave as a one-of-three choice. Positions other than 0 to 2
	 * leave them unchanged.
	 */
	private void setCheckPosition(int position) {
		if (position == 0) {
			checkbox_select1.setChecked(true);
			checkbox_select2.setChecked(false);
			checkbox_select3.setChecked(false);
		} else if (position == 1) {
			checkbox_select1.setChecked(false);
			checkbox_select2.setChecked(true);
			checkbox_select3.setChecked(false);
		} else if (position == 2) {
			checkbox_select1.setChecked(false);
			checkbox_select2.setChecked(false);
			checkbox_select3.setChecked(true);
		}
	}
	/**
	 * 设置时间
	 */
	private void showSelectTimeDialog() {
		// A new dialog is built only when none is showing, so repeated taps don't stack dialogs.
		// The current time is preselected through getSelectPositon.
		if (radioDialog == null || !radioDialog.isShowing()) {
			radioDialog = new RadioDialog(context, getResources()
					.getString(R.string.induction_lighting_time), timeItems, getSelectPositon());
			radioDialog
			.setOnItemClickListener(new RadioDialog.onItemClickListenr() {
				@Override
				public void onItemClick(int position, String data) {
					// The dialog is dismissed and dropped so the next tap builds a fresh one with
					// the current selection.
					if (radioDialog != null&& radioDialog.isShowing()) {
						radioDialog.dismiss();
						radioDialog = null;
					}
					int inductionTime = getTimeByPosition(position);
					// Choosing the time already set sends nothing. Otherwise the label changes
					// immediately, and a 9998 set acknowledgement restores the previous time.
					if (lightState != null&& inductionTime != lightState.getInductionTime()) {
						byte[] cmd_data = GarageLightState.getSetInductionTimeData(inductionTime);
						lightState.setInductionTime(inductionTime);
						if (lightState.getInductionTime() > 30) {
							tx_induction_time.setModeStatde(1,lightState.getInductionTime() / 60
									+ getResources().getString(R.string.minute));
						} else {
							tx_induction_time.setModeStatde(1,lightState.getInductionTime()
									+ getResources().getString(R.string.second));
						}
						P2PClient.getInstance().setGarageLightStatus(contact.getRealContactID(),contact.getPassword(), cmd_data,contact.getDeviceIp());
					}
				}
			});
			radioDialog.show();
			
		}
	}
	/**
	 * 选择的项转换为时间
	 * @return 时间（秒）
	 */
	private int getTimeByPosition(int position){
		// A position outside 0 to 4 returns 0 seconds.
		int time = 0;
		switch (position) {
		case 0:
			time = 30;
			break;
		case 1:
			time = 60;
			break;
		case 2:
			time = 180;
			break;
		case 3:
			time = 300;
			break;
		case 4:
			time = 600;
			break;
		default:
			break;
		}
		return time;
	}
	/**
	 * 获取选中项的Position
	 */
	private int getSelectPositon(){
		// A null state and any time not in the list both select index 0, the 30-second item.
		int select=0;
		if(lightState==null||lightState.getInductionTime()==30){
			return select;
		}else if(lightState.getInductionTime()==60){
			select=1;
		}else if(lightState.getInductionTime()==180){
			select=2;
		}else if(lightState.getInductionTime()==300){
			select=3;
		}else if(lightState.getInductionTime()==600){
			select=4;
		}
		return select;
	}

}
