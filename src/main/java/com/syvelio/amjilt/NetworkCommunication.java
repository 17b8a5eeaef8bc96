/*
 * Holds one shared Volley queue and turns feed URLs into AmjiltRssRequest entries on it.
 */
package com.syvelio.amjilt;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

public class NetworkCommunication {
	
	public static RequestQueue queue;
	
	public static void init(Application application)
	{
		 queue = Volley.newRequestQueue(application);
		 queue.start();
	}

	/**
	 * init must run first; until then queue is null.
	 */
	public static void requestUrl(String url,Response.Listener<AmjiltResponse> listener,Response.ErrorListener errorListener)
	{

        AmjiltRssRequest request = new AmjiltRssRequest(url,listener,errorListener);
        queue.add(request);
	}
}
