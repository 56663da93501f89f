package com.landalia.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that changes nothing itself and hands each step (0 to 1, after the interpolator) to
 * its listener, which draws with it.
 */
public class ArcAnimal extends Animation {
    private ArcAnimalListener arcAnimalListener;

    public void setArcAnimalListener(ArcAnimalListener arcAnimalListener) {
        this.arcAnimalListener = arcAnimalListener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (arcAnimalListener != null) {
            arcAnimalListener.transformation(interpolatedTime);
        }
    }

    public interface ArcAnimalListener {
        void transformation(float degree);
    }
}
