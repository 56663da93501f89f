/*
 * Converts device sync records to and from a compact text form, with records separated by commas
 * and fields inside a record separated by vertical bars. getDeviceInfo writes an operation flag
 * and then seven DeviceSync fields for each record. getDevices splits a string with paresStr and
 * maps each record of at least eight fields onto a DeviceSync by position, skipping shorter
 * records.
 */
package com.cydara.utils;

import com.cydara.entity.DeviceSync;
import com.cydara.entity.OptionType;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoCastUtils {

    public static String getDeviceInfo(OptionType optionType, List<DeviceSync> devices){
        String optionFlag;
        // Add maps to "1", Drop to "2", Update to "3" and any other value to "0"; the same flag
        // starts every record.
        switch(optionType){
            case Add:
                optionFlag = "1";
                break;
            case Drop:
                optionFlag = "2";
                break;
            case Update:
                optionFlag = "3";
                break;
            default:
                optionFlag = "0";
                break;
        }
        StringBuilder sb = new StringBuilder();
        for(DeviceSync sync:devices){
            // Fields are appended as they are, so a value that contains a bar or a comma splits
            // into extra fields when the text is read back.
            sb.append(optionFlag)
                    .append("|")
                    .append(sync.getModifyTime())
                    .append("|")
                    .append(sync.getDeviceInfoVersion())
                    .append("|")
                    .append(sync.getGroupID())
                    .append("|")
                    .append(sync.getDeviceID())
                    .append("|")
                    .append(sync.getPermission())
                    .append("|")
                    .append(sync.getSecretKey())
                    .append("|")
                    .append(sync.getRemarkName())
                    .append(",");
        }
        // Drops the trailing comma. devices must not be empty, because an empty builder gives
        // substring(0, -1), which throws.
        return sb.toString().substring(0,sb.length()-1);
    }

    public static List<DeviceSync> getDevices(String strList){
        List<DeviceSync> beans = new ArrayList<>();
        // A null or empty input gives null here and therefore an empty list.
        String[][] arr = paresStr(strList);
        if (arr == null) {
            return beans;
        }
        for (int i = 0; i < arr.length; i++) {
            DeviceSync tempBean = castToDeviceSync(arr[i]);
            if (tempBean != null) {
                beans.add(tempBean);
            }
        }
        return beans;
    }

    private static DeviceSync castToDeviceSync(String[] part){
        // split drops trailing empty fields, so "a|b|c|d|e|f|g|" yields seven parts and the record
        // is skipped; parts after the eighth are ignored.
        if (part.length < 8) {
            return null;
        }
        DeviceSync sync = new DeviceSync();
        for (int i = 0; i < part.length; i++) {
            switch(i){
                case 0:
                    sync.setModifyTime(part[i]);
                    break;
                case 1:
                    sync.setDeviceInfoVersion(part[i]);
                    break;
                case 2:
                    sync.setGroupID(part[i]);
                    break;
                case 3:
                    sync.setDeviceID(part[i]);
                    break;
                case 4:
                    sync.setPermission(part[i]);
                    break;

                case 5:
                    sync.setSecretKey(part[i]);
                    break;
                case 6:
                    String per = part[i];
                    try {
                        // Decoding turns %xx escapes and '+' into characters; a malformed escape
                        // throws, and the raw text is kept instead.
                        per = URLDecoder.decode(per, "utf-8");
                        sync.setRemarkName(per);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sync.setRemarkName(per);
                    }
                    break;
                case 7:
                    sync.setDropFlag(part[i]);
                    break;
                default : break;
            }
        }
        return sync;
    }

    public static String[][] paresStr(String str) {
        String[][] arr = null;
        if (str != null && !"".equals(str)) {
            // split drops trailing empty records, but an empty record in the middle becomes a
            // one-element array that castToDeviceSync rejects.
            String[] sArr = str.split(",");
            arr = new String[sArr.length][];
            for (int i = 0; i < sArr.length; i++) {
                String[] arr2 = sArr[i].split("\\|");
                arr[i] = new String[arr2.length];
                for (int j = 0; j < arr2.length; j++) {
                    arr[i][j] = arr2[j];
                }
            }
        }
        return arr;
    }


}
