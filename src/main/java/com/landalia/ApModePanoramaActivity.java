/*
 * Runs the live view for a panoramic camera reached over a P2P call. onCreate reads the Contact,
 * connect type and auto-record request from the launching Intent, builds the controls, registers a
 * broadcast receiver, queries device state and applies the stored crop ratio. Broadcast replies
 * move the screen from loading to playing, start an optional auto-record, add lamp, white-light
 * and sensor items to the control menu, and reapply crop changes. Buttons, hold-to-talk, panorama
 * overlay clicks and permission results all read and set shared flags such as isSpeak,
 * isRecording, isMonitoring and isCloseVoice. The back button, a double back-key press and the
 * home key leave through reject(), and onDestroy undoes the receiver, handlers, timer and muted
 * volume.
 */
package com.landalia;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.activity.MainControlActivity;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.LocalRec;
import com.landalia.entity.Sensor;
import com.landalia.fisheye.FisheyeSetHandler;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.listener.DrawTextImageTask;
import com.landalia.syncdevice.NetDeviceOptioner;
import com.landalia.utils.LocalRecUtils;
import com.landalia.utils.PasswordErrorUtils;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.utils.WifiUtils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.HeaderView;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.LockPopWindow;
import com.landalia.widget.MobileFlowTipView;
import com.landalia.widget.MoniterTimeTextview;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.MonitorTitleView;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.RelativeP2PView;
import com.landalia.widget.RememberPontPopWindow;
import com.landalia.widget.ScreenShotDialog;
import com.landalia.widget.SpeakVoiceState;
import com.landalia.widget.SwitchPopwindow;
import com.landalia.widget.VideoStatusView;
import com.landalia.widget.control.MonitorPanImConView;
import com.landalia.widget.control.MonitorPanView;
import com.landalia.widget.menulist.MenuItemView;
import com.landalia.widget.menulist.MenuRecycleView;
import com.landalia.widget.prepointPopwindow;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PClient;
import com.p2p.core.pano.BasePanoActivity;
import com.p2p.core.pano.PanoParentRelativelayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApModePanoramaActivity extends BasePanoActivity implements View.OnClickListener{

	/**
	 * Height in dp of the wireless-lock popup; wirelessLock converts it to pixels with
	 * Utils.dip2px.
	 */
	private static final int LOCKHEIGHT = 112;
	/**
	 * Height in dp of the sensor switch popup; showSwitchPop converts it with Utils.dip2px.
	 */
	private static final int SwitchH = 107;
	/**
	 * Request codes passed to PermissionUtils; permissionCombinedResult branches on them to resume
	 * talk, recording or screenshot, so the three values must stay distinct.
	 */
	public static final int REQUEST_AUDIO_SPEAK_PERMISSION_ID = 1;
	public static final int REQUEST_RECORD_VIDEO_PERMISSION_ID = 2;
	public static final int REQUEST_SCREEN_SHOT_PERMISSION_ID = 3;

	private Context context;
	private Contact contact;
	private HeaderView header_view;
	private RelativeP2PView layout_p2p;
	private RelativeLayout layout_title;
	private LinearLayout p_control,l_control;
	private TextView title;
	private ImageView iv_full_screen;
	private ImageView iv_p_video,iv_p_speak,iv_p_screenshot,iv_p_voice,
			iv_hangup,iv_l_voice,iv_l_screenshot,iv_defence_state,
			iv_l_speak,iv_l_video,iv_set;
	private ImageView back_btn;
	private ImageView iv_auto_cruise;
	private RelativeLayout rl_control;
	private MenuRecycleView control_list;
	/**
	 * Default menu items collected by initUIbyDeviceType and handed to control_list in one
	 * setDatas call; the lamp and white-light items added later go straight to control_list with
	 * addItem instead.
	 */
	private ArrayList<MenuItemView> list = new ArrayList<MenuItemView>();
	/**
	 * Drawing-cache bitmap of the time overlay, taken in onPreCapture and handed to
	 * DrawTextImageTask once a user screenshot succeeds.
	 */
	private Bitmap TextViewCatch;
	private MobileFlowTipView llMobileFlowTip;
	private NormalDialog loadDialog;
	private MonitorPanView PanFunction;
	private MonitorTitleView titleView;
	private MonitorPanImConView PanDisplayControl;
	private VideoStatusView vRecordStatus;
	private SpeakVoiceState speakVoiceState;
	private MoniterTimeTextview TimeTextView;
	private MonitorLoadErrorView loadErrorView;
	private PanoParentRelativelayout ll_panama;
	private RememberPontPopWindow prepointPop;
	/**
	 * Holds Configuration.orientation values: 1 is portrait and 2 is landscape.
	 * changeUIByOrientation, changeControl and MyTimerTask compare against these numbers.
	 */
	private int screenOrientation;
	ScreenShotDialog screenShotDialog;

	/**
	 * Lamp switch item, created on the first GET_LAMP_STATUS reply for this device and reused for
	 * later replies.
	 */
	private MenuItemView lampItem;

	//是否已经注册过广播接收器。
	private boolean isRegFilter = false;
	//是否支持开门
	private boolean isSurpportOpenDoor = false;
	//是否显示了截图界面。
	private boolean isShowScreenShot = false;
	//是否正在用说话
	private boolean isSpeak = false;
	//是否关闭了声音
	private boolean isCloseVoice = false;
	//是否需要录像
	private boolean isRequestRecord = false;
	//是否在录像中
	private boolean isRecording = false;
	//是否正在监视
	private boolean isMonitoring = false;
	//接收到 reject 时，是否已经调用了reject 方法
	private boolean isReject = false;
	//是否显示控制界面
	private boolean isShowControl = true;
	//连接的类型
	private int connectType;
	// 注册广播接收器
	BroadcastReceiver br;
	//手机音量大小
	private AudioManager audioManager;
	//当前的手机音量
	private int currentVolume;
	//最大的手机音量
	private int maxVolume;
	//裁剪的比例
	private int curCutRatio=100,curCutX=500,curCutY=500;

	/**
	 * Shared listener for the default menu items; controlType branches on each item's fun type.
	 */
	MenuItemView.OnClickMenuItemViewListener itemViewListener = new MenuItemView.OnClickMenuItemViewListener() {

		@Override
		public void onClick(MenuItemView itemView) {
			controlType(itemView);

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the contact is read before initUI because initUI dereferences it, and
		// regFilter runs before getDeviceState so the receiver is in place before the device
		// queries go out.
		super.onCreate(savedInstanceState);
		addStatusBar();
		setContentView(R.layout.activity_panamo);
		context = this;
		setWindowFlag();//设置保持屏幕常亮
		// The Intent must carry a Contact; initUI and almost every later step dereference it with
		// no null check.
		contact = (Contact) getIntent().getSerializableExtra("contact");
		connectType = getIntent().getIntExtra("connectType",0);
		isRequestRecord = getIntent().getBooleanExtra("requestRecord",false);
		initUI();
		initPano();
		getCurrentAndMaxVolume();//获取当前的音量，和最大音量
		regFilter();//注册广播接收器
		getDeviceState();//获取设备状态信息
		setDefaultVolume();
		// A stored cut ratio of 0 means none was saved, so the default 100 stays; the percentage
		// is divided by 100, so 100 becomes 1.0f and 150 would become 1.5f.
		if(contact.getCutRatio() != 0){
			curCutRatio = contact.getCutRatio();
		}
		setCutRatio(curCutRatio/100f);
		// Runs last so the permission check overrides the speak-button state that
		// initUIbyDeviceType just set up.
		showSpearkUI();

	}
	@Override
	protected void onResume() {
		super.onResume();
		P2PConnect.setPlaying(true);
	}

	/**
	 * 设置窗体的 FLAG。
	 */
	private void setWindowFlag() {
		// Keeps the screen on for as long as the live view is open.
		Utils.setKeepScreenOn(getWindow());
	}

	/**
	 * 添加页面的控件 对页面控件监听，更加页面状态更改相应的UI显示
	 */
	private void initUI() {
		back_btn = (ImageView) findViewById(R.id.back_btn);
		title = (TextView) findViewById(com.hdl.vol.R.id.title);
		iv_p_video = (ImageView) findViewById(R.id.iv_p_video);
		iv_p_speak = (ImageView) findViewById(R.id.iv_p_speak);
		iv_p_screenshot = (ImageView) findViewById(R.id.iv_p_screenshot);
		iv_p_voice = (ImageView) findViewById(R.id.iv_p_voice);
		header_view = (HeaderView) findViewById(R.id.header_view);
		layout_p2p = (RelativeP2PView) findViewById(R.id.layout_p2p);
		layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		p_control = (LinearLayout) findViewById(R.id.p_control);
		l_control = (LinearLayout) findViewById(R.id.l_control);
		iv_full_screen = (ImageView) findViewById(R.id.iv_full_screen);
		iv_hangup = (ImageView) findViewById(R.id.iv_hangup);
		iv_l_voice = (ImageView) findViewById(R.id.iv_l_voice);
		iv_l_screenshot = (ImageView) findViewById(R.id.iv_l_screenshot);
		iv_defence_state = (ImageView) findViewById(R.id.iv_defence_state);
		iv_l_speak = (ImageView) findViewById(R.id.iv_l_speak);
		iv_l_video = (ImageView) findViewById(R.id.iv_l_video);
		rl_control = (RelativeLayout) findViewById(R.id.rl_control);
		control_list = (MenuRecycleView) findViewById(R.id.control_list);
		iv_auto_cruise = (ImageView) findViewById(R.id.iv_auto_cruise);
		iv_set = (ImageView) findViewById(R.id.iv_set);
		llMobileFlowTip = (MobileFlowTipView) findViewById(R.id.mftv_monitor_mobile_flow_tip);

		// Checked only once, at creation; switching networks later does not show or hide the tip.
		if(WifiUtils.isMobileConnected(context)){
			llMobileFlowTip.show();
		}

		// The two speak buttons are left out on purpose: initUIbyDeviceType decides whether they
		// get click listeners or the hold-to-talk touch listener.
		back_btn.setOnClickListener(this);
		iv_p_video.setOnClickListener(this);
		iv_p_screenshot.setOnClickListener(this);
		iv_p_voice.setOnClickListener(this);
		iv_full_screen.setOnClickListener(this);
		iv_hangup.setOnClickListener(this);
		iv_l_voice.setOnClickListener(this);
		iv_l_screenshot.setOnClickListener(this);
		iv_defence_state.setOnClickListener(this);
		iv_l_speak.setOnClickListener(this);
		iv_l_video.setOnClickListener(this);
		iv_auto_cruise.setOnClickListener(this);
		iv_set.setOnClickListener(this);

		header_view.setBlackFore();
		header_view.updateMonitorImage(contact.contactId);
		title.setText(contact.contactName);

		// The error view is added to the video container before the title overlay, so the title is
		// drawn above it; RelativeLayout draws later children on top.
		loadErrorView = new MonitorLoadErrorView(context);
		loadErrorView.setRefreshClickListener(refreshClickListener);
		layout_p2p.addView(loadErrorView);
		titleView = new MonitorTitleView(context);
		titleView.setBackClickListener(backClickListener);
		layout_p2p.addView(titleView);
		initUIbyDeviceType();
		// The screen is assumed to start in portrait (Configuration value 1) until
		// onConfigurationChanged reports otherwise.
		screenOrientation = 1;
		layout_p2p.setScreenShotListener(screenShotListener);
		showOrHideSetByAddType();
	}
	private void showSpearkUI() {
		// Talk is disabled only when all three hold: add type 2, permission management turned on,
		// and permission bit 4 missing. RET_PERMISSION_MODIFY calls this again, so a permission
		// change takes effect while the stream is running.
		if(contact.getAddType() == 2 && contact.isStartPermissionManage() && !contact.hasPermission(4)){
			iv_p_speak.setEnabled(false);
			iv_p_speak.setAlpha(0.5f);
			iv_l_speak.setVisibility(View.GONE);
		}else {
			iv_p_speak.setEnabled(true);
			iv_p_speak.setAlpha(1f);
			iv_l_speak.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击事件。
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Routes every button registered with this listener; the portrait and landscape twins of
		// each action share a case.
		switch (v.getId()) {
			case R.id.back_btn:
				reject();
				break;
			// Opens MainControlActivity with the same contact and connect type and isMonitor set
			// to true, then reject() hangs up and finishes so the call does not keep running under
			// the settings screen.
			case R.id.iv_set:// 设置
				if (contact != null && contact.contactId != null) {
					contact.contactId = contact.contactId;
					Intent intent = new Intent();
					intent.setClass(context, MainControlActivity.class);
					intent.putExtra("contact", contact);
					intent.putExtra("type", contact.contactType);
					intent.putExtra("connectType", connectType);
					intent.putExtra("isMonitor",true);
					context.startActivity(intent);
					reject();
				}
				break;
			// Ignored while talking, the same rule the orientation listener and the
			// back-to-portrait handler follow, so the layout does not rotate during a
			// hold-to-talk.
			case R.id.iv_full_screen://全屏事件
				if(!isSpeak){
					setScreenOritation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;
			case R.id.iv_l_voice:
			case R.id.iv_p_voice://横竖屏按钮，静音功能，点击按钮
				setVoiceState();
				break;
			case R.id.iv_l_screenshot:
			case R.id.iv_p_screenshot:
				// Only a guarded tap requests storage permission; the capture itself starts from
				// permissionCombinedResult when the result is ACCEPT, or at once if the permission
				// is already held.
				if (!Utils.isFastDoubleClick()) {

					PermissionUtils.getPermissionCombined(ApModePanoramaActivity.this,REQUEST_SCREEN_SHOT_PERMISSION_ID,
							permissionCombinedResult,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE);

				}
				break;
			case R.id.iv_l_video:
			case R.id.iv_p_video:
				// Recording also waits for the storage permission result, and videoRecord then
				// toggles between start and stop.
				PermissionUtils.getPermissionCombined(ApModePanoramaActivity.this,REQUEST_RECORD_VIDEO_PERMISSION_ID,
						permissionCombinedResult,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE);
				break;
			case R.id.iv_auto_cruise:
				changeUnityAuto(true);
				break;
		}
	}
	private void showLoadingDialog() {
		// A new dialog is built only when none is showing, so repeated preset requests do not
		// stack spinners. After 10000 ms the timeout listener shows a message, and a 9996
		// password-check reply also dismisses it.
		if(loadDialog == null || !loadDialog.isShowing()){
			loadDialog = new NormalDialog(context);
			loadDialog.showLoadingDialog();
			loadDialog.setTimeOut(10000);
			loadDialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
				@Override
				public void onTimeOut() {
					T.showShort(context, R.string.other_was_checking);
				}
			});
		}
	}
	/**
	 * 截屏。
	 */
	private void capture(int type){
		// Type 0, used by the user screenshot paths, maps to pano mode -1; every other type, such
		// as the 1 from captureHeader, maps to mode 1. onCaptureScreenResult continues only for
		// -1.
		String path = Utils.getScreenShotPath(contact, type);//文件路径和文件名称
		if(type == 0){
			captureScreenPano(-1, path);
		}else{
			captureScreenPano(1, path);
		}
		saveImage(path);
	}
	/**
	 * 设置默认的手机音量。
	 */
	private void setDefaultVolume(){
		//获取配置文件信息,获取当前的音量状态。
		boolean closeVoice = !SharedPreferencesManager.getInstance().getSystemSet(context, "monitor_voice");
		if(closeVoice){
			openVoice();
		}else{
			closeVoice();
		}
	}
	/**
	 * 声音的控制事件。
	 */
	private void setVoiceState(){
		// Shared by both voice buttons and item 1 of the panorama bar; isCloseVoice decides which
		// way to toggle.
		if(isCloseVoice){
			openVoice();
		}else{
			closeVoice();
		}
	}
	/**
	 * 依据device_type初始化界面
	 **/
	private void initUIbyDeviceType() {
		// Non-smart-home contacts get the defence button. Smart-home contacts instead get a sensor
		// item with fun type 1, which opens the switch popup built from the parsed sensors.
		if (!contact.isSmartHomeContatct()) {
			iv_defence_state.setVisibility(View.VISIBLE);
		} else {
			MenuItemView itemView =  new MenuItemView(context);
			itemView.buildDefualtType(R.drawable.monitor_control_sensor,R.drawable.monitor_control_sensor_p);
			itemView.setFunType(1);
			itemView.setShowPosition(1);
			itemView.setOnClickMenuItemViewListener(itemViewListener);
			list.add(itemView);
			iv_defence_state.setVisibility(View.GONE);
		}
		// For contact type 5, the speak buttons get click listeners instead of the hold-to-talk
		// touch listener. A key item with fun type 2 (open door) is added unless the contact has
		// add type 2 and lacks permission bit 7.
		if (contact.contactType == 5 || isSurpportOpenDoor) {
			iv_p_speak.setOnClickListener(this);
			iv_l_speak.setOnClickListener(this);
			if(contact.getAddType() != 2 || contact.hasPermission(7)){
				MenuItemView itemView =  new MenuItemView(context);
				itemView.buildDefualtType(R.drawable.monitor_control_key,R.drawable.monitor_control_key_p);
				itemView.setFunType(2);
				itemView.setShowPosition(2);
				itemView.setOnClickMenuItemViewListener(itemViewListener);
				list.add(itemView);
			}
		} else {
			iv_p_speak.setOnTouchListener(speakListner);
			iv_l_speak.setOnTouchListener(speakListner);
		}
		// The auto-cruise button appears only for 180° panorama devices; initDisplay applies the
		// same rule again once video is up.
		if(contact.is180Panorama()){
			iv_auto_cruise.setVisibility(View.VISIBLE);
		}else{
			iv_auto_cruise.setVisibility(View.GONE);
		}
		if(!contact.is360Panorama()){
			// On the first run PanDisplayControl is still null here, because only initDisplay
			// creates it after RET_P2PDISPLAY.
			if(PanDisplayControl != null){
				PanDisplayControl.dissMiss();
			}
		}
		// Hands the collected default items to the menu in one call; anything added to list after
		// this point would not appear.
		control_list.setDatas(list);
	}
	private OrientationEventListener mOrientationEventListener;
	int mOrientation;

	private void startListenerOrientation() {
		mOrientationEventListener = new OrientationEventListener(context) {

			@Override
			public void onOrientationChanged(int rotation) {
				// Rotation is ignored while talking and for -1, which OrientationEventListener
				// reports when the tilt is unknown, for example when the phone lies flat.
				if (isSpeak) {
					return;
				}
				if (rotation == -1) {
					return;
				}
				int _mOrientation = getOrientationByRotation(rotation);
				// setScreenOritation is called only when the mapped orientation changes, so steady
				// sensor readings within the same band do not request the same orientation again.
				if (_mOrientation != mOrientation) {
					mOrientation = _mOrientation;
					setScreenOritation(mOrientation);
				}
			}
		};
	}
	/**
	 * 是某个控制按钮触发。
	 */
	private void controlType(MenuItemView itemView) {
		// Fun types: 0 presets, which require an active stream; 1 sensor switches; 2 door; 3 lamp;
		// 4 white light.
		switch (itemView.getFunType()) {
			case 0:
				if(!isMonitoring){
					T.showShort(context,R.string.prepoint_cannottosee);
					break;
				}
				showRememberPontPopWindow();
				break;
			case 1:
				showSwitchPop(sensors);
				break;
			case 2:
				openDoor();
				break;
			case 3:
				// Sends state 1 when the item reports open and 0 otherwise, targeting the real
				// contact ID over the device IP.
				if(itemView.isOpen()){
					P2PClient.getInstance().setLampState(contact.getRealContactID(), contact.getPassword(),1, contact.getDeviceIp());
				}else{
					P2PClient.getInstance().setLampState(contact.getRealContactID(), contact.getPassword(),0, contact.getDeviceIp());
				}
				break;
			case 4:
				// The tag must hold an Integer for the (int) unboxing. It is flipped and redrawn
				// before the request goes out, so the icon changes at once; a failed
				// RET_SET_WHITELIGHT reply flips it back.
				if((int)itemView.getTag() == 1){
					itemView.setTag(0);
					showWhiteLight();
					P2PClient.getInstance().setWhiteLight(contact.getRealContactID(),contact.getPassword(), 0, contact.getDeviceIp());
				}else{
					itemView.setTag(1);
					showWhiteLight();
					P2PClient.getInstance().setWhiteLight(contact.getRealContactID(),contact.getPassword(), 1, contact.getDeviceIp());
				}
				break;
		}
	}

	/**
	 * 初始化设置。首先是初始化布局。
	 */
	@Override
	public PanoParentRelativelayout initParent() {
		// 绑定父布局
		ll_panama = (PanoParentRelativelayout) findViewById(R.id.rl_parent);
		// Gives the base class the panorama parent layout; the same view is kept in ll_panama,
		// which changePanFunctionControl uses for linked views.
		return ll_panama;
	}

	/**
	 * 显示记忆点窗口
	 */
	private void showRememberPontPopWindow() {
		// Only one preset popup at a time; it receives PrePointInfo and is anchored at the bottom
		// of pView.
		if(prepointPop == null || !prepointPop.isShowing()){
			prepointPop = new RememberPontPopWindow(context,contact,PrePointInfo);
			prepointPop.setOnPopwindowListner(listner);
			prepointPop.showAtLocation(pView, Gravity.BOTTOM, 0, 0);
		}
	}
	/**
	 * Preset info byte handed to the preset popup; it starts at -1.
	 */
	public byte PrePointInfo = -1;
	private prepointPopwindow.OnPopwindowListner listner = new prepointPopwindow.OnPopwindowListner() {

		@Override
		public void onDeletePrepoint(List<String> positon, int button) {
			// Deleting requires at least one selected preset; the selection count and the button
			// value go on to deletedPrepoint.
			if(positon.size() <= 0){
				T.showLong(context, R.string.selecte_least_one);
			}else{
				deletedPrepoint(positon.size(),button);
			}

		}

		@Override
		public void addPrepoint(int position) {
			// Operation 1 of Utils.setPrePoints adds a preset at the given position (deleting uses
			// operation 3), and the loading dialog covers the wait for the reply.
			Utils.setPrePoints(contact.getIpContactId(), contact.getPassword(),1,position);
			showLoadingDialog();

		}

	};

	//	点击截图后显示截图对话框
	RelativeP2PView.ScreenShotListener screenShotListener = new RelativeP2PView.ScreenShotListener() {

		@Override
		public void onClickScreenShot(String path) {
			File file = new File(path);
			// The dialog opens only when the shot file exists on disk; isShowScreenShot stays true
			// until the dialog is dismissed.
			if(file.exists()){
				LocalRec localRec = LocalRecUtils.getInfo(file, LocalRec.Type.TypeImage);
				isShowScreenShot = true;
				screenShotDialog = new ScreenShotDialog(context,localRec);
				screenShotDialog.showDialog();
				screenShotDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						isShowScreenShot = false;
					}
				});
			}
		};
	};

	/**
	 * 删除记忆点
	 */
	public void deletedPrepoint(int length, final int positon) {
		// The request is sent only after the user confirms: operation 3 of Utils.setPrePoints,
		// with the button value from the popup as its last argument.
		NormalDialog dialog = new NormalDialog(context,
				context.getResources().getString(R.string.delete),
				context.getResources().getString(R.string.sure_to_delete),
				context.getResources().getString(R.string.delete),
				context.getResources().getString(R.string.cancel));
		dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
			@Override
			public void onClick() {
				showLoadingDialog();
				Utils.setPrePoints(contact.getIpContactId(), contact.getPassword(),3,positon);
			}
		});
		dialog.showDialog();

	}
	/**
	 * 显示和隐藏设置按钮
	 **/
	private void showOrHideSetByAddType() {
		// Add type 2 hides both the settings and defence buttons. Other add types show settings
		// but leave the defence button as initUIbyDeviceType set it.
		if (contact.getAddType() == 2) {
			iv_set.setVisibility(View.GONE);
			iv_defence_state.setVisibility(View.GONE);
		} else {
			iv_set.setVisibility(View.VISIBLE);
		}
	}
	private View.OnTouchListener speakListner = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				// A press is consumed only while monitoring. Otherwise DOWN returns false, and a
				// press before the video is up starts nothing.
				case MotionEvent.ACTION_DOWN:
					if(isMonitoring){
						requestAudioPermission();
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Every release mutes the microphone and restores the idle icons, even if talk
					// never started.
					noSpeak();
					return true;
			}
			return false;
		}
	};

	/**
	 * 返回视频显示的父布局
	 */
	@Override
	public ViewGroup initRelativeLayout() {
		// Video and every overlay view in this screen (error, title, time, panorama bars, record
		// status) are added to this container.
		return layout_p2p;
	}
	/**
	 * 连接P2P
	 */
	@Override
	public void callDevice() {
		SettingListener.setMonitorID(contact.contactId);
		P2PConnect.setCurrent_state(1);
		// The password argument is NpcCommon.mThreeNum followed by a colon; the device IP string
		// is packed into an int by Utils.ipToIntValue.
		String pwd = NpcCommon.mThreeNum + ":";
		// Called again for retries: showError calls it once on the first failure, and the refresh
		// button and the password dialog call it as well. onDestroy resets the monitor ID and
		// state set just above.
		P2PClient.getInstance().P2PCall(
				contact.getPassword(),
				true,
				1,
				contact.getIpContactId(),
				contact.getIpMark(),
				pwd,
				2,
				contact.contactId,
				contact.subType,
				contact.videow,
				contact.videoh,
				contact.fishPos,
				Utils.ipToIntValue(contact.ipadressAddress));
	}
	@Override
	protected void onCaptureScreenResult(boolean isSuccess,int nResult)
	{
		if(isSuccess == true){//截图成功
			// Only mode -1, the user screenshot, gets the time overlay stamped on; a successful
			// header capture (mode 1) stops here. The task works on the first path from
			// getScreenShotImagePath and reports to CopyImageHandler.
			if(nResult == -1){
				new DrawTextImageTask(CopyImageHandler,TextViewCatch,context).execute(Utils.getScreenShotImagePath(contact.contactId, 1).get(0));
			}
		}else{
			T.showShort(context, R.string.capture_failed);
		}
	}
	@Override
	public int getSubType() {
		// Falls back to sub type 33 when no contact is loaded.
		return contact == null ? 33 : contact.getSubType();
	}
	/**
	 * 点击截屏Header 优先级最高
	 */
	@Override
	public void captureHeader() {
		// Also called by reject() while monitoring, so a last frame is captured before hanging up.
		capture(1);
	}
	@Override
	public void onParentClick(View convertView) {
		AppLogger.d("onParentClick:" + convertView.getClass());
		//隐藏方向盘
		if(contact != null && contact.isPanorama()){
			if(PanDisplayControl != null){
				PanDisplayControl.hindControl();;
			}
			if(contact != null && contact.is180Panorama()){
				changeUnityAuto(false);
			}

		}
		changeControl();
	}
	@Override
	public void onPreCapture(int type,int screenOrientation) {
		// The drawing cache stays enabled until CopyImageHandler turns it off after the stamped
		// image is ready; TextViewCatch stays null when no time view exists.
		if(TimeTextView != null){
			TimeTextView.setDrawingCacheEnabled(true);
			TextViewCatch = TimeTextView.getDrawingCache();
		}
	}
	private Handler CopyImageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 1000 marks a stamped image as ready: it shows a thumbnail from the same
			// first screenshot path and reports the save folder. Returning false lets the
			// Handler's own handleMessage run as well.
			if(msg.what == 1000){
				String path = Utils.getScreenShotImagePath(contact.contactId, 1).get(0);
				layout_p2p.showScreenShotImageView(path, screenOrientation, 1);
				T.showShort(context,getResources().getString(R.string.capture_success) + AppConfig.Relese.SCREENSHORT);
				if(TimeTextView != null){
					TimeTextView.setDrawingCacheEnabled(false);
				}
			}
			return false;
		}
	});
	/**
	 * 打开音频
	 */
	private void openAudio() {
		// Opened as soon as P2P_ACCEPT arrives, before the stream is ready.
		P2PClient.getInstance().P2PAudioCall(1, 1);
	}
	/**
	 * 打开说话。
	 */
	private void speak() {
		// Unmutes before the permission check, so when the microphone permission is missing the
		// method shows a hint and returns without setting isSpeak.
		setMute(false);
//		没有麦克风权限提示
		if(!PermissionUtils.hasAudioPermission()){
			String hint = PermissionUtils.getHintStr(this, false, Manifest.permission.RECORD_AUDIO);
			if(!TextUtils.isEmpty(hint)){
				PermissionUtils.showHintDialog(this, hint);
			}
			return;
		}

		iv_p_speak.setImageResource(R.drawable.portrait_speak_p);
		iv_l_speak.setImageResource(R.drawable.ic_send_audio_p);
		// isSpeak blocks rotation and full-screen changes until noSpeak clears it. The voice-state
		// view is created once, on first use, with the orientation current at that moment, and is
		// only toggled afterwards.
		isSpeak = true;
		if(speakVoiceState == null){
			speakVoiceState = new SpeakVoiceState(context, screenOrientation);
			layout_p2p.addView(speakVoiceState);
		}else{
			speakVoiceState.setVisibility(View.VISIBLE);
		}
		if(PanDisplayControl != null){
			PanDisplayControl.hindControl();
		}
	}
	/**
	 * 关闭说话。
	 */
	private void noSpeak() {
		// Safe to call when talk never started: it only resets icons, mutes and hides the
		// voice-state view if one exists.
		iv_p_speak.setImageResource(R.drawable.portrait_speak);
		iv_l_speak.setImageResource(R.drawable.ic_send_audio);
		setMute(true);
		isSpeak = false;
		if(speakVoiceState != null){
			speakVoiceState.setVisibility(View.GONE);
		}
	}

	/**
	 * 得到当前的音量和最大音量.
	 */
	private void getCurrentAndMaxVolume(){
		if(audioManager == null){
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		// Snapshot of the media stream level at startup; openVoice restores it, and onDestroy puts
		// it back if the screen left the stream muted.
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 打开声音
	 */
	private void openVoice() {
		isCloseVoice = false;
		iv_p_voice.setImageResource(R.drawable.selector_half_screen_voice_open);
		iv_l_voice.setImageResource(R.drawable.m_voice_on);
		if(PanFunction != null){
			PanFunction.setItemImage(1, new int[]{R.drawable.monitor_l_pan_voice,R.drawable.monitor_l_pan_voice_p});
		}
		// A saved level of 0 would leave unmuting silent, so it is raised to 1; for example a
		// phone at volume 0 unmutes at level 1. Flag 0 means no system volume panel appears.
		if (currentVolume == 0) {
			currentVolume = 1;
		}
		if (audioManager != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume, 0);
		}

	}

	/**
	 * 关闭声音
	 */
	private void closeVoice() {
		// Sets the media stream to 0 but leaves currentVolume untouched, so openVoice and
		// onDestroy can restore the earlier level.
		isCloseVoice = true;
		iv_p_voice.setImageResource(R.drawable.selector_half_screen_voice_close);
		iv_l_voice.setImageResource(R.drawable.m_voice_off);
		if(PanFunction != null){
			PanFunction.setItemImage(1, new int[]{R.drawable.monitor_l_pan_voiceoff,R.drawable.monitor_l_pan_voiceoff_p});
		}
		if (audioManager != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
	}
	@Override
	public int getActivityInfoValue() {
		return 141;
	}

	/**
	 * 注册广播
	 **/
	private void regFilter() {
		// One receiver handles every device reply for this screen, dispatching on the action
		// string; only actions added to the filter below ever reach it.
		br = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.valtatro.P2P_ACCEPT")) {
					Log.e("TimeTest", "------------P2P_ACCEPT-------------");
					// Audio is opened on accept, before P2P_READY starts playback.
					openAudio();
				} else if (intent.getAction().equals("com.valtatro.P2P_READY")) {
					Log.e("TimeTest", "------------P2P_READY-------------");
					Log.e("dxsTest","P2P_READY");
					// Bit-rate polling starts first. Auto-record needs both the Intent's
					// requestRecord flag and the alarm_monitor_auto_record setting, and it runs
					// 500 ms later through delayStartRecord.
					StartGetBitRate();
					boolean isAutoRecoder = SharedPreferencesManager.getInstance().getSystemSet(context, "alarm_monitor_auto_record");
//					直接进行p2p后，首先录像
					if(isRequestRecord && isAutoRecoder){
//					延迟一点时间
						delayStartRecord();
					}

					startPlay();
				} else if (intent.getAction().equals(
						"com.valtatro.RET_P2PDISPLAY")) {
					Log.e("TimeTest", "------------RET_P2PDISPLAY-------------");
					// Video is on screen: connectSenconde stops further silent retries, and
					// isMonitoring unlocks talk, recording and presets. The header image is hidden
					// and the panorama overlays are rebuilt.
					connectSenconde = true;
					isMonitoring = true;
					header_view.setVisibility(View.GONE);
					initDisplay();
					showDisplay();
					initTimeTextView();
					if(loadErrorView != null) {
						loadErrorView.setVisibility(View.GONE);
					}
				} else if (intent.getAction().equals("com.valtatro.P2P_REJECT")) {
					String error = intent.getStringExtra("error");
					// The code defaults to 9 when the extra is absent. Code 9 ends the session:
					// with connect type 1 and no earlier reject, a dialog appears whose confirm
					// and dismiss both call reject(); otherwise reject() runs at once.
					int code = intent.getIntExtra("code", 9);
					showError(error,code);
					if (code == 9) {
						if(connectType ==1 && !isReject){
							showSingleHangupDialog();
						}else{
							reject();
						}
					}
				} else if (intent.getAction().equals("com.valtatro.P2P_MONITOR_NUMBER_CHANGE")) {
					// Only the viewer count is used; the other extras are read and discarded. For
					// add type 2 the count is passed with the show flag false.
					int number = intent.getIntExtra("number", -1);
					intent.getIntExtra("isRecording", -1);
					intent.getIntExtra("isHaveTF", -1);
					intent.getIntExtra("videoType", -1);
					intent.getIntExtra("isVideoSuccess", -1);
					if(titleView != null) {
//						分享和访客不显示监视人数
						if (contact.getAddType() == 2) {
							titleView.setWatchNumber(number, false);
						} else {
							titleView.setWatchNumber(number, true);
						}
					}
				} else if (intent.getAction().equals("com.valtatro.RET_TF_VIDEO_STATE")) {

				} else if (intent.getAction().equals("com.valtatro.RET_GET_SD_CARD_FORMAT")) {

				} else if (intent.getAction().equals("com.valtatro.RET_GET_REMOTE_DEFENCE")) {

				} else if (intent.getAction().equals("com.valtatro.RET_SET_REMOTE_DEFENCE")) {

				} else if (intent.getAction().equals("com.valtatro.ACK_GET_REMOTE_DEFENCE")) {

				} else if (intent.getAction().equals("com.valtatro.RET_GET_SENSOR_WORKMODE")) {
					// 获取传感器工作模式
					intent.getIntExtra("iSrcID", 0);
					// Option 1 carries sensor data, and anything shorter than the 14-byte header
					// is dropped. data[4] and data[9] hold the record counts, and the ints read at
					// bytes 5 and 10 hold the offsets. Lamp state is then requested (operate 1)
					// for each control sensor found.
					byte boption = intent.getByteExtra("boption", (byte) -1);
					byte[] data = intent.getByteArrayExtra("data");
					if (boption == 1) {
						//判断当前sensor数据是否符合基本格式
						if (data.length < 14) {
							return;
						}
						int pOffset = Utils.bytesToInt(data, 5);
						int cOffset = Utils.bytesToInt(data, 10);
						paserSensorData(data, data[4], pOffset, data[9], cOffset);
						getLampState((byte) 1);
					}
					// The popup state becomes 1 after any work-mode reply, whatever its option, so
					// an open switch popup and later ones are told the sensors have arrived.
					SwitchPopState = 1;
					if (switchPop != null) {
						switchPop.getSensored(SwitchPopState);
					}
				} else if (intent.getAction().equals("com.valtatro.RET_GET_LAMPSTATE")) {
					// 获取lamp执行命令返回后广播
				} else if (intent.getAction().equals("com.valtatro.ACK_RET_PRESET_POS")) {
					//获取PrePointInfo广播
				} else if (intent.getAction().equals("com.valtatro.GET_PREPOINT_SURPPORTE")) {
					//获取PrePointInfo广播
				} else if (intent.getAction().equals("com.valtatro.RET_GET_PRESETMOTOROS")) {
					// 获取远程预置点功能返回后广播
				} else if (intent.getAction().equals("com.valtatro.RET_SET_PRESETMOTOROS")) {
					// 添加远程预置点功能返回后广播
				} else if (intent.getAction().equals("com.valtatro.RET_DELETE_PRESETMOTOROS")) {
					// 删除远程预置点功能返回后广播
				} else if (intent.getAction().equals("com.valtatro.RET_GET_IS_PRESETMOTOROS")) {
					// 查询是否支持预置点功能返回后广播
				} else if (intent.getAction().equals("com.valtatro.RET_GET_ALLARMIMAGE")) {
					// 获取设备以前留存的告警图片信息
				} else if (intent.getAction().equals("com.valtatro.GET_LAMP_STATUS")) {

					int status = intent.getIntExtra("result", -1);
					// The -1 default means no result; replies for other devices are ignored.
					// Status 1 shows the lamp as closed and any other status as open, and the item
					// is handed to the menu on every reply.
					if (intent.getStringExtra("deviceId").equals(contact.getIpContactId()) && status != -1) {
						if (lampItem == null) {
							lampItem = new MenuItemView(context);
							lampItem.buildSwitchLoaddingType(R.drawable.lightoff, R.drawable.lightoff, R.drawable.lighton,
									R.drawable.lighton, R.drawable.switch_loading);
							lampItem.setFunType(3);
							lampItem.setShowPosition(3);
							lampItem.setOnClickMenuItemViewListener(itemViewListener);
						}
						if (status == 1) {
							lampItem.setOpen(false);
						} else {
							lampItem.setOpen(true);
						}
						control_list.addItem(lampItem);
					}

				} else if (intent.getAction().equals("com.valtatro.SET_LAMP_STATUS")) {

				} else if (intent.getAction().equals("com.valtatro.ACK_SET_LAMP_STATUS")) {

				} else if (intent.getAction().equals("com.valtatro.MONITOR_NEWDEVICEALARMING")) {//新设备报警
				} else if (intent.getAction().equals("com.valtatro.RET_GET_FOCUS_ZOOM_POSITION")) {//调整当前点回显

				} else if (intent.getAction().equals("com.valtatro.RET_SET_FOCUS_ZOOM_POSITION")) {//调整当前点回显
				} else if (intent.getAction().equals("com.valtatro.DELETE_BINDALARM_ID")) {//删除报警消息

				} else if (intent.getAction().equals("com.valtatro.ACK_RET_CHECK_PASSWORD")) {
					int result = intent.getIntExtra("result", -1);
					String deviceID = intent.getStringExtra("deviceId");
					// Replies match either the contact ID or the IP mark. 9999 is ignored, 9998
					// re-requests device info, and 9996 dismisses the loading dialog and shows the
					// permission message, but only if the dialog was still showing.
					if ((deviceID.equals(contact.contactId) || deviceID.equals(contact.getIpMark())) && result != 9999) {
						if (result == 9998) {
							P2PClient.getInstance().getDeviceInfo(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
						} else if (result == 9997) {

						} else if (result == 9996) {//权限不足
							if (loadDialog != null && loadDialog.isShowing()) {
								loadDialog.dismiss();
								T.showShort(context, R.string.insufficient_permissions);
							}

						}
					}
				}else if (intent.getAction().equals("com.valtatro.RET_SET_WHITELIGHT")) {
					int result = intent.getIntExtra("result", -1);
					// 0 is success. Any other result undoes the optimistic tag flip made on click:
					// for example a tag set to 1 on click goes back to 0 and the icon is redrawn
					// as off.
					if (result == 0) {
						T.showShort(context, getString(R.string.set_wifi_success));
					} else {
						if ((int)whitelight.getTag() == 1) {
							whitelight.setTag(0);
							showWhiteLight();
						} else {
							whitelight.setTag(1);
							showWhiteLight();
						}
						T.showShort(context, getString(R.string.set_wifi_pwd_fail));
					}
				}else if (intent.getAction().equals("com.valtatro.RET_GET_WHITELIGHT_STATE")) {
					int result = intent.getIntExtra("result", -1);
					String mDeviceId = intent.getStringExtra("deviceId");
					// The first state reply builds the item with the result as its tag, wires a
					// click toggle that matches controlType case 4, and hides it unless support
					// has already been confirmed. Later replies only update the tag.
					if (contact.getIpContactId().equals(mDeviceId)) {
						lightState = result;
						AppLogger.e("获取白光灯状态：" + result);
						if (whitelight == null) {
							whitelight = new MenuItemView(context);
							whitelight.setTag(result);
							showWhiteLight();
							whitelight.setFunType(4);
							whitelight.setOnClickMenuItemViewListener(new MenuItemView.OnClickMenuItemViewListener() {
								@Override
								public void onClick(MenuItemView itemView) {
									if ((int)whitelight.getTag() == 1) {//关闭请求
										whitelight.setTag(0);
										showWhiteLight();
										P2PClient.getInstance().setWhiteLight(contact.getRealContactID(), contact.getPassword(), 0, contact.getDeviceIp());
									} else {//打开请求
										whitelight.setTag(1);
										showWhiteLight();
										P2PClient.getInstance().setWhiteLight(contact.getRealContactID(), contact.getPassword(), 1, contact.getDeviceIp());
									}
								}
							});
							if (lightSupport != 1) {
								whitelight.setVisibility(View.GONE);
							}
							control_list.addItem(whitelight);
							if (whitelightHandler != null) {
								//启动定时器，无限循环
								whitelightHandler.post(new Runnable() {
									@Override
									public void run() {
										//循环业务方法
										P2PClient.getInstance().getWhiteLightState(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
										whitelightHandler.postDelayed(this, 30 * 1000);
									}
								});
							}
						} else {
							whitelight.setTag(result);
							showWhiteLight();
						}
					}
				}else if (intent.getAction().equals("com.valtatro.RET_GET_WHITELIGHT_SUPPORT")) {
					int result = intent.getIntExtra("result", -1);
					AppLogger.e("获取61号命令：" + result);
					// Result 3 marks the white light as supported and reveals the item if a state
					// reply has already created it.
					if (result == 3) {
						lightSupport = 1;
						if (lightState != -1) {
							whitelight.setVisibility(View.VISIBLE);
						}
					}
				}else if ("com.valtatro.RET_P2PPARAM".equals(intent.getAction())) {
					int cutRatio=intent.getIntExtra("cutRatio",100);//裁剪缩放比例
					int cutX=intent.getIntExtra("cutX", 500);//裁剪X坐标
					int cutY=intent.getIntExtra("cutY", 500);//裁剪y坐标
					Log.e("get_x_y_scale", "cutRatio= "+cutRatio+" ;cutX= "+cutX+" ;cutY= "+cutY);
					// Zero values are replaced with defaults: ratio 0 becomes 100, and x and y
					// both 0 become 500 and 500. Work happens only when a value differs from the
					// current one.
					if(cutRatio==0){
						cutRatio=100;
					}
					if(cutX==0&& cutY==0){
						cutX=500;
						cutY=500;
					}
					if(curCutRatio!=cutRatio || curCutX!=cutX || curCutY!=cutY){
						curCutRatio=cutRatio;
						curCutX=cutX;
						curCutY=cutY;
						contact.setCutRatio(cutRatio);
						contact.setCutXValue(cutX);
						contact.setCutYValue(cutY);
						// The crop is persisted to FList except in AP mode or for contact ID "1".
						if (!FList.getInstance().isApMode(contact.contactId) && !"1".equals(contact.contactId)) {
							FList.getInstance().update(contact);
						}
						// x and y are in thousandths and the ratio in percent, so ratio 150, x 400
						// and y 600 become 0.4, 0.6 and 1.5.
						setCutRatio(curCutX/1000.0f,curCutY/1000.0f,curCutRatio/100.0f);
						AppLogger.log("cutRatio = "+cutRatio);
					}
				}else if (intent.getAction().equals("com.valtatro.RET_DELETE_VISITOR")) {//移除访客
					String deviceId = intent.getStringExtra("deviceID");
					if(!TextUtils.isEmpty(deviceId)){
						if(deviceId.equals(contact.getRealContactID())){

						}
					}

				}else if (intent.getAction().equals("com.valtatro.RET_PERMISSION_MODIFY")) {
					String deviceID = intent.getStringExtra("desID");
					int permission = intent.getIntExtra("permission", -1);
					// Applies the new permission bits at once: the talk buttons are refreshed, and
					// the defence button is hidden when bit 6 is missing or the defence state is
					// queried again when it is present.
					if (deviceID.equals(contact.getRealContactID()) && permission != -1) {
						contact.setPermission(permission);
						showSpearkUI();
						if (!contact.hasPermission(6)) {
							iv_defence_state.setVisibility(View.GONE);
						}else {
							P2PClient.getInstance().getDefenceState(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valtatro.P2P_ACCEPT");
		filter.addAction("com.valtatro.P2P_READY");
		filter.addAction("com.valtatro.P2P_REJECT");
		filter.addAction("com.valtatro.RET_P2PDISPLAY");
		filter.addAction("com.valtatro.P2P_MONITOR_NUMBER_CHANGE");
		filter.addAction("com.valtatro.RET_GET_REMOTE_DEFENCE");
		filter.addAction("com.valtatro.RET_SET_REMOTE_DEFENCE");
		filter.addAction("com.valtatro.ACK_GET_REMOTE_DEFENCE");
		filter.addAction("com.valtatro.RET_GET_SENSOR_WORKMODE");
		filter.addAction("com.valtatro.RET_TF_VIDEO_STATE");
		filter.addAction("com.valtatro.MONITOR_NEWDEVICEALARMING");
		filter.addAction("com.valtatro.DELETE_BINDALARM_ID");
		filter.addAction("com.valtatro.ACK_RET_CHECK_PASSWORD");
		filter.addAction("com.valtatro.RET_GET_SD_CARD_FORMAT");
		filter.addAction("com.valtatro.RET_SET_WHITELIGHT");
		filter.addAction("com.valtatro.RET_GET_WHITELIGHT_STATE");
		filter.addAction("com.valtatro.RET_GET_WHITELIGHT_SUPPORT");
		filter.addAction("com.valtatro.RET_P2PPARAM");
		filter.addAction("com.valtatro.RET_DELETE_VISITOR");
		filter.addAction("com.valtatro.RET_PERMISSION_MODIFY");
		filter.addAction("com.valtatro.GET_LAMP_STATUS");

		// From TIRAMISU on, the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(br, filter);
		}
		// Lets onDestroy unregister exactly once.
		isRegFilter = true;
	}
	/**
	 * -1 (the initial value) and 0 open the wired-lock confirm; 1 opens the wireless lock popup.
	 */
	private int lockState = -1;
	/**
	 * 开门事件。
	 */
	private void openDoor() {
		// Any other lockState value does nothing.
		if (lockState == -1 || lockState == 0) {//有线
			wiredLock();

		} else if (lockState == 1) {//无线，弹出菜单
			wirelessLock();
		}
	}
	/**
	 * Index of the lock last tapped in the wireless popup; the confirm button reads it when
	 * sending the command.
	 */
	private int lockIndex = -1;

	/**
	 * 无线开锁
	 */
	private void wirelessLock() {
		lockPop = new LockPopWindow(context, null,
				Utils.dip2px(context, LOCKHEIGHT), lockState, contact.contactId);
		lockPop.setOnLockListener(new LockPopWindow.OnLockListener() {
			@Override
			public void dealLockClick(ImageView clockView, final int index) {
				lockIndex = index;
				final ConfirmOrCancelDialog dialog = new ConfirmOrCancelDialog(context);
				// Custom lock names are stored under the key "lock" plus the contact ID, keyed by
				// the index as text.
				String lockName = SharedPreferencesManager.getInstance().getData(context, "lock" + contact.contactId, lockIndex + "");
				int num = lockIndex;
				// Indexes of 0 or below are shown one higher, so index 0 reads as lock 1, while
				// index 2 stays lock 2.
				if (lockIndex <= 0) {
					num = lockIndex + 1;
				}
				if (!TextUtils.isEmpty(lockName)) {
					dialog.setTitle(getString(R.string.is_open_lock) + lockName);
				} else {
					dialog.setTitle(getString(R.string.is_open_lock) + getString(R.string.lock) + num);
				}
				dialog.setTextNo(getString(R.string.cancel));
				dialog.setTextYes(getString(R.string.confirm));
				dialog.setOnYesClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Index 1 sends lock command type 2 and index 2 sends type 1, each with
						// the same int array; any other index sends nothing and just closes the
						// dialog.
						switch (lockIndex) {
							case 1:
								P2PClient.getInstance().sendLockCommand(contact.getIpContactId(), contact.getPassword(), 2, new int[]{0xFFFFFFF1, 1000, 0xFFFFFFF1}, contact.getDeviceIp());
								break;
							case 2:
								P2PClient.getInstance().sendLockCommand(contact.getIpContactId(), contact.getPassword(), 1, new int[]{0xFFFFFFF1, 1000, 0xFFFFFFF1}, contact.getDeviceIp());
								break;
						}
						dialog.dismiss();
					}
				});
				dialog.setOnNoClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			@Override
			public void dealLongLockClick(final TextView txt, final int index) {
				final InputPasswordDialog inputLockDialog = new InputPasswordDialog(context);
				inputLockDialog.setType(0);
				inputLockDialog.show();
				inputLockDialog.settingDialog(getString(R.string.custom_lock_name), "", getString(R.string.hint_input_lock_name), 100, context.getString(R.string.confirm), context.getString(R.string.cancel), InputType.TYPE_TEXT_VARIATION_PASSWORD);
				inputLockDialog.setInputPasswordClickListener(new InputPasswordDialog.InputPasswordClickListener() {
					@Override
					public void onCancelClick() {
						inputLockDialog.dismiss();
					}

					@Override
					public void onOkClick(String text, String lockName) {
						// Names must be non-empty and at most 10 characters; a valid name updates
						// the label and is saved under the key that dealLockClick reads.
						if (TextUtils.isEmpty(lockName)) {
							T.showShort(context, R.string.not_empty);
						} else if (lockName.length() > 10) {
							T.showShort(context, getString(R.string.hint_input_error));
						} else {
							txt.setText(lockName);
							SharedPreferencesManager.getInstance().putData(context, "lock" + contact.contactId, index + "", lockName);
							T.showShort(context, R.string.set_wifi_success);
							inputLockDialog.dismiss();
						}

					}
				});

			}
		});
		lockPop.showAtLocation(pView, Gravity.BOTTOM, 0, 0);
	}
	private LockPopWindow lockPop;
	//有线开锁
	private void wiredLock() {
		// After confirmation both a text command and unlockDoor are sent, to the real contact ID
		// over the device IP.
		final ConfirmOrCancelDialog dialog = new ConfirmOrCancelDialog(context);
		dialog.setTitle(R.string.confirm_open_door);
		dialog.setTextYes(context.getResources().getString(R.string.confirm));
		dialog.setTextNo(context.getResources().getString(R.string.cancel));
		dialog.setOnNoClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnYesClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				P2PClient.getInstance().sendCommand(contact.getRealContactID(), contact.getPassword(),
						"IPC1anerfa:unlock", contact.getDeviceIp());
				P2PClient.getInstance().unlockDoor(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
				dialog.dismiss();
			}
		});
		dialog.show();

	}
	SwitchPopwindow switchPop;
	/**
	 * Control sensors parsed from work-mode replies; a sensor is added only if none with the same
	 * first 4 data bytes is already present.
	 */
	private List<Sensor> sensors = new ArrayList<>();
	/**
	 * 0 until the first work-mode reply, then 1; handed to each switch popup.
	 */
	private int SwitchPopState = 0;
	/**
	 * 显示开关菜单
	 */
	private void showSwitchPop(List<Sensor> sensors) {
		// A new popup is built on each open, sharing the same sensor list, and is told at once
		// whether sensors have arrived.
		switchPop = new SwitchPopwindow(context, Utils.dip2px(context, SwitchH), sensors);
		switchPop.setOnSwitchListner(popwindowListner);
		switchPop.showAtLocation(pView, Gravity.BOTTOM, 0, 0);
		switchPop.getSensored(SwitchPopState);
	}

	private SwitchPopwindow.OnSwitchListner popwindowListner = new SwitchPopwindow.OnSwitchListner() {
		@Override
		public void onSwitchClick(int position, Sensor sensor) {
			// Only control sensors react. Lamp states 1 or 3 send operate 3, and 2 or 4 send
			// operate 2; the state is then set to 0 and the row redrawn while the reply is
			// pending.
			if (sensor.isControlSensor()) {
				if (sensor.getLampState() == 1 ||
						sensor.getLampState() == 3) {
					getLampState((byte) 3, sensor);
				} else if (sensor.getLampState() == 2 ||
						sensor.getLampState() == 4) {
					getLampState((byte) 2, sensor);
				}
				sensor.setLampState((byte) 0);
				switchPop.updataswitch(position);
			}
		}
	};

	/**
	 * 解析传感器参数
	 */
	private void paserSensorData(byte[] data, byte offset, int pOffset, byte offset2, int cOffset) {
		//基本数据类型
		byte[] pInfo = new byte[21];
		//当前基本数据类型个数
		byte nPInfoNum = offset;
		//当前基本数据类型偏移
		int nPInfoOffset = pOffset;
		//传感器组合数据类型个数
		byte nCMInfoNum = offset2;
		//传感器组合数据类型偏移
		int nCMInfoOffset = cOffset;
		//判断当前长度是否越界
		if (nPInfoNum * 21 + 14 > data.length || nPInfoOffset + 14 + nCMInfoNum * 24 > data.length) {
			return;
		}
		// Basic records are 21 bytes each from byte 14; with two of them they occupy bytes 14 to
		// 55.
		for (int index = 0; index < nPInfoNum; index++) {
			System.arraycopy(data, 14 + index * 21, pInfo, 0, 21);
			new Sensor(0, pInfo, pInfo[0]);
		}
		// data[3] picks the combined-record layout: 0 means packed 24-byte records, and 1 means
		// 49-byte records of which only the first 24 bytes are used. Both start at the basic
		// offset plus 14.
		if (data[3] == 0) {
			byte[] cmInfo = new byte[24];
			for (int index = 0; index < nCMInfoNum; index++) {
				System.arraycopy(data, nPInfoOffset + 14 + index * 24, cmInfo,
						0, 24);
				Sensor sensor = new Sensor(0, cmInfo, cmInfo[0]);
				Sensor sensor1 = getSensorByData(sensor.getSensorData(), 0);
				if (sensor.isControlSensor() && sensor1 == null) {
					sensors.add(sensor);
				}
			}
		} else if (data[3] == 1) {
			byte[] tempData1 = new byte[49];
			byte[] cmInfo = new byte[24];
			for (int index = 0; index < nCMInfoNum; index++) {
				System.arraycopy(data, nPInfoOffset + 14 + index * 49, tempData1,
						0, 49);
				System.arraycopy(tempData1, 0, cmInfo, 0, 24);
				Sensor sensor = new Sensor(0, cmInfo, cmInfo[0]);
				Sensor sensor1 = getSensorByData(sensor.getSensorData(), 0);
				if (sensor.isControlSensor() && sensor1 == null) {
					sensors.add(sensor);
				}
			}
		}
	}


	private void getLampState(byte operate) {
		// Sends one lamp-state request per control sensor in the list, with the given operate
		// byte.
		for (Sensor sensor : sensors) {
			if (sensor.isControlSensor()) {
				getLampState(operate, sensor);
			}
		}
	}

	private void getLampState(byte operate, Sensor sensor) {
		if (sensor.isControlSensor()) {
			// The sensor's raw data goes to FisheyeSetHandler together with the contact's IP
			// contact ID and password.
			FisheyeSetHandler.getInstance().sGetLampStatu(contact.getIpContactId(), contact.getPassword(), operate, sensor.getSensorData());
		}
	}

	private Sensor getSensorByData(byte[] data, int offset) {
		// Matches only on 4 bytes: data from the given offset against the first 4 of each stored
		// sensor. It returns the first match, or null when none matches or the list is empty.
		Sensor sensor = null;
		byte[] tempData1 = new byte[4];
		byte[] tempData2 = new byte[4];
		System.arraycopy(data, offset, tempData1, 0, 4);
		for (Sensor s : sensors) {
			System.arraycopy(s.getSensorData(), 0, tempData2, 0, 4);
			if (Arrays.equals(tempData2, tempData1)) {
				sensor = s;
				break;
			}
		}
		return sensor;
	}

	private int getSensorPosition(Sensor sensor) {
		// Follows List.indexOf, so a sensor not in the list gives -1.
		int position = sensors.indexOf(sensor);
		return position;
	}

	/**
	 * 0 until a support reply with result 3 sets it to 1; it controls whether the white-light item
	 * is visible.
	 */
	int lightSupport;//是否是支持开关操作
	private Handler whitelightHandler = new Handler();
	/**
	 * -1 until the first white-light state reply arrives.
	 */
	int lightState = -1;
	private MenuItemView whitelight;
	private void showWhiteLight() {//显示设备de状态
		// Needs whitelight created with an Integer tag. Tag 0 draws the off icon with the on icon
		// as pressed, and any other value swaps them.
		if ((int)whitelight.getTag() == 0) {//关闭
			whitelight.buildDefualtType(R.drawable.white_light_off_hand,R.drawable.white_light_on_hand);
		} else {//打开
			whitelight.buildDefualtType(R.drawable.white_light_on_hand,R.drawable.white_light_off_hand);
		}
	}

	/**
	 * 退出
	 */
	@Override
	public void onHomePressed() {
		// Hangs up before the base class handles the home key.
		reject();
		super.onHomePressed();
	}

	private void reject(){
		// Runs only once: the hang-up dialog's confirm and dismiss both call it, so the second
		// call returns. Recording stops first so the file is closed, and a last frame is captured
		// while video is still flowing, before hangUp and finish.
		if(!isReject){
			isReject = true;
			if(isRecording){
				stopMonitorReocding();
			}
			if(isMonitoring){
				captureHeader();
			}
			P2PClient.getInstance().hangUp();
			finish();
		}
	}
	@Override
	public void onStop() {

		super.onStop();
	}
	@Override
	public void onDestroy() {
		// The receiver is unregistered only if regFilter ran, and pending white-light polls and
		// image messages are dropped so no callbacks reach a destroyed screen.
		if(isRegFilter){
			unregisterReceiver(br);
			isRegFilter = false;
		}
		if (whitelightHandler != null) {
			whitelightHandler.removeCallbacksAndMessages(null);
		}
		if(CopyImageHandler != null){
			CopyImageHandler.removeCallbacksAndMessages(null);
		}
		// Cancelling the Timer also ends its thread, so no hide task can fire after this point.
		timer.cancel();
		// The level saved at startup is restored only if this screen left the stream muted.
		if (audioManager != null && isCloseVoice) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		}
		P2PConnect.setPlaying(false);
		SettingListener.setMonitorID("");
		P2PConnect.setCurrent_state(0);
		super.onDestroy();
	}

	@Override
	protected void onVideoPTS(final long videoPTS) {
		// setTime is posted to the UI thread because the view may only be changed there.
		if(TimeTextView != null){
			((ApModePanoramaActivity)context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					TimeTextView.setTime(videoPTS);
				}
			});
		}
	}
	@Override
	protected void onAvBytesPerSec(final int bytesPerSec)
	{
		if(titleView != null){
			titleView.setBitRate(bytesPerSec);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AppLogger.d("onConfigurationChanged:" + screenOrientation);
		super.onConfigurationChanged(newConfig);
		// Stores the new orientation before changeUIByOrientation reads it.
		screenOrientation = newConfig.orientation;

		changeUIByOrientation();

	}
	private void changeUIByOrientation() {

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_control.getLayoutParams();
		// In portrait the title bar, portrait controls, full-screen button and menu are shown and
		// the landscape controls hidden; a panorama bar is switched to linked mode 2.
		if(screenOrientation == 1) {

			layout_title.setVisibility(View.VISIBLE);
			p_control.setVisibility(View.VISIBLE);
			iv_full_screen.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			rl_control.setVisibility(View.VISIBLE);
			l_control.setVisibility(View.GONE);
			iv_hangup.setVisibility(View.GONE);
			titleView.screenType(1);
			changePanFunctionControl(false);

			rl_control.setVisibility(View.VISIBLE);
		} else {

			layout_title.setVisibility(View.GONE);
			p_control.setVisibility(View.GONE);
			iv_full_screen.setVisibility(View.GONE);
			l_control.setVisibility(View.VISIBLE);
			iv_hangup.setVisibility(View.VISIBLE);

			titleView.screenType(0);
			// In landscape a panorama device moves its controls to the floating bar (linked mode
			// 1) and hides the menu; other devices keep the menu.
			if(contact.isPanorama()){
				rl_control.setVisibility(View.GONE);
				changePanFunctionControl(true);
			}else {
				rl_control.setVisibility(View.VISIBLE);
			}

		}
		// Setting the same params again requests a fresh layout pass after the visibility changes.
		rl_control.setLayoutParams(layoutParams);
	}
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second back press within 2000 ms exits: a press at 0 ms shows the hint, one at
			// 1500 ms calls reject(), while one at 2500 ms only shows the hint again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				T.showShort(context, R.string.press_again_monitor);
				exitTime = System.currentTimeMillis();
			} else {
				reject();
			}
			// The back key is always consumed here, so the default finish never runs without
			// reject().
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	ConfirmDialog confirmDialog;
	public void showSingleHangupDialog() {
		// Only one hang-up dialog at a time; both its confirm and its dismiss lead to reject().
		if(confirmDialog == null || !confirmDialog.isShowing()){
			confirmDialog = new ConfirmDialog(context);
			confirmDialog.setTitle(getResources().getString(R.string.device_wait_network));
			confirmDialog.setOnComfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reject();
				}
			});
			confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					reject();
				}
			});
			confirmDialog.show();
		}
	}
	/**
	 * False until the first silent retry or until video appears; it allows exactly one automatic
	 * reconnect.
	 */
	private boolean connectSenconde=false;
	public void showError(String error,int code) {
		// The first failure with a code other than 9 silently calls callDevice again. Later
		// failures, or code 9, show the error text, and code 0 with a non-zero add type is
		// replaced by the insufficient-permissions message.
		if(!connectSenconde && code !=9){
			connectSenconde = true;
			callDevice();
		}else{
			if(loadErrorView!=null)
			{
				if(code == 0 && contact.getAddType() != 0){
					error = getResources().getString(R.string.insufficient_permissions);
				}
				loadErrorView.setError(error );
			}
		}
	}
	MonitorLoadErrorView.refreshClickListener refreshClickListener = new MonitorLoadErrorView.refreshClickListener()
	{
		@Override
		public void onRefresh()
		{
			// Retries the call and puts the error view back into its loading state.
			callDevice();
			loadErrorView.setLoading();
			loadErrorView.setVisibility(View.VISIBLE);
		}
	};
	MonitorTitleView.backClickListener backClickListener = new MonitorTitleView.backClickListener() {
		//按钮返回竖屏状态
		@Override
		public void onback() {
			// Returns to portrait unless talk is active.
			if (!isSpeak) {
				setScreenOritation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	};
	/**
	 * 录制视频按钮
	 */
	private void videoRecord(){
		// Toggles only while the stream is up, and a quick second tap is ignored.
		if(isMonitoring && !Utils.isFastDoubleClick()){
			if(isRecording){
				stopMonitorReocding();
			}else{
				startMonitorRecoding(contact);
			}
		}
	}
	/**
	 * 延迟0.5秒，开始录像。
	 */
	private void delayStartRecord(){
		// Waits 500 ms after P2P_READY before starting, then clears isRequestRecord.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startMonitorRecoding(contact);
				isRequestRecord = false;
			}
		}, 500);
	}
	String pathName = "";
	/**
	 * 录制视频
	 */
	public void startMonitorRecoding(Contact contact) {
		try {
			// Either exception is treated as missing storage: a message is shown and recording
			// never starts.
			pathName = Utils.getVideoRecodeName(NpcCommon.mThreeNum, contact);
		} catch (NoSuchFieldException | NullPointerException e) {
			T.show(context , R.string.sd_no_exist, 2000);
			e.printStackTrace();
			return;
		}
		boolean iResult = P2PClient.getInstance().startRecord(pathName);
		// On success the flags, both record icons and panorama item 0 switch to recording, and the
		// status view shows state 2; on failure only a fixed code string is shown.
		if (iResult) {
			isRecording = true;

			iv_p_video.setImageResource(R.drawable.bg_button_localrecode_on);
			iv_l_video.setImageResource(R.drawable.bg_button_localrecode_on_h);

			if(PanFunction != null){
				PanFunction.setItemImage(0, new int[]{R.drawable.playback_recoding,R.drawable.playback_recoding_p});
			}
			ShowRecordStateView(screenOrientation, 2);
			T.showShort(context, R.string.recoder_start);
		} else {
			T.showLong(context, "30403002");
		}
	}

	/**
	 * 停止录像
	 */
	public void stopMonitorReocding() {
		// Cleared before stopRecord, so the screen treats recording as stopped even when the call
		// fails. A 0 result shows an error; otherwise the message names the folder
		// LOCALVIDEO_PATH/mThreeNum/contactId.
		isRecording = false;
		int iResult = P2PClient.getInstance().stopRecord();
		if (iResult == 0) {
			T.showLong(context, R.string.recoder_error);
		} else {
			String path = AppConfig.Relese.LOCALVIDEO_PATH + File.separator
					+ NpcCommon.mThreeNum + File.separator + contact.contactId;
			T.showLong(context,
					getResources().getString(R.string.recoder_stop) + path);
		}

		// Icons are reset whether or not stopRecord succeeded.
		iv_p_video.setImageResource(R.drawable.bg_button_localrecode );
		iv_l_video.setImageResource(R.drawable.bg_button_localrecord_h);
		if(PanFunction != null){
			PanFunction.setItemImage(0, new int[]{R.drawable.playback_recod,R.drawable.playback_recod_p});
		}

		DismissRecordStateView();
	}
	/**
	 * 显示录像时的等待界面。
	 * @param orientation
	 * @param state
	 */
	private void ShowRecordStateView(int orientation,int state) {
		// The status view is created once with the orientation at first use; later calls only
		// update its state and restart loading.
		if(vRecordStatus==null){

			vRecordStatus=new VideoStatusView(context,orientation,state);
			layout_p2p.addView(vRecordStatus);
		}else{
			vRecordStatus.setState(state);
		}
		vRecordStatus.setVisibility(View.VISIBLE);
		vRecordStatus.startLoading();
	}
	/**
	 * 结束录像时的等待界面。
	 */
	private void DismissRecordStateView() {
		if(vRecordStatus!=null){
			vRecordStatus.setVisibility(View.GONE);
		}
	}
	private boolean isValidPwd(String devicepwd) {
		boolean valid = false;
		// Emptiness is checked on the trimmed text but length on the raw text: "   " counts as
		// empty, and 31 characters are too long.
		if (TextUtils.isEmpty(devicepwd.trim())) {
			T.showShort(context, R.string.input_device_pwd);
		} else if (devicepwd.length() > 30) {
			T.showShort(context, R.string.device_password_invalid);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 密码错误时的输入处理
	 */
	PasswordErrorUtils.ClickListener pwdlistener = new PasswordErrorUtils.ClickListener() {
		@Override
		public void cancleClick() {
		}

		@Override
		public void inputPwdClick(InputPasswordDialog dialog, String inputText, String userPassword) {
			// A valid password is converted with convertPassword and both forms are stored. The
			// defence state is set to 2, the modify time recorded in seconds, and the contact
			// persisted only if FList already holds it; then the call and device queries are
			// repeated.
			if (isValidPwd(userPassword)) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				String pwd = P2PClient.getInstance().convertPassword(userPassword);
				contact.userPassword = userPassword;
				contact.contactPassword = pwd;
				contact.defenceState = 2;
				contact.setModifyTime(String.valueOf(System.currentTimeMillis() / 1000));
				if (FList.getInstance().isContact(contact.contactId) != null) {
					FList.getInstance().update(contact);
					NetDeviceOptioner.getInstance().modifyDevice(contact);
				}
				callDevice();
				getDeviceState();
				loadErrorView.setLoading();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}

		@Override
		public void knowClick() {
			finish();
		}
	};

	/**
	 * 获取设备信息
	 */
	private void getDeviceState() {
		// Sends the defence, status, device-info and sensor work-mode queries; it runs after
		// regFilter in onCreate and again after a password change.
		P2PClient.getInstance().getDefenceState(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
		P2PClient.getInstance().getDeviceStatus(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
		P2PClient.getInstance().getDeviceInfo(contact.getRealContactID(), contact.getPassword(), contact.getDeviceIp());
		FisheyeSetHandler.getInstance().sGetSenSorWorkMode(contact.getIpContactId(), contact.getPassword());
	}

	/**
	 * 动画监听器。
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// Shared by the show and hide title animations. isShowControl flips when each one
			// ends, so it tracks what is visible. Panorama devices animate only the title, since
			// their bottom controls live in the floating bar.
			if (isShowControl) {
				isShowControl = false;
				if(contact.isPanorama()){
					titleView.setVisibility(View.GONE);
				}else {
					rl_control.setVisibility(View.GONE);
					titleView.setVisibility(View.GONE);
				}
			} else {
				isShowControl = true;
				if(contact.isPanorama()){
					titleView.setVisibility(View.VISIBLE);
				}else {
					rl_control.setVisibility(View.VISIBLE);
					titleView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	private void changeControl() {
		// Portrait ignores toggling. The listener sits only on the title animation, so each cycle
		// flips isShowControl once, and showing the bars arms a 5-second auto-hide.
		if (screenOrientation == 1) {
			return;
		}
		if (isShowControl) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.monitor_top_out);
			animation.setAnimationListener(animationListener);
			Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.monitor_buttom_out);
			if(contact.isPanorama()){
				titleView.startAnimation(animation);
			}else {
				rl_control.startAnimation(animation1);
				titleView.startAnimation(animation);
			}

		} else {
			titleView.setVisibility(View.VISIBLE);
			//			滑动出来的动画
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.monitor_top_in);
			animation.setAnimationListener(animationListener);
			Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.monitor_buttom_in);
			if(contact.isPanorama()){
				titleView.startAnimation(animation);
			}else {
				titleView.startAnimation(animation);
				rl_control.startAnimation(animation1);
			}
			//		定时隐藏控制栏
			startTimer();
		}
	}
	/**
	 * 防止控制栏倒时和点击重叠
	 **/
	Timer timer = new Timer();
	/**
	 * One Timer thread for the whole screen; startTimer cancels any pending task so only the
	 * latest 5-second countdown fires.
	 */
	MyTimerTask timerTask;

	/**
	 * 开启倒时
	 **/
	private void startTimer() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new MyTimerTask();
		timer.schedule(timerTask, 5000);
	}

	/**
	 * 定时器到时后在主线程隐藏控制栏
	 */
	class MyTimerTask extends TimerTask{

		@Override
		public void run() {
			((ApModePanoramaActivity)context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Hides the bars only if the screen is still landscape and the bars are still
					// shown, so a tap that already hid them is not undone.
					if(screenOrientation==2 && isShowControl){
						changeControl();
					}
				}
			});

		}
	}
	/**
	 * 初始化全景的显示界面。
	 */
	private void initDisplay(){
		if(contact != null && contact.isPanorama()){
			// Any earlier overlay is removed by tag, so a repeated RET_P2PDISPLAY does not stack
			// copies. The new one starts hidden, and non-180° devices restore the last saved
			// display mode when one was stored.
			View display = layout_p2p.findViewWithTag("PanDisplayControl");
			if(display != null){
				layout_p2p.removeView(display);
			}
			PanDisplayControl = new MonitorPanImConView(context, contact);
			PanDisplayControl.setTag("PanDisplayControl");
			PanDisplayControl.setOnMonitorPanClickListner(ItemPanDisplay);
			layout_p2p.addView(PanDisplayControl);
			PanDisplayControl.dissMiss();
			if(contact.is180Panorama()){
				iv_auto_cruise.setVisibility(View.VISIBLE);
			}else{
				iv_auto_cruise.setVisibility(View.GONE);
				int mode = SharedPreferencesManager.getInstance().getLastPanoramicMode(context, contact.contactId);
				if(-1 != mode){//显示上一次的显示模式
					setShowMode(mode);
				}
			}
		}else{
			Log.e("initDisplay","mContact==null or mContact is not Panorama");
		}
	}
	/**
	 * 显示全景镜头。
	 */
	private void showDisplay(){
		if(contact != null && contact.isPanorama()){
			if(null != PanDisplayControl){
				PanDisplayControl.show();
			}
		}
	}
	/**
	 * 隐藏全景的显示界面。
	 */
	private void DismissDisplay(){
		if(contact != null && contact.isPanorama()){
			if(PanDisplayControl != null && layout_p2p!=null){
				PanDisplayControl.dissMiss();
				layout_p2p.removeView(PanDisplayControl);
			}
		}
	}
	private MonitorPanView.onMonitorPanClickListner ItemPanDisplay = new MonitorPanView.onMonitorPanClickListner() {

		@Override
		public void onItemClick(View view, int postion, int belong) {
			// Only belong 0 gives a mode; it is saved per contact, so initDisplay restores it on
			// the next session.
			int mode = getPanMode(postion, belong);
			if(-1 != mode){
				setShowMode(mode);
				SharedPreferencesManager.getInstance().putLastPanoramicMode(context, contact.contactId, mode);
			}
		}

		@Override
		public void onItemPress(View view, int postion, boolean isPress) {

		}

		@Override
		public void onControlClick(ViewGroup rl, View view) {
			if(rl instanceof MonitorPanImConView){
				((MonitorPanImConView)rl).changeControl();
			}
		}
	};
	private MonitorPanView.onMonitorPanClickListner ItemPanClick = new MonitorPanView.onMonitorPanClickListner() {

		@Override
		public void onItemClick(View view, int postion, int belong) {

			// Positions: 0 record, 1 voice, 2 screenshot, 4 auto cruise (only when belong is not
			// 0). Recording and screenshots here skip the storage permission request used by the
			// buttons.
			switch (postion) {
				case 0://录像点击事件。
					videoRecord();
					break;
				case 1://声音设置
					setVoiceState();
					break;
				case 2://截屏
					if(!Utils.isFastDoubleClick()){
						onPreCapture(1,-1);
						capture(0);
					}
					break;
				case 3://保留
					break;
				case 4://循环
					if(belong != 0){
						changeUnityAuto(true);
					}
					break;
				default:
					break;
			}

		}

		@Override
		public void onItemPress(View view, int postion, boolean isPress) {

			// Press-and-hold on the bar's talk item mirrors the touch listener: press starts talk
			// and release mutes.
			if(isPress){
				speak();
			}else{
				noSpeak();
			}
		}

		@Override
		public void onControlClick(ViewGroup rl, View view) {

		}
	};
	private int getPanMode(int postion,int belong){
		int mode = -1;
		// Mapping for belong 0: position 0 gives 4, 1 gives 3, 2 gives 5, 3 gives 2, and any other
		// gives 1. Other belong values give -1, which callers ignore.
		if(belong ==0){
			switch (postion) {
				case 0:
					mode = 4;//双180矫正
					break;
				case 1:
					mode = 3;//双180拼接
					break;
				case 2:
					mode = 5;//5个
					break;
				case 3:
					mode = 2;//180直鱼小行星
					break;
				default:
					mode = 1;//小行星
					break;
			}
		}
		return mode;
	}
	private void changePanMode(int postion,int belong){
		// Same position-to-mode mapping as getPanMode, applied directly without saving it.
		if(belong ==0){
			switch (postion) {
				case 0:
					setShowMode(4);//双180矫正
					break;
				case 1:
					setShowMode(3);//双180拼接
					break;
				case 2:
					setShowMode(5);//5个
					break;
				case 3:
					setShowMode(2);//180直鱼小行星
					break;
				default:
					setShowMode(1);//小行星
					break;
			}
		}
	}
	/**
	 * 显示宽带和时间。
	 */
	private void initTimeTextView(){
		// The old time view is removed by tag before a new one is built, and only panorama devices
		// get one, sized from getBlackHigh.
		View view = layout_p2p.findViewWithTag("TimeTextView");
		if(view != null){
			layout_p2p.removeView(view);
		}
		if(contact != null && contact.isPanorama()){
			TimeTextView = new MoniterTimeTextview(context,getBlackHigh());
			TimeTextView.setTag("TimeTextView");
			layout_p2p.addView(TimeTextView);
		}
	}
	/**
	 * 改变全景功能控制栏。横竖屏状态下，监听按钮不一样。
	 * @param isLand		是否是横屏状态下。
	 */
	public void changePanFunctionControl(boolean isLand){
		if(contact != null && contact.isPanorama()){
			// The floating bar is built once; its record icon matches isRecording, and it becomes
			// the parent's only linked view.
			if(PanFunction == null){
				PanFunction = new MonitorPanView(context,contact.subType);
				PanFunction.setTag("PanFunction");
				PanFunction.setOnMonitorPanClickListner(ItemPanClick);
				if(isRecording){
					PanFunction.setItemImage(0, new int[]{R.drawable.playback_recoding,R.drawable.playback_recoding_p});
				}else{
					PanFunction.setItemImage(0, new int[]{R.drawable.playback_recod,R.drawable.playback_recod_p});
				}
				View[] mLinkedView = new View[1];
				mLinkedView[0] = PanFunction;
				ll_panama.setLinkedView(mLinkedView);
				layout_p2p.addView(PanFunction);
			}
			// Linked mode 1 is used in landscape and 2 in portrait; non-panorama devices always
			// use 2 and hide the display control.
			if(isLand){
				if(ll_panama != null){
					ll_panama.updateLinkedViews(1);
				}
			}else{
				if(ll_panama != null){
					ll_panama.updateLinkedViews(2);
				}
			}
		}else{
			if(ll_panama != null){
				ll_panama.updateLinkedViews(2);
			}
			if(PanDisplayControl != null){
				PanDisplayControl.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 说话的音频权限。
	 */
	private void requestAudioPermission(){
		// With the permission already held, talk starts at once; otherwise the request's ACCEPT
		// result opens audio recording through MediaPlayer instead of calling speak.
		if(!PermissionUtils.hasPermissions(this, Manifest.permission.RECORD_AUDIO)){

			PermissionUtils.getPermissionCombined(ApModePanoramaActivity.this,REQUEST_AUDIO_SPEAK_PERMISSION_ID,
					permissionCombinedResult,
					Manifest.permission.RECORD_AUDIO);

		}else {
			speak();
		}
	}
	/**
	 * 权限合并接收处理器
	 */
	PermissionUtils.OnPermissionCombinedResult permissionCombinedResult = new PermissionUtils.OnPermissionCombinedResult() {
		@Override
		public void onResult(int requestID, PermissionUtils.PermissionResultType result) {
			// ACCEPT resumes the pending action, REFUSE_ONCE shows a short hint, and
			// REFUSE_FOREVER shows a hint dialog; the storage branches build their hints from
			// READ_EXTERNAL_STORAGE only.
			if(REQUEST_AUDIO_SPEAK_PERMISSION_ID == requestID){
				switch (result){
					case ACCEPT:
						MediaPlayer.openAudioRecord();
						break;
					case REFUSE_ONCE:
						String hint = PermissionUtils.getHintStr(ApModePanoramaActivity.this,true,Manifest.permission.RECORD_AUDIO);
						if(!TextUtils.isEmpty(hint)){
							T.show(ApModePanoramaActivity.this, hint, 2000);
						}
						break;
					case REFUSE_FOREVER:
						String hint2 = PermissionUtils.getHintStr(ApModePanoramaActivity.this,false,Manifest.permission.RECORD_AUDIO);
						if(!TextUtils.isEmpty(hint2)){
							PermissionUtils.showHintDialog(ApModePanoramaActivity.this, hint2);
						}
						break;
				}
			}else if(REQUEST_RECORD_VIDEO_PERMISSION_ID == requestID){
				switch (result){
					case ACCEPT:
						videoRecord();
						break;
					case REFUSE_ONCE:
						String hint = PermissionUtils.getHintStr(ApModePanoramaActivity.this,true,Manifest.permission.READ_EXTERNAL_STORAGE);
						if(!TextUtils.isEmpty(hint)){
							T.show(ApModePanoramaActivity.this, hint, 2000);
						}
						break;
					case REFUSE_FOREVER:
						String hint2 = PermissionUtils.getHintStr(ApModePanoramaActivity.this,false,Manifest.permission.READ_EXTERNAL_STORAGE);
						if(!TextUtils.isEmpty(hint2)){
							PermissionUtils.showHintDialog(ApModePanoramaActivity.this, hint2);
						}
						break;
				}
			}else if(REQUEST_SCREEN_SHOT_PERMISSION_ID == requestID){
				switch (result){
					case ACCEPT:

						// onPreCapture runs first so the time-overlay bitmap exists when a
						// successful mode -1 capture hands it to DrawTextImageTask.
						onPreCapture(1,-1);
						capture(0);
						break;
					case REFUSE_ONCE:
						String hint = PermissionUtils.getHintStr(ApModePanoramaActivity.this,true,Manifest.permission.READ_EXTERNAL_STORAGE);
						if(!TextUtils.isEmpty(hint)){
							T.show(ApModePanoramaActivity.this, hint, 2000);
						}
						break;
					case REFUSE_FOREVER:
						String hint2 = PermissionUtils.getHintStr(ApModePanoramaActivity.this,false,Manifest.permission.READ_EXTERNAL_STORAGE);
						if(!TextUtils.isEmpty(hint2)){
							PermissionUtils.showHintDialog(ApModePanoramaActivity.this, hint2);
						}
						break;
				}
			}
		}
	};

}
