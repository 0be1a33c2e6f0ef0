/*
 * Tests the notification list on MainActivity: the two seeded rows, their replacement on first run
 * by the newest entries pushed to "notificaciones", toolbar search, and opening an entry. Remote
 * entries are pushed before launch(), and NotificacionRepo is written directly to change the local
 * row count. list() makes Robolectric build the ListView's child rows so getChildAt returns views,
 * and it is called again after each change to get the current rows. notificacion() builds entries
 * whose url ends with the tipo and whose estado is empty.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification list of the main screen: first-run refresh, search, opening an entry. */
@RunWith(RobolectricTestRunner.class)
public class MainNotificationsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
        context.getSharedPreferences("CheckItem", Context.MODE_PRIVATE).edit().putBoolean("item", true).commit();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static ListView list(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lstNotificaciones);
        // Without this, child rows are not built and getChildAt finds nothing.
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * estado is set to an empty string, unlike the raw map in
     * firstRunEntryWithoutEstadoShowsWholeAndOpens, which has no estado key at all.
     */
    static Notificacion notificacion(String texto, int tipo, String fecha) {
        Notificacion n = new Notificacion();
        n.setNotificacion(texto);
        n.setTipo_notificacion_ID(tipo);
        n.setFecha(fecha);
        n.setUrl("http://uasd.edu.do/" + tipo);
        n.setEstado("");
        return n;
    }

    @Test
    public void firstRunReplacesTheSeededRowsWithTheLastTenByFecha() {
        // pushed out of fecha order: day 1 is pushed last but is the oldest
        for (int day = 2; day <= 11; day++) {
            FirebaseDatabase.getInstance().getReference("notificaciones").push()
                    .setValue(notificacion("Aviso " + day, day == 11 ? 3 : 6, String.format("2019-01-%02d", day)));
        }
        FirebaseDatabase.getInstance().getReference("notificaciones").push()
                .setValue(notificacion("Aviso 1", 6, "2019-01-01"));
        TestSupport.idle();

        ListView list = list(launch());
        // Eleven remote entries give 10 rows, and day 1 is the one dropped even though it was
        // pushed last, so selection follows fecha rather than push order.
        assertEquals(10, list.getAdapter().getCount());
        View top = list.getChildAt(0);
        // Tipo 3 is shown as EMPLEOS with its subtema and the empleo icon; detalle wraps the text
        // as " - " + text + "...".
        assertEquals("EMPLEOS", text(top, R.id.tema));
        assertEquals("Oferta de empleo", text(top, R.id.subtema));
        assertEquals(" - Aviso 11...", text(top, R.id.detalle));
        assertEquals("2019-01-11", text(top, R.id.fecha));
        assertEquals(R.drawable.empleo, shadowOf(((ImageView) top.findViewById(R.id.imageViewTema)).getDrawable()).getCreatedFromResId());
        // Newest first: day 11 is the top row and day 2 the tenth.
        assertEquals("2019-01-02", text(list.getChildAt(9), R.id.fecha));
    }

    @Test
    public void firstRunEntryWithoutEstadoShowsWholeAndOpens() {
        // A raw map rather than a Notificacion, so the stored entry has no estado key at all.
        java.util.Map<String, Object> entry = new java.util.HashMap<>();
        entry.put("notificacion", "Sin estado");
        entry.put("tipo_notificacion_ID", 6);
        entry.put("fecha", "2019-04-01");
        entry.put("url", "http://uasd.edu.do/6");
        FirebaseDatabase.getInstance().getReference("notificaciones").push().setValue(entry);
        TestSupport.idle();

        MainActivity activity = launch();
        View row = list(activity).getChildAt(0);
        assertEquals("2019-04-01", text(row, R.id.fecha));
        // Green is the unread colour, the same one row 1 keeps after row 0 is read in
        // tappingANotificationOpensItAndMarksItRead.
        assertEquals(new PorterDuffColorFilter(Color.rgb(3, 181, 0), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row.findViewById(R.id.imageViewVer)).getColorFilter());
        row.performClick();
        assertEquals(NotificacionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshRunsOnlyOnExactlyTheTwoSeededRows() {
        // an empty "notificaciones" keeps the seeded rows
        assertEquals(2, list(launch()).getAdapter().getCount());

        // The local store now has 3 rows, not exactly the two seeded ones, so the remote entry is
        // not pulled: the count stays at 3 instead of being replaced.
        new NotificacionRepo(context).insert(notificacion("Local", 6, "2019-02-01"));
        FirebaseDatabase.getInstance().getReference("notificaciones").push().setValue(notificacion("Remota", 6, "2019-03-01"));
        TestSupport.idle();
        assertEquals(3, list(launch()).getAdapter().getCount());
    }

    @Test
    public void aDestroyedMainScreenNoLongerReloadsItsListOnABroadcast() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        ListView list = (ListView) controller.get().findViewById(R.id.lstNotificaciones);
        Adapter shown = list.getAdapter();
        // The adapter is captured before destroy so the broadcast below can be checked against the
        // same instance.
        controller.pause().stop().destroy();

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intentKey"));
        TestSupport.idle();
        // A broadcast with action "intentKey" after destroy must leave the very same adapter in
        // place.
        assertSame(shown, list.getAdapter());
    }

    private static SearchView searchView(MainActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
    }

    @Test
    public void searchShowsTheCountAndTheMatchingRows() {
        MainActivity activity = launch();
        SearchView search = searchView(activity);

        // both seeded rows are of tema UASD (tipos 5 and 7)
        search.setQuery("UASD", true);
        // A submitted search shows a toast with the match count; "UASD" matches by tema name.
        assertEquals("2 Noticia/s encontrada/s!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list(activity).getAdapter().getCount());

        // An unsubmitted query filters as it is typed; "Suspensi" matches one row's text, the one
        // dated 01/08/2017.
        search.setQuery("Suspensi", false);
        ListView list = list(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("01/08/2017", text(list.getChildAt(0), R.id.fecha));
    }

    @Test
    public void searchWithoutMatches() {
        MainActivity activity = launch();
        SearchView search = searchView(activity);

        // typing a word with no match keeps the list shown
        search.setQuery("zzz", false);
        // With submit false and no match, the previous rows stay shown.
        assertEquals(2, list(activity).getAdapter().getCount());
        // an unmatched tema name matches nothing (INGENIERIA is Temas.id 5, TipoNotificacion.id 5)
        search.setQuery("INGENIERIA", true);
        assertEquals("Ninguna noticia encontrada", ShadowToast.getTextOfLatestToast());
        // A submitted search with no match shows the toast and empties the list.
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    @Test
    public void tappingANotificationOpensItAndMarksItRead() {
        MainActivity activity = launch();
        ListView list = list(activity);
        // The top row is the local notification with id 2, as the estado check below confirms.
        list.getChildAt(0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificacionActivity.class.getName(), started.getComponent().getClassName());
        // Built from the captured intent, so every field checked here travelled in that intent.
        NotificacionActivity shown = Robolectric.buildActivity(NotificacionActivity.class, started).setup().get();
        assertEquals("UASD", ((TextView) shown.findViewById(R.id.txtTema)).getText().toString());
        assertEquals("Programación docente Uasd", ((TextView) shown.findViewById(R.id.txtSubtema)).getText().toString());
        assertEquals("20/07/2017", ((TextView) shown.findViewById(R.id.txtFecha)).getText().toString());
        assertEquals("http://uasd.edu.do/programacion_docente/programacion-docente-201720-25-07-2017.xlsx",
                ((TextView) shown.findViewById(R.id.txtUrl)).getText().toString());
        String text = ((TextView) shown.findViewById(R.id.txtNotificacion)).getText().toString();
        assertTrue(text.startsWith("La Programación docente ya esta disponible"));
        // Opening the entry sets its estado to "leido" in the local store.
        assertEquals("leido", new NotificacionRepo(context).getNotificacionById(2).getEstado());

        TestSupport.idle();
        // Rows are rebuilt after idling: the read row turns #ff5500 while the unopened one stays
        // green.
        list = list(activity);
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#ff5500"), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) list.getChildAt(0).findViewById(R.id.imageViewVer)).getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.rgb(3, 181, 0), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) list.getChildAt(1).findViewById(R.id.imageViewVer)).getColorFilter());
    }
}
