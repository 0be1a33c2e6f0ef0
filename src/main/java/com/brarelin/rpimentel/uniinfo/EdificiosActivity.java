/*
 * Lists the entries under "comercios" in Firebase Realtime Database whose tipo is "edificio",
 * sorted by name, and lets the toolbar search filter them. A child listener keeps alrts current.
 * Each addition re-sorts the list and sets a fresh adapter, and each change is handled as a
 * removal followed by an addition. Failures in setup, child handling or menu creation are written
 * under "errores" as the exception text plus device details, keyed by the current time. onDestroy
 * detaches the listener.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EdificiosActivity extends AppCompatActivity {
    FirebaseDatabase firebaseDatabase;
    DatabaseReference reference;
    ChildEventListener listener;
    /**
     * Created on the first onChildAdded, so it is null until the first child arrives.
     */
    ArrayList<Comercio> alrts;
    Comercios comercio;
    ListView comerciosList;
    /**
     * Static so the search callbacks reach the latest adapter. It also means a later instance of
     * this screen replaces it for all instances.
     */
    static ArrayAdapter<Comercio> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edificios);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {

            firebaseDatabase = FirebaseDatabase.getInstance();
            reference = firebaseDatabase.getReference().child("comercios");
            // keepSynced(true) makes the client keep a local copy of "comercios" up to date even
            // when no listener is attached.
            reference.keepSynced(true);
            comerciosList = findViewById(R.id.comerciosList);


            // The returned listener is kept so onDestroy can detach it. onChildAdded runs once for
            // each existing child and then for each new one.
            listener = reference.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    try {
                        Comercio comercioStr = dataSnapshot.getValue(Comercio.class);
                        if (alrts == null) {
                            alrts = new ArrayList<Comercio>();
                        }
                        // A child whose tipo is not "edificio" is skipped but still causes a
                        // re-sort and a new adapter. A null tipo throws here and ends up in the
                        // catch below.
                        if (comercioStr.tipo.equals("edificio")) {
                            alrts.add(comercioStr);
                        }
                        // String.compareTo is case-sensitive, so "Biblioteca" sorts before "aula"
                        // because uppercase letters have lower code points.
                        Collections.sort(alrts, new Comparator<Comercio>() {
                            @Override
                            public int compare(Comercio obj1, Comercio obj2) {
                                return obj1.getNombre().compareTo(obj2.nombre);
                            }
                        });
                        // Replacing the adapter on each addition is how the ListView picks up the
                        // re-sorted list.
                        adapter = new ComercioAdapter(EdificiosActivity.this, R.layout.pensumlay, alrts);
                        comerciosList.setAdapter(adapter);

                    } catch (Exception e) {
                        e.toString();
                        String manufacturer = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        int version = Build.VERSION.SDK_INT;
                        String versionRelease = Build.VERSION.RELEASE;

                        // Date.toString() only has one-second resolution. Two errors in the same
                        // second share a key, and the later one overwrites the earlier.
                        Map<String, Object> updates = new HashMap<String, Object>();
                        updates.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer
                                + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                        // updateChildren merges this one key under "errores" and leaves earlier
                        // reports in place.
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(updates);
                    }
                }

                // A change drops the old entry and adds the snapshot again, so the list shows the
                // new values, sorted, and only while the tipo is still "edificio".
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    onChildRemoved(dataSnapshot);
                    onChildAdded(dataSnapshot, s);
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    Comercio comercioStr = dataSnapshot.getValue(Comercio.class);
                    // Walking backwards keeps indexes valid after remove(i), so two adjacent
                    // matching entries are both removed.
                    for (int i = alrts.size() - 1; i >= 0; i--)
                        if (alrts.get(i).id == comercioStr.id)
                            alrts.remove(i);
                    // This refreshes whatever adapter is currently set, so the removal shows
                    // without building a new adapter.
                    adapter.notifyDataSetChanged();
                    System.out.print("");
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                    System.out.print("");
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.print("");
                }
            });

        } catch (Exception e) {
            e.toString();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;

            Map<String, Object> updates = new HashMap<String, Object>();
            updates.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer
                    + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(updates);

        }


    }

    @Override
    protected void onDestroy() {
        // The listener would otherwise keep this closed screen and its list alive and updated.
        if (listener != null) {
            reference.removeEventListener(listener);
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        try {
            getMenuInflater().inflate(R.menu.options_menu, menu);
            // On versions before Honeycomb the menu is shown without wiring up the search view.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                return true;
            // Get the SearchView and set the searchable configuration
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // The cast requires the search menu item to declare the support-library SearchView as
            // its action view. Otherwise it throws into the catch below.
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // adapter is null until a child has loaded, and there is nothing to filter.
                    if (adapter != null)
                        adapter.getFilter().filter(query);
                    // Returning false lets SearchView carry on with its default submit handling
                    // after filtering.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (adapter != null)
                        adapter.getFilter().filter(newText);

                    return false;
                }
            });

        } catch (Exception e) {
            e.toString();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            Map<String, Object> updates = new HashMap<String, Object>();
            updates.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer
                    + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(updates);
        }
        // True keeps the options menu visible even when the search setup failed.
        return true;
    }

}
