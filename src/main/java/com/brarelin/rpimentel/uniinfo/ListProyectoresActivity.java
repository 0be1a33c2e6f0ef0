/*
 * Lists the "comercios" entries whose tipo is "proyector", kept live from Firebase through a child
 * listener and sorted by name, with a search box filtering the list and a navigation drawer for
 * chat, reservations, sharing and a direct chat. Each added child rebuilds the adapter over the
 * shared alrts list, a change is applied as remove then add, and onDestroy detaches the listener.
 * Failures in setup, child handling, menu creation and two of the navigation branches are recorded
 * under "errores" with device details instead of being thrown.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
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

public class ListProyectoresActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    DatabaseReference reference;
    ChildEventListener listener;
    static Comercios comercio =null;
    /**
     * Static and shared with the search listener; it stays null until the first child arrives and
     * is replaced on each later add.
     */
    static ArrayAdapter<Comercio> adapter;
    static FirebaseDatabase firebaseDatabase;
    /**
     * Created on the first added child, so it is null until Firebase delivers one.
     */
    ArrayList<Comercio> alrts;
    ListView comerciosList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_proyectores);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        try {

            firebaseDatabase = FirebaseDatabase.getInstance();
            reference = firebaseDatabase.getReference().child("comercios");
            // Keeps a local copy of "comercios" synced, so the list can fill from cache when
            // offline.
            reference.keepSynced(true);
            comerciosList = (ListView) findViewById(R.id.comerciosList);
            // Firebase calls onChildAdded once for each existing child and then for each new one,
            // so the list builds up one entry per call.
            listener = reference.addChildEventListener(new ChildEventListener(){
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    try {
                        Comercio m = dataSnapshot.getValue(Comercio.class);
                        if (alrts == null) {
                            alrts = new ArrayList<Comercio>();
                        }
                        // A child with no tipo makes equals throw here, and the catch reports it;
                        // other types are skipped, but the sort and adapter rebuild below still
                        // run.
                        if(m.tipo.equals("proyector"))
                            alrts.add(m);
                        Collections.sort(alrts, new Comparator<Comercio>() {
                            @Override
                            public int compare(Comercio o1, Comercio o2) {
                                // String.compareTo is case sensitive and orders by character code,
                                // so "Zeta" sorts before "alfa".
                                return o1.getNombre().compareTo(o2.nombre);
                            }
                        });
                        // A new adapter is bound each time, over the same alrts list, so the
                        // ListView always shows the current sorted contents.
                        adapter = new ComercioAdapter(ListProyectoresActivity.this,R.layout.pensumlay,alrts);
                        comerciosList.setAdapter(adapter);
                        comerciosList.deferNotifyDataSetChanged();
                    }catch (Exception ex){
                        String can = ex.toString();
                        String MANUFACTURER = Build.MANUFACTURER;
                        String MODEL = Build.MODEL;
                        int version = Build.VERSION.SDK_INT;
                        String versionRelease = Build.VERSION.RELEASE;

                        FirebaseDatabase fdbErrores;
                        fdbErrores = FirebaseDatabase.getInstance();

                        Map<String, String> datos = new HashMap<String, String>();
                        datos.put(new Date().toString(), "" +ex.toString() + "manufacturer "+ MANUFACTURER +" | model "+ MODEL +" |version " + version + "  |versionRelease "+versionRelease);

                        fdbErrores.getReference("errores").updateChildren(datos);
                    }

                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    // The old entry is dropped and the snapshot added again, so the list shows the
                    // new values, sorted, and only while the tipo is still "proyector".
                    onChildRemoved(dataSnapshot);
                    onChildAdded(dataSnapshot, s);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    Comercio m = dataSnapshot.getValue(Comercio.class);
                    // Walking backwards keeps the indices of unvisited entries valid while
                    // removing, and every entry with the snapshot's id is dropped.
                    for (int i = alrts.size() - 1; i >= 0; i--)
                        if (alrts.get(i).id == m.id)
                            alrts.remove(i);
                    adapter.notifyDataSetChanged();
                    System.out.print("");
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                    // The local order comes from the name sort, not from Firebase's order, so a
                    // move only needs a refresh.
                    adapter.notifyDataSetChanged();
                    System.out.print("");
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.print("");
                }
            });

        }catch (Exception ex){
            String can = ex.toString();
            String MANUFACTURER = Build.MANUFACTURER;
            String MODEL = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;

            FirebaseDatabase fdbErrores;
            fdbErrores = FirebaseDatabase.getInstance();

            Map<String, String> datos = new HashMap<String, String>();
            datos.put(new Date().toString(), "" +ex.toString() + "manufacturer "+ MANUFACTURER +" | model "+ MODEL +" |version " + version + "  |versionRelease "+versionRelease);

            fdbErrores.getReference("errores").updateChildren(datos);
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
    public void onBackPressed() {
        // Back first closes an open drawer, and leaves the screen only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.list_proyectores, menu);
            // Both menus are inflated into the same menu, and R.id.search is then looked up in the
            // combined result.
            getMenuInflater().inflate(R.menu.options_menu, menu);
            // The search box is only wired up on API 11 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

                // Links the SearchView to this activity's searchable configuration from
                // SearchManager.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Runs outside the onCreate try; adapter is null until a child has
                        // loaded, and there is nothing to filter then.
                        if (adapter != null)
                            adapter.getFilter().filter(query);
                        // Returning false lets SearchView also run its default submit handling.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Every change, including clearing the box, reruns the filter, so an empty
                        // query restores the full list.
                        if (newText.equals("")) {
                        }
                        if (adapter != null)
                            adapter.getFilter().filter(newText);
                        return false;
                    }
                });
            }
        }catch(Exception ex){
            String can = ex.toString();
            String MANUFACTURER = Build.MANUFACTURER;
            String MODEL = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;

            FirebaseDatabase fdbErrores;
            fdbErrores = FirebaseDatabase.getInstance();

            Map<String, String> datos = new HashMap<String, String>();
            datos.put(new Date().toString(), "" +ex.toString() + "manufacturer "+ MANUFACTURER +" | model "+ MODEL +" |version " + version + "  |versionRelease "+versionRelease);

            fdbErrores.getReference("errores").updateChildren(datos);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each item's branch runs first; in every case the drawer is closed and the item marked
        // handled at the end.
        if (id == R.id.chat) {
            try {
                Intent intent = new Intent(this, ChatListActivity.class);
                startActivity(intent);
            }catch (Exception ex) {
                String can = ex.toString();
                String MANUFACTURER = Build.MANUFACTURER;
                String MODEL = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;

                FirebaseDatabase fdbErrores;
                fdbErrores = FirebaseDatabase.getInstance();

                Map<String, String> datos = new HashMap<String, String>();
                datos.put(new Date().toString(), "" +ex.toString() + "manufacturer "+ MANUFACTURER +" | model "+ MODEL +" |version " + version + "  |versionRelease "+versionRelease);

                fdbErrores.getReference("errores").updateChildren(datos);
            }
        } else if (id == R.id.reservaciones) {
            try {
                Intent intent = new Intent(this, ListReservacionesActivity.class);
                startActivity(intent);
            } catch (Exception ex) {
                String can = ex.toString();
                String MANUFACTURER = Build.MANUFACTURER;
                String MODEL = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;

                FirebaseDatabase fdbErrores;
                fdbErrores = FirebaseDatabase.getInstance();

                Map<String, String> datos = new HashMap<String, String>();
                datos.put(new Date().toString(), "" + ex.toString() + "manufacturer " + MANUFACTURER + " | model " + MODEL + " |version " + version + "  |versionRelease " + versionRelease);

                fdbErrores.getReference("errores").updateChildren(datos);
            }
        } else if (id == R.id.nav_share) {
            // Shares a plain-text invitation through the system chooser, so the user picks the
            // target app.
            Intent txtIntent = new Intent(android.content.Intent.ACTION_SEND);
            txtIntent.setType("text/plain");
            txtIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Aplicación");
            txtIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Para recibir mas información descarga nuestra App."+"\n\n"+"https://play.google.com/store/apps/details?id=com.brarelin.rpimentel.uniinfo");
            startActivity(Intent.createChooser(txtIntent ,"Compartir"));

        }else if (id == R.id.nav_send) {
            // ChatActivity reads its parties from static fields, so the saved id and name and the
            // fixed contact are set before it starts.
            ChatActivity.myId = SaveSharedPreference.getMyId(getApplicationContext());
            ChatActivity.myName = SaveSharedPreference.getMyName(getApplicationContext());
            ChatActivity.chatWithName = "Uni Info";
            ChatActivity.chatWith = "EXPxuLtytKgSLHil9WI6u26YPsk2";
            Intent intent = new Intent(ListProyectoresActivity.this,ChatActivity.class);
            startActivity(intent);
        }

        // Runs for every item, including unknown ids, and returning true marks the selection as
        // handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
