/*
 * Shows a Wi-Fi scan as a vertical list. filter drops networks with no name and, when the flags
 * ask, 5 GHz networks and hotspot names, then keeps one result per SSID with the highest level.
 * setNowWifis builds a new ChooseWifiAdapter for each scan with the connected network name and the
 * encryption flag, and attaches the same listener again, so an open dialog can be refreshed in
 * place. The three flags are fixed at construction.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.adapter.ChooseWifiAdapter;
import com.landalia.utils.ApUtils;
import com.landalia.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the scanned Wi-Fi networks (one row per name, the strongest signal) for the user to pick;
 * the pick goes to the ChooseWifiAdapterListener. 5 GHz networks and device hotspots can be left
 * out.
 */
public class ChooseWifiDialog extends Dialog {
    private Context context;
    private RecyclerView rv_wifi;
    private TextView tx_cancel;
    private boolean isShowEncryption, isHide5G, isHideApWifi;
    private ChooseWifiAdapter.ChooseWifiAdapterListener listener;

    public ChooseWifiDialog(Context context, List<ScanResult> scanResults, String nowWifi, boolean isShowEncryption,
                            boolean isHide5G, boolean isHideApWifi, ChooseWifiAdapter.ChooseWifiAdapterListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.isShowEncryption = isShowEncryption;
        this.isHide5G = isHide5G;
        this.isHideApWifi = isHideApWifi;
        this.listener = listener;
        setContentView(R.layout.dialog_choose_wifi);
        rv_wifi = (RecyclerView) findViewById(R.id.rv_wifi);
        tx_cancel = (TextView) findViewById(R.id.tx_cancel);
        rv_wifi.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        tx_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The constructor shows the first scan through the same path later refreshes use.
        setNowWifis(scanResults, nowWifi);
    }

    /**
     * Shows a new scan; nowWifi (may be "") is marked as the connected network.
     */
    public void setNowWifis(List<ScanResult> scanResults, String nowWifi) {
        // A fresh adapter is made on every call, so the listener must be set again each time.
        ChooseWifiAdapter adapter = new ChooseWifiAdapter(context, filter(scanResults), nowWifi, isShowEncryption);
        adapter.setChooseWifiAdapterListener(listener);
        rv_wifi.setAdapter(adapter);
    }

    private List<ScanResult> filter(List<ScanResult> scanResults) {
        // LinkedHashMap keeps each name at the place it was first seen, even when a stronger
        // result replaces it.
        Map<String, ScanResult> byName = new LinkedHashMap<String, ScanResult>();
        // A null list yields an empty list rather than an error.
        if (scanResults != null) {
            for (ScanResult r : scanResults) {
                if (TextUtils.isEmpty(r.SSID) || (isHide5G && Utils.is5GWifi(r.frequency))
                        || (isHideApWifi && ApUtils.isApWifi(r.SSID))) {
                    continue;
                }
                ScanResult old = byName.get(r.SSID);
                // Higher level is stronger, so -70 replaces -82. On equal levels the earlier
                // result stays.
                if (old == null || r.level > old.level) {
                    byName.put(r.SSID, r);
                }
            }
        }
        return new ArrayList<ScanResult>(byName.values());
    }
}
