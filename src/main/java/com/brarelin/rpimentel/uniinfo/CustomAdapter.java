/*
 * Binds rows of a notification Cursor to the notificacion layout. newView inflates a row and
 * stores a ViewHolder in its tag, and bindView reuses that holder to fill id, topic, subtopic, a
 * short summary, date, read state and a topic icon. Topic and subtopic text come from
 * NotificacionRepo lookups by the row's tipo_notificacion_id. Tapping a row passes its id to
 * NotificacionActivity through a static field and starts that activity. Exceptions during binding
 * or the tap are written to the "errores" Firebase node with device and app version details.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CustomAdapter extends CursorAdapter{

    private LayoutInflater mInflater;

    /**
     * autoRequery is passed straight to CursorAdapter as its flags. The inflater is fetched once
     * here and reused by newView.
     */
    public CustomAdapter(Context context, Cursor c, int autoRequery) {
        super(context, c, autoRequery);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it. The ViewHolder tag spares the findViewById lookups when
        // bindView runs on a recycled row.
        View view = mInflater.inflate(R.layout.notificacion, parent, false);

        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {


        try{
            // The holder comes from the tag set in newView, so bindView depends on newView having
            // created every view it receives.
            final ViewHolder holder = (ViewHolder) view.getTag();
            NotificacionRepo mn = new NotificacionRepo(context);
            // getColumnIndex yields -1 for a missing column, which makes the getter throw. The
            // catch logs the error, and the row keeps whatever was already bound.
            holder.txtId.setText(cursor.getString(cursor.getColumnIndex("id")));
            holder.txtTema.setText(mn.getTemaById(cursor.getInt(cursor.getColumnIndex("tipo_notificacion_id"))));
            holder.txtSubtema.setText(mn.getSubTemaById(cursor.getInt(cursor.getColumnIndex("tipo_notificacion_id"))));
            // Newlines are stripped before measuring, and text longer than 15 characters keeps
            // only its first 15. For example, "Convocatoria de beca" gives " - Convocatoria
            // de...", and "Hola\nmundo" gives " - Holamundo...".
            if(cursor.getString(cursor.getColumnIndex("notificacion")).replaceAll("\n", "").length() > 15) {
                holder.txtResumen.setText(" - "+cursor.getString(cursor.getColumnIndex("notificacion")).replaceAll("\n", "").substring(0, 15) + "...");
            }else{
                holder.txtResumen.setText(" - "+cursor.getString(cursor.getColumnIndex("notificacion")).replaceAll("\n", "") + "...");
            }
            //Cambiar color
            if (cursor.getString(cursor.getColumnIndex("estado")).equals("leido")) {
                holder.imageViewVer.setImageResource(R.drawable.ic_visibility_black_24dp2);
                int color = Color.parseColor("#ff5500");
                holder.imageViewVer.setColorFilter(color);
            }else{
                holder.imageViewVer.setImageResource(R.drawable.ic_visibility_black_24dp2);
                holder.imageViewVer.setColorFilter(Color.rgb(3, 181, 0));
            }

            // Tapping the topic icon only paints the eye icon's background blue; it opens nothing.
            holder.imageViewTema.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.imageViewVer.setBackgroundColor(Color.BLUE);
                }
            });
            holder.txtFecha.setText(cursor.getString(cursor.getColumnIndex("fecha")));
            //Imagen de tema
            if(mn.getTemaById(cursor.getInt(cursor.getColumnIndex("tipo_notificacion_id"))).equals("BECAS")){
                holder.imageViewTema.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.becas));
            }else if(mn.getTemaById(cursor.getInt(cursor.getColumnIndex("tipo_notificacion_id"))).equals("UASD")){
                holder.imageViewTema.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.uasd));
            }else if(mn.getTemaById(cursor.getInt(cursor.getColumnIndex("tipo_notificacion_id"))).equals("GENERAL")){
                holder.imageViewTema.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.general));
            }else if(mn.getTemaById(cursor.getInt(cursor.getColumnIndex("tipo_notificacion_id"))).equals("EMPLEOS")){
                holder.imageViewTema.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.empleo));
            }else if(mn.getTemaById(cursor.getInt(cursor.getColumnIndex("tipo_notificacion_id"))).equals("PASANTIA")){
                holder.imageViewTema.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.pasantia));
            }else if(mn.getTemaById(cursor.getInt(cursor.getColumnIndex("tipo_notificacion_id"))).equals("INGENIERIA")){
                holder.imageViewTema.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ing));
            }


            //Click mensaje
            holder.relativeLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read from the row's text view, which holds the cursor's id column.
                    NotificacionActivity.id = holder.txtId.getText().toString();
                    try{
                        Intent h = new Intent(context, NotificacionActivity.class);
                        // NEW_TASK allows the start from the adapter's context, which need not be
                        // an Activity.
                        h.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(h);
                    }catch (Exception e){
                        e.toString();
                        String manufacturer = android.os.Build.MANUFACTURER;
                        String model = Build.MODEL;
                        int version = android.os.Build.VERSION.SDK_INT;
                        String versionRelease = android.os.Build.VERSION.RELEASE;
                        PackageInfo pInfo = null;
                        int versionApp = 0;
                        String versionName = "";
                        // If the package info cannot be read, the log carries version 0 and an
                        // empty version name.
                        try {
                            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            versionApp = pInfo.versionCode;
                            versionName = pInfo.versionName;
                        } catch (Exception ea) {
                            ea.toString();
                        }
                        /*Registro en Firebase*/
                        Map<String, Object> error = new HashMap<>();
                        error.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app"+ versionApp+ "Version App Name"+versionName+"manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
                    }
                }
            });


        }catch (Exception e){
            e.toString();
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            int version = android.os.Build.VERSION.SDK_INT;
            String versionRelease = android.os.Build.VERSION.RELEASE;
            PackageInfo pInfo = null;
            int versionApp = 0;
            String versionName = "";
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionApp = pInfo.versionCode;
                versionName = pInfo.versionName;
            } catch (Exception ea) {
                ea.toString();
            }
            /*Registro en Firebase*/
            Map<String, Object> error = new HashMap<>();
            error.put(new Date().toString(), e.toString() + "  " + e.getStackTrace() + " version app"+ versionApp+ "Version App Name"+versionName+"manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
        }

    }


    /**
     * Holds a row's child views, looked up once for each inflated row.
     */
    public static class ViewHolder {
        public final TextView txtId;
        public final TextView txtTema;
        public final TextView txtSubtema;
        public final TextView txtResumen;
        public final TextView txtFecha;
        public final ImageView imageViewTema;
        public final ImageView imageViewVer;
        public final RelativeLayout relativeLayout1;


        public ViewHolder(View view) {
            txtId = (TextView) view.findViewById(R.id.textViewId);
            txtTema = (TextView) view.findViewById(R.id.tema);
            txtSubtema = (TextView) view.findViewById(R.id.subtema);
            txtResumen = (TextView) view.findViewById(R.id.detalle);
            txtFecha = (TextView) view.findViewById(R.id.fecha);
            imageViewTema = (ImageView) view.findViewById(R.id.imageViewTema);
            imageViewVer = (ImageView) view.findViewById(R.id.imageViewVer);
            relativeLayout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);

        }
    }

}
