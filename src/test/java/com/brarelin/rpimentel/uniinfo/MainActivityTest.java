/*
 * Starts MainActivity through the app's launch intent and checks first-start behaviour: the terms
 * dialog and the two seeded notification rows, or no dialog once acceptance is stored.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Proves MainActivity is the launcher entry point before building it from that intent.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstStartShowsTermsAndTheSeededNotifications() {
        MainActivity activity = launch();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        assertEquals("Términos y condiciones", shadowOf(terms).getTitle().toString());
        ListView list = (ListView) activity.findViewById(R.id.lstNotificaciones);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void acceptedTermsAreNotShownAgain() {
        // Key "item" in the "CheckItem" preferences marks the terms as accepted; commit() writes
        // synchronously, so the value is in place before launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("CheckItem", Context.MODE_PRIVATE)
                .edit().putBoolean("item", true).commit();
        launch();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Passes whether no dialog exists at all or the latest one is not showing.
        assertFalse(latest != null && latest.isShowing());
    }
}
