/*
 * Binds alarm records to list rows and keeps a multi-selection of them. getView fills each
 * recycled row from the record at its position. A date header appears on the first row, or when a
 * row's day differs from the previous row's. The alarm type chooses the label, and the outcome of
 * the picture load is written back to the record's isLoad flag. In selection mode, set by
 * showChooseView(true), tapping a row or its icon adds or removes the record in selectList;
 * otherwise a row tap opens AlarmPictrueActivity once the picture has loaded.
 */
package com.landalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.hdl.log.AppLogger;
import com.landalia.activity.AlarmPictrueActivity;
import com.landalia.data.AlarmRecord;
import com.landalia.imageload.ImageLoaderUtils;
import com.landalia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AlarmRecordAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so the caller's changes appear only after updateData or
     * another notifyDataSetChanged.
     */
    List<AlarmRecord> list;
    Context mContext;
    private boolean chooseVisible;//是否显示选择图标
    private int selectAllState = -1;
    /**
     * Membership is tested with List.contains, so it depends on AlarmRecord.equals.
     * showSelectAll(false) replaces this list with a new one instead of clearing it.
     */
    List<AlarmRecord> selectList = new ArrayList<AlarmRecord>();

    public AlarmRecordAdapter(Context mContext, List<AlarmRecord> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // This always returns 0, so rows are told apart only by their position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled: a row is inflated and its views cached in a ViewHolder once, and
        // later calls reuse it through getTag. Each view must therefore be set again below for the
        // current record.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_alarm_record_item3, null);
            holder = new ViewHolder();
            holder.setRobotId((TextView) convertView.findViewById(R.id.robot_id));
            holder.setAllarmType((TextView) convertView.findViewById(R.id.allarm_type));
            holder.setAllarmTime((TextView) convertView.findViewById(R.id.allarm_time));
            holder.setIv_alarm_pictrue((ImageView) convertView.findViewById(R.id.iv_alarm_pictrue));
            holder.setTxDate((TextView) convertView.findViewById(R.id.tx_date));
            holder.setLlDate((LinearLayout) convertView.findViewById(R.id.ll_date));
            holder.setLlchoose((LinearLayout) convertView.findViewById(R.id.ll_choose));
            holder.setImg_choose((ImageView) convertView.findViewById(R.id.img_choose));
            holder.setImgDateChoose((ImageView) convertView.findViewById(R.id.img_date_choose));
            holder.setLlDateChoose((LinearLayout) convertView.findViewById(R.id.ll_date_choose));
            holder.setTx_zone_channel((TextView) convertView.findViewById(R.id.tx_zone_channel));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AlarmRecord ar = list.get(position);
        // Row 0 always shows the date header. A later row shows it only when its formatted date is
        // non-empty and differs from the previous record's date, so a day's records share one
        // header only where they are adjacent in the list. alarmTime must hold a decimal long for
        // parseLong.
        if (position == 0) {//第一个显示日期
            holder.getLlDate().setVisibility(View.VISIBLE);
            holder.getTxDate().setText(Utils.ConvertDateByLong(Long.parseLong(ar.alarmTime)));
        } else if (!TextUtils.isEmpty(Utils.ConvertDateByLong(Long.parseLong(ar.alarmTime))) && !Utils.ConvertDateByLong(Long.parseLong(ar.alarmTime)).equals(Utils.ConvertDateByLong(Long.parseLong(list.get(position - 1).alarmTime)))) {//不是同一天，显示日期
            holder.getLlDate().setVisibility(View.VISIBLE);
            holder.getTxDate().setText(Utils.ConvertDateByLong(Long.parseLong(ar.alarmTime)));
        } else {//同一天，不显示日期
            holder.getLlDate().setVisibility(View.GONE);
        }
        holder.getRobotId().setText(Utils.getDeviceName(ar.deviceId));
        holder.getAllarmTime().setText(Utils.ConvertTimeByLong2(Long.parseLong(ar.alarmTime)));
        // The callbacks record whether the picture is available; the row click below opens the
        // full picture only after onComplete has set isLoad.
        ImageLoaderUtils.getInstance(mContext).loadAlarmRecoder(ar.alarmPictruePath, holder.getIv_alarm_pictrue(), 10, new ImageLoaderUtils.loadBitmapListner() {
            @Override
            public void onError(String resouce, ImageView imageView) {
                ar.isLoad = false;
            }

            @Override
            public void onComplete(String resouce, ImageView imageView, Bitmap bitmap) {
                ar.isLoad = true;
            }
        });

        // The selection area and the icon are set in both directions on every bind, because
        // otherwise a reused row would show another record's state.
        if (chooseVisible) {
            holder.getLlchoose().setVisibility(View.VISIBLE);
        } else {
            holder.getLlchoose().setVisibility(View.GONE);
        }
        AppLogger.log("selectList  " + selectList + ",ar = " + ar);
        if (selectList.contains(ar)) {
            AppLogger.log("contains");
            holder.getImg_choose().setImageResource(R.drawable.icon_choose);
        } else {
            AppLogger.log("not contains");
            holder.getImg_choose().setImageResource(R.drawable.icon_no_choose);
        }
        // The text is cleared first because only types 1, 6, 40, 41 and 42 write zone or sensor
        // text, and a recycled row would otherwise keep an old value.
        holder.getTx_zone_channel().setText("");
        // A type with no case, such as 4, shows its raw number as the label.
        switch (ar.alarmType) {
            //添加防区通道
            case 1:
                holder.getAllarmType().setText(R.string.allarm_type1);
                if (!TextUtils.isEmpty(ar.name)) {
                    holder.getTx_zone_channel().setText(ar.name);
                } else {
                    // Without a name, the zone text is built only when both group and item are
                    // non-negative, and item is shown one-based, so item 0 appears as channel 1.
                    if (ar.group >= 0 && ar.item >= 0) {
                        holder.getTx_zone_channel().setText(mContext.getResources().getString(R.string.area) + ":" + Utils.getDefenceAreaByGroup(mContext, ar.group) + "  " + mContext.getResources().getString(R.string.channel) + ":" + (ar.item + 1));
                    }
                }
                break;
            case 2:
                holder.getAllarmType().setText(R.string.allarm_type2);
                break;
            case 3:
                holder.getAllarmType().setText(R.string.allarm_type3);
                break;
            case 5:
                holder.getAllarmType().setText(R.string.allarm_type5);
                break;
            //添加防区通道
            case 6:
                holder.getAllarmType().setText(R.string.low_voltage_alarm);
                if (!TextUtils.isEmpty(ar.name)) {
                    holder.getTx_zone_channel().setText(ar.name);
                } else {
                    if (ar.group >= 0 && ar.item >= 0) {
                        holder.getTx_zone_channel().setText(mContext.getResources().getString(R.string.area) + ":" + Utils.getDefenceAreaByGroup(mContext, ar.group) + "  " + mContext.getResources().getString(R.string.channel) + ":" + (ar.item + 1));
                    }
                }
                break;
            // Types 7 and 45 share one label, and so do 13 and 54.
            case 7:
            case 45:
                holder.getAllarmType().setText(R.string.allarm_type4);

                break;
            case 8:
                holder.getAllarmType().setText(R.string.defence);
                break;
            case 9:
                holder.getAllarmType().setText(R.string.no_defence);
                break;
            case 10:
                holder.getAllarmType().setText(R.string.battery_low_alarm);
                break;
            case 13:
            case 54:
                holder.getAllarmType().setText(R.string.guest_coming);
                break;
            //添加防区通道
            case 40:
                // Types 40 to 42 show sensorName rather than name, and leave the zone text empty
                // when sensorName is blank.
                if (!TextUtils.isEmpty(ar.sensorName)) {
                    holder.getTx_zone_channel().setText(ar.sensorName);
                }
                holder.getAllarmType().setText(R.string.alarm_type40);
                break;
            //添加防区通道
            case 41:
                if (!TextUtils.isEmpty(ar.sensorName)) {
                    holder.getTx_zone_channel().setText(ar.sensorName);
                }
                holder.getAllarmType().setText(R.string.alarm_type41);
                break;
            //添加防区通道
            case 42:
                if (!TextUtils.isEmpty(ar.sensorName)) {
                    holder.getTx_zone_channel().setText(ar.sensorName);
                }
                holder.getAllarmType().setText(R.string.door_alarm);
                break;
            case 15:
                holder.getAllarmType().setText(R.string.record_failed);
                break;
            case 43:
                holder.getAllarmType().setText(R.string.alarm_type43);
                break;
            case 44:
                holder.getAllarmType().setText(R.string.alarm_type44);
                break;
            default:
                holder.getAllarmType().setText(String.valueOf(ar.alarmType));
        }
        // A new listener is attached on every bind so that it captures the record and holder for
        // this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a row tap toggles the record and updates only this row's icon,
                // without notifyDataSetChanged.
                if (chooseVisible) {
                    if (selectList.contains(ar)) {
                        holder.getImg_choose().setImageResource(R.drawable.icon_no_choose);
                        selectList.remove(ar);
                    } else {
                        holder.getImg_choose().setImageResource(R.drawable.icon_choose);
                        selectList.add(ar);
                    }
                } else {
                    // The picture screen opens only when a path is set and the image has loaded,
                    // so a tap while loading or after a load error does nothing.
                    if (!ar.alarmPictruePath.equals("") && ar.isLoad) {
                        Intent intent = new Intent(mContext, AlarmPictrueActivity.class);
                        intent.putExtra("alarmPictruePath", ar.alarmPictruePath);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        // Unlike the row tap, the icon toggles the selection without checking chooseVisible.
        holder.getImg_choose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectList.contains(ar)) {
                    holder.getImg_choose().setImageResource(R.drawable.icon_no_choose);
                    selectList.remove(ar);
                } else {
                    holder.getImg_choose().setImageResource(R.drawable.icon_choose);
                    selectList.add(ar);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so that a rebind does not search the layout again.
     */
    class ViewHolder {
        private TextView tx_date;
        private LinearLayout ll_date;
        private LinearLayout ll_choose;
        private TextView robotId;
        private TextView allarmType;
        private TextView allarmTime;
        private ImageView iv_alarm_pictrue;
        private ImageView img_choose;
        private ImageView img_date_choose;
        private LinearLayout ll_date_choose;
        private TextView tx_zone_channel;

        public TextView getTxDate() {
            return tx_date;
        }

        public void setTxDate(TextView txDate) {
            this.tx_date = txDate;
        }

        public LinearLayout getLlDate() {
            return ll_date;
        }

        public void setLlDate(LinearLayout llDate) {
            this.ll_date = llDate;
        }

        public LinearLayout getLlchoose() {
            return ll_choose;
        }

        public void setLlchoose(LinearLayout llchoose) {
            this.ll_choose = llchoose;
        }

        public LinearLayout getLlDateChoose() {
            return ll_date_choose;
        }

        public void setLlDateChoose(LinearLayout llDateChoose) {
            this.ll_date_choose = llDateChoose;
        }

        public TextView getRobotId() {
            return robotId;
        }

        public void setRobotId(TextView robotId) {
            this.robotId = robotId;
        }

        public TextView getAllarmType() {
            return allarmType;
        }

        public void setAllarmType(TextView allarmType) {
            this.allarmType = allarmType;
        }

        public TextView getAllarmTime() {
            return allarmTime;
        }

        public void setAllarmTime(TextView allarmTime) {
            this.allarmTime = allarmTime;
        }

        public ImageView getIv_alarm_pictrue() {
            return iv_alarm_pictrue;
        }

        public void setIv_alarm_pictrue(ImageView iv_alarm_pictrue) {
            this.iv_alarm_pictrue = iv_alarm_pictrue;
        }

        public ImageView getImg_choose() {
            return img_choose;
        }

        public void setImg_choose(ImageView img_choose) {
            this.img_choose = img_choose;
        }

        public ImageView getImgDateChoose() {
            return img_date_choose;
        }

        public void setImgDateChoose(ImageView imgDateChoose) {
            this.img_date_choose = imgDateChoose;
        }

        public TextView getTx_zone_channel() {
            return tx_zone_channel;
        }

        public void setTx_zone_channel(TextView tx_zone_channel) {
            this.tx_zone_channel = tx_zone_channel;
        }
    }

    /**
     * This only redraws, and setList does not notify, so call it after replacing the list.
     */
    public void updateData() {
        notifyDataSetChanged();
    }

    public void setList(List<AlarmRecord> list) {
        this.list = list;
    }

    /**
     * All rows are redrawn to show or hide their selection area, and the current selection is
     * kept.
     */
    public void showChooseView(boolean visible) {
        chooseVisible = visible;
        notifyDataSetChanged();
    }

    /**
     * Selecting all adds only records not already present, so repeated calls add no duplicates.
     * Deselecting swaps in a new empty list, so a list obtained earlier from getSelectList keeps
     * its items.
     */
    public void showSelectAll(boolean select) {
        if (select) {
            //全选
            for (AlarmRecord ar : list
                    ) {
                if (!selectList.contains(ar)) {
                    selectList.add(ar);
                }
            }
        } else {
            //全不选
            selectList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so the caller sees later toggles until showSelectAll(false) swaps it
     * out.
     */
    public List<AlarmRecord> getSelectList() {
        return selectList;
    }

    /**
     * Unlike showSelectAll(false), this empties the same list object and does not redraw, so call
     * updateData afterwards to refresh the icons.
     */
    public void clearSelectList() {
        selectList.clear();
    }
}
