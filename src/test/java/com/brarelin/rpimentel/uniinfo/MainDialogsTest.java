/*
 * Covers the dialogs MainActivity may show at start: the terms dialog and its checkbox, the
 * obsolete-version dialog driven by a stored version and date, closing on a blocked account, and
 * the reported-account notice. Each test stores preferences before launch(), because they must be
 * in place when the screen starts. acceptTerms() writes the same CheckItem flag that ticking the
 * terms stores, so the terms dialog does not hide the dialog under test. childrenOf() counts
 * entries under a database path and checks whether a failure was logged to "errores".
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's start-up dialogs: terms, obsolete version, blocked account. */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private void acceptTerms() {
        context.getSharedPreferences("CheckItem", Context.MODE_PRIVATE).edit().putBoolean("item", true).commit();
    }

    /**
     * The count leaves the listener through a one-element array and is read only after idling. It
     * returns 0 if the path is empty or onDataChange never ran.
     */
    static long childrenOf(String path) {
        final long[] count = {0};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                count[0] = dataSnapshot.getChildrenCount();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        TestSupport.idle();
        return count[0];
    }

    @Test
    public void tickingTheTermsStoresItAndALaterStartSkipsThem() {
        launch();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.checkBox).performClick();
        // Ticking the checkbox closes the dialog at once; the stored flag is checked after idling.
        assertFalse(terms.isShowing());
        TestSupport.idle();
        assertTrue(context.getSharedPreferences("CheckItem", Context.MODE_PRIVATE).getBoolean("item", false));

        launch();
        // The shown-dialog list grows across both launches in this test, so a count of 1 means the
        // second start added no dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void obsoleteVersionShowsTheBlockingDialogThatOpensTheStore() {
        acceptTerms();
        // Stored version "2" with a past date in yyyy-MM-dd form triggers the dialog; the
        // installed versionCode is 1.
        SaveSharedPreference.setVersion(context, "2");
        SaveSharedPreference.setVersionDate(context, "2017-01-01");
        MainActivity activity = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Versión actual obsoleta", shadowOf(dialog).getTitle().toString());
        // The checkbox in this dialog starts a VIEW intent for the app's store page.
        dialog.findViewById(R.id.checkBox).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brarelin.rpimentel.uniinfo", store.getDataString());
    }

    @Test
    public void versionCheckShowsNothingUnlessBothRulesHold() {
        acceptTerms();
        SaveSharedPreference.setVersion(context, "2");
        // Each of the three launches breaks one rule: no date, a future date, then a stored
        // version equal to the installed 1.
        launch(); // no stored date
        SaveSharedPreference.setVersionDate(context, "2999-01-01");
        launch(); // date not reached
        SaveSharedPreference.setVersion(context, "1");
        SaveSharedPreference.setVersionDate(context, "2017-01-01");
        launch(); // installed versionCode is 1
        // A dialog from any of the three launches would be the latest one here, so null covers all
        // three. No error is logged for them either.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, childrenOf("errores"));

        SaveSharedPreference.setVersion(context, "2");
        // A date in dd/MM/yyyy form is not read as a date: still no dialog, but exactly one entry
        // is written to "errores".
        SaveSharedPreference.setVersionDate(context, "01/08/2017");
        launch(); // a date in another format is reported
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, childrenOf("errores"));
    }

    @Test
    public void blockedAccountClosesTheScreen() {
        acceptTerms();
        // Stored as the string "true".
        SaveSharedPreference.setBloqueado(context, "true");
        assertTrue(launch().isFinishing());
    }

    @Test
    public void reportedAccountNoticeClosesWithItsOneButton() {
        acceptTerms();
        MainActivity activity = launch();
        assertFalse(activity.isFinishing());
        // Called directly on a screen that stayed open, since the launch itself shows no notice.
        activity.openDialog();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cuenta Reportada", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString().startsWith("Esta cuenta ha sido reportada"));
        // The OK slot is hidden, so the cancel button labelled "OK" is the only way out.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_ok).getVisibility());
        Button ok = (Button) dialog.findViewById(R.id.dialog_cancel);
        assertEquals("OK", ok.getText().toString());
        dialog.onBackPressed();
        // Back does not dismiss the notice; only the button does.
        assertTrue(dialog.isShowing());
        ok.performClick();
        assertFalse(dialog.isShowing());
    }
}
