/*
 * Creates the local SQLite database "Clientes.db" and fills it with starting data.
 * SQLiteOpenHelper calls onCreate the first time the file is opened and calls onUpgrade when the
 * stored version is lower than DATABASE_VERSION. onCreate builds every table and seeds the lookup
 * rows (topics, subtopics, notifications, subscriptions and one user). onUpgrade drops all of
 * those tables and runs onCreate again, so every upgrade discards whatever rows the app has
 * written since.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "Clientes.db";
    /**
     * Raising this value makes every existing install run onUpgrade on its next open, which wipes
     * and reseeds all tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String CLIENTES = "Clientes";

    /**
     * Opening the database is deferred until the first getWritableDatabase or getReadableDatabase
     * call, so constructing a helper does no disk work.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TipoNotificacion rows link a subtopic to a Temas row through temaId, and several
        // subtopics share temaId 1. No foreign keys are declared, so these inserts can run before
        // Temas exists.
        db.execSQL("CREATE TABLE TipoNotificacion (id INTEGER PRIMARY KEY AUTOINCREMENT ,temaId INTEGER,subTema TEXT  )");
        db.execSQL("INSERT INTO TipoNotificacion(temaId,subTema) VALUES(1,'Huelga en la UASD')");
        db.execSQL("INSERT INTO TipoNotificacion(temaId,subTema) VALUES(2,'Becas MESCYT')");
        db.execSQL("INSERT INTO TipoNotificacion(temaId,subTema) VALUES(3,'Oferta de empleo')");
        db.execSQL("INSERT INTO TipoNotificacion(temaId,subTema) VALUES(4,'Pasantia disponible')");
        // temaId values match the Temas ids that AUTOINCREMENT assigns in insertion order below: 1
        // is 'UASD' and 6 is 'GENERAL'. No subtopic uses 5 ('INGENIERIA').
        db.execSQL("INSERT INTO TipoNotificacion(temaId,subTema) VALUES(1,'Suspension docente')");
        db.execSQL("INSERT INTO TipoNotificacion(temaId,subTema) VALUES(6,'Información general')");
        db.execSQL("INSERT INTO TipoNotificacion(temaId,subTema) VALUES(1,'Programación docente Uasd')");
        db.execSQL("INSERT INTO TipoNotificacion(temaId,subTema) VALUES(1,'Edificios Uasd')");

        db.execSQL("CREATE TABLE Temas (id INTEGER PRIMARY KEY AUTOINCREMENT ,tema TEXT, urlImagen TEXT  )");
        db.execSQL("INSERT INTO Temas(tema,urlImagen) VALUES('UASD','')");
        db.execSQL("INSERT INTO Temas(tema,urlImagen) VALUES('BECAS','')");
        db.execSQL("INSERT INTO Temas(tema,urlImagen) VALUES('EMPLEOS','')");
        db.execSQL("INSERT INTO Temas(tema,urlImagen) VALUES('PASANTIA','')");
        db.execSQL("INSERT INTO Temas(tema,urlImagen) VALUES('INGENIERIA','')");
        db.execSQL("INSERT INTO Temas(tema,urlImagen) VALUES('GENERAL','')");

        // tipo_notificacion_id refers to TipoNotificacion ids, so the seeded 5 and 7 are the fifth
        // and seventh subtopics inserted above. fecha is plain text in day/month/year order, so
        // sorting on it does not give date order.
        db.execSQL("CREATE TABLE Notificaciones(id INTEGER PRIMARY KEY AUTOINCREMENT ,notificacion TEXT ,tipo_notificacion_id INTGER,url TEXT default null,estado TEXT ,fecha TEXT  )");
        db.execSQL("INSERT INTO Notificaciones(notificacion, tipo_notificacion_id,url,estado,fecha) VALUES('Suspensión docente por el resto de el dia 01-08-2017. OJO SOLO POR ESTA FECHA.',5,'https://m.facebook.com/story.php?story_fbid=1406439356104174&id=112613612153428','','01/08/2017')");
        db.execSQL("INSERT INTO Notificaciones(notificacion, tipo_notificacion_id,url,estado,fecha) VALUES('La Programación docente ya esta disponible y puedes descargarla. Recuerda que debes tener excel instalado en tu movil.',7,'http://uasd.edu.do/programacion_docente/programacion-docente-201720-25-07-2017.xlsx','','20/07/2017')");

        // Local subscriptions start with temas 1 and 6 while SuscripcionesService starts empty. On
        // a fresh database, DbCRUD.validarSuscripciones therefore reports ["UASD", "GENERAL"] to
        // subscribe.
        db.execSQL("CREATE TABLE Suscripciones (id INTEGER PRIMARY KEY AUTOINCREMENT ,temaId Integer )");
        db.execSQL("INSERT INTO Suscripciones ( temaId) VALUES(1)");

        db.execSQL("INSERT INTO Suscripciones ( temaId) VALUES(6)");

        db.execSQL("CREATE TABLE SuscripcionesService (id INTEGER PRIMARY KEY AUTOINCREMENT ,temaId Integer )");

        db.execSQL("CREATE TABLE Usuarios (id INTEGER PRIMARY KEY AUTOINCREMENT ,estado TEXT, rol TEXT, password TEXT, nombre TEXT, usuario TEXT  )");

        db.execSQL("INSERT INTO Usuarios(usuario,password,estado) VALUES('8095550100','PASSWORD_HASH_PLACEHOLDER','activo')");

        // These five tables are created empty, and onUpgrade drops and recreates them with the
        // rest.
        db.execSQL("CREATE TABLE Clientes (id INTEGER PRIMARY KEY AUTOINCREMENT ,estado TEXT, rol TEXT, apellido TEXT, nombre TEXT, usuario TEXT, password TEXT, correo TEXT, puntuacion TEXT, telefono2 TEXT, telefono TEXT  )");
        db.execSQL("CREATE TABLE Reservaciones (id INTEGER PRIMARY KEY AUTOINCREMENT ,estado TEXT, fecha TEXT, aula_id TEXT, cliente_id TEXT, asignado_id TEXT, asistio_id TEXT, empleado_id TEXT, hora TEXT, prioridad TEXT, detalle TEXT  )");
        db.execSQL("CREATE TABLE Edificios (id INTEGER PRIMARY KEY AUTOINCREMENT ,edificio TEXT  )");
        db.execSQL("CREATE TABLE Aulas (id INTEGER PRIMARY KEY AUTOINCREMENT ,aula TEXT  )");
        db.execSQL("CREATE TABLE Equipos (id INTEGER PRIMARY KEY AUTOINCREMENT ,nombre TEXT, modelo TEXT, serie TEXT, estado TEXT, descripcion TEXT  )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        // Each table created in onCreate must also be dropped here. Otherwise the onCreate call
        // below fails with "table already exists". Order does not matter because no constraints
        // link the tables.
        db.execSQL("DROP TABLE IF EXISTS Notificaciones");
        db.execSQL("DROP TABLE IF EXISTS TipoNotificacion");
        db.execSQL("DROP TABLE IF EXISTS Temas");
        db.execSQL("DROP TABLE IF EXISTS Equipos");
        db.execSQL("DROP TABLE IF EXISTS Aulas");
        db.execSQL("DROP TABLE IF EXISTS Edificios");
        db.execSQL("DROP TABLE IF EXISTS Reservaciones");
        db.execSQL("DROP TABLE IF EXISTS Usuarios");
        db.execSQL("DROP TABLE IF EXISTS Clientes");
        db.execSQL("DROP TABLE IF EXISTS Suscripciones");
        db.execSQL("DROP TABLE IF EXISTS SuscripcionesService");

        onCreate(db);
    }
}
