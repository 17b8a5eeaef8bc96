/*
 * Wraps a GET for a feed URL as a Volley request whose result is an AmjiltResponse holding the
 * body as text. Volley calls parseNetworkResponse off the main thread to build the result, then
 * deliverResponse hands it to the listener. Failures reach the error listener given to the
 * superclass.
 */
package com.syvelio.amjilt;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class AmjiltRssRequest extends Request<AmjiltResponse> {

    private String requestUrl = null;
    Response.Listener mListener;
    Response.ErrorListener mErrorListener;

    public AmjiltRssRequest(String url,
                             Response.Listener<AmjiltResponse> listener,
                             Response.ErrorListener errorListener)
    {
        super(Method.GET, url, errorListener);
        mListener = listener;
        mErrorListener = errorListener;
        requestUrl = url;
    }


    @Override
    protected Response<AmjiltResponse> parseNetworkResponse(
            NetworkResponse response)
    {
        // Parse the byte response into a java string
        String resultBody;
        Response resultResponse;
        try {
            // The whole body is decoded as UTF-8, whatever charset the server declares in its
            // headers.
            resultBody = new String(response.data, "UTF-8");
            AmjiltResponse resp = new AmjiltResponse();
            resp.responseBody = resultBody;

            // Cache headers from the response decide how long Volley may serve this entry from its
            // cache.
            resultResponse = Response.success(resp,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is not supported; report the request as failed.
            e.printStackTrace();
            resultResponse = Response.error(null);
        }

        return resultResponse;
    }

    @Override
    protected void deliverResponse(AmjiltResponse response)
    {
        mListener.onResponse(response);
    }
}
