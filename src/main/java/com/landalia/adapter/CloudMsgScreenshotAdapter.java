/*
 * Shows cloud-message screenshots as square thumbnails, one per URL string in the list, sized so
 * three fit across MyApp.SCREENWIGHT minus 160 pixels. A tap reports the thumbnail's position to
 * the OnItemClickListener.
 */
package com.landalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtatro.R;
import com.landalia.global.MyApp;
import com.landalia.imageload.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudMsgScreenshotAdapter extends RecyclerView.Adapter<CloudMsgScreenshotAdapter.MyViewHolder> {

    /**
     * The constructor replaces this with the caller's list; that list supplies the item count and
     * URLs.
     */
    private List<String> screenshots = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public CloudMsgScreenshotAdapter(List<String> dataset, Context context) {
        screenshots = dataset;
        mContext = context;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivScreenshot;

        public MyViewHolder(View view) {
            super(view);
            ivScreenshot = (ImageView) view.findViewById(R.id.iv_cloudmsg_scrrenshot);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_cloudmsg_screenshot_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Side length in pixels. MyApp.SCREENWIGHT minus 160 is split into three, and the height
        // equals the width, so each cell is square. Example: 1080 gives (1080 - 160) / 3 = 306
        // with integer division.
        int mWidth = (MyApp.SCREENWIGHT - 80 * 2) / 3;
        int mHeight = mWidth;
        // These params assume the image's parent in list_cloudmsg_screenshot_item is a
        // LinearLayout.
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(mWidth, mHeight);

        holder.ivScreenshot.setLayoutParams(imgParam);
        // Reports the position captured at bind time; nothing happens while no listener is set.
        holder.ivScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(view, position);
                }
            }
        });
        // The URL is taken by position from the same list that sets the item count.
        ImageLoaderUtils.getInstance(mContext).loadCloudMsgScreenShot(screenshots.get(position), holder.ivScreenshot);

    }

    @Override
    public int getItemCount() {
        return screenshots.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}
