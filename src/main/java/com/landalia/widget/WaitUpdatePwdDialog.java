/*
 * Blocking wait dialog for a password update: it shows a message and a Lottie animation and cannot
 * be closed by an outside tap or the back key. Its stop button is the in-dialog way out; it closes
 * the dialog and then calls the optional stop listener.
 */
package com.landalia.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.valtatro.R;

public class WaitUpdatePwdDialog extends BaseDialog implements View.OnClickListener {
    Context mContext;
    String nickNameMsg;

    TextView contentMsgTV;
    TextView stopUpdateTV;
    LottieAnimationView loadAnimationView;
    View.OnClickListener onStopClickListener;

    public WaitUpdatePwdDialog(Context context) {
        this(context, R.style.transparent_dialog);
    }

    /**
     * The content view must be set before initUI, because initUI looks its views up in it.
     */
    public WaitUpdatePwdDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        setContentView(R.layout.dialog_wait_update_pwd);
        initUI();
    }

    /**
     * Stores the text and shows it in the same view that setContentMsg writes.
     */
    public void setNickNameMsg(String nickNameMsg) {
        this.nickNameMsg = nickNameMsg;
        contentMsgTV.setText(nickNameMsg);
    }

    public void setContentMsg(SpannableStringBuilder contentMsgSS) {
        contentMsgTV.setText(contentMsgSS);
    }

    public void initUI() {

        contentMsgTV    = (TextView) findViewById(R.id.tv_content_msg);
        stopUpdateTV    = (TextView) findViewById(R.id.tv_stop_update);
        loadAnimationView = (LottieAnimationView) findViewById(R.id.animation_view);

        stopUpdateTV.setOnClickListener(this);

        // Outside taps and the back key both leave the dialog open.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Returns the dialog so the call can be chained.
     */
    public WaitUpdatePwdDialog setOnStopClickListener(View.OnClickListener onStopClickListener) {
        this.onStopClickListener = onStopClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first; the stop listener, when set, then gets the tapped view.
        switch (v.getId()) {
            case R.id.tv_stop_update:
                dismiss();
                if (onStopClickListener != null)
                    onStopClickListener.onClick(v);
                break;
        }
    }
}
