// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: Google's push servers can't
// be had, so nothing delivers here; the app's subclass is started and handed messages directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
