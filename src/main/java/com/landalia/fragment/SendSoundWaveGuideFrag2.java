/*
 * Shows the second sound-wave guide page with two text lines and a GIF. The GIF is held paused on
 * its first frame when the view is built and only plays once a caller invokes startAnimation. A
 * caller can also call setSendSoundWaveUI to change the first line to a connecting message and
 * hide the second line.
 */
package com.landalia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtatro.R;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

public class SendSoundWaveGuideFrag2 extends BaseFragment {

    private TextView tx_send_sound_wave1, tx_send_sound_wave2;
    private GifImageView iv_send_sound_wave;
    /**
     * Set in initUI, and null until then, which is why startAnimation checks it before use.
     */
    GifDrawable gifDrawable;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_soundwave_guide2, container, false);
        context = getActivity();
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        tx_send_sound_wave1 = (TextView) view.findViewById(R.id.tx_send_sound_wave1);
        tx_send_sound_wave2 = (TextView) view.findViewById(R.id.tx_send_sound_wave2);
        iv_send_sound_wave = (GifImageView) view.findViewById(R.id.iv_send_sound_wave);
        gifDrawable = (GifDrawable) iv_send_sound_wave.getDrawable();
        // Seeking to frame 0 and then stopping leaves the first frame visible but not moving until
        // reset restarts playback.
        gifDrawable.seekTo(0);
        gifDrawable.stop();
    }

    /**
     * 设置声波动画UI
     */
    public void setSendSoundWaveUI() {
        // getResources needs the fragment attached to an activity; when it is not attached, the
        // call does nothing.
        if (isAdded()) {

            tx_send_sound_wave1.setText(getResources().getString(R.string.connectting_wifi));
            // INVISIBLE rather than GONE keeps the line's space, so the rest of the layout does
            // not shift.
            tx_send_sound_wave2.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * 启动声波动画
     */
    public void startAnimation() {
        // 启动动画
        if (gifDrawable != null) {
            // reset rewinds to the first frame and plays again, undoing the stop done in initUI.
            gifDrawable.reset();
        }
    }

}
