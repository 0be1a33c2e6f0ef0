/*
 * Lists the shops stored under the "comercios" node, kept sorted by name, with a search box in the
 * options menu that filters the list. A child listener keeps the list in step with the database:
 * an add appends, re-sorts and installs a new adapter; a removal drops entries by id; a change is
 * handled as a removal followed by an add. The listener is removed in onDestroy. The static write
 * method dumps a list of shops to a text file in shared storage.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CentrosComercialesActivity extends AppCompatActivity {
    static Comercios comercio;
    /**
     * Created lazily on the first child event, so it stays null until a shop arrives.
     */
    ArrayList<Comercio> alrts;
    static ArrayAdapter<Comercio> adapter;
    static FirebaseDatabase firebaseDatabase;
    DatabaseReference reference;
    ChildEventListener listener;
    ListView comerciosList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centros_comerciales);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            firebaseDatabase = FirebaseDatabase.getInstance();

            reference = firebaseDatabase.getReference().child("comercios");

            comerciosList = (ListView) findViewById(R.id.comerciosList);

            // Firebase calls onChildAdded once for each existing child, then again for each child
            // added later.
            listener = reference.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    try {
                        Comercio comediaEventListener = dataSnapshot.getValue(Comercio.class);
                        if (alrts == null) {
                            alrts = new ArrayList<Comercio>();
                        }
                        alrts.add(comediaEventListener);
                        // The list is re-sorted by nombre after every add. A null name on the left
                        // side throws, and the catch below logs it.
                        Collections.sort(alrts, new Comparator<Comercio>() {
                            @Override
                            public int compare(Comercio comercio, Comercio t1) {
                                return comercio.getNombre().compareTo(t1.nombre);
                            }
                        });
                        // A new adapter over the same list is built and set on every add, so
                        // adapter stays null until the first shop loads.
                        adapter = new ComercioAdapter(CentrosComercialesActivity.this, R.layout.pensumlay, alrts);

                        comerciosList.setAdapter(adapter);
                        comerciosList.deferNotifyDataSetChanged();
                    } catch (Exception e) {
                        e.toString();
                        String manufacturer = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        int version = Build.VERSION.SDK_INT;
                        String versionRelease = Build.VERSION.RELEASE;
                        Map<String, Object> carrerasUpdate = new HashMap<String, Object>();

                        carrerasUpdate.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer + " | " + "model " + model + " |version " + version + "  " + "|versionRelease " + versionRelease);

                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(carrerasUpdate);

                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    // The old entry is dropped and the snapshot added again, sorted.
                    onChildRemoved(dataSnapshot);
                    onChildAdded(dataSnapshot, s);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    Comercio eliminado = dataSnapshot.getValue(Comercio.class);
                    // Iterates backwards so that removing an index does not skip the next entry.
                    // Every entry with the matching id is removed.
                    for (int i = alrts.size() - 1; i >= 0; i--)
                        if (alrts.get(i).id == eliminado.id)
                            alrts.remove(i);
                    adapter.notifyDataSetChanged();
                    System.out.print("");
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                    adapter.notifyDataSetChanged();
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
            Map<String, Object> carrerasUpdate = new HashMap<String, Object>();

            carrerasUpdate.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer + " | " + "model " + model + " |version " + version + "  " + "|versionRelease " + versionRelease);

            FirebaseDatabase.getInstance().getReference("errores").updateChildren(carrerasUpdate);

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

            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.options_menu, menu);

            // Get the search menu.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
                MenuItem searchMenu = menu.findItem(R.id.search);

                SearchView searchView = (SearchView) searchMenu.getActionView();
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

// listening to search query text change
                SearchView.OnQueryTextListener search = new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // filter the list when query submitted; adapter is null until a shop
                        // has loaded, and there is nothing to filter then.
                        if (adapter != null)
                            adapter.getFilter().filter(query);

                        // Returning false leaves the default handling of the submit, such as
                        // hiding the keyboard, in place.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        // The filter runs only when the text is cleared, which restores the full
                        // list. Other text waits for submit.
                        boolean vacio = query.equals("");
                        // Typing alone does not filter; clearing the text shows every shop again.
                        if (vacio && adapter != null)
                            adapter.getFilter().filter(query);

                        return false;
                    }
                };
                searchView.setOnQueryTextListener(search);
            }
        } catch (Exception e) {
            e.toString();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            Map<String, Object> carrerasUpdate = new HashMap<String, Object>();

            carrerasUpdate.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer + " | " + "model " + model + " |version " + version + "  " + "|versionRelease " + versionRelease);

            FirebaseDatabase.getInstance().getReference("errores").updateChildren(carrerasUpdate);

        }
        // Returning true makes the inflated menu show, even when the search setup above threw.
        return true;
    }

    /**
     * Writes every shop as one line of twelve '|'-separated fields, ending in " \n", to
     * serlization/AnyName.txt under the public Downloads folder. mkdirs creates the folder if it
     * is missing.
     */
    public static void write(Context context, ArrayList<Comercio> list) {

        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "serlization");
        if (!folder.exists())
            folder.mkdirs();
        try {
            // Create any file of your choice.
            File dataFile = new File(folder + "/AnyName.txt");
            // createNewFile does nothing when the file already exists. The FileWriter below opens
            // it without append, so each call replaces the earlier contents.
            dataFile.createNewFile();
            Writer oos = null;
            // Plain text in the default charset (UTF-8 on Android), with no framing around it.
            oos = new FileWriter(folder + File.separator + "AnyName.txt");

            try {
                for (Comercio sample : list)
                    oos.write(sample.getUrlImagen() + "|" + sample.getNombre() + "|"
                            + sample.horario + "|" + sample.celular + "|" + sample.descripcion + "|" +
                            sample.direccion + "|" + sample.telefono + "|" + sample.tipo + "|" +
                            sample.ubicacion + "|" + sample.id + "|" + sample.getFechaagregada() + "|" +
                            sample.getFechaUltActu() + " \n");
            } finally {
                // The finally block closes the writer even if a write throws. Every failure is
                // only printed, and nothing is reported to the caller.
                oos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
