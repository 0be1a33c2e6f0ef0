/*
 * Holds one study plan as a plain data object: names and descriptive texts, credit and subject
 * counts, two long time values and its list of Asignatura. PensumActivity builds these from
 * Firebase snapshots with getValue(Pensum.class), which relies on the no-arg constructor, and
 * PensumAdapter reads nombre and universidad for display.
 */
package com.brarelin.rpimentel.uniinfo;

import java.util.ArrayList;
import java.util.List;

class Pensum {
    int materias;
    /**
     * Starts as an empty list with the no-arg constructor but holds whatever list, possibly null,
     * the eight-argument constructor receives.
     */
    List<Asignatura> asignaturas;
    /**
     * PensumActivity matches removed entries by this id.
     */
    long id;
    String nombre;
    String descripcion;
    String universidad;
    String urlImagen;
    String facultad;
    boolean isImg;
    int creditos;
    public int getMaterias() {
        return materias;
    }
    public void setMaterias(int materias) {
        this.materias = materias;
    }

    public List<Asignatura> getAsignaturas() {
        return asignaturas;
    }
    public void setAsignaturas(List<Asignatura> asignaturas) {
        this.asignaturas = asignaturas;
    }

    public boolean isImg() {
        return isImg;
    }
    public void setImg(boolean isImg) {
        this.isImg = isImg;
    }

    public String getUniversidad() {
        return universidad;
    }
    public void setUniversidad(String universidad) {
        this.universidad = universidad;
    }

    public String getFacultad() {
        return facultad;
    }
    public void setFacultad(String facultad) {
        this.facultad = facultad;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }
    public String getUrlImagen() {
        return urlImagen;
    }
    public void setCreditos(int creditos) {
        this.creditos = creditos;
    }
    public int getCreditos() {
        return creditos;
    }
    public String getDescripcion() {
        return descripcion;
    }
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Read and written through getFechaagregada and setFechaagregada; the eight-argument
     * constructor leaves this, fechaUltActu, materias and isImg at their defaults of 0 or false.
     */
    private long fechaAgregada;
    public long getFechaagregada() {
        return fechaAgregada;
    }
    public void setFechaagregada(long fechaagregada) {
        this.fechaAgregada = fechaagregada;
    }

    private long fechaUltActu;
    public long getFechaUltActu() {
        return fechaUltActu;
    }
    public void setFechaUltActu(long fechaUltActu) {
        this.fechaUltActu = fechaUltActu;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
    public String getNombre() {
        return nombre;
    }

    public Pensum(){
        asignaturas=new ArrayList<>();
    }
    public Pensum(String nombre, String descripcion, String universidad, String urlImagen, String facultad, int creditos, List<Asignatura> asignaturas, long id) {
        this.nombre=nombre;
        this.descripcion  = descripcion;
        this.universidad = universidad;
        this.urlImagen = urlImagen;
        this.facultad = facultad;
        this.creditos = creditos;
        // The list is stored as given, so later changes to the caller's list show up here.
        this.asignaturas = asignaturas;
        this.id = id;

    }


}
