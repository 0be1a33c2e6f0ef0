/*
 * Exercises the Login screen under Robolectric: field validation, sign-in through FirebaseAuth,
 * what it stores in SaveSharedPreference, and which activity it starts next. account() creates the
 * account and signs it out, so each test starts signed out with a known uid. open() builds the
 * screen, and signIn() fills both fields, clicks the button and idles. The static Login.from
 * selects the screen started after sign-in, so setUp sets it back to 0 and clears the stored user
 * name. target() returns the class name of the next started activity, or null if none was started.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Application context used to read and clear the values Login stores through
     * SaveSharedPreference.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.reset();
        Login.from = 0;
        SaveSharedPreference.clearUserName(context);
    }

    /** Creates the account Ana signs in with, then signs out. */
    private String account() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("ana@uasd.edu.do", "secreta1");
        // Relies on account creation leaving the new user signed in, so getCurrentUser() is
        // non-null and its display name can be set.
        auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Ana Perez").build());
        // Read before signOut, because getCurrentUser() returns null once signed out.
        String uid = auth.getCurrentUser().getUid();
        auth.signOut();
        TestSupport.idle();
        return uid;
    }

    private Login open() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TestSupport.idle();
        return login;
    }

    private void signIn(Login login, String user, String pass) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        login.findViewById(R.id.loginButton).performClick();
        // Sign-in completes asynchronously, so results are checked only after idling.
        TestSupport.idle();
    }

    private static String target(Activity activity) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so a second call
        // sees only later starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signInStoresTheIdentityAndOpensTheScreenFromNames() {
        String uid = account();
        // Index 3 leads to ReservacionActivity, the same mapping as entry 3 in
        // signedInUserGoesAtOnceToEachScreenFromNames.
        Login.from = 3;
        Login login = open();
        signIn(login, "ana@uasd.edu.do", "secreta1");
        assertEquals(uid, SaveSharedPreference.getMyId(context));
        // The stored name comes from the profile display name set in account(), not from a
        // database record.
        assertEquals("Ana Perez", SaveSharedPreference.getMyName(context));
        assertEquals("ana@uasd.edu.do", SaveSharedPreference.getUserName(context));
        assertEquals(ReservacionActivity.class.getName(), target(login));
        // Login closes itself after starting the next screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInSavesTheComercioIdOfTheUsersRecord() {
        String uid = account();
        // Record under users/<uid> carrying comercioId 7. Sign-in must read it and store "7" as a
        // string.
        FirebaseDatabase.getInstance().getReference("users").child(uid)
                .setValue(new FirebaseUser("false", "8095551234", "Ana Perez", "ana@uasd.edu.do", uid, 7L));
        signIn(open(), "ana@uasd.edu.do", "secreta1");
        assertEquals("7", SaveSharedPreference.getMyComercioId(context));
        // The uid must also land in the static UserDetails.userId.
        assertEquals(uid, UserDetails.userId);
    }

    @Test
    public void emptyFieldsAreFlaggedAndWrongCredentialsToast() {
        account();
        Login login = open();
        signIn(login, "", "secreta1");
        // An empty field gets an inline error and no toast is shown; the same happens for the
        // password below.
        assertEquals("No puede estar vacio", ((EditText) login.findViewById(R.id.username)).getError().toString());
        signIn(login, "ana@uasd.edu.do", "");
        assertEquals("No puede estar vacio", ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertNull(ShadowToast.getLatestToast());
        signIn(login, "ana@uasd.edu.do", "otra-clave");
        // With a wrong password, a toast is shown, nobody is signed in and no screen is started.
        assertEquals("Error de usuario o contraseña!!", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(target(login));
    }

    @Test
    public void signedInUserGoesAtOnceToEachScreenFromNames() {
        account();
        // Signed in before any Login is built, so each new Login moves straight on during setup()
        // without idling.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@uasd.edu.do", "secreta1");
        // Indexed by Login.from: 0, 1 and 6 all lead to MainActivity.
        Class<?>[] screens = {MainActivity.class, MainActivity.class, CarreraActivity.class,
                ReservacionActivity.class, PensumDetailsActivity.class, MisCarrerasActivity.class, MainActivity.class};
        for (int from = 0; from < screens.length; from++) {
            Login.from = from;
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            // The "from N" message names the failing index.
            assertEquals("from " + from, screens[from].getName(), target(login));
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void resetPasswordToastsForEmptyKnownAndUnknownEmail() {
        account();
        Login login = open();
        login.findViewById(R.id.btn_reset_password).performClick();
        // An empty field is caught at once, before any idle.
        assertEquals("Favor escribir el correo", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.username)).setText(" ana@uasd.edu.do ");
        login.findViewById(R.id.btn_reset_password).performClick();
        TestSupport.idle();
        assertEquals("Hemos enviado un mensaje a tu correo!", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.username)).setText("nadie@uasd.edu.do");
        login.findViewById(R.id.btn_reset_password).performClick();
        TestSupport.idle();
        // An address with no account gets the failure toast.
        assertEquals("NO se pudo enviar el mensaje a tu correo!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerLinkOpensRegister() {
        Login login = open();
        login.findViewById(R.id.register).performClick();
        assertEquals(Register.class.getName(), target(login));
    }
}
