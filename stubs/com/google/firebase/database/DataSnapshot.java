// Stand-in for Firebase Realtime Database's client: an unchanging copy of a node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A node's key and value as they were when the snapshot was taken; children come in the order of
 * the query that took it.
 */
public class DataSnapshot {

    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    /** A String, Long, Double, Boolean, a Map of these, or null when there is no data. */
    public Object getValue() {
        return value;
    }

    /** The value read into the class; a value that does not fit it throws. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        try {
            return (T) LocalTree.fromPlain(value, valueType);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not read into " + valueType.getName(), e);
        }
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(LocalTree.keyOf(path), LocalTree.get(value, path), null);
    }

    public Iterable<DataSnapshot> getChildren() {
        if (!(value instanceof Map)) return Collections.emptyList();
        List<DataSnapshot> children = new ArrayList<>();
        for (String childKey : LocalTree.sortedKeys((Map<?, ?>) value, orderBy)) {
            children.add(new DataSnapshot(childKey, ((Map<?, ?>) value).get(childKey), null));
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
