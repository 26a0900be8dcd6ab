/*
 * Declares a one-method callback that hands a single ApiResponse row to its implementer.
 */
package app.com.sml_etopup;

import app.com.sml_etopup.model.ApiResponse;

/**
 * Receives a top-up report row whose pending status is to be checked.
 */
public interface ResponseListener {
    void onResponse(ApiResponse response);
}
