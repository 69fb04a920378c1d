// Stand-in for the Focus browser base's TelemetryWrapper: keeps the choice as a preference; nothing is ever sent.
package org.mozilla.focus.telemetry;

import android.content.Context;
import android.preference.PreferenceManager;

public class TelemetryWrapper {
    static final String PREF_KEY = "pref_key_telemetry";

    public static void setTelemetryEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY, enabled).apply();
    }
}
