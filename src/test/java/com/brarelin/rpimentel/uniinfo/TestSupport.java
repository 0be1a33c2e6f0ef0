package com.brarelin.rpimentel.uniinfo;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static state between tests of one JVM: each test starts from a new, empty
 * stand-in database and auth (no data, accounts or listeners left by an earlier test).
 */
final class TestSupport {

    private TestSupport() {
    }

    static void reset() {
        try {
            for (Class<?> c : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class}) {
                Field instance = c.getDeclaredField("instance");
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
}
