/*
 * Signs a user in with Firebase email and password, then forwards to the screen picked by the
 * static `from` code. Three paths lead to that forward: a user already signed in when onCreate
 * runs, the auth-state listener active between onStart and onStop, and a successful sign-in from
 * the login button. Before leaving, each path copies the user's name, email and uid into the
 * static UserDetails fields or into SaveSharedPreference. The reset button sends a password-reset
 * email to the typed address, and the register text opens the Register screen. Exceptions raised
 * while building the screen or signing in are written under the "errores" database node.
 */
package com.brarelin.rpimentel.uniinfo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Login extends AppCompatActivity {

    EditText password;
    AutoCompleteTextView username;
    Button loginButton;
    String user,pass;
    TextView register;
    private ProgressBar progressBar;
    private FirebaseAuth mAuth ;


    /**
     * Code for the screen to open after sign-in, set by other activities before they start Login
     * (MisCarrerasActivity sets 5). It is static, so it keeps its last value for the life of the
     * process, and a later login that no caller set up goes to that same screen.
     */
    static int from=0;

    /**
     * Built in onCreate, added in onStart and removed in onStop, so it only reacts while the
     * screen is visible.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;

    private Button btnReset;
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The outer catch only turns the error into text and keeps it locally; only the inner
        // catches send reports to the database.
        try {

            //get current Firebase user
            com.google.firebase.auth.FirebaseUser user1 = FirebaseAuth.getInstance().getCurrentUser();
            // A user is still signed in from an earlier session, so the form is skipped. finish()
            // does not return from onCreate, so the listener and the view wiring below are still
            // set up.
            if(user1!=null) {
                UserDetails.username=user1.getDisplayName();
                UserDetails.correo = user1.getEmail();
                UserDetails.userId=user1.getUid();

                // Reconnects the Firebase Realtime Database client before the next screen reads
                // from it.
                FirebaseDatabase.getInstance().goOnline();
                // 1 and any unknown code go to MainActivity with CLEAR_TASK, which wipes the back
                // stack so Back cannot return to Login. 2 to 5 use only CLEAR_TOP, which brings an
                // existing instance of the target to the front and drops the activities above it.
                if (from == 1) {
                    Intent dashboard = new Intent(Login.this, MainActivity.class);
                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(dashboard);
                    finish();

                } else if (from == 2) {
                    Intent dashboard = new Intent(Login.this, CarreraActivity.class);
                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(dashboard);
                    finish();


                } else if (from == 3) {
                    Intent dashboard = new Intent(Login.this, ReservacionActivity.class);
                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(dashboard);
                    finish();
                } else if (from == 4) {
                    Intent dashboard = new Intent(Login.this, PensumDetailsActivity.class);
                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(dashboard);
                    finish();

                } else if (from == 5) {
                    Intent dashboard = new Intent(Login.this, MisCarrerasActivity.class);
                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(dashboard);
                    finish();

                } else {
                    Intent dashboard = new Intent(Login.this, MainActivity.class);
                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(dashboard);
                    finish();
                }
            }

            // Firebase calls this once when the listener is added and again on every sign-in or
            // sign-out. A user who is already signed in therefore triggers this redirect a second
            // time after onStart.
            mAuthListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {



                    com.google.firebase.auth.FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        // User is authenticated


                        UserDetails.username=user.getDisplayName();
                        UserDetails.correo = user.getEmail();
                        UserDetails.userId=user.getUid();





                        FirebaseDatabase database1 = FirebaseDatabase.getInstance(); //initialize database
                        DatabaseReference myRef1 = database1.getReference();
                        // Single read of the users entries whose userId field equals this uid.
                        // Each match stores its comercioId as text through string concatenation,
                        // so if several entries match, the last one read wins.
                        myRef1.child("users").orderByChild("userId").equalTo(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {


                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                                // A failed or denied read is only turned into text, and no
                                // comercio id is saved.
                                String errors =databaseError.toString();
                            }

                            @Override
                            public void onDataChange(DataSnapshot snapshot) {

                                if (snapshot.exists()) {


                                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {

                                        FirebaseUser firebaseUser= snapshot1.getValue(FirebaseUser.class);

                                        String idComercio=""+firebaseUser.getComercioId();



                                        // Create new preferences for storing information
                                        SaveSharedPreference.setMyComercioId(getApplicationContext(),idComercio);



                                    }



                                }

                            }
                        });




                        // This routing runs as soon as the query above is sent, without waiting
                        // for its answer. The comercio id is saved later, when the callback
                        // arrives.
                        if (from == 1) {
                            Intent dashboard = new Intent(Login.this, MainActivity.class);
                            dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(dashboard);
                            finish();

                        } else if (from == 2) {
                            Intent dashboard = new Intent(Login.this, CarreraActivity.class);
                            dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(dashboard);
                            finish();


                        } else if (from == 3) {
                            Intent dashboard = new Intent(Login.this, ReservacionActivity.class);
                            dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(dashboard);
                            finish();
                        } else if (from == 4) {
                            Intent dashboard = new Intent(Login.this, PensumDetailsActivity.class);
                            dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(dashboard);
                            finish();

                        } else if (from == 5) {
                            Intent dashboard = new Intent(Login.this, MisCarrerasActivity.class);
                            dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(dashboard);
                            finish();

                        } else {
                            Intent dashboard = new Intent(Login.this, MainActivity.class);
                            dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(dashboard);
                            finish();
                        }
                    } else {
                        // A signed-out state changes nothing, and the form stays open.
                        String noStart = "";
                    }
                }
            };

            // onStart and onStop use mAuth, so it has to be set here in onCreate.
            mAuth = FirebaseAuth.getInstance();

            try {
                register = findViewById(R.id.register);
                username = findViewById(R.id.username);
                password = findViewById(R.id.password);
                loginButton = findViewById(R.id.loginButton);
                btnReset = (Button) findViewById(R.id.btn_reset_password);
                progressBar = (ProgressBar) findViewById(R.id.progressBar);

                // Uses the username field as the reset address after trimming it. An empty field
                // shows a toast and sends nothing. The progress bar stays visible until Firebase
                // answers, and either outcome hides it.
                btnReset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String email = username.getText().toString().trim();

                        if (TextUtils.isEmpty(email)) {
                            Toast.makeText(getApplication(), "Favor escribir el correo", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        progressBar.setVisibility(View.VISIBLE);

                        mAuth.sendPasswordResetEmail(email)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Toast.makeText(Login.this, "Hemos enviado un mensaje a tu correo!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(Login.this, "NO se pudo enviar el mensaje a tu correo!", Toast.LENGTH_SHORT).show();
                                        }

                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                    }
                });

                register.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent reg = new Intent(Login.this, Register.class);
                        startActivity(reg);
                    }
                });


                // The login text is used as typed, without trimming. The username is checked
                // before the password, so at most one field error shows per tap.
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            user = username.getText().toString();
                            pass = password.getText().toString();



                            if (user.equals("")) {
                                username.setError("No puede estar vacio");
                            } else if (pass.equals("")) {
                                password.setError("No puede estar vacio");
                            } else {


                                    // The dialog blocks the form while the request runs and is
                                    // dismissed on both success and failure.
                                    final ProgressDialog pd = new ProgressDialog(Login.this);
                                    pd.setMessage("Cargando...");
                                    pd.show();
                                    mAuth.signInWithEmailAndPassword(user, pass).addOnCompleteListener(Login.this, new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(Task<AuthResult> task) {

                                            if (task.isSuccessful()) {
                                                //sign in success, update UI with the signed-in user's information

                                                pd.dismiss();

                                                com.google.firebase.auth.FirebaseUser user1 = FirebaseAuth.getInstance().getCurrentUser();
                                                // Replaces the stored username, then saves the uid,
                                                // display name and email as the last signed-in user
                                                // for later screens and services.
                                                SaveSharedPreference.clearUserName(getApplicationContext());
                                                SaveSharedPreference.setMyId(getApplicationContext(), user1.getUid());//set last id
                                                SaveSharedPreference.setMyName(getApplicationContext(), user1.getDisplayName());//set last name
                                                SaveSharedPreference.setUserName(getApplicationContext(), user1.getEmail());//set last correo

                                                FirebaseDatabase.getInstance().goOnline();

                                                // Stops the chat service; this runs before the
                                                // redirect below.
                                                stopService(new Intent(getApplicationContext(), ChatMessageService.class));


                                                //go to the screen that requested the login
                                                if (from == 1) {
                                                    Intent dashboard = new Intent(Login.this, MainActivity.class);
                                                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(dashboard);
                                                    finish();

                                                } else if (from == 2) {
                                                    Intent dashboard = new Intent(Login.this, CarreraActivity.class);
                                                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(dashboard);
                                                    finish();


                                                } else if (from == 3) {
                                                    Intent dashboard = new Intent(Login.this, ReservacionActivity.class);
                                                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(dashboard);
                                                    finish();
                                                } else if (from == 4) {
                                                    Intent dashboard = new Intent(Login.this, PensumDetailsActivity.class);
                                                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(dashboard);
                                                    finish();

                                                } else if (from == 5) {
                                                    Intent dashboard = new Intent(Login.this, MisCarrerasActivity.class);
                                                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(dashboard);
                                                    finish();

                                                } else {
                                                    Intent dashboard = new Intent(Login.this, MainActivity.class);
                                                    dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(dashboard);
                                                    finish();
                                                }

                                            }
                                            else {

                                                pd.dismiss();
                                                Toast.makeText(Login.this,"Error de usuario o contraseña!!",Toast.LENGTH_SHORT).show();

                                            }
                                        }


                                    });

                            }




                        }
                        catch (Exception error){

                            // Builds one report entry keyed by Date.toString(), which has
                            // one-second resolution. updateChildren merges it into "errores" and
                            // keeps the other entries. Two errors in the same second share a key,
                            // and the later one overwrites the earlier.
                            String stackTrace=error.toString();
                            String manufacturer = android.os.Build.MANUFACTURER;
                            String model = android.os.Build.MODEL;
                            int version = Build.VERSION.SDK_INT;
                            String versionRelease = Build.VERSION.RELEASE;
                            Map<String, Object> appsUpd1 = new HashMap<>();
                            appsUpd1.put((new Date()).toString(), stackTrace+"manufacturer "+manufacturer+" | model "+model+" |version "+version+"  |versionRelease "+versionRelease+ " Login Class");
                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(appsUpd1);
                        }

                    }
                });
            }
            catch (Exception error){

                String stackTrace=error.toString();
                String manufacturer = android.os.Build.MANUFACTURER;
                String model = android.os.Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;
                Map<String, Object> appsUpd1 = new HashMap<>();
                appsUpd1.put((new Date()).toString(), stackTrace+"manufacturer "+manufacturer+" | model "+model+" |version "+version+"  |versionRelease "+versionRelease+ " Login Class");
                FirebaseDatabase.getInstance().getReference("errores").updateChildren(appsUpd1);
            }

        }
        catch (Exception error){
            String stackTrace=error.toString();

        }

    }

    /**
     * Registering here makes Firebase call the listener at once with the current user.
     */
    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Guards against a listener that was never built because the setup in onCreate threw
        // before reaching it.
        if(mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * Requests GET_ACCOUNTS (request code 1) when it is not granted and no rationale is due. It
     * does not wait for the answer: it reads the device accounts straight away, keeps the names
     * that match EMAIL_PATTERN, and offers them as suggestions in the username field. The HashSet
     * drops duplicate names and does not keep their order.
     */
    private void addAdapterToViews() {
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.GET_ACCOUNTS)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.GET_ACCOUNTS}, 1);
        }
        Account[] accounts = AccountManager.get(this).getAccounts();
        Set<String> emailSet = new HashSet<>();
        for (Account account : accounts) {
            if (EMAIL_PATTERN.matcher(account.name).matches()) {
                emailSet.add(account.name);
            }
        }
        username.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, new ArrayList<>(emailSet)));
    }
}
