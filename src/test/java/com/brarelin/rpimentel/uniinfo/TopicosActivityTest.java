/*
 * Robolectric tests of TopicosActivity's topic checklist and the "Suscripciones" table it writes
 * through DbCRUD. In the seeded state topics 1 and 6 (UASD and GENERAL) are subscribed and ticked.
 * Ticking another row adds its id and unticking removes it, each time with a toast. The two seeded
 * rows cannot be toggled. A row that is built again shows the stored state, and DBHelper.onUpgrade
 * restores the seeds.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicosActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the shared singletons so no state from an earlier test leaks in.
        TestSupport.reset();
    }

    private List<Integer> suscripciones() {
        List<Integer> ids = new ArrayList<>();
        // Read with do/while and no moveToFirst, so getTableList must return a cursor already on
        // its first row and the table must not be empty; ids come back in row order.
        Cursor c = new DbCRUD(context).getTableList("Suscripciones");
        do {
            ids.add(c.getInt(c.getColumnIndex("temaId")));
        } while (c.moveToNext());
        c.close();
        return ids;
    }

    private static String toastText() {
        // The toast uses a custom layout, so its text is read from R.id.text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void topicsAreListedAndTickingOneSubscribesIt() {
        TopicosActivity activity = Robolectric.buildActivity(TopicosActivity.class,
                new Intent(context, TopicosActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.temasList);
        shadowOf(list).populateItems();

        // Rows appear in this order; ticking BECAS at index 1 stores id 2, which is one more than
        // the row's position.
        String[] temas = {"UASD", "BECAS", "EMPLEOS", "PASANTIA", "INGENIERIA", "GENERAL"};
        assertEquals(temas.length, list.getChildCount());
        CheckBox[] boxes = new CheckBox[temas.length];
        for (int i = 0; i < temas.length; i++) {
            boxes[i] = (CheckBox) list.getChildAt(i).findViewById(R.id.checktema);
            assertEquals(temas[i], boxes[i].getText().toString());
            // Only the seeded subscriptions, UASD and GENERAL, start ticked.
            assertEquals(i == 0 || i == 5, boxes[i].isChecked());
        }

        boxes[1].performClick();
        // The new id is added after the seeds, giving [1, 6, 2]; a second click removes it again.
        assertEquals("[1, 6, 2]", suscripciones().toString());
        assertEquals("Recibirás toda la información relacionada a este tema", toastText());
        boxes[1].performClick();
        assertEquals("[1, 6]", suscripciones().toString());
        assertEquals("No Recibirás más información relacionada a este tema", toastText());

        // Clicks on UASD and GENERAL change no row and show no toast.
        int toasts = ShadowToast.shownToastCount();
        boxes[0].performClick();
        boxes[5].performClick();
        assertEquals("[1, 6]", suscripciones().toString());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aTickedTopicBuiltAgainStaysTickedAndATapUnsubscribesIt() {
        TopicosActivity activity = Robolectric.buildActivity(TopicosActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.temasList);
        shadowOf(list).populateItems();
        ((CheckBox) list.getChildAt(1).findViewById(R.id.checktema)).performClick();

        // the row is built again, as when it scrolls off screen and back
        CheckBox becas = (CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checktema);
        // The rebuilt row reads the stored subscription, so it shows as ticked and one tap removes
        // it.
        assertTrue(becas.isChecked());
        becas.performClick();
        assertEquals("[1, 6]", suscripciones().toString());
    }

    @Test
    public void anUpgradeRebuildsTheTablesFromTheirSeeds() {
        DBHelper helper = new DBHelper(context);
        // An upgrade from 1 to 2 rebuilds the tables from their seeds, so only [1, 6] remains.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();
        assertEquals("[1, 6]", suscripciones().toString());
    }
}
