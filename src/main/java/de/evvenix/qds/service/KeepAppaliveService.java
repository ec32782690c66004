/*
 * Service that only logs its lifecycle and asks to be restarted after the system kills it.
 */
package de.evvenix.qds.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class KeepAppaliveService extends Service {
    private static final String TAG = "de.evvenix.qds.service";
    @Override
    public void onCreate() {
        Log.i(TAG, "Service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service onStartCommand "+startId);
       
        // START_STICKY lets the system recreate the service after its process is ended.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service onBind");
        // Returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Service onDestroy");
        stopForeground(true);
    }
}
