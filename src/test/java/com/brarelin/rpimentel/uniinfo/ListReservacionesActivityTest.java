/*
 * Checks the reservations list of a signed-in user and the details screen it opens. guardar writes
 * a reservation whose aula_id is set to its own database key, so aulas can name the rows in
 * adapter order. pestana switches the bottom tab and then drains every background looper before
 * the main one, because the adapter's filter runs on its own thread and publishes on the main
 * thread. The statics on ReservacionActivity and ReservacionDetailsActivity carry the chosen
 * reservation between screens, so they are cleared first.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListReservacionesActivityTest {

    String yo;
    ListReservacionesActivity lista;
    ListView lv;

    @Before
    public void setUp() {
        TestSupport.reset();
        ReservacionActivity.reservacion = null;
        ReservacionDetailsActivity.reservacion = null;
        // Signs in through the ReservacionActivityTest helper and keeps the returned id as both
        // client and employee in the data below.
        yo = ReservacionActivityTest.entrar("carla@uasd.edu.do", null, "5");
    }

    static void guardar(String key, String cliente, String empleado, String estado, long fecha) {
        Reservacion r = ReservacionActivityTest.reservacion(cliente, empleado, estado);
        r.fecha = fecha;
        r.aula_id = key;
        // aula_id holds the key so aulas can report which reservation each row is.
        ReservacionActivityTest.guardar("reservaciones/" + key, r);
    }

    void abrir() {
        lista = Robolectric.buildActivity(ListReservacionesActivity.class).setup().get();
        TestSupport.idle();
        lv = (ListView) lista.findViewById(R.id.reservacionesList);
    }

    /** The adapter's filter runs on its own thread and publishes on the main one. */
    void pestana(int id) {
        ((BottomNavigationView) lista.findViewById(R.id.navigation)).setSelectedItemId(id);
        for (Looper l : ShadowLooper.getAllLoopers()) {
            // The main looper is skipped here and drained last, after the filter's thread has
            // produced its result.
            if (l != Looper.getMainLooper()) shadowOf(l).idle();
        }
        TestSupport.idle();
    }

    String aulas() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Adapter items are pairs of database key and reservation.
            sb.append(((Pair<String, Reservacion>) lv.getAdapter().getItem(i)).second.aula_id).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void clientAndEmployeeReservationsNewestFirstFilteredByTabs() {
        guardar("r1", yo, "emp1", "En proceso", 1000L);
        guardar("r2", "c2", yo, "Cancelada", 3000L);
        guardar("r3", yo, yo, "Aprobada", 2000L);
        guardar("r4", "c2", "emp1", "En proceso", 4000L);
        guardar("r5", "c3", yo, "Finalizada", 500L);
        abrir();
        // r4 involves neither side of the user and is left out; the rest run by fecha newest
        // first: r2 3000, r3 2000, r1 1000, r5 500.
        assertEquals("r2 r3 r1 r5", aulas());

        pestana(R.id.navigation_dashboard);
        assertEquals("Pendientes", ((TextView) lista.findViewById(R.id.message)).getText().toString());
        // The "Pendientes" tab keeps Aprobada and En proceso (r3, r1); the next tab keeps only the
        // Cancelada r2, and Finalizada r5 appears only under home.
        assertEquals("r3 r1", aulas());
        pestana(R.id.navigation_notifications);
        assertEquals("r2", aulas());
        pestana(R.id.navigation_home);
        assertEquals("r2 r3 r1 r5", aulas());
    }

    @Test
    public void detailsShowOneReservationAndEditarOpensIt() {
        guardar("r1", yo, "emp1", "Espera Cliente", 1000L);
        abrir();
        shadowOf(lv).populateItems();
        // The row shows the signed-in client's name, taken from the account created in setUp.
        assertEquals("Carla", ((TextView) lv.getChildAt(0).findViewById(R.id.Nombre)).getText().toString());
        lv.getChildAt(0).findViewById(R.id.imgDetails).performClick();
        Intent i = shadowOf(lista).getNextStartedActivity();
        assertEquals(ReservacionDetailsActivity.class.getName(), i.getComponent().getClassName());

        // The details screen is built from the intent the row's details icon started.
        ReservacionDetailsActivity d = Robolectric.buildActivity(ReservacionDetailsActivity.class, i).setup().get();
        assertEquals("r1", ((TextView) d.findViewById(R.id.EditAula)).getText().toString());
        assertEquals("Espera Cliente", ((TextView) d.findViewById(R.id.txtEstado)).getText().toString());
        assertEquals("8090000000", ((TextView) d.findViewById(R.id.EditCel)).getText().toString());
        // Phone and detail come from the defaults of the ReservacionActivityTest helper.
        assertEquals("uno", ((TextView) d.findViewById(R.id.EditDetalle)).getText().toString());
        d.findViewById(R.id.editar).performClick();
        assertEquals(ReservacionActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // Editar hands the same reservation object to ReservacionActivity, as a pair keyed "r1",
        // and then finishes the details screen.
        assertSame(ReservacionDetailsActivity.reservacion, ReservacionActivity.reservacion);
        assertEquals("r1", ReservacionActivity.reservacion.first);
        assertTrue(d.isFinishing());
    }
}
