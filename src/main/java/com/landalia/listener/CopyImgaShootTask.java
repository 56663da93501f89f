/*
 * Copies a file on a background thread, then reports the preset number to a handler. execute takes
 * the source path then the destination path; doInBackground creates the destination folder and
 * streams the bytes in 4 KB chunks; onPostExecute sends MSG_PREPOINT_COPIED with arg1 set to the
 * preset number only after a successful copy, so a failure sends nothing.
 */
package com.landalia.listener;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把截图复制为预置位图片，完成后把预置位号(arg1)发给handler
 * params[0] 截图路径, params[1] 预置位图片路径
 */
public class CopyImgaShootTask extends AsyncTask<String, Void, Boolean> {
    public static final int MSG_PREPOINT_COPIED = 1001;
    private Handler handler;
    private int prepoint;

    public CopyImgaShootTask(Handler handler, int prepoint) {
        this.handler = handler;
        this.prepoint = prepoint;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        File src = new File(params[0]);
        File dest = new File(params[1]);
        // A missing source returns false before the destination or its folder is touched.
        if (!src.exists()) {
            return false;
        }
        File dir = dest.getParentFile();
        if (dir != null && !dir.exists()) {
            // If the folder cannot be made, opening the output throws IOException and the task
            // returns false.
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // success is never null, since doInBackground returns only true or false.
        if (success && handler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_PREPOINT_COPIED;
            msg.arg1 = prepoint;
            handler.sendMessage(msg);
        }
    }
}
