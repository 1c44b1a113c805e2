package com.solrelix.admin.iscout.config;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * The roots every model and screen starts from: the database, the signed-in auth and the storage.
 */
public class DbConfig {

    public static DatabaseReference getDb() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public static FirebaseAuth getFirebaseAuth() {
        return FirebaseAuth.getInstance();
    }

    public static StorageReference getStorageReference() {
        return FirebaseStorage.getInstance().getReference();
    }
}
