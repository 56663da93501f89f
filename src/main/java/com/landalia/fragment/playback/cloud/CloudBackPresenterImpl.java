/*
 * Presenter that turns view requests into model calls for cloud playback and maps each server
 * reply back onto the view. Each of the three request methods reads the device id from the view
 * and calls CloudBackModelImpl. An anonymous SubscriberListener then shows loading on start, hides
 * it on reply or error, and branches on the reply's error_code string. The view reference is
 * shared by all callbacks and cleared by onDestroy, so callbacks check it, and the view's context,
 * before touching the UI; replies arriving after that are dropped.
 */
package com.landalia.fragment.playback.cloud;

import android.content.Intent;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.data.PlaybackDownload;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.Utils;
import com.cydara.entity.VasBaseResult;
import com.cydara.entity.VasPlayBackListResult;
import com.cydara.entity.VasPlaybackableResult;
import com.cydara.subscribers.SubscriberListener;

import java.util.List;

public class CloudBackPresenterImpl implements CloudPlayBackContact.ICloudBackPresenter {

    /**
     * Created by the constructor rather than passed in, so every presenter talks to the concrete
     * model.
     */
    private CloudPlayBackContact.ICloudBackModel cloudBackModule;
    /**
     * Read at reply time rather than captured per request, which is what lets onDestroy silence
     * callbacks still in flight.
     */
    private CloudPlayBackContact.ICloudBackView cloudBackView;

    public CloudBackPresenterImpl(CloudPlayBackContact.ICloudBackView cloudBackView) {
        this.cloudBackView = cloudBackView;
        cloudBackModule = new CloudBackModelImpl();

    }

    /**
     * Requests recordings for the day the view reports; onNext reads getRequestTime again, so if
     * it changes meanwhile the result is saved and labelled under the new value.
     */
    @Override
    public void getCloudBackByTime() {
        AppLogger.log("获取回放了" + cloudBackView.getRequestTime());
        cloudBackModule.getCloudBackByTime(cloudBackView.getContactId(), cloudBackView.getRequestTime(), new SubscriberListener<VasBaseResult<List<VasPlayBackListResult>>>() {
            @Override
            public void onStart() {
                if (cloudBackView != null) {
                    cloudBackView.showLoadding();
                }
            }

            @Override
            public void onNext(VasBaseResult<List<VasPlayBackListResult>> cloudResult) {
                if (cloudBackView != null) {
                    AppLogger.log("成功拿到结果了" + cloudResult);
                    // A null context skips all handling, including hiding the loading indicator.
                    if (cloudBackView.getFrgContext() != null) {
                        cloudBackView.hideLoadding();

                        //是透传消息
                        if (Utils.isTostCmd(cloudResult)) {
                            cloudBackView.showMsg(Utils.GetToastCMDString(cloudResult));
                        } else {
                            switch (cloudResult.getError_code()) {
                                // The list is saved before the size check, so an empty day is
                                // stored too; only a non-empty list updates the date picker text
                                // and draws the ruler.
                                case "0":
                                    //保存结果
                                    cloudBackView.savePlayBackReslt(cloudBackView.getRequestTime(), cloudResult.getData());
                                    //如果列表大于0说明请求到了
                                    if (cloudResult.getData().size() > 0) {
                                        // showTimeRuler receives the last entry (index size - 1,
                                        // e.g. 2 for three results) together with the whole list.
                                        cloudBackView.updateDatePickerText(cloudBackView.getRequestTime());
                                        //展示数据
                                        cloudBackView.showTimeRuler(cloudResult.getData().get(cloudResult.getData().size() - 1), cloudResult.getData());
                                    } else {
                                        cloudBackView.showMsg(cloudBackView.getFrgContext().getString(R.string.playback_vedio_not_found));
                                    }
                                    break;
                                case "10903001":
                                    cloudBackView.showNotCloudStoragePage();
                                    break;
                                // This code goes to the whole app as a broadcast through MyApp.app
                                // rather than to the view; the other two callbacks map it the same
                                // way.
                                case "10903007":
                                    Intent intent = new Intent();
                                    intent.setAction("com.valtatro.SESSION_ID_ERROR");
                                    MyApp.app.sendBroadcast(intent);
                                    break;
                                // Both codes show the same not-found message as an empty success
                                // list.
                                case "10908102":
                                case "10908103":
                                    cloudBackView.showMsg(cloudBackView.getStringByResId(R.string.playback_vedio_not_found));
                                    break;
                                default:
                                    cloudBackView.showMsg(cloudBackView.getStringByResId(R.string.playback_vedio_error));
                                    break;
                            }
                            cloudBackView.hideLoadding();
                        }
                    }
                }
            }

            @Override
            public void onError(String operate, Throwable e) {
                // Any failure reported to onError shows the generic playback error message.
                if (cloudBackView != null) {
                    AppLogger.log(operate + "--" + e);

                    if (cloudBackView.getFrgContext() != null) {
                        cloudBackView.showMsg(cloudBackView.getStringByResId(R.string.playback_vedio_error));
                        cloudBackView.hideLoadding();
                    }
                }
            }
        });

    }

    /**
     * Fetches the dates that have playback so the view can fill its date picker; unlike
     * getCloudBackByTime it skips the isTostCmd check and shows nothing for unknown codes.
     */
    @Override
    public void getPlaybackableList() {
        AppLogger.log("请求可回放日期列表了");
        cloudBackModule.getPlaybackableList(cloudBackView.getContactId(), new SubscriberListener<VasBaseResult<List<VasPlaybackableResult>>>() {

            @Override
            public void onStart() {
                AppLogger.log("开始获取了");
                if (cloudBackView != null) {
                    cloudBackView.showLoadding();
                }
            }

            @Override
            public void onNext(VasBaseResult<List<VasPlaybackableResult>> listVasBaseResult) {
                // Loading is hidden only when view, reply and context are all present; otherwise
                // the reply is just logged.
                if (cloudBackView != null && listVasBaseResult != null && cloudBackView.getFrgContext()!=null) {
                    cloudBackView.hideLoadding();
                    AppLogger.log("listVasBaseResult = " + listVasBaseResult);
                    switch (listVasBaseResult.getError_code()) {
                        case "0":
                            cloudBackView.initDatePickerData(listVasBaseResult.getData());
                            break;
                        case "10903007":
                            Intent intent = new Intent();
                            intent.setAction("com.valtatro.SESSION_ID_ERROR");
                            MyApp.app.sendBroadcast(intent);
                            break;
                        case "10903001":
                            cloudBackView.showNotCloudStoragePage();
                            break;
                        // Any other code is ignored silently, leaving the date picker as it was.
                        default:
                            break;
                    }
                } else {
                    AppLogger.log("某个为空了");
                }
            }

            @Override
            public void onError(String operate, Throwable e) {
                if (cloudBackView != null && cloudBackView.getFrgContext() !=null) {

                    cloudBackView.showMsg(cloudBackView.getStringByResId(R.string.playback_vedio_error));
                    cloudBackView.hideLoadding();
                }
            }
        });
    }

    /**
     * The download service is started before the URL is requested, so its start precedes the
     * new-task broadcast sent in onNext.
     */
    @Override
    public void getDownloadUrl(final String startTime, final String endTime) {
        cloudBackModule.startDownloadService(cloudBackView.getFrgContext());
        cloudBackModule.getPlaybackDownloadUrl(cloudBackView.getContactId(), startTime, endTime, new SubscriberListener<VasBaseResult<String>>() {
            @Override
            public void onStart() {
                cloudBackView.showLoadding();
            }

            @Override
            public void onNext(VasBaseResult<String> listVasBaseResult) {
                if (cloudBackView != null) {
                    AppLogger.log(String.valueOf(listVasBaseResult));
                    if (cloudBackView.getFrgContext() != null) {
                        cloudBackView.hideLoadding();
                        //是透传消息
                        if (Utils.isTostCmd(listVasBaseResult)) {
                            cloudBackView.showMsg(Utils.GetToastCMDString(listVasBaseResult));
                        } else {
                            switch (listVasBaseResult.getError_code()) {
                                // The returned data string becomes the URL of a new
                                // PlaybackDownload with state 0, which is broadcast to the
                                // download service after the view starts its red point.
                                case "0":
                                    cloudBackView.startRedPoint();
                                    PlaybackDownload playbackDownload = new PlaybackDownload();
                                    playbackDownload.setUrl(listVasBaseResult.getData());
                                    playbackDownload.setState(0);
                                    // Both bounds are joined by a dash, e.g. start "1000" and end
                                    // "1100" give "1000-1100".
                                    playbackDownload.setDownloadTime(startTime + "-" + endTime);
                                    playbackDownload.setDeviceId(cloudBackView.getContactId());
                                    playbackDownload.setActiveUser(NpcCommon.mThreeNum);
                                    AppLogger.log("下载对象" + playbackDownload);
                                    cloudBackModule.sendDownloadBroadcast(cloudBackView.getFrgContext(), playbackDownload);
                                    break;
                                // "-1" gets the beyond-download-area message; it is the only
                                // negative code handled.
                                case "-1":
                                    cloudBackView.showMsg(cloudBackView.getStringByResId(R.string.playback_beyond_download_area));
                                    break;
                                case "10903007":
                                    Intent intent = new Intent();
                                    intent.setAction("com.valtatro.SESSION_ID_ERROR");
                                    MyApp.app.sendBroadcast(intent);
                                    break;
                                case "10908103":
                                    cloudBackView.showMsg(cloudBackView.getStringByResId(R.string.playback_vedio_not_found));
                                    break;
                                // Unlisted codes show the download-failed message, the same one
                                // onError shows.
                                default:
                                    cloudBackView.showMsg(cloudBackView.getStringByResId(R.string.playback_download_failed));
                                    break;
                            }

                        }

                    }
                }
            }

            @Override
            public void onError(String operate, Throwable e) {
                if (cloudBackView != null) {
                    AppLogger.log(operate + "--" + e);

                    if (cloudBackView.getFrgContext() != null) {
                        cloudBackView.showMsg(cloudBackView.getStringByResId(R.string.playback_download_failed));
                        cloudBackView.hideLoadding();
                    }
                }
            }
        });
    }

    /**
     * Clearing the view makes every pending callback that checks it skip its UI work; System.gc
     * only requests a collection.
     */
    @Override
    public void onDestroy() {
        cloudBackView = null;
        System.gc();
    }
}
