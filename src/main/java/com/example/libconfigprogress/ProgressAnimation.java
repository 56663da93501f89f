/*
 * An Animation that applies no transform of its own and reports each frame's interpolated time to
 * an optional listener.
 */
package com.example.libconfigprogress;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ProgressAnimation extends Animation {

    /**
     * Package-private and null by default; while null, frames run but nothing is reported.
     */
    ProgressListener listener;

    public interface ProgressListener {
        void onProgress(float progress);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (listener != null) {
            listener.onProgress(interpolatedTime);
        }
    }
}
