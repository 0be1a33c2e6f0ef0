/*
 * Lists users from the Firebase "users" node and shows a progress dialog while they load. When the
 * static comercioId is non-zero, it reads once only the users whose comercioId matches and sets
 * the UserAdapter admin flag. Otherwise it keeps a child listener on all users that adds each one
 * as it arrives, sorts by name and rebuilds the adapter. The search box in the options menu
 * filters whichever adapter is current, and onDestroy detaches the all-users listener. Failures
 * are merged into the "errores" node with device details.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ListUsuarioComercioActivity extends AppCompatActivity {

    ListView usersList;
    /**
     * Rebuilt from scratch by the comercio query, but appended to by the all-users listener.
     */
    ArrayList<FirebaseUser> alrts;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference reference;
    /**
     * Static, so it is shared with other instances and with the search callbacks. It outlives this
     * activity.
     */
    static ArrayAdapter<FirebaseUser> adapter;
    /**
     * Static and not set in this class. 0 selects the all-users branch.
     */
    static long comercioId;
    ProgressDialog pd;
    TextView noUsersText;
    /** The all-users listener, removed when the screen is destroyed. */
    ChildEventListener usersListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_usuario_comercio);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {

            usersList = (ListView) findViewById(R.id.usersList);
            pd = new ProgressDialog(this);
            pd.setMessage("Cargando...");
            // The dialog stays up until the comercio query answers or is cancelled. In the
            // all-users branch it is closed right after the listener is registered.
            pd.show();

            firebaseDatabase = FirebaseDatabase.getInstance();
            reference = FirebaseDatabase.getInstance().getReference().child("users");
            reference.keepSynced(true);
            if (comercioId != 0) {

                // Reads the matching users once and then detaches, so users added later do not
                // appear.
                reference.orderByChild("comercioId").equalTo(comercioId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            alrts = new ArrayList<>();
                            for (DataSnapshot user1 : snapshot.getChildren()) {
                                FirebaseUser user = user1.getValue(FirebaseUser.class);
                                alrts.add(user);
                            }
                            // The static flag is set before the adapter is built. Nothing in this
                            // class sets it back.
                            UserAdapter.admin = true;
                            adapter = new UserAdapter(ListUsuarioComercioActivity.this, R.layout.firebaseuserlay, alrts);
                            usersList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            pd.cancel();
                        } else {
                            // With no matching users, only the dialog is closed and the list gets
                            // no adapter.
                            pd.cancel();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseERror) {
                        pd.cancel();
                        databaseERror.toString();
                    }
                });
            } else {
                // Fires once for each existing user and again for each user added later, until
                // onDestroy removes the listener.
                reference.addChildEventListener(usersListener = new ChildEventListener() {

                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String prevChildKey) {
                        try {
                            FirebaseUser user = dataSnapshot.getValue(FirebaseUser.class);
                            if (alrts == null) {
                                alrts = new ArrayList<>();
                            }
                            alrts.add(user);
                            // Re-sorts the whole list on each added user, ascending by nombre. For
                            // example, "Luis" then "Ana" arriving gives Ana, Luis.
                            Collections.sort(alrts, new Comparator<FirebaseUser>() {
                                @Override
                                public int compare(final FirebaseUser object1, final FirebaseUser object2) {
                                    return object1.getNombre().compareTo(object2.nombre);
                                }
                            });

                            // A new adapter is built on every added user, so the search callbacks
                            // must read the static field to reach the latest one.
                            adapter = new UserAdapter(ListUsuarioComercioActivity.this, R.layout.firebaseuserlay, alrts);
                            usersList.setAdapter(adapter);

                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.toString();
                            String manufacturer = Build.MANUFACTURER;
                            String model = Build.MODEL;
                            int version = Build.VERSION.SDK_INT;
                            String versionRelease = Build.VERSION.RELEASE;
                            Map<String, String> map = new HashMap<String, String>();

                            map.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
                        }
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                        // Only redraws the list. The entries in alrts keep the values read when
                        // each user was added.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        adapter.notifyDataSetChanged();
                        System.out.print("");
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                        adapter.notifyDataSetChanged();
                        System.out.print("");
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseERror) {
                        System.out.print("");
                    }
                });


                // Runs right after registration, before any child is delivered. At this point
                // adapter is null or the one left by an earlier instance, since the field is
                // static.
                usersList.setAdapter(adapter);
                pd.cancel();
            }

        } catch (Exception e) {
            e.toString();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            Map<String, String> map = new HashMap<String, String>();

            map.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
        }
    }

    /**
     * Uses ContextCompat on API 21 and above, and the Resources call on older versions.
     */
    public static final Drawable getDrawable(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 21) {
            return ContextCompat.getDrawable(context, id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    @Override
    protected void onDestroy() {
        // usersListener is assigned only in the all-users branch. After a comercio read it is null
        // and nothing is removed.
        if (usersListener != null) reference.removeEventListener(usersListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.options_menu, menu);

            // The SearchView is wired up only on HONEYCOMB and later. On older versions the menu
            // is inflated without a query listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Get the search manager.
                SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                // Get SearchView object.
                SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
                // Links the search box to the searchable configuration registered for this
                // activity.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                // These callbacks run later, on each keystroke or submit, outside the surrounding
                // try. Before any user has arrived there is no adapter and nothing to filter.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String queryText) {
                        if (adapter != null) adapter.getFilter().filter(queryText);
                        // Returning false lets the SearchView also perform its default submit
                        // action after filtering.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        newText.equals("");
                        if (adapter != null) adapter.getFilter().filter(newText);
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            // Unlike the reports in the reservations screen, this report carries no app version,
            // only exception text and device details.
            e.toString();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            Map<String, String> map = new HashMap<String, String>();

            map.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
        }
        // Returns true so the menu is shown even when setup failed and the catch ran.
        return true;
    }

}
