/*
 * Shows one of two screens from a single layout, chosen by the type passed to the constructor.
 * Type 0 shows the user screen, with a profile image from the userPageDrawableRes extra and a
 * dropdown of UserItem entries from the userPageUsers extra. Type 1 shows the selection screen.
 * The type is not saved in arguments, so a fragment rebuilt through the no-argument constructor
 * has screenType 0 and shows the user screen.
 */
package com.belnodex.libraries.onboarding.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnodex.libraries.onboarding.R;
import com.belnodex.libraries.onboarding.model.UserItem;

import java.util.ArrayList;

public class SelfSelectFragment extends Fragment {

    LinearLayout userScreenView, selectionScreenView;
    ImageView profileImage;
    Spinner userDropdown;
    int screenType;

    public SelfSelectFragment() {

    }

    @SuppressLint("ValidFragment")
    public SelfSelectFragment(int type) {
        screenType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View screenView = inflater.inflate(R.layout.self_select_fragment, container, false);
        return screenView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userScreenView = getView().findViewById(R.id.userScreenView);
        selectionScreenView = getView().findViewById(R.id.selectionScreenView);
        userDropdown = getView().findViewById(R.id.userDropdown);
        profileImage = getView().findViewById(R.id.profileImage);

        // Any other type changes neither screen's visibility and leaves the layout defaults.
        switch (screenType) {
            case 0:
                userScreenView.setVisibility(View.VISIBLE);
                selectionScreenView.setVisibility(View.GONE);
                // Loads resource ID 0 when the extra is absent.
                Glide.with(getActivity()).load(getActivity().getIntent().getIntExtra("userPageDrawableRes", 0)).into(profileImage);

                // The extra must be present, because the adapter's getCount calls size() on this
                // list.
                UserSpinnerAdapter userSpinnerAdapter = new UserSpinnerAdapter(getContext(), R.layout.spinner_layout, (ArrayList<UserItem>) getActivity().getIntent().getSerializableExtra("userPageUsers"));
                userDropdown.setAdapter(userSpinnerAdapter);

                break;
            case 1:
                selectionScreenView.setVisibility(View.VISIBLE);
                userScreenView.setVisibility(View.GONE);
                break;
        }


    }

    /**
     * Renders each UserItem as a row with its image, name and email, read from the list it was
     * given.
     */
    private final class UserSpinnerAdapter extends ArrayAdapter {

        private ArrayList<UserItem> users;

        UserSpinnerAdapter(Context context, int resource, ArrayList<UserItem> objects) {
            super(context, resource, objects);
            users = objects;
        }

        @Override
        @SuppressLint({"ViewHolder", "InflateParams"})
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is never reused.
            final View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_layout, null);
            ImageView profileImageView = v.findViewById(R.id.profileImage);
            TextView nameTextView = v.findViewById(R.id.tV_name);
            TextView emailTextView = v.findViewById(R.id.tV_email);

            // Glide is tied to the host activity, so loads follow that activity's lifecycle.
            Glide.with(getActivity()).load(users.get(pos).imageRes).into(profileImageView);
            nameTextView.setText(users.get(pos).name);
            emailTextView.setText(users.get(pos).email);

            return v;
        }

        @Override
        public int getCount() {
            return users.size();
        }
    }
}
