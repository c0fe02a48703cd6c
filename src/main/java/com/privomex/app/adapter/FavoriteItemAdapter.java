/*
 * Shows each FavoriteModel in a platform two-line row, with its name in the upper text and its
 * count field in the lower one.
 */
package com.privomex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privomex.app.model.FavoriteModel;

import java.util.ArrayList;

/**
 * A row per favourite mode: its name, and under it how often it was used.
 */
public class FavoriteItemAdapter extends ArrayAdapter<FavoriteModel> {

    public FavoriteItemAdapter(Context context, ArrayList<FavoriteModel> favorites) {
        // Passing text1 as the field id lets the base getView fill that TextView with the item's
        // toString; getView then overwrites it with the name.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, favorites);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates the row or reuses convertView, so scrolled-out rows are recycled
        // rather than inflated again.
        View view = super.getView(position, convertView, parent);
        FavoriteModel favorite = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(favorite.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(favorite.count);
        return view;
    }
}
