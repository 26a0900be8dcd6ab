package app.com.sml_etopup;

import app.com.sml_etopup.model.ApiResponse;

/**
 * Receives a top-up report row together with the dispute message typed for it.
 */
public interface ResultCallback {
    void onResult(ApiResponse response, String message);
}
