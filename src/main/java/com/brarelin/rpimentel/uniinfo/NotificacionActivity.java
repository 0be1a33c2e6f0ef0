package com.brarelin.rpimentel.uniinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one stored notification (tema, subtema, text, fecha and url) and marks it "leido", the
 * estado CustomAdapter colours as read. The row id comes through the static id, set by the list
 * before this screen starts.
 */
public class NotificacionActivity extends AppCompatActivity {

    static String id;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Asks for external storage access when it is not granted yet. It does not wait for the answer.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificacion);

        try {
            TextView txtTema = (TextView) findViewById(R.id.txtTema);
            TextView txtSubtema = (TextView) findViewById(R.id.txtSubtema);
            TextView txtNotificacion = (TextView) findViewById(R.id.txtNotificacion);
            TextView txtFecha = (TextView) findViewById(R.id.txtFecha);
            TextView txtUrl = (TextView) findViewById(R.id.txtUrl);

            NotificacionRepo repo = new NotificacionRepo(this);
            Notificacion notificacion = repo.getNotificacionById(Integer.parseInt(id.trim()));

            txtTema.setText(repo.getTemaById(notificacion.tipo_notificacion_ID));
            txtSubtema.setText(repo.getSubTemaById(notificacion.tipo_notificacion_ID));
            txtNotificacion.setText(notificacion.notificacion);
            txtFecha.setText(notificacion.fecha);
            txtUrl.setText(notificacion.url == null ? "" : notificacion.url);

            if (!"leido".equals(notificacion.estado)) {
                notificacion.estado = "leido";
                repo.actualizar(notificacion);
                // MainActivity reloads its list on this broadcast, so the row shows as read.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("intentKey"));
            }
        } catch (Exception e) {
            Map<String, Object> error = new HashMap<>();
            error.put(new Date().toString(), e.toString() + "  manufacturer " + Build.MANUFACTURER + " | model " + Build.MODEL
                    + " |version " + Build.VERSION.SDK_INT + "  |versionRelease " + Build.VERSION.RELEASE);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
        }
    }
}
