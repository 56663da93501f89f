/*
 * Receives the outcome of one request, forwards the result or error to a SubscriberListener, and
 * drives address switching through the service hub. onSubscribe keeps the Disposable so that
 * closeSubscriber can cancel the upstream, and onNext, onError and onComplete each call it first.
 * A success clears the hub's recorded paths, while failures pass serviceType to addRunedPath.
 * Errors take one of three routes: numeric messages go to the listener as server codes, network
 * exceptions go to the optional retry listener, and anything else is reported with a fixed code.
 */
package com.cydara.subscribers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.util.Log;

import com.cydara.http.HttpMethods;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;

public class ProgressSubscriber<T> implements Observer<T> {
    private static final String TAG = "ProgressSubscriber";
    private OnRetryListener onRetryListener;
    private SubscriberListener subscriberListener;
    private ProgressHandler handler;
    private Disposable disposable;
    //请求所属的服务类别，失败时换这一类的地址
    private int serviceType;

    public ProgressSubscriber(SubscriberListener subscriberListener, int serviceType){
        this.subscriberListener=subscriberListener;
        this.serviceType=serviceType;
        // The handler is built from the same listener; in this class its only use is the start
        // message sent by onSubscriberStart.
        handler=new ProgressHandler(subscriberListener);
    }

    /**
     * 手动取消订阅
     */
    public void closeSubscriber(){
        // Does nothing before onSubscribe has stored a handle or after it is disposed, so repeated
        // calls from the terminal callbacks have no further effect.
        if (disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
            Log.e("hlp","is gc");
            System.gc();
        }
    }

    /**
     * 订阅开始，向handler发送开始消息
     */
    public void onSubscriberStart(){
        if (handler != null) {
            handler.obtainMessage(1).sendToTarget();
        }
    }

    /**
     * 订阅事件结束，取消订阅
     */
    @Override
    public void onComplete() {
        closeSubscriber();
    }

    /**
     * 出错时回调onError方法
     */
    @Override
    public void onError(Throwable e) {
        closeSubscriber();
        try {
            //只有数字形式的消息才是服务器返回的错误码
            Integer.valueOf(e.getMessage()).intValue();
            if (subscriberListener != null) {
                subscriberListener.onError(e.getMessage(), e);
            }
        }catch (Exception nfe) {
            // e instanceof SocketTimeoutException 网络超时
            // e instanceof ConnectException   网络中断
            if (e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof ConnectException){
                HttpMethods.getInstance().getServiceHub().addRunedPath(serviceType);
                // On this network path the subscriber listener is not told about the error, and
                // without a retry listener nothing more happens; exceptions thrown by onRetry are
                // only logged.
                if (onRetryListener!=null){
                    try {
                        onRetryListener.onRetry();
                    }catch (Exception ee){
                        Log.e(TAG,"Throwable:__onRetry"+e.toString()+"");
                    }
                }
            }else{
                Log.e(TAG,"Throwable:"+e.toString()+"");
                HttpMethods.getInstance().getServiceHub().addRunedPath(serviceType);
                if (subscriberListener != null) {
                    // Errors that are neither numeric nor network errors are reported with a fixed
                    // code string, so the listener still receives a code.
                    subscriberListener.onError("30401003", e);
                }
            }
        }
    }

    /**
     * 保存订阅句柄，用于手动取消订阅
     */
    @Override
    public void onSubscribe(Disposable d) {
        this.disposable=d;
    }

    /**
     * 收到结果后取消订阅并回调onNext方法
     */
    @Override
    public void onNext(T response) {
        closeSubscriber();
        // A success resets the paths recorded by addRunedPath before the listener sees the
        // response.
        HttpMethods.getInstance().getServiceHub().clearAllPath();
        if (subscriberListener!=null){
            //对返回信息进行处理
            subscriberListener.onNext(response);
        }
    }

    /**
     * 设置自动重发监听
     */
    public void setOnRetryListener(OnRetryListener listener){
        this.onRetryListener=listener;
    }

    public interface OnRetryListener{
        void onRetry() throws UnsupportedEncodingException, NoSuchAlgorithmException;
    }

}
