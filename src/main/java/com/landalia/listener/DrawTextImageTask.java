package com.landalia.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stamps a picture (the live view's time text, taken from its drawing cache) onto the top left
 * corner of a screenshot file, in the background, then sends message 1000 to the handler. The
 * message is sent even when nothing could be stamped, so the screenshot is still shown.
 */
public class DrawTextImageTask extends AsyncTask<String, Void, Boolean> {
    public static final int MSG_DRAW_DONE = 1000;

    private Handler handler;
    private Bitmap textBitmap;
    private Context context;

    public DrawTextImageTask(Handler handler, Bitmap textBitmap, Context context) {
        this.handler = handler;
        // The drawing cache is reused by its view, so a copy is drawn.
        this.textBitmap = (textBitmap != null && !textBitmap.isRecycled()) ? textBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (params.length == 0 || params[0] == null || textBitmap == null) {
            return false;
        }
        File file = new File(params[0]);
        if (!file.exists()) {
            return false;
        }
        Bitmap shot = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (shot == null) {
            return false;
        }
        Bitmap stamped = shot.copy(Bitmap.Config.ARGB_8888, true);
        shot.recycle();
        if (stamped == null) {
            return false;
        }
        int margin = (int) (8 * context.getResources().getDisplayMetrics().density);
        Canvas canvas = new Canvas(stamped);
        canvas.drawBitmap(textBitmap, margin, margin, null);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return stamped.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
            stamped.recycle();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_DRAW_DONE);
        }
    }
}
