package com.brarelin.rpimentel.uniinfo;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static state between tests of one JVM: each test starts from a new, empty
 * stand-in database and auth (no data, accounts or listeners left by an earlier test), and a
 * LocalBroadcastManager of its own application (it keeps the first one in a static).
 */
final class TestSupport {

    private TestSupport() {
    }

    static void reset() {
        try {
            for (Class<?> c : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class, LocalBroadcastManager.class}) {
                Field instance = c.getDeclaredField(c == LocalBroadcastManager.class ? "mInstance" : "instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The node at path, read once. */
    static DataSnapshot read(String path) {
        final DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                out[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return out[0];
    }
}
