/*
 * A Volley string request that applies the same status routing as XJsonObjectRequest but delivers
 * the raw body text. cancel clears the listener under mLock, and deliverResponse copies it under
 * the same lock before calling it. As a result, a request cancelled before delivery never reaches
 * its listener, and the callback runs outside the lock.
 */
package com.fenledex.vpn.utils;

import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fenledex.vpn.App;

import java.io.UnsupportedEncodingException;

public class XStringRequest extends Request<String> {

    private final Object mLock = new Object();


    private Response.Listener<String> mListener;


    public XStringRequest(String url, Response.Listener<String> listener,
                          Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }


    public XStringRequest(int method, String url,
                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }


    @Override
    public void cancel() {
        super.cancel();
        // Clearing the listener also drops the reference to it, so a cancelled request no longer
        // keeps the listener's owner reachable.
        synchronized (mLock) {
            mListener = null;
        }
    }

    @Override
    protected void deliverResponse(String response) {
        Response.Listener<String> listener;
        synchronized (mLock) {
            listener = mListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Volley's default charset applies when the headers name none; a charset name the
            // platform does not support falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        int status;
        try {

            // A missing status is unboxed from null and throws, so it fails here together with
            // text that is not JSON.
            status = JSON.parseObject(parsed).getInteger("status");
        } catch (Exception e) {

            return Response.error(new VolleyError(e));
        }

        // Success results carry the raw text and the cache entry built from the response headers.
        if (status == 200) {
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } else if (status == 40017) {
            ACache aCache = ACache.get(App.applicationContext);
            aCache.remove("fast_token_saved");
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

        } else if (status == 40018) {
            ACache aCache = ACache.get(App.applicationContext);
            aCache.remove("fast_token_saved");
            return Response.error(new VolleyError(String.valueOf(status)));
        } else if (status == 40019) {
            ACache aCache = ACache.get(App.applicationContext);
            aCache.remove("fast_token_saved");
            return Response.error(new VolleyError(String.valueOf(status)));
        } else if (status == 40020) {
            ACache aCache = ACache.get(App.applicationContext);
            aCache.remove("fast_token_saved");
            return Response.error(new VolleyError(String.valueOf(status)));
        } else if (status == 40021) {
            ACache aCache = ACache.get(App.applicationContext);
            aCache.remove("fast_token_saved");
            return Response.error(new VolleyError(String.valueOf(status)));
        } else if (status == 44444) {
            // The process ends here, so the following return only satisfies the return type.
            Process.killProcess(Process.myPid());
            System.exit(0);
            return Response.error(new VolleyError(String.valueOf(status)));
        } else {
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

        }
    }
}
