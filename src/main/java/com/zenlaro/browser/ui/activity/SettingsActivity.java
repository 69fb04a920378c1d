/*
 * Hosts a preference fragment built from R.xml.settings and routes taps on its entries. Account
 * and location preferences open their own activities. The search engine preference opens a dialog
 * and refreshes itself when OK is pressed. Entries keyed help, tracker_help, privacy_notice and
 * terms_of_service open the matching InfoActivity page, and any other tap falls through to the
 * framework's default handling.
 */
package com.zenlaro.browser.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zenlaro.browser.R;
import com.zenlaro.browser.preferences.AccountPreference;
import com.zenlaro.browser.preferences.LocationPreference;
import com.zenlaro.browser.preferences.SearchEngineDialog;
import com.zenlaro.browser.preferences.SearchEnginePreference;

/**
 * The settings screen: the preferences of res/xml/settings.xml.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment it already holds, so one is
        // added only on first creation; replacing it again would discard the restored fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen screen, final Preference preference) {
            Intent intent = null;
            if (preference instanceof AccountPreference) {
                intent = new Intent(getActivity(), AccountActivity.class);
            } else if (preference instanceof LocationPreference) {
                intent = new Intent(getActivity(), LocationActivity.class);
            } else if (preference instanceof SearchEnginePreference) {
                // The listener calls update on the very preference that was tapped once OK is
                // pressed. The dialog is shown through the support fragment manager, which
                // requires the host activity to be a SettingsActivity.
                SearchEngineDialog.getInstance(new SearchEngineDialog.OnOkListener() {
                    @Override
                    public void OnOkCLick() {
                        ((SearchEnginePreference) preference).update();
                    }
                }).show(((SettingsActivity) getActivity()).getSupportFragmentManager(), "search_engine");
                // No intent is started here, so the tap is reported handled at once.
                return true;
            } else if ("help".equals(preference.getKey())) {
                intent = InfoActivity.getHelpIntent(getActivity());
            } else if ("tracker_help".equals(preference.getKey())) {
                intent = InfoActivity.getTrackerHelpIntent(getActivity());
            } else if ("privacy_notice".equals(preference.getKey())) {
                intent = InfoActivity.getPrivacyNoticeIntent(getActivity());
            } else if ("terms_of_service".equals(preference.getKey())) {
                intent = InfoActivity.getTermOfServiceIntent(getActivity());
            }
            // No match leaves intent null, and the framework's default handling runs instead.
            if (intent == null) {
                return super.onPreferenceTreeClick(screen, preference);
            }
            startActivity(intent);
            return true;
        }
    }
}
