// Stand-in for Firebase Realtime Database's client: why a listener was cancelled (never, locally).
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
