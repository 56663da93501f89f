/*
 * Fills one benefit page from arrays in the host activity's launch intent, indexed by the page
 * position. The position is kept both in a field and in the argument bundle, so a page rebuilt
 * without it can recover it. Only the last page shows the button. Pressing it sends a
 * start_experience broadcast and finishes the host activity.
 */
package com.belnodex.libraries.onboarding.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnodex.libraries.onboarding.R;

public class BenefitsFragment extends Fragment {

    ImageView illustration;
    TextView titleView, subtitleView;
    Button getStartedButton;
    int position;
    LinearLayout benefitsLayout;

    public BenefitsFragment() {

    }

    @SuppressLint("ValidFragment")
    public BenefitsFragment(int currentPosition) {
        position = currentPosition;
        Bundle args = new Bundle();
        args.putInt("position", currentPosition);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.user_benefits_fragment, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A page the system rebuilds through the no-argument constructor reads its position back.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }

        benefitsLayout = getView().findViewById(R.id.userBenefitsLayout);

        illustration = getView().findViewById(R.id.illustrationRes);
        titleView = getView().findViewById(R.id.titleText);
        subtitleView = getView().findViewById(R.id.subtitleText);
        getStartedButton = getView().findViewById(R.id.getStarted);

        // A resource ID of 0 skips the call and leaves whatever image the layout sets.
        if (getIllustrationRes(position) != 0) {
            illustration.setImageResource(getIllustrationRes(position));
        }

        // titleText and subtitleText must each hold at least fragmentSize entries, because a
        // missing or short array throws here.
        titleView.setText(getActivity().getIntent().getStringArrayExtra("titleText")[position]);
        subtitleView.setText(getActivity().getIntent().getStringArrayExtra("subtitleText")[position]);
        // When no buttonText array is supplied, every page falls back to the get_started string.
        getStartedButton.setText(getActivity().getIntent().getStringArrayExtra("buttonText") == null ? getResources().getString(R.string.get_started) : getActivity().getIntent().getStringArrayExtra("buttonText")[position]);
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startExperience = new Intent();
                startExperience.setAction("start_experience");
                getActivity().sendBroadcast(startExperience);
                getActivity().finish();
            }
        });
        // The last page is the one where position + 1 equals fragmentSize. With fragmentSize 3,
        // only position 2 shows the button.
        if (position + 1 == getActivity().getIntent().getIntExtra("fragmentSize", 2)) {
            // buttonbackgoundRes is read only on the last page, so it only needs an entry at that
            // index.
            getStartedButton.setBackgroundResource(getActivity().getIntent().getIntArrayExtra("buttonbackgoundRes")[position]);
            getStartedButton.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the button's space in the layout.
            getStartedButton.setVisibility(View.INVISIBLE);
        }
        // backgroundResource needs an entry for every page.
        benefitsLayout.setBackgroundResource(getActivity().getIntent().getIntArrayExtra("backgroundResource")[position]);

    }

    private int getIllustrationRes(int position) {
        return getActivity().getIntent().getIntArrayExtra("illustrationRes")[position];
    }
}
