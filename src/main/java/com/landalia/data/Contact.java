/*
 * Holds one device as the app knows it: identity, passwords, type codes, network address, firmware
 * and service data, plus state that exists only while the app runs. Most fields are written to and
 * read from the contact table by DataManager; online state, defence state, upgrade result, ack
 * flag and config stay in memory. The getters apply fallbacks, such as the ID for an empty name,
 * "0" for a non-numeric password and "1" as the ID in hotspot mode. Permission and configFunction
 * are bit sets read by getAddType, hasPermission and isSupportFunction.
 */
package com.landalia.data;

import android.text.TextUtils;

import com.landalia.entity.ContactConfig;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * 设备（联系人）
 */
public class Contact implements Serializable {
    /** 直连热点模式 */
    public static final int MODE_AP = 1;
    /** 添加方式：旧方式(拥有全部权限)、主人、访客 */
    public static final int ADD_TYPE_UNKNOWN = 0;
    public static final int ADD_TYPE_MASTER = 1;
    public static final int ADD_TYPE_VISITOR = 2;

    // 数据库id
    public int id;
    // 设备名称
    public String contactName = "";
    // 设备ID
    public String contactId;
    // 设备监控密码(数字)，不是登录密码
    public String contactPassword = "0";
    // 设备主类型
    public int contactType;
    /**
     * Read together with contactType by the panorama, smart-home and shake-head checks; the
     * default 0 is in none of their subtype lists.
     */
    public int subType = 0;
    // 未读消息数
    public int messageCount;
    // 当前登录的用户
    public String activeUser = "";
    // 在线状态 1在线 0离线，不保存数据库
    public int onLineState = 0;
    // 布防状态 0撤防 1布防 2加载中 3密码错误 4无权限，不保存数据库
    public int defenceState = 2;
    // 局域网内的ip地址
    public InetAddress ipadressAddress;
    // 用户输入的密码
    public String userPassword = "";
    // 当前固件版本
    public String cur_version = "";
    // 可升级到的版本及升级检查结果，不保存数据库
    public String up_version = "";
    public int updateState = 0;
    // 0普通模式 1热点(AP)模式
    public int mode = 0;
    public boolean isConnectApWifi = false;
    // 报警通知方式 0正常通知
    public int notifyType = 0;
    public int videow = 896;
    public int videoh = 896;
    public int fishPos = 0;

    // 属性修改时间
    private String modifyTime;
    // 1正常 0已删除
    private int dropFlag = 1;
    private long defenceFlag;
    // 权限位 bit0:新权限方式 bit1:主人 其余位见hasPermission
    private int permission = 0;
    private int customId = 0;
    private String mac;
    // 全景画面剪切比率0-100，中心x,y(相对宽高*1000)
    private int cutRatio = 100;
    private int cutXValue = 500;
    private int cutYValue = 500;
    // 增值服务
    private String alarmDeadline = "";
    private String alarmPhone = "";
    private String storageDeadline = "";
    private String liveDeadline = "";
    // index服务器/局域网返回的功能选项，-1未获取
    private int configFunction = -1;
    // 设备对最近一个命令的应答(9997/9996/9999)，不保存数据库
    private int ackFlag = 0;
    // 设备返回的配置，不保存数据库
    private ContactConfig contactConfig;

    /**
     * 获取设备IP最后一段，没有返回""
     */
    public String getIpMark() {
        if (ipadressAddress != null) {
            String mark = ipadressAddress.getHostAddress();
            return mark.substring(mark.lastIndexOf(".") + 1);
        }
        return "";
    }

    public String getContactId() {
        // In hotspot mode every caller gets "1" instead of the stored ID; getRealContactID still
        // returns the stored one.
        if (mode == MODE_AP) {
            return "1";
        }
        return contactId;
    }

    /**
     * 局域网内用ip最后一段呼叫
     */
    public String getIpContactId() {
        String ip = getIpMark();
        // Falls back to the stored ID, not to getContactId, so hotspot mode has no effect here.
        if (!ip.equals("")) {
            return ip;
        }
        return contactId;
    }

    /**
     * 返回真实设备ID
     */
    public String getRealContactID() {
        return contactId;
    }

    public String getContactName() {
        // TextUtils.isEmpty covers both null and "", and either falls back to the ID.
        if (!TextUtils.isEmpty(contactName)) {
            return contactName;
        }
        return contactId;
    }

    /**
     * 设备密码必须是数字，否则返回"0"
     */
    public String getPassword() {
        // \d+ needs at least one digit and nothing else, so null, "" and "12a" all give "0".
        if (contactPassword == null || !contactPassword.matches("\\d+")) {
            return "0";
        }
        return contactPassword;
    }

    /**
     * 热点模式下设备的ip(整数)，其它模式为0
     */
    public int getDeviceIp() {
        if (mode == MODE_AP && ipadressAddress != null) {
            byte[] b = ipadressAddress.getAddress();
            if (b.length == 4) {
                return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
            }
        }
        return 0;
    }

    /** 主人看bit1(与是否开通权限管理无关)，其余开通权限管理的为访客 */
    public int getAddType() {
        // Bit 1 is checked first, so 2 and 3 both give master; 1 gives visitor and 0 gives
        // unknown.
        if ((permission >> 1 & 0x1) == 1) {
            return ADD_TYPE_MASTER;
        } else if ((permission & 0x1) == 0) {
            return ADD_TYPE_UNKNOWN;
        }
        return ADD_TYPE_VISITOR;
    }

    /**
     * 新的添加方式(权限位bit0为1)由权限管理控制
     */
    public boolean isStartPermissionManage() {
        return (permission & 0x1) == 1;
    }

    /**
     * 旧的添加方式和主人拥有全部权限，访客看对应权限位；接收消息权限(8)主人也看权限位
     */
    public boolean hasPermission(int function) {
        // With bit 0 clear every function is allowed. Example: permission 5 (bits 0 and 2) allows
        // function 2 but not 8; permission 3 allows every function except 8, which needs bit 8
        // itself.
        if ((permission & 0x1) == 0) {
            return true;
        }
        if (function != 8 && (permission >> 1 & 0x1) == 1) {
            return true;
        }
        return (permission >> function & 0x1) == 1;
    }

    public boolean isCanMonitor() {
        return hasPermission(2);
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public boolean isPanorama() {
        return subType == 33 || subType == 34 || subType == 35 || subType == 36;
    }

    /**
     * Subtypes 33 and 35 are 360, 34 and 36 are 180, so isPanorama is exactly these two sets
     * together.
     */
    public boolean is360Panorama() {
        return subType == 33 || subType == 35;
    }

    public boolean is180Panorama() {
        return subType == 34 || subType == 36;
    }

    /**
     * 智能家居设备（可添加传感器）
     */
    public boolean isSmartHomeContatct() {
        // Only contactType 7 with one of these four subtypes counts.
        return contactType == 7 && (subType == 8 || subType == 18 || subType == 28 || subType == 31);
    }

    /**
     * 门铃、车库灯(功能位8)、卡片机和全景设备不能摇头
     */
    public boolean isSupportShakeHead() {
        // While configFunction is still -1, isSupportFunction(8) is false, so only the type codes
        // decide.
        if (contactType == 5 || isSupportFunction(8)) {
            return false;
        }
        if (contactType == 7) {
            switch (subType) {
                case 1: case 2: case 3:
                case 11: case 12: case 13:
                case 21: case 22: case 23:
                case 33: case 34: case 35: case 36:
                    return false;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * configFunction 的第function位是否为1
     */
    public boolean isSupportFunction(int function) {
        // Without this check -1, whose bits are all 1, would report every function as supported.
        // Example: configFunction 0x100 sets only bit 8.
        if (configFunction == -1) {
            return false;
        }
        return ((configFunction >> function) & 0x1) == 1;
    }

    public int getConfigFunction() {
        return configFunction;
    }

    public void setConfigFunction(int configFunction) {
        this.configFunction = configFunction;
    }

    public void setAckFlag(int ackFlag) {
        this.ackFlag = ackFlag;
    }

    public ContactConfig getContactConfig() {
        return contactConfig;
    }

    public void setContactConfig(ContactConfig contactConfig) {
        this.contactConfig = contactConfig;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getDropFlag() {
        return dropFlag;
    }

    public void setDropFlag(int dropFlag) {
        this.dropFlag = dropFlag;
    }

    public long getDefenceFlag() {
        return defenceFlag;
    }

    public void setDefenceFlag(int defenceFlag) {
        this.defenceFlag = defenceFlag;
    }

    public int getCustomId() {
        return customId;
    }

    public void setCustomId(int customId) {
        this.customId = customId;
    }

    public String getMac() {
        // An empty or null MAC reads as twelve zeros, and DataManager saves this value, so a
        // stored contact never has an empty mac column.
        if (TextUtils.isEmpty(mac)) {
            return "000000000000";
        }
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getCutRatio() {
        return cutRatio;
    }

    public void setCutRatio(int cutRatio) {
        this.cutRatio = cutRatio;
    }

    public int getCutXValue() {
        return cutXValue;
    }

    public void setCutXValue(int cutXValue) {
        this.cutXValue = cutXValue;
    }

    public int getCutYValue() {
        return cutYValue;
    }

    public void setCutYValue(int cutYValue) {
        this.cutYValue = cutYValue;
    }

    public String getAlarmDeadline() {
        return alarmDeadline;
    }

    public void setAlarmDeadline(String alarmDeadline) {
        this.alarmDeadline = alarmDeadline;
    }

    public String getAlarmPhone() {
        return alarmPhone;
    }

    public void setAlarmPhone(String alarmPhone) {
        this.alarmPhone = alarmPhone;
    }

    public String getStorageDeadline() {
        return storageDeadline;
    }

    public void setStorageDeadline(String storageDeadline) {
        this.storageDeadline = storageDeadline;
    }

    public String getLiveDeadline() {
        return liveDeadline;
    }

    public void setLiveDeadline(String liveDeadline) {
        this.liveDeadline = liveDeadline;
    }

    @Override
    public String toString() {
        // The passwords, address and service fields are left out of the text.
        return "Contact{contactName='" + contactName + "', contactId='" + contactId
                + "', contactType=" + contactType + ", subType=" + subType
                + ", activeUser='" + activeUser + "', onLineState=" + onLineState
                + ", mode=" + mode + ", permission=" + permission
                + ", modifyTime='" + modifyTime + "', dropFlag=" + dropFlag + '}';
    }
}
