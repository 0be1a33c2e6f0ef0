/*
 * Holds the current user's and chat partner's names and ids in static strings shared across the
 * app, all starting empty.
 */
package com.brarelin.rpimentel.uniinfo;

    public class UserDetails {
        static String chatWith = "";
        static String username = "";
        static String correo = "";
        static String chatWithID = "";
        static String userId = "";
    }
