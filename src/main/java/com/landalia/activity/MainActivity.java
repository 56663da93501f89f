package com.landalia.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valtatro.R;
import com.landalia.entity.Account;
import com.landalia.global.AccountPersist;
import com.landalia.global.NpcCommon;
import com.landalia.utils.Utils;

/**
 * Home screen. A logged-out user is sent to LoginActivity; a phone on a device's hotspot works
 * with the AP-direct account that LogoActivity set.
 */
public class MainActivity extends BaseActivity {
    private boolean isConnectApWifi;

    @Override
    public int getActivityInfo_2() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isConnectApWifi = getIntent().getBooleanExtra("isConnectApWifi", false);
        if (!isConnectApWifi && !Utils.verifyLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Account account = AccountPersist.getInstance().getActiveAccountInfo(this);
        NpcCommon.mThreeNum = account.three_number;
        setContentView(R.layout.activity_main);
    }
}
