/*
 * Home screen with two horizontal rows, the first filled from MainActivity.SearchQueryLatest and
 * the second from SearchQueryRating. Each getInfo call sends its own uncached JSON GET and checks
 * that "status" is "ok". It then parses "data" with Gson into a ListResponseModel and, when movies
 * are present, attaches a home-mode ListAdapter to its row. The two requests run independently, so
 * either row may fill first or stay empty.
 */
package com.talveza.apps.torrentsearchformovies.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.talveza.apps.torrentsearchformovies.MainActivity;
import com.talveza.apps.torrentsearchformovies.Model.ListResponseModel;
import com.talveza.apps.torrentsearchformovies.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment {

    private RecyclerView recycler_view_1;
    private RecyclerView recycler_view_2;


    public FragmentHome() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivity) getActivity()).iv_listSetting.setVisibility(View.GONE);
        ((MainActivity) getActivity()).setScroll(false);

        // The base support Fragment returns null here, so the layout below is inflated.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            return view;
        }

        view = inflater.inflate(R.layout.fragment_home, container, false);

        // List Set
        recycler_view_1 = view.findViewById(R.id.recycler_view_1);
        recycler_view_2 = view.findViewById(R.id.recycler_view_2);


        // Both rows use horizontal linear managers started at position 0; the row layout itself
        // comes from ListAdapter's home mode.
        LinearLayoutManager mLayoutManager_1 = new LinearLayoutManager(getActivity());
        mLayoutManager_1.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLayoutManager_1.scrollToPosition(0);
        recycler_view_1.setLayoutManager(mLayoutManager_1);
        recycler_view_1.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager mLayoutManager_2 = new LinearLayoutManager(getActivity());
        mLayoutManager_2.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLayoutManager_2.scrollToPosition(0);
        recycler_view_2.setLayoutManager(mLayoutManager_2);
        recycler_view_2.setItemAnimator(new DefaultItemAnimator());



        getInfo(recycler_view_1, MainActivity.SearchQueryLatest);
        getInfo(recycler_view_2, MainActivity.SearchQueryRating);


        return view;
    }


    private void getInfo(final RecyclerView recyclerView, String queryLink) {
        // Each row's queue is stopped once its answer is in, so its threads end.
        final RequestQueue queue = Volley.newRequestQueue(getActivity()); // this = context
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                queryLink,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stopped first so the queue's threads end on every answer.
                        queue.stop();
                        // A screen left before the answer came has no activity and no row to fill.
                        if (getActivity() == null)
                            return;
                        try {
                            // A missing "status" or "data" throws JSONException, which the catch
                            // below turns into the error snack.
                            String status = response.getString("status");

                            // Any status other than "ok" leaves the row empty without a message.
                            if (status.equals("ok")) {
                                JSONObject data = response.getJSONObject("data");

                                // The org.json object is turned back into text and parsed into a
                                // Gson tree so Gson can map it onto ListResponseModel.
                                JsonParser jsonParser = new JsonParser();
                                JsonElement jsonElement = jsonParser.parse(data.toString());

                                Gson gson = new Gson();
                                ListResponseModel responseModel = gson.fromJson(jsonElement, ListResponseModel.class);

                                // A null or empty movie list leaves the row with no adapter.
                                if (responseModel.getMovies() != null && responseModel.getMovies().size() > 0) {


                                    // isHome true selects row_layout_one and turns off paging, so
                                    // no bottom-reached listener is needed.
                                    ListAdapter adapter = new ListAdapter(getActivity(), responseModel.getMovies(), true, false);
                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();


                                }
                            }


                        } catch (JSONException e) {
                            ((MainActivity) getActivity()).showErrorSnack();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                    }
                });
        // Caching is off, so every home load goes to the network.
        jsonObjectRequest.setShouldCache(false);
        queue.add(jsonObjectRequest);
        ((MainActivity) getActivity()).checkConnection();
    }
}
