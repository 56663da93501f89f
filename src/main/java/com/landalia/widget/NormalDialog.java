/*
 * Keeps the texts, a style value, a loading mark and four listeners in fields. Each show method
 * inflates a new layout from these fields, replaces the content view and shows the dialog, so
 * setters take effect only at the next show call. Two ways of closing differ: cancel first reports
 * the loading mark to OnCustomCancelListner, while dismiss does not. Both end in dismiss, which
 * stops the timeout. The timer runs on a main-looper Handler, so its dismiss and callback run on
 * the UI thread.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;

/**
 * One dialog object that can be shown in several looks: a two-button prompt (showNormalDialog,
 * showNetTipDialog), a loading dialog with or without a title (showLoadingDialog,
 * showLoadingDialog2) and the alarm dialog. Texts and listeners are set before the show call.
 * setTimeOut starts a timer that closes the dialog and reports onTimeOut; dismissing the dialog
 * stops the timer.
 */
public class NormalDialog extends Dialog {
    /**
     * Values for setStyle. showDialog checks only for DIALOG_STYLE_LOADING, so any other number
     * behaves like DIALOG_STYLE_NORMAL.
     */
    public static final int DIALOG_STYLE_NORMAL = 1;
    public static final int DIALOG_STYLE_LOADING = 2;

    private Context context;
    /**
     * A null or empty button text falls back to a default string when shown. An empty title hides
     * the prompt's title row, and on the loading look it shows the loading string instead.
     */
    private String title_str, content_str, btn1_str, btn2_str, btn3_str;
    private int style = DIALOG_STYLE_NORMAL;
    /**
     * Zero until setLoadingMark is called. It is handed to onCancle on every cancel, whatever look
     * is showing.
     */
    private int loadingMark;

    private OnButtonOkListener onButtonOkListener;
    private OnCustomCancelListner customCancelListner;
    private OnNormalDialogTimeOutListner timeOutListner;
    private OnAlarmClickListner alarmClickListner;

    /**
     * Bound to the main looper, so the timeout runs on the UI thread whichever thread called
     * setTimeOut.
     */
    private Handler timeOutHandler = new Handler(Looper.getMainLooper());
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener is told of the timeout even when the dialog was not showing, for
            // example when a timer was set but no show call followed.
            if (isShowing()) {
                dismiss();
            }
            if (timeOutListner != null) {
                timeOutListner.onTimeOut();
            }
        }
    };

    public NormalDialog(Context context) {
        // Empty texts, so each look uses its default strings until setters supply others.
        this(context, "", "", "", "");
    }

    public NormalDialog(Context context, String title, String content, String btn1, String btn2) {
        super(context, R.style.dialog);
        this.context = context;
        this.title_str = title;
        this.content_str = content;
        this.btn1_str = btn1;
        this.btn2_str = btn2;
    }

    /**
     * Style 2 shows the loading look, anything else the two-button prompt.
     */
    public void showDialog() {
        if (style == DIALOG_STYLE_LOADING) {
            showLoadingDialog();
        } else {
            showNormalDialog();
        }
    }

    public void showNormalDialog() {
        showPromptView(R.layout.dialog_normal);
    }

    /**
     * Same buttons as the normal prompt. Back or a tap outside cancels it, which reaches the
     * OnCancelListener.
     */
    public void showNetTipDialog() {
        showPromptView(R.layout.dialog_net_tip);
        // Set after show() has already run. It still applies to touches that come later.
        setCanceledOnTouchOutside(true);
    }

    private void showPromptView(int layoutId) {
        // Inflated with no parent, so the layout params on the layout's root are not applied. The
        // window decides its size.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        TextView content = (TextView) view.findViewById(R.id.content_text);
        TextView button1 = (TextView) view.findViewById(R.id.button1_text);
        TextView button2 = (TextView) view.findViewById(R.id.button2_text);
        // An empty title removes the title row instead of leaving a blank line. The content text
        // is set even when empty.
        if (TextUtils.isEmpty(title_str)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(title_str);
        }
        content.setText(content_str);
        button1.setText(TextUtils.isEmpty(btn1_str) ? context.getString(R.string.confirm) : btn1_str);
        button2.setText(TextUtils.isEmpty(btn2_str) ? context.getString(R.string.cancel) : btn2_str);
        // OK closes the dialog before the listener runs; the second button cancels it.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first also stops the timer, so a timeout cannot fire after OK has
                // been pressed.
                dismiss();
                if (onButtonOkListener != null) {
                    onButtonOkListener.onClick();
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so OnCustomCancelListner receives the loading
                // mark and the platform's cancel listener runs.
                cancel();
            }
        });
        // Replaces any earlier content, so the same object can switch looks between shows.
        setContentView(view);
        show();
    }

    /**
     * Loading look with the title as its text. Back cancels it (and reports the loading mark),
     * a tap outside does not.
     */
    public void showLoadingDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_loading);
        progress.setVisibility(View.VISIBLE);
        title.setText(TextUtils.isEmpty(title_str) ? context.getString(R.string.loading) : title_str);
        setContentView(view);
        // Set after inflating but before show(), so only the back key, dismiss or the timeout
        // close this look.
        setCanceledOnTouchOutside(false);
        show();
    }

    /**
     * Loading look without any text.
     */
    public void showLoadingDialog2() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading2, null);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_loading);
        progress.setVisibility(View.VISIBLE);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        show();
    }

    public void showAlarmDialog(boolean surportDelete, String alarmId) {
        // A null closeVoice makes the dialog build its own mute control.
        showAlarmDialog(surportDelete, alarmId, null);
    }

    /**
     * Alarm prompt with check, cancel and (when the device supports it) unbind buttons. The mute
     * control of the alarming device is shown in it: the one given, or else one made here whose
     * click reaches OnAlarmClickListner.onCloceVoice.
     */
    public void showAlarmDialog(final boolean surportDelete, final String alarmId, AlarmCloseVoice closeVoice) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alarm, null);
        TextView content = (TextView) view.findViewById(R.id.content_text);
        TextView button1 = (TextView) view.findViewById(R.id.button1_text);
        TextView button2 = (TextView) view.findViewById(R.id.button2_text);
        TextView button3 = (TextView) view.findViewById(R.id.button3_text);
        RelativeLayout voiceLayout = (RelativeLayout) view.findViewById(R.id.layout_close_voice);
        content.setText(content_str);
        button1.setText(TextUtils.isEmpty(btn1_str) ? context.getString(R.string.check) : btn1_str);
        button2.setText(TextUtils.isEmpty(btn2_str) ? context.getString(R.string.cancel) : btn2_str);
        // The third button shows only when surportDelete is true. Its text defaults to the unbind
        // string.
        if (surportDelete) {
            button3.setVisibility(View.VISIBLE);
            button3.setText(TextUtils.isEmpty(btn3_str) ? context.getString(R.string.clear_bundealarmid) : btn3_str);
        } else {
            button3.setVisibility(View.GONE);
        }

        if (closeVoice == null) {
            // Final so the click listener can hand this same control back through onCloceVoice.
            final AlarmCloseVoice ownVoice = new AlarmCloseVoice(context, alarmId);
            ownVoice.setcloseClickListener(new AlarmCloseVoice.closeClickListener() {
                @Override
                public void onclose(String deviceId, int state) {
                    if (alarmClickListner != null) {
                        alarmClickListner.onCloceVoice(deviceId, ownVoice);
                    }
                }
            });
            closeVoice = ownVoice;
        }
        // A given control may still sit in an earlier dialog's layout. A View can have only one
        // parent, so addView would throw unless the control is detached first.
        if (closeVoice.getParent() instanceof ViewGroup) {
            ((ViewGroup) closeVoice.getParent()).removeView(closeVoice);
        }
        voiceLayout.addView(closeVoice);

        // Without a listener every button just closes the dialog.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the dialog itself and decides whether to close it. The
                // click cancels the dialog only when no listener is set.
                if (alarmClickListner != null) {
                    alarmClickListner.onOkClick(alarmId, surportDelete, NormalDialog.this);
                } else {
                    cancel();
                }
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmClickListner != null) {
                    alarmClickListner.onCancelClick(alarmId, surportDelete, NormalDialog.this);
                } else {
                    cancel();
                }
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmClickListner != null) {
                    alarmClickListner.onDeleteClick(alarmId, surportDelete, NormalDialog.this);
                } else {
                    cancel();
                }
            }
        });
        setContentView(view);
        // A tap outside goes through cancel, so OnCustomCancelListner hears of it with the loading
        // mark.
        setCanceledOnTouchOutside(true);
        show();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stores the text for the next show instead of setting a window title. A null title
        // becomes empty, which hides the title row of the prompt looks.
        this.title_str = title == null ? "" : title.toString();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(context.getString(titleId));
    }

    public void setContentStr(String content) {
        this.content_str = content;
    }

    public void setbtnStr1(String str) {
        this.btn1_str = str;
    }

    public void setbtnStr1(int id) {
        setbtnStr1(context.getString(id));
    }

    public void setbtnStr2(String str) {
        this.btn2_str = str;
    }

    public void setbtnStr2(int id) {
        setbtnStr2(context.getString(id));
    }

    public void setbtnStr3(String str) {
        this.btn3_str = str;
    }

    public void setbtnStr3(int id) {
        setbtnStr3(context.getString(id));
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * The mark is handed to OnCustomCancelListner when the dialog is cancelled, so one listener
     * can tell its loading dialogs apart.
     */
    public void setLoadingMark(int loadingMark) {
        this.loadingMark = loadingMark;
    }

    /**
     * Starts (or restarts) the timer; delay in milliseconds.
     */
    public void setTimeOut(long delay) {
        // Removing the pending run first means only the latest delay counts: setTimeOut(10000)
        // then setTimeOut(3000) fires once, 3 s after the second call.
        timeOutHandler.removeCallbacks(timeOutRunnable);
        timeOutHandler.postDelayed(timeOutRunnable, delay);
    }

    public void cancelTimer() {
        timeOutHandler.removeCallbacks(timeOutRunnable);
    }

    @Override
    public void cancel() {
        // Reported before super.cancel, so the listener runs while the dialog is still showing.
        if (customCancelListner != null) {
            customCancelListner.onCancle(loadingMark);
        }
        // The platform's cancel ends in dismiss, which here also stops the timer.
        super.cancel();
    }

    @Override
    public void dismiss() {
        // Both cancel and the timeout close through here, so no timeout can fire after the dialog
        // is gone.
        cancelTimer();
        super.dismiss();
    }

    public void setOnButtonOkListener(OnButtonOkListener onButtonOkListener) {
        this.onButtonOkListener = onButtonOkListener;
    }

    public void setOnCustomCancelListner(OnCustomCancelListner customCancelListner) {
        this.customCancelListner = customCancelListner;
    }

    public void setOnNormalDialogTimeOutListner(OnNormalDialogTimeOutListner timeOutListner) {
        this.timeOutListner = timeOutListner;
    }

    public void setOnAlarmClickListner(OnAlarmClickListner alarmClickListner) {
        this.alarmClickListner = alarmClickListner;
    }

    public interface OnButtonOkListener {
        void onClick();
    }

    public interface OnCustomCancelListner {
        void onCancle(int mark);
    }

    public interface OnNormalDialogTimeOutListner {
        void onTimeOut();
    }

    public interface OnAlarmClickListner {
        /**
         * Each handler receives the alarm id, the delete flag and the dialog. One listener can
         * therefore serve several alarm dialogs and close the right one.
         */
        void onOkClick(String alarmId, boolean isSurportDelete, Dialog dialog);

        void onCancelClick(String alarmId, boolean isSurportDelete, Dialog dialog);

        void onDeleteClick(String alarmId, boolean isSurportDelete, Dialog dialog);

        void onCloceVoice(String contactId, AlarmCloseVoice closeVoice);
    }
}
