/*
 * Joins the shared response callback with an error hook, so a reply or a Volley failure reaches
 * one listener together with the url that was called.
 */
package app.com.sml_etopup.network;

import com.android.volley.VolleyError;

import app.com.sml_etopup.ResponseCallback;

/**
 * A reply arrives through onResponse(url, response, tag); a failed request through onError.
 */
public interface ApiCallback extends ResponseCallback {
    void onError(String url, VolleyError error);
}
