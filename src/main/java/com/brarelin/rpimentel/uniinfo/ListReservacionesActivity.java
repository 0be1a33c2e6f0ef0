/*
 * Loads the stored user's reservations from the Firebase "reservaciones" node and shows them
 * newest first in a list, with a bottom navigation bar that filters them. onCreate sends two
 * one-shot queries on the same stored id, one on cliente_id and one on empleado_id. Both callbacks
 * append to the shared alrts list, re-sort it and replace the adapter, so once the second answer
 * arrives the screen holds both sets. The navigation tabs can only filter after that adapter
 * exists. On every failure path the code collects device and app version details and merges one
 * entry into the "errores" node.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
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

public class ListReservacionesActivity extends AppCompatActivity {

    /**
     * Key and reservation pairs from both queries. It stays null until a query returns at least
     * one child and is never cleared, so each callback adds to whatever the other has already put
     * there.
     */
    ArrayList<Pair<String, Reservacion>> alrts;
    ListView reservacionesList;
    /**
     * Static, so every instance of this screen shares it and it outlives the activity. The
     * navigation filters act on whichever adapter was assigned last.
     */
    static ArrayAdapter<Pair<String, Reservacion>> adapter;
    DatabaseReference reference;
    static FirebaseDatabase firebaseDatabase;
    private TextView mTextMessage;


    /**
     * Each known tab sets the header text and passes the same word to the adapter's filter. It
     * returns true so the tab shows as selected.
     */
    BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    try {
                        mTextMessage.setText("Todas");
                        // If no reservation has loaded yet, adapter is still null and this call
                        // throws. The catch below then reports the error instead of letting the
                        // app crash.
                        adapter.getFilter().filter("Todas");
                    } catch (Exception e) {
                        // Builds the error report from the device make, model, SDK level and
                        // release, plus the app's version code and name. When the package lookup
                        // fails these stay 0 and an empty name.
                        e.toString();
                        String manufacturer = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        int version = Build.VERSION.SDK_INT;
                        String versionRelease = Build.VERSION.RELEASE;
                        int versionApp = 0;
                        String versionAppName = "";
                        Map<String, String> map = new HashMap<String, String>();

                        // The lookup has its own try, so a failed package lookup still lets the
                        // report be written with the default version values.
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            versionApp = pInfo.versionCode;
                            versionAppName = pInfo.versionName;
                        } catch (Exception er) {
                            er.toString();

                        }
                        // The report is keyed by the current date text. Two reports with the same
                        // date text therefore replace each other.
                        map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionApp +
                                "Version App Name" + versionAppName + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                        // updateChildren merges only this one key into "errores" and leaves
                        // earlier reports in place.
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
                    }

                    return true;
                // Same steps as the home tab, with the word "Pendientes".
                case R.id.navigation_dashboard:
                    try {
                        mTextMessage.setText("Pendientes");
                        adapter.getFilter().filter("Pendientes");
                    } catch (Exception e) {
                        e.toString();
                        String manufacturer = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        int version = Build.VERSION.SDK_INT;
                        String versionRelease = Build.VERSION.RELEASE;
                        int versionApp = 0;
                        String versionAppName = "";
                        Map<String, String> map = new HashMap<String, String>();

                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            versionApp = pInfo.versionCode;
                            versionAppName = pInfo.versionName;
                        } catch (Exception er) {
                            er.toString();

                        }
                        map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionApp +
                                "Version App Name" + versionAppName + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
                    }
                    return true;
                // Same steps as the home tab, with the word "Canceladas".
                case R.id.navigation_notifications:
                    try {
                        mTextMessage.setText("Canceladas");
                        adapter.getFilter().filter("Canceladas");
                    } catch (Exception e) {
                        e.toString();
                        String manufacturer = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        int version = Build.VERSION.SDK_INT;
                        String versionRelease = Build.VERSION.RELEASE;
                        int versionApp = 0;
                        String versionAppName = "";
                        Map<String, String> map = new HashMap<String, String>();

                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            versionApp = pInfo.versionCode;
                            versionAppName = pInfo.versionName;
                        } catch (Exception er) {
                            er.toString();

                        }
                        map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionApp +
                                "Version App Name" + versionAppName + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
                    }
                    return true;
            }
            // Any other item id is not handled. Returning false tells the navigation view not to
            // select it.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_list_reservaciones);

            mTextMessage = (TextView) findViewById(R.id.message);
            BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            mAuth.getCurrentUser();

            // keepSynced(true) keeps a local copy of "reservaciones" fetched and current, so the
            // queries below can be answered from that copy when the device is offline.
            firebaseDatabase = FirebaseDatabase.getInstance();
            reference = FirebaseDatabase.getInstance().getReference().child("reservaciones");
            reference.keepSynced(true);

            reservacionesList = (ListView) findViewById(R.id.reservacionesList);

            SaveSharedPreference.getMyId(getApplicationContext());

            // First query: reservations where the stored id is the client.
            // addListenerForSingleValueEvent delivers one snapshot and then detaches, so later
            // database changes do not reach this screen.
            reference.orderByChild("cliente_id").equalTo(SaveSharedPreference.getMyId(getApplicationContext())).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        // If the snapshot has no matching children, control goes to the else
                        // branch and the list and adapter are left untouched.
                        if (snapshot.exists()) {
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                Reservacion reservacion = ds.getValue(Reservacion.class);
                                // The list is created lazily because either query may answer
                                // first.
                                if (alrts == null) {
                                    alrts = new ArrayList<>();
                                }
                                alrts.add(new Pair<>(ds.getKey(), reservacion));
                            }
                            if (alrts != null) {
                                // Sorts by fecha in descending order: rhs is compared to lhs, so
                                // if A < B the pair holding B comes before the one holding A. The
                                // whole combined list is re-sorted, so entries from both queries
                                // interleave by fecha.
                                Collections.sort(alrts, new Comparator<Pair<String, Reservacion>>() {

                                    @Override
                                    public int compare(Pair<String, Reservacion> lhs, Pair<String, Reservacion> rhs) {
                                        return rhs.second.fecha.compareTo(lhs.second.fecha);
                                    }
                                });
                                // Each answer builds a new adapter over the same list and sets it
                                // on the view. The static field then points at this adapter for
                                // the navigation filters.
                                adapter = new ReservacionesAdapter(ListReservacionesActivity.this, R.layout.firebaseuserlay, alrts);
                                reservacionesList.setAdapter(adapter);
                                reservacionesList.deferNotifyDataSetChanged();
                            }

                        } else {
                            System.out.print("NO tiene reservaciones");
                        }
                    } catch (Exception e) {
                        e.toString();
                        String manufacturer = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        int version = Build.VERSION.SDK_INT;
                        String versionRelease = Build.VERSION.RELEASE;
                        int versionApp = 0;
                        String versionAppName = "";
                        Map<String, String> map = new HashMap<String, String>();

                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            versionApp = pInfo.versionCode;
                            versionAppName = pInfo.versionName;
                        } catch (Exception er) {
                            er.toString();

                        }
                        map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionApp +
                                "Version App Name" + versionAppName + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseERror) {
                    databaseERror.toString();
                }
            });

            // Second query on the same id, this time as the employee. Its matches are added to
            // whatever the client query has already put in alrts.
            reference.orderByChild("empleado_id").equalTo(SaveSharedPreference.getMyId(getApplicationContext())).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        if (snapshot.exists()) {
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                Reservacion reservacion = ds.getValue(Reservacion.class);
                                if (alrts == null) {
                                    alrts = new ArrayList<>();
                                }
                                // A reservation whose employee and client are the same id also
                                // matches the client query above. Skipping it here keeps it from
                                // being listed twice.
                                if (!reservacion.empleado_id.equals(reservacion.cliente_id)) {
                                    alrts.add(new Pair<>(ds.getKey(), reservacion));
                                }
                            }

                            if (alrts != null) {
                                Collections.sort(alrts, new Comparator<Pair<String, Reservacion>>() {

                                    @Override
                                    public int compare(Pair<String, Reservacion> lhs, Pair<String, Reservacion> rhs) {
                                        return rhs.second.fecha.compareTo(lhs.second.fecha);
                                    }
                                });
                                adapter = new ReservacionesAdapter(ListReservacionesActivity.this, R.layout.firebaseuserlay, alrts);
                                reservacionesList.setAdapter(adapter);
                                reservacionesList.deferNotifyDataSetChanged();
                            }

                        } else {
                            System.out.print("NO tiene reservaciones");
                        }

                    } catch (Exception e) {
                        e.toString();
                        String manufacturer = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        int version = Build.VERSION.SDK_INT;
                        String versionRelease = Build.VERSION.RELEASE;
                        int versionApp = 0;
                        String versionAppName = "";
                        Map<String, String> map = new HashMap<String, String>();

                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            versionApp = pInfo.versionCode;
                            versionAppName = pInfo.versionName;
                        } catch (Exception er) {
                            er.toString();

                        }
                        map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionApp +
                                "Version App Name" + versionAppName + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseERror) {
                    databaseERror.toString();
                }
            });
        } catch (Exception e) {
            e.toString();

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            int versionApp = 0;
            String versionAppName = "";
            Map<String, String> map = new HashMap<String, String>();

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionApp = pInfo.versionCode;
                versionAppName = pInfo.versionName;
            } catch (Exception er) {
                er.toString();

            }
            map.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionApp +
                    "Version App Name" + versionAppName + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
        }
    }
}
