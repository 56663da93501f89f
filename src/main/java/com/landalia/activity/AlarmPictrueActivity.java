package com.landalia.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.landalia.utils.T;
import com.valtatro.R;

/**
 * One alarm picture of the alarm history, full screen (extra alarmPictruePath: the saved file).
 * A tap on the picture or on back closes it.
 */
public class AlarmPictrueActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivPictrue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_pictrue);
        ivPictrue = (ImageView) findViewById(R.id.iv_alarm_pictrue);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        ivPictrue.setOnClickListener(this);
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("alarmPictruePath"));
        if (bitmap == null) {
            // the file was removed since the list showed it
            T.showShort(this, R.string.no_alarm_pictrue);
            finish();
            return;
        }
        ivPictrue.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public int getActivityInfoId() {
        return 181;
    }
}
