/*
 * Tests the Register screen's form handling against in-process Firebase Auth and Database. setUp
 * clears shared state, Login.from and the saved user name, then builds the activity. submit fills
 * all five fields, clicks register and idles. A valid submission creates the account and writes
 * its "users/<uid>" record. It also saves the user's id, name and email to preferences and to
 * UserDetails, then opens the screen that Login.from selects. Every invalid input is checked to
 * put an error on exactly the field checked for it without creating an account, and an email
 * already in use shows a toast and writes nothing.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Register register;

    @Before
    public void setUp() {
        TestSupport.reset();
        Login.from = 0;
        SaveSharedPreference.clearUserName(context);
        register = Robolectric.buildActivity(Register.class).setup().get();
        TestSupport.idle();
    }

    private EditText field(int id) {
        return (EditText) register.findViewById(id);
    }

    private void submit(String nombre, String correo, String tel, String pass, String pass2) {
        field(R.id.txtnombre).setText(nombre);
        field(R.id.username).setText(correo);
        field(R.id.tel).setText(tel);
        field(R.id.password).setText(pass);
        field(R.id.password2).setText(pass2);
        register.findViewById(R.id.registerButton).performClick();
        TestSupport.idle();
    }

    @Test
    public void successCreatesTheAccountWritesTheUserAndOpensTheScreenFromNames() {
        // A token saved before registering is copied into the new user record, as the "token"
        // assert below checks.
        SaveSharedPreference.setToken(context, "tok-1");
        // With Login.from set to 2, a successful registration goes on to CarreraActivity.
        Login.from = 2;
        submit("Ana Perez", "ana@uasd.edu.do", "809-555-1234", "secreta1", "secreta1");
        com.google.firebase.auth.FirebaseUser account = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("ana@uasd.edu.do", account.getEmail());
        assertEquals("Ana Perez", account.getDisplayName());
        Map<?, ?> user = (Map<?, ?>) TestSupport.read("users/" + account.getUid()).getValue();
        assertEquals("Ana Perez", user.get("nombre"));
        assertEquals("ana@uasd.edu.do", user.get("correo"));
        assertEquals("809-555-1234", user.get("telefono"));
        assertEquals(account.getUid(), user.get("userId"));
        // New records start with comercioId 0 and online stored as the string "false", not a
        // boolean.
        assertEquals(0L, user.get("comercioId"));
        assertEquals("false", user.get("online"));
        assertEquals("tok-1", user.get("token"));
        assertEquals(account.getUid(), SaveSharedPreference.getMyId(context));
        assertEquals("Ana Perez", SaveSharedPreference.getMyName(context));
        assertEquals("ana@uasd.edu.do", SaveSharedPreference.getUserName(context));
        assertEquals(account.getUid(), UserDetails.userId);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(CarreraActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachRuleFlagsItsFieldInOrder() {
        String ok = "secreta1";
        Object[][] cases = {
                {"", "ana@uasd.edu.do", "8095551234", ok, ok, R.id.txtnombre, "No puede estar vacío"},
                {"AnaPerez", "ana@uasd.edu.do", "8095551234", ok, ok, R.id.txtnombre, "Debe colocar el apellido"},
                {"A Pe", "ana@uasd.edu.do", "8095551234", ok, ok, R.id.txtnombre, "Nombre Incorrecto"},
                {"Uni Info", "ana@uasd.edu.do", "8095551234", ok, ok, R.id.txtnombre, "No puede usar este nombre"},
                {"Ana Perez", "", "8095551234", ok, ok, R.id.username, "No puede estar vacío"},
                {"Ana Perez", "a@b.do", "8095551234", ok, ok, R.id.username, "7 caractes mínimo"},
                {"Ana Perez", "ana.uasd.edu", "8095551234", ok, ok, R.id.username, "Email no válido!"},
                {"Ana Perez", "ana@uasd.edu.do", "5551234", ok, ok, R.id.tel, "Teléfono no válido!"},
                {"Ana Perez", "ana@uasd.edu.do", "", ok, ok, R.id.tel, "No puede estar vacío"},
                {"Ana Perez", "ana@uasd.edu.do", "8095551234", "", "", R.id.password, "No puede estar vacío"},
                {"Ana Perez", "ana@uasd.edu.do", "8095551234", "corta", "corta", R.id.password, "7 caractes mínimo"},
                {"Ana Perez", "ana@uasd.edu.do", "8095551234", ok, "", R.id.password2, "No puede estar vacío"},
                {"Ana Perez", "ana@uasd.edu.do", "8095551234", ok, "secreta2", R.id.password2, "Contraseñas no coinciden!"},
        };
        for (Object[] c : cases) {
            for (int id : new int[]{R.id.txtnombre, R.id.username, R.id.tel, R.id.password, R.id.password2}) {
                // Errors are cleared on all five fields first. Otherwise an error left from an
                // earlier case could match and hide a field that was never checked.
                field(id).setError(null);
            }
            submit((String) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4]);
            String label = c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3] + "/" + c[4];
            // getError returns a CharSequence, which may not equal a String. String.valueOf turns
            // it into a String, or into "null" when no error was set, so the comparison and its
            // failure message both work.
            assertEquals(label, c[6], String.valueOf(field((Integer) c[5]).getError()));
            // No case may create an account: a rejected form must stop before reaching Firebase
            // Auth.
            assertNull(label, FirebaseAuth.getInstance().getCurrentUser());
        }
    }

    @Test
    public void takenEmailShowsTheErrorToast() {
        // The email is taken by another account, which is then signed out, so registration fails
        // in Firebase and not in the form checks.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@uasd.edu.do", "otra-clave");
        FirebaseAuth.getInstance().signOut();
        submit("Ana Perez", "ana@uasd.edu.do", "8095551234", "secreta1", "secreta1");
        assertEquals("Error al registrarse!! \nPueda que el correo ya exista.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // When account creation fails, no user record is written and no next screen opens.
        assertNull(TestSupport.read("users").getValue());
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
