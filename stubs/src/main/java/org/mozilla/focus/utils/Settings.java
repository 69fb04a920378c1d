// Stand-in for the Focus browser base's Settings: the default search engine's name in the default preferences.
package org.mozilla.focus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.mozilla.focus.search.SearchEngine;

public class Settings {
    static final String PREF_SEARCH_ENGINE = "pref_key_search_engine";
    private final SharedPreferences preferences;

    private Settings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** A light view over the given context's preferences (no state of its own to keep). */
    public static Settings getInstance(Context context) {
        return new Settings(context);
    }

    /** Null until an engine was chosen. */
    public String getDefaultSearchEngineName() {
        return preferences.getString(PREF_SEARCH_ENGINE, null);
    }

    public void setDefaultSearchEngine(SearchEngine engine) {
        preferences.edit().putString(PREF_SEARCH_ENGINE, engine.getName()).apply();
    }
}
