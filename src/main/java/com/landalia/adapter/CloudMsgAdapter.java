/*
 * Binds cloud alarm messages (VasCloudAlarmResult) into list_cloud_msg_item rows. Each bind fills
 * in the time and a formatted picture count. It uses fname as the type label, or a fallback string
 * when fname is empty. It shows the FList contact name for the source id, or the raw id when no
 * contact is found. It also loads the screenshot from furl and picks a type icon from fsubtag.
 * Taps and long presses hand the message's fid, not its position, to the OnItemClickListener.
 */
package com.landalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.data.Contact;
import com.landalia.global.FList;
import com.landalia.imageload.ImageLoaderUtils;
import com.cydara.entity.VasCloudAlarmResult;

import java.util.List;

public class CloudMsgAdapter extends RecyclerView.Adapter<CloudMsgAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Held by reference; item count and row positions come straight from this list.
     */
    private List<VasCloudAlarmResult> cloudMsgList;
    private OnItemClickListener onItemClickListener;

    public CloudMsgAdapter(Context context, List<VasCloudAlarmResult> list) {
        mContext = context;
        cloudMsgList = list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llItem; //整条
        private TextView tvTime; //时间
        private TextView tvType; //类型
        private TextView tvDeviceName; //设备名
        private TextView tvPicCount; //图片数量
        private ImageView ivIcon; //类型图标
        private ImageView ivPic; //图片

        public MyViewHolder(View itemView) {
            super(itemView);
            llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tvTime = (TextView) itemView.findViewById(R.id.tv_cloudmsg_date);
            tvType = (TextView) itemView.findViewById(R.id.tv_cloudmsg_type);
            tvDeviceName = (TextView) itemView.findViewById(R.id.tv_cloudmsg_deviceName);
            tvPicCount = (TextView) itemView.findViewById(R.id.tv_cloudmsg_pic_count);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_cloudmsg_type);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_cloudmsg_pic);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.list_cloud_msg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        //定义变量，存消息，用作调用listener
        final VasCloudAlarmResult result = cloudMsgList.get(position);

        holder.tvTime.setText(result.getFtime()); //time
        // getFpicnum fills the format argument of vas_cloud_alarm_msgcount, so that string must
        // accept one argument of that value's type.
        holder.tvPicCount.setText(String.format(mContext.getString(R.string.vas_cloud_alarm_msgcount), result.getFpicnum())); //msgCount
        String deviceName = "";

        //获取与设备相关的数值
        String fname = result.getFname();
        // TextUtils.isEmpty treats null and "" alike, so both show the unknown-type string.
        if (TextUtils.isEmpty(fname)) {
            deviceName = mContext.getString(R.string.vas_cloud_alarm_unknow_type);
        } else {
            deviceName = fname;
        }
        holder.tvType.setText(deviceName); //type

        String fsourceid = result.getFsourceid();
        String fremark = "";
        // A non-null contact from FList supplies its contactName. A null result falls back to the
        // source id itself.
        Contact contact = FList.getInstance().isContact(result.getFsourceid());
        if (contact != null) {
            fremark = contact.contactName;
        } else {
            fremark = fsourceid;
        }

        holder.tvDeviceName.setText(fremark);

        //处理缩略图
        String fUrl = result.getFurl(); //图片地址

        // Runs on every bind with this message's URL, so the reused ImageView is pointed at the
        // current message's picture.
        ImageLoaderUtils.getInstance(mContext).loadCloudMsgScreenShot(fUrl, holder.ivPic);

        //处理消息类型
        String msgType = result.getFsubtag(); //消息类型

        // -1 is only a starting value; every branch below, including default, assigns a drawable.
        int imgId = -1; //图片源

        //根据消息类型来判断，图片源、描述类型
        switch (msgType) {
            case "1201": {
                imgId = R.drawable.vas_alarm_type_defence;
                break;
            }
            case "1202": {
                imgId = R.drawable.vas_alarm_type_no_defence;
                break;
            }
            case "1203": {
                imgId = R.drawable.vas_alarm_type_start_monitor;
                break;
            }
            case "1204": {
                imgId = R.drawable.vas_alarm_type_playback;
                break;
            }
            //报警
            case "1101": {
                imgId = R.drawable.vas_alarm_type_moveframe;
                break;
            }
            case "1102": {
                imgId = R.drawable.vas_alarm_type_sensor;
                break;
            }
            //其他
            default: {
                imgId = R.drawable.vas_alarm_type_unknow;
                break;
            }
        }

        // The icon is loaded by resource id through the same image loader used for remote
        // screenshots.
        ImageLoaderUtils.getInstance(mContext).loadResouce(imgId, holder.ivIcon);

        //点击事件回调
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null){
                    onItemClickListener.onClick(view,result.getFid());
                }
            }
        });

        holder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemClickListener != null){
                    onItemClickListener.onLongClick(view,result.getFid());
                }
                // Returning true consumes the long press, so Android does not also deliver a click
                // when the finger lifts.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return cloudMsgList.size();
    }

    /**
     * Optional; while it is null, taps and long presses are ignored apart from consuming the long
     * press.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View view, String fid);

        void onLongClick(View view, String fid);
    }
}
