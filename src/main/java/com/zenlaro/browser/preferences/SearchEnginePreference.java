/*
 * Preference whose title shows the name of the default search engine from Settings. When no
 * default is stored, update searches SearchEngineManager's engines for one whose name matches the
 * string preference_default_browser, ignoring case. It saves that engine as the default and shows
 * its name.
 */
package com.zenlaro.browser.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;

import com.zenlaro.browser.R;
import com.zenlaro.browser.utils.BurnUtils;

import org.mozilla.focus.search.SearchEngine;
import org.mozilla.focus.search.SearchEngineManager;
import org.mozilla.focus.utils.Settings;

public class SearchEnginePreference extends Preference {

    public SearchEnginePreference(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, which calls update itself, so update then
        // runs a second time here.
        this(context, attrs, 0);

        update();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchEnginePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        update();
    }

    public void update() {
        String title = Settings.getInstance(getContext()).getDefaultSearchEngineName();
        if (BurnUtils.isEmpty(title)) {
            try {
                // An IllegalStateException from the manager is swallowed, and the title keeps the
                // empty or null value read above.
                final SearchEngineManager searchEngineManager = SearchEngineManager.getInstance();
                // The loop does not stop at a match, so if several names match, the last one sets
                // both the stored default and the title.
                for (SearchEngine engine : searchEngineManager.getSearchEngines()) {
                    if (getContext().getString(R.string.preference_default_browser).equalsIgnoreCase(engine.getName())) {
                        Settings.getInstance(getContext()).setDefaultSearchEngine(engine);
                        title = engine.getName();
                    }
                }
            } catch (IllegalStateException ignored) {
            }
        }
        // Reached even when no engine matched, in which case the title is empty or null.
        setTitle(title);
    }

}
