/*
 * Shows one subject (asignatura) chosen on another screen and lets the user open the evaluation
 * screen, edit the subject's fields, or delete it. onCreate reads the static asignatura, which
 * must already be set, lists its evaluations and sums their obtained values into acomulado, then
 * wires the two buttons. Edits and deletion change the matching entry in
 * CarreraActivity.carrera.asignaturas and write that whole career object back to Firebase under
 * carrera/<user uid>/<career id>. Exceptions caught in the handlers are written as one entry under
 * "errores", with device maker, model and SDK values appended to the exception text.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The static fields below belong to the class, not to one screen instance, so they keep their
 * values after the activity is destroyed; onCreate reassigns alrts and adapter each time it runs.
 */
public class AsignaturaActivity extends AppCompatActivity {

    com.google.firebase.auth.FirebaseUser firebaseUser = null;
    /**
     * Set by AsignaturaAdapter before it starts this activity; onCreate dereferences it without a
     * check, so a null here throws inside the outer try and ends in the error log instead of a
     * filled screen.
     */
    static Asignatura asignatura;
    static ArrayList<Evaluacion> alrts;
    static ArrayAdapter<Evaluacion> adapter;
    TextView textNombre, textAcomulado;
    TextView txtCreditos, txtMaestro, txtMonitor;
    /**
     * Sum of getValorObtenido over the shown subject's evaluations, rebuilt from zero in every
     * onCreate; onResume redisplays whatever value it holds at that moment.
     */
    static double acomulado;
    DatabaseReference reference;
    FirebaseDatabase firebaseDatabase;

    static int eliminarAsignatura;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try{

            setContentView(R.layout.activity_asignatura);

            firebaseDatabase = FirebaseDatabase.getInstance();

            // getCurrentUser returns null when nobody is signed in; getUid on it then throws, the
            // outer catch logs it, and the views are never filled.
            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        /*
            LAS DOS SIGUIENTES LINEAS 'SON' EL ARBOL DE LA BASE DE DATOS
        */

            reference = firebaseDatabase.getReference()
                    .child("carrera")
                    .child(firebaseUser.getUid());

            textNombre = findViewById(R.id.txtnombre);
            textAcomulado = findViewById(R.id.acomulado);
            txtMaestro = findViewById(R.id.txtmaestro);
            txtMonitor = findViewById(R.id.txtmonitor);
            txtCreditos = findViewById(R.id.txtcreditos);

            ListView alertListView = findViewById(R.id.evaluacionList);
            alrts = new ArrayList<>();
            // The adapter reads from alrts directly, so rows appear only after items are added to
            // alrts and notifyDataSetChanged is called.
            adapter = new EvaluacionAdapter(this, R.layout.asignaturalay, alrts);
            alertListView.setAdapter(adapter);
            // Publishes this subject's id in a static field of EvaluacionActivity before that
            // screen can be opened from here.
            EvaluacionActivity.idAsignaturaEvaluacion = asignatura.getId();


            if (asignatura.evaluaciones != null) {

                // Example: two evaluations with obtained values 15 and 20.5 give acomulado 35.5
                // and two list rows; a null list leaves 0 and an empty list.
                acomulado = 0;

                for (Evaluacion g : asignatura.evaluaciones) {

                    acomulado += g.getValorObtenido();
                    alrts.add(g);

                }

                adapter.notifyDataSetChanged();

            }else{

                acomulado = 0;

            }

            // String.valueOf of a double always prints a decimal part, for example "35.5" or
            // "0.0".
            textAcomulado.setText("" + String.valueOf(acomulado));
            textNombre.setText(asignatura.getNombre());
            txtCreditos.setText("" + asignatura.getCreditos());
            txtMonitor.setText(asignatura.getMonitor());
            txtMaestro.setText(asignatura.getProfesor());

            ImageButton button2 = findViewById(R.id.imageButton2);

            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        // The static counter EvaluacionActivity.agregar is decremented on every
                        // tap, before the screen is started.
                        --EvaluacionActivity.agregar;

                        Intent intent = new Intent(getApplication(), EvaluacionActivity.class);

                        // Starting an activity from the application context rather than from an
                        // activity requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);

                    } catch (Exception e) {

                        e.toString();

                        String manufacturer = android.os.Build.MANUFACTURER;
                        String model = android.os.Build.MODEL;
                        int version = android.os.Build.VERSION.SDK_INT;
                        String versionRelease = android.os.Build.VERSION.RELEASE;

                        // The key is Date.toString(), which has one-second resolution, so two
                        // errors in the same second share a key and the later write replaces the
                        // earlier one.
                        Map map=new HashMap();
                        Date date=new Date();
                        map.put(date.toString(), ""+e.toString()+"manufacturer "+manufacturer+" | model "+model+" |version "+version+ "  |versionRelease "+versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);

                    }
                }
            });


            Button buttonAsignatura = findViewById(R.id.btnAsignatura);

            buttonAsignatura.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {

                    try{

                        if (asignatura != null) {

                            eliminarAsignatura = 0;

                            // The four input fields are stacked vertically in this layout, which
                            // becomes the dialog body.
                            final LinearLayout inputAlertLayout = new LinearLayout(getApplicationContext());
                            inputAlertLayout.setOrientation(LinearLayout.VERTICAL);
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(view.getContext());


                            final EditText nombre = new EditText(view.getContext());
                            nombre.setInputType(InputType.TYPE_CLASS_TEXT);

                            final EditText creditos = new EditText(view.getContext());
                            creditos.setInputType(InputType.TYPE_CLASS_NUMBER);
                            creditos.setHint("Creditos");

                            final EditText profesor = new EditText(view.getContext());
                            profesor.setInputType(InputType.TYPE_CLASS_TEXT);
                            profesor.setHint("Maestro/a");

                            final EditText monitor = new EditText(view.getContext());
                            monitor.setInputType(InputType.TYPE_CLASS_TEXT);
                            monitor.setHint("Monitor/a");

                            // Concatenating with "" turns a null getter result into the text
                            // "null" in the field.
                            nombre.setText("" + asignatura.getNombre());
                            creditos.setText("" + asignatura.getCreditos());
                            profesor.setText("" + asignatura.getProfesor());
                            monitor.setText("" + asignatura.getMonitor());

                            alertBuilder.setTitle("Editar o Eliminar Asignatura");

                            inputAlertLayout.addView(nombre);
                            inputAlertLayout.addView(creditos);
                            inputAlertLayout.addView(profesor);
                            inputAlertLayout.addView(monitor);

                            alertBuilder.setView(inputAlertLayout);

                            alertBuilder.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    String n = nombre.getText().toString();
                                    String c = creditos.getText().toString();
                                    String p = profesor.getText().toString();
                                    String m = monitor.getText().toString();

                                    // An empty name, or credits that are blank or longer than
                                    // nine digits (which could pass int range), close the dialog
                                    // without changing anything.
                                    if (!n.equals("") && c.matches("[0-9]{1,9}")){

                                        if (!n.equals(asignatura.getNombre())
                                                || !p.equals(asignatura.profesor)
                                                || !c.equals(asignatura.creditos)
                                                || !m.equals(asignatura.monitor)) {

                                            // The subject is found by id in the career's list and
                                            // that entry is edited, so the change travels with the
                                            // career object when it is saved; the text views on
                                            // this screen are refreshed from the same input.
                                            for (Asignatura a : CarreraActivity.carrera.asignaturas) {

                                                if (a.getId() == asignatura.getId()) {

                                                    a.nombre = n;
                                                    // At most nine digits, checked above, so this
                                                    // parses.
                                                    a.creditos = Integer.parseInt(c);
                                                    a.profesor = p;
                                                    a.monitor = m;

                                                    txtMaestro.setText(p);
                                                    txtMonitor.setText(m);
                                                    textNombre.setText(n);
                                                    txtCreditos.setText(c);



                                                    // setValue replaces the whole node for this career
                                                    // id with the current in-memory career, including
                                                    // every other subject, and the career screen's list
                                                    // is then refreshed.
                                                    reference.child(""+CarreraActivity.carrera.id).setValue(CarreraActivity.carrera);
                                                    CarreraActivity.adapter.notifyDataSetChanged();

                                                }
                                            }
                                        }
                                    }

                                }
                            });

                            alertBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            // The neutral button closes the edit dialog and opens a separate
                            // confirmation dialog before anything is deleted.
                            alertBuilder.setNeutralButton("Eliminar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    openDialog();
                                }
                            });
                            alertBuilder.show();

                        }

                    }catch (Exception e){

                        e.toString();

                        String manufacturer = android.os.Build.MANUFACTURER;
                        String model = android.os.Build.MODEL;
                        int version = android.os.Build.VERSION.SDK_INT;
                        String versionRelease = android.os.Build.VERSION.RELEASE;

                        Map map=new HashMap();
                        Date date=new Date();
                        map.put(date.toString(), ""+e.toString()+"manufacturer "+manufacturer+" | model "+model+" |version "+version+ "  |versionRelease "+versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);

                    }
                }
            });

        }catch (Exception e){

            e.toString();

            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            int version = android.os.Build.VERSION.SDK_INT;
            String versionRelease = android.os.Build.VERSION.RELEASE;

            Map map=new HashMap();
            Date date=new Date();
            map.put(date.toString(), ""+e.toString()+"manufacturer "+manufacturer+" | model "+model+" |version "+version+ "  |versionRelease "+versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
        }

    }

    /**
     * Shows a custom confirmation dialog; on OK it removes every subject whose id equals the shown
     * one from the career's list and from CarreraActivity.alrts, saves the career, and leaves this
     * screen, while cancel only dismisses.
     */
    public void openDialog(){

        try{

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.alert_dialog);
            dialog.setTitle("Eliminar la Asignatura?");

            TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
            dialogTitle.setText("Eliminar Asignatura permanente?");
            TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
            dialogInfo.setText("Se eliminará la Asignatura de forma permanente, incluyendo todas sus evaluaciones.");

            Button cancel = dialog.findViewById(R.id.dialog_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button ok = dialog.findViewById(R.id.dialog_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try{

                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that list.remove inside a for-each loop would raise.
                        Iterator<Asignatura> i = CarreraActivity.carrera.asignaturas.iterator();

                        while (i.hasNext()) {

                            Asignatura a = i.next();

                            if(a.id == asignatura.id){

                                i.remove();
                                CarreraActivity.alrts.remove(a);
                                CarreraActivity.adapter.notifyDataSetChanged();

                            }
                        }

                        Map dbMap = new HashMap();
                        dbMap.put(""+CarreraActivity.carrera.id, CarreraActivity.carrera);

                        // updateChildren with one key replaces only the child at this career's id
                        // and leaves the other children under the user's node untouched.
                        reference.updateChildren(dbMap);

                        // The write is not awaited; the dialog and the screen close immediately.
                        dialog.dismiss();
                        // Calling the superclass onBackPressed closes this activity the same way
                        // the back key does.
                        AsignaturaActivity.super.onBackPressed();

                    }catch (Exception e){

                        e.toString();

                        String manufacturer = android.os.Build.MANUFACTURER;
                        String model = android.os.Build.MODEL;
                        int version = android.os.Build.VERSION.SDK_INT;
                        String versionRelease = android.os.Build.VERSION.RELEASE;

                        Map map=new HashMap();
                        Date date=new Date();
                        map.put(date.toString(), ""+e.toString()+"manufacturer "+manufacturer+" | model "+model+" |version "+version+ "  |versionRelease "+versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);

                    }
                }
            });

            dialog.show();

        }catch (Exception e){

            e.toString();

            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            int version = android.os.Build.VERSION.SDK_INT;
            String versionRelease = android.os.Build.VERSION.RELEASE;

            Map map=new HashMap();
            Date date=new Date();
            map.put(date.toString(), ""+e.toString()+"manufacturer "+manufacturer+" | model "+model+" |version "+version+ "  |versionRelease "+versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);

        }
    }

    @Override
    protected void onResume() {

        // textAcomulado stays null when onCreate failed before finding it, and this check keeps
        // onResume from throwing in that case.
        if (textAcomulado != null)
            textAcomulado.setText("" + acomulado);

        super.onResume();
    }
}
