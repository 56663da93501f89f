/*
 * Shows a QR code for sharing a device face to face, built from the share link of an invite result
 * that the caller passes in, and lets the user request a fresh code for the same contact. onCreate
 * copies three intent extras into fields, then initUI draws the first code. Tapping refresh dims
 * the code, spins and disables the refresh icon, and asks the account API for a new invite. Its
 * callback stops the spin and, on success, swaps in the new result and redraws the code at the
 * same stored width.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.global.MyApp;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.jwsd.libzxing.QRCodeManager;
import com.cydara.entity.GetInviteCodeResult;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.config.AccountApi;

public class FaceToFaceShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView tx_unkown_operate,tx_scan_code;
    private ImageView back_btn,iv_qrcode,iv_refresh;
    private Context context;
    /**
     * Holds the invite result from the intent at first, then the latest successful refresh; its
     * share link is what the QR image encodes.
     */
    private GetInviteCodeResult result;
    private Contact contact;
    Bitmap bitmap;
    int width;
    /**
     * Stays null when the caller sends no permission extra, and getInviteCode then uses its own
     * default.
     */
    private String permission = null;
    RotateAnimation rotate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face_share);

        context = this;
        // The result extra must be present, because initUI reads its share link straight away.
        result = (GetInviteCodeResult) getIntent().getSerializableExtra("result");
        contact = (Contact) getIntent().getSerializableExtra("contact");
        // Cast to String, so the extra must be a String or be absent.
        permission = (String) getIntent().getSerializableExtra("permission");
        initUI();
    }

    private void initUI(){
        tx_unkown_operate = (TextView) findViewById(R.id.tx_unkown_operate);
        tx_scan_code = (TextView) findViewById(R.id.tx_scan_code);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        back_btn.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        tx_unkown_operate.setOnClickListener(this);
        tx_unkown_operate.setText(Utils.getTwoColorSizeStyleString(getResources().getString(R.string.unkown_operate),
                getResources().getString(R.string.look_animation_tutorial)));
        tx_scan_code.setText(String.format(getResources().getString(R.string.scan_code_share_device), getResources().getString(com.hdl.vol.R.string.app_name)));
        // Computed once and reused by every refresh, so each redrawn code has the same square size
        // as the first.
        width = Utils.dip2px(context, 130);
        bitmap = QRCodeManager.getInstance().createQRCode(result.getShareLink(), width, width);
        iv_qrcode.setImageBitmap(bitmap);
    }

    @Override
    public int getActivityInfoId() {
        return 137;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.iv_refresh:
                iv_qrcode.setAlpha(0.5f);
                startAnimation();
                // Uses the permission from the intent and the fixed password type "1" for the same
                // contact.
                getInviteCode(permission, "1");
                break;
            case R.id.tx_unkown_operate:
                Intent intent = new Intent(context, PublicWebViewActivity.class);
                intent.putExtra("url","http://faq.example/help/course/");
                startActivity(intent);
                break;
        }
    }

    private void getInviteCode(String permission, String passwordType) {
        String permissionTemp = "61";
        // TextUtils.isEmpty is true for both null and "", so either case keeps the "61" default.
        if (!TextUtils.isEmpty(permission)) {
            permissionTemp = permission;
        }
        AccountApi.AccountApiHolder.getInstance();
        // contact must be non-null here, since its contactId is read before the request is sent.
        AccountApi.getInviteCodeByMode2(contact.contactId, permissionTemp, passwordType, new SubscriberListener<GetInviteCodeResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onNext(GetInviteCodeResult result) {
                // Runs before any branch, so the refresh icon stops spinning and becomes clickable
                // again whatever the reply.
                stopAnimation();
                if (Utils.isTostCmd(result)) {
                    T.showLong(context, Utils.GetToastCMDString(result));
                } else {
                    // The error code is compared as a string, so only the exact text "0" counts as
                    // success.
                    switch (result.getError_code()) {
                        case "0":
                            // The qualified name is needed because the callback parameter shadows
                            // the activity's result field.
                            FaceToFaceShareActivity.this.result = result;
                            bitmap = QRCodeManager.getInstance().createQRCode(FaceToFaceShareActivity.this.result.getShareLink(), width, width);
                            iv_qrcode.setImageBitmap(null);
                            iv_qrcode.setImageBitmap(bitmap);
                            iv_qrcode.setAlpha(1.0f);
                            break;
                        // For this code the activity sends an app-wide broadcast and closes
                        // instead of showing a toast.
                        case "10902012":
                            Intent intent = new Intent();
                            intent.setAction("com.valtatro.SESSION_ID_ERROR");
                            MyApp.app.sendBroadcast(intent);
                            finish();
                            break;
                        default:
                            T.showLong(context, Utils.getErrorWithCode(R.string.operator_error, result.getError_code()));
                            break;
                    }
                }
            }

            @Override
            public void onError(String msg, Throwable e) {
                // A failed request shows the error message, but the code stays dimmed and keeps
                // the previous link.
                stopAnimation();
                T.showLong(context, Utils.getErrorWithCode(R.string.operator_error, msg));
            }
        });
    }

    private void startAnimation(){
        // Both pivots are 0.5 of the view's own size, so the icon spins about its centre.
        rotate =new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(2000);//设置动画持续周期
        rotate.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        iv_refresh.startAnimation(rotate);
        // Disables the button while a request is in flight, so repeated taps cannot start
        // overlapping requests.
        iv_refresh.setClickable(false);

    }
    private void stopAnimation(){
        // The repeat count is infinite, so the spin only ends when the animation is cleared here.
        iv_refresh.clearAnimation();
        iv_refresh.setClickable(true);
    }
}
