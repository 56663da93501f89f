/*
 * Runs cloud playback downloads in a background service, started and paused by two local
 * broadcasts that the inner receiver handles. At most three transfers run at once: a request over
 * that limit is stored with state 4 (queued), and each finished, failed or paused task makes room
 * for another stored record. Running tasks live in downloadList, keyed by the record's download
 * time. Each task's listener writes progress, speed and final state back through DataManager. The
 * synchronized methods share that map, and a success or error callback starts the next queued or
 * unfinished record.
 */
package com.landalia.global;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.hdl.log.AppLogger;
import com.hdl.b.DownloadTask;
import com.hdl.b.DownloadTaskCallback;
import com.hdl.b.HttpDownloader;
import com.hdl.b.a.DownloadListener;
import com.hdl.b.b.SpeedFormatter;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.data.PlaybackDownload;
import com.landalia.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A started-only service: binding is not supported, and all work enters through the broadcasts
 * registered in onCreate.
 */
public class PlaybackDownloadService extends Service {
    // 发送"下载云录像"任务的广播KEY(有新的下载任务时)
    public static final String KEY_DOWNLOAD_TYPE_NEW_TASK = "NEW_TASK";
    // 发送"继续执行旧的任务"任务的广播KEY
    public static final String KEY_DOWNLOAD_TYPE_RESTART_TASK = "RESTART_TASK";
    private Context mContext;
    private DownloadPlaybackReceiver downloadPlaybackReceiver;
    /**
     * Key is PlaybackDownload.getDownloadTime(), so two records with the same download time share
     * one slot and the later put replaces the earlier task.
     */
    private Map<String, DownloadTask> downloadList = new HashMap();
    /**
     * Limit on running tasks, compared by isRunningBeyond.
     */
    private int countTask = 3;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = this;
        initReceiver();
    }

    /**
     * Returns true only when at least countTask tasks are marked running. It skips the loop when
     * the map holds fewer entries than the limit, because then the running count cannot reach it.
     * Example: five entries with two running gives count 2 < 3, so false and a new task may start.
     */
    private synchronized boolean isRunningBeyond(){
        if(downloadList.size() < countTask){
            return false;
        }else{
            int count = 0;
            for (Map.Entry<String, DownloadTask> entry : downloadList.entrySet()) {
                if(entry.getValue().running){
                    count = count + 1;
                }
            }

            if(count >= countTask)
                return true;
            else
                return false;
        }

    }

    private void initReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.DOWNLOAD_CLOUD_PLAYBACK_VIDEO_TASK");
        filter.addAction("com.valtatro.PAUSE_DOWNLOAD_CLOUD_PLAYBACK_VIDEO_TASK");
        downloadPlaybackReceiver = new DownloadPlaybackReceiver();
        // On API 33 and above the receiver must declare its export state; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadPlaybackReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadPlaybackReceiver, filter);
        }

    }

    /**
     * Resolves the local file path, registers a fresh DownloadTask under the record's download
     * time, and attaches a listener that mirrors progress and outcome into the stored record. It
     * returns silently when the record is null, its device is not a known contact, the name would
     * leave the recordings folder, or the path helper throws.
     */
    private synchronized void  download(final PlaybackDownload playbackDownload){
        if(playbackDownload == null)
            return;

        Contact contact = FList.getInstance().isContact(playbackDownload.getDeviceId());
        if(contact == null)
            return;


        final String filePath;
        try {
            // Without a supplied name, the generated recording name is used with every "mp4"
            // turned into "ts". Example: ".../rec_01.mp4" becomes ".../rec_01.ts".
            if(TextUtils.isEmpty(playbackDownload.getFileName())){
                filePath = Utils.getVideoRecodeName(NpcCommon.mThreeNum, contact).replace("mp4", "ts");
            }else{
                String path = Utils.getVideoRecodeName(NpcCommon.mThreeNum, contact);
                String dir = path.substring(0,path.lastIndexOf("/") + 1);
                // A supplied file name is joined to the directory of the generated path. It must
                // stay inside that directory after canonicalisation, so a name such as "../x.ts"
                // is rejected and nothing is downloaded.
                if(!isInsideFolder(new File(dir.isEmpty() ? "." : dir), new File(dir + playbackDownload.getFileName()))){
                    return;
                }
                filePath = dir + playbackDownload.getFileName();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }
        // Stores the generated name back on the record, so later restarts of the same record take
        // the supplied-name branch and reuse the same file.
        if(TextUtils.isEmpty(playbackDownload.getFileName())){
            playbackDownload.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
        }


        DownloadTask task = new DownloadTask(playbackDownload.getDownloadTime());
        task.filePath = filePath;
        downloadList.put(playbackDownload.getDownloadTime(), task);

        final String url = playbackDownload.getUrl();
        //----------------------------------------------------------------------------------
        task.listener = new DownloadListener(){
            private long lastLength;
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long progress) {
                // The speed is the bytes gained since the previous callback, shown with a "/s"
                // suffix. The record is only rewritten when the count has grown.
                if(progress - lastLength > 0){
                    SpeedFormatter.init();
                    String speed = SpeedFormatter.format(progress - lastLength) + "/s";
                    lastLength = progress;
                    playbackDownload.setNetSpeed(speed);
                    DataManager.updatePlaybackDownload(mContext, playbackDownload);
                }
            }

            @Override
            public void onDownloading(long fileSize, int count, int total) {
                // Only acts once count reaches total. At that point the size, the count and a
                // state (0 if the task still runs, 3 if stopped) are saved.
                if(count >= total){
                    playbackDownload.setItemFileSize(fileSize);
                    playbackDownload.setTotal(count);

                    AppLogger.log(task.toString());
                    if(task.running){ //当前状态正常正在下载时
                        playbackDownload.setState(0);
                    }else{ //任务已停止时
                        playbackDownload.setState(3);
                    }

                    int olParam = playbackDownload.getProgress();
                    // If the stored progress is already above total, it is bumped by one;
                    // otherwise it becomes total. Example: stored 5 and total 3 give 6, while
                    // stored 2 and total 3 give 3.
                    playbackDownload.setProgress(olParam > total ? olParam + 1 : total);
                    DataManager.updatePlaybackDownload(mContext, playbackDownload);
                }
            }

            @Override
            public void onSuccess() {
                AppLogger.log("\u4e0b\u8f7d\u5b8c\u6210\u4e86");
                // The finished task leaves the map first, so it no longer counts against the limit
                // when checkLineUp looks for a queued record.
                downloadList.remove(playbackDownload.getDownloadTime());

                playbackDownload.setState(1);
                DataManager.updatePlaybackDownload(mContext, playbackDownload);
                Utils.saveImgToGallery(filePath);
                checkLineUp();
            }

            @Override
            public void onError(Throwable throwable) {
               // Errors whose message is "Task isRunning" leave the task and its state untouched.
               if("Task isRunning".equals(throwable.getMessage()))
                   return;

                task.stop();
                // Matches on the class name, so any exception type whose name contains
                // FileNotFoundException becomes state 5; every other error becomes state 2.
                if(throwable.getClass().getName().toString().contains("FileNotFoundException")){
                    playbackDownload.setState(5);//文件不存在 停止任务下载
                }else{
                    playbackDownload.setState(2);//遇到错误
                }

                DataManager.updatePlaybackDownload(mContext, playbackDownload);
                // After a failure, looks for unfinished or queued records to fill the freed slot.
                checkOtherTask();
            }
        };

        //----------------------------------------------------------------------------------
        if (!task.running) {
            HttpDownloader.getInstance().start(url, new DownloadTaskCallback(task));
        } else {
            task.notifyError(new Throwable("Task running"));
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved before the prefix test. The
     * separator is appended so that "/a/b" does not accept "/a/bc/x". An IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file){
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks the limit once, then loads this user's records in states 0 and 4. The first record
     * with no task is started and the loop ends. A record whose task exists but is stopped is
     * restarted and the loop continues, so several may be restarted in one pass.
     */
    private synchronized void checkOtherTask(){
        if(!isRunningBeyond()){

            List<PlaybackDownload> list = DataManager.findPlaybackDownloadListByState(mContext,NpcCommon.mThreeNum, 0, 4);

            for(PlaybackDownload playbackDownload : list){
                DownloadTask task = downloadList.get(playbackDownload.getDownloadTime());
                if(task == null){
                    download(playbackDownload);
                    break;
                }

                if(!task.running){
                    download(playbackDownload);
                }
            }

        }else{
            AppLogger.log("\u8d85\u8fc7\u4e863\u4e2a\u4e0b\u8f7d\u4efb\u52a1");
        }
    }

    /**
     * Starts at most one queued (state 4) record: it is switched to state 0 and saved before
     * download, so the list shows it as active straight away.
     */
    private synchronized void checkLineUp(){
        if(!isRunningBeyond()){

            List<PlaybackDownload> list = DataManager.findPlaybackDownloadListByState(mContext,NpcCommon.mThreeNum, 4);
            for(PlaybackDownload playbackDownload : list){
                DownloadTask task = downloadList.get(playbackDownload.getDownloadTime());
                if(task == null){
                    playbackDownload.setState(0);
                    DataManager.updatePlaybackDownload(mContext, playbackDownload);
                    download(playbackDownload);
                    break;
                }

                if(!task.running){
                    playbackDownload.setState(0);
                    DataManager.updatePlaybackDownload(mContext, playbackDownload);
                    download(playbackDownload);
                    break;
                }
            }

        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public void onDestroy() {
        // Unregistering first stops new broadcasts from starting tasks while the running ones are
        // being stopped.
        unregisterReceiver(downloadPlaybackReceiver);
        for (Map.Entry<String, DownloadTask> entry : downloadList.entrySet()) {
            DownloadTask task = entry.getValue();
            if(task.running){
                task.stop();
            }
        }
        super.onDestroy();
    }

    class DownloadPlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A download broadcast without a record only triggers checkOtherTask. With a record,
            // downloadType decides whether it is inserted (NEW_TASK) or updated (RESTART_TASK).
            // Any other value persists nothing.
            if("com.valtatro.DOWNLOAD_CLOUD_PLAYBACK_VIDEO_TASK".equals(intent.getAction())){
                final PlaybackDownload playbackDownload = (PlaybackDownload)intent.getSerializableExtra("playbackDownload");
                if(playbackDownload == null){
                    checkOtherTask();
                    return;
                }
                String downloadType = intent.getStringExtra("downloadType");

                // When three tasks already run, the record is only saved as queued. checkLineUp
                // starts it later, when a slot frees.
                if(isRunningBeyond()){
                    //任务数已满，排队等待
                    playbackDownload.setState(4);
                    if(KEY_DOWNLOAD_TYPE_NEW_TASK.equals(downloadType)){
                        DataManager.insertPlaybackDownload(mContext, playbackDownload);
                    }else if(KEY_DOWNLOAD_TYPE_RESTART_TASK.equals(downloadType)){
                        DataManager.updatePlaybackDownload(mContext, playbackDownload);
                    }
                    return;
                }

                DownloadTask task = downloadList.get(playbackDownload.getDownloadTime());
                if(task == null){ //创建一个新的下载任务
                    if(KEY_DOWNLOAD_TYPE_NEW_TASK.equals(downloadType)){
                        DataManager.insertPlaybackDownload(mContext, playbackDownload);
                    }else if(KEY_DOWNLOAD_TYPE_RESTART_TASK.equals(downloadType)){
                        DataManager.updatePlaybackDownload(mContext, playbackDownload);
                    }
                    download(playbackDownload);
                }else if(!task.running){ //这个任务没有执行，继续把它执行完成
                    download(playbackDownload);
                }

            }else if("com.valtatro.PAUSE_DOWNLOAD_CLOUD_PLAYBACK_VIDEO_TASK".equals(intent.getAction())){
                final PlaybackDownload playbackDownload = (PlaybackDownload)intent.getSerializableExtra("playbackDownload");

                if(playbackDownload != null){
                    // The paused state is saved before the task stops, so the record reads 3 even
                    // if stopping fails.
                    playbackDownload.setState(3);
                    DataManager.updatePlaybackDownload(mContext, playbackDownload);

                    DownloadTask task = downloadList.get(playbackDownload.getDownloadTime());
                    if(task != null) {
                        if(task.running){
                            task.stop();
                        }
                    }
                }
                // Runs even when no record came with the intent, so a pause broadcast can also
                // start a queued download.
                checkLineUp();

            }
        }
    }
}
