package com.landalia;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.global.NpcCommon;
import com.landalia.utils.Utils;
import com.p2p.core.P2PClient;

/**
 * Live view of a plain camera reached through its own hotspot (AP mode, "connectType" 1), opened
 * after the AP start succeeds. Unlike the router live view the device is called on its hotspot
 * address with its password, and the settings open without a password check, as on the AP
 * panorama screen.
 */
public class ApModeMonitorActivity extends MonitorActivity {

    @Override
    protected void callDevice() {
        SettingListener.setMonitorID(contact.contactId);
        P2PConnect.setCurrent_state(1);
        P2PConnect.setCurrent_call_id(contact.contactId);
        String pushMessage = NpcCommon.mThreeNum + ":" + getResources().getString(R.string.p2p_call_push_mesg);
        P2PClient.getInstance().P2PCall(contact.getPassword(), true, 1, contact.getIpContactId(), contact.getIpMark(),
                pushMessage, 2, contact.contactId, contact.subType, contact.videow, contact.videoh, contact.fishPos,
                Utils.ipToIntValue(contact.ipadressAddress));
    }

    @Override
    protected void onSettingsClick() {
        // Marks the hotspot connection, so the settings reach the device on its hotspot address
        // and leaving them returns to this AP live view.
        contact.mode = Contact.MODE_AP;
        openSettings();
    }

    @Override
    public int getActivityInfo_2() {
        return 140;
    }
}
