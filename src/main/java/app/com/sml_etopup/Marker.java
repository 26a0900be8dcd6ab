package app.com.sml_etopup;

/**
 * Tag interface without members.
 */
public interface Marker {
}
