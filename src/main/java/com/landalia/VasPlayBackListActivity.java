/*
 * Hosts the playback list for one Contact passed in the starting Intent, showing either a local
 * playback fragment or a cloud playback fragment inside fl_container. onCreate reads the extras,
 * builds the fragments and adds the one that isOpenStorageService selects. From then on the
 * SwitchButton drives changeFragment, showDownloadListTextView and checkFilter together, so the
 * container, the download-list link and the filter icon stay in step. The filter icon also depends
 * on isShowFilter, which the local fragment's callback sets. A BroadcastReceiver registered in
 * onCreate and released in onDestroy closes the screen, or warns the user when this device is
 * deleted.
 */
package com.landalia;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.activity.BaseActivity;
import com.landalia.activity.vas.cloudplayback.PlayBackDownloadListActivity;
import com.landalia.data.Contact;
import com.landalia.fragment.playback.cloud.CloudPlayBackFragment;
import com.landalia.fragment.playback.local.LocalPlayBackListFrag;
import com.landalia.global.PlaybackDownloadService;
import com.landalia.utils.AppUpdateUtil;
import com.landalia.utils.PasswordErrorUtils;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.VasGetInfoUtils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.SwitchButton;

public class VasPlayBackListActivity extends BaseActivity {
    /**
     * Read from the starting Intent. Together with VasGetInfoUtils.isSupportVas() and addType !=
     * 2, it decides whether the cloud fragment, the switch and the download service are used at
     * all.
     */
    private boolean isShowCloudPlayback;
    /**
     * Last value reported by the local fragment's onFilter callback; checkFilter shows the filter
     * icon only while this is true.
     */
    private boolean isShowFilter = false;
    /**
     * Only matters when the cloud side exists: true opens the screen on the cloud fragment instead
     * of the local one.
     */
    private boolean isOpenStorageService;
    private Contact contact;
    int connectType;
    private LocalPlayBackListFrag localPlayBackFragment;
    private CloudPlayBackFragment cloudPlayBackFragment;
    private RelativeLayout rlTitle;
    private TextView tvDownloadList;
    private Context context;
    private ImageView ivFilter;
    private ImageView ivRedPoint;
    private SwitchButton sbtnLocalAndCloud;
    /**
     * Set by regFilter so that onDestroy unregisters br only if it was registered. It stays false
     * when onCreate finishes early on a null contact.
     */
    private boolean isRegFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.navigation_bar_start_blue));
        }
        setContentView(R.layout.activity_vas_playback_list);
        PermissionUtils.requestExternalStorePermission(this);
        isOpenStorageService = getIntent().getBooleanExtra("isOpenStorageService", false);
        isShowCloudPlayback = getIntent().getBooleanExtra("isShowCloudPlayback", false);
        contact = (Contact) getIntent().getSerializableExtra("contact");
        connectType = getIntent().getIntExtra("connectType", 0);
        // Every later step dereferences contact, so a missing extra ends the activity before any
        // view, fragment or receiver is set up.
        if (contact == null) {
            finish();
            return;
        }
        initView();
        if (contact.getAddType() == 2 && "0".equals(contact.getPassword())) {
            showUnUseDialog();
        }
        // This is the same three-part condition used in initView and below, so the download
        // service starts only when the cloud side is offered.
        if (isShowCloudPlayback && VasGetInfoUtils.isSupportVas() && contact.getAddType() != 2) {
            startService(new Intent(this, PlaybackDownloadService.class));
        }
        regFilter();
        // The local fragment is created in every case, because it is the fallback in each branch;
        // its onFilter callback records isShowFilter and refreshes the icon.
        if (localPlayBackFragment == null) {
            localPlayBackFragment = new LocalPlayBackListFrag();
            localPlayBackFragment.setOnLocalPlaybackListener(new LocalPlayBackListFrag.OnLocalPlaybackListener() {
                @Override
                public void onFilter(boolean isShow) {
                    isShowFilter = isShow;
                    checkFilter(isShow);
                }
            });
            localPlayBackFragment.setContact(contact);
            localPlayBackFragment.setConnectType(connectType);
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        if (isShowCloudPlayback && VasGetInfoUtils.isSupportVas() && contact.getAddType() != 2) {
            if (cloudPlayBackFragment == null) {
                cloudPlayBackFragment = new CloudPlayBackFragment();
                cloudPlayBackFragment.setOnCloudPlaybackListener(new CloudPlayBackFragment.OnCloudPlaybackListener() {
                    @Override
                    public void onDownload() {
                        ivRedPoint.setVisibility(View.VISIBLE);
                    }
                });
                cloudPlayBackFragment.setContact(contact);
            }
            // Example: with the cloud side available and isOpenStorageService true, only the cloud
            // fragment is added here and the switch is set checked. The local fragment is attached
            // later, by changeFragment.
            if (isOpenStorageService) {
                beginTransaction.add(R.id.fl_container, cloudPlayBackFragment).show(cloudPlayBackFragment).commit();
                sbtnLocalAndCloud.setChcked(true);
            } else {
                beginTransaction.add(R.id.fl_container, localPlayBackFragment).show(localPlayBackFragment).commit();
            }
        } else {
            beginTransaction.add(R.id.fl_container, localPlayBackFragment).show(localPlayBackFragment).commit();
        }
        // Forces the switch to the local position whenever the cloud side is unavailable, matching
        // the local fragment added above.
        if(contact.getAddType() == 2 ||  !VasGetInfoUtils.isSupportVas()){
            sbtnLocalAndCloud.setChcked(false);
        }

    }

    /**
     * Listens for the two app broadcasts handled in br; each call must be matched by the
     * unregister in onDestroy.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.FINISH_PLAYBACKLIST");
        filter.addAction("com.valtatro.RET_DELETE_VISITOR");
        registerReceiver(br, filter);
    }

    /**
     * Shows ivFilter only when local is requested, the switch is not on cloud and the local
     * fragment has asked for the filter; false always hides it. Example: switching from cloud to
     * local passes true, and the icon returns only if isShowFilter is still true.
     */
    private void checkFilter(boolean isShowLocal) {
        if (isShowLocal) {
            if (!sbtnLocalAndCloud.isChcked() && isShowFilter) {
                ivFilter.setVisibility(View.VISIBLE);
            }
        } else {
            ivFilter.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Guards the resumed screen the same way onCreate does when the contact extra was missing.
        if (contact == null) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 14 closes the screen if read or write external storage permission is still
        // not granted after returning.
        if (14 == requestCode) {
            if (!PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                finish();
            }
        } else if (20 == requestCode) {
            // Request code 20 is handed to AppUpdateUtil's settings-permission handling.
            AppUpdateUtil.getInstance().onSettingPermissionResult(this);
        }
    }

    /**
     * Must run after setContentView and after the extras are read, because it uses
     * isShowCloudPlayback, isOpenStorageService and contact to choose between the plain title and
     * the switch.
     */
    private void initView() {
        ivFilter = (ImageView) findViewById(R.id.iv_filter);
        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (localPlayBackFragment != null) {
                    localPlayBackFragment.showChooseTimeDialog();
                }
            }
        });
        tvDownloadList = (TextView) findViewById(R.id.tv_download_list);
        tvDownloadList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses cloud playback before opening the download list, then clears the red dot
                // that the cloud fragment's onDownload callback showed.
                cloudPlayBackFragment.pausePlay();
                startActivity(new Intent(VasPlayBackListActivity.this, PlayBackDownloadListActivity.class));
                ivRedPoint.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sbtnLocalAndCloud = (SwitchButton) findViewById(R.id.sbtn_local_cloud);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (isShowCloudPlayback && VasGetInfoUtils.isSupportVas() && contact.getAddType() != 2) {
            tvTitle.setVisibility(View.GONE);
            sbtnLocalAndCloud.setVisibility(View.VISIBLE);
            // The initial switch position mirrors the fragment that onCreate adds.
            sbtnLocalAndCloud.setChcked(isOpenStorageService);
            showDownloadListTextView(isOpenStorageService);

            sbtnLocalAndCloud.setText(getString(R.string.guide_vas_title2), getString(R.string.playback_local));
            // Checked means cloud: the fragments are swapped, the download link is shown only on
            // cloud, and the filter icon is rechecked for the local side.
            sbtnLocalAndCloud.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    changeFragment(isChecked);
                    showDownloadListTextView(isChecked);
                    checkFilter(!isChecked);
                }
            });
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            sbtnLocalAndCloud.setVisibility(View.GONE);
        }
        rlTitle = (RelativeLayout) findViewById(R.id.layout_title);
        ivRedPoint = (ImageView) findViewById(R.id.iv_download_red_point);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key on press-down finishes directly and consumes the event instead of passing
        // it to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Showing the download link also hides the filter icon, so the two never appear together.
     * Hiding the link leaves ivFilter for checkFilter to decide.
     */
    public void showDownloadListTextView(boolean isShow) {
        if (isShow) {
            tvDownloadList.setVisibility(View.VISIBLE);
            ivFilter.setVisibility(View.GONE);
        } else {
            tvDownloadList.setVisibility(View.GONE);
        }
    }

    @Override
    public int getActivityInfoId() {
        return 32;
    }

    /**
     * Attaches whichever fragment is not yet added, then hides one and shows the other in a single
     * commit, so neither is recreated and each keeps its state. Leaving cloud pauses its playback
     * first.
     */
    public void changeFragment(boolean isCloud) {
        if (!isCloud) {
            cloudPlayBackFragment.pausePlay();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (cloudPlayBackFragment != null && !cloudPlayBackFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_container, cloudPlayBackFragment);
        }
        if (!localPlayBackFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_container, localPlayBackFragment);
        }
        if (isCloud) {
            fragmentTransaction.hide(localPlayBackFragment).show(cloudPlayBackFragment);
        } else {
            fragmentTransaction.hide(cloudPlayBackFragment).show(localPlayBackFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the title bar is hidden, leaving the container the full height; portrait
        // restores it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rlTitle.setVisibility(View.VISIBLE);
        } else {
            rlTitle.setVisibility(View.GONE);
        }
    }

    /**
     * FINISH_PLAYBACKLIST closes the screen unless it is already finishing. RET_DELETE_VISITOR
     * ignores an empty deviceID and shows the delete dialog only when the ID matches this
     * contact's real ID.
     */
    BroadcastReceiver br = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtatro.FINISH_PLAYBACKLIST")) {
                if (!isFinishing()) {
                    finish();
                }
            } else if (intent.getAction().equals("com.valtatro.RET_DELETE_VISITOR")) {
                String deldeviceId = intent.getStringExtra("deviceID");
                if (TextUtils.isEmpty(deldeviceId)) {
                    return;
                }
                if (deldeviceId.equals(contact.getRealContactID())) {
                    showDeleteDialog();
                }
            }
        }
    };
    /**
     * Kept so that showDeleteDialog can tell whether a dialog is already on screen.
     */
    ConfirmDialog deleteDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            unregisterReceiver(br);
            isRegFilter = false;
        }
    }

    public void showDeleteDialog() {
        AppLogger.log("showDeleteDialog");
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated delete broadcasts do not stack dialogs.
        if (deleteDialog == null || !deleteDialog.isShowing()) {
            deleteDialog = new ConfirmDialog(context);
            deleteDialog.setTitle(context.getResources().getString(R.string.delete_by_owner));
            deleteDialog.setGravity(Gravity.CENTER);
            deleteDialog.setTxButton(context.getResources().getString(R.string.i_get_it));
            deleteDialog.setOnComfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteDialog != null) {
                        deleteDialog.dismiss();
                    }
                    // Confirming dismisses the dialog and closes the screen, because the deleted
                    // device's playback can no longer be shown here.
                    finish();
                }
            });
            deleteDialog.show();
        }
    }

    /**
     * Only knowClick acts, closing the screen; the cancel and password-input callbacks do nothing.
     */
    PasswordErrorUtils.ClickListener pwdlistener = new PasswordErrorUtils.ClickListener() {
        @Override
        public void cancleClick() {

        }

        @Override
        public void inputPwdClick(InputPasswordDialog dialog, String oldpwd, String newpwd) {

        }

        @Override
        public void knowClick() {
            finish();
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Delegates to the switch's disableRadioButton, so it depends on initView having already
     * assigned sbtnLocalAndCloud.
     */
    public void setCheckedUnChangeable() {
        sbtnLocalAndCloud.disableRadioButton();
    }
}
