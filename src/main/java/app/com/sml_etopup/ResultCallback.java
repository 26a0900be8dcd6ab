package app.com.sml_etopup;

import app.com.sml_etopup.model.ApiResponse;

/**
 * Receives a parsed ApiResponse together with the url string of its request.
 */
public interface ResultCallback {
    void onResult(ApiResponse response, String url);
}
