package com.lib.scaleimage;

/**
 * What a TouchDetector reports: drags by (dx, dy) and flings with their velocity.
 */
public interface GestureListener {
    void onDrag(float dx, float dy);

    void onFling(float velocityX, float velocityY);
}
