/*
 * Adds or edits one time-of-day entry in a schedule list passed in through the launching Intent.
 * The "type" extra picks between a white-light on/off schedule and a guard-plan mode schedule.
 * initView loads the entry at index "flag" into the hour and minute pickers and the two choice
 * lists, and its listeners keep currentHour, currentMin, lightState and modeState up to date. On
 * save, isRepect rejects a time already in the list. White-light lists go straight back to the
 * caller with result code 2, while guard-plan lists are sent to the device and the broadcast reply
 * is turned into result code 4 by parseDate.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.adapter.BellChoiceAdapter;
import com.landalia.data.Contact;
import com.landalia.entity.GuardPlanScheduleInfo;
import com.landalia.entity.WhiteLightScheduleInfo;
import com.landalia.utils.T;
import com.landalia.widget.PickView;
import com.p2p.core.P2PClient;
import com.p2p.core.constants.Constants2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddWhiteLightScheduleActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView list_open_or_close, list_mode;
	private BellChoiceAdapter whiteLightAdapter, modeAdapter;
	private PickView pickview_hour, pickview_minute;
	private HashMap map;
	private Button save;
	private Context mContext;
	private ImageView back_btn;
	/**
	 * When adding a new entry these stay 0, so both pickers open on 00:00.
	 */
	private byte currentHour = 0;
	private byte currentMin = 0;
	/**
	 * 1 selects row 0 (open) of list_open_or_close, and 0 selects row 1.
	 */
	private byte lightState = 1;
	/**
	 * Holds 1 or 2, which map to rows 0 and 1 of list_mode.
	 */
	private byte modeState = 1;
	private ArrayList arrays;
	/**
	 * Index into arrays of the entry being edited; -1 means a new entry is being added.
	 */
	private int flag = -1;
	private TextView tv_title;
	private int type = TYPEWHITELIGHTPLAN;

	public static final int TYPEWHITELIGHTPLAN = 1;
	public static final int TYPEGUARDPLAN = 2;
	private boolean isRegFilter = false;
	private LinearLayout ll_guard_plan;
	private LinearLayout ll_white_light;
	private RelativeLayout net_type_bar;
	private Contact contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_white_light_schedule);
		flag = this.getIntent().getIntExtra("flag", -1);
		type = this.getIntent().getIntExtra("type", TYPEWHITELIGHTPLAN);
		contact = (Contact) getIntent().getSerializableExtra("contact");
		arrays = (ArrayList) this.getIntent()
				.getSerializableExtra("arrays");
		initView();
		mContext = this;
		// Must come after mContext is assigned, because regFilter registers through mContext.
		regFilter();

	}

	public void regFilter() {
		IntentFilter it = new IntentFilter();
		it.addAction("com.valtatro.RET_GUARD_PLAN");
		it.addAction("com.valtatro.ACK_RET_SET_GUARD_PLAN");
		// API 33 and later take an export flag; RECEIVER_NOT_EXPORTED limits the receiver to
		// broadcasts sent from within the app.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, it, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, it);
		}
		// Lets onDestroy unregister exactly once.
		isRegFilter = true;
	}

	private void parseDate(byte[] data) {

		// A null payload or one shorter than 5 bytes is ignored, and the activity stays open with
		// its dialog already dismissed.
		if (data != null && data.length >= 5) {

			// data[2] holds the result: 0 success, 0xFE failure
			if (data[2] == 0) {
				T.showShort(mContext, getResources().getString(R.string.gpio_success));

				// Returns the launching Intent with the list that onClick already changed, and
				// flag 1 marks success; the failure branch below uses the same result code 4 with
				// flag 0.
				Intent intent = getIntent();
				intent.putExtra("arrays", arrays);
				intent.putExtra("flag", 1);
				setResult(4, intent);
				finish();
			} else if (data[2] == 1) {
			} else if (data[2] == (byte) 0xFE) {

				T.showShort(mContext, getResources().getString(R.string.operator_error));
				Intent intent = getIntent();
				intent.putExtra("flag", 0);
				setResult(4, intent);
				finish();
			}
		}
	}

	private void initView() {
		save = (Button) findViewById(R.id.save);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		tv_title = (TextView) findViewById(R.id.tv_title);
		net_type_bar = (RelativeLayout) findViewById(R.id.net_type_bar);

		save.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		// The cast must match type, because arrays holds only one entry class per launch.
		if (flag != -1) {
			if (type == TYPEWHITELIGHTPLAN) {

				tv_title.setText(R.string.white_light_time_edit);
				WhiteLightScheduleInfo info = (WhiteLightScheduleInfo) arrays
						.get(flag);
				currentMin = info.getMin();
				currentHour = info.getHour();
				lightState = info.getScheduleON();
			} else if (type == TYPEGUARDPLAN) {

				tv_title.setText(R.string.settings_mode_control);
				GuardPlanScheduleInfo info = (GuardPlanScheduleInfo) arrays
						.get(flag);
				currentMin = info.getMin();
				currentHour = info.getHour();
				modeState = info.getGuardPlanMode();
			}
		}
		// Applies whether editing or adding, so new guard-plan entries also get this title and a
		// confirm label.
		if (type == TYPEGUARDPLAN) {
			tv_title.setText(R.string.settings_mode_control);

			save.setText(R.string.confirm);
		}

		pickview_hour = (PickView) findViewById(R.id.pickview_hour);
		pickview_minute = (PickView) findViewById(R.id.pickview_minute);

		List<String> data = new ArrayList<String>();
		List<String> data2 = new ArrayList<String>();
		// Labels are zero-padded, e.g. 7 becomes "07", so index i equals value i and
		// setSelected(currentHour) selects by value.
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				data.add("0" + i);
			} else {
				data.add(String.valueOf(i));
			}
		}

		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				data2.add("0" + i);
			} else {
				data2.add(String.valueOf(i));
			}
		}

		pickview_hour.setData(data);
		pickview_hour.setSelected(currentHour);
		pickview_minute.setData(data2);
		pickview_minute.setSelected(currentMin);
		pickview_minute.setOnSelectListener(new PickView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Byte.parseByte("07") yields 7, so the padded label converts back to the stored
				// number.
				currentMin = Byte.parseByte(text);
			}
		});

		pickview_hour.setOnSelectListener(new PickView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				currentHour = Byte.parseByte(text);
			}
		});

		list_open_or_close = (ListView) findViewById(R.id.list_open_or_close);
		ArrayList<HashMap<String, String>> timings = new ArrayList<HashMap<String, String>>();

		map = new HashMap();
		map.put("bellName", getResources().getString(R.string.white_light_open));
		map.put("bellId", "" + 0);
		timings.add(map);
		map = new HashMap();
		map.put("bellName", getResources().getString(R.string.white_light_close));
		map.put("bellId", "" + 1);
		timings.add(map);

		whiteLightAdapter = new BellChoiceAdapter(this, timings, 1);
		// Any lightState other than 1 shows row 1 (close) as checked.
		whiteLightAdapter.setCheckedId(lightState == 1 ? 0 : 1);
		list_open_or_close.setAdapter(whiteLightAdapter);

		list_open_or_close.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				AppLogger.e("arg2:" + arg2);
				whiteLightAdapter.setCheckedId(arg2);
				whiteLightAdapter.notifyDataSetChanged();
				// Inverse of the mapping above: row 0 stores 1, row 1 stores 0.
				if (arg2 == 0)
					lightState = 1;
				else
					lightState = 0;
			}

		});
		list_open_or_close.addFooterView(new View(this));

		list_mode = (ListView) findViewById(R.id.list_mode);
		ArrayList<HashMap<String, String>> timings2 = new ArrayList<HashMap<String, String>>();

		map = new HashMap();
		map.put("bellName", getResources().getString(R.string.mode_text_office));
		map.put("bellId", "" + 0);
		timings2.add(map);
		map = new HashMap();
		map.put("bellName", getResources().getString(R.string.mode_text_home));
		map.put("bellId", "" + 1);
		timings2.add(map);

		modeAdapter = new BellChoiceAdapter(this, timings2, 1);
		// A modeState of 2 checks row 1 (home), and any other value checks row 0 (office).
		modeAdapter.setCheckedId(modeState == 2 ? 1 : 0);
		list_mode.setAdapter(modeAdapter);

		list_mode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				AppLogger.e("arg2:" + arg2);
				modeAdapter.setCheckedId(arg2);
				modeAdapter.notifyDataSetChanged();
				// For example, tapping row 1 stores 2 and tapping row 0 stores 1.
				modeState = (byte) (arg2 == 1 ? 2 : 1);
			}

		});
		list_mode.addFooterView(new View(this));

		ll_guard_plan = (LinearLayout) findViewById(R.id.ll_guard_plan);
		ll_white_light = (LinearLayout) findViewById(R.id.ll_white_light);
		// Only the section for the current type is shown, and the network bar is hidden for
		// white-light schedules.
		if (type == TYPEWHITELIGHTPLAN) {
			ll_white_light.setVisibility(View.VISIBLE);
			ll_guard_plan.setVisibility(View.GONE);
			net_type_bar.setVisibility(View.GONE);

		} else if (type == TYPEGUARDPLAN) {
			ll_white_light.setVisibility(View.GONE);
			ll_guard_plan.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getActivityInfoId() {

		return 109;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();

			break;
		case R.id.save:
			if (type == TYPEWHITELIGHTPLAN) {

				if (flag != -1) {
					WhiteLightScheduleInfo info = (WhiteLightScheduleInfo) arrays
							.get(flag);
					// While editing, a matching time passes only when it belongs to this same
					// entry and the on/off state changes. For example, editing index 2 at 08:30
					// from on to off is saved, but 08:30 with the same state, or a time held by
					// another entry, is rejected.
					if (isRepect()) {
						if (sameIndex == flag && lightState != info.getScheduleON()) {

						} else {
							T.showShort(mContext, getString(R.string.the_timeset_already_exists));
							return;
						}
					}
					// Changes the entry in place inside arrays, so the list returned below already
					// holds the edit.
					info.setHour(currentHour);
					info.setMin(currentMin);
					info.setScheduleON(lightState);

				} else {
					WhiteLightScheduleInfo info = new WhiteLightScheduleInfo(
							currentHour, currentMin, lightState,
							(byte) (0x0001), (byte) 0);
					if (isRepect()) {
						T.showShort(mContext, getString(R.string.the_timeset_already_exists));

						return;
					}
					// The caller may pass no list, so one is created before the first entry is
					// added.
					if (arrays == null) {
						arrays = new ArrayList();
					}
					arrays.add(info);
				}
				Intent intent = getIntent();
				intent.putExtra("arrays", arrays);

				// White-light changes are only handed back to the caller; no device command is
				// sent from here.
				setResult(2, intent);
				finish();
			} else if (type == TYPEGUARDPLAN) {

				if (flag != -1) {
					GuardPlanScheduleInfo info = (GuardPlanScheduleInfo) arrays
							.get(flag);
					if (isRepect()) {
						// Same rule as the white-light branch, but the change that must differ is
						// the guard-plan mode.
						if (sameIndex == flag && modeState != info.getGuardPlanMode()) {

						} else {

							T.showShort(mContext, getString(R.string.the_timeset_already_exists));
							return;
						}
					}
					info.setHour(currentHour);
					info.setMin(currentMin);
					info.setGuardPlanMode(modeState);
				} else {
					GuardPlanScheduleInfo info = new GuardPlanScheduleInfo(
							currentHour, currentMin, (byte) 0x0001, modeState);
					if (isRepect()) {
						T.showShort(mContext, getString(R.string.the_timeset_already_exists));
						return;
					}
					if (arrays == null) {
						arrays = new ArrayList();
					}
					arrays.add(info);
				}
				// The list has already been changed in memory at this point. Without a contact
				// nothing is sent, and the caller gets the failure result right away.
				if (contact != null) {
					notifyDeviceChange(arrays);
				} else {
					T.showShort(mContext, getResources().getString(R.string.operator_error));
					Intent intent = getIntent();
					intent.putExtra("flag", 0);
					setResult(4, intent);
					finish();
				}

			}
			break;
		}
	}

	/**
	 * Set by isRepect to the first matching index and read only right after it returns true.
	 */
	private int sameIndex = -1;

	private void notifyDeviceChange(ArrayList<GuardPlanScheduleInfo> arrays) {
		// Bytes 0 and 1 carry the command and subcommand. Entry i writes mode at 7+7i, enable at
		// 11+7i, hour at 12+7i and minute at 13+7i, so entry 1 fills bytes 14, 18, 19 and 20. All
		// other bytes stay 0.
		byte[] data = new byte[49];
		data[0] = (byte) Constants2.CmdType.MAIN_CMD;
		data[1] = Constants2.SubCmd.SET_GUARD_PLAN;

		// each schedule entry occupies 7 bytes
		for (int i = 0; i < arrays.size(); i++) {
			data[7 + i * 7] = arrays.get(i).getGuardPlanMode();
			data[i * 7 + 11] = arrays.get(i).getScheduleEN();
			data[i * 7 + 12] = arrays.get(i).getHour();
			data[i * 7 + 13] = arrays.get(i).getMin();
		}
		// The device's answer arrives later as the RET_GUARD_PLAN broadcast. Until then the
		// loading dialog is shown with a 10000 ms timeout.
		P2PClient.getInstance().sendCommand(contact.getRealContactID(),
				contact.getPassword(), data, contact.getDeviceIp());
		showLoadingDialog();
		dialog.setTimeOut(10000);
	}

	/**
	 * Linear scan that matches on hour and minute only, ignoring on/off state and mode, and stops
	 * at the first hit. An empty or null list returns false.
	 */
	private boolean isRepect() {
		if (arrays != null) {
			for (int i = 0; i < arrays.size(); i++) {

				if (type == TYPEWHITELIGHTPLAN) {
					WhiteLightScheduleInfo gapi = (WhiteLightScheduleInfo) arrays
							.get(i);

					if (gapi.getHour() == currentHour
							&& gapi.getMin() == currentMin) {

						sameIndex = i;

						return true;
					}
				} else if (type == TYPEGUARDPLAN) {
					GuardPlanScheduleInfo gapi = (GuardPlanScheduleInfo) arrays
							.get(i);

					if (gapi.getHour() == currentHour
							&& gapi.getMin() == currentMin) {

						sameIndex = i;

						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRegFilter) {
			isRegFilter = false;
			this.unregisterReceiver(mReceiver);
		}
		// Dismissing here keeps a showing dialog from staying attached to the destroyed activity's
		// window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {

			// The reply to the command sent by notifyDeviceChange; the dialog is closed before
			// parseDate decides the result.
			if ("com.valtatro.RET_GUARD_PLAN".equals(intent.getAction())) {

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				byte[] data = intent.getByteArrayExtra("data");
				parseDate(data);
			} else if ("com.valtatro.ACK_RET_SET_GUARD_PLAN".equals(intent
					.getAction())) {
				String id = intent.getStringExtra("deviceId");
				int result = intent.getIntExtra("result", -1);
				// The acknowledgement is handled only when its deviceId equals
				// contact.getContactId(). A result of 9998 shows other_was_checking, and any other
				// result only closes the dialog.
				if (id != null && contact != null && id.equals(contact.getContactId())) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					if (result == 9998) {
						T.showShort(context, R.string.other_was_checking);
					}
				}
			}
		}
	};

}
