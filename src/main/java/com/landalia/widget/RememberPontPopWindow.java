/*
 * Keeps two five-bit masks: points, the presets on the device, and selected, the presets marked in
 * edit mode. Slot and header clicks change these masks or pass the request on to the listener or
 * Utils. refresh then redraws every slot and both header buttons from the masks, so it must follow
 * each change. The owning screen reports the device's answers through addPrepoint and
 * DeletePrepoint.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landalia.data.Contact;
import com.landalia.utils.Utils;
import com.valtatro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Popup with the camera's preset positions (up to five, bit i of the preset byte for preset i).
 * A tap on a preset turns the camera there, the "+" slot asks the screen to save the current
 * position, and in edit mode the marked presets are handed to the screen for deletion.
 */
public class RememberPontPopWindow extends BasePopWindow {

    /**
     * Sets the slot count and the bit range; the 0x1F masks applied to device bytes keep exactly
     * these five bits.
     */
    private static final int PREPOINT_COUNT = 5;

    private final Context context;
    private final Contact contact;
    /** Bit i set: preset i exists on the device. */
    private int points;
    /** Bit i set: preset i is marked for deletion. */
    private int selected = 0;
    private boolean isEditing = false;
    /**
     * May stay null; each call site checks it before use.
     */
    private prepointPopwindow.OnPopwindowListner listner;

    /**
     * Each slot holds its ImageView at child 0 and its label at child 1; refresh reads them back
     * by those indexes.
     */
    private final FrameLayout[] slots = new FrameLayout[PREPOINT_COUNT];
    private TextView tvEdit;
    private TextView tvDelete;

    /**
     * @param prePointInfo the preset byte the device reported; -1 means none was reported
     */
    public RememberPontPopWindow(Context context, Contact contact, byte prePointInfo) {
        super(context);
        this.context = context;
        this.contact = contact;
        // -1 is tested before masking because -1 & 0x1F is 0x1F, which would mark all five
        // presets. For example, 0b00000101 gives points 5, meaning presets 0 and 2.
        this.points = prePointInfo == -1 ? 0 : (prePointInfo & 0x1F);
        // Must come before refresh, which reads tvEdit, tvDelete and slots; these stay null until
        // the view is built.
        setContentView(buildContent());
        refresh();
    }

    private View buildContent() {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (10 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        ImageView ivBack = new ImageView(context);
        ivBack.setImageResource(R.drawable.back_white);
        ivBack.setBackgroundColor(Color.GRAY);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disMiss();
            }
        });
        header.addView(ivBack);
        View space = new View(context);
        // A zero-width view with weight 1 takes the spare width, which pushes delete and edit to
        // the right end.
        header.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        tvDelete = new TextView(context);
        tvDelete.setText(R.string.delete);
        tvDelete.setPadding(padding, 0, padding, 0);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner != null) {
                    // Nothing changes locally here; points and the marks are cleared only when the
                    // device's answer arrives through DeletePrepoint.
                    listner.onDeletePrepoint(selectedPaths(), selected);
                }
            }
        });
        header.addView(tvDelete);
        tvEdit = new TextView(context);
        tvEdit.setPadding(padding, 0, padding, 0);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditing = !isEditing;
                // Marks are cleared both on entering and on leaving edit mode, so cancelling
                // leaves nothing marked.
                selected = 0;
                refresh();
            }
        });
        header.addView(tvEdit);
        root.addView(header);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int slotHeight = (int) (60 * density);
        for (int i = 0; i < PREPOINT_COUNT; i++) {
            // The anonymous listener needs a final copy of the loop index.
            final int point = i;
            FrameLayout slot = new FrameLayout(context);
            slot.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
            slot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSlotClick(point);
                }
            });
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            slot.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TextView label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setShadowLayer(2, 1, 1, Color.BLACK);
            slot.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
            // Width 0 with weight 1 splits the row into five equal slots.
            row.addView(slot, new LinearLayout.LayoutParams(0, slotHeight, 1));
            slots[i] = slot;
        }
        root.addView(row);
        return root;
    }

    private boolean hasPoint(int point) {
        // For example, points 0b00101 holds presets 0 and 2, so hasPoint(2) is true and
        // hasPoint(1) is false.
        return (points & (1 << point)) != 0;
    }

    /** The first preset number not in use, or -1 when all are. */
    private int firstFreePoint() {
        // Scans upward, so the lowest gap wins: points 0b01011 gives 2. The result is -1 only when
        // points is 0x1F.
        for (int i = 0; i < PREPOINT_COUNT; i++) {
            if (!hasPoint(i)) {
                return i;
            }
        }
        return -1;
    }

    private void onSlotClick(int point) {
        if (hasPoint(point)) {
            if (isEditing) {
                // XOR flips the mark, so a second tap on the same preset unmarks it.
                selected ^= (1 << point);
                refresh();
            } else {
                // HXST devices turn to a preset with option 2, the others with option 0.
                if (Utils.isHXSTDevice(contact)) {
                    Utils.setHxstPrePoints(contact.getRealContactID(), contact.getPassword(), 2, point);
                } else {
                    Utils.setPrePoints(contact.getRealContactID(), contact.getPassword(), 0, point);
                }
            }
        } else if (!isEditing && point == firstFreePoint() && listner != null) {
            listner.addPrepoint(point);
        }
    }

    private List<String> selectedPaths() {
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < PREPOINT_COUNT; i++) {
            if ((selected & (1 << i)) != 0) {
                // Paths are listed in ascending preset order, matching the set bits of selected.
                paths.add(Utils.getPrepointPath(contact.contactId, i));
            }
        }
        return paths;
    }

    private void refresh() {
        tvEdit.setText(isEditing ? R.string.cancel : R.string.edit);
        tvDelete.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        // Computed once, since points does not change during the loop.
        int free = firstFreePoint();
        for (int i = 0; i < PREPOINT_COUNT; i++) {
            FrameLayout slot = slots[i];
            ImageView image = (ImageView) slot.getChildAt(0);
            TextView label = (TextView) slot.getChildAt(1);
            if (hasPoint(i)) {
                slot.setVisibility(View.VISIBLE);
                // The file is decoded again on every refresh; a missing or unreadable file gives
                // null and falls back to the default picture.
                Bitmap bitmap = BitmapFactory.decodeFile(Utils.getPrepointPath(contact.contactId, i));
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                } else {
                    image.setImageResource(R.drawable.prepoint_default);
                }
                // Labels count from 1, while the bits and picture paths count from 0.
                label.setText(String.valueOf(i + 1));
                boolean marked = (selected & (1 << i)) != 0;
                slot.setBackgroundColor(marked ? Color.RED : Color.TRANSPARENT);
            } else if (i == free && !isEditing) {
                slot.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.prepoint_add);
                label.setText("");
                slot.setBackgroundColor(Color.TRANSPARENT);
            } else {
                // INVISIBLE rather than GONE keeps the slot's share of the row, so the other slots
                // keep their width and position.
                slot.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setOnPopwindowListner(prepointPopwindow.OnPopwindowListner listner) {
        this.listner = listner;
    }

    /** The device saved preset point (its picture is in place by now). */
    public void addPrepoint(int point) {
        // Out-of-range numbers are dropped because shifting by them would set a bit outside the
        // five slots, for example 1 << 5.
        if (point < 0 || point >= PREPOINT_COUNT) {
            return;
        }
        // OR adds the bit; reporting a preset that already exists changes nothing.
        points |= (1 << point);
        refresh();
    }

    /**
     * The device deleted the presets whose bits are set in info; their pictures go too.
     */
    public void DeletePrepoint(byte info) {
        // Only the low five bits count, as in the constructor.
        int deleted = info & 0x1F;
        for (int i = 0; i < PREPOINT_COUNT; i++) {
            if ((deleted & (1 << i)) != 0) {
                // The boolean result is ignored; a missing file makes delete return false rather
                // than throw.
                new File(Utils.getPrepointPath(contact.contactId, i)).delete();
            }
        }
        points &= ~deleted;
        selected = 0;
        // The popup leaves edit mode with no marks, whatever was selected before.
        isEditing = false;
        refresh();
    }

    public void disMiss() {
        dismiss();
    }
}
