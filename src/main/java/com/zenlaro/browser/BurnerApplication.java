/*
 * Sets up process-wide state at start-up: it starts crash reporting, starts TaskService, turns
 * telemetry off, wipes the stored burner settings when the installed version name differs from the
 * last saved one, and then fills in a default search engine if none is set. onCreate calls update
 * once at its end, and update can also be called again on its own.
 */
package com.zenlaro.browser;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenlaro.browser.service.TaskService;
import com.zenlaro.browser.utils.BurnUtils;
import com.zenlaro.browser.utils.BurnerSettings;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.mozilla.focus.FocusApplication;
import org.mozilla.focus.search.SearchEngine;
import org.mozilla.focus.search.SearchEngineManager;
import org.mozilla.focus.telemetry.TelemetryWrapper;
import org.mozilla.focus.utils.Settings;

public class BurnerApplication extends FocusApplication {

    static {
        // Loads the native library in the class initializer, so it is in place before onCreate or
        // any other code of this class runs; if the library is missing, class loading fails.
        System.loadLibrary("chilkat");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Crashlytics crashlyticsKit = new Crashlytics();
        Fabric.with(this, crashlyticsKit);
        Intent it = new Intent(getApplicationContext(), TaskService.class);
        getApplicationContext().startService(it);
        TelemetryWrapper.setTelemetryEnabled(getApplicationContext(), false);

        // If the package lookup throws, version stays as this initial value and is compared and
        // saved like any other name.
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (!version.equals(BurnerSettings.getInstance().getAppVersion(getApplicationContext()))) {
            // clear stored settings after an app version change
            BurnerSettings.getInstance().clearAll(getApplicationContext());
            // Saving the name here means the next start with the same version skips the wipe; an
            // upgrade or a downgrade both count as a change.
            BurnerSettings.getInstance().setAppVersion(getApplicationContext(), version);
        }
        update();
    }

    /**
     * Never overwrites an existing choice: only when no default is stored does it scan the engines
     * for one whose name equals the preference_default_browser string, ignoring case. The loop
     * does not stop at a match, so with several matches the last one wins, and with none the
     * setting stays empty.
     */
    public void update() {
        String defaultEngineName = Settings.getInstance(getApplicationContext()).getDefaultSearchEngineName();
        if (BurnUtils.isEmpty(defaultEngineName)) {
            try {
                SearchEngineManager manager = SearchEngineManager.getInstance();
                for (final SearchEngine s : manager.getSearchEngines()) {
                    if (getApplicationContext().getString(R.string.preference_default_browser).equalsIgnoreCase(s.getName())) {
                        Settings.getInstance(getApplicationContext()).setDefaultSearchEngine(s);
                    }
                }
            } catch (IllegalStateException e) {
            }

        }
    }
}
