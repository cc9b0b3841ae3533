/*
 * Adapts a list of FM_Object values to list rows, each row showing one entry's city and frequency
 * text.
 */
package com.ixvaro.lalegulfmtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FM_Adapter extends ArrayAdapter<FM_Object> {

    private final Context context;
    private final ArrayList<FM_Object> values;

    public FM_Adapter(Context context, ArrayList<FM_Object> values) {
        // Passes -1 as the row layout because getView below inflates fm_view itself and never uses
        // the adapter's default layout.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so each scroll step
        // builds new views.
        View rowView = inflater.inflate(R.layout.fm_view, parent, false);
        FM_Object fm_object = values.get(position);

        TextView txtCity = rowView.findViewById(R.id.lbl_city);
        TextView txtFm = rowView.findViewById(R.id.lbl_fm);

        txtCity.setText(fm_object.city);
        txtFm.setText(fm_object.fm);

        return rowView;
    }
}
