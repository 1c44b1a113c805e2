// Stand-in for Firebase Realtime Database's client: the listener told of the children of a node.
package com.google.firebase.database;

/**
 * previousChildName is the key of the child before this one in the query's order, null for the
 * first.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
