/*
 * Finds the app's locally saved snapshots and recordings, sorts them newest first and turns file
 * names into LocalRec entries. Snapshot lists read one flat directory for .jpg names, while
 * recording lists walk the video directory recursively for .mp4, .MP4 and .ts names; either kind
 * can also require the device id as a substring of the name. getInfo parses a date and extra
 * fields from the separator-delimited pieces of a name, and the ById LocalRec lists drop names it
 * cannot date. A thumbnail of a video is saved as a .jpg beside it on a background thread, and the
 * same name mapping locates that image for deletion.
 */
package com.landalia.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;

import com.hdl.log.AppLogger;
import com.landalia.entity.LocalRec;
import com.landalia.global.AppConfig;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LocalRecUtils {
    public static final String TAG = "LocalRecUtils";

    /**
     * Returns the .jpg files directly in the screenshot directory whose names contain deviceId,
     * newest first. A missing directory or a failed listing gives an empty list, never null.
     */
    public static List<File> getLocalImageListById(final String deviceId) {
        // 获取本地图片列表
        File[] files = new File[]{};
        List<File> imgList = new ArrayList<>();
        File screenShotFile = new File(AppConfig.Relese.SCREENSHORT);
        if (screenShotFile.exists()) {
            FileFilter fileFilter = new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".jpg") && pathname.getName().contains(deviceId);
                }
            };
            try {
                // listFiles returns null on an I/O error or when the path is not a directory;
                // fileReverse ignores null, and the check below replaces it with an empty array.
                files = screenShotFile.listFiles(fileFilter);
                fileReverse(files);
            } catch (Exception e) {

            }
            if (files == null) {
                files = new File[]{};
            }
            imgList = new ArrayList<File>();
            for (int i = 0; i < files.length; i++) {
                imgList.add(files[i]);
            }
        }
        return imgList;
    }

    /**
     * Same as getLocalImageListById, without the device-id filter.
     */
    public static List<File> getLocalImageList() {
        // 获取本地图片列表
        File[] files = new File[]{};
        List<File> imgList = new ArrayList<>();
        File screenShotFile = new File(AppConfig.Relese.SCREENSHORT);
        if (screenShotFile.exists()) {
            FileFilter fileFilter = new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".jpg");
                }
            };
            try {
                files = screenShotFile.listFiles(fileFilter);
                fileReverse(files);
            } catch (Exception e) {

            }
            if (files == null) {
                files = new File[]{};
            }
            imgList = new ArrayList<File>();
            for (int i = 0; i < files.length; i++) {
                imgList.add(files[i]);
            }
        }
        return imgList;
    }

    /**
     * 递归收集目录下的mp4/ts文件
     *
     * @param path
     * @param mp4FileList
     */
    private static void getAllMP4Files(String path, List<File> mp4FileList) {

        File rec_local_file = new File(path);

        if (rec_local_file.exists()) {
            File[] files = null;
            try {
                files = rec_local_file.listFiles();
            } catch (Exception e) {
            }
            if (files == null) {
                //尽可能的消除 NullPointerException Compile Warnings
                files = new File[]{};
            }
            // Appends to the caller's list without clearing or deduplicating it. Suffix matching
            // is case-sensitive apart from the two .mp4 spellings, so .TS or .Mp4 files are
            // skipped.
            for (File mp4File : files) {
                if (mp4File.isDirectory()) {
                    getAllMP4Files(mp4File.getAbsolutePath(), mp4FileList);
                } else if (mp4File.getName().endsWith(".mp4") || mp4File.getName().endsWith(".MP4") || mp4File.getName().endsWith(".ts")) {
                    mp4FileList.add(mp4File);
                }
            }
        }

    }

    /**
     * Same recursive walk as getAllMP4Files, but a file is kept only if its name contains deviceId
     * and ends in one of the three suffixes. Directories are descended whatever their name.
     */
    private static void getAllMP4FilesById(String deviceId, String path, List<File> mp4FileList) {

        File rec_local_file = new File(path);

        if (rec_local_file.exists()) {
            File[] files = null;
            try {
                files = rec_local_file.listFiles();
            } catch (Exception e) {
            }
            if (files == null) {
                //尽可能的消除 NullPointerException Compile Warnings
                files = new File[]{};
            }
            for (File mp4File :
                    files) {
                if (mp4File.isDirectory()) {
                    getAllMP4FilesById(deviceId, mp4File.getAbsolutePath(), mp4FileList);
                } else if (mp4File.getName().contains(deviceId) && (mp4File.getName().endsWith(".mp4") || (mp4File.getName().endsWith(".MP4")) || (mp4File.getName().endsWith(".ts")))) {
                    mp4FileList.add(mp4File);
                }
            }
        }

    }

    /**
     * 递归收集文件名含有设备ID的mp4文件
     *
     * @param path
     * @param mp4FileList
     */
    private static void getMP4FilesByContactId(String deviceId, String path, List<File> mp4FileList) {

        File rec_local_file = new File(path);

        if (rec_local_file.exists()) {
            File[] files = null;
            try {
                files = rec_local_file.listFiles();
            } catch (Exception e) {
            }
            if (files == null) {
                //尽可能的消除 NullPointerException Compile Warnings
                files = new File[]{};
            }
            for (File mp4File : files) {
                if (mp4File.isDirectory()) {
                    getMP4FilesByContactId(deviceId, mp4File.getAbsolutePath(), mp4FileList);
                } else if (mp4File.getName().contains(deviceId) && (mp4File.getName().endsWith(".mp4") || (mp4File.getName().endsWith(".MP4"))) || (mp4File.getName().endsWith(".ts"))) {
                    mp4FileList.add(mp4File);
                }
            }
        }

    }

    /**
     * Collects every recording under the video directory, at any depth, then reorders the list in
     * place, newest first.
     */
    public static List<File> getLocalRecFile() {
        ArrayList<File> videoFileList = new ArrayList<>();
        //递归遍历本地按天存储的录像文件
        getAllMP4Files(AppConfig.Relese.LOCALVIDEO_PATH, videoFileList);
        fileReverse(videoFileList);
        return videoFileList;
    }


    /**
     * Works as getLocalRecFile but keeps only names that contain deviceId.
     */
    public static List<File> getLocalRecFileById(String deviceId) {
        ArrayList<File> videoFileList = new ArrayList<>();
        //递归遍历本地按天存储的录像文件
        getAllMP4FilesById(deviceId, AppConfig.Relese.LOCALVIDEO_PATH, videoFileList);
        fileReverse(videoFileList);
        return videoFileList;
    }

    /**
     * 文件按照最后修改日期降序排列
     *
     * @param files
     */
    public static void fileReverse(final File[] files) {
        // Sorts the given array in place, so callers keep using the same array; null or empty
        // input is left alone.
        if (files != null && files.length > 0) {
            Arrays.sort(files, new Comparator<File>() {

                @Override
                public int compare(File lhs, File rhs) {
                    // Mapping the long difference to -1, 0 or 1 avoids truncating it to int.
                    // Example: lhs modified at 2000 ms and rhs at 1000 ms gives 1000 > 0, so the
                    // result is -1 and lhs sorts first, which gives newest first.
                    long date = lhs.lastModified() - rhs.lastModified();
                    return date > 0 ? -1 : date == 0 ? 0 : 1;
                }

                @Override
                public boolean equals(Object object) {
                    return true;
                }
            });
        }
    }

    public static void fileReverse(List<File> files) {
        // The list is copied to an array, sorted, then cleared and refilled, so the caller's own
        // list object ends up reordered. files must not be null.
        File[] fs = files.toArray(new File[files.size()]);
        if (fs != null || fs.length > 0) {
            Arrays.sort(fs, new Comparator<File>() {

                @Override
                public int compare(File lhs, File rhs) {
                    long date = lhs.lastModified() - rhs.lastModified();
                    return date > 0 ? -1 : date == 0 ? 0 : 1;
                }

                @Override
                public boolean equals(Object object) {
                    return true;
                }
            });
            files.clear();
            for (int i = 0; i < fs.length; i++) {
                files.add(fs[i]);
            }
        }
    }

    /**
     * Builds a LocalRec for an image or a video from the pieces of the name after splitting on _,
     * -, ., space and #; any other type returns null. The piece count picks the layout. With 13
     * pieces the date is pieces 6-8 and the subtype is piece 2. With more than 13, the date is
     * pieces 7-9, the subtype is piece 2 and the cut ratio is piece 6.
     */
    public static LocalRec getInfo(File file, int type) {

        LocalRec info = null;

        String fileName = file.getName();

        String[] arrays = fileName.split("_|-|\\.| |#");

        if (type == LocalRec.Type.TypeImage) {
            info = new LocalRec();
            info.localName = fileName;
            // A name with too few pieces to hold a date gets the placeholder date that the ById
            // lists filter out. Example: a_b_c_d_e.jpg splits into 6 pieces, so recDate is b-c-d.
            // A name with 10 to 12 pieces matches no branch, and recDate stays unset.
            if (arrays.length <= 4) {
                info.recDate = "1970-01-01";
            } else if (arrays.length <= 9) {
                info.recDate = arrays[1] + "-" + arrays[2] + "-" + arrays[3];
            } else if (arrays.length == 13) {
                info.recDate = arrays[6] + "-" + arrays[7] + "-" + arrays[8];
                info.setSubtype(arrays[2]);
            } else if (arrays.length > 13) {
                info.recDate = arrays[7] + "-" + arrays[8] + "-" + arrays[9];
                info.setSubtype(arrays[2]);
                info.setCutRatio(arrays[6]);
            }

            info.setLastModify(file.lastModified());
            info.file = file;
            info.type = LocalRec.Type.TypeImage;
        }
        if (type == LocalRec.Type.TypeVideo) {
            info = new LocalRec();
            info.localName = fileName;
            // Unlike images, a video name needs at least 10 pieces: up to 9 pieces gets the
            // placeholder date, and 10 to 12 pieces leave recDate unset.
            if (arrays.length <= 9) {
                info.recDate = "1970-01-01";
            } else if (arrays.length == 13) {
                info.recDate = arrays[6] + "-" + arrays[7] + "-" + arrays[8];
                info.setSubtype(arrays[2]);
            } else if (arrays.length > 13) {
                info.recDate = arrays[7] + "-" + arrays[8] + "-" + arrays[9];
                info.setSubtype(arrays[2]);
                info.setCutRatio(arrays[6]);
            }
            info.setLastModify(file.lastModified());
            info.file = file;
            info.type = LocalRec.Type.TypeVideo;
        }


        return info;
    }

    /**
     * Writes a thumbnail taken from the video to the .jpg path that getVideoFileFirstFrameImg maps
     * the video to. If no bitmap comes back, nothing is written, and write errors are only
     * printed.
     */
    static class GetFirstFrameThread extends Thread {
        String pathname = "";

        public GetFirstFrameThread(String pathname) {
            this.pathname = pathname;
        }

        public void run() {
            String path = getVideoFileFirstFrameImg(pathname);
            Bitmap frameBitmap = ThumbnailUtils.createVideoThumbnail(pathname, 1);
            if (frameBitmap != null) {
                byte[] bytes = Utils.bmpToByteArray(frameBitmap, true);
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(path);
                    outputStream.write(bytes);
                    outputStream.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 获取视频第一帧
     *
     * @param pathname
     */
    public static void persistLocalVideoFirstFrame(String pathname) {
        // Starts the thread and returns at once, so the image may not exist yet when the caller
        // continues.
        GetFirstFrameThread getFirstFrameThread = new GetFirstFrameThread(pathname);
        getFirstFrameThread.setPriority(Thread.MAX_PRIORITY);
        getFirstFrameThread.start();
    }

    public static String getVideoFileFirstFrameImg(File file) {
        String result = "";
        if (file != null && !TextUtils.isEmpty(file.getPath())) {
            // The thumbnail path comes from substring replacement over the file name, e.g. a.mp4
            // -> a.jpg. Writing and deleting both use this mapping, which keeps them paired.
            int cut = file.getPath().lastIndexOf(File.separatorChar) + 1;
            result = file.getPath().substring(0, cut) + file.getPath().substring(cut).replace("MP4", "jpg").replace("mp4", "jpg").replace("ts", "jpg");
        } else {
            Log.e(TAG, "file!=null&& !TextUtils.isEmpty(file.getPath()");
        }
        return result;
    }

    /**
     * String form of the File overload with the same name mapping, used by the writer thread. Null
     * or empty input returns an empty string.
     */
    public static String getVideoFileFirstFrameImg(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return "";
        }
        int cut = videoPath.lastIndexOf(File.separatorChar) + 1;
        String result = videoPath.substring(0, cut) + videoPath.substring(cut).replace("MP4", "jpg").replace("mp4", "jpg").replace("ts", "jpg");
        return result;
    }


    /**
     * 根据视频文件删除第一帧图片
     */
    public static void delVideoFileFirstFrameImg(File videoFile) {
        // A null file maps to an empty path, whose File does not exist, so nothing is deleted.
        String path = getVideoFileFirstFrameImg(videoFile);
        File delFile = new File(path);
        if (delFile.exists()) {
            delFile.delete();
        }
    }


    /**
     * Parses every snapshot and keeps those with a real date whose name contains deviceId, in the
     * newest-first order of the listing.
     */
    public static List<LocalRec> getAllLocalImgById(String deviceId) {
        List<LocalRec> recLocalList = new ArrayList<>();
        List<File> imageList = LocalRecUtils.getLocalImageList();
        for (int j = 0; j < imageList.size(); j++) {
            LocalRec info = LocalRecUtils.getInfo(imageList.get(j), LocalRec.Type.TypeImage);
            if (!info.recDate.equals("1970-01-01") && info.getLocalName().contains(deviceId)) {
                recLocalList.add(info);
            }
        }
        return recLocalList;
    }

    /**
     * Video counterpart of getAllLocalImgById, walking the recording directory recursively.
     */
    public static List<LocalRec> getAllLocalVedioById(String deviceId) {
        AppLogger.log("调用了-------------------");
        List<LocalRec> recLocalList = new ArrayList<>();
        List<File> imageList = LocalRecUtils.getLocalRecFile();
        AppLogger.log("imageList=" + imageList);
        for (int j = 0; j < imageList.size(); j++) {
            LocalRec info = LocalRecUtils.getInfo(imageList.get(j), LocalRec.Type.TypeVideo);
            if (!info.recDate.equals("1970-01-01") && info.getLocalName().contains(deviceId)) {
                recLocalList.add(info);
            }
        }
        AppLogger.log("recLocalList=" + recLocalList);
        return recLocalList;
    }


}
