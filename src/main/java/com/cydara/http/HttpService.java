/*
 * Declares the app's remote calls as a Retrofit service interface. Each method pairs an HTTP verb
 * with a path resolved against the Retrofit instance's base URL, and returns an RxJava Observable
 * of the parsed result entity. Nearly every argument is bound with @Query, so even POST requests
 * carry their data in the URL query string. Only uploadImage sends a multipart part, and only
 * postSubscribeToUser sends a @Body object. Several paths are shared by methods that differ only
 * in which query keys they send, and a path starting with a slash replaces the base URL's own path
 * instead of extending it.
 */
package com.cydara.http;

import io.reactivex.Observable;

import com.cydara.entity.AccountInfoResult;
import com.cydara.entity.AppUpdateResult;
import com.cydara.entity.BannerListResult;
import com.cydara.entity.CheckPhoneVKeyResult;
import com.cydara.entity.DevOfflinePushSetResult;
import com.cydara.entity.DeviceBindMasterResult;
import com.cydara.entity.DeviceBindedStatusResult;
import com.cydara.entity.DeviceVersionUpdateInfoResult;
import com.cydara.entity.FeedbackInfoResult;
import com.cydara.entity.GetAccountByPhoneNoResult;
import com.cydara.entity.GetAdvertiseInfoResult;
import com.cydara.entity.GetCountryCodeListResult;
import com.cydara.entity.GetDevicePwdResult;
import com.cydara.entity.GetGuestListResult;
import com.cydara.entity.GetInviteCodeResult;
import com.cydara.entity.GetSharedDeviceInfoResult;
import com.cydara.entity.GetStartInfoResult;
import com.cydara.entity.GetVisitorInformationResult;
import com.cydara.entity.HttpResult;
import com.cydara.entity.LoadDeviceResult;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.entity.LoginResult;
import com.cydara.entity.MallUrlResult;
import com.cydara.entity.ModifyLoginPasswordResult;
import com.cydara.entity.ModifyPermissionResult;
import com.cydara.entity.OptionDeviceResult;
import com.cydara.entity.SupportAIResult;
import com.cydara.entity.SupportVasResult;
import com.cydara.entity.SystemMessageResult;
import com.cydara.entity.ThirdPartyLoginResult;
import com.cydara.entity.UpdateDevicePwdResult;
import com.cydara.entity.UploadPictureResult;
import com.cydara.entity.VasBaseResult;
import com.cydara.entity.VasCloudAlarmResult;
import com.cydara.entity.VasDevicePermissionListResult;
import com.cydara.entity.VasPermissionResult;
import com.cydara.entity.VasPlayBackListResult;
import com.cydara.entity.VasPlaybackableResult;
import com.cydara.entity.WXAccessAndRefreshToken;
import com.cydara.entity.WXSubscribeAccessToken;
import com.cydara.entity.WXSubscribePostReq;
import com.cydara.entity.WeChatInfo;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.List;
import java.util.Map;

/**
 * Retrofit builds the implementation at runtime from these annotations, so this interface is only
 * usable through a Retrofit instance. Overloads such as login and getInviteCode are allowed
 * because each Java method gets its own request description, and Java picks between them by
 * argument count. Query names go out exactly as written, casing and spelling included (for example
 * Opion). Changing an annotation string therefore changes the URL the request reaches.
 */
public interface HttpService {

    @POST("Users/LoginCheck.ashx")
    Observable<LoginResult> login(@Query("User") String user,
                           @Query("Pwd") String pwd,
                           @Query("VersionFlag") String VersionFlag,
                           @Query("SessionID2") String sessionId);


    /**
     * Longer login form for the same path: it adds AppVersion, AppOS, AppName, Language and
     * DomainList, and drops SessionID2. Every parameter of both overloads is a String, so Java
     * tells them apart purely by count. A call with four strings always reaches the shorter form,
     * and one with eight always reaches this one.
     */
    @POST("Users/LoginCheck.ashx")
    Observable<LoginResult> login(@Query("AppVersion") String AppVersion,
                           @Query("AppOS") String AppOS,
                           @Query("AppName") String AppName,
                           @Query("Language") String Language,
                           @Query("User") String user,
                           @Query("Pwd") String pwd,
                           @Query("VersionFlag") String VersionFlag,
                           @Query("DomainList") String DomainList
    );


    //添加设备
    @POST("Relationship/AddDevice.ashx")
    Observable<OptionDeviceResult> addDevice(@QueryMap Map<String, Object> params);

    //修改设备
    @POST("Relationship/ModifyDevice.ashx")
    Observable<OptionDeviceResult> modifyDevice(@QueryMap Map<String, Object> params);


    // 删除设备
    @POST("Relationship/DeleteDevice.ashx")
    Observable<OptionDeviceResult> deleteDevice(@QueryMap Map<String, Object> params);

    //加载设备列表
    @POST("Relationship/LoadDeviceInfo.ashx")
    Observable<LoadDeviceResult> loadDeviceInfo(@QueryMap Map<String, Object> params);

    //升级设备数据库信息
    @POST("Relationship/UpgradeDeviceInfo.ashx")
    Observable<OptionDeviceResult> upgradeDeviceInfo(@Query("DeviceInfo") String deviceInfo);


    //设备信息
    @POST("Account/Bind/SearchBindDev.ashx")
    Observable<HttpResult> getDeviceList(@Query("Account") String account);

    // 绑定账号
    @POST("Account/Bind/BindAccountEx.ashx")
    Observable<HttpResult> setBindDeviceAccount(@Query("Account") String account
            , @Query("DevID") String devId
            , @Query("BindAccount") String bindAccount
            , @Query("Level") String level
            , @Query("NickName") String nickName);

    // 查看与设备的绑定账号列表
    @POST("Account/Bind/SearchBindAccountEx.ashx")
    Observable<HttpResult> getBindDeviceAccountList(@Query("Account") String account
            , @Query("DevID") String devId);

    //  解绑
    @POST("Account/Bind/RemoveBindEx.ashx")
    Observable<HttpResult> deleteBindDeviceAccount(@Query("Account") String account
            , @Query("DevID") String devId
            , @Query("BindAccount") String  bindAccount);

    //  修改别名
    @POST("Account/Bind/ModifyNickname.ashx")
    Observable<HttpResult> modifyNikeName(@Query("Account") String account
            , @Query("DevID") String devId
            , @Query("NickName") String nickname);




    //查询是否有新版本
    @POST("api/app/checkupgrade.ashx")
    Observable<AppUpdateResult> appUpdate();

    //第三方登录绑定
    @POST("Users/ThirdLogin.ashx")
    Observable<ThirdPartyLoginResult> ThirdLogin(@Query("Option") String option,
                                          @Query("PlatformType")  String PlatformType,
                                          @Query("UnionID") String union_id,
                                          @Query("Sign") String sign,
                                          @Query("User") String user,
                                          @Query("UserPwd") String password,
                                          @Query("StoreID") String storeId,
                                          @Query("SessionID2") String sessionId,
                                          @Query("NickName") String NickName
    );


    //记录问题反馈
    @POST("feedback/add")
    Observable<FeedbackInfoResult> addFeedback(@Query("sessionid") String sessionid,
                                        @Query("ftel") String ftel,
                                        @Query("fmsg") String fmsg,
                                        @Query("furl") String furl,
                                        @Query("ftype") String ftype,
                                        @Query("fappversion") String fappversion,
                                        @Query("fappuserid") String fappuserid,
                                        @Query("fteltype") String fteltype);



    //获取国家码列表
    @POST("Users/GetCountryCodeList.ashx")
    Observable<GetCountryCodeListResult> getCountryCodeList();

    /**
     * Asks for a verification code for the phone number given by the CountryCode and PhoneNO pair.
     * verifyPhoneCode below sends the same two keys plus VerifyCode to a separate path. The reply
     * is the generic HttpResult, so any detail the server returns is read from that entity rather
     * than from a dedicated type.
     */
    @POST("Users/PhoneCheckCode.ashx")
    Observable<HttpResult> getPhoneCode(@Query("CountryCode") String countryCode,
                                 @Query("PhoneNO") String phoneNO);

    /**
     * Second phone-check call: it repeats the CountryCode and PhoneNO keys used by getPhoneCode
     * and adds VerifyCode. Like getPhoneCode, it yields only a generic HttpResult.
     */
    @POST("Users/PhoneVerifyCodeCheck.ashx")
    Observable<HttpResult> verifyPhoneCode(@Query("CountryCode") String countryCode,
                                    @Query("PhoneNO") String phoneNO,
                                    @Query("VerifyCode") String verifyCode);

    /**
     * Checks an emailed code by sending the password under UserPwd, the address under Email and
     * the code under MailCode. The Email and MailCode keys also appear in setAccountInfo and
     * register, which send a mail code as part of their own requests.
     */
    @POST("Users/MailCodeCheck.ashx")
    Observable<HttpResult> checkEmailVerCode(@Query("UserPwd") String Pwd,
                                      @Query("Email") String Email,
                                      @Query("MailCode") String MailCode);



    //设备授权
    @POST("Relationship/OpenAuthority.ashx")
    Observable<HttpResult> openDeviceAuthorityManagement(@Query("DeviceID") int deviceId);

    //修改登录密码
    @POST("Users/ModifyPwd.ashx")
    Observable<ModifyLoginPasswordResult> modifyLoginPassword(@Query("OldPwd") String oldPwd,
                                                             @Query("Pwd") String pwd,
                                                             @Query("RePwd") String rePwd);

    //获取账号安全设置信息
    @POST("Users/UpdateSafeSet.ashx")
    Observable<AccountInfoResult> getAccountInfo(@Query("Opion") String opion);


    /**
     * Posts to the same UpdateSafeSet path as getAccountInfo. Both methods send Opion, but
     * getAccountInfo sends nothing else, while this one adds email, phone, password, binding and
     * mail-code fields. Fields a particular change leaves as null are dropped from the query
     * string, so one method serves several kinds of update.
     */
    @POST("Users/UpdateSafeSet.ashx")
    Observable<HttpResult> setAccountInfo(@Query("Opion") String opion,
            @Query("Email") String Email,
            @Query("CountryCode") String CountryCode,
            @Query("PhoneNO") String phoneNO,
            @Query("UserPwd") String Pwd,
            @Query("BindFlag") String BindFlag,
            @Query("PhoneCheckCode") String PhoneCheckCode,
            @Query("IsValidMail") String IsValidMail,
            @Query("MailCode") String MailCode);


    //修改用户账号信息
    @POST("Users/ModifyNickname.ashx")
    Observable<HttpResult> modifyUserNickname(@Query("NickName") String nickName);



    //初始化密码
    @POST("Users/InitPassword.ashx")
    Observable<HttpResult> initPassword(@Query("Password") String password);

    //上传推送参数
    @POST("Users/UploadPushParam.ashx")
    Observable<HttpResult> bindThirdPush(@Query("isInland")String isInland,
                       @Query("GeTuiID")String uid,
                       @Query("MeiZuID")String MZuid,
                       @Query("AliID")String Aluid,
                       @Query("isDebug")String isDebug,
                       @Query("Brand")String Brand,
                        @Query("XingeID") String XingeID,
                        @Query("XingeVip") String XingeVip,
                        @Query("GoogleID") String GoogleID);

    // 注册账号
    @POST("Users/RegisterCheck.ashx")
    Observable<HttpResult> register(@Query("VersionFlag") String VersionFlag,
                                           @Query("Email") String Email,
                                           @Query("CountryCode") String CountryCode,
                                           @Query("PhoneNO") String PhoneNO,
                                           @Query("Pwd") String Pwd,
                                           @Query("RePwd") String RePwd,
                                           @Query("VerifyCode") String VerifyCode,
                                           @Query("IgnoreSafeWarning") String IgnoreSafeWarning
                                           ,@Query("IsValidMail") String IsValidMail
                                           ,@Query("MailCode") String MailCode);

    // 阿里云推送接口
    @POST("vas/push/bindalidevid")
    Observable<HttpResult> bindALiPush(@Query("deviceToken") String deviceToken,
                    @Query("fuserid") String uid,
                    @Query("isDebug") String isDebug);

    // 阿里云解绑接口
    @POST("vas/push/cancelalidevid")
    Observable<HttpResult> unBindALiPush();


    //查找密码
    @POST("Password/GetAccountByPhoneNO.ashx")
    Observable<GetAccountByPhoneNoResult> getAccountByPhoneNO(@Query("CountryCode") String countryCode,
                                                             @Query("PhoneNO") String phoneNO);

    //校验手机验证码
    @POST("Password/CheckPhoneVKey.ashx")
    Observable<CheckPhoneVKeyResult> getCheckPhoneVKey(@Query("ID") String id,
                                                @Query("VKey") String vKey,
                                                @Query("CountryCode") String countryCode,
                                                @Query("PhoneNO") String phoneNO,
                                                @Query("PhoneVerifyCode") String phoneVerifyCode);


    /**
     * Phone-based password reset: ID and VKey use the same query keys as getCheckPhoneVKey, and
     * the new password is sent twice, as NewPwd and ReNewPwd. This interface does not compare the
     * two values itself.
     */
    @POST("Password/ResetPWD.ashx")
    Observable<HttpResult> resetPwd(@Query("ID") String id,
                                           @Query("VKey") String vKey,
                                           @Query("NewPwd") String pwd,
                                           @Query("ReNewPwd") String rePwd);


    //查找邮箱地址
    @POST("Password/GetAccountByEmail.ashx")
    Observable<HttpResult> sendEmail(@Query("Email") String email);

    //邮箱 发送验证码
    @POST("Users/SendMail.ashx")
    Observable<HttpResult> sendEmailVercode(@Query("Email") String email , @Query("SendType") String sendType);
    //退出登录
    @POST("Users/Logout.ashx")
    Observable<HttpResult> exit_application();


    //获取客人邀请码
    @POST("Relationship/GetShareLink.ashx")
    Observable<GetInviteCodeResult> getInviteCode(@Query("DeviceID") String deviceid, @Query("Permission") String permission);

    //直接生成访客账号
    @POST("Relationship/GetShareLink.ashx")
    Observable<GetInviteCodeResult> getInviteCode(@Query("DeviceID") String deviceid,
                                                 @Query("Permission") String permission,
                                                 @Query("GuestID") String guestID,
                                                 @Query("GuestRemark") String GuestRemark,
                                                 @Query("AppendMsg") String AppendMsg,
                                                 @Query("FixedPermission") String fixedPermission
                                                 );

    //生成另一种类型的邀请码
    @POST("Relationship/GetShareLink.ashx")
    Observable<GetInviteCodeResult> getInviteCodeByMode(@Query("DeviceID") String deviceid
            , @Query("Permission") String permission
            , @Query("FixedPermission") String FixedPermission);

    //获取分享设备信息
    @POST("Relationship/GetSharedDevInfo.ashx")
    Observable<GetSharedDeviceInfoResult> getSharedDeviceInfo(@Query("InviteCode") String inviteCode,
                                                                @Query("ModifyTime") String modifyTime);



    //获取广告栏数据
    @POST("/appinfo/BootDiagram/IsShow.ashx")
    Observable<GetAdvertiseInfoResult> getAdvertiseInfo();

    //修改其他账号对设备权限
    @POST("Relationship/ModifyPermission.ashx")
    Observable<ModifyPermissionResult> ModifyPermission(@Query("DeviceID") String deviceid,
                                                       @Query("GuestID") String guestID,
                                                       @Query("Permission") String Permission);


    //上传位置信息
    @POST("api/deviceinfo/position.ashx")
    Observable<HttpResult> uploadLocation(@Query("PositionInfo") String PositionInfo);

    //绑定设备主人
    @POST("Relationship/BindOwner.ashx")
    Observable<DeviceBindMasterResult> deviceBindMaster(@QueryMap Map<String, Object> params);

    //切换设备主人
    @POST("/Relationship/SwitchOwner.ashx")
    Observable<UpdateDevicePwdResult> updateDevicePwd(@QueryMap Map<String, Object> params);

    //加锁
    @POST("Relationship/LockDeviceBindOwner.ashx")
    Observable<LockDeviceBindMasterResult> lockDeviceBindMaster(@Query("DeviceID") String DeviceID);

   //删除主人信息
    @POST("Relationship/DeleteOwnerInfo.ashx")
    Observable<HttpResult> deleteMasterInfo(@Query("DeviceID") String DeviceID,
                                     @Query("PackageOption") String PackageOption);

    //删除客人
    @POST("Relationship/DeleteGuestInfo.ashx")
    Observable<HttpResult> deleteGuestInfo(@Query("DeviceID") String DeviceID,
                                    @Query("GuestID") String GuestID);

    //修改客人别名
    @POST("Relationship/ModifyGuestRemarkname.ashx")
    Observable<HttpResult> modifyVisitorRemarkName(@Query("DeviceID") String DeviceID,
                                            @Query("GuestID") String GuestID,
                                            @Query("RemarkName") String RemarkName);


    //获取访客信息
    @POST("Relationship/GetGuestInfo.ashx")
    Observable<GetVisitorInformationResult> getVisitorInformation(@Query("DeviceID") String DeviceID,
                                                           @Query("GuestAccount") String GuestAccount);


    //获取访客列表
    @POST("Relationship/GetGuestList.ashx")
    Observable<GetGuestListResult> getGuestList(@Query("DeviceID") String DeviceID);

    //获取设备密码
    @POST("Relationship/GetDevPwd.ashx")
    Observable<GetDevicePwdResult> getDevicePwd(@Query("DeviceID") String DeviceID);

    /**
     * Both arguments are ints, so Retrofit turns them into decimal text and they are always
     * present in the query, unlike String parameters that vanish when null. For example, DeviceID
     * 1024 with Type 1 becomes DeviceID=1024&Type=1. The path spelling SetDevOffinePush must stay
     * as written to keep reaching the same URL.
     */
    @POST("Relationship/SetDevOffinePush.ashx")
    Observable<DevOfflinePushSetResult> setDevOfflinePush(@Query("DeviceID") int DeviceID,
                                                         @Query("Type") int Type);


    //设备取消推送
    @POST("Relationship/CancelReceivePush.ashx")
    Observable<HttpResult> cancelReceivePush(@Query("DeviceID") String DeviceID);

    /**
     * Posts to the same recommendinfo path as getSystemMessage below and sends the same StoreID,
     * Option and PageSize keys. It also adds the Index key that getSystemMessage leaves out. All
     * four are Strings, so numeric values such as a page size must be converted to text by the
     * caller.
     */
    @POST("business/seller/recommendinfo.ashx")
    Observable<SystemMessageResult> getSystemMessageByMsgId(@Query("StoreID") String StoreID,
                                           @Query("Index") String index,
                                           @Query("Option") String option,
                                           @Query("PageSize") String pageSize);



    /**
     * Same path and keys as getSystemMessageByMsgId except Index, which is never sent from here.
     * getAlarmMessage and getAlarmRecordList follow the same pattern on their own shared path,
     * with MsgIndex as the extra key.
     */
    @POST("business/seller/recommendinfo.ashx")
    Observable<SystemMessageResult> getSystemMessage(@Query("StoreID") String StoreID,
                                           @Query("Option") String option,
                                           @Query("PageSize") String pageSize);


    //查询账号是否存在
    @POST("Account/IsAccountExisted.ashx")
    Observable<HttpResult> getAccountExist(@Query("Account") String account);

    //获取门铃报警
    @POST("Alarm/AlarmRecordEx.ashx")
    Observable<HttpResult> getAlarmMessage(@Query("PageSize") String PageSize,
                                             @Query("Option") String option);



    //获取报警记录列表
    @POST("Alarm/AlarmRecordEx.ashx")
    Observable<HttpResult> getAlarmRecordList(@Query("MsgIndex") String MsgIndex,
                                        @Query("PageSize") String PageSize,
                                        @Query("Option") String option);

    //获取商城地址
    @POST("AppInfo/getstorelinks.ashx")
    Observable<MallUrlResult> getMallUrl(@Query("StoreID") String StoreID);

    //修改storeID
    @POST("AppInfo/SetStoreID.ashx")
    Observable<HttpResult> setStoreId(@Query("StoreID") String StoreID);

    //上传图片
    @Multipart
    @POST("res/pic/upload")
    Observable<UploadPictureResult> uploadImage(@Query("ftag") String ftag, @Part MultipartBody.Part part);

    //获取LOGO信息
    @POST("AppInfo/getappstartinfo.ashx")
    Observable<GetStartInfoResult> getLogoStartInfo(@Query("SellerID") String SellerID);



    /**
     *缓存设备网络信息
     */
    @POST("Relationship/cacheNetwork.ashx")
    Observable<HttpResult> cacheNetwork(@Query("DeviceID")String deviceid,@Query("WifiInfo")String wifiinfo);




//    设备绑定状态
    @POST("/Relationship/V2/GetBindedStatus.ashx")
    Observable<DeviceBindedStatusResult> getDeviceBindedStatus(@Query("DeviceID") String DeviceID);

//    查询设备增值服务权限
    @POST("vas/ja/v1/vas/package/permission")
    Observable<VasBaseResult<VasPermissionResult>> getPermission(@Query("device_id")String DeviceID,@Query("type")String type);

//    拉取云回放列表
    @POST("vas/ja/v1/vas/video/play")
    Observable<VasBaseResult<List<VasPlayBackListResult>>> getPlaybackList(@Query("device_id") String DeviceID ,@Query("date") String date,@Query("timezone") String timezone);

//    设备拥有的设备权限列表
    @POST("vas/ja/v1/vas/package/deviceown")
    Observable<VasBaseResult<VasDevicePermissionListResult>> queryAllDeviceVasPermission(@Query("device_id") String DeviceID);

//    拉取可以播放的列表
    @POST("vas/ja/v1/vas/video/list")
    Observable<VasBaseResult<List<VasPlaybackableResult>>> queryPlaybackableList(@Query("device_id") String DeviceID ,@Query("timezone") String timezone);

//  拉取消息列表
    @POST("vas/ja/v1/vas/msg/list")
    Observable<VasBaseResult<List<VasCloudAlarmResult>>> loadCloudMsgList(@Query("msgid") String id,@Query("read")String read);

    /**
     * Fetches one cloud message. It reuses the msgid key from loadCloudMsgList, but its
     * VasBaseResult wraps a single VasCloudAlarmResult instead of a List, so the response is
     * parsed as one entity rather than an array.
     */
    @POST("vas/ja/v1/vas/msg/detail")
    Observable<VasBaseResult<VasCloudAlarmResult>> getCloudMsgDetail(@Query("msgid") String id);

//  拉取回放链接
    @POST("vas/ja/v1/vas/video/downloadUrl")
    Observable<VasBaseResult<String>> getPlaybackDownloadUrl(@Query("device_id")String id,@Query("begin") String begin,@Query("end") String end);


    /**
     * Deletes one cloud message by sending the id under msgItem, not under the msgid key used by
     * loadCloudMsgList and getCloudMsgDetail. The same id string therefore travels under a
     * different name here. The reply is the generic HttpResult rather than a VasBaseResult
     * wrapper.
     */
    @POST("vas/ja/v1/vas/msg/delete")
    Observable<HttpResult> removeCloudMsgById(@Query("msgItem") String msgId);

    /**
     * Takes no arguments, so the request has neither a query string nor a body. Compare
     * removeCloudMsgById, which names a single message to remove.
     */
    @POST("vas/ja/v1/vas/msg/deleteAll")
    Observable<HttpResult> clearCloudMsgList();

//   上报监控事件
    @POST("vas/ja/v1/vas/msg/monitor")
    Observable<HttpResult> noteMonitorEvent(@Query("device_id")String id,@Query("notice_type") String NoticeType, @Query("message")String message, @Query("n_timestamp") String timestamp);

    /**
     * 微信相关的网络组合
     */

    /**
     *
     * @param params 请求参数
     * @return accessToken
     */
    @GET("cgi-bin/token")
    @Headers("url_name:wx")
    Observable<WXSubscribeAccessToken> getWXSubscribeAccessToken(@QueryMap Map<String, String> params);

    /**
     *
     * @param params 请求参数
     * @return accessToken
     */
    @GET("sns/oauth2/access_token")
    @Headers("url_name:wx")
    Observable<WXAccessAndRefreshToken> getWXAccessToken(@QueryMap Map<String, String> params);

    /*
    *使用refresh_token刷新access_token有效期。
     */
    @GET("sns/oauth2/refresh_token")
    @Headers("url_name:wx")
    Observable<WXAccessAndRefreshToken> refreshWXToken(@QueryMap Map<String, String> params);

    /**
     *
     * @param params 获取微信用户信息
     * @return UserInfo
     */
    @GET("sns/userinfo")
    @Headers("url_name:wx")
    Observable<WeChatInfo> getWXUserInfo(@QueryMap Map<String, String> params);

    //绑定邮箱并初始化密码
    @POST("Users/WX/BindEmail")
    Observable<HttpResult> bindEmailAndInitPwd(@Query("Email") String email,
                                        @Query("Pwd") String pwd,
                                        @Query("ValidCode") String validCode);

    //绑定手机并初始化密码
    @POST("Users/WX/BindMobile")
    Observable<HttpResult> bindPhoneAndInitPwd(@Query("CountryCode") String countryCode,
                                        @Query("PhoneNO") String phoneNO,
                                        @Query("Pwd") String pwd,
                                        @Query("ValidCode") String validCode);



    /**
     *获取轮播图
     */
    @GET("vas/ja/v2/vas/banner/getBannerList")
    Observable<BannerListResult> getBannerList();

    /**
     * 发送微信消息
     */
    @POST("cgi-bin/message/template/subscribe")
    @Headers("url_name:wx")
    Observable<HttpResult> postSubscribeToUser(@Query("access_token") String token, @Body WXSubscribePostReq body);

    /**
     * 获取设备是否可以云存储
     */
    @GET("vas/ja/v2/vas/device/support")
    Observable<SupportVasResult> getSupportVas(@Query(value = "devices", encoded = true)String ids);


    /**
     * 获取设备是否支持AI算法
     */
    @GET("vas/ja/v2/vas/ai/getDeviceAISupportItem")
    Observable<SupportAIResult> getSupportAI(@Query(value = "devices", encoded = true)String ids);

    /**
     * 查询设备版本更新信息
     */
    @POST("api/Device/GetUpgInfo.ashx")
    Observable<DeviceVersionUpdateInfoResult> getDeviceVersionUpdateInfo(@Query("VersionList") String versionList);

}
