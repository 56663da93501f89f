/*
 * Shows a bottom popup whose save button downloads the image at downloadUrl in a background task.
 * The task decodes the download to a Bitmap and writes it as a JPEG to one fixed file under
 * external storage. Back on the main thread it asks for a media scan and shows a toast. The popup
 * dismisses right after the tap while the task keeps running with mContext. Only one download runs
 * at a time, and the saved file is rewritten only when it is older than a day.
 */
package com.landalia.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.utils.T;
import com.landalia.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 保存图片弹窗
 */
public class SaveImagePopWindow extends BasePopWindow implements View.OnClickListener {


    /**
     * 1000*60*60*24 = 86,400,000 ms, one day, which fits in an int.
     */
    public static final int FORCE_DOWNLOAD_PICTURE_TIME_INTERVAL =
            1000 * 60 * 60 * 24;
    private TextView saveImageIV;
    private TextView cancelIV;
    private Context mContext;
    private View contentView;
    /**
     * Stays null until setDownloadUrl; a null or empty URL makes the save button only dismiss.
     */
    private String downloadUrl = null;
    private String filePath;
    DownloadAsyncTask downloadTask = null;

    public SaveImagePopWindow(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_save_image_popup, null);
        setContentView(contentView);
        // initComponet finds its buttons inside contentView, so the view must be inflated first.
        initComponet();
        setAnimationStyle(R.style.dialog_bottom_anim);
    }

    private void initComponet() {
        saveImageIV = (TextView) contentView.findViewById(R.id.save);
        cancelIV = (TextView) contentView.findViewById(R.id.cancel);
        saveImageIV.setOnClickListener(this);
        cancelIV.setOnClickListener(this);
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                if (!TextUtils.isEmpty(downloadUrl)) {
                    downloadPicture();
                }
                // Dismisses whether or not a download started; the task keeps running afterwards.
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void downloadPicture() {
        // While a task is RUNNING, further taps are ignored.
        if (!TextUtils.isEmpty(downloadUrl)
                && (downloadTask == null || downloadTask.getStatus() != AsyncTask.Status.RUNNING)) {
            // An AsyncTask can only be executed once, so a finished task is replaced
            if (downloadTask == null || downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
                downloadTask = new DownloadAsyncTask();
            }
            downloadTask.execute(downloadUrl);
        }
    }


    /**
     * Takes the URL and yields the saved file's absolute path; null means the download, decode or
     * write failed.
     */
    class DownloadAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (TextUtils.isEmpty(result)) {
                T.show(mContext, mContext.getString(R.string.save_failure),
                        2000);

            } else {
                try {
                    File file = new File(result);
                    Utils.saveImgToGallery(file.getName());
                    // The scan broadcast asks the media scanner to index the file so galleries can
                    // list it.
                    mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                    // The toast adds the folder the file was saved under.
                    T.showShort(mContext,
                            mContext.getResources().getString(R.string.picture_save_success)
                                    + "/screenshot/sampleqrcode_web");
                } catch (Exception e) {
                    e.printStackTrace();

                    T.show(mContext, mContext.getString(R.string.save_failure),
                            2000);
                }

            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter is used.
            String url = params[0];

            String result = null;
            try {
                URL downUrl = new URL(url);
                InputStream input = downUrl.openConnection().getInputStream();
                BufferedInputStream inputStream = new BufferedInputStream(input);
                // decodeStream returns null for data it cannot decode; saveImageToGallery then
                // returns null and a failure toast follows.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                result = saveImageToGallery(bitmap);
                input.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

    }

    private String saveImageToGallery(Bitmap bitmap) {

        String path = null;
        if (bitmap == null) {
            return path;
        }
        // The folder and file name are fixed, so every save targets the same file.
        File recordPathDir = new File(Environment.getExternalStorageDirectory(), "screenshot/sampleqrcode_web");
        if (!recordPathDir.exists()) {
            recordPathDir.mkdirs();
        }
        File file = new File(recordPathDir, "sampleqrcode.jpg");
        // The saved picture is only rewritten once it is older than a day
        boolean isRefresh = false;
        // For example, a file written 25 hours ago gives 90,000,000 > 86,400,000 and is rewritten.
        // One written 2 hours ago is kept, and the new bitmap is not written.
        if (file.exists() && System.currentTimeMillis() - file.lastModified() > FORCE_DOWNLOAD_PICTURE_TIME_INTERVAL) {
            isRefresh = true;
        }
        if (!file.exists() || isRefresh) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }


            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the write fails, a non-empty file already at the path is still reported as
                // saved.
                if (file.exists() && file.length() > 0) {
                    return file.getAbsolutePath();
                } else {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (file.exists() && file.length() > 0) {
                    return file.getAbsolutePath();
                } else {
                    return null;
                }
            }
        }
        // Reached when the file was just written or was recent enough to keep.
        path = file.getAbsolutePath();
        return path;
    }
}
