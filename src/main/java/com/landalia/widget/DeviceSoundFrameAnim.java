/*
 * Plays a looping frame animation on a transparent SurfaceView from a list of drawable resource
 * ids, one frame every 150 ms. When the surface is created a worker thread starts. While mIsDraw
 * stays true, that thread decodes the current frame, draws it at the top-left, posts it and frees
 * the bitmap. Surface destruction clears mIsDraw, and the loop ends at its next check.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valtatro.R;

/**
 * 实现序列帧动画
 */

public class DeviceSoundFrameAnim extends SurfaceView implements SurfaceHolder.Callback, Runnable
{

    private Thread mThread; // 进行绘图的线程
    /**
     * With the three default frames, a full cycle takes 3 × 150 = 450 ms.
     */
    private long mFrameSpaceTime = 150; // 定义动画帧之间的间隔时间
    /**
     * volatile because the UI thread clears it while the drawing thread reads it on each pass of
     * the loop.
     */
    private volatile boolean mIsDraw = true; // 定义是否绘图

    private int mCurrentIndext = 0; // 记录当前动画播放的帧数
    private Bitmap mBitmap;

    public int[] mBitmapResourceIds = new int[]{R.drawable.device_sound1, R.drawable.device_sound2, R.drawable.device_sound3,}; // 动画资源池

    private final SurfaceHolder mHolder;

    public DeviceSoundFrameAnim(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Placing the surface above the window with a transparent format lets what lies behind
        // show through the cleared areas of each frame.
        setZOrderOnTop(true);
        mHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    public DeviceSoundFrameAnim(Context context)
    {
        this(context, null);
    }

    public DeviceSoundFrameAnim(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (mBitmapResourceIds != null)
        {
            mIsDraw = true;
            mThread = new Thread(this);
            mThread.start();
        }

    }

    // 设置bitmap
    public void setmBitmapResourceIds(int[] mBitmapResourceIds)
    {
        // Takes effect for frames decoded afterwards; the current index is not reset.
        this.mBitmapResourceIds = mBitmapResourceIds;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        destory();
    }

    // 销毁线程
    private void destory()
    {
        mIsDraw = false;

        try
        {
            // Waits one frame interval, since the drawing loop sleeps that long between frames and
            // needs time to see the cleared flag before the surface is torn down.
            Thread.sleep(mFrameSpaceTime);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        synchronized (mHolder)
        {
            // 当执行绘图操作的时候，如果mIsDraw是true就一直执行
            while (mIsDraw)
            {
                try
                {
                    drawView();
                    Thread.sleep(mFrameSpaceTime);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void drawView()
    {
        // 获取画布用于绘图
        Canvas canvas = mHolder.lockCanvas();
        try
        {
            // CLEAR mode wipes the previous frame to transparent instead of painting over it.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // 绘制背景图片
            mBitmap = BitmapFactory.decodeResource(getResources(), mBitmapResourceIds[mCurrentIndext]);
            canvas.drawBitmap(mBitmap, 0, 0, null);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // 当绘制完毕的时候把改帧设置为下一个
            mCurrentIndext++;
            // 判断到了最后一个跳到第一个
            if (mCurrentIndext >= mBitmapResourceIds.length)
            {
                mCurrentIndext = 0;
            }
            // 解锁
            if (canvas != null)
            {
                mHolder.unlockCanvasAndPost(canvas);
            }

            // Each frame's bitmap is decoded fresh and recycled only after the canvas is posted,
            // so nothing draws from it once it is freed.
            recycle(mBitmap);
        }
    }

    // 销毁图片
    private void recycle(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            bitmap.recycle();
        }
    }
}
