// Stand-in for Firebase Realtime Database's client: a location in the in-memory tree of this process.
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A path in the tree. Writes are seen by reads at once; listeners hear of them on the main looper.
 */
public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(String.join("/", LocalTree.segments(path)), null, false, null, 0, false);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(this.path + "/" + path);
    }

    /** The last part of the path, null at the root. */
    public String getKey() {
        return LocalTree.keyOf(path);
    }

    /** A child with a new key that sorts after the keys pushed before; nothing is written. */
    public DatabaseReference push() {
        return child(LocalTree.pushKey());
    }

    /** Replaces the node; null removes it. */
    public void setValue(Object value) {
        LocalTree.write(Collections.singletonMap(path, value));
    }

    /** Sets each child (a key may be a path "a/b"); a null value removes that child. */
    public void updateChildren(Map<String, Object> children) {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : children.entrySet()) values.put(path + "/" + entry.getKey(), entry.getValue());
        LocalTree.write(values);
    }

    public void removeValue() {
        setValue(null);
    }
}
