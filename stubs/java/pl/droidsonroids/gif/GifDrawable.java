/* Stand-in for android-gif-drawable (its native decoder does not run here): GifDrawable. It shows the first
   frame of the GIF it was made from (decoded with BitmapFactory); reset() starts the animation from the beginning,
   seekTo(int) seeks to a time in ms, stop() stops it. With one frame shown, starting only changes the running
   state that the drawable reports, and seeking only redraws it. */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class GifDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap frame;
    private boolean running = false;

    public GifDrawable(Resources res, int id) {
        this.frame = id == 0 ? null : BitmapFactory.decodeResource(res, id);
    }

    /** Starts the animation from its beginning. */
    public void reset() {
        start();
    }

    /** Seeks to position ms of the animation. */
    public void seekTo(int position) {
        invalidateSelf();
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return frame == null ? -1 : frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame == null ? -1 : frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
