/*
 * ArrayAdapter that renders each Evaluacion as a row with its name and obtained value, plus an
 * edit button that opens EvaluacionActivity for that row. The item goes to that screen through its
 * static fields rather than the intent, so they are set before startActivity. If building a row
 * fails, the error is posted to "errores" in Firebase with app and device versions, and the
 * inflated row is still returned.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaluacionAdapter extends ArrayAdapter<Evaluacion> {

    /**
     * Looked up again on every getView call rather than once in the constructor.
     */
    private LayoutInflater mInflater;
    int resource;
    Context context;
    public EvaluacionAdapter(Context context, int resource, List<Evaluacion> objects) {
        super(context, resource, objects);
        this.resource  = resource;
        this.context   = context;

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mInflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call; convertView is never reused.
        View customView  = mInflater.inflate(R.layout.evaluacionlay,null);

        try {
            final Evaluacion ev = getItem(position);
            TextView nombre = (TextView) customView.findViewById(R.id.txtnombre);
            TextView acomuladoView = (TextView) customView.findViewById(R.id.acomulado);
            ImageButton imageButton = (ImageButton) customView.findViewById(R.id.imageButton);
            RelativeLayout relEdit = (RelativeLayout) customView.findViewById(R.id.relEdit);
            RelativeLayout relNormal = (RelativeLayout) customView.findViewById(R.id.relNormal);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Handing over the row's item and setting agregar to 0 makes the opened screen
                    // prefill its fields for editing.
                    EvaluacionActivity.evaluacion = ev;
                    EvaluacionActivity.agregar = 0;
                    Intent intent = new Intent(context,EvaluacionActivity.class);
                    context.startActivity(intent);
                }
            });

            // Concatenating with "" turns a null name into the text "null" rather than throwing.
            nombre.setText(ev.getNombre()+"");
            acomuladoView.setText(ev.getValorObtenido()+"");
        }
        catch (Exception ex){

            String can = ex.toString();
            String MANUFACTURER = Build.MANUFACTURER;
            String MODEL = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            String appVersionName = "";
            int appVersionCode = 0;

            // The version lookup has its own try, so if it fails the report is still sent with an
            // empty name and code 0.
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersionCode = pInfo.versionCode;
                appVersionName = pInfo.versionName;
            }
            catch (Exception exx){
                String canx = exx.toString();
            }

            FirebaseDatabase fdbErrores;
            fdbErrores = FirebaseDatabase.getInstance();

            Map<String, String> datos = new HashMap<String, String>();
            datos.put(new Date().toString(), "" + ex.toString() + "  " + ex.getStackTrace() + " version app" + appVersionCode + "Version App Name" + appVersionName+ "manufacturer "+ MANUFACTURER +" | model "+ MODEL +" |version " + version + "  |versionRelease "+versionRelease);

            fdbErrores.getReference("errores").updateChildren(datos);
        }
        return customView;
    }
}
