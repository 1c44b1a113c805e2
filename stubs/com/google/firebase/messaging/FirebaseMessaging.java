// Stand-in for FCM's topic client: nothing is sent here, so subscribing only logs it (tag MessagingStandIn).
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
