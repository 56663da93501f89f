/*
 * Shows a popup list of the 24 one-hour slots of a day, built in the constructor as TimeSoltBean
 * entries with a label and start and end offsets in milliseconds. initBasePopupWindow inflates the
 * layout and binds the list to a RecyclerView through the inner DeviceInfoAdapter. Tapping a row
 * dismisses the popup and then reports the slot to the OnItemClickListener. Each show call and
 * each dismiss also animate the alpha of the host Activity's window, dimming it while the popup is
 * open. A pair of overrides keeps the background drawable in step with the outside-touch flag.
 */
package com.landalia.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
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
import com.landalia.entity.TimeSoltBean;
import com.landalia.global.MyApp;

import java.util.ArrayList;
import java.util.List;

public class TimePickerWindow extends PopupWindow {
    private Context mContext;
    /**
     * Window alpha the host Activity is animated down to while the popup shows, and back up from
     * on dismiss.
     */
    private float mShowAlpha = 0.88f;
    private Drawable mBackgroundDrawable;
    private OnItemClickListener onItemClickListener;
    private DeviceInfoAdapter adapter;

    @Override
    public void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        if (touchable) {
            if (mBackgroundDrawable == null) {
                mBackgroundDrawable = new ColorDrawable(0x00000000);
            }
            super.setBackgroundDrawable(mBackgroundDrawable);
        } else {
            super.setBackgroundDrawable(null);
        }
    }

    /**
     * Same list object the adapter reads, so changes made through getData() alter what the adapter
     * returns for its rows.
     */
    private List<TimeSoltBean> data=new ArrayList<>();
    public List<TimeSoltBean> getData(){
        return data;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        mBackgroundDrawable = background;
        setOutsideTouchable(isOutsideTouchable());
    }

    public TimePickerWindow(Context context) {
        // Offsets are milliseconds from midnight, one hour being 1*60*60*1000 = 3,600,000. The
        // last end, 24 hours, is 86,400,000, well inside int range.
        data.add(new TimeSoltBean(" 00:00-01:00 ",0,1*60*60*1000));
        data.add(new TimeSoltBean(" 01:00-02:00 ",1*60*60*1000,2*60*60*1000));
        data.add(new TimeSoltBean(" 02:00-03:00 ",2*60*60*1000,3*60*60*1000));
        data.add(new TimeSoltBean(" 03:00-04:00 ",3*60*60*1000,4*60*60*1000));
        data.add(new TimeSoltBean(" 04:00-05:00 ",4*60*60*1000,5*60*60*1000));
        data.add(new TimeSoltBean(" 05:00-06:00 ",5*60*60*1000,6*60*60*1000));
        data.add(new TimeSoltBean(" 06:00-07:00 ",6*60*60*1000,7*60*60*1000));
        data.add(new TimeSoltBean(" 07:00-08:00 ",7*60*60*1000,8*60*60*1000));
        data.add(new TimeSoltBean(" 08:00-09:00 ",8*60*60*1000,9*60*60*1000));
        data.add(new TimeSoltBean(" 09:00-10:00 ",9*60*60*1000,10*60*60*1000));
        data.add(new TimeSoltBean(" 10:00-11:00 ",10*60*60*1000,11*60*60*1000));
        data.add(new TimeSoltBean(" 11:00-12:00 ",11*60*60*1000,12*60*60*1000));
        data.add(new TimeSoltBean(" 12:00-13:00 ",12*60*60*1000,13*60*60*1000));
        data.add(new TimeSoltBean(" 13:00-14:00 ",13*60*60*1000,14*60*60*1000));
        data.add(new TimeSoltBean(" 14:00-15:00 ",14*60*60*1000,15*60*60*1000));
        data.add(new TimeSoltBean(" 15:00-16:00 ",15*60*60*1000,16*60*60*1000));
        data.add(new TimeSoltBean(" 16:00-17:00 ",16*60*60*1000,17*60*60*1000));
        data.add(new TimeSoltBean(" 17:00-18:00 ",17*60*60*1000,18*60*60*1000));
        data.add(new TimeSoltBean(" 18:00-19:00 ",18*60*60*1000,19*60*60*1000));
        data.add(new TimeSoltBean(" 19:00-20:00 ",19*60*60*1000,20*60*60*1000));
        data.add(new TimeSoltBean(" 20:00-21:00 ",20*60*60*1000,21*60*60*1000));
        data.add(new TimeSoltBean(" 21:00-22:00 ",21*60*60*1000,22*60*60*1000));
        data.add(new TimeSoltBean(" 22:00-23:00 ",22*60*60*1000,23*60*60*1000));
        data.add(new TimeSoltBean(" 23:00-24:00 ",23*60*60*1000,24*60*60*1000));
        // mContext must be set before initBasePopupWindow runs, because the layout is inflated
        // with it.
        this.mContext = context;
        initBasePopupWindow();
    }

    private void initBasePopupWindow() {
        setAnimationStyle(android.R.style.Animation_Dialog);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable so the content view can receive key events, such as the back key handled in
        // addKeyListener.
        setOutsideTouchable(true);
        setFocusable(true);
        // 获取UI
        View layoutView= View.inflate(mContext, R.layout.pop_deviceinfo_for_playback, null);
        setContentView(layoutView);
        RecyclerView rv_deviceinfo=(RecyclerView)layoutView.findViewById(R.id.rv_deviceinfo);
        // The list height is fixed at a third of MyApp.SCREENHIGHT, with the width wrapping its
        // content.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,MyApp.SCREENHIGHT/3);
        rv_deviceinfo.setLayoutParams(params);
        LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);
        rv_deviceinfo.setLayoutManager(layoutManager);
        adapter = new DeviceInfoAdapter(data);
        rv_deviceinfo.setAdapter(adapter);


    }

    @Override
    public void setContentView(View contentView) {
        // A null view is ignored. measure(0, 0) passes UNSPECIFIED specs for both sides, so the
        // content has a measured size from its natural dimensions before the window is shown.
        if (contentView != null) {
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
        // Each show variant first shows the window, then starts a fresh 360 ms dimming animation.
        super.showAtLocation(parent, gravity, x, y);
        showAnimator().start();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        showAnimator().start();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        showAnimator().start();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        showAnimator().start();
    }

    @Override
    public void dismiss() {
        // Every dismiss call, including those from the back key and from row taps, undims the
        // Activity over 320 ms after the window closes.
        super.dismiss();
        dismissAnimator().start();
    }

    private ValueAnimator showAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, mShowAlpha);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                setWindowBackgroundAlpha(alpha);
            }
        });
        animator.setDuration(360);
        return animator;
    }

    private ValueAnimator dismissAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(mShowAlpha, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                setWindowBackgroundAlpha(alpha);
            }
        });
        animator.setDuration(320);
        return animator;
    }

    private void setWindowBackgroundAlpha(float alpha) {
        // Requires the context passed to the constructor to be an Activity; any other Context
        // fails this cast at the first show or dismiss. Setting alpha on the Activity window's
        // attributes fades the whole screen behind the popup.
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    private void addKeyListener(View view) {
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only KEYCODE_BACK is consumed; other keys return false and continue through
                    // normal dispatch.
                    boolean consume = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            dismiss();
                            consume = true;
                            break;
                    }

                    return consume;
                }
            });
        }
    }
    /**
     * Inner, non-static class, so it uses the outer mContext, dismiss() and onItemClickListener
     * directly.
     */
    class DeviceInfoAdapter extends RecyclerView.Adapter<DeviceInfoAdapter.DViewHolder> {
        private List<TimeSoltBean> data=new ArrayList<>();

        public DeviceInfoAdapter(List<TimeSoltBean> data) {
            // Replaces the initial empty list with the one passed in, which is the popup's own
            // data list.
            this.data = data;
        }

        @Override
        public DeviceInfoAdapter.DViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceInfoAdapter.DViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_deviceinfo_item,parent,false));
        }

        @Override
        public void onBindViewHolder(DeviceInfoAdapter.DViewHolder holder, int position) {
            final TimeSoltBean time= data.get(position);
            holder.tv_device_name.setText(time.getTimeSolt());
            holder.ll_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs; with no listener set, a tap only
                    // dismisses.
                    dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.click(v,time);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class DViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_device;
            TextView tv_device_name;

            public DViewHolder(View itemView) {
                super(itemView);
                ll_device=(LinearLayout)itemView.findViewById(R.id.ll_device_item);
                tv_device_name = (TextView)itemView. findViewById(R.id.tv_device_name);
            }
        }
    }

    public interface OnItemClickListener {
        void click(View view,TimeSoltBean time);
    }

    /**
     * May be set at any time before a tap, because the click handler reads the field when a row is
     * clicked.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
