/*
 * Shows users as rows with name and email, and reveals each row's edit area when the static admin
 * flag is set. CustomFilter keeps users whose name contains the typed text, ignoring case, and
 * always searches the list given at construction. publishResults swaps the displayed list that
 * getCount, getItem and getView read.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

    public class UserAdapter extends ArrayAdapter<FirebaseUser> {
    ArrayList<FirebaseUser> filterList;
    int resource;
    Context context;
    /**
     * Static, so one value applies to every UserAdapter; it must be set before rows are built to
     * take effect.
     */
    static boolean admin;
    ArrayList<FirebaseUser> players;
    private LayoutInflater mInflater;
    CustomFilter filter;


    public UserAdapter(Context context, int resource, ArrayList<FirebaseUser> players) {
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
    public FirebaseUser getItem(int position) {
        return players.get(position);
    }

    /**
     * Index of the first equal user, so equal entries share an id.
     */
    @Override
    public long getItemId(int position) {
        return players.indexOf(getItem(position));
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Inflate the layout
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.firebaseuserlay, null);

        FirebaseUser c = getItem(position);
        TextView txt = (TextView) v.findViewById(R.id.txtnombre);
        TextView user = (TextView) v.findViewById(R.id.user);


        txt.setText(c.getNombre());
        user.setText(c.getCorreo());

        // Non-admin rows get a listener that does nothing, so the row takes the tap without acting
        // on it.
        if(admin == false) v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        // Only admin rows change LinEdit's visibility; other rows keep the layout's default.
        if(admin == true) ((LinearLayout) v.findViewById(R.id.LinEdit)).setVisibility(View.VISIBLE);


        return v;
    }



    /**
     * On Lollipop and later it uses ContextCompat; on older versions it falls back to
     * Resources.getDrawable.
     */
    public static final Drawable getDrawable(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(context, id);
        }
        return context.getResources().getDrawable(id);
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
         * A null or empty constraint returns the whole original list.
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results= new Filter.FilterResults();
            //constraint is the result from text you want to filter against.
            if(constraint != null && constraint.length()>0)
            {
                constraint=constraint.toString().toUpperCase();
                ArrayList<FirebaseUser> filters=new ArrayList<FirebaseUser>();
                for(int i=0;i<filterList.size();i++)
                {
                    if(filterList.get(i).getNombre().toUpperCase().contains(constraint))
                    {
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
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            players = (ArrayList<FirebaseUser>) results.values;
            notifyDataSetChanged();
        }
    }


}
