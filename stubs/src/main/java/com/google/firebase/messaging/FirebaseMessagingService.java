// Stand-in for Firebase Cloud Messaging (not served here): a Service that turns each started intent's string extras into a RemoteMessage for onMessageReceived; nothing is fetched from a server.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    /** Action of the intents that carry a message (as in the manifest's intent filter). */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Called on the main thread for each delivered message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Delivers a message with the given data payload to the service class, by starting it with
     * an intent whose extras are the payload.
     */
    public static void deliver(Context context, Class<? extends FirebaseMessagingService> service,
                               Map<String, String> data) {
        context.startService(messageIntent(context, service, data));
    }

    /** The intent that carries data to service. */
    public static Intent messageIntent(Context context, Class<? extends FirebaseMessagingService> service,
                                       Map<String, String> data) {
        Intent intent = new Intent(context, service).setAction(ACTION_MESSAGING_EVENT);
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<String, String>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value != null) {
                        data.put(key, value.toString());
                    }
                }
            }
            onMessageReceived(new RemoteMessage(data));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
