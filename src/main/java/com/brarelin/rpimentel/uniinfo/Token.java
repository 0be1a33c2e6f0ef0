package com.brarelin.rpimentel.uniinfo;

/**
 * One entry of the "token" node: a device's messaging token, its estado ("activo") and the id of
 * the user it belongs to. The getter and setter names are the stored property names.
 */
public class Token {
    String token;
    String estado;
    String userId;

    /**
     * Firebase needs a no-argument constructor to build instances when reading data.
     */
    public Token() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
