/*
 * Runs whenever the push service issues this device a new token: the token is saved first, and
 * only then does a broadcast inside the app signal it.
 */
package in.ac.mimetia.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Called by the push service with this device's token: keeps it as "regId" in the prefs "birla",
 * which Login sends, and announces "registrationComplete", on which Splash subscribes to "global".
 */
public class PushTokenService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // apply() updates the in-memory preferences at once, so receivers of the broadcast below
        // already read the new token.
        getSharedPreferences("birla", MODE_PRIVATE).edit().putString("regId", token).apply();
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
