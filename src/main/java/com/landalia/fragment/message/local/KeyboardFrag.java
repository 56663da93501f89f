/*
 * Keeps records, the list the AlarmRecordAdapter was built on, filled from DataManager for the
 * account in NpcCommon.mThreeNum. reload refills that list in place; it runs when the view is
 * created, on either broadcast, and after clearing. The clear button lives outside the fragment
 * and is shown or hidden through OnClearMessageListener. A listener set later sees the current
 * state only when checkEntryData or reload runs again.
 */
package com.landalia.fragment.message.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.adapter.AlarmRecordAdapter;
import com.landalia.data.AlarmRecord;
import com.landalia.data.DataManager;
import com.landalia.fragment.BaseFragment;
import com.landalia.global.NpcCommon;
import com.landalia.listener.OnClearMessageListener;
import com.landalia.service.LoadImageService;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.valtatro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 本地消息(报警记录)的fragment。新报警(REFRESH_ALARM_RECORD)和下载好的报警图片
 * (REFRESH_ALARM_MESSAGE)都会刷新列表；打开时让 LoadImageService 补下还没下载的图片。
 */
public class KeyboardFrag extends BaseFragment {
    private ListView lvAlarm;
    private TextView txNoAlarm;
    private AlarmRecordAdapter adapter;
    /**
     * The adapter is given this same list object, so the list is cleared and refilled but never
     * replaced.
     */
    private final List<AlarmRecord> records = new ArrayList<>();
    private OnClearMessageListener onClearMessageListener;
    private boolean isRegFilter = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keyboard, container, false);
        lvAlarm = (ListView) view.findViewById(R.id.lv_alarm_record);
        txNoAlarm = (TextView) view.findViewById(R.id.tx_no_alarm);
        adapter = new AlarmRecordAdapter(getActivity(), records);
        lvAlarm.setAdapter(adapter);
        // The list is loaded first; broadcasts are received only once regFilter has run.
        reload();
        regFilter();
        getActivity().startService(new Intent(getActivity(), LoadImageService.class).putExtra("deviceAll", true));
        return view;
    }

    private void reload() {
        records.clear();
        records.addAll(DataManager.findAlarmRecordByActiveUser(getActivity(), NpcCommon.mThreeNum));
        adapter.updateData();
        txNoAlarm.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        // While the tab is hidden, the clear button is left as it is.
        if (!isHidden()) {
            checkEntryData();
        }
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtatro.REFRESH_ALARM_RECORD");
        filter.addAction("com.valtatro.REFRESH_ALARM_MESSAGE");
        getActivity().registerReceiver(receiver, filter);
        isRegFilter = true;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions lead to the same full reload from the database; the intent's contents
            // are not read.
            reload();
        }
    };

    public void setOnClearMessageListener(OnClearMessageListener onClearMessageListener) {
        this.onClearMessageListener = onClearMessageListener;
    }

    /**
     * 有记录时显示清空按钮
     */
    public void checkEntryData() {
        // Without a listener, nothing is shown or hidden.
        if (onClearMessageListener != null) {
            if (records.size() > 0) {
                onClearMessageListener.onShowClearBtn();
            } else {
                onClearMessageListener.onHideClearBtn();
            }
        }
    }

    /**
     * 确认后删除本账号的全部报警记录和已下载的报警图片
     */
    public void onClearAllMsg() {
        // An empty list only shows a toast for 2000 ms; no dialog opens.
        if (records.isEmpty()) {
            T.show(getActivity(), Utils.getStringForId(R.string.no_alarm_record), 2000);
            return;
        }
        final ConfirmOrCancelDialog dialog = new ConfirmOrCancelDialog(getActivity());
        dialog.setTitle(getResources().getString(R.string.sure_to_empty));
        dialog.setOnYesClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Picture files are deleted using the in-memory records before the database rows
                // go and reload replaces the list, because afterwards their paths are no longer
                // known. The result of delete is ignored, so a missing file does not stop the
                // rest.
                for (AlarmRecord record : records) {
                    if (!TextUtils.isEmpty(record.alarmPictruePath)) {
                        new File(record.alarmPictruePath).delete();
                    }
                }
                DataManager.clearAlarmRecordByActiveUser(getActivity(), NpcCommon.mThreeNum);
                reload();
            }
        });
        dialog.setOnNoClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        // Unregistered after super.onDestroyView, while getActivity() still returns the activity.
        super.onDestroyView();
        if (isRegFilter) {
            getActivity().unregisterReceiver(receiver);
            isRegFilter = false;
        }
    }
}
