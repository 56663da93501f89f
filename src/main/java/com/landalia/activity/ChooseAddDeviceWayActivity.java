/*
 * Shows a floating add-device menu over a full-screen layout and routes the user to a way of
 * adding a device. Opening the screen builds the menu and turns the add button 135 degrees.
 * Tapping the button or the root layout slides and fades the items out, turns the button back, and
 * finishes the activity once the menu's hide listener fires. The three menu positions open network
 * setup, shared-device adding, or a QR scan behind a camera permission check. A scan result goes
 * to one of three screens by its format, and onActivityResult hands activity results to
 * QRCodeManager, which scanIt sets up with this activity.
 */
package com.landalia.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtatro.R;
import com.landalia.entity.QRcodeAddDevice;
import com.landalia.entity.ShareUrlEntity;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.jwsd.libzxing.OnQRCodeListener;
import com.jwsd.libzxing.QRCodeManager;
import com.lele.menulibrary.AddMenuView;

public class ChooseAddDeviceWayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once in initUI; onClick reads its items, children, context and hideAnimatorListener
     * directly to run the closing animation.
     */
    private AddMenuView addMenuView;
    private ImageView button_add;
    private Context context;
    private LinearLayout ll_add;//根部局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_add_device_way);
        context = this;
        initUI();
    }

    private void initUI() {
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        // Tapping anywhere on the full-screen root closes the menu exactly as the add button does,
        // since both ids share one case in onClick.
        ll_add.setOnClickListener(this);
        button_add = (ImageView) findViewById(R.id.button_add);
        button_add.setOnClickListener(this);
        // Icons and titles are parallel arrays, and an index in them is the position passed to
        // onItemClick, so reordering them means changing the switch cases too.
        int[] icons = {R.drawable.bg_intelligent_online_add, R.drawable.bg_sweep_one_sweep_add, R.drawable.top_right_menu_scan_it};
        String[] titles = {getResources().getString(R.string.moni_shuju1), getResources().getString(R.string.add_share_device), getResources().getString(R.string.scan_it)};
        addMenuView = new AddMenuView(context, icons, titles);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT;
        // The margin is in raw pixels, so its physical size varies with screen density.
        params.rightMargin = 32;
        addMenuView.setLayoutParams(params);
        addMenuView.setOnItemClickListener(listener);
        ll_add.addView(addMenuView);
        // The button stays unclickable until the opening rotation ends and onAnimationEnd in
        // startRightRotate re-enables it, so a close cannot start halfway through opening.
        button_add.setClickable(false);
        startRightRotate();

    }
    @Override
    public int getActivityInfoId() {
        return 111;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add:
            case R.id.button_add:
                // Slide every menu item up while fading it out; the last one notifies the menu's hide listener
                for (int i = 0; i < addMenuView.items.length; i++) {
                    AnimatorSet set = new AnimatorSet();
                    // Item i starts at its stacked offset of i times itemSpacing plus 35 dp
                    // converted, and ends 35 dp above zero, so lower items travel further in the
                    // same 300 ms.
                    set.playTogether(ObjectAnimator.ofFloat(addMenuView.getChildAt(i), "translationY",
                            AddMenuView.itemSpacing * i + AddMenuView.dip2px(addMenuView.context, 35),
                            -AddMenuView.dip2px(addMenuView.context, 35)),
                            ObjectAnimator.ofFloat(addMenuView.getChildAt(i), "alpha", 1.0f, 0.0f));
                    set.setDuration(300);
                    set.start();
                    // Only the last item's set gets the hide listener, so hideAnimationEnd runs
                    // once rather than once per item; all sets share one duration.
                    if (i == addMenuView.items.length - 1) {
                        set.addListener(addMenuView.hideAnimatorListener);
                    }
                }
                addMenuView.isShowing = false;
                // Turns the button from 135 back to 0 degrees while the items fade.
                startLeftRotate();
                break;
        }
    }

    AddMenuView.OnItemClickListener listener = new AddMenuView.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            switch (position) {
                case 0:
                    // Each navigation case finishes this screen after launching, so pressing back
                    // from the next screen skips the menu.
                    Intent intent1 = new Intent(context, NetworkModeActivity.class);
                    context.startActivity(intent1);
                    finish();
                    break;
                case 1:
                    Intent intent = new Intent(context, AddShareDeviceActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 2://扫一扫
                    // With the permission already held the scan starts at once; otherwise the
                    // request's callback decides whether to scan.
                    if (PermissionUtils.hasPermissions(ChooseAddDeviceWayActivity.this, "android.permission.CAMERA")) {
                        scanIt();
                    } else {
                        requestCameraPermission();
                    }

                    break;
            }
        }

        @Override
        public void hideAnimationEnd() {
            finish();
            overridePendingTransition(0, 0);
        }
    };

    private void requestCameraPermission() {
        PermissionUtils.getPermissionCombined(ChooseAddDeviceWayActivity.this, new PermissionUtils.OnPermissionCombinedResult() {
                    @Override
                    public void onResult(int permissionCode, PermissionUtils.PermissionResultType resultType) {
                        // Accepting scans right away. A one-time refusal shows a hint for 2000 ms,
                        // and a permanent refusal shows a dialog instead; an empty hint string
                        // shows nothing in either case.
                        switch (resultType) {
                            case ACCEPT:
                                scanIt();
                                break;
                            case REFUSE_ONCE:
                                String hintStr = PermissionUtils.getHintStr(context, true, "android.permission.CAMERA");
                                if (!TextUtils.isEmpty(hintStr)) {
                                    T.show(context, hintStr, 2000);
                                }
                                break;
                            case REFUSE_FOREVER:
                                hintStr = PermissionUtils.getHintStr(context, false, "android.permission.CAMERA");
                                if (!TextUtils.isEmpty(hintStr)) {
                                    PermissionUtils.showHintDialog(context, hintStr);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }, "android.permission.CAMERA"
        );
    }

    private void startRightRotate() {
        // Rotates about the view's centre, and setFillAfter keeps the button at 135 degrees after
        // the animation ends instead of snapping back.
        RotateAnimation animation = new RotateAnimation(0, 135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        button_add.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                button_add.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void startLeftRotate() {
        // Mirrors startRightRotate from 135 to 0 degrees but sets no listener, because the
        // activity finishes after closing.
        RotateAnimation animation = new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        button_add.startAnimation(animation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QRCodeManager.getInstance().with(this).onActivityResult(requestCode, resultCode, data);
    }

    private void scanIt() {
        // Without camera permission it shows the permanent-refusal hint dialog and returns without
        // scanning.
        if (!PermissionUtils.hasCameraPermission()) {
            String hintStr = PermissionUtils.getHintStr(context, false, "android.permission.CAMERA");
            if (!TextUtils.isEmpty(hintStr)) {
                PermissionUtils.showHintDialog(context, hintStr);
            }
            return;
        }
        QRCodeManager.getInstance()
                .with(this).setReqeustType(1)
                .setSupportDecodeType(QRCodeManager.SupportDecodeType.SUPPORT_QRCODE)
                .scanningQRCode(new OnQRCodeListener() {
                    @Override
                    public void onCompleted(String result) {
                        Log.e("scantag", "result=" + result);
                        // The checks run in order: a share URL first, then a device QR code, and
                        // anything else goes to a screen that shows the raw text, so a string that
                        // passes both checks opens the share screen.
                        ShareUrlEntity shareUrlEntity = new ShareUrlEntity(result);
                        if (shareUrlEntity.isShareUrl()) {
                            Intent intent = new Intent(context, AddShareDeviceActivity.class);
                            intent.putExtra("result", result);
                            startActivity(intent);
                        } else {
                            QRcodeAddDevice qRcodeAddDevice = new QRcodeAddDevice(result);
                            if (qRcodeAddDevice.isQRcodeAddDevice()) {
                                Intent intent3 = new Intent(ChooseAddDeviceWayActivity.this, AddContactActivity.class);
                                intent3.putExtra("qRcodeAddDevice", qRcodeAddDevice);
                                startActivity(intent3);
                            } else {
                                Intent intent2 = new Intent(context, QRcodeContentActivity.class);
                                intent2.putExtra("result", result);
                                startActivity(intent2);
                            }
                        }
                        // Every recognised or unrecognised result closes this screen after the
                        // next one starts.
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        // A scan error shows a short message and closes the screen, unlike a
                        // cancel, which leaves the menu open.
                        T.showShort(ChooseAddDeviceWayActivity.this, getResources().getString(R.string.qword_error));
                        finish();
                    }
                });
    }
}
