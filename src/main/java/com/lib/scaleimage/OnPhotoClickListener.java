package com.lib.scaleimage;

/**
 * A single tap on a photo page.
 */
public interface OnPhotoClickListener {
    void onPhotoClicked();
}
