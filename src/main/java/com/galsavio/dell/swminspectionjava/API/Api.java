/*
 * Runs one GET request per call through a shared Volley queue while a progress dialog is shown,
 * then routes the outcome to one of the four VolleyCallback methods. The body must be JSON with a
 * "result" field. If it equals "success" in any letter case, onSuccess gets the raw body; any
 * other value sends the "error" field to onFailure. Unparsable bodies or missing fields reach
 * onException, and transport errors reach onError.
 */
package com.galsavio.dell.swminspectionjava.API;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galsavio.dell.swminspectionjava.common.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {

    static SessionManager sessionManager;
    private static RequestQueue requestQueue;

    public static void VolleyCallBack(final VolleyCallback callback, String url, final Context context) {

        // The two false flags make the dialog neither indeterminate-off nor cancelable, so the
        // user cannot close it; it stays until one of the two listeners dismisses it.
        final ProgressDialog loading = ProgressDialog.show(context, "Please wait...", "Connecting to server..",false,false);
        sessionManager=new SessionManager(context);

        // One request queue, built on the first call, serves every call; its threads keep running.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so it closes whichever branch
                        // follows, including the exception paths.
                        loading.dismiss();
                        Log.d("TAG", response);
                        try {
                            final JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("result").equalsIgnoreCase("success")) {
                                callback.onSuccess(response);
                            } else {
                                Log.d("TAG", "result failed ");
                                // A body without an "error" key throws here and ends up in
                                // onException instead.
                                callback.onFailure(jsonObject.getString("error"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onException(e.toString());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            callback.onException(e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Log.d("TAG","error occured"+error.getMessage());
                callback.onError(error.toString());
            }
        });

        int socketTimeout = 100000;
        // This allows one retry with multiplier 1.0. The first attempt waits 100000 ms, and Volley
        // grows the retry's timeout by 100000 × 1.0 to 200000 ms.
        final RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);

        // With caching off and the queue's cache emptied, each call reaches the server instead of
        // getting back a stored body.
        stringRequest.setShouldCache(false);
        requestQueue.getCache().clear();

        requestQueue.add(stringRequest);
    }


}
