/*
 * Sends images and web links to the WeChat session scene through a lazily created singleton that
 * shares one static IWXAPI. Every getInstance call replaces that API object. An image is sent by
 * path with a 100x100 thumbnail. A link is sent as a webpage object titled by the caller, with the
 * launcher icon as its thumbnail.
 */
package com.valtano.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

class WeixinFriend implements ShareTarget {

	private static WeixinFriend instance;
	private static IWXAPI api;

	
	private WeixinFriend() {
		
	}
	
	public static WeixinFriend getInstance() {
		// Only instance creation is synchronized; the api assignment below runs unguarded on every
		// call.
		synchronized (WeixinFriend.class) {
			if (instance == null) instance = new WeixinFriend();
		}
		api = WXAPIFactory.createWXAPI(MyApp.app, "YOUR_WECHAT_SHARE_APP_ID");
		return instance;
	}

	@Override
	public final void shareImage(String file) {
		WXImageObject imageObject = new WXImageObject();
		// WeChat receives the image by file path; decoding here only builds the thumbnail.
		imageObject.setImagePath(file);
		
		Bitmap bmp = BitmapFactory.decodeFile(file);
		// A file that fails to decode gives null, and nothing is shared.
		if (bmp == null) return;
		// Forces a 100x100 thumbnail and distorts non-square images.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;
		msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// The session scene sends to a single chat, unlike WeixinCircle's timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
		// The original bitmap is recycled after sendReq, once its thumbnail bytes are built.
		bmp.recycle();
	}

	@Override
	public void shareText(String text) {

	}

	@Override
	public final void shareLink(String url, String title, String description) {
		AppLogger.logToFile("share.txt", "分享链接了");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		Bitmap thumb = BitmapFactory.decodeResource(MyApp.app.getResources(), R.mipmap.ic_launcher);
		msg.thumbData = Utils.bmpToByteArray(thumb, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Gives each request a distinct transaction id built from mThreeNum and the current time
		// in milliseconds.
		req.transaction = NpcCommon.mThreeNum+"_"+System.currentTimeMillis()+"_webpage";
		req.scene = SendMessageToWX.Req.WXSceneSession;
		req.message = msg;
		api.sendReq(req);
	}

}
