/*
 * Shows one page of a sound-wave guide: it inflates the page layout and keeps the GIF drawable
 * from its image view so a caller can restart the animation with startAnimation. That drawable is
 * only set when the view is created, so startAnimation must not be called before onCreateView has
 * run.
 */
package com.landalia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtatro.R;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

public class SendSoundWaveGuideFrag1 extends BaseFragment {

    private GifImageView iv_sound;
    /**
     * Set in initUI from the layout's image. It is read without a null check, so it is null until
     * the view exists.
     */
    GifDrawable gifDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot returns the inflated view unattached, and the fragment's
        // container adds it.
        View view = inflater.inflate(R.layout.fragment_send_soundwave_guide1, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        iv_sound = (GifImageView) view.findViewById(R.id.iv_sound);
        // The drawable set on iv_sound in the layout must be a GifDrawable, or this cast throws
        // ClassCastException.
        gifDrawable = (GifDrawable) iv_sound.getDrawable();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 启动声波动画
     */
    public void startAnimation() {
        // 启动动画
        gifDrawable.reset();
    }

}
