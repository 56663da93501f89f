/*
 * Describes one locally stored media file, an image or a video, wrapped around a File. Derived
 * values are worked out from that file on each call: the size text, the prefix of the name before
 * the first underscore, the extension and the pixel width and height. Identity comes from the file
 * name alone, through equals and hashCode, while sorting uses the recDate string. The date and
 * time strings, the type and the subtype are set from outside and are not read from the file.
 */
package com.landalia.entity;

import android.media.MediaMetadataRetriever;

import com.landalia.utils.Utils;

import java.io.File;
import java.io.Serializable;

public class LocalRec implements Serializable, Comparable<LocalRec> {

    /**
     * Holds Type.TypeImage or Type.TypeVideo; getResolution only checks whether it equals
     * TypeVideo.
     */
    public int type;

    public static class Type{
        /**
         * These codes are static but not final, so any code can reassign them.
         */
        public static int TypeImage = 0;
        public static int TypeVideo = 1;
    }

    public File file;

    public String localName;
    /**
     * Starts as {0, 0} and is overwritten by getResolution or setResolution.
     */
    private int[] Resolution = new int[2];

    public String recDate;

    public String recTime;

    private String fileSize;

    private long lastModify;

    /**
     * Kept as text and parsed on each getSubtype call.
     */
    private String Subtype = "0";

    /**
     * A null or non-numeric subtype makes parseInt throw, and the empty catch makes the method
     * return 0 instead.
     */
    public int getSubtype() {
        int subType = 0;
        try {
            subType = Integer.parseInt(this.Subtype);
        }catch (Exception e){

        }
        return subType;
    }

    public void setSubtype(String subtype) {
        Subtype = subtype;
    }


    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getRecTime() {
        return recTime;
    }

    public void setRecTime(String recTime) {
        this.recTime = recTime;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getRecDate() {
        return recDate;
    }

    public void setRecDate(String recDate) {
        this.recDate = recDate;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    /**
     * Orders records by comparing the recDate strings character by character, so the order follows
     * the calendar only when the dates share a fixed-width format.
     */
    public int compareTo(LocalRec arg0) {
        int result = -1;
        String str1 = getRecDate();
        String str2 = arg0.getRecDate();
        result = str1.compareTo(str2);

        return result;
    }

    /**
     * Ignores the fileSize field and formats the current file.length() through Utils on every
     * call.
     */
    public String getFileSize() {

        return Utils.displayFileSize(this.file.length());
    }


    /**
     * Returns the part of the file name before the first underscore: "123_a.jpg" gives "123". With
     * no underscore, or one at position 0, the index is forced to 0 and the result is an empty
     * string.
     */
    public String getContactId() {
        int index = this.file.getName().indexOf("_");
        if (index <= 0) {
            index = 0;
        }
        return this.file.getName().substring(0, index);
    }

    /**
     * Two records are equal when their files have the same name, whatever directory each file is
     * in.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o instanceof LocalRec) {
            LocalRec record = (LocalRec) o;
            boolean result = record.getFile().getName()
                    .equals(this.getFile().getName());
            return result;
        } else {
            return false;
        }
    }

    /**
     * Matches equals by hashing the file name, and uses 0 when there is no file.
     */
    @Override
    public int hashCode() {
        return file == null ? 0 : file.getName().hashCode();
    }

    /**
     * Takes the text after the last dot: "clip.mp4" gives "mp4". With no dot, lastIndexOf returns
     * -1, so substring(0) returns the whole name, and a null file gives "".
     */
    public String getFileFormat() {
        String format = "";
        if (null != file) {
            try {
                String fileName = file.getName();
                format = fileName.substring(fileName.lastIndexOf(".")+1);
            }catch (Exception e){

            }
        }

        return format;
    }

    /**
     * Videos are read through MediaMetadataRetriever and stored as {width, height}; for other
     * files the array is replaced by whatever Utils.getDrawableWAndrH returns. On any exception it
     * returns a new {0, 0} and leaves the field as it was at that moment.
     */
    public int[] getResolution() {

        try{
                if(this.type == Type.TypeVideo){
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                    mmr.setDataSource(this.file.getPath());
                    String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    Resolution[0] = Integer.parseInt(widthStr);
                    Resolution[1] = Integer.parseInt(heightStr);
                    } finally {
                        try {
                            mmr.release();
                        } catch (Exception ignored) {
                        }
                    }
                }else{
                    Resolution = Utils.getDrawableWAndrH(this.file.getPath());
                }

        }catch (Exception e){
            e.printStackTrace();
            return  new int[]{0,0};
        }



        return Resolution;
    }

    public void setResolution(int[] resolution) {
        Resolution = resolution;
    }

    /**
     * Defaults to the text "100" until setCutRatio replaces it.
     */
    private String cutRatio = "100";
    public String getCutRatio() {
        return cutRatio;
    }

    public void setCutRatio(String ratio) {
        cutRatio = ratio;
    }

    @Override
    public String toString() {
        return "LocalRec{" +
                "localName='" + localName + '\'' +
                ", recDate='" + recDate + '\'' +
                ", recTime='" + recTime + '\'' +
                ", file=" + file +
                ", type=" + type +
                ", lastModify=" + lastModify +
                '}';
    }
}
