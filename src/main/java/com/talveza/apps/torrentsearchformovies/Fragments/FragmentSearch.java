/*
 * Shows movie search results in a RecyclerView, one page at a time, from the URL in
 * MainActivity.SearchQuery with "&page=N" appended. The first page that returns movies builds a
 * ListAdapter, and later pages are appended to its movieList. The adapter's bottom-reached
 * callback raises page and fetches again. MainActivity.listType picks a one-column list or a 2- or
 * 3-column grid. The activity's list-style listener re-runs that choice and rebuilds the adapter
 * over the same list. The page counter is shared by the bottom callback, which raises it, and the
 * error handler, which lowers it again.
 */
package com.talveza.apps.torrentsearchformovies.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talveza.apps.torrentsearchformovies.Adapter.ListAdapter;
import com.talveza.apps.torrentsearchformovies.Interface.OnBottomReachedListener;
import com.talveza.apps.torrentsearchformovies.Interface.OnListStyleClickListener;
import com.talveza.apps.torrentsearchformovies.MainActivity;
import com.talveza.apps.torrentsearchformovies.Model.ListResponseModel;
import com.talveza.apps.torrentsearchformovies.Model.MovieModel;
import com.talveza.apps.torrentsearchformovies.R;
import com.talveza.apps.torrentsearchformovies.Types.ListType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearch extends Fragment {
    /**
     * Root view kept from onCreateView so initView can find the RecyclerView in it.
     */
    View view;
    private RecyclerView recyclerView;
    private ListAdapter adapter;
    /**
     * Number of the page last requested, starting at 1; the bottom callback raises it before a
     * fetch and a failed fetch lowers it, but not below 1.
     */
    int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_search, container, false);
        ((MainActivity) getActivity()).iv_listSetting.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).setScroll(true);
        // initView must run before getInfo, since a response can call setAdapter, which needs
        // recyclerView set. A view made again on Back keeps the pages already loaded.
        initView();
        // When adapter is already set, page is not reset either, so further scrolling continues
        // after the last page loaded.
        if (adapter == null)
            getInfo();

        ((MainActivity) getActivity()).setOnListStyleClickListener(new OnListStyleClickListener() {
            @Override
            public void onClick() {
                // Re-reads MainActivity.listType and applies the matching layout manager and
                // adapter.
                setRecyclerViewDefine();
            }
        });

        return view;
    }

    private void initView() {
        recyclerView = view.findViewById(R.id.recycler_view);
        setRecyclerViewDefine();
    }

    private void setRecyclerViewDefine() {
        // Single gives a vertical list; any other value gives a grid with 2 columns for Dual and 3
        // for Triple or any other string.
        if (MainActivity.listType.equals(ListType.Single)) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // A fresh layout manager starts at the top of the list.
            layoutManager.scrollToPosition(0);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), MainActivity.listType.equals(ListType.Dual) ? 2 : 3);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        // Rebuild the adapter so the items are laid out for the new list style
        if (adapter != null) {
            // The current adapter's movieList goes to a new adapter, so the loaded movies stay and
            // the bottom callback is wired again.
            setAdapter(adapter.movieList);
        }
    }

    /**
     * Makes a new adapter for the given list, links reaching its bottom to the next page fetch and
     * attaches it to recyclerView, replacing any earlier adapter.
     */
    private void setAdapter(List<MovieModel> movieModels) {
        adapter = new ListAdapter(getActivity(), movieModels, false, false);
        adapter.setOnBottomReachedListener(new OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // Raised before getInfo so the URL asks for the next page: after page 1 has
                // loaded, the first bottom hit requests page=2.
                page++;
                getInfo();
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called only once adapter exists; appends the new page to the list it already shows and
     * refreshes it.
     */
    private void addListAdapter(List<MovieModel> movieModels) {
        adapter.movieList.addAll(movieModels);
        adapter.notifyDataSetChanged();
    }

    private void getInfo() {
        // A new request queue is created on every call, including each page fetch, and stopped
        // once its answer is in.
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // The page is appended to the search URL, so page 3 ends the URL with "&page=3".
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                MainActivity.SearchQuery+"&page=" + String.valueOf(page),
                null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Each call has its own queue, so it is stopped as soon as its single
                        // answer arrives.
                        requestQueue.stop();
                        // A screen left before the answer came has no activity to build a list for.
                        if (getActivity() == null)
                            return;
                        try {
                            // Any status other than "ok" is ignored and nothing changes; a missing
                            // "status" or "data" key throws JSONException, which is caught below.
                            if (response.getString("status").equals("ok")) {
                                JSONObject jsonObject = response.getJSONObject("data");
                                // The "data" object is turned back into text and parsed by Gson
                                // into ListResponseModel.
                                JsonElement jsonElement = new JsonParser().parse(jsonObject.toString());
                                ListResponseModel listResponseModel = new Gson().fromJson(jsonElement, ListResponseModel.class);

                                // A null or empty movie list changes nothing on screen, and page
                                // keeps its new value.
                                if (listResponseModel.getMovies() != null && listResponseModel.getMovies().size() > 0) {
                                    // No adapter yet means this is the first page with results, so
                                    // the list is created; otherwise the page is appended.
                                    if (adapter == null) {
                                        setAdapter(listResponseModel.getMovies());
                                    } else {
                                        addListAdapter(listResponseModel.getMovies());
                                    }
                                }
                            }
                        } catch (JSONException exception) {
                            ((MainActivity)getActivity()).showErrorSnack();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            // A network failure shows no snack; page goes back, so the next bottom hit asks for
            // the failed page again.
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // On page 1 a failure leaves page at 1, so the URL still asks for page=1 next
                // time.
                if (page > 1)
                    page--;
            }
        });
        // Without caching, each page is fetched again from the network and not answered from
        // Volley's cache.
        jsonObjectRequest.setShouldCache(false);
        // Volley sends the request in the background and delivers the answer to the listeners
        // above on the main thread.
        requestQueue.add(jsonObjectRequest);
        ((MainActivity) getActivity()).checkConnection();
    }
}
