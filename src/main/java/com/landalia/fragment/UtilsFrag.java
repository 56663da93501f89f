/*
 * Runs the gallery toolbar (select, cancel, select all, delete), the empty-state label and the
 * current FilterOption. GalleryAdapter holds the records, the selection and the delete dialog. The
 * adapter's header row calls back through headerClickListener to open the device or day drop-down.
 * Each choice builds a new FilterOption and hands it to the adapter. refresh re-reads the records
 * when the fragment resumes or is shown, and a PHOTO_NEED_REFRESH broadcast removes one record.
 * Both paths end in updateEmptyState, so the buttons match the list. The adapter is built with
 * this fragment, and startSelectMode and both initDefaultSelectDevice overloads are public for
 * outside callers.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.adapter.GalleryAdapter;
import com.landalia.adapter.ImageBrowserAdapter;
import com.landalia.data.Contact;
import com.landalia.entity.DropDownItemBean;
import com.landalia.entity.FilterOption;
import com.landalia.entity.LocalRec;
import com.landalia.global.FList;
import com.landalia.widget.DropDownPopupWindow;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The gallery tab: the snapshots and recordings on the phone by day, filtered by device and day,
 * with a selection mode to delete several at once. The list is read again whenever the tab shows
 * and when the viewer deleted a file.
 */
public class UtilsFrag extends BaseFragment implements View.OnClickListener {
    private GalleryAdapter galleryAdapter;
    private TextView tvSelect;
    private TextView tvCancel;
    private TextView tvSelectAll;
    private TextView tvNoPicture;
    private RelativeLayout rlDel;
    private GalleryAdapter.HeaderViewHolder headerHolder;
    /**
     * An empty device id or an empty time means no filter on that axis. filter replaces the whole
     * object and never edits it.
     */
    private FilterOption filterOption = new FilterOption("", "");
    /**
     * Holds the state of the select-all toggle. It is reset to false whenever selection mode
     * starts, so the first tap on select all selects everything.
     */
    private boolean allSelected;
    /**
     * Set once the receiver is registered, so onDestroyView unregisters it only once.
     * Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean isRegFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_utils, container, false);
        tvSelect = (TextView) view.findViewById(R.id.tv_select);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvSelectAll = (TextView) view.findViewById(R.id.tv_select_all);
        tvNoPicture = (TextView) view.findViewById(R.id.tv_no_picture);
        rlDel = (RelativeLayout) view.findViewById(R.id.rl_del);
        RecyclerView rvGallery = (RecyclerView) view.findViewById(R.id.rv_gallery);
        tvSelect.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        rlDel.setOnClickListener(this);
        galleryAdapter = new GalleryAdapter(getActivity(), this);
        galleryAdapter.setOnHeaderClickListener(headerClickListener);
        rvGallery.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvGallery.setAdapter(galleryAdapter);
        // Each of these calls uses the adapter, so it must already exist. The view starts outside
        // selection mode, then shows either the empty label or the select button.
        hideSelModeView();
        updateEmptyState();
        regFilter();
        return view;
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.PHOTO_NEED_REFRESH");
        // Registered on the activity, so the receiver keeps listening while the tab is hidden
        // until onDestroyView removes it.
        getActivity().registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.valtatro.PHOTO_NEED_REFRESH".equals(intent.getAction())) {
                // Only the record named in the extra is removed from the adapter; the folders are
                // not read again here.
                galleryAdapter.notifyDelImgByRec((LocalRec) intent.getSerializableExtra("currentLocalRec"));
                updateEmptyState();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab is not reloaded here; onHiddenChanged reloads it when it is shown.
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /** reads the folders again (new snapshots and recordings) and shows them */
    public void refresh() {
        // refresh is public and can be called before onCreateView has built the adapter; in that
        // case it does nothing.
        if (galleryAdapter == null) {
            return;
        }
        galleryAdapter.getAllLocalRec();
        galleryAdapter.notifyChange();
        updateEmptyState();
    }

    private void updateEmptyState() {
        // With no records, the fragment leaves selection mode, hides the select button and shows
        // the no-picture label.
        if (galleryAdapter.getReclistAll().isEmpty()) {
            hideSelModeView();
            hideSelBtn();
            showNoPicture();
        } else {
            hideNoPicture();
            // While the user is selecting, the select button stays hidden, so a refresh cannot
            // bring it back next to cancel.
            if (!galleryAdapter.isSelectMode()) {
                showSelBtn();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select:
                startSelectMode(null);
                break;
            case R.id.tv_cancel:
                // Leaves selection mode in the adapter first, then hides the selection controls
                // and restores the select button.
                galleryAdapter.existSelectMode();
                hideSelModeView();
                showSelBtn();
                break;
            case R.id.tv_select_all:
                // Each tap switches between selecting every item and clearing the selection; the
                // label names the next action.
                allSelected = !allSelected;
                if (allSelected) {
                    galleryAdapter.selecteAll();
                } else {
                    galleryAdapter.cancelSelectAll();
                }
                tvSelectAll.setText(allSelected ? R.string.cancel_select_all : R.string.select_all);
                break;
            case R.id.rl_del:
                // Deleting, and confirming the delete, are left to the adapter.
                galleryAdapter.showDelDialog();
                break;
            default:
                break;
        }
    }

    /** selection mode, with the long-pressed item marked (none when shot is null) */
    public void startSelectMode(ImageBrowserAdapter.ScreenShotImage shot) {
        // A null shot, which comes from the select button, starts with nothing marked. A
        // long-pressed item is passed in so that it starts selected.
        if (shot == null) {
            galleryAdapter.setSelMode();
        } else {
            galleryAdapter.setSelMode(shot);
        }
        allSelected = false;
        hideSelBtn();
        tvCancel.setVisibility(View.VISIBLE);
        tvSelectAll.setText(R.string.select_all);
        tvSelectAll.setVisibility(View.VISIBLE);
        rlDel.setVisibility(View.VISIBLE);
    }

    private final GalleryAdapter.OnHeaderClickListener headerClickListener = new GalleryAdapter.OnHeaderClickListener() {
        @Override
        public void onLeftClick(GalleryAdapter.HeaderViewHolder view, View left, View right) {
            showDeviceFilter(view);
        }

        @Override
        public void onRightClick(GalleryAdapter.HeaderViewHolder view, View right, View left) {
            showTimeFilter(view);
        }
    };

    /** all devices, or one of the devices that have pictures or videos */
    private void showDeviceFilter(final GalleryAdapter.HeaderViewHolder holder) {
        List<DropDownItemBean> items = new ArrayList<>();
        // The first entry, all devices, is checked when no device filter is set.
        items.add(new DropDownItemBean(getString(R.string.all_device), TextUtils.isEmpty(filterOption.getFilterDeviceId())));
        List<String> ids = new ArrayList<>();
        for (LocalRec rec : galleryAdapter.getReclistAll()) {
            String id = rec.getContactId();
            // Records with an empty contact id get no entry, and a repeated id gets only one. For
            // example, records of devices A, A and B plus one with no id give the list: all
            // devices, A, B.
            if (!TextUtils.isEmpty(id) && !ids.contains(id)) {
                ids.add(id);
                // An entry is checked when it is the device currently filtered on.
                DropDownItemBean item = new DropDownItemBean(deviceName(id), id.equals(filterOption.getFilterDeviceId()));
                item.setDeviceId(id);
                items.add(item);
            }
        }
        DropDownPopupWindow popupWindow = new DropDownPopupWindow(getActivity(), 1);
        popupWindow.setDropDownData(items);
        popupWindow.setDropDwonItemClickListener(new DropDownPopupWindow.OnDropDwonItemClickListener() {
            @Override
            public void onItemClick(DropDownItemBean itemBean, int position) {
                holder.tvFilter1.setText(itemBean.getItemName());
                // The all-devices entry has no device id; mapping it to the empty id clears the
                // device filter and keeps the day filter.
                filter(itemBean.getDeviceId() == null ? "" : itemBean.getDeviceId(), filterOption.getFilterTime());
            }
        });
        popupWindow.showAsDropDown(holder.parentView);
    }

    /** a calendar with the days that have pictures or videos marked */
    private void showTimeFilter(final GalleryAdapter.HeaderViewHolder holder) {
        String time = filterOption.getFilterTime();
        // With no day chosen, the calendar opens with the KEY_ISNULL marker instead of a date.
        final DropDownPopupWindow popupWindow = new DropDownPopupWindow(getActivity(), 0,
                TextUtils.isEmpty(time) ? DropDownPopupWindow.KEY_ISNULL : time);
        // Days are marked from the records of the current filter's device id, which is empty when
        // no device is filtered.
        popupWindow.markSpecialDate(galleryAdapter.getLocalRecDateListByDeviceId(filterOption.getFilterDeviceId()));
        popupWindow.setOnDateChangeListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // CalendarDay counts months from 0, hence the +1. Month index 0 with day 5 gives
                // the four-digit year followed by -01-05.
                String day = String.format(Locale.US, "%04d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDay());
                popupWindow.dismiss();
                holder.tvFilter2.setText(day);
                filter(filterOption.getFilterDeviceId(), day);
            }
        });
        popupWindow.setCancelDateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the day keeps the device filter and filters by device only.
                holder.tvFilter2.setText(R.string.filter_time_no);
                filter(filterOption.getFilterDeviceId(), "");
            }
        });
        popupWindow.showAsDropDown(holder.parentView);
    }

    private void filter(String deviceId, String time) {
        // A new FilterOption is built for every change, so both axes must be passed in; each
        // caller copies the other axis from the current option.
        filterOption = new FilterOption(deviceId, time);
        galleryAdapter.filteNotifyChange(filterOption);
    }

    private String deviceName(String deviceId) {
        Contact contact = FList.getInstance().isContact(deviceId);
        // A device with no matching contact shows its raw id.
        return contact != null ? contact.getContactName() : deviceId;
    }

    public void initDefaultSelectDevice(GalleryAdapter.HeaderViewHolder holder) {
        // Keeps the header so the no-argument overload can reset its label later.
        headerHolder = holder;
        String id = filterOption.getFilterDeviceId();
        holder.tvFilter1.setText(TextUtils.isEmpty(id) ? getString(R.string.all_device) : deviceName(id));
    }

    /** the filtered device has nothing left: all devices again */
    public void initDefaultSelectDevice() {
        // Drops the device filter but keeps the chosen day, then relabels the header if one was
        // bound.
        filter("", filterOption.getFilterTime());
        if (headerHolder != null) {
            initDefaultSelectDevice(headerHolder);
        }
    }

    public void showSelBtn() {
        tvSelect.setVisibility(View.VISIBLE);
    }

    public void hideSelBtn() {
        tvSelect.setVisibility(View.GONE);
    }

    public void hideCancelBtn() {
        tvCancel.setVisibility(View.GONE);
    }

    public void hideDelRel() {
        rlDel.setVisibility(View.GONE);
    }

    public void hideSelModeView() {
        // Also takes the adapter out of selection mode, so this call ends a selection rather than
        // only hiding its controls.
        galleryAdapter.setSelectMode(false);
        hideCancelBtn();
        hideDelRel();
        tvSelectAll.setVisibility(View.GONE);
    }

    public void showNoPicture() {
        tvNoPicture.setVisibility(View.VISIBLE);
    }

    public void hideNoPicture() {
        tvNoPicture.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        if (isRegFilter) {
            getActivity().unregisterReceiver(receiver);
            isRegFilter = false;
        }
        super.onDestroyView();
    }
}
