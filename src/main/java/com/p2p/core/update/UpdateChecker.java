package com.p2p.core.update;

import android.content.Context;

import com.cydara.entity.AppUpdateResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * app新版本检查。checkNeedUpdate 会阻塞等待服务器应答，只能在子线程调用。
 */
public class UpdateChecker {
    private static final long TIMEOUT_SECONDS = 15;

    private AppUpdateResult lastResult;
    private String lastUserId;

    public static class Holder {
        private static UpdateChecker instance;

        /**
         * 提前创建实例
         */
        public static synchronized void prepare() {
            if (instance == null) {
                instance = new UpdateChecker();
            }
        }
    }

    private UpdateChecker() {
    }

    public static UpdateChecker getInstance() {
        Holder.prepare();
        return Holder.instance;
    }

    /**
     * 向服务器查询，UpdateFlag为1表示有新版本
     */
    public boolean checkNeedUpdate(Context context, String userId) {
        final CountDownLatch latch = new CountDownLatch(1);
        final AppUpdateResult[] answer = new AppUpdateResult[1];
        HttpMethods.getInstance().appUpdate(new SubscriberListener<AppUpdateResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(AppUpdateResult result) {
                answer[0] = result;
                latch.countDown();
            }

            @Override
            public void onError(String errorCode, Throwable throwable) {
                latch.countDown();
            }
        });
        try {
            latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            lastResult = answer[0];
            lastUserId = userId;
        }
        return answer[0] != null && "0".equals(answer[0].getError_code()) && answer[0].getUpdateFlag() == 1;
    }

    /**
     * 上次检查得到的服务器应答(新版本号、更新说明和安装包地址)
     */
    public synchronized AppUpdateResult getLastResult() {
        return lastResult;
    }

    public synchronized String getZhUpdateMessage(Context context, String userId) {
        return updateMessage(userId);
    }

    public synchronized String getDefaultUpdateMessage(Context context, String userId) {
        return updateMessage(userId);
    }

    /**
     * 上次检查得到的更新说明
     */
    private String updateMessage(String userId) {
        if (lastResult == null || (userId != null && !userId.equals(lastUserId))) {
            return "";
        }
        String msg = lastResult.getVerionMsg();
        return msg == null ? "" : msg;
    }
}
