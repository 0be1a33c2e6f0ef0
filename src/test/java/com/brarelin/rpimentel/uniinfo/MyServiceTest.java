/*
 * Tests that MyService copies the local "Suscripciones" table into its own "SuscripcionesService"
 * table on every start, and stores and lists the published notifications whose tema is subscribed.
 * setUp clears shared state and sets the "item" flag in the "CheckItem" preferences before
 * anything starts. temaIds returns the copied table in row order, so comparing its string also
 * checks the order. Notifications are published to Firebase through publish, and the tests read
 * the outcome through MainActivity's list or NotificacionRepo.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** MyService: subscriptions kept in step, subscribed notifications stored and announced. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
        context.getSharedPreferences("CheckItem", Context.MODE_PRIVATE).edit().putBoolean("item", true).commit();
    }

    private List<Integer> temaIds(String table) {
        List<Integer> ids = new ArrayList<>();
        Cursor c = new DbCRUD(context).getTableList(table);
        // A null cursor means an empty table, and temaIds then returns an empty list, as the last
        // test expects with "[]". Otherwise the cursor already sits on its first row, which is why
        // the loop reads before it moves.
        if (c != null) {
            do {
                ids.add(c.getInt(c.getColumnIndex("temaId")));
            } while (c.moveToNext());
            c.close();
        }
        return ids;
    }

    private static void publish(String texto, int tipo) {
        // push() makes a new child key on every call, so each publish adds a separate notification
        // and never overwrites an earlier one.
        FirebaseDatabase.getInstance().getReference("notificaciones").push()
                .setValue(MainNotificationsTest.notificacion(texto, tipo, "2019-05-01"));
    }

    @Test
    public void startedByTheMainScreenItStoresSubscribedNotificationsForTheList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        Intent start = null;
        // Every service that MainActivity started is drained, and the last MyService intent is
        // kept. The test then starts the service with that intent, just as the activity asked.
        for (Intent i = shadowOf(activity).getNextStartedService(); i != null; i = shadowOf(activity).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(MyService.class.getName())) {
                start = i;
            }
        }
        assertNotNull(start);

        publish("Huelga en la UASD", 1);
        publish("Becas disponibles", 2);
        TestSupport.idle();
        Robolectric.buildService(MyService.class, start).create().startCommand(0, 1);
        TestSupport.idle();

        // No subscription is inserted in this test, so temas 1 and 6 come from what Suscripciones
        // already holds after reset. "Becas disponibles" has tipo 2, which is not among them.
        assertEquals("[1, 6]", temaIds("SuscripcionesService").toString());
        ListView list = (ListView) activity.findViewById(R.id.lstNotificaciones);
        shadowOf(list).populateItems();
        assertEquals(3, list.getAdapter().getCount());
        // The newest row is first. "Huelga en la UASD" has 17 characters, and the row shows only
        // its first 15, "Huelga en la UA", followed by "..." and led by " - ".
        assertEquals(" - Huelga en la UA...", ((TextView) list.getChildAt(0).findViewById(R.id.detalle)).getText().toString());

        publish("Informacion general", 6);
        TestSupport.idle();
        shadowOf(list).populateItems();
        // The count grows from 3 to 4 without a new start. The running service therefore keeps
        // listening, and the open list picks up the stored tema 6 notification at the top.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("GENERAL", ((TextView) list.getChildAt(0).findViewById(R.id.tema)).getText().toString());
    }

    @Test
    public void eachStartFollowsSuscripcionesAndStoresAnEntryOnce() {
        DbCRUD dbCRUD = new DbCRUD(context);
        ContentValues empleos = new ContentValues();
        empleos.put("temaId", 3);
        dbCRUD.insert("Suscripciones", empleos);
        publish("Oferta de empleo en el banco", 3);
        TestSupport.idle();

        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        TestSupport.idle();
        // Tema 3 is appended after the starting temas 1 and 6.
        assertEquals("[1, 6, 3]", temaIds("SuscripcionesService").toString());

        dbCRUD.delete("Suscripciones", 3);
        // A second start on the same service instance (start id 2) copies the table again and
        // drops the deleted tema 3.
        service.startCommand(0, 2);
        TestSupport.idle();
        assertEquals("[1, 6]", temaIds("SuscripcionesService").toString());

        // a new service on the same data finds the entry already stored
        service.destroy();
        // The new service starts before tema 3 is subscribed again. The "banco" notification it
        // then meets was already stored by the first service's run.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        dbCRUD.insert("Suscripciones", empleos);
        TestSupport.idle();
        Cursor rows = new NotificacionRepo(context).getNotificacionListByKeyword("banco");
        // Exactly one row matches "banco": the entry stored during the first run is not inserted a
        // second time.
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void aSwappedSubscriptionAndAnEmptiedTableReachTheServiceTable() {
        DbCRUD dbCRUD = new DbCRUD(context);
        ContentValues tema = new ContentValues();
        tema.put("temaId", 2);
        dbCRUD.insert("Suscripciones", tema);
        // No idle is called between these starts and the asserts. The copy into
        // SuscripcionesService therefore happens during startCommand itself.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);

        // BECAS swapped for EMPLEOS: both tables keep three rows
        dbCRUD.delete("Suscripciones", 2);
        tema.put("temaId", 3);
        dbCRUD.insert("Suscripciones", tema);
        service.startCommand(0, 2);
        // Tema 2 is gone and tema 3 is appended, so the order is 1, 6, 3 and the row count stays
        // at three.
        assertEquals("[1, 6, 3]", temaIds("SuscripcionesService").toString());

        for (int temaId : new int[]{1, 6, 3}) {
            dbCRUD.delete("Suscripciones", temaId);
        }
        service.startCommand(0, 3);
        // Once Suscripciones is emptied, the next start leaves the copied table empty as well.
        assertEquals("[]", temaIds("SuscripcionesService").toString());
    }
}
