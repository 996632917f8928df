package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service base class. The push service calls onNewToken
 * with the token it gives this device; here the start or a test plays that part.
 */
public abstract class FirebaseMessagingService extends Service {

    /**
     * Abstract here; in Firebase, onNewToken has an empty default body.
     */
    public abstract void onNewToken(String token);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
