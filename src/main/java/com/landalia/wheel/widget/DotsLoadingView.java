/*
 * Draws a vertical column of five dots that light up one after another from the bottom while
 * loading is running. start() launches a worker thread that posts one animation step to the UI
 * thread every 800 ms. Each step advances the shared counter num, recolors the paints in the
 * shared list and invalidates the view. onDraw paints the dots only while threadFlag is set, so
 * stop() both ends the worker loop and blanks the view. stop() does nothing unless start() has run
 * since the last stop.
 */
package com.landalia.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valtatro.R;

import java.util.ArrayList;
import java.util.List;

public class DotsLoadingView extends View {
    private int width,height;
    /**
     * Used only until the first onMeasure replaces it with height / 22.
     */
    private int radius = 20;
    private Paint paint1,paint2,paint3,paint4,paint5;
    /**
     * Holds paint1 to paint5 in that order; index 0 is drawn as the bottom dot and index 4 as the
     * top one.
     */
    private List<Paint> paints ;
    /**
     * Keeps the worker loop alive and gates drawing; it is volatile because the worker thread
     * reads it while the UI thread changes it.
     */
    private volatile boolean threadFlag;
    /**
     * The current worker; an older worker sees it is no longer this value and leaves its loop.
     */
    private volatile MyThread mThread;
    private boolean start;
    /**
     * Counts animation steps; num % 6 chooses which dots are lit.
     */
    private int num;

    public DotsLoadingView(Context context) {
        this(context,null);
    }

    public DotsLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DotsLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paints = new ArrayList<Paint>();
        paint1 = new Paint() ;
        // Every dot starts in the same color that the num % 6 == 0 step restores, so no dot is lit
        // before the first step.
        paint1.setColor(getResources().getColor(R.color.fragment_bacground));
        paint1.setAntiAlias(true);
        paint1.setStyle(Paint.Style.FILL_AND_STROKE);
        paint2 = new Paint() ;
        paint2.setColor(getResources().getColor(R.color.fragment_bacground));
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.FILL_AND_STROKE);
        paint3 = new Paint() ;
        paint3.setColor(getResources().getColor(R.color.fragment_bacground));
        paint3.setAntiAlias(true);
        paint3.setStyle(Paint.Style.FILL_AND_STROKE);
        paint4 = new Paint() ;
        paint4.setColor(getResources().getColor(R.color.fragment_bacground));
        paint4.setAntiAlias(true);
        paint4.setStyle(Paint.Style.FILL_AND_STROKE);
        paint5 = new Paint() ;
        paint5.setColor(getResources().getColor(R.color.fragment_bacground));
        paint5.setAntiAlias(true);
        paint5.setStyle(Paint.Style.FILL_AND_STROKE);

        paints.add(paint1);
        paints.add(paint2);
        paints.add(paint3);
        paints.add(paint4);
        paints.add(paint5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Five dots spaced five radii apart span exactly 22 radii, from the top edge at 0 to the
        // bottom edge at 22r. With height 220 the radius is 10, the centers are at 210, 160, 110,
        // 60 and 10, and the bottom edge touches 220.
        radius = height / 22;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(threadFlag){
            for(int i = 0 ; i < paints.size();i++ ){
            // Center y is radius + 5 * radius * (4 - i), so i = 0 sits lowest and i = 4 sits
            // highest; x is always the horizontal middle.
            canvas.drawCircle(width/2, radius+radius*5*(paints.size()-1-i), radius, paints.get(i));
            }
        }
    }
    
    public void start(){
        threadFlag = true;
        start = true;
        // The MyThread constructor resets num to 0, so the first posted step is case 1.
        mThread = new MyThread(this);
        mThread.start();
    }
    
    public void stop(){
        if(start){
            threadFlag = false;
            start = false;
            // Because threadFlag is now false, the invalidate makes onDraw draw nothing, which
            // hides the dots.
            num=0;
            invalidate();
        }
    }

    class MyThread extends Thread{
        private DotsLoadingView view;
        public MyThread(DotsLoadingView dotsView) {
            this.view = dotsView;
            num = 0;
        }
        public void run() {
            super.run();
            // Exits when stop() clears threadFlag, or when a later start() has replaced mThread,
            // so only one worker keeps posting steps.
            while (threadFlag && view.mThread == this) {
                if(start){
                    // Paint changes and invalidate happen inside a Runnable posted to the view, so
                    // they run on the UI thread that onDraw uses.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            num++;
                            // Steps 1 to 5 light dots cumulatively from the bottom: each case
                            // lights its own dot and resets only the dots above it. Step 0 clears
                            // them all. For example, num = 8 gives 8 % 6 = 2, which leaves dots 1
                            // and 2 lit.
                            switch (num%6) {
                                case 0:
                                    for (int i = 0; i <paints.size() ; i++) {
                                        paints.get(i).setColor(getResources().getColor(R.color.fragment_bacground));
                                    }
                                    break;
                                case 1:
                                    paint1.setColor(getResources().getColor(R.color.calling_dots1));
                                    for (int i = 1; i <paints.size() ; i++) {
                                        paints.get(i).setColor(getResources().getColor(R.color.fragment_bacground));
                                    }
                                    break;
                                case 2:
                                    paint2.setColor(getResources().getColor(R.color.calling_dots2));
                                    for (int i = 2; i <paints.size() ; i++) {
                                        paints.get(i).setColor(getResources().getColor(R.color.fragment_bacground));
                                    }
                                    break;
                                case 3:
                                    paint3.setColor(getResources().getColor(R.color.calling_dots3));
                                    for (int i = 3; i <paints.size() ; i++) {
                                        paints.get(i).setColor(getResources().getColor(R.color.fragment_bacground));
                                    }
                                    break;
                                case 4:
                                    paint4.setColor(getResources().getColor(R.color.calling_dots4));
                                    for (int i = 4; i <paints.size() ; i++) {
                                        paints.get(i).setColor(getResources().getColor(R.color.fragment_bacground));
                                    }
                                    break;
                                case 5:
                                    // The top dot has no dots above it, so nothing needs
                                    // resetting.
                                    paint5.setColor(getResources().getColor(R.color.calling_dots5));
                                    break;
                                default:
                                    break;
                            }
                            view.invalidate();
                        };
                    });
                    try {
                        // At 800 ms per step, a full six-step cycle takes about 4.8 seconds.
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }}
                }
            }
        }
}
