/*
 * RecyclerView adapter that shows TV channels as rows with a logo, a name and a favourite icon. It
 * keeps the full list in mValues and the shown list in mFilteredValues, which getFilter replaces.
 * An empty constraint restores all items, "fav" keeps channels whose id is in the favourite set,
 * and text after "=" selects one country or, with colons, excludes the listed countries. Binding
 * tags each row's views with its TVInfo, so the shared click listeners can pass that item on;
 * logos load from the app's files directory and fall back to the launcher icon.
 */
package com.eldavex.artm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldavex.artm.data.Lg;
import com.eldavex.artm.data.TVInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * {@link RecyclerView.Adapter} that can display a {@link TVInfo} and makes a call to the
 * specified {@link OnTVClickListener}.
 */
public class TvRecyclerViewAdapter extends RecyclerView.Adapter<TvRecyclerViewAdapter.ViewHolder> implements Filterable {

    private final List<TVInfo> mValues;
    /**
     * The list that onBindViewHolder and getItemCount read.
     */
    private List<TVInfo> mFilteredValues;
    private final OnTVClickListener mListener;
    private final OnTVFavClickListener mFavListener;

    String logoFolder = "";
    /**
     * Favourite channel ids as strings, matched via "" + id; the fav filter calls contains without
     * a null check, so it needs a non-null set, while binding tolerates null.
     */
    Set<String> mFavList = null;
    /**
     * Shared by every row; the item comes from the view tag set in initTag, and errors such as a
     * missing tag are logged, not thrown.
     */
    private View.OnClickListener openAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != mListener) {
                try {
                    Lg.ifr("Open clicked for %s", view.getTag());
                    mListener.onTvOpen((TVInfo) view.getTag());
                } catch (Exception e) {
                    Lg.i("Error opening channel", e);
                }

            }
        }
    };

    /**
     * Passes the clicked view as an ImageView, so the listener can change the favourite icon it
     * shows.
     */
    private View.OnClickListener clickFavAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != mListener) {
                try {
                    Lg.ifr("Fav clicked for %s", view.getTag());
                    mFavListener.onTvFav((TVInfo) view.getTag(), (ImageView) view);
                } catch (Exception e) {
                    Lg.i("Error toggling favourite", e);
                }
            }
        }
    };

    @Override
    public Filter getFilter() {
        return (new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // This runs on a worker thread, so the shown list is only replaced in
                // publishResults. An empty constraint shows every item again, reusing the same
                // list object as mValues.
                List<TVInfo> filtered;
                if (charString.isEmpty()) {
                    filtered = mValues;
                } else {
                    List<TVInfo> filteredList = new ArrayList<>();

                    if (charString.equalsIgnoreCase("fav")) {
                        for (TVInfo t : mValues) {
                            if (mFavList.contains("" + t.id)) {
                                filteredList.add(t);
                            }
                        }
                    } else {

                        // The constraint must contain "=" followed by text, otherwise indexing [1]
                        // throws; for example, "c=xx" gives xx.
                        String countryToLoad = charString.split("=")[1];

                        // Colon-separated codes are excluded rather than kept: "c=aa:bb:" yields
                        // {aa, bb} after skipping the empty piece and keeps channels of every
                        // other country. This match is case-sensitive, unlike the single-country
                        // branch.
                        if (countryToLoad.contains(":")) {
                            Set<String> removeList = new HashSet<>();
                            //multiple countries
                            for (String cc : countryToLoad.split(":")) {
                                if (!cc.isEmpty())
                                    removeList.add(cc);
                            }

                            for (TVInfo t : mValues) {
                                if (!removeList.contains(t.id_country)) {
                                    filteredList.add(t);
                                }
                            }
                        } else {

                            for (TVInfo t : mValues) {
                                if (t.id_country.equalsIgnoreCase(countryToLoad)) {
                                    filteredList.add(t);
                                }
                            }
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the UI thread after performFiltering; the shown list is swapped and the
                // whole list is redrawn.
                mFilteredValues = (ArrayList<TVInfo>) results.values;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The item list and favourite set are stored as given, so later changes the caller makes to
     * the same set show on the next bind.
     */
    public TvRecyclerViewAdapter(Context ctx, List<TVInfo> items, OnTVClickListener listener, OnTVFavClickListener favListener, Set<String> fav) {
        mValues = items;
        mFilteredValues = mValues;
        mListener = listener;
        mFavListener = favListener;
        mFavList = fav;
        logoFolder = ctx.getFilesDir().getAbsolutePath();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_elem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position indexes the filtered list, matching getItemCount.
        holder.tvItem = mFilteredValues.get(position);
        // Must follow the tvItem assignment, since the tags copy that field; otherwise a recycled
        // holder would keep its previous item.
        holder.initTag();
        holder.mIdView.setText(holder.tvItem.local_name);
        openImage(holder.tvItem.logo, holder.mTvLogo);


        holder.mTvLogo.setOnClickListener(openAction);
        holder.mIdView.setOnClickListener(openAction);

        holder.mFav.setOnClickListener(clickFavAction);

        // The icon is set in both branches because a recycled holder may still show another
        // channel's state.
        if (mFavList != null && mFavList.contains("" + holder.tvItem.id)) {
            holder.mFav.setImageResource(R.drawable.ic_fav_on);
        } else {
            holder.mFav.setImageResource(R.drawable.ic_fav_off);
        }
    }

    /**
     * Loads the file named name inside the files directory, for example the files directory plus
     * separator plus "a.png". A missing file or any exception leaves done false, so the launcher
     * icon is shown instead.
     */
    private void openImage(String name, ImageView imgv) {

        boolean done = false;
        try {
            String fName = logoFolder + File.separator + name;
            File imgFile = new File(fName);
            if (imgFile.exists() && imgFile.isFile()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                imgv.setImageBitmap(myBitmap);
                done = true;
            }
        } catch (Exception e) {

        }
        if (!done) {
            imgv.setImageResource(R.mipmap.ic_launcher);
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mTvLogo;
        public final TextView mIdView;
        public final ImageView mFav;

        public TVInfo tvItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mIdView = view.findViewById(R.id.tv_txt_name);
            mTvLogo = view.findViewById(R.id.tv_logo);
            mFav = view.findViewById(R.id.tv_fav);
        }

        /**
         * Puts the same item on all three clickable views, so either listener recovers the channel
         * from the view it receives.
         */
        public void initTag() {
            mTvLogo.setTag(this.tvItem);
            mIdView.setTag(this.tvItem);
            mFav.setTag(this.tvItem);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mIdView.getText() + "'";
        }
    }


    public interface OnTVClickListener {
        void onTvOpen(TVInfo item);
    }

    public interface OnTVFavClickListener {
        void onTvFav(TVInfo item, ImageView imgv);
    }
}
