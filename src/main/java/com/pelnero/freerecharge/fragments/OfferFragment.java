/*
 * Builds the Offers screen from OfferWall rows read only from the local datastore, never from the
 * network, so it shows whatever was pinned there earlier. Inactive rows are dropped in memory
 * before the list goes to OfferAdapter. Its click listener then decides what each offer does: the
 * app's own entry opens MainActivity's share, a market url is first stored in ConfigUtil as the
 * pending install, and any other offer just opens its url.
 */
package com.pelnero.freerecharge.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnero.freerecharge.MainActivity;
import com.pelnero.freerecharge.R;
import com.pelnero.freerecharge.adapter.OfferAdapter;
import com.pelnero.freerecharge.models.OfferWall;
import com.pelnero.freerecharge.util.ConfigUtil;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the active offers that the splash pinned to the local datastore. A Play Store offer's url
 * and payout are remembered before it opens, so that PackageChangeReceiver can credit the install.
 */
public class OfferFragment extends Fragment {
    RecyclerView offerList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setActionbarTitle(getString(R.string.offers));
        ((MainActivity) getActivity()).showHeader();
        ((MainActivity) getActivity()).setUserName(ConfigUtil.getUserName());
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.offer_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        offerList = (RecyclerView) view.findViewById(R.id.offer_list);
        offerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ParseQuery<OfferWall> query = OfferWall.getQuery();
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<OfferWall>() {
            @Override
            public void done(List<OfferWall> objects, ParseException e) {
                // The callback can run after the user has left the screen, when getActivity() is
                // null, or after a failed query, when objects is null. In either case it returns
                // and the list stays empty.
                if (getActivity() == null || objects == null)
                    return;
                List<OfferWall> offers = new ArrayList<>();
                for (OfferWall w : objects) {
                    if (w.isActive())
                        offers.add(w);
                }
                OfferAdapter adapter = new OfferAdapter(offers, getActivity());
                adapter.setOnItemClickListener(new OfferAdapter.MyClickListener() {
                    @Override
                    public void onItemClick(OfferWall offer, View v) {
                        if (offer.isMyApp()) {
                            ((MainActivity) getActivity()).moreShare();
                            return;
                        }
                        if (offer.isMarketUrl()) {
                            // The whole url is stored as the package name, not just the id. A
                            // later tap on another market offer overwrites this pair, so only the
                            // last tapped offer stays pending.
                            ConfigUtil.setLastPackageName(offer.getUrl());
                            ConfigUtil.setLastPackageAmount(offer.getPayout());
                        }
                        // Offers that are not market offers leave any earlier pending url and
                        // payout untouched.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getUrl())));
                    }
                });
                offerList.setAdapter(adapter);
            }
        });
    }
}
