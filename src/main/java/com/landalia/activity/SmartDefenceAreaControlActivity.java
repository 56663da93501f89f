/*
 * Shows one device's alarm sensors in a list and sends commands to the device through
 * FisheyeSetHandler, and device replies come back as broadcasts that mReceiver dispatches by
 * action. Loading is chained: initData asks only for special sensors. That reply is parsed, then
 * the normal sensor work mode is requested and preset-point support is checked. The work-mode
 * reply replaces the category-0 sensors and asks each control sensor for its lamp state. User
 * actions (QR add, rename, delete, switch toggle, preset binding) save a list position in a field
 * before sending a command, and the matching reply handler reads that field. The sensors list
 * object is also handed to SensorRecycleAdapter2, so edits to it are followed by notify or
 * UpadateSensor calls.
 */
package com.landalia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtatro.R;
import com.landalia.adapter.SensorRecycleAdapter2;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.data.Prepoint;
import com.landalia.entity.Sensor;
import com.landalia.fisheye.FisheyeSetHandler;
import com.landalia.global.Constants;
import com.landalia.utils.FishAckUtils;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.EditorAndDeletePop;
import com.landalia.widget.ImputDialog;
import com.landalia.widget.NormalDialog;
import com.jwsd.libzxing.OnQRCodeListener;
import com.jwsd.libzxing.QRCodeManager;
import com.p2p.core.P2PClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles the back and add buttons itself. Adapter, pop, input-dialog and dialog-cancel events go
 * to the anonymous listener fields further down.
 */
public class SmartDefenceAreaControlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the launching intent's "type" extra, 0 when the extra is absent.
     */
    private int device_type = 0;


    /**
     * Supplies contactId and contactPassword to every command. onCreate dereferences it at once,
     * so the launching intent must carry a "mContact" extra.
     */
    private Contact contact;
    private Context mContext;
    private SensorRecycleAdapter2 mAdapter;
    private RecyclerView mListView;//设备列表
    private SensorRecycleAdapter2.ViewHolder holder;

    private View rootView;


    private ImageView ivAddSensor;//添加按钮
    private ImageView df_ae_back_btn;
    /**
     * Keeps the receiver registered at most once: onResume registers only while this is false, and
     * onDestroy unregisters only while it is true.
     */
    private boolean isRegFilter = false;
    private RelativeLayout loading;
    /**
     * Height of the edit/delete pop in dp, converted to pixels with dip2px when the pop is built.
     */
    private static final int PopH = 142;
    private EditorAndDeletePop pop;
    /**
     * Prefix a scanned QR text must start with before its hex key is read in
     * addSensorOnResult(String).
     */
    private static final String SmartDevice = "Gwell:";
    private ImputDialog inputDialog;
    private Prepoint prepoint;
    /**
     * 解析灵敏度探测器时用到的数据长度
     */
    private static final int PASER_SPECIAL_SENSOR_DATA_LENGTH = 44;
    /**
     * Category 0 entries come from the work-mode reply and are replaced on each reload. Category 1
     * entries come from the special-alarm reply. Positions in this list are the adapter positions
     * used by every notify call.
     */
    private List<Sensor> sensors = new ArrayList<>();
    /**
     * Row picked in the edit pop. inputClickListner reads it and the rename reply applies nameTemp
     * there. It is reset to -1 after every rename reply.
     */
    private int modifySensorPostion = -1;
    /**
     * Name sent with the last rename command. It is copied into the sensor only when the device
     * answers 0.
     */
    private String nameTemp = "";
    /**
     * True when the special-alarm reply is long enough to carry one preset byte per sensor. Passed
     * to the adapter through setNewData.
     */
    private boolean isNewData = false;

    /**
     * Preset indices whose bit was set in the device reply, always followed by a trailing -1.
     * Handed to BindingLocationActivity2.
     */
    private ArrayList<Integer> allPrePoint = new ArrayList<>();
    /**
     * Turns true at most once per activity, on the first positive support broadcast for this
     * device. Later support broadcasts are then ignored.
     */
    boolean isSurpporPrepoint = false;//判断是否支持预置点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_defence_area_control);
        mContext = this;
        rootView = getWindow().getDecorView();
        contact = (Contact) getIntent().getSerializableExtra("mContact");
        device_type = getIntent().getIntExtra("type", 0);
        // Looked up by device id and given to the adapter constructor in initUI.
        prepoint = DataManager.findPrepointByDevice(mContext, contact.contactId);
        initUI();
        // initUI must run first because the replies triggered by initData call into mAdapter.
        initData();
    }

    @Override
    public int getActivityInfoId() {
        return 146;
    }

    private void initUI() {
        mListView = (RecyclerView) findViewById(R.id.rlv_sensor);
        ivAddSensor = (ImageView) findViewById(R.id.iv_add_sensor);
        loading = (RelativeLayout) findViewById(R.id.loading);
        df_ae_back_btn = (ImageView) findViewById(R.id.df_ae_back_btn);
        // The adapter gets the same sensors list object, so every later add, remove or set on
        // sensors must be followed by a notify call to stay in sync.
        mAdapter = new SensorRecycleAdapter2(mContext, sensors, prepoint);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(mAdapter);
        mAdapter.setOnSensorRecycleAdatperClickListner(listner);
        ivAddSensor.setOnClickListener(this);
        df_ae_back_btn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the activity, so the flag stops a second registration
        // of the same receiver.
        if (!isRegFilter) {
            regFilter();
        }
    }

    /***
     * 注册广播
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.ACK_FISHEYE");
        filter.addAction("com.valtatro.RET_GET_SENSOR_WORKMODE");
        filter.addAction("com.valtatro.RET_INTO_LEARN_STATE");
        filter.addAction("com.valtatro.RET_DELETE_ONE_CONTROLER");
        filter.addAction("com.valtatro.RET_DELETE_ONE_SENSOR");
        filter.addAction("com.valtatro.RET_CHANGE_CONTROLER_NAME");
        filter.addAction("com.valtatro.RET_CHANGE_SENSOR_NAME");
        filter.addAction("com.valtatro.RET_GET_ALL_SPECIAL_ALARM");
        filter.addAction("com.valtatro.RET_GET_LAMPSTATE");
        filter.addAction("com.valtatro.RET_QRCODE_LEARN");
        filter.addAction("com.valtatro.RET_TURN_SENSOR");
        filter.addAction("com.valtatro.RET_SET_ONE_SPECIAL_ALARM");
        filter.addAction("com.valtatro.RET_GET_PRESETMOTOROS");//得到预置点数组是否支持预置点
        filter.addAction("com.valtatro.ACK_RET_PRESET_POS");//设置预置点是否成功
        filter.addAction("com.valtatro.GET_PREPOINT_SURPPORTE");//登录获取是否支持预置点
        // Registered on this activity's context. It stays active while paused, because onPause
        // does not unregister it, and is removed only in onDestroy.
        mContext.registerReceiver(mReceiver, filter);
        isRegFilter = true;
    }

    private void initData() {
        // Only the special sensors are requested here. The normal sensor request is sent from the
        // RET_GET_ALL_SPECIAL_ALARM branch once that reply arrives, so the two requests never
        // overlap.
        getAllSpecialSensorData();
    }

    /***
     * 获取所有探测器信息
     */
    private void getAllSensorData() {
        // The reply arrives as RET_GET_SENSOR_WORKMODE and is parsed by paserSensorData.
        FisheyeSetHandler.getInstance().sGetSenSorWorkMode(contact.contactId, contact.contactPassword);
    }

    /***
     * 获取所有特殊信息的探测器
     */
    private void getAllSpecialSensorData() {
        FisheyeSetHandler.getInstance().sGetAllSpecialAlarmData(contact.contactId, contact.contactPassword);
    }

    /***
     * 二维码上传到设备
     *
     * @param key
     */
    private void LearnQrCodeSensor(byte[] key) {
        // The device answers with RET_QRCODE_LEARN. The receiver acts only on result 24 from that
        // reply.
        FisheyeSetHandler.getInstance().sMesgQrcodeLearnDevice(contact.contactId, contact.contactPassword, (byte) 0x01, (byte) 0x00, key);
    }

    /***
     * 获得灯状态
     *
     * @param cmd
     */
    private void getLampState(byte cmd) {
        // Sends the same cmd to every control sensor in the list. It is called with 1 right after
        // a work-mode reply has been parsed.
        for (Sensor sensor : sensors) {
            if (sensor.isControlSensor()) {
                getLampState(cmd, sensor);
            }
        }
    }

    /***
     * 查找匹配ID的探测器
     *
     * @param data
     * @param start 数据中获取探测器ID中起始下标
     * @return
     */
    private Sensor getSensorByData(byte[] data, int start) {
        // Matches on the first four bytes of each sensor's data against data[start..start+3] and
        // returns the first match, or null. For example start 4 needs data.length of at least 8.
        // arraycopy throws if a sensor's own data is shorter than 4 bytes.
        byte[] temp = new byte[4];
        byte[] sensorData = new byte[4];
        if (data == null || start < 0 || data.length < start + 4) {
            return null;
        }
        System.arraycopy(data, start, temp, 0, 4);
        Sensor result = null;
        for (Sensor sensor : sensors) {
            System.arraycopy(sensor.getSensorData(), 0, sensorData, 0, 4);
            if (Arrays.equals(sensorData, temp)) {
                result = sensor;
                break;
            }
        }
        return result;
    }

    /***
     * 获取探测器下标
     *
     * @param sensor
     * @return
     */
    private int getSensorPosition(Sensor sensor) {
        // indexOf compares with equals and gives -1 when the sensor is no longer in the list.
        return sensors.indexOf(sensor);
    }

    /***
     * 获取灯状态
     *
     * @param state
     * @param sensor
     */
    private void getLampState(byte state, Sensor sensor) {
        // Does nothing for null or non-control sensors, so callers can pass the unchecked result
        // of getSensorByData.
        if (sensor != null && sensor.isControlSensor()) {
            FisheyeSetHandler.getInstance().sGetLampStatu(contact.contactId, contact.contactPassword, state, sensor.getSensorData());
        }
    }

    /***
     * 改变探测器开关状态
     *
     * @param cmd
     */
    private void changeSensorSwitch(byte cmd, Sensor sensor) {
        // Normal sensors (category 0) only send cmd, and the local switch is flipped later when
        // RET_TURN_SENSOR reports 0. Special sensors flip the local switch first (cmd 1 turns it
        // off, any other cmd turns it on) and then send their whole data with the prepoint.
        // RET_SET_ONE_SPECIAL_ALARM then refreshes them from the device bytes.
        if (sensor.getSensorCategory() == 0) {
            FisheyeSetHandler.getInstance().sTurnSensor(contact.contactId, contact.contactPassword, sensor.getSensorSignature(), cmd);
        } else {
            if (cmd == 1) {
                sensor.setSensorSwitch(false);
            } else {
                sensor.setSensorSwitch(true);
            }
            FisheyeSetHandler.getInstance().sSpecialAlarmData(contact.contactId, contact.contactPassword, sensor.getSensorData(), sensor.getPrepoint());
        }
    }

    /**
     * Expects a 14-byte header, then 21-byte controller records from offset 14, then sensor
     * records from controlOffset+14. For example controlCount 2 needs length 56 and reads bytes
     * 14..34 and 35..55. A short controller block returns before any sensor is read. A negative
     * count byte runs no iterations.
     */
    private void paserSensorData(byte[] data, byte controlCount, int controlOffset, byte sensorCount, int sensorOffset) {
        byte[] controlerData = new byte[21];
        for (int index = 0; index < controlCount; index++) {
            if ((index + 1) * 21 + 14 > data.length) {
                return;
            }
            System.arraycopy(data, index * 21 + 14, controlerData, 0, 21);
            Sensor sensor = new Sensor(0, controlerData, controlerData[0]);
            sensors.add(sensor);
        }
        // data[3] selects the sensor record size: 24 bytes when it is 0, 49 bytes when it is 1.
        // Any other value adds no sensors.
        if (data[3] == 0) {
            byte[] sensorData = new byte[24];
            for (int index = 0; index < sensorCount; index++) {
                // Computed in long so a large offset decoded from the header cannot wrap around. A
                // negative start is rejected. For example offset 42 and index 1 give start 80,
                // which needs length 104.
                long start = (long) controlOffset + 14 + (long) index * 24;
                if (start < 0 || start + 24 > data.length) {
                    return;
                }
                System.arraycopy(data, (int) start, sensorData, 0, 24);
                Sensor sensor = new Sensor(0, sensorData, sensorData[0]);
                sensors.add(sensor);
            }
        } else if (data[3] == 1) {
            byte[] sensorData = new byte[49];
            byte[] sensorData2 = new byte[24];
            for (int index = 0; index < sensorCount; index++) {
                long start = (long) controlOffset + 14 + (long) index * 49;
                if (start < 0 || start + 49 > data.length) {
                    return;
                }
                System.arraycopy(data, (int) start, sensorData, 0, 49);
                // Only the first 24 bytes of each 49-byte record are kept, so both formats build
                // the same kind of Sensor.
                System.arraycopy(sensorData, 0, sensorData2, 0, 24);
                Sensor sensor = new Sensor(0, sensorData2, sensorData2[0]);
                sensors.add(sensor);
            }
        }
    }

    /**
     * Unpacks the byte into eight 0/1 values with the most significant bit first. For example 0x05
     * gives {0,0,0,0,0,1,0,1}. Only the low bit is read after each shift, so sign extension of
     * negative bytes never reaches the result.
     */
    public byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /***
     * 解析所有灵敏度探测器的信息
     *
     * @param data        需要解析的数据
     * @param sensorCount 灵敏度探测器的数量
     */
    private void paserSpecialSensorData(byte[] data, byte sensorCount) {
        byte[] temp = new byte[4];
        // sensorCount is read as a byte length, and each 4-byte record starts at offset 4. For
        // example 12 gives 3 records at offsets 4, 8 and 12. A negative byte gives count 0 or less
        // and adds nothing.
        int count = sensorCount / 4;
        if (data.length < PASER_SPECIAL_SENSOR_DATA_LENGTH) {
            isNewData = false;
            for (int index = 0; index < count; index++) {
                // Stops at the first record that would end past the array: a record needs
                // index*4+8 bytes.
                if (index * 4 + 8 > data.length) {
                    break;
                }
                System.arraycopy(data, index * 4 + 4, temp, 0, 4);
                Sensor sensor = new Sensor(1, temp, temp[0]);
                sensor.setName(getSpecialSensorName(sensor.getSensorType()));
                sensors.add(sensor);
            }
            mAdapter.setNewData(isNewData);

        } else {//44个长度的布防灵敏度探测器，具有预置点
            isNewData = true;
            // In the long format the last 8 bytes hold one preset per sensor. For a 44-byte reply
            // the records come from bytes 0..35 and the presets from 36..43, and no more than 8
            // sensors are read.
            byte[] sensorData = new byte[data.length - 8];
            System.arraycopy(data, 0, sensorData, 0, sensorData.length);
            byte[] Prepoints = new byte[8];
            System.arraycopy(data, data.length - 8, Prepoints, 0, 8);
            for (int index = 0; index < count; index++) {
                if (index * 4 + 8 > sensorData.length || index >= Prepoints.length) {
                    break;
                }
                System.arraycopy(sensorData, index * 4 + 4, temp, 0, 4);
                Sensor sensor = new Sensor(1, temp, temp[0]);
                sensor.setName(getSpecialSensorName(sensor.getSensorType()));
                sensor.setPrepoint(Prepoints[index]);
                sensors.add(sensor);
            }
            mAdapter.setNewData(isNewData);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.df_ae_back_btn:
                finish();
                break;
            case R.id.iv_add_sensor:
                // A scanned text goes to addSensorOnResult(String). Choosing the manual path
                // counts one attempt and asks the device to enter learning state instead.
                QRCodeManager.getInstance().with(this).setReqeustType(0).scanningQRCode(new OnQRCodeListener() {
                    @Override
                    public void onCompleted(String result) {
                        addSensorOnResult(result);
                    }

                    @Override
                    public void onError(Throwable errorMsg) {
                        T.showLong(mContext, R.string.qword_error);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onManual(int type, int code, Intent data) {
                        counts++;
                        addSensorOnResult();
                    }
                });
                break;
        }
    }

    /***
     * 进入学习状态
     */
    private void addSensorOnResult() {
        // Two replies follow. ACK_FISHEYE goes to getAddSensorACK and can resend this command, and
        // RET_INTO_LEARN_STATE goes to getSensorData, which appends the learnt sensor.
        FisheyeSetHandler.getInstance().sSetIntoLearnState(contact.contactId, contact.contactPassword);
    }

    /***
     * 删除一个探测器
     *
     * @param sensor 要删除的探测器
     */
    private void DeleteSensor(Sensor sensor) {
        // Branches on the sensor type, not the category. Both replies end in deleteSensorResult,
        // which removes the row saved in currentPosition.
        if (sensor.getSensorType() == 0) {//如果要删除集成器
            FisheyeSetHandler.getInstance().sDeleteOneControler(contact.contactId, contact.contactPassword, sensor.getSensorSignature());
        } else {//如果要删除探测器
            FisheyeSetHandler.getInstance().sDeleteOneSensor(contact.contactId, contact.contactPassword, sensor.getSensorSignature());
        }
    }

    /***
     * 修改一个探测器名称
     *
     * @param sensor 要修改的探测器
     */
    private void modifySensorName(Sensor sensor, String name) {
        if (sensor.getSensorType() == 0) {
            // getBytes uses the platform default charset, which is the same encoding
            // inputClickListner measured against its 16-byte limit.
            FisheyeSetHandler.getInstance().sChangeControlerName(contact.contactId, contact.contactPassword, sensor.getSensorSignature(), name.getBytes());
        } else {
            FisheyeSetHandler.getInstance().sChangeSensorName(contact.contactId, contact.contactPassword, sensor.getSensorSignature(), name.getBytes());
        }
    }

    /***
     * 接收最新探测器，并添加到列表中
     *
     * @param data
     * @param result
     */
    private void getSensorData(byte[] data, byte result) {
        // Any nonzero result first closes dialog when it is showing. 0 keeps a loading dialog up
        // while the device learns. 4 appends the new sensor as category 0 at the end of the list.
        // 5 and 6 show the same limit message. Other codes show nothing.
        if (result != 0 && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (result == 0) {
            showLoadingDialog(listener, 1);
        } else if (result == 4) {
            T.showShort(mContext, R.string.add_success);
            Sensor sensor = new Sensor(0, data);
            sensors.add(sensor);
            mAdapter.notifyItemInserted(sensors.size() - 1);
        } else if (result == 3) {
            T.showShort(mContext, R.string.connect_wifi_timeout);
        } else if (result == 5) {
            T.showShort(mContext, R.string.add_quantity_upper_limit);
        } else if (result == 6) {
            T.showShort(mContext, R.string.add_quantity_upper_limit);
        } else if (result == 2) {
            T.showShort(mContext, R.string.sensor_busy);
        } else if (result == 7) {
            T.showShort(mContext, R.string.has_been_learning);
        }
    }

    /***
     * 处理进入学习状态的应答
     *
     * @param byteArray 应答命令
     * @param result    结果
     */
    private void getAddSensorACK(int byteArray, int result) {
        // Ignores ACKs for any other command. 9997 shows the learning dialog. 9998 resends the
        // learn command unless counts has reached 5, in which case it shows an error and sets
        // counts back to 0.
        if (FishAckUtils.getACKCmd(byteArray) == Constants.MsgSection.MSG_ID_FISHEYE_INTO_LEARN_STATE) {
            if (result == 9997) {
                showLoadingDialog(listener, 1);
            } else if (result == 9998) {
                if (counts >= 5) {
                    T.showShort(mContext, R.string.operator_error);
                    counts = 0;
                } else {
                    addSensorOnResult();
                }
            }
        }
    }

    /***
     * 删除探测器结果
     *
     * @param result 结果
     */
    private void deleteSensorResult(byte result, byte[] data) {
        // On 0, removes the row saved by DeletClick. The bounds check covers a list that changed
        // in between, and currentPosition is cleared only after a removal.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (result == 0) {
            if (currentPosition >= 0 && currentPosition < sensors.size()) {
                sensors.remove(currentPosition);
                mAdapter.notifyItemRemoved(currentPosition);
                currentPosition = -1;
            }
        }
    }

    /***
     * 修改探测器名称结果
     *
     * @param result 结果
     */
    private void modifySensorName(byte result) {
        // Closes dialog if it is showing, and renames only when the device answered 0 and a row is
        // still saved.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (result == 0 && modifySensorPostion >= 0) {// -1: renamed on ModifySensorActivity, which hands it back
            sensors.get(modifySensorPostion).ModifySensorName(nameTemp);
            mAdapter.notifyItemChanged(modifySensorPostion);
        }
        modifySensorPostion = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from ModifySensorActivity, which returns the edited sensor and its row.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Sensor sensor = (Sensor) data.getSerializableExtra("sensor");
            int postion = data.getIntExtra("position", -1);
            sensors.set(postion, sensor);
            mAdapter.notifyItemChanged(postion);
        } else if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                addSensorOnResult(result);
            } else if (resultCode == 5) {
                counts++;
                addSensorOnResult();
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            int index = data.getIntExtra("index", -1);
            int SensorPrepoint = data.getIntExtra("SensorPrepoint", -1);
            if (index < sensors.size()) {
                sensors.get(index).setPrepoint(SensorPrepoint);
                mAdapter.notifyItemChanged(index);
            }
        } else {
            // Every other request code is forwarded to QRCodeManager so its own scan request can
            // be completed.
            QRCodeManager.getInstance().with(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /***
     * 二维码扫描结果
     *
     * @param result 二维码结果
     */
    private void addSensorOnResult(String result) {
        // The text must start with the prefix. split(":") puts the key between the first and
        // second colon, so "<prefix>:0A1B" gives "0A1B" and then bytes {0x0A,0x1B}. Text after a
        // second colon is ignored. Any exception from the hex conversion shows the QR error
        // instead of sending.
        if (result != null &&
                result.startsWith(SmartDevice)) {
            String[] key = result.split(":");
            String str = key.length > 1 ? key[1] : null;
            if (str != null&&str.length()>0) {
                try {
                    byte[] array = Utils.HexString2Bytes(str);
                    LearnQrCodeSensor(array);
                    showLoadingDialog(listener, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                    T.showLong(mContext, R.string.qword_error);
                }
            }else{
                T.showLong(mContext, R.string.qword_error);
            }
        } else {
            T.showLong(mContext, R.string.qword_error);
        }
    }

    /**
     * Drops only category-0 sensors, so a new work-mode reply replaces them while special sensors
     * stay.
     */
    private void clearNormalSensor() {
        // iterate backwards so removing an item does not skip the next one
        for (int index = sensors.size() - 1; index >= 0; index--) {
            if (sensors.get(index).getSensorCategory() == 0) {
                sensors.remove(index);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /***
     * 获取特殊探测器名称
     *
     * @param type 探测器类型
     * @return 探测器名称
     */
    private String getSpecialSensorName(byte type) {
        // Type 0 and type 1 map to their string resources. Any other type gets an empty name.
        return type == 0 ? Utils.getStringForId(R.string.allarm_type2) : type == 1 ? Utils.getStringForId(R.string.special_sensor_attach) : "";
    }

    /**
     * Receives row events from the adapter. Which actions are offered depends on the sensor
     * category and on whether it is a control sensor.
     */
    private SensorRecycleAdapter2.onSensorRecycleAdatperClickListner listner = new SensorRecycleAdapter2.onSensorRecycleAdatperClickListner() {

        @Override
        public void onItemClick(View view, Sensor sensor, int position) {
            // Controllers and control sensors only show their name. Other sensors open
            // ModifySensorActivity, whose result comes back as request 1.
            if (sensor.getSensorCategory() == 0 && sensor.getSensorType() == 0) {
                T.showShort(mContext, sensor.getName());
            } else if (sensor.isControlSensor()) {
                T.showShort(mContext, sensor.getName());
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, ModifySensorActivity.class);
                intent.putExtra("sensor", sensor);
                intent.putExtra("position", position);
                intent.putExtra("contact", contact);
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onLongClick(SensorRecycleAdapter2.ViewHolder holder, Sensor sensor, int position) {
            // Only category-0 sensors get the edit/delete pop. Its choices arrive in Poplistner
            // with the same sensor, holder and position.
            if (sensor.getSensorCategory() == 0) {
                pop = new EditorAndDeletePop(mContext, Utils.dip2px(mContext, PopH));
                pop.setSensor(sensor);
                pop.setPosition(position);
                pop.setHolder(holder);
                pop.setOnDeleteAndEditorListner(Poplistner);
                pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        }

        @Override
        public void onSwitchClick(SensorRecycleAdapter2.ViewHolder holder, Sensor sensor, int position) {
            if (sensor.isControlSensor()) {// 如果是集成器，执行获取灯状态指令
                // Lamp state 1 or 3 sends query 3, and 2 or 4 sends query 2. The state is then set
                // to 0 in every case until RET_GET_LAMPSTATE writes the device value back.
                if (sensor.getLampState() == 1 || sensor.getLampState() == 3) {
                    getLampState((byte) 3, sensor);
                } else if (sensor.getLampState() == 2 || sensor.getLampState() == 4) {
                    getLampState((byte) 2, sensor);
                }
                sensor.setLampState((byte) 0x00);
                mAdapter.notifyItemChanged(position);
            } else {// 如果是布防灵敏度探测器或者特殊探测器时，改变开关状态
                // A switch that is on sends 1 and one that is off sends 2, matching
                // changeSensorSwitch, where 1 turns a special sensor off.
                if (sensor.getSensorSwitch()) {
                    changeSensorSwitch((byte) 1, sensor);
                } else {
                    changeSensorSwitch((byte) 2, sensor);
                }
            }
        }

        @Override
        public void toBindingPrePoint(SensorRecycleAdapter2.ViewHolder holder, Sensor sensor, int position) {
            // Hands over the device, the sensor, its row and the preset list. The chosen preset
            // returns through onActivityResult as request 2.
            Intent intent = new Intent();
            intent.putExtra("mContact", contact);
            intent.putExtra("sensor", sensor);
            intent.putIntegerArrayListExtra("allLocation", allPrePoint);
            intent.putExtra("index", position);
            intent.setClass(mContext, BindingLocationActivity2.class);
            startActivityForResult(intent, 2);
        }
    };
    /**
     * One receiver for all device replies. For most actions "boption" holds the result code and
     * "data" holds the payload.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("iSrcID", 0);
            // Falls back to 0xff when the extra is missing, which matches none of the success
            // codes tested below.
            byte result = intent.getByteExtra("boption", (byte) 0xff);
            byte[] data = intent.getByteArrayExtra("data");
            if (intent.getAction().equals("com.valtatro.ACK_FISHEYE")) {
                int byteArray = intent.getIntExtra("arg1", 0);
                int actionResult = intent.getIntExtra("result", 0);
                getAddSensorACK(byteArray, actionResult);
            } else if (intent.getAction().equals("com.valtatro.RET_GET_SENSOR_WORKMODE")) {
                if (result == 1) {
                    clearNormalSensor();
                    // The 14-byte header holds the controller count at index 4, an offset read
                    // from index 5, and the sensor count at index 9. A shorter array has no
                    // payload, so nothing is parsed.
                    if (data.length >= 14) {
                        int temp_offset = Utils.bytesToInt(data, 5);
                        int temp_offset2 = Utils.bytesToInt(data, 10);
                        paserSensorData(data, data[4], temp_offset, data[9], temp_offset2);
                        mAdapter.notifyDataSetChanged();
                        getLampState((byte) 1);
                    }
                }
            } else if (intent.getAction().equals("com.valtatro.RET_INTO_LEARN_STATE")) {
                getSensorData(data, result);
            } else if (intent.getAction().equals("com.valtatro.RET_DELETE_ONE_CONTROLER")) {
                deleteSensorResult(result, data);
            } else if (intent.getAction().equals("com.valtatro.RET_DELETE_ONE_SENSOR")) {
                deleteSensorResult(result, data);
            } else if (intent.getAction().equals("com.valtatro.RET_CHANGE_CONTROLER_NAME")) {
                modifySensorName(result);
            } else if (intent.getAction().equals("com.valtatro.RET_CHANGE_SENSOR_NAME")) {
                modifySensorName(result);
            } else if (intent.getAction().equals("com.valtatro.RET_GET_ALL_SPECIAL_ALARM")) {
                // The loading view is hidden whatever the result, so a failed read still shows the
                // list, holding only normal sensors once the next reply arrives.
                loading.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if (result == 1 && data != null && data.length > 3) {
                    paserSpecialSensorData(data, data[3]);
                }
                // Continues the load chain: normal sensors next, then the preset-support query,
                // whose reply is GET_PREPOINT_SURPPORTE.
                getAllSensorData();
                P2PClient.getInstance();
                P2PClient.checkPrePointSupport(contact.contactId, contact.contactPassword, contact.getDeviceIp());
            } else if (intent.getAction().equals("com.valtatro.RET_GET_LAMPSTATE")) {
                if (result == 1) {
                    // On 1, data[3] is the new lamp state and data[4..7] identify the sensor. On
                    // 10, the same sensor is queried again with 1, and a null match is ignored by
                    // getLampState.
                    Sensor sensor = getSensorByData(data, 4);
                    if (sensor != null) {
                        sensor.setLampState(data[3]);
                        mAdapter.notifyItemChanged(getSensorPosition(sensor));
                    } else {
                        Log.e("dxsTest", "sensor为空");
                    }
                } else if (result == 10) {
                    Sensor sensor = getSensorByData(data, 4);
                    getLampState((byte) 1, sensor);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_QRCODE_LEARN")) {
                if (result == 24) {
                    T.showLong(mContext, R.string.qword_study_error);
                }
            } else if (intent.getAction().equals("com.valtatro.RET_TURN_SENSOR")) {
                if (result == 0x00) {
                    // Normal sensors flip their local switch only here, after the device has
                    // confirmed the RET_TURN_SENSOR command.
                    Sensor sensor = getSensorByData(data, 4);
                    if (sensor != null) {
                        if (sensor.getSensorSwitch()) {
                            sensor.setSensorSwitch(false);
                        } else {
                            sensor.setSensorSwitch(true);
                        }
                        mAdapter.UpadateSensor(sensor);
                    }
                }
            } else if (intent.getAction().equals("com.valtatro.RET_SET_ONE_SPECIAL_ALARM")) {
                if (result == 0x00) {
                    Sensor sensor = getSensorByData(data, 4);
                    if (sensor != null) {
                        // Special sensors are refreshed from the reply bytes starting at offset 4,
                        // replacing the values changed locally in changeSensorSwitch.
                        sensor.upDataSensorData(data, 4);
                        mAdapter.UpadateSensor(sensor);
                    }
                }
            } else if (intent.getAction().equals("com.valtatro.RET_GET_PRESETMOTOROS")) {
                // This payload comes from the "result" extra, not from "data". Fewer than 4 bytes
                // are ignored. On 0x01 the bits of PRESET[3] become allPrePoint, and 0x54 or 0xff
                // show the not-supported message.
                byte[] PRESET = intent.getByteArrayExtra("result");
                if (PRESET == null || PRESET.length < 4) {
                    return;
                }
                if (PRESET[1] == 0x01) {
                    setAllPrePoint(Utils.getByteBinnery(PRESET[3], true));
                } else if (PRESET[1] == 0x54) {
                    T.showShort(mContext, R.string.device_not_support);
                } else if (PRESET[1] == (byte) 0xff) {
                    T.showShort(mContext, R.string.device_not_support);
                }
            } else if (intent.getAction().equals("com.valtatro.ACK_RET_PRESET_POS")) {
                int state = intent.getIntExtra("state", -1);
                // 9999 forwards a password error as its own broadcast. 9998 repeats the preset
                // query, but only once support is known.
                if (state == 9999) {
                    Intent in = new Intent();
                    in.setAction("com.valtatro.CONTROL_SETTING_PWD_ERROR");
                    mContext.sendBroadcast(in);
                } else if (state == 9998) {
                    if (isSurpporPrepoint) {
                        Utils.setPrePoints(contact.contactId, contact.contactPassword, 0x02, 0x00);
                    }
                }
            } else if (intent.getAction().equals("com.valtatro.GET_PREPOINT_SURPPORTE")) {
                String cid = intent.getStringExtra("deviceId");
                int state = intent.getIntExtra("result", 0);
                // Acts only for this device and only while support is still false. State 1 enables
                // preset support, requests the presets and redraws every row. State 0 only tells
                // the adapter.
                if (!isSurpporPrepoint) {
                    if (cid.equals(contact.contactId)) {
                        if (state == 1) {
                            isSurpporPrepoint = true;
                            Utils.setPrePoints(contact.contactId, contact.contactPassword, 0x02, 0x00);
                            mAdapter.setSurpporPrepoint(isSurpporPrepoint);
                            mAdapter.notifyDataSetChanged();
                        } else if (state == 0) {
                            isSurpporPrepoint = false;
                            mAdapter.setSurpporPrepoint(isSurpporPrepoint);
                        }
                    }
                }
            }
        }
    };
    /**
     * Row saved by DeletClick and read by deleteSensorResult when the delete reply arrives.
     */
    private int currentPosition = -1;
    private EditorAndDeletePop.onDeleteAndEditorListner Poplistner = new EditorAndDeletePop.onDeleteAndEditorListner() {
        @Override
        public void EditorClick(SensorRecycleAdapter2.ViewHolder holder, Sensor sensor, int position) {
            // Saves the row before the dialog opens because the name check and the rename reply
            // both read it later. The dialog starts with the current name.
            modifySensorPostion = position;
            showInputDialog(inputClickListner, R.string.change_channel_name, R.string.sensor_inputname_hint, sensor.getName(), R.string.yes, R.string.no);
            pop.dismiss();
        }

        @Override
        public void DeletClick(SensorRecycleAdapter2.ViewHolder holder, Sensor sensor, int position) {
            // The row is saved before the command is sent, so the reply can remove the right item.
            SmartDefenceAreaControlActivity.this.holder = holder;
            currentPosition = position;
            showLoadingDialog(listener, 2);
            DeleteSensor(sensor);
            pop.dismiss();
        }
    };
    private ImputDialog.MyInputClickListner inputClickListner = new ImputDialog.MyInputClickListner() {
        @Override
        public void onButton1Click(Dialog dialog, View v, String nameInput) {
            // A name must be non-empty, at most 16 bytes in the default charset, and unlike every
            // existing name. For example six CJK characters are 18 bytes in UTF-8 and are
            // rejected. Re-entering the sensor's current name also counts as a duplicate.
            if (nameInput != null && nameInput.length() > 0) {
                if (nameInput.getBytes().length <= 16) {
                    for (Sensor sensor : sensors) {
                        if (nameInput.equals(sensor.getName())) {
                            T.showShort(mContext, R.string.name_exist);
                            return;
                        }
                    }
                    Utils.hindKeyBoard(v);
                    nameTemp = nameInput;
                    if (inputDialog != null && inputDialog.isShowing()) {
                        inputDialog.inputDialogDismiss();
                    }
                    showLoadingDialog(listener, 3);
                    // Uses the row saved by EditorClick, so this listener relies on the edit pop
                    // having set it.
                    Sensor sensor = sensors.get(modifySensorPostion);
                    modifySensorName(sensor, nameInput);
                } else {
                    T.showShort(mContext, R.string.sensor_inputname_long);
                }
            } else {
                T.showShort(mContext, R.string.not_empty);
            }
        }

        @Override
        public void onButton2Click(Dialog dialog, View v, String nameInput) {
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.inputDialogDismiss();
            }
            Utils.hindKeyBoard(v);
        }
    };
    /**
     * Manual learn attempts, increased by onManual and by result code 5. getAddSensorACK stops
     * resending at 5 and sets it back to 0.
     */
    private int counts = 0;
    /**
     * Runs when a loading dialog is cancelled. Only type 1, the learning wait, shows an error;
     * types 2, 3 and 4 close without a message.
     */
    private NormalDialog.OnCustomCancelListner listener = new NormalDialog.OnCustomCancelListner() {
        @Override
        public void onCancle(int type) {
            if (type == 1) {
                T.showShort(mContext, R.string.operator_error);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // super finishes the activity first, and the pop is closed afterwards so it does not
        // outlive the window.
        super.onBackPressed();
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered, because unregistering a receiver that is not
        // registered throws.
        if (isRegFilter) {
            isRegFilter = false;
            mContext.unregisterReceiver(mReceiver);
        }
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
        // CONTROL_BACK is broadcast on every destroy, whether the activity was finished by the
        // user or not.
        Intent it = new Intent();
        it.setAction("com.valtatro.CONTROL_BACK");
        mContext.sendBroadcast(it);
    }

    /**
     * Collects the index of every 1 and then appends -1. For example {1,0,1,0,0,0,0,0} gives [0,
     * 2, -1]. The list is cleared first, so repeated replies do not pile up.
     */
    public void setAllPrePoint(int[] Binnery) {
        allPrePoint.clear();
        for (int i = 0; i < Binnery.length; i++) {
            if (Binnery[i] == 1) {
                allPrePoint.add(i);
            }
        }
        allPrePoint.add(-1);
    }

    /***
     * 通用对话框
     *
     * @param listner
     * @param title
     * @param hint
     * @param contont
     */
    public void showInputDialog(ImputDialog.MyInputClickListner listner, int title, int hint, String contont, int yes, int no) {
        // A new dialog is built on every call and replaces inputDialog, so the dismiss calls in
        // inputClickListner act on the latest one.
        inputDialog = new ImputDialog(mContext);
        inputDialog.setEditextHint(Utils.getStringForId(hint));
        inputDialog.setInputTitle(Utils.getStringForId(title));
        inputDialog.setEdtextText(contont);
        inputDialog.setYes(Utils.getStringForId(yes));
        inputDialog.setNo(Utils.getStringForId(no));
        inputDialog.setOnMyinputClickListner(listner);
        inputDialog.show();
    }
}
