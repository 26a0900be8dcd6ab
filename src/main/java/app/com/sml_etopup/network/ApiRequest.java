/*
 * Wraps each call in a Volley StringRequest added to one shared queue: the constructor binds a
 * callback and a context, sendRequest builds the request, and getQueue creates the queue on first
 * use for the application context. Success and failure are delivered by Volley on the main thread
 * and reach the same callback with the url, so one listener can tell its calls apart; only
 * successes also carry the tag.
 */
package app.com.sml_etopup.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Sends a request through one app-wide Volley queue and hands the reply, with the url and the
 * caller's tag, to the callback.
 */
public class ApiRequest {

    /**
     * Shared by every instance and guarded by getQueue's lock; queueContext records which
     * application context built it.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    private final ApiCallback callback;
    private final Context context;

    public ApiRequest(ApiCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * One queue per application, so its worker threads are started once.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        // Keying on the application context rather than the passed screen keeps the queue from
        // holding an activity and lets every screen share it.
        Context app = context.getApplicationContext();
        // When the application context differs from the one that built the queue, the old queue is
        // stopped so its threads end, and a new one replaces it.
        if (queue == null || queueContext != app) {
            if (queue != null) {
                queue.stop();
            }
            queue = Volley.newRequestQueue(app);
            queueContext = app;
        }
        return queue;
    }

    /**
     * "POSTCALL" posts the params form-encoded, the only method the screens use.
     */
    public void sendRequest(String method, final String url, final Map<String, String> params, final String tag) {
        // The method argument is not read: every call is built as a POST.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onResponse(url, response, tag);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(url, error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads the body through getParams when the request is sent, after
                // sendRequest has returned, so the caller's map must not change meanwhile.
                return params;
            }
        };
        // One attempt with a long timeout, so a slow reply is never posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // Caching is turned off so a reply is never served from Volley's cache.
        request.setShouldCache(false);
        // The queue is looked up on every send, so a changed application context takes effect with
        // the next request.
        getQueue(context).add(request);
    }
}
