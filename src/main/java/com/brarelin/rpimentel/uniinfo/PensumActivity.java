/*
 * Shows the pensums stored under the Firebase "pensums" node as a list sorted by name. onCreate
 * first tries to install a TLSv1.2-capable security provider, then attaches a child listener whose
 * callbacks keep the list alrts, and the adapter over it, in step with the node. Any exception
 * during setup or while adding a pensum is written, with device maker, model and Android version,
 * into the "errores" node. onDestroy detaches the listener and drops the static adapter.
 */
package com.brarelin.rpimentel.uniinfo;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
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

import javax.net.ssl.SSLContext;

public class PensumActivity extends AppCompatActivity {

    ListView pensumList;
    /**
     * Static, so it outlives any one screen; nothing in this class assigns it.
     */
    static Pensums pensums;
    static ArrayAdapter<Pensum> adapter;
    /**
     * Created on the first added child and shared by the add and remove callbacks; PensumAdapter
     * draws from this same list object.
     */
    ArrayList<Pensum> alrts;
    DatabaseReference reference;
    FirebaseDatabase firebaseDatabase;
    FirebaseUser firebaseUser = null;
    /**
     * Kept so onDestroy can remove it; otherwise it would keep this screen alive and go on
     * receiving events after it is gone.
     */
    ChildEventListener listener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pensum);



        try {

            // make sure a TLSv1.2-capable security provider is available
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();

        } catch (Exception e) {
            // A failure is only printed, and setup goes on with whatever provider the device
            // already has.
            e.printStackTrace();
        }
        try {


            firebaseDatabase = FirebaseDatabase.getInstance();
            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            reference = firebaseDatabase.getReference().child("pensums");
            // keepSynced(true) makes Firebase keep a local copy of this node current even while no
            // listener needs it.
            reference.keepSynced(true);
            pensumList =  findViewById(R.id.pensumList);


            // Firebase calls onChildAdded once for each pensum already present, then again for
            // each one added later, so the list grows one entry per call.
            listener = reference.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                    try {

                        if (alrts==null){
                            alrts = new ArrayList<>();
                        }
                        Pensum  pensum=dataSnapshot.getValue(Pensum.class);
                        alrts.add(pensum);
                        Comparator<Pensum> compareByNombre = new Comparator<Pensum>() {
                            @Override
                            public int compare(Pensum o1, Pensum o2) {
                                // A null nombre sorts as an empty one.
                                return  ( (o1.nombre == null ? "" : o1.nombre).compareTo(o2.nombre == null ? "" : o2.nombre));
                            }
                        };

                        // String.compareTo orders by character code, so "Arte" comes before "bio"
                        // and any uppercase initial sorts before a lowercase one; a null name
                        // sorts first as "".
                        Collections.sort(alrts, compareByNombre);
                        // A new adapter is set over the whole sorted list after every addition;
                        // since it wraps this same list, later removals only need
                        // notifyDataSetChanged.
                        adapter =new PensumAdapter(PensumActivity.this,R.layout.pensumlay, alrts);
                        pensumList.setAdapter(adapter);



                    } catch (Exception e) {
                        e.toString();
                        String manufactur = android.os.Build.MANUFACTURER;
                        String modelo = android.os.Build.MODEL;
                        int version = Build.VERSION.SDK_INT;
                        String versionRelease = Build.VERSION.RELEASE;
                        // updateChildren merges this single key, the current time as text, into
                        // "errores" without touching the other entries there.
                        Map<String, Object> mapError=new HashMap<String, Object>();
                        mapError.put(new Date().toString(),""+e.toString()+"manufacturer "+manufactur+" | model "+modelo+" |version "+version+"  |versionRelease "+versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(mapError);

                    }



                }

                // Edits to an existing pensum leave the shown list as it is.
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                    // The removed pensum, matched by id, leaves alrts before the redraw.
                    long id = dataSnapshot.getValue(Pensum.class).id;
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the loop; every entry carrying that id is dropped.
                    for (Iterator<Pensum> i = alrts.iterator(); i.hasNext(); )
                        if (i.next().id == id) i.remove();
                    if (adapter!=null){
                        adapter.notifyDataSetChanged();

                    }

                    System.out.print("");
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                    // Only redraws; alrts is not reordered, so the name order stays.
                    if (adapter!=null){
                        adapter.notifyDataSetChanged();

                    }

                    System.out.print("");
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.print("");
                }
            });
        }catch (Exception e) {
            e.toString();
            String manufactur = android.os.Build.MANUFACTURER;
            String modelo = android.os.Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            Map<String, Object> mapError=new HashMap<String, Object>();
            mapError.put(new Date().toString(),""+e.toString()+"manufacturer "+manufactur+" | model "+modelo+" |version "+version+"  |versionRelease "+versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(mapError);
        }
    }

    @Override
    protected void onDestroy() {
        // reference is assigned before listener, so a non-null listener means reference is set
        // too.
        if (listener != null) reference.removeEventListener(listener);
        // The static adapter holds this screen as its context, so it is let go with it.
        adapter = null;
        super.onDestroy();
    }
}
