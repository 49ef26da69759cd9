/*
 * Binds a list of MovieModel entries to RecyclerView rows. The constructor picks one row layout
 * from isHome and MainActivity.listType, and every holder inflates that layout. Each bind does
 * four things: it fills the title, rating, year and cover; it sets the favorite icon by searching
 * MainActivity.favoriteList by id; it makes a card click open MainActivity's bottom sheet, whose
 * action callback updates that row's icon; and in paged lists it reports reaching the last
 * position to onBottomReachedListener.
 */
package com.talveza.apps.torrentsearchformovies.Adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveza.apps.torrentsearchformovies.Interface.OnBottomReachedListener;
import com.talveza.apps.torrentsearchformovies.Interface.OnSheetActionListener;
import com.talveza.apps.torrentsearchformovies.MainActivity;
import com.talveza.apps.torrentsearchformovies.Model.MovieModel;
import com.talveza.apps.torrentsearchformovies.R;
import com.talveza.apps.torrentsearchformovies.Types.ListType;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {

    /**
     * Public so FragmentFavorites can read the current list back and build a new adapter over it.
     */
    public List<MovieModel> movieList;
    private Context mContext;
    /**
     * Layout resource id fixed in the constructor, so a later change of MainActivity.listType
     * needs a new adapter to take effect.
     */
    private int layout;
    private boolean isHome;
    /**
     * Called when the last row is bound in a list that is neither home nor favorites, so such
     * lists expect it to be set before binding.
     */
    OnBottomReachedListener onBottomReachedListener;
    private boolean isFavorite;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvname, tvimdb, tvyear, tvgenres, tvsize;
        public ImageView iview, ivfav;
        public CardView card_view;

        public MyViewHolder(View view) {
            super(view);

            tvname = view.findViewById(R.id.tvname);
            tvimdb = view.findViewById(R.id.tvimdb);
            tvyear = view.findViewById(R.id.tvyear);
            iview = view.findViewById(R.id.iview);
            ivfav = view.findViewById(R.id.ivfav);
            card_view = view.findViewById(R.id.card_view);

            // Genre and size views are looked up only under the same condition that chose
            // row_layout_single, and onBindViewHolder writes to them only under that condition
            // too; in other layouts they stay null. The inner class reads the adapter's isHome.
            if (!isHome && MainActivity.listType.equals(ListType.Single)) {
                tvgenres = view.findViewById(R.id.tvgenres);
                tvsize = view.findViewById(R.id.tvsize);
            }

        }
    }


    /**
     * Home rows always use row_layout_one whatever the list type; Dual and Triple share
     * row_layout_multi, and the column count comes from the caller's layout manager.
     */
    public ListAdapter(Context mContext, List<MovieModel> movieList, boolean isHome, boolean isFavorite) {
        this.mContext = mContext;
        this.movieList = movieList;
        this.isHome = isHome;
        this.isFavorite = isFavorite;
        if (isHome) {
            layout = R.layout.row_layout_one;
        } else if (MainActivity.listType.equals(ListType.Single)) {
            layout = R.layout.row_layout_single;
        } else if (MainActivity.listType.equals(ListType.Dual)) {
            layout = R.layout.row_layout_multi;
        } else if (MainActivity.listType.equals(ListType.Triple)) {
            layout = R.layout.row_layout_multi;
        }
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final MovieModel model = movieList.get(position);
        holder.tvname.setText(model.getTitle_english());
        holder.tvimdb.setText(String.valueOf(model.getRating()));
        holder.tvyear.setText(String.valueOf(model.getYear()));

        Picasso.get().load(model.getMedium_cover_image()).into(holder.iview);


        // Linear scan by id, so each bind costs one pass over favoriteList; the result is written
        // back to the model so its flag follows the shared list.
        boolean isContain = false;
        for (MovieModel item : MainActivity.favoriteList) {
            if (item.getId() == model.getId()) {
                isContain = true;
                break;
            }
        }


        if (isContain) {
            holder.ivfav.setVisibility(View.VISIBLE);
            model.setFavorite(true);
        } else {
            holder.ivfav.setVisibility(View.INVISIBLE);
            model.setFavorite(false);
        }


        // Each click opens the sheet for this row's model and registers a callback that sets the
        // model's flag and this holder's icon from the sheet's favorite result.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mContext).showBottomSheetDialog(model);
                ((MainActivity) mContext).setOnSheetActionListener(new OnSheetActionListener() {
                    @Override
                    public void onAction(boolean isFavorite) {
                        if (isFavorite) {
                            model.setFavorite(true);
                            holder.ivfav.setVisibility(View.VISIBLE);
                        } else {
                            model.setFavorite(false);
                            holder.ivfav.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });

        if (!isHome && MainActivity.listType.equals(ListType.Single)) {
            holder.tvgenres.setText(model.getGenres());
            // The size view is filled with the MPA rating, not a file size.
            holder.tvsize.setText(model.getMpa_rating());
        }

        // Paging trigger: with 20 items, binding position 19 calls onBottomReached; home rows and
        // the favorites list never page.
        if (!isHome && !isFavorite && getItemCount() > 0) {
            if (position == getItemCount() - 1) {
                onBottomReachedListener.onBottomReached();
            }
        }

    }

    @Override
    public int getItemCount() {
        return movieList.size();
    }
}
