/*
 * Model for cloud playback: each method either sends one HTTP request through the HttpMethods
 * singleton or acts on the Android system through a given Context. The caller's SubscriberListener
 * is handed straight to HttpMethods, so all results and errors arrive there. The two list queries
 * add the value DateUtils.getOffset() returns as the time-zone argument; the download-URL query
 * does not. Starting the download service and broadcasting a new download task are separate calls,
 * so the caller decides their order.
 */
package com.landalia.fragment.playback.cloud;

import android.content.Context;
import android.content.Intent;

import com.hdl.log.AppLogger;
import com.landalia.data.PlaybackDownload;
import com.landalia.global.PlaybackDownloadService;
import com.landalia.utils.DateUtils;
import com.cydara.entity.VasBaseResult;
import com.cydara.entity.VasPlayBackListResult;
import com.cydara.entity.VasPlaybackableResult;
import com.cydara.http.HttpMethods;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.config.AccountApi;

import java.util.List;

public class CloudBackModelImpl implements CloudPlayBackContact.ICloudBackModel {

    @Override
    public void getPlaybackableList(String deviceId, SubscriberListener<VasBaseResult<List<VasPlaybackableResult>>> listener) {
        AccountApi.AccountApiHolder.getInstance();
        String timeZone = DateUtils.getOffset();
        // The listener is passed on unchanged, so nothing is checked or mapped here.
        HttpMethods.getInstance().queryPlaybackableList( deviceId,timeZone, listener);
    }

    @Override
    public void getCloudBackByTime(String deviceId, String datetime, SubscriberListener<VasBaseResult<List<VasPlayBackListResult>>> httpResult) {
        AccountApi.AccountApiHolder.getInstance();
        String timeZone = DateUtils.getOffset();
        HttpMethods.getInstance().getPlaybackList(deviceId, datetime, timeZone, httpResult);
    }

    @Override
    public void getPlaybackDownloadUrl(String deviceId, String startTime, String endTime, SubscriberListener<VasBaseResult<String>> httpResult) {
        AccountApi.AccountApiHolder.getInstance();
        HttpMethods.getInstance().getPlaybackDownloadUrl(deviceId, startTime, endTime, httpResult);
    }

    @Override
    public void startDownloadService(Context context) {
        // A null context makes this a silent no-op: no service is started and nothing is reported.
        if(context !=null){
            Intent downloadIntent = new Intent(context, PlaybackDownloadService.class);
            context.startService(downloadIntent);
        }
    }

    @Override
    public void sendDownloadBroadcast(Context context,PlaybackDownload playbackDownload){
        if(context !=null){
            AppLogger.log("发送下载广播了");
            // setPackage limits delivery to receivers in this app, which read the extras under the
            // keys downloadType and playbackDownload.
            context.sendBroadcast(new Intent("com.valtatro.DOWNLOAD_CLOUD_PLAYBACK_VIDEO_TASK").setPackage(context.getPackageName()).putExtra("downloadType","NEW_TASK").putExtra("playbackDownload",playbackDownload));
        }
    }
}
