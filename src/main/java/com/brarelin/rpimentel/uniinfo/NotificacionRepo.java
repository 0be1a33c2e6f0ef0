/*
 * Reads and writes notification rows in a local SQLite database opened through DBHelper, using the
 * Notificaciones table plus the TipoNotificacion and Temas tables for topic names. Write methods
 * open a writable database, build ContentValues from the Notificacion fields and close the
 * database afterwards. The list queries hand back a Cursor already moved to its first row, or null
 * when there are no rows, so callers read the current row before calling moveToNext and close the
 * cursor themselves. The lookup methods copy rows into a Notificacion or a String and close their
 * cursors and the database before returning.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NotificacionRepo {
    private DBHelper dbHelper;

    public NotificacionRepo(Context context) {
        dbHelper = new DBHelper(context);



    }

    /**
     * db.insert returns the new row id, or -1 when the row could not be stored; the cast to int
     * keeps that -1, so callers can test for it.
     */
    public int insert(Notificacion Notificacion) {

        //open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("fecha", Notificacion.fecha);
        values.put("notificacion", Notificacion.notificacion);
        values.put("tipo_notificacion_id", Notificacion.tipo_notificacion_ID);
        values.put("url", Notificacion.url);
        values.put("estado", Notificacion.estado);


        // insert row
        long Notificacion_Id = db.insert("Notificaciones", null, values);
        db.close(); // Closing database connection

        return (int) Notificacion_Id;
    }


    public boolean actualizar(Notificacion notificacion) {

        //open connection to write data
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("fecha", notificacion.fecha);
        values.put("notificacion", notificacion.notificacion);
        values.put("tipo_notificacion_id", notificacion.tipo_notificacion_ID);
        values.put("url", notificacion.url);
        values.put("estado", notificacion.estado);


        // updating row
        db.update("Notificaciones", values, "id" + "=" + notificacion.notificacion_ID, null);
        db.close(); // Closing database connection
        return true;
    }

    public Cursor getNotificacionList() {

        //open connection to read only
        SQLiteDatabase db = dbHelper.getReadableDatabase();


        // rowid is exposed as _id because Android's CursorAdapter classes need a column by that
        // name; rows come highest id first.
        String query = "SELECT  rowid as _id,id,tipo_notificacion_id,url,notificacion,estado,fecha FROM Notificaciones order by id desc";
        Cursor cursor = db.rawQuery(query, null);

        // Moving to the first row both tests for an empty result and leaves the cursor positioned,
        // so a caller given a non-null cursor already stands on row one.
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;

    }

    public Cursor getNotificacionListByKeyword(String keyword) {

        //open connection to read only
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // the keyword is bound as a LIKE pattern instead of being concatenated into the SQL
        String pattern = "%" + keyword + "%";
        // Left joins keep notifications whose type or topic row is missing; for those, subTema and
        // tema are NULL, so only fecha and notificacion can match. Results are capped at the ten
        // highest ids.
        String query = "SELECT   n.id as _id,n.id,n.tipo_notificacion_id,n.url,n.notificacion,n.estado,n.fecha FROM Notificaciones n " +
                "left join TipoNotificacion tn on n.tipo_notificacion_id= tn.id " +
                "left join Temas tt on tt.id=tn.temaId " +
                "WHERE n.fecha  LIKE  ? or n.notificacion LIKE ? or  tn.subTema like ? or tt.tema like ?  order by n.id desc limit 10 ";
        // The same pattern fills all four placeholders, one per searched column.
        Cursor cursor = db.rawQuery(query, new String[]{pattern, pattern, pattern, pattern});

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;

    }


    public Notificacion getNotificacionById(int IdNoti) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Notificacion notificacion = new Notificacion();
        String query = "SELECT rowid as_id,id,tipo_notificacion_id,url,notificacion," +
                "estado,fecha FROM Notificaciones WHERE id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(IdNoti)});
        if (cursor.moveToFirst()) {

            // Each matching row overwrites the same object, so the last row read wins; with no
            // match the Notificacion from the no-arg constructor comes back with its default field
            // values.
            do {
                notificacion.notificacion_ID = cursor.getInt(cursor.getColumnIndex("id"));
                notificacion.notificacion = cursor.getString(cursor.getColumnIndex("notificacion"));
                notificacion.fecha = cursor.getString(cursor.getColumnIndex("fecha"));
                notificacion.tipo_notificacion_ID = cursor.getInt(cursor.getColumnIndex("tipo_notificacion_id"));
                notificacion.url = cursor.getString(cursor.getColumnIndex("url"));
                notificacion.estado = cursor.getString(cursor.getColumnIndex("estado"));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return notificacion;
    }

    /**
     * Resolves a topic name in two steps: the type row gives temaId, then Temas gives the tema
     * text. Example: type 4 with temaId 7 returns the tema of Temas row 7, or "7" when Temas has
     * no such row; a type id with no row returns "".
     */
    public String getTemaById(int IdTipoNoti) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String tipo_noti = "";
        String query = "SELECT rowid asid,temaId ,subTema FROM TipoNotificacion WHERE id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(IdTipoNoti)});
        if (cursor.moveToFirst()) {
            String query2 = "SELECT rowid asid,tema FROM Temas WHERE id=?";
            int idTema = cursor.getInt(cursor.getColumnIndex("temaId"));
            // falls back to the tema id when no matching tema is found
            tipo_noti = String.valueOf(idTema);
            Cursor cursor2 = db.rawQuery(query2, new String[]{tipo_noti});


            if (cursor2.moveToFirst()) {

                do {
                    tipo_noti = cursor2.getString(cursor2.getColumnIndex("tema"));

                } while (cursor2.moveToNext());


            }
            cursor2.close();

        }
        cursor.close();
        db.close();
        return tipo_noti;
    }


    /**
     * Returns the subTema of the given type row, or "" when no row has that id.
     */
    public String getSubTemaById(int IdTipoNoti) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sub_tema = "";
        String query = "SELECT rowid asid,subTema FROM TipoNotificacion WHERE id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(IdTipoNoti)});
        if (cursor.moveToFirst()) {

            do {
                sub_tema = cursor.getString(cursor.getColumnIndex("subTema"));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return sub_tema;
    }


    /**
     * A null where clause removes every row of Notificaciones; the number of deleted rows is
     * printed to standard output.
     */
    public void delete() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int i = db.delete("Notificaciones", null, null);
        System.out.print(i);

    }

}
