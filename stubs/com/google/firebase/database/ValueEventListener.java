// Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database SDK):
// called on the main looper with the whole value of a location or query.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
