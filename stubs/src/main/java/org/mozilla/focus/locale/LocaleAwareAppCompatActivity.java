// Stand-in for the Focus browser base's LocaleAwareAppCompatActivity: asks the subclass to apply its locale once created;
// subclasses say how the settings screen opens.
package org.mozilla.focus.locale;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class LocaleAwareAppCompatActivity extends AppCompatActivity {
    public abstract void applyLocale();

    public abstract void openPreferences();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
    }
}
