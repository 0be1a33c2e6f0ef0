package com.brarelin.rpimentel.uniinfo;

/**
 * A technician that a reservation can be assigned to, as shown in ReservacionActivity's spinner.
 * Two entries are equal when their user ids are, so ArrayAdapter.getPosition finds a new
 * Asignado built for the same user.
 */
public class Asignado {
    private String id;
    private String name;

    public Asignado(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The technician's user id. */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The spinner's ArrayAdapter shows this text. */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Asignado)) {
            return false;
        }
        Asignado other = (Asignado) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
