/*
 * Shows a password prompt with an image, a message and two options, whose texts, image, margins
 * and description visibility are fixed by the DialogType given at construction. The constructor
 * stores the context and type before inflating, because initUI switches on the type and reads
 * strings through the context. Callers then set the message and optional listeners. onClick sends
 * each tap to the matching listener; the right option and the close icon also dismiss, while the
 * left option leaves the dialog open.
 */
package com.landalia.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.global.MyApp;
import com.landalia.utils.Utils;

public class UpdatePwdDialog extends BaseDialog implements View.OnClickListener {

    public enum DialogType {
        GO_TO_UPDATE_DIALOG,//去更改
        UPDATE_SUCCESSFUL_DIALOG,//更改成功
        UPDATE_FAILURE_DIALOG, //更改失败
        UPDATE_RTSP_PWD,
    }
    /**
     * Converted to pixels once, when the class loads, through MyApp.app, so that object must exist
     * before first use. TOP1 values serve GO_TO_UPDATE_DIALOG and UPDATE_RTSP_PWD, TOP2 values the
     * success and failure types.
     */
    public static final int MARGIN_TOP1 = Utils.dip2px(MyApp.app,80);
    public static final int MARGIN_TOP2 = Utils.dip2px(MyApp.app,56);
    public static final int TEXT_MARGIN_TOP1 = Utils.dip2px(MyApp.app,73);
    public static final int TEXT_MARGIN_TOP2 = Utils.dip2px(MyApp.app,52);
    public static final int TEXT_MARGIN_BUTTOM = Utils.dip2px(MyApp.app,25);

    Context mContext;
    DialogType dialogType = DialogType.GO_TO_UPDATE_DIALOG;

    TextView contentMsgTV,leftOptionTV,rightOptionTV;
    ImageView  topImageIV,closeImageIV;
    LinearLayout contentLLaout;

    View.OnClickListener onLeftClickListener,onRightClickListener,onCloseClickListener;

    String contentMsg;
    private String description;
    private TextView update_description ;

    public UpdatePwdDialog(Context context) {
        // With no type given, the dialog is the "go to update" prompt.
        this(context, R.style.  transparent_dialog ,DialogType.GO_TO_UPDATE_DIALOG);
    }

    public UpdatePwdDialog(Context context,DialogType dialogType) {
        this(context, R.style.transparent_dialog,dialogType);
    }
    public UpdatePwdDialog(Context context, int theme ,DialogType dialogType) {
        super(context, theme);
        this.mContext = context;
        this.dialogType = dialogType;
        setContentView(R.layout.dialog_update_pwd);
        initUI();
    }

    public void setContentMsg(String contentMsg) {
        this.contentMsg = contentMsg;
        contentMsgTV.setText(contentMsg);
    }

    /**
     * Unlike the String overload, this leaves the contentMsg field unchanged.
     */
    public void setContentMsg(SpannableStringBuilder contentMsg){
        contentMsgTV.setText(contentMsg);
    }

    /**
     * Sets the message text, not the window title.
     */
    @Override
    public void setTitle(int resId) {
        contentMsgTV.setText(resId);
    }

    public void setLeftOptionText(String leftOptionText){
        leftOptionTV.setText(leftOptionText);
    }

    public void setRightOptionText(String rightOptionText){
        rightOptionTV.setText(rightOptionText);
    }
    public String getDescription() {
        return description;
    }

    /**
     * Also forces the description visible, even for types whose initUI hid it.
     */
    public void setDescription(String description) {
        this.description = description;
        update_description.setText(description);
        update_description.setVisibility(View.VISIBLE);

    }

    /**
     * Must run after setContentView, because it looks up views in the inflated layout. Only
     * UPDATE_RTSP_PWD shows the description here.
     */
    public void initUI(){

        contentMsgTV = (TextView) findViewById(R.id.content_msg_tv);
        leftOptionTV = (TextView) findViewById(R.id.tv_left_option);
        rightOptionTV = (TextView) findViewById(R.id.tv_right_option);
        topImageIV = (ImageView) findViewById(R.id.update_state_iv);
        closeImageIV = (ImageView) findViewById(R.id.close_dialog_iv);
        contentLLaout = (LinearLayout) findViewById(R.id.ll_content);
        update_description = (TextView) findViewById(R.id.update_description);
        switch (dialogType){
            
            case GO_TO_UPDATE_DIALOG:
                leftOptionTV.setText(mContext.getString(R.string.learn_more_info));
                rightOptionTV.setText(mContext.getString(R.string.now_update));
                topImageIV.setImageResource(R.drawable.update_pwd_hint);
                update_description.setVisibility(View.GONE);
                setMargins(contentLLaout, 0, MARGIN_TOP1, 0, 0);
                setMargins(contentMsgTV, 0, TEXT_MARGIN_TOP1, 0, TEXT_MARGIN_BUTTOM);
                break;
            case UPDATE_SUCCESSFUL_DIALOG:
                leftOptionTV.setText(mContext.getString(R.string.look_over_more_info));
                rightOptionTV.setText(mContext.getString(R.string.now_share_device));
                topImageIV.setImageResource(R.drawable.upate_device_pwd_successful_image);
                update_description.setVisibility(View.GONE);
                setMargins(contentLLaout, 0, MARGIN_TOP2, 0, 0);
                setMargins(contentMsgTV, 0, TEXT_MARGIN_TOP2, 0, TEXT_MARGIN_BUTTOM);
                break;
            case UPDATE_FAILURE_DIALOG:
                leftOptionTV.setText(mContext.getString(R.string.next_time));
                rightOptionTV.setText(mContext.getString(R.string.strong_retry));
                topImageIV.setImageResource(R.drawable.upate_device_pwd_failure_image);
                setMargins(contentLLaout, 0, MARGIN_TOP2, 0, 0);
                setMargins(contentMsgTV, 0, TEXT_MARGIN_TOP2, 0, TEXT_MARGIN_BUTTOM);
                update_description.setVisibility(View.GONE);
                break;
            case UPDATE_RTSP_PWD:
                leftOptionTV.setText(mContext.getString(R.string.set_pwd));
                rightOptionTV.setText(mContext.getString(R.string.close_rtsp));
                topImageIV.setImageResource(R.drawable.update_pwd_hint);
                setMargins(contentLLaout, 0, MARGIN_TOP1, 0, 0);
                setMargins(contentMsgTV, 0, TEXT_MARGIN_TOP1, 0, TEXT_MARGIN_BUTTOM);
                update_description.setVisibility(View.VISIBLE);
                break;
        }

        leftOptionTV.setOnClickListener(this);
        rightOptionTV.setOnClickListener(this);
        closeImageIV.setOnClickListener(this);
        // Outside touches can't dismiss; the right option and the close icon can.
        setCanceledOnTouchOutside(false);
    }

    public void setGravity(int gravity) {
        contentMsgTV.setGravity(gravity);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public UpdatePwdDialog setOnLeftClickListener(View.OnClickListener onLeftClickListener) {
        this.onLeftClickListener = onLeftClickListener;
        return this;
    }

    public UpdatePwdDialog setOnRightClickListener(View.OnClickListener onRightClickListener) {
        this.onRightClickListener = onRightClickListener;
        return this;
    }

    public UpdatePwdDialog setOnCloseClickListener(View.OnClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
        return this;
    }
    /**
     * Takes effect only when the view's layout params carry margins; otherwise nothing changes.
     * requestLayout applies the new values.
     */
    public void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Every listener is optional: with none set, the right option and close still dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The left option never dismisses, so closing after it is left to the caller's
            // listener.
            case R.id.tv_left_option:
                if(null != onLeftClickListener)
                    onLeftClickListener.onClick(v);
                break;
            case R.id.tv_right_option:
                if(null != onRightClickListener)
                    onRightClickListener.onClick(v);

                dismiss();
                break;
            case R.id.close_dialog_iv:
                if(null != onCloseClickListener)
                    onCloseClickListener.onClick(v);

                dismiss();
                break;
        }
    }

}
