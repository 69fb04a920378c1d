// Stand-in for the Focus browser base's application: loads the search engines at start.
package org.mozilla.focus;

import android.app.Application;

import org.mozilla.focus.search.SearchEngineManager;

public class FocusApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SearchEngineManager.getInstance().load(this);
    }
}
