/*
 * Wraps each LocalRec of one date group in a ScreenShotImage that carries its file and a selection
 * mark, and draws them as thumbnails. One selMode flag switches every row between opening
 * ImageSeeActivity and toggling its mark; the selection methods set the flag and the marks, then
 * redraw. Long presses outside selection mode go to utilsFrag.startSelectMode. deleteSelShots
 * removes marked items from disk and from the grid.
 */
package com.landalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valtatro.R;
import com.landalia.activity.ImageSeeActivity;
import com.landalia.entity.FilterOption;
import com.landalia.entity.LocalRec;
import com.landalia.fragment.UtilsFrag;
import com.landalia.utils.LocalRecUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures and videos of one date group of the gallery, as a grid. A tap opens the viewer
 * (or, in selection mode, marks the item); a long press starts selection mode with that item.
 */
public class ImageBrowserAdapter extends BaseAdapter {
    private final Context mContext;
    private final UtilsFrag utilsFrag;
    private final FilterOption filterOption;
    private final List<ScreenShotImage> shots = new ArrayList<>();
    /**
     * Shared by all rows and read on every bind and click, so changing it only needs a redraw.
     */
    private boolean selMode;

    public static class ScreenShotImage {
        public final LocalRec rec;
        public final File file;
        /**
         * Changed in place by clicks and by the marking methods; cleared by existSelectMode and
         * cancelSelectAll, and marked items are dropped by deletion.
         */
        public boolean isSelected;

        ScreenShotImage(LocalRec rec) {
            this.rec = rec;
            this.file = rec.getFile();
        }
    }

    public ImageBrowserAdapter(Context context, UtilsFrag utilsFrag, List<LocalRec> recs, FilterOption filterOption) {
        this.mContext = context;
        this.utilsFrag = utilsFrag;
        this.filterOption = filterOption;
        for (LocalRec rec : recs) {
            shots.add(new ScreenShotImage(rec));
        }
    }

    @Override
    public int getCount() {
        return shots.size();
    }

    @Override
    public ScreenShotImage getItem(int position) {
        return shots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_browser, parent, false);
        }
        final ScreenShotImage shot = shots.get(position);
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
        ImageView ivVideo = (ImageView) convertView.findViewById(R.id.iv_video);
        ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
        boolean video = shot.rec.type == LocalRec.Type.TypeVideo;
        // A video shows its first-frame picture; when that picture file does not exist, the
        // thumbnail is plain black.
        File picture = video ? new File(LocalRecUtils.getVideoFileFirstFrameImg(shot.file)) : shot.file;
        if (picture.exists()) {
            Glide.with(mContext).load(picture).centerCrop().into(ivImage);
        } else {
            ivImage.setImageResource(R.color.black);
        }
        ivVideo.setVisibility(video ? View.VISIBLE : View.GONE);
        ivSelect.setVisibility(selMode ? View.VISIBLE : View.GONE);
        ivSelect.setImageResource(shot.isSelected ? R.drawable.ic_gallery_selected : R.drawable.ic_gallery_unselected);
        // Listeners are set again on every bind because rows are reused for other items.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selMode) {
                    shot.isSelected = !shot.isSelected;
                    notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(mContext, ImageSeeActivity.class);
                    intent.putExtra("localrec", shot.rec);
                    intent.putExtra("filterOption", filterOption);
                    mContext.startActivity(intent);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!selMode) {
                    utilsFrag.startSelectMode(shot);
                }
                // Returning true consumes the long press, so no click follows it; in selection
                // mode the long press does nothing else.
                return true;
            }
        });
        return convertView;
    }

    public void setSelMode() {
        selMode = true;
        notifyDataSetChanged();
    }

    /** selection mode, with the given item marked when it is one of this group's */
    public void setSelMode(ScreenShotImage shotImage) {
        selMode = true;
        for (ScreenShotImage shot : shots) {
            // Matches by File equality, that is by path; a null item, or one from another group,
            // enters selection mode with nothing newly marked and keeps existing marks.
            if (shotImage != null && shot.file.equals(shotImage.file)) {
                shot.isSelected = true;
            }
        }
        notifyDataSetChanged();
    }

    public void existSelectMode() {
        selMode = false;
        mark(false);
    }

    public void selecteAll() {
        selMode = true;
        mark(true);
    }

    public void cancelSelectAll() {
        // Clears every mark but stays in selection mode, unlike existSelectMode.
        selMode = true;
        mark(false);
    }

    private void mark(boolean selected) {
        for (ScreenShotImage shot : shots) {
            shot.isSelected = selected;
        }
        notifyDataSetChanged();
    }

    /**
     * True when no item is marked, which includes an empty group.
     */
    public boolean hasNoShotChoose() {
        for (ScreenShotImage shot : shots) {
            if (shot.isSelected) {
                return false;
            }
        }
        return true;
    }

    /** deletes the marked files (and a video's first-frame picture) and returns them */
    public List<ScreenShotImage> deleteSelShots() {
        List<ScreenShotImage> deleted = new ArrayList<>();
        for (ScreenShotImage shot : shots) {
            if (shot.isSelected) {
                if (shot.rec.type == LocalRec.Type.TypeVideo) {
                    LocalRecUtils.delVideoFileFirstFrameImg(shot.file);
                }
                shot.file.delete();
                deleted.add(shot);
            }
        }
        // Removed after the loop, since removing inside the for-each would throw
        // ConcurrentModificationException.
        shots.removeAll(deleted);
        notifyDataSetChanged();
        return deleted;
    }

    /** drops a record deleted elsewhere (the viewer) */
    public void notifyDelImgByPos(LocalRec rec) {
        if (rec == null) {
            return;
        }
        // Walks backwards so that removing an index does not skip the next item; every shot with
        // the same file name as rec is dropped.
        for (int i = shots.size() - 1; i >= 0; i--) {
            if (shots.get(i).file.getName().equals(rec.getFile().getName())) {
                shots.remove(i);
            }
        }
        notifyDataSetChanged();
    }
}
