package com.cydara.http;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.cydara.entity.HttpMode;
import com.cydara.subscribers.ProgressSubscriber;
import com.cydara.utils.HttpUtils;
import com.cydara.utils.MD5;
import com.cydara.utils.SharedPrefreUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A process-wide HTTP client setup that builds one OkHttp client and a Retrofit builder, then
 * keeps the debug or release server mode in memory and in shared preferences. initContext must run
 * first; it stores the context and builds the client, and cutoverService must then set a base URL
 * before getRetrofit returns anything but null. Each call passes through three interceptors in the
 * order they are added: httpInterceptor adds the shared query parameters and follows one redirect
 * itself, urlInterceptor may swap the host, and the logger prints the final request. getHttpMode
 * reads the stored mode and pushes any stored debug hosts into ServicePath, and toSubscribe runs a
 * call on the IO scheduler and delivers results on the main thread.
 */
public class HttpSender {
    /**
     * Timeout in seconds, applied on its own to each of the connect, read and write phases.
     */
    private static final int DEFAULT_TIMEOUT = 10;


    //定制Retrofit
    private Retrofit.Builder retrofitBuilder;
    /**
     * Stays null until cutoverService builds it, and each later cutoverService call replaces it.
     */
    private Retrofit retrofit;


    private OkHttpClient.Builder httpBuilder;
    /**
     * Set by initContext; every preference read and the package-name lookup in addPublicParameter
     * use it.
     */
    private Context context;
    /**
     * The in-memory mode, which starts as RELEASE. Both the logger and urlInterceptor read it on
     * every request.
     */
    private HttpMode httpMode = HttpMode.RELEASE;

    private String hostApi;// 测试
    private String addedServerApi;
    public static final String KEY_ADDED_SERVER_MODE = "added_server_mode";
    public static final String KEY_ADDED_SERVER_DEBUG_HOST = "added_server_debug_host";
    public static final String KEY_HTTPMODE = "http_mode";
    public static final String KEY_HTTPDEBUG_HOST = "http_debug_host";
    /**
     * Class initialization creates INSTANCE the first time getInstance touches the holder, and
     * never creates a second one.
     */
    private static class HttpSenderHolder {
        private static final HttpSender INSTANCE = new HttpSender();
    }

    public static HttpSender getInstance() {
        return HttpSenderHolder.INSTANCE;
    }


    /**
     * The order matters: the context has to be stored before initHttp, and initHttp must finish
     * before cutoverService, because retrofitBuilder is null until then.
     */
    public void initContext(Context context) {
        this.context = context;
        HttpMethods.getInstance().initContext(context);
        initHttp();
    }

    private void initHttp() {
        // The logger captures whole bodies, but its callback prints only in DEBUG mode.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        httpBuilder = new OkHttpClient.Builder();
        // Automatic redirects are turned off so that httpInterceptor can follow them itself.
        httpBuilder.followSslRedirects(false)
                .followRedirects(false)
                //其他配置
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(httpInterceptor)
                .addInterceptor(urlInterceptor)
                .addInterceptor(loggingInterceptor);
        httpBuilder.retryOnConnectionFailure(true);

        // The client is fixed here, so changing the timeouts or interceptors later needs initHttp
        // to run again.
        retrofitBuilder = new Retrofit.Builder()
                .client(httpBuilder.build());
        Gson gson = new Gson();
        GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
        retrofitBuilder.addConverterFactory(converterFactory);
        RxJava2CallAdapterFactory callAdapterFactory = RxJava2CallAdapterFactory.create();
        retrofitBuilder.addCallAdapterFactory(callAdapterFactory);
    }

    /**
     * Reads the persisted mode. An empty value returns the in-memory mode unchanged. "0" switches
     * to DEBUG and loads the stored hosts. Any other value reports RELEASE but leaves the field as
     * it is.
     */
    public HttpMode getHttpMode() {
        String modeStr = SharedPrefreUtils.getInstance().getHttpMode(context,KEY_HTTPMODE);
        String debugHostStr = SharedPrefreUtils.getInstance().getHttpMode(context,KEY_HTTPDEBUG_HOST);
        String addedDebugHostStr = SharedPrefreUtils.getInstance().getHttpMode(context,KEY_ADDED_SERVER_DEBUG_HOST);
        //获取存储的值
        if (TextUtils.isEmpty(modeStr)){
            return httpMode;
        }else if (modeStr.equals("0")){
            // Both setters write the shared httpMode field and clear hostApi and addedServerApi to
            // empty.
            setMode(HttpMode.DEBUG,"");
            setAddedServerMode(HttpMode.DEBUG,"");
            if (!TextUtils.isEmpty(debugHostStr)){
                if (debugHostStr.contains("|")){
                    // split takes a regex, so the pipe is escaped. For example, "a|b" becomes the
                    // list [a, b] for the cloud-links service.
                    String[] array = debugHostStr.split("\\|");
                    List<String> host = new ArrayList<>(Arrays.asList(array));
                    setDomainNames(host);
                }else {
                    List<String> host = new ArrayList<>();
                    host.add(debugHostStr);
                    setDomainNames(host);
                }
            }
            if (!TextUtils.isEmpty(addedDebugHostStr)){
                List<String> host = null;
                if (addedDebugHostStr.contains("|")){
                    String[] array = addedDebugHostStr.split("\\|");
                    host = new ArrayList<>(Arrays.asList(array));
                }else {
                    host = new ArrayList<>();
                    host.add(addedDebugHostStr);
                }
                setAddedServerNames(host);
            }
            return HttpMode.DEBUG;
        }else {
            // For example, a stored "1" returns RELEASE, while a DEBUG field set earlier stays
            // DEBUG for logging and URL rewriting.
            return HttpMode.RELEASE;
        }
    }

    /**
     * Changes memory only and is not persisted.
     */
    public HttpSender setMode(HttpMode httpMode, String hostApi) {
        this.httpMode = httpMode;
        this.hostApi = hostApi;
        return this;
    }

    public HttpSender setAddedServerMode(HttpMode httpMode, String hostApi) {
        this.httpMode = httpMode;
        this.addedServerApi = hostApi;
        return this;
    }

    /**
     * Persists only. The in-memory mode changes on the next getHttpMode call, which reads back "0"
     * and splits the host on pipes.
     */
    public HttpSender setMode(String mode, String hostApi) {
        SharedPrefreUtils.getInstance().putHttpMode(context,KEY_HTTPMODE,mode);
        SharedPrefreUtils.getInstance().putHttpMode(context,KEY_HTTPDEBUG_HOST,hostApi);
        return this;
    }
    /**
     * Writes the same mode key as setMode, so the two servers share one stored mode.
     */
    public HttpSender setAddedServerMode(String mode, String hostApi) {
        SharedPrefreUtils.getInstance().putHttpMode(context,KEY_HTTPMODE,mode);
        SharedPrefreUtils.getInstance().putHttpMode(context,KEY_ADDED_SERVER_DEBUG_HOST,hostApi);
        return this;
    }
    /**
     * Resets memory only. While "0" stays stored, the next getHttpMode call switches back to
     * DEBUG.
     */
    public HttpSender closeDebugMode() {
        this.httpMode = HttpMode.RELEASE;
        return this;
    }

    public HttpSender setDomainNames(List<String> hosts) {
        ServicePath.getInstance().setCloud_links_Service(hosts);
        return this;
    }

    public HttpSender setAddedServerNames(List<String> hosts) {
        ServicePath.getInstance().setVasSrvice(hosts);
        return this;
    }

    public void cutoverService(String baseUrl) {
        if (baseUrl == null) throw new NullPointerException("baseUrl == null");
        HttpUrl httpUrl = HttpUrl.parse(baseUrl);
        if (httpUrl == null) {
            throw new IllegalArgumentException("Illegal URL: " + baseUrl);
        }

        retrofitBuilder.baseUrl(httpUrl);
        retrofit = retrofitBuilder.build();
    }


    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * onSubscriberStart runs when the chain is subscribed, before any item arrives, and nothing
     * runs on dispose. Subscribing and disposing happen on the IO scheduler, and s receives its
     * callbacks on the Android main thread.
     */
    public <T> void toSubscribe(Observable<T> o, final ProgressSubscriber<T> s) {
        Consumer consumer = new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                s.onSubscriberStart();
            }
        };
        o.doOnLifecycle(consumer, Functions.EMPTY_ACTION)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * 添加公共参数
     */
    private Request addPublicParameter(Request request) {

        //移动业务平台自定义公共参数
        HttpUrl.Builder httpUrlBuilder = request.url()
                .newBuilder()
                .addQueryParameter("AppID", SharedPrefreUtils.getInstance().getStringData(context, "HTTP_APPID"))
                .addQueryParameter("AppToken", SharedPrefreUtils.getInstance().getStringData(context, "HTTP_APPTOKEN"))
                .addQueryParameter("Language", HttpUtils.getLanguage(context))
                .addQueryParameter("AppOS", "3")
                .addQueryParameter("AppName", context.getPackageName())
                .addQueryParameter("AppVersion", HttpUtils.getBitProcessingVersion(context))
                .addQueryParameter("PackageName", context.getPackageName())
                .addQueryParameter("ApiVersion", "1");

        // UserID and SessionID are sent only while the stored login flag is true.
        if (SharedPrefreUtils.getInstance().getBooleanData(context, "IS_TO_LOGIN")) {
            httpUrlBuilder.addQueryParameter("UserID", SharedPrefreUtils.getInstance().getStringData(context, "HTTP_USERID"));
            httpUrlBuilder.addQueryParameter("SessionID", SharedPrefreUtils.getInstance().getStringData(context, "HTTP_SESSIONID"));
        }
        String serverDebugHost = SharedPrefreUtils.getInstance().getHttpMode(context,KEY_ADDED_SERVER_DEBUG_HOST);
        // The match is a substring test on the whole request description. Any request that
        // mentions the VAS base path or the stored added-server debug host gets Token and
        // JavaApiVersion.
        if (request.toString().contains(ServicePath.VAS_BASEPATH) || (!TextUtils.isEmpty(serverDebugHost) && request.toString().contains(serverDebugHost))) {
            httpUrlBuilder.addQueryParameter("Token", SharedPrefreUtils.getInstance().getStringData(context, "TOKEN"));
            httpUrlBuilder.addQueryParameter("JavaApiVersion", "V1");
        }
        // The full URL is printed only when the MD5 stored by setHttpSerialNumber equals this
        // constant.
        if ("15AC56B9D04278CE86D888BE52667ABF".equals(httpSerialNumber)) {
            Log.e("httpsender", "\n\n------------------------------------\n\n" + httpUrlBuilder.build() + "\n\n------------------------------------\n\n");
        }
        // Keeps the original method and body and replaces only the URL.
        return request.newBuilder()
                .method(request.method(), request.body())
                .url(httpUrlBuilder.build())
                .build();
    }

    /**
     * 接口服务器多地址切换拦截器
     */
    private Interceptor urlInterceptor = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl oldHttpUrl = request.url();
            HttpUrl baseUrl = oldHttpUrl;
            Request.Builder builder = request.newBuilder();
            List<String> headerValues = request.headers("url_name");
            if (null != headerValues && headerValues.size() > 0) {
                builder.removeHeader("url_name");
                String headerValue = headerValues.get(0);
                if ("wx".equals(headerValue)) {
                    // debug mode: WeChat's API follows the debug host the request already has
                    baseUrl = httpMode == HttpMode.DEBUG ? oldHttpUrl : HttpUrl.parse("https://api.weixin.qq.com/");
                }
            } else {
                baseUrl = oldHttpUrl;
            }
            HttpUrl newHttpUrl = oldHttpUrl.newBuilder()
                    .scheme(baseUrl.scheme())
                    .host(baseUrl.host())
                    .port(baseUrl.port())
                    .build();
            return chain.proceed(builder.url(newHttpUrl).build());
        }
    };

    /**
     * Stays empty until setHttpSerialNumber is called, so URL dumping is off by default.
     */
    private String httpSerialNumber = "";

    /**
     * Keeps only the MD5 of the argument; the raw value is not stored.
     */
    public void setHttpSerialNumber(String str) {
        httpSerialNumber = new MD5().getMD5ofStr(str);
    }

    private Interceptor httpInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Requests tagged with url_name skip both the shared parameters and redirect handling.
            Response response;
            Request request = chain.request();
            List<String> headValues = request.headers("url_name");
            if (null != headValues && headValues.size() > 0) {
                response = chain.proceed(request);
            } else {
                Request publicRequest = addPublicParameter(chain.request());
                response = chain.proceed(publicRequest);
                int code = response.code();
                String location = response.header("Location");
                // 手动跟随 301/302/307 重定向
                if ((code == 302 || code == 301 || code == 307) &&
                        !TextUtils.isEmpty(location)) {
                    HttpUrl redirectUrl = publicRequest.url().resolve(location);
                    if (redirectUrl != null
                            && redirectUrl.scheme().equals(publicRequest.url().scheme())) {
                        Request.Builder requestBuilder = publicRequest.newBuilder();
                        // The new URL replaces the whole old one, so the shared query parameters
                        // carry over only if Location repeats them. The method and body are kept,
                        // and a second redirect is returned to the caller without being followed.
                        requestBuilder = requestBuilder.url(redirectUrl);
                        // Closed before the second proceed so the first response releases its
                        // connection.
                        response.close();
                        response = chain.proceed(requestBuilder.build());
                    }
                }
            }

            return response;
        }
    };

    /**
     * 日志开关
     */
    private HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    // The mode is checked for each message, so switching modes changes logging
                    // immediately.
                    if (httpMode == HttpMode.DEBUG) {
                        Log.i("RetrofitLog", "retrofitBack = " + message);
                    }
                }
            });


}
