/*
 * Inflates the radio layout, turns two parallel resource arrays into a list of FM_Object rows and
 * binds them to the list through FM_Adapter.
 */
package com.ixvaro.lalegulfmtv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Hosts the Radio tab: one row per city with its FM frequency, read from the cities and
 * frequencies arrays.
 */
public class RadioFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment framework, which adds the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_radio, container, false);
        String[] cities = getResources().getStringArray(R.array.cities);
        String[] frequencies = getResources().getStringArray(R.array.frequencies);
        ArrayList<FM_Object> values = new ArrayList<>();
        // Pairs entries by index, so frequencies needs at least as many items as cities or the
        // lookup throws.
        for (int i = 0; i < cities.length; i++) {
            FM_Object fm_object = new FM_Object();
            fm_object.city = cities[i];
            fm_object.fm = frequencies[i];
            values.add(fm_object);
        }
        ListView list_fm = v.findViewById(R.id.list_fm);
        list_fm.setAdapter(new FM_Adapter(getActivity(), values));
        return v;
    }
}
