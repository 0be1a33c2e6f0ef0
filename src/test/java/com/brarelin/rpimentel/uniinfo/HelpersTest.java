/*
 * Checks two shared helpers: CustomAlertDialogBuilder, which puts title, message and icon into its
 * own layout views, and Mantenimiento.SpinnerFromDb, which returns a cursor for a query or null
 * when the query fails and then records one entry under "errores".
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The public helpers other screens use: CustomAlertDialogBuilder and Mantenimiento. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void customAlertDialogBuilderFillsItsOwnViews() {
        // The dialog is built on a started activity, and its views are looked up after show.
        TopicosActivity activity = Robolectric.buildActivity(TopicosActivity.class).setup().get();
        AlertDialog dialog = new CustomAlertDialogBuilder(activity)
                .setTitle("Aviso")
                .setMessage(R.string.app_name)
                .setIcon(R.drawable.uasd)
                .create();
        dialog.show();
        assertEquals("Aviso", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(context.getString(R.string.app_name), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
        // The icon's drawable is traced back to the resource id it was created from.
        assertEquals(R.drawable.uasd, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void spinnerFromDbReturnsTheRowsOrNullWhenTheQueryFails() {
        Cursor temas = Mantenimiento.SpinnerFromDb(context, "SELECT id as _id, tema FROM Temas");
        // The Temas table holds 6 rows; the cursor is closed before the failing query.
        assertEquals(6, temas.getCount());
        temas.close();
        assertNull(Mantenimiento.SpinnerFromDb(context, "SELECT * FROM NoExiste"));
        // The failed query leaves exactly one child under "errores", counted by the
        // MainDialogsTest helper.
        assertEquals(1, MainDialogsTest.childrenOf("errores"));
    }
}
