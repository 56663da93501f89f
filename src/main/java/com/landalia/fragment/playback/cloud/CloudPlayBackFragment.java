/*
 * initData asks the presenter for the days with clips. initDatePickerData marks those days and,
 * the first time, picks one and asks for its clips. A day's clips arrive through savePlayBackReslt
 * and showTimeRuler, which cache them, fill the list and start playback. The current day is held
 * in requestTime, which the presenter reads through getRequestTime. Days already fetched are kept
 * in results, so choosing one again needs no request. playing is the clip in the player: the
 * adapter highlights it, and the download button sends its begin and end to the presenter.
 */
package com.landalia.fragment.playback.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtatro.R;
import com.cydara.entity.VasPlayBackListResult;
import com.cydara.entity.VasPlaybackableResult;
import com.landalia.data.Contact;
import com.landalia.interfac.BaseMvpFragment;
import com.landalia.interfac.BasePresenter;
import com.landalia.utils.T;
import com.landalia.widget.DropDownPopupWindow;
import com.pili.pldroid.player.widget.PLVideoView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Cloud playback of one device: the days with clips are marked in a calendar, the clips of the
 * chosen day are listed by time and the newest one plays; the playing clip can be downloaded.
 */
public class CloudPlayBackFragment extends BaseMvpFragment implements CloudPlayBackContact.ICloudBackView, View.OnClickListener {
    private Contact contact;
    private OnCloudPlaybackListener onCloudPlaybackListener;
    /**
     * Built with this fragment as its view during field initialisation, before any views are
     * bound; showLoadding and hideLoadding check for null for that reason.
     */
    private final CloudPlayBackContact.ICloudBackPresenter presenter = new CloudBackPresenterImpl(this);
    private PLVideoView pvPlay;
    private TextView tvDate;
    private TextView tvDownload;
    private TextView tvNoCloud;
    private ProgressBar pbLoading;
    private ListView lvClips;
    private final ClipAdapter clipAdapter = new ClipAdapter();
    /**
     * Shared by the item-click listener and ClipAdapter; only showTimeRuler replaces its contents.
     */
    private final List<VasPlayBackListResult> clips = new ArrayList<>();
    /** the clips of each day already asked for */
    private final Map<String, List<VasPlayBackListResult>> results = new HashMap<>();
    /**
     * yyyy-MM-dd strings taken from the day list, used to mark the calendar.
     */
    private final List<String> days = new ArrayList<>();
    /**
     * Null until the first day list arrives; initDatePickerData sets it only then.
     */
    private String requestTime;
    /**
     * Compared by reference in ClipAdapter, so the highlighted row is the very object passed to
     * play.
     */
    private VasPlayBackListResult playing;

    public interface OnCloudPlaybackListener {
        void onDownload();
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setOnCloudPlaybackListener(OnCloudPlaybackListener listener) {
        this.onCloudPlaybackListener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_cloud_playback;
    }

    @Override
    public void initView(View view) {
        pvPlay = (PLVideoView) view.findViewById(R.id.pv_cloud_play);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvDownload = (TextView) view.findViewById(R.id.tv_download);
        tvNoCloud = (TextView) view.findViewById(R.id.tv_no_cloud);
        pbLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
        lvClips = (ListView) view.findViewById(R.id.lv_clips);
        tvDate.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        lvClips.setAdapter(clipAdapter);
        lvClips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                play(clips.get(position));
            }
        });
        tvNoCloud.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        // Download stays disabled until a clip plays.
        tvDownload.setEnabled(false);
    }

    @Override
    public void initData() {
        presenter.getPlaybackableList();
    }

    @Override
    protected BasePresenter bindPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date:
                showDatePicker();
                break;
            case R.id.tv_download:
                if (playing != null) {
                    presenter.getDownloadUrl(playing.getBegin(), playing.getEnd());
                }
                break;
            default:
                break;
        }
    }

    /** a calendar with the days that have clips marked; a cached day shows at once */
    private void showDatePicker() {
        final DropDownPopupWindow popupWindow = new DropDownPopupWindow(getActivity(), 0,
                TextUtils.isEmpty(requestTime) ? DropDownPopupWindow.KEY_ISNULL : requestTime);
        popupWindow.markSpecialDate(days);
        popupWindow.setOnDateChangeListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                popupWindow.dismiss();
                // CalendarDay counts months from 0, hence the +1, giving the same yyyy-MM-dd form
                // used as the cache key.
                requestTime = String.format(Locale.US, "%04d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDay());
                List<VasPlayBackListResult> cached = results.get(requestTime);
                // A cached non-empty day plays its last clip at once. An empty or unknown day is
                // asked for again through the presenter, which reads the new requestTime.
                if (cached != null && !cached.isEmpty()) {
                    updateDatePickerText(requestTime);
                    showTimeRuler(cached.get(cached.size() - 1), cached);
                } else {
                    presenter.getCloudBackByTime();
                }
            }
        });
        popupWindow.showAsDropDown(tvDate);
    }

    private void play(VasPlayBackListResult clip) {
        playing = clip;
        // Redraws the rows so the highlight moves to the new clip.
        clipAdapter.notifyDataSetChanged();
        tvDownload.setEnabled(true);
        pvPlay.setVideoPath(clip.getUrl());
        pvPlay.start();
    }

    public void pausePlay() {
        // Does nothing before initView has bound the player, or when nothing is playing.
        if (pvPlay != null && pvPlay.isPlaying()) {
            pvPlay.pause();
        }
    }

    @Override
    public String getContactId() {
        // With no contact set, the presenter gets an empty id.
        return contact == null ? "" : contact.getRealContactID();
    }

    @Override
    public String getRequestTime() {
        return requestTime;
    }

    @Override
    public Context getFrgContext() {
        return getActivity();
    }

    @Override
    public String getStringByResId(int resId) {
        return mContext.getString(resId);
    }

    @Override
    public void showLoadding() {
        if (pbLoading != null) {
            pbLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoadding() {
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMsg(String msg) {
        T.showShort(mContext, msg);
    }

    /** marks the days with clips and asks for the newest of them (today when there is none) */
    @Override
    public void initDatePickerData(List<VasPlaybackableResult> list) {
        days.clear();
        for (VasPlaybackableResult day : list) {
            days.add(day.getDate());
        }
        // Only the first day list picks a day; later lists only re-mark the calendar and keep the
        // user's choice.
        if (requestTime == null) {
            String newest = null;
            for (String day : days) {
                // Zero-padded yyyy-MM-dd strings sort in date order, so the greatest string is the
                // latest day; for example, month 09 sorts before 10 character by character.
                if (newest == null || day.compareTo(newest) > 0) {
                    newest = day;
                }
            }
            // With no days at all, today is used, formatted the same way in the phone's time zone.
            requestTime = newest != null ? newest : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            updateDatePickerText(requestTime);
            presenter.getCloudBackByTime();
        }
    }

    @Override
    public void updateDatePickerText(String time) {
        tvDate.setText(time);
    }

    /** keeps the day's clips, so the day shows at once when chosen again */
    @Override
    public void savePlayBackReslt(String time, List<VasPlayBackListResult> list) {
        // A later answer for the same day replaces the cached list.
        results.put(time, list);
    }

    @Override
    public void showTimeRuler(VasPlayBackListResult current, List<VasPlayBackListResult> list) {
        // The list is replaced before play, so the redraw inside play already shows the new day's
        // rows.
        clips.clear();
        clips.addAll(list);
        play(current);
    }

    @Override
    public void showNotCloudStoragePage() {
        tvNoCloud.setVisibility(View.VISIBLE);
        pvPlay.setVisibility(View.GONE);
        tvDate.setVisibility(View.GONE);
        lvClips.setVisibility(View.GONE);
        tvDownload.setVisibility(View.GONE);
    }

    @Override
    public void startRedPoint() {
        if (onCloudPlaybackListener != null) {
            onCloudPlaybackListener.onDownload();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the stream before the views are destroyed.
        pvPlay.stopPlayback();
        super.onDestroyView();
    }

    /** a clip as its start and end time of day */
    private class ClipAdapter extends BaseAdapter {
        private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);

        @Override
        public int getCount() {
            return clips.size();
        }

        @Override
        public VasPlayBackListResult getItem(int position) {
            return clips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_clip, parent, false);
            }
            VasPlayBackListResult clip = clips.get(position);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_clip_time);
            tvTime.setText(time(clip.getBegin()) + " - " + time(clip.getEnd()));
            convertView.setSelected(clip == playing);
            return convertView;
        }

        private String time(String seconds) {
            try {
                // The values are seconds since the epoch and are multiplied by 1000 for Date. For
                // example, 3600 becomes 3,600,000 ms, shown as a time of day in the phone's time
                // zone (01:00:00 in UTC).
                return format.format(new Date(Long.parseLong(seconds) * 1000));
            } catch (NumberFormatException e) {
                // A value that is not a number is shown unchanged.
                return seconds;
            }
        }
    }
}
