/*
 * Builds one list row per subject, showing its name and, depending on the static from, either the
 * sum of its evaluations' obtained values or its credits. When from is 0, the row's button stores
 * that subject in AsignaturaActivity.asignatura and starts that screen; any other value hides the
 * button.
 */
package com.brarelin.rpimentel.uniinfo;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class AsignaturaAdapter extends ArrayAdapter<Asignatura> {

    Context context;
    int resource;
    private LayoutInflater mInflater;
    /**
     * Shared by every instance and read in each getView call, so it has to be set before the list
     * draws; 0 means score and button, anything else means credits and no button.
     */
    static int from;

    public AsignaturaAdapter(Context context, int resource, List<Asignatura> asignaturas) {

        super(context, resource, asignaturas);
        this.resource = resource;
        this.context = context;

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused.
        View PFView = mInflater.inflate(R.layout.asignaturalay, null);

        final Asignatura asignatura = getItem(position);
        TextView nombreTxt = PFView.findViewById(R.id.txtnombre);
        TextView txtacomulado = PFView.findViewById(R.id.acomulado);
        final ImageButton btn = PFView.findViewById(R.id.imageButton);

        if (from == 0) {

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (asignatura != null)
                        AsignaturaActivity.asignatura = asignatura;

                    Intent intent = new Intent(context, AsignaturaActivity.class);
                    context.startActivity(intent);

                }
            });

        }else {

            btn.setVisibility(View.GONE);

        }

        // The name is parsed as HTML, so any tags in it show as formatting rather than as literal
        // text.
        nombreTxt.setText(Html.fromHtml(asignatura.nombre));
        double a = 0;
        if (asignatura.evaluaciones != null) {
            for (Evaluacion g : asignatura.evaluaciones) {
                a += g.getValorObtenido();
            }
        }

        if (from == 0){
            // Example: evaluations worth 10 and 7.5 show "17.5"; a subject without evaluations
            // shows "0.0".
            txtacomulado.setText("" + String.valueOf(a));
        }else {
            txtacomulado.setText("" + asignatura.creditos);
        }


        return PFView;

    }

}
