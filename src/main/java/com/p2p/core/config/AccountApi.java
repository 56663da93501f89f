/*
 * Static entry points for account, device, guest, push and invite-code requests. Each method
 * forwards its arguments, along with the caller's SubscriberListener, to the matching method on
 * HttpMethods.getInstance(), so results reach the caller only through that listener. Only
 * getDeviceVersionUpdateInfo2 transforms its input first: it rewrites each '|'-separated ID with
 * ByteUtils.convertId. The class keeps no state of its own, so these methods can be called in any
 * order.
 */
package com.p2p.core.config;

import com.cydara.entity.DeviceSync;
import com.cydara.entity.DeviceVersionUpdateInfoResult;
import com.cydara.entity.GetGuestListResult;
import com.cydara.entity.GetInviteCodeResult;
import com.cydara.entity.HttpResult;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.entity.ModifyPermissionResult;
import com.cydara.entity.OptionDeviceResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.utils.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * 通用接口调用类
 * 
 */
public final class AccountApi {
	/**
	 * Private so that the only instance is the one AccountApiHolder creates.
	 */
	private AccountApi() {}
	
	/**
	 * Holder-class idiom: the JVM initializes this nested class, and so creates the instance, on
	 * the first call to getInstance, and class initialization guarantees that creation happens
	 * once.
	 */
	public static final class AccountApiHolder {
		private static final AccountApi instance = new AccountApi();

		public static AccountApi getInstance() {
			return instance;
		}
	}
	
	public static void setAccountInfo2(String phone, String email,
			String nickName, String token, String photo, String receive,
			String birthday, String sex,
			SubscriberListener subscriber){
		HttpMethods.getInstance().setAccountInfo(phone, email, nickName,
				token, photo, receive, birthday, sex, subscriber);
	}

	public static void getPhoneCode2(String phone, String regionCode,
			SubscriberListener subscriber){
		HttpMethods.getInstance().getPhoneCode(phone, regionCode, subscriber);
	}

	public static void getAccountExist2(String phone,
			SubscriberListener subscriber){
		HttpMethods.getInstance().getAccountExist(phone, subscriber);
	}

	public static void verifyPhoneCode2(String phone, String type,
			String vercode, SubscriberListener subscriber){
		HttpMethods.getInstance().verifyPhoneCode(phone, type, vercode, subscriber);
	}
	
	/**
	 * Passes all ten values through in the order HttpMethods.register takes them. Swapping two
	 * String arguments here would still compile but would send the wrong fields.
	 */
	public static void register2(String phone, String nick_name, String password,
			String email, String vercode, String type, String photo_url,
			String super_account, String regionCode,String gmtTime,SubscriberListener subscriber){
		HttpMethods.getInstance().register(phone, nick_name, password, email, vercode, type, photo_url, super_account,regionCode,gmtTime, subscriber);
	}

	/**
	 * Unlike the other calls, this one declares UnsupportedEncodingException and
	 * NoSuchAlgorithmException and lets them propagate from HttpMethods.ThirdLogin, so every
	 * caller has to catch or declare them.
	 */
	public static void thirdLogin(String phone,String pwd,String sn,String token,String gmtTime,String apiVersion,String extra,SubscriberListener subscriber)
			throws UnsupportedEncodingException, NoSuchAlgorithmException{
		HttpMethods.getInstance().ThirdLogin(phone, pwd, sn, token, gmtTime, apiVersion, extra, subscriber);
	}
	
	public static void addDevice2(DeviceSync sync,SubscriberListener<OptionDeviceResult> subscriber){
		HttpMethods.getInstance().addDevice(sync, subscriber);
	}
	
	public static void modifyDevice2(DeviceSync sync,SubscriberListener<OptionDeviceResult> subscriber){
		HttpMethods.getInstance().modifyDevice(sync, subscriber);
	}
	
	public static void deleteDevice2(String token,String userid,SubscriberListener<OptionDeviceResult> subscriber){
		HttpMethods.getInstance().deleteDevice(token, userid, subscriber);
	}
	
	/**
	 * Rewrites a '|'-separated ID list before sending it: each piece goes through
	 * ByteUtils.convertId and the pieces are rejoined with '|'. For example, "A|B" becomes
	 * convertId("A") + "|" + convertId("B").
	 */
	public static void getDeviceVersionUpdateInfo2(String df,SubscriberListener<DeviceVersionUpdateInfoResult> subscriber){
		// The bar is escaped because split takes a regex, in which a bare | means alternation.
		// split drops trailing empty strings, so "A|" yields one piece, while an empty df yields a
		// single empty piece; a null df throws NullPointerException here.
		String[] idsArr = df.split("\\|");
		StringBuilder builder = new StringBuilder();
		for (int index = 0; index < idsArr.length; index ++) {
			// The last piece gets no separator, so the result never ends with '|'.
			if (index == idsArr.length - 1) {
				builder.append(ByteUtils.convertId(idsArr[index]));
			} else {
				builder.append(ByteUtils.convertId(idsArr[index])).append("|");
			}
		}
		HttpMethods.getInstance().getDeviceVersionUpdateInfo(builder.toString(),subscriber);
	}
	
	public static void lockDeviceBindMaster2(String token,SubscriberListener<LockDeviceBindMasterResult> subscriber){
		HttpMethods.getInstance().lockDeviceBindMaster(token, subscriber);
	}
	
	public static void getGuestList2(String token,SubscriberListener<GetGuestListResult> subscriber){
		HttpMethods.getInstance().getGuestList(token, subscriber);
	}
	
	public static void deleteGuestInfo2(String token,String guest_id,SubscriberListener<HttpResult> subscriber){
		HttpMethods.getInstance().deleteGuestInfo(token, guest_id, subscriber);
	}
	
	public static void modifyPermission2(String token,String guest_id,String permission,SubscriberListener<ModifyPermissionResult> subscriber){
		HttpMethods.getInstance().modifyPermission(token, guest_id, permission, subscriber);
	}
	
	public static void cancelReceivePush2(String deviceId,SubscriberListener<HttpResult> subscriber){
		HttpMethods.getInstance().cancelReceivePush(deviceId, subscriber);
	}
	
	public static void sendEmailVercode2(String email,String type,SubscriberListener<HttpResult> subscriber){
		HttpMethods.getInstance().sendEmailVercode(email, type, subscriber);
	}
	
	public static void getInviteCodeByMode2(String mode,String token,String id,SubscriberListener<GetInviteCodeResult> subscriber){
		HttpMethods.getInstance().getInviteCodeByMode(mode, token, id, subscriber);
	}
}
