/*
 * Shows reasons a device may be offline, and turns the reconnect phrase inside the fourth reason
 * into a tappable underlined link that calls DevOffLineListener.onReConnectClick. The "know"
 * button only dismisses. The span is built once in initUI from string resources, so the link lands
 * wherever the current locale's text puts the phrase.
 */
package com.landalia.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;

/**
 * 设备离线描述
 */

public class DevOfflinePromptDialog extends BaseDialog {

    private TextView tx_know; //知道了
    private TextView tx_offline_reason4;
    private DevOffLineListener devOffLineListener;
    private Context context;
    public DevOfflinePromptDialog(Context context) {
        this(context, R.style.dialog);
        this.context=context;
    }

    public DevOfflinePromptDialog(Context context, int themeResId) {
        super(context, themeResId);
        // context must be assigned before initUI, which reads string resources from it; TextClick
        // also uses it for its link color.
        this.context=context;
        setContentView(R.layout.dialog_dev_offline_prompt);
        initUI();
    }

    public void initUI() {
        tx_know = (TextView) findViewById(R.id.tx_know);
        tx_offline_reason4  = (TextView) findViewById(R.id.tx_offline_reason4);

        String string_offline4=context.getString(R.string.offline_reason4);
        String string_reconnect=context.getString(R.string.retry_connect_device);

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(string_offline4);

        // The link is built only when the reconnect phrase appears anywhere in the
        // reason text. Otherwise the text is shown plain, with no click target.
        if(string_offline4.indexOf(string_reconnect)>=0){
            // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it the
            // span would draw but never fire.
            tx_offline_reason4.setMovementMethod(LinkMovementMethod.getInstance());
            //为“重新连接”设置点击事件
            spanBuilder
                    .setSpan(
                            new TextClick(),
                            string_offline4.indexOf(string_reconnect),
                            string_offline4.indexOf(string_reconnect)+string_reconnect.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The builder set here carries a span over the first occurrence only. For a reason
            // text "Tap Retry to reconnect" and the phrase "Retry", indexOf gives 4 and the span
            // runs from 4 to 9, exclusive at both edges so text inserted next to it is not linked.
            tx_offline_reason4.setText(spanBuilder);
        }else {
            tx_offline_reason4.setText(string_offline4);
        }

        tx_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DevOfflinePromptDialog.this.dismiss();
            }
        });
    }


    private class TextClick extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            // The listener is optional and read at tap time, so setDevOffLineListener may be
            // called after construction.
            if(devOffLineListener!=null){
                devOffLineListener.onReConnectClick();
            }
        }
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.bg_protocol_blue)); //设置文字颜色
            ds.setUnderlineText(true);
        }
    }

    public void setDevOffLineListener(DevOffLineListener devOffLineListener) {
        this.devOffLineListener = devOffLineListener;
    }

    public interface DevOffLineListener {
        void onReConnectClick();
    }
}
