/*
 * Callback that receives a reply's URL, body and caller's function tag.
 */
package app.com.sml_etopup;

public interface ResponseCallback {
    public void onResponse(String url, String response, String functionName);
}
