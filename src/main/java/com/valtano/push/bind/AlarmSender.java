/*
 * Turns the string fields of an alarm into an AlarmRecord and broadcasts it to the app. Numeric
 * fields are parsed with a fallback of 0. The alarm time is rebuilt into a yyyyMMddHHmmss string,
 * and the picture path gets a suffix whose form depends on whether the device type marks a 4G
 * device. Any other failure, such as a bad alarm time or alarm type, is caught and logged, and no
 * broadcast is sent.
 */
package com.valtano.push.bind;

import android.content.Intent;
import android.util.Log;

import com.landalia.data.AlarmRecord;
import com.landalia.global.MyApp;
import com.landalia.utils.Utils;
import com.p2p.core.utils.ByteUtils;

import java.text.SimpleDateFormat;

public class AlarmSender {

    private static AlarmSender instance;

    private AlarmSender(){

    }

    /**
     * Creates the instance lazily. The second check inside the lock stops two threads that both
     * saw null from each creating one.
     */
    public static AlarmSender getInstance(){
        if(instance == null){
            synchronized (AlarmSender.class){
                if(instance == null){
                    instance = new AlarmSender();
                }
            }
        }
        return instance;
    }

    public static void sendAlarmBroadcast(String deviceId,
                                          String alarmType,
                                          String sIsSet ,
                                          String group,
                                          String item,
                                          String alarmTime,
                                          String count,
                                          String pictruePath,
                                          String name,
                                          String sdeviceType) {

        try{
            int isSet = 0;
            int i_group = 0;
            int i_item = 0;
            int i_count = 0;
            int deviceType = 0;
            // Each field is parsed on its own. A bad number leaves only that field at 0. For
            // example, if group is "x", group is 0 but isSet, item, count and deviceType keep
            // their values.
            try{
                isSet = parseIntOrZero(sIsSet);
                i_group = parseIntOrZero(group);
                i_item = parseIntOrZero(item);
                i_count = parseIntOrZero(count);
                deviceType = parseIntOrZero(sdeviceType);

            }catch (NumberFormatException e){

            }
            byte[] iTemp = Utils.intToBytes(deviceType);
            byte[] isSetByte = ByteUtils.intToBytes(isSet);

            // The 4G test takes two 16-bit values from the device type's bytes, one at offset 0
            // and one at offset 2.
            int high = ByteUtils.readShort(iTemp, 0);
            int low = ByteUtils.readShort(iTemp, 2);
            boolean FourG = ByteUtils.isFourGDevice(high , low);

            // alarmTime must split on "/" into at least six parts, with parts 1 to 5 numeric.
            // Otherwise an exception here ends the method without a broadcast.
            String[] s_alarmTimes = alarmTime.split("/");
            String s_alarmTime = s_alarmTimes[0]
                    + ByteUtils.toTwoDigits(Integer.valueOf(s_alarmTimes[1]))
                    + ByteUtils.toTwoDigits(Integer.valueOf(s_alarmTimes[2]))
                    + ByteUtils.toTwoDigits(Integer.valueOf(s_alarmTimes[3]))
                    + ByteUtils.toTwoDigits(Integer.valueOf(s_alarmTimes[4]))
                    + ByteUtils.toTwoDigits(Integer.valueOf(s_alarmTimes[5]));
            String pictruePaths;
            // 4G paths put "0000" where other devices put group and item.
            if(FourG){
                pictruePaths = pictruePath + "G0000" + s_alarmTime + ByteUtils.toTwoDigits(i_count);

            } else {
                pictruePaths = pictruePath + "G" + ByteUtils.toTwoDigits(i_group)
                        + ByteUtils.toTwoDigits(i_item)
                        + s_alarmTime + ByteUtils.toTwoDigits(i_count);
            }
            AlarmRecord mAlarmRecord = new AlarmRecord();
            mAlarmRecord.deviceId= deviceId;
            // Parsed in the default time zone and stored as epoch milliseconds in string form.
            mAlarmRecord.alarmTime = String.valueOf(new SimpleDateFormat("yyyyMMddHHmmss").parse(s_alarmTime).getTime());
            // Parsed directly, so a non-numeric alarmType reaches the outer catch and no broadcast
            // is sent.
            mAlarmRecord.alarmType=Integer.parseInt(alarmType);
            // The option comes from the byte at index 2 of isSet's byte form.
            mAlarmRecord.setOption(isSetByte[2]);
            mAlarmRecord.group=i_group ;
            mAlarmRecord.item=i_item;
            mAlarmRecord.setCount(i_count);
            mAlarmRecord.alarmPictruePath=pictruePaths;
            mAlarmRecord.name=name;
            mAlarmRecord.setDeviceType(deviceType);
            Intent mIntent = new Intent();
            mIntent.setAction("com.valtatro.ALARM_MESSAGE");
            // Also reaches receivers in apps that are in the stopped state.
            mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mIntent.putExtra("alarmRecord", mAlarmRecord);
            MyApp.app.sendBroadcast(mIntent);
        } catch (Exception e) {
            Log.e("zxy", ": Exception" );
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for null or non-numeric input, because Integer.parseInt throws
     * NumberFormatException for both.
     */
    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
