/* Stand-in for the InkPageIndicator library (not served): one dot per page of the ViewPager it is given,
   the current page's dot filled, redrawn when the page or the adapter's page count changes. */
package com.pixelcan.inkpageindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class InkPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;
    private ViewPager pager;
    private int pageCount;
    private int currentPage;

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot size is fixed at 8 dp and the colours at white and light grey. The library reads
        // diameter, gap and colours from XML attributes, which this stub ignores.
        dot = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The filled dot jumps to the new page with no transition, unlike the library,
                // which animates the move.
                currentPage = position;
                invalidate();
            }
        });
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    update();
                }
            });
        }
        update();
    }

    private void update() {
        pageCount = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (pageCount * dot * 2) + getPaddingLeft() + getPaddingRight();
        int h = (int) (dot * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = (getWidth() - pageCount * dot * 2) / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == currentPage ? Color.WHITE : Color.LTGRAY);
            canvas.drawCircle(left + dot * (2 * i + 1), getHeight() / 2f, dot / 2, paint);
        }
    }
}
