package com.landalia.activity;

import android.os.Bundle;
import android.os.Process;

import com.valtatro.R;

/**
 * Started when the system language changes (Utils.killYoosee). It closes itself and ends the app
 * process, so the next launch loads the resources of the new language.
 */
public class KillProgressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kill_progress);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Process.killProcess(Process.myPid());
    }

    @Override
    public int getActivityInfoId() {
        return 148;
    }
}
