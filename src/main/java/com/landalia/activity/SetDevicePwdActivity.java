/*
 * Lets the user set a new device password, sends it to the device over P2P, then sends the visitor
 * password, and on success opens ConfigurationDeviceActivity. modifyPwd starts a background thread
 * that keeps resending the password while isRecieve is false. resultReceiver handles the device's
 * acknowledgement and result broadcasts: it sets isRecieve and isStopSend to stop resending and
 * moves on to the visitor-password call. The loading dialog's 40-second timeout calls noRespond,
 * which also stops resending and counts timeouts. The receiver is registered in onCreate and
 * unregistered in onDestroy, guarded by isRegFilter.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.PromptDialog;
import com.p2p.core.P2PClient;
import com.p2p.core.utils.ByteUtils;

public class SetDevicePwdActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Comes from the "contact" intent extra; randomCreatePwd fills in its userPassword and
	 * contactPassword when contactPassword is empty.
	 */
	private Contact contact;
	String visitorPwd;// 访客密码
	private Context context;
	private TextView tx_deviceId;
	private EditText et_pwd;
	private Button bt_confirm;
	private ImageView back_btn;
	private TextView tx_reset_pwd;
	private CheckBox cb_eye;
	ConfirmOrCancelDialog backDialg;
	NormalDialog loadDialog;
	ConfirmDialog failDailog;
	ConfirmDialog pwdFailDailog;
	boolean isRegFilter = false;
	private String ipAddress;
	private String password;
	/**
	 * Volatile because the main thread writes it (receiver, noRespond, onDestroy) while the resend
	 * thread in modifyPwd reads it. Once true, the loop stops and further
	 * ACK_RET_SET_DEVICE_PASSWORD broadcasts are ignored.
	 */
	private volatile boolean isRecieve = false;
	/**
	 * Once true, visitor-password acknowledgements no longer trigger resends, and a repeated
	 * success broadcast cannot open the next screen a second time.
	 */
	private boolean isStopSend = false;
	String visitorUserPwd;
	/**
	 * Counts visitor-password acknowledgements with state 9999. The first two show the
	 * password-fail dialog; from the third on, a prompt dialog is shown that closes the activity
	 * when dismissed.
	 */
	int verifyPwdCount = 0;
	BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.valtatro.ACK_RET_SET_DEVICE_PASSWORD")) {
				if (!isRecieve) {
					int result = intent.getIntExtra("result", -1);
					// On 9999 the device-password step counts as done and the visitor password is
					// sent to the contact's device IP.
					if (result == 9999) {
						isRecieve = true;
						P2PClient.getInstance().setVisitorDevicePassword(contact.getRealContactID(), contact.contactPassword , visitorPwd, contact.getDeviceIp());
					} else if (result == 9998) {
						if (!TextUtils.isEmpty(password)) {
							P2PClient.getInstance().setDevicePassword(contact.getRealContactID(), password, contact.contactPassword,
									contact.userPassword, contact.userPassword, contact.getDeviceIp());
						}
					} else if (result == 9996) {
						// On 9996 only the loading dialog and a toast are shown; isRecieve is left
						// unchanged here.
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						T.showShort(context, R.string.insufficient_permissions);
					}
				}
			} else if (intent.getAction().equals("com.valtatro.RET_SET_DEVICE_PASSWORD")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					// Switches mark to 4 so that a timeout from here on reports code 4 instead of
					// 3.
					mark = 4;
					isRecieve = true;
					P2PClient.getInstance().setVisitorDevicePassword(contact.getRealContactID(), contact.contactPassword, visitorPwd, contact.getDeviceIp());
				}
			} else if (intent.getAction().equals("com.valtatro.RET_SET_VISITOR_DEVICE_PASSWORD")) {
				int result = intent.getIntExtra("result", -1);
				// The isStopSend check lets only the first success open
				// ConfigurationDeviceActivity.
				if (result == 0 && !isStopSend) {
					isRecieve = true;
					isStopSend = true;
					// Passes the contact, including any generated passwords, and both visitor
					// password values on, then closes this screen.
					Intent intent2 = new Intent(context, ConfigurationDeviceActivity.class);
					intent2.putExtra("contact", contact);
					intent2.putExtra("isSetPwd", true);
					intent2.putExtra("visitorUserPwd", visitorUserPwd);
					intent2.putExtra("visitorPwd", visitorPwd);
					startActivity(intent2);
					finish();
				}
			} else if (intent.getAction().equals("com.valtatro.ACK_RET_SET_VISITOR_DEVICE_PASSWORD")) {
				int state = intent.getIntExtra("state", -1);
				int msgId = intent.getIntExtra("msgId", 0);
				if (state == 9998) {
					if (!isStopSend) {
						// Alternates the target by msgId parity. For example, msgId 4 resends to
						// contact.getDeviceIp(), and msgId 5 resends to the intent's ipAddress as
						// converted by Utils.ipToIntValue.
						if (msgId % 2 == 0) {
							P2PClient.getInstance().setVisitorDevicePassword(contact.getRealContactID(), contact.contactPassword, visitorPwd, contact.getDeviceIp());
						} else {
							P2PClient.getInstance().setVisitorDevicePassword(contact.getRealContactID(), contact.contactPassword, visitorPwd, Utils.ipToIntValue(ipAddress));
						}
					}
				} else if (state == 9999) {
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					verifyPwdCount++;
					// For example, the third failure makes verifyPwdCount 3, which skips the fail
					// dialog and shows the reset prompt.
					if (verifyPwdCount <= 2) {
						showPwdFailDialog();
					} else {
						PromptDialog promptDialog = new PromptDialog(context);
						View dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_reset_prompt,null);
						TextView reason1_tv = (TextView)dialog_view.findViewById(R.id.reason1_tv);
						reason1_tv.setText("1." + getString(R.string.pwd_failed_multiple_times_prompt));
						promptDialog.setTitle(getResources().getString(R.string.no_find_pwd_or_many_error));
						promptDialog.addView(dialog_view);
						promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						});
						promptDialog.show();
					}
				}
			}
		}
	};
	/**
	 * Error code shown by noRespond: modifyPwd resets it to 3, and it becomes 4 after the device
	 * password is accepted.
	 */
	int mark = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_device_pwd);
		// The extras must be read before initUI, which reads contact.contactId and lets
		// randomCreatePwd check visitorPwd.
		contact = (Contact) getIntent().getSerializableExtra("contact");
		visitorPwd = getIntent().getStringExtra("visitorPwd");
		visitorUserPwd = getIntent().getStringExtra("visitorUserPwd");
		ipAddress = getIntent().getStringExtra("ipAddress");
		context = this;
		initUI();
		regFilter();
	}

	private void initUI() {
		tx_deviceId = (TextView) findViewById(R.id.tx_deviceId);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		tx_reset_pwd = (TextView) findViewById(R.id.tx_reset_pwd);
		cb_eye = (CheckBox)findViewById(R.id.cb_eye);
		tx_deviceId.setText(getResources().getString(R.string.device_id) + ": " + contact.contactId);
		bt_confirm.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		tx_reset_pwd.setOnClickListener(this);
		tx_reset_pwd.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		// Fills in any missing passwords before the user can press confirm, so every send has
		// contact and visitor values.
		randomCreatePwd();
		cb_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					//显示密码
					et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					String pwd = et_pwd.getText().toString().trim();
					// Switching the transformation method resets the cursor, so it is moved to the
					// end of the trimmed text.
					et_pwd.setSelection(pwd.length());
				}else {
					et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					String pwd = et_pwd.getText().toString().trim();
					et_pwd.setSelection(pwd.length());
				}
			}
		});
	}

	private void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valtatro.ACK_RET_SET_DEVICE_PASSWORD");
		filter.addAction("com.valtatro.RET_SET_DEVICE_PASSWORD");
		filter.addAction("com.valtatro.ACK_RET_SET_VISITOR_DEVICE_PASSWORD");
		filter.addAction("com.valtatro.RET_SET_VISITOR_DEVICE_PASSWORD");
		registerReceiver(resultReceiver, filter);
		isRegFilter = true;
	}

	private void modifyPwd() {
		// Resets the flags so that a retry after a timeout or failure starts resending again.
		isRecieve = false;
		isStopSend = false;
		mark = 3;
		String pwd = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			T.showShort(context, R.string.input_pwd);
		} else {
			showLoadDialog();
			// Kept in a field so that resultReceiver can resend the same encoded value on a 9998
			// acknowledgement.
			password = P2PClient.getInstance().encodePassword(pwd);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 最多发送6次，收到回应后停止
					for (int i = 0; i < 6; i++) {
						// Runs at most 6 rounds, 5 seconds apart; each round sends twice, once to
						// ipAddress and once with 0 as the address. The worst case is about 30
						// seconds of sending, which stays under the 40-second loading timeout.
						if (!isRecieve) {
							P2PClient.getInstance().setDevicePassword(contact.contactId, password, contact.contactPassword, 
									contact.userPassword, contact.userPassword, Utils.ipToIntValue(ipAddress));
							P2PClient.getInstance().setDevicePassword(contact.contactId, password, contact.contactPassword, 
									contact.userPassword, contact.userPassword, 0);
							try {
								Thread.sleep(5 * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							break;
						}
					}
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting isRecieve stops the resend thread at its next check, within one 5-second sleep.
		isRecieve = true;
		if (isRegFilter) {
			unregisterReceiver(resultReceiver);
			isRegFilter = false;
		}
		if (loadDialog != null) {
			// Stops the loading timer so that noRespond cannot fire after the activity is gone.
			loadDialog.cancelTimer();
		}
	}

	@Override
	public int getActivityInfoId() {
		return 127;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Avoids stacking a second exit dialog over one that is already showing.
			if (backDialg == null || !backDialg.isShowing()) {
				showBackDialog();
			}
			break;
		case R.id.bt_confirm:
			modifyPwd();
			break;
		case R.id.tx_reset_pwd:
			PromptDialog promptDialog = new PromptDialog(context);
			View dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_reset_prompt,null);
			TextView reason1_tv = (TextView)dialog_view.findViewById(R.id.reason1_tv);
			reason1_tv.setText("1." + getString(R.string.pwd_failed_multiple_times_prompt));
			promptDialog.setTitle(getResources().getString(R.string.no_find_pwd_or_many_error));
			promptDialog.addView(dialog_view);
			promptDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The back key asks for confirmation instead of leaving directly.
			if (backDialg == null || !backDialg.isShowing()) {
				showBackDialog();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showBackDialog() {
		backDialg = new ConfirmOrCancelDialog(context, R.color.selector_blue_text_button, R.color.selector_gray_text_button);
		backDialg.setTitle(getResources().getString(R.string.give_up_add_device));
		backDialg.setTextYes(getResources().getString(R.string.exit));
		backDialg.setTextNo(getResources().getString(R.string.cancel));
		backDialg.setOnYesClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backDialg.setOnNoClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backDialg.dismiss();
			}
		});
		backDialg.show();
	}

	private void randomCreatePwd() {
		// Each createRandomPassword result array is split the same way: element 0 becomes the
		// user-side value and element 1 the password sent to the device. Values supplied through
		// the intent are kept.
		if (TextUtils.isEmpty(contact.contactPassword)) {
			String[] s = ByteUtils.createRandomPassword(0);// 随机ID密码
			contact.userPassword = s[0];
			contact.contactPassword = s[1];
		}
		if (TextUtils.isEmpty(visitorPwd)) {
			String[] v = ByteUtils.createRandomPassword(1);// 随机访客密码
			visitorUserPwd = v[0];
			visitorPwd = v[1];
		}
	}

	int timeOutCount = 0;

	/**
	 * Stops all resending. The first timeout shows a toast with mark; the second shows the failure
	 * dialog. timeOutCount is never reset, so a third timeout shows the toast again.
	 */
	private void noRespond() {
		isRecieve = true;
		isStopSend = true;
		timeOutCount++;
		if (timeOutCount == 2) {
			showFailedDialog();
		} else {
			T.showLong(context, Utils.getErrorWithCode(R.string.other_was_checking, mark));
		}
	}

	public void showLoadDialog() {
		// Creates a new dialog only when none is showing, so repeated taps on confirm do not start
		// extra timers.
		if (loadDialog == null || !loadDialog.isShowing()) {
			loadDialog = new NormalDialog(context);
			loadDialog.showLoadingDialog();
			loadDialog.setTimeOut(40 * 1000);
			loadDialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
				@Override
				public void onTimeOut() {
					noRespond();
				}
			});
		}
	}

	private void showFailedDialog() {
		// Closing the failure dialog also closes the activity.
		if (failDailog == null || !failDailog.isShowing()) {
			failDailog = new ConfirmDialog(context);
			failDailog.setTitle(getResources().getString(R.string.network_error_reset_device));
			failDailog.setGravity(Gravity.CENTER);
			failDailog.setTxButton(getResources().getString(R.string.i_get_it));
			failDailog.setOnComfirmClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			failDailog.show();
		}
	}

	private void showPwdFailDialog() {
		// Its button only dismisses the dialog, so the user stays on the screen and can retry.
		if (pwdFailDailog == null || !pwdFailDailog.isShowing()) {
			pwdFailDailog = new ConfirmDialog(context);
			pwdFailDailog.setTitle(getResources().getString(R.string.pwd_verification_fail));
			pwdFailDailog.setGravity(Gravity.CENTER);
			pwdFailDailog.setTxButton(getResources().getString(R.string.i_get_it));
			pwdFailDailog.setOnComfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			pwdFailDailog.show();
		}
	}

}
