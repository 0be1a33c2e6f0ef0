/*
 * Shows one curriculum held in the static field pensum: its text fields, its list of subjects and
 * a preview that comes either from a local cache folder or from the network. The add button copies
 * pensum into the signed-in user's "carrera" node in Firebase Realtime Database if no entry exists
 * there yet, or sends the user to Login when nobody is signed in. The download button runs
 * DownloadTask, which streams the file into the public Downloads folder while mProgressDialog and
 * a wake lock are active, then registers it with DownloadManager. DownloadImageTask fetches a
 * missing preview and writes it into the cache, so later openings read it from disk. Caught
 * exceptions are written as one entry under "errores", keyed by the current date string, with
 * device and app version details.
 */
package com.brarelin.rpimentel.uniinfo;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PensumDetailsActivity extends AppCompatActivity {

    /**
     * Static, so it has to be assigned before this activity starts. onCreate dereferences it
     * without a null check, so a null value ends up in the catch block that reports to "errores".
     * The button listeners read it again on each click, so they act on whatever it holds at that
     * moment.
     */
    static Pensum pensum;
    ListView asignaturas;

    /**
     * Rebuilt on every onCreate from pensum.asignaturas and attached to the subjects list.
     */
    static ArrayAdapter<Asignatura> adapter;
    /**
     * Built in onCreate and driven by DownloadTask, which shows it, updates it and dismisses it.
     * Its cancel listener is replaced on every download click, so cancelling the dialog cancels
     * the most recently started task.
     */
    ProgressDialog mProgressDialog;
    /**
     * Set by DownloadTask.doInBackground to the target file and read in its onPostExecute to
     * register the download; it stays null until a download gets that far.
     */
    File downloaded = null;
    ScrollView myScrollView;
    FirebaseDatabase firebaseDatabase;
    com.google.firebase.auth.FirebaseUser firebaseUser = null;
    /**
     * Set on each add click and read back inside that click's single-value listener to write the
     * pensum.
     */
    DatabaseReference reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Declared outside the try so the catch block can fill it from the package info.
        String versionPersonal = "";

        super.onCreate(savedInstanceState);
        try {
            // Set on the static adapter field before the adapter is created at the end of this try
            // block.
            AsignaturaAdapter.from = 2;
            mProgressDialog = new ProgressDialog(PensumDetailsActivity.this);
            mProgressDialog.setMessage("Descargando...");
            // Starts indeterminate; onProgressUpdate switches it to a 0 to 100 bar once the server
            // reports a content length. Because it is cancelable, back or an outside tap fires the
            // cancel listener installed at download time.
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
            setContentView(R.layout.activity_pensum_details);
            TextView title = findViewById(R.id.txtnombre2);
            TextView txtfacultad = findViewById(R.id.facultad);
            TextView txtuniversidad = findViewById(R.id.universidad);
            TextView txtmaterias = findViewById(R.id.materias);
            TextView txtcreditos = findViewById(R.id.creditos);
            TextView txtdescripcion = findViewById(R.id.txtdescripcion);
            ImageView img = findViewById(R.id.imageView);
            myScrollView = findViewById(R.id.myScrollView);
            ListView dataList = findViewById(R.id.asignaturas);

            // The subjects list sits inside a ScrollView. On every touch the ScrollView is told
            // not to intercept, so the list scrolls itself. Returning false leaves the event for
            // the ListView's own handling.
            dataList.setOnTouchListener(new ListView.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stop Scrollview
                    myScrollView.requestDisallowInterceptTouchEvent(true);
                    // Interception is handed back to the ScrollView only on ACTION_UP, when the
                    // finger lifts.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        myScrollView.requestDisallowInterceptTouchEvent(false);
                    }

                    return false;
                }
            });

            Button btnDownload = findViewById(R.id.button2);
            final Button btnAgregar = findViewById(R.id.button3);
            btnAgregar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up carrera/<uid>/<pensum.id>; for uid "abc" and id 7 the path is
                    // carrera/abc/7. The "" concatenation turns the id into a child key.
                    firebaseDatabase = FirebaseDatabase.getInstance();
                    firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firebaseUser != null) {
                        reference = firebaseDatabase.getReference().child("carrera").child(firebaseUser.getUid()).child(pensum.id + "");
                        reference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // getValue yields null when nothing is stored at the path, which
                                // is the only case where the pensum is written. Any existing entry
                                // leads to the "already added" toast instead.
                                Carrera carr = dataSnapshot.getValue(Carrera.class);
                                if (carr == null) {
                                    reference.setValue(pensum);
                                    Toast.makeText(PensumDetailsActivity.this.getApplicationContext(), "Se agrego el Pensum a tu lista de carreras", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(PensumDetailsActivity.this.getApplicationContext(), "Este Pensum ya ha sido agregado previamente.", Toast.LENGTH_LONG).show();

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                                String message = error.toString();
                            }
                        });
                    } else {
                        // No signed-in user: Login is started with CLEAR_TOP, so any Login already
                        // in the task comes forward with the activities above it removed. This
                        // screen finishes, leaving it off the back stack.
                        Login.from = 4;
                        Intent startActivity = new Intent(PensumDetailsActivity.this, Login.class);
                        startActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startActivity);
                        PensumDetailsActivity.this.finish();
                    }
                }
            });
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs both pensum and a non-null URL. The storage permission call comes
                    // before the empty-string check, so it runs even when the URL is empty.
                    if (pensum != null && pensum.getUrlImagen() != null) {
                        NotificacionActivity.verifyStoragePermissions(PensumDetailsActivity.this);
                        if (!pensum.getUrlImagen().equals("")) {
                            // A new task is created on each click, and the cancel listener set
                            // right after execute points at this task.
                            final DownloadTask downloadTask = new DownloadTask(PensumDetailsActivity.this);
                            downloadTask.execute(pensum.getUrlImagen());
                            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    downloadTask.cancel(true); //cancel the task
                                }
                            });
                        }
                    }
                }
            });
            if (pensum.nombre.equals("")) {
                System.out.print("");
            }

            // The cache file name comes from the image URL: the text after the first "pensum", up
            // to the first "?". For example, ".../o/pensum123.png?alt=media" gives "123.png", so
            // the cache file is "pensum123.png". A URL without "pensum" gives no such name, so it
            // is never looked up in the cache, and onPostExecute shows its image without storing it.
            if (pensum.urlImagen != null && !pensum.urlImagen.equals("")) {
                // isImg picks between an image preview, taken from the cache or the network, and a
                // fixed PDF icon.
                if (pensum.isImg) {
                    // Same folder that DownloadImageTask.onPostExecute writes into, so a fetched
                    // preview is found here next time.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/uniinfo/media";
                    Log.d("Files", "Path: " + path);
                    File directory = new File(path);
                    File[] files = directory.listFiles();
                    boolean found = false;
                    String global = "";
                    // listFiles returns null when the directory is missing or unreadable. That
                    // case counts as not found, as does a URL without "pensum".
                    if (files != null && pensum.urlImagen.split("pensum").length > 1) {
                        // Every file in the folder is compared with the expected cache name. found
                        // stays true once any name matches, and global keeps the path of the last
                        // match.
                        for (int i = 0; i < files.length; i++) {
                            Log.d("Files", "FileName:" + files[i].getName());
                            String[] arrSplit = pensum.urlImagen.split("pensum");
                            String[] arrSplit_2 = arrSplit[1].split("\\?");
                            if (files[i].getName().equals("pensum" + arrSplit_2[0].toString())) {
                                found = true;
                                global = files[i].getAbsolutePath();
                            }
                        }
                    }

                    // Not cached: the image is fetched off the main thread, and that task stores
                    // it in the folder on success.
                    if (found == false) {
                        new DownloadImageTask((ImageView) findViewById(R.id.imageView))
                                .execute(pensum.urlImagen);
                    } else {
                        File imgFile = new File(global);
                        // The file is checked again before decoding, and nothing is set on the
                        // ImageView when it is gone.
                        if (imgFile.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            ImageView myImage = findViewById(R.id.imageView);
                            myImage.setImageBitmap(myBitmap);
                        }
                    }
                }
                else {
                    // Non-image pensums show a PDF icon. The empty listener makes the view
                    // clickable, but a tap does nothing.
                    ImageView myImage = findViewById(R.id.imageView);
                    myImage.setImageResource(R.drawable.ic_picture_as_pdf_black_24dp);
                    myImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                }
            }


            title.setText(pensum.getNombre());
            txtuniversidad.setText(pensum.getUniversidad());
            // The "" concatenation passes these values to setText as text; if they are ints,
            // passing them bare would pick setText's resource-id overload.
            txtmaterias.setText(pensum.getMaterias() + "");
            txtcreditos.setText(pensum.getCreditos() + "");
            txtdescripcion.setText(pensum.getDescripcion());
            txtfacultad.setText(pensum.facultad);

            // Builds the subjects list from pensum.asignaturas; the result goes into the static
            // field and into the ListView.
            adapter = new AsignaturaAdapter(this, R.layout.asignaturalay, pensum.asignaturas);
            dataList.setAdapter(adapter);

        } catch (Exception ex) {
            // Any failure during setup lands here, and the report is sent instead of the screen
            // being filled.
            String error = ex.toString();
            final String modelPhone = Build.MANUFACTURER;
            final String tempModel = Build.MODEL;
            final int tempVersion = Build.VERSION.SDK_INT;
            final String versionRelease = Build.VERSION.RELEASE;
            Map<String, java.lang.Object> childUpdate = new HashMap<>();
            int versionApp = 0;
            // Kept in its own try, so a failed lookup still sends the report, with versionApp 0
            // and an empty name.
            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                versionApp = pInfo.versionCode;
                versionPersonal = pInfo.versionName;
            } catch (Exception e) {
                e.toString();
            }
            // The key is Date.toString(), which only has second resolution. updateChildren merges
            // keys, so two reports made in the same second under the same key replace each other.
            childUpdate.put(new Date().toString(), error + "  " + ex.getStackTrace() + " version app" + versionApp + "Version App Name" + versionPersonal + "manufacturer " + modelPhone + " | model " + tempModel + " |version " + tempVersion + "  |versionRelease " + versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(childUpdate);
        }

    }

    /**
     * Fetches a bitmap on a background thread, then shows it on the main thread and stores it in
     * the cache folder that onCreate searches.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                // decodeStream returns null for data it cannot decode without throwing. Then
                // nothing is reported, and onPostExecute neither shows nor stores anything.
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", "" + e.getMessage());
                e.printStackTrace();
                final String modelPhone = Build.MANUFACTURER;
                final String tempModel = Build.MODEL;
                final int tempVersion = Build.VERSION.SDK_INT;
                final String versionRelease = Build.VERSION.RELEASE;
                Map<String, java.lang.Object> childUpdate = new HashMap<>();
                int versionApp = 0;
                String versionPersonal = "";
                try {
                    PackageInfo pInfo = PensumDetailsActivity.this.getPackageManager().getPackageInfo(PensumDetailsActivity.this.getPackageName(), 0);
                    versionApp = pInfo.versionCode;
                    versionPersonal = pInfo.versionName;
                } catch (Exception ex) {
                    ex.toString();
                }
                childUpdate.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionApp + "Version App Name" + versionPersonal + "manufacturer " + modelPhone + " | model " + tempModel + " |version " + tempVersion + "  |versionRelease " + versionRelease);
                // Sent from the background thread. mIcon11 stays null, so onPostExecute does
                // nothing.
                FirebaseDatabase.getInstance().getReference("errores").updateChildren(childUpdate);
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            // A null bitmap leaves the ImageView unchanged and writes nothing to the cache.
            if (result != null) {
                bmImage.setImageBitmap(result);
                // Same naming rule as onCreate. For ".../pensum123.png?alt=media" the file is
                // /uniinfo/media/pensum123.png, matching what the next onCreate looks for.
                String[] arrSplit = pensum.urlImagen.split("pensum");
                // A URL without "pensum" has no cache name; its image is shown but not stored.
                if (arrSplit.length < 2) return;
                String[] arrSplit_2 = arrSplit[1].split("\\?");
                String root = Environment.getExternalStorageDirectory() + "/uniinfo/media";
                File fullpath = new File(root, "pensum" + arrSplit_2[0]);
                // Creates /uniinfo/media if it is missing; the result is not checked. If
                // createNewFile then fails, the failure is reported and the code still goes on to
                // open the stream below.
                fullpath.getParentFile().mkdirs();
                if (!fullpath.exists()) {
                    try {
                        fullpath.createNewFile();
                    } catch (Exception ex) {
                        String error = ex.toString();
                        final String modelPhone = Build.MANUFACTURER;
                        final String tempModel = Build.MODEL;
                        final int tempVersion = Build.VERSION.SDK_INT;
                        final String versionRelease = Build.VERSION.RELEASE;
                        Map<String, java.lang.Object> childUpdate = new HashMap<>();
                        int versionApp = 0;
                        String versionPersonal = "";
                        try {
                            PackageInfo pInfo = PensumDetailsActivity.this.getPackageManager().getPackageInfo(PensumDetailsActivity.this.getPackageName(), 0);
                            versionApp = pInfo.versionCode;
                            versionPersonal = pInfo.versionName;
                        } catch (Exception e) {
                            e.toString();
                        }
                        childUpdate.put(new Date().toString(), error + "  " + ex.getStackTrace() + " version app" + versionApp + "Version App Name" + versionPersonal + "manufacturer " + modelPhone + " | model " + tempModel + " |version " + tempVersion + "  |versionRelease " + versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(childUpdate);
                    }
                }
                OutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(fullpath);
                    // Android ignores the quality value for lossless PNG. The file keeps the
                    // extension from the URL, but decodeFile detects the format from its content
                    // when it is read back.
                    result.compress(Bitmap.CompressFormat.PNG, 100, fOut);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    final String modelPhone = Build.MANUFACTURER;
                    final String tempModel = Build.MODEL;
                    final int tempVersion = Build.VERSION.SDK_INT;
                    final String versionRelease = Build.VERSION.RELEASE;
                    Map<String, java.lang.Object> childUpdate = new HashMap<>();
                    int versionApp = 0;
                    String versionPersonal = "";
                    try {
                        PackageInfo pInfo = PensumDetailsActivity.this.getPackageManager().getPackageInfo(PensumDetailsActivity.this.getPackageName(), 0);
                        versionApp = pInfo.versionCode;
                        versionPersonal = pInfo.versionName;
                    } catch (Exception ex) {
                        ex.toString();
                    }
                    childUpdate.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionApp + "Version App Name" + versionPersonal + "manufacturer " + modelPhone + " | model " + tempModel + " |version " + tempVersion + "  |versionRelease " + versionRelease);
                    FirebaseDatabase.getInstance().getReference("errores").updateChildren(childUpdate);

                } finally {
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (IOException e) {
                            e.toString();
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves a pensum file into the public Downloads folder. doInBackground returns null on success
     * or an error text, and onPostExecute turns that into the matching toast.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }


        @Override
        protected String doInBackground(String... sUrl) {

            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL("https://" + sUrl[0].replace("https://", ""));
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we donot mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // The file name is the pensum name plus an extension chosen by isImg, so a pensum
                // named "Ingenieria" becomes Downloads/Ingenieria.pdf. FileOutputStream truncates
                // any existing file with that name.
                String typeFile = "";
                // download the file
                if (pensum.isImg) {
                    typeFile = pensum.getNombre() + ".png";
                } else {
                    typeFile = pensum.getNombre() + ".pdf";
                }
                // Set before the stream opens so that onPostExecute can register the same path and
                // read its length.
                downloaded = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS) + "/" + typeFile);

                input = connection.getInputStream();

                output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS) + "/" +
                        typeFile);

                // Reads in 4096-byte chunks. The percentage uses long arithmetic: 2048 of 8192
                // bytes gives 2048*100/8192 = 25. When the length is -1 or 0 no progress is
                // published, and the dialog stays indeterminate.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                final String modelPhone = Build.MANUFACTURER;
                final String tempModel = Build.MODEL;
                final int tempVersion = Build.VERSION.SDK_INT;
                final String versionRelease = Build.VERSION.RELEASE;
                Map<String, java.lang.Object> childUpdate = new HashMap<>();
                int versionApp = 0;
                String versionPersonal = "";
                try {
                    PackageInfo pInfo = PensumDetailsActivity.this.getPackageManager().getPackageInfo(PensumDetailsActivity.this.getPackageName(), 0);
                    versionApp = pInfo.versionCode;
                    versionPersonal = pInfo.versionName;
                } catch (Exception ex) {
                    ex.toString();
                }
                childUpdate.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app" + versionApp + "Version App Name" + versionPersonal + "manufacturer " + modelPhone + " | model " + tempModel + " |version " + tempVersion + "  |versionRelease " + versionRelease);
                FirebaseDatabase.getInstance().getReference("errores").updateChildren(childUpdate);
                // The exception text becomes the result, and onPostExecute shows it in an error
                // toast.
                return e.toString();
            } finally {
                // Runs after every return above, including the non-200 and cancel paths. It closes
                // output before input.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                    ignored.toString();
                }

                // The connection is released on every path through the method.
                if (connection != null)
                    connection.disconnect();
            }
            // Null is the success result that onPostExecute checks for.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running if the screen turns off mid-download. It
            // is released in onPostExecute, or in onCancelled when the download is cancelled.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            // Acquired without a timeout; the lock stays held until onPostExecute or onCancelled
            // releases it.
            mWakeLock.acquire();
            // onPreExecute runs on the main thread before doInBackground starts, so the dialog is
            // already visible when the first progress arrives.
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so the wake lock is released here.
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Both the lock release and the dialog dismissal come first, so they happen for
                // success and error results alike.
                mWakeLock.release();
                mProgressDialog.dismiss();
                if (result != null)
                    Toast.makeText(context, "Error descargando: " + result, Toast.LENGTH_LONG).show();
                else {
                    Toast.makeText(context, "Descarga Completa", Toast.LENGTH_SHORT).show();
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                    // Adds the saved file to the system's downloads list with "Pensum" as title
                    // and description. The MIME type comes from isImg, the path and size come from
                    // downloaded, and the media scanner and a notification are both turned on.
                    downloadManager.addCompletedDownload("Pensum", "Pensum", true,
                            pensum.isImg ? "image/png" : "application/pdf",
                            downloaded.getPath(),
                            downloaded.length(), true);
                }
            } catch (Exception ex) {
                // Failures while finishing, such as a DownloadManager refusal, are reported here
                // and no further toast is shown.
                String error = ex.toString();
                final String modelPhone = Build.MANUFACTURER;
                final String tempModel = Build.MODEL;
                final int tempVersion = Build.VERSION.SDK_INT;
                final String versionRelease = Build.VERSION.RELEASE;
                Map<String, java.lang.Object> childUpdate = new HashMap<>();
                int versionApp = 0;
                String versionPersonal = "";
                try {
                    PackageInfo pInfo = PensumDetailsActivity.this.getPackageManager().getPackageInfo(PensumDetailsActivity.this.getPackageName(), 0);
                    versionApp = pInfo.versionCode;
                    versionPersonal = pInfo.versionName;
                } catch (Exception e) {
                    e.toString();
                }
                childUpdate.put(new Date().toString(), error + "  " + ex.getStackTrace() + " version app" + versionApp + "Version App Name" + versionPersonal + "manufacturer " + modelPhone + " | model " + tempModel + " |version " + tempVersion + "  |versionRelease " + versionRelease);
                FirebaseDatabase.getInstance().getReference("errores").updateChildren(childUpdate);
            }
        }
    }

}
