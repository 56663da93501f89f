/*
 * Registers the app's ID, token and version with HttpRegistrant and persists them in shared
 * preferences, together with a customer ID list and a host list. initialize stores the Context
 * that every other method reads, so it must run before saveHostList, getHostList or
 * getCustomerIds. Each preference read or write is preceded by a call to
 * PrefsUtils.PrefsLock.lock().
 */
package com.p2p.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydara.http.HttpRegistrant;
import com.p2p.core.utils.ByteUtils;
import com.p2p.core.utils.PrefsUtils;

/**
 * 注册APPID,APPTOKEN
 * <p>
 * 使用前请先在{@link #initialize(Context, String, String, String, int[])} 初始化
 */
public final class AppConfig2 {
	Context context;

	private AppConfig2() {}

	public void initialize(Context context, String appId, String appToken,
			String appVersion,int[] customerId) {
		this.context = context;
		HttpRegistrant.getInstance().init(context, appId, appToken, appVersion);
		PrefsUtils.PrefsLock.lock();
		String pid=PrefsUtils.getString(this.context, "P2P_APPID");
		PrefsUtils.PrefsLock.lock();
		String ptoken=PrefsUtils.getString(this.context, "P2P_APPTOKEN");
		PrefsUtils.PrefsLock.lock();
		PrefsUtils.putString(this.context, "APP_VERSION", appVersion);
		// Writes the ID only when none is stored or the stored one differs, leaving an unchanged
		// value untouched; the token below follows the same rule.
		if(TextUtils.isEmpty(pid)||!pid.equals(appId)){
			PrefsUtils.PrefsLock.lock();
			PrefsUtils.putString(this.context, "P2P_APPID", appId);
		}
		if(TextUtils.isEmpty(ptoken)||!ptoken.equals(appToken)){
			PrefsUtils.PrefsLock.lock();
			PrefsUtils.putString(this.context, "P2P_APPTOKEN", appToken);
		}
		PrefsUtils.PrefsLock.lock();
		// When the stored list differs, it is written straight to the "p2p" preferences as each
		// value followed by a comma, so {3, 7} is stored as "3,7,". apply() commits the write in
		// the background.
		if(!ByteUtils.arrayEquals(customerId, PrefsUtils.getIntArray(this.context, "P2P_CUSTOMERIDS"))){
			PrefsUtils.PrefsLock.lock();
			SharedPreferences.Editor editor = this.context.getSharedPreferences("p2p", Context.MODE_PRIVATE).edit();
			String temp1="";
			for(int i=0;i<customerId.length;i++){
				temp1+=customerId[i]+",";
			}
			editor.putString("P2P_CUSTOMERIDS", temp1);
			editor.apply();
		}
	}
	
	/**
	 * Rewrites the stored host list only when it is empty or differs from hosts.
	 */
	public void saveHostList(String hosts){
		PrefsUtils.PrefsLock.lock();
		String hostList=PrefsUtils.getString(this.context, "P2P_HOSTLIST");
		if(TextUtils.isEmpty(hostList)||!hostList.equals(hosts)){
			PrefsUtils.PrefsLock.lock();
			PrefsUtils.putString(this.context, "P2P_HOSTLIST", hosts);
		}
	}
	
	public String getHostList(){
		PrefsUtils.PrefsLock.lock();
		return PrefsUtils.getString(this.context, "P2P_HOSTLIST");
	}
	
	public int[] getCustomerIds(){
		PrefsUtils.PrefsLock.lock();
		return PrefsUtils.getIntArray(this.context, "P2P_CUSTOMERIDS");
	}

	public static final class AppConfigHolder {
		private static final AppConfig2 instance = new AppConfig2();

		/**
		 * 获得AppConfig实例
		 */
		public static AppConfig2 getInstance() {
			return instance;
		}
	}
}
