/* Stand-in for the gwell panorama renderer's listener (not served): what PanoView reports to the
   screen. Each method has an empty default, so a listener overrides only what it needs. */
package com.gwell.pano;

public interface PanoListener {
    /** The view is laid out and can take pictures. */
    default void onPanoReady() {}

    /** A new picture has been drawn. */
    default void onFrameReady() {}

    /** The picture file given to PanoView.a(String) is shown; imageId counts the loads. */
    default void onImageLoaded(int imageId, String path) {}

    /** A picture has been saved to path. */
    default void onImageSaved(int imageId, String path) {}
}
