/*
 * Fills the invite layout with MainActivity's track link and passes the button's taps to
 * MainActivity.moreShare, so the text shown and the text shared come from the same activity. The
 * host must be MainActivity, because every step casts getActivity() to it.
 */
package com.pelnero.freerecharge.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelnero.freerecharge.MainActivity;
import com.pelnero.freerecharge.R;

/**
 * Shows the referral text, which carries this device's id, and shares it on request.
 */
public class InviteFragment extends Fragment {
    TextView inviteText;
    Button inviteButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setActionbarTitle(getString(R.string.invite));
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invite_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inviteText = (TextView) view.findViewById(R.id.invite_text);
        inviteButton = (Button) view.findViewById(R.id.invite_button);
        // The link is read once, when the view is built, and it ends with the device id after
        // utm_medium%3D.
        inviteText.setText(((MainActivity) getActivity()).getTrackLink());
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).moreShare();
            }
        });
    }
}
