/*
 * Tests that starting MyFirebaseInstanceIDService brings the stored push token in line with the
 * current one. When the token saved in preferences differs, the "token" entry that holds the saved
 * value is rewritten in place, or a new "activo" entry for the signed-in user is added if no entry
 * holds it. In both cases the new token is also written to the user's record, and in the second
 * case it is saved back to preferences. When the saved token already equals the current one,
 * nothing is written. Each test seeds user "u1" in setUp and then calls refresh, which runs the
 * service.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The token is read once, when the test instance is built and before setUp runs. The service
     * is expected to fetch this same value, so every assertion compares against it.
     */
    private final String fresh = FirebaseInstanceId.getInstance().getToken();
    private DatabaseReference root;

    @Before
    public void setUp() {
        TestSupport.reset();
        root = FirebaseDatabase.getInstance().getReference();
        SaveSharedPreference.setMyId(context, "u1");
        // The seeded user record has no token child. theSavedTokenChangesNothing relies on this
        // when it asserts that users/u1/token stays null.
        root.child("users").child("u1").setValue(new FirebaseUser("false", "8095551234", "Ana Perez", "ana@uasd.edu.do", "u1", 0L));
    }

    private void refresh() {
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1. TestSupport.idle
        // follows so that the reads in each test see what the service wrote.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        TestSupport.idle();
    }

    private Token token(String token, String userId) {
        Token t = new Token();
        t.setToken(token);
        t.setEstado("activo");
        t.setUserId(userId);
        return t;
    }

    @Test
    public void theEntryHoldingTheSavedTokenGetsTheNewOne() {
        SaveSharedPreference.setToken(context, "viejo");
        root.child("token").child("k1").setValue(token("viejo", "u1"));
        // k2 belongs to another user and holds a different token, so it must come through
        // untouched. k1 is the only entry that matches the saved "viejo".
        root.child("token").child("k2").setValue(token("otro", "u2"));
        refresh();
        Map<?, ?> tokens = (Map<?, ?>) TestSupport.read("token").getValue();
        // Two entries rather than three shows that k1 was rewritten in place and no new entry was
        // pushed. Its estado and userId are kept as they were.
        assertEquals(2, tokens.size());
        Map<?, ?> k1 = (Map<?, ?>) tokens.get("k1");
        assertEquals(fresh, k1.get("token"));
        assertEquals("activo", k1.get("estado"));
        assertEquals("u1", k1.get("userId"));
        assertEquals("otro", ((Map<?, ?>) tokens.get("k2")).get("token"));
        assertEquals(fresh, TestSupport.read("users/u1/token").getValue());
    }

    @Test
    public void withoutAnEntryAnActivoEntryIsAddedAndTheTokenSaved() {
        SaveSharedPreference.setToken(context, "viejo");
        refresh();
        Map<?, ?> tokens = (Map<?, ?>) TestSupport.read("token").getValue();
        assertEquals(1, tokens.size());
        Map<?, ?> entry = (Map<?, ?>) tokens.values().iterator().next();
        assertEquals(fresh, entry.get("token"));
        assertEquals("activo", entry.get("estado"));
        assertEquals("u1", entry.get("userId"));
        assertEquals(fresh, SaveSharedPreference.getToken(context));
        assertEquals(fresh, TestSupport.read("users/u1/token").getValue());
    }

    @Test
    public void theSavedTokenChangesNothing() {
        // The saved token already equals the current one, so the service must write neither a
        // token entry nor the user's token.
        SaveSharedPreference.setToken(context, fresh);
        refresh();
        assertNull(TestSupport.read("token").getValue());
        assertNull(TestSupport.read("users/u1/token").getValue());
    }
}
