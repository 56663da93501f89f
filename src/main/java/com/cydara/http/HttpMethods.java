/*
 * Turns each public API call into one pass through send: a lambda builds the Retrofit call against
 * an HttpService picked for a service type, an optional result function maps the response, and a
 * ProgressSubscriber delivers it to the listener. State shared by all calls is the ServiceHub,
 * which chooses and tracks addresses per service type, the cache of HttpService proxies keyed by
 * base URL, and httpMode mirrored from HttpSender. initContext should run first, since getPaths
 * reads preferences through the context in debug mode, and each mode change resets the hub.
 * Passwords are hashed and parameter maps built before send, so every retry resends the same
 * values.
 */
package com.cydara.http;

import android.content.Context;
import android.text.TextUtils;

import com.cydara.entity.AppUpdateResult;
import com.cydara.entity.CheckPhoneVKeyResult;
import com.cydara.entity.DeviceBindMasterResult;
import com.cydara.entity.DeviceSync;
import com.cydara.entity.DeviceVersionUpdateInfoResult;
import com.cydara.entity.FeedbackInfoResult;
import com.cydara.entity.GetAccountByPhoneNoResult;
import com.cydara.entity.GetAdvertiseInfoResult;
import com.cydara.entity.GetCountryCodeListResult;
import com.cydara.entity.GetGuestListResult;
import com.cydara.entity.GetInviteCodeResult;
import com.cydara.entity.GetSharedDeviceInfoResult;
import com.cydara.entity.GetVisitorInformationResult;
import com.cydara.entity.HttpMode;
import com.cydara.entity.HttpResult;
import com.cydara.entity.LoadDeviceResult;
import com.cydara.entity.LockDeviceBindMasterResult;
import com.cydara.entity.LoginResult;
import com.cydara.entity.ModifyPermissionResult;
import com.cydara.entity.OptionDeviceResult;
import com.cydara.entity.OptionType;
import com.cydara.entity.ThirdPartyLoginResult;
import com.cydara.entity.UpdateDevicePwdResult;
import com.cydara.entity.VasBaseResult;
import com.cydara.entity.VasCloudAlarmResult;
import com.cydara.entity.VasDevicePermissionListResult;
import com.cydara.entity.VasPlayBackListResult;
import com.cydara.entity.VasPlaybackableResult;
import com.cydara.entity.WXAccessAndRefreshToken;
import com.cydara.entity.WeChatInfo;
import com.cydara.request.MasterDeviceSync;
import com.cydara.subscribers.HttpResultFunc;
import com.cydara.subscribers.ProgressSubscriber;
import com.cydara.subscribers.SubscriberListener;
import com.cydara.utils.DeviceInfoCastUtils;
import com.cydara.utils.MD5;
import com.cydara.utils.SharedPrefreUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * 网络请求入口：选择服务器地址，把 HttpService 的请求交给 HttpSender 发送，结果回调给 SubscriberListener。
 * 网络失败时依次换用同类服务的下一个地址重发，所有地址都失败后回调 onError。
 */
public class HttpMethods {
    //所有服务器地址都连不上时回调的错误码（与 ProgressSubscriber 的非服务器错误码相同）
    public static final String ERROR_NETWORK = "30401003";
    /**
     * Fixed values sent unchanged: VERSION_FLAG as the third login argument, OPION_SET as the
     * first setAccountInfo argument and PUSH_IS_DEBUG as the fifth bindThirdPush argument.
     */
    private static final String VERSION_FLAG = "1";
    private static final String OPION_SET = "2";
    private static final String PUSH_IS_DEBUG = "0";

    /**
     * Null until initContext runs; only getPaths reads it, and only when httpMode is DEBUG.
     */
    private Context context;
    /**
     * Copy of HttpSender's mode, refreshed by initContext and both debug-mode methods; RELEASE
     * until one of them runs.
     */
    private HttpMode httpMode = HttpMode.RELEASE;
    /**
     * One hub for every request and service type, so all requests of a type share the same address
     * choice and tried-address state.
     */
    private final ServiceHub serviceHub = new ServiceHub();
    /**
     * Proxies keyed by normalized base URL; entries are never removed, so each address keeps one
     * proxy for the life of the singleton.
     */
    private final Map<String, HttpService> services = new HashMap<>();

    /**
     * INSTANCE is created on the first getInstance call, and class initialization in the JVM makes
     * that happen once even across threads.
     */
    private static class HttpMethodsHolder {
        private static final HttpMethods INSTANCE = new HttpMethods();
    }

    public static HttpMethods getInstance() {
        return HttpMethodsHolder.INSTANCE;
    }

    private HttpMethods() {
    }

    /**
     * Besides storing the context, re-reads the mode from HttpSender and resets the hub so address
     * selection starts afresh under that mode.
     */
    public void initContext(Context context) {
        this.context = context;
        httpMode = HttpSender.getInstance().getHttpMode();
        serviceHub.reset();
    }

    /**
     * Returns the shared hub itself; anything a caller changes on it affects the next address
     * chosen by send.
     */
    public ServiceHub getServiceHub() {
        return serviceHub;
    }

    /**
     * 调试模式：索引服务器改为 host（多个地址用 | 分隔）
     */
    public void openDebugMode(String host) {
        // The mode is read back from HttpSender rather than set to DEBUG here, so httpMode follows
        // what HttpSender reports; the reset drops tried-address state left from the previous
        // addresses.
        HttpSender.getInstance().setMode("0", host);
        httpMode = HttpSender.getInstance().getHttpMode();
        serviceHub.reset();
    }

    /**
     * 调试模式：增值服务服务器改为 host（多个地址用 | 分隔）
     */
    public void openAddedServerDebugMode(String host) {
        // Same sequence as openDebugMode but for the value-added server, which getPaths never
        // redirects to the index server.
        HttpSender.getInstance().setAddedServerMode("0", host);
        httpMode = HttpSender.getInstance().getHttpMode();
        serviceHub.reset();
    }

    /**
     * 某类服务的地址列表。调试模式下设置了索引服务器时，除增值服务外都走调试服务器
     */
    private List<String> getPaths(int serviceType) {
        // Example: in DEBUG with a stored debug host, APP_UPDATE resolves to the
        // CLOUD_LINKS_SERVICE list while ADDEDVALUE_SERVICE keeps its own; in RELEASE, or with an
        // empty stored host, every type keeps its own list.
        int type = serviceType;
        if (httpMode == HttpMode.DEBUG && type != ServicePath.ADDEDVALUE_SERVICE
                && !TextUtils.isEmpty(SharedPrefreUtils.getInstance().getHttpMode(context, HttpSender.KEY_HTTPDEBUG_HOST))) {
            type = ServicePath.CLOUD_LINKS_SERVICE;
        }
        return ServicePath.getInstance().getPaths(type);
    }

    private HttpService getService(int serviceType) {
        // Trimming and adding a missing slash make an address written with or without a trailing
        // slash or stray spaces map to one cache key; Retrofit also requires a base URL that ends
        // in a slash.
        String baseUrl = serviceHub.selectPath(serviceType, getPaths(serviceType)).trim();
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        HttpService service = services.get(baseUrl);
        // HttpSender is switched to the address only on a cache miss, just before the proxy is
        // created from its Retrofit instance; a cached proxy keeps the base URL it was built with.
        if (service == null) {
            HttpSender.getInstance().cutoverService(baseUrl);
            service = HttpSender.getInstance().getRetrofit().create(HttpService.class);
            services.put(baseUrl, service);
        }
        return service;
    }

    /**
     * Builds the call on whichever service send passes in, so a retry can rebuild the same request
     * against a different address.
     */
    private interface Request<T> {
        Observable<T> create(HttpService service);
    }

    /**
     * Each call returns a new function object, and send sets the service type on it, so separate
     * requests never share that setting.
     */
    private static <T extends HttpResult> HttpResultFunc<T> ordinary() {
        return new HttpResultFunc<>(HttpResultFunc.TYPE_ORDINARY);
    }

    /**
     * Same as ordinary but with TYPE_LOGIN; only login and ThirdLogin use it.
     */
    private static <T extends HttpResult> HttpResultFunc<T> loginFunc() {
        return new HttpResultFunc<>(HttpResultFunc.TYPE_LOGIN);
    }

    /**
     * Sends one request to the address the hub selects now and, through the retry listener,
     * re-enters itself with the same function, request and listener until the hub reports no
     * untried address.
     */
    private <T> void send(final int serviceType, final Function<T, T> resultFunc, final Request<T> request,
                          final SubscriberListener<T> listener) {
        // Counted from the same list getService selects from, before selection, and captured for
        // the retry check.
        final int pathCount = getPaths(serviceType).size();
        Observable<T> observable = request.create(getService(serviceType));
        // The type is set before the function is attached, so it is already in place when the
        // response is mapped.
        if (resultFunc instanceof HttpResultFunc) {
            ((HttpResultFunc<?>) resultFunc).setServiceType(serviceType);
        }
        // A null function, as in the WeChat calls, leaves the response unmapped and hands it to
        // the listener as parsed.
        if (resultFunc != null) {
            observable = observable.map(resultFunc);
        }
        // A one-element array lets the anonymous subscriber store the error where the retry
        // listener can also read it.
        final Throwable[] lastError = new Throwable[1];
        ProgressSubscriber<T> subscriber = new ProgressSubscriber<T>(listener, serviceType) {
            @Override
            public void onError(Throwable e) {
                // Stored before super.onError runs, so the value is already in place if the
                // superclass triggers the retry from there.
                lastError[0] = e;
                super.onError(e);
            }
        };
        subscriber.setOnRetryListener(new ProgressSubscriber.OnRetryListener() {
            @Override
            public void onRetry() {
                // Each recursion builds a new observable and subscriber; the function instance is
                // reused, so its service type is set again to the same value.
                if (serviceHub.hasUnrunedPath(serviceType, pathCount)) {
                    send(serviceType, resultFunc, request, listener);
                } else {
                    // With every address tried, all hub path state is cleared so the next request
                    // starts over, and the listener gets ERROR_NETWORK with the error of this last
                    // attempt.
                    serviceHub.clearAllPath();
                    // A null listener is allowed; the failure is then not reported anywhere.
                    if (listener != null) {
                        listener.onError(ERROR_NETWORK, lastError[0]);
                    }
                }
            }
        });
        HttpSender.getInstance().toSubscribe(observable, subscriber);
    }

    /**
     * Uses a new MD5 helper per call; the hash string's format is whatever getMD5ofStr returns.
     */
    private static String md5(String pwd) {
        return new MD5().getMD5ofStr(pwd);
    }

    private static String deviceInfo(OptionType optionType, DeviceSync sync) {
        // Encodes one device as a single-element list with the given option type.
        return DeviceInfoCastUtils.getDeviceInfo(optionType, Collections.singletonList(sync));
    }

    /**
     * Shared by deviceBindMaster and updateDevicePwd, so both endpoints get identical keys;
     * DeviceInfo is always encoded with Add whatever option holds, and option travels separately
     * under Option.
     */
    private static Map<String, Object> masterParams(MasterDeviceSync masterDeviceSync, long reqId, int option) {
        DeviceSync sync = masterDeviceSync.getDeviceSync();
        Map<String, Object> params = new HashMap<>();
        params.put("DeviceID", text(sync.getDeviceID()));
        params.put("GuestKey", text(masterDeviceSync.getBindPwd()));
        params.put("DeviceInfo", deviceInfo(OptionType.Add, sync));
        params.put("CustomID", masterDeviceSync.getCustomId());
        params.put("Mac", text(masterDeviceSync.getMac()));
        params.put("ReqID", reqId);
        params.put("Option", option);
        return params;
    }

    //QueryMap 不允许 null 值，空值以空串上传
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /*--------------------------- 账号 ---------------------------*/

    //登录，密码以MD5上传
    public void login(String user, String pwd, SubscriberListener<LoginResult> listener) {
        // Hashed once outside the lambda, so each retry sends the same hash without hashing again.
        final String md5Pwd = md5(pwd);
        send(ServicePath.CLOUD_LINKS_SERVICE, HttpMethods.<LoginResult>loginFunc(),
                s -> s.login(user, md5Pwd, VERSION_FLAG, ""), listener);
    }

    //第三方登录、注册或绑定已有账号（userPwd 已由调用方MD5）
    public void ThirdLogin(String option, String unionId, String user, String userPwd, String storeId,
                           String platformType, String nickName, SubscriberListener<ThirdPartyLoginResult> listener)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // 签名：Option + PlatformType + UnionID 的MD5
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // getInstance and getBytes can throw checked exceptions, which reach the caller before any
        // request is sent.
        byte[] bytes = digest.digest((option + platformType + unionId).getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        // Example: a digest byte of -1 is masked to 255 and formatted as FF; each byte gives two
        // uppercase digits, so the 16-byte digest becomes 32 characters.
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        final String sign = sb.toString();
        // The service argument order differs from this method's: platform type and unionId follow
        // option, then sign, user, userPwd, storeId, an empty string and nickName.
        send(ServicePath.CLOUD_LINKS_SERVICE, HttpMethods.<ThirdPartyLoginResult>loginFunc(),
                s -> s.ThirdLogin(option, platformType, unionId, sign, user, userPwd, storeId, "", nickName), listener);
    }

    public void getCountryCodeList(SubscriberListener<GetCountryCodeListResult> listener) {
        // Calls in this section use the index server type with the ordinary result function,
        // differing only in the HttpService method they call.
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.getCountryCodeList(), listener);
    }

    public void getAccountExist(String account, SubscriberListener<HttpResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.getAccountExist(account), listener);
    }

    public void getPhoneCode(String countryCode, String phoneNO, SubscriberListener<HttpResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.getPhoneCode(countryCode, phoneNO), listener);
    }

    public void verifyPhoneCode(String countryCode, String phoneNO, String verifyCode, SubscriberListener<HttpResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.verifyPhoneCode(countryCode, phoneNO, verifyCode), listener);
    }

    public void sendEmailVercode(String email, String sendType, SubscriberListener<HttpResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.sendEmailVercode(email, sendType), listener);
    }

    //注册，密码以MD5上传
    public void register(String versionFlag, String email, String countryCode, String phoneNO, String pwd, String rePwd,
                         String verifyCode, String ignoreSafeWarning, String isValidMail, String mailCode,
                         SubscriberListener<HttpResult> listener) {
        // Password and confirmation are hashed separately, so equal inputs still arrive as equal
        // hashes.
        final String md5Pwd = md5(pwd);
        final String md5RePwd = md5(rePwd);
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(),
                s -> s.register(versionFlag, email, countryCode, phoneNO, md5Pwd, md5RePwd, verifyCode,
                        ignoreSafeWarning, isValidMail, mailCode), listener);
    }

    //第三方账号绑定手机并设置密码
    public void bindPhoneAndInitPwd(String countryCode, String phoneNO, String pwd, String validCode,
                                    SubscriberListener<HttpResult> listener) {
        // Hashed before send like register; the phone and verification code are sent as given.
        final String md5Pwd = md5(pwd);
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(),
                s -> s.bindPhoneAndInitPwd(countryCode, phoneNO, md5Pwd, validCode), listener);
    }

    //第三方账号绑定邮箱并设置密码
    public void bindEmailAndInitPwd(String email, String pwd, String validCode, SubscriberListener<HttpResult> listener) {
        final String md5Pwd = md5(pwd);
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.bindEmailAndInitPwd(email, md5Pwd, validCode), listener);
    }

    //修改账号安全设置（邮箱、手机），密码以MD5上传
    public void setAccountInfo(String email, String countryCode, String phoneNO, String pwd, String bindFlag,
                               String phoneCheckCode, String isValidMail, String mailCode,
                               SubscriberListener<HttpResult> listener) {
        // Only pwd is hashed; the codes and flags are sent as given, with OPION_SET fixed as the
        // first argument.
        final String md5Pwd = md5(pwd);
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(),
                s -> s.setAccountInfo(OPION_SET, email, countryCode, phoneNO, md5Pwd, bindFlag, phoneCheckCode,
                        isValidMail, mailCode), listener);
    }

    //找回密码：通过邮箱
    public void sendEmail(String email, SubscriberListener<HttpResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.sendEmail(email), listener);
    }

    //找回密码：通过手机号查找账号（同时发送验证码）
    public void getAccountByPhoneNO(String countryCode, String phoneNO, SubscriberListener<GetAccountByPhoneNoResult> listener) {
        // The returned ID and VKey are the id and vKey that getCheckPhoneVKey and resetPwd take.
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.getAccountByPhoneNO(countryCode, phoneNO), listener);
    }

    public void getCheckPhoneVKey(String id, String vKey, String countryCode, String phoneNO, String phoneVerifyCode,
                                  SubscriberListener<CheckPhoneVKeyResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(),
                s -> s.getCheckPhoneVKey(id, vKey, countryCode, phoneNO, phoneVerifyCode), listener);
    }

    //重置密码（密码已由调用方编码）
    public void resetPwd(String id, String vKey, String pwd, String rePwd, SubscriberListener<HttpResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.resetPwd(id, vKey, pwd, rePwd), listener);
    }

    //上传推送参数，brand 为推送类型，googleID 为FCM token
    public void bindThirdPush(String isInland, String geTuiID, String meiZuID, String aliID, String brand,
                              String xingeID, String xingeVip, String googleID, SubscriberListener<HttpResult> listener) {
        // PUSH_IS_DEBUG is inserted between aliID and brand, so the service call gets one argument
        // more than this method's push values.
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(),
                s -> s.bindThirdPush(isInland, geTuiID, meiZuID, aliID, PUSH_IS_DEBUG, brand, xingeID, xingeVip, googleID),
                listener);
    }

    public void getAdvertiseInfo(SubscriberListener<GetAdvertiseInfoResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.getAdvertiseInfo(), listener);
    }

    public void appUpdate(SubscriberListener<AppUpdateResult> listener) {
        // Uses the APP_UPDATE list; in debug mode with a debug host, getPaths serves it from the
        // index server list instead.
        send(ServicePath.APP_UPDATE, ordinary(), s -> s.appUpdate(), listener);
    }

    /*--------------------------- 设备 ---------------------------*/

    //加载云端设备列表（一页）
    public void loadDeviceInfo(String startDeviceId, int count, int upgradeFlag, String upgList,
                               SubscriberListener<LoadDeviceResult> listener) {
        // Map built once outside the lambda, so retries resend it; Count and LastUpgradeFlag go as
        // Integer values while the strings pass through text.
        final Map<String, Object> params = new HashMap<>();
        params.put("StartDeviceID", text(startDeviceId));
        params.put("Count", count);
        params.put("LastUpgradeFlag", upgradeFlag);
        params.put("UpgList", text(upgList));
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.loadDeviceInfo(params), listener);
    }

    public void addDevice(DeviceSync sync, SubscriberListener<OptionDeviceResult> listener) {
        final Map<String, Object> params = new HashMap<>();
        // One device encoded with Add; modifyDevice differs only in Update and the endpoint.
        params.put("DeviceInfo", deviceInfo(OptionType.Add, sync));
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.addDevice(params), listener);
    }

    public void modifyDevice(DeviceSync sync, SubscriberListener<OptionDeviceResult> listener) {
        final Map<String, Object> params = new HashMap<>();
        params.put("DeviceInfo", deviceInfo(OptionType.Update, sync));
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.modifyDevice(params), listener);
    }

    public void deleteDevice(String deviceId, String modifyTime, SubscriberListener<OptionDeviceResult> listener) {
        final Map<String, Object> params = new HashMap<>();
        // Only the ID and modify time are sent, both through text, so a null becomes an empty
        // string.
        params.put("DeviceID", text(deviceId));
        params.put("ModifyTime", text(modifyTime));
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.deleteDevice(params), listener);
    }

    public void getDeviceVersionUpdateInfo(String versionList, SubscriberListener<DeviceVersionUpdateInfoResult> listener) {
        // Uses its own DEVICE_VERSION_UPDATE_INFO address list, the only call here that does.
        send(ServicePath.DEVICE_VERSION_UPDATE_INFO, ordinary(), s -> s.getDeviceVersionUpdateInfo(versionList), listener);
    }

    //锁定设备，准备绑定主人
    public void lockDeviceBindMaster(String deviceId, SubscriberListener<LockDeviceBindMasterResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.lockDeviceBindMaster(deviceId), listener);
    }

    //绑定设备主人
    public void deviceBindMaster(MasterDeviceSync masterDeviceSync, long reqId, int option,
                                 SubscriberListener<DeviceBindMasterResult> listener) {
        // Params are built once before send, so every retry resends the same ReqID.
        final Map<String, Object> params = masterParams(masterDeviceSync, reqId, option);
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.deviceBindMaster(params), listener);
    }

    //切换设备主人（更新设备密码）
    public void updateDevicePwd(MasterDeviceSync masterDeviceSync, long reqId, int option,
                                SubscriberListener<UpdateDevicePwdResult> listener) {
        // Same parameter map as deviceBindMaster; only the endpoint differs.
        final Map<String, Object> params = masterParams(masterDeviceSync, reqId, option);
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.updateDevicePwd(params), listener);
    }

    //缓存设备配网信息
    public void cacheNetwork(String deviceId, String wifiInfo, SubscriberListener<HttpResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.cacheNetwork(deviceId, wifiInfo), listener);
    }

    /*--------------------------- 分享与访客 ---------------------------*/

    public void getGuestList(String deviceId, SubscriberListener<GetGuestListResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.getGuestList(deviceId), listener);
    }

    public void deleteGuestInfo(String deviceId, String guestId, SubscriberListener<HttpResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.deleteGuestInfo(deviceId, guestId), listener);
    }

    //修改访客备注名（VisitorPermissionSetActivity）
    public void modifyVisitorRemarkName(String deviceId, String guestId, String remarkName,
                                        SubscriberListener<HttpResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.modifyVisitorRemarkName(deviceId, guestId, remarkName), listener);
    }

    //问题反馈（FeedBackActivity）
    public void addFeedback(String sessionId, String tel, String msg, String url, String type, String appVersion,
                            String appUserId, String telType, SubscriberListener<FeedbackInfoResult> listener) {
        // Uses the DOORBELL_LINKS_SERVICE address list, the only call here that does.
        send(ServicePath.DOORBELL_LINKS_SERVICE, ordinary(),
                s -> s.addFeedback(sessionId, tel, msg, url, type, appVersion, appUserId, telType), listener);
    }

    public void modifyPermission(String deviceId, String guestId, String permission,
                                 SubscriberListener<ModifyPermissionResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.ModifyPermission(deviceId, guestId, permission), listener);
    }

    public void cancelReceivePush(String deviceId, SubscriberListener<HttpResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.cancelReceivePush(deviceId), listener);
    }

    //生成分享链接
    public void getInviteCodeByMode(String deviceId, String permission, String fixedPermission,
                                    SubscriberListener<GetInviteCodeResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(),
                s -> s.getInviteCodeByMode(deviceId, permission, fixedPermission), listener);
    }

    //直接分享给某个账号
    public void shareByPhoneOrEmail(String deviceId, String permission, String guestId, String guestRemark,
                                    String appendMsg, String fixedPermission, SubscriberListener<GetInviteCodeResult> listener) {
        // Calls the service's getInviteCode rather than getInviteCodeByMode and returns the same
        // result type.
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(),
                s -> s.getInviteCode(deviceId, permission, guestId, guestRemark, appendMsg, fixedPermission), listener);
    }

    //查找要分享的账号
    public void getVisitorInformation(String deviceId, String guestAccount,
                                      SubscriberListener<GetVisitorInformationResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.getVisitorInformation(deviceId, guestAccount), listener);
    }

    //通过邀请码获取分享的设备
    public void getSharedDeviceInfo(String inviteCode, String modifyTime,
                                    SubscriberListener<GetSharedDeviceInfoResult> listener) {
        send(ServicePath.CLOUD_LINKS_SERVICE, ordinary(), s -> s.getSharedDeviceInfo(inviteCode, modifyTime), listener);
    }

    /*--------------------------- 增值服务 ---------------------------*/

    public void queryAllDeviceVasPermission(String deviceIds,
                                            SubscriberListener<VasBaseResult<VasDevicePermissionListResult>> listener) {
        // Value-added calls use ADDEDVALUE_SERVICE, which getPaths never redirects, and receive
        // their payload in VasBaseResult data.
        send(ServicePath.ADDEDVALUE_SERVICE, ordinary(), s -> s.queryAllDeviceVasPermission(deviceIds), listener);
    }

    public void queryPlaybackableList(String deviceId, String timezone,
                                      SubscriberListener<VasBaseResult<List<VasPlaybackableResult>>> listener) {
        send(ServicePath.ADDEDVALUE_SERVICE, ordinary(), s -> s.queryPlaybackableList(deviceId, timezone), listener);
    }

    public void getPlaybackList(String deviceId, String date, String timezone,
                                SubscriberListener<VasBaseResult<List<VasPlayBackListResult>>> listener) {
        send(ServicePath.ADDEDVALUE_SERVICE, ordinary(), s -> s.getPlaybackList(deviceId, date, timezone), listener);
    }

    public void getPlaybackDownloadUrl(String deviceId, String begin, String end,
                                       SubscriberListener<VasBaseResult<String>> listener) {
        // The download address comes back as a plain string in data.
        send(ServicePath.ADDEDVALUE_SERVICE, ordinary(), s -> s.getPlaybackDownloadUrl(deviceId, begin, end), listener);
    }

    public void loadCloudMsgList(String msgId, String read,
                                 SubscriberListener<VasBaseResult<List<VasCloudAlarmResult>>> listener) {
        send(ServicePath.ADDEDVALUE_SERVICE, ordinary(), s -> s.loadCloudMsgList(msgId, read), listener);
    }

    public void removeCloudMsgById(String msgId, SubscriberListener<HttpResult> listener) {
        send(ServicePath.ADDEDVALUE_SERVICE, ordinary(), s -> s.removeCloudMsgById(msgId), listener);
    }

    public void clearCloudMsgList(SubscriberListener<HttpResult> listener) {
        send(ServicePath.ADDEDVALUE_SERVICE, ordinary(), s -> s.clearCloudMsgList(), listener);
    }

    public void getCloudMsgDetail(String msgId, SubscriberListener<VasBaseResult<VasCloudAlarmResult>> listener) {
        send(ServicePath.ADDEDVALUE_SERVICE, ordinary(), s -> s.getCloudMsgDetail(msgId), listener);
    }

    /*--------------------------- 微信 ---------------------------*/

    public void getWXAccessToken(String code, String appId, String secret, String grantType,
                                 SubscriberListener<WXAccessAndRefreshToken> listener) {
        // WeChat calls pass no result function, since their result types do not extend HttpResult,
        // which ordinary requires; the base address still comes from the index server list.
        final Map<String, String> params = new HashMap<>();
        params.put("appid", text(appId));
        params.put("secret", text(secret));
        params.put("code", text(code));
        params.put("grant_type", text(grantType));
        // Every value passes through text, so a null is sent as an empty string; refreshWXToken
        // and getWeChatUserInfo build their maps the same way.
        send(ServicePath.CLOUD_LINKS_SERVICE, null, s -> s.getWXAccessToken(params), listener);
    }

    public void refreshWXToken(String appId, String refreshToken, String grantType,
                               SubscriberListener<WXAccessAndRefreshToken> listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("appid", text(appId));
        params.put("grant_type", text(grantType));
        params.put("refresh_token", text(refreshToken));
        send(ServicePath.CLOUD_LINKS_SERVICE, null, s -> s.refreshWXToken(params), listener);
    }

    public void getWeChatUserInfo(String accessToken, String openId, SubscriberListener<WeChatInfo> listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", text(accessToken));
        params.put("openid", text(openId));
        send(ServicePath.CLOUD_LINKS_SERVICE, null, s -> s.getWXUserInfo(params), listener);
    }
}
