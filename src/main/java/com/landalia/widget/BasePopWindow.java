/*
 * Full-width popup with a transparent background that dims its host Activity while shown.
 * showAtLocation lowers the window alpha to 0.4 before showing, and the dismiss listener set in
 * initPop restores it to 1.0. The context must be an Activity, because both steps cast it to reach
 * the window. The height comes from the constructor argument, or WRAP_CONTENT when none is given.
 */
package com.landalia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.valtatro.R;

public class BasePopWindow extends PopupWindow {

    private Context context;
    private int h;
    public BasePopWindow(Context context, int h) {
        super(context);
        this.context = context;
        initPop(h);
    }
    public BasePopWindow(Context context, AttributeSet attrs, int h) {
        super(context, attrs);
        this.context = context;
        initPop(h);
    }
    public BasePopWindow(Context context) {
        super(context);
        this.context = context;
        initPop(LayoutParams.WRAP_CONTENT);
    }

    private void initPop(int h) {
        this.setHeight(h);
        setWidth(LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.popdown_up);
        // A transparent drawable leaves the background invisible, so only the content view shows.
        PaintDrawable dw = new PaintDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
        // The popup is focusable and closes on an outside touch.
        setFocusable(true);
        setOutsideTouchable(true);
        // The popup can take keyboard input, and its window resizes when the soft keyboard
        // appears.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        // 弹出时调暗背景（showAtLocation），关闭时恢复
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                lp.alpha = 1.0f;
                ((Activity) context).getWindow().setAttributes(lp);
            }
        });
        
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        final android.view.WindowManager.LayoutParams attr = ((Activity) context).getWindow().getAttributes();
        // An alpha of 0.4 dims the whole Activity window behind the popup until onDismiss sets it
        // back to 1.0.
        attr.alpha= 0.4f;
        ((Activity) context).getWindow().setAttributes(attr);
        super.showAtLocation(parent, gravity, x, y);
    }
    
}
