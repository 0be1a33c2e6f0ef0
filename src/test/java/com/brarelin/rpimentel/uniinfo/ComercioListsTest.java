/*
 * Checks the three list screens of comercios, their search box, how they follow database changes
 * while open, and the text export in CentrosComercialesActivity.write. The static helpers put,
 * save, open, names and search are shared by the other test classes in this package: put builds an
 * entry and writes it under "comercios/c<id>", open builds a screen and lets it load, and names
 * turns an adapter into a comma-joined string for comparisons. Each test starts from five entries:
 * two edificio, two proyector and one cafeteria.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three comercio lists (edificios, lugares, proyectores) and the list export. */
@RunWith(RobolectricTestRunner.class)
public class ComercioListsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        put(1, "Rectoría", "edificio");
        put(2, "Aulario", "edificio");
        put(3, "Epson Sala", "proyector");
        put(4, "Cafetería", "cafeteria");
        // Five entries with distinct names, so each screen's type filter and name sort can be read
        // from one comma-joined string.
        put(5, "Benq", "proyector");
    }

    /** Writes one entry into "comercios" as the admin side would. */
    static Comercio put(long id, String nombre, String tipo) {
        Comercio c = new Comercio();
        c.id = id;
        c.nombre = nombre;
        c.tipo = tipo;
        // The description is derived from the name, which the details tests expect as "desc " plus
        // the name.
        c.descripcion = "desc " + nombre;
        return save(c);
    }

    static Comercio save(Comercio c) {
        // The key is "c" plus the id, so saving the same id again overwrites the earlier entry;
        // the change test relies on this.
        FirebaseDatabase.getInstance().getReference("comercios").child("c" + c.id).setValue(c);
        return c;
    }

    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        TestSupport.idle();
        return activity;
    }

    static String names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Names in adapter order with commas between them; an empty adapter gives "".
            sb.append(i == 0 ? "" : ",").append(((Comercio) adapter.getItem(i)).getNombre());
        }
        return sb.toString();
    }

    /** Types into the toolbar's SearchView; submits when asked; waits for the filter thread. */
    static void search(Activity activity, String text, boolean submit) throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.search);
        // The action view is expanded before the query is set on its SearchView.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, submit);
        // 20 rounds of 25 ms give the filter thread about 0.5 s, and each idle lets its published
        // result reach the list.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            TestSupport.idle();
        }
    }

    @Test
    public void edificiosListsBuildingsSortedAndTheSearchFiltersThem() throws Exception {
        EdificiosActivity activity = open(EdificiosActivity.class);
        ListView list = activity.findViewById(R.id.comerciosList);
        // Only the two edificio entries, sorted by name.
        assertEquals("Aulario,Rectoría", names(list));

        search(activity, "rect", false);
        assertEquals("Rectoría", names(list));
        search(activity, "", false);
        assertEquals("clearing the search shows all again", "Aulario,Rectoría", names(list));
    }

    @Test
    public void centrosComercialesListsAllSortedAndASubmittedSearchFilters() throws Exception {
        CentrosComercialesActivity activity = open(CentrosComercialesActivity.class);
        ListView list = activity.findViewById(R.id.comerciosList);
        assertEquals("Aulario,Benq,Cafetería,Epson Sala,Rectoría", names(list));

        search(activity, "caf", false);
        // This screen ignores typing and filters only on submit, while the other two filter as
        // text changes.
        assertEquals("typing alone does not filter", 5, list.getAdapter().getCount());
        search(activity, "caf", true);
        assertEquals("Cafetería", names(list));
        search(activity, "", false);
        assertEquals("clearing the search shows all again", 5, list.getAdapter().getCount());
    }

    @Test
    public void proyectoresListsProjectorsWithSearch() throws Exception {
        ListProyectoresActivity activity = open(ListProyectoresActivity.class);
        ListView list = activity.findViewById(R.id.comerciosList);
        assertEquals("Benq,Epson Sala", names(list));

        // Upper-case "EPSON" still matches "Epson Sala", so the match ignores case.
        search(activity, "EPSON", false);
        assertEquals("Epson Sala", names(list));
    }

    @Test
    public void proyectoresAndEdificiosFollowEntriesChangedAndRemovedInTheDatabase() {
        ListView proyectores = open(ListProyectoresActivity.class).findViewById(R.id.comerciosList);
        ListView edificios = open(EdificiosActivity.class).findViewById(R.id.comerciosList);
        put(5, "Acer", "proyector");
        put(1, "Biblioteca", "edificio");
        FirebaseDatabase.getInstance().getReference("comercios/c3").removeValue();
        // Entry 5 becomes "Acer", entry 1 becomes "Biblioteca", c3 is removed and entry 2 turns
        // into a proyector; so proyectores end as "Acer,Aulario" and edificios as "Biblioteca".
        put(2, "Aulario", "proyector");
        TestSupport.idle();
        assertEquals("Acer,Aulario", names(proyectores));
        assertEquals("Biblioteca", names(edificios));
    }

    @Test
    public void closedListScreensNoLongerFollowTheDatabase() {
        List<ListView> lists = new ArrayList<>();
        for (Class<? extends Activity> screen : Arrays.asList(EdificiosActivity.class,
                CentrosComercialesActivity.class, ListProyectoresActivity.class)) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen, new Intent()).setup();
            TestSupport.idle();
            lists.add((ListView) controller.get().findViewById(R.id.comerciosList));
            // Each screen is destroyed before the writes below; the lists keep their first
            // contents, so the screens stopped listening.
            controller.pause().stop().destroy();
        }
        put(6, "Pabellón", "edificio");
        put(7, "Acer", "proyector");
        TestSupport.idle();
        assertEquals("Aulario,Rectoría", names(lists.get(0)));
        assertEquals("Aulario,Benq,Cafetería,Epson Sala,Rectoría", names(lists.get(1)));
        assertEquals("Benq,Epson Sala", names(lists.get(2)));
    }

    @Test
    public void searchingBeforeAnyEntryHasLoadedDoesNotCrash() throws Exception {
        TestSupport.reset();
        EdificiosActivity.adapter = null;
        CentrosComercialesActivity.adapter = null;
        // The adapters are static and survive across screens and tests, so they are cleared to
        // reach the case where a search runs before any adapter exists.
        ListProyectoresActivity.adapter = null;
        search(open(EdificiosActivity.class), "rect", true);
        search(open(CentrosComercialesActivity.class), "caf", true);
        search(open(ListProyectoresActivity.class), "epson", true);
    }

    @Test
    public void proyectoresDrawerOpensChatsReservationsShareAndSupportChat() {
        // The saved id and name are what the support chat receives as myId and myName.
        SaveSharedPreference.setMyId(RuntimeEnvironment.getApplication(), "u1");
        SaveSharedPreference.setMyName(RuntimeEnvironment.getApplication(), "Ana");
        ListProyectoresActivity activity = open(ListProyectoresActivity.class);
        NavigationView nav = activity.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.chat, 0);
        assertEquals(ChatListActivity.class.getName(), next(activity).getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.reservaciones, 0);
        assertEquals(ListReservacionesActivity.class.getName(), next(activity).getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share wraps an ACTION_SEND intent in a chooser, and its text carries the app's package
        // id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.brarelin.rpimentel.uniinfo"));

        nav.getMenu().performIdentifierAction(R.id.nav_send, 0);
        assertEquals(ChatActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals("EXPxuLtytKgSLHil9WI6u26YPsk2", ChatActivity.chatWith);
        assertEquals("Uni Info", ChatActivity.chatWithName);
        assertEquals("u1", ChatActivity.myId);
        assertEquals("Ana", ChatActivity.myName);
        // The support chat is the last start; nothing else was queued by the menu actions.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void writeExportsOneLinePerEntryToDownloads() throws Exception {
        ArrayList<Comercio> list = new ArrayList<>();
        list.add(put(7, "Aulario Ñ", "edificio"));
        Comercio epson = put(8, "Epson", "proyector");
        epson.ubicacion = "18.46,-69.92";
        list.add(epson);

        // Writes the entries in list order, one line each.
        CentrosComercialesActivity.write(RuntimeEnvironment.getApplication(), list);

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "serlization/AnyName.txt");
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        // Fields are joined with "|", unset strings are written as "null" and unset numbers as 0,
        // with a trailing space; the file is read as UTF-8 so "Ñ" comes back unchanged.
        assertEquals("null|Aulario Ñ|null|null|desc Aulario Ñ|null|null|edificio|null|7|0|0 ", in.readLine());
        String second = in.readLine();
        // From the first line's layout, tipo, ubicacion and id are the 8th, 9th and 10th fields,
        // so the second line shows its position there.
        assertTrue(second, second.startsWith("null|Epson|") && second.contains("|proyector|18.46,-69.92|8|"));
        assertNull(in.readLine());
        in.close();
    }
}
