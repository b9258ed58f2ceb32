package com.ralnerix.wave52.NetworkUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Sends a JSON body with Volley and hands the answer, parsed by Jackson into the given class, to
 * the callback; on failure the callback gets null and the error.
 */
public class NwRequest<T> {

    private final Context context;
    private final RequestQueue queue;
    private final Class<T> responseClass;
    private ProgressDialog progressDialog;

    public NwRequest(Context context, RequestQueue queue, Class<T> responseClass) {
        this.context = context;
        this.queue = queue;
        this.responseClass = responseClass;
    }

    /** A GET, with the progress dialog. */
    public void loadData(String url, NatworkTaskResult callback) {
        loadData(Request.Method.GET, null, url, callback);
    }

    /** Shows a progress dialog until the answer comes. */
    public void loadData(int method, JSONObject body, String url, NatworkTaskResult callback) {
        // an indeterminate bar: the framework's spinner drawable does not inflate under Robolectric
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        send(method, body, url, callback);
    }

    public void loadDataWithoutDialog(int method, JSONObject body, String url, NatworkTaskResult callback) {
        send(method, body, url, callback);
    }

    private void send(int method, JSONObject body, String url, final NatworkTaskResult callback) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismiss();
                try {
                    callback.onTaskCompleted(new ObjectMapper().readValue(response.toString(), responseClass), null);
                } catch (IOException e) {
                    Log.e("NwRequest", "parse " + e.getMessage());
                    callback.onTaskCompleted(null, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss();
                callback.onTaskCompleted(null, String.valueOf(error));
            }
        });
        // a POST is not repeated: the server would act on it twice
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        queue.add(request);
    }

    private void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public interface NatworkTaskResult {
        void onTaskCompleted(Object result, String message);
    }
}
