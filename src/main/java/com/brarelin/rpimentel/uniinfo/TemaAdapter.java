/*
 * Shows topic names as checkbox rows and keeps the local "Suscripciones" table in step with what
 * the user ticks. Each row is checked when its name appears in the subscriptions read through
 * DbCRUD. Tapping a row inserts the topic's id on check or deletes it on uncheck, then shows a
 * custom toast; rows named "GENERAL" or "UASD" get no listener, so tapping them stores nothing.
 * CustomFilter narrows the rows by case-insensitive substring over the original list. The class
 * also carries two permission checks and a Gps task that shows a progress dialog and then a result
 * toast.
 */
package com.brarelin.rpimentel.uniinfo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;

//    Adaptador del Listview de temas se encarga de "inflar" la lista y  tambien de gestionar las suscripciones a cada tema
    public class TemaAdapter extends ArrayAdapter<String> implements Filterable {


        /**
         * Original list; filtering always searches it.
         */
        ArrayList<String> filterList;
        int resource;
        Context context;
        /**
         * Displayed list, replaced by each filter result.
         */
        ArrayList<String> players;
        DatabaseReference reference;
        private LayoutInflater mInflater;
        CustomFilter filter;
        DBHelper dbHelper;
        LocationService gps;
        DbCRUD dbCRUD;
        /**
         * Overwritten on every getView with the latest subscription read.
         */
        DbCRUD.SuscribirTemas suscribirTemas;



        /**
         * Both helpers are built once here and shared by all rows.
         */
        public TemaAdapter(Context context, int resource, ArrayList<String> players) {
            super(context, resource, players);
            this.players = players;
            this.filterList = players;
            this.resource  = resource;
            this.context = context;
            dbHelper = new DBHelper(context);
            dbCRUD = new DbCRUD(context);

        }

        @Override
        public int getCount() {
            return players.size();
        }

        @Override
        public String getItem(int position) {
            return players.get(position);
        }

        @Override
        public long getItemId(int position) {
            return players.indexOf(getItem(position));
        }


        @Override
        public View getView(final int position, View convertView, final ViewGroup parent){
            // Inflate the layout
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated for each call; convertView is not reused.
            final View v = mInflater.inflate(R.layout.temalay, null);

            final String tema= players.get(position);
            final CheckBox chk = (CheckBox) v.findViewById(R.id.checktema) ;
            chk.setText(tema.toString());
            // A fresh view starts unchecked, so only matches need setting; a topic is checked when
            // it equals any subscribed name. Subscriptions are read again for each row, so a row
            // built after a tap shows that tap's insert or delete.
            suscribirTemas = dbCRUD.Suscripciones();
            for(String t: suscribirTemas.suscribir){
                if(t.equals(tema)) chk.setChecked(true);
            }

            // Two nested checks leave "GENERAL" and "UASD" without a click listener.
            if(!tema.equals("GENERAL")){
                 if(!tema.equals("UASD")){
                chk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                                               LayoutInflater inflater = mInflater;
                                               View layout = inflater.inflate(R.layout.toast, (ViewGroup) view.findViewById(R.id.toast_layout_root));
                                               ImageView image = (ImageView) layout.findViewById(R.id.image);
                                               image.setImageResource(R.drawable.uasd72x72);
                                               TextView text = (TextView) layout.findViewById(R.id.text);

                                               // CheckBox toggles its state before calling the
                                               // listener, so isChecked here is the state the tap
                                               // just produced: true means subscribe and false
                                               // means unsubscribe.
                                               if(chk.isChecked()){
                                                    text.setText("Recibirás toda la información relacionada a este tema");
                                                    ContentValues cv = new ContentValues();
                                                   // The subscription is stored by the id DbCRUD finds
                                                   // for the topic name, not by the name itself.
                                                   cv.put("temaId",dbCRUD.getTemaId(tema));
                                                    dbCRUD.insert("Suscripciones",cv);
                                               }else {
                                                   // Delete uses a fresh DbCRUD and the same name-to-id
                                                   // lookup as the insert.
                                                   DbCRUD q = new DbCRUD(context);
                                                   q.delete("Suscripciones",q.getTemaId(tema));
                                                   text.setText("No Recibirás más información relacionada a este tema");

                                               }
                                               // Custom-view toast shown for the long duration with
                                               // the text chosen above.
                                               Toast toast = new Toast(context);
                                               toast.setDuration(Toast.LENGTH_LONG);
                                               toast.setView(layout);
                                               toast.show();
                                           }
                                       });
                    }}
            return v;
        }


        /**
         * Checks CALL_PHONE; below API 23 it returns true because permissions there are granted at
         * install.
         */
        public boolean isPermissionGranted() {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.v("TAG","Permission is granted");
                    return true;
                } else {
                    return false;
                }
            }
            else { //permission is automatically granted on sdk<23 upon installation
                Log.v("TAG","Permission is granted");
                return true;
            }
        }
        /**
         * Below Marshmallow it returns true; otherwise it returns true when either fine or coarse
         * location is granted, so coarse alone is enough.
         */
        public boolean checkLocationPermission() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            if ((ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED))
            {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Filter getFilter() {

            if(filter==null)
            {
                filter=new CustomFilter();
            }

            return filter;
        }

        class CustomFilter extends Filter
        {


            /**
             * Keeps topics whose upper-cased name contains the upper-cased constraint; for
             * example, "mat" keeps "Matemáticas". A null or empty constraint returns filterList
             * itself.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results=new FilterResults();
                //constraint is the result from text you want to filter against.
                if(constraint != null && constraint.length()>0)
                {
                    constraint=constraint.toString().toUpperCase();
                    ArrayList<String> filters=new ArrayList<String>();
                    for(int i=0;i<filterList.size();i++)
                    {
                            if (filterList.get(i).toUpperCase().contains(constraint)) {
                                filters.add(filterList.get(i));
                            }


                    }
                    results.count=filters.size();
                    results.values=filters;

                }else
                {

                    results.count=filterList.size();
                    results.values=filterList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the shown list and redraws; Filter calls this on the UI thread.
                players = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        }

        /**
         * Shows a non-cancelable progress dialog and returns "true" from the background step, then
         * dismisses the dialog and shows the success toast. Any other result would show the
         * failure toast.
         */
        public class Gps extends AsyncTask<String, String, String> {

            public Gps(Context c) {
                context = c;

            }

            private ProgressDialog dialog;
            /**
             * Shadows the adapter's context, so the dialog and toasts use the context passed to
             * this constructor.
             */
            Context context;


            @Override
            protected void onPreExecute() {
                dialog = new ProgressDialog(context);
                dialog.setTitle("Cargando Ubicación");
                dialog.setMessage("Por favor espere...");
                dialog.setCancelable(false);
                dialog.setIcon(android.R.drawable.ic_dialog_info);
                dialog.show();
            }


            @Override
            protected void onPostExecute(String result) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (result.equals("true")) {
                    Toast.makeText(context, "Base de datos Actualizada!\n", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Problema al Actualizar Base de datos", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(String... aurl) {


                return "true";
            }

        }


    }
