/*
 * Edits, creates or deletes one evaluation inside the in-memory career tree held in
 * CarreraActivity.carrera, then writes the whole career back to Firebase under "carrera/<uid>".
 * Callers pick the mode through the static fields before starting the screen: evaluacion holds the
 * item to edit, and idAsignaturaEvaluacion names the subject that gets a new one. Each change also
 * patches AsignaturaActivity's shared list, running total and adapter, so the previous screen
 * shows the result on return. Any exception in the two button handlers is written as a message
 * with device details under "errores" instead of being thrown.
 */
package com.brarelin.rpimentel.uniinfo;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EvaluacionActivity extends AppCompatActivity {

    /**
     * Selected evaluation; null means the screen creates rather than edits. It is cleared after a
     * save, a delete or back, so the next launch does not pick up an old selection.
     */
    static   Evaluacion evaluacion = null;
    /**
     * Subject id that a new evaluation is appended to, compared with Asignatura.getId() in the
     * save handler.
     */
    static long idAsignaturaEvaluacion;
    /**
     * When this is 1 the fields are not prefilled even if evaluacion is set; the list adapter sets
     * it to 0 before opening an item.
     */
    static int agregar = 0;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference reference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_evaluacion);


        final ImageButton btnGuardar = (ImageButton) findViewById(R.id.imageBGuardar);
        final ImageButton btnEliminar = (ImageButton) findViewById(R.id.imageEliminar);
        final EditText EditNombre = (EditText) findViewById(R.id.EditNombre);
        final EditText EditValorObtenido = (EditText) findViewById(R.id.EditValorObtenido);
        final EditText EditValor = (EditText) findViewById(R.id.EditValor);
        firebaseDatabase = FirebaseDatabase.getInstance();
        FirebaseUser fUser = FirebaseAuth.getInstance().getCurrentUser();
        // Runs outside any try, so it needs a signed-in user: with no current user, getUid() is
        // called on null and onCreate fails.
        reference = firebaseDatabase.getReference().child("carrera").child(fUser.getUid());
        if(evaluacion!= null && agregar != 1) {
            EditNombre.setText(evaluacion.getNombre());
            EditValor.setText(String.valueOf(evaluacion.getValor()));
            EditValorObtenido.setText(String.valueOf(evaluacion.getValorObtenido()));
        }
        // Delete does nothing while evaluacion is null, so in create mode the screen stays open.
        btnEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (evaluacion != null) {
                        for (Asignatura a : CarreraActivity.carrera.asignaturas) {

                            if (a.evaluaciones != null) {
                                // An explicit iterator lets it.remove() drop items during the walk
                                // without a ConcurrentModificationException. The match is by id
                                // across every subject, so each evaluation with that id is removed
                                // wherever it sits.
                                for(Iterator<Evaluacion> it = a.evaluaciones.iterator();it.hasNext();){
                                    Evaluacion evaluacion1 = it.next();
                                    if (evaluacion1.id == evaluacion.id) {
                                        it.remove();
                                        AsignaturaActivity.alrts.remove(evaluacion1);
                                        // Keeps the previous screen's total in step, e.g. a total
                                        // of 30 minus an obtained 8 leaves 22.
                                        AsignaturaActivity.acomulado -= evaluacion1.getValorObtenido();
                                        AsignaturaActivity.adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        evaluacion = null;
                        // Insertamos objetos
                        Map<String, Carrera> asignaturas = new HashMap<String, Carrera>();
                        // The whole career is stored under its id as the key, so updateChildren
                        // replaces that node and the removal reaches the database.
                        asignaturas.put("" + CarreraActivity.carrera.id, CarreraActivity.carrera);
                        reference.updateChildren(asignaturas);
                        // Calls the base back handling directly; evaluacion has already been
                        // cleared just above.
                        EvaluacionActivity.super.onBackPressed();
                    }
                }
                catch (Exception ex){
                    // The report key is Date.toString(), which has one-second precision, so two
                    // reports in the same second share a key and the later one replaces the
                    // earlier.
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
        });
        // Save walks every subject: where an evaluation matches evaluacion by id it is edited; a
        // subject that held no match and whose id equals idAsignaturaEvaluacion gets a new
        // evaluation.
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Set when a validation toast was shown; then the database write and closing
                    // are skipped so the user can correct the input.
                    boolean mostrado = false;
                    if (CarreraActivity.carrera.asignaturas != null) {
                        for (Asignatura asignatura : CarreraActivity.carrera.asignaturas) {
                            if (asignatura.evaluaciones != null) {
                                // Per subject: true once this subject held the edited evaluation,
                                // whether or not the value passed, which blocks creating a new one
                                // in it.
                                boolean modificado = false;
                                for (Evaluacion eva : asignatura.evaluaciones) {
                                    if (evaluacion != null) {
                                        if (eva.getId() == evaluacion.getId()) {
                                            // Both fields are parsed here first; empty or
                                            // non-numeric text throws NumberFormatException, which
                                            // the catch reports, and the screen stays open.
                                            // Obtained 9 with value 10 passes; 11 against 10 shows
                                            // the toast.
                                            if (Double.parseDouble(EditValorObtenido.getText().toString()) <= Double.parseDouble(EditValor.getText().toString())) {
                                                modificado = true;
                                                if (!EditValorObtenido.getText().toString().equals("")) {
                                                    // Swaps the old obtained value for the new one in
                                                    // the total: old 7, new 9 and a total of 20 give 22.
                                                    AsignaturaActivity.acomulado -= eva.valorObtenido;
                                                    eva.valorObtenido = Double.parseDouble(EditValorObtenido.getText().toString());
                                                    AsignaturaActivity.acomulado += eva.valorObtenido;
                                                }
                                                if (!EditValor.getText().toString().equals("")) {
                                                    eva.valor = Double.parseDouble(EditValor.getText().toString());
                                                }
                                                // An empty name keeps the stored name.
                                                if (!EditNombre.getText().toString().equals("")) {
                                                    eva.nombre = EditNombre.getText().toString();
                                                }
                                                AsignaturaActivity.adapter.notifyDataSetChanged();
                                            } else {
                                                mostrado = true;
                                                modificado = true;
                                                Toast.makeText(getBaseContext(), "El valor obtenido debe ser menor o igual al valor de la Evaluacion", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                                // No edited evaluation was found in this subject, so this is the
                                // create path for the target subject only.
                                if (!modificado) {
                                    if (asignatura.getId() == idAsignaturaEvaluacion) {
                                        // The id is the current time in whole seconds modulo
                                        // Integer.MAX_VALUE: getTime() of 5,000,999 ms gives 5000.
                                        // Delete and edit later find the item by this id.
                                        Evaluacion evaluacion1 = new Evaluacion(EditNombre.getText().toString(), Double.valueOf(EditValor.getText().toString()), Double.valueOf(EditValorObtenido.getText().toString()), "urlrecurso", new Date().getTime() / 1000 % Integer.MAX_VALUE);
                                        if (evaluacion1.valorObtenido <= evaluacion1.valor) {
                                            if (asignatura.evaluaciones != null) {
                                                asignatura.evaluaciones.add(evaluacion1);
                                            } else {
                                                asignatura.evaluaciones = new ArrayList<Evaluacion>();
                                                asignatura.evaluaciones.add(evaluacion1);
                                            }
                                            // The new obtained value is added to the previous
                                            // screen's running total.
                                            AsignaturaActivity.acomulado = AsignaturaActivity.acomulado + evaluacion1.getValorObtenido();
                                            AsignaturaActivity.alrts.add(evaluacion1);
                                            AsignaturaActivity.adapter.notifyDataSetChanged();
                                        } else {
                                            mostrado = true;
                                            Toast.makeText(getBaseContext(), "El valor obtenido debe ser menor o igual al valor de la Evaluacion", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } else {
                                // A subject with no evaluation list takes the same create path;
                                // the list is created before the add.
                                if (asignatura.getId() == idAsignaturaEvaluacion) {
                                    Evaluacion evaluacion1 = new Evaluacion(EditNombre.getText().toString(), Double.valueOf(EditValor.getText().toString()), Double.valueOf(EditValorObtenido.getText().toString()), "urlrecurso", new Date().getTime() / 1000 % Integer.MAX_VALUE);
                                    if (evaluacion1.valorObtenido <= evaluacion1.valor) {
                                        if (asignatura.evaluaciones != null) {
                                            asignatura.evaluaciones.add(evaluacion1);
                                        } else {
                                            asignatura.evaluaciones = new ArrayList<Evaluacion>();
                                            asignatura.evaluaciones.add(evaluacion1);
                                        }
                                        AsignaturaActivity.alrts.add(evaluacion1);
                                        AsignaturaActivity.adapter.notifyDataSetChanged();
                                        AsignaturaActivity.acomulado = AsignaturaActivity.acomulado + evaluacion1.getValorObtenido();
                                    } else {
                                        mostrado = true;
                                        Toast.makeText(getBaseContext(), "El valor obtenido debe ser menor o igual al valor de la Evaluacion", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        }
                    }
                     // Writes and closes only when no validation toast was shown in any subject.
                     if(!mostrado){
                        // Insertamos objetos
                        Map<String, Carrera> asignaturas = new HashMap<String, Carrera>();
                        asignaturas.put(""+ CarreraActivity.carrera.id,CarreraActivity.carrera);
                        reference.updateChildren(asignaturas);
                        evaluacion = null;
                        EvaluacionActivity.super.onBackPressed();
                    }
                }
                catch (Exception ex){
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
        });
    }
    /**
     * Clearing the selection here stops the next launch of this screen from prefilling with it.
     */
    @Override
    public void onBackPressed() {
        evaluacion = null;
        super.onBackPressed();
    }

}
