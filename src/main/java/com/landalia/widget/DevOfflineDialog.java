/*
 * Shows a device-offline notice from dialog_dev_offline with an offline-time line, a help link and
 * an optional link for turning on offline notifications, forwarding the two link taps to an
 * OfflineClickListener. Both links route through the one onClick, which dispatches by view id, and
 * the dialog does not dismiss itself on either tap.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;

/**
 * 设备离线自定义Dialog
 */
public class DevOfflineDialog extends Dialog implements View.OnClickListener{
    TextView tx_offline_time;
    TextView tx_help;
    TextView tx_open_offline_notify;
    OfflineClickListener offlineClickListener;
    public DevOfflineDialog(Context context) {
        this(context, R.style.dialog_p2punlick);
    }

    /**
     * setContentView must come before initUI, which looks up its views in that layout.
     */
    public DevOfflineDialog(Context context, int themeResId) {
        super(context, R.style.dialog_p2punlick);
        setContentView(R.layout.dialog_dev_offline);

        initUI();
    }

    public void initUI() {

        tx_offline_time = (TextView) findViewById(R.id.tx_offline_time);
        tx_help = (TextView) findViewById(R.id.tx_help);
        tx_open_offline_notify = (TextView) findViewById(R.id.tx_open_offline_notify);

        tx_help.setOnClickListener(this);
        tx_open_offline_notify.setOnClickListener(this);

    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOfflineTime(String txt){
        tx_offline_time.setText(txt);
    }

    public  void  setOpenOfflineShow(boolean isShow){
        // GONE rather than INVISIBLE, so a hidden link also gives up its space in the layout.
        if (isShow){
            tx_open_offline_notify.setVisibility(View.VISIBLE);
        }else {
            tx_open_offline_notify.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_help:
                // With no listener registered, taps on either link are ignored.
                if(offlineClickListener!=null){
                    offlineClickListener.onHelpClick();
                }
                break;
            case R.id.tx_open_offline_notify:
                if(offlineClickListener!=null){
                    offlineClickListener.onOpenOfflineNotifyClick();
                }
                break;
            default:
                break;
        }
    }

    public interface OfflineClickListener{
        void onHelpClick();
        void onOpenOfflineNotifyClick();
    }

    /**
     * The listener is read at tap time, so it may be set before or after the dialog is shown.
     */
    public void setOfflineClickListener(OfflineClickListener offlineClickListener){
        this.offlineClickListener=offlineClickListener;
    }
}
