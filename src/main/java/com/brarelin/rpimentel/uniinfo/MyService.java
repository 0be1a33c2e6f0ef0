/*
 * Keeps a local copy of the remote notifications for the subscribed temas while the service runs.
 * onStartCommand first reconciles the subscription tables and then, once per instance, attaches a
 * child listener to the "notificaciones" node. Each child the listener delivers goes through
 * guardar, which filters by subscription, skips duplicates through existe and inserts the rest.
 * Failures in these steps are written to the "errores" node by reportarError instead of being
 * thrown. onDestroy detaches the listener so no remote callback stays attached after the service
 * stops.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Started by MainActivity. Each start brings SuscripcionesService in step with Suscripciones. The
 * first start also follows "notificaciones": every entry whose tema the user is subscribed to and
 * that is not stored yet is saved in Notificaciones, and the local broadcast "intentKey" tells
 * MainActivity to reload its list.
 */
public class MyService extends Service {

    /**
     * Kept so that onDestroy can detach the same listener from the same node.
     */
    DatabaseReference reference;
    ChildEventListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            sincronizarSuscripciones();

            // Guard so that repeated starts reuse one listener. Without it each start would attach
            // another listener, and every notification would be handled once per start.
            if (listener == null) {
                reference = FirebaseDatabase.getInstance().getReference("notificaciones");
                listener = new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        try {
                            // Firebase delivers onChildAdded for every existing child when the
                            // listener is attached, and then for each new one. Old entries
                            // therefore pass through guardar too, and existe keeps them from being
                            // stored twice.
                            guardar(dataSnapshot.getValue(Notificacion.class));
                        } catch (Exception e) {
                            reportarError(e);
                        }
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        databaseError.toString();
                    }
                };
                reference.addChildEventListener(listener);
            }
        } catch (Exception e) {
            reportarError(e);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again with a null intent; the intent is not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (reference != null && listener != null) {
            reference.removeEventListener(listener);
        }
        // Cleared so that a later onStartCommand on this object registers a fresh listener.
        listener = null;
        super.onDestroy();
    }

    /**
     * Temas in Suscripciones but not in SuscripcionesService are added to it, and temas only in
     * SuscripcionesService are removed from it (see DbCRUD.validarSuscripciones).
     */
    private void sincronizarSuscripciones() {
        DbCRUD dbCRUD = new DbCRUD(getApplicationContext());
        DbCRUD.SuscribirTemas suscribirTemas = dbCRUD.validarSuscripciones();
        for (String tema : suscribirTemas.suscribir) {
            int temaId = dbCRUD.getTemaId(tema);
            // A tema id of 0 is skipped, so no SuscripcionesService row is written for it.
            if (temaId != 0) {
                ContentValues cv = new ContentValues();
                cv.put("temaId", temaId);
                dbCRUD.insert("SuscripcionesService", cv);
            }
        }
        for (String tema : suscribirTemas.eliminar) {
            int temaId = dbCRUD.getTemaId(tema);
            if (temaId != 0) {
                dbCRUD.delete("SuscripcionesService", temaId);
            }
        }
    }

    /**
     * Stores the notification when its tema (through its tipo) is subscribed in Suscripciones and
     * the same text, fecha and tipo are not stored yet.
     */
    private void guardar(Notificacion notificacion) {
        // Skips entries that could not be mapped or that have no text; the text is also one of the
        // lookup keys in existe.
        if (notificacion == null || notificacion.notificacion == null) {
            return;
        }
        NotificacionRepo notificacionRepo = new NotificacionRepo(getApplicationContext());
        String tema = notificacionRepo.getTemaById(notificacion.tipo_notificacion_ID);
        // Suscripciones is read again for every notification, so a tema subscribed after the
        // listener started still lets its later notifications through.
        if (!new DbCRUD(getApplicationContext()).Suscripciones().suscribir.contains(tema)) {
            return;
        }
        if (existe(notificacion)) {
            return;
        }
        notificacionRepo.insert(notificacion);
        // Sent only after a real insert, so MainActivity reloads only when its list has changed.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("intentKey"));
    }

    private boolean existe(Notificacion notificacion) {
        SQLiteDatabase db = new DBHelper(getApplicationContext()).getReadableDatabase();
        // IFNULL lets a stored null fecha match an incoming null fecha, since both are compared as
        // ''. All three values are bound as strings, the tipo id through String.valueOf.
        Cursor cursor = db.rawQuery("SELECT id FROM Notificaciones WHERE notificacion=? AND IFNULL(fecha,'')=? AND tipo_notificacion_id=?",
                new String[]{notificacion.notificacion, notificacion.fecha == null ? "" : notificacion.fecha,
                        String.valueOf(notificacion.tipo_notificacion_ID)});
        // moveToFirst is true when at least one row matches, so any single matching row counts as
        // a duplicate.
        boolean existe = cursor.moveToFirst();
        cursor.close();
        db.close();
        return existe;
    }

    private void reportarError(Exception e) {
        Map<String, Object> error = new HashMap<>();
        // Keyed by the current date text so that the error becomes its own child. updateChildren
        // writes only that key and leaves the other entries under "errores" in place.
        error.put(new Date().toString(), e.toString() + "  manufacturer " + Build.MANUFACTURER + " | model " + Build.MODEL
                + " |version " + Build.VERSION.SDK_INT + "  |versionRelease " + Build.VERSION.RELEASE);
        FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
    }
}
