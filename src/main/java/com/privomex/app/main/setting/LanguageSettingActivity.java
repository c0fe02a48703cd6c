/*
 * Shows CONF.languages in a list, and a tap saves that language's code and applies it as the
 * locale. The screen then starts a fresh copy of itself and finishes this one, so the new copy
 * loads its strings, title included, under the new locale.
 */
package com.privomex.app.main.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privomex.app.R;
import com.privomex.app.adapter.LanguageAdapter;
import com.privomex.app.constant.CONF;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.model.Language;
import com.privomex.app.utils.Func;

import java.util.ArrayList;

public class LanguageSettingActivity extends BasicActivity {
    // Controller
    private ListView languageListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);
        setUpTopBar(R.string.text_language_setting);
        // Set Controller
        languageListView = (ListView) findViewById(R.id.language_list);
        // Set Adapter
        final LanguageAdapter adapter = new LanguageAdapter(CONF.languages, this);
        languageListView.setAdapter(adapter);
        // Set Click Listener
        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is matched against the map's values in their iteration
                // order. This is only correct if the adapter lists CONF.languages in that same
                // order.
                ArrayList<Language> languages = new ArrayList<>(CONF.languages.values());
                Language language = languages.get(position);
                // Set Language Locale
                Func.setLanguage(language.code);
                // The code is both saved through setLanguage and applied to the current context
                // through setLocale.
                Func.setLocale(LanguageSettingActivity.this, language.code);

                // Starting the new copy before finish keeps this screen on the back stack's place
                // without returning to the caller.
                Intent intent = new Intent(LanguageSettingActivity.this, LanguageSettingActivity.class);
                startActivity(intent);
                LanguageSettingActivity.this.finish();
            }
        });
    }
}
