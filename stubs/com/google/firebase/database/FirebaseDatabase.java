// Stand-in for Firebase Realtime Database's client: the one in-memory database of this process.
package com.google.firebase.database;

/**
 * Every screen of the app shares this database; it lives as long as the process and starts from
 * initial-data.json beside this class.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private FirebaseDatabase() { }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** ".info/connected" reads true: the local database is always there. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
