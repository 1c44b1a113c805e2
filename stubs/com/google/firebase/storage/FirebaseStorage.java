// Stand-in for Firebase Storage: holds the bytes stored at each path in memory for the process.
package com.google.firebase.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    /** Bytes by path; read from Glide's threads too. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
