/*
 * Binds scanned Wi-Fi networks into list_pop_choose_wifi rows. Each row shows the SSID, a signal
 * icon, a mark on the network named by WifiUtils when the adapter was built, and a divider under
 * every row but the last. isShowEncryption starts false and nothing here changes it, so every bind
 * hides the security icon and gives the name a 17 dp left margin. A tap sends the SSID, security
 * kind, Utils.is5GWifi result and Utils.isWifiOpen result to the ChooseWifiListener.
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
import com.landalia.utils.WifiUtils;

import java.util.List;

public class ChooseWifiPopWindowAdapter extends RecyclerView.Adapter<ChooseWifiPopWindowAdapter.ViewHoler> {

    /**
     * Held by reference and never replaced here, so new scan results reach the rows only through
     * this same list object.
     */
    private List<ScanResult> scanResults;
    private WifiManager wifiManager;
    private String nowWifi;
    private Context context;
    private ChooseWifiListener listener;

    private boolean isShowEncryption = false;//默认不显示加密信息

    public ChooseWifiPopWindowAdapter(Context context, List<ScanResult> scanResults) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.scanResults = scanResults;
        // Read once at construction, so a later change of connection is not reflected until a new
        // adapter is built.
        nowWifi = WifiUtils.getInstance().getConnectWifiName();
    }

    @Override
    public ViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_pop_choose_wifi, parent, false);
        return new ViewHoler(view);
    }

    @Override
    public void onBindViewHolder(ViewHoler holer, final int position) {
        if (holer != null) {
            final ScanResult result = scanResults.get(position);
            // 0 means no match, 1 means WEP and 2 means WPA, as decided by getEncryption below.
            final int encryption = getEncryption(result.capabilities);
            final boolean isWifiEncrypt = Utils.isWifiOpen(result);
            if (isShowEncryption) {
                if (encryption > 0) {
                    holer.wifiType.setVisibility(View.VISIBLE);
                } else {
                    holer.wifiType.setVisibility(View.INVISIBLE);
                }
            } else {
                holer.wifiType.setVisibility(View.GONE);
                // The cast requires the name's parent in list_pop_choose_wifi to be a
                // RelativeLayout; the margin replaces the space the hidden icon would take.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holer.name.getLayoutParams();
                layoutParams.setMargins(Utils.dip2px(context, 17), 0, 0, 0);
                holer.name.setLayoutParams(layoutParams);
            }
            holer.name.setText(result.SSID);
            // Cleared on every bind so a recycled row cannot keep another network's mark.
            holer.chooseImg.setVisibility(View.GONE);
            // Marks the row whose SSID equals nowWifi, the network the phone is on. The check is
            // skipped when nowWifi is null or empty.
            if (nowWifi != null && !nowWifi.equals("")) {
                if (result.SSID.equals(nowWifi)) {//当前链接的wifi，显示衔接图标
                    holer.chooseImg.setVisibility(View.VISIBLE);
                }
            }
            // Four buckets, 0 to 3, are mapped to ic_strength1 through ic_strength4.
            int level = WifiManager.calculateSignalLevel(result.level, 4);
            switch (level) {
                case 0:
                    holer.wifiStrength.setImageResource(R.drawable.ic_strength1);
                    break;
                case 1:
                    holer.wifiStrength.setImageResource(R.drawable.ic_strength2);
                    break;
                case 2:
                    holer.wifiStrength.setImageResource(R.drawable.ic_strength3);
                    break;
                case 3:
                    holer.wifiStrength.setImageResource(R.drawable.ic_strength4);
                    break;
                case 4:
                    holer.wifiStrength.setImageResource(R.drawable.ic_strength4);
                    break;
            }
            // Shows the divider on every row except the last; it is reset each bind because
            // holders are reused.
            if (position == scanResults.size() - 1) {
                holer.line.setVisibility(View.GONE);
            } else {
                holer.line.setVisibility(View.VISIBLE);
            }

            // The click captures this bind's final scan entry and values. Without a listener, a
            // tap does nothing.
            holer.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.wifiItemClick(result.SSID, encryption, Utils.is5GWifi(result.frequency), isWifiEncrypt);
                    }
                }
            });
        }

    }

    public void setChooseWifiListener(ChooseWifiListener listener) {
        this.listener = listener;
    }

    /**
     * WEP is tested before WPA. "[WPA-PSK-TKIP][ESS]" gives 2, "[WEP][ESS]" gives 1 and "[ESS]"
     * gives 0; only upper- or lower-case spellings match.
     */
    private int getEncryption(String capabilities) {
        if (capabilities.contains("WEP") || capabilities.contains("wep")) {
            return 1;
        } else if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
            return 2;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return scanResults.size();
    }

    /**
     * Static holder that caches the row view (the click target) and its icons, name and divider.
     */
    public static class ViewHoler extends RecyclerView.ViewHolder {
        public ImageView wifiType, chooseImg, wifiStrength;
        public TextView name;
        public View line, view;

        public ViewHoler(View v) {
            super(v);
            view = v;
            wifiType = (ImageView) v.findViewById(R.id.wifi_type);
            name = (TextView) v.findViewById(R.id.name);
            chooseImg = (ImageView) v.findViewById(R.id.choose_img);
            wifiStrength = (ImageView) v.findViewById(R.id.wifi_strength);
            line = v.findViewById(R.id.line);
        }
    }

    public interface ChooseWifiListener {
        public void wifiItemClick(String ssid, int encryption, boolean is5g, boolean isWifiEncrypt);
    }
}
