/*
 * Shows one alarm at a time and keeps it sounding until it is answered. onCreate wakes the window,
 * fills the views through readAlarm, registers the picture receiver and starts the sound.
 * onNewIntent runs readAlarm again, so a later alarm overwrites every field and view. The picture
 * receiver and readAlarm both end in showPicture, which reads the picture and hasPictrue fields
 * that readAlarm sets. Both buttons stop the sound, and onDestroy stops it too. The check button
 * looks the device up again in FList before opening its live view.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.global.FList;
import com.landalia.utils.IntentUtils;
import com.landalia.utils.MusicManger;
import com.landalia.utils.T;
import com.landalia.utils.Utils;

import java.io.File;

/**
 * Alarm screen, opened when a device alarms or calls and no live view is in front. Shows which
 * device alarmed, the kind of alarm, its time, the sensor or custom message and the alarm picture
 * when the device sent one. The alarm sounds until "view" opens the device's live view or "close"
 * dismisses the alarm.
 */
public class AlarmWithPictrueActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView tx_device_name, tx_alarm_type, tx_alarm_time, tx_sensor_name;
    private ImageView iv_alarm_picture;
    private Button bt_check, bt_close;
    /**
     * The device id as a number; it is turned into a string to find the device in FList.
     */
    private int alarmId;
    private int alarmType;
    private String alarmTime;
    /**
     * The path of the alarm picture file; it is used only when hasPictrue is set and the file
     * exists.
     */
    private String picture;
    private boolean hasPictrue;
    private String sensorName;
    private String customMsg;
    /**
     * The area group and the channel item, used by alarmDetail for types 1 and 6; both default to
     * 0.
     */
    private int group, item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The alarm shows over the lock screen and wakes the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_alarm_with_pictrue);
        context = this;
        initUI();
        readAlarm(getIntent());
        // The picture comes from the device after the screen opens (LoadImageService).
        registerReceiver(pictureReceiver, new IntentFilter("com.valtatro.REFRESH_ALARM_MESSAGE"));
        MusicManger.getInstance().playAlarmMusic();
    }

    private final BroadcastReceiver pictureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The same path is read again, because the file may exist by now even if it did not
            // when the screen opened.
            showPicture();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pictureReceiver);
        // Stops the sound however the screen closes, including by the back key, where no button
        // was pressed.
        MusicManger.getInstance().stopAlarmMusic();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A newer alarm replaces the one on screen.
        setIntent(intent);
        // Extras missing from the new intent fall back to 0, null or false, so nothing from the
        // previous alarm carries over.
        readAlarm(intent);
    }

    private void initUI() {
        tx_device_name = (TextView) findViewById(R.id.tx_device_name);
        tx_alarm_type = (TextView) findViewById(R.id.tx_alarm_type);
        tx_alarm_time = (TextView) findViewById(R.id.tx_alarm_time);
        tx_sensor_name = (TextView) findViewById(R.id.tx_sensor_name);
        iv_alarm_picture = (ImageView) findViewById(R.id.iv_alarm_picture);
        bt_check = (Button) findViewById(R.id.bt_check);
        bt_close = (Button) findViewById(R.id.bt_close);
        bt_check.setOnClickListener(this);
        bt_close.setOnClickListener(this);
    }

    private void readAlarm(Intent intent) {
        alarmId = intent.getIntExtra("alarm_id", 0);
        alarmType = intent.getIntExtra("alarm_type", 0);
        alarmTime = intent.getStringExtra("alarmTime");
        picture = intent.getStringExtra("picture");
        hasPictrue = intent.getBooleanExtra("hasPictrue", false);
        sensorName = intent.getStringExtra("sensorName");
        customMsg = intent.getStringExtra("customMsg");
        group = intent.getIntExtra("group", 0);
        item = intent.getIntExtra("item", 0);

        // An id of 1234567 is looked up as "1234567".
        String deviceId = String.valueOf(alarmId);
        Contact contact = FList.getInstance().isContact(deviceId);
        // A device not in the list is shown by its raw id.
        tx_device_name.setText(contact != null ? contact.contactName : deviceId);
        tx_alarm_type.setText(alarmTypeText());
        if (!TextUtils.isEmpty(alarmTime)) {
            // alarmTime must be digits: any other non-empty text makes Long.parseLong throw. An
            // empty or missing time leaves the previous text in the view.
            tx_alarm_time.setText(Utils.ConvertTimeByLong(Long.parseLong(alarmTime)));
        }
        String detail = alarmDetail();
        tx_sensor_name.setText(detail);
        // The line is hidden when there is neither a sensor name nor an area to show.
        tx_sensor_name.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
        // Runs for every alarm, so the picture of an earlier alarm is cleared when this one has
        // none.
        showPicture();
    }

    /**
     * Types 7 and 45 share one text, and so do types 13 and 54.
     */
    private String alarmTypeText() {
        int id;
        switch (alarmType) {
            case 1:
                id = R.string.allarm_type1;
                break;
            case 2:
                id = R.string.allarm_type2;
                break;
            case 3:
                id = R.string.allarm_type3;
                break;
            case 5:
                id = R.string.allarm_type5;
                break;
            case 6:
                id = R.string.low_voltage_alarm;
                break;
            case 7:
            case 45:
                id = R.string.allarm_type4;
                break;
            case 8:
                id = R.string.defence;
                break;
            case 9:
                id = R.string.no_defence;
                break;
            case 10:
                id = R.string.battery_low_alarm;
                break;
            case 13:
            case 54:
                id = R.string.guest_coming;
                break;
            case 15:
                id = R.string.record_failed;
                break;
            case 40:
                id = R.string.alarm_type40;
                break;
            case 41:
                id = R.string.alarm_type41;
                break;
            case 42:
                id = R.string.door_alarm;
                break;
            case 43:
                id = R.string.alarm_type43;
                break;
            case 44:
                id = R.string.alarm_type44;
                break;
            // A type with no case, such as 4, with no customMsg shows as "4".
            default:
                // 999 and other custom alarms carry their own text.
                return TextUtils.isEmpty(customMsg) ? String.valueOf(alarmType) : customMsg;
        }
        return getResources().getString(id);
    }

    /** Sensor name for sensor alarms; area and channel for the defence-area types 1 and 6. */
    private String alarmDetail() {
        // A sensor name takes precedence over the area and channel line.
        if (!TextUtils.isEmpty(sensorName)) {
            return sensorName;
        }
        // Channels are shown counting from 1: type 1 with group 2 and item 0 gives the area text
        // for group 2 and "channel:1". A negative group or item gives no detail.
        if ((alarmType == 1 || alarmType == 6) && group >= 0 && item >= 0) {
            return getResources().getString(R.string.area) + ":" + Utils.getDefenceAreaByGroup(context, group)
                    + "  " + getResources().getString(R.string.channel) + ":" + (item + 1);
        }
        return "";
    }

    private void showPicture() {
        // Hidden first, so the view shows nothing unless this alarm's file decodes.
        iv_alarm_picture.setVisibility(View.GONE);
        // The existence check skips decoding a path whose file has gone.
        if (hasPictrue && !TextUtils.isEmpty(picture) && new File(picture).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(picture);
            // decodeFile returns null for a file it cannot read as an image, and then the view
            // stays hidden.
            if (bitmap != null) {
                iv_alarm_picture.setImageBitmap(bitmap);
                iv_alarm_picture.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Either button answers the alarm: it stops sounding.
        MusicManger.getInstance().stopAlarmMusic();
        switch (v.getId()) {
            case R.id.bt_check:
                // Looked up at tap time, so a device removed while the alarm was on screen is
                // reported instead of opened.
                Contact contact = FList.getInstance().isContact(String.valueOf(alarmId));
                if (contact == null) {
                    // Not in the device list: nothing to open.
                    T.showShort(context, R.string.no_this_device);
                    finish();
                    return;
                }
                Intent intent = new Intent();
                // IntentUtils fills the intent for this contact's live view before the extras are
                // added.
                IntentUtils.getInstance().changeMoniterIntent(context, contact, intent);
                intent.putExtra("contact", contact);
                intent.putExtra("connectType", 0);
                startActivity(intent);
                // The alarm screen closes once the live view starts.
                finish();
                break;
            case R.id.bt_close:
                finish();
                break;
        }
    }

    @Override
    public int getActivityInfoId() {
        return 151;
    }
}
