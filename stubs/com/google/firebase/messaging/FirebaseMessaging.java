// Stand-in for Firebase Cloud Messaging's topic client: no server sends here, so a subscription is only written to the log (tag MessagingStandIn).
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Log.i("MessagingStandIn", "Subscribed to topic " + topic);
    }
}
