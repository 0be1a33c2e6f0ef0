/*
 * Runs raw SQL read queries against the local DBHelper database, and holds the table and column
 * names for the Equipos, Aulas and Edificios tables. A query that fails returns null, and the
 * error is reported to the "errores" Firebase node along with app and device version details.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Mantenimiento {

    /**
     * Runs the given SQL with no bound arguments and returns the open Cursor, which the caller
     * must close. On any exception it reports the error and returns null, so callers must check
     * for null.
     */
    public static Cursor SpinnerFromDb(Context context, String query) {
        Cursor c = null;
        try {
            DBHelper db = new DBHelper(context);
            SQLiteDatabase sqdb = db.getReadableDatabase();
            c = sqdb.rawQuery(query, null);

        } catch (Exception error) {


            String stackTrace=error.toString();
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            // These defaults stay in the report if the package lookup below fails.
            int versionCode=0;
            String versionName="";

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = pInfo.versionCode;
                versionName = pInfo.versionName;

            }
            catch (Exception er){
                String innerTrace=er.toString();
                versionName="";
            }



            String versionRelease = Build.VERSION.RELEASE;
            Map<String, Object> appsUpd1 = new HashMap<>();
            appsUpd1.put((new Date()).toString(), stackTrace+"  "+error.getStackTrace() +" version app"+versionCode+"Version App Name"+versionName+"manufacturer "+manufacturer+" | model "+model+" |version "+version+"  |versionRelease "+versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(appsUpd1);
        }
        return c;
    }


    /**
     * Column and table names for the Equipos table. KEY_ROWID is "_id" because Android's
     * CursorAdapter needs a column with that name; KEY_ID names a separate "id" column.
     */
    public static class Equipo {
        //Columns
        public static final String KEY_ROWID = "_id";
        public static final String KEY_ID = "id";
        public static final String KEY_nombre = "nombre";
        public static final String KEY_modelo = "modelo";
        public static final String KEY_serie = "serie";
        public static final String KEY_descripcion = "descripcion";
        public static final String KEY_estado = "estado";
        // Database table
        public static final String TABLE_equipo = "Equipos";

    }

    /**
     * Column and table names for the Aulas table, with the same "_id" and "id" pair as Equipo.
     */
    public static class Aula {
        //Columns
        public static final String KEY_ROWID = "_id";
        public static final String KEY_ID = "id";
        public static final String KEY_aula = "aula";
        // Database table
        public static final String TABLE_AULAS = "Aulas";

    }

    /**
     * Column and table names for the Edificios table, with the same "_id" and "id" pair as Equipo.
     */
    public static class Edificio {
        //Columns
        public static final String KEY_ROWID = "_id";
        public static final String KEY_ID = "id";
        public static final String KEY_edificio = "edificio";
        // Database table
        public static final String TABLE_EDIFICIOS = "Edificios";

    }


}
