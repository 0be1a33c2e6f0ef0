package com.brarelin.rpimentel.uniinfo;

import java.util.List;

/**
 * A subject of a career (Carrera) or study plan (Pensum), with its evaluations. Stored inside
 * carrera/<uid>/<career id> and read back through the no-arg constructor and the setters, so the
 * getter and setter names are the stored property names.
 */
public class Asignatura {
    long id;
    String nombre;
    int creditos;
    String profesor;
    String monitor;
    /**
     * Null until the first evaluation is added; callers check for null before iterating.
     */
    List<Evaluacion> evaluaciones;

    /**
     * Firebase needs a no-argument constructor to build instances when reading data.
     */
    public Asignatura() {
    }

    /**
     * Keeps the given list itself, which may be null. profesor and monitor are set afterwards by
     * the caller.
     */
    public Asignatura(String nombre, List<Evaluacion> evaluaciones, long id, int creditos) {
        this.nombre = nombre;
        this.evaluaciones = evaluaciones;
        this.id = id;
        this.creditos = creditos;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getCreditos() {
        return creditos;
    }

    public void setCreditos(int creditos) {
        this.creditos = creditos;
    }

    public String getProfesor() {
        return profesor;
    }

    public void setProfesor(String profesor) {
        this.profesor = profesor;
    }

    public String getMonitor() {
        return monitor;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public List<Evaluacion> getEvaluaciones() {
        return evaluaciones;
    }

    public void setEvaluaciones(List<Evaluacion> evaluaciones) {
        this.evaluaciones = evaluaciones;
    }
}
