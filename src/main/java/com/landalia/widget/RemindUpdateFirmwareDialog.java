/*
 * Shows a firmware-update dialog that works as a small state machine over currentState. show()
 * always restarts in WAIT_DOWNLOAD, and a confirm tap moves the state on and forwards the tap to
 * the listener. The caller then pushes the dialog through showDownloadingStateDialog,
 * showUpdatingStateDialog or showUpdateFailureDialog. Each of these changes the visible widgets
 * and texts and re-shows the dialog. setDownloadProgress and showUpdatingStateDialog act only
 * while the state is DOWNLOADING or BACKGROUND_DOWNLOADING, so the order of calls decides what is
 * shown.
 */
package com.landalia.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;

public class RemindUpdateFirmwareDialog extends BaseDialog {

	TextView contentMsgTV;
	TextView confirmTV;
	TextView progressTV;
	ImageView closeDialogTV;
	
	/**
	 * 下载进度
	 */
	int downloadProgress=0;
	/**
	 * May stay null; every call to it is guarded, so taps then only change the state.
	 */
	OnDialogClickListener clickListener;
	
	/**
	 * Used to resolve every button and message string in the show methods.
	 */
	Context context;

	public RemindUpdateFirmwareDialog(Context context,int theme){
		super(context, theme);
		// initUI looks its views up in this layout, so the layout must be set first.
		setContentView(R.layout.dialog_remind_update_firmware);
		this.context=context;
		initUI();
	}
	
	public RemindUpdateFirmwareDialog(Context context) {
		this(context, R.style.dialog);
	}
	
	/**
	 * 对话框状态
	 *
	 */
	enum DialogState{
		NO_START,
		WAIT_DOWNLOAD,
		DOWNLOADING,
		BACKGROUND_DOWNLOADING,
		UPDATING,
		SUCCEFUL,
		CANCEL,
		FAILURE,
	}
	
	/**
	 * 当前状态
	 */
	DialogState currentState=DialogState.NO_START;
	
	public void initUI(){
		contentMsgTV=(TextView) findViewById(R.id.content_msg_tv);
		confirmTV=(TextView) findViewById(R.id.tv_confirm);
		progressTV=(TextView) findViewById(R.id.download_progress_tv);
		closeDialogTV=(ImageView) findViewById(R.id.close_dialog_iv);
		
		// The percentage stays hidden until showDownloadingStateDialog makes it visible.
		progressTV.setVisibility(View.GONE);
		confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm moves WAIT_DOWNLOAD to DOWNLOADING and DOWNLOADING to
				// BACKGROUND_DOWNLOADING. In UPDATING the state stays UPDATING. In FAILURE it only
				// reports the confirm. In any other state the tap does nothing. The listener may be null.
				switch (currentState) {
				case WAIT_DOWNLOAD:
					if(clickListener !=null){
						clickListener.onUpdateClick();
					}
					currentState=DialogState.DOWNLOADING;
					break;
				case DOWNLOADING:
					if(clickListener !=null){
						clickListener.onBackgroudDownloadClick();
					}
					currentState=DialogState.BACKGROUND_DOWNLOADING;
					break;
				case UPDATING:
					if(clickListener !=null){
						clickListener.onConfirmClick();
					}
					currentState=DialogState.UPDATING;
					break;
				case FAILURE:
					if(clickListener !=null){
						clickListener.onConfirmClick();
					}
					break;
				default:
					break;
				}
			}
		});
		// Close sets CANCEL from any state, and CANCEL falls into the confirm switch's default
		// branch, so later confirm taps do nothing until show() resets the state.
		closeDialogTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickListener !=null){
					clickListener.onCancelClick();
				}
				currentState=DialogState.CANCEL;
			}
		});
		// Taps outside the dialog cannot close it, so the state changes only through the two
		// buttons and the show methods.
		setCanceledOnTouchOutside(false);
	}

	public void setClickListener(OnDialogClickListener clickListener) {
		this.clickListener = clickListener;
	}



	/**
	 * Any plain show() goes through the reset below, so it starts again at WAIT_DOWNLOAD with
	 * progress 0.
	 */
	@Override
	public void show() {
		showWaitStateDialog();
	}
	
	/**
	 * The message text is not reset here; it keeps whatever was set last, whether by setContentMsg
	 * or an earlier state.
	 */
	public void showWaitStateDialog(){
		downloadProgress=0;
		closeDialogTV.setVisibility(View.VISIBLE);
		progressTV.setVisibility(View.GONE);
		confirmTV.setText(context.getString(R.string.update_firmware_now));
		currentState=DialogState.WAIT_DOWNLOAD;
		super.show();
	}
	
	/**
	 * Sets DOWNLOADING from any state, with no check. The progress label keeps its old text until
	 * the next setDownloadProgress.
	 */
	public void showDownloadingStateDialog(){
		closeDialogTV.setVisibility(View.GONE);
		progressTV.setVisibility(View.VISIBLE);
		contentMsgTV.setText(context.getString(R.string.update_firmware_dialog_downloading_content));
		confirmTV.setText(context.getString(R.string.update_firmware_background_downloag));
		currentState=DialogState.DOWNLOADING;
		super.show();
	}
	
	public void showUpdatingStateDialog(){
		// From any other state the call is ignored and the dialog is not shown, for example after
		// close has set CANCEL.
		if(DialogState.DOWNLOADING == currentState || DialogState.BACKGROUND_DOWNLOADING == currentState){
			closeDialogTV.setVisibility(View.GONE);
			progressTV.setVisibility(View.GONE);
			contentMsgTV.setText(context.getString(R.string.update_firmware_dialog_updateing_content));
			confirmTV.setText(context.getString(R.string.i_get_it));
			currentState=DialogState.UPDATING;
			super.show();
		}
	}
	
	/**
	 * Switches to FAILURE from any state; confirm then only reports onConfirmClick.
	 */
	public void showUpdateFailureDialog(){
		closeDialogTV.setVisibility(View.GONE);
		progressTV.setVisibility(View.GONE);
		contentMsgTV.setText(context.getString(R.string.update_firmware_dialog_failure_content));
		confirmTV.setText(context.getString(R.string.i_get_it));
		currentState=DialogState.FAILURE;
		super.show();
	}

	public void setGravity(int gravity){
		contentMsgTV.setGravity(gravity);
	}
	public void setContentMsg(SpannableStringBuilder value) {
		contentMsgTV.setText(value);
	}
	
	public void setContentMsg(String value){
		contentMsgTV.setText(value);
	}

	public void setButtonText(String msg) {
		confirmTV.setText(msg);
	}
	
	/**
	 * 设置下载进度
	 * @param value
	 */
	public void setDownloadProgress(int value){
		// Values outside the two download states are dropped. The number is not clamped, so 42
		// shows "42%" and 150 shows "150%".
		if(DialogState.DOWNLOADING == currentState || DialogState.BACKGROUND_DOWNLOADING == currentState){
			this.downloadProgress=value;
			progressTV.setText(downloadProgress+"%");
		}
	}
	
	public DialogState getCurrentState() {
		return currentState;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 对话框点击事件，
	 *
	 */
	public interface OnDialogClickListener{
		/**
		 * 当点击“立即升级”按钮时调用此方法
		 */
		void onUpdateClick();
		/**
		 * 当点击“后台下载”按钮时调用此方法
		 */
		void onBackgroudDownloadClick();
		
		/**
		 * 当点击“确认” 按钮时调用
		 */
		void onConfirmClick();
		
		/**
		 * 当点击”取消“按钮时调用
		 */
		void onCancelClick();
		
	}
}
