/*
 * Binds each career to a row showing its name. Tapping the row's image stores that career in
 * CarreraActivity.carrera and starts CarreraActivity, which reads the career from there. Errors
 * during binding are logged with device details to the "errores" node.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarreraAdapter extends ArrayAdapter<Carrera> {
    private LayoutInflater mInflater;
    Context context;
    static int adm;

    int resource;

    public CarreraAdapter(Context context, int Resource, List<Carrera> objects) {
        super(context, Resource, objects);

        resource = Resource;
        this.context = context;
    }

    @Override
    public int getCount() {

        return super.getCount();
    }

    /**
     * Each call inflates a fresh clay row in place of the passed convertView, then sets the name
     * and the image's click handler.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        mInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        convertView = mInflater.inflate(R.layout.clay, null);

        try {
            final Carrera item = getItem(position);

            TextView nombre = (TextView) convertView.findViewById(R.id.txtnombre);

            ImageView boton2 = (ImageView) convertView.findViewById(R.id.imageButton);

            boton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is captured when the row is bound, so the click opens the career that
                    // the row showed.
                    if (item != null) {
                        CarreraActivity.carrera = item;
                        Intent i = new Intent(context, CarreraActivity.class);
                        context.startActivity(i);
                    }

                }
            });
            // Concatenating with "" turns a null name into the text "null" rather than throwing.
            nombre.setText("" + item.getNombre());

        } catch (Exception e) {
            e.toString();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            Map<String, Object> carrerasUpdate = new HashMap<String, Object>();

            carrerasUpdate.put(new Date().toString(), e.toString() + "manufacturer " + manufacturer + " | " + "model " + model + " |version " + version + "  " + "|versionRelease " + versionRelease);

            FirebaseDatabase.getInstance().getReference("errores").updateChildren(carrerasUpdate);

        }
        // If binding threw, the freshly inflated row is still returned, possibly without its name
        // or click handler set.
        return convertView;
    }
}
