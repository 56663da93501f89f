/*
 * Shows scanned Wi-Fi networks as RecyclerView rows. Each row has the SSID, a signal-strength
 * icon, an optional security icon, a mark on the network named by nowWifi, and a divider below
 * every row except the last. Each bind works out the security kind from the scan's capability
 * string. A tap passes the SSID, that kind, the Utils.is5GWifi result for its frequency and the
 * Utils.isWifiOpen result to the ChooseWifiAdapterListener. setNowWifis swaps in a new scan list
 * and redraws every row.
 */
package com.landalia.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.utils.Utils;

import java.util.List;

public class ChooseWifiAdapter extends RecyclerView.Adapter<ChooseWifiAdapter.WifiHolder> {

    private Context context;
    private WifiManager wifiManager;
    /**
     * Backing list, held by reference; its size is the item count.
     */
    private List<ScanResult> scanResults;
    /**
     * SSID whose row gets the choose_img mark; when null or empty, no row is marked.
     */
    private String nowWifi;
    /**
     * Fixed for the adapter's lifetime because no setter exists. When false, the security icon is
     * removed from the layout and the name gets a 17 dp left margin instead.
     */
    private boolean isShowEncryption;//是否显示加密信息

    private ChooseWifiAdapterListener listener;

    public ChooseWifiAdapter(Context context, List<ScanResult> scanResults, String nowWifi, boolean isShowEncryption) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.scanResults = scanResults;
        this.nowWifi = nowWifi;
        this.isShowEncryption = isShowEncryption;
    }

    public void setChooseWifiAdapterListener(ChooseWifiAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return scanResults.size();
    }

    @Override
    public WifiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_wifi_item, parent, false);
        WifiHolder holder = new WifiHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(WifiHolder holder, int position) {
        if (holder != null) {
            final ScanResult result = scanResults.get(position);
            // Security kind is 0, 1 or 2, as returned by getEncryption.
            final int encryption = getEncryption(result.capabilities);
            final boolean isWifiEncrypt = Utils.isWifiOpen(result);//wifi是否加密
            // INVISIBLE keeps the icon's space on open networks, so names stay aligned with
            // secured rows. GONE frees that space, and the margin below then sets the name's
            // offset.
            if (isShowEncryption) {
                if (encryption > 0) {
                    holder.wifiType.setVisibility(View.VISIBLE);
                } else {
                    holder.wifiType.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.wifiType.setVisibility(View.GONE);
                // The cast requires the name view's parent in list_wifi_item to be a
                // RelativeLayout; Utils.dip2px turns 17 dp into pixels.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
                layoutParams.setMargins(Utils.dip2px(context, 17), 0, 0, 0);
                holder.name.setLayoutParams(layoutParams);
            }
            holder.name.setText(result.SSID);
            // Hidden first on every bind, because a recycled holder may still show the mark from
            // another network.
            holder.chooseImg.setVisibility(View.GONE);
            if (nowWifi != null && !nowWifi.equals("")) {
                if (result.SSID.equals(nowWifi)) {//当前链接的wifi，显示衔接图标
                    holder.chooseImg.setVisibility(View.VISIBLE);
                }
            }
            // Buckets the RSSI into levels 0 to 3, which map to ic_strength1 through ic_strength4.
            int level = WifiManager.calculateSignalLevel(result.level, 4);
            switch (level) {
                case 0:
                    holder.wifiStrength.setImageResource(R.drawable.ic_strength1);
                    break;
                case 1:
                    holder.wifiStrength.setImageResource(R.drawable.ic_strength2);
                    break;
                case 2:
                    holder.wifiStrength.setImageResource(R.drawable.ic_strength3);
                    break;
                case 3:
                    holder.wifiStrength.setImageResource(R.drawable.ic_strength4);
                    break;
                case 4:
                    holder.wifiStrength.setImageResource(R.drawable.ic_strength4);
                    break;
            }
            // Only the last row hides its divider. This is recomputed on every bind because
            // holders move between positions.
            if (position == scanResults.size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            // result, encryption and isWifiEncrypt are final locals captured for this bind, so a
            // tap reports the scan entry the row currently shows.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.wifiItemClick(result.SSID, encryption, Utils.is5GWifi(result.frequency),
                                isWifiEncrypt);
                    }
                }
            });
        }

    }


    /**
     * Matches by substring and checks WEP first. "[WEP]" gives 1; "[WPA2-PSK-CCMP][ESS]" gives 2
     * because WPA2 contains WPA; "[ESS]" gives 0. Only the all-upper and all-lower spellings are
     * checked.
     */
    private int getEncryption(String capabilities) {
        if (capabilities.contains("WEP") || capabilities.contains("wep")) {
            return 1;
        } else if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
            return 2;
        }
        return 0;
    }

    /**
     * Replaces the whole list and rebinds every row. nowWifi and isShowEncryption keep the values
     * given to the constructor.
     */
    public void setNowWifis(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
        notifyDataSetChanged();
    }

    public class WifiHolder extends RecyclerView.ViewHolder {
        public ImageView wifiType, chooseImg, wifiStrength;
        public TextView name;
        public View line, view;

        public WifiHolder(View v) {
            super(v);
            view = v;
            wifiType = (ImageView) v.findViewById(R.id.wifi_type);
            name = (TextView) v.findViewById(R.id.name);
            chooseImg = (ImageView) v.findViewById(R.id.choose_img);
            wifiStrength = (ImageView) v.findViewById(R.id.wifi_strength);
            line = v.findViewById(R.id.line);
        }
    }

    /**
     * Receives the tapped network's SSID, security kind (0, 1 or 2) and the two Utils results
     * computed for it.
     */
    public interface ChooseWifiAdapterListener {
        public void wifiItemClick(String ssid, int encryption, boolean is5g, boolean isWifiEncrypt);
    }
}
