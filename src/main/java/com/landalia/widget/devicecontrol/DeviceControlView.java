/*
 * Builds a right-aligned row of up to six icon-and-label controls for a device, each shown or
 * hidden by a bit of a one-byte mask. On construction, init() computes one shared item width from
 * the widest label and creates a DeviceItemControl for each entry of controlIds into group. It
 * then attaches those items whose bit is set in visiblePosition. When relayoutChild or
 * setShowFunction changes the mask, all children are detached and the selected ones are reattached
 * from group in index order, so items, tags and click listeners are reused. onLayout places the
 * children from the right edge leftwards, and clicks go to the registered
 * onItemControlClickListener.
 */
package com.landalia.widget.devicecontrol;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valtatro.R;
import com.landalia.global.MyApp;
import com.landalia.utils.Utils;
import com.landalia.utils.VasGetInfoUtils;

import java.util.ArrayList;

public class DeviceControlView extends LinearLayout {
    /**
     * Upper bound on item width, four twenty-fifths of MyApp.SCREENWIGHT; a value of 1080 gives
     * 172 px.
     */
    private int DEFAULT_MAX_WIDTH = (MyApp.SCREENWIGHT * 4 / 25);
    /**
     * Lower bound of 55 dp in pixels; when getItemWith picks this bound, it adds no padding.
     */
    private int DEFAULT_MIN_WIDTH = Utils.dip2px(MyApp.app, 55);
    private int itemWith = 0;
    /**
     * Every item gets this fixed height from the dimension resource.
     */
    private int itemHeight = (int) getResources().getDimension(R.dimen.item_device_control);
    private int paddingRight = Utils.dip2px(MyApp.app, 30);
    /**
     * Null until setOnItemControlClickListener is called; clicks are dropped while it is null.
     */
    private onItemControlClickListener listener;
    /**
     * Holds every item, indexed like controlIds and strs, including items not currently attached;
     * setters that take a position index into this list.
     */
    private ArrayList<DeviceItemControl> group = new ArrayList<DeviceItemControl>();
    int number = 0;
    private Context context;
    /**
     * Current visibility mask; initChild expands it with Utils.getByteBinnery and attaches item i
     * when element i is 1.
     */
    private byte visiblePosition = 0x16;
    /**
     * Preset masks for relayoutChild; the first three equal each other and the initial
     * visiblePosition, so passing one of them on a fresh view triggers no rebuild.
     */
    public static final byte VISIBLE_IPC = 0x16;
    public static final byte VISIBLE_SMART_HOME = 0x16;
    public static final byte VISIBLE_DEAULT = 0x16;
    public static final byte VISIBLE_NPC = 0x26;
    public static final byte VISIBLE_NVR = 0x06;
    public static final byte VISIBLE_IPC_VISIOTOR = 0x04;

    public static final byte VISIBLE_AP_HAS_PWD = 0x07;
    public static final byte VISIBLE_AP_NO_PWD = 0x06;


    public DeviceControlView(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public DeviceControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DeviceControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private void init() {
        // Order matters: items need itemWith for their layout params, and initChild reads group,
        // which addControlView fills.
        getItemWith();

        addControlView();

        initChild();
    }

    /**
     * Sets itemWith from the widest label, measured at 12 dp text size and clamped to the two
     * bounds. With a maximum of 172 px and a minimum of 165 px, a widest label of 200 px gives 172
     * and one of 100 px gives 165. Only a width between the bounds gets paddingRight added.
     */
    private void getItemWith() {

        TextPaint clp = new TextPaint();
        Rect r = new Rect();
        clp.setTextSize(Utils.dip2px(context, 12));
        int i;
        int max = 0;
        for (i = 0; i < strs.length; i++) {
            // getTextBounds fills r with the tight pixel box of the whole string; only its width
            // is kept.
            clp.getTextBounds(strs[i], 0, strs[i].length(), r);
            int now = r.width();
            if (now > max) {
                max = now;
            }
        }
        if (max > DEFAULT_MAX_WIDTH) {
            itemWith = DEFAULT_MAX_WIDTH;
        } else if (max < DEFAULT_MIN_WIDTH) {
            itemWith = DEFAULT_MIN_WIDTH;
        } else {
            itemWith = max + paddingRight;
        }


    }

    private void addControlView() {

        // One LayoutParams object is shared by every item, so all items get the same itemWith by
        // itemHeight size.
        LayoutParams params = new LayoutParams(itemWith, itemHeight);

        // Items are built but not attached here; initChild decides which become children.
        for (int i = 0; i < controlIds.length; i++) {
            DeviceItemControl item = new DeviceItemControl(context, controlIds[i], strs[i], itemWith);
            item.setLayoutParams(params);
            // The tag holds the item's index, so a listener can tell which control the clicked
            // view is.
            item.setTag(Integer.valueOf(i));
            group.add(item);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onItemClick(view);
                    }
                }
            });
            // Only the cloud storage item at index 4 keeps its coin image; the others hide it and
            // recenter their icon.
            if (i == 4) {
                item.setCoinSupport(true);
            } else {
                item.setCoinSupport(false);
            }

        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int count = this.getChildCount();
        // children are laid out from right to left, each itemWith wide
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // With width 1000 and itemWith 150, child 0 spans 850 to 1000 and child 1 spans 700 to
            // 850; the children's own measured widths are ignored.
            child.layout(width - (itemWith * i) - itemWith, 0, width - (itemWith * i), height);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnItemControlClickListener(onItemControlClickListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only the visibility of the stored item; a position outside group throws
     * IndexOutOfBoundsException.
     */
    public void setHideByPosition(int position) {
        group.get(position).setVisibility(GONE);
    }

    public void setVisibleByPosition(int position) {
        group.get(position).setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides item 4 directly, without touching the mask. Because rebuilds reattach the
     * same item objects, this visibility carries over. The size check skips the call when group
     * has fewer than five items.
     */
    public void setVasVisible(boolean isSupport) {
        if (null != group && group.size() > 4) {
            DeviceItemControl cloudItem = group.get(4).getDeviceItemControl();
            if (isSupport) {
                cloudItem.setVisibility(View.VISIBLE);
            } else {
                cloudItem.setVisibility(GONE);
            }
        }

    }

    public interface onItemControlClickListener {
        void onItemClick(View clickImage);
    }

    /**
     * 第1位：         0  编辑
     * 第2位：         1  设置
     * 第3位：         2  回放
     * 第4位：         3  分享
     * 第5位：         4  云存储
     *
     *
     * @param shows
     */
    public void relayoutChild(byte shows) {
        // Rebuilds only when the mask changes, so repeated calls with the same value do nothing.
        // removeAllViews is needed because each item can have only one parent and the child order
        // must follow the new mask.
        if (shows != visiblePosition) {
            this.visiblePosition = shows;
            removeAllViews();
            initChild();
        }


    }

    private void initChild() {
        // Only the first six entries of the expanded array are read, one for each control.
        int[] binaryArray = Utils.getByteBinnery(visiblePosition, true);
        for (int i = 0; i < controlIds.length; i++) {
            if (binaryArray[i] == 1) {
                // Even when its bit is set, the cloud storage item is left out while
                // VasGetInfoUtils.isSupportVas() returns false; this check runs on every rebuild.
                if (i == 4 && !VasGetInfoUtils.isSupportVas()) {
                    continue;
                }
                DeviceItemControl item = group.get(i);
                // Children are added in index order, so after onLayout the lowest set index sits
                // rightmost.
                addView(group.get(i));
            }
        }
    }

    /**
     * Icon ids and strs labels are parallel arrays: index i of both describes group item i.
     */
    private int[] controlIds = {R.drawable.icon_setting_edit_menu, R.drawable.selector_ic_set, R.drawable.selector_playback, R.drawable.icon_share, R.drawable.selector_item_cloud_service, R.drawable.selector_call};
    /**
     * Field initializers like these run after super() and before the constructor body, so
     * getResources() works here and init() can use arrays declared below it.
     */
    private String[] strs = {getResources().getString(R.string.edit), getResources().getString(R.string.device_set), getResources().getString(R.string.playback), getResources().getString(R.string.share), getResources().getString(R.string.vas_cloud_service), getResources().getString(R.string.chat)};

    /**
     * Returns the icon of the item at index 6 only when group holds more than six items, otherwise
     * null.
     */
    public View getWeakPasswordView() {
        if (null != group && group.size() > 6) {

            return group.get(6).getImgView();
        }

        return null;
    }

    /**
     * Swaps the settings icon at index 1 between a tip variant and the normal selector.
     */
    public void setSetTips(boolean showTips) {
        if (showTips) {
            group.get(1).setImageViewResource(R.drawable.icon_set_tip);
        } else {
            group.get(1).setImageViewResource(R.drawable.selector_ic_set);
        }

    }


    /**
     * Changes the cloud icon and restarts the coin loop whether or not the tip is shown.
     */
    public void setVasTips(boolean showTips) {
        DeviceItemControl cloud = group.get(4);
        if (showTips) {
            cloud.setImageViewResource(R.drawable.icon_cloud_tip);
        } else {
            cloud.setImageViewResource(R.drawable.cloud_service);
        }
        cloud.startCoinAnimation();

    }

    /**
     * Out-of-range positions are ignored rather than throwing.
     */
    public void reviseResByPosition(int position, int res, String str) {
        if (position >= 0 && position < group.size()) {
            group.get(position).setImageViewResource(res);
            group.get(position).setMenuTextMsg(str);
        }
    }

    /**
     * Sets or clears bit function of the mask through Utils and passes the result to
     * relayoutChild, which rebuilds only when the resulting byte differs from the current mask.
     */
    public void setShowFunction(int function, boolean needShow) {
        byte bitRes;
        if (needShow) {
            bitRes = Utils.ChangeBitTrue(visiblePosition, function);
        } else {
            bitRes = Utils.ChangeByteFalse(visiblePosition, function);
        }
        relayoutChild(bitRes);
    }


    /**
     * Positions accepted by setShowFunction; they equal the group indices of settings, playback,
     * share and cloud storage.
     */
    public static class Function {
        public static final int DEVICE_SET = 1;
        public static final int DEVICE_PLAYBACK = 2;
        public static final int DEVICE_SHARE = 3;
        public static final int CLOUD_STORAGE = 4;
    }
}
