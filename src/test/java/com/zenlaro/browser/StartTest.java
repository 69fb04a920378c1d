/*
 * Checks what a fresh install shows and whether stored settings survive a rerun of the
 * application's onCreate. The first test starts MainActivity with nothing stored and checks the
 * promo screen and its two account buttons. The second sets a token, reruns startup with the same
 * stored version and then with an older one, and checks which case wipes the settings.
 */
package com.zenlaro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zenlaro.browser.ui.activity.LoginActivity;
import com.zenlaro.browser.ui.activity.MainActivity;
import com.zenlaro.browser.utils.BurnerSettings;

import org.junit.Test;
import org.mozilla.focus.utils.Settings;

public class StartTest extends AppTestCase {

    @Test
    public void withNothingStoredTheStartShowsThePromo() {
        MainActivity activity = startMain().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("promo_fragment"));
        // Three promo pages, with one tab for each page.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        // With nothing stored, DuckDuckGo is the default engine.
        assertEquals("DuckDuckGo", Settings.getInstance(app).getDefaultSearchEngineName());

        activity.findViewById(R.id.buttonLogin).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login opens with type 0 and sign-up with type 2. The default of -1 tells a missing extra
        // apart from a real value.
        assertEquals(0, login.getIntExtra("type", -1));
        idle();

        activity.findViewById(R.id.buttonSignUp).performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void aNewVersionWipesStoredSettingsAndTheSameVersionKeepsThem() {
        BurnerSettings settings = BurnerSettings.getInstance();
        assertEquals("1.0", settings.getAppVersion(app));
        settings.setCurrentToken(app, "token");
        // Rerunning onCreate repeats the startup version check. With the stored version equal to
        // the current one, the token is kept.
        app.onCreate();
        assertEquals("token", settings.getCurrentToken(app));

        settings.setAppVersion(app, "0.9");
        // A stored 0.9 differs from 1.0, so the stored settings are wiped and the current version
        // is written back.
        app.onCreate();
        assertNull(settings.getCurrentToken(app));
        assertEquals("1.0", settings.getAppVersion(app));
    }
}
