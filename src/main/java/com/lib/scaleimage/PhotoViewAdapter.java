/*
 * Supplies ViewPager pages of images in one of three modes chosen by the constructor: plain file
 * paths, alarm records, or local records that may be videos. instantiateItem builds a PhotoView
 * loaded from a file for each position. A local video is wrapped with a centred play icon and a
 * dark cover, and tapping it hands the record to playListener. An alarm page is inflated from a
 * layout that shows the device label, time and alarm type, plus a button that copies the picture
 * into the screenshot folder. getItemPosition returns POSITION_NONE, so notifyDataSetChanged
 * rebuilds every page, and the public listener and hidePhotoView fields are read each time a page
 * is created.
 */
package com.lib.scaleimage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtatro.R;
import com.landalia.data.AlarmRecord;
import com.landalia.entity.LocalRec;
import com.landalia.global.AppConfig;
import com.landalia.utils.T;
import com.landalia.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PhotoViewAdapter extends PagerAdapter {


    /**
     * Mode flags; localMode is tested before alarmMode in both getCount and instantiateItem, and
     * neither set means path mode.
     */
    private boolean alarmMode;
    private boolean localMode;
    private Context context;
    private List<String> filePaths;
    /**
     * Only the list for the active mode is assigned; the other two stay null.
     */
    List<AlarmRecord> alarmRecords;
    private List<LocalRec> localRecords;
    /**
     * The PhotoView of the page created most recently, which, with ViewPager's preloading of
     * neighbours, need not be the page on screen.
     */
    private PhotoView currentPhotoView ;

    public PhotoViewAdapter(Context context, List<String> urls) {
        this.filePaths = urls;
        this.context = context;
    }

    /**
     * The byte argument only selects this overload; its value is never read.
     */
    public PhotoViewAdapter(Context context, List<AlarmRecord> urls, byte flag) {
        this.context = context;
        alarmMode = true;
        this.alarmRecords = urls;

    }

    /**
     * The char argument only selects this overload; its value is never read.
     */
    public PhotoViewAdapter(Context context, List<LocalRec> records, char flag) {
        this.localRecords = records;
        this.context = context;
        localMode = true;
    }

    @Override
    public int getCount() {
        if(localMode){
            return localRecords.size();
        }else if(alarmMode){
            return alarmRecords.size();
        }else {
            return filePaths.size();
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page object is the View returned by instantiateItem, so an identity comparison
        // matches them.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.e("PhotoViewAdapter", "instantiateItem: " + localMode );
        View view;
        if (localMode) {
            // Video records get a layered page: the photo first, then a play icon, then a
            // full-size cover on top.
            if (localRecords.get(position).type == LocalRec.Type.TypeVideo) {
                currentPhotoView = new PhotoView(context);
                currentPhotoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                RelativeLayout parent = new RelativeLayout(context);
                parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Read at creation time, so changing it affects only pages built afterwards, such
                // as those rebuilt after notifyDataSetChanged.
                if(hidePhotoView){
                    currentPhotoView.setVisibility(View.GONE);
                }
                // Index 0 keeps the photo beneath the icon and cover added after it, since
                // RelativeLayout draws later children on top.
                parent.addView(currentPhotoView,0);
                ImageView iv = new ImageView(context);
                iv.setImageResource(R.drawable.button_play_lager);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                iv.setLayoutParams(layoutParams);
                parent.addView(iv);
                View coverView = new View(context);
                RelativeLayout.LayoutParams coverlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                coverView.setBackgroundColor(context.getResources().getColor(R.color.videocoverblack));
                coverView.setLayoutParams(coverlayoutParams);
                parent.addView(coverView);
                container.addView(parent);
                iv.setVisibility(View.VISIBLE);
                // playListener is called without a null check, so it must be set before a video
                // page is tapped. The captured position picks which record is played.
                currentPhotoView.setPhotoClicked(new OnPhotoClickListener() {
                    @Override
                    public void onPhotoClicked() {
                        playListener.play(localRecords.get(position));
                    }
                });
                currentPhotoView.setUrlFromFile(localRecords.get(position).file.getPath());
                view = parent;
            } else {
                currentPhotoView = new PhotoView(context);
                currentPhotoView.setPhotoClicked(photoClickListener);
                currentPhotoView.setUrlFromFile(localRecords.get(position).file.getPath());
                currentPhotoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(currentPhotoView);
                view = currentPhotoView;
            }
        } else if (alarmMode) {
            view = LayoutInflater.from(context).inflate(R.layout.item_msg_pic, null);
            currentPhotoView = (PhotoView) view.findViewById(R.id.iv_photo);
            TextView tx_id = (TextView) view.findViewById(R.id.tx_id);
            TextView tx_type = (TextView) view.findViewById(R.id.tx_type);
            TextView tx_time = (TextView) view.findViewById(R.id.tx_time);
            ImageView downloadImage = (ImageView) view.findViewById(R.id.iv_download);
            // alarmTime is a string parsed as a long twice, once for the date text and once for
            // the time text; a non-numeric value throws NumberFormatException.
            tx_time.setText(Utils.ConvertDateByLong(Long.parseLong(alarmRecords.get(position).alarmTime)) + " "
                    + Utils.ConvertTimeByLong2(Long.parseLong(alarmRecords.get(position).alarmTime)));
            tx_id.setText(Utils.getDeviceName(alarmRecords.get(position).deviceId));
            // Maps each alarm type code to a label. Codes 1 and 6 swap the device label for the
            // record's name, and 40 and 42 swap it for the sensor name, each only when that name
            // is non-empty.
            switch (alarmRecords.get(position).alarmType) {
                case 8: {
                    tx_type.setText(R.string.defence);
                }

                break;
                case 6: {
                    tx_type.setText(R.string.low_voltage_alarm);
                    if (!TextUtils.isEmpty(alarmRecords.get(position).name)) {
                        tx_id.setText(alarmRecords.get(position).name);
                    }
                }

                break;
                case 9: {
                    tx_type.setText(R.string.no_defence);
                }

                break;
                case 1: {
                    tx_type.setText(R.string.allarm_type1);
                    if (!TextUtils.isEmpty(alarmRecords.get(position).name)) {
                        tx_id.setText(alarmRecords.get(position).name);
                    }
                }

                break;
                case 2: {
                    tx_type.setText(R.string.allarm_type2);
                }

                break;
                case 3: {
                    tx_type.setText(R.string.allarm_type3);
                }

                break;
                case 5: {
                    tx_type.setText(R.string.allarm_type5);
                }

                break;
                case 7:
                case 45:
                    tx_type.setText(R.string.allarm_type4);
                    break;
                case 10: {
                    tx_type.setText(R.string.battery_low_alarm);
                }
                break;
                case 13:
                case 54:
                    tx_type.setText(R.string.guest_coming);
                    break;
                case 40:
                    if (!TextUtils.isEmpty(alarmRecords.get(position).sensorName)) {
                        tx_id.setText(alarmRecords.get(position).sensorName);
                    }
                    tx_type.setText(R.string.alarm_type40);
                    break;
                case 41:
                    tx_type.setText(R.string.alarm_type41);
                    break;
                case 42:
                    if (!TextUtils.isEmpty(alarmRecords.get(position).sensorName)) {
                        tx_id.setText(alarmRecords.get(position).sensorName);
                    }
                    tx_type.setText(R.string.door_alarm);
                    break;
                case 43:
                    tx_type.setText(R.string.alarm_type43);
                    break;
                case 44:
                    tx_type.setText(R.string.alarm_type44);
                    break;
                case 15:
                    tx_type.setText(R.string.record_failed);
                    break;

                default:
                    // An unlisted code is shown as its number.
                    tx_type.setText(String.valueOf(alarmRecords.get(position).alarmType));
                    break;
            }
            // Download copies the alarm picture to the screenshot folder under the current time in
            // milliseconds plus ".jpg". It then asks Utils to save that file to the gallery and
            // broadcasts a media scan request for it.
            downloadImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(context, R.string.start_down, Toast.LENGTH_LONG).show();
                    Date d = new Date();
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
                    String path1 = AppConfig.Relese.SCREENSHORT + File.separator
                            + d.getTime() + ".jpg";
                    File nowFile = new File(path1);
                    int i = Utils.copyfile(new File(alarmRecords.get(position).alarmPictruePath), nowFile, false, false);
                    // Only a copy result of 1 counts as success; any other value shows the failure
                    // message without trying the gallery.
                    if (i == 1) {
                        boolean isSuccess = Utils.saveImgToGallery(path1);
                        if (isSuccess) {
                            T.showShort(context, context.getResources().getString(R.string.vas_message_download_success) + AppConfig.Relese.SCREENSHORT);
                            Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(nowFile.getAbsolutePath()));
                            context.sendBroadcast(intent1);
                        } else {
                            T.showShort(context, context.getResources().getString(R.string.playback_download_failed));
                        }
                    } else {
                        T.showShort(context, context.getResources().getString(R.string.playback_download_failed));
                    }


                }

            });
            currentPhotoView.setPhotoClicked(photoClickListener);
            currentPhotoView.setUrlFromFile(alarmRecords.get(position).alarmPictruePath);
            // The inflated view is the page object, so destroyItem removes the whole layout.
            container.addView(view);
        } else {
            currentPhotoView = new PhotoView(context);
            currentPhotoView.setPhotoClicked(photoClickListener);
            currentPhotoView.setUrlFromFile(filePaths.get(position));
            currentPhotoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(currentPhotoView);
            view = currentPhotoView;
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is treated as changed, so each notifyDataSetChanged destroys and recreates
        // all live pages from the current lists and fields.
        return POSITION_NONE;
    }

    /**
     * Handed to every non-video page when it is built; assigning it later does not reach pages
     * that already exist.
     */
    public OnPhotoClickListener photoClickListener;
    public boolean hidePhotoView = false;


    public OnPlayListener playListener;

    /**
     * Receives the local record whose video page was tapped.
     */
    public interface OnPlayListener {
        void play(LocalRec localRecode);
    }

}
