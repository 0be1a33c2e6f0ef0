package com.brarelin.rpimentel.uniinfo;

/**
 * The app's own record of a user, stored under users/<uid> (and read from "userEmpresaCon").
 * Not the signed-in account: that is com.google.firebase.auth.FirebaseUser, which files that
 * need it import or qualify explicitly. The getter and setter names are the stored property
 * names.
 */
public class FirebaseUser {
    /**
     * "true" or "false" as text; the "userEmpresaCon" queries match the string "true".
     */
    String online;
    String telefono;
    String nombre;
    String correo;
    String userId;
    /**
     * The comercio this user works for, 0 for a plain user. A boxed Long, so a record stored
     * without it reads back as null.
     */
    Long comercioId;
    /**
     * The device's messaging token, set by the caller before the record is saved.
     */
    String token;

    /**
     * Firebase needs a no-argument constructor to build instances when reading data.
     */
    public FirebaseUser() {
    }

    public FirebaseUser(String online, String telefono, String nombre, String correo, String userId, long comercioId) {
        this.online = online;
        this.telefono = telefono;
        this.nombre = nombre;
        this.correo = correo;
        this.userId = userId;
        this.comercioId = comercioId;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getComercioId() {
        return comercioId;
    }

    public void setComercioId(Long comercioId) {
        this.comercioId = comercioId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
