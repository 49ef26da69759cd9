/*
 * Fetches a URL with Volley and passes the raw response body, unparsed, to the listener given at
 * construction. parseNetworkResponse wraps response.data as it is and takes the cache entry from
 * the response headers, so the queue caches the body by the server's rules. deliverResponse then
 * hands that same array to the listener.
 */
package com.talveza.apps.torrentsearchformovies.Model;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A Volley request that hands the response body's bytes to its listener, used to fetch torrent
 * files.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
