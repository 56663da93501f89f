/*
 * Draws numbers from a DateNumericAdapter around currentItem and moves them by a pixel offset
 * while a drag or animation runs. A touch drag adds to offset; on release finishScrolling rounds
 * offset to whole items, passes the new index through setCurrentItem, which wraps or clamps it,
 * and resets offset to zero. scroll animates offset to a target and then settles the same way. The
 * scrolling flag ensures listeners hear one start and one finish for each turn.
 */
package com.landalia.wheel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.landalia.adapter.DateNumericAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical number wheel: the current item in the middle, two neighbours above and below. A drag
 * turns it item by item; a cyclic wheel goes round from the last item to the first.
 */
public class WheelView extends View {
    /**
     * Item height is the view height divided by this; onDraw also draws one extra row beyond each
     * edge so rows sliding in during a drag are already filled.
     */
    private static final int VISIBLE_ITEMS = 5;
    private DateNumericAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /** pixels the items are moved by a drag or scroll() in progress */
    private float offset;
    private float lastY;
    private boolean scrolling;
    private ValueAnimator animator;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void setViewAdapter(DateNumericAdapter adapter) {
        this.adapter = adapter;
        // Applies the kept index again so it is wrapped or clamped to the new adapter's size.
        setCurrentItem(currentItem);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** a cyclic wheel takes any index modulo its size, another one the nearest valid index */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            // With no items only negatives are corrected, so an index of 7 is kept until an
            // adapter arrives; a non-cyclic adapter of 5 items then makes it 4.
            currentItem = Math.max(0, index);
        } else if (cyclic) {
            // The double modulo also handles negatives: index -1 with 12 items gives ((-1 % 12) +
            // 12) % 12 = 11.
            currentItem = ((index % count) + count) % count;
        } else {
            // With 12 items, 15 becomes 11 and -3 becomes 0.
            currentItem = Math.max(0, Math.min(count - 1, index));
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setCurrentItem(currentItem);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** turns the wheel by itemsToScroll items within time ms */
    public void scroll(int itemsToScroll, int time) {
        // Cancelling a running animation also fires its onAnimationEnd, which settles that turn
        // and reports its finish before this one starts, so from is 0 again.
        if (animator != null) {
            animator.cancel();
        }
        startScrolling();
        final float from = offset;
        // The target is measured from zero: scroll(2, 300) with 100-px items animates offset to
        // 200, and finishing rounds 200 / 100 to 2 items.
        final float to = itemsToScroll * itemHeight();
        animator = ValueAnimator.ofFloat(from, to);
        // A negative time is treated as 0.
        animator.setDuration(Math.max(0, time));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when the animation is cancelled, so offset is set to the full target
                // either way before it is settled.
                offset = to;
                finishScrolling();
            }
        });
        animator.start();
    }

    private float itemHeight() {
        int h = getHeight();
        // Before layout the height is 0; the fallback of twice the text size is the row height
        // onMeasure asks for.
        return h > 0 ? (float) h / VISIBLE_ITEMS : paint.getTextSize() * 2;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            // Walks a copy, so a listener may add listeners during its callback without breaking
            // the loop.
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    /** the items moved settle on the nearest one */
    private void finishScrolling() {
        // Rounds to the nearest item: with 100-px items, 130 px gives 1, 160 gives 2 and -60 gives
        // -1.
        int items = Math.round(offset / itemHeight());
        offset = 0;
        setCurrentItem(currentItem + items);
        // A tap with no move also reaches here; the index is still settled, but no listener is
        // told because no turn started.
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    animator.cancel();
                }
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                startScrolling();
                // dragging up shows the following items
                offset += lastY - event.getY();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishScrolling();
                break;
        }
        // Consuming every action keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows, each twice the text size: 18 sp at density 2 is 36 px of text, so
        // 360 px, unless the parent's spec limits it.
        int h = (int) (paint.getTextSize() * 2 * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        float itemH = itemHeight();
        // Whole items go into the index and only the remainder moves pixels: offset 250 with
        // 100-px rows gives shift 2 and rest 50.
        int shift = (int) (offset / itemH);
        float rest = offset - shift * itemH;
        int count = adapter.getItemsCount();
        float centerY = getHeight() / 2f;
        // i runs from -3 to 3, the five visible rows plus one beyond each edge.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + shift + i;
            if (cyclic) {
                // Without wrapping the index may fall below 0 or past the last item; it is passed
                // on as it is, and a null text leaves that row blank.
                index = ((index % count) + count) % count;
            }
            String text = adapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemH - rest;
            // Only the middle row is black; during a drag that is the item at currentItem + shift.
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting half of descent plus ascent puts the middle of the glyphs on y instead
            // of the baseline.
            canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
