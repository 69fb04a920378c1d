/*
 * Drives the settings screen under Robolectric. Each test starts MainActivity, opens
 * SettingsActivity through openPreferences, then clicks preference rows and checks what they save,
 * which activity they start or which dialog they show. The helpers share the controller and
 * activity fields, which openSettings must set before row, click, dialog, nextStarted or isSecure
 * can be used. Rows are found by title in one of two ways: row looks among the children that are
 * laid out, while click looks through every adapter item. Search engines are picked from the list
 * inside the search_engine dialog fragment.
 */
package com.zenlaro.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlaro.browser.model.entiy.Location;
import com.zenlaro.browser.ui.activity.AccountActivity;
import com.zenlaro.browser.ui.activity.InfoActivity;
import com.zenlaro.browser.ui.activity.LocationActivity;
import com.zenlaro.browser.ui.activity.MainActivity;
import com.zenlaro.browser.ui.activity.SettingsActivity;
import com.zenlaro.browser.utils.BurnerSettings;

import org.junit.Test;
import org.mozilla.focus.search.SearchEngine;
import org.mozilla.focus.utils.Settings;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTestCase {
    /**
     * Set by openSettings and kept so that a test can pause and resume the activity; FLAG_SECURE
     * is applied again only on resume.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Test
    public void theLocationEntryShowsTheSavedLocationAndTheEntriesOpenTheirScreens() {
        // A saved location and image give the Location row both a summary and an icon. The blank
        // 20x20 bitmap only has to be non-null for the icon assertion.
        BurnerSettings.getInstance().saveLocation(app, new Location("Germany", "http://127.0.0.1/de.png"));
        BurnerSettings.getInstance().saveLocationImage(app,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        openSettings();

        View location = row("Location");
        assertEquals("Germany", ((TextView) location.findViewById(android.R.id.summary)).getText().toString());
        assertNotNull(((ImageView) location.findViewById(android.R.id.icon)).getDrawable());

        // Each click leaves an Intent in the shadow's queue, and nextStarted takes the earliest
        // one. Checking right after each click therefore pairs every intent with its row.
        click("Account");
        assertEquals(AccountActivity.class.getName(), nextStarted().getComponent().getClassName());
        click("Location");
        assertEquals(LocationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anEngineOtherThanYahooOrGoogleIsSavedAtOnce() {
        openSettings();
        // The engine row is titled with the current engine's name, which is DuckDuckGo on a fresh
        // install. Clicking it opens the search_engine dialog.
        click("DuckDuckGo");
        chooseEngine("Bing");
        assertEquals("Bing", Settings.getInstance(app).getDefaultSearchEngineName());
        // After saving, the picker is gone and the row's title has changed to the new engine's
        // name.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("search_engine"));
        assertNotNull(row("Bing"));
    }

    @Test
    public void yahooAndGoogleAskFirstCancelKeepsTheOldEngineYesSaves() {
        openSettings();
        click("DuckDuckGo");
        // Choosing this engine shows a confirmation with the R.string.yahoo_engine message instead
        // of saving at once.
        chooseEngine("Yahoo");
        AlertDialog confirm = (AlertDialog) dialog("yahoo_c");
        assertEquals(app.getString(R.string.yahoo_engine),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Cancel keeps the previous engine and leaves the picker open, so the next choice is made
        // in the same dialog.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("DuckDuckGo", Settings.getInstance(app).getDefaultSearchEngineName());
        assertTrue(dialog("search_engine").isShowing());

        chooseEngine("Google");
        ((AlertDialog) dialog("qoogle_c")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Google", Settings.getInstance(app).getDefaultSearchEngineName());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("search_engine"));
        assertNotNull(row("Google"));
    }

    @Test
    public void secureModeSetsOrClearsFlagSecureOnResume() {
        openSettings();
        // The window starts with FLAG_SECURE set, so secure mode is on by default.
        assertTrue(isSecure());

        click(app.getString(R.string.preference_secure_mode));
        // The toggle is stored at once. Reading it with a default of true proves that a false was
        // actually written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_key_secure", true));
        // The window flag follows the preference only on resume, so a pause and resume are needed
        // before checking it.
        controller.pause().resume();
        assertFalse(isSecure());

        click(app.getString(R.string.preference_secure_mode));
        controller.pause().resume();
        assertTrue(isSecure());
    }

    @Test
    public void eachPageOpensInfoActivityAtItsAddressWithItsTitle() {
        openSettings();
        // Each row holds the entry's title, the title InfoActivity should show and the URL its
        // WebView should load. Two entries share the title Help.
        String[][] pages = {
                {"Help", "Help", "http://vendor.example/mobile-application/"},
                {"Tracker help", "Help", "https://support.example/kb/trackers"},
                {"Privacy notice", "Privacy notice", "https://vendor.example/privacy-policy/"},
                {"Terms of service", "Terms of service", "https://vendor.example/terms-of-service/"}};
        for (String[] page : pages) {
            click(page[0]);
            Intent intent = nextStarted();
            assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
            // The recorded intent is replayed into a real InfoActivity so that its title and
            // WebView can be read. The shadow WebView records the last URL given to it.
            InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
            assertEquals(page[1], info.getTitle().toString());
            assertEquals(page[2], shadowOf(find(info.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        }
    }

    /** Opens the settings the way the app's menus do, through BaseActivity.openPreferences. */
    private void openSettings() {
        // openPreferences only records a start request. Building SettingsActivity from that intent
        // gives it the same extras the app would pass.
        MainActivity main = startMain().get();
        main.openPreferences();
        controller = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Lets posted work and list layout finish before any rows are read.
        idle();
        activity = controller.get();
    }

    private ListView list() {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The shown row whose title is the text. */
    private View row(String title) {
        // Only scans children that are currently laid out, so a row scrolled out of view is
        // reported as missing.
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
            if (title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Fails the calling test with the missing title in the message.
        throw new AssertionError("no row " + title);
    }

    /** Clicks the entry with that title through the list, as a tap does (the row may be off screen). */
    private void click(String title) {
        ListView list = list();
        for (int i = 0; i < list.getCount(); i++) {
            // Matches the title of each Preference item across all adapter positions, not only the
            // visible ones.
            if (title.equals(String.valueOf(((Preference) list.getItemAtPosition(i)).getTitle()))) {
                // The view argument is the child at the visible offset. It may be null for an
                // off-screen row, but the listener is still given the position and id.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // Reached only when no adapter item carries the title.
        fail("no entry " + title);
    }

    private void chooseEngine(String name) {
        // The engine list lives in the dialog's own window, not the activity's.
        ListView list = (ListView) dialog("search_engine").findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((SearchEngine) list.getItemAtPosition(i)).getName())) {
                // The position is passed as the item id as well.
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        fail("no engine " + name);
    }

    private Dialog dialog(String tag) {
        // Throws NullPointerException when no fragment has the tag. Tests that expect absence
        // query the fragment manager directly instead.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private Intent nextStarted() {
        // Takes the oldest started intent not yet consumed, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean isSecure() {
        // FLAG_SECURE is a single bit in the window's flags, so a masked result other than zero
        // means it is set.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /**
     * Depth-first search that tests the view itself before its children. It returns the first
     * match in tree order, or null when nothing in the subtree is of the type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
