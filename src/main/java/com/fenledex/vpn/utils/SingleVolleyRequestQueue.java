package com.fenledex.vpn.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

    /**
     * Runs action once this request has finished, answered or not, and then drops the listener.
     * Other requests finishing on the shared queue are ignored. Volley is still looping over its
     * listeners when it calls one, so the removal is posted.
     */
    public <T> void whenFinished(final Request<T> request, final Runnable action) {
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<T>() {
            @Override
            public void onRequestFinished(Request<T> finished) {
                if (finished != request) return;
                action.run();
                final RequestQueue.RequestFinishedListener<T> self = this;
                new Handler(Looper.getMainLooper()).post(() -> requestQueue.removeRequestFinishedListener(self));
            }
        });
    }

    /** The token request goes through the same queue. */
    public <T> void addToRequestQueueForToken(Request<T> request) {
        requestQueue.add(request);
    }
}
