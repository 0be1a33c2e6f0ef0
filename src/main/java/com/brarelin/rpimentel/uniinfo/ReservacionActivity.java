/*
 * Shows a form for creating or editing a reservation and saves it to the Firebase Realtime
 * Database under "reservaciones". The static pair reservacion holds the record being edited: null
 * means a new request, otherwise first is its database key ("" until it is saved) and second is
 * the record. onCreate checks sign-in, starts background queries for online staff, the technician
 * list and any open reservation, then enables or hides parts of the form depending on whether the
 * current id is the customer, the employee on the record, or one fixed id. The submit handler
 * validates the form, fills or updates the record, writes it, sets static fields on ChatActivity,
 * clears the static state and opens either the chat or the reservation list. Failures in each
 * block are written as one entry under "errores", keyed by the current time's Date.toString().
 */
package com.brarelin.rpimentel.uniinfo;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ReservacionActivity extends AppCompatActivity{
    /**
     * Request code sent with the contacts permission request, so a permission result can be
     * matched to it.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    FirebaseDatabase firebaseDatabase;
    com.google.firebase.auth.FirebaseUser firebaseUser;
    Spinner spinTecnico,spinEstado;
    DatabaseReference reference;
    RelativeLayout relFecha,relTecnico,relEstado;
    EditText celular,aula,detalle,comentario,nombre,apellido,correo;
    EditText semana;
    Spinner spinnerDia;
    DatePicker datePicker;
    /**
     * Static, so it outlives this activity instance. This class only assigns it when it builds a
     * new record or when it clears it, so a non-null value at onCreate comes from outside this
     * class and puts the form in edit mode.
     */
    static Pair<String,Reservacion> reservacion;
    Button reservar;
    TimePicker timePicker;
    TextView txtFecha,txtcreada;
    TextView estado;
    /**
     * Static chosen appointment time. It survives between instances until submit clears it, so
     * onCreate shows a date left from earlier instead of reopening the picker.
     */
    static Calendar date;
    ContentValues contentValues;
    Context context;
    EditText hora;
    EditText celular2;
    /**
     * Employee id of an open reservation, or "" when none is known. It comes from the refChat
     * extra or from the open-reservation lookup, and a new request is routed to this employee.
     */
    String rAbierta="";
    /**
     * Filled asynchronously by the single-value query in onCreate. It stays empty until that query
     * returns, and an empty list makes a new request fall back to the fixed id.
     */
    List<FirebaseUser> usersOnline=new ArrayList<>();
    /**
     * Static values copied into a new record, "" unless set from outside this class.
     */
    static String comercioId="";
    static String comercio="";
    /**
     * Options for the technician spinner, filled only for the fixed id when editing.
     */
    ArrayList<Asignado> asignadoArrayList = new ArrayList<Asignado>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservacion);
        try {
            // A refChat extra supplies the open-reservation employee id directly and, being
            // non-empty, skips the open-reservation lookup further down.
            if((getIntent().getExtras() != null)){
                rAbierta=(String)getIntent().getStringExtra("refChat");
            }
            relFecha = (RelativeLayout) findViewById(R.id.relFecha);
            txtFecha = (TextView) findViewById(R.id.txtFecha);
            txtcreada = (TextView) findViewById(R.id.txtcreada);
            estado= (TextView) findViewById(R.id.txtEstado);
            relEstado=(RelativeLayout) findViewById(R.id.RelEstado);
            relTecnico=(RelativeLayout) findViewById(R.id.RelTecnico);
            spinEstado = (Spinner) findViewById(R.id.SpinEstado);
            spinTecnico=(Spinner) findViewById(R.id.SpinTecnico);
            comentario=(EditText) findViewById(R.id.EditComentario);
            firebaseDatabase = FirebaseDatabase.getInstance();
            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // Without a signed-in user, login is launched with Login.from set. finish and return
            // stop the rest of the setup, which relies on the user and the database reference.
            if (firebaseUser == null) {
                // no signed-in user - launch login activity
                Login.from=3;
                startActivity(new Intent(this, Login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return;
            }
            reference = firebaseDatabase.getReference();
            // equalTo("true") matches only string values: the Realtime Database compares by type,
            // so a stored boolean true would not match. The result is read once, not watched.
            reference.child("userEmpresaCon").orderByChild("online").equalTo("true").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        usersOnline.clear();
                        try {
                            for (DataSnapshot issue : dataSnapshot.getChildren()) {
                                FirebaseUser user=issue.getValue(FirebaseUser.class);
                                // The node key is copied into userId so that a randomly picked
                                // online user can become empleado_id on submit.
                                user.userId=issue.getKey();
                                usersOnline.add(user);
                            }
                        }catch (Exception e){
                            // Get device manufacturer
                            String manufacturer = Build.MANUFACTURER;
                            // Get device model
                            String model = Build.MODEL;

                            // Get Android version
                            int version = Build.VERSION.SDK_INT;

                            // Get Android version
                            String versionRelease = Build.VERSION.RELEASE;
                            int verCode=0;
                            String verName="";
                            try {
                                PackageInfo pInfo = null;
                                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                verCode=pInfo.versionCode;
                                verName=pInfo.versionName;

                            } catch (Exception e1) {
                                e1.toString();
                            }
                            Date dateIngreso=new Date();

                            Map<String, Object> datos = new HashMap<String, Object>();
                            // Device make, model, SDK level, release name and app version code and
                            // name are appended to the exception text as one string value.
                            datos.put(dateIngreso.toString(),e.toString() + "  " + e.getStackTrace()+" version app"+verCode+"Version App Name"+verName+"manufacturer " + manufacturer + " | model " + model  + " |version "  + version + "  |versionRelease " + versionRelease);

                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(datos);


                            e.toString();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // there was an error

                    databaseError.toString();
                }
            });



            // Only when editing and only for the fixed id does the technician list get loaded. A
            // comercioId that is not numeric makes parseInt throw into the outer catch, which
            // skips the rest of the form setup.
            if(reservacion!=null && SaveSharedPreference.getMyId(getApplicationContext()).equals("t5CMkb8kg5Zj2aKiU6hw5Cb8SAr1")){
                int comercioId=Integer.parseInt(reservacion.second.comercioId);
                // The query compares against an int, so only users whose comercioId is stored as a
                // number are returned.
                reference.child("users").orderByChild("comercioId").equalTo(comercioId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // Each child becomes an Asignado of userId and nombre. The list is
                            // re-sorted by name after every add, so the final order is
                            // alphabetical.
                            FirebaseUser firebaseUser=new FirebaseUser();
                            for (DataSnapshot areaSnapshot: dataSnapshot.getChildren()) {
                                //Getting the data from snapshot
                                firebaseUser = areaSnapshot.getValue(FirebaseUser.class);


                                if(asignadoArrayList ==null){
                                    asignadoArrayList =new ArrayList<Asignado>();
                                }

                                asignadoArrayList.add(new Asignado(firebaseUser.userId,firebaseUser.nombre));

                                Collections.sort(asignadoArrayList, new Comparator<Asignado>() {
                                    @Override
                                    public int compare(Asignado s1, Asignado s2) {
                                        return s1.getName().compareTo(s2.getName());
                                    }
                                });
                            }

                            // Runs after onCreate has returned, so context has already been set at
                            // the later assignment.
                            ArrayAdapter<Asignado> adapter = new ArrayAdapter<Asignado>(context, android.R.layout.simple_spinner_dropdown_item, asignadoArrayList);
                            spinTecnico.setAdapter(adapter);
                            // The probe carries only the current employee id and an empty name, so
                            // it finds the employee only if Asignado equality does not depend on
                            // the name. When found, the spinner starts on the current employee.
                            if(asignadoArrayList.contains(new Asignado(reservacion.second.empleado_id,""))){
                                spinTecnico.setSelection(adapter.getPosition(new Asignado(reservacion.second.empleado_id,"")));
                            }


                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // there was an error

                        databaseError.toString();
                    }

                });
            }


            firebaseDatabase = FirebaseDatabase.getInstance();
            // Only when no refChat was passed does this look up the reservations whose cliente_id
            // is the current user.
            if(rAbierta.equals("")){
                reference.child("reservaciones").orderByChild("cliente_id").equalTo(SaveSharedPreference.getMyId(getApplicationContext())).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Skipped in edit mode. The first reservation with a null estado, or one
                        // other than Finalizada or Cancelada, counts as open: for example, with
                        // children Finalizada then Aprobada, the second triggers the dialog and
                        // the loop stops.
                        if (reservacion==null&&dataSnapshot.exists()) {

                            try {
                                for (DataSnapshot issue : dataSnapshot.getChildren()) {
                                    // This local shadows the static reservacion, so the form's
                                    // record is not replaced.
                                    Reservacion reservacion=issue.getValue(Reservacion.class);
                                    if(reservacion.estado != null){
                                        if(reservacion.estado.equals("Finalizada")||reservacion.estado.equals("Cancelada")){
                                            // closed reservations are skipped
                                        }else{
                                            // The dialog is shown before rAbierta is set, but its
                                            // buttons read rAbierta only when clicked, by which
                                            // time the next line has run.
                                            reservacionAbierta();
                                            rAbierta=reservacion.empleado_id;
                                            break;
                                        }
                                    }else{
                                        rAbierta=reservacion.empleado_id;
                                        reservacionAbierta();
                                        break;
                                    }

                                }
                            }catch (Exception e){
                                e.toString();
                                // Get device manufacturer
                                String manufacturer = Build.MANUFACTURER;
                                // Get device model
                                String model = Build.MODEL;

                                // Get Android version
                                int version = Build.VERSION.SDK_INT;

                                // Get Android version
                                String versionRelease = Build.VERSION.RELEASE;

                                Date dateIngreso=new Date();

                                Map<String, Object> datos = new HashMap<String, Object>();
                                datos.put(dateIngreso.toString(),e.toString() + "  " + e.getStackTrace()+"manufacturer " + manufacturer + " | model " + model  + " |version "  + version + "  |versionRelease " + versionRelease);

                                FirebaseDatabase.getInstance().getReference("errores").updateChildren(datos);


                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // there was an error


                    }
                });
            }
            // Must be set before showDateTimePicker runs further down, since the date and time
            // dialogs are built with this context.
            context=this;
            // The order here fixes the spinner positions 0 to 4 that the estado checks below
            // select.
            String[] estados = {"En Proceso","Aprobada","Espera Cliente","Finalizada","Cancelada"};

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, estados);
            spinEstado.setAdapter(adapter);

            relFecha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDateTimePicker();
                }
            });

            // A new request opens the picker at once unless a date is left from an earlier
            // instance, which is then shown in magenta.
            if(reservacion==null){
                if(date==null){
                    showDateTimePicker();
                }else{

                    // Default-locale pattern: abbreviated weekday, day/month/year, 12-hour hour
                    // and minute, then the AM/PM marker.
                    SimpleDateFormat formatter = new SimpleDateFormat("E, dd/MM/yyyy hh:mm a");


                    String dateString = formatter.format(new Long(date.getTimeInMillis()));
                    txtFecha.setText(dateString);
                    txtFecha.setTextColor(Color.MAGENTA);
                }

            }

            celular = (EditText) findViewById(R.id.EditCel);
            aula = (EditText) findViewById(R.id.EditAula);
            detalle = (EditText) findViewById(R.id.EditDetalle);
            reservar = (Button) findViewById(R.id.reservar);
            // Edit mode: which controls are usable depends on the current id's role on the record.
            if(reservacion!=null){

                // The current id is the employee or the assigned employee on the record, so the
                // customer's fields and the date are locked and only the state and technician
                // comment stay editable.
                if(reservacion.second.empleado_id.equals(SaveSharedPreference.getMyId(getApplicationContext()))||reservacion.second.empleado_asignado_id.equals(SaveSharedPreference.getMyId(getApplicationContext())) ){
                    celular.setEnabled(false);
                    detalle.setEnabled(false);
                    aula.setEnabled(false);
                    relFecha.setEnabled(false);
                    // Maps the stored estado to its index in estados. A value matching none of
                    // these leaves the spinner on its first item.
                    if(reservacion.second.estado.equals("En proceso")){
                        spinEstado.setSelection(0);
                    }else if(reservacion.second.estado.equals("Espera Cliente")){
                        spinEstado.setSelection(2);
                    }else if(reservacion.second.estado.equals("Aprobada")){
                        spinEstado.setSelection(1);
                    }else if(reservacion.second.estado.equals("Finalizada")){
                        spinEstado.setSelection(3);
                    }else if(reservacion.second.estado.equals("Cancelada")){
                        spinEstado.setSelection(4);
                    }

                        // A closed reservation is read-only for staff, including the submit
                        // button.
                        if(reservacion.second.estado.equals("Finalizada")||reservacion.second.estado.equals("Cancelada")){
                            celular.setEnabled(false);
                            detalle.setEnabled(false);
                            aula.setEnabled(false);
                            relFecha.setEnabled(false);
                            spinEstado.setEnabled(false);
                            reservar.setEnabled(false);
                        }
                    }else{
                        // Customer view: the technician comment and state picker are hidden, and a
                        // closed reservation locks the whole form.
                        comentario.setVisibility(View.GONE);
                        relEstado.setVisibility(View.GONE);
                        if(reservacion.second.estado.equals("Cancelada")||reservacion.second.estado.equals("Finalizada")) {
                            celular.setEnabled(false);
                            detalle.setEnabled(false);
                            aula.setEnabled(false);
                            relFecha.setEnabled(false);
                            reservar.setEnabled(false);

                        }
                    }


                // The fixed id gets every section shown and every control enabled. This runs after
                // the role checks, so it overrides their locks.
                if(SaveSharedPreference.getMyId(getApplicationContext()).equals("t5CMkb8kg5Zj2aKiU6hw5Cb8SAr1")) {
                    relTecnico.setVisibility(View.VISIBLE);
                    comentario.setVisibility(View.VISIBLE);
                    relEstado.setVisibility(View.VISIBLE);
                    celular.setEnabled(true);
                    detalle.setEnabled(true);
                    aula.setEnabled(true);
                    relFecha.setEnabled(true);
                    spinEstado.setEnabled(true);
                    reservar.setEnabled(true);
                }

                    // Null fields leave the inputs as the layout defines them.
                    if(reservacion.second.telefono!=null){
                        celular.setText(reservacion.second.telefono);
                    }
                    if(reservacion.second.aula_id!=null){
                        aula.setText(reservacion.second.aula_id);
                    }


                    // DateFormat.format takes the stored epoch milliseconds directly, both for the
                    // appointment and for the creation time.
                    txtFecha.setText(DateFormat.format("E, dd/MM/yyyy hh:mm a",  reservacion.second.fecha));
                    txtcreada.setText(DateFormat.format("E, dd/MM/yyyy hh:mm a",  reservacion.second.getFechaagregada()));

                    // Rebuilds the static date from the stored time so that submit can read
                    // date.getTimeInMillis() even if the picker is never opened while editing.
                    date=Calendar.getInstance();
                    date.setTimeInMillis(reservacion.second.fecha);

                    txtFecha.setTextColor(Color.MAGENTA);

                   if(reservacion.second.comentarioCliente!=null){
                       detalle.setText(reservacion.second.comentarioCliente);
                   }

                if(reservacion.second.comentarioTecnico!=null){
                    comentario.setText(reservacion.second.comentarioTecnico);
                }


                if(reservacion.second.estado!=null){
                    estado.setText(reservacion.second.estado);
                    // Only Cancelada gets a red state label; the others keep the layout colour.
                    if(reservacion.second.estado.equals("Cancelada")) {
                        estado.setTextColor(Color.RED);
                    }
                }
                // The same button saves changes when editing.
                reservar.setText("Actualizar");
            }else{
                comentario.setVisibility(View.GONE);
                relEstado.setVisibility(View.GONE);
                relTecnico.setVisibility(View.GONE);
            }

            reservar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Required fields are checked in order: phone, room, detail. The first empty
                    // one gets the error and focus, and nothing is saved.
                    if (celular.getText().toString().equals("")) {
                        celular.setError("Campo requerido");
                        celular.requestFocus();
                        return;
                    }


                    if (aula.getText().toString().equals("")) {
                        aula.setError("Campo requerido");
                        aula.requestFocus();
                        return;
                    }


                    if (detalle.getText().toString().equals("")) {
                        detalle.setError("Campo requerido");
                        detalle.requestFocus();
                        return;
                    }

                    // Only a new request needs a picked date; edit mode already rebuilt date from
                    // the record.
                    if (reservacion==null&&date==null) {
                        txtFecha.setError("Campo requerido");
                        txtFecha.requestFocus();
                        return;
                    }



                    // A new record gets an empty key, so the write below pushes it as a new child.
                    if(reservacion==null){
                        reservacion=new Pair<String, Reservacion>("",new Reservacion());
                        reservacion.second.aula_id=aula.getText().toString();
                        reservacion.second.comercioId=comercioId;


                        reservacion.second.cliente_id=SaveSharedPreference.getMyId(getApplicationContext());

                        reservacion.second.comentarioCliente=detalle.getText().toString();


                        reservacion.second.fecha = date.getTimeInMillis();
                        reservacion.second.telefono=celular.getText().toString();

                        reservacion.second.comercioNombre=comercio;

                        // New requests always start as "En proceso".
                        reservacion.second.estado="En proceso";

                        reservacion.second.clienteNombre=SaveSharedPreference.getMyName(getApplicationContext());
                        // This later assignment replaces the comercio value set above, so a new
                        // record always stores this literal name.
                        reservacion.second.comercioNombre="Equipos Ejemplo";
                        String myComercioId=SaveSharedPreference.getMyComercioId(getApplicationContext());
                        // A current user with no comercio id ("" or "0") is treated as a customer.
                        // The request goes to the open reservation's employee if one is known,
                        // otherwise to a random online user, otherwise to the fixed id; a user
                        // with a comercio id is set as the employee.
                        if(myComercioId.equals("")||myComercioId.equals("0")){
                            if(rAbierta.equals("")){
                                if(usersOnline.size()==0){
                                    reservacion.second.empleado_id ="t5CMkb8kg5Zj2aKiU6hw5Cb8SAr1";
                                }else{
                                    Random r = new Random();
                                    // nextInt(size) picks an index from 0 to size minus 1; with
                                    // three online users it returns 0, 1 or 2.
                                    int randomNumber = r.nextInt(usersOnline.size());
                                    reservacion.second.empleado_id =usersOnline.get(randomNumber).userId;
                                }
                            }else{
                                reservacion.second.empleado_id=rAbierta;
                            }
                        }else{
                            reservacion.second.empleado_id=SaveSharedPreference.getMyId(getApplicationContext());
                        }
                    }else{
                        // Edit mode overwrites the customer fields from the form and stamps the
                        // last-update time.
                        reservacion.second.aula_id=aula.getText().toString();
                        reservacion.second.comentarioCliente=detalle.getText().toString();
                        reservacion.second.comentarioTecnico=comentario.getText().toString();
                        reservacion.second.fecha = date.getTimeInMillis();
                        reservacion.second.setFechaUltActu(new Date().getTime());
                        reservacion.second.telefono=celular.getText().toString();
                        // Staff must enter a technician comment before saving. The state is then
                        // taken from the spinner text, one of the five estados strings.
                        if(reservacion.second.empleado_id.equals(SaveSharedPreference.getMyId(getApplicationContext())) || reservacion.second.empleado_asignado_id.equals(SaveSharedPreference.getMyId(getApplicationContext()))){
                            if (comentario.getText().toString().equals("")) {
                                comentario.setError("Campo requerido");
                                comentario.requestFocus();
                                return;
                            }
                            reservacion.second.estado=spinEstado.getSelectedItem().toString();
                            // The spinner has no adapter unless the technician list was loaded, in
                            // which case getSelectedItem returns null and the employee is left
                            // unchanged.
                            Asignado asignado=(Asignado)spinTecnico.getSelectedItem();

                            if(asignado!=null) {
                                // Reassignment also records the new employee in
                                // ChatActivity.idasignado.
                                if(!reservacion.second.empleado_id.equals(asignado.getId())){
                                    reservacion.second.empleado_id=asignado.getId();
                                    ChatActivity.idasignado=asignado.getId();
                                }
                            }

                        }

                    }

                    Map<String,Object> values =new HashMap<>();
                    // push().getKey() generates a unique key locally, and the record is written
                    // under it. An existing key goes through updateChildren, which replaces the
                    // whole child stored at that key.
                    if(reservacion.first.equals("")){
                        reference.child("reservaciones").
                                child(reference.child("reservaciones").push().getKey()).setValue(reservacion.second);
                    }else{
                        values.put(reservacion.first.toString(),reservacion.second);
                        reference.child("reservaciones").updateChildren(values);
                    }
                    // ChatActivity reads these static fields, so they must be set before it
                    // starts.
                    ChatActivity.chatWith=reservacion.second.empleado_id;
                    ChatActivity.chatWithName=reservacion.second.comercioNombre;
                    // When the employee or the fixed id saves, the chat's own id and name are set
                    // to the customer's; otherwise they are the current user's.
                    if(SaveSharedPreference.getMyId(getApplicationContext()).equals(reservacion.second.empleado_id)||SaveSharedPreference.getMyId(getApplicationContext()).equals("t5CMkb8kg5Zj2aKiU6hw5Cb8SAr1")){
                        ChatActivity.myId=reservacion.second.cliente_id;
                        ChatActivity.myName=reservacion.second.clienteNombre;
                    }else{
                        ChatActivity.myId=SaveSharedPreference.getMyId(getApplicationContext());
                        ChatActivity.myName=SaveSharedPreference.getMyName(getApplicationContext());
                    }
                    // Picks the chat message: a thank-you for a new request, the current state for
                    // a staff update, and a plain notice for a customer edit.
                    if(reservacion.first.equals("")){
                        ChatActivity.mensaje="Gracias por hacer tu solicitud de reservación, ya la estamos procesando y sera respondida a la brevedad posible, puedes consultar su estado en el <b>MENU-PROYECTORES-MENU-MIS RESERVACIONES</b>";
                    }else{
                        if(reservacion.second.empleado_id.equals(SaveSharedPreference.getMyId(getApplicationContext()))||reservacion.second.empleado_asignado_id.equals(SaveSharedPreference.getMyId(getApplicationContext()))){
                            ChatActivity.mensaje="Hemos actualizado tu reservacion su estatus actual es : <b>"+reservacion.second.estado+"</b>, cualquier duda o informacion necesaria favor escribirnos!!";
                        }else{
                            ChatActivity.mensaje="Tu reservación ha sido actualizada la estaremos verificando a la brevedad posible!!";
                        }

                    }
                    // Clearing reservacion and date before leaving makes the next visit start as a
                    // blank new request. A record whose employee is the customer itself goes to
                    // the reservation list instead of the chat.
                    if(!reservacion.second.empleado_id.equals(reservacion.second.cliente_id)){
                        reservacion=null;
                        date=null;
                        ChatActivity.fromReservacion=true;
                        finish();
                        startActivity(new Intent(ReservacionActivity.this,ChatActivity.class));
                    }else{
                        reservacion=null;
                        date=null;
                        finish();
                        startActivity(new Intent(ReservacionActivity.this,ListReservacionesActivity.class));
                    }
                }
            });

        }catch (Exception e){
            // Get device manufacturer
            String manufacturer = Build.MANUFACTURER;
            // Get device model
            String model = Build.MODEL;

            // Get Android version
            int version = Build.VERSION.SDK_INT;

            // Get Android version
            String versionRelease = Build.VERSION.RELEASE;
            int verCode=0;
            String verName="";
            try {
                PackageInfo pInfo = null;
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                verCode=pInfo.versionCode;
                verName=pInfo.versionName;

            } catch (Exception e1) {
                e1.toString();
            }
            Date dateIngreso=new Date();

            Map<String, Object> datos = new HashMap<String, Object>();
            datos.put(dateIngreso.toString(),e.toString() + "  " + e.getStackTrace()+" version app"+verCode+"Version App Name"+verName+"manufacturer " + manufacturer + " | model " + model  + " |version "  + version + "  |versionRelease " + versionRelease);

            FirebaseDatabase.getInstance().getReference("errores").updateChildren(datos);


            e.toString();
        }



    }

    /**
     * From API level 23, READ_CONTACTS must be granted at runtime, so the request is made only
     * when the permission is missing; lower levels grant it at install.
     */
    private void contactPermisionns(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);

            }

        }


    }

    /**
     * Chains a date dialog into a time dialog, rejects past moments by reopening both, and stores
     * an accepted moment in the static date.
     */
    public void showDateTimePicker() {
        final Calendar currentDate = Calendar.getInstance();
        // elegida starts as now and keeps the seconds and milliseconds of that moment; only the
        // date, hour and minute are changed. Choosing the pre-filled current hour and minute
        // therefore usually fails the past check, because time has moved on since the picker
        // opened.
        final Calendar elegida = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, as Calendar.MONTH is, so it is passed straight
                // through.
                elegida.set(year, monthOfYear, dayOfMonth);
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        try {
                            elegida.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            elegida.set(Calendar.MINUTE, minute);
                            // Compared with the clock at the moment of confirmation, not when the
                            // dialog opened.
                            if (elegida.getTimeInMillis() < new Date().getTime()) {
                                Toast.makeText(ReservacionActivity.this, "Seleccione una Fecha correcta!!", Toast.LENGTH_SHORT).show();
                                // Opens a fresh date and time pair while date keeps its previous
                                // value, so a rejected choice never reaches the form.
                                showDateTimePicker();
                                return;
                            }
                            // Assigns the same Calendar object, not a copy, to the static field.
                            date = elegida;
                            SimpleDateFormat formatter = new SimpleDateFormat("E, dd/MM/yyyy hh:mm a");


                            String dateString = formatter.format(new Long(date.getTimeInMillis()));
                            txtFecha.setText(dateString);
                            txtFecha.setTextColor(Color.MAGENTA);

                            Log.v("tag2", "The choosen one " + date.getTime());
                        }catch (Exception e){
                            e.toString();
                            // Get device manufacturer
                            String manufacturer = Build.MANUFACTURER;
                            // Get device model
                            String model = Build.MODEL;

                            // Get Android version
                            int version = Build.VERSION.SDK_INT;

                            // Get Android version
                            String versionRelease = Build.VERSION.RELEASE;
                            int verCode=0;
                            String verName="";
                            try {
                                PackageInfo pInfo = null;
                                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                verCode=pInfo.versionCode;
                                verName=pInfo.versionName;

                            } catch (Exception e1) {
                                e1.toString();
                            }

                            Date dateIngreso=new Date();

                            Map<String, Object> datos = new HashMap<String, Object>();
                            datos.put(dateIngreso.toString(),e.toString() + "  " + e.getStackTrace()+" version app"+verCode+"Version App Name"+verName+"manufacturer " + manufacturer + " | model " + model  + " |version "  + version + "  |versionRelease " + versionRelease);

                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(datos);

                        }
                    }
                }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), false).show();
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE)).show();
    }

    /**
     * Warns that an open reservation exists. One button goes to the chat with that reservation's
     * employee and closes this screen; the other closes only the dialog and keeps the form.
     */
    public void reservacionAbierta(){
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.alert_dialog);
            dialog.setTitle("Existe una Reservación abierta");

            // set the custom dialog components - text and buttons
            TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
            title.setText("Existe una Reservación abierta");

            TextView info = (TextView) dialog.findViewById(R.id.dialog_info);
            info.setText("Si desea crear una reservación nueva distinta a la que esta creada favor continuar, de lo contrario favor cancelar y escribir a nuestro chat.Si crea reservaciones sin la debida responsabilidad su usuario podria ser bloqueado");

            // Despite its variable name, this button uses the dialog_cancel view and is labelled
            // Cancelar.
            Button yesBtn = (Button) dialog.findViewById(R.id.dialog_cancel);

            yesBtn.setText("Cancelar");

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rAbierta is read on click, so it holds the employee id set right after this
                    // method was called.
                    ChatActivity.chatWith = rAbierta;
                    ChatActivity.chatWithName = comercio;
                    ChatActivity.myId = SaveSharedPreference.getMyId(getApplicationContext());
                    ChatActivity.myName = SaveSharedPreference.getMyName(getApplicationContext());
                    startActivity(new Intent(ReservacionActivity.this, ChatActivity.class));

                    // finish after startActivity removes the form from the back stack, so going
                    // back from the chat does not return to it.
                    finish();
                }
            });

            Button noBtn = (Button) dialog.findViewById(R.id.dialog_ok);
            noBtn.setText("Continuar");
            // continuing just closes the custom dialog
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.cancel();
                }
            });

            dialog.show();
        }catch (Exception e){
            e.toString();
            // Get device manufacturer
            String manufacturer = Build.MANUFACTURER;
            // Get device model
            String model = Build.MODEL;

            // Get Android version
            int version = Build.VERSION.SDK_INT;

            // Get Android version
            String versionRelease = Build.VERSION.RELEASE;
            int verCode=0;
            String verName="";
            try {
                PackageInfo pInfo = null;
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                verCode=pInfo.versionCode;
                verName=pInfo.versionName;

            } catch (Exception e1) {
                e1.toString();
            }

            Date dateIngreso=new Date();

            Map<String, Object> datos = new HashMap<String, Object>();
            datos.put(dateIngreso.toString(),e.toString() + "  " + e.getStackTrace()+" version app"+verCode+"Version App Name"+verName+"manufacturer " + manufacturer + " | model " + model  + " |version "  + version + "  |versionRelease " + versionRelease);

            FirebaseDatabase.getInstance().getReference("errores").updateChildren(datos);

        }
    }

    @Override
    public void onBackPressed() {
        // Clears the edited record so the next open starts as a new request. date is left as it
        // is, so a picked time can carry over.
        reservacion=null;
        super.onBackPressed();
    }
}
