/*
 * Reservation model. The KEY_ constants and TABLE name the SQLite columns and table that
 * ReservacionRepo reads and writes, and the public fields carry one reservation between screens
 * and storage. Most string fields start as empty strings. reservacion_ID, clienteNombre and fecha
 * start as null, and fechaAgregada is stamped with the creation time in milliseconds. Fields can
 * be set directly or through their getter and setter pairs.
 */
package com.brarelin.rpimentel.uniinfo;

import java.util.Date;

public class Reservacion {

    /**
     * Matches the alias in ReservacionRepo's list queries, which select rowid as _id.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_ID = "id";
    public static final String KEY_fecha = "fecha";
    public static final String KEY_aula_id = "aula_id";
    public static final String KEY_cliente_id = "cliente_id";
    public static final String KEY_empleado_id = "empleado_id";
    /**
     * Column names here differ from the constant names: "asignado_id" and "asistio_id" have no
     * empleado_ prefix.
     */
    public static final String KEY_empleado_asignado_id = "asignado_id";
    public static final String KEY_empleado_asistio_id = "asistio_id";
    public static final String KEY_estado = "estado";
    public static final String KEY_hora = "hora";
    public static final String KEY_equipos_id = "equipos_id";
    public static final String KEY_prioridad = "prioridad";
    public static final String KEY_detalle = "detalle";

    /**
     * Table name used by every ReservacionRepo query.
     */
    public static final String TABLE = "Reservaciones";

    /**
     * The id is kept as a string; ReservacionRepo fills it from the integer id column and
     * concatenates it into the update's WHERE clause.
     */
    public String reservacion_ID;
    public String clienteNombre;
    public String aula_id = "";
    public String cliente_id = "";
    public String telefono = "";
    public String empleado_id = "";
    public String empleado_asignado_id = "";
    public String empleado_asistio_id = "";
    public String estado = "";
    public String prioridad = "";
    public String comentarioCliente = "";
    public String comercioId = "";
    public String comercioNombre = "";
    public String comentarioTecnico = "";
    /**
     * Epoch milliseconds, boxed so it can be null; ReservacionDetailsActivity unboxes it with
     * longValue, which throws when it is null.
     */
    public Long fecha;
    /**
     * Defaults to 0 until set.
     */
    public int evaluacion;
    /**
     * Stays 0 until setFechaUltActu is called.
     */
    private long fechaUltActu;
    /**
     * Set when the object is constructed, so rows that ReservacionRepo loads carry their load time
     * unless the value is overwritten.
     */
    private long fechaAgregada = new Date().getTime();

    public String getReservacion_ID() {
        return reservacion_ID;
    }

    public void setReservacion_ID(String reservacion_ID) {
        this.reservacion_ID= reservacion_ID;
    }

    public Long getFecha() {
        return fecha;
    }
    public void setFecha(Long fecha) {
        this.fecha = fecha;
    }

    public String getAula_id() {
        return aula_id;
    }

    public void setAula_id(String aula_id) {
        this.aula_id = aula_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }
    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getEmpleado_id() {
        return empleado_id;
    }

    public void setEmpleado_id(String empleado_id) {
        this.empleado_id = empleado_id;
    }

    public String getEmpleado_asignado_id() {
        return empleado_asignado_id;
    }

    public void setEmpleado_asignado_id(String empleado_asignado_id) {
        this.empleado_asignado_id = empleado_asignado_id;
    }

    public String getEmpleado_asistio_id() { return empleado_asistio_id; }
    public void setEmpleado_asistio_id(String empleado_asistio_id) { this.empleado_asistio_id = empleado_asistio_id; }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getPrioridad() {
        return prioridad;
    }

    public void setPrioridad(String prioridad) {
        this.prioridad = prioridad;
    }

    public int getEvaluacion() {
        return evaluacion;
    }

    public void setEvaluacion(int evaluacion) {
        this.evaluacion = evaluacion;
    }

    public String getComentarioCliente() {
        return comentarioCliente;
    }

    public void setComentarioCliente(String comentarioCliente) {
        this.comentarioCliente = comentarioCliente;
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

    /**
     * Package-private no-argument constructor; ReservacionRepo creates instances with it and fills
     * them through setters.
     */
    Reservacion(){

    }

    public String getClienteNombre() {
        return clienteNombre;
    }

    public void setClienteNombre(String clienteNombre) {
        this.clienteNombre = clienteNombre;
    }

    public String getComercioNombre() {
        return comercioNombre;
    }

    public void setComercioNombre(String comercioNombre) {
        this.comercioNombre = comercioNombre;
    }

    public String getComentarioTecnico() {
        return comentarioTecnico;
    }

    public void setComentarioTecnico(String comentarioTecnico) {
        this.comentarioTecnico = comentarioTecnico;
    }

    public String getComercioId() {
        return comercioId;
    }

    public void setComercioId(String comercioId) {
        this.comercioId = comercioId;
    }
}
