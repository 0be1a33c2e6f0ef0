/*
 * Stores and reads the user's session and app values as strings in the app's default
 * SharedPreferences, with one static setter and getter per key. Each getter returns an empty
 * string when its key has never been written or was removed, so callers cannot tell "unset" from
 * an empty value. Setters write through commit, which saves synchronously before returning.
 * clearUserName removes six identity and chat keys but leaves the token, version, version date and
 * blocked flag in place.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

    public class SaveSharedPreference {

        /**
         * These strings are the stored key names; changing one makes values saved under the old
         * name unreadable.
         */
        static final String PREF_USER_NAME= "username";
        static final String refChat = "refChat";
        static final String token = "token";
        static final String myId = "myId";
        static final String versionDate = "versionDate";
        static final String version = "version";
        static final String myName = "myName";
        static final String myComercioId = "myComercioId";
        static final String empresa = "empresa";
        /**
         * Kept as a string like every other value here.
         */
        static final String bloqueado = "bloqueado";


        /**
         * Returns "" when no version date has been saved.
         */
        public static String getVersionDate(Context ctx) { return getSharedPreferences(ctx).getString(versionDate, "");
        }
        public static void setVersionDate(Context ctx, String generatedidchat)

        {
            // Each setter opens its own editor, and commit's boolean result is not checked, so a
            // failed write goes unnoticed by the caller.
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(versionDate, generatedidchat);
            editor.commit();
        }
        public static String getVersion(Context ctx) { return getSharedPreferences(ctx).getString(version, "");
        }
        public static void setVersion(Context ctx, String generatedidchat)

        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(version, generatedidchat);
            editor.commit();
        }
        /**
         * Stores under the myId key; getMyId returns "" until this has been called.
         */
        public static void setMyId(Context ctx, String ComercioIdvariable)

        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(myId, ComercioIdvariable);
            editor.commit();
        }
        public static String getMyId(Context ctx) { return getSharedPreferences(ctx).getString(myId, "");
           }
        public static void setMyName(Context ctx, String ComercioIdvariable)

        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(myName, ComercioIdvariable);
            editor.commit();
        }
        public static String getMyName(Context ctx) { return getSharedPreferences(ctx).getString(myName, "");
        }

        public static void setEmpresa(Context ctx, String ComercioIdvariable)

        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(empresa, ComercioIdvariable);
            editor.commit();
        }
        public static String getEmpresa(Context ctx) { return getSharedPreferences(ctx).getString(empresa, "");
           }



        /**
         * Every accessor goes through this, so all keys share the default preferences file of the
         * given context's package.
         */
        static SharedPreferences getSharedPreferences(Context ctx) {
            return PreferenceManager.getDefaultSharedPreferences(ctx);
        }
        public static void setUserName(Context ctx, String userName)

        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(PREF_USER_NAME, userName);
            editor.commit();
        }
        public static void setToken(Context ctx, String generatedToken)

        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(token, generatedToken);
            editor.commit();
        }
        public static String getToken(Context ctx)
        {
            return getSharedPreferences(ctx).getString(token, "");
        }
        public static void setRefChat(Context ctx, String generatedidchat)

        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(refChat, generatedidchat);
            editor.commit();
        }
         public static String getRefChat(Context ctx)
        {
            return getSharedPreferences(ctx).getString(refChat, "");
        }

        public static String getUserName(Context ctx)
        {
            return getSharedPreferences(ctx).getString(PREF_USER_NAME, "");
        }
        public static void setBloqueado(Context ctx, String generatedidchat)

        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(bloqueado, generatedidchat);
            editor.commit();
        }

        /**
         * Returns "" unless setBloqueado has stored a value.
         */
        public static String getBloqueado(Context ctx)
        {
            return getSharedPreferences(ctx).getString(bloqueado, "");
        }

        public static String getMyComercioId(Context ctx) { return getSharedPreferences(ctx).getString(myComercioId, "");
        }

        public static void setMyComercioId(Context ctx, String ComercioIdvariable)

        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.putString(myComercioId, ComercioIdvariable);
            editor.commit();
        }


        /**
         * Despite the name, it clears refChat, myId, myName, myComercioId, the user name and
         * empresa in one commit. The token, version, versionDate and bloqueado keys survive, so
         * reading them after this call still returns the earlier values.
         */
        public static void clearUserName(Context ctx)
        {
            SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
            editor.remove(refChat);
            editor.remove(myId);
            editor.remove(myName);
            editor.remove(myComercioId);
            editor.remove(PREF_USER_NAME);
            editor.remove(empresa);
            editor.commit();
        }
    }
