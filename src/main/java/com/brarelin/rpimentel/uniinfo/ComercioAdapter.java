/*
 * Shows a list of Comercio entries, where each row offers call, details and directions buttons,
 * and narrows the list by name through a Filter. The adapter keeps two references: filterList is
 * the list given at construction, and players is the list currently shown. getCount, getItem and
 * getView read players, while CustomFilter searches filterList and swaps its result into players
 * before notifying the view. The click handlers check runtime permissions, and when one is missing
 * they set a static flag on PermisosActivity before opening it. Exceptions from building a row or
 * handling a click are written to the "errores" node of Firebase Realtime Database with device
 * details.
 */
package com.brarelin.rpimentel.uniinfo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ComercioAdapter extends ArrayAdapter<Comercio> implements Filterable {

    static int adm = 0;

    /**
     * players is what the list shows and is replaced by each filter pass. filterList keeps the
     * constructor's list, so every search starts from all entries.
     */
    ArrayList<Comercio> players, filterList;
    CustomFilter filter;
    Context context;
    int resource;
    /**
     * Holds the LocationService most recently created by a location tap; each tap builds a new
     * one.
     */
    LocationService gps;

    private LayoutInflater mInflater;
    DatabaseReference reference;

    /**
     * Both lists start as the same object, so until a filter runs, players and filterList point to
     * the caller's list.
     */
    public ComercioAdapter(Context context, int resource, ArrayList<Comercio> players) {
        super(context, resource, players);
        this.players = players;
        this.filterList = players;
        this.resource = resource;
        this.context = context;
    }

    /**
     * Counts players rather than the superclass's list, so the count follows the filtered result.
     */
    @Override
    public int getCount() {

        return players.size();

    }

    @Override
    public Comercio getItem(int position) {

        return players.get(position);

    }


    /**
     * Wraps a background step in a blocking progress dialog. onPreExecute shows a non-cancelable
     * dialog on the UI thread, and onPostExecute dismisses it and shows a toast chosen by the
     * result string.
     */
    public class Gps extends AsyncTask<String, String, String>{
        private ProgressDialog dialog;
        Context context;

        public Gps(Context context){
            this.context = context;
        }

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
        protected String doInBackground(String... params) {
            // Returns "true" in every case, so onPostExecute takes the success branch.
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (result.equals("true")) {
                Toast.makeText(context, "Base de datos Actualizada!\n", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(context, "Problema al Actualizar Base de datos", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Uses the index of the first element equal to this item in players. For distinct items this
     * equals position, but items that are equal under equals all get the first one's id.
     */
    @Override
    public long getItemId(int position) {

        return players.indexOf(getItem(position));

    }

    /**
     * Inflates a new row on each call and binds it to players.get(position). Every click listener
     * captures that Comercio through the final variable as.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = mInflater.inflate(R.layout.comerciolay, null);
        final Comercio as = players.get(position);
        TextView name = (TextView) row.findViewById(R.id.comercio);
        TextView description = (TextView) row.findViewById(R.id.txtdescripcion);



        try {
            LinearLayout linUser = (LinearLayout) row.findViewById(R.id.LinUser);
            LinearLayout LinAdmin = (LinearLayout) row.findViewById(R.id.LinAdmin);
            // Rows show the user action bar and hide the admin bar unconditionally.
            LinAdmin.setVisibility(View.GONE);
            linUser.setVisibility(View.VISIBLE);

            ImageView imgCall = (ImageView) row.findViewById(R.id.imgCall);
            imgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A null or empty number makes the tap do nothing.
                        if (as.celular != null && !as.celular.equals("")) {

                            if (isPermissionGranted()) {

                                //call the function/intent to dial the actual call
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+as.celular));
                                // ACTION_CALL dials immediately and needs CALL_PHONE, hence the
                                // check above. A failure to start the call is logged, not shown to
                                // the user.
                                try {
                                    context.startActivity(intent);
                                }catch (Exception e){
                                    String manufacturer = android.os.Build.MANUFACTURER;
                                    String model = android.os.Build.MODEL;
                                    int version = android.os.Build.VERSION.SDK_INT;
                                    String versionRelease = android.os.Build.VERSION.RELEASE;
                                    /*Registro en Firebase*/
                                    Map<String, Object> error = new HashMap<>();
                                    // The key is a Date.toString timestamp, which has one-second
                                    // resolution. Two errors logged in the same second therefore
                                    // write the same child under updateChildren, and the later one
                                    // replaces the earlier.
                                    error.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                                    FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);

                                    e.toString();
                                }

                            } else {
                                // The value 1 marks the call path for PermisosActivity; the
                                // location path uses 2.
                                PermisosActivity.permiso = 1;
                                Intent i = new Intent(context, PermisosActivity.class);
                                context.startActivity(i);
                            }

                        }
                    }catch (Exception e){
                        String manufacturer = android.os.Build.MANUFACTURER;
                        String model = android.os.Build.MODEL;
                        int version = android.os.Build.VERSION.SDK_INT;
                        String versionRelease = android.os.Build.VERSION.RELEASE;
                        /*Registro en Firebase*/
                        Map<String, Object> error = new HashMap<>();
                        error.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);

                        e.toString();
                    }
                }
            });

            ImageView imgDetails = (ImageView) row.findViewById(R.id.imgDetails);
            imgDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Buildings get no details screen, and the same check hides this button
                        // further down. A null tipo throws into the catch and is logged.
                        if (!as.tipo.equals("edificio")) {
                            // The selected Comercio is handed over through a static field that is
                            // set before the activity starts.
                            ComercioDetailsActivity.comercio = as;
                            context.startActivity(new Intent(context, ComercioDetailsActivity.class));
                        }
                    }catch (Exception e){
                        e.toString();
                        String manufacturer = android.os.Build.MANUFACTURER;
                        String model = android.os.Build.MODEL;
                        int version = android.os.Build.VERSION.SDK_INT;
                        String versionRelease = android.os.Build.VERSION.RELEASE;
                        /*Registro en Firebase*/
                        Map<String, Object> error = new HashMap<>();
                        error.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);

                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
                    }
                }
            });

            ImageView imgLoc = (ImageView) row.findViewById(R.id.imgLoc);
            imgLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // "0.0,0.0" is treated like a missing location, so it gets the same toast
                        // as a null or empty value.
                        if (as.ubicacion != null && !as.ubicacion.equals("") && !as.ubicacion.equals("0.0,0.0")) {

                            if (checkLocationPermission()) {

                                gps = new LocationService(context);

                                // check if GPS enabled
                                if (gps.canGetLocation()) {

                                    double latitude = gps.getLatitude();
                                    double longitude = gps.getLongitude();

                                    Intent intent=new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://maps.google.com/maps?saddr="+latitude + "," + longitude + "&daddr=" + as.ubicacion ));
                                    // NEW_TASK lets the activity start from a non-Activity
                                    // context. setClassName pins the Google Maps app, so if that
                                    // app is absent startActivity throws and the catch logs it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER );
                                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    context.startActivity(intent);

                                } else {
                                    // can't get location
                                    // GPS or Network is not enabled
                                    // Ask user to enable GPS/network in settings
                                    gps.showSettingsAlert();
                                }

                            } else {
                                PermisosActivity.permiso = 2;
                                Intent i = new Intent(context, PermisosActivity.class);
                                context.startActivity(i);
                            }

                        }else{
                            Toast.makeText(context,"Ubicacion no disponible",Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.toString();
                        String manufacturer = android.os.Build.MANUFACTURER;
                        String model = android.os.Build.MODEL;
                        int version = android.os.Build.VERSION.SDK_INT;
                        String versionRelease = android.os.Build.VERSION.RELEASE;
                        /*Registro en Firebase*/
                        Map<String, Object> error = new HashMap<>();
                        error.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
                        FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
                    }
                }
            });

            // Visibility is set after the listeners are attached. "edificio" rows keep only the
            // location button, and "proyector" rows lose the location button.
            if (as.tipo.equals("edificio")) {
                imgDetails.setEnabled(false);
                imgDetails.setVisibility(View.GONE);
                imgCall.setEnabled(false);
                imgCall.setVisibility(View.GONE);
            }

            if (as.tipo.equals("proyector")) {
                imgLoc.setEnabled(false);
                imgLoc.setVisibility(View.GONE);
            }

            // Concatenating with an empty string turns a null name into the text "null" instead of
            // throwing.
            name.setText(as.getNombre() + "");

            description.setText(as.getDescripcion());

        }catch (Exception e){
            e.toString();
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            int version = android.os.Build.VERSION.SDK_INT;
            String versionRelease = android.os.Build.VERSION.RELEASE;
            /*Registro en Firebase*/
            Map<String, Object> error = new HashMap<>();
            error.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer + " | model " + model + " |version " + version + "  |versionRelease " + versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(error);
        }

        return row;
    }

    /**
     * Below API 23 permissions are granted at install, so only newer versions need the runtime
     * CALL_PHONE check.
     */
    public boolean isPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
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
     * Either fine or coarse location is enough to return true. Below API 23 the method returns
     * true without checking.
     */
    public boolean checkLocationPermission() {
        boolean isPermission = false;

        if (Build.VERSION.SDK_INT < 23) {
            isPermission = true;
        } else if ((ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            isPermission = true;
        }
        return isPermission;
    }

    /**
     * The filter is created on the first call and reused, so later calls return the same
     * CustomFilter.
     */
    @Override
    public Filter getFilter() {

        if (filter == null) {
            filter = new CustomFilter();
        }

        return filter;
    }

    class CustomFilter extends Filter

    {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // Matching is a case-insensitive substring test on the name. For example, "caf"
            // becomes "CAF" and matches "Cafeteria Central" once the name is uppercased. A null or
            // empty constraint restores the full list.
            if (constraint != null && constraint.length() > 0) {

                constraint = constraint.toString().toUpperCase();

                ArrayList<Comercio> filters = new ArrayList<>();

                // Scans filterList rather than players, so both narrowing and widening the search
                // work from all entries.
                for (int i = 0; i < filterList.size(); i++) {

                    if (filterList.get(i).getNombre().toUpperCase().contains(constraint)) {

                        filters.add(filterList.get(i));

                    }

                }

                results.count = filters.size();

                results.values = filters;

            } else

            {
                results.count = filterList.size();

                results.values = filterList;

            }

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Replaces the shown list; notifyDataSetChanged makes the list re-read getCount and
            // getView against the new one.
            players = (ArrayList<Comercio>) results.values;

            notifyDataSetChanged();
        }
    }


}
