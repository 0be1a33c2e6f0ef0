/*
 * Sign-up screen that checks the form fields one at a time and creates a Firebase Authentication
 * account from the email and password. On success it sets the display name, saves the new user's
 * id, name and email through SaveSharedPreference, and writes a FirebaseUser record under
 * users/<uid> in the Realtime Database. It then opens the screen chosen by Login.from and
 * finishes. An auth-state listener, attached in onStart and removed in onStop, copies the
 * signed-in user's email, uid and display name into UserDetails. If setup in onCreate throws, a
 * report with device and app version details is written under the errores node.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Register extends AppCompatActivity {

    /**
     * Assigned only after sign-up succeeds; reference is the database root, and the users/<uid>
     * record is written from it.
     */
    FirebaseDatabase firebaseDatabase;
    DatabaseReference reference;
    /**
     * Form values are read again on each button press; the completion callback reads Snombre, Stel
     * and user as they stand when it runs.
     */
    String Snombre,Stel,Spass2,user,pass;
    EditText username,nombre,tel,password2,password;
    Button registerButton;
    TextView login;
    /**
     * Set in onCreate; onStart and onStop use it to attach and detach mAuthListener.
     */
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        try{
        // Runs whenever the signed-in user changes while attached; with a user present it
        // refreshes the static UserDetails fields, otherwise it leaves them as they were.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                com.google.firebase.auth.FirebaseUser user = firebaseAuth.getCurrentUser();
                if(user != null){
                    UserDetails.correo = user.getEmail();
                    UserDetails.userId = user.getUid();
                    UserDetails.username = user.getDisplayName();
                }
                else{
                    System.out.print("");
                }
            }
        };

        username = (EditText) findViewById(R.id.username);
        nombre = (EditText) findViewById(R.id.txtnombre);
        tel = (EditText) findViewById(R.id.tel);
        password2 = (EditText) findViewById(R.id.password2);
        password = (EditText) findViewById(R.id.password);
        registerButton = (Button) findViewById(R.id.registerButton);
        login = (TextView) findViewById(R.id.login);

        // Must be assigned before onStart runs, because onStart calls addAuthStateListener on it.
        mAuth = FirebaseAuth.getInstance();

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Register.this,Login.class));
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user = username.getText().toString();
                pass = password.getText().toString();
                Snombre = nombre.getText().toString();
                Stel = tel.getText().toString();
                Spass2 = password2.getText().toString();

                // The checks run in a fixed order and only the first failing one sets an error, so
                // an empty name hides a bad email until the name is fixed; "Ana Paz" has 7
                // characters and a space, so it passes the first three name checks.
                if (Snombre.equals("")) {
                    nombre.setError("No puede estar vacío");
                } else if(!Snombre.contains(" ")){
                    nombre.setError("Debe colocar el apellido");
                }
                else if (Snombre.length()<5) {
                    nombre.setError("Nombre Incorrecto");
                }
                else if (user.equals("")) {
                    username.setError("No puede estar vacío");
                }else if(Snombre.toLowerCase().trim().replace(" ","").contains("uniinfo")||
                        Snombre.toLowerCase().trim().replace(" ","").contains("infouni"))
                {
                    // The reserved-name test lowercases, trims and removes spaces first, so "Uni
                    // Info" becomes "uniinfo" and is rejected.
                    nombre.setError("No puede usar este nombre");
                }
                else if (user.length()<7) {
                    // Seven characters is the minimum before the email format is checked at all.
                    username.setError("7 caractes mínimo");
                } else if (!isValidEmail(user)) {
                    username.setError("Email no válido!");
                } else if (Stel.equals("")) {
                    tel.setError("No puede estar vacío");
                } else if (!isValidMobile(Stel)){
                    tel.setError("Teléfono no válido!");
                }
                else if (pass.equals("")) {
                    // The password is checked for emptiness and length before the confirmation
                    // field, and the confirmation must equal it exactly.
                    password.setError("No puede estar vacío");
                }else if (pass.length()<7) {
                    password.setError("7 caractes mínimo");
                }
                else if (Spass2.equals("")) {
                    password2.setError("No puede estar vacío");
                } else if (!Spass2.equals(pass)) {
                    password2.setError("Contraseñas no coinciden!");
                }
                else {

                    // Shown while the account request is pending and dismissed in both branches of
                    // the completion callback.
                    final ProgressDialog pd = new ProgressDialog(Register.this);
                    pd.setMessage("Cargando...");
                    pd.show();

                    // Passing the activity scopes the listener to it, so the Tasks API removes it
                    // when the activity stops.
                    mAuth.createUserWithEmailAndPassword(user, pass)
                            .addOnCompleteListener(Register.this, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    // Every failure gets the same message, which suggests the
                                    // email may already exist, whatever the actual cause was.
                                    if (!task.isSuccessful()) {
                                        pd.dismiss();
                                        Toast.makeText(Register.this, "Error al registrarse!! \n" +
                                                "Pueda que el correo ya exista.", Toast.LENGTH_LONG).show();
                                    } else {

                                        pd.dismiss();

                                        try {
                                            firebaseDatabase = FirebaseDatabase.getInstance();
                                            // After a successful create, Firebase signs the new
                                            // account in, so getCurrentUser returns it here.
                                            com.google.firebase.auth.FirebaseUser User = FirebaseAuth.getInstance().getCurrentUser();
                                            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                                    .setDisplayName(Snombre).build();
                                            // The profile update is not awaited; the name is also
                                            // saved locally with setMyName below, so that copy
                                            // does not depend on it finishing.
                                            User.updateProfile(profileUpdates);
                                            reference = firebaseDatabase.getReference();
                                            // Old saved values are cleared before the new id, name
                                            // and email are stored.
                                            SaveSharedPreference.clearUserName(getApplicationContext());
                                            SaveSharedPreference.setMyId(getApplicationContext(), User.getUid());
                                            SaveSharedPreference.setMyName(getApplicationContext(), Snombre);
                                            SaveSharedPreference.setUserName(getApplicationContext(), User.getEmail());

                                            // The record uses the email typed in the form and the
                                            // new uid; the saved token is attached before the
                                            // write.
                                            FirebaseUser me = new FirebaseUser("false", Stel, Snombre, user,  User.getUid(), 0L);
                                            me.token = SaveSharedPreference.getToken(getApplicationContext());
                                            // The chat service is stopped before the new user's
                                            // record is written.
                                            stopService(new Intent(getApplicationContext(), ChatMessageService.class));
                                            // setValue replaces whatever was stored at
                                            // users/<uid>.
                                            reference.child("users").child(User.getUid()).setValue(me);


                                            // Login.from picks the destination: 2 goes to Carrera,
                                            // 3 to Reservacion, 4 to PensumDetails, 5 to
                                            // MisCarreras, and 1 or any other value goes to
                                            // MainActivity. In every case FLAG_ACTIVITY_CLEAR_TOP
                                            // is set and finish removes this screen.
                                            if (Login.from == 1) {
                                                Intent Info = new Intent(Register.this, MainActivity.class);
                                                Info.setFlags(Info.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(Info);
                                                finish();
                                            } else if (Login.from == 2) {
                                                Intent Info = new Intent(Register.this, CarreraActivity.class);
                                                Info.setFlags(Info.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(Info);
                                                finish();
                                            } else if (Login.from == 3) {
                                                Intent Info = new Intent(Register.this, ReservacionActivity.class);
                                                Info.setFlags(Info.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(Info);
                                                finish();
                                            } else if (Login.from == 4) {
                                                Intent Info = new Intent(Register.this, PensumDetailsActivity.class);
                                                Info.setFlags(Info.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(Info);
                                                finish();
                                            } else if (Login.from == 5) {
                                                Intent Info = new Intent(Register.this, MisCarrerasActivity.class);
                                                Info.setFlags(Info.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(Info);
                                                finish();
                                            } else {
                                                Intent Info = new Intent(Register.this, MainActivity.class);
                                                Info.setFlags(Info.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(Info);
                                                finish();
                                            }

                                            User.toString();
                                        } catch (Exception e) {
                                            e.toString();
                                        }
                                    }
                                }
                            });
                }
            }
        });
        }
        catch (Exception e){
            e.toString();

            // Device details are collected for the error report stored below.
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            Map errorNew = new HashMap();
            PackageInfo pInfo = null;
            int versionCodeA = 0;
            String versionNameA = "";
            try {
                // If the package lookup fails, the report carries versionCodeA 0 and an empty
                // versionNameA.
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCodeA = pInfo.versionCode;
                versionNameA = pInfo.versionName;

            } catch (Exception nfe) {
                nfe.toString();
            }

            // Fecha mes dia año . hora
            errorNew.put(String.valueOf(new Date().toString()), e.toString()+"  "+e.getStackTrace()
                    +" version app" + versionCodeA +""+"Version App Name" + versionNameA +
                    "manufacturer "+manufacturer+" | "+
                    "model "+model+" | "+"version "+version+"  |"+"versionRelease "+versionRelease);

            // updateChildren adds or replaces only the one key in errorNew, which is the current
            // time as a string, and leaves earlier reports under errores in place.
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(errorNew);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is active only between onStart and onStop.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Guard before detaching; onCreate assigns mAuthListener as its first step.
        if(mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    //Verificar email
    private boolean isValidEmail(String user) {
        return !TextUtils.isEmpty(user) && Patterns.EMAIL_ADDRESS.matcher(user).matches();
    }
    //Verificar Teléfono
    private boolean isValidMobile(String phone) {
        // Both the phone pattern and a length of 10 to 20 characters must hold, so "809-555-1234"
        // (12 characters) passes and "12345" fails on length.
        return android.util.Patterns.PHONE.matcher(phone).matches() && phone.length()>=10 && phone.length()<=20;
    }

}
