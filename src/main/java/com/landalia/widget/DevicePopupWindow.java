/*
 * Pops up a list of contacts to pick a device from, plus a separate "no device" entry, and reports
 * the choice to an OnItemClickListener after dismissing itself. While the popup is visible the
 * host Activity's window is dimmed. Every show variant starts an animator taking its alpha from
 * 1.0 to 0.88, and dismiss animates it back. The outside-touch and background overrides keep those
 * two settings linked, and setContentView measures the content and hooks the Back key so the popup
 * closes on Back.
 */
package com.landalia.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.global.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 获得那个设备
 */

public class DevicePopupWindow extends PopupWindow {
    /**
     * Background used only while outside touches are enabled; kept here so it can be reapplied
     * when that setting is turned back on.
     */
    private Drawable mBackgroundDrawable;
    /**
     * Target alpha for the dimmed Activity window.
     */
    private float mShowAlpha = 0.88f;
    private Context mContext;
    private DeviceInfoAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public DevicePopupWindow(Context context, List<Contact> list) {
        mContext = context;
        initBasePopupWindow(list);
    }

    @Override
    public void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        // A background is applied only when outside touches are on, falling back to a transparent
        // one when none was given. Turning outside touches off removes the background.
        if (touchable) {
            if (mBackgroundDrawable == null) {
                // 设置默认的背景颜色
                mBackgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
            }
            super.setBackgroundDrawable(mBackgroundDrawable);
        } else {
            super.setBackgroundDrawable(null);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        mBackgroundDrawable = background;
        // Stores the drawable and reapplies it through setOutsideTouchable, so it shows only while
        // outside touches are enabled.
        setOutsideTouchable(isOutsideTouchable());
    }

    private void initBasePopupWindow(List<Contact> list) {
        setAnimationStyle(android.R.style.Animation_Dialog);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        View contentView = View.inflate(mContext, R.layout.pop_deviceinfo, null);
        contentView.findViewById(R.id.tv_device_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onItemClickListener != null) {
                    Contact c = new Contact();
                    // A contact id of "-1" marks the "no device" choice. Dismissal happens before
                    // the listener runs, on this path and on the list rows.
                    c.contactId = "-1";
                    onItemClickListener.click(v,c);
                }
            }
        });
        setContentView(contentView);
        RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.rv_deviceinfo);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        // List height depends on the list size at construction. Under 5 entries it wraps its
        // content, 5 to 7 entries get a third of the screen height, and 8 or more get half. With a
        // 1920 px screen, 6 entries get 640 px and scroll inside that.
        if (list.size() >= 5 && list.size() < 8) {
            rv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, MyApp.SCREENHIGHT / 3));
        } else if (list.size() >= 8) {
            rv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, MyApp.SCREENHIGHT / 2));
        }
        adapter = new DeviceInfoAdapter(list);
        rv.setAdapter(adapter);
    }


    @Override
    public void setContentView(View contentView) {
        if (contentView != null) {
            // Passing 0 for both specs measures without limits, so the content's measured size is
            // known before the popup is shown. A null view is ignored entirely.
            contentView.measure(0, 0);
            super.setContentView(contentView);
            addKeyListener(contentView);
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dimming starts after the window is shown, and each call builds a fresh 360 ms animator.
        super.showAtLocation(parent, gravity, x, y);
        ValueAnimator mShowAnimator = showAnimator();
        mShowAnimator.start();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        ValueAnimator mShowAnimator = showAnimator();
        mShowAnimator.start();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        ValueAnimator mShowAnimator = showAnimator();
        mShowAnimator.start();

    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        ValueAnimator mShowAnimator = showAnimator();
        mShowAnimator.start();
    }

    @Override
    public void dismiss() {
        // Every close path, including Back and item taps, goes through here, so each one brings
        // the Activity window back to full opacity over 320 ms.
        super.dismiss();
        ValueAnimator mDismissAnimator = dismissAnimator();
        mDismissAnimator.start();
    }

    private ValueAnimator showAnimator() {
        ValueAnimator mShowAnimator = ValueAnimator.ofFloat(1.0f, mShowAlpha);
        mShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setWindowBackgroundAlpha(alpha);
            }
        });
        mShowAnimator.setDuration(360L);
        return mShowAnimator;
    }

    private ValueAnimator dismissAnimator() {
        ValueAnimator mDismissAnimator = ValueAnimator.ofFloat(mShowAlpha, 1.0f);
        mDismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setWindowBackgroundAlpha(alpha);
            }
        });
        mDismissAnimator.setDuration(320L);
        return mDismissAnimator;
    }


    private void addKeyListener(View contentView) {
        if (contentView != null) {
            // The content view must be focusable to receive key events for the listener below.
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            contentView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back closes the popup and is consumed; any other key returns false
                            // and passes on.
                            dismiss();
                            consumed = true;
                            break;
                    }
                    return consumed;
                }
            });
        }
    }

    private void setWindowBackgroundAlpha(float alpha) {
        // The dimmed window is the host Activity's, not the popup's own, so the context given to
        // the constructor must be an Activity or this cast fails.
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    class DeviceInfoAdapter extends RecyclerView.Adapter<DeviceInfoAdapter.DViewHolder> {
        private List<Contact> data = new ArrayList<>();

        public DeviceInfoAdapter(List<Contact> list) {
            // Keeps the caller's list itself, so the row count follows that list, while the height
            // chosen in initBasePopupWindow does not.
            data = list;
        }

        @Override
        public DViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_deviceinfo_item, parent, false));
        }

        @Override
        public void onBindViewHolder(DViewHolder holder, int position) {
            final Contact c = data.get(position);
            holder.tv_device_name.setText(c.contactName);
            // Shown as "( ID:" plus the id plus " )", for example "( ID:1024 )".
            holder.tv_device_id.setText("( ID:" + c.contactId + " )");
            holder.ll_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevicePopupWindow.this.dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.click(v,c);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class DViewHolder extends RecyclerView.ViewHolder {
            TextView tv_device_name, tv_device_id;
            LinearLayout ll_device;

            public DViewHolder(View itemView) {
                super(itemView);
                ll_device = (LinearLayout) itemView.findViewById(R.id.ll_device_item);
                tv_device_id = (TextView) itemView.findViewById(R.id.tv_device_id);
                tv_device_name = (TextView) itemView.findViewById(R.id.tv_device_name);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void click(View view, Contact contact);
    }
}
