/*
 * Read-only view of one reservation, passed in through the static pair reservacion. Its second
 * element supplies the phone, room, formatted date, client and technician comments, and state. The
 * pair must be set before this activity starts. The edit button hands the same pair to
 * ReservacionActivity's static field, opens that screen and finishes this one. Any exception
 * during setup is written as a report under errores.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReservacionDetailsActivity extends AppCompatActivity {

    TextView estado,comentario,correo,txtFecha,aula,celular,detalle;
    RelativeLayout relEstado,relTecnico;
    Button button;
    /**
     * Static, so it is shared by every instance and keeps its value until replaced; if it is null,
     * the field access below throws and the catch block records the error.
     */
    static Pair<String, Reservacion> reservacion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservacion_details);
        try{
            txtFecha=(TextView)findViewById(R.id.txtFecha);
            estado=(TextView)findViewById(R.id.txtEstado);
            celular=(TextView)findViewById(R.id.EditCel);
            comentario=(TextView)findViewById(R.id.EditComentario);
            detalle=(TextView)findViewById(R.id.EditDetalle);
            aula=(TextView)findViewById(R.id.EditAula);
            comentario=(TextView)findViewById(R.id.EditComentario);
            button = (Button)findViewById(R.id.editar);

            // Null checks leave the layout's default text in place for missing values.
            if(reservacion.second.telefono!= null)
            {
                celular.setText(reservacion.second.telefono);
            }
            if(reservacion.second.aula_id!= null)
            {
                aula.setText(reservacion.second.aula_id);
            }

            txtFecha.setTextColor(Color.MAGENTA);
            // fecha must be non-null because it is unboxed; the pattern gives the weekday name, a
            // day/month/year date, and a 12-hour clock with an AM/PM marker.
            txtFecha.setText(DateFormat
                    .format("E, dd/MM/yyyy hh:mm a", reservacion.second.fecha.longValue()));
            if(reservacion.second.comentarioCliente!= null) {
                detalle.setText(reservacion.second.comentarioCliente);
            }

            if(reservacion.second.comentarioTecnico!= null) {
                comentario.setText(reservacion.second.comentarioTecnico);
            }
            if(reservacion.second.estado!= null) {
                estado.setText(reservacion.second.estado);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pair is passed on through ReservacionActivity's static field before that
                    // activity starts, so it is already set when that screen opens.
                    ReservacionActivity.reservacion=reservacion;
                    startActivity(new Intent(ReservacionDetailsActivity.this, ReservacionActivity.class));
                    finish();
                }
            });

        }
        catch (Exception e){
            e.toString();

            // Unlike Register's report, this one includes only device fields and the exception
            // text, with no app version.
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            Map errorNew = new HashMap();

            // Fecha mes dia año . hora
            errorNew.put(String.valueOf(new Date().toString()), e.toString()+
                    "manufacturer "+manufacturer+" | "+
                    "model "+model+" | "+"version "+version+"  |"+"versionRelease "+versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(errorNew);
        }
    }
}
