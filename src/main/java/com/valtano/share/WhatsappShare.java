package com.valtano.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.hdl.log.AppLogger;
import com.landalia.global.MyApp;

/**
 * Shares to WhatsApp through ACTION_SEND intents limited to its package. Without WhatsApp,
 * startActivity throws ActivityNotFoundException.
 */
public final class WhatsappShare implements ShareTarget {
	private static final String WHATSAPP_PACKAGE = "com.whatsapp";

	@Override
	public final void shareImage(String file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		if (bitmap == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setPackage(WHATSAPP_PACKAGE);
		// WhatsApp reads the picture through the media store URI, as LINE does.
		Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(MyApp.app.getContentResolver(), bitmap, null, null));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/jpeg");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApp.app.startActivity(intent);
		bitmap.recycle();
	}

	@Override
	public final void shareText(String text) {
		AppLogger.log("分享到WhatsApp了" + text);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setPackage(WHATSAPP_PACKAGE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApp.app.startActivity(intent);
	}

	/**
	 * WhatsApp takes a link as plain text, so the title (when given) and the URL are sent as one
	 * message.
	 */
	@Override
	public final void shareLink(String url, String title, String description) {
		shareText(TextUtils.isEmpty(title) ? url : title + "\n" + url);
	}
}
