/*
 * Maps a LoginPlatform to a ShareTarget: new LINE and WhatsApp targets, or the shared WeChat
 * singletons. Any other platform, such as FACEBOOK, leaves target null, and share then does
 * nothing.
 */
package com.valtano.share;

import com.hdl.log.AppLogger;
import com.valtano.LoginPlatform;

public final class ShareDispatcher<T> {

	public ShareTarget target;
	public ShareDispatcher(LoginPlatform platform) {
		switch (platform) {
		case LINE:
			AppLogger.log("");
			target = new LineShare();
			break;

		case WHATSAPP:
			target = new WhatsappShare();
			break;
		case WEIXIN:
			target = WeixinFriend.getInstance();
			break;
		case WEXIN_CIRCLE:
			target = WeixinCircle.getInstance();
			break;
		}
	}
	
	public final void share(String file) {
		if(target != null) target.shareImage(file);
	}
}
