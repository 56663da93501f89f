package com.cydara.http;

import a.a.e_2;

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

import f.v;

import h.b.a_2;
import h.b.f_2;
import h.b.k;
import h.b.l;
import h.b.o;
import h.b.q;
import h.b.t;
import h.b.u;

import java.util.List;
import java.util.Map;

public interface HttpService {

    @o(a = "Users/LoginCheck.ashx")
    e_2<LoginResult> login(@t(a = "User") String user,
                           @t(a = "Pwd") String pwd,
                           @t(a = "VersionFlag") String VersionFlag,
                           @t(a = "SessionID2") String sessionId);


    @o(a = "Users/LoginCheck.ashx")
    e_2<LoginResult> login(@t(a = "AppVersion") String AppVersion,
                           @t(a = "AppOS") String AppOS,
                           @t(a = "AppName") String AppName,
                           @t(a = "Language") String Language,
                           @t(a = "User") String user,
                           @t(a = "Pwd") String pwd,
                           @t(a = "VersionFlag") String VersionFlag,
                           @t(a = "DomainList") String DomainList
    );


    //添加设备
    @o(a = "Relationship/AddDevice.ashx")
    e_2<OptionDeviceResult> addDevice(@u Map<String, Object> params);

    //修改设备
    @o(a = "Relationship/ModifyDevice.ashx")
    e_2<OptionDeviceResult> modifyDevice(@u Map<String, Object> params);


    // 删除设备
    @o(a = "Relationship/DeleteDevice.ashx")
    e_2<OptionDeviceResult> deleteDevice(@u Map<String, Object> params);

    //加载设备列表
    @o(a = "Relationship/LoadDeviceInfo.ashx")
    e_2<LoadDeviceResult> loadDeviceInfo(@u Map<String, Object> params);

    //升级设备数据库信息
    @o(a = "Relationship/UpgradeDeviceInfo.ashx")
    e_2<OptionDeviceResult> upgradeDeviceInfo(@t(a = "DeviceInfo") String deviceInfo);


    //设备信息
    @o (a = "Account/Bind/SearchBindDev.ashx")
    e_2<HttpResult> getDeviceList(@t(a = "Account") String account);

    // 绑定账号
    @o (a = "Account/Bind/BindAccountEx.ashx")
    e_2<HttpResult> setBindDeviceAccount(@t(a = "Account") String account
            , @t(a = "DevID") String devId
            , @t(a = "BindAccount") String bindAccount
            , @t(a = "Level") String level
            , @t(a = "NickName") String nickName);

    // 查看与设备的绑定账号列表
    @o (a = "Account/Bind/SearchBindAccountEx.ashx")
    e_2<HttpResult> getBindDeviceAccountList(@t(a = "Account") String account
            , @t(a = "DevID") String devId);

    //  解绑
    @o (a = "Account/Bind/RemoveBindEx.ashx")
    e_2<HttpResult> deleteBindDeviceAccount(@t(a = "Account") String account
            , @t(a = "DevID") String devId
            , @t(a = "BindAccount") String  bindAccount);

    //  修改别名
    @o (a = "Account/Bind/ModifyNickname.ashx")
    e_2<HttpResult> modifyNikeName(@t(a = "Account") String account
            , @t(a = "DevID") String devId
            , @t(a = "NickName") String nickname);




    //查询是否有新版本
    @o(a = "api/app/checkupgrade.ashx")
    e_2<AppUpdateResult> appUpdate();

    //第三方登录绑定
    @o(a = "Users/ThirdLogin.ashx")
    e_2<ThirdPartyLoginResult> ThirdLogin(@t(a = "Option") String option,
                                          @t(a = "PlatformType")  String PlatformType,
                                          @t(a = "UnionID") String union_id,
                                          @t(a = "Sign") String sign,
                                          @t(a = "User") String user,
                                          @t(a = "UserPwd") String password,
                                          @t(a = "StoreID") String storeId,
                                          @t(a = "SessionID2") String sessionId,
                                          @t(a = "NickName") String NickName
    );


    //记录问题反馈
    @o(a = "feedback/add")
    e_2<FeedbackInfoResult> addFeedback(@t(a = "sessionid") String sessionid,
                                        @t(a = "ftel") String ftel,
                                        @t(a = "fmsg") String fmsg,
                                        @t(a = "furl") String furl,
                                        @t(a = "ftype") String ftype,
                                        @t(a = "fappversion") String fappversion,
                                        @t(a = "fappuserid") String fappuserid,
                                        @t(a = "fteltype") String fteltype);



    //获取国家码列表
    @o(a = "Users/GetCountryCodeList.ashx")
    e_2<GetCountryCodeListResult> getCountryCodeList();

    @o(a = "Users/PhoneCheckCode.ashx")
    e_2<HttpResult> getPhoneCode(@t(a = "CountryCode") String countryCode,
                                 @t(a = "PhoneNO") String phoneNO);

    @o(a = "Users/PhoneVerifyCodeCheck.ashx")
    e_2<HttpResult> verifyPhoneCode(@t(a = "CountryCode") String countryCode,
                                    @t(a = "PhoneNO") String phoneNO,
                                    @t(a = "VerifyCode") String verifyCode);

    @o(a = "Users/MailCodeCheck.ashx")
    e_2<HttpResult> checkEmailVerCode(@t(a = "UserPwd") String Pwd,
                                      @t(a = "Email") String Email,
                                      @t(a = "MailCode") String MailCode);



    //设备授权
    @o(a = "Relationship/OpenAuthority.ashx")
    e_2<HttpResult> openDeviceAuthorityManagement(@t(a = "DeviceID") int deviceId);

    //修改登录密码
    @o(a = "Users/ModifyPwd.ashx")
    e_2<ModifyLoginPasswordResult> modifyLoginPassword(@t(a = "OldPwd") String oldPwd,
                                                             @t(a = "Pwd") String pwd,
                                                             @t(a = "RePwd") String rePwd);

    //获取账号安全设置信息
    @o(a = "Users/UpdateSafeSet.ashx")
    e_2<AccountInfoResult> getAccountInfo(@t(a = "Opion") String opion);


    @o(a = "Users/UpdateSafeSet.ashx")
    e_2<HttpResult> setAccountInfo(@t(a = "Opion") String opion,
            @t(a = "Email") String Email,
            @t(a = "CountryCode") String CountryCode,
            @t(a = "PhoneNO") String phoneNO,
            @t(a = "UserPwd") String Pwd,
            @t(a = "BindFlag") String BindFlag,
            @t(a = "PhoneCheckCode") String PhoneCheckCode,
            @t(a = "IsValidMail") String IsValidMail,
            @t(a = "MailCode") String MailCode);


    //修改用户账号信息
    @o(a = "Users/ModifyNickname.ashx")
    e_2<HttpResult> modifyUserNickname(@t(a = "NickName") String nickName);



    //初始化密码
    @o(a = "Users/InitPassword.ashx")
    e_2<HttpResult> initPassword(@t(a = "Password") String password);

    //上传推送参数
    @o(a = "Users/UploadPushParam.ashx")
    e_2<HttpResult> bindThirdPush(@t(a = "isInland")String isInland,
                       @t(a = "GeTuiID")String uid,
                       @t(a = "MeiZuID")String MZuid,
                       @t(a = "AliID")String Aluid,
                       @t(a = "isDebug")String isDebug,
                       @t(a = "Brand")String Brand,
                        @t(a = "XingeID") String XingeID,
                        @t(a = "XingeVip") String XingeVip,
                        @t(a = "GoogleID") String GoogleID);

    // 注册账号
    @o(a = "Users/RegisterCheck.ashx")
    e_2<HttpResult> register(@t(a = "VersionFlag") String VersionFlag,
                                           @t(a = "Email") String Email,
                                           @t(a = "CountryCode") String CountryCode,
                                           @t(a = "PhoneNO") String PhoneNO,
                                           @t(a = "Pwd") String Pwd,
                                           @t(a = "RePwd") String RePwd,
                                           @t(a = "VerifyCode") String VerifyCode,
                                           @t(a = "IgnoreSafeWarning") String IgnoreSafeWarning
                                           ,@t(a = "IsValidMail") String IsValidMail
                                           ,@t(a = "MailCode") String MailCode);

    // 阿里云推送接口
    @o(a = "vas/push/bindalidevid")
    e_2<HttpResult> bindALiPush(@t(a = "deviceToken") String deviceToken,
                    @t(a = "fuserid") String uid,
                    @t(a = "isDebug") String isDebug);

    // 阿里云解绑接口
    @o(a = "vas/push/cancelalidevid")
    e_2<HttpResult> unBindALiPush();


    //查找密码
    @o(a = "Password/GetAccountByPhoneNO.ashx")
    e_2<GetAccountByPhoneNoResult> getAccountByPhoneNO(@t(a = "CountryCode") String countryCode,
                                                             @t(a = "PhoneNO") String phoneNO);

    //校验手机验证码
    @o(a = "Password/CheckPhoneVKey.ashx")
    e_2<CheckPhoneVKeyResult> getCheckPhoneVKey(@t(a = "ID") String id,
                                                @t(a = "VKey") String vKey,
                                                @t(a = "CountryCode") String countryCode,
                                                @t(a = "PhoneNO") String phoneNO,
                                                @t(a = "PhoneVerifyCode") String phoneVerifyCode);


    @o(a = "Password/ResetPWD.ashx")
    e_2<HttpResult> resetPwd(@t(a = "ID") String id,
                                           @t(a = "VKey") String vKey,
                                           @t(a = "NewPwd") String pwd,
                                           @t(a = "ReNewPwd") String rePwd);


    //查找邮箱地址
    @o(a = "Password/GetAccountByEmail.ashx")
    e_2<HttpResult> sendEmail(@t(a = "Email") String email);

    //邮箱 发送验证码
    @o(a = "Users/SendMail.ashx")
    e_2<HttpResult> sendEmailVercode(@t(a = "Email") String email , @t(a = "SendType") String sendType);
    //退出登录
    @o(a = "Users/Logout.ashx")
    e_2<HttpResult> exit_application();


    //获取客人邀请码
    @o(a = "Relationship/GetShareLink.ashx")
    e_2<GetInviteCodeResult> getInviteCode(@t(a = "DeviceID") String deviceid, @t(a = "Permission") String permission);

    //直接生成访客账号
    @o(a = "Relationship/GetShareLink.ashx")
    e_2<GetInviteCodeResult> getInviteCode(@t(a = "DeviceID") String deviceid,
                                                 @t(a = "Permission") String permission,
                                                 @t(a = "GuestID") String guestID,
                                                 @t(a = "GuestRemark") String GuestRemark,
                                                 @t(a = "AppendMsg") String AppendMsg,
                                                 @t(a = "FixedPermission") String fixedPermission
                                                 );

    //生成另一种类型的邀请码
    @o(a = "Relationship/GetShareLink.ashx")
    e_2<GetInviteCodeResult> getInviteCodeByMode(@t(a = "DeviceID") String deviceid
            , @t(a = "Permission") String permission
            , @t(a = "FixedPermission") String FixedPermission);

    //获取分享设备信息
    @o(a = "Relationship/GetSharedDevInfo.ashx")
    e_2<GetSharedDeviceInfoResult> getSharedDeviceInfo(@t(a = "InviteCode") String inviteCode,
                                                                @t(a = "ModifyTime") String modifyTime);



    //获取广告栏数据
    @o(a = "/appinfo/BootDiagram/IsShow.ashx")
    e_2<GetAdvertiseInfoResult> getAdvertiseInfo();

    //修改其他账号对设备权限
    @o(a = "Relationship/ModifyPermission.ashx")
    e_2<ModifyPermissionResult> ModifyPermission(@t(a = "DeviceID") String deviceid,
                                                       @t(a = "GuestID") String guestID,
                                                       @t(a = "Permission") String Permission);


    //上传位置信息
    @o(a = "api/deviceinfo/position.ashx")
    e_2<HttpResult> uploadLocation(@t(a = "PositionInfo") String PositionInfo);

    //绑定设备主人
    @o(a = "Relationship/BindOwner.ashx")
    e_2<DeviceBindMasterResult> deviceBindMaster(@u Map<String, Object> params);

    //切换设备主人
    @o(a = "/Relationship/SwitchOwner.ashx")
    e_2<UpdateDevicePwdResult> updateDevicePwd(@u Map<String, Object> params);

    //加锁
    @o(a = "Relationship/LockDeviceBindOwner.ashx")
    e_2<LockDeviceBindMasterResult> lockDeviceBindMaster(@t(a = "DeviceID") String DeviceID);

   //删除主人信息
    @o(a = "Relationship/DeleteOwnerInfo.ashx")
    e_2<HttpResult> deleteMasterInfo(@t(a = "DeviceID") String DeviceID,
                                     @t(a = "PackageOption") String PackageOption);

    //删除客人
    @o(a = "Relationship/DeleteGuestInfo.ashx")
    e_2<HttpResult> deleteGuestInfo(@t(a = "DeviceID") String DeviceID,
                                    @t(a = "GuestID") String GuestID);

    //修改客人别名
    @o(a = "Relationship/ModifyGuestRemarkname.ashx")
    e_2<HttpResult> modifyVisitorRemarkName(@t(a = "DeviceID") String DeviceID,
                                            @t(a = "GuestID") String GuestID,
                                            @t(a = "RemarkName") String RemarkName);


    //获取访客信息
    @o(a = "Relationship/GetGuestInfo.ashx")
    e_2<GetVisitorInformationResult> getVisitorInformation(@t(a = "DeviceID") String DeviceID,
                                                           @t(a = "GuestAccount") String GuestAccount);


    //获取访客列表
    @o(a = "Relationship/GetGuestList.ashx")
    e_2<GetGuestListResult> getGuestList(@t(a = "DeviceID") String DeviceID);

    //获取设备密码
    @o(a = "Relationship/GetDevPwd.ashx")
    e_2<GetDevicePwdResult> getDevicePwd(@t(a = "DeviceID") String DeviceID);

    @o(a = "Relationship/SetDevOffinePush.ashx")
    e_2<DevOfflinePushSetResult> setDevOfflinePush(@t(a = "DeviceID") int DeviceID,
                                                         @t(a = "Type") int Type);


    //设备取消推送
    @o(a = "Relationship/CancelReceivePush.ashx")
    e_2<HttpResult> cancelReceivePush(@t(a = "DeviceID") String DeviceID);

    @o(a = "business/seller/recommendinfo.ashx")
    e_2<SystemMessageResult> getSystemMessageByMsgId(@t(a = "StoreID") String StoreID,
                                           @t(a = "Index") String index,
                                           @t(a = "Option") String option,
                                           @t(a = "PageSize") String pageSize);



    @o(a = "business/seller/recommendinfo.ashx")
    e_2<SystemMessageResult> getSystemMessage(@t(a = "StoreID") String StoreID,
                                           @t(a = "Option") String option,
                                           @t(a = "PageSize") String pageSize);


    //查询账号是否存在
    @o(a = "Account/IsAccountExisted.ashx")
    e_2<HttpResult> getAccountExist(@t(a = "Account") String account);

    //获取门铃报警
    @o(a = "Alarm/AlarmRecordEx.ashx")
    e_2<HttpResult> getAlarmMessage(@t(a = "PageSize") String PageSize,
                                             @t(a = "Option") String option);



    //获取报警记录列表
    @o(a = "Alarm/AlarmRecordEx.ashx")
    e_2<HttpResult> getAlarmRecordList(@t(a = "MsgIndex") String MsgIndex,
                                        @t(a = "PageSize") String PageSize,
                                        @t(a = "Option") String option);

    //获取商城地址
    @o(a = "AppInfo/getstorelinks.ashx")
    e_2<MallUrlResult> getMallUrl(@t(a = "StoreID") String StoreID);

    //修改storeID
    @o(a = "AppInfo/SetStoreID.ashx")
    e_2<HttpResult> setStoreId(@t(a = "StoreID") String StoreID);

    //上传图片
    @l
    @o(a = "res/pic/upload")
    e_2<UploadPictureResult> uploadImage(@t(a = "ftag") String ftag, @q v.b_2 part);

    //获取LOGO信息
    @o(a = "AppInfo/getappstartinfo.ashx")
    e_2<GetStartInfoResult> getLogoStartInfo(@t(a = "SellerID") String SellerID);



    /**
     *缓存设备网络信息
     */
    @o(a = "Relationship/cacheNetwork.ashx")
    e_2<HttpResult> cacheNetwork(@t(a = "DeviceID")String deviceid,@t(a = "WifiInfo")String wifiinfo);




//    设备绑定状态
    @o(a = "/Relationship/V2/GetBindedStatus.ashx")
    e_2<DeviceBindedStatusResult> getDeviceBindedStatus(@t(a = "DeviceID") String DeviceID);

//    查询设备增值服务权限
    @o(a = "vas/ja/v1/vas/package/permission")
    e_2<VasBaseResult<VasPermissionResult>> getPermission(@t(a = "device_id")String DeviceID,@t(a = "type")String type);

//    拉取云回放列表
    @o(a = "vas/ja/v1/vas/video/play")
    e_2<VasBaseResult<List<VasPlayBackListResult>>> getPlaybackList(@t(a = "device_id") String DeviceID ,@t(a = "date") String date,@t(a = "timezone") String timezone);

//    设备拥有的设备权限列表
    @o(a = "vas/ja/v1/vas/package/deviceown")
    e_2<VasBaseResult<VasDevicePermissionListResult>> queryAllDeviceVasPermission(@t(a = "device_id") String DeviceID);

//    拉取可以播放的列表
    @o(a = "vas/ja/v1/vas/video/list")
    e_2<VasBaseResult<List<VasPlaybackableResult>>> queryPlaybackableList(@t(a = "device_id") String DeviceID ,@t(a = "timezone") String timezone);

//  拉取消息列表
    @o(a = "vas/ja/v1/vas/msg/list")
    e_2<VasBaseResult<List<VasCloudAlarmResult>>> loadCloudMsgList(@t(a = "msgid") String id,@t(a = "read")String read);

    @o(a = "vas/ja/v1/vas/msg/detail")
    e_2<VasBaseResult<VasCloudAlarmResult>> getCloudMsgDetail(@t(a = "msgid") String id);

//  拉取回放链接
    @o(a = "vas/ja/v1/vas/video/downloadUrl")
    e_2<VasBaseResult<String>> getPlaybackDownloadUrl(@t(a = "device_id")String id,@t(a = "begin") String begin,@t(a = "end") String end);


    @o(a = "vas/ja/v1/vas/msg/delete")
    e_2<HttpResult> removeCloudMsgById(@t(a = "msgItem") String msgId);

    @o(a = "vas/ja/v1/vas/msg/deleteAll")
    e_2<HttpResult> clearCloudMsgList();

//   上报监控事件
    @o(a = "vas/ja/v1/vas/msg/monitor")
    e_2<HttpResult> noteMonitorEvent(@t(a = "device_id")String id,@t(a = "notice_type") String NoticeType, @t(a = "message")String message, @t(a = "n_timestamp") String timestamp);

    /**
     * 微信相关的网络组合
     */

    /**
     *
     * @param params 请求参数
     * @return accessToken
     */
    @f_2(a = "cgi-bin/token")
    @k(a = "url_name:wx")
    e_2<WXSubscribeAccessToken> getWXSubscribeAccessToken(@u Map<String, String> params);

    /**
     *
     * @param params 请求参数
     * @return accessToken
     */
    @f_2(a = "sns/oauth2/access_token")
    @k(a = "url_name:wx")
    e_2<WXAccessAndRefreshToken> getWXAccessToken(@u Map<String, String> params);

    /*
    *使用refresh_token刷新access_token有效期。
     */
    @f_2(a = "sns/oauth2/refresh_token")
    @k(a = "url_name:wx")
    e_2<WXAccessAndRefreshToken> refreshWXToken(@u Map<String, String> params);

    /**
     *
     * @param params 获取微信用户信息
     * @return UserInfo
     */
    @f_2(a = "sns/userinfo")
    @k(a = "url_name:wx")
    e_2<WeChatInfo> getWXUserInfo(@u Map<String, String> params);

    //绑定邮箱并初始化密码
    @o(a = "Users/WX/BindEmail")
    e_2<HttpResult> bindEmailAndInitPwd(@t(a = "Email") String email,
                                        @t(a = "Pwd") String pwd,
                                        @t(a = "ValidCode") String validCode);

    //绑定手机并初始化密码
    @o(a = "Users/WX/BindMobile")
    e_2<HttpResult> bindPhoneAndInitPwd(@t(a = "CountryCode") String countryCode,
                                        @t(a = "PhoneNO") String phoneNO,
                                        @t(a = "Pwd") String pwd,
                                        @t(a = "ValidCode") String validCode);



    /**
     *获取轮播图
     */
    @f_2(a = "vas/ja/v2/vas/banner/getBannerList")
    e_2<BannerListResult> getBannerList();

    /**
     * 发送微信消息
     */
    @o(a = "cgi-bin/message/template/subscribe")
    @k(a = "url_name:wx")
    e_2<HttpResult> postSubscribeToUser(@t(a = "access_token") String token, @a_2 WXSubscribePostReq body);

    /**
     * 获取设备是否可以云存储
     */
    @f_2(a = "vas/ja/v2/vas/device/support")
    e_2<SupportVasResult> getSupportVas(@t(a = "devices",b = true)String ids);


    /**
     * 获取设备是否支持AI算法
     */
    @f_2(a = "vas/ja/v2/vas/ai/getDeviceAISupportItem")
    e_2<SupportAIResult> getSupportAI(@t(a = "devices",b = true)String ids);

    /**
     * 查询设备版本更新信息
     */
    @o(a = "api/Device/GetUpgInfo.ashx")
    e_2<DeviceVersionUpdateInfoResult> getDeviceVersionUpdateInfo(@t(a = "VersionList") String versionList);

}
