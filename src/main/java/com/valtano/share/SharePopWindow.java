/*
 * A popup share panel whose buttons send either an image file or a link to the WeChat friend and
 * circle targets, Facebook, LINE or WhatsApp. Callers set the content with the chainable setImage
 * or setLink, and whichever was called last sets shareMode. A click checks the target app where
 * needed and passes the content to a new ShareDispatcher for that platform. The panel stays open
 * after a share; only the cancel button dismisses it.
 */
package com.valtano.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.global.MyApp;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.BasePopWindow;
import com.landalia.widget.NormalDialog;
import com.p2p.core.utils.ByteUtils;
import com.valtano.LoginCallback;
import com.valtano.LoginPlatform;

public final class SharePopWindow extends BasePopWindow implements View.OnClickListener {

	private LinearLayout wechatFriendLayout;
	private LinearLayout wechatCircleLayout;
	private LinearLayout facebookLayout;
	private LinearLayout lineLayout;
	private LinearLayout whatsappLayout;
	private TextView titleView;
	private Context context;
	private View contentView;
	private NormalDialog loadingDialog;
	/**
	 * The link fields start as "", so link mode without setLink sends empty strings. imagePath
	 * starts null, which the empty check in share catches.
	 */
	private String linkTitle = "" , linkUrl = "", linkDescription = "", imagePath;
	/**
	 * Image mode is the default, so a panel with no setter call asks the user to choose an image.
	 */
	private int shareMode = ShareMode.IMAGE;
	
	/**
	 * Plain int flags, 1 and 2, used as the case labels in share. values returns a copy, so
	 * callers cannot change VALUES.
	 */
	public static final class ShareMode {
		public static final int IMAGE = 1;
		public static final int LINK = 1 << 1;
		private static final int[] VALUES = {IMAGE, LINK};

		public static int[] values() {
			return VALUES.clone();
		}

		protected ShareMode() {}
	}
	
	private LoginCallback shareCallback = new LoginCallback() {

		@Override
		public final void onError(Throwable t) {
			dismissDialog();
			T.showShort(context, R.string.wechat_share_fail);
		}

		@Override
		public final void onSuccess(Object o) {
			dismissDialog();
			T.showShort(context, R.string.wechat_share_success);
		}

		@Override
		public final void onCancel() {
			dismissDialog();
		}
		
	};

	public SharePopWindow(Context context) {
		super(context);
		this.context = context;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = li.inflate(R.layout.dialog_share_panel, null);
		setContentView(contentView);
		titleView = (TextView)contentView.findViewById(R.id.tv_sharepanel_title);
		wechatFriendLayout = (LinearLayout)contentView.findViewById(R.id.ll_wechat_fri);
		lineLayout = (LinearLayout)contentView.findViewById(R.id.ll_line);
		lineLayout.setOnClickListener(this);
		whatsappLayout = (LinearLayout)contentView.findViewById(R.id.ll_whatsapp);
		whatsappLayout.setOnClickListener(this);
		// China builds hide the LINE and WhatsApp entries; Facebook stays visible until
		// hideFacebook is called.
		if(ByteUtils.isChinaVersion(MyApp.app)){
			lineLayout.setVisibility(View.GONE);
			whatsappLayout.setVisibility(View.GONE);
		}
		wechatFriendLayout.setOnClickListener(this);
		wechatCircleLayout = (LinearLayout)contentView.findViewById(R.id.ll_wechat_pyq);
		wechatCircleLayout.setOnClickListener(this);
		((TextView)contentView.findViewById(R.id.tv_sharepanel_cancel)).setOnClickListener(this);
		facebookLayout = (LinearLayout)contentView.findViewById(R.id.ll_facebook);
		facebookLayout.setOnClickListener(this);
		
		wechatFriendLayout.setOnClickListener(this);
		wechatCircleLayout.setOnClickListener(this);
	}

	public final SharePopWindow hideFacebook() {
		facebookLayout.setVisibility(View.GONE);
		return this;
	}
	
	public final SharePopWindow setImage(String imagePath) {
		shareMode = ShareMode.IMAGE;
		this.imagePath = imagePath;
		return this;
	}
	
	/**
	 * For example, setImage("a.jpg").setLink(u, t, d) ends in link mode; imagePath is kept but
	 * ignored until setImage is called again.
	 */
	public final SharePopWindow setLink(String linkUrl, String linkTitle, String linkDescription) {
		shareMode = ShareMode.LINK;
		this.linkUrl = linkUrl;
		this.linkTitle = linkTitle;
		this.linkDescription = linkDescription;
		return this;
	}
	
	/**
	 * Nulling the field after dismissing makes a second call a no-op.
	 */
	public final void dismissDialog() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * A new dispatcher is built on each click; for the WeChat platforms it holds the shared
	 * singleton targets.
	 */
	private void share(LoginPlatform platform) {
		ShareDispatcher<LoginPlatform> dispatcher = new ShareDispatcher<LoginPlatform>(platform);
		switch (shareMode) {
		case ShareMode.IMAGE:
			// A null or empty path shows a toast instead of sharing. The break on the next line
			// ends the case for both branches.
			if(TextUtils.isEmpty(imagePath)) T.showShort(context, R.string.choose_one_at_least);
			else dispatcher.share(imagePath); break;
		case ShareMode.LINK:
			// platforms without a share target (e.g. Facebook) have nothing to send
			if (dispatcher.target != null) dispatcher.target.shareLink(linkUrl, linkTitle, linkDescription);
			break;
		}
	}

	@Override
	public final void onClick(View v) {
		// WeChat and Facebook are checked with an install helper before sharing. LINE and WhatsApp
		// are tried directly, and a missing app shows up as ActivityNotFoundException from
		// startActivity.
		switch (v.getId()) {
		case R.id.ll_wechat_fri:
			if(Utils.isWeixinAvilible(context)) share(LoginPlatform.WEIXIN);
			else T.showShort(context, R.string.wechat_not_install);
			break;
		case R.id.ll_wechat_pyq:
			if(Utils.isWeixinAvilible(context)) share(LoginPlatform.WEXIN_CIRCLE);
			else T.showShort(context, R.string.wechat_not_install);
			break;
		case R.id.ll_facebook:
			if(Utils.isFacebookAvilible(context)) share(LoginPlatform.FACEBOOK);
			else T.showShort(context, R.string.facebook_not_install);
			break;
		case R.id.ll_line:
		case R.id.ll_whatsapp:
			try {
				// The id is tested again because both buttons share this case; anything other than
				// ll_line is WhatsApp.
				share(v.getId() == R.id.ll_line ? LoginPlatform.LINE : LoginPlatform.WHATSAPP);
			} catch (ActivityNotFoundException e) {
				T.showShort(context, R.string.app_not_install);
			}
			break;
		case R.id.tv_sharepanel_cancel:
			dismiss();
			break;
		}
	}
}
