/*
 * Sends an image file or text to LINE with an ACTION_SEND intent limited to LINE's package. A link
 * is sent as text. If LINE is not installed, startActivity throws ActivityNotFoundException to the
 * caller.
 */
package com.valtano.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.hdl.log.AppLogger;
import com.landalia.global.MyApp;

public final class LineShare implements ShareTarget {

	@Override
	public final void shareImage(String file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		if (bitmap == null) {
			return;
		}
    	Intent intent=new Intent();     
    	intent.setAction(Intent.ACTION_SEND);  
    	intent.setPackage("jp.naver.line.android");
    	// The bitmap is written to the media store to get a URI that LINE can read. After that it
    	// is no longer needed, which is why it is recycled once the intent is started.
    	Uri uri =Uri.parse(MediaStore.Images.Media.insertImage(MyApp.app.getContentResolver(), bitmap, null, null));  
    	intent.putExtra(Intent.EXTRA_STREAM, uri);  
    	intent.setType("image/jpeg");
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	MyApp.app.startActivity(intent);  
    	bitmap.recycle();
	}

	@Override
	public final void shareText(String text) {
		AppLogger.log("分享文本了");
		AppLogger.log("分享到LINE了"+text);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setPackage("jp.naver.line.android");
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApp.app.startActivity(intent);
	}

	@Override
	public final void shareLink(String url, String title, String description) {
		// For example, title "Hi" and url "u" send "Hi\nu"; a null or empty title sends just the
		// url. The description is dropped.
		shareText(TextUtils.isEmpty(title) ? url : title + "\n" + url);
	}

}
