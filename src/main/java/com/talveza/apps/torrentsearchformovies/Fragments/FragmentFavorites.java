/*
 * Lists the movies in MainActivity.favoriteList, using the search screen layout, as a vertical
 * list or a grid depending on MainActivity.listType. setRecyclerViewDefine sets the layout
 * manager, and once an adapter exists it builds a new one over the same list, because ListAdapter
 * fixes its row layout when constructed. MainActivity's list-style click calls it again after a
 * style change. A null or empty favorites list returns the bare view with no adapter and no style
 * listener.
 */
package com.talveza.apps.torrentsearchformovies.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talveza.apps.torrentsearchformovies.Adapter.ListAdapter;
import com.talveza.apps.torrentsearchformovies.Interface.OnListStyleClickListener;
import com.talveza.apps.torrentsearchformovies.MainActivity;
import com.talveza.apps.torrentsearchformovies.Model.MovieModel;
import com.talveza.apps.torrentsearchformovies.R;
import com.talveza.apps.torrentsearchformovies.Types.ListType;

import java.util.List;

public class FragmentFavorites extends Fragment {

    private RecyclerView recyclerView;
    private ListAdapter adapter;
    View view;


    int page = 1;


    public FragmentFavorites() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);

        ((MainActivity) getActivity()).iv_listSetting.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).setScroll(true);



        recyclerView = view.findViewById(R.id.recycler_view);


        // The early return also skips registering the style listener, so style taps do not rebuild
        // an empty screen.
        if (MainActivity.favoriteList == null || MainActivity.favoriteList.size() == 0) {
            return view;
        }

        setRecyclerViewDefine();
        setAdapter(MainActivity.favoriteList);

        ((MainActivity) getActivity()).setOnListStyleClickListener(new OnListStyleClickListener() {
            @Override
            public void onClick() {setRecyclerViewDefine();}
        });

        return view;
    }


    private void setRecyclerViewDefine() {
        if (MainActivity.listType.equals(ListType.Single)) {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mLayoutManager.scrollToPosition(0);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            // Dual gives 2 columns and any other non-Single type gives 3.
            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), (MainActivity.listType.equals(ListType.Dual) ? 2 : 3));
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        // Null on the first call from onCreateView, which then sets the adapter itself; on later
        // calls the adapter is rebuilt over its current list so the new row layout applies.
        if (adapter != null) {
            setAdapter(adapter.movieList);
        }
    }

    private void setAdapter(List<MovieModel> movies) {
        // isFavorite true turns off bottom-reached paging, so no listener is set here.
        adapter = new ListAdapter(getActivity(), movies, false, true);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
