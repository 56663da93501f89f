/*
 * ImageView that shows the stored header picture for an alarm and falls back to the bundled
 * header_icon when that picture cannot be loaded.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valtatro.R;
import com.landalia.global.NpcCommon;
import com.landalia.utils.ImageUtils;

import java.io.File;

public class AlarmHeaderView extends ImageView {
	public AlarmHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	Bitmap tempBitmap;
	
	//更新报警icon
	public void updateImage(String contactId, String name) {
		try {
			// Reads name + ".jpg" from the alarm header folder for NpcCommon.mThreeNum, asking
			// ImageUtils for 200 by 200. Any exception here switches to the default icon in the
			// catch block.
			tempBitmap = ImageUtils.getBitmap(new File("/sdcard/screenshot/tempHead/alarm/"+NpcCommon.mThreeNum+"/"+name+".jpg"), 200, 200);
			setImageBitmap(tempBitmap);
		} catch (Exception e) {
			tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.header_icon);
			setImageBitmap(tempBitmap);
		}
	}
}
