/*
 * Runs an in-app update: a dialog announces the new version, and choosing to update starts a
 * background thread that downloads the APK to a fixed file on external storage. The thread reports
 * to a main-thread Handler through message codes: 17 for progress, 18 for success and 19 for
 * failure or stop. On success the handler checks the unknown-sources install permission on Android
 * 8.0+ and then opens the package installer on that file. The activity from the latest call is
 * kept in a shared field for the handler and the settings screen. The settings result must be
 * passed back through onSettingPermissionResult.
 */
package com.landalia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.valtatro.R;
import com.landalia.global.MyApp;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.UpdataDialog;
import com.cydara.entity.AppUpdateResult;
import com.p2p.core.download.ApkDownloader;
import com.p2p.core.utils.ByteUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateUtil {

    /**
     * Created lazily on first use and then shared, so the stored activity and the handler last
     * across calls.
     */
    public static AppUpdateUtil utils;
    /**
     * Request code for the settings screen; the activity's onActivityResult should match it before
     * calling onSettingPermissionResult.
     */
    public static final int REQUEST_INSTALL_PERMISION_ID = 20;
    /**
     * Overwritten by every public entry point; the handler's toast and install step use whichever
     * activity was stored last.
     */
    private Activity context;

    public static AppUpdateUtil getInstance() {
        if (utils == null) {
            utils = new AppUpdateUtil();
        }
        return utils;
    }


    //弹出更新提示框
    UpdataDialog updataDialog;
    /**
     * Returns at once if the dialog is already visible, so repeated checks never stack dialogs.
     * Only the "update now" callback does anything; it starts the download with the stored
     * activity.
     */
    public void showUpdateDialog(final Activity context, final AppUpdateResult appUpdateResult) {
        this.context = context;
        if (updataDialog != null && updataDialog.isShowing()) {
            return;
        }
        String version = ByteUtils.formatVersion(appUpdateResult.getVersionNO());
        if (updataDialog == null || !updataDialog.isShowing()) {
            updataDialog = UpdataDialog.getInstence(this.context);
            updataDialog.setVersionInfo(appUpdateResult.getVerionMsg());
            updataDialog.setNewVersion(version);
            updataDialog.setUpdateTitle(context.getResources().getString(R.string.new_app_version));
            updataDialog.setUpdate_type(1);
            updataDialog.setOnUpdateDialogListner(new UpdataDialog.onUpdateDialogListner() {
                @Override
                public void onIGotIt(UpdataDialog dialog) {

                }

                @Override
                public void onUpdateNow(UpdataDialog dialog) {
                    startDownload(AppUpdateUtil.this.context, appUpdateResult);
                }

                @Override
                public void onUpdateSuccess(UpdataDialog dialog, int type) {

                }

                @Override
                public void onCancel(UpdataDialog dialog) {

                }

                @Override
                public void onNextTime(UpdataDialog dialog) {

                }
            });
            updataDialog.showDetail();
        }
    }

    /**
     * On Android 8.0+ without permission, a confirm dialog offers the settings screen. Choosing no
     * just dismisses it, so nothing is installed. In every other case the stored APK is installed
     * directly.
     */
    public void getInstallPermission(Activity context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!context.getPackageManager().canRequestPackageInstalls()) {
                final ConfirmOrCancelDialog normalDialog = new ConfirmOrCancelDialog(this.context);
                normalDialog.setTitle(context.getString(R.string.need_install_permission));
                normalDialog.setTextYes(this.context.getResources().getString(R.string.confirm));
                normalDialog.setTextNo(this.context.getResources().getString(R.string.cancel));
                normalDialog.setOnYesClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (normalDialog != null && normalDialog.isShowing())
                            normalDialog.dismiss();
                        startInstallPermissionSettingActivity();
                    }
                });
                normalDialog.setOnNoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (normalDialog != null && normalDialog.isShowing())
                            normalDialog.dismiss();
                    }
                });
                normalDialog.show();

            } else {
                installApk(this.context);
            }
        } else {
            installApk(this.context);
        }

    }

    /**
     * 跳转到安装权限设置界面
     * 结果通过 onActivityResult 回调
     */
    private void startInstallPermissionSettingActivity() {
        //安装权限跳转
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        // This action with a package URI opens the per-app "install unknown apps" toggle for this
        // package.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        context.startActivityForResult(intent, REQUEST_INSTALL_PERMISION_ID);
    }

    /**
     * Does nothing if the downloaded file is missing. The path must match the one startDownload
     * writes.
     */
    public void installApk(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String file = Environment.getExternalStorageDirectory() + "/yoosee/apk/" + "yoosee.apk";
        File apkFile = new File(file);
        if (apkFile.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".externalFileProvider", apkFile);
                // The grant flags let the installer open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }
    }

    /**
     * Called after returning from settings. If permission is still missing on 8.0+, nothing
     * happens and the user must start again.
     */
    public void onSettingPermissionResult(Activity activity){
        //8.0设置安装权限结果回调
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstalledPermission = PermissionUtils.hasInstallPermission(activity);
            if (hasInstalledPermission) {
                installApk(activity);
            }
        } else {
            installApk(activity);
        }
    }

    /**
     * 下载新的软件安装包
     * appUpdateResult  服务器返回的app软件包对象
     */
    public void startDownload(final Activity context, final AppUpdateResult appUpdateResult) {
        this.context = context;
        // The shared flag is set on the calling thread before the worker starts, so a quick second
        // tap returns here instead of starting a second download.
        if (ApkDownloader.getInstance().isDownloading) return;
        ApkDownloader.getInstance().isDownloading = true;
        MyApp.app.showDownNotification(17, 0);
        T.showShort(context, R.string.start_down);
        new Thread() {
            public void run() {
                int downSize = 0;
                int percent = 0;
                boolean b = true;
                ApkDownloader apkDownloader = ApkDownloader.getInstance();
                MyApp ctx = MyApp.app;
                Handler handler = AppUpdateUtil.this.handler;
                String url = appUpdateResult.getURL();
                BufferedOutputStream bos = null;
                BufferedInputStream bis = null;
                HttpURLConnection conn = null;
                try {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String fileDirPath = Environment.getExternalStorageDirectory() + "/yoosee/apk";
                        File fileDir = new File(fileDirPath);
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        }
                        String filePath = fileDirPath + "/yoosee.apk";
                        File file = new File(filePath);
                        // Opening the stream truncates any earlier download at the same path.
                        bos = new BufferedOutputStream(new FileOutputStream(file));
                        URL URL = new URL(url);
                        conn = (HttpURLConnection) URL.openConnection();
                        bis = new BufferedInputStream(conn.getInputStream());
                        int apkSize = conn.getContentLength();
                        byte[] buf = new byte[1024];
                        int len;
                        int down = 0;
                        apkDownloader.isDownloading = true;
                        while ((len = bis.read(buf, 0, 1024)) != -1) {
                            // Clearing the shared flag elsewhere stops the copy after the current
                            // chunk and marks the result as failed.
                            if (!apkDownloader.isDownloading) {
                                b = false;
                                break;
                            }
                            bos.write(buf, 0, len);
                            down += len;
                            downSize = apkSize;
                            // Example: 512000 of 2048000 bytes gives 25. A message is sent for
                            // every 1 KB chunk, and the handler throttles them.
                            percent = (int) (((float) down / downSize) * 100);
                            Message m = new Message();
                            m.what = 17;
                            m.arg1 = percent;
                            handler.sendMessage(m);
                        }
                        bis.close();
                        bos.close();
                        apkDownloader.isDownloading = false;
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    apkDownloader.isDownloading = false;
                    e.printStackTrace();
                    b = false;
                } finally {
                    // Runs after the explicit closes too. closeQuietly tolerates null streams left
                    // by an early exception.
                    closeQuietly(bis);
                    closeQuietly(bos);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Cleared on every path so a later startDownload is not blocked.
                    apkDownloader.isDownloading = false;
                }

                // Sends code 18 on success or 19 after a stop or exception; arg1 carries the last
                // percent for the notification.
                Message msg = new Message();
                msg.arg1 = percent;
                if (b) {
                    msg.what = 18;
                } else {
                    msg.what = 19;
                }
                handler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Logs close failures instead of throwing, so cleanup in finally cannot hide the download
     * result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so
     * getInstance must first be called on the main thread.
     */
    Handler handler = new Handler() {
        // Starts at 0, so the first progress message always updates the notification.
        long last_time;

        public void handleMessage(Message msg) {
            int percent = msg.arg1;
            switch (msg.what) {
                case 17:
                    // Limits progress updates to one per second. For example, messages at 0.3 s
                    // and 0.8 s after an update are skipped, and one at 1.2 s is shown.
                    if(System.currentTimeMillis() - last_time > 1 * 1000) {
                        MyApp.app.showDownNotification(17, percent);
                        last_time = System.currentTimeMillis();
                    }
                    break;
                case 19:
                    // Leaves the notification at the last percent reached and shows an error
                    // toast.
                    MyApp.app.showDownNotification(19, percent);
                    T.showShort(context, R.string.operator_error);
                    break;
                case 18:
                    MyApp.app.hideDownNotification();
                    // Hides the notification, then checks the install permission and installs,
                    // using the stored activity.
                    getInstallPermission(context);
                    break;
            }
        }
    };
}
