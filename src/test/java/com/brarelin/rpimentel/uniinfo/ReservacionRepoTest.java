/*
 * Robolectric tests of ReservacionRepo's local SQLite store. They insert rows, read one back by
 * id, update it, and list or search the rows through cursors. The empty, no-match and unknown-id
 * cases are also checked.
 */
package com.brarelin.rpimentel.uniinfo;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ReservacionRepoTest {

    /**
     * Fills only the fields these tests read or need.
     */
    static Reservacion reservacion(long fecha, String aula, String estado) {
        Reservacion r = new Reservacion();
        r.fecha = fecha;
        r.aula_id = aula;
        r.cliente_id = "c1";
        r.empleado_id = "e1";
        r.estado = estado;
        return r;
    }

    @Test
    public void insertUpdateListSearchAndRead() {
        ReservacionRepo repo = new ReservacionRepo(RuntimeEnvironment.getApplication());
        // insert returns the new row id, which the later lookups use.
        int a = repo.insert(reservacion(1700000000000L, "A1", "En proceso"));
        int b = repo.insert(reservacion(1800000000000L, "B2", "En proceso"));

        Reservacion leida = repo.getReservacionById(b);
        // The repo gives the integer id back as a string.
        assertEquals(String.valueOf(b), leida.reservacion_ID);
        leida.fecha = 1800000000000L;
        leida.aula_id = "B3";
        leida.estado = "Aprobada";
        repo.actualizar(leida);
        assertEquals("Aprobada", repo.getReservacionById(b).estado);
        // The update touches only row b.
        assertEquals("En proceso", repo.getReservacionById(a).estado);

        Cursor todas = repo.getReservacionesList();
        assertEquals(2, todas.getCount());
        todas.close();
        // "18" is expected to match only b, whose fecha begins with those digits.
        Cursor buscadas = repo.getReservacionesListByKeyword("18");
        assertEquals(1, buscadas.getCount());
        // Read without moveToFirst, so the repo returns the cursor already on its first row.
        assertEquals("B3", buscadas.getString(buscadas.getColumnIndex(Reservacion.KEY_aula_id)));
        assertEquals(b, buscadas.getInt(buscadas.getColumnIndex(Reservacion.KEY_ID)));
        buscadas.close();
    }

    @Test
    public void emptyResultsAndAnUnknownId() {
        ReservacionRepo repo = new ReservacionRepo(RuntimeEnvironment.getApplication());
        // An empty table gives null, not an empty cursor.
        assertNull(repo.getReservacionesList());
        repo.insert(reservacion(1700000000000L, "A1", "En proceso"));
        assertNull(repo.getReservacionesListByKeyword("19"));
        Reservacion nada = repo.getReservacionById(99);
        // An unknown id still returns an object, with a null id and an empty estado.
        assertNull(nada.reservacion_ID);
        assertEquals("", nada.estado);
    }
}
