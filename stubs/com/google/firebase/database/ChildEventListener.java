// Stand-in for com.google.firebase.database.ChildEventListener (Firebase Realtime Database SDK):
// called on the main looper for each child added to, changed in, moved in or removed from a query.
// previousChildName is the key of the child just before it in the query's order (null if first).
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
