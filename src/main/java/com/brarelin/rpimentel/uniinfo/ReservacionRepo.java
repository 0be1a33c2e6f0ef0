/*
 * SQLite access for reservations through DBHelper. Inserts and updates write six columns from a
 * Reservacion: fecha, aula_id, cliente_id, empleado_id, estado and prioridad. The list queries
 * select every column with rowid aliased as _id, and a lookup by id fills a Reservacion. Write
 * methods and the id lookup open and close their own database handle. List methods return the
 * cursor positioned on its first row, or null when there are no rows, and the caller must close
 * it.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ReservacionRepo
{
    private DBHelper dbHelper;

    /**
     * Each repository owns its own DBHelper for the given context.
     */
    public ReservacionRepo(Context context)
    {
        dbHelper = new DBHelper(context);
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and the cast keeps
     * that -1.
     */
    public int insert(Reservacion reservacion)
    {
        //open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Reservacion.KEY_fecha, reservacion.fecha);
        values.put(Reservacion.KEY_aula_id, reservacion.aula_id);
        values.put(Reservacion.KEY_cliente_id, reservacion.cliente_id);
        values.put(Reservacion.KEY_empleado_id, reservacion.empleado_id);
        values.put(Reservacion.KEY_estado, reservacion.estado);
        values.put(Reservacion.KEY_prioridad, reservacion.prioridad);

        // insert row
        long Reservacion_Id = db.insert(Reservacion.TABLE, null, values);

        // The handle is closed before returning, so each insert opens a fresh one.
        db.close(); // close db connection
        // return newly inserted row id
        return (int) Reservacion_Id;
    }
    /**
     * The columns written match those of insert; the method returns true whatever number of rows
     * the update changed.
     */
    public boolean actualizar(Reservacion reservacion)
    {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Reservacion.KEY_fecha, reservacion.fecha);
        values.put(Reservacion.KEY_aula_id, reservacion.aula_id);
        values.put(Reservacion.KEY_cliente_id, reservacion.cliente_id);
        values.put(Reservacion.KEY_empleado_id, reservacion.empleado_id);
        values.put(Reservacion.KEY_estado, reservacion.estado);
        values.put(Reservacion.KEY_prioridad, reservacion.prioridad);

        db.update(Reservacion.TABLE, values, Reservacion.KEY_ID + "=" + reservacion.reservacion_ID, null);
        db.close();

        return true;
    }

    public Cursor getReservacionesList()
    {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Android's CursorAdapter requires a column named _id, which the rowid alias supplies.
        String publicaciones_list_query = "SELECT  rowid as _id,"
                + Reservacion.KEY_ID + ","
                + Reservacion.KEY_fecha + ","
                + Reservacion.KEY_aula_id + ","
                + Reservacion.KEY_cliente_id + ","
                + Reservacion.KEY_empleado_id + ","
                + Reservacion.KEY_empleado_asignado_id + ","
                + Reservacion.KEY_empleado_asistio_id + ","
                + Reservacion.KEY_estado + ","
                + Reservacion.KEY_hora + ","
                + Reservacion.KEY_prioridad + ","
                + Reservacion.KEY_detalle  + " FROM " + Reservacion.TABLE;

        Cursor cursor = db.rawQuery(publicaciones_list_query, null);
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }


    /**
     * Prefix match on fecha, limited to 10 rows; for example, s = "17" matches rows whose fecha,
     * compared as text, starts with "17".
     */
    public Cursor getReservacionesListByKeyword(String s)
    {
        String query = "SELECT  rowid as _id,"
                + Reservacion.KEY_ID + ","
                + Reservacion.KEY_fecha + ","
                + Reservacion.KEY_aula_id + ","
                + Reservacion.KEY_cliente_id + ","
                + Reservacion.KEY_empleado_id + ","
                + Reservacion.KEY_empleado_asignado_id + ","
                + Reservacion.KEY_empleado_asistio_id + ","
                + Reservacion.KEY_estado + ","
                + Reservacion.KEY_hora + ","
                + Reservacion.KEY_prioridad + ","
                + Reservacion.KEY_detalle

                + " FROM " + Reservacion.TABLE
                + " WHERE " +
                Reservacion.KEY_fecha + " "
                + " LIKE ? or " + Reservacion.KEY_fecha + " LIKE ? "

                +" LIMIT 10";



        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Both placeholders receive the same prefix followed by %, so the two LIKE conditions test
        // the same pattern.
        Cursor mCursor = db.rawQuery(query, new String[] { s + "%", s + "%" });
        if (mCursor == null) {
            return null;
        } else if (!mCursor.moveToFirst()) {
            mCursor.close();
            return null;
        }
        return mCursor;
    }

    /**
     * Only the id and estado are copied from the row; the other fields keep their defaults. If no
     * row matches, a fresh Reservacion with a null reservacion_ID is returned.
     */
    public Reservacion getReservacionById(int Id)
    {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selectQuery = "SELECT rowid as_id,"
                + Reservacion.KEY_ID + ","
                + Reservacion.KEY_fecha + ","
                + Reservacion.KEY_aula_id + ","
                + Reservacion.KEY_cliente_id + ","
                + Reservacion.KEY_empleado_id + ","
                + Reservacion.KEY_empleado_asignado_id + ","
                + Reservacion.KEY_empleado_asistio_id + ","
                + Reservacion.KEY_estado + ","
                + Reservacion.KEY_hora + ","
                + Reservacion.KEY_prioridad + ","
                + Reservacion.KEY_detalle
                + " FROM " + Reservacion.TABLE
                + " WHERE " + Reservacion.KEY_ID + "=?";

        Reservacion reservacion = new Reservacion();

        Cursor cursor = db.rawQuery(selectQuery,new String[] { String.valueOf(Id)} );

        if (cursor.moveToFirst()) {
            // If several rows matched, each pass overwrites the same object, so the last row's
            // values remain.
            do {
                // The integer id is turned back into the string form used by reservacion_ID.
                reservacion.setReservacion_ID(String.valueOf(cursor.getInt(cursor.getColumnIndex(Reservacion.KEY_ID))));
                reservacion.setEstado(cursor.getString(cursor.getColumnIndex(Reservacion.KEY_estado)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return reservacion;
    }

}
