/*
 * Shows a dimmed dialog telling the user that location permission and GPS are needed, and passes
 * taps on its confirm, settings and open-GPS texts to an OnSettingClick. Each constructor wires
 * the views through initUI, and the four-argument one also sets the title from a string resource
 * id. Showing the dialog also calls getLists on the WifiUtils instance.
 */
package com.landalia.widget;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.utils.WifiUtils;

public class LocationPermissionSettingDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private TextView tv_title, tv_confirm, tvReason1, tvReason2, tvGotoSetting, tvOpenGps;
    /**
     * Read at click time, so it may be set before or after show; while it is null, taps do
     * nothing.
     */
    OnSettingClick settingClick;

    public LocationPermissionSettingDialog(Context context) {
        super(context);
        // Every constructor inflates the location-permission layout; initUI needs every id it
        // looks up to exist in the inflated layout.
        setContentView(R.layout.dialog_location_permission_setting);
        this.context = context;
        initUI();
    }

    public LocationPermissionSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_location_permission_setting);
        this.context = context;
        initUI();
    }

    public LocationPermissionSettingDialog(Context context, int themeResId, int title, int msg) {
        super(context, themeResId);
        setContentView(R.layout.dialog_location_permission_setting);
        this.context = context;
        initUI();
        // title is a string resource id, so setText(int) looks up the text.
        tv_title.setText(title);
    }

    public void setOnSettingClickListener(OnSettingClick listener){
        this.settingClick=listener;
    }

    private void initUI(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // dimAmount takes effect only with FLAG_DIM_BEHIND, which is added next; 0.5 darkens the
        // content behind the dialog by half.
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tvReason1 = (TextView) findViewById(R.id.no_local_permission);
        tvReason2 = (TextView) findViewById(R.id.no_open_gps);
        tvGotoSetting = (TextView) findViewById(R.id.setting_local_permission);
        tvOpenGps = (TextView) findViewById(R.id.open_gps);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

        // Only these three texts are clickable; the two reason texts are for display only.
        tvGotoSetting.setOnClickListener(this);
        tvOpenGps.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        // The reason texts come from string resources here and replace any text the layout sets.
        String msg1 = context.getString(R.string.open_location_permission);
        String msg2 = context.getString(R.string.no_search_wifi_list1);
        tvReason1.setText(msg1);
        tvReason2.setText(msg2);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; an id not listed here falls through with no action.
        switch (v.getId()) {
            case R.id.tv_confirm:
                if(settingClick!=null){
                    settingClick.onConfirmClick(v);
                }
                break;
            case R.id.setting_local_permission:
                if(settingClick!=null){
                    settingClick.onGotoSettingClick(v);
                }
                break;
            case R.id.open_gps:
                if(settingClick!=null){
                    settingClick.onOpenGpsClick(v);
                }
                break;
        }
    }

    @Override
    public void show(){
        super.show();
        // Runs after super.show, so it is called each time the dialog is shown.
        WifiUtils.getInstance().getLists();
    }

    public interface OnSettingClick{
        void onConfirmClick(View v);
        void onGotoSettingClick(View v);
        void onOpenGpsClick(View v);
    }
}
