/*
 * Confirms that a device was added and offers follow-up actions for the Contact it holds. init
 * wires the views: the check button opens the monitoring screen, the share button opens
 * ShareAndVisitorListActivity, and a tap on the background closes the dialog. Each of these
 * actions dismisses the dialog first. The single-argument constructor leaves contact unset, so
 * setContact must be called before the buttons are used. The theme-only constructor sets no layout
 * and binds no views.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtatro.R;
import com.landalia.activity.ShareAndVisitorListActivity;
import com.landalia.data.Contact;
import com.landalia.global.FList;
import com.landalia.utils.IntentUtils;

/**
 * 添加设备成功Dialog
 *
 */

public class AddDeviceSuccessDialog extends Dialog {
    private Button bt_check, bt_share;
    private Context context;
    private Contact contact;
    private LinearLayout ll_bg;
    private LinearLayout ll_device;
    private ImageView iv_camera;
    /**
     * 添加设备成功Dialog
     *
     * @param context  context
     * @param contact contact
     */
    public AddDeviceSuccessDialog(Context context, Contact contact) {
        super(context, R.style.normaldialog);
        this.context = context;
        this.contact = contact;
        setContentView(R.layout.dialog_add_device_success);
        init();
    }

    private void init() {
        bt_check = (Button) findViewById(R.id.bt_check);
        ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
        iv_camera = (ImageView)findViewById(R.id.iv_camera);
        ll_device = (LinearLayout) findViewById(R.id.ll_device);
        bt_share = (Button) findViewById(R.id.bt_share);
        bt_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                //打开监控画面
                Contact tempContact = FList.getInstance().isContact(
                        contact.getRealContactID());
                if (tempContact != null) {
                    contact = tempContact;
                }
                Intent intent = new Intent();
                // IntentUtils prepares the intent for this contact before the extras below are
                // added.
                IntentUtils.getInstance().changeMoniterIntent(context, contact,intent);
                intent.putExtra("contact", contact);
                intent.putExtra("connectType", 0);
                //Intent Flag 一个新的任务启动
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // Both shake animations start as soon as the dialog is built: shake1 on the background and
        // shake2 on the camera image.
        Animation shake1 = AnimationUtils.loadAnimation(context, R.anim.shake1);
        Animation shake2 = AnimationUtils.loadAnimation(context, R.anim.shake2);
        ll_bg.startAnimation(shake1);
        iv_camera.startAnimation(shake2);
        // An empty listener makes ll_device consume its taps, so a tap on the device area is
        // absorbed there and does nothing.
        ll_device.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        bt_share.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
                //进入分享和访客界面
                Intent intentShare = new Intent(context,ShareAndVisitorListActivity.class);
                intentShare.putExtra("contact", contact);
                context.startActivity(intentShare);
            }
        });
        ll_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public AddDeviceSuccessDialog(Context context) {
        super(context, R.style.normaldialog);
        this.context = context;
        setContentView(R.layout.dialog_add_device_success);
        init();
    }

    /**
     * 添加设备成功Dialog
     *
     * @param context  context
     * @param theme theme
     */
    public AddDeviceSuccessDialog(Context context, int theme) {
        super(context, theme);

    }

    public void setContact(Contact contact) {
        this.contact = contact;
        // Only contacts whose add type is 1 get the share button; every other type hides it with
        // GONE, so it takes no space.
        if(contact.getAddType() == 1){
            bt_share.setVisibility(View.VISIBLE);
        }else{
            bt_share.setVisibility(View.GONE);
        }
    }
}
