/*
 * Dialog that first shows a "view more info" link and, once the caller supplies text, swaps the
 * link for that text. show resets the dialog to the link state every time, so setNVRInfos must be
 * called after show for the text to stay visible. Tapping the link only notifies OnClickMoreInfo,
 * while confirm dismisses the dialog.
 */
package com.landalia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;

public class InquireNVRInfoDialog extends BaseDialog implements View.OnClickListener {
    TextView viewMoreInfoTV;
    TextView displayInfosTV;
    TextView confirmTV;
    Context context;
    OnClickMoreInfo clickMoreInfo;

    public InquireNVRInfoDialog(Context context) {
        this(context, R.style.dialog);
    }

    public InquireNVRInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.dialog_inquiry_nvr_info);
        initUI();
    }

    private void initUI(){
        confirmTV = (TextView) findViewById(R.id.tv_confirm);
        displayInfosTV = (TextView)findViewById(R.id.nvr_infos_iv);
        viewMoreInfoTV = (TextView)findViewById(R.id.view_more_info_iv);
        confirmTV.setOnClickListener(this);
        viewMoreInfoTV.setOnClickListener(this);
    }

    public interface  OnClickMoreInfo{
        public void onClick();
    }

    public void setClickMoreInfo(OnClickMoreInfo clickMoreInfo) {
        this.clickMoreInfo = clickMoreInfo;
    }

    /**
     * Taps on any other view fall through the switch and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_confirm:
                dismiss();
                break;
            case R.id.view_more_info_iv:
                if (clickMoreInfo != null) clickMoreInfo.onClick();
                break;
        }
    }

    /**
     * Null or empty text leaves both views as they are, so the link stays on screen.
     */
    public void setNVRInfos(String nvrInfos){
        if (!TextUtils.isEmpty(nvrInfos)){
            displayInfosTV.setVisibility(View.VISIBLE);
            viewMoreInfoTV.setVisibility(View.GONE);
            displayInfosTV.setText(nvrInfos);
        }
    }

    /**
     * Runs after super.show, so each reopen goes back to the link state and hides any text set
     * earlier.
     */
    @Override
    public void show() {
        super.show();
        displayInfosTV.setVisibility(View.GONE);
        viewMoreInfoTV.setVisibility(View.VISIBLE);
    }
}
