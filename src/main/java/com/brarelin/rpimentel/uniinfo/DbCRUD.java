/*
 * Wraps DBHelper with generic row operations and with queries on the subscription tables.
 * validarSuscripciones compares the local Suscripciones rows with the SuscripcionesService rows.
 * It turns each differing temaId into its Temas name through getTema and returns both lists in a
 * SuscribirTemas. getTableList returns a cursor already on its first row, or null when the table
 * has no rows, and the callers here rely on that. Every method asks the helper for the database
 * again, and getTema runs one extra query for each name it adds.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DbCRUD {

    /**
     * One helper per DbCRUD. Each method fetches its database from it on demand.
     */
    private DBHelper dbHelper;

    public DbCRUD(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * The row is chosen by the clause "id=<id>". The result is always true, so callers cannot tell
     * whether any row matched.
     */
    public boolean actualizar(Context pContext, ContentValues args, String table, long id) {

        SQLiteDatabase sqLiteDatabase;
        sqLiteDatabase = dbHelper.getWritableDatabase();


        sqLiteDatabase.update(table, args, "id" + "=" + id, null);
        // Closing here means the next call must reopen the database through the helper.
        sqLiteDatabase.close();
        return true;

    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, narrowed here to int. With a
     * null nullColumnHack, an empty ContentValues cannot insert a row.
     */
    public int insert(String table, ContentValues values) {
        String str = null;
        SQLiteDatabase sqLdb = dbHelper.getWritableDatabase();
        long idx = sqLdb.insert(table, str, values);
        sqLdb.close();
        return (int) idx;
    }

    /**
     * Deletes every row in the table whose temaId matches and returns how many were removed. It
     * only works on tables that have a temaId column, such as Suscripciones, SuscripcionesService
     * and TipoNotificacion.
     */
    public int delete(String table, int temaId) {
        SQLiteDatabase sqLdb = dbHelper.getWritableDatabase();

        return sqLdb.delete(table, "temaId=?", new String[]{"" + temaId});
    }

    /**
     * Temas found in Suscripciones but not in SuscripcionesService go to suscribir; temas found
     * only in SuscripcionesService go to eliminar, also when the other table is empty. For example,
     * {1,6} against {1} gives suscribir ["GENERAL"], and {1,6} against {1,4} gives suscribir
     * ["GENERAL"] and eliminar ["PASANTIA"].
     */
    public SuscribirTemas validarSuscripciones() {
        boolean existe;
        Cursor cursorSuscripciones = getTableList("Suscripciones");
        Cursor cursorSuscripcionesService = getTableList("SuscripcionesService");

        SuscribirTemas suscribirTemas = new SuscribirTemas();
        // getTableList gives null for an empty table, so this branch covers one or both tables
        // being empty. When both are empty, both lists come back empty.
        if (cursorSuscripciones == null || cursorSuscripcionesService == null) {
            if (cursorSuscripciones != null) {
                if (cursorSuscripciones.moveToFirst()) {
                    do {
                        suscribirTemas.suscribir.add(getTema(cursorSuscripciones.getInt(cursorSuscripciones.getColumnIndex("temaId"))));
                    } while (cursorSuscripciones.moveToNext());
                }
            } else if (cursorSuscripcionesService != null) {
                // No moveToFirst is needed because getTableList already left the cursor on its
                // first row.
                do {
                    suscribirTemas.eliminar.add(getTema(cursorSuscripcionesService.getInt(cursorSuscripcionesService.getColumnIndex("temaId"))));
                } while (cursorSuscripcionesService.moveToNext());
            }
        } else {
            // For each local row, the whole service cursor is rescanned. The cost grows with the
            // product of the two row counts.
            if (cursorSuscripciones.moveToFirst()) {
                do {
                    if (cursorSuscripcionesService.moveToFirst()) {
                        // existe means "no match found yet" and turns false as soon as any service
                        // row has the same temaId.
                        existe = true;
                        do {
                            if (cursorSuscripciones.getInt(cursorSuscripciones.getColumnIndex("temaId"))
                                    == cursorSuscripcionesService.getInt(cursorSuscripcionesService.getColumnIndex("temaId"))) {
                                existe = false;
                            }
                        } while (cursorSuscripcionesService.moveToNext());
                        if (existe) {
                            suscribirTemas.suscribir.add(getTema(cursorSuscripciones.getInt(cursorSuscripciones.getColumnIndex("temaId"))));
                        }
                    } else {
                        suscribirTemas.suscribir.add(getTema(cursorSuscripciones.getInt(cursorSuscripciones.getColumnIndex("temaId"))));
                    }
                } while (cursorSuscripciones.moveToNext());
            }
            if (cursorSuscripcionesService.moveToFirst()) {
                do {
                    if (cursorSuscripciones.moveToFirst()) {
                        existe = true;
                        do {
                            if (cursorSuscripciones.getInt(cursorSuscripciones.getColumnIndex("temaId"))
                                    == cursorSuscripcionesService.getInt(cursorSuscripcionesService.getColumnIndex("temaId"))) {
                                existe = false;
                            }
                        } while (cursorSuscripciones.moveToNext());
                        if (existe)
                            suscribirTemas.eliminar.add(getTema(cursorSuscripcionesService.getInt(cursorSuscripcionesService.getColumnIndex("temaId"))));
                    } else {
                        suscribirTemas.suscribir.add(getTema(cursorSuscripcionesService.getInt(cursorSuscripcionesService.getColumnIndex("temaId"))));
                    }
                } while (cursorSuscripcionesService.moveToNext());
            }
        }
        // Each cursor is closed exactly once here, after both passes are done with it.
        if (cursorSuscripciones != null) cursorSuscripciones.close();
        if (cursorSuscripcionesService != null) cursorSuscripcionesService.close();

        return suscribirTemas;
    }

    /**
     * The caller owns the returned cursor and must close it. tableName is pasted into the SQL, so
     * it must be one of the fixed table names.
     */
    public Cursor getTableList(String tableName) {

        String selectQuery = "SELECT  * FROM " + tableName;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c == null) {
            return null;
        }
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        return c;
    }

    /**
     * Returns the tema text for that id, or null when no row exists. On seeded data, getTema(2)
     * gives "BECAS".
     */
    public String getTema(int id) {
        String selectQuery = "SELECT  * FROM Temas WHERE id=" + id;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);


        if (c == null) {
            return null;
        }
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        String tema = c.getString(c.getColumnIndex("tema"));
        c.close();
        return tema;
    }
    /**
     * Returns 0 when the name is absent, which AUTOINCREMENT ids starting at 1 never collide with.
     * On seeded data, getTemaId("PASANTIA") gives 4. The match is exact and case-sensitive.
     */
    public int getTemaId(String tema){
        String selectQuery = "SELECT  * FROM Temas WHERE tema=?";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(tema)});


        if (c == null) {
            return 0;
        }
        if (!c.moveToFirst()) {
            c.close();
            return 0;
        }

        int id = c.getInt(c.getColumnIndex("id"));
        c.close();
        return id;
    }

    /**
     * Puts the names of all local subscriptions in suscribir and leaves eliminar empty. On seeded
     * data, the result is ["UASD", "GENERAL"].
     */
    public SuscribirTemas Suscripciones() {

        Cursor cursorSuscripciones = getTableList("Suscripciones");

        SuscribirTemas suscribirTemas = new SuscribirTemas();
        if (cursorSuscripciones != null) {
            if (cursorSuscripciones.moveToFirst()) {
                do {
                    suscribirTemas.suscribir.add(getTema(cursorSuscripciones.getInt(cursorSuscripciones.getColumnIndex("temaId"))));
                } while (cursorSuscripciones.moveToNext());
            }
            cursorSuscripciones.close();
        }
        return suscribirTemas;
    }

    /**
     * An inner (non-static) class, so each instance belongs to a DbCRUD. Here instances are
     * created only inside DbCRUD methods.
     */
    public class SuscribirTemas {
        public ArrayList<String> suscribir = new ArrayList<String>() {};
        public ArrayList<String> eliminar = new ArrayList<String>() {};
    }
}
