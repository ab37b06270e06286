/*
 * A Volley request that sends an optional JSON body and routes on an integer "status" field read
 * from the response body with fastjson. Status 200 and unlisted values succeed with an org.json
 * JSONObject. 40017 removes the cached "fast_token_saved" entry but still succeeds. 40018 to 40021
 * remove it and fail with the status number as the message, and 44444 ends the process.
 */
package com.fenledex.vpn.utils;

import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.fenledex.vpn.App;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class XJsonObjectRequest extends JsonRequest<JSONObject> {

    public XJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body is the object's toString, so a null object sends no body.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    public XJsonObjectRequest(String url, JSONObject jsonRequest,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Chooses GET when there is no body and POST when there is one.
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
                listener, errorListener);
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {

            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            int status;
            try {
                // getInteger gives null for a missing key, and unboxing that null into int throws
                // inside this try, so a response with no status fails just like non-JSON text.
                status = JSON.parseObject(jsonString).getInteger("status");
            } catch (Exception e) {
                return Response.error(new VolleyError(e));
            }
            if (status == 200) {
                // The text is parsed twice, once by fastjson for the status and again by org.json
                // for the result; a JSONException here becomes a ParseError.
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));

            } else if (status == 40017) {
                ACache aCache = ACache.get(App.applicationContext);
                aCache.remove("fast_token_saved");
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));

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
                // Ending the process stops everything, so the return below only satisfies the
                // method's return type.
                Process.killProcess(Process.myPid());
                System.exit(0);
                return Response.error(new VolleyError(String.valueOf(status)));
            } else {
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));

            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
