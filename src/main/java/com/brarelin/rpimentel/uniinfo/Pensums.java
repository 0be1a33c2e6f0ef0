/*
 * Wraps a list of Pensum; the no-arg constructor leaves that list null.
 */
package com.brarelin.rpimentel.uniinfo;

import java.util.List;

class Pensums {
    List<Pensum> pemsums;
    public Pensums(List<Pensum> pemsums) {
        this.pemsums = pemsums;

    }
    public Pensums(){



    }

}
