package com.landalia.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.valtatro.R;
import com.landalia.MonitorActivity;
import com.landalia.PanoramaActivity;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.global.MyApp;
import com.landalia.utils.IntentUtils;
import com.landalia.utils.PermissionUtils;
import com.landalia.utils.T;
import com.landalia.utils.TextViewUtils;
import com.landalia.utils.UpdatePwdManger;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.GuideRelayout;
import com.landalia.widget.InputPasswordDialog;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.PasswordErrorDialog;
import com.landalia.widget.RelativeP2PView;
import com.landalia.widget.control.CameraSteeringWheelView;
import com.landalia.widget.control.ThreeDGestureView;
import com.landalia.widget.menulist.MenuItemView;
import com.p2p.core.Base3DGestureActivity;
import com.p2p.core.MediaPlayer;
import java.util.Timer;
import java.util.TimerTask;

public class ChangeFocusZoomActivity extends Base3DGestureActivity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, UpdatePwdManger.OnUpdatePwdDialogListener,
        CameraSteeringWheelView.DirectionCallBack{
    private Context context;
    private Contact contact;

    private InputPasswordDialog inputPwdDialog;

    UpdatePwdManger updatePwdManger;

    /**
     * 横竖屏情况
     */
    private int screenOrientation;
    /**
     * 画面宽高比
     */
    float ratio;

    private ViewGroup parent;
    GuideRelayout guide;
    int connectType;

    ConfirmDialog deleteDialog ;
    ConfirmDialog resetDialog ;
    ConfirmDialog unUseDialog ;
    ConfirmDialog confirmDialog;

    PasswordErrorDialog passwordErrorDialog;

    MonitorLoadErrorView loadErrorView;
    LinearLayout ll_offline;
    RelativeP2PView layout_p2p;
    TextView tx_offline_time,tx_open_offline_notify;
    ImageView guideImageIV;
    TextView guideTipTV;


    private MenuItemView lampItem;

    // 3D手势 生成了一个新的view
    ThreeDGestureView threeDGestureView;
    ImageView iv_set;
    boolean isShowControl=true;




    private boolean isToPanorma=false;


    MyTimerTask timerTask;
    Timer timer=new Timer();


    private int guideClickCount=0;



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (R.id.cb_switch_gesture == buttonView.getId()) {
            if (isChecked) {
                T.show(this, getResources().getString(R.string.three_d_gesture_is_opened),
                        2000);

            } else {
                T.show(this, getResources().getString(R.string.three_d_gesture_is_closed),
                        2000);
                // Turning the switch off removes the gesture overlay from the video layout.
                // Turning it on only shows a message here.
                layout_p2p.removeView(threeDGestureView);
            }

        }
    }


    @Override
    public void onDirectionChange(CameraSteeringWheelView.CommandOption type, byte[] command) {
        // Direction commands are sent only while the load-error view is absent or hidden. Moving
        // the wheel over the error screen sends nothing.
        if(loadErrorView==null || loadErrorView.getVisibility()!= View.VISIBLE){
            MediaPlayer.getInstance().native_p2p_hxst_control(type.cmdOption,command);
            Log.d("get_change_direction","type = "+type);

        }

    }

    @Override
    public void onCloseBTClick(int flag) {
        // Monitoring restarts whatever flag is passed.
        startMonitor();
    }



    class MyTimerTask extends TimerTask{

        @Override
        public void run() {
            ((ChangeFocusZoomActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Timer tasks run on the timer's background thread, so the view change is
                    // posted to the UI thread. It only fires in landscape (2 is
                    // Configuration.ORIENTATION_LANDSCAPE) while the controls are showing.
                    if (screenOrientation == 2 && isShowControl == true ) {

                        changeControl();
                    }

                }
            });

        }
    }

    /**
     * A TimerTask cannot be scheduled twice, so a new one is made each time. Cancelling the
     * pending one first means only one fires, 5000 ms after the latest call.
     */
    private void startTimer(){
        if(timerTask!=null){
            timerTask.cancel();

        }
        timerTask=new MyTimerTask();
        timer.schedule(timerTask,5000);

    }


    /**
     * Both the confirm button and any dismissal end the call through reject().
     */
    public void showSingleHangupDialog() {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(context);
            confirmDialog.setTitle(getResources().getString(R.string.device_wait_network));
            confirmDialog.setOnComfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reject();



                }
            });
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    reject();
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Sets ratio as width over height. A panorama is square (1). With factor[0] == 1, factor[1] ==
     * 0 gives 4:3 (1.3333) and anything else 16:9 (about 1.778). Otherwise contactType 2 gives 4:3
     * and every other type 16:9. The contact must be non-null, and factor needs two entries when
     * factor[0] is 1.
     */
    public void getRatio(int[] factor){
        if(contact.isPanorama()){
            ratio=1;
        }else {
            if (factor[0] == 1) {
                if (factor[1] == 0) {
                    ratio = 1.33333333f;
                } else {
                    ratio = 16f / 9f;
                }
            } else {
                if (contact.contactType == 2)
                    ratio = 4f / 3f;
                else
                    ratio = 16f / 9f;
            }
        }
    }


    private void setLampState(boolean lightState) {
        if (lampItem != null) {
            if (lightState) {
                if (!lampItem.isOpen()) {
                    lampItem.setOpen(true);
                    return;
                }
            } else {
                if (lampItem.isOpen()) {
                    lampItem.setOpen(true);
                    return;
                }
            }
            lampItem.setOpen(false);
        }
    }

    @Override
    protected int onPreFinshByLoginAnother() {
        // The call is ended before the base class handles the login from elsewhere.
        reject();
        return super.onPreFinshByLoginAnother();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the return from the H5 password page. Result codes 1 to 3 go to the
        // manager. Any other result, including RESULT_OK (-1) and RESULT_CANCELED (0), closes the
        // dialogs and restarts monitoring.
        if (2 == requestCode) {
            //从H5修改密码界面回来
            if (1 == resultCode || 2 == resultCode || 3 == resultCode) {
                updatePwdManger.comeBackFromH5Web(resultCode);
                updatePwdManger.closeAllDialog();
            } else {
                updatePwdManger.closeAllDialog();
                startMonitor();
            }

        }


    }

    private void showOrHideSetByAddType() {


    }

    private void setSettingIsHide(boolean isLandscape) {
        // Add type 2 always hides settings, whatever the orientation.
        if (contact.getAddType() == 2) {
            iv_set.setVisibility(View.GONE);
            return;
        }

        if (isLandscape) {
            iv_set.setVisibility(View.GONE);
        } else {

            iv_set.setVisibility(View.VISIBLE);
        }

    }

    private void toMoniterPanoma(Contact contact){

        if(contact!=null){
            // isToPanorma is set before reject() so the flag already holds its value while this
            // screen is torn down. A null contact does nothing.
            Intent intent = new Intent(this, PanoramaActivity.class);
            IntentUtils.getInstance().changeMoniterIntent(context,contact,intent);
            intent.putExtra("contact",contact);
            intent.putExtra("requestRecord", true);
            intent.putExtra("connectType", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            isToPanorma=true;
            reject();


        }
    }

    private void toMoniterActivity(Contact contact){
        if(contact!=null){
            // Same as the panorama path except for the target class and isToPanorma being false.
            Intent intent = new Intent(this, MonitorActivity.class);
            IntentUtils.getInstance().changeMoniterIntent(context,contact,intent);
            intent.putExtra("contact",contact);
            intent.putExtra("requestRecord", true);
            intent.putExtra("connectType", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            isToPanorma=false;
            reject();


        }
    }

    /**
     * The guide appears only if the device supports shake head, the first-use flag is still set,
     * and size is 0. A view already tagged "guide" is reused, and nothing happens while it is
     * shown.
     */
    private void showGuideLayout(int size){
        if (contact.isSupportShakeHead() && isShowGuide()) {
            parent = (ViewGroup) findViewById(android.R.id.content);
            GuideRelayout layoutGuideNew = (GuideRelayout) parent.findViewWithTag("guide");
            if (layoutGuideNew == null) {
                layoutGuideNew = (GuideRelayout) LayoutInflater.from(this).inflate(R.layout.view_guide_three_d_gesture_monitor, null);
            }
            if(size==0){
                if(!layoutGuideNew.isShown()){
                    // The step count restarts each time the guide is shown. The first click shows
                    // the zoom-in tip, the second the zoom-out tip, and the third removes the
                    // overlay.
                    guideClickCount=0;
                    guideTipTV=(TextView) layoutGuideNew.findViewById(R.id.tx_tips);
                    guideTipTV.setTypeface(TextViewUtils.setTypeFont(guideTipTV,"happy.ttf"));
                    guideTipTV.setText(R.string.three_d_gesture_focus_guide_tips);
                    guideImageIV=(ImageView) layoutGuideNew.findViewById(R.id.iv_raw);
                    layoutGuideNew.setTag("guide");
                    parent.addView(layoutGuideNew);
                    // The flag is cleared as soon as the overlay is added, so the guide shows only
                    // once even if it is never clicked through.
                    setShowGuide();
                    layoutGuideNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 每次点击切换到下一条引导，最后一次点击关闭引导
                            guideClickCount++;
                            if(1==guideClickCount){
                                guideTipTV.setText(R.string.three_d_gesture_picture_zoom_in_guide_tips);
                                guideImageIV.setImageResource(R.drawable.zoom_direction_control_guide_move_to_bottomright);
                            }else if(2==guideClickCount){
                                guideTipTV.setText(R.string.three_d_gesture_picture_zoom_out_guide_tips);
                                guideImageIV.setImageResource(R.drawable.zoom_direction_control_guide_move_to_topleft);
                            }else{
                                v.setVisibility(View.GONE);
                                parent.removeView(v);
                            }
                        }
                    });

                }

            }

        }

    }

    private boolean isShowGuide(){

        return SharedPreferencesManager.getInstance().getIsFirstUseGestureMoniter(context);
    }

    private void setShowGuide(){
        SharedPreferencesManager.getInstance().putIsFirstUseGestureMoniter(context,false);
    }

    /**
     * Centers a 192dp block inside the top four fifths of the screen below the title bar. Integer
     * division truncates. Example: screen 1920, title 168, 192dp = 576 px gives yu = 1752,
     * 1752*4/5 = 1401, (1401-576)/2 = 412, so the result is 580.
     */
    private int getGuideTopMargin(int size){
        int dp56=(int)context.getResources().getDimension(R.dimen.title_height);
        int yu=MyApp.SCREENHIGHT-dp56;
        int zhixiang=Utils.dip2px(context,192);
        return dp56+(yu*4/5-zhixiang)/2;
    }

    /**
     * Portrait only, and only once: the preference key is set true when the overlay is added. If a
     * view tagged "gesture_guide" already exists, nothing is rebuilt.
     */
    private void showGestureGuide(){
        if (contact.isSupportShakeHead() && SharedPreferencesManager.getInstance().getBooleanData(context, "is_show_monitor_getsture_guide") == false&&screenOrientation!=Configuration.ORIENTATION_LANDSCAPE) {
            parent = (ViewGroup) findViewById(android.R.id.content);
            guide = (GuideRelayout) parent.findViewWithTag("gesture_guide");
            if (guide == null) {


                guide = (GuideRelayout) LayoutInflater.from(this).inflate(R.layout.monitor_gesture_guide, null);
                ImageView iv_close = (ImageView) guide.findViewById(R.id.iv_close);

                TextView tx_flip=(TextView) guide.findViewById(R.id.tx_flip);
                TextView tx_flip_h=(TextView) guide.findViewById(R.id.tx_flip_h);
                TextView tx_flip_v=(TextView) guide.findViewById(R.id.tx_flip_v);
                Button bt_set=(Button)guide.findViewById(R.id.bt_set);
                tx_flip.setText(Utils.getThreeColorSizeStyleString(getResources().getString(R.string.flip_gesture1),getResources().getString(R.string.flip_gesture2),getResources().getString(R.string.flip_gesture3),getResources().getColor(R.color.white),getResources().getColor(R.color.gesture_orange),getResources().getColor(R.color.white),(int)getResources().getDimension(R.dimen.text_size), (int)getResources().getDimension(R.dimen.text_size), (int)getResources().getDimension(R.dimen.text_size)));
                // The custom font is applied only for the locales Utils.isZhOrEn() accepts. Other
                // locales keep the default typeface.
                if(Utils.isZhOrEn()){
                    Typeface typeface=Typeface.createFromAsset(getAssets(),"fonts/happy.ttf");
                    tx_flip.setTypeface(typeface);
                    tx_flip_h.setTypeface(typeface);
                    tx_flip_v.setTypeface(typeface);
                    bt_set.setTypeface(typeface);


                }

                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guide.setVisibility(View.GONE);
                        parent.removeView(guide);
                    }
                });
                bt_set.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The overlay is removed before opening settings, so it is gone when the
                        // user comes back.
                        guide.setVisibility(View.GONE);
                        parent.removeView(guide);
                        Intent intent=new Intent();
                        intent.setClass(context, SettingSystemActivity.class);
                        intent.putExtra("contact",contact);
                        intent.putExtra("connectType",connectType);
                        intent.putExtra("isMonitor",true);
                        startActivity(intent);

                    }
                });
                guide.setTag("gesture_guide");
                parent.addView(guide);
                SharedPreferencesManager.getInstance().putBooleanData(context, "is_show_monitor_getsture_guide", true);
            }
        }

    }

    /**
     * Looks the overlay up by tag, so it does nothing when no guide was added.
     */
    private void hideGestureGuide(){
        parent = (ViewGroup) findViewById(android.R.id.content);
        guide = (GuideRelayout) parent.findViewWithTag("gesture_guide");
        if(guide!=null) {
            guide.setVisibility(View.GONE);
            parent.removeView(guide);
        }
    }



    /**
     * Request code 1. Once granted, the result arrives in permissionCombinedResult. With the
     * permission already held, speak() runs at once.
     */
    private void requestAudioPermission(){
        if(!PermissionUtils.hasPermissions(this,Manifest.permission.RECORD_AUDIO)){
            PermissionUtils.getPermissionCombined(this,1, permissionCombinedResult,Manifest.permission.RECORD_AUDIO);
        }else{
            speak();
        }
    }

    private void showOfflineView(String str){
        ll_offline.setVisibility(View.VISIBLE);
        // The load-error view is taken out so it cannot cover the offline panel.
        layout_p2p.removeView(loadErrorView);
        tx_open_offline_notify.setVisibility(View.GONE);
        tx_offline_time.setText(str);
    }


    /**
     * A new dialog is built only when none is showing, so repeated calls never stack dialogs.
     * Confirming closes this screen.
     */
    public void showDeleteDialog(){
        if (deleteDialog == null || !deleteDialog.isShowing())
        {
            deleteDialog = new ConfirmDialog(context);
            deleteDialog.setTitle(context.getResources().getString(R.string.delete_by_owner));
            deleteDialog.setGravity(android.view.Gravity.CENTER);
            deleteDialog.setTxButton(context.getResources().getString(R.string.i_get_it));
            deleteDialog.setOnComfirmClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if(deleteDialog!=null) {
                        deleteDialog.dismiss();
                    }
                    finish();
                }
            });
            deleteDialog.show();
        }
    }


    /**
     * A null contact gets the generic error dialog. Add type 1 asks for a device reset, 2 marks
     * the share invalid, and any other type asks for the password again.
     */
    public void showPasswordErrorDialog(){
        if(contact==null) {
            // Created lazily and reused, and shown only when not already showing.
            if (passwordErrorDialog == null) {
                passwordErrorDialog = new PasswordErrorDialog(this);
            }
            if (!passwordErrorDialog.isShowing()) {
                passwordErrorDialog.show();
            }
        }else{
            if(contact.getAddType() == 1){
                showResetDialog();

            }else if(contact.getAddType() == 2){
                showUnUseDialog();
            }else {
                showPasswordInput(contact);
            }
        }
    }

    /**
     * Same routing as showPasswordErrorDialog, except the last branch shows the generic error
     * dialog, built with the given context, instead of password input.
     */
    public void showPasswordError(Context context,Contact contact){
        if (contact == null) {
            if (passwordErrorDialog == null) {
                passwordErrorDialog = new PasswordErrorDialog(context);
            }
            if (!passwordErrorDialog.isShowing()) {
                passwordErrorDialog.show();
            }
        } else {
            if (contact.getAddType() == 1) {
                showResetDialog();

            } else if (contact.getAddType() == 2) {
                showUnUseDialog();
            } else {
                if (passwordErrorDialog == null) {
                    passwordErrorDialog = new PasswordErrorDialog(context);
                }
                if (!passwordErrorDialog.isShowing()) {
                    passwordErrorDialog.show();
                }
            }
        }
    }

    /**
     * Same single-instance rule as the delete dialog. Confirming closes this screen.
     */
    public void showResetDialog(){
        if (resetDialog == null || !resetDialog.isShowing())
        {
            resetDialog = new ConfirmDialog(this);
            resetDialog.setTitle(getResources().getString(R.string.insufficient_permissions)+"!\n"+getResources().getString(R.string.master_reset_device));
            resetDialog.setGravity(android.view.Gravity.CENTER);
            resetDialog.setTxButton(getResources().getString(R.string.i_get_it));
            resetDialog.setOnComfirmClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if(resetDialog!=null) {
                        resetDialog.dismiss();
                    }
                    finish();
                }
            });
            resetDialog.show();
        }
    }


    /**
     * contact must be non-null, because its contactId is read.
     */
    public void showPasswordInput(Contact contact){
        if (inputPwdDialog == null || !inputPwdDialog.isShowing()) {
            inputPwdDialog = new InputPasswordDialog(this);
            inputPwdDialog.setInputPasswordClickListener(inputPwdClickListener);
            inputPwdDialog.setContactId(contact.contactId);
            inputPwdDialog.show();
        }
    }

    /**
     * Same single-instance rule. Confirming closes this screen.
     */
    public void showUnUseDialog(){
        if (unUseDialog == null || !unUseDialog.isShowing())
        {
            unUseDialog = new ConfirmDialog(this);
            unUseDialog.setTitle(getResources().getString(R.string.share_device_invalid));
            unUseDialog.setGravity(android.view.Gravity.CENTER);
            unUseDialog.setTxButton(getResources().getString(R.string.i_get_it));
            unUseDialog.setOnComfirmClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if(unUseDialog!=null) {
                        unUseDialog.dismiss();
                    }
                    finish();
                }
            });
            unUseDialog.show();
        }
    }

    /**
     * Closes every password-related dialog, skipping ones that are null or already closed. The
     * delete and hang-up dialogs are left as they are.
     */
    private void callAnotherDismissDialog() {
        if (unUseDialog != null) {
            if (unUseDialog.isShowing()) {
                unUseDialog.dismiss();
            }
        }
        if (resetDialog != null) {
            if (resetDialog.isShowing()) {
                resetDialog.dismiss();
            }
        }
        if (inputPwdDialog != null) {
            if (inputPwdDialog.isShowing()) {
                inputPwdDialog.dismiss();
            }
        }
        if (passwordErrorDialog != null) {
            if (passwordErrorDialog.isShowing()) {
                passwordErrorDialog.dismiss();
            }
        }
    }




}
