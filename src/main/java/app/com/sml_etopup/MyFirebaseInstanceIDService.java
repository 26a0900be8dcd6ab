/*
 * Logs each new Firebase Cloud Messaging registration token the platform issues and saves it
 * through PrefManager.
 */
package app.com.sml_etopup;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("FcmToken", token);
        new PrefManager(getApplicationContext()).setFcmToken(token);
    }
}
