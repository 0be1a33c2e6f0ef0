/*
 * Plain data holder for one evaluation: its name, its value, the value obtained, an image URL, an
 * id, and two timestamps in epoch milliseconds.
 */
package com.brarelin.rpimentel.uniinfo;

import java.util.Date;

public class Evaluacion {
    /**
     * Epoch milliseconds. Only the full constructor or the setter sets it, so the no-argument
     * constructor leaves it at 0.
     */
    private long fechaagregada;
    /**
     * Neither constructor sets this, so it stays 0 until setFechaUltActu is called.
     */
    private long fechaUltActu;
    long id;
    String nombre;
    double valor;
    double valorObtenido;
    String urlImagenEvaluacion;

    /**
     * Leaves numbers at 0 and strings at null, including both timestamps.
     */
    public Evaluacion() {
    }

    public Evaluacion(String nombre, double valor, double valorObtenido, String urlImagenEvaluacion, long id) {
        this.nombre = nombre;
        this.valor = valor;
        this.valorObtenido = valorObtenido;
        this.urlImagenEvaluacion = urlImagenEvaluacion;
        this.id = id;
        // Taken from the clock when the object is built, not when it is stored.
        this.fechaagregada= new Date().getTime();
    }

    public long getFechaagregada() {
        return fechaagregada;
    }

    public void setFechaagregada(long fechaagregada) {
        this.fechaagregada = fechaagregada;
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

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public double getValorObtenido() {
        return valorObtenido;
    }

    public void setValorObtenido(double valorObtenido) {
        this.valorObtenido = valorObtenido;
    }

    public String getUrlImagenEvaluacion() {
        return urlImagenEvaluacion;
    }

    public void setUrlImagenEvaluacion(String urlImagenEvaluacion) {
        this.urlImagenEvaluacion = urlImagenEvaluacion;
    }
}
