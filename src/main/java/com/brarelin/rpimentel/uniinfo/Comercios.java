package com.brarelin.rpimentel.uniinfo;

import java.util.List;

/**
 * Wraps a list of Comercio. The list is kept as given, and the no-arg constructor leaves it null.
 */
class Comercios {
    List<Comercio> comercios;

    public Comercios(List<Comercio> comercios) {
        this.comercios = comercios;
    }

    public Comercios() {
    }
}
