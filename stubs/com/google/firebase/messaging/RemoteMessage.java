// Stand-in for Firebase Cloud Messaging's RemoteMessage: a data message, built as the server would send it.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {

        private Map<String, String> data = new HashMap<>();

        /** to: the address the message is sent to; this process is its only receiver. */
        public Builder(String to) {
        }

        public Builder setData(Map<String, String> data) {
            this.data = new HashMap<>(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data);
        }
    }
}
