/*
 * Fetches the device's guest list on open, then shows either VisitorListFrag or ShareFrag in
 * fragContainer and sets the matching title. When there are guests, the list appears only after
 * view_progress finishes its progress run; when there are none, the share screen appears at once.
 * current_frag records which fragment is showing, so back on the share screen returns to the
 * visitor list when guests exist and otherwise closes the activity.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.example.libconfigprogress.ConfigProgress;
import com.example.libconfigprogress.ConfigProgressAdapter;
import com.example.libconfigprogress.ConfigProgressRing;
import com.landalia.data.Contact;
import com.landalia.fragment.ShareFrag;
import com.landalia.fragment.VisitorListFrag;
import com.landalia.global.MyApp;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.cydara.entity.GetGuestListResult;
import com.cydara.entity.GetInviteCodeResult;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.config.AccountApi;

public class ShareAndVisitorListActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	ImageView back_btn;
	RelativeLayout layout_title;
	TextView tx_title;
	VisitorListFrag visitorListFrag;
	ShareFrag shareFrag;
	private Contact contact;
	ConfigProgressRing view_progress;
	/**
	 * Starts at 0, which equals FRAG_VISITOR_LIST, until one of the show methods sets it.
	 */
	int current_frag;
	public final static int FRAG_VISITOR_LIST = 0;
	public final static int FRAG_SHARE = 1;
	/**
	 * Stays null until the guest-list request returns error code "0".
	 */
	GetGuestListResult guestListResult;
	GetInviteCodeResult getInviteCodeResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_and_visitor_list);
		context = this;
		contact = (Contact) getIntent().getSerializableExtra("contact");
		initUI();
		getVisitorsList();
	}

	private void initUI() {
		layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		tx_title = (TextView) findViewById(R.id.tx_title);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		view_progress = (ConfigProgressRing) findViewById(R.id.view_progress);

		back_btn.setOnClickListener(this);
		view_progress.setProgressListner(new ConfigProgressAdapter() {
			@Override
			public void onFinish(ConfigProgress progress, int seconds) {
				// The guestListResult check keeps the list from opening before a successful
				// response has been stored.
				if (seconds == 1 && guestListResult != null) {
					showVisitorList();
				}
			}

			@Override
			public void onStart(ConfigProgress progress) {
				// Sets a 100-second duration before the adapter's own start logic runs.
				progress.setDuratime(100 * 1000);
				super.onStart(progress);
			}
		});
	}

	/**
	 * Always replaces R.id.fragContainer, whatever containerViewId is passed.
	 * commitAllowingStateLoss lets the commit go through after state is saved, and any exception
	 * is only printed.
	 */
	public void replaceFragment(int containerViewId, Fragment fragment) {
		try {
			FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
			fragmentManager.replace(R.id.fragContainer, fragment);
			fragmentManager.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a new fragment on each call, with the stored guest list and contact as arguments.
	 */
	public void showVisitorList() {
		current_frag = FRAG_VISITOR_LIST;
		tx_title.setText(getResources().getString(R.string.share_management));
		visitorListFrag = new VisitorListFrag();
		Bundle args = new Bundle();
		args.putSerializable("GetGuestListResult", guestListResult);
		args.putSerializable("contact", contact);
		visitorListFrag.setArguments(args);
		replaceFragment(R.id.fragContainer, visitorListFrag);
	}

	public void showShareDevice() {
		current_frag = FRAG_SHARE;
		tx_title.setText(getResources().getString(R.string.share_to_family));
		Bundle args = new Bundle();
		args.putSerializable("contact", contact);
		args.putSerializable("GetGuestListResult", guestListResult);
		shareFrag = new ShareFrag();
		shareFrag.setArguments(args);
		replaceFragment(R.id.fragContainer, shareFrag);
	}

	private void getVisitorsList() {
		AccountApi.AccountApiHolder.getInstance().getGuestList2(contact.contactId, new SubscriberListener<GetGuestListResult>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onNext(GetGuestListResult sr) {
				// When Utils.isTostCmd accepts the response, its message is shown and the activity
				// closes without checking the error code.
				if (Utils.isTostCmd(sr)) {
					T.showLong(context, Utils.GetToastCMDString(sr));
					finish();
				} else {
					switch (sr.getError_code()) {
					case "0":
						guestListResult = sr;
						// With guests, the progress ring runs first and its onFinish callback
						// shows the list; with no guests, the share screen opens directly.
						if (sr.getGuestCount() > 0) {
							view_progress.updateProgress(100, 1);
							view_progress.startProgress();
						}else {
							showShareDevice();
						}
						break;
					case "10902012":
						// On this code, the app-wide SESSION_ID_ERROR broadcast is sent and this
						// screen closes.
						Intent exitIntent = new Intent();
						exitIntent.setAction("com.valtatro.SESSION_ID_ERROR");
						MyApp.app.sendBroadcast(exitIntent);
						finish();
						break;
					default:
						T.showLong(context, Utils.getErrorWithCode(R.string.operator_error, sr.getError_code()));
						finish();
						break;
					}
				}
			}

			@Override
			public void onError(String code, Throwable throwable) {
				// Any request failure shows the code in a toast and closes the activity.
				throwable.printStackTrace();
				T.showShort(context, Utils.getErrorWithCode(R.string.operator_error, code));
				finish();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Returns from the share screen to the visitor list only if the stored result has at
			// least one guest; otherwise the activity closes.
			if (current_frag == FRAG_SHARE && guestListResult != null && guestListResult.getGuestList().size() > 0) {
				showVisitorList();
			}else {
				finish();
			}
			break;
		}
	}

	@Override
	public int getActivityInfoId() {
		return 106;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Same rule as the back button, so the hardware back key and the on-screen button
			// behave alike.
			if (current_frag == FRAG_SHARE && guestListResult != null && guestListResult.getGuestList().size() > 0) {
				showVisitorList();
			}else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
