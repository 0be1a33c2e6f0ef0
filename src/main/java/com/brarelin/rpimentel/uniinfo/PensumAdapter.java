/*
 * Draws each Pensum of its list as a row with the name, the university and a button that opens
 * PensumDetailsActivity. The click handler stores the row's pensum in the static
 * PensumDetailsActivity.pensum before starting that screen. Errors while filling a row are written
 * with device details into the Firebase "errores" node, and the row is still returned.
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

public class PensumAdapter extends ArrayAdapter<Pensum> {

    int resource;
    private LayoutInflater mInflater;
    Context context;
    static int  adm;

    public PensumAdapter (Context context, int resource,List<Pensum> objects) {

        super(context, resource,objects );

        this.resource = resource;
        this.context=context;
    }

    public int getCount() {
        return super.getCount();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A new row is inflated on every call, so the passed convertView is never reused.
        mInflater = (LayoutInflater) context.getSystemService( context.LAYOUT_INFLATER_SERVICE);
        convertView = mInflater.inflate(R.layout.pensumlay,null);
        try {
           // Final so the click listener below can capture this row's pensum.
           final Pensum item = this.getItem(position);
            TextView name= convertView.findViewById(R.id.txtnombre);
            TextView uni= convertView.findViewById(R.id.universidad);
            ImageView imdel= convertView.findViewById(R.id.imageButton);

            imdel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(item!=null) {
                        // The item goes to the static field before the activity starts; the Intent
                        // itself carries no extras.
                        PensumDetailsActivity.pensum = item;
                        Intent intent = new Intent(context, PensumDetailsActivity.class);
                        context.startActivity(intent);
                    }
                }
            });

            // Concatenating with "" shows a null name or university as the text "null".
            name.setText(""+item.getNombre());
            uni.setText(""+item.getUniversidad());
        }catch (Exception e){

            e.toString();
            String manufactur = android.os.Build.MANUFACTURER;
            String modelo = android.os.Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            Map<String, Object> mapError=new HashMap<String, Object>();
            mapError.put(new Date().toString(),""+e.toString()+"manufacturer "+manufactur+" | model "+modelo+" |version "+version+"  |versionRelease "+versionRelease);
            FirebaseDatabase.getInstance().getReference("errores").updateChildren(mapError);
        }

        return convertView;
    }
}
