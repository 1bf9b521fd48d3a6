/*
 * Runs the startup routing. It fetches every OfferWall record sorted by payout, highest first, and
 * pins each one to the local datastore. Whatever that fetch returns, the same callback then picks
 * the first screen. If ConfigUtil already holds the login flag, it goes straight to OfferFragment.
 * Otherwise it queries Login by this device's URL-encoded ANDROID_ID: a match records the login
 * and name and goes to OfferFragment, and no match goes to Signup. Both callbacks check
 * getActivity and use commitAllowingStateLoss, so a late reply is ignored when the fragment has
 * left its activity, and a transaction after the state is saved is not rejected.
 */
package com.pelnero.freerecharge.fragments;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnero.freerecharge.MainActivity;
import com.pelnero.freerecharge.R;
import com.pelnero.freerecharge.models.Login;
import com.pelnero.freerecharge.models.OfferWall;
import com.pelnero.freerecharge.util.ConfigUtil;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SplashFragment extends Fragment {
    /**
     * Kept as a field only so onDestroy can cancel the offer fetch.
     */
    ParseQuery<OfferWall> query;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).setActionbarTitle(getString(R.string.app_name));
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_fragment,container,false);
    }

    /**
     * Must produce the same string as Signup.getDeviceId, or a registered device would never find
     * its Login record.
     */
    private String getDeviceId() {
        String deviceId;
        try {
            deviceId = URLEncoder.encode(Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            deviceId = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        query = OfferWall.getQuery();
        query.orderByDescending("payout");
        query.findInBackground(new FindCallback<OfferWall>() {
            @Override
            public void done(List<OfferWall> objects, ParseException e) {
                // The callback can arrive after the fragment has detached; in that case nothing is
                // pinned and no screen is chosen.
                if (getActivity() != null) {
                    // With the query failed (no network), objects is null and the offers pinned
                    // before stay.
                    if (objects != null)
                        for (OfferWall w : objects) {
                            if (w != null)
                                w.pinInBackground();
                        }
                    // The locally stored flag avoids a network round trip for devices that have
                    // signed up before.
                    if (ConfigUtil.getLogin()) {
                        Fragment fragment = new OfferFragment();
                        ((MainActivity) getActivity()).setCurrentFragment(fragment);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.data_content, fragment, OfferFragment.class.getSimpleName()).commitAllowingStateLoss();
                    } else {
                        ParseQuery<Login> login = Login.getQuery();
                        login.whereEqualTo("deviceId", getDeviceId());
                        login.findInBackground(new FindCallback<Login>() {
                            @Override
                            public void done(List<Login> objects, ParseException e) {
                                if (getActivity() == null)
                                    return;
                                // A null list from a failed query is treated like no match, so the
                                // user is sent to Signup.
                                if (objects != null && objects.size() != 0) {

                                    ConfigUtil.setLogin(true);
                                    // If several Login records share the device id, the name comes
                                    // from the first one returned.
                                    ConfigUtil.setUserName(objects.get(0).getName());
                                    Fragment fragment = new OfferFragment();
                                    ((MainActivity) getActivity()).setCurrentFragment(fragment);
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.data_content, fragment, OfferFragment.class.getSimpleName()).commitAllowingStateLoss();

                                } else {
                                    Fragment fragment = new Signup();
                                    ((MainActivity) getActivity()).setCurrentFragment(fragment);
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.data_content, fragment, Signup.class.getSimpleName()).commitAllowingStateLoss();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the offer query is held in a field, so the nested Login lookup is not cancelled
        // here; its own getActivity check covers it instead.
        query.cancel();
        super.onDestroy();
    }
}
