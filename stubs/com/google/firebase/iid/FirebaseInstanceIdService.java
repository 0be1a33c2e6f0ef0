// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID SDK, not
// served here): a Service that the system starts (through the manifest's
// com.google.firebase.INSTANCE_ID_EVENT intent filter) to say the token changed; each start
// calls onTokenRefresh() on the main thread and then lets the service stop.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when this install's token is new or changed; read it with getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            onTokenRefresh();
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
