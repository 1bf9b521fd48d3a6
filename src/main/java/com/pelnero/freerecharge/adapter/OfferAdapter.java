/*
 * Binds a list of OfferWall offers to RecyclerView rows, highest payout first, using one of two
 * row layouts depending on isMyApp. Each row's download button carries its position as a tag. A
 * click reads that position back, looks up the offer and hands it to the listener set through
 * setOnItemClickListener. The list passed in is sorted, then edited in place by addItem and
 * deleteItem.
 */
package com.pelnero.freerecharge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnero.freerecharge.BaseApp;
import com.pelnero.freerecharge.R;
import com.pelnero.freerecharge.models.OfferWall;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private List<OfferWall> mDataset;
    private MyClickListener myClickListener;
    private Context mContext;

    public OfferAdapter(List<OfferWall> myDataset, Context context) {
        mDataset = myDataset;
        Comparator<OfferWall> DESCENDING_COMPARATOR = new Comparator<OfferWall>() {
            // Sorts by payout, highest first
            @Override
            public int compare(OfferWall d, OfferWall d1) {
                // A larger payout sorts earlier: for payouts 5 and 20 this returns 20 - 5 = 15,
                // positive, which puts the 20 offer first.
                return d1.getPayout() - d.getPayout();
            }
        };
        // Collections.sort reorders the caller's own list, since mDataset holds a reference to it
        // and not a copy.
        Collections.sort(mDataset, DESCENDING_COMPARATOR);
        mContext = context;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView offerName;
        TextView offerPayout;
        TextView offerTag;
        ImageView icon;
        ImageButton downloadIcon;
        TextView hotTag;

        public DataObjectHolder(View itemView) {
            super(itemView);
            offerName = (TextView) itemView.findViewById(R.id.offer_name);
            offerPayout = (TextView) itemView.findViewById(R.id.payout);
            offerTag = (TextView) itemView.findViewById(R.id.about_offer);
            hotTag = (TextView) itemView.findViewById(R.id.hottag);
            icon = (ImageView) itemView.findViewById(R.id.offer_icon);
            downloadIcon = (ImageButton) itemView.findViewById(R.id.ic_download);
            Log.i(LOG_TAG, "Adding Listener");
            // Both row layouts are wrapped by this holder, so each must contain an ic_download
            // button for this listener to attach.
            downloadIcon.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Parses the position stored as the button's tag in onBindViewHolder;
            // setOnItemClickListener must have been called before any click arrives.
            myClickListener.onItemClick(mDataset.get(Integer.parseInt(v.getTag().toString())), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        public void onItemClick(OfferWall offer, View v);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the app's own share row and type 0 an ordinary offer; onCreateViewHolder
        // picks the layout from this value.
        return mDataset.get(position).isMyApp() ? 1 : 0;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = null;
        DataObjectHolder dataObjectHolder = null;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.offer_item, parent, false);
            dataObjectHolder = new DataObjectHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.my_app_share, parent, false);
            dataObjectHolder = new DataObjectHolder(view);
        }
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        // Own-app rows leave offerName unset and show the bundled launcher icon instead of loading
        // one from a URL.
        if (!mDataset.get(position).isMyApp()) {
            holder.offerName.setText(mDataset.get(position).getOfferName());
            holder.offerPayout.setText(mContext.getResources().getString(R.string.Rs) + " " + mDataset.get(position).getPayout());
            holder.offerTag.setText(mDataset.get(position).getTag());
            holder.hotTag.setText(mDataset.get(position).getHotOffer());
            BaseApp.loadImage(mDataset.get(position).getIcon(), holder.icon);
            holder.downloadIcon.setTag(position);
        } else {
            holder.offerPayout.setText(mContext.getResources().getString(R.string.Rs) + " " + mDataset.get(position).getPayout());
            holder.offerTag.setText(mDataset.get(position).getTag());
            holder.icon.setImageResource(R.mipmap.ic_launcher);
            holder.hotTag.setText(mDataset.get(position).getHotOffer());
            holder.downloadIcon.setTag(position);
        }
    }

    public void addItem(OfferWall dataObj, int index) {
        // The item goes in at the given index and is not re-sorted by payout.
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return ((mDataset == null) ? 0 : mDataset.size());
    }

}
