/*
 * Runs the update check off the calling thread and reports the outcome to the given Handler. When
 * an update is needed it sends message what 18, carrying the Chinese text if Utils.isZh holds and
 * the default text otherwise. When no update is needed it sends what 17 with no payload.
 */
package com.landalia.thread;

import android.os.Handler;
import android.os.Message;

import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.Utils;
import com.p2p.core.update.UpdateChecker;

public class UpdateCheckVersionThread extends Thread {
	Handler handler;
	public UpdateCheckVersionThread(Handler handler) {
		this.handler=handler;
	}

	boolean isNeedUpdate = false;
	@Override
	public void run() {
		try {
			isNeedUpdate = UpdateChecker.getInstance().checkNeedUpdate(MyApp.app, NpcCommon.mThreeNum);
			if (isNeedUpdate) {
				Message msg = new Message();
				msg.what=18;
				if (Utils.isZh(MyApp.app)) {
					msg.obj=UpdateChecker.getInstance().getZhUpdateMessage(MyApp.app, NpcCommon.mThreeNum);
				}else {
					msg.obj=UpdateChecker.getInstance().getDefaultUpdateMessage(MyApp.app, NpcCommon.mThreeNum);
				}
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what=17;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any exception is only printed, so in that case the handler receives no message at
			// all.
			e.printStackTrace();
		}
	}
}
