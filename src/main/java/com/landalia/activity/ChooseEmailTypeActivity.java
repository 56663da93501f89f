/*
 * Lists email providers for binding an alarm email to a contact and forwards the choice to
 * ModifyBoundEmailActivity with request code 1. Picking a provider passes its name, and the
 * other-email path passes an empty name with a manual flag. When that screen returns BOUND_SUCCESS
 * with data, the returned AlarmEmailResult replaces the current one and this screen closes. The
 * back button, the back key and a successful bind all leave through finishActivity, so the caller
 * always gets result code 2 and the current alarmEmailResult.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.valtatro.R;
import com.landalia.adapter.ChooseEmailAdapter;
import com.landalia.data.Contact;
import com.landalia.entity.AlarmEmailResult;

public class ChooseEmailTypeActivity extends BaseActivity {
    /**
     * Result code that ModifyBoundEmailActivity must return for a bind to count as done in
     * onActivityResult.
     */
    public static final int BOUND_SUCCESS = 3;
    ChooseEmailAdapter adapter;
    Contact contact;
    RecyclerView list_email;
    ImageView back_btn;
    private Context context;
    /**
     * Must be in the launching intent, since initUI calls isSupportManual on it and a missing
     * extra throws a NullPointerException; it is replaced after a successful bind and returned by
     * finishActivity.
     */
    AlarmEmailResult alarmEmailResult;
    /**
     * Records whether the last launch used manual entry (true) or a listed provider (false).
     */
    boolean isManualSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_email_type);
        contact = (Contact) getIntent().getSerializableExtra("contact");
        alarmEmailResult = (AlarmEmailResult) getIntent().getSerializableExtra("alarmEmailResult");
        context = this;
        initUI();
    }

    public void initUI() {
        list_email = (RecyclerView) findViewById(R.id.list_email);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        adapter = new ChooseEmailAdapter(context);
        // Passes the manual-entry support flag from alarmEmailResult to the adapter before the
        // list is attached.
        adapter.setisSupportManual(alarmEmailResult.isSupportManual());
        list_email.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list_email.setAdapter(adapter);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        adapter.setonItemClickListener(new ChooseEmailAdapter.onItemClickListener() {
            @Override
            public void onChooseEmailClick(String name, String url) {
                isManualSet = false;
                Intent intent = new Intent(context, ModifyBoundEmailActivity.class);
                intent.putExtra("contact", contact);
                // The chosen provider name travels as emailEnd; the manual path sends an empty
                // string with isManualSet true instead.
                intent.putExtra("emailEnd", name);
                intent.putExtra("alarmEmailResult", alarmEmailResult);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onOtherEmailClick() {
                isManualSet = true;
                Intent intent = new Intent(context, ModifyBoundEmailActivity.class);
                intent.putExtra("contact", contact);
                intent.putExtra("isManualSet", true);
                intent.putExtra("emailEnd", "");
                intent.putExtra("alarmEmailResult", alarmEmailResult);
                startActivityForResult(intent, 1);

            }
        });
    }

    @Override
    public int getActivityInfoId() {
        return 97;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 ending with BOUND_SUCCESS and data is acted on; a cancel or null data
        // leaves this screen open with the old value.
        if (requestCode == 1 && resultCode == BOUND_SUCCESS) {
            if (data != null) {
                alarmEmailResult = (AlarmEmailResult) data.getSerializableExtra("alarmEmailResult");
                finishActivity();
            }
        }
    }

    public void finishActivity() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarmEmailResult", alarmEmailResult);
        intent.putExtras(bundle);
        // Result code 2 is sent whether or not anything changed, and the caller reads the
        // alarmEmailResult extra from the bundle.
        setResult(2, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the result is set before finishing; the default handling
        // would finish without setResult, giving the caller no data.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
