/*
 * Shows each language from a map's values as a row with its localized name and a check mark on the
 * entry whose code equals Func.getLanguage(). Row order follows the map's iteration order, which a
 * HashMap does not define. getItem gives back the position, so callers read the public languages
 * list to get the model.
 */
package com.privomex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privomex.app.R;
import com.privomex.app.model.Language;
import com.privomex.app.utils.Func;

import java.util.ArrayList;
import java.util.HashMap;

public class LanguageAdapter extends BaseAdapter {
    public ArrayList<Language> languages;
    private Context context;

    public LanguageAdapter(HashMap languages, Context context) {
        super();
        // Copies the map's values into a new list once, so later changes to the map are not shown.
        this.languages = new ArrayList(languages.values());
        this.context = context;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, not the Language at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // A new row is inflated on each call, and the recycled view argument is ignored.
        View convertView = inflater.inflate(R.layout.adapter_language, null);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        ImageButton check = (ImageButton) convertView.findViewById(R.id.check);

        Language language = languages.get(i);

        // Here the language name is a string resource id that is resolved for the current locale.
        name.setText(context.getResources().getString(language.name));

        if (Func.getLanguage().equals(language.code)) {
            check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check's space, so names stay aligned on every
            // row.
            check.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
