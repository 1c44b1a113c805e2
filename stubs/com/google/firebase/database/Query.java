// Stand-in for Firebase Realtime Database's client: a query on the in-memory tree of this process.
package com.google.firebase.database;

/**
 * A path with an optional order (orderByChild), filter (equalTo) and limit. Listeners are told on
 * the main looper: at once with what the query sees now, then after each write that changes it.
 */
public class Query {

    final String path;
    final String orderBy;
    final boolean hasEqualTo;
    final Object equalTo;
    final int limit;
    final boolean limitToLast;

    Query(String path, String orderBy, boolean hasEqualTo, Object equalTo, int limit, boolean limitToLast) {
        this.path = path;
        this.orderBy = orderBy;
        this.hasEqualTo = hasEqualTo;
        this.equalTo = equalTo;
        this.limit = limit;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String path) {
        return new Query(this.path, path, hasEqualTo, equalTo, limit, limitToLast);
    }

    /** Keeps the children whose ordered value is this string (a number or boolean never matches). */
    public Query equalTo(String value) {
        return new Query(path, orderBy, true, value, limit, limitToLast);
    }

    public Query limitToFirst(int limit) {
        return new Query(path, orderBy, hasEqualTo, equalTo, limit, false);
    }

    public Query limitToLast(int limit) {
        return new Query(path, orderBy, hasEqualTo, equalTo, limit, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalTree.add(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        LocalTree.add(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        LocalTree.add(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LocalTree.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        LocalTree.remove(this, listener);
    }

    /** The whole tree is local, so there is nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) { }

    boolean isFiltered() {
        return orderBy != null || hasEqualTo || limit > 0;
    }

    boolean sameAs(Query other) {
        return (orderBy == null ? other.orderBy == null : orderBy.equals(other.orderBy))
                && hasEqualTo == other.hasEqualTo
                && (equalTo == null ? other.equalTo == null : equalTo.equals(other.equalTo))
                && limit == other.limit && limitToLast == other.limitToLast;
    }
}
