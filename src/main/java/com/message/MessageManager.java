/*
 * Keeps one in-memory list of system and share messages for the active user and mirrors each add,
 * remove and read-state update through DataManager. The constructor clears the static lists and
 * reloads them when NpcCommon.mThreeNum is set, drops messages older than 30 days, and sorts the
 * rest newest first. addMessage stores a new message, then raises a notification, a popup or a
 * broadcast depending on its type, its showOption and whether the app is in the background. The
 * lookups walk the sorted list and return the first match, so the newest matching message wins.
 * The lists are static, so every MessageManager instance shares them.
 */
package com.message;

import android.content.Intent;
import android.text.TextUtils;

import com.landalia.data.DataManager;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.NotificationManagerUtil;
import com.landalia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MessageManager {

    /**
     * Public and mutable; both init and getInstance assign it.
     */
    public static MessageManager instance;
    /**
     * Shared by all instances. The constructor reloads it, and getMessages hands out this same
     * list.
     */
    private static List<BaseMessage> messages = new ArrayList<BaseMessage>(); // 所有消息
    private static List<SystemMessage> systemMessages = new ArrayList<SystemMessage>();
    private static List<ShareMessage> shareMessages = new ArrayList<ShareMessage>();

    /**
     * Written only by isAllRead.
     */
    private boolean allRead = true;

    /**
     * Created lazily on the first call, which is when the constructor's reload runs.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * Reloads the active user's messages from storage into the shared list.
     */
    public static void init() {
        // Replacing the instance runs the constructor again, which clears and reloads the shared
        // lists.
        instance = new MessageManager();
    }

    public MessageManager() {
        // With an empty mThreeNum nothing is cleared or loaded, so the lists keep whatever they
        // already held.
        if (!TextUtils.isEmpty(NpcCommon.mThreeNum)) {
            if (systemMessages != null)
                systemMessages.clear();
            if (messages != null)
                messages.clear();

            // The system list is replaced by the returned list rather than filled. messages
            // receives both result lists before expired entries are purged and the list is sorted.
            systemMessages = DataManager.findSysMessageByActiveUser(
                    MyApp.app, NpcCommon.mThreeNum);
            messages.addAll(systemMessages);
            List<ShareMessage> list = DataManager
                    .findShareMessageByActiveUser(MyApp.app,
                            NpcCommon.mThreeNum);

            messages.addAll(list);
            removeExpiredMessages();
            Collections.sort(messages);
        }
    }

    public static void removeMessage(BaseMessage msg) {
        // contains and remove use BaseMessage.equals, so any object with the same messageId and
        // msgType removes the stored one. Types other than 1 and 2 are left in place.
        if (messages.contains(msg)) {
            if (msg.msgType == 1) {
                DataManager.deleteSysMessage(MyApp.app, msg.messageId);
                messages.remove(msg);
            } else if (msg.msgType == 2) {
                DataManager.deleteShareMessage(MyApp.app, msg.messageId);
                messages.remove(msg);
            }
        }
    }

    public synchronized void addMessage(BaseMessage msg) {
        // A message with an already stored id and type is ignored, so a repeated delivery neither
        // stores nor notifies again.
        if (messages.contains(msg)) {
            return;
        }

        if (msg.msgType == 1) {
            SystemMessage mMessage = (SystemMessage) msg;
            DataManager.insertSysMessage(MyApp.app, mMessage);
            messages.add(msg);

            if (Utils.isBackground(MyApp.app)) {
                // In the background, only showOption "2" notifies, and only when receiveTime
                // differs from the last notified time by more than 2000 ms either way. For
                // example, with stored 10000, a new 11500 differs by 1500, so there is no
                // notification and 10000 stays stored; a new 12500 notifies and stores 12500.
                if (mMessage.showOption.equals("2")) {
                    long spTime = SharedPreferencesManager.getInstance()
                            .getSystemCenterTime(MyApp.app);

                    if (msg.receiveTime - spTime > 2000L
                            || msg.receiveTime - spTime < -2000L) {
                        NotificationManagerUtil.getInstance().showNotification(
                                mMessage);
                        SharedPreferencesManager.getInstance()
                                .putSystemCenterTime(MyApp.app,
                                        msg.receiveTime);
                    }
                }
            } else {
                // In the foreground, only showOption "1" triggers the popup broadcast carrying the
                // message.
                if (mMessage.showOption.equals("1")) {
                    Intent intent = new Intent();
                    intent.setAction("com.valtatro.SHOW_SYSTEM_MESSAGE_POPUP");
                    intent.putExtra("SystemMesgCenter", msg);
                    MyApp.app.sendBroadcast(intent);
                }
            }
        } else if (msg.msgType == 2) {
            // Share messages are broadcast whatever the app state.
            DataManager.insertShareMessage(MyApp.app, (ShareMessage) msg);
            messages.add(msg);
            Intent intent = new Intent();
            intent.setAction("SHARE_MESSAGE");
            intent.putExtra("shareMsg", msg);
            MyApp.app.sendBroadcast(intent);
        }
        // Re-sorting keeps the newest-first order that the lookups rely on.
        Collections.sort(messages);
    }

    public synchronized void updateReadState(BaseMessage toRead) {
        // Only persists the message as given; readState itself is not changed here. Messages not
        // in the list are ignored.
        if (messages.contains(toRead)) {
            if (toRead.msgType == 1) {
                DataManager.updateSysMessageReadState(MyApp.app,
                        (SystemMessage) toRead);
            } else if (toRead.msgType == 2) {
                DataManager.updateShareMessageReadState(MyApp.app,
                        (ShareMessage) toRead);
            }
        }
    }

    /**
     * Returns the newest system message with showOption "1", showState 1 and readState not 1, or
     * null if there is none.
     */
    public static SystemMessage getUnreadSystemMessage() {
        SystemMessage SystemMessage = null;
        Iterator<BaseMessage> iterator = messages.iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                BaseMessage BaseMessage = null;
                BaseMessage = iterator.next();
                if (BaseMessage.msgType == 1) {
                    SystemMessage = (SystemMessage) BaseMessage;

                    if (SystemMessage.showOption.equals("1")
                            && SystemMessage.showState == 1) {
                        if (!SystemMessage.isRead()) {
                            return SystemMessage;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the newest unread share message whose displayOption equals OPTION_ON, or null if
     * there is none.
     */
    public static ShareMessage getUnreadShareMessage() {
        ShareMessage shareMsg = null;
        Iterator<BaseMessage> iterator = messages.iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                BaseMessage BaseMessage = null;
                BaseMessage = iterator.next();
                if (BaseMessage.msgType == 2) {
                    shareMsg = (ShareMessage) BaseMessage;
                    if (!shareMsg.isRead()
                            && shareMsg.displayOption
                            .equals(ShareMessage.OPTION_ON)) {
                        return shareMsg;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches on both type 1 and messageId, and returns null when nothing matches.
     */
    public static SystemMessage getSystemMessageById(String id) {
        SystemMessage SystemMessage = null;
        Iterator<BaseMessage> iterator = messages.iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                BaseMessage BaseMessage = null;
                BaseMessage = iterator.next();
                if (BaseMessage.msgType == 1) {
                    if (BaseMessage.messageId.equals(id)) {
                        SystemMessage = (SystemMessage) BaseMessage;
                        return SystemMessage;
                    }
                }
            }
        }
        return SystemMessage;
    }

    /**
     * The same search for share messages, which are type 2.
     */
    public static ShareMessage getShareMessageById(String id) {
        ShareMessage shareMsg = null;
        Iterator<BaseMessage> iterator = messages.iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                BaseMessage BaseMessage = iterator.next();
                if (BaseMessage.msgType == 2) {
                    if (BaseMessage.messageId.equals(id)) {
                        shareMsg = (ShareMessage) BaseMessage;
                        return shareMsg;
                    }
                }
            }
        }
        return shareMsg;
    }

    /**
     * Returns the live list, so callers see the shared state and can change it.
     */
    public static List<BaseMessage> getMessages() {
        return messages;
    }

    /**
     * 判断myMessage是否全部已读
     */
    public final boolean isAllRead() {
        // An empty list counts as all read; otherwise the loop stops at the first unread message.
        allRead = true;
        if (messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                if (!messages.get(i).isRead()) {
                    allRead = false;
                    break;
                }
            }
        } else {
            allRead = true;
        }
        return allRead;

    }

    /**
     * 移除本地已经过期的消息
     */
    private static void removeExpiredMessages() {
        // gap is in milliseconds. A message received 31 days ago has a gap of 2678400000, which is
        // above the threshold, so it is deleted and removed.
        long current = System.currentTimeMillis();
        List<BaseMessage> temp = new ArrayList<BaseMessage>();
        for (int i = 0; i < messages.size(); i++) {
            BaseMessage message = messages.get(i);
            long gap = current - message.receiveTime;
            if (gap >= 2592000000L) { // 30天
                // Old messages of types other than 1 and 2 are kept.
                if (message.msgType == 1) {
                    DataManager
                            .deleteSysMessage(MyApp.app, message.messageId);
                    temp.add(message);
                } else if (message.msgType == 2) {
                    DataManager.deleteShareMessage(MyApp.app,
                            message.messageId);
                    temp.add(message);
                }
            }
        }
        // Removal waits until after the loop, so the indexed walk does not skip elements while the
        // list shrinks.
        messages.removeAll(temp);
    }
}
