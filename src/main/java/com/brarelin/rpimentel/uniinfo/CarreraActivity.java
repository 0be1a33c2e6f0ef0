/*
 * Shows one career held in the static carrera field, and lets the signed-in user rename it, delete
 * it, add subjects to it, or create a career when none is set. onCreate sends a user with no
 * Firebase account to Login; otherwise it binds to carrera/<uid> in the Realtime Database and
 * wires two buttons whose dialogs write their changes there. acomulado rebuilds the subject list
 * and the credit-weighted index from carrera, so carrera must be non-null whenever it runs. The
 * static carrera, indice, alrts and adapter are shared across screens, and openDialog also removes
 * the deleted career from MisCarrerasActivity's static list. Exceptions in onCreate and openDialog
 * are written, with device details, to the "errores" node.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class CarreraActivity extends AppCompatActivity {
    /**
     * Career shown on this screen. It is static so CarreraAdapter can set it before starting the
     * activity, and the dialog callbacks read it later. When it is null, the add button creates a
     * career and the edit button does nothing.
     */
    static Carrera carrera;
    /**
     * Credit-weighted average computed by acomulado. It is static so onPostResume can show it
     * again, and it is reset to 0 when the career is deleted.
     */
    static double indice;
    /**
     * Backing list of the subject adapter, rebuilt by acomulado. A new subject is added both here
     * and to carrera.asignaturas, so the shown list and the stored career stay in step.
     */
    static ArrayList<Asignatura> alrts;
    static ArrayAdapter<Asignatura> adapter;
    ListView asignaturaList;
    DatabaseReference reference;
    com.google.firebase.auth.FirebaseUser firebaseUser = null;
    FirebaseDatabase firebaseDatabase;
    TextView nombreText, acomuladoText;
    int eliminarCarrera =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrera);
        nombreText = (TextView) findViewById(R.id.micarrera);
        try {
            firebaseDatabase = FirebaseDatabase.getInstance();
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            firebaseUser = mAuth.getCurrentUser();
           // Without a user there is no uid for the database path. So control goes to Login, and
           // the return skips the rest of setup.
           if( firebaseUser == null )
            {

                Login.from =2;
                Intent intent = new Intent(this, Login.class);
                // CLEAR_TOP closes any activities above an existing Login in the task, and
                // finish() takes this screen off the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
            // Each user's careers are stored under carrera/<uid>/<career id>. keepSynced(true)
            // keeps that subtree in Firebase's local cache so it stays current there.
            reference = firebaseDatabase.getReference().child("carrera").child(firebaseUser.getUid());
            reference.keepSynced(true);

            acomuladoText = (TextView) findViewById(R.id.indice);
            final Button btnMicarrera = (Button) findViewById(R.id.btnMicarrera);
            btnMicarrera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The edit dialog opens only when a career exists; with no career, a tap does
                    // nothing.
                    if (carrera != null) {
                        eliminarCarrera = 0;
                        LinearLayout ll = new LinearLayout(getApplicationContext());
                        ll.setOrientation(LinearLayout.VERTICAL);

                        AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
                        final EditText input1 = new EditText(v.getContext());
                        input1.setInputType(InputType.TYPE_CLASS_TEXT);
                        input1.setText(carrera.getNombre());

                        alert.setTitle("Editar o Eliminar Carrera");

                        ll.addView(input1);

                        alert.setView(ll);

                        alert.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String nombre = input1.getText().toString();
                                // A blank name, or one equal to the current name, closes the
                                // dialog without writing anything.
                                if (nombre.equals("") || nombre.equals(carrera.getNombre())) {
                                    return;
                                }
                                carrera.nombre = nombre;
                                nombreText.setText(nombre);
                                // setValue replaces the whole career node under its id with the
                                // in-memory object, subjects included.
                                reference.child("" + carrera.id).setValue(carrera);
                            }
                        });

                        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                        alert.setNeutralButton("Eliminar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int whichButton) {
                                // Eliminar does not delete right away; it opens a second dialog
                                // that asks for confirmation.
                                openDialog();
                            }
                        });

                        alert.show();
                    }
                }
            });
            ImageButton btnAsignatura = (ImageButton) findViewById(R.id.imageButton3);
            btnAsignatura.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    LinearLayout ll = new LinearLayout(getApplicationContext());
                    ll.setOrientation(LinearLayout.VERTICAL);

                    AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());

                    final EditText input1 = new EditText(v.getContext());
                    input1.setInputType(InputType.TYPE_CLASS_TEXT);
                    final EditText input2 = new EditText(v.getContext());
                    input2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input2.setHint("Creditos");

                    final EditText input3 = new EditText(v.getContext());
                    input3.setInputType(InputType.TYPE_CLASS_TEXT);
                    input3.setHint("Maestro/a");

                    final EditText input4 = new EditText(v.getContext());
                    input4.setInputType(InputType.TYPE_CLASS_TEXT);
                    input4.setHint("Monitor/a");

                    // One dialog serves two modes. With a career, it shows four fields for a
                    // subject. Without one, it shows only a name field and creates a career;
                    // input2 to input4 still exist but are never shown.
                    if (carrera != null) {
                        input1.setHint("Asignatura");
                        alert.setTitle("Agregar Asignatura");
                        ll.addView(input1);
                        ll.addView(input2);
                        ll.addView(input3);
                        ll.addView(input4);
                        alert.setView(ll);
                    } else {
                        input1.setHint("Carrera");
                        alert.setTitle("Agregar Carrera");
                        ll.addView(input1);
                        alert.setView(ll);
                    }
                    alert.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String nombre = input1.getText().toString();
                            if (nombre.equals("")) {
                                return;
                            }
                            if (carrera != null) {
                                try {
                                    String creditos = input2.getText().toString();
                                    int cred = 0;

                                    // Empty credits stay 0. Text that parseInt rejects, such as
                                    // digits beyond int range, throws before anything is added,
                                    // and the catch below drops the subject.
                                    if(!creditos.equals(""))
                                    {
                                        cred = Integer.parseInt(creditos);
                                    }

                                    // The id is seconds since the epoch modulo Integer.MAX_VALUE,
                                    // which keeps it within int range. Two items made in the same
                                    // second get the same id.
                                    Asignatura asignaturaTemp = new Asignatura(nombre, null, (new Date().getTime() / 1000) % Integer.MAX_VALUE,cred);
                                    asignaturaTemp.profesor = input3.getText().toString();
                                    asignaturaTemp.monitor = input4.getText().toString();

                                    // A career stored without subjects comes back with a null
                                    // list, so the list is created before the first add.
                                    if (carrera.asignaturas == null) {
                                        carrera.asignaturas = new ArrayList<Asignatura>();
                                    }
                                    carrera.asignaturas.add(asignaturaTemp);
                                    alrts.add(asignaturaTemp);
                                    Map<String, Object> carrerasUpdate = new HashMap<String, Object>();

                                    // updateChildren with only this career's id key replaces that
                                    // one child and leaves the user's other careers untouched.
                                    carrerasUpdate.put("" + carrera.id, carrera);

                                    reference.updateChildren(carrerasUpdate);
                                    adapter.notifyDataSetChanged();

                                } catch (Exception e) {
                                    // Any exception here is swallowed; the dialog closes and the
                                    // list shows no change.
                                    e.toString();
                                }
                            } else {
                                Carrera carraTemp = new Carrera();
                                carraTemp.nombre = nombre;
                                carraTemp.asignaturas = null;
                                // The id is made like a subject's, and the career is stored under
                                // it, carrera/<uid>/<id>, the key its later edits write to.
                                carraTemp.id = (new Date().getTime() / 1000) % Integer.MAX_VALUE;
                                // The new career becomes the current one, so acomulado and later
                                // dialogs use it.
                                carrera = carraTemp;
                                reference.child("" + carraTemp.id).setValue(carraTemp);
                                // Shows the new career and gives it the subject list to add to.
                                acomulado();
                            }
                        }
                    });

                    alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    alert.show();


                }
            });
            asignaturaList = (ListView) findViewById(R.id.asignaturaList);
            // acomulado needs asignaturaList and nombreText to be found first, and it reads
            // carrera.
            acomulado();
        } catch (Exception e) {
            // Errors are stored under errores, keyed by Date.toString(), which has one-second
            // resolution. Two errors in the same second share a key, and the later one replaces
            // the earlier.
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


    /**
     * Builds and shows the confirmation dialog from the alert_dialog layout. Cancel only dismisses
     * it, while OK removes the career locally and in the database, then leaves the screen.
     */
    public void openDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.alert_dialog);
            dialog.setTitle("Eliminar la Carrera?");

            TextView text = (TextView) dialog.findViewById(R.id.dialog_title);
            text.setText("Eliminar Carrera permanente?");

            TextView info = (TextView) dialog.findViewById(R.id.dialog_info);
            info.setText("Se eliminará la carrera de forma permanente, incluyendo todas sus asignaturas.");

            Button declineButton = (Button) dialog.findViewById(R.id.dialog_cancel);
            // if decline button is clicked, close the custom dialog
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.dismiss();
                }
            });

            Button cerrar = (Button) dialog.findViewById(R.id.dialog_ok);
            // if ok button is clicked, delete the career and go back
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the iterator's remove so entries can be dropped during the loop without
                    // a ConcurrentModificationException. Every entry whose id matches is removed.
                    Iterator<Carrera> iter = MisCarrerasActivity.alrts.iterator();
                    while (iter.hasNext()) {
                        Carrera c = iter.next();
                        if (c.id == carrera.id) {
                            iter.remove();
                            MisCarrerasActivity.adapter.notifyDataSetChanged();
                        }
                    }
                    Carrera newCarrera = new Carrera();
                    indice = 0;
                    Map<String, Object> carrerasUpdate = new HashMap<String, Object>();

                    // In updateChildren, a null value deletes that child. The career node goes,
                    // and every subject stored inside it goes with it.
                    carrerasUpdate.put("" + carrera.id, null);

                    reference.updateChildren(carrerasUpdate);
                    // carrera is cleared only after the key above has been built from carrera.id.
                    carrera = null;
                   // Finishes this screen the way the Back key would, returning to the previous
                   // one.
                   CarreraActivity.super.onBackPressed();


                }
            });

            dialog.show();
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

    /**
     * Shows the static indice again on every resume. The null check is needed because onCreate may
     * have returned early, before acomuladoText was found.
     */
    @Override
    protected void onPostResume() {
        if (acomuladoText != null) {
            acomuladoText.setText("" + indice);
        }
        super.onPostResume();
    }

    /**
     * Each subject with evaluations adds (sum of its evaluation values) × credits to indice, and
     * its credits to the credit total; subjects without evaluations are skipped. Example: A has 3
     * credits and 40+45=85, B has 2 credits and 70, so indice = (85·3 + 70·2) / 5 = 395 / 5 =
     * 79.00.
     */
    public void acomulado() {
        indice = 0;
        nombreText.setText(carrera.getNombre());
        alrts = new ArrayList<Asignatura>();
        int creditos =0;
        AsignaturaAdapter.from =0;
        adapter = new AsignaturaAdapter(this, R.layout.asignaturalay, alrts);
        asignaturaList.setAdapter(adapter);
        // With no subject list, indice stays 0 and no rounding is done.
        if (carrera.asignaturas != null) {
            for (Asignatura asignatura : carrera.asignaturas) {
                alrts.add(asignatura);
                if (asignatura.evaluaciones != null) {
                    double val = 0;
                    for (Evaluacion item : asignatura.evaluaciones) {
                        val += item.getValorObtenido();
                    }
                    indice+= val*asignatura.creditos;

                    creditos += asignatura.creditos;
                }
            }
            // Guards the division when every counted subject has 0 credits. In that case each
            // val×0 is 0, so indice is 0 too.
            if(creditos == 0)
            {
                creditos =1;
            }
            if(indice!= 0) {
                indice = indice/creditos;
            }
            // Rounds to two decimals by formatting and parsing back. DecimalFormat rounds
            // HALF_EVEN by default. Its symbols are fixed to Locale.US, so the text always has
            // the decimal point parseDouble reads, also where the device uses a comma.
            DecimalFormat precision = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            indice = Double.parseDouble(precision.format(indice));
        }
        // String.valueOf prints the rounded double, so 79.00 shows as "79.0".
        acomuladoText.setText(String.valueOf(indice));
    }

}
