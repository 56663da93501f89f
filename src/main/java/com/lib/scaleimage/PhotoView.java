package com.lib.scaleimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.landalia.utils.LocalRecUtils;

/**
 * A zoomable photo (PhotoViewAttacher) shown from a file; a single tap goes to the photo click
 * listener.
 */
public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void setPhotoClicked(OnPhotoClickListener listener) {
        attacher.gestureListener.photoClickListener = listener;
    }

    /** the picture file at path; for a video, the picture of its first frame */
    public void setUrlFromFile(String path) {
        Bitmap bitmap = decode(path);
        if (bitmap == null) {
            bitmap = decode(LocalRecUtils.getVideoFileFirstFrameImg(path));
        }
        setImageBitmap(bitmap);
    }

    /** decoded at about the screen's size, null when it is not a picture */
    private Bitmap decode(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int screen = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= screen) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }
}
