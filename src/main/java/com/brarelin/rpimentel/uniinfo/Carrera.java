/*
 * Holds one career: its name, university, list of subjects, id and two timestamps stored as
 * milliseconds. The empty constructor and the getter/setter pairs let Firebase's object mapping
 * write it with setValue and read it back, and AsignaturaActivity saves it whole whenever one of
 * its subjects changes.
 */
package com.brarelin.rpimentel.uniinfo;

import java.util.Date;
import java.util.List;

/**
 *  La clase 'carrera' acumula las asignaturas del estudiante,
 *  junto con el nombre de la carrera y la universidad.
 */

class Carrera {

    String nombre;
    List<Asignatura> asignaturas;
    /**
     * Its accessors are spelled getFechaagregada and setFechaagregada, and Firebase names the
     * stored property after those methods rather than after this field.
     */
    private long fechaAgregada;
    private long fechaUltActu;
    long id;
    String universidad;

    public String getNombre() {
        return nombre;
    }

    public void setAsignaturas(List<Asignatura> asignaturas) {
        this.asignaturas = asignaturas;
    }

    public List<Asignatura> getAsignaturas() {
        return asignaturas;
    }


    public String getUniversidad() {
        return universidad;
    }

    public void setUniversidad(String universidad) {
        this.universidad = universidad;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public long getFechaagregada() {
        return fechaAgregada;
    }

    public void setFechaagregada(long fechaAgregada) {
        this.fechaAgregada = fechaAgregada;
    }

    public long getFechaUltActu() {
        return fechaUltActu;
    }

    public void setFechaUltActu(long fechaUltActu) {
        this.fechaUltActu = fechaUltActu;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Carrera(String nombre,
                   List<Asignatura> asignaturas) {

        this.nombre = nombre;
        this.asignaturas = asignaturas;
        // Milliseconds since the epoch at construction; fechaUltActu is not set here and stays 0.
        this.fechaAgregada = new Date().getTime();

    }

    /**
     * Firebase needs this no-argument constructor to create instances when reading data back.
     */
    public Carrera() {}
}
