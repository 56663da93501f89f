/*
 * Plain serializable record of a text message from a device; its public fields are read and
 * written directly.
 */
package com.landalia.data;

import java.io.Serializable;

/**
 * 设备发来的文字消息
 */
public class Message implements Serializable {
    public int id;
    public String activeUser;
    public String fromId;
    public String toId;
    public String msg;
    public String msgTime;
    // 消息标记，设备发来的为"-1"
    public String msgFlag;
    // 读取状态
    public String msgState;
}
