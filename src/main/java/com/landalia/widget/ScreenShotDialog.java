package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.valtatro.R;
import com.landalia.entity.LocalRec;
import com.landalia.imageload.ImageLoaderUtils;

/**
 * Small preview of a screenshot just taken on the live view; any tap closes it.
 */
public class ScreenShotDialog extends Dialog {
    private Context context;
    private LocalRec localRec;
    private ImageView iv_screenshot;

    public ScreenShotDialog(Context context, LocalRec localRec) {
        super(context, R.style.dialog);
        this.context = context;
        this.localRec = localRec;
        setContentView(R.layout.dialog_screenshot);
        iv_screenshot = (ImageView) findViewById(R.id.iv_screenshot);
        iv_screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    /**
     * Loads the picture of the record and shows the preview at the bottom left.
     */
    public void showDialog() {
        if (localRec != null && localRec.getFile() != null) {
            ImageLoaderUtils.getInstance(context).loadScreenShot(localRec.getFile().getAbsolutePath(), iv_screenshot);
        }
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        }
        show();
    }
}
