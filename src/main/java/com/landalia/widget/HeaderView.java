package com.landalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.landalia.data.Contact;
import com.landalia.global.FList;
import com.landalia.imageload.ImageLoaderUtils;
import com.landalia.utils.Utils;

/**
 * Shows a device's header picture, the frame saved the last time its video was watched
 * (Utils.getScreenShotPath(contact, 1)). On the live view it is the blurred background shown
 * until the video starts.
 */
public class HeaderView extends ImageView {
    private boolean blackFore;

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String getHeaderPath(String contactId) {
        Contact contact = FList.getInstance().isContact(contactId);
        if (contact == null) {
            contact = new Contact();
            contact.contactId = contactId;
        }
        return Utils.getScreenShotPath(contact, 1);
    }

    /**
     * @param headerIcon true shows the default header icon while the picture loads
     */
    public void updateImage(String contactId, boolean headerIcon) {
        ImageLoaderUtils.getInstance(getContext()).loadHeader(getHeaderPath(contactId), this, headerIcon);
    }

    /**
     * Blurred header picture, as the live view's background.
     */
    public void updateMonitorImage(String contactId) {
        ImageLoaderUtils.getInstance(getContext()).loadMonitorHeaderBackground(getHeaderPath(contactId), this);
    }

    /**
     * Darkens the picture with a translucent black layer.
     */
    public void setBlackFore() {
        blackFore = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blackFore) {
            canvas.drawColor(Color.argb(0x80, 0, 0, 0));
        }
    }
}
