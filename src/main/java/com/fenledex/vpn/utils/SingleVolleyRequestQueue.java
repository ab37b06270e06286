package com.fenledex.vpn.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, made from the application context.
 */
public class SingleVolleyRequestQueue {

    private static SingleVolleyRequestQueue instance;

    private final RequestQueue requestQueue;

    private SingleVolleyRequestQueue(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized SingleVolleyRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new SingleVolleyRequestQueue(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /** The token request goes through the same queue. */
    public <T> void addToRequestQueueForToken(Request<T> request) {
        requestQueue.add(request);
    }
}
