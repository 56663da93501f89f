/*
 * Holds the fields shared by system and share messages, with msgType telling the two apart.
 * Messages sort newest first by receiveTime, are equal when messageId and msgType match, and count
 * as read only when readState is 1.
 */
package com.message;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseMessage implements Serializable, Comparable {
    public long receiveTime;  // 消息接收的时间戳
    public int readState; // 阅读状态，如果已经阅读，该值为1
    public int showState; // 显示状态
    public String topicType; //消息类型
    public String title; // 消息标题
    public String summary; // 消息摘要
    public String content; // 消息内容
    public int msgType;// 规定消息类型，有两种，系统消息 1 和分享类型 2
    public String messageId; // 消息ID

    /**
     * Returns 1 when the other message is newer, so Collections.sort puts the larger receiveTime
     * first; for example, times 100 and 200 sort as 200, 100.
     */
    @Override
    public int compareTo(Object obj) {
        BaseMessage msg = (BaseMessage) obj;
        if (msg.receiveTime > this.receiveTime) {
            return 1; // 倒序
        } else if (msg.receiveTime < this.receiveTime) {
            return -1;
        } else {
            return 0;
        }
    }


    public final boolean isRead() {
        return readState == 1;
    }

    public BaseMessage() {

    }

    public final String getTopicType() {
        // An empty, null or literal "null" topic type is reported as "1".
        if (TextUtils.isEmpty(topicType) || "null".equals(topicType)) {
            return "1";
        }
        return topicType;
    }

    @Override
    public String toString() {

        return "BaseMessage{" +
                "recieveTime=" + receiveTime +
                ", isRead=" + readState +
                ", isShow=" + showState +
                ", topicType='" + topicType + '\'' +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", content='" + content + '\'' +
                ", msgType=" + msgType +
                ", mesgId='" + messageId + '\'' +
                '}';

    }

    /**
     * Equality ignores every field except messageId and msgType, so list contains and remove match
     * a message with the same id and type even if its content differs.
     */
    @Override
    public boolean equals(Object obj) {
        BaseMessage tM = (BaseMessage) obj;

        if (tM.messageId.equals(this.messageId) && tM.msgType == this.msgType) {
            return true;
        }
        return false;
    }
}
