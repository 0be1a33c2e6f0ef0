/*
 * Lists the signed-in user's carreras stored under carrera/<uid>, sorted by nombre. If no user is
 * signed in, it sets Login.from to 5 and opens Login, which comes back here after sign-in. The
 * rows live in a static list and adapter shared with other screens, and removals and moves also
 * refresh PensumActivity's adapter. The child listener is added in onCreate and removed in
 * onDestroy.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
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
import java.util.Iterator;
import java.util.Map;

public class MisCarrerasActivity extends AppCompatActivity {

    /**
     * Static, so it outlives each instance of this screen; onCreate empties it before the listener
     * refills it.
     */
    static ArrayList<Carrera> alrts;
    ListView pensumList;
    DatabaseReference reference;
    FirebaseDatabase firebaseDatabase;

    /**
     * Replaced by a new CarreraAdapter on every added child, so other screens always see the
     * latest one.
     */
    static ArrayAdapter<Carrera> adapter;
    /**
     * Kept so onDestroy can remove it; otherwise it would go on adding into the shared list after
     * this screen is gone.
     */
    ChildEventListener listener;


    com.google.firebase.auth.FirebaseUser firebaseUser = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_carreras);

        try {

            // Firebase replays every existing child to a new listener. Clearing the rows left by
            // an earlier instance keeps that replay from duplicating them.
            if (alrts != null) {
                alrts.clear();//clear if not null fields
                adapter.clear();
            }


            firebaseDatabase = FirebaseDatabase.getInstance();

            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();


            // No signed-in user: code 5 tells Login to reopen this screen after a successful
            // sign-in, and the return skips the listener setup.
            if (firebaseUser == null) {// if user is not logged in

                Login.from = 5;
                Intent login = new Intent(MisCarrerasActivity.this, Login.class);
                login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(login);
                finish();

                return;

            }


            reference = firebaseDatabase.getReference().child("carrera").child(firebaseUser.getUid());
            // Keeps a local copy of this path in sync, so the list can also fill from the cache.
            reference.keepSynced(true);
            pensumList = (ListView) findViewById(R.id.pensumList);

            // Called once for each existing child and then for each new one. Every call appends
            // the child, re-sorts the whole list and sets a new adapter, so n children cause n
            // sorts.
            listener = reference.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    try {
                        if (alrts == null) alrts = new ArrayList<>();
                        Carrera log = dataSnapshot.getValue(Carrera.class);
                        alrts.add(log);

                        // Sorting is case-sensitive String order, with null names treated as "".
                        // For example, nombres "Medicina", null and "derecho" sort as null,
                        // "Medicina", "derecho", because upper-case letters come before lower-case
                        // ones.
                        Collections.sort(alrts, new Comparator<Carrera>() {
                            @Override
                            public int compare(Carrera lhs, Carrera rhs) {
                                // A null nombre sorts as an empty one.
                                return (lhs.nombre == null ? "" : lhs.nombre).compareTo(rhs.nombre == null ? "" : rhs.nombre);
                            }
                        });
                        adapter = new CarreraAdapter(MisCarrerasActivity.this, R.layout.clay, alrts);
                        pensumList.setAdapter(adapter);


                    } catch (Exception er) {
                        String stackTrace=er.toString();
                        String manufacturer = android.os.Build.MANUFACTURER;
                        String model = android.os.Build.MODEL;
                        int version = Build.VERSION.SDK_INT;
                        String versionRelease = Build.VERSION.RELEASE;
                        Map<String, Object> appsUpd1 = new HashMap<>();
                        appsUpd1.put((new Date()).toString(), stackTrace+"manufacturer "+manufacturer+" | model "+model+" |version "+version+"  |versionRelease "+versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(appsUpd1);
                    }

                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    // The removed carrera, matched by id, leaves alrts and this screen's adapter.
                    long id = dataSnapshot.getValue(Carrera.class).id;
                    // Removes every entry with that id, not just the first.
                    for (Iterator<Carrera> i = alrts.iterator(); i.hasNext(); )
                        if (i.next().id == id) i.remove();
                    adapter.notifyDataSetChanged();
                    if (PensumActivity.adapter != null)
                        PensumActivity.adapter.notifyDataSetChanged();
                }

                // Only PensumActivity's adapter is refreshed; this list is neither re-sorted nor
                // changed.
                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                    if (PensumActivity.adapter != null)
                        PensumActivity.adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    String noListen = "";

                }
            });

        } catch (Exception error) {

            String stackTrace=error.toString();
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            Map<String, Object> appsUpd1 = new HashMap<>();
            appsUpd1.put((new Date()).toString(), stackTrace+"manufacturer "+manufacturer+" | model "+model+" |version "+version+"  |versionRelease "+versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(appsUpd1);

        }


    }

    @Override
    protected void onDestroy() {
        // Removing the listener before super.onDestroy stops later children from being added to
        // the shared list after this screen is gone.
        if (listener != null) reference.removeEventListener(listener);
        super.onDestroy();
    }

}
