/*
 * Shows one shared update dialog that moves through a version summary, release notes, a download
 * progress ring and a final tip, and reports each user choice to an onUpdateDialogListner.
 * getInstence keeps one instance in a static field. setState records the state, and showContent
 * rebuilds the view for it, either by swapping the children of rl_content or, for download and
 * tips, by replacing the whole content view. The static updateBackground flag outlives the
 * instance, and within this class only UpadateCancel clears it. ReleaseDialog nulls the static
 * instance before dismissing, which tells the dismiss listener that the close came from inside.
 */
package com.landalia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtatro.R;
import com.example.libconfigprogress.ConfigProgress;
import com.example.libconfigprogress.ConfigProgressAdapter;
import com.example.libconfigprogress.ConfigProgressRing;
import com.hdl.log.AppLogger;
import com.landalia.global.MyApp;
import com.landalia.utils.Utils;

import java.lang.ref.WeakReference;

public class UpdataDialog extends BaseDialog {
    /**
     * Values for setUpdate_type that decide what the update-now button does: DEVICE_UPDATE moves
     * to the download state, SD_UPDATE shows the success tip, and any other value releases the
     * dialog.
     */
    public static final int DEVICE_UPDATE = 0;
    public static final int APP_UPDATE = 1;
    public static final int SD_UPDATE = 2;
    /**
     * States accepted by setState and showContent. An unknown value falls back to the default
     * content.
     */
    public static final int DialogState_Default = 0;
    public static final int DialogState_Default_NoVersionInfo = 1;
    public static final int DialogState_Detail = 2;
    public static final int DialogState_Download = 3;
    public static final int DialogState_SuccessTips = 4;
    /**
     * Static, so it survives ReleaseDialog. When true, init starts the next instance in the
     * download state and the dismiss listener releases without reporting a cancel.
     */
    public static boolean updateBackground = false;
    /**
     * Null after ReleaseDialog, so hasDialog then reports false and the next getInstence builds a
     * fresh dialog.
     */
    private static UpdataDialog dialog;
    private Context mContext;
    private int state = 0;
    private onUpdateDialogListner listner;
    /**
     * Copied into the version line when a view is built, so set it with setNewVersion before the
     * state is shown.
     */
    private String NewVersion = "0.0.0.0";
    /**
     * Release notes for the detail view. Must not be null, because replace is called on it there.
     */
    private String VersionInfo = "";
    /**
     * Created whenever the download view is built. setDownLoadprogress forwards progress only
     * while this exists and the state is download.
     */
    private ConfigProgressRing downLoading = null;
    /**
     * True only after the ring finishes with result code 0. It is reset each time the download
     * state is shown.
     */
    private boolean isLoadingFinish = false;
    private int fremworkLocation = 0;
    private int update_type = 0;
    private TextView title;
    private TextView txNextTime;
    private Button btnUpdateNow;
    private RelativeLayout rlContent;
    private LinearLayout llControl;

    private UpdataDialog(Context context) {
        this(context, R.style.dialog);
    }


    private UpdataDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * If an instance already exists, the passed context is ignored until that instance is
     * released. Most show methods cast the stored context to Activity, so it must be an Activity.
     */
    public static UpdataDialog getInstence(Context context) {
        if (dialog == null) {
            WeakReference<Context> contextWeakReference = new WeakReference<>(context);
            dialog = new UpdataDialog(contextWeakReference.get());
        }
        return dialog;
    }

    /**
     * Runs from the constructor, so the first state comes from the static flag at construction
     * time. The public show methods then set their own state anyway.
     */
    private void init(Context context) {
        WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        mContext = contextWeakReference.get();
        setContentView(R.layout.dialog_update_device);
        initW();
        initUI();
        if (updateBackground) {
            setState(DialogState_Download);
        } else {
            setState(DialogState_Default);
        }
    }

    /**
     * Width is 80% of the stored screen width, truncated to int; for example, 1080 px gives 864
     * px.
     */
    private void initW() {
        WindowManager.LayoutParams min = getWindow().getAttributes();
        int width = (int) (MyApp.SCREENWIGHT * 0.8);
        min.width = width;
        getWindow().setAttributes(min);
    }

    private void initUI() {
        title = (TextView) this.findViewById(R.id.tx_update_title);
        rlContent = (RelativeLayout) this.findViewById(R.id.rl_content);
        llControl = (LinearLayout) this.findViewById(R.id.ll_update_control);
        // Every dismissal, including the back key, comes through here. In background mode the
        // instance is only released and the flag kept; otherwise, unless the instance was already
        // released, UpadateCancel reports onCancel and clears the flag.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (updateBackground) {
                    ReleaseDialog();
                } else if (UpdataDialog.dialog == UpdataDialog.this) {
                    UpadateCancel();
                }
            }
        });
    }

    /**
     * Builds the version line, the image and a "more info" prompt, with 14 dp top and 22 dp bottom
     * padding. A tap anywhere in the area opens the detail state.
     */
    private void showDefaultContent() {
        View defaultView = CreateDefaultView();
        rlContent.removeAllViews();
        rlContent.setGravity(Gravity.CENTER);
        rlContent.addView(defaultView);
        rlContent.setPadding(0, Utils.dip2px(mContext, 14), 0, Utils.dip2px(mContext, 22));
        rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(DialogState_Detail);
            }
        });
        initUpdateControl();
    }

    /**
     * Empties the area and removes its click listener, so nothing leads on to the detail state.
     * Only the update buttons stay active.
     */
    private void showDefaultNoVersionContent() {
        rlContent.removeAllViews();
        rlContent.setGravity(Gravity.CENTER);
        rlContent.setOnClickListener(null);
        initUpdateControl();
    }

    /**
     * Notes are stretched across the width and aligned left, with top padding only.
     */
    private void showDetailContent() {
        View detailView = CreateDetailView(VersionInfo);
        rlContent.setPadding(0, Utils.dip2px(mContext, 14), 0, 0);
        rlContent.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlContent.addView(detailView, layoutParams);
        initUpdateControl();
    }

    /**
     * The whole content view is replaced, so rl_content, the title and the update buttons leave
     * the screen. Outside touches can no longer close the dialog mid-download.
     */
    private void showDownLoadingContent() {
        setContentView(CreateDownLoadView());
        setCanceledOnTouchOutside(false);
    }

    private void showTips() {
        setContentView(CreateTipsView());
    }

    /**
     * Looks up the buttons in the current content view, and binding is skipped when a lookup finds
     * nothing. "Next time" reports onNextTime and then goes through UpadateCancel, so the listener
     * also gets onCancel.
     */
    private void initUpdateControl() {
        txNextTime = (TextView) this.findViewById(R.id.tx_next);
        btnUpdateNow = (Button) this.findViewById(R.id.btn_update);
        if (txNextTime != null && txNextTime != null) {
            txNextTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listner != null) {
                        listner.onNextTime(UpdataDialog.this);
                    }
                    UpadateCancel();
                }
            });
        }
        if (btnUpdateNow != null) {
            btnUpdateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listner != null) {
                        listner.onUpdateNow(UpdataDialog.this);
                    }
                    // APP_UPDATE and unknown types close without an onCancel, because
                    // ReleaseDialog nulls the instance before the dismiss listener runs.
                    if (update_type == DEVICE_UPDATE) {
                        setState(DialogState_Download);
                    } else if (update_type == SD_UPDATE) {
                        showSuccessTipsDialog();
                    } else {
                        ReleaseDialog();
                    }

                }
            });
        }
    }

    private void initCancelControl() {
        TextView realtxt = new TextView(mContext);
        llControl.removeAllViews();
        llControl.addView(realtxt);
    }

    /**
     * Does nothing without a context. It only rebuilds views and doesn't store the state, so a
     * direct call leaves getState and the setDownLoadprogress check on the old value.
     */
    public void showContent(int state) {
        if (canShow()) {
            switch (state) {
                case DialogState_Default:
                    showDefaultContent();
                    break;
                case DialogState_Default_NoVersionInfo:
                    showDefaultNoVersionContent();
                    break;
                case DialogState_Detail:
                    showDetailContent();
                    break;
                case DialogState_Download:
                    // Each entry into the download state starts unfinished, even if an earlier
                    // download succeeded.
                    isLoadingFinish = false;
                    showDownLoadingContent();
                    break;
                case DialogState_SuccessTips:
                    showTips();
                    break;
                default:
                    showDefaultContent();
                    break;
            }
        }

    }

    public int getState() {
        return state;
    }

    /**
     * The state is stored before the rebuild, so setDownLoadprogress checks against the new state.
     */
    public void setState(int state) {
        this.state = state;
        showContent(state);
    }

    public void setOnUpdateDialogListner(onUpdateDialogListner listner) {
        this.listner = listner;
    }

    private View CreateDefaultView() {
        LinearLayout realContentView = new LinearLayout(mContext);
        realContentView.setOrientation(LinearLayout.VERTICAL);
        TextView tips = CreateTextVersion();
        ImageView bmp = CreateBitmap();
        TextView clickTxt = CreateVersionClick();
        realContentView.addView(tips);
        realContentView.addView(bmp);
        realContentView.addView(clickTxt);
        return realContentView;
    }

    private TextView CreateTextVersion() {
        TextView realtxt = new TextView(mContext);
        realtxt.setText(R.string.version);
        realtxt.append(NewVersion);
        realtxt.setTextSize(14);
        realtxt.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
        realtxt.setGravity(Gravity.CENTER);
        return realtxt;
    }

    private TextView CreateVersionClick() {
        TextView realtxt = new TextView(mContext);
        realtxt.setText(R.string.version_info_tip);
        realtxt.append(">>");
        realtxt.setTextSize(12);
        realtxt.setTextColor(mContext.getResources().getColor(R.color.light_gray));
        realtxt.setGravity(Gravity.CENTER);
        return realtxt;
    }

    private ImageView CreateBitmap() {
        ImageView img = new ImageView(mContext);
        img.setImageResource(R.drawable.device_update_iv);
        img.setPadding(0, Utils.dip2px(mContext, 28), 0, Utils.dip2px(mContext, 15));
        return img;
    }

    private View CreateDetailView(String info) {
        LinearLayout realContentView = new LinearLayout(mContext);
        realContentView.setOrientation(LinearLayout.VERTICAL);
        TextView tips = CreateTextVersion();
        View infoView = CreateVersionInfoView(info);
        tips.setPadding(0, 0, 0, Utils.dip2px(mContext, 19));
        realContentView.addView(tips);
        realContentView.addView(infoView);
        return realContentView;
    }

    /**
     * The text is the notes label, a blank line, then the notes with each "|" turned into a line
     * break; for example, "Fix A|Fix B" becomes two lines.
     */
    private View CreateVersionInfoView(String info) {
        ScrollView scrollView = new MyScrollView(mContext);
        scrollView.setVerticalScrollBarEnabled(false);
        TextView txt = new TextView(mContext);
        txt.setGravity(Gravity.LEFT);
        txt.setTextSize(12);
        txt.setText(R.string.version_info);
        txt.setTextColor(mContext.getResources().getColor(R.color.black));
        txt.append("\n\n");
        txt.append(info.replace("|", "\n"));
        scrollView.addView(txt);
        return scrollView;
    }


    /**
     * Each call inflates a fresh layout, so the ring and its listener are replaced. Cancel reports
     * onCancel and releases. Background sets the flag and releases without any report.
     * onUpdateSuccess fires only for result code 0; any other code just leaves isLoadingFinish
     * false.
     */
    private View CreateDownLoadView() {
        View view = View.inflate(mContext, R.layout.layout_update_download, null);
        TextView canael = (TextView) view.findViewById(R.id.tx_update_cancel);
        TextView background = (TextView) view.findViewById(R.id.tx_update_background);
        TextView tip = (TextView) view.findViewById(R.id.tx_down_title);
        canael.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpadateCancel();
            }
        });
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateBackground();
            }
        });
        downLoading = (ConfigProgressRing) view.findViewById(R.id.load_update);
        downLoading.setProgrssType(1);
        downLoading.setProgressListner(new ConfigProgressAdapter() {
            @Override
            public void onFinish(ConfigProgress progress, int resultCode) {
                isLoadingFinish = resultCode == 0;
                if (listner != null && isLoadingFinish) {
                    listner.onUpdateSuccess(UpdataDialog.this, resultCode);
                }

            }
        });

        return view;
    }


    /**
     * The flag must be set before ReleaseDialog, so that the dismiss listener sees it and releases
     * instead of reporting a cancel.
     */
    private void UpdateBackground() {
        updateBackground = true;
        ReleaseDialog();
    }

    /**
     * "Got it" reports onIGotIt and then releases. Because the release clears the instance first,
     * no onCancel follows.
     */
    private View CreateTipsView() {
        View view = View.inflate(mContext, R.layout.layout_update_success_tips, null);
        TextView tip = (TextView) view.findViewById(R.id.tx_updatesucess_tips);
        TextView gotIt = (TextView) view.findViewById(R.id.tx_update_cancel);
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner != null) {
                    listner.onIGotIt(UpdataDialog.this);
                }
                ReleaseDialog();
            }
        });
        return view;
    }

    /**
     * Resets to the default state before showing, overriding whatever init chose. If the Activity
     * is finishing, the views are still rebuilt, but an error is logged instead of showing the
     * dialog.
     */
    public void showDialog() {
        if (canShow()) {
            setState(DialogState_Default);
            if (!((Activity) mContext).isFinishing()) {
                show();
            } else {
                AppLogger.e("showDialog  error");
            }
        }
    }

    /**
     * Same checks as showDialog, but opens straight into the download ring.
     */
    public void showDownloadDialog() {
        if (canShow()) {
            setState(DialogState_Download);
            if (!((Activity) mContext).isFinishing()) {
                show();
            } else {
                AppLogger.e("showDialog  error");
            }
        }
    }

    public void showDialogNoversionInfo() {
        if (canShow()) {
            setState(DialogState_Default_NoVersionInfo);
            if (!((Activity) mContext).isFinishing()) {
                show();
            } else {
                AppLogger.e("showDialog  error");
            }
        }
    }

    /**
     * Unlike the other show methods, this shows without checking whether the Activity is
     * finishing.
     */
    public void showDetail() {
        if (canShow()) {
            setState(DialogState_Detail);
            show();
        }
    }

    public void showSuccessTipsDialog() {
        if (canShow()) {
            setState(DialogState_SuccessTips);
            if (!((Activity) mContext).isFinishing()) {
                show();
            } else {
                AppLogger.e("showDialog  error");
            }
        }
    }

    /**
     * Clears the flag, reports onCancel, then releases. The released instance no longer matches
     * the static field, so the dismiss listener doesn't report a second cancel.
     */
    public void UpadateCancel() {
        updateBackground = false;
        if (listner != null) {
            listner.onCancel(this);
        }
        ReleaseDialog();
    }

    /**
     * The static field must be cleared first: that marks the dismiss as internal for the listener
     * and lets getInstence build a new dialog.
     */
    public void ReleaseDialog() {
        dialog = null;
        dismiss();
    }


    public String getNewVersion() {
        return NewVersion;
    }

    public void setNewVersion(String newVersion) {
        NewVersion = newVersion;
    }

    public String getVersionInfo() {
        return VersionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        VersionInfo = versionInfo;
    }

    /**
     * Ignored outside the download state or before the ring exists; otherwise the values pass to
     * the ring unchanged, for example 50 of 200.
     */
    public void setDownLoadprogress(int currnet, int total) {
        if (state == DialogState_Download && downLoading != null) {
            downLoading.updateProgress(currnet, total);
        }
    }


    private boolean canShow() {
        return mContext != null;
    }

    public void setUpdate_type(int update_type) {
        this.update_type = update_type;
    }

    /**
     * Writes to the title view found in the layout set at construction.
     */
    public void setUpdateTitle(String data) {
        if (title != null) {
            title.setText(data);
        }
    }

    public static boolean hasDialog() {
        return dialog != null;
    }

    /**
     * Receives the user's choices. onCancel also follows onNextTime, because "next time" goes
     * through UpadateCancel.
     */
    public interface onUpdateDialogListner {

        public void onNextTime(UpdataDialog dialog);


        public void onUpdateNow(UpdataDialog dialog);

        public void onUpdateSuccess(UpdataDialog dialog, int resultCode);

        public void onCancel(UpdataDialog dialog);

        public void onIGotIt(UpdataDialog dialog);
    }

    /**
     * Caps the height at 200 dp with AT_MOST, ignoring the parent's height spec. Short notes wrap
     * their content and longer ones scroll inside the cap.
     */
    private class MyScrollView extends ScrollView {


        public MyScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int max = Utils.dip2px(getContext(), 200);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
        }

    }
}
