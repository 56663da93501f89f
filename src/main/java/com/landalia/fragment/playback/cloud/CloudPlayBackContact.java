/*
 * Declares the view, presenter and model of cloud playback. The view supplies the device id and
 * the requested day. The model takes these as arguments and answers through SubscriberListener
 * callbacks wrapped in VasBaseResult. A download starts from the presenter's getDownloadUrl with a
 * start and end time; the model fetches the URL, starts the download service and broadcasts a
 * PlaybackDownload.
 */
package com.landalia.fragment.playback.cloud;

import android.content.Context;

import com.cydara.entity.VasBaseResult;
import com.cydara.entity.VasPlayBackListResult;
import com.cydara.entity.VasPlaybackableResult;
import com.cydara.subscribers.SubscriberListener;
import com.landalia.data.PlaybackDownload;
import com.landalia.interfac.BasePresenter;

import java.util.List;

/**
 * Cloud playback MVP contract: the days with clips, one day's clips, and the download of a clip.
 */
public class CloudPlayBackContact {

    public interface ICloudBackView {
        String getContactId();

        /** the day asked for, yyyy-MM-dd */
        String getRequestTime();

        Context getFrgContext();

        String getStringByResId(int resId);

        void showLoadding();

        void hideLoadding();

        void showMsg(String msg);

        /**
         * Receives the list of days that have clips.
         */
        void initDatePickerData(List<VasPlaybackableResult> days);

        void updateDatePickerText(String time);

        /**
         * Hands over one day's clips together with that day's key, so the view can keep them.
         */
        void savePlayBackReslt(String time, List<VasPlayBackListResult> clips);

        /**
         * current is the clip to play; clips is the whole day's list that it belongs to.
         */
        void showTimeRuler(VasPlayBackListResult current, List<VasPlayBackListResult> clips);

        void showNotCloudStoragePage();

        void startRedPoint();
    }

    public interface ICloudBackPresenter extends BasePresenter {
        void getPlaybackableList();

        void getCloudBackByTime();

        /**
         * The fragment passes the playing clip's begin and end values here.
         */
        void getDownloadUrl(String startTime, String endTime);
    }

    public interface ICloudBackModel {
        void getPlaybackableList(String deviceId, SubscriberListener<VasBaseResult<List<VasPlaybackableResult>>> listener);

        void getCloudBackByTime(String deviceId, String datetime, SubscriberListener<VasBaseResult<List<VasPlayBackListResult>>> listener);

        /**
         * The URL comes back as a String result.
         */
        void getPlaybackDownloadUrl(String deviceId, String startTime, String endTime, SubscriberListener<VasBaseResult<String>> listener);

        void startDownloadService(Context context);

        void sendDownloadBroadcast(Context context, PlaybackDownload playbackDownload);
    }
}
