/*
 * Turns a list of reservations, each paired with a string key, into list rows showing a name, a
 * state and a formatted date. Each row has two tap targets that hand the pair to a details screen
 * or an edit screen through those activities' static fields. The displayed list is players, while
 * filterList keeps the list given at construction. CustomFilter always filters from filterList and
 * swaps players in publishResults, so getCount, getItem and getView follow the latest filter.
 * Failures while building a row or opening details are written to the Firebase "errores" node
 * together with app and device information.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

//    Adaptador del Listview de reservaciones se encarga de "inflar" la lista y  tambien de establecer los eventos para una reservacion en especifica
    public class ReservacionesAdapter extends ArrayAdapter<Pair<String,Reservacion>> implements Filterable {


        /**
         * Full list from construction; every filter pass starts from it, so successive filters do
         * not narrow each other.
         */
        ArrayList<Pair<String,Reservacion>> filterList;
        int resource;
        Context context;
        /**
         * Currently displayed list; it starts as the same object as filterList and is replaced by
         * each published filter result.
         */
        ArrayList<Pair<String,Reservacion>> players;
        DatabaseReference reference;
        private LayoutInflater mInflater;
        CustomFilter filter;



        /**
         * Both list fields receive the same reference, so until the first filter they are one
         * list, and changes made through either show in both.
         */
        public ReservacionesAdapter(Context context, int resource, ArrayList<Pair<String,Reservacion>> players) {
            super(context, resource, players);
            this.players = players;
            this.filterList = players;
            this.resource  = resource;
            this.context = context;
        }

        @Override
        public int getCount() {
            return players.size();
        }

        @Override
        public Pair<String,Reservacion> getItem(int position) {
            return players.get(position);
        }

        /**
         * Returns the index of the first entry equal to the one at position, so two equal pairs
         * share the lower index as their id.
         */
        @Override
        public long getItemId(int position) {
            return players.indexOf(getItem(position));
        }


        /**
         * Builds a fresh row on every call, since convertView is not reused, and fills it from
         * players at position. The row is returned even when filling it failed part way.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent){
            // Inflate the layout
            String ver = "";
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = mInflater.inflate(R.layout.reservacionlay, null);
            try {
                final Pair<String,Reservacion> pair = players.get(position);
                TextView txt = (TextView) v.findViewById(R.id.Nombre);
                TextView descripcion = (TextView) v.findViewById(R.id.txtdescripcion);
                TextView fecha = (TextView) v.findViewById(R.id.textView2);
                ImageView img = (ImageView) v.findViewById(R.id.imgEdit);
                ImageView details = (ImageView) v.findViewById(R.id.imgDetails);
                // The state text is set only when estado is non-null; otherwise the layout's own
                // text stays.
                if(pair.second.estado != null) descripcion.setText(pair.second.estado.toString());    // se compone la informacion del objeto

                // With comercioNombre null, no name is set. Otherwise a non-empty clienteNombre
                // wins, and a null or empty one falls back to comercioNombre; for example,
                // clienteNombre "" with comercioNombre "Cafe" shows "Cafe".
                if(pair.second.comercioNombre != null)    if(pair.second.clienteNombre != null) {
                    if(!pair.second.clienteNombre.equals("")) {
                        txt.setText(pair.second.clienteNombre.toString());
                    }
                    else txt.setText(pair.second.comercioNombre.toString());
                }else txt.setText(pair.second.comercioNombre.toString());




                // Formats as day-month-year followed by the 24-hour time with seconds in
                // parentheses.
                CharSequence cs = DateFormat.format("dd-MM-yyyy (HH:mm:ss)", pair.second.fecha);

                fecha.setText(cs);


                details.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The pair is stored in the activity's static field before the activity is
                        // started, so it is in place when the screen opens; the last tapped row's
                        // pair replaces any earlier one.
                        try{ReservacionDetailsActivity.reservacion = pair;
                    context.startActivity(new Intent(context, ReservacionDetailsActivity
                            .class));
                        }catch (Exception e){e.toString();

                            // Device and build data gathered for the error report.
                            String manufacturer = Build.MANUFACTURER;
                            String model = Build.MODEL;
                            int version = Build.VERSION.SDK_INT;
                            String versionRelease = Build.VERSION.RELEASE;
                            Map<String,String> mapP = new HashMap<>();
                            int vpuntos = 0;
                            String verName;

                            // If the package lookup fails, the version code stays 0 and the name
                            // becomes empty, and the report is still sent.
                            try {
                                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                vpuntos =pInfo.versionCode;
                                verName =   pInfo.versionName;
                            } catch (Exception eq) {
                                eq.toString();
                                verName = "";
                            }
                            // One map entry keyed by the current date's toString, which has
                            // whole-second precision, so two reports in the same second share a
                            // key and the later one replaces the earlier once merged.
                            mapP.put(new Date().toString(),e.toString()+"  "+e.getStackTrace()+ " version app"+vpuntos+"Version App Name"+verName + "manufacturer " +manufacturer + " | model "+ model + " |version " + version + "  |versionRelease " +versionRelease);
                            // updateChildren merges the entry into "errores" without removing
                            // existing children.
                            FirebaseDatabase.getInstance().getReference("errores").updateChildren(mapP);
                        }
                    }
                });

                img.setOnClickListener(new View.OnClickListener() {
                    public  void onClick(View v) {
                        // Same static-field hand-off as for details, but a failure here is caught
                        // and not reported.
                        try{ReservacionActivity.reservacion = pair;
                        context.startActivity(new Intent(context, ReservacionActivity
                                .class));
                        }catch (Exception e){e.toString();}
                    }
                });
            }catch (Exception e) {

                // Reached when anything in filling the row throws, such as a row whose Reservacion
                // is null; the row is returned with whatever was set before the failure.
                e.toString();

                // se reporta el error con los datos del dispositivo
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;
                Map<String,String> map = new HashMap<>();
                int vpuntos = 0;

                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    vpuntos =pInfo.versionCode;
                    // ver keeps its initial empty value when this lookup throws.
                    ver =   pInfo.versionName;
                } catch (Exception eq) {
                    eq.toString();
                }
                map.put(new Date().toString(),e.toString()+"  "+e.getStackTrace()+ " version app"+vpuntos+"Version App Name"+ ver + "manufacturer " +manufacturer + " | model "+ model + " |version " + version + "  |versionRelease " +versionRelease);
                FirebaseDatabase.getInstance().getReference("errores").updateChildren(map);
            }
            return v;
        }


        @Override
        public Filter getFilter() {

            // Created on the first request and reused afterwards.
            if(filter==null)
            {
                filter=new CustomFilter();
            }

            return filter;
        }

        class CustomFilter extends Filter
        {


            /**
             * Matches keywords, not free text. "TODAS" keeps every entry, "PENDIENTES" keeps
             * entries whose state contains "EN PROCESO", "ESPERA CLIENTE" or "APROBADA", and any
             * other non-empty text keeps those containing "CANCELADA". Case is ignored, so
             * "pendientes" selects the same entries as "PENDIENTES", and a null or empty
             * constraint returns the full original list.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results=new FilterResults();
                //constraint is the result from text you want to filter against.
                if(constraint != null && constraint.length()>0)
                {
                    constraint=constraint.toString().toUpperCase();
                    ArrayList<Pair<String,Reservacion>> filters=new ArrayList<>();
                    for(int i=0;i<filterList.size();i++)
                    {
                        if(constraint.toString().toUpperCase().equals("TODAS")) {filters.add(filterList.get(i));}
                        else if (constraint.toString().toUpperCase().equals("PENDIENTES")) {
                            if (filterList.get(i).second.getEstado().toUpperCase().contains("EN PROCESO") ||
                                    filterList.get(i).second.getEstado().toUpperCase().contains("ESPERA CLIENTE")||
                                    filterList.get(i).second.getEstado().toUpperCase().contains("APROBADA")
                                    ) {
                                filters.add(filterList.get(i));
                            }
                        }   else {if (filterList.get(i).second.getEstado().toUpperCase().contains("CANCELADA")) {
                                        filters.add(filterList.get(i));
                                    }}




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
                // Runs on the UI thread per Filter's contract and replaces the shown list;
                // notifyDataSetChanged then redraws rows from it. The results hold either a new
                // list or filterList itself.
                players = (ArrayList<Pair<String,Reservacion>>) results.values;
                notifyDataSetChanged();
            }
        }

    }
