package com.landalia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.SharedPreferencesManager;

/**
 * Bottom popup on the live view with the device's two wireless locks (index 1 and 2). Tapping a
 * lock marks it as being opened and asks the listener to open it; a long press on its name asks
 * for a new name. Names are kept under "lock"+contactId, keyed by the lock index. lockState is
 * the device's lock type (1, wireless) that opened this popup.
 */
public class LockPopWindow extends BasePopWindow {
    private Context context;
    private String contactId;
    private ImageView[] lockImages = new ImageView[2];
    private TextView[] lockNames = new TextView[2];
    private OnLockListener onLockListener;

    public LockPopWindow(Context context, AttributeSet attrs, int h, int lockState, String contactId) {
        super(context, attrs, h);
        this.context = context;
        this.contactId = contactId;
        View conentView = LayoutInflater.from(context).inflate(R.layout.popwin_lock, null);
        setContentView(conentView);
        lockImages[0] = (ImageView) conentView.findViewById(R.id.iv_lock1);
        lockImages[1] = (ImageView) conentView.findViewById(R.id.iv_lock2);
        lockNames[0] = (TextView) conentView.findViewById(R.id.tx_lock1);
        lockNames[1] = (TextView) conentView.findViewById(R.id.tx_lock2);
        for (int i = 0; i < 2; i++) {
            final int index = i + 1;
            final ImageView iv = lockImages[i];
            final TextView tx = lockNames[i];
            iv.setImageResource(R.drawable.selector_wireless_lock);
            showLockName(index);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv.setSelected(true);
                    if (onLockListener != null) {
                        onLockListener.dealLockClick(iv, index);
                    }
                }
            });
            tx.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onLockListener != null) {
                        onLockListener.dealLongLockClick(tx, index);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Saved name of the lock, or "lock N".
     */
    private void showLockName(int index) {
        String name = SharedPreferencesManager.getInstance().getData(context, "lock" + contactId, "" + index);
        if (TextUtils.isEmpty(name)) {
            name = context.getString(R.string.lock) + index;
        }
        lockNames[index - 1].setText(name);
    }

    /**
     * Returns the lock with this index (1 or 2) to its normal look once the device answered.
     */
    public void resetLockState(int index) {
        if (index >= 1 && index <= 2) {
            lockImages[index - 1].setSelected(false);
            showLockName(index);
        }
    }

    public void setOnLockListener(OnLockListener onLockListener) {
        this.onLockListener = onLockListener;
    }

    public interface OnLockListener {
        void dealLockClick(ImageView ivLockImage, int lockId);

        void dealLongLockClick(TextView txLockName, int lockId);
    }
}
