/*
 * Shares a device, held as a Contact, with another account in two ways. One way looks up an
 * account by phone number or email, then sends it a share with a remark name and message. The
 * other way fetches an invite code and opens a face-to-face or social-tool share screen. initUI
 * wires the views and may open a permission dialog that fills list, and analyzeData turns list
 * into the permission string that both share paths send. The search result stored in
 * visitorInformationResult is required before the confirm dialog will send a share, and the shared
 * loadingdialog decides whether server replies are acted on.
 */
package com.landalia.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.activity.FaceToFaceShareActivity;
import com.landalia.activity.ShareAndVisitorListActivity;
import com.landalia.activity.SocialToolShareActivity;
import com.landalia.data.Contact;
import com.landalia.entity.PermissionItem;
import com.landalia.global.MyApp;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.ImputDialog;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.VisitorPermissionDialog;
import com.landalia.widget.VisitorPermissionDialog.onButtonClick;
import com.cydara.entity.GetGuestListResult;
import com.cydara.entity.GetInviteCodeResult;
import com.cydara.entity.GetVisitorInformationResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.bits.PermissionBits;
import com.p2p.core.config.AccountApi;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class ShareFrag extends BaseFragment implements OnClickListener{

	/**
	 * Read from the fragment arguments and used by nearly every method, including
	 * showConfigurePermission during initUI, so it must be present before the view is built.
	 */
	private Contact contact;
	private TextView tx_share_account;
	private EditText et_account;
	private Button bt_search;
	private LinearLayout ll_share,ll_search;
	private TextView tx_search;
	private RelativeLayout rl_face_to_face,rl_social_tools;
	private LinearLayout ll_share_success;
	private TextView tx_remarkName;
	private ImageView iv_modify_nickname;
	private Button bt_share;
	private EditText et_msg;
	private TextView tx_share_success;
	private IWXAPI api;
	private ShareAndVisitorListActivity activity;
	
	private GetGuestListResult getGuestListResult;
	/**
	 * Set only by a successful account search; the confirm dialog sends a share only when this
	 * holds a non-empty user ID.
	 */
	GetVisitorInformationResult visitorInformationResult;
	/**
	 * Created once and reused; the search and phone/email share callbacks ignore replies unless
	 * this dialog is still showing.
	 */
	NormalDialog loadingdialog;
	ImputDialog modifyDialog;
	ConfirmOrCancelDialog shareDialg;
	/**
	 * Permission items shown in the permission dialog, replaced by the dialog's saved data, and
	 * read by analyzeData to build the permission string.
	 */
	List<PermissionItem> list = new ArrayList<PermissionItem>();
	VisitorPermissionDialog permissionDialog;
	
	/**
	 * Passed to getInviteCode to pick which share screen opens on success.
	 */
	private final int FACE_TO_FACE_SHARE = 1;
	private final int SOCIAL_TOOL_SHARE = 2;
	
	public ShareFrag(){
	
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Expects the Contact under the "contact" key and the guest list under the result class's
		// simple name.
		contact = (Contact)getArguments().getSerializable("contact");
		getGuestListResult = (GetGuestListResult)getArguments().getSerializable(
				GetGuestListResult.class.getSimpleName()); 
		// The host must be a ShareAndVisitorListActivity; the cast fails otherwise, and
		// cancelClick relies on its showVisitorList.
		activity = (ShareAndVisitorListActivity)getActivity();
		View v = inflater.inflate(R.layout.fragment_share, container,false);
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
		initUI(v);
		return v;
		
	}
	
	
	
	/**
	 * Binds the views, starts with only the search panel visible and the search button disabled,
	 * then may open the permission dialog.
	 */
	private void initUI(View view){
		tx_share_account = (TextView)view.findViewById(R.id.tx_share_account);
		et_account = (EditText)view.findViewById(R.id.et_account);
		bt_search = (Button)view.findViewById(R.id.bt_search);
		ll_share = (LinearLayout)view.findViewById(R.id.ll_share);
		ll_search = (LinearLayout)view.findViewById(R.id.ll_search);
		tx_search = (TextView)view.findViewById(R.id.tx_search);
		rl_face_to_face = (RelativeLayout)view.findViewById(R.id.rl_face_to_face);
		rl_social_tools =  (RelativeLayout)view.findViewById(R.id.rl_social_tools);
		ll_share_success = (LinearLayout)view.findViewById(R.id.ll_share_success);
		tx_remarkName = (TextView)view.findViewById(R.id.tx_remarkName);
		iv_modify_nickname = (ImageView)view.findViewById(R.id.iv_modify_nickname);
		bt_share = (Button)view.findViewById(R.id.bt_share);
		et_msg =  (EditText)view.findViewById(R.id.et_msg);
		tx_share_success = (TextView)view.findViewById(R.id.tx_share_success);
		
		
		bt_search.setOnClickListener(this);
		rl_face_to_face.setOnClickListener(this);
		rl_social_tools.setOnClickListener(this);
		bt_share.setOnClickListener(this);
		iv_modify_nickname.setOnClickListener(this);
		tx_search.setOnClickListener(this);
		// Fills the share_account format string with the app name resource.
		tx_share_account.setText(String.format(getResources().getString(R.string.share_account), getResources().getString(com.hdl.vol.R.string.app_name)));
		ll_share.setVisibility(View.GONE);
		tx_search.setVisibility(View.GONE);
		ll_share_success.setVisibility(View.GONE);
		bt_search.setClickable(false);
		
		// Enables the search button only while the trimmed input is non-empty, so whitespace-only
		// text keeps it in its ring style and unclickable.
		et_account.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try{
					// getResources needs the fragment to be attached; the isAdded check and the
					// IllegalStateException catch cover text changes that arrive after it is
					// detached.
					if(isAdded()){
						if(TextUtils.isEmpty(et_account.getText().toString().trim())){
							bt_search.setBackgroundResource(R.drawable.shap_ring_blue);
							bt_search.setTextColor(getResources().getColor(R.color.blue8));
							bt_search.setClickable(false);
						}else{
							bt_search.setBackgroundResource(R.drawable.shap_round_gradient_blue);
							bt_search.setTextColor(getResources().getColor(R.color.white));
							bt_search.setClickable(true);
						}
					}
				
				}catch(IllegalStateException e){
					e.printStackTrace();
				}
				
			}
		});
		showConfigurePermission();
		
		
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_face_to_face:
			// Both invite-code paths send the permission string from analyzeData with a
			// valid-times value of "1".
			getInviteCode(FACE_TO_FACE_SHARE,analyzeData(),"1");
			break;
		case R.id.rl_social_tools:
			getInviteCode(SOCIAL_TOOL_SHARE,analyzeData(),"1");
			break;
		case R.id.bt_search:
			String inputPhoneorEmail = et_account.getText().toString().trim();
			if(!TextUtils.isEmpty(inputPhoneorEmail)){
				// An all-digit input is rejected if it starts with '0' or fails isMobileNO, so
				// "0123456789" is refused. Other input must pass isEmail or
				// isMobileNOAddCountryCode.
				if(Utils.isNumeric(inputPhoneorEmail)){
					if(inputPhoneorEmail.charAt(0) == '0' || !Utils.isMobileNO(inputPhoneorEmail)){
						T.showShort(activity, R.string.phone_or_email_format_error);
						return;
					}
				}else{
					if(!(Utils.isEmail(inputPhoneorEmail) || Utils.isMobileNOAddCountryCode(inputPhoneorEmail))){
						T.showShort(activity, R.string.phone_or_email_format_error);
						return;
					}
				}
			}else{
				T.showShort(activity, R.string.input_phone_or_email);
				return;
			}
			// The loading dialog must be showing before the request, because
			// getVisitorInformation's callbacks only act while it is showing.
			showLoadingDialog();
			getVisitorInformation(contact.getRealContactID(),inputPhoneorEmail);
			break;
		case R.id.tx_search:
			// Goes back from the share panel to the search panel; the earlier search result
			// remains in visitorInformationResult.
			ll_share.setVisibility(View.GONE);
			tx_search.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_modify_nickname:
			showModifyNickNameDialog();
			break;
		case R.id.bt_share:
			String remarkName = tx_remarkName.getText().toString().trim();
			String message = et_msg.getText().toString().trim();
			if(TextUtils.isEmpty(remarkName)){
				T.showShort(activity, R.string.input_remark_name);
				return;
			}else{
				// An empty message falls back to the share_title string, so the confirm dialog
				// always gets a non-empty message.
				if(TextUtils.isEmpty(message))message = getResources().getString(R.string.share_title);
				showConfirmShareDialog(remarkName,message);
			}
			
			
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * Reuses a single NormalDialog and sets its timeout listener again on each call.
	 */
	private void showLoadingDialog(){
		if(loadingdialog == null){
			loadingdialog = new NormalDialog(activity);
		}
		loadingdialog.showLoadingDialog();
		loadingdialog.setOnNormalDialogTimeOutListner(new NormalDialog.OnNormalDialogTimeOutListner() {
			
			@Override
			public void onTimeOut() {
				T.showShort(activity, R.string.other_was_checking);;
				
			}
		});
	}
	
	
	/**
	 * Opens only when permission management is on and the add type is not 0, the same condition
	 * analyzeData checks. It is not opened again while an earlier instance is still showing.
	 */
	private void showConfigurePermission(){
		if(contact.isStartPermissionManage()){
			if(contact.getAddType() != 0){
				generateData();
				if(permissionDialog == null || !permissionDialog.isShowing()){
					permissionDialog = new VisitorPermissionDialog(activity,list);
					permissionDialog.setDialogTitle(getString(R.string.configuration_new_visitor_permission));
					permissionDialog.setRightBTText(getString(R.string.confirm));
					permissionDialog.setCanceledOnTouchOutside(false);
					
					permissionDialog.setListener(new onButtonClick() {

						@Override
						public void saveClick(View view,List<PermissionItem> datas) {
							if (permissionDialog != null	&& permissionDialog.isShowing()) {
								permissionDialog.dismiss();
							}
							// Saving replaces list with the dialog's data, so later analyzeData
							// calls see the user's switch choices.
							list = datas;
							T.show(activity,getString(R.string.gpio_success), 2000);
							
						}

						@Override
						public void cancleClick() {
							permissionDialog.dismiss();
							// Cancelling the permission setup leaves sharing and returns the host
							// to its visitor list.
							activity.showVisitorList();
							
						}
					});
					
					permissionDialog.setOnKeyListener(new OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							// Consumes the first back-key event so that the dialog can only be
							// closed with its buttons.
							if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){

								return true;
							}
							return false;
						}
					});	
					permissionDialog.show();
				}
			}	
		}
	}

	/**
	 * Rebuilds list with permission indices 3 through 8, naming each with getPermissionName.
	 */
	private void generateData() {
		list.clear();	
		for (int i = 3; i <= 8; i++) {
			int selectedState = 0;
			// Indices 3, 4 and 5 start switched on and 6, 7 and 8 start switched off.
			if (6 > i) {
				selectedState = 1;
			} else {
				selectedState = 0;
			}
	
			String per_str = getPermissionName(i);
			PermissionItem item= new PermissionItem(i,selectedState,per_str);
			// Indices 4, 5 and 8 are always added, while 3, 6 and 7 depend on the contact, so the
			// list holds three to six items. For example, a contact without shake-head support,
			// not a smart-home contact and of type 4 gets 4, 5, 6 and 8.
			if(i == 3){
				//摇头
				if(contact.isSupportShakeHead()){
					list.add(item);
				}
			}else if(i == 6){

				if(!contact.isSmartHomeContatct()){
					list.add(item);
				}
				
			}else if(i == 7){
				if(contact.contactType == 5){
					list.add(item);
				}
			}else{
				list.add(item);
			}
			
		}
	
	}

	/**
	 * Builds the permission string for a share. It falls back to "61" when permission management
	 * is off, the add type is 0, or no bit ends up set. Index 7 follows its switch where the list
	 * shows it (contactType 5) and is set on otherwise.
	 */
	private String analyzeData() {
		if(contact.isStartPermissionManage() && contact.getAddType() != 0){
			PermissionBits permissionBits = new PermissionBits();
			for (int i = 0; i < list.size(); i++) {
				PermissionItem item = list.get(i);
				// Each listed item writes its own index with its current switch state, so indices
				// not in the list keep the value a new PermissionBits starts with.
				permissionBits.setPermission(item.getPeimissionIndex(), item.getSwitchState());
			}
			// permission index 7 is switched on where the list has no switch for it
			if(contact.contactType != 5)
				permissionBits.setPermission(7, 1);
			String permission;
			// The example in the method comment applies here: a bit value of 0 gives "61", and any
			// other value is sent as its decimal string.
			if(0 == permissionBits.value){
				permission = "61";
			}else{
				permission = String.valueOf(permissionBits.value);
			}
			return permission;
		}else{
			return "61";
		}
		
	}
	
	/**
	 * Returns an empty string for any index outside 3 to 8.
	 */
	public String getPermissionName(int i) {
		String permissionName = "";
		switch (i) {
		case 3:
			permissionName = Utils.getStringByResouceID(R.string.control_device_shake_head);
			break;
		case 4:
			permissionName = Utils.getStringByResouceID(R.string.speak);
			break;
		case 5:
			permissionName = Utils.getStringByResouceID(R.string.check_playback);
			break;
		case 6:
			permissionName = Utils.getStringByResouceID(R.string.set_alarm_state);
			break;
		case 7:
			permissionName = Utils.getStringByResouceID(R.string.control_device_unlock);
			break;
		case 8:
			permissionName = Utils.getStringByResouceID(R.string.recieve_device_msg);
			break;
		default:
			break;
		}
		return permissionName;
	}
	
	
	private void getVisitorInformation(String ContactID,String userID){
		AccountApi.AccountApiHolder.getInstance();
		SubscriberListener<GetVisitorInformationResult> listener = new SubscriberListener<GetVisitorInformationResult>() {

				@Override
				public void onStart() {

				}

				@Override
				public void onNext(GetVisitorInformationResult t) {
					// If the dialog is gone, for example after it timed out, the reply is dropped
					// without any message.
					if (loadingdialog != null && loadingdialog.isShowing()) {
						loadingdialog.dismiss();
					
						// Replies that Utils.isTostCmd flags show their command text and skip the
						// error-code switch.
						if(Utils.isTostCmd(t)){
							T.showLong(activity, Utils.GetToastCMDString(t));
							return;
						}
						switch (t.getError_code()) {
						case "0":
							visitorInformationResult = t;
							// A missing remark name or the literal text "null" falls back to the
							// user ID. Emails are shortened by getEmaiStringlimit24, and other
							// names longer than 24 characters keep their first 24, so a
							// 30-character name shows characters 0 to 23.
							if(!TextUtils.isEmpty(t.getRemarkName()) && !"null".equals(t.getRemarkName())){
								if(Utils.isEmail(t.getRemarkName())){//如果是email，将字符 限制在24
									tx_remarkName.setText(Utils.getEmaiStringlimit24(t.getRemarkName()));
								}else{
									if(t.getRemarkName().length()>24){//如果长度大于24,将字符 限制在24
										tx_remarkName.setText(t.getRemarkName().substring(0, 24));
									}else{//如果长度小于24,全部显示
										tx_remarkName.setText(t.getRemarkName());
									}
								}
							}else{
								tx_remarkName.setText(t.getUserID());
							}
							
							// A successful lookup swaps the search panel for the share panel and
							// shows the link back to search.
							ll_search.setVisibility(View.GONE);
							ll_share.setVisibility(View.VISIBLE);
							tx_search.setVisibility(View.VISIBLE);
							
							break;
						case "10905010":
							T.showShort(activity, R.string.already_visitor);
							break;
						case "10905009":
							T.showLong(activity, R.string.already_master);
							break;
						case "10902011":
							T.showShort(activity, R.string.account_no_exist);
							break;
						// This code broadcasts the session-error action and closes the host
						// activity; the session-error cases in getInviteCode and
						// shareByPhoneOrEmail work the same way.
						case  "10902012":

							Intent sessioniderr = new Intent();
							sessioniderr.setAction("com.valtatro.SESSION_ID_ERROR");
							MyApp.app.sendBroadcast(sessioniderr);
							getActivity().finish();	
							break;
						default:
							T.showLong(activity, Utils.getErrorWithCode(R.string.operator_error, t.getError_code()));
							
							break;
						}
					}
					
				}

				@Override
				public void onError(String code, Throwable e) {
					// Errors are also reported only while the loading dialog is still showing.
					if (loadingdialog != null && loadingdialog.isShowing()) {
						loadingdialog.dismiss();
						e.printStackTrace();
						T.showShort(activity, Utils.getErrorWithCode(R.string.operator_error, code));
					
					}
				}

			};
			HttpMethods.getInstance().getVisitorInformation(ContactID,userID,listener);
		
	}
	/**
	 * Prefills the input with the current remark name; the new name replaces it only when
	 * non-empty.
	 */
	private void showModifyNickNameDialog() {
		String remarkName = tx_remarkName.getText().toString();
		if(modifyDialog == null || (!modifyDialog.isShowing())){
			
			modifyDialog = new ImputDialog(activity,R.color.selector_gray_text_button,R.color.selector_blue_text_button);
			modifyDialog.SetText(
					getResources().getString(R.string.remark_nickname),
					getResources().getString(R.string.input_nickname), remarkName,
					getResources().getString(R.string.cancel),
					getResources().getString(R.string.confirm));
			modifyDialog.setOnMyinputClickListner(new ImputDialog.MyInputClickListner() {
				
				@Override
				public void onButton2Click(Dialog dialog, View view, String modifyname) {
					if(TextUtils.isEmpty(modifyname)){
						T.showShort(activity, R.string.input_nickname);
					}else{
						if(modifyDialog != null && modifyDialog.isShowing()){
							modifyDialog.inputDialogDismiss();
						}
						tx_remarkName.setText(modifyname);
					}
					
				}
				
				@Override
				public void onButton1Click(Dialog dialog, View view, String modifyname) {
					if(modifyDialog != null && modifyDialog.isShowing()){
						modifyDialog.inputDialogDismiss();
					}
				}
			});
			// The 24-character limit matches the truncation applied to remark names returned by
			// the search.
			modifyDialog.setMaxCharater(24);
			modifyDialog.show();
		}
	}

	/**
	 * An empty permission becomes "61". The value actually sent is kept in initPermission so the
	 * face-to-face screen receives the same string.
	 */
	private void getInviteCode(final int type, String permission, String valid_times){
		if(TextUtils.isEmpty(permission))permission = "61";
		AccountApi.AccountApiHolder.getInstance();
		final String initPermission = permission;
		AccountApi.getInviteCodeByMode2(contact.contactId, permission, valid_times,new SubscriberListener<GetInviteCodeResult>() {

			@Override
			public void onStart() {
				// This loading dialog comes from the four-argument showLoadingDialog, with a 30 *
				// 1000L = 30000 ms timeout and an empty cancel handler; onNext and onError close
				// it through dialog.
				showLoadingDialog(0, new NormalDialog.OnNormalDialogTimeOutListner() {
					@Override
					public void onTimeOut() {
						T.showShort(activity, R.string.other_was_checking);
					}
				}, new NormalDialog.OnCustomCancelListner() {
					@Override
					public void onCancle(int clickCode) {
						
					}
				}, 30 * 1000L);
			}

			@Override
			public void onNext(GetInviteCodeResult t) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				
				if(Utils.isTostCmd(t)){
					T.showLong(activity, Utils.GetToastCMDString(t));
					return;
				}
				switch (t.getError_code()) {
				case "0":
					// A share screen starts only if the host activity is not finishing. Only the
					// face-to-face screen receives the permission extra; both screens get the
					// result and the contact.
					if(activity != null && !activity.isFinishing()){
						if(type == FACE_TO_FACE_SHARE){//面对面分享
							Intent intent = new Intent(activity,FaceToFaceShareActivity.class);
							intent.putExtra("result", t);
							intent.putExtra("contact", contact);
							intent.putExtra("permission", initPermission);
							startActivity(intent);
						}else{//社交工具分享
							Intent intent = new Intent(activity,SocialToolShareActivity.class);
							intent.putExtra("result", t);
							intent.putExtra("contact", contact);
							startActivity(intent);
						}
					}
					
					break;
				case  "10902012":

					Intent sessioniderr = new Intent();
					sessioniderr.setAction("com.valtatro.SESSION_ID_ERROR");
					MyApp.app.sendBroadcast(sessioniderr);
					getActivity().finish();	
					break;
				default:
					T.showLong(activity, Utils.getErrorWithCode(R.string.operator_error, t.getError_code()));
					
					break;
				}
			}
			
			@Override
			public void onError(String code, Throwable e) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				T.showLong(activity, Utils.getErrorWithCode(R.string.operator_error, code));
				
			}
		});
	}
	
	/**
	 * Sends the share to the looked-up account under the contact's real ID, with valid times fixed
	 * at "1" and an empty permission replaced by "61".
	 */
	private void shareByPhoneOrEmail(String fromID, final String fromRemarkName, String title, String permission){
		if(TextUtils.isEmpty(permission))permission = "61";
		AccountApi.AccountApiHolder.getInstance();
		String ContactID = contact.getRealContactID();
		SubscriberListener<GetInviteCodeResult> listener = new SubscriberListener<GetInviteCodeResult>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onNext(GetInviteCodeResult t) {

				AppLogger.log(t.toString());
				// As in the search callback, the reply is acted on only while the loading dialog
				// is showing.
				if (loadingdialog != null && loadingdialog.isShowing()) {
					loadingdialog.dismiss();
				
					if(Utils.isTostCmd(t)){
						T.showLong(activity, Utils.GetToastCMDString(t));
						return;
					}
					
					switch (t.getError_code()) {
					case "0":

						// Builds a three-part styled line: black prefix, blue remark name, and a
						// black suffix that includes the app name, all at text_size_14.
						tx_share_success.setText(Utils.getThreeColorSizeStyleString(
								getResources().getString(R.string.share_success1),
								fromRemarkName,
								String.format(
										getResources()
												.getString(
														R.string.share_success2),
										getResources().getString(
												com.hdl.vol.R.string.app_name)),
								getResources().getColor(R.color.text_color_black),
								getResources().getColor(R.color.blue2),
								getResources().getColor(R.color.text_color_black),
								(int) getResources().getDimension(
										R.dimen.text_size_14),
								(int) getResources().getDimension(
										R.dimen.text_size_14), (int) getResources()
										.getDimension(R.dimen.text_size_14)));
						// Success hides the search and share panels and the back-to-search link,
						// leaving only the success panel.
						ll_share_success.setVisibility(View.VISIBLE);
						ll_search.setVisibility(View.GONE);
						tx_search.setVisibility(View.GONE);
						ll_share.setVisibility(View.GONE);
						
						break;
					case  "10902012":

						Intent sessioniderr = new Intent();
						sessioniderr.setAction("com.valtatro.SESSION_ID_ERROR");
						MyApp.app.sendBroadcast(sessioniderr);
						getActivity().finish();	
						break;
					default:
						T.showLong(activity,Utils.getErrorWithCode(R.string.operator_error, t.getError_code()));
						break;
					}
				}
			}

			@Override
			public void onError(String code, Throwable e) {
				if (loadingdialog != null && loadingdialog.isShowing()) {
					loadingdialog.dismiss();
					T.showLong(activity, Utils.getErrorWithCode(R.string.operator_error, code));
				
				}
			}
		};
		HttpMethods.getInstance().shareByPhoneOrEmail(ContactID, permission, fromID, fromRemarkName, title, "1", listener);
	}
	
	public void showConfirmShareDialog(final String remarkName,final String message) {
		// Every '^' in the message becomes ',', so "a^b" is sent as "a,b".
		final String massage = message.replaceAll("\\^",",");
		shareDialg = new ConfirmOrCancelDialog(activity,R.color.selector_gray_text_button,R.color.selector_blue_text_button);
		SpannableStringBuilder ssb = Utils.getTwoColorSizeStyleString(
				getResources().getString(R.string.confirm_share_this_camera)+"\n\n",
				getResources().getString(R.string.share_success_permission_set),
				getResources().getColor(R.color.text_color_black),
				getResources().getColor(R.color.light_gray),
				(int)getResources().getDimension(R.dimen.text_size_15),
				(int)getResources().getDimension(R.dimen.text_size_14));
		shareDialg.setTitle(ssb);
		shareDialg.setTextYes(getResources().getString(R.string.confirm));
		shareDialg.setTextNo(getResources().getString(R.string.cancel));
		
		shareDialg.setOnYesClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialg.dismiss();
				// Nothing is sent unless a successful search has stored a visitor with a non-empty
				// user ID; the dialog still closes either way.
				if(visitorInformationResult != null && !TextUtils.isEmpty(visitorInformationResult.getUserID())){
					showLoadingDialog();
					// analyzeData is evaluated again for the request itself, so the logged value
					// and the sent value both come from list at this moment.
					AppLogger.log("analyzeData() = " + analyzeData());
					shareByPhoneOrEmail(visitorInformationResult.getUserID(), remarkName,
							massage, analyzeData());
				}
				
				
			}
		});
		shareDialg.setOnNoClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialg.dismiss();
			}
		});
		
		
		shareDialg.show();
	
	}
	
	
	
}
