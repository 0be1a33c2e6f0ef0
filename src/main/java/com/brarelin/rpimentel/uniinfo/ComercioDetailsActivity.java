/*
 * Shows the details of the business held in the static comercio field, loads its logo from a local
 * picture cache or from the network, and offers call and reservation actions. onCreate fills the
 * text views, starts a one-shot Firebase read of online users into usersOnline, and wires up the
 * buttons. The chat branch of openDialog later reads that list, so a chat request made before the
 * read finishes sees it empty. The logo is looked up in Pictures/infouasd by a name cut from its
 * URL; when it is missing, DownloadImageTask fetches it and writes it back under the same name.
 * Many caught failures are written as one timestamp-keyed entry under the "errores" node, together
 * with device and app version details.
 */
package com.brarelin.rpimentel.uniinfo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ComercioDetailsActivity extends AppCompatActivity {


    /**
     * Static and read directly by onCreate, the dialog and the click handlers, so it must be
     * assigned before this activity is launched; every instance of the activity shares the same
     * value.
     */
    static Comercio comercio;
    TextView txtCel,txtDescripcion,txtDireccion,txtHorario,txtNombre,txtTel;
    ImageView imgCell,imgTel,imgLogo;

    FirebaseDatabase firebaseDatabase;
    DatabaseReference reference;
    /**
     * Filled by the single-value query in onCreate and read by the chat branch of openDialog to
     * pick a random userId; it stays empty until that query returns.
     */
    List<FirebaseUser> usersOnline =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comercio_details);
        txtCel = findViewById(R.id.txtCell);
        txtDescripcion = findViewById(R.id.txtdescripcion);
        txtDireccion = findViewById(R.id.txtDir);
        txtTel = findViewById(R.id.txtTel);
        txtNombre = findViewById(R.id.txtnombre);
        txtHorario = findViewById(R.id.txtHorario);
        imgCell = findViewById(R.id.imgCall2);
        imgTel = findViewById(R.id.imgCall);
        imgLogo = findViewById(R.id.imgLogo);

        // The six text views are filled straight from the comercio fields, with no formatting or
        // fallback text.
        txtCel.setText(comercio.celular);
        txtHorario.setText(comercio.horario);
        txtNombre.setText(comercio.nombre);
        txtTel.setText(comercio.telefono);
        txtDireccion.setText(comercio.direccion);
        txtDescripcion.setText(comercio.descripcion);

        // reference is kept in a field because the chat branch of openDialog runs its reservation
        // query through it.
        firebaseDatabase = FirebaseDatabase.getInstance();
        reference = firebaseDatabase.getReference();
        // Reads once, rather than as a live listener, the userEmpresaCon children whose online
        // child equals the string "true", so users who go online or offline later are not
        // reflected while this screen is open.
        reference.child("userEmpresaCon").orderByChild("online").equalTo("true").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    // Cleared before refilling so the list holds only this result.
                    usersOnline.clear();
                    try{
                        for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            // The node key is copied into userId because openDialog uses that
                            // field as ChatActivity.chatWith.
                            FirebaseUser user = snapshot.getValue(FirebaseUser.class);
                            user.userId = snapshot.getKey();
                            usersOnline.add(user);
                        }

                    }catch (Exception e){
                        // If mapping a child fails, the users added before it stay in the list and
                        // the failure goes to the errores node instead of being thrown.
                        String manufacturer = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        int version = Build.VERSION.SDK_INT;
                        String versionRelease = Build.VERSION.RELEASE;
                        Map<String,String> error= new HashMap<>();
                        int versionCode=0;
                        String versionName="";
                        // Package info is read in its own try so that, if it fails, the report is
                        // still sent with versionCode 0 and an empty versionName.
                        try{
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            versionCode  = packageInfo.versionCode;
                            versionName  = packageInfo.versionName;

                        }catch (Exception ex){
                            ex.toString();
                        }
                        // The single entry is keyed by Date.toString(), which has one-second
                        // resolution, so two reports written in the same second share a key and
                        // the later one replaces the earlier; updateChildren merges the entry into
                        // errores without touching other children.
                        error.put(new Date().toString(),e.toString()+"  "+e.getStackTrace()+" version app"+versionCode+"Version App Name"+versionName+"manufacturer "+manufacturer+" | model "+model+" |version "+version+ "  |versionRelease "+versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
                        e.toString();
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled query is ignored, which leaves usersOnline empty.
                databaseError.toString();

            }
        });

        // The reserve button is shown and wired only when tipo is exactly "proyector"; for any
        // other type it keeps its layout visibility.
        if(comercio.tipo.equals("proyector")){
            final Button btn = findViewById(R.id.btnReservar);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDialog();
                }
            });

        }

        // The logo is loaded only when urlImagen is neither null nor empty; otherwise imgLogo
        // keeps its layout image.
        if( comercio.urlImagen != null){
        if (!comercio.urlImagen.equals("")){
            boolean encontrado = false;
            String path="";

            // On Android 6.0 and later, a missing storage write permission opens PermisosActivity
            // with permiso 3, but this method does not wait for the result and goes on to scan the
            // folder at once.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermisosActivity.permiso = 3;
                    startActivity(new Intent(this, PermisosActivity.class));
                }
            }
            try {
            // The cache folder is Pictures/infouasd in public external storage, the same folder
            // onPostExecute writes to.
            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File myDir = new File(root + "/infouasd");
            Log.d("Files", "Path: " + root + "/infouasd");
            // listFiles returns null when the folder does not exist or cannot be read; then
            // nothing can match and the image is downloaded.
            File[] files = myDir.listFiles();
            if(files != null) {
                Log.d("Files", "Size: " + files.length);
                for (int i = 0; i < files.length; i++) {
                    Log.d("Files", "FileName:" + files[i].getName());
                    // The cache name is the text after the first "uploads" in the URL, cut at the
                    // first "?". For example, a URL whose remainder after "uploads" is
                    // "abc.png?alt=media" gives "abc.png". When the folder has files and the URL
                    // has no "uploads", index 1 throws and the outer catch leaves the logo
                    // unloaded.
                    String[] nombreCompletoArchivo = comercio.getUrlImagen().split("uploads")[1].split("\\?");
                    // Names in one folder are unique, so at most one file matches and its absolute
                    // path is kept.
                    if (files[i].getName().equals(nombreCompletoArchivo[0].toString())) {
                        encontrado = true;
                        path = files[i].getAbsolutePath();
                    }
                }
            }
            // With no match, the logo is fetched in the background; DownloadImageTask shows it and
            // stores a copy so the next visit finds it here.
            if(!encontrado){
                new DownloadImageTask((ImageView) findViewById(R.id.imgLogo))
                        .execute(comercio.getUrlImagen());
            }else{
                File imgFile =  new File(path);

                // exists is checked again before decoding, so a file removed after the scan is
                // simply not shown.
                if(imgFile.exists()){

                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    ImageView myImage = findViewById(R.id.imgLogo);

                    myImage.setImageBitmap(myBitmap);

                }
            }
            }catch (Exception e){e.toString();}

        }

        }

        // Tapping the cell icon calls celular directly with ACTION_CALL, which needs the
        // CALL_PHONE permission that isPermissionGranted checks.
        imgCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // A null or empty number does nothing and shows no message.
                    if(comercio.celular==null||comercio.celular.equals("")){
                        return;
                    }

                    if (isPermissionGranted()) {
                        try {
                            // The number is appended to "tel:" exactly as stored, with no cleanup
                            // of spaces or symbols.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + comercio.celular));
                            try {
                                // Failures to start the call, such as no activity able to handle
                                // ACTION_CALL, are reported to errores rather than shown to the
                                // user.
                                startActivity(intent);
                            }catch (Exception e){
                                String manufacturer = Build.MANUFACTURER;
                                String model = Build.MODEL;
                                int version = Build.VERSION.SDK_INT;
                                String versionRelease = Build.VERSION.RELEASE;
                                Map<String, String> error = new HashMap<>();
                                int versionCode = 0;
                                String versionName = "";
                                try {
                                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    versionCode = packageInfo.versionCode;
                                    versionName = packageInfo.versionName;

                                } catch (Exception ex) {
                                    ex.toString();
                                }
                                error.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionCode + "Version App Name" + versionName + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                                FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
                                e.toString();
                            }
                        }catch (Exception e){
                            e.toString();
                            String manufacturer = Build.MANUFACTURER;
                            String model = Build.MODEL;
                            int version = Build.VERSION.SDK_INT;
                            String versionRelease = Build.VERSION.RELEASE;
                            Map<String,String> error= new HashMap<>();
                            int versionCode=0;
                            String versionName="";
                            try{
                                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                versionCode  = packageInfo.versionCode;
                                versionName  = packageInfo.versionName;

                            }catch (Exception ex){
                                ex.toString();
                            }
                            error.put(new Date().toString(),e.toString()+"  "+e.getStackTrace()+" version app"+versionCode+"Version App Name"+versionName+"manufacturer "+manufacturer+" | model "+model+" |version "+version+ "  |versionRelease "+versionRelease);
                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
                        }
                    } else {
                        // Without permission, PermisosActivity is opened with permiso 1, and this
                        // handler ends without placing the call.
                        PermisosActivity.permiso=1;
                        Intent intent = new Intent(ComercioDetailsActivity.this, PermisosActivity.class);
                        startActivity(intent);
                    }

                }catch (Exception e){e.toString();
                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;
                    int version = Build.VERSION.SDK_INT;
                    String versionRelease = Build.VERSION.RELEASE;
                    Map<String,String> error= new HashMap<>();
                    int versionCode=0;
                    String versionName="";
                    try{
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionCode  = packageInfo.versionCode;
                        versionName  = packageInfo.versionName;

                    }catch (Exception ex){
                        ex.toString();
                    }
                    error.put(new Date().toString(),e.toString()+"  "+e.getStackTrace()+" version app"+versionCode+"Version App Name"+versionName+"manufacturer "+manufacturer+" | model "+model+" |version "+version+ "  |versionRelease "+versionRelease);
                    FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);}
            }
        });


        // Same flow as the cell icon, using telefono instead of celular. Each handler keeps its
        // own copy of the report code, so a change to the report format has to be made in every
        // catch block.
        imgTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(comercio.telefono==null||comercio.telefono.equals("")){
                        return;
                    }

                    if (isPermissionGranted()) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + comercio.telefono));
                            try {
                                startActivity(intent);
                            }catch (Exception e){
                                e.toString();
                                String manufacturer = Build.MANUFACTURER;
                                String model = Build.MODEL;
                                int version = Build.VERSION.SDK_INT;
                                String versionRelease = Build.VERSION.RELEASE;
                                Map<String,String> error= new HashMap<>();
                                int versionCode=0;
                                String versionName="";
                                try{
                                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    versionCode  = packageInfo.versionCode;
                                    versionName  = packageInfo.versionName;

                                }catch (Exception ex){
                                    ex.toString();
                                }
                                error.put(new Date().toString(),e.toString()+"  "+e.getStackTrace()+" version app"+versionCode+"Version App Name"+versionName+"manufacturer "+manufacturer+" | model "+model+" |version "+version+ "  |versionRelease "+versionRelease);
                                FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);}
                        }catch (Exception e){
                            e.toString();
                            String manufacturer = Build.MANUFACTURER;
                            String model = Build.MODEL;
                            int version = Build.VERSION.SDK_INT;
                            String versionRelease = Build.VERSION.RELEASE;
                            Map<String,String> error= new HashMap<>();
                            int versionCode=0;
                            String versionName="";
                            try{
                                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                versionCode  = packageInfo.versionCode;
                                versionName  = packageInfo.versionName;

                            }catch (Exception ex){
                                ex.toString();
                            }
                            error.put(new Date().toString(),e.toString()+"  "+e.getStackTrace()+" version app"+versionCode+"Version App Name"+versionName+"manufacturer "+manufacturer+" | model "+model+" |version "+version+ "  |versionRelease "+versionRelease);
                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
                        }
                    } else {
                        PermisosActivity.permiso=1;
                        Intent intent = new Intent(ComercioDetailsActivity.this, PermisosActivity.class);
                        startActivity(intent);
                    }

                }catch (Exception e){e.toString();
                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;
                    int version = Build.VERSION.SDK_INT;
                    String versionRelease = Build.VERSION.RELEASE;
                    Map<String,String> error= new HashMap<>();
                    int versionCode=0;
                    String versionName="";
                    try{
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionCode  = packageInfo.versionCode;
                        versionName  = packageInfo.versionName;

                    }catch (Exception ex){
                        ex.toString();
                    }
                    error.put(new Date().toString(),e.toString()+"  "+e.getStackTrace()+" version app"+versionCode+"Version App Name"+versionName+"manufacturer "+manufacturer+" | model "+model+" |version "+version+ "  |versionRelease "+versionRelease);
                    FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);}
            }
        });
    }

    /**
     * Returns whether CALL_PHONE may be used. Below Android 6.0 permissions are granted at install
     * time, so true is returned without a check.
     */
    public  boolean isPermissionGranted() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG","Permission is granted");
                return true;
            } else {
                return false;
            }
        }
        else {
            Log.v("TAG","Permission is granted");
            return true;
        }
    }


    /**
     * Builds the reservation choice dialog on the alert_dialog layout; any failure while building
     * or showing it is reported to errores without version details.
     */
    public void openDialog() {
        try
        {
            final Dialog dialog = new Dialog(ComercioDetailsActivity.this);
            dialog.setContentView(R.layout.alert_dialog);
            dialog.setTitle("Solicitar Reservación");

            TextView text = dialog.findViewById(R.id.dialog_title);
            text.setText("Solicitar Reservación");

            TextView text2 = dialog.findViewById(R.id.dialog_info);
            text2.setText("Puedes escribir en nuestro Chat o llenar la solicitud automática para la reservacion");

            // The dialog_cancel button serves as the automatic-request option, and dialog_ok below
            // serves as the chat option.
            Button dialogButton = dialog.findViewById(R.id.dialog_cancel);
            dialogButton.setText("Automático");
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ReservacionActivity receives the business id and name through static fields,
                    // so they must be set before startActivity. This activity finishes, so Back
                    // does not return to it.
                    ReservacionActivity.comercioId=String.valueOf(comercio.getId());
                    ReservacionActivity.comercio=comercio.getNombre();
                    finish();
                    startActivity(new Intent(ComercioDetailsActivity.this, ReservacionActivity.class));
                }
            });
            Button dialogButton2 = dialog.findViewById(R.id.dialog_ok);
            dialogButton2.setText("Por Chat");
            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat is offered only when the stored comercio id is empty or "0"; any
                    // other value shows a toast and cancels the dialog.
                    final String comercioId = SaveSharedPreference.getMyComercioId(getApplicationContext());
                    if (comercioId.equals("") || comercioId.equals("0")) {
                        // Looks up once the reservations whose cliente_id equals the stored user
                        // id, to decide between reopening an existing chat and starting a new one.
                        reference.child("reservaciones").orderByChild("cliente_id").equalTo(SaveSharedPreference.getMyId(getApplicationContext())).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    try{
                                        // Both estado branches set the chat partner to the
                                        // reservation's empleado_id and return right after
                                        // starting ChatActivity, so the first reservation that
                                        // reaches either branch decides the partner.
                                        for (DataSnapshot issue : dataSnapshot.getChildren()) {
                                            Reservacion res = issue.getValue(Reservacion.class);
                                            if(res.estado!=null) {
                                                if (res.estado.equals("Finalizada")) {
                                                    if (res.estado.equals("Cancelada")) {
                                                        continue;
                                                    }
                                                }
                                                //ya tiene chat iniciado.
                                                ChatActivity.chatWith = res.empleado_id;
                                                ChatActivity.chatWithName = comercio.getNombre();
                                                ChatActivity.myId = SaveSharedPreference.getMyId(getApplicationContext());
                                                ChatActivity.myName = SaveSharedPreference.getMyName(getApplicationContext());
                                                startActivity(new Intent(ComercioDetailsActivity.this, ChatActivity.class));
                                                return;
                                            }else{
                                                ChatActivity.chatWith = res.empleado_id;
                                                ChatActivity.chatWithName = comercio.getNombre();
                                                ChatActivity.myId = SaveSharedPreference.getMyId(getApplicationContext());
                                                ChatActivity.myName = SaveSharedPreference.getMyName(getApplicationContext());
                                                startActivity(new Intent(ComercioDetailsActivity.this, ChatActivity.class));
                                                return;
                                            }
                                        }
                                    }catch (Exception ex){ex.toString();
                                        // Mapping errors in the reservation list are reported
                                        // without app version details.
                                        String manufacturer = Build.MANUFACTURER;
                                        String model = Build.MODEL;
                                        int version = Build.VERSION.SDK_INT;
                                        String versionRelease = Build.VERSION.RELEASE;
                                        Map<String,String> error= new HashMap<>();
                                        error.put(new Date().toString(),ex.toString()+"  "+ex.getStackTrace()+"manufacturer "+manufacturer+" | model "+model+" |version "+version+ "  |versionRelease "+versionRelease);
                                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
                                    }
                                } else {
                                    //NO TIENE CHAT INICIADO
                                    if(usersOnline.size()==0){
                                        // With no online users loaded, a fixed user id written in
                                        // the code becomes the chat partner.
                                        ChatActivity.chatWith ="t5CMkb8kg5Zj2aKiU6hw5Cb8SAr1";
                                    }else{
                                        // Otherwise a uniformly random entry of usersOnline is
                                        // chosen; nextInt(size) returns 0 to size-1, so 3 users
                                        // give index 0, 1 or 2.
                                        ChatActivity.chatWith = usersOnline.get(new Random().nextInt(usersOnline.size())).userId;
                                    }
                                    ChatActivity.chatWithName=comercio.getNombre();
                                    // A signed-in user id from preferences takes priority. Without
                                    // one, the chat runs as "Anónimo" under a stored reference id
                                    // that is created once and reused on later visits.
                                    if(!SaveSharedPreference.getMyId(getApplicationContext()).equals("")){
                                        ChatActivity.myId=SaveSharedPreference.getMyId(getApplicationContext());
                                        ChatActivity.myName=SaveSharedPreference.getMyName(getApplicationContext());
                                    }else{
                                        if(!SaveSharedPreference.getRefChat(getApplicationContext()).equals("")){
                                            ChatActivity.myId = SaveSharedPreference.getRefChat(getApplicationContext());
                                            ChatActivity.myName="Anónimo";
                                        }else {
                                            // The new id is the current time in whole seconds,
                                            // taken modulo Integer.MAX_VALUE and written as a
                                            // decimal string. For example, 5,000,000 ms gives
                                            // "5000"; the modulo only changes the value once the
                                            // seconds pass 2,147,483,647.
                                            ChatActivity.myId = "" + ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
                                            ChatActivity.myName = "Anónimo";
                                            // Stored with setRefChat so the next anonymous chat
                                            // reuses this id instead of creating another;
                                            // ChatMessageService is stopped right after.
                                            SaveSharedPreference.setRefChat(getApplicationContext(), ChatActivity.myId);
                                            stopService(new Intent(getApplicationContext(), ChatMessageService.class));
                                        }
                                    }
                                    // Unlike the existing-chat branch, this branch also finishes
                                    // the details activity after opening the chat.
                                    startActivity(new Intent(ComercioDetailsActivity.this, ChatActivity.class));
                                    finish();
                                }
                            }
                            // A cancelled reservation query does nothing, so no chat opens.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });

                    } else {
                        // Shown when the stored comercio id is set to a value other than empty or
                        // "0"; the dialog is then closed with cancel.
                        Toast.makeText(getApplicationContext() ,"No puedes Escribir por chat", Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }

                }
            });
            dialog.show();
        }catch (Exception e){
            e.toString();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            Map<String,String> error= new HashMap<>();
            error.put(new Date().toString(),e.toString()+"manufacturer "+manufacturer+" | model "+model+" |version "+version+ "  |versionRelease "+versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
        }

    }

    /**
     * Downloads a bitmap off the UI thread. On success it shows the bitmap in bmImage and saves it
     * as a PNG in the cache folder, under the name onCreate searches for.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Set in doInBackground and read in onPostExecute to derive the file name; AsyncTask runs
         * onPostExecute after doInBackground, so the value is already there.
         */
        String urldisplay;
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only the first URL is used; any failure to open or decode leaves null as the result.
         */
        protected Bitmap doInBackground(String... urls) {
            urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // try-with-resources closes the stream whether or not decoding succeeds; decodeStream
            // returns null for data it cannot decode.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        /**
         * Runs on the UI thread. A null result leaves the image view as it was and writes nothing.
         */
        protected void onPostExecute(Bitmap result) {
            try{
                if(result!=null) {
                    try {
                        // The bitmap is shown before the file name is derived, so a URL without
                        // "uploads" still displays the logo even though no copy is saved.
                        bmImage.setImageBitmap(result);
                        String[] nombreCompletoArchivo = urldisplay.split("uploads")[1].split("\\?");
                        String root = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).toString();
                        File myDir = new File(root + "/infouasd");
                        // The file name comes from the same split used in onCreate, so a saved
                        // copy is found there on the next visit.
                        File file = new File(myDir, nombreCompletoArchivo[0]);
                        // If the resolved name would place the file outside infouasd, for example
                        // a name containing "../", nothing is saved.
                        if (!file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator)) {
                            return;
                        }
                        // mkdirs creates Pictures/infouasd on the first save; a folder that cannot
                        // be created shows up as FileNotFoundException when the stream is opened
                        // below.
                        file.getParentFile().mkdirs();

                        // createNewFile is tried only when the file is absent; an existing file
                        // with the same name is overwritten by the stream below.
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (Exception e) {
                                e.toString();
                            }
                        }

                        OutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(file);
                            // PNG is lossless, so the quality argument 100 does not change the
                            // output.
                            result.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            // The stream is closed in finally even when compress throws, and a
                            // failure while closing is ignored.
                            if (fOut != null) {
                                try {
                                    fOut.close();
                                } catch (IOException e) {
                                    e.toString();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.toString();
                    }

                }

            }catch (Exception en){en.toString();}

        }
    }
}
