/*
 * Sends images and web links to the WeChat timeline scene through a lazily created singleton. Each
 * getInstance call rebuilds the static IWXAPI with the share app id. An image goes as its file
 * path plus a 100x100 thumbnail. A link goes as a webpage object with the launcher icon as its
 * thumbnail.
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

class WeixinCircle implements ShareTarget {

	private static WeixinCircle instance;
	private static IWXAPI api;

	
	private WeixinCircle() {
		
	}
	
	public static WeixinCircle getInstance() {
		// The lock covers only creating the instance; api is reassigned outside it on every call.
		synchronized (WeixinCircle.class) {
			if (instance == null) instance = new WeixinCircle();
		}
		api = WXAPIFactory.createWXAPI(MyApp.app, "YOUR_WECHAT_SHARE_APP_ID");
		return instance;
	}

	@Override
	public final void shareImage(String file) {
		WXImageObject imageObject = new WXImageObject();
		// The full image travels by file path; the decoded bitmap only feeds the thumbnail.
		imageObject.setImagePath(file);
		
		Bitmap bmp = BitmapFactory.decodeFile(file);
		// A file that fails to decode gives null, and nothing is shared.
		if (bmp == null) return;
		// Scales the image to a 100x100 thumbnail whatever its aspect ratio.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;
		msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// The timeline scene is the only difference from WeixinFriend's requests.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
		// Only the decoded original is recycled here; the thumbnail was already turned into bytes.
		bmp.recycle();
	}

	@Override
	public void shareText(String text) {

	}

	@Override
	public final void shareLink(String url, String title, String description) {
		AppLogger.logToFile("share.txt", "分享链接了："+url);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		Bitmap thumb = BitmapFactory.decodeResource(MyApp.app.getResources(), R.mipmap.ic_launcher);
		msg.thumbData = Utils.bmpToByteArray(thumb, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tags the request, for example "123_<millis>_webpage" when mThreeNum is 123, so each link
		// share gets its own transaction string.
		req.transaction = NpcCommon.mThreeNum+"_"+System.currentTimeMillis()+"_webpage";
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		req.message = msg;
		api.sendReq(req);
	}

}
