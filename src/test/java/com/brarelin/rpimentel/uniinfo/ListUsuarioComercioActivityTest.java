/*
 * Drives ListUsuarioComercioActivity under Robolectric against user records written to the "users"
 * database path, and checks what its list shows. Each test writes records with user(), opens the
 * screen with open() and reads the adapter back as a comma-joined name string with names(). setUp
 * clears the activity's static comercioId and adapter and the static UserAdapter.admin flag,
 * because statics outlive a single activity and would otherwise carry a filter or an old adapter
 * into the next test. Results of writes, searches and listeners are asserted only after
 * TestSupport.idle() has run.
 */
package com.brarelin.rpimentel.uniinfo;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListUsuarioComercioActivityTest {

    /**
     * Taken again in every setUp after TestSupport.reset(), so each test writes through a
     * reference obtained after the reset.
     */
    private DatabaseReference users;

    @Before
    public void setUp() {
        TestSupport.reset();
        // A comercioId of 0 lists users of every comercio: in allUsersAreSortedByNameAndKeptLive a
        // user with comercioId 3 still shows while this is 0.
        ListUsuarioComercioActivity.comercioId = 0;
        ListUsuarioComercioActivity.adapter = null;
        UserAdapter.admin = false;
        users = FirebaseDatabase.getInstance().getReference("users");
    }

    /**
     * Only the name and comercioId vary; the id also builds the email and fills the record's own
     * id field.
     */
    private void user(String id, String nombre, long comercioId) {
        users.child(id).setValue(new FirebaseUser("false", "8095551234", nombre, id + "@uasd.edu.do", id, comercioId));
    }

    private ListView open() {
        // setup() runs create, start and resume, and the following idle lets records written
        // before opening reach the list before it is read.
        ListUsuarioComercioActivity activity = Robolectric.buildActivity(ListUsuarioComercioActivity.class).setup().get();
        TestSupport.idle();
        return (ListView) activity.findViewById(R.id.usersList);
    }

    /**
     * Joins item names in adapter order, e.g. "A,B". The leading empty string for index 0 avoids a
     * leading comma. It throws if the list has no adapter, so callers use it only once users
     * exist.
     */
    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(((FirebaseUser) adapter.getItem(i)).getNombre());
        }
        return sb.toString();
    }

    @Test
    public void allUsersAreSortedByNameAndKeptLive() {
        user("u1", "Pedro Diaz", 0);
        user("u2", "Ana Perez", 3);
        ListView list = open();
        // Sorted by name rather than by key: u2 comes before u1.
        assertEquals("Ana Perez,Pedro Diaz", names(list));
        // Written after the screen is open; the list must pick it up and put it between the
        // existing names.
        user("u3", "Luis Mota", 0);
        TestSupport.idle();
        assertEquals("Ana Perez,Luis Mota,Pedro Diaz", names(list));
    }

    @Test
    public void aComercioShowsItsUsersWithTheirEditArea() {
        user("u1", "Pedro Diaz", 3);
        user("u2", "Ana Perez", 4);
        user("u3", "Luis Mota", 3);
        // Set before open() so the screen built there sees it. With 3, u2 (comercioId 4) is left
        // out and 2 of the 3 users remain.
        ListUsuarioComercioActivity.comercioId = 3;
        ListView list = open();
        assertEquals(2, list.getAdapter().getCount());
        // Only membership is asserted, not order.
        assertTrue(names(list).contains("Pedro Diaz") && names(list).contains("Luis Mota"));
        View row = list.getAdapter().getView(0, null, list);
        // The edit area shows in a comercio listing even though UserAdapter.admin was set to false
        // in setUp.
        assertEquals(View.VISIBLE, row.findViewById(R.id.LinEdit).getVisibility());
        FirebaseUser first = (FirebaseUser) list.getAdapter().getItem(0);
        assertEquals(first.getNombre(), ((TextView) row.findViewById(R.id.txtnombre)).getText().toString());
        assertEquals(first.getCorreo(), ((TextView) row.findViewById(R.id.user)).getText().toString());
    }

    @Test
    public void searchFiltersByName() {
        user("u1", "Pedro Diaz", 0);
        user("u2", "Ana Perez", 0);
        user("u3", "Mariana Luna", 0);
        ListView list = open();
        Toolbar toolbar = (Toolbar) ((View) list.getParent()).findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // "ana" matches both "Ana Perez" and "Mariana Luna" whatever the case and wherever it
        // appears in the name, dropping only Pedro. Clearing the query brings all three back in
        // name order.
        search.setQuery("ana", false);
        TestSupport.idle();
        assertEquals("Ana Perez,Mariana Luna", names(list));
        search.setQuery("", false);
        TestSupport.idle();
        assertEquals("Ana Perez,Mariana Luna,Pedro Diaz", names(list));
    }

    @Test
    public void searchBeforeAnyUserHasArrivedKeepsTheEmptyList() {
        ListView list = open();
        Toolbar toolbar = (Toolbar) ((View) list.getParent()).findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("ana", true);
        TestSupport.idle();
        // No user was ever written, so the list has no adapter, and a submitted search must not
        // create one.
        assertNull(list.getAdapter());
    }

    @Test
    public void aClosedScreenNoLongerTakesNewUsers() {
        user("u1", "Pedro Diaz", 0);
        // The controller is kept so the activity can be driven through pause, stop and destroy.
        ActivityController<ListUsuarioComercioActivity> controller = Robolectric.buildActivity(ListUsuarioComercioActivity.class).setup();
        TestSupport.idle();
        controller.pause().stop().destroy();
        user("u2", "Ana Perez", 0);
        TestSupport.idle();
        // alrts has one entry after the first user; the user written after destroy must not add a
        // second.
        assertEquals(1, controller.get().alrts.size());
    }

    @Test
    public void aCaughtFailureWritesOneErrorEntry() {
        user("u1", "Pedro Diaz", 0);
        // u2 has only an email field, so building its user leaves the name missing. The screen is
        // expected to catch the resulting NullPointerException and record it under "errores".
        users.child("u2").child("correo").setValue("sin-nombre@uasd.edu.do");
        open();
        // A one-element array lets the anonymous listener hand its value out, since local
        // variables it captures must be effectively final.
        final Object[] errores = new Object[1];
        FirebaseDatabase.getInstance().getReference("errores").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                errores[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.idle();
        Map<?, ?> entries = (Map<?, ?>) errores[0];
        // One good and one broken record must yield exactly one error entry, whose text begins
        // with the exception class name.
        assertEquals(1, entries.size());
        assertTrue(entries.values().iterator().next().toString().startsWith("java.lang.NullPointerException"));
    }
}
