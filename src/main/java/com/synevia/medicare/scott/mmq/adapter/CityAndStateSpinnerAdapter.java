/*
 * Feeds a spinner with either state names or city names, chosen by the isState flag given at
 * construction. The same raw list is passed to ArrayAdapter, which uses it for the count, and it
 * is also kept in a typed field. getCustomView builds both the closed spinner view and the
 * dropdown rows, reading names from that typed field.
 */
package com.synevia.medicare.scott.mmq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.item.City;
import com.synevia.medicare.scott.mmq.item.State;

import java.util.List;

public class CityAndStateSpinnerAdapter extends ArrayAdapter<String> {

    Activity activity;
    int resource;
    List<State> states;
    List<City> cities;
    private boolean isState;

    /**
     * The raw List is stored in a typed field without a check, so callers must pass State items
     * when isState is true and City items otherwise. isState must not be null because it is
     * unboxed.
     */
    public CityAndStateSpinnerAdapter(Activity activity, int resource, List objects, Boolean isState) {
        super(activity, resource, objects);
        this.states = objects;
        this.activity = activity;
        this.resource = resource;
        this.isState = isState;
        if (isState) {
            this.states = objects;
        } else {
            this.cities = objects;
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh view; convertView is not used.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.spinner_state_and_city, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.text_spinner);

        // Only the list that matches isState is read here.
        if (isState) {
            textView.setText(states.get(position).getState_name());
        } else {
            textView.setText(cities.get(position).getCity());
        }

        return view;
    }
}
