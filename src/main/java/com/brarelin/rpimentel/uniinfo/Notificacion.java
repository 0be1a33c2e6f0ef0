package com.brarelin.rpimentel.uniinfo;

/**
 * A notification: a row of the local Notificaciones table (see NotificacionRepo) and an entry of
 * the "notificaciones" node. Built from Firebase through the no-arg constructor and the setters,
 * so the getter and setter names are the stored property names.
 */
public class Notificacion {
    /**
     * The local row id (column "id"); not written by NotificacionRepo.insert.
     */
    int notificacion_ID;
    String notificacion;
    /**
     * Kept as text, for example "01/08/2017".
     */
    String fecha;
    /**
     * Points at TipoNotificacion.id (column "tipo_notificacion_id").
     */
    int tipo_notificacion_ID;
    String url;
    /**
     * "" for unread, "leido" once shown; an entry read from the database without one is unread.
     */
    String estado = "";

    public Notificacion() {
    }

    public int getNotificacion_ID() {
        return notificacion_ID;
    }

    public void setNotificacion_ID(int notificacion_ID) {
        this.notificacion_ID = notificacion_ID;
    }

    public String getNotificacion() {
        return notificacion;
    }

    public void setNotificacion(String notificacion) {
        this.notificacion = notificacion;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public int getTipo_notificacion_ID() {
        return tipo_notificacion_ID;
    }

    public void setTipo_notificacion_ID(int tipo_notificacion_ID) {
        this.tipo_notificacion_ID = tipo_notificacion_ID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
